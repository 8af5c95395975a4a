/*
 * Robolectric tests of the shape puzzle host activity, which shows a list of puzzles and opens
 * each one in a NavHostFragment under a shared toolbar. One test taps every row in order and
 * checks the destination fragment class, the toolbar title and the visible reset item. It then
 * presses Back to return to the list, and a final Back closes the activity. The other test
 * navigates straight to the 6x6 puzzle and checks that the reset menu item re-enables a disabled
 * game view.
 */
package com.mirevik.puzzle.shape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mirevik.puzzle.R;
import com.mirevik.puzzle.databinding.ItemMainBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ShapeActivityTest {

    @Test
    public void eachRowOpensItsPuzzleAndBackReturnsToTheList() {
        // Parallel arrays: entry i holds the fragment class and the title string expected for list
        // row i. Both must match the adapter's row order and have the same length.
        Class<?>[] puzzles = {ShapeJigsaw3LFragment.class, ShapeMonumentFragment.class,
                ShapeFishingNetFragment.class, ShapeCatFragment.class, ShapeHexagonFragment.class,
                ShapeHexagon2Fragment.class, ShapeDiamondFragment.class, ShapeTetrisFragment.class,
                ShapePuzzle6x6Fragment.class, ShapePuzzle8x8Fragment.class,
                ShapePuzzle5Fragment.class, ShapePuzzle5PFragment.class};
        int[] labels = {R.string.shape_3l, R.string.shape_monument, R.string.shape_fish_net,
                R.string.shape_cat, R.string.shape_hexagon, R.string.shape_hexagon2,
                R.string.shape_diamond, R.string.shape_tetris, R.string.shape_puzzle_6x6,
                R.string.shape_puzzle_8x8, R.string.shape_puzzle_5, R.string.shape_puzzle_5p};
        ActivityController<ShapeActivity> controller =
                Robolectric.buildActivity(ShapeActivity.class).setup().visible();
        ShapeActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment);
        androidx.appcompat.widget.Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.puzzle_shape_title), toolbar.getTitle().toString());

        for (int i = 0; i < puzzles.length; i++) {
            RecyclerView list = activity.findViewById(R.id.recycler_view);
            // A row far down the list has no bound view holder until it has been scrolled into
            // view and laid out. Without the scroll and idle, findViewHolderForAdapterPosition
            // would return null for such rows.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            ItemMainBinding.bind(list.findViewHolderForAdapterPosition(i).itemView).cardItem.performClick();
            shadowOf(Looper.getMainLooper()).idle();

            // The primary navigation fragment is the destination currently shown by the
            // NavHostFragment.
            Fragment shown = host.getChildFragmentManager().getPrimaryNavigationFragment();
            assertEquals(puzzles[i], shown.getClass());
            assertEquals(activity.getString(labels[i]), toolbar.getTitle().toString());
            // The puzzle's menu shows its reset item.
            assertTrue(toolbar.getMenu().findItem(R.id.action_reset).isVisible());

            // Back pops the puzzle, and the idle lets the list destination, ShapeFragment, become
            // primary again before the next row is tapped.
            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(ShapeFragment.class,
                    host.getChildFragmentManager().getPrimaryNavigationFragment().getClass());
        }
        // With only the list left on the back stack, a further Back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theResetItemRestartsAWonPuzzle() {
        ShapeActivity activity = Robolectric.buildActivity(ShapeActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment))
                .getNavController().navigate(R.id.action_main_to_shape_puzzle_6x6);
        shadowOf(Looper.getMainLooper()).idle();
        View game = activity.findViewById(R.id.game_view);
        game.setEnabled(false); // as a win leaves it
        androidx.appcompat.widget.Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // performIdentifierAction returns true only when the reset item was found and handled.
        // After it runs, the game view is enabled again.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_reset, 0));
        assertTrue(game.isEnabled());
    }
}
