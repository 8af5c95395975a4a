/*
 * Starts the home screen and clicks each of the first four cards in turn, checking which activity
 * each card starts. It then clicks the toolbar's navigation button and checks that settings open.
 */
package com.mirevik.puzzle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.mirevik.puzzle.hld.HRDActivity;
import com.mirevik.puzzle.jigsaw.PuzzleJigsawTypeActivity;
import com.mirevik.puzzle.shape.ShapeActivity;
import com.mirevik.puzzle.slide.PuzzleSlideTypeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void cardsOpenTheirScreensAndNavigationOpensSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // Idling the main looper lets the RecyclerView lay out its cards, so view holders exist
        // for positions 0 to 3.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView cards = main.findViewById(R.id.recycler_view);
        // This order must match the order in which the adapter shows the cards.
        Class<?>[] screens = {PuzzleJigsawTypeActivity.class, PuzzleSlideTypeActivity.class,
                ShapeActivity.class, HRDActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // getNextStartedActivity removes the intent it returns, so each click is checked only
            // against the intent that click started.
            cards.findViewHolderForAdapterPosition(i).itemView.performClick();
            assertEquals(screens[i].getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The navigation button is found by type among the toolbar's children rather than by id;
        // every ImageButton child is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertEquals(SettingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
