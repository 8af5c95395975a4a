/*
 * Runs an 8x8 tiling puzzle on Android, in which thirteen coloured pieces are dragged onto a grid,
 * snapped into place, rotated and mirrored until they fill it. The fragment only hosts the view:
 * it inserts a custom GameView into its layout, constrains it below the tip text, and defers the
 * view's setup until the view has a size. Each touch gesture moves through a fixed sequence:
 * ACTION_DOWN picks or keeps a piece and frees its board cells, ACTION_MOVE drags it and previews
 * the cells it would cover, and ACTION_UP handles button taps, snaps and re-places the piece, then
 * tests for a win. Board cells and pieces share hold flags that record which cells are covered and
 * which pieces are placed.
 */
package com.mirevik.puzzle.shape;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.mirevik.business.MatrixUtils;
import com.mirevik.business.PaintUtils;
import com.mirevik.puzzle.R;
import com.mirevik.puzzle.databinding.FragmentShapePuzzleBinding;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the puzzle view and the reset action in the options menu; all game state lives in the
 * inner GameView.
 */
public class ShapePuzzle8x8Fragment extends Fragment {
    private static final String TAG = "ShapePuzzle8x8Fragment";

    private com.mirevik.puzzle.databinding.FragmentShapePuzzleBinding binding;
    private GameView gameView;

    /**
     * Inflates the shared menu and shows only its reset item here; the item is handled in
     * onOptionsItemSelected.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_all, menu);
        menu.findItem(R.id.action_reset).setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Reset calls init again, which rebuilds the board and pieces and turns touch handling
        // back on after a win has disabled it.
        if (item.getItemId() == R.id.action_reset) {
            gameView.init();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        // Without this call the fragment's onCreateOptionsMenu is never invoked, so the reset item
        // would not appear.
        setHasOptionsMenu(true);
        binding = FragmentShapePuzzleBinding.inflate(getLayoutInflater(), container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        gameView = new GameView(requireContext());
        gameView.setId(R.id.game_view);
        // Index 1 makes the game view the second child, so it draws above the first child and
        // below any later ones.
        binding.constraintLayout.addView(gameView, 1);
        int pad = getResources().getDimensionPixelOffset(R.dimen.dp16);//16 dp 要转成px
        // init reads this padding: the board's top-left corner sits at the start and top padding,
        // and the cell size is taken from the space inside it.
        gameView.setPadding(pad, pad, pad, pad);
        ConstraintSet set = new ConstraintSet();
        set.clone(binding.constraintLayout);
        // Fills the area from the bottom of the tip text to the parent's edges; MATCH_CONSTRAINT
        // below lets the constraints alone set the view's size.
        set.connect(gameView.getId(), ConstraintSet.TOP, R.id.tv_tip, ConstraintSet.BOTTOM, dpToPx(0));
        set.connect(gameView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, dpToPx(0));
        set.connect(gameView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dpToPx(0));
        set.connect(gameView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dpToPx(0));
        set.constrainHeight(gameView.getId(), ConstraintSet.MATCH_CONSTRAINT);
        set.constrainWidth(gameView.getId(), ConstraintSet.MATCH_CONSTRAINT);
        set.applyTo(binding.constraintLayout);

        // init divides getWidth and getHeight into cells, so it is posted to run after layout has
        // given the view its size rather than called here.
        gameView.post(new Runnable() {
            @Override
            public void run() {
                gameView.init();
            }
        });
    }

    /**
     * Scales by the screen's horizontal dpi over the 160 dpi baseline, e.g. dp 16 at xdpi 320
     * gives round(16 * 2.0) = 32; every call in this file passes 0, which gives 0.
     */
    public int dpToPx(int dp) {
        float xdpi = getResources().getDisplayMetrics().xdpi;
        return Math.round(dp * (xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    private Path createPath(int cx, int cy, int... index) {
        return new Path();
    }

    /**
     * indexX and indexY are the cell's column and row within its grid, and rect is its position on
     * screen in view pixels.
     */
    abstract class Cell {
        int indexX;
        int indexY;
        RectF rect;
    }

    class BoardCell extends Cell {
        /**
         * True while a placed piece covers this board cell; findShadowCells and align refuse to
         * place any piece onto a cell that is already held.
         */
        private boolean hold = false;

        BoardCell() {
        }
    }

    class BlockCell extends Cell {
        BlockCell() {
        }
    }

    /**
     * cells holds the 64 board cells in row-major order; rect is the playing area used for hit
     * tests, and drawRect is the same square grown by dp3 on every side for the border.
     */
    class Board {
        private List<BoardCell> cells;
        private RectF rect;
        private RectF drawRect;
    }

    /**
     * A piece. id runs from 1 to 13 and selects its colour; path and region are its outline in
     * view pixels, used for drawing and for hit tests.
     */
    class Block {
        private int id;
        private List<BlockCell> cells;
        private Path path;
        private int color;
        /**
         * Rows by columns (yCount x xCount); an occupied slot holds the piece id and an empty slot
         * holds 0, which lets rotation and flipping rebuild the cell list.
         */
        private int[][] numberArray;
        //横向格子数，即列数，表达最大X
        private int xCount;
        //纵向格子数，即行数，表达最大Y
        private int yCount;
        /**
         * True once align has placed the piece on free board cells; the board cells under it are
         * then held as well.
         */
        private boolean hold = false;
        /**
         * A strip one cell tall and two cells wide, just under the piece's top-left grid row, that
         * moves with it; a touch here on ACTION_DOWN keeps the selection instead of starting a
         * drag.
         */
        private RectF controlViewRect;
        private Region region;

        /**
         * Moves every part of the piece by the same offset, so that path, cell rects, region and
         * control strip stay aligned with one another.
         */
        public void move(float offX, float offY, int unit) {
            Matrix m = new Matrix();
            m.postTranslate(offX, offY);
            path.transform(m);

            for (Cell cell : cells) {
                cell.rect.offset(offX, offY);
            }

            // A Region cannot be translated along with the path, so it is rebuilt from the moved
            // path, clipped to the path's bounds cut down to whole pixels.
            RectF rectF = new RectF();
            path.computeBounds(rectF, true);
            this.region = new Region();
            this.region.setPath(path, new Region((int) rectF.left, (int) rectF.top,
                    (int) rectF.right, (int) rectF.bottom));

            controlViewRect.offset(offX, offY);
        }
    }

    /**
     * The rotate and flip buttons; showControlView places them under the selected piece and onDraw
     * paints them only while a piece is selected.
     */
    class ControlView {
        Drawable rotateButton;
        Drawable flipButton;

        /**
         * Used on ACTION_DOWN to decide whether the finger starts on a button, in which case no
         * drag begins.
         */
        public boolean touch(int x, int y) {
            return rotateButton.getBounds().contains(x, y) || flipButton.getBounds().contains(x, y);
        }

        /**
         * Runs on ACTION_UP with the lift position. Rotate is tested first, so at most one action
         * fires; false lets the caller treat the touch as an ordinary click.
         */
        public boolean click(int x, int y) {
            if (rotateButton.getBounds().contains(x, y)) {
                Log.d(TAG, "rotateButton Click");
                gameView.rotateCCW90();
                return true;
            }
            if (flipButton.getBounds().contains(x, y)) {
                Log.d(TAG, "flipButton Click");
                gameView.flipLeftRightBlock();
                return true;
            }
            return false;
        }
    }

    /**
     * Draws the board and pieces and handles touch. Before init has run, onDraw draws nothing.
     */
    class GameView extends View {
        boolean inited = false;
        /**
         * The board is count x count cells, and grid lines, cell rects and the cell size all
         * derive from it.
         */
        private static final int count = 8;
        /**
         * Side of one cell in pixels, taken from the shorter inner dimension of the view in init;
         * pieces, buttons and snapping all measure in this unit.
         */
        private float perLength;
        private float drawWidth;
        private float drawHeight;
        private float boardOffsetX;
        private float boardOffsetY;
        private static final int EMPTY = 0;//background
        /**
         * Indexed by piece id minus one, so the 13 entries cover ids 1 to 13.
         */
        private int[] blockColors = new int[13];
        /**
         * Its order is the stacking order: index 0 is the front piece, hit-tested first and drawn
         * last.
         */
        private List<Block> blockList = new ArrayList<>();
        private Block currentBlock;
        /**
         * -1 or 0 means no selection; ACTION_MOVE drags only while this is positive.
         */
        private int currentBlockId;
        /**
         * x0 and y0 hold the last touch point; ACTION_MOVE moves the piece by the distance since
         * that point, then updates them.
         */
        private float x0;
        private float y0;
        private boolean isWin = false;

        private Board board;
        /**
         * Board cells that the dragged piece would fill if dropped now; this list is empty while
         * the piece is off the board or overlaps a held cell.
         */
        private List<Cell> boardShadowCells = new ArrayList<>();
        private Paint paintCellBGShadow;
        private Paint paintCellBG;
        private Paint paintCellLine;
        private Paint paintBoardLine;
        private Paint paintBoardShadowCell;
        private Paint paintBlockLine;

        private Paint holdCellPaint;
        private Paint holdBlockLinePaint;
        private ControlView controlView;
        private TextPaint winPaint;
        private Paint winMaskPaint;
        private Rect maskRect;

        public GameView(Context context) {
            super(context);

            blockColors[0] = Color.rgb(170, 0, 255);
            blockColors[1] = Color.rgb(0, 85, 255);
            blockColors[2] = Color.rgb(255, 255, 0);
            blockColors[3] = Color.rgb(255, 153, 0);


            blockColors[4] = Color.rgb(0, 153, 0);
            blockColors[5] = Color.rgb(0, 255, 0);

            blockColors[6] = Color.rgb(255, 0, 0);
            blockColors[7] = Color.rgb(0, 204, 255);
            blockColors[8] = Color.rgb(255, 153, 194);

            blockColors[9] = Color.rgb(173, 153, 255);
            blockColors[10] = Color.rgb(153, 102, 51);
            blockColors[11] = Color.rgb(102, 102, 102);
            blockColors[12] = Color.rgb(172, 102, 102);
        }

        /**
         * Each call gives grid width, grid height, id, then occupied slot indices. Twelve pieces
         * have 5 cells and id 7 has 4, which makes 64 cells, exactly the 8x8 board. Every piece
         * starts at the same left-edge position, so they begin stacked on top of one another.
         */
        private List<Block> createData(float offY) {
            List<Block> list = new ArrayList<>();
            list.add(createBlock(offY, 4, 2, 1, 0, 4, 5, 6, 7));
            list.add(createBlock(offY, 3, 3, 2, 0, 1, 4, 5, 8));
            list.add(createBlock(offY, 3, 3, 3, 0, 1, 4, 7, 8));
            list.add(createBlock(offY, 4, 2, 4, 0, 1, 5, 6, 7));
            list.add(createBlock(offY, 3, 3, 5, 0, 1, 4, 5, 7));
            list.add(createBlock(offY, 3, 3, 6, 0, 1, 2, 5, 8));
            list.add(createBlock(offY, 2, 2, 7, 0, 1, 2, 3));
            list.add(createBlock(offY, 3, 3, 8, 1, 4, 6, 7, 8));
            list.add(createBlock(offY, 3, 3, 9, 1, 3, 4, 5, 7));
            list.add(createBlock(offY, 5, 1, 10, 0, 1, 2, 3, 4));
            list.add(createBlock(offY, 3, 2, 11, 0, 2, 3, 4, 5));
            list.add(createBlock(offY, 4, 2, 12, 2, 4, 5, 6, 7));
            list.add(createBlock(offY, 3, 2, 13, 0, 1, 2, 3, 4));
            return list;
        }

        void init() {
            // A view at least as wide as tall takes the cell size from its height, otherwise from
            // its width, so the square board fits the shorter side; e.g. 1000x800 with 40 px
            // padding gives (800 - 80) / 8 = 90.
            float ar = getWidth() * 1.0f / getHeight();
            if (ar >= 1.0f) {
                perLength = (getHeight() - getPaddingTop() - getPaddingBottom()) * 1.0f / count;
            } else {
                perLength = (getWidth() - getPaddingStart() - getPaddingEnd()) * 1.0f / count;
            }
            drawWidth = perLength * count;
            drawHeight = perLength * count;

            //开始绘制的坐标
            boardOffsetX = getPaddingStart();
            // The board starts directly at the top padding.
            boardOffsetY = getPaddingTop() + 0 * perLength;

            this.board = new Board();
            board.rect = new RectF(boardOffsetX, boardOffsetY, boardOffsetX + drawWidth,
                    boardOffsetY + drawWidth);
            int spaceSize = getResources().getDimensionPixelOffset(R.dimen.dp3);
            this.board.drawRect = new RectF(boardOffsetX - spaceSize, boardOffsetY - spaceSize,
                    boardOffsetX + drawWidth + spaceSize, boardOffsetY + drawWidth + spaceSize);
            paintCellBGShadow = PaintUtils.createFillPaint(blockColors[0]);
            paintCellBG = PaintUtils.createFillPaint(blockColors[0]);

            //格子边界
            paintCellLine = PaintUtils.createStrokePaint(ContextCompat.getColor
                            (getContext(), R.color.black),
                    getResources().getDimensionPixelOffset(R.dimen.dp1));

            //方块边界
            paintBlockLine = PaintUtils.createStrokePaint(ContextCompat.getColor
                            (getContext(), R.color.black),
                    getResources().getDimensionPixelOffset(R.dimen.dp2));
            PaintUtils.addBlurMask(paintBlockLine, getResources().getDimensionPixelOffset(R.dimen.dp2),
                    BlurMaskFilter.Blur.SOLID);
            //棋盘边界
            paintBoardLine = PaintUtils.createStrokePaint(ContextCompat.getColor
                            (getContext(), R.color.black),
                    getResources().getDimensionPixelOffset(R.dimen.dp4));
            paintBoardShadowCell = PaintUtils.createFillPaint(Color.BLUE);

            holdCellPaint = PaintUtils.createFillPaint(ContextCompat.getColor
                    (getContext(), R.color.light_gray));
            holdBlockLinePaint = PaintUtils.createStrokePaint(ContextCompat.getColor(getContext(), R.color.black),
                    getResources().getDimensionPixelOffset(R.dimen.dp2));

            controlView = new ControlView();
            controlView.rotateButton = ContextCompat.getDrawable(getContext(),
                    R.drawable.ic_rotate_90_degrees_ccw_black_24dp);
            controlView.flipButton = ContextCompat.getDrawable(getContext(),
                    R.drawable.ic_flip_black_24dp);

            // Text size is a ninth of the view width, e.g. 1080 px wide gives 120 px text.
            winPaint = PaintUtils.createTextPaint(ContextCompat.getColor(getContext(), R.color.red),
                    Paint.Align.CENTER, getWidth() / 9.0f);
            PaintUtils.addShadow(winPaint, 16, 16, 16,
                    ContextCompat.getColor(getContext(), R.color.dark_gray));

            winMaskPaint = PaintUtils.createFillPaint(ContextCompat.getColor
                    (getContext(), R.color.white_transparent));
            // Covers the whole view, so the win overlay hides the board completely.
            maskRect = new Rect(0, 0, getWidth(), getHeight());

            // The pieces' top edge sits three cells above the view's bottom, which leaves space
            // below them for the two-row shapes and their control strip.
            blockList = createData(getHeight() - 3 * perLength);

            this.board.cells = new ArrayList<>();
            // Row-major order matches the order in which the board's grid is drawn; each cell's
            // rect is offset by the board origin, so it is in view pixels.
            for (int y = 0; y < count; y++) {
                for (int x = 0; x < count; x++) {
                    //使用循环创建格子
                    BoardCell cell = new BoardCell();
                    cell.indexX = x;
                    cell.indexY = y;
                    cell.rect = new RectF(x * perLength + boardOffsetX, y * perLength + boardOffsetY,
                            (x + 1) * perLength + boardOffsetX, perLength * (y + 1) + boardOffsetY);
                    this.board.cells.add(cell);
                }
            }
            // inited lets onDraw proceed; setEnabled(true) and isWin = false undo the lock that a
            // previous win applied.
            inited = true;
            setEnabled(true);
            isWin = false;
            invalidate();
        }


        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (!inited) {
                return;
            }
            // The thick border uses drawRect, which lies dp3 outside the grid, so it does not
            // cover the edge cells.
            canvas.drawRect(this.board.drawRect, paintBoardLine);

            canvas.save();
            canvas.translate(boardOffsetX, boardOffsetY);
            // Runs count + 1 times, so both outer edges get a line: 9 vertical and 9 horizontal
            // lines for 8 cells.
            for (int i = 0; i <= count; i++) {
                canvas.drawLine(i * perLength, 0, i * perLength, perLength * count, paintCellLine);
                canvas.drawLine(0, i * perLength, perLength * count, i * perLength, paintCellLine);
            }
            canvas.restore();
            //阴影，放在下层
            if (currentBlock != null && this.boardShadowCells.size() > 0) {
                // Alpha 100 of 255 gives a translucent preview in the dragged piece's colour.
                int shadowColor = Color.argb(100,
                        Color.red(currentBlock.color), Color.green(currentBlock.color),
                        Color.blue(currentBlock.color));
                paintBoardShadowCell.setColor(shadowColor);
                for (Cell cell : this.boardShadowCells) {
                    canvas.drawRect(cell.rect, paintBoardShadowCell);
                }
            }

            canvas.save();
            // Placed pieces appear as light-gray board cells with only their outline drawn over
            // them, not in their own colour.
            for (BoardCell cell : this.board.cells) {
                if (cell.hold) {
                    canvas.drawRect(cell.rect, holdCellPaint);
                }
            }
            for (Block block : blockList) {
                if (block.hold) {
                    canvas.drawPath(block.path, paintBlockLine);
                }
            }
            // Walks the list backwards, so index 0, the selected piece, is painted last and
            // appears on top.
            for (int i = blockList.size() - 1; i >= 0; i--) {
                Block block = blockList.get(i);
                if (!block.hold) {
                    paintCellBGShadow.setColor(block.color);
                    canvas.drawPath(block.path, paintCellBGShadow);
                    if (block.id == currentBlockId) {
                        canvas.drawPath(block.path, paintBlockLine);
                    }
                }
            }

            // The buttons are drawn at the bounds that showControlView last set.
            if (currentBlock != null) {
                controlView.rotateButton.draw(canvas);
                controlView.flipButton.draw(canvas);
            }
            canvas.restore();

            if (isWin) {
                // For the baseline y, |bottom + top| is the ascent minus the descent, so (height +
                // that) / 2 puts the middle of the text's top-to-bottom box on the middle of the
                // view.
                float fontHeight = Math.abs(winPaint.getFontMetrics().bottom
                        + winPaint.getFontMetrics().top);
                float y = (getHeight() + fontHeight) / 2;
                canvas.drawRect(maskRect, winMaskPaint);
                canvas.drawText("Good!", getWidth() / 2, y, winPaint);
            }
        }

        /**
         * Overridden so that the click reported on ACTION_UP goes through the View's standard
         * click handling.
         */
        @Override
        public boolean performClick() {
            return super.performClick();
        }

        /**
         * True when the gesture should drag the selected piece, false when it began on a button or
         * on the piece's control strip.
         */
        private boolean moveMode = true;

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // After a win the view is disabled, and all touches are consumed without effect until
            // reset calls init.
            if (!isEnabled()) {
                return true;
            }
            switch (event.getAction()) {
                // Order matters here: the button test comes before piece hit-testing, so a tap on
                // a button that overlaps another piece does not change the selection.
                case MotionEvent.ACTION_DOWN: {
                    x0 = event.getX();
                    y0 = event.getY();
                    moveMode = true;

                    if (controlView.touch((int) x0, (int) y0)) {
                        moveMode = false;
                    } else {
                        if (getCurrentBlock()) {
                            showControlView();
                            moveMode = true;
                        }
                    }
                    if (currentBlock != null) {
                        // Picking up a placed piece releases its board cells first, so that
                        // findShadowCells does not see the piece's own cells as taken.
                        if (currentBlock.hold) {
                            setBoardCellHoldState(false);
                            currentBlock.hold = false;
                        }
                        // A press on the selected piece starts a drag; if the piece is already
                        // fully on the board, its preview shows at once.
                        if (currentBlock.region.contains((int) x0, (int) y0)) {
                            moveMode = true;
                            if (blockEnterBoard()) {
                                findShadowCells();
                            }
                        } else {
                            // A press in the control strip keeps the selection without dragging; a
                            // press anywhere else either selects the piece under the finger or
                            // clears the selection.
                            if (currentBlock.controlViewRect.contains((int) x0, (int) y0)) {
                                moveMode = false;
                            } else {
                                if (getCurrentBlock()) {
                                    showControlView();
                                    if (blockEnterBoard()) {
                                        findShadowCells();
                                    }
                                } else {
                                    currentBlock = null;
                                    currentBlockId = -1;
                                }
                            }
                        }
                    }
                    invalidate();
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // Only a positive id means a piece is selected; -1 after a miss and the
                    // initial 0 both skip the drag.
                    if (currentBlockId > 0) {
                        if (moveMode) {
                            float x = event.getX();
                            float y = event.getY();
                            // Incremental deltas: moving 12 px right between two events moves the
                            // piece 12 px, then x0 takes the new x.
                            currentBlock.move(x - x0, y - y0, (int) perLength);
                            x0 = x;
                            y0 = y;
                        }
                        if (blockEnterBoard()) {
                            findShadowCells();
                            // A placed piece reaching here is released so that its old cells are
                            // free again while it moves.
                            if (currentBlock != null && currentBlock.hold) {
                                setBoardCellHoldState(false);
                                currentBlock.hold = false;
                            }
                        } else {
                            boardShadowCells.clear();
                        }
                    }

                    // The buttons follow the piece's new bounds during the drag.
                    showControlView();
                    invalidate();
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                // Cancel is handled exactly like a lift.
                case MotionEvent.ACTION_UP: {
                    x0 = event.getX();
                    y0 = event.getY();

                    if (currentBlock != null) {
                        // Anything other than a button tap is reported as a click.
                        if (!controlView.click((int) x0, (int) y0)) {
                            performClick();
                        }
                    }

                    if (currentBlock != null && moveMode) {
                        if (this.boardShadowCells.size() > 0) {
                            // findShadowCells adds the board cells in the same order as the
                            // piece's cells, so shadow cell 0 lies under piece cell 0. Moving
                            // piece cell 0's centre onto it snaps the whole piece, e.g. centres
                            // (230,470) and (250,450) give an offset of (20,-20).
                            float offX = boardShadowCells.get(0).rect.centerX() - currentBlock.cells.get(0).rect.centerX();
                            float offY = boardShadowCells.get(0).rect.centerY() - currentBlock.cells.get(0).rect.centerY();
                            currentBlock.move(offX, offY, (int) perLength);
                        }
                        // align marks the piece placed only if it lies fully on the board and
                        // covers no held cell; otherwise it stays loose where it was dropped.
                        align(currentBlock);
                        showControlView();
                    } else if (currentBlock != null) {
                        // A tap on the buttons or their strip freed a placed block's cells on
                        // ACTION_DOWN; the turned or untouched block takes them again, as a drop.
                        align(currentBlock);
                    }
                    this.boardShadowCells.clear();
                    // The win test runs after every lift, once the drop has had its chance to fill
                    // cells.
                    isWin = isWin();
                    if (isWin) {
                        // Disabling the view makes onTouchEvent ignore every later touch.
                        setEnabled(false);
                        Log.d(TAG, "win!");
                    }
                    invalidate();

                    break;
                }
            }
            return true;
        }

        /**
         * Hit-tests the pieces from front to back, so the topmost piece under the touch wins. It
         * brings that piece to the front and selects it; a miss clears the selection.
         */
        private boolean getCurrentBlock() {
            for (Block block : blockList) {
                if (block.region.contains((int) x0, (int) y0)) {
                    toFront(block);
                    currentBlockId = block.id;
                    Log.d(TAG, currentBlockId + "");
                    // Once toFront has run, the chosen piece is at index 0; rotateCCW90 and
                    // flipLeftRightBlock rely on this when they replace entry 0.
                    currentBlock = blockList.get(0);
                    return true;
                }
            }
            currentBlock = null;
            currentBlockId = -1;
            return false;
        }

        /**
         * Builds a piece at the view's left edge with its top at offY, turning each slot index
         * into a cell, a square in the outline path and a mark in numberArray.
         */
        public Block createBlock(float offY, int xCount, int yCount, int id, int... index) {
            Block block = new Block();
            block.id = id;
            block.xCount = xCount;
            block.yCount = yCount;

            block.cells = new ArrayList<>();
            block.path = new Path();
            int[][] number = new int[yCount][xCount];
            for (int k : index) {
                // Slot indices count row by row across xCount columns, e.g. xCount 4 and k = 5
                // give column 1, row 1.
                int x = k % xCount;
                int y = k / xCount;
                number[y][x] = id;
                BlockCell cell = new BlockCell();
                cell.indexX = x;
                cell.indexY = y;
                cell.rect = new RectF(x * perLength, y * perLength + offY,
                        (x + 1) * perLength,
                        (y + 1) * perLength + offY);
                block.cells.add(cell);

                // Merging the squares one at a time gives a single outline with no lines inside
                // the piece, which the outline paint in onDraw relies on.
                Path path = new Path();
                path.addRect(cell.rect, Path.Direction.CCW);
                block.path.op(path, Path.Op.UNION);
            }
            block.numberArray = number;
            // Ids start at 1, so id - 1 is the colour index.
            block.color = blockColors[id - 1];

            // Region.setPath needs a clip region, and the path's own bounds make one large enough
            // to keep the whole shape.
            RectF rectF = new RectF();
            block.path.computeBounds(rectF, true);
            block.region = new Region();
            block.region.setPath(block.path, new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));

            // The strip spans columns 0 to 1 in the row just below the piece's grid.
            block.controlViewRect = new RectF(0, yCount * perLength + offY,
                    2 * perLength,
                    (yCount + 1) * perLength + offY);
            return block;
        }

        /**
         * Removes the piece and reinserts it at index 0, making it the top of the stack.
         */
        private void toFront(Block block) {
            blockList.remove(block);
            blockList.add(0, block);
        }

        private void toEnd(Block block) {
            blockList.remove(block);
            blockList.add(block);
        }

        /**
         * 判断 currentBlock 是否全部都被board包含。
         */
        private boolean blockEnterBoard() {
            // Only cell centres are tested, so a piece counts as on the board once each of its
            // cells is more than half inside. RectF.contains excludes the right and bottom edges.
            for (Cell cell : currentBlock.cells) {
                if (!board.rect.contains(cell.rect.centerX(), cell.rect.centerY())) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Same test as the overload above, but for any piece; align uses it.
         */
        private boolean blockEnterBoard(Block block) {
            for (Cell cell : block.cells) {
                if (!board.rect.contains(cell.rect.centerX(), cell.rect.centerY())) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Each piece cell centre falls inside at most one board cell, because the board cells
         * share edges and contains excludes the right and bottom ones. So the result follows the
         * piece's cell order. If any target cell is held, the whole preview is dropped.
         */
        private void findShadowCells() {
            boardShadowCells.clear();
            for (BlockCell blockCell : currentBlock.cells) {
                for (BoardCell boardCell : board.cells) {
                    if (boardCell.rect.contains(blockCell.rect.centerX(), blockCell.rect.centerY())) {
                        if (boardCell.hold) {
                            boardShadowCells.clear();
                            return;
                        } else {
                            boardShadowCells.add(boardCell);
                        }
                    }
                }
            }
        }

        /**
         * Marks the board cells under the selected piece's cell centres; it is used here only with
         * false, to free a piece's cells when it is picked up.
         */
        private void setBoardCellHoldState(boolean hold) {
            for (BlockCell blockCell : currentBlock.cells) {
                for (BoardCell boardCell : board.cells) {
                    if (boardCell.rect.contains(blockCell.rect.centerX(), blockCell.rect.centerY())) {
                        boardCell.hold = hold;
                    }
                }
            }
        }

        /**
         * Puts the rotate button and then the flip button in a row under the piece's pixel bounds,
         * each three quarters of a cell wide. For example, with a 100 px cell and bounds left 40,
         * bottom 500, rotate gets (40,500,115,575) and flip gets (140,500,215,575).
         */
        private void showControlView() {
            if (currentBlock != null) {
                Rect bounds = currentBlock.region.getBounds();
                controlView.rotateButton.setBounds(bounds.left,
                        bounds.bottom,
                        (int) (bounds.left + 0.75f * perLength),
                        (int) (bounds.bottom + 0.75f * perLength));
                controlView.flipButton.setBounds((int) (bounds.left + perLength),
                        bounds.bottom,
                        (int) (bounds.left + perLength + 0.75f * perLength),
                        (int) (bounds.bottom + 0.75f * perLength));
            }
        }

        /**
         * 左右镜面翻转
         */
        private void flipLeftRightBlock() {
            int yc = currentBlock.yCount;
            int xc = currentBlock.xCount;

            int[][] number = new int[yc][xc];
            // The mirrored grid keeps the same row and column counts as the old one.
            MatrixUtils.horizontalMirror(currentBlock.numberArray, number);
            currentBlock.numberArray = number;

            List<Integer> indexList = new ArrayList<>();
            // Turns each occupied slot back into an index, row * columns + column, the same
            // encoding that createBlock decodes, e.g. row 1, column 2 of 3 columns gives 5.
            for (int i = 0; i < number.length; i++) {
                for (int j = 0; j < number[i].length; j++) {
                    if (number[i][j] > 0) {
                        indexList.add(i * number[i].length + j);
                    }
                }
            }
            int[] index = new int[indexList.size()];
            for (int i = 0; i < indexList.size(); i++) {
                index[i] = indexList.get(i);
            }

            int xCount = currentBlock.xCount;
            int yCount = currentBlock.yCount;
            // The new piece is built at the origin and then moved to the old piece's top-left
            // pixel corner, so it changes shape in place.
            float offX = currentBlock.region.getBounds().left;
            float offY = currentBlock.region.getBounds().top;
            Log.d(TAG,MessageFormat.format("offsetX : {0}", offX));

            Block block = createBlock(0f, xCount, yCount, currentBlock.id, index);
            block.move(offX, offY, (int) perLength);

            // The new piece replaces entry 0, the selected piece. It starts unplaced, and a placed
            // piece's cells have already been freed by ACTION_DOWN.
            blockList.set(0, block);
            currentBlock = blockList.get(0);
            showControlView();
        }

        /**
         * 逆时针旋转90度
         */
        private void rotateCCW90() {
            // A 90-degree turn swaps the dimensions: the new grid has old xCount rows and old
            // yCount columns.
            int yc = currentBlock.xCount;
            int xc = currentBlock.yCount;

            int[][] number = new int[yc][xc];
            MatrixUtils.rotateCounterclockwise90(currentBlock.numberArray, number);
            currentBlock.numberArray = number;

            List<Integer> indexList = new ArrayList<>();
            for (int i = 0; i < number.length; i++) {
                for (int j = 0; j < number[i].length; j++) {
                    if (number[i][j] > 0) {
                        indexList.add(i * number[i].length + j);
                    }
                }
            }
            int[] index = new int[indexList.size()];
            for (int i = 0; i < indexList.size(); i++) {
                index[i] = indexList.get(i);
            }

            // The new piece takes the swapped counts, so the width and height it is built with
            // match the rotated grid.
            int xCount = currentBlock.yCount;
            int yCount = currentBlock.xCount;
            float offX = currentBlock.region.getBounds().left;
            float offY = currentBlock.region.getBounds().top;

            Block block = createBlock(0f, xCount, yCount, currentBlock.id, index);
            block.move(offX, offY, (int) perLength);

            blockList.set(0, block);
            currentBlock = blockList.get(0);
            showControlView();
        }

        private void alignAll() {
            for (Block block : blockList) {
                align(block);
            }
        }

        /**
         * Places the piece only if every cell centre is on the board and none of the board cells
         * under it is held. Then it marks those cells and the piece as held, so a failed check
         * changes nothing.
         */
        private void align(Block block) {
            if (!blockEnterBoard(block)) {
                return;
            }

            List<BoardCell> shadowCells = new ArrayList<>();
            for (BlockCell blockCell : block.cells) {
                for (BoardCell boardCell : board.cells) {
                    if (boardCell.rect.contains(blockCell.rect.centerX(), blockCell.rect.centerY())) {
                        shadowCells.add(boardCell);
                    }
                }
            }
            for (BoardCell cell : shadowCells) {
                if (cell.hold) {
                    return;
                }
            }
            for (BoardCell cell : shadowCells) {
                cell.hold = true;
            }
            block.hold = true;
        }

        /**
         * Needs every one of the 64 board cells held and every piece placed, so the board has to
         * be filled by placed pieces only.
         */
        private boolean isWin() {
            for (BoardCell cell : board.cells) {
                if (!cell.hold) {
                    return false;
                }
            }
            for (Block block : blockList) {
                if (!block.hold) {
                    return false;
                }
            }
            return true;
        }
    }
}
