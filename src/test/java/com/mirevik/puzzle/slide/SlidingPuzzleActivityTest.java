package com.mirevik.puzzle.slide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SlidingPuzzleActivityTest {
    private SlidingPuzzleActivity activity;
    private GameView view;

    @Before
    public void setUp() {
        SlidingPuzzleActivity.orders = 3;
        activity = Robolectric.buildActivity(SlidingPuzzleActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        view = activity.binding.gameView;
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void startGame() {
        activity.binding.btnStart.performClick();
        idle(600);
    }

    private void tap(int index) {
        int n = cells().length;
        int w = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / n;
        int h = (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / n;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                view.getPaddingLeft() + (index % n) * w + w / 2f, view.getPaddingTop() + (index / n) * h + h / 2f, 0));
        idle(300);
    }

    private Cell[][] cells() {
        try {
            Field field = GameView.class.getDeclaredField("cells");
            field.setAccessible(true);
            return (Cell[][]) field.get(view);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aTapBesideTheGapSlidesThatTileAndATapElsewhereDoesNothing() {
        startGame();
        int gap = 0;
        while (!cells()[gap / 3][gap % 3].isEmpty()) gap++;
        int beside = gap % 3 > 0 ? gap - 1 : gap + 1;
        int far = gap + (gap / 3 > 0 ? -3 : 3) + (gap % 3 > 0 ? -1 : 1);
        String farNum = cells()[far / 3][far % 3].getNum();
        String tile = cells()[beside / 3][beside % 3].getNum();

        tap(far);
        assertEquals("0", activity.binding.tvSteps.getText().toString());
        assertEquals(farNum, cells()[far / 3][far % 3].getNum());
        assertTrue(cells()[gap / 3][gap % 3].isEmpty());

        tap(beside);
        assertEquals("1", activity.binding.tvSteps.getText().toString());
        assertEquals(tile, cells()[gap / 3][gap % 3].getNum());
        assertFalse(cells()[gap / 3][gap % 3].isEmpty());
        assertTrue(cells()[beside / 3][beside % 3].isEmpty());
    }

    @Test
    public void theLastMoveOfASolutionCallsWin() {
        startGame();
        view.getNextStep();
        List<Integer> moves = new ArrayList<>(view.steps);
        for (int i = 0; i < moves.size(); i++) {
            assertNull(ShadowDialog.getLatestDialog());
            tap(moves.get(i));
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(String.valueOf(moves.size()), activity.binding.tvSteps.getText().toString());
    }

    @Test
    public void choosing4x4GivesA4x4Board() {
        activity.binding.btnDifficulty.performClick();
        idle(0);
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("difficultyDialog");
        assertNotNull(fragment);
        ListView list = ((AlertDialog) fragment.getDialog()).getListView();
        assertEquals(0, list.getCheckedItemPosition());
        list.performItemClick(null, 1, 1);
        idle(0);

        assertEquals(4, SlidingPuzzleActivity.orders);
        assertEquals(4, cells().length);
        assertEquals(4, cells()[0].length);
        assertFalse(fragment.isAdded());
    }
}
