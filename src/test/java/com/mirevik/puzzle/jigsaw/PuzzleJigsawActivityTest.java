/*
 * Robolectric tests that run the jigsaw activity on a fixed 360x640 dp screen with native graphics
 * and drive its game view through the toolbar menu, the level dialog, touches and printing. Most
 * tests call startShuffled, which fills the shared activity and game fields and waits out the
 * opening shuffle. The idle helper advances the main looper clock in 100 ms steps. The touch
 * helpers move the pieces, and checkMarkShown renders the view to a bitmap to detect the win mark.
 * Before every test, FileProviderRoots.forget() runs.
 */
package com.mirevik.puzzle.jigsaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;

import androidx.appcompat.widget.Toolbar;

import com.mirevik.puzzle.FileProviderRoots;
import com.mirevik.puzzle.PrintTemplateActivity;
import com.mirevik.puzzle.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class PuzzleJigsawActivityTest {
    /**
     * Set by startShuffled, or directly by a test, before any helper that reads them is called.
     */
    private PuzzleJigsawActivity activity;
    private PuzzleJigsawActivity.GameView game;

    /**
     * Runs before every test, so each one starts after FileProviderRoots.forget() rather than
     * after whatever an earlier test in the same process left behind.
     */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        FileProviderRoots.forget();
    }

    /** Starts the game without a photo and waits until the pieces lie shuffled below the board. */
    private void startShuffled() {
        // setup() drives create, start and resume, and visible() attaches the window so the view
        // is measured and laid out. The following idle() then runs any work that was posted during
        // startup.
        activity = Robolectric.buildActivity(PuzzleJigsawActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        game = activity.findViewById(R.id.game_view);
        // Thirty 100 ms steps, which is the time these tests allow for the opening shuffle to
        // finish.
        idle(3000);
    }

    private void idle(long millis) {
        // In steps, as a paused Choreographer runs one frame each time the clock moves.
        for (long t = 0; t < millis; t += 100) {
            // The loop rounds up to whole steps: idle(150) advances 200 ms, and idle(0) advances
            // nothing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private void touch(int action, float x, float y) {
        // The view expects event coordinates that include its padding, so content coordinates are
        // shifted by the start and top padding. Down time, event time and meta state are all 0.
        game.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                x + game.getPaddingStart(), y + game.getPaddingTop(), 0));
    }

    /** Drags the piece by its centre so its top-left lands (off, off) from home, and lets go. */
    private void drop(PuzzleJigsawActivity.PuzzlePiece piece, float off) {
        // The press lands on the piece's snap point and the release on its home centre plus off on
        // both axes. With off = 5, a piece grabbed at its centre ends with its top-left at
        // (home.left + 5, home.top + 5).
        float x = piece.getSnapPoint().x;
        float y = piece.getSnapPoint().y;
        float toX = piece.getoRect().centerX() + off;
        float toY = piece.getoRect().centerY() + off;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
        // Gives any snap or settle animation a full second of frames before the caller checks the
        // piece.
        idle(1000);
    }

    /** The loose piece drawn on top, which a touch at its centre picks. */
    private PuzzleJigsawActivity.PuzzlePiece topLoosePiece() {
        // Searches from the end because later entries are drawn over earlier ones. The loop stops
        // before index 0, which holds the frame, so the frame is never returned. It returns null
        // once every other piece is fixed.
        for (int i = game.pps.size() - 1; i > 0; i--) {
            if (!game.pps.get(i).isFixed()) {
                return game.pps.get(i);
            }
        }
        return null;
    }

    private boolean checkMarkShown() {
        // Draws the whole view into an offscreen bitmap. The pixel it samples uses width / 2 for
        // both x and y, and it counts as the mark only when it is exactly the opaque colour
        // 0xFF2E7D32.
        Bitmap bitmap = Bitmap.createBitmap(game.getWidth(), game.getHeight(), Bitmap.Config.ARGB_8888);
        game.draw(new Canvas(bitmap));
        return bitmap.getPixel(game.getWidth() / 2, game.getWidth() / 2) == 0xFF2E7D32;
    }

    @Test
    public void everyLevelOfTheDialogCutsItsGridOfPiecesPlusTheFrame() {
        startShuffled();
        // The default board is 4x4, giving 16 pieces plus the single frame entry, 17 in all.
        assertEquals(4 * 4 + 1, game.pps.size());
        // Each of the first ten dialog entries re-cuts the board. For entry i, the name must read
        // "WxH" for that level, the list must hold W*H + 1 pieces, and exactly one of them, at
        // index 0, is the frame.
        for (int i = 0; i < 10; i++) {
            shadowOf(activity).clickMenuItem(R.id.action_level);
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(i);
            Level level = activity.list.get(i);
            assertEquals(activity.levelNames[i], level.getWidthCount() + "x" + level.getHeightCount());
            assertEquals(level.getWidthCount() * level.getHeightCount() + 1, game.pps.size());
            int frames = 0;
            for (PuzzleJigsawActivity.PuzzlePiece piece : game.pps) {
                frames += piece.isFrame() ? 1 : 0;
            }
            assertEquals(1, frames);
            assertTrue(game.pps.get(0).isFrame());
        }
    }

    @Test
    public void aTapWhileShufflingOpensTheLevelsAndTheNewBoardStaysOffUntilItsShuffleEnds() {
        // Frames then run only as the clock is advanced, so the shuffle can be caught midway.
        ShadowChoreographer.setPaused(true);
        activity = Robolectric.buildActivity(PuzzleJigsawActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        game = activity.findViewById(R.id.game_view);
        // Only 1000 of the roughly 3000 ms the shuffle takes, so the tap below lands while pieces
        // are still moving.
        idle(1000);
        // Content point (10, 10) is tapped with a down and an up. Mid-shuffle, this tap brings up
        // the level dialog.
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_UP, 10, 10);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);

        // Entry 0 is a 2x2 level, so the new board has 4 pieces plus the frame.
        assertEquals(2 * 2 + 1, game.pps.size());
        // The view stays disabled until the new board's own shuffle has run. After another 3000 ms
        // it accepts touches again.
        assertFalse(game.isEnabled());
        idle(3000);
        assertTrue(game.isEnabled());
    }

    @Test
    public void aLargerLevelPickedWhileShufflingAfterAQuickPickTakesOverTheBoardInEitherCopy() {
        ShadowChoreographer.setPaused(true);
        // The same sequence runs against the activity class in each of the two packages.
        for (Class<? extends Activity> copy : List.of(PuzzleJigsawActivity.class,
                com.mirevik.puzzlejigsaw.PuzzleJigsawActivity.class)) {
            Activity screen = Robolectric.buildActivity(copy).setup().visible().get();
            // 200 ms is short enough that the first pick below arrives before the opening shuffle
            // starts.
            idle(200);
            // Picked before the first shuffle starts, then again while a shuffle runs.
            for (int level : new int[]{0, 6}) {
                shadowOf(screen).clickMenuItem(R.id.action_level);
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(level);
                // 800 ms after the first pick (entry 0), entry 6 is chosen while that smaller
                // board's shuffle is still running.
                idle(800);
            }
            // Enough time for the larger board's shuffle to end. An enabled view afterwards shows
            // that the later pick, not the earlier one, ended up controlling the board.
            idle(3000);
            assertTrue(screen.findViewById(R.id.game_view).isEnabled());
        }
    }

    @Test
    public void aPieceDroppedNearHomeSnapsAndIsFixedOneDroppedFarAwayIsNot() {
        // The piece dropped 5 px from home must be fixed and moved exactly onto home, with a
        // tolerance of 0.
        startShuffled();
        PuzzleJigsawActivity.PuzzlePiece near = topLoosePiece();
        drop(near, 5);
        assertTrue(near.isFixed());
        assertEquals(near.getoRect().left, near.getRect().left, 0f);
        assertEquals(near.getoRect().top, near.getRect().top, 0f);

        // The near piece is now fixed, so this returns a different loose piece. Dropped 40 px
        // away, it stays loose and keeps its 40 px offset to within 1 px.
        PuzzleJigsawActivity.PuzzlePiece far = topLoosePiece();
        drop(far, 40);
        assertFalse(far.isFixed());
        assertEquals(far.getoRect().left + 40, far.getRect().left, 1f);
    }

    @Test
    public void allPiecesHomeIsAWinButNotWhileOneLiesStraightBelowItsHome() {
        startShuffled();
        // The shuffle leaves a piece at its home left when the random left hits it.
        PuzzleJigsawActivity.PuzzlePiece below = game.pps.get(1);
        // Keeps the piece's current top but gives it its home left, so it lies straight above or
        // below home, as the shuffle can leave it.
        below.getRect().offsetTo(below.getoRect().left, below.getRect().top);
        PuzzleJigsawActivity.PuzzlePiece piece;
        // Each 2 px drop must fix its piece. Otherwise topLoosePiece would return the same piece
        // again and the loop would never reach below.
        while ((piece = topLoosePiece()) != below) {
            drop(piece, 2);
        }
        // With one piece still off home, the view stays enabled and no mark is drawn.
        assertTrue(game.isEnabled());
        assertFalse(checkMarkShown());

        drop(below, 2);
        // The extra 1500 ms lets the win run before the view is checked for being disabled and
        // showing the mark.
        idle(1500);
        assertFalse(game.isEnabled());
        assertTrue(checkMarkShown());
    }

    /** Chooses print in the game's menu and returns the intent it starts. */
    private Intent print() {
        startShuffled();
        // The album, camera and print items must all be visible. The print item is then triggered
        // through onOptionsItemSelected, and the intent it started is returned.
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.action_album).isVisible());
        assertTrue(menu.findItem(R.id.action_camera).isVisible());
        assertTrue(menu.findItem(R.id.action_print).isVisible());
        activity.onOptionsItemSelected(menu.findItem(R.id.action_print));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void printWritesAPngPageAndOpensTheSharePrintScreenWithIt() throws Exception {
        Intent intent = print();
        assertEquals(PrintTemplateActivity.class.getName(), intent.getComponent().getClassName());
        // The page is read back through the content resolver from the imageUri extra, which is how
        // the print screen would receive it.
        Uri uri = intent.getParcelableExtra("imageUri");
        byte[] png;
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            png = in.readAllBytes();
        }
        // ISO-8859-1 maps each byte to one char, so the first four bytes compare directly against
        // the PNG signature.
        assertEquals("\u0089PNG", new String(png, 0, 4, StandardCharsets.ISO_8859_1));
        Bitmap page = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The decoded page must be 1800 by 2750 pixels.
        assertEquals(1800, page.getWidth());
        assertEquals(2750, page.getHeight());
    }

    @Test
    public void shareSendsThePrintedPageThroughAChooser() {
        Intent intent = print();
        // The print screen is built with the very intent that print() started, so it gets the same
        // imageUri.
        PrintTemplateActivity screen = Robolectric.buildActivity(PrintTemplateActivity.class, intent).setup().get();
        screen.findViewById(R.id.fab_share).performClick();

        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND that carries that uri as EXTRA_STREAM. The send must
        // also have FLAG_GRANT_READ_URI_PERMISSION set, so the receiving app can open the uri.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(intent.getParcelableExtra("imageUri"));
        assertEquals(intent.getParcelableExtra("imageUri"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
