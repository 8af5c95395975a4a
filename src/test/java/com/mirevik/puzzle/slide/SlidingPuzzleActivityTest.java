/*
 * Drives SlidingPuzzleActivity and its GameView on Robolectric's main looper, advancing fake time
 * after each action so delayed work runs. Cells are tapped at computed centres. GameView's private
 * cells and cellDrawables fields are read by reflection, so these tests depend on those field
 * names. Cases cover sliding, a full solver run ending in the win dialog, the timer when no game
 * is played, and the difficulty dialog. Others cover pictures from the album, crop and camera
 * flows, including across a recreation.
 */
package com.mirevik.puzzle.slide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.mirevik.puzzle.FileProviderRoots;
import com.mirevik.puzzle.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import widget.CropActivity;

@RunWith(RobolectricTestRunner.class)
public class SlidingPuzzleActivityTest {
    private ActivityController<SlidingPuzzleActivity> controller;
    private SlidingPuzzleActivity activity;
    private GameView view;

    @Before
    public void setUp() throws Exception {
        FileProviderRoots.forget();
        // orders is static, so a 4x4 choice in another test would otherwise carry over.
        SlidingPuzzleActivity.orders = 3;
        controller = Robolectric.buildActivity(SlidingPuzzleActivity.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        view = activity.binding.gameView;
    }

    private void idle(long ms) {
        // Advances the fake clock so that runnables posted with a delay of up to ms run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void startGame() {
        activity.binding.btnStart.performClick();
        // Gives the work posted by Start 600 ms of fake time before the board is read.
        idle(600);
    }

    private void tap(int index) {
        int n = cells().length;
        // Cell size is the content area split n ways. Example: a 300 px wide view with no padding
        // and n=3 gives w=100, so index 5 is tapped at x=250, y=150.
        int w = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / n;
        int h = (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / n;
        // Only ACTION_DOWN is sent; the slide and counter assertions show the view acts on it
        // alone.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                view.getPaddingLeft() + (index % n) * w + w / 2f, view.getPaddingTop() + (index / n) * h + h / 2f, 0));
        idle(300);
    }

    private Cell[][] cells() {
        return field("cells");
    }

    @SuppressWarnings("unchecked")
    private <T> T field(String name) {
        try {
            Field field = GameView.class.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(view);
        } catch (ReflectiveOperationException e) {
            // A missing field becomes an AssertionError, which fails the test rather than needing
            // checked exceptions at each call.
            throw new AssertionError(e);
        }
    }

    private DialogFragment openDifficulty() {
        activity.binding.btnDifficulty.performClick();
        idle(0);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("difficultyDialog");
    }

    /**
     * Item 1 is the second list entry, which choosing4x4GivesA4x4Board shows sets orders to 4.
     */
    private void choose4x4(DialogFragment difficulty) {
        ((AlertDialog) difficulty.getDialog()).getListView().performItemClick(null, 1, 1);
        idle(0);
    }

    /** Plays the solver's moves from a freshly shuffled board; the win dialog shows on the last. */
    private void solve() {
        startGame();
        // Fills view.steps with the solver's moves; the list is copied so the loop runs over a
        // fixed sequence.
        view.getNextStep();
        List<Integer> moves = new ArrayList<>(view.steps);
        for (int i = 0; i < moves.size(); i++) {
            // No dialog may show before the last move, so the win is not announced early.
            assertNull(ShadowDialog.getLatestDialog());
            tap(moves.get(i));
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The step counter equals the number of moves played.
        assertEquals(String.valueOf(moves.size()), activity.binding.tvSteps.getText().toString());
    }

    @Test
    public void aTapBesideTheGapSlidesThatTileAndATapElsewhereDoesNothing() {
        startGame();
        int gap = 0;
        while (!cells()[gap / 3][gap % 3].isEmpty()) gap++;
        // beside is the gap's left neighbour, or its right one in column 0; far is a diagonal
        // neighbour, never adjacent. Example: gap 4 gives beside 3 and far 0; gap 0 gives beside 1
        // and far 4.
        int beside = gap % 3 > 0 ? gap - 1 : gap + 1;
        int far = gap + (gap / 3 > 0 ? -3 : 3) + (gap % 3 > 0 ? -1 : 1);
        String farNum = cells()[far / 3][far % 3].getNum();
        String tile = cells()[beside / 3][beside % 3].getNum();

        tap(far);
        // The diagonal tap moves nothing and leaves the counter at zero.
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
        solve();
    }

    @Test
    public void aTapOnTheBoardAfterAWinShowsTheWinDialogAgain() {
        solve();
        Dialog won = ShadowDialog.getLatestDialog();
        won.dismiss();
        // A full down and up near the board's corner after dismissing brings up a fresh win dialog
        // rather than the old one.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        idle(0);
        assertNotSame(won, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theTimerStaysAtZeroWhenNoGameIsPlaying() {
        // The host leaves the window hidden, and a chronometer ticks only in a shown one.
        activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        // The difficulty dialog cancelled before Start, then the app sent to the background and back.
        openDifficulty().getDialog().cancel();
        idle(0);
        // Pausing, resuming and then letting three seconds pass must not start the clock.
        controller.pause().resume();
        idle(3000);
        assertEquals("00:00", activity.binding.chronometer.getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSizeChangeKeepsTheCroppedPictureAfterACancelledCamera() throws Exception {
        // Native graphics make compression and decoding real; the source is twice as wide as tall,
        // so square cells at the end point to the cropped picture being in use.
        File wide = new File(activity.getFilesDir(), "wide.png");
        try (FileOutputStream out = new FileOutputStream(wide)) {
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowActivity shadow = shadowOf(activity);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_album));
        Intent album = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(wide)));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        CropActivity cropper = Robolectric.buildActivity(CropActivity.class, crop).setup().visible().get();
        idle(0);
        cropper.findViewById(R.id.btn_crop).performClick();
        shadow.receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        idle(0);

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_camera));
        // The camera returns cancelled with no data, and the 4x4 change afterwards rebuilds the
        // cells.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        choose4x4(openDifficulty());

        Drawable[] pictures = field("cellDrawables");
        assertNotNull(pictures);
        Bitmap cell = ((BitmapDrawable) pictures[0]).getBitmap();
        // The first cell's picture is square, so the cancel did not discard the earlier crop.
        assertEquals(cell.getWidth(), cell.getHeight());
    }

    @Test
    public void theCameraPictureIsCroppedAfterARecreation() {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_camera));
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        activity = controller.recreate().get();
        // As on the picker screen, the result reaches the recreated activity by request code, and
        // the crop source must still be the capture URI.
        activity.getActivityResultRegistry().dispatchResult(camera.requestCode, Activity.RESULT_OK, new Intent());
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getParcelableExtra("srcUri"));
    }

    @Test
    public void choosing4x4GivesA4x4Board() {
        DialogFragment fragment = openDifficulty();
        assertNotNull(fragment);
        // With orders at 3, the first entry is checked.
        assertEquals(0, ((AlertDialog) fragment.getDialog()).getListView().getCheckedItemPosition());
        choose4x4(fragment);

        assertEquals(4, SlidingPuzzleActivity.orders);
        assertEquals(4, cells().length);
        assertEquals(4, cells()[0].length);
        // Picking an entry also dismisses the dialog fragment.
        assertFalse(fragment.isAdded());
    }
}
