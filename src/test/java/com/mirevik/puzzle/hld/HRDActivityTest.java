/*
 * Plays the sliding-block screen by sending touches at the centres of cells on a four-column
 * board. It checks which directions a touched block can move, that a drag moves a block one cell
 * and back, and that the winning position shows a dialog that leads on to a bottom sheet. It also
 * checks that choosing a level reloads its layout after play and that printing writes a vector
 * file. Board states are compared as exportSVG strings, so equal strings mean equal layouts.
 */
package com.mirevik.puzzle.hld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.mirevik.puzzle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * A fixed 360 by 640 dp screen keeps the board size, and so the touch coordinates, the same on
 * every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class HRDActivityTest {
    private HRDActivity activity;
    private GameView view;

    private void start() {
        activity = Robolectric.buildActivity(HRDActivity.class).setup().visible().get();
        // Idling 500 ms lets layout and start-up work on the main looper finish before the board
        // is touched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        view = activity.findViewById(R.id.v_game);
    }

    /** Sends one touch at the centre of a cell, moved by dx and dy cells. */
    private void touch(int action, int col, int row, float dx, float dy) {
        // The cell size is the padded width divided by four columns, and rows use the same size
        // measured from the top padding. Example: a 720-pixel view with 20 pixels of padding on
        // each side gives 170-pixel cells, so column 1 is centred at x = 20 + 1.5 * 170 = 275.
        float cell = (view.getWidth() - view.getPaddingStart() - view.getPaddingEnd()) / 4f;
        float x = view.getPaddingStart() + (col + 0.5f + dx) * cell;
        float y = view.getPaddingTop() + (row + 0.5f + dy) * cell;
        // dispatchTouchEvent sends the event through the view's normal touch handling rather than
        // calling onTouchEvent directly.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Drags the block on a cell 0.6 cell along dx, dy and lifts: one step. */
    private void drag(int col, int row, int dx, int dy) {
        // Down lands at the cell centre, then move and lift land at the same point 0.6 cell along
        // dx, dy; here dx and dy are -1, 0 or 1.
        touch(MotionEvent.ACTION_DOWN, col, row, 0, 0);
        touch(MotionEvent.ACTION_MOVE, col, row, dx * 0.6f, dy * 0.6f);
        touch(MotionEvent.ACTION_UP, col, row, dx * 0.6f, dy * 0.6f);
    }

    @Test
    public void canMoveChecksEdgesAndOtherBlocks() {
        start();
        // Level 0: | 00 | / | 00 | / | == | / | oo | / o..o
        touch(MotionEvent.ACTION_DOWN, 0, 4, 0, 0);
        // The touch above selects the single block at column 0, row 4. The board's left and bottom
        // edges stop it, the vertical block above stops it going up, and the empty cell to its
        // right leaves right open.
        assertFalse(view.canMove(Direction.LEFT));
        assertFalse(view.canMove(Direction.BOTTOM));
        assertFalse(view.canMove(Direction.TOP));
        assertTrue(view.canMove(Direction.RIGHT));
        // Column 1, row 0 is the 2 by 2 block: the top edge, the horizontal block beneath it and
        // the vertical block in column 3 hold it.
        touch(MotionEvent.ACTION_DOWN, 1, 0, 0, 0);
        assertFalse(view.canMove(Direction.TOP));
        assertFalse(view.canMove(Direction.BOTTOM));
        assertFalse(view.canMove(Direction.RIGHT));
        // Column 2, row 3 is a single block: the cell below it is empty, and the single block in
        // column 1 stops it going left.
        touch(MotionEvent.ACTION_DOWN, 2, 3, 0, 0);
        assertTrue(view.canMove(Direction.BOTTOM));
        assertFalse(view.canMove(Direction.LEFT));
    }

    @Test
    public void dragMovesABlockOneCell() {
        start();
        // The starting layout is kept as SVG text so it can be compared after the round trip.
        String before = view.exportSVG();
        // Dragging the single block at column 1, row 3 down moves it into the empty cell below;
        // touching there selects it in its new place, where top is free and the board edge stops
        // bottom.
        drag(1, 3, 0, 1);
        touch(MotionEvent.ACTION_DOWN, 1, 4, 0, 0);
        assertTrue(view.canMove(Direction.TOP));
        assertFalse(view.canMove(Direction.BOTTOM));
        drag(1, 4, 0, -1);
        // Moving it back up must restore exactly the starting layout.
        assertEquals(before, view.exportSVG());
    }

    @Test
    public void winningPositionShowsTheCompleteDialog() {
        start();
        // | == | / | oo | / | 00 | / | 00 | / o..o: the 2 by 2 block is one step above the exit.
        view.initData(new Piece[]{new Piece(0, 0, 1, 2, 2, 2), new Piece(1, 1, 1, 0, 2, 1),
                new Piece(2, 2, 0, 0, 1, 2), new Piece(3, 3, 3, 0, 1, 2),
                new Piece(4, 4, 0, 2, 1, 2), new Piece(5, 5, 3, 2, 1, 2),
                new Piece(6, 6, 1, 1, 1, 1), new Piece(7, 7, 2, 1, 1, 1),
                new Piece(8, 8, 0, 4, 1, 1), new Piece(9, 9, 3, 4, 1, 1)});
        // Dragging the 2 by 2 block at column 1, row 2 down one cell brings it onto the two empty
        // cells of the bottom row, the winning position.
        drag(1, 2, 0, 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button leads on to a bottom sheet; idling lets the main looper run before
        // the check.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
    }

    /**
     * Opens the level menu, checks that the list has one row for each entry of MapLoader.read(),
     * clicks the row at position and expects the dialog to close.
     */
    private void chooseLevel(int position) {
        shadowOf(activity).clickMenuItem(R.id.action_level);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Idling before the lookup lets the RecyclerView lay out its rows, so
        // findViewHolderForAdapterPosition finds a holder.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = dialog.findViewById(R.id.recycler_view);
        assertEquals(MapLoader.read().size(), list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void chosenLevelLoadsItsLayoutAgainAfterPlay() {
        start();
        String level0 = view.exportSVG();
        chooseLevel(1);
        String level1 = view.exportSVG();
        // Level 1 must render differently from level 0, or the later checks couldn't tell whether
        // a level was reloaded.
        assertNotEquals(level0, level1);
        // Level 1: | 00 | / | 00 | / o==o / | oo | / | .. |
        drag(1, 3, 0, 1);
        // The drag above moves the single block at column 1, row 3 into the empty cell below it,
        // so the board must differ from the freshly loaded level.
        assertNotEquals(level1, view.exportSVG());
        // Choosing the same level again must bring back its starting layout and drop the played
        // moves.
        chooseLevel(1);
        assertEquals(level1, view.exportSVG());
    }

    @Test
    public void printWritesOnePathPerBlock() throws Exception {
        start();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The print action has to be visible in the toolbar menu before the click below.
        assertTrue(toolbar.getMenu().findItem(R.id.action_print).isVisible());
        shadowOf(activity).clickMenuItem(R.id.action_print);
        // Level 0's file is read in full from the app's files dir and decoded with the default
        // charset.
        String xml = new String(Files.readAllBytes(new File(activity.getFilesDir(), "hrd_0.xml").toPath()));
        assertTrue(xml.startsWith("<vector ") && xml.endsWith("</vector>"));
        // Splitting on "<path " gives one more part than there are paths, hence the minus one; ten
        // is the number of blocks in level 0.
        assertEquals(10, xml.split("<path ").length - 1);
    }
}
