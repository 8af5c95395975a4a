/*
 * Runs a 6-by-6 shape-packing puzzle: a fragment hosts a custom view in which eight blocks, sized
 * one to eight cells and 36 cells in all, are dragged onto a square board, rebuilt from a rotated
 * or mirrored cell grid through two buttons, and snapped into place. The fragment adds the view to
 * its layout and posts init, which sizes everything from the view's measured size. The reset menu
 * item reruns init. Touch events drive selection, dragging, the shadow preview and snapping. Each
 * drop records occupancy in the hold flags of board cells and blocks, and the game is won when
 * every board cell and every block is held.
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
import androidx.annotation.Nullable;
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
 * Hosts the game view and the reset action. The view is built in code and wired into the inflated
 * layout after the layout exists.
 */
public class ShapePuzzle6x6Fragment extends Fragment {

    private static final String TAG = "ShapePuzzle6x6Fragment";

    private FragmentShapePuzzleBinding binding;

    private GameView gameView;

    /**
     * Inflates the shared menu and unhides only the reset item for this screen.
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_all, menu);
        menu.findItem(R.id.action_reset).setVisible(true);
    }

    /**
     * Reset rebuilds the board and every block from scratch through init, so all moves, turns and
     * placements are discarded.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_reset) {
            gameView.init();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * setHasOptionsMenu must be called, or the two menu callbacks above never run.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        binding = FragmentShapePuzzleBinding.inflate(getLayoutInflater(), container, false);

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        gameView = new GameView(requireContext());
        gameView.setId(R.id.game_view);
        // Inserting at index 1 places the view after the layout's first child in drawing order, so
        // later children draw over it.
        binding.constraintLayout.addView(gameView, 1);
        int padding = getResources().getDimensionPixelOffset(R.dimen.dp16);
        gameView.setPadding(padding, padding, padding, padding);

        ConstraintSet set = new ConstraintSet();
        set.clone(binding.constraintLayout);
        // The view fills the area between the tip text and the parent's bottom, left and right
        // edges. MATCH_CONSTRAINT below makes its size come from these links.
        set.connect(gameView.getId(), ConstraintSet.TOP, R.id.tv_tip, ConstraintSet.BOTTOM, dpToPx(0));
        set.connect(gameView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, dpToPx(0));
        set.connect(gameView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dpToPx(0));
        set.connect(gameView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dpToPx(0));
        set.constrainHeight(gameView.getId(), ConstraintSet.MATCH_CONSTRAINT);
        set.constrainWidth(gameView.getId(), ConstraintSet.MATCH_CONSTRAINT);
        set.applyTo(binding.constraintLayout);

        // init reads getWidth and getHeight, which stay 0 until layout has run, so it is posted to
        // run after the view has been measured.
        gameView.post(new Runnable() {
            @Override
            public void run() {
                gameView.init();
            }
        });
    }

    /**
     * Converts by xdpi over DENSITY_DEFAULT (160). For example, an xdpi of 320 turns 16 dp into 32
     * px. Every call here passes 0, which always yields 0.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    private Path createPath(int cellWidth, int cellHeight, int... cells) {
        return new Path();
    }

    /**
     * Square play area. Its cells are kept in row-major order, so index i * 6 + j is row i, column
     * j.
     */
    class Board {
        private List<BoardCell> cells;
        /**
         * Exact board square in view pixels, used to decide whether a block's cell centres are on
         * the board.
         */
        private RectF rect;

        /**
         * Board square grown by the frame line width on every side, used only to draw the outer
         * frame.
         */
        private RectF drawRect;
    }

    /**
     * A unit square in view pixels plus its column (indexX) and row (indexY): board position for
     * board cells, position in the block's own grid for block cells.
     */
    abstract class Cell {
        RectF rect;
        int indexX;
        int indexY;
    }

    class BlockCell extends Cell {

    }

    class BoardCell extends Cell {
        private boolean hold = false; // 此格子是否有被占用
    }

    /**
     * A draggable piece. cells, path, region and controlViewRect must describe the same placement,
     * so any movement has to go through move.
     */
    class Block {
        private int id;
        private int xCount;
        private int yCount;
        private int[][] numberArray; // 數字矩陣
        private List<BlockCell> cells;
        private Path path;
        /**
         * Filled area of path, used for hit-testing touches against the block.
         */
        private Region region;
        private int color;
        /**
         * True once align has claimed board cells for this block. Held blocks are drawn as a grey
         * outline instead of in colour.
         */
        private boolean hold = false;

        /**
         * One-row, two-cell-wide strip just below the block's grid. A touch inside it selects the
         * turn controls rather than starting a drag.
         */
        private RectF controlViewRect;

        /**
         * Translates the outline and every cell rectangle by the same offset, then rebuilds the
         * hit region. cellLength is not read.
         */
        public void move(float distanceX, float distanceY, int cellLength) {
            Matrix matrix = new Matrix();
            matrix.postTranslate(distanceX, distanceY);
            path.transform(matrix);
            for (Cell cell : cells) {
                cell.rect.offset(distanceX, distanceY);
            }
            //依移動後的 path 重新計算 region
            RectF rect = new RectF();
            // The region is rebuilt from the moved path because the old region still covers the
            // old spot. Its clip comes from the path bounds cut to whole pixels.
            path.computeBounds(rect, true);
            region = new Region();
            region.setPath(path, new Region((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom));

            controlViewRect.offset(distanceX, distanceY);
        }
    }

    /**
     * Draws the board and blocks and handles all touch input. The fields below hold the layout
     * derived in init and the current drag state.
     */
    class GameView extends View {
        /**
         * Stays false until init has run, so onDraw skips drawing before sizes and paints exist.
         */
        boolean inited = false;

        /**
         * Side of one cell in pixels, set by init. Every cell rectangle, the button sizes and the
         * board size are multiples of it.
         */
        private float perLength;
        /**
         * Indexed by block id minus 1, so ids 1 to 13 each get a colour.
         */
        private int[] blockColors;
        private float boardOffsetX;
        private float boardOffsetY;
        private float drawWidth;
        private float drawHeight;

        private Paint paintCellBG;
        private Paint paintCellBGShadow;
        private Paint paintCellLine;
        private Paint paintBlockLine;
        private Paint paintBoardLine;
        private Paint paintBoardShadowCell;
        private Paint holdCellPaint;
        private Paint holdBlockLinePaint;
        private Paint winMaskPaint;
        private Board board;

        private static final int count = 6;// 幾乘幾
        /**
         * Marks an unoccupied slot in a block's numberArray. Block ids start at 1, so they never
         * equal it.
         */
        private static final int EMPTY = 0;
        /**
         * Index 0 is the front block: getCurrentBlock moves the touched block there, turns replace
         * index 0, and onDraw paints this block last.
         */
        private List<Block> blockList = new ArrayList<>();
        private boolean isWin = false;
        private TextPaint winPaint;
        private Rect maskRect;
        /**
         * Board cells under the dragged block when it is on the board and all those cells are
         * free. The list holds one entry per block cell, in the block's cell order, or is empty.
         */
        private List<Cell> boardShadowCells = new ArrayList<>();

        /**
         * Id of the selected block, or -1 when none is selected. ACTION_MOVE only drags when it is
         * above 0.
         */
        private int currentBlockId;
        /**
         * True when the touch started on the block itself and should drag it. False when it
         * started on the buttons or the control strip.
         */
        private boolean moveMode = true;
        /**
         * Last touch point. Moves use the difference from it, so the block follows the finger step
         * by step.
         */
        private float x0, y0;
        private Block currentBlock;
        private ControlView controlView;

        public GameView(Context context) {
            super(context);
            blockColors = new int[13];
            blockColors[0] = Color.rgb(255, 255, 0);
            blockColors[1] = Color.rgb(255, 153, 0);
            blockColors[2] = Color.rgb(255, 45, 82);
            blockColors[3] = Color.rgb(210, 217, 0);
            blockColors[4] = Color.rgb(29, 127, 0);
            blockColors[5] = Color.rgb(96, 202, 255);
            blockColors[6] = Color.rgb(93, 58, 250);
            blockColors[7] = Color.rgb(255, 153, 194);
            blockColors[8] = Color.rgb(255, 153, 194);
            blockColors[9] = Color.rgb(173, 153, 255);
            blockColors[10] = Color.rgb(153, 102, 51);
            blockColors[11] = Color.rgb(102, 102, 102);
            blockColors[12] = Color.rgb(172, 102, 102);

        }


        /**
         * Cell counts are 1 through 8, which add up to 36, exactly the board's 6 x 6 cells. Every
         * block starts at the same spot, so the pieces overlap until they are dragged apart.
         */
        private List<Block> createData(float offsetY) {
            List<Block> list = new ArrayList<>();
            list.add(createBlock(offsetY, 1, 1, 1, 0));

            list.add(createBlock(offsetY, 1, 2, 2, 0, 1));

            list.add(createBlock(offsetY, 2, 2, 3, 0, 1, 2));

            list.add(createBlock(offsetY, 4, 1, 4, 0, 1, 2, 3));

            list.add(createBlock(offsetY, 3, 3, 5, 0, 1, 2, 3, 6));

            // For a 5-wide grid, 0 is (0,0) and 5 to 9 fill all of row 1, giving an L of six
            // cells.
            list.add(createBlock(offsetY, 5, 2, 6, 0, 5, 6, 7, 8, 9));

            list.add(createBlock(offsetY, 3, 5, 7, 0, 1, 2, 5, 8, 11, 14));

            list.add(createBlock(offsetY, 3, 6, 8, 0, 1, 2, 3, 6, 9, 12, 15));
            return list;
        }

        /**
         * Must run after layout, because every size here comes from the view's width, height and
         * padding. It also re-enables touch and clears the win flag.
         */
        void init() {
            // The shorter side sets the cell size. For example, a width of 1080, a height of 1600
            // and padding of 48 on each side give perLength = (1080 - 96) / 6 = 164.
            if (getWidth()*1.0f/getHeight() >= 1.0f) { // width > height 以 height 為基準
                this.perLength = (getHeight()-getPaddingTop()-getPaddingBottom()) * 1.0f / count; // count 6
            } else { // width <= height 以 width 為基準
                this.perLength = (getWidth()-getPaddingStart()-getPaddingEnd()) * 1.0f / count; // count 6
            }
            this.drawWidth = perLength * count; //gameView的width 扣掉左右padding的大小
            this.drawHeight = perLength * count; //gameView的height 扣掉上下padding的大小
            // Centres the board horizontally across the full width: with the numbers above, (1080
            // - 984) / 2 = 48. Vertically the board sits against the top padding.
            this.boardOffsetX = (getWidth() - perLength * count) / 2.0f; // 置中
            this.boardOffsetY = getPaddingTop() + perLength * 0;


            this.board = new Board();
            this.board.rect = new RectF(boardOffsetX, boardOffsetY,
                    boardOffsetX + drawWidth,
                    boardOffsetY + drawWidth);

            int boardLineWidth = getResources().getDimensionPixelOffset(R.dimen.dp3);
            // Grown by the dp3 line width so the frame stroke is drawn outside the grid lines.
            this.board.drawRect = new RectF(boardOffsetX - boardLineWidth,
                    boardOffsetY - boardLineWidth,
                    boardOffsetX + drawWidth + boardLineWidth,
                    boardOffsetY + drawWidth + boardLineWidth);

            // Only the colour is used here: onDraw sets this paint to each block's colour before
            // filling it.
            this.paintCellBGShadow = PaintUtils.createFillPaint(blockColors[0]);

            this.paintCellBG = PaintUtils.createFillPaint(blockColors[0]);

            this.paintCellLine = PaintUtils.createStrokePaint(ContextCompat.getColor(getContext(), R.color.black), getResources().getDimensionPixelOffset(R.dimen.dp1));

            this.paintBlockLine = PaintUtils.createStrokePaint(ContextCompat.getColor(getContext(), R.color.black), getResources().getDimensionPixelOffset(R.dimen.dp2));
            PaintUtils.addBlurMask(this.paintBlockLine, getResources().getDimensionPixelOffset(R.dimen.dp2), BlurMaskFilter.Blur.SOLID);

            this.paintBoardLine = PaintUtils.createStrokePaint(ContextCompat.getColor(getContext(), R.color.black), getResources().getDimensionPixelOffset(R.dimen.dp4));

            // Blue is replaced in onDraw by the selected block's colour with alpha 100.
            this.paintBoardShadowCell = PaintUtils.createFillPaint(Color.BLUE);

            this.holdCellPaint = PaintUtils.createFillPaint(ContextCompat.getColor(getContext(), R.color.light_gray));

            this.holdBlockLinePaint = PaintUtils.createStrokePaint(ContextCompat.getColor(getContext(), R.color.black), getResources().getDimensionPixelOffset(R.dimen.dp2));

            this.controlView = new ControlView();
            this.controlView.rotateButton = ContextCompat.getDrawable(getContext(), R.drawable.ic_rotate_90_degrees_ccw_black_24dp);
            this.controlView.flipButton = ContextCompat.getDrawable(getContext(), R.drawable.ic_flip_black_24dp);

            // Text size is one sixth of the view width, so the win message scales with the screen.
            this.winPaint = PaintUtils.createTextPaint(ContextCompat.getColor(getContext(), R.color.red), Paint.Align.CENTER, getWidth() / 6.0f);
            PaintUtils.addShadow(this.winPaint, 16.0f, 16.0f, 16.0f, ContextCompat.getColor(getContext(), R.color.dark_gray));

            this.winMaskPaint = PaintUtils.createFillPaint(ContextCompat.getColor(getContext(), R.color.white_transparent));

            this.maskRect = new Rect(0, 0, getWidth(), getHeight());

            // Blocks start with their top three cell heights above the view's bottom edge, at x =
            // 0. With a height of 1600 and cells of 164, that top is at y = 1108.
            this.blockList = createData(getHeight() - perLength * 3);
            board.cells = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                for (int j = 0, next = 0; j < count; j++) {
                    BoardCell cell = new BoardCell();
                    cell.indexX = next;
                    cell.indexY = i;
                    // next counts columns: it is the left edge index before the increment and the
                    // right edge index after it, so cell j spans next to next + 1.
                    cell.rect = new RectF(next * perLength + boardOffsetX,
                            i * perLength + boardOffsetY,
                            ++next * perLength + boardOffsetX,
                            (i + 1) * perLength + boardOffsetY);
                    board.cells.add(cell);
                }

            }
            // Set last, so a reset that follows a win re-enables touch only after the new state is
            // complete.
            inited = true;
            setEnabled(true);
            isWin = false;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (!inited) {// 若 尚未初始化 直接return
                return;
            }

            //繪製 棋局框框線
            canvas.drawRect(this.board.drawRect, this.paintBoardLine);
            //繪製 棋局內容 格子線(方格)
            canvas.save();
            canvas.translate(this.boardOffsetX, this.boardOffsetY); //偏移畫布,顯示在畫面中央
            // count + 1 lines in each direction, 7 lines for 6 cells, so both outer edges get a
            // line.
            for (int i = 0; i <= count; i++) {
                canvas.drawLine(i * this.perLength, 0, i * this.perLength, perLength * count, paintCellLine);
                canvas.drawLine(0, i * this.perLength, perLength * count, i * this.perLength, paintCellLine);
            }
            canvas.restore();

            //繪製 棋局 陰影格子
            if (this.currentBlock != null && this.boardShadowCells.size() > 0) {
                // Alpha 100 out of 255 keeps the preview see-through over the grid.
                int shadowColor = Color.argb(100, Color.red(this.currentBlock.color), Color.green(this.currentBlock.color), Color.blue(this.currentBlock.color));
                this.paintBoardShadowCell.setColor(shadowColor);
                for (Cell cell : this.boardShadowCells) {
                    canvas.drawRect(cell.rect, this.paintBoardShadowCell);
                }
            }
            canvas.save();

            //繪製 hold方格背景顏色
            for (BoardCell cell : this.board.cells) {
                if (cell.hold) {
                    canvas.drawRect(cell.rect, this.holdCellPaint);
                }
            }

            //繪製 hold方塊外框
            for (Block block : this.blockList) {
                if (block.hold) {
                    canvas.drawPath(block.path, this.paintBlockLine);
                }
            }
            //繪製 未放置的單色方塊
            for (int i = this.blockList.size() - 1; i >= 0; i--) {
                Block block = this.blockList.get(i);
                if (!(block.hold)) {
                    paintCellBGShadow.setColor(block.color);
                    canvas.drawPath(block.path, paintCellBGShadow);
                    if (block.id == this.currentBlockId) {
                        canvas.drawPath(block.path, this.paintBlockLine);
                    }
                }
            }
            //繪製 控制顯示
            if (this.currentBlock != null) {
                this.controlView.rotateButton.draw(canvas);
                this.controlView.flipButton.draw(canvas);
            }
            canvas.restore();

            if (isWin) {
                // fontMetrics top is negative and bottom positive. A baseline at (height + |top +
                // bottom|) / 2 puts the midpoint between top and bottom at half the view height.
                float fontHeight = Math.abs(winPaint.getFontMetrics().bottom + winPaint.getFontMetrics().top);
                float x = getWidth() / 2;
                float y = (getHeight() + fontHeight) / 2;
                canvas.drawRect(maskRect, winMaskPaint);
                canvas.drawText("Good!", x, y, winPaint);

            }

        }

        @Override
        public boolean performClick() {
            return super.performClick();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // A disabled view, after a win, still consumes every event so nothing reacts until
            // reset.
            if (!isEnabled()) return true;
            float x, y;
            switch (event.getAction()) {
                // Picks what the touch acts on: a button keeps the current block and turns off
                // dragging, otherwise the topmost block under the finger becomes current and is
                // moved to the front.
                case MotionEvent.ACTION_DOWN:
                    this.x0 = event.getX();
                    this.y0 = event.getY();
                    this.moveMode = true;

                    if (this.controlView.touch((int) this.x0, (int) this.y0)) {
                        this.moveMode = false;
                    } else if (getCurrentBlock()) {
                        showControlView();
                        this.moveMode = true;
                    }

                    if (this.currentBlock != null) {
                        // Picking up a placed block frees its board cells first, so it can be
                        // dropped elsewhere or back in the same spot.
                        if (this.currentBlock.hold) {
                            setBoardCellHoldState(false);
                            this.currentBlock.hold = false;
                        }
                        // A touch inside the block starts a drag. If the block is already on the
                        // board, the shadow shows at once.
                        if (this.currentBlock.region.contains((int) this.x0, (int) this.y0)) { // 檢查是否點擊在currentBlock的範圍內, 若是則Move = true
                            this.moveMode = true;
                            if (blockEnterBoard())
                                findShadowCells();
                        } else if (this.currentBlock.controlViewRect.contains((int) this.x0, (int) this.y0)) { // 若點擊在controlViewRect的範圍內, 則Move = false; (旋轉/翻轉)
                            this.moveMode = false;
                        } else if (getCurrentBlock()) {
                            showControlView();
                            if (blockEnterBoard())
                                findShadowCells();
                        } else {
                            // A touch on empty space drops the selection, which also hides the
                            // buttons in onDraw.
                            this.currentBlock = null;
                            this.currentBlockId = -1;
                        }
                    }

                    invalidate();

                    break;
                case MotionEvent.ACTION_MOVE:
                    // currentBlockId is -1 with no selection. Ids start at 1, so this also guards
                    // currentBlock from being null.
                    if (this.currentBlockId > 0) {
                        if (this.moveMode) {
                            x = event.getX();
                            y = event.getY();
                            // Uses the distance since the last event, not since ACTION_DOWN, and
                            // then stores the new point so the next step is again relative.
                            this.currentBlock.move(x - x0, y - y0, (int) perLength);
                            this.x0 = x;
                            this.y0 = y;
                        }
                        // A block counts as on the board only when every cell centre is inside it.
                        // Otherwise the shadow is cleared and the drop will not snap.
                        if (blockEnterBoard()) {
                            findShadowCells();
                            if (this.currentBlock != null && this.currentBlock.hold) {// 若 移動方塊在board舊位置後離開 , 消除舊位置hold狀態
                                setBoardCellHoldState(false);
                                this.currentBlock.hold = false;
                            }
                        } else {
                            this.boardShadowCells.clear();
                        }

                    }

                    // Keeps the buttons under the block as it moves.
                    showControlView();

                    invalidate();

                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:

                    // The lift point decides whether a button was tapped. A tap runs rotate or
                    // flip through click.
                    this.x0 = event.getX();
                    this.y0 = event.getY();
                    if (this.currentBlock != null) {
                        if (!controlView.click((int) x0, (int) y0)) { // 未點到控制按鈕時觸發 performClick
                            performClick();
                        }

                    }

                    // Snaps by moving the block's first cell onto the first shadow cell. Both
                    // lists follow the block's cell order, so every other cell lands on its own
                    // shadow cell too. For example, a first cell centred at (310, 280) over a
                    // shadow cell centred at (294, 294) moves by (-16, 14).
                    if (this.currentBlock != null && this.moveMode) {
                        if (this.boardShadowCells.size() > 0) {
                            float moveX = this.boardShadowCells.get(0).rect.centerX() - this.currentBlock.cells.get(0).rect.centerX();
                            float moveY = this.boardShadowCells.get(0).rect.centerY() - this.currentBlock.cells.get(0).rect.centerY();
                            this.currentBlock.move(moveX, moveY, (int) perLength);
                        }

                        // align claims the board cells only if the block is fully on the board and
                        // none of its target cells is held. Otherwise the block stays free where
                        // it was dropped.
                        align(this.currentBlock);
                        showControlView();
                    } else if (this.currentBlock != null) {
                        // A tap on the buttons or their strip freed a placed block's cells on
                        // ACTION_DOWN; the turned or untouched block takes them again, as a drop.
                        align(this.currentBlock);
                    }

                    // The preview belongs only to the drag that just ended.
                    this.boardShadowCells.clear();

                    // Stores the result in isWin for onDraw. A win disables the view, so touches
                    // are ignored until init runs again.
                    if (this.isWin = isWin()) { //win
                        setEnabled(false);
                        Log.d(TAG, "win!");
                    }
                    invalidate();
                    break;
            }

            return true;
        }


        private boolean getCurrentBlock() { // 遍歷方塊判斷點擊區域,選定currentBlock
            for (Block block : this.blockList) {
                if (block.region.contains((int) this.x0, (int) this.y0)) {
                    // Changing blockList inside the for-each is harmless only because the method
                    // returns right away, before the iterator moves on.
                    toFront(block);
                    this.currentBlockId = block.id;
                    Log.d(TAG, this.currentBlockId + "");
                    // After toFront the touched block is at index 0, so this is that same block.
                    this.currentBlock = this.blockList.get(0);
                    return true;
                }
            }
            this.currentBlock = null;
            this.currentBlockId = -1;
            return false;
        }


        /**
         * Each value in cells is a row-major index into an xCount-by-yCount grid, with x = n %
         * xCount and y = n / xCount. For block 7 (3 wide), 5 maps to (2,1) and 14 maps to (2,4).
         * Every value must be below xCount * yCount or array is indexed out of range. id must be
         * 1 to 13: 0 would collide with EMPTY in numberArray, and id - 1 indexes blockColors.
         */
        public Block createBlock(float offsetTop, int xCount, int yCount, int id, int... cells) {//cells 物件佔用方塊
            Block data = new Block();
            data.id = id;
            data.xCount = xCount;
            data.yCount = yCount;
            data.cells = new ArrayList<>();
            data.path = new Path();
            int[][] array = new int[yCount][xCount];
            for (int cellNumber : cells) {
                int x = cellNumber % xCount;
                int y = cellNumber / xCount;
                array[y][x] = id;
                BlockCell cell = new BlockCell();
                cell.indexX = x;
                cell.indexY = y;
                // Cells are laid out from x = 0 with no horizontal offset. Callers move the block
                // later when it has to sit elsewhere.
                cell.rect = new RectF(x * this.perLength, y * this.perLength + offsetTop, (x + 1) * this.perLength, (y + 1) * this.perLength + offsetTop);
                data.cells.add(cell);
                Path path = new Path();
                path.addRect(cell.rect, Path.Direction.CCW);
                // Joining each square into one path makes the outline trace only the outer edge of
                // the shape, not the lines between its cells.
                data.path.op(path, Path.Op.UNION);
            }
            data.numberArray = array;
            data.color = this.blockColors[id - 1];
            RectF rect = new RectF();
            data.path.computeBounds(rect, true);
            data.region = new Region();
            data.region.setPath(data.path, new Region((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom));
            // The strip starts at x = 0 and spans two cells, matching the two buttons that
            // showControlView places under a block.
            data.controlViewRect = new RectF(0, yCount * this.perLength + offsetTop, 2 * this.perLength, (yCount + 1) * this.perLength + offsetTop);
            return data;
        }

        /**
         * Front means hit-tested first in getCurrentBlock and painted last in onDraw.
         */
        private void toFront(Block block) {
            blockList.remove(block);
            blockList.add(0, block);
        }

        /**
         * Moves the block to the back: hit-tested last and painted first, under the others.
         */
        private void toEnd(Block block) {
            blockList.remove(block);
            blockList.add(block);
        }


        /**
         * Tests cell centres with RectF.contains, which counts left and top edges as inside and
         * right and bottom edges as outside. A block may overhang the board by up to half a cell.
         * Needs currentBlock to be non-null.
         */
        private boolean blockEnterBoard() { //檢查是否currentBlock在board範圍中
            for (Cell cell : currentBlock.cells) {
                if (!board.rect.contains(cell.rect.centerX(), cell.rect.centerY()))
                    return false;
            }
            return true;
        }

        private boolean blockEnterBoard(Block block) { //檢查是否block在board範圍中
            for (Cell cell : block.cells) {
                if (!board.rect.contains(cell.rect.centerX(), cell.rect.centerY()))
                    return false;
            }
            return true;
        }

        /**
         * One board cell per block cell, since the half-open board cells never share a centre.
         * Callers first check blockEnterBoard, so every centre finds a cell.
         */
        private void findShadowCells() {
            boardShadowCells.clear();

            // currentBlock每個BlockCell, 以方塊每個格子中心點為準找對應的boardCell
            for (BlockCell bCell : currentBlock.cells) {
                for (BoardCell boardCell : board.cells) {
                    if (boardCell.rect.contains(bCell.rect.centerX(), bCell.rect.centerY())) {
                        if (boardCell.hold) { // 若 目標格子有被占用 , 隱掉陰影
                            // All or nothing: if any target cell is held the preview is empty, so
                            // ACTION_UP does not snap and align will not place the block.
                            boardShadowCells.clear();
                            return;
                        }
                        boardShadowCells.add(boardCell); //當前currentBlock,搜索到的對應陰影格子
                    }
                }
            }
        }

        /**
         * Sets hold on the board cells under the current block's cell centres, where the block is
         * right now, not where it was placed.
         */
        private void setBoardCellHoldState(boolean hold) {
            // currentBlock每個BlockCell, 以方塊每個格子中心點為準找對應的boardCell
            for (BlockCell bCell : currentBlock.cells) {
                for (BoardCell boardCell : board.cells) {
                    if (boardCell.rect.contains(bCell.rect.centerX(), bCell.rect.centerY())) {
                        boardCell.hold = hold;
                    }
                }
            }
        }

        /**
         * Puts the buttons under the block's bounding box, each 0.75 of a cell wide and tall, with
         * the flip button one cell to the right of the rotate button. With a cell size of 164,
         * each is 123 px.
         */
        private void showControlView() {
            if (currentBlock != null) {
                Rect bounds = this.currentBlock.region.getBounds();
                this.controlView.rotateButton.setBounds(bounds.left, bounds.bottom, (int) (bounds.left + perLength * 0.75f), (int) (bounds.bottom + perLength * 0.75f));
                this.controlView.flipButton.setBounds((int) (bounds.left + perLength), bounds.bottom, (int) (bounds.left + perLength + perLength * 0.75f), (int) (bounds.bottom + perLength * 0.75f));
            }
        }

        private void flipLeftRightBlock() {
            int yCount = this.currentBlock.yCount;
            int xCount = this.currentBlock.xCount;
            int[][] newNumberArray = new int[yCount][xCount];
            // The helper writes into newNumberArray, which keeps the yCount-by-xCount shape, so
            // xCount and yCount stay the same.
            MatrixUtils.horizontalMirror(this.currentBlock.numberArray, newNumberArray);
            this.currentBlock.numberArray = newNumberArray;

            //重新定義 currentBlock.cells , currentBlock.path, currentBlock.region
            List<Integer> cells = new ArrayList<>();
            // Turns each nonzero slot back into the row-major index that createBlock decodes: row
            // i, column j becomes i * width + j.
            for (int i = 0; i < newNumberArray.length; i++) {
                for (int j = 0; j < newNumberArray[i].length; j++) {
                    if (newNumberArray[i][j] > 0) {
                        cells.add(i * newNumberArray[i].length + j);
                    }
                }
            }

            int[] indexes = new int[cells.size()];
            for (int i = 0; i < cells.size(); i++) {
                indexes[i] = cells.get(i);
            }

            int newXCount = this.currentBlock.xCount;
            int newYCount = this.currentBlock.yCount;
            // Bounds of the region before the flip, in whole pixels, used to put the rebuilt block
            // back in place.
            float offsetX = this.currentBlock.region.getBounds().left;
            float offsetY = this.currentBlock.region.getBounds().top;
            Log.d(TAG, MessageFormat.format("offsetX : {0}", offsetX));
            // 以新的格子建立方塊, 並移回原本的位置
            Block block = createBlock(0, newXCount, newYCount, this.currentBlock.id, indexes);
            block.move(offsetX, offsetY, (int) this.perLength);
            // Index 0 holds the current block, because getCurrentBlock moved it to the front.
            this.blockList.set(0, block);
            this.currentBlock = this.blockList.get(0);
            showControlView();
        }

        private void rotateCCW90() {
            //現在假設有 2*3 => 就表示 旋轉後會變成 3*2
            //那就是需要一個 3*2的 numberArray 去存放 旋轉後的 currentBlock
            int xCount = this.currentBlock.xCount;
            int yCount = this.currentBlock.yCount;
            // A 2-wide, 3-tall grid becomes 3 rows of 2 slots each, so the array is xCount rows by
            // yCount columns.
            int[][] newNumberArray = new int[xCount][yCount];
            MatrixUtils.rotateCounterclockwise90(this.currentBlock.numberArray, newNumberArray);
            this.currentBlock.numberArray = newNumberArray;

            //重新定義 currentBlock.cells , currentBlock.path, currentBlock.region
            List<Integer> cells = new ArrayList<>();
            for (int i = 0; i < newNumberArray.length; i++) {
                for (int j = 0; j < newNumberArray[i].length; j++) {
                    if (newNumberArray[i][j] > 0) {
                        cells.add(i * newNumberArray[i].length + j);
                    }
                }
            }

            int[] indexes = new int[cells.size()];
            for (int i = 0; i < cells.size(); i++) {
                indexes[i] = cells.get(i);
            }

            // 旋轉後 xCount 與 yCount 互換
            int newXCount = this.currentBlock.yCount;
            int newYCount = this.currentBlock.xCount;
            float offsetX = this.currentBlock.region.getBounds().left;
            float offsetY = this.currentBlock.region.getBounds().top;
            // For the 4-by-1 line, the new grid has 4 rows of 1 slot, which gives indexes 0 to 3
            // with a width of 1, a vertical line of four cells.
            Block block = createBlock(0, newXCount, newYCount, this.currentBlock.id, indexes);
            block.move(offsetX, offsetY, (int) this.perLength);
            this.blockList.set(0, block);
            this.currentBlock = this.blockList.get(0);
            showControlView();
        }

        /**
         * Tries to place every block where it lies, in list order. When two blocks overlap, the
         * first one claims the shared cells.
         */
        private void alignAll() {
            for (Block block : blockList) {
                align(block);
            }
        }

        private void align(Block block) { // 方塊放入棋盤時, 佔用對應的格子
            // Blocks not fully on the board are left unplaced, with hold still false.
            if (!blockEnterBoard(block)) {
                return;
            }
            List<BoardCell> cells = new ArrayList<>();
            for (BlockCell blockCell : block.cells) {
                float bCellCenterX = blockCell.rect.centerX();
                float bCellCenterY = blockCell.rect.centerY();
                for (BoardCell boardCell : board.cells) {
                    if (boardCell.rect.contains(bCellCenterX, bCellCenterY))
                        cells.add(boardCell);
                }
            }
            // Nothing is claimed unless every target cell is free, so a failed drop leaves both
            // the board and the block unchanged.
            for (BoardCell cell : cells) {
                if (cell.hold) {
                    return;
                }
            }

            for (BoardCell cell : cells) {
                cell.hold = true;
            }
            block.hold = true;
        }

        /**
         * Needs all 36 board cells held and every block placed. Since the blocks add up to exactly
         * 36 cells, either check alone would mean a full board.
         */
        private boolean isWin() {
            for (BoardCell cell : board.cells) {
                if (!cell.hold)
                    return false;
            }

            for (Block block : blockList) {
                if (!block.hold)
                    return false;
            }

            return true;
        }

    }

    /**
     * The two turn buttons drawn under the selected block. Their bounds are set only by
     * showControlView.
     */
    class ControlView {
        Drawable rotateButton;
        Drawable flipButton;

        /**
         * Hit test only, with no action, used on ACTION_DOWN to decide that this touch should not
         * drag.
         */
        public boolean touch(int x, int y) {
            return this.rotateButton.getBounds().contains(x, y) || this.flipButton.getBounds().contains(x, y);
        }

        /**
         * Runs the turn for the button under the point. Rotate is checked first, and false means
         * neither button was hit.
         */
        public boolean click(int x, int y) {
            if (this.rotateButton.getBounds().contains(x, y)) {
                Log.d(TAG, "rotateButton Click");
                gameView.rotateCCW90();
                return true;
            } else if (this.flipButton.getBounds().contains(x, y)) {
                Log.d(TAG, "flipButton Click");
                gameView.flipLeftRightBlock();
                return true;
            } else
                return false;

        }


    }


}
