/*
 * Runs a grid shape puzzle in which five-cell blocks are dragged from a tray onto a board until
 * every free board cell is covered. The level dialog sets ws, hs and fixedIndexes, and then
 * GameView.init rebuilds the sizes, the twelve blocks and the board cells from them, so those
 * fields must be set before init runs. A press picks the topmost block, a drag moves it and
 * shadows the board cells beneath it, and a release either snaps and places it or runs a rotate or
 * flip button through ControlView. blockList order is shared state: index 0 is hit-tested first
 * and painted last.
 */
package com.mirevik.puzzle.shape;

import android.content.Context;
import android.content.DialogInterface;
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
import android.text.TextUtils;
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
import androidx.appcompat.app.AlertDialog;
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

public class ShapePuzzle5Fragment extends Fragment {
    private static final String TAG = ShapePuzzle5Fragment.class.getSimpleName();
    /**
     * Parallel to levels and fixeds: the dialog shows these labels, and its chosen position
     * indexes all three tables.
     */
    private static final String[] levelNames = new String[]{
            "5x4", "5x5", "6x5", "8x5","10x6",
            "8x8-4(1)", "8x8-4(2)", "8x8-4(3)",
            "8x8-4(4)", "8x8-4(5)", "8x8-4(6)",};
    /**
     * Each entry is columns x rows. Twelve blocks of five cells give 60 cells, which exactly fills
     * 10x6, and also 8x8 once its four fixed cells are taken out; the smaller boards are filled
     * with only some of the blocks.
     */
    private static final String[] levels = new String[]{
            "5x4", "5x5", "6x5", "8x5", "10x6",
            "8x8", "8x8", "8x8", "8x8", "8x8", "8x8"
    };
    /**
     * Comma-separated row-major board indexes (x + y * columns) of cells that start filled and can
     * never be covered; with 8 columns, 27 is column 3, row 3. An empty entry means the level has
     * no fixed cells.
     */
    private static final String[] fixeds = new String[]{
            "", "", "", "", "",
            "27,36,45,54", "7,14,49,56", "24,31,32,39", "8,9,19,23", "12,13,20,21", "26,27,28,29",};


    private FragmentShapePuzzleBinding binding;
    /**
     * Created in onViewCreated; both menu handlers call init on it.
     */
    private GameView gameView;
    /**
     * Position in the three level tables, also preselected as the checked row when the level
     * dialog opens.
     */
    private int currentLevel = 0;
    /**
     * Board columns and rows read by the next init; they start as the first level, 5x4.
     */
    private int ws = 5, hs = 4;
    /**
     * Row-major board indexes that init marks fixed; null when the level has none.
     */
    int[] fixedIndexes;

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_all, menu);
        menu.findItem(R.id.action_reset).setVisible(true);
        menu.findItem(R.id.action_level).setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Reset rebuilds every block and board cell for the current level, which drops all
        // placements.
        if (item.getItemId() == R.id.action_reset) {
            gameView.init();
            return true;
        }
        if (item.getItemId() == R.id.action_level) {
            // A pick updates currentLevel, ws, hs and fixedIndexes before calling init, because
            // init reads them to size the board and mark fixed cells.
            new AlertDialog.Builder(requireContext())
                    .setTitle(R.string.levels_dialog_title)
                    .setSingleChoiceItems(levelNames, currentLevel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            currentLevel = i;
                            // For example "10x6" splits into 10 columns and 6 rows.
                            String[] split = levels[i].split("x");
                            ws = Integer.parseInt(split[0]);
                            hs = Integer.parseInt(split[1]);

                            String fixed = fixeds[i];
                            if (TextUtils.isEmpty(fixed)) {
                                fixedIndexes = null;
                            } else {
                                fixedIndexes = convert(fixed.split(","));
                            }

                            gameView.init();
                            dialogInterface.dismiss();
                        }
                    }).create().show();
        }
        // The level branch also ends here, so that path returns whatever the superclass reports
        // rather than true.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Parses each decimal string in order; a blank or non-numeric entry throws
     * NumberFormatException.
     */
    private int[] convert(String[] array) {
        int[] indexes = new int[array.length];
        for (int i = 0; i < array.length; i++) {
            indexes[i] = Integer.parseInt(array[i]);
        }
        return indexes;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Needed so that onCreateOptionsMenu is called and the reset and level items appear.
        setHasOptionsMenu(true);
        binding = FragmentShapePuzzleBinding.inflate(getLayoutInflater(), container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.tvTip.setText(R.string.jigsaw_puzzle_5_tip);
        gameView = new GameView(requireContext());
        gameView.setId(R.id.game_view);
        // Inserted as child 1 of the layout; the constraint set below then stretches it from under
        // tv_tip to the parent's bottom and sides.
        binding.constraintLayout.addView(gameView, 1);
        int titleBarHeight = getResources().getDimensionPixelOffset(R.dimen.dp80);
        int padding = getResources().getDimensionPixelOffset(R.dimen.dp16);
        gameView.setPadding(padding, padding, padding, padding);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(binding.constraintLayout);
        constraintSet.connect(gameView.getId(), ConstraintSet.TOP, R.id.tv_tip, ConstraintSet.BOTTOM, dpToPx(0));
        constraintSet.connect(gameView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, dpToPx(0));
        constraintSet.connect(gameView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dpToPx(0));
        constraintSet.connect(gameView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dpToPx(0));
        // MATCH_CONSTRAINT in both directions makes the size come entirely from the four
        // connections above.
        constraintSet.constrainHeight(gameView.getId(), ConstraintSet.MATCH_CONSTRAINT);
        constraintSet.constrainWidth(gameView.getId(), ConstraintSet.MATCH_CONSTRAINT);
        constraintSet.applyTo(binding.constraintLayout);

        // init divides the view's width and height, which are 0 before layout, so the call is
        // posted to run later on the message queue instead of right away.
        gameView.post(new Runnable() {
            @Override
            public void run() {
                gameView.init();
            }
        });
    }

    public int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;
        return Math.round(dp * density);
    }

    // Unused: always yields an empty path
    private Path createPath(int wCount, int hCount, int... points) {
        return new Path();
    }

    /**
     * Draws the board, the tray blocks, the control buttons and the win overlay, and turns touches
     * into drag, snap, rotate and flip actions; nothing is drawn until init has run.
     */
    class GameView extends View {
        /**
         * Guards onDraw, which reads board and the paints that only init creates.
         */
        boolean inited = false;
        /**
         * Overwritten from ws and hs in init.
         */
        private int countX = 4;
        private int countY = 5;
        /**
         * Side of one square cell in pixels; every board and block coordinate is laid out in
         * multiples of it.
         */
        private float perLength;
        private float drawWidth;
        private float drawHeight;
        private float smallLineY;
        private float boardOffsetX;
        private float boardOffsetY;
        private Paint paintCellBGShadow;
        private Paint paintCellBG;
        private Paint paintCellLine;
        private Paint paintBlockLine;
        private Paint linePaint;
        private Paint paintBoardLine;
        private Paint paintBoardShadowCell;
        /**
         * One color per block, picked by createBlock as blockColors[id - 1].
         */
        private int[] blockColors = new int[13];
        /**
         * Ordered top to bottom: index 0 is hit-tested first and painted last, and placed blocks
         * are moved to the end.
         */
        private List<Block> blockList = new ArrayList<>();
        /**
         * Id of the selected block, or -1 when nothing is selected; ACTION_MOVE drags only while
         * it is above 0.
         */
        private int currentBlockId;
        private Paint holdBlockLinePaint;
        private Paint holdCellPaint;
        private Paint holdCellFixFillPaint;
        private ControlView controlView;
        private Block currentBlock;
        private TextPaint winPaint;
        private Paint winMaskPaint;
        private boolean isWin = false;
        private Rect maskRect;

        /**
         * Last touch point. ACTION_MOVE replaces it after each step, so a drag applies only the
         * change since the previous event.
         */
        private float x0, y0;
        /**
         * Free board cells under the selected block's cell centers while the whole block is over
         * the board; emptied whenever any of those cells is fixed or already held.
         */
        private List<Cell> boardShadowCells = new ArrayList<>();
        /**
         * True when the current gesture should drag the selected block, false when the press
         * landed on a button or on the button strip.
         */
        private boolean moveMode = true;
        private Board board;

        public GameView(Context context) {
            super(context);
            blockColors[0] = Color.rgb(0xaa, 0, 0xff);
            blockColors[1] = Color.rgb(0, 0x55, 0xff);
            blockColors[2] = Color.rgb(0xff, 0xff, 0);
            blockColors[3] = Color.rgb(0xff, 0x99, 0);
            blockColors[4] = Color.rgb(0, 0x99, 0);
            blockColors[5] = Color.rgb(0, 0xff, 0);
            blockColors[6] = Color.rgb(0xff, 0, 0);
            blockColors[7] = Color.rgb(0, 0xcc, 0xff);
            blockColors[8] = Color.rgb(0xff, 0x99, 0xc2);
            blockColors[9] = Color.rgb(0xad, 0x99, 0xff);
            blockColors[10] = Color.rgb(0x99, 0x66, 0x33);
            blockColors[11] = Color.rgb(0x66, 0x66, 0x66);
            blockColors[12] = Color.rgb(0xac, 0x66, 0x66);

        }

        private List<Block> createData(float perLength, float offsetX, float offsetY) {
            List<Block> blocks = new ArrayList<>();
            blocks.add(createBlock(perLength, offsetX, offsetY, 1, 5, 1, 0, 1, 2, 3, 4));
            blocks.add(createBlock(perLength, offsetX, offsetY, 2, 4, 2, 0, 2, 4, 6, 7));
            blocks.add(createBlock(perLength, offsetX, offsetY, 2, 4, 3, 0, 2, 3, 4, 6));
            blocks.add(createBlock(perLength, offsetX, offsetY, 2, 4, 4, 1, 2, 3, 4, 6));
            blocks.add(createBlock(perLength, offsetX, offsetY, 2, 3, 5, 0, 1, 2, 3, 4));
            blocks.add(createBlock(perLength, offsetX, offsetY, 2, 3, 6, 0, 1, 2, 4, 5));
            blocks.add(createBlock(perLength, offsetX, offsetY, 3, 3, 7, 0, 1, 2, 4, 7));
            blocks.add(createBlock(perLength, offsetX, offsetY, 3, 3, 8, 0, 1, 4, 5, 7));
            blocks.add(createBlock(perLength, offsetX, offsetY, 3, 3, 9, 0, 1, 4, 7, 8));
            blocks.add(createBlock(perLength, offsetX, offsetY, 3, 3, 10, 1, 3, 4, 5, 7));
            blocks.add(createBlock(perLength, offsetX, offsetY, 3, 3, 11, 0, 1, 2, 3, 6));
            blocks.add(createBlock(perLength, offsetX, offsetY, 3, 3, 12, 1, 2, 3, 4, 6));
            return blocks;
        }

        /**
         * Rebuilds all geometry and pieces from ws, hs and fixedIndexes, and needs a laid-out
         * view, since every size comes from getWidth and getHeight.
         */
        void init() {
            countY = hs;
            countX = ws;
            // Compares the content box's aspect ratio with the board's; in both branches the cell
            // is a tenth of a side, since the tray is laid out ten cells wide. A 1000 by 1500
            // content box with an 8x8 board gives 0.67, which is not above 1, so perLength = 1000
            // / 10 = 100.
            if ((getWidth() - getPaddingStart() - getPaddingEnd()) * 1f / (getHeight() - getPaddingTop() -
                    getPaddingBottom()) > (countX * 1f / countY)) {
                perLength = (getHeight() - getPaddingTop() - getPaddingBottom()) * 1f / 10;
            } else {
                perLength = (getWidth() - getPaddingStart() - getPaddingEnd()) * 1f / 10;
            }
            drawWidth = perLength * countX;
            drawHeight = perLength * countY;
            smallLineY = drawHeight + getPaddingBottom() + getPaddingTop();
            // Centers the board within the ten-cell width: 8 columns at 100 px leave (10 - 8) / 2
            // = 1 cell of margin on each side.
            boardOffsetX = getPaddingStart() + (10 - countX) / 2f * perLength;
            boardOffsetY = getPaddingTop() + (perLength * 0);

            board = new Board();
            // rect is the exact grid used for placement tests; drawRect is enlarged by dp3 on
            // every side and is used only to paint the frame.
            board.rect = new RectF(boardOffsetX, boardOffsetY, boardOffsetX + drawWidth, boardOffsetY + drawHeight);
            int spaceSize = getResources().getDimensionPixelOffset(R.dimen.dp3);
            board.drawRect = new RectF(boardOffsetX - spaceSize, boardOffsetY - spaceSize, boardOffsetX + drawWidth + spaceSize, boardOffsetY + drawHeight + spaceSize);

            paintCellBGShadow = PaintUtils.createFillPaint(blockColors[0]);
            paintCellBG = PaintUtils.createFillPaint(blockColors[0]);
            paintCellLine = PaintUtils.createStrokePaint(ContextCompat.getColor(getContext(), R.color.black), getResources().getDimensionPixelOffset(R.dimen.dp1));
            linePaint = PaintUtils.createStrokePaint(ContextCompat.getColor(getContext(), R.color.white_gray), getResources().getDimensionPixelOffset(R.dimen.dp1));
            paintBlockLine = PaintUtils.createStrokePaint(ContextCompat.getColor(getContext(), R.color.black), getResources().getDimensionPixelOffset(R.dimen.dp2));
            PaintUtils.addBlurMask(paintBlockLine, getResources().getDimensionPixelOffset(R.dimen.dp2), BlurMaskFilter.Blur.SOLID);
            paintBoardLine = PaintUtils.createStrokePaint(ContextCompat.getColor(getContext(), R.color.black), getResources().getDimensionPixelOffset(R.dimen.dp4));
            paintBoardShadowCell = PaintUtils.createFillPaint(Color.BLUE);
            holdCellPaint = PaintUtils.createFillPaint(ContextCompat.getColor(getContext(), R.color.light_gray));
            holdCellFixFillPaint = PaintUtils.createFillPaint(ContextCompat.getColor(getContext(), R.color.dark_gray));
            holdBlockLinePaint = PaintUtils.createStrokePaint(ContextCompat.getColor(getContext(), R.color.black), getResources().getDimensionPixelOffset(R.dimen.dp2));

            controlView = new ControlView();
            controlView.rotateButton = ContextCompat.getDrawable(getContext(), R.drawable.ic_rotate_90_degrees_ccw_black_24dp);
            controlView.flipButton = ContextCompat.getDrawable(getContext(), R.drawable.ic_flip_black_24dp);

            // The text size is a sixth of the view width, so the win banner scales with the
            // screen.
            winPaint = PaintUtils.createTextPaint(ContextCompat.getColor(getContext(), R.color.red), Paint.Align.CENTER, getWidth() / 6f);
            PaintUtils.addShadow(winPaint, 16, 16, 16, ContextCompat.getColor(getContext(), R.color.dark_gray));
            winMaskPaint = PaintUtils.createFillPaint(ContextCompat.getColor(getContext(), R.color.white_transparent));
            // Covers the whole view, so the win mask dims everything painted before it.
            maskRect = new Rect(0, 0, getWidth(), getHeight());
            // Clearing first means a reset or level change starts from twelve new blocks rather
            // than adding to the old ones.
            blockList.clear();
            List<Block> blocks = blockList;
            //1
            blocks.add(createBlock(perLength, 0 * perLength, getPaddingTop() + 7 * perLength, 1, 5, 1, new int[]{0, 1, 2, 3, 4}));
            //2
            blocks.add(createBlock(perLength, 1.5f * perLength, getPaddingTop() + 7 * perLength, 2, 4, 2, new int[]{0, 2, 4, 6, 7}));
            //3
            blocks.add(createBlock(perLength, 3 * perLength, getPaddingTop() + 7 * perLength, 2, 4, 3, new int[]{0, 2, 3, 4, 6}));
            //4
            blocks.add(createBlock(perLength, 4.5f * perLength, getPaddingTop() + 7 * perLength, 2, 4, 4, new int[]{1, 2, 3, 4, 6}));

            //5
            blocks.add(createBlock(perLength, 6 * perLength, getPaddingTop() + 7 * perLength, 2, 3, 5, new int[]{0, 1, 2, 3, 4}));
            //6
            blocks.add(createBlock(perLength, 7.5f * perLength, 7 * perLength + getPaddingTop(), 2, 3, 6, new int[]{0, 1, 2, 4, 5}));
            //7
            blocks.add(createBlock(perLength, 0 * perLength, getPaddingTop() + 10 * perLength, 3, 3, 7, new int[]{0, 1, 2, 4, 7}));
            //8
            blocks.add(createBlock(perLength, 1.5f * perLength, getPaddingTop() + 10 * perLength, 3, 3, 8, new int[]{0, 1, 4, 5, 7}));
            //9
            blocks.add(createBlock(perLength, 3 * perLength, getPaddingTop() + 10 * perLength, 3, 3, 9, new int[]{0, 1, 4, 7, 8}));

            //10
            blocks.add(createBlock(perLength, 4.5f * perLength, getPaddingTop() + 10 * perLength, 3, 3, 10, new int[]{1, 3, 4, 5, 7}));
            //11
            blocks.add(createBlock(perLength, 6 * perLength, getPaddingTop() + 10 * perLength, 3, 3, 11, new int[]{0, 1, 2, 3, 6}));
            //12
            blocks.add(createBlock(perLength, 7.5f * perLength, 10 * perLength + getPaddingTop(), 3, 3, 12, new int[]{1, 2, 3, 4, 6}));
            // The tray starts a row below the board: rows 7 and 10 suit boards up to six rows, and
            // an 8x8 board moves it two rows down.
            for (Block block : blocks) {
                // move also rebuilds each block's hit region and button strip, so those follow the
                // shift.
                block.move(0, Math.max(countY - 6, 0) * perLength, (int) perLength);
            }

            // One cell per grid square in row-major order, so list position equals x + y * countX,
            // the same index that fixedIndexes uses.
            board.cells = new ArrayList<>();
            for (int y = 0; y < countY; y++) {
                for (int x = 0; x < countX; x++) {
                    BoardCell cell = new BoardCell();
                    cell.indexX = x;
                    cell.indexY = y;
                    int index = x + y * countX;
                    boolean fixed = inArrays(index, fixedIndexes);
                    if (fixed) {
                        cell.fixed = true;
                    } else {
                        cell.fixed = false;
                    }
                    cell.rect = new RectF(
                            boardOffsetX + x * perLength,
                            boardOffsetY + y * perLength,
                            boardOffsetX + (x + 1) * perLength,
                            boardOffsetY + (y + 1) * perLength
                    );
                    board.cells.add(cell);
                }
            }
            inited = true;
            // Re-enables touch, which a previous win switched off.
            setEnabled(true);
            isWin = false;
            invalidate();
        }

        /**
         * Linear scan; a null array, used for levels without fixed cells, contains nothing.
         */
        private boolean inArrays(int index, int[] indexes) {
            if (indexes == null) {
                return false;
            }
            for (int i : indexes) {
                if (index == i) {
                    return true;
                }
            }
            return false;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (!inited) return;
            canvas.drawRect(board.drawRect, paintBoardLine);
            canvas.save();
            canvas.translate(boardOffsetX, boardOffsetY);
            for (int x = 0; x <= countX; x++) {
                canvas.drawLine(x * perLength, 0, x * perLength, countY * perLength, paintCellLine);
            }
            for (int y = 0; y <= countY; y++) {
                canvas.drawLine(0, y * perLength, countX * perLength, y * perLength, paintCellLine);
            }
            canvas.restore();

            if (currentBlock != null && boardShadowCells.size() > 0) {
                // The shadow uses the selected block's color at alpha 100 of 255, so the grid
                // stays visible through it.
                int shadowColor = Color.argb(100, Color.red(currentBlock.color), Color.green(currentBlock.color), Color.blue(currentBlock.color));
                paintBoardShadowCell.setColor(shadowColor);
                for (Cell boardShadowCell : boardShadowCells) {
                    canvas.drawRect(boardShadowCell.rect, paintBoardShadowCell);
                }
            }
            canvas.save();
            // fixed is tested first, so a fixed cell is always painted dark gray.
            for (BoardCell cell : board.cells) {
                if (cell.fixed) {
                    canvas.drawRect(cell.rect, holdCellFixFillPaint);
                } else if (cell.hold) {
                    canvas.drawRect(cell.rect, holdCellPaint);
                }
            }
            // Placed blocks are not filled; only their outline is drawn over the light gray held
            // cells.
            for (Block block : blockList) {
                if (block.hold) {
                    canvas.drawPath(block.path, paintBlockLine);
                }
            }
            // Reverse order paints index 0 last, so the block picked by the latest press shows
            // above the rest; this matches getCurrentBlock, which hit-tests from index 0.
            for (int i = blockList.size() - 1; i >= 0; i--) {
                Block block = blockList.get(i);
                for (Cell cell : block.cells) {
                    canvas.drawRect(cell.rect, linePaint);
                }
                if (!block.hold) {
                    paintCellBGShadow.setColor(block.color);
                    canvas.drawPath(block.path, paintCellBGShadow);
                    if (block.id == currentBlockId) {
                        canvas.drawPath(block.path, paintBlockLine);
                    }
                }
            }
            // isWin sets both drawables to null, which hides the buttons once the puzzle is
            // solved.
            if (currentBlock != null && controlView.rotateButton != null && controlView.flipButton != null) {
                controlView.rotateButton.draw(canvas);
                controlView.flipButton.draw(canvas);
            }
            canvas.restore();
            if (isWin) {
                // The font top is negative and the bottom positive, so the magnitude of their sum
                // centers the text vertically: top -60 and bottom 15 give 45, putting the baseline
                // at (height + 45) / 2.
                float textBaseline = Math.abs(winPaint.getFontMetrics().bottom + winPaint.getFontMetrics().top);
                float y = (getHeight() + textBaseline) / 2;
                canvas.drawRect(maskRect, winMaskPaint);
                canvas.drawText("Good!", getWidth() / 2f, y, winPaint);
            }
        }

        @Override
        public boolean performClick() {
            return super.performClick();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // After a win disables the view, every touch is consumed here, before controlView is
            // reached; isWin has set its buttons to null.
            if (!isEnabled()) return true;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    x0 = event.getX();
                    y0 = event.getY();
                    moveMode = true;
                    // A press on rotate or flip keeps the previous selection and turns dragging
                    // off. Otherwise the topmost block under the finger, if any, becomes the
                    // selection.
                    if (controlView.touch((int) x0, (int) y0)) {
                        moveMode = false;
                    } else if (getCurrentBlock()) {
                        showControlView();
                        moveMode = true;
                    }
                    if (currentBlock != null) {
                        // Picking up a placed block frees its board cells, so they can be shadowed
                        // and filled again, including by this same block.
                        if (currentBlock.hold) {
                            setBoardCellHoldState(false);
                            currentBlock.hold = false;
                        }
                        // The region test follows the exact cell shape, so a press in an empty
                        // corner of an L shape's bounding box misses it.
                        if (currentBlock.region.contains((int) x0, (int) y0)) {
                            moveMode = true;
                            if (blockEnterBoard()) {
                                findShadowCells();
                            }
                        } else if (currentBlock.controlViewRect.contains((int) x0, (int) y0)) {
                            moveMode = false;
                        } else {
                            // The press was outside the selection and its strip: look up another
                            // block there, or else clear the selection so later moves and the
                            // release do nothing.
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
                    invalidate();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Ids start at 1 and -1 marks no selection, so a drag that began on empty
                    // space is skipped.
                    if (currentBlockId > 0) {
                        if (moveMode) {
                            float x = event.getX();
                            float y = event.getY();
                            // Moves by the change since the last event. With moveMode false the
                            // block stays put, but the shadow and buttons are still refreshed.
                            currentBlock.move(x - x0, y - y0, (int) perLength);
                            x0 = x;
                            y0 = y;
                        }
                        // A shadow exists only while all cell centers are inside the board
                        // rectangle; leaving the board clears it, so a release there does not
                        // snap.
                        if (blockEnterBoard()) {
                            findShadowCells();
                            if (currentBlock != null && currentBlock.hold) {
                                setBoardCellHoldState(false);
                                currentBlock.hold = false;
                            }
                        } else {
                            boardShadowCells.clear();
                        }
                    }
                    showControlView();
                    invalidate();
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    x0 = event.getX();
                    y0 = event.getY();
                    if (currentBlock != null) {
                        // click performs rotate or flip itself; only a release elsewhere is
                        // reported through performClick.
                        if (!controlView.click((int) x0, (int) y0)) {
                            performClick();
                        }
                    }

                    if (currentBlock != null && moveMode) {
                        // snap the block onto the shadowed board cells
                        if (boardShadowCells.size() > 0) {
                            // findShadowCells adds one board cell per block cell, in block order,
                            // so entry 0 is the square under block cell 0. Moving cell 0's center
                            // onto that square's center lines up the whole block, since both grids
                            // use perLength. A center at (432, 517) over a square centered at
                            // (450, 550) moves the block by (18, 33).
                            Cell cell = boardShadowCells.get(0);
                            float offectX = cell.rect.centerX() - currentBlock.cells.get(0).rect.centerX();
                            float offectY = cell.rect.centerY() - currentBlock.cells.get(0).rect.centerY();
                            currentBlock.move(offectX, offectY, (int) perLength);
                        }
                        // align places the block only if all its centers are on free, non-fixed
                        // cells; otherwise the block stays loose where it was dropped.
                        align(currentBlock);
                        showControlView();
                    } else if (currentBlock != null) {
                        // A tap on the buttons or their strip freed a placed block's cells on
                        // ACTION_DOWN; the turned or untouched block takes them again, as a drop.
                        align(currentBlock);
                    }
                    // The shadow belongs only to the current gesture.
                    boardShadowCells.clear();
                    // Checked on every release. Fixed and held cells count as covered, so blocks
                    // left in the tray do not affect the result.
                    isWin = isWin();
                    if (isWin) {
                        setEnabled(false);
                        Log.d(TAG, "win!");
                    }

                    invalidate();
                    return true;
            }
            return true;
        }

        /**
         * Hit-tests the touch point against block shapes starting at index 0, so the topmost block
         * wins, and makes that block the selection at index 0. With no hit, the selection is
         * cleared and false is returned.
         */
        private boolean getCurrentBlock() {
            for (Block block : blockList) {
                if (block.region.contains((int) x0, (int) y0)) {
                    //this block to front
                    toFront(block);
                    currentBlockId = block.id;
                    Log.d(TAG, "" + currentBlockId);
                    // After toFront, the hit block is at index 0.
                    currentBlock = blockList.get(0);
                    return true;
                }
            }
            currentBlock = null;
            currentBlockId = -1;
            return false;
        }

        /**
         * Indexes are row-major inside a countX by countY box. xIndex is the column and yIndex
         * the row, so in a 2x4 box index 7 is column 1, row 3. An index of countX * countY or
         * more overflows the array. A repeated index adds the cell twice.
         */
        public Block createBlock(float perLength, float offsetX, float offsetY, int countX, int countY, int id, int... indexes) {
            Block block = new Block();
            block.id = id;
            block.xCount = countX;
            block.yCount = countY;
            block.cells = new ArrayList<>();
            block.path = new Path();
            // numberArray marks occupied squares with the block id and leaves 0 elsewhere; ids
            // start at 1, so rotate and flip find occupied squares by testing for values above 0.
            int[][] array = new int[countY][countX];
            for (int index : indexes) {
                // Block 2 uses a 2x4 box with indexes 0, 2, 4, 6 and 7: column 0 of rows 0 to 3
                // plus column 1 of row 3, which forms an L shape.
                int xIndex = index % countX;
                int yIndex = index / countX;
                array[yIndex][xIndex] = id;
                BlockCell cell = new BlockCell();
                cell.indexX = xIndex;
                cell.indexY = yIndex;
                cell.rect = new RectF(
                        offsetX + xIndex * perLength,
                        offsetY + yIndex * perLength,
                        offsetX + (xIndex + 1) * perLength,
                        offsetY + (yIndex + 1) * perLength
                );
                block.cells.add(cell);
                Path path = new Path();
                path.addRect(cell.rect, Path.Direction.CCW);
                // The union of the squares gives one outline path, used for fill, stroke and hit
                // testing.
                block.path.op(path, Path.Op.UNION);
            }
            block.numberArray = array;
            // Ids 1 to 12 pick colors 0 to 11.
            block.color = blockColors[id - 1];
            RectF rectF = new RectF();
            block.path.computeBounds(rectF, true);
            block.region = new Region();
            // Region.setPath needs a clip region; the path's bounds, truncated to ints, give one
            // that holds the shape.
            block.region.setPath(block.path, new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));
            // A strip two cells wide and one cell tall directly under the block's box, treated on
            // a press as the block's button area.
            block.controlViewRect = new RectF(offsetX, offsetY + countY * perLength, offsetX + 2 * perLength, offsetY + (countY + 1) * perLength);

            return block;
        }

        /**
         * Makes the block topmost for both hit testing and painting.
         */
        private void toFront(Block block) {
            blockList.remove(block);
            blockList.add(0, block);
        }

        /**
         * Puts the block last, so it is painted beneath loose blocks and hit-tested after them,
         * while still making it the selection.
         */
        private void toEnd(Block block) {
            blockList.remove(block);
            blockList.add(block);
            currentBlock = block;
            currentBlockId = currentBlock.id;
        }

        /**
         * Same test as the overload below, applied to the selected block; currentBlock must be
         * non-null.
         */
        private boolean blockEnterBoard() {
            for (Cell cell : currentBlock.cells) {
                if (!board.rect.contains(cell.rect.centerX(), cell.rect.centerY())) {
                    return false;
                }
            }
            return true;
        }

        /**
         * A block counts as on the board only when every cell center is inside board.rect; a
         * single center outside makes it count as off the board.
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
         * Landing on any fixed or held square empties the list and stops, so a partly blocked drop
         * shows no shadow and does not snap.
         */
        private void findShadowCells() {
            boardShadowCells.clear();
            for (BlockCell cell : currentBlock.cells) {
                for (BoardCell boardCell : board.cells) {
                    if (boardCell.rect.contains(cell.rect.centerX(), cell.rect.centerY())) {
                        if (boardCell.fixed || boardCell.hold) {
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
         * Matches board squares by block cell centers, so it must run while the block still sits
         * where it was placed, as ACTION_DOWN does before any move.
         */
        private void setBoardCellHoldState(boolean hold) {
            for (BlockCell cell : currentBlock.cells) {
                for (BoardCell boardCell : board.cells) {
                    if (boardCell.rect.contains(cell.rect.centerX(), cell.rect.centerY())) {
                        boardCell.hold = hold;
                    }
                }
            }
        }

        /**
         * Puts rotate at the block's lower left corner and flip one cell to its right, each 0.75
         * cell square. With perLength 100 and bounds left 200, bottom 500, they get (200, 500,
         * 275, 575) and (300, 500, 375, 575).
         */
        private void showControlView() {
            if (currentBlock != null) {
                Rect bound = currentBlock.region.getBounds();
                controlView.rotateButton.setBounds(bound.left, bound.bottom, (int) (bound.left + perLength * 0.75f), (int) (bound.bottom + perLength * 0.75f));
                controlView.flipButton.setBounds((int) (bound.left + perLength), bound.bottom, (int) (bound.left + perLength + perLength * 0.75f), (int) (bound.bottom + perLength * 0.75f));
            }
        }

        private void flipLeftRightBlock() {
            // toFront comes first so that index 0, replaced below, is this block.
            toFront(currentBlock);
            int yCount = currentBlock.yCount;
            int xCount = currentBlock.xCount;
            int[][] array = new int[yCount][xCount];
            MatrixUtils.horizontalMirror(currentBlock.numberArray, array);
            currentBlock.numberArray = array;
            List<Integer> indexList = new ArrayList<>();
            for (int y = 0; y < array.length; y++) {
                for (int x = 0; x < array[y].length; x++) {
                    // Collects the occupied squares as row-major indexes of the new box, in the
                    // form createBlock expects.
                    if (array[y][x] > 0) {
                        int index = y * array[y].length + x;
                        indexList.add(index);
                    }
                }
            }
            int[] indexArray = new int[indexList.size()];
            for (int i = 0; i < indexList.size(); i++) {
                indexArray[i] = indexList.get(i);
            }
            int countX = currentBlock.xCount;
            int countY = currentBlock.yCount;
            // Keeps the top-left corner of the old shape's bounds: the new block is built at 0,0
            // and then moved by that amount, so it appears at the same corner.
            float offsetX = currentBlock.region.getBounds().left;
            float offsetY = currentBlock.region.getBounds().top;
            Log.d(TAG, MessageFormat.format("offsetX : {0}", offsetX));
            Block block = createBlock(perLength, 0, 0, countX, countY, currentBlock.id, indexArray);

            block.move(offsetX, offsetY, (int) perLength);
            // The new block starts with hold false and replaces the old one in place; the board
            // cells the old one covered were freed when the press began.
            blockList.set(0, block);
            currentBlock = blockList.get(0);
            showControlView();
        }

        private void rotateCCW90() {
            toFront(currentBlock);
            // A quarter turn swaps the box's sides: a 2 wide, 4 tall box becomes 4 wide and 2
            // tall.
            int yCount = currentBlock.xCount;
            int xCount = currentBlock.yCount;
            int[][] array = new int[yCount][xCount];
            MatrixUtils.rotateCounterclockwise90(currentBlock.numberArray, array);
            currentBlock.numberArray = array;
            List<Integer> indexList = new ArrayList<>();
            for (int y = 0; y < array.length; y++) {
                for (int x = 0; x < array[y].length; x++) {
                    if (array[y][x] > 0) {
                        int index = y * array[y].length + x;
                        indexList.add(index);
                    }
                }
            }
            int[] indexArray = new int[indexList.size()];
            for (int i = 0; i < indexList.size(); i++) {
                indexArray[i] = indexList.get(i);
            }
            int countX = currentBlock.yCount;
            int countY = currentBlock.xCount;
            float offsetX = currentBlock.region.getBounds().left;
            float offsetY = currentBlock.region.getBounds().top;
            Block block = createBlock(perLength, 0, 0, countX, countY, currentBlock.id, indexArray);
            block.move(offsetX, offsetY, (int) perLength);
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
         * Marks the block as placed only when every cell center lies over a free, non-fixed
         * square. All squares are checked before any is marked, so a failed drop changes nothing.
         * It does not move the block; ACTION_UP snaps it before calling this.
         */
        private void align(Block block) {
            if (!blockEnterBoard(block)) return;

            List<BoardCell> shadowList = new ArrayList<>();
            for (BlockCell blockCell : block.cells) {
                for (BoardCell boardCell : board.cells) {
                    if (boardCell.rect.contains(blockCell.rect.centerX(), blockCell.rect.centerY())) {
                        shadowList.add(boardCell);
                    }
                }
            }
            for (BoardCell cell : shadowList) {
                if (cell.fixed || cell.hold) return;
            }
            for (BoardCell cell : shadowList) {
                cell.hold = true;
            }
            block.hold = true;
            // Moves the placed block to the end of the list and makes it the selection.
            toEnd(block);
        }

        /**
         * True when every non-fixed board square is held; the buttons are then set to null, which
         * onDraw checks before drawing them.
         */
        private boolean isWin() {
            for (BoardCell cell : board.cells) {
                if (!cell.fixed && !cell.hold) return false;
            }
            controlView.rotateButton = null;
            controlView.flipButton = null;
            return true;
        }
    }

    /**
     * Holds the rotate and flip drawables; their bounds, set by showControlView, are the tap
     * areas.
     */
    class ControlView {
        Drawable rotateButton;
        Drawable flipButton;

        /**
         * Only tests the point; used on a press to choose between dragging and a button tap.
         */
        public boolean touch(int x, int y) {
            if (rotateButton.getBounds().contains(x, y)) {
                return true;
            }
            if (flipButton.getBounds().contains(x, y)) {
                return true;
            }
            return false;
        }

        /**
         * Runs the action under the release point and reports whether one ran.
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

    class Board {
        private List<BoardCell> cells;
        private RectF rect;
        private RectF drawRect;
    }

    abstract class Cell {
        RectF rect;
        int indexX;
        int indexY;
    }

    class BoardCell extends ShapePuzzle5Fragment.Cell {
        /**
         * Set from fixedIndexes in init; such a square is never covered and counts as filled for
         * the win.
         */
        private boolean fixed = false;
        /**
         * Set while a placed block covers this square; cleared when that block is picked up again.
         */
        private boolean hold = false;
    }

    class BlockCell extends ShapePuzzle5Fragment.Cell {
    }

    class Block {
        private int id;
        private List<BlockCell> cells;
        private int color;
        private Path path;
        /**
         * A box of yCount rows by xCount columns with the id on occupied squares; rotate and flip
         * rebuild the block from it.
         */
        private int[][] numberArray;
        /**
         * Integer-pixel region of the shape, used for hit testing and for placing the buttons;
         * rebuilt on each move.
         */
        private Region region;
        private int xCount;
        private int yCount;
        private RectF controlViewRect;
        /**
         * True from a successful align until the block is picked up again.
         */
        private boolean hold = false;

        /**
         * Shifts the path, the cell rectangles and the button strip together, then rebuilds the
         * region from the moved path, because hit tests read region rather than path.
         */
        public void move(float distanceX, float distanceY, int cellLength) {
            Matrix matrix = new Matrix();
            matrix.postTranslate(distanceX, distanceY);
            path.transform(matrix);
            for (Cell cell : cells) {
                cell.rect.offset(distanceX, distanceY);
            }
            RectF rectF = new RectF();
            path.computeBounds(rectF, true);
            region = new Region();
            Region clip = new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
            region.setPath(path, clip);
            controlViewRect.offset(distanceX, distanceY);
        }


    }
}
