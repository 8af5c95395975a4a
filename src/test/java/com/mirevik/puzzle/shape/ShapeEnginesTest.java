/*
 * Robolectric tests that open ShapeActivity, navigate to one puzzle fragment and feed synthetic
 * touches to its game view. Private fields are read and written by name through the get and set
 * reflection helpers. The tests cover placing pieces on free cells, refusing taken cells,
 * detecting a full board as a win, and rotating or flipping pieces on the board. They also cover
 * where the board and the block tray lie after a level is chosen. Every test starts from a fresh
 * activity built by open.
 */
package com.mirevik.puzzle.shape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.mirevik.puzzle.R;
import com.mirevik.puzzle.databinding.FragmentJigsawBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives each engine's game view through its own touch code: drag-and-snap on squares (Tetris),
 * on triangles (Cat) and the block puzzles (6x6, 5P).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ShapeEnginesTest {

    /**
     * Set by open, and read later by chooseLevel to find the toolbar.
     */
    private ShapeActivity activity;

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T open(int action) {
        activity = Robolectric.buildActivity(ShapeActivity.class).setup().visible().get();
        idle();
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment);
        host.getNavController().navigate(action);
        idle();
        return (T) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static <T> T get(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Uses the same lookup as get, so it has the same runtime-class-only limit and also turns
     * failures into AssertionError.
     */
    private static void set(Object o, String name, Object value) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(o, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void touch(View v, int action, float x, float y) {
        // Coordinates are relative to the view. The square and triangle tests add padding
        // themselves, while the block tests pass cell rects unshifted.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Presses at (x0, y0) of the view, drags to (x1, y1) and lets go. */
    private static void drag(View v, float x0, float y0, float x1, float y1) {
        // There is a single MOVE straight to the target, with no intermediate points between press
        // and release.
        touch(v, MotionEvent.ACTION_DOWN, x0, y0);
        touch(v, MotionEvent.ACTION_MOVE, x1, y1);
        touch(v, MotionEvent.ACTION_UP, x1, y1);
    }

    /** Picks the level at index i from the toolbar's level menu. */
    private void chooseLevel(int i) {
        androidx.appcompat.widget.Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // This opens the level dialog, and the chosen row has to be among the list's laid-out
        // children. Index i is passed as both the position and the id.
        toolbar.getMenu().performIdentifierAction(R.id.action_level, 0);
        ListView levels = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        levels.performItemClick(levels.getChildAt(i), i, i);
        idle();
    }

    @Test
    public void squares_dropOnFreeCellsPlaces_overTakenCellsNot_fullBoardWins() {
        ShapeTetrisFragment fragment = open(R.id.action_main_to_shape_tetris);
        ShapeTetrisFragment.GameView view = get(fragment, "gameView");
        ShapeTetrisFragment.Board board = get(view, "board");
        List<ShapeTetrisFragment.Piece> pieces = get(view, "pieces");
        float px = view.getPaddingLeft(), py = view.getPaddingTop();
        List<ShapeTetrisFragment.BoardSquare> cells = board.getCellList();
        // 96 cells read row by row with 8 per row, so cell (row, col) is at index row * 8 + col.
        assertEquals(96, cells.size());
        RectF corner = cells.get(0).getRect();
        assertTrue(corner.width() > 0);

        // The first I piece goes to the board's first column: placed and dropped from selection.
        ShapeTetrisFragment.Piece first = pieces.get(0);
        RectF c = first.getCellList().get(0).getRect();
        touch(view, MotionEvent.ACTION_DOWN, c.centerX() + px, c.centerY() + py);
        // Pressing on a piece selects it and shows the rotate button.
        assertSame(first, view.currentPiece);
        assertEquals(View.VISIBLE, ((FragmentJigsawBinding) get(fragment, "binding")).btnRotate.getVisibility());
        touch(view, MotionEvent.ACTION_MOVE, corner.centerX() + px, corner.centerY() + py);
        touch(view, MotionEvent.ACTION_UP, corner.centerX() + px, corner.centerY() + py);
        assertNull(view.currentPiece);
        for (int row = 0; row < 4; row++) {
            assertEquals(first.getId(), cells.get(row * 8).getPieceId());
        }

        // The second I piece over the same, taken cells stays loose and selected.
        ShapeTetrisFragment.Piece second = pieces.get(1);
        c = second.getCellList().get(0).getRect();
        // The same drop onto cells that are already taken leaves the second piece unplaced but
        // still selected.
        drag(view, c.centerX() + px, c.centerY() + py, corner.centerX() + px, corner.centerY() + py);
        assertSame(second, view.currentPiece);
        for (ShapeTetrisFragment.BoardSquare cell : cells) {
            assertFalse(cell.getPieceId() == second.getId());
        }

        // All but the last column's top four squares are taken: the second piece fills them and
        // wins.
        for (int i = 0; i < cells.size(); i++) {
            // Id 99 marks every free cell except column 7 of rows 0 to 3, leaving only cells 7,
            // 15, 23 and 31 empty.
            if (cells.get(i).getPieceId() == -1 && !(i % 8 == 7 && i / 8 < 4)) {
                cells.get(i).setPieceId(99);
            }
        }
        RectF target = cells.get(7).getRect();
        c = second.getCellList().get(0).getRect();
        // Dropping the piece's first square on cell 7 lays its four squares on 7, 15, 23 and 31,
        // so cell 31 carries its id. The full board sets win and disables the view.
        drag(view, c.centerX() + px, c.centerY() + py, target.centerX() + px, target.centerY() + py);
        assertEquals(second.getId(), cells.get(31).getPieceId());
        assertTrue((Boolean) get(view, "win"));
        assertFalse(view.isEnabled());
    }

    @Test
    public void squares_thePieceATapPicksIsTheOneDrawnOnTop() {
        ShapeTetrisFragment fragment = open(R.id.action_main_to_shape_tetris);
        ShapeTetrisFragment.GameView view = get(fragment, "gameView");
        List<ShapeTetrisFragment.Piece> pieces = get(view, "pieces");
        // The pieces start in staggered, overlapping stacks below the board.
        RectF c = pieces.get(1).getCellList().get(0).getRect();
        // The point is one pixel inside the top-left corner of piece 1's first cell, where the
        // starting stacks overlap.
        int x = (int) c.left + 1, y = (int) c.top + 1;
        ShapeTetrisFragment.Piece hit = fragment.findPiece(pieces, x, y);
        List<Paint> drawn = new ArrayList<>();
        // A Canvas subclass records the paint of every drawPath call in order, so a piece's last
        // index marks when its outline was last drawn.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPath(Path path, Paint paint) {
                drawn.add(paint);
                super.drawPath(path, paint);
            }
        });
        int under = 0;
        for (ShapeTetrisFragment.Piece p : pieces) {
            if (p != hit && fragment.inPathArea(p.getOutPath(), x, y)) {
                under++;
                // Each other piece that also covers the point must be drawn last before the picked
                // piece, leaving the picked one on top.
                assertTrue(drawn.lastIndexOf(p.getFillPaint()) < drawn.lastIndexOf(hit.getFillPaint()));
            }
        }
        // Guarantees the point is actually shared by more than one piece, so the loop's check is
        // not empty.
        assertTrue(under > 0);
    }

    /**
     * Tries the piece's first triangle on each cell of its direction until the piece snaps, and
     * returns that cell, or null.
     */
    private static ShapeCatFragment.BoardTriangle place(ShapeCatFragment.GameView view,
            List<ShapeCatFragment.BoardTriangle> cells, ShapeCatFragment.Piece piece) {
        // Only cells facing the same way as the piece's first triangle are tried. The triangle is
        // looked up again on every pass, because a failed drop may have moved the piece.
        float px = view.getPaddingLeft(), py = view.getPaddingTop();
        for (ShapeCatFragment.BoardTriangle cell : cells) {
            ShapeCatFragment.PieceTriangle t = piece.getCellList().get(0);
            if (cell.getDirection() != t.getDirection()) {
                continue;
            }
            drag(view, t.getCenterX() + px, t.getCenterY() + py,
                    cell.getCenterX() + px, cell.getCenterY() + py);
            if (cell.getPieceId() == piece.getId()) {
                return cell;
            }
        }
        return null;
    }

    @Test
    public void triangles_dropOnFreeCellsPlaces_overTakenCellsNot_fullBoardWins() {
        ShapeCatFragment fragment = open(R.id.action_main_to_shape_cat);
        ShapeCatFragment.GameView view = get(fragment, "gameView");
        ShapeCatFragment.Board board = get(view, "board");
        List<ShapeCatFragment.Piece> pieces = get(view, "pieces");
        float px = view.getPaddingLeft(), py = view.getPaddingTop();
        List<ShapeCatFragment.BoardTriangle> cells = board.getCellList();
        // The board has 27 triangle cells.
        assertEquals(27, cells.size());

        ShapeCatFragment.Piece first = pieces.get(0);
        ShapeCatFragment.BoardTriangle spot = place(view, cells, first);
        assertNotNull(spot);
        int taken = 0;
        for (ShapeCatFragment.BoardTriangle cell : cells) {
            taken += cell.getPieceId() == first.getId() ? 1 : 0;
        }
        // The first piece is three triangles, and all three snapped onto cells carrying its id.
        assertEquals(3, taken);
        // Snapped: each of the piece's triangles sits on a board cell of its own.
        for (ShapeCatFragment.PieceTriangle t : first.getCellList()) {
            boolean onCell = false;
            for (ShapeCatFragment.BoardTriangle cell : cells) {
                // A triangle counts as snapped when it sits within 2 px of a cell centre on both
                // axes.
                onCell |= cell.getPieceId() == first.getId()
                        && Math.abs(cell.getCenterX() - t.getCenterX()) < 2
                        && Math.abs(cell.getCenterY() - t.getCenterY()) < 2;
            }
            assertTrue(onCell);
        }

        // Another piece over the same cells is not placed.
        ShapeCatFragment.Piece second = pieces.get(1);
        // Its first triangle is dragged onto the spot the first piece already holds, and none of
        // the cells take its id.
        ShapeCatFragment.PieceTriangle t = second.getCellList().get(0);
        drag(view, t.getCenterX() + px, t.getCenterY() + py,
                spot.getCenterX() + px, spot.getCenterY() + py);
        for (ShapeCatFragment.BoardTriangle cell : cells) {
            assertFalse(cell.getPieceId() == second.getId());
        }

        // The flip button, laid out under the board but raised above it, takes the tap and turns
        // the still selected piece.
        idle();
        FragmentJigsawBinding binding = get(fragment, "binding");
        View flip = binding.btnFlip;
        assertEquals(View.VISIBLE, flip.getVisibility());
        int direction = t.getDirection();
        // getX and getY are relative to the button's parent, so these are root coordinates only
        // while the button sits directly in the root. The events go to the root so the root's own
        // dispatch decides which child gets them.
        float bx = flip.getX() + flip.getWidth() / 2f, by = flip.getY() + flip.getHeight() / 2f;
        touch(binding.getRoot(), MotionEvent.ACTION_DOWN, bx, by);
        touch(binding.getRoot(), MotionEvent.ACTION_UP, bx, by);
        idle();
        // Direction alternates between 0 and 1, and a flip takes 0 to 1 and 1 to 0.
        assertEquals(1 - direction, t.getDirection());

        // With every other cell taken, picking the first piece up and dropping it back fills
        // the board.
        for (ShapeCatFragment.BoardTriangle cell : cells) {
            // Only cells that are still free (-1) are filled with 99. The first piece's three
            // cells keep its id.
            if (cell.getPieceId() == -1) {
                cell.setPieceId(99);
            }
        }
        t = first.getCellList().get(0);
        // Dragging the piece onto its own position picks it up and drops it back. This re-checks
        // the now full board and sets win.
        drag(view, t.getCenterX() + px, t.getCenterY() + py, t.getCenterX() + px, t.getCenterY() + py);
        assertTrue((Boolean) get(view, "win"));
        assertFalse(view.isEnabled());
    }

    @Test
    public void triangles_turningAPlacedPieceFreesItsCells() {
        ShapeCatFragment fragment = open(R.id.action_main_to_shape_cat);
        ShapeCatFragment.GameView view = get(fragment, "gameView");
        List<ShapeCatFragment.BoardTriangle> cells = ((ShapeCatFragment.Board) get(view, "board")).getCellList();
        ShapeCatFragment.Piece first = ((List<ShapeCatFragment.Piece>) get(view, "pieces")).get(0);
        // place leaves the piece it snapped selected, so the rotate button acts on that piece.
        assertNotNull(place(view, cells, first));
        assertSame(first, view.currentPiece);

        ((FragmentJigsawBinding) get(fragment, "binding")).btnRotate.performClick();
        // After the turn, no cell still carries the piece's id.
        for (ShapeCatFragment.BoardTriangle cell : cells) {
            assertNotEquals(first.getId(), cell.getPieceId());
        }
    }

    @Test
    public void blocks_dropOnFreeCellsPlaces_overTakenCellsNot_fullBoardWins() {
        ShapePuzzle6x6Fragment fragment = open(R.id.action_main_to_shape_puzzle_6x6);
        ShapePuzzle6x6Fragment.GameView view = get(fragment, "gameView");
        ShapePuzzle6x6Fragment.Board board = get(view, "board");
        List<ShapePuzzle6x6Fragment.BoardCell> cells = get(board, "cells");
        List<ShapePuzzle6x6Fragment.Block> blocks = new ArrayList<>(get(view, "blockList"));
        // 36 cells read row by row, six per row: cell 6 lies below cell 0, and cells 5 and 11 are
        // the top two cells of the last column.
        assertEquals(36, cells.size());

        // The 1-cell block goes to the top-left cell.
        ShapePuzzle6x6Fragment.Block one = blocks.get(0);
        RectF c = ((List<ShapePuzzle6x6Fragment.BlockCell>) get(one, "cells")).get(0).rect;
        RectF corner = cells.get(0).rect;
        // The 1-cell block dropped on cell 0 marks both the block and that cell as held.
        drag(view, c.centerX(), c.centerY(), corner.centerX(), corner.centerY());
        assertTrue((Boolean) get(one, "hold"));
        assertTrue((Boolean) get(cells.get(0), "hold"));

        // The 2-cell block over that taken cell is not placed.
        ShapePuzzle6x6Fragment.Block two = blocks.get(1);
        c = ((List<ShapePuzzle6x6Fragment.BlockCell>) get(two, "cells")).get(0).rect;
        // The upright 2-cell block aimed at the taken cell 0 is refused, and cell 6, where its
        // second cell would go, stays unheld.
        drag(view, c.centerX(), c.centerY(), corner.centerX(), corner.centerY());
        assertFalse((Boolean) get(two, "hold"));
        assertFalse((Boolean) get(cells.get(6), "hold"));

        // Every other cell and block held but two cells of the last column: the 2-cell block
        // fills them and wins.
        for (int i = 0; i < cells.size(); i++) {
            // Every cell except 5 and 11 is marked held.
            if (i != 5 && i != 11) {
                set(cells.get(i), "hold", true);
            }
        }
        for (ShapePuzzle6x6Fragment.Block b : blocks) {
            // Every block except the 2-cell one is marked held, so placing that block is all that
            // remains for a win.
            if (b != two) {
                set(b, "hold", true);
            }
        }
        c = ((List<ShapePuzzle6x6Fragment.BlockCell>) get(two, "cells")).get(0).rect;
        RectF target = cells.get(5).rect;
        // Its first cell dropped on cell 5 puts the second on cell 11. That completes the board,
        // sets isWin and disables the view.
        drag(view, c.centerX(), c.centerY(), target.centerX(), target.centerY());
        assertTrue((Boolean) get(two, "hold"));
        assertTrue((Boolean) get(view, "isWin"));
        assertFalse(view.isEnabled());
    }

    @Test
    public void puzzle5P_levelChoiceKeepsTheWideBoardOnScreen() {
        ShapePuzzle5PFragment fragment = open(R.id.action_main_to_shape_puzzle_5p);
        ShapePuzzle5PFragment.GameView view = get(fragment, "gameView");
        chooseLevel(2); // "15x3"
        RectF rect = get(get(view, "board"), "rect");
        // Level 2 is a 15x3 board of 45 cells. Its rect must fit between the view's padded edges,
        // with 1 px of slack for rounding on the right.
        assertEquals(15 * 3, ((List<?>) get(get(view, "board"), "cells")).size());
        assertTrue(rect.left >= view.getPaddingStart());
        assertTrue(rect.right <= view.getWidth() - view.getPaddingEnd() + 1);
    }

    @Test
    public void blocks_turningAPlacedBlockHoldsItsNewCells() {
        ShapePuzzle6x6Fragment fragment = open(R.id.action_main_to_shape_puzzle_6x6);
        ShapePuzzle6x6Fragment.GameView view = get(fragment, "gameView");
        List<ShapePuzzle6x6Fragment.BoardCell> cells = get(get(view, "board"), "cells");
        // The upright 1x2 block, held by its lower cell (the 1x1 block covers the upper), goes to
        // the top-left cells 0 and 6.
        Object two = ((List<?>) get(view, "blockList")).get(1);
        // Held by its lower cell and dropped on cell 6, the block's upper cell lands on cell 0,
        // which is free here because the 1-cell block was not placed.
        RectF c = ((List<ShapePuzzle6x6Fragment.BlockCell>) get(two, "cells")).get(1).rect;
        drag(view, c.centerX(), c.centerY(), cells.get(6).rect.centerX(), cells.get(6).rect.centerY());
        assertTrue((Boolean) get(two, "hold"));

        // Its rotate button lays it on cells 0 and 1, and it holds them.
        Rect b = ((ShapePuzzle6x6Fragment.ControlView) get(view, "controlView")).rotateButton.getBounds();
        // Pressing and releasing on the rotate button's bounds taps it. The block turns onto cells
        // 0 and 1 and holds them, and cell 6 is freed.
        drag(view, b.centerX(), b.centerY(), b.centerX(), b.centerY());
        assertTrue((Boolean) get(get(view, "currentBlock"), "hold"));
        assertTrue((Boolean) get(cells.get(1), "hold"));
        assertFalse((Boolean) get(cells.get(6), "hold"));
    }

    @Test
    public void puzzle5P_turningAPlacedBlockHoldsItsNewCells() {
        ShapePuzzle5PFragment fragment = open(R.id.action_main_to_shape_puzzle_5p);
        ShapePuzzle5PFragment.GameView view = get(fragment, "gameView");
        List<ShapePuzzle5PFragment.BoardCell> cells = get(get(view, "board"), "cells");
        // The upright I block goes down the first column of the 9x6 board.
        Object one = ((List<?>) get(view, "blockList")).get(0);
        RectF c = ((List<ShapePuzzle5PFragment.BlockCell>) get(one, "cells")).get(0).rect;
        drag(view, c.centerX(), c.centerY(), cells.get(0).rect.centerX(), cells.get(0).rect.centerY());
        assertTrue((Boolean) get(one, "hold"));

        // Its rotate button lays it along the first row, and it holds those cells.
        Rect b = ((ShapePuzzle5PFragment.ControlView) get(view, "controlView")).rotateButton.getBounds();
        // After the turn, the block lies on cells 0 to 4 of the first row. Cell 4 is held and cell
        // 9 is freed.
        drag(view, b.centerX(), b.centerY(), b.centerX(), b.centerY());
        assertTrue((Boolean) get(get(view, "currentBlock"), "hold"));
        assertTrue((Boolean) get(cells.get(4), "hold"));
        assertFalse((Boolean) get(cells.get(9), "hold"));
    }

    /** Each block's top lies at or below the board's bottom. */
    private static void assertTrayBelowBoard(View view) {
        // A block whose region top is at or below the board rect's bottom is in the tray. An empty
        // block list passes without any checks.
        RectF board = get(get(view, "board"), "rect");
        for (Object block : (List<?>) get(view, "blockList")) {
            assertTrue(((Region) get(block, "region")).getBounds().top >= board.bottom);
        }
    }

    @Test
    public void puzzle5_an8x8LevelStartsTheTrayBelowTheBoard() {
        ShapePuzzle5Fragment fragment = open(R.id.action_main_to_shape_puzzle_5);
        // Level 5 is an 8x8 board, listed as "8x8-4(1)".
        chooseLevel(5); // "8x8-4(1)"
        assertTrayBelowBoard(get(fragment, "gameView"));
    }

    @Test
    public void puzzle5P_a9x9LevelStartsTheTrayBelowTheBoard() {
        ShapePuzzle5PFragment fragment = open(R.id.action_main_to_shape_puzzle_5p);
        // Level 1 is the 9x9 board.
        chooseLevel(1); // "9x9"
        assertTrayBelowBoard(get(fragment, "gameView"));
    }
}
