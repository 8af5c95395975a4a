/*
 * Runs a puzzle in which 24 four-cell pieces, in five shapes, are dragged, rotated and flipped
 * onto an 8-by-12 grid until every grid cell is covered. The fragment adds a custom GameView that
 * fills its ConstraintLayout. It runs the view's init only after layout, because every size is
 * taken from the view's width and height. GameView owns the board, the piece list and the selected
 * piece. Touch events move the selected piece, fill the shared shadowSquares list with the empty
 * cells it would cover, and on release call putInBoard, which tags those cells with the piece id
 * and snaps the piece to them. The game is won once no board cell still holds -1.
 */
package com.mirevik.puzzle.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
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

import com.mirevik.business.PaintUtils;
import com.mirevik.puzzle.R;
import com.mirevik.puzzle.databinding.FragmentJigsawBinding;

import java.util.ArrayList;
import java.util.List;

public class ShapeTetrisFragment extends Fragment {
    private static final String TAG = ShapeTetrisFragment.class.getSimpleName();
    private FragmentJigsawBinding binding;
    private boolean debug = false;
    private GameView gameView;
    /**
     * Placement preview: null means nothing is shown; otherwise it holds the empty board cells the
     * selected piece would cover, painted by onDraw in the piece's translucent colour.
     */
    private List<BoardSquare> shadowSquares=null;

    public ShapeTetrisFragment() {
        // Required empty public constructor
    }

    /**
     * Runs only because onCreateView calls setHasOptionsMenu(true); of the shared menu, only the
     * reset item is made visible here.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.menu_all, menu);
        menu.findItem(R.id.action_reset).setVisible(true);
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_reset) {
            // Reset rebuilds the board and all pieces from scratch and clears the selection, so
            // the rotate and flip buttons are hidden because there is no piece left for them to
            // act on.
            gameView.init();
            binding.btnRotate.setVisibility(View.GONE);
            binding.btnFlip.setVisibility(View.GONE);
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        binding = FragmentJigsawBinding.inflate(getLayoutInflater(), container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        binding.btnFlip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gameView.flip();
            }
        });
        // Rotate and flip stay hidden until a touch picks up a piece, since both do nothing when
        // currentPiece is null.
        binding.btnFlip.setVisibility(View.GONE);

        binding.btnRotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gameView.rotate();
            }
        });
        binding.btnRotate.setVisibility(View.GONE);

        // GameView is built in code, so it gets an id here; the ConstraintSet below needs that id
        // to attach constraints to it.
        gameView = new GameView(requireContext());
        gameView.setId(R.id.game_view);
        // Index 1 puts the view after the layout's first child in drawing order and before any
        // later children.
        binding.constraintLayout.addView(gameView, 1);
        int pad16dp = getResources().getDimensionPixelOffset(R.dimen.dp80);
        pad16dp = getResources().getDimensionPixelOffset(R.dimen.dp16);
        // onDraw and onTouchEvent both subtract the left and top padding, so all cell and piece
        // coordinates start at this padded corner.
        gameView.setPadding(pad16dp, pad16dp, pad16dp, pad16dp);
        // Cloning keeps the layout's existing constraints; the four zero-margin edges plus
        // MATCH_CONSTRAINT in both directions stretch the view over the whole parent once applyTo
        // runs.
        ConstraintSet set = new ConstraintSet();
        set.clone(binding.constraintLayout);
        set.connect(gameView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, dpToPx(0));
        set.connect(gameView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, dpToPx(0));
        set.connect(gameView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dpToPx(0));
        set.connect(gameView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dpToPx(0));
        set.constrainHeight(gameView.getId(), ConstraintSet.MATCH_CONSTRAINT);
        set.constrainWidth(gameView.getId(), ConstraintSet.MATCH_CONSTRAINT);
        set.applyTo(binding.constraintLayout);
        // Posting delays init until after layout, when getWidth and getHeight are non-zero; called
        // directly here, the cell size would come out as zero.
        gameView.post(new Runnable() {
            @Override
            public void run() {
                gameView.init();
            }
        });
    }

    /**
     * Scales by xdpi over the 160 baseline density, e.g. 10dp on a 320-xdpi screen gives round(10
     * * 2) = 20px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    // 查找当前图形各单元格所在的空白格子，全部找到才返回，否则返回 null。
    private List<BoardSquare> findEmptySquaresInBoard(Board board, Piece piece) {
        // Each piece cell is matched to a board cell whose rect holds that cell's centre, and only
        // while the board cell is empty; since board cells do not overlap, each piece cell matches
        // at most one. The result follows board order, not piece order.
        List<BoardSquare> cellList = new ArrayList<BoardSquare>();
        for (BoardSquare b : board.getCellList()) {
            for (PieceSquare p : piece.getCellList()) {
                if (b.getPieceId() == -1 && b.in(p)) {
                    cellList.add(b);
                }
            }
        }
        // Success only when every piece cell found a match: for a four-cell piece with one cell
        // over an occupied or off-board spot, the list has three entries and null is returned.
        if (cellList.size() == piece.getCellList().size()) {
            return cellList;
        }
        return null;
    }

    /**
     * toFront keeps the last touched piece at index 0, and onDraw paints index 0 last, so the
     * first hit in list order is the piece drawn on top.
     */
    public Piece findPiece(List<Piece> pieceList, int x, int y) {
        for (Piece piece : pieceList) {
            if (inPathArea(piece.outPath, x, y)) {
                return piece;
            }
        }
        return null;
    }

    /**
     * 判断点是否在路径区域内
     **/
    public boolean inPathArea(Path path, int x, int y) {
        // The path is rasterised into a Region clipped to its bounds, which are truncated to ints,
        // and the integer point is then tested against that pixel area rather than against the
        // path's exact edges.
        RectF rectF = new RectF();
        path.computeBounds(rectF, true);
        Region region = new Region();
        region.setPath(path, new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));
        return region.contains(x, y);
    }

    private void showWinDialog() {

    }

    /**
     * Holds the grid cells, the union outline drawn around them, and a Region of that outline that
     * touch handling uses to test whether a piece's centre is over the board.
     */
    class Board {
        private Region region;
        private Path path;
        private List<BoardSquare> cellList = new ArrayList<BoardSquare>();

        public Region getRegion() {
            return region;
        }

        public void setRegion(Region region) {
            this.region = region;
        }

        public Path getPath() {
            return path;
        }

        public void setPath(Path path) {
            this.path = path;
        }

        public List<BoardSquare> getCellList() {
            return cellList;
        }

        public void setCellList(List<BoardSquare> cellList) {
            this.cellList = cellList;
        }
    }

    abstract class Square {
        /**
         * In padded view coordinates; for pieces this rect is offset in place whenever the piece
         * moves.
         */
        private RectF rect;
        // 所属图形 id，-1 表示空
        private int pieceId = -1;

        public Square() {
        }

        public RectF getRect() {
            return rect;
        }

        public void setRect(RectF rect) {
            this.rect = rect;
        }

        public int getPieceId() {
            return pieceId;
        }

        public void setPieceId(int pieceId) {
            this.pieceId = pieceId;
        }
    }

    class PieceSquare extends Square {
        public PieceSquare() {
        }

    }

    class BoardSquare extends Square {
        public BoardSquare() {
        }

        /**
         * Tests the other square's centre, truncated to ints, with RectF.contains, so the left and
         * top edges count as inside and the right and bottom edges do not. Example: a cell
         * spanning 0 to 90 holds the centre x 89.9, which becomes 89, but not x 90.
         */
        public boolean in(Square square) {
            return this.getRect().contains((int) square.getRect().centerX(), (int) square.getRect().centerY());
        }
    }

    class GameView extends View {
        private boolean initialized = false;
        private boolean win = false;

        /**
         * A fifth of a cell; the step indices below change only when the finger crosses one of
         * these steps.
         */
        private float stepX;
        private float stepY;
        /**
         * Step-grid index of the last touch; MOVE recomputes the preview only when this index
         * changes, not on every pixel.
         */
        private int moveIndexX;
        private int moveIndexY;
        /**
         * Last touch position in padded coordinates; each MOVE translates the piece by the
         * distance from here to the new point.
         */
        float lastX;
        float lastY;

        /**
         * Replaced by init on every start or reset.
         */
        private Board board;
        private List<Piece> pieces;
        /**
         * Piece being dragged or just dropped off-grid; null when nothing is selected.
         */
        Piece currentPiece;

        private Paint boardCellLine;
        private Paint boardOutLine;
        private Paint centerPaint;
        private Paint fillShadowPaint;
        private Paint selectPieceOutLine;
        private TextPaint winTextPaint;
        private Rect winRectMask;
        private Paint winMaskFillPaint;
        /**
         * One fill colour per shape group, assigned by the order of the initPieces calls.
         */
        private int[] colors = new int[5];

        public GameView(Context context) {
            super(context);
        }

        public void init() {
            colors[0] = Color.parseColor("#FF6061");//0xFF6061 //红色
            colors[1] = Color.parseColor("#FFA460");//0xFFA460 //橙色
            colors[2] = Color.parseColor("#AFDC53");//0xAFDC53 //浅绿
            colors[3] = Color.parseColor("#52CBDA");//0x52CBDA //浅蓝
            colors[4] = Color.parseColor("#FFF760");//0xFFF760 //明黄


            // Worked example: a 1112px-wide view with 16px padding gives w = 1080, a cell side w1
            // of 90, and a step of 18.
            final float w = getWidth() - this.getPaddingLeft() - this.getPaddingLeft();
            // 单元格边长为可用宽度的 1/12
            final float w1 = w / 12;
            stepY = stepX = w1 / 5;
            // Centres the eight-cell-wide board horizontally: (1080 - 8 * 90) / 2 = 180 in the
            // example above.
            final float left = (getWidth() - this.getPaddingLeft() - this.getPaddingLeft() - w1 * 8) / 2;
            Piece piece = null;
            fillShadowPaint = PaintUtils.createFillPaint(Color.BLACK);
            boardCellLine = PaintUtils.createStrokePaint(
                    ContextCompat.getColor(getContext(), R.color.gray),
                    getResources().getDimensionPixelOffset(R.dimen.dp1));
            boardOutLine = PaintUtils.createStrokePaint(
                    ContextCompat.getColor(getContext(), R.color.black),
                    getResources().getDimensionPixelOffset(R.dimen.dp3));
            selectPieceOutLine = PaintUtils.createStrokePaint(
                    ContextCompat.getColor(getContext(), R.color.black),
                    getResources().getDimensionPixelOffset(R.dimen.dp2));
            centerPaint = PaintUtils.createStrokePaint(Color.BLACK, 1f);
            // Horizontal band from 40% to 60% of the view height, e.g. y 800 to 1200 on a 2000px
            // view; it is drawn after canvas.restore, so it uses unpadded view coordinates.
            winRectMask = new Rect(0, (int) (getHeight() * 0.8f / 2), getWidth(),
                    (int) (getHeight() * 0.8f / 2 + getHeight() * 0.2f));
            // Win text size is 15% of the view width.
            winTextPaint = PaintUtils.createTextPaint(
                    ContextCompat.getColor(getContext(), R.color.orange),
                    Paint.Align.CENTER, getWidth() * 0.15f);
            winMaskFillPaint = PaintUtils.createFillPaint(
                    ContextCompat.getColor(getContext(), R.color.black_transparent));
            // Clears the selection so a reset does not keep dragging a piece from the discarded
            // list.
            currentPiece = null;

            // Board rows span y = 0 to 12 * w1, so the tray below starts at y = 12 * w1.
            board = initBoard(w1, left);
            pieces = new ArrayList<Piece>();

            pieces.addAll(initPieces(w1));

            // 排列盘面下方的图形
            for (int i = 0; i < 4; i++) {
                // Pieces are stacked in a tray under the board, one stack per shape group, each
                // later piece shifted a quarter cell right and down. Example with w1 = 90: piece 0
                // sits at (0, 1080) and piece 1 at (22.5, 1102.5). Index i here is the piece with
                // id i + 1, because the list has not yet been reordered.
                piece = pieces.get(i);
                piece.translate(0 * w1 + i * w1 / 4, w1 * 12 + i * w1 / 4);
            }
            // Stacks start at tray columns 0, 1, 4, 7 and 9, measured from the content edge, not
            // from the board's left offset.
            for (int i = 4; i < 8; i++) {
                piece = pieces.get(i);
                piece.translate(1 * w1 + (i - 4) * w1 / 4, w1 * 12 + (i - 4) * w1 / 4);
            }
            for (int i = 8; i < 13; i++) {
                piece = pieces.get(i);
                piece.translate(4 * w1 + (i - 8) * w1 / 4, w1 * 12 + (i - 8) * w1 / 4);
            }
            for (int i = 13; i < 20; i++) {
                piece = pieces.get(i);
                piece.translate(7 * w1 + (i - 13) * w1 / 4, w1 * 12 + (i - 13) * w1 / 4);
            }
            for (int i = 20; i < 24; i++) {
                piece = pieces.get(i);
                piece.translate(9 * w1 + (i - 20) * w1 / 4, w1 * 12 + (i - 20) * w1 / 4);
            }

            // onDraw draws nothing until this is set, so the frame before the posted init stays
            // blank.
            initialized = true;
            win = false;
            // Re-enables touch, which a win turns off.
            setEnabled(true);
            invalidate();
        }

        /**
         * Builds row by row: shapes gives the number of columns in each row and lefts the first
         * column. With every row at 8 columns from column 0, the board is a full 8-by-12 rectangle
         * of 96 cells, all starting empty at -1.
         */
        private Board initBoard(float w1, float left) {
            Board board = new Board();
            int[] shapes = new int[]{8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8};
            int[] lefts = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

            for (int row = 0; row < 12; row++) {
                int tLeft = lefts[row];
                for (int col = 0; col < shapes[row]; col++) {
                    {
                        BoardSquare boardSquare = new BoardSquare();
                        boardSquare.setPieceId(-1);
                        // Cell (row, col) spans x from left + col * w1 to left + (col + 1) * w1
                        // and y from row * w1 to (row + 1) * w1.
                        boardSquare.setRect(new RectF(left + (tLeft + col) * w1, row * w1, left + (tLeft + col + 1) * w1, (row + 1) * w1));
                        board.getCellList().add(boardSquare);
                    }
                }
            }
            // The union of all cell rects gives a single outline, drawn with the thick black
            // stroke.
            Path path = new Path();
            for (Square square : board.cellList) {
                Path p = new Path();
                p.addRect(square.getRect(), Path.Direction.CW);
                path.op(p, Path.Op.UNION);
            }
            board.setPath(path);
            // The clip is the outline's bounds, so the region covers the board cells and nothing
            // outside them.
            board.region = new Region();
            RectF rectF = new RectF();
            path.computeBounds(rectF, true);
            board.region.setPath(path, new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));
            return board;
        }

        /**
         * Each array holds four (column, row) pairs in cell units. 24 pieces of four cells make 96
         * cells, exactly the board's size, so every piece must be placed for verifyWin to succeed.
         */
        private List<Piece> initPieces(float w1) {
            List<Piece> result = new ArrayList<Piece>();
            // Ids start at 1, so no piece id can be mistaken for the empty marker -1.
            result.add(createPiece(new int[]{0, 0, 0, 1, 0, 2, 0, 3}, 1, w1, colors[0]));
            result.add(createPiece(new int[]{0, 0, 0, 1, 0, 2, 0, 3}, 2, w1, colors[0]));
            result.add(createPiece(new int[]{0, 0, 0, 1, 0, 2, 0, 3}, 3, w1, colors[0]));
            result.add(createPiece(new int[]{0, 0, 0, 1, 0, 2, 0, 3}, 4, w1, colors[0]));

            result.add(createPiece(new int[]{1, 0, 0, 1, 1, 1, 2, 1}, 5, w1, colors[1]));
            result.add(createPiece(new int[]{1, 0, 0, 1, 1, 1, 2, 1}, 6, w1, colors[1]));
            result.add(createPiece(new int[]{1, 0, 0, 1, 1, 1, 2, 1}, 7, w1, colors[1]));
            result.add(createPiece(new int[]{1, 0, 0, 1, 1, 1, 2, 1}, 8, w1, colors[1]));

            result.add(createPiece(new int[]{0, 0, 1, 0, 1, 1, 2, 1}, 9, w1, colors[2]));
            result.add(createPiece(new int[]{0, 0, 1, 0, 1, 1, 2, 1}, 10, w1, colors[2]));
            result.add(createPiece(new int[]{0, 0, 1, 0, 1, 1, 2, 1}, 11, w1, colors[2]));
            result.add(createPiece(new int[]{0, 0, 1, 0, 1, 1, 2, 1}, 12, w1, colors[2]));
            result.add(createPiece(new int[]{0, 0, 1, 0, 1, 1, 2, 1}, 13, w1, colors[2]));

            result.add(createPiece(new int[]{0, 0, 0, 1, 0, 2, 1, 2}, 14, w1, colors[3]));
            result.add(createPiece(new int[]{0, 0, 0, 1, 0, 2, 1, 2}, 15, w1, colors[3]));
            result.add(createPiece(new int[]{0, 0, 0, 1, 0, 2, 1, 2}, 16, w1, colors[3]));
            result.add(createPiece(new int[]{0, 0, 0, 1, 0, 2, 1, 2}, 17, w1, colors[3]));
            result.add(createPiece(new int[]{0, 0, 0, 1, 0, 2, 1, 2}, 18, w1, colors[3]));
            result.add(createPiece(new int[]{0, 0, 0, 1, 0, 2, 1, 2}, 19, w1, colors[3]));
            result.add(createPiece(new int[]{0, 0, 0, 1, 0, 2, 1, 2}, 20, w1, colors[3]));

            result.add(createPiece(new int[]{0, 0, 0, 1, 1, 0, 1, 1}, 21, w1, colors[4]));
            result.add(createPiece(new int[]{0, 0, 0, 1, 1, 0, 1, 1}, 22, w1, colors[4]));
            result.add(createPiece(new int[]{0, 0, 0, 1, 1, 0, 1, 1}, 23, w1, colors[4]));
            result.add(createPiece(new int[]{0, 0, 0, 1, 1, 0, 1, 1}, 24, w1, colors[4]));
            return result;
        }

        /**
         * Cell i is placed at (shape[2i] * w1, shape[2i+1] * w1) with its top-left at the origin;
         * e.g. the pair (1, 0) with w1 = 90 gives the rect (90, 0, 180, 90). The init loops then
         * move the piece into the tray.
         */
        private Piece createPiece(int[] shape, int id, float w1, int color) {
            Piece piece = new Piece();
            piece.setId(id);
            for (int i = 0; i < shape.length / 2; i++) {
                piece.getCellList().add(createSquare(id, w1, shape[i * 2] * w1, shape[i * 2 + 1] * w1));
            }
            Path path = new Path();
            for (Square t : piece.cellList) {
                Path p = new Path();
                p.addRect(t.getRect(), Path.Direction.CW);
                path.op(p, Path.Op.UNION);
            }
            // The outline is the union of the cell rects, so touching cells merge into one shape
            // used for drawing and hit tests.
            piece.setOutPath(path);
            piece.setFillPaint(PaintUtils.createFillPaint(color));
            return piece;
        }

        private PieceSquare createSquare(int id, float w1, float left, float top) {
            PieceSquare pieceSquare = new PieceSquare();
            pieceSquare.setPieceId(id);
            pieceSquare.setRect(new RectF(left, top, left + w1, top + w1));
            return pieceSquare;
        }

        /**
         * Layer order matters: the shadow is painted first so the grid lines stay visible over it,
         * then the pieces, then the selected piece drawn again on top.
         */
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (!initialized) {
                return;
            }
            canvas.drawColor(Color.WHITE);

            // 游戏盘面
            canvas.save();
            // Shifts all board and piece drawing by the padding, matching the padded touch
            // coordinates.
            canvas.translate(this.getPaddingLeft(), this.getPaddingTop());


            if (shadowSquares != null) {
                for (BoardSquare t : shadowSquares) {
                    canvas.drawRect(t.getRect(), fillShadowPaint);
                }
            }
            for (Square t : board.cellList) {
                canvas.drawRect(t.getRect(), boardCellLine);
            }
            canvas.drawPath(board.getPath(), boardOutLine);

            // Painted from the end of the list to the start, so index 0, the most recently touched
            // piece, ends up on top.
            for (int i = pieces.size() - 1; i >= 0; i--) {
                Piece piece = pieces.get(i);
                piece.draw(canvas);
            }
            // The selected piece is drawn again after its thick outline, so its fill covers the
            // inner half of that stroke and only the outer half shows as the selection line.
            if (currentPiece != null) {
                // 画选中框线
                canvas.drawPath(currentPiece.getOutPath(), selectPieceOutLine);
                currentPiece.draw(canvas);
            }

            // Restored before the win banner so the banner is placed in unpadded view coordinates.
            canvas.restore();

            if (win) {
                canvas.drawRect(winRectMask, winMaskFillPaint);
                float y = PaintUtils.getBaselineY(winRectMask, winTextPaint);
                canvas.drawText("Good", winRectMask.centerX(), y, winTextPaint);
            }
        }

        @Override
        public boolean performClick() {
            return super.performClick();
        }

        /**
         * Every event is consumed and ends in a redraw, so DOWN, MOVE and UP always arrive here as
         * one sequence.
         */
        public boolean onTouchEvent(MotionEvent event) {
            // After a win the view is disabled: touches are swallowed and the finished board stays
            // as it is.
            if (!isEnabled()) {
                return true;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Converted into the same padded coordinates used by the cell rects and piece
                    // outlines.
                    lastX = event.getX() - this.getPaddingLeft();
                    lastY = event.getY() - this.getPaddingTop();
                    currentPiece = findPiece(pieces, (int) lastX, (int) lastY);
                    // Records the starting step cell so the first MOVE only searches for a preview
                    // after crossing a step boundary.
                    moveIndexX = (int) (lastX / stepX);
                    moveIndexY = (int) (lastY / stepY);
                    if (currentPiece != null) {
                        toFront(currentPiece);

                        // Frees the board cells this piece held, so while it is dragged those
                        // cells count as empty and the piece can be dropped back onto them.
                        currentPiece.pickUp(board);

                        int color = currentPiece.getFillPaint().getColor();
                        // The shadow uses the piece's colour at alpha 100 of 255, so the grid
                        // stays visible through the preview.
                        int newColor = Color.argb(100,
                                Color.red(color),
                                Color.green(color),
                                Color.blue(color));
                        fillShadowPaint.setColor(newColor);
                        binding.btnRotate.setVisibility(View.VISIBLE);
                        binding.btnFlip.setVisibility(View.VISIBLE);
                    } else {
                        binding.btnRotate.setVisibility(View.GONE);
                        binding.btnFlip.setVisibility(View.GONE);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    performClick();
                    if (currentPiece != null) {
                        // Uses the bounding-box centre, so dropping with only part of the piece
                        // over the board still tries a placement.
                        PointF p = currentPiece.getCenter();
                        if (board.region.contains((int) p.x, (int) p.y)) {
                            shadowSquares = findEmptySquaresInBoard(board, this.currentPiece);
                            if (shadowSquares != null) {
                                // Snap and deselect only when all cells fit; otherwise the piece
                                // stays where it was dropped, still selected but holding no board
                                // cells.
                                this.currentPiece.putInBoard(shadowSquares);
                                this.currentPiece = null;
                                shadowSquares = null;
                                binding.btnRotate.setVisibility(View.GONE);
                                binding.btnFlip.setVisibility(View.GONE);
                            }
                        } else {
                            // A drop with the centre off the board clears the preview; the piece
                            // stays selected where it lies.
                            shadowSquares = null;
                        }
                    }
                    // Checked on every release; with the tray pieces included this succeeds only
                    // once all 96 cells carry a piece id.
                    if (verifyWin()) {
                        showWinDialog();
                        win = true;
                        setEnabled(false);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (currentPiece == null) {
                        break;
                    }
                    float curX = event.getX() - this.getPaddingLeft();
                    float curY = event.getY() - this.getPaddingTop();
                    // Moves by the distance since the last event, not from the DOWN point, so
                    // rounding never builds up across events.
                    currentPiece.translate((curX - lastX), (curY - lastY));
                    lastX = event.getX() - this.getPaddingLeft();
                    lastY = event.getY() - this.getPaddingTop();
                    int curMoveIndexX = (int) (lastX / stepX);
                    int curMoveIndexY = (int) (lastY / stepY);
                    // Example with a step of 18: moving from x 35 to x 37 crosses from index 1 to
                    // 2 and triggers a fresh search. While the centre is off the board, the
                    // previous preview is left as it was.
                    if (curMoveIndexX != moveIndexX || curMoveIndexY != moveIndexY) {
                        // 已经活动到另外一个位置了，所以要改变备选位置
                        moveIndexX = curMoveIndexX;
                        moveIndexY = curMoveIndexY;
                        PointF p = currentPiece.getCenter();
                        // 只有活动到盘面才查备选位置
                        if (board.region.contains((int) p.x, (int) p.y)) {
                            Log.d(TAG, "find triangle " + moveIndexX + " " + moveIndexY);
                            shadowSquares = findEmptySquaresInBoard(board, this.currentPiece);
                            Log.d(TAG, "shadowSquares == null " + (shadowSquares == null));
                        }
                    }
                    break;
            }
            invalidate();

            return true;
        }

        /**
         * Index 0 is both the first piece findPiece tests and the last piece onDraw paints.
         */
        private void toFront(Piece p) {
            this.pieces.remove(p);
            this.pieces.add(0, p);
        }

        /**
         * Once init has run the cell list is never empty, so true here means every one of the 96
         * cells holds a piece id.
         */
        private boolean verifyWin() {
            for (BoardSquare t : board.getCellList()) {
                if (t.getPieceId() == -1) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Does nothing without a selection; placed pieces are deselected, so only a piece that is
         * being moved or was dropped off the grid can turn.
         */
        public void rotate() {
            if (currentPiece != null) {
                currentPiece.rotate();
                invalidate();
            }
        }

        public void flip() {
            if (currentPiece != null) {
                currentPiece.flip();
                invalidate();
            }
        }
    }

    class Piece {
        /**
         * Shared by translate, rotate and flip; each one overwrites it with setTranslate,
         * setRotate or setValues before use, so no transform carries over between calls.
         */
        Matrix matrix = new Matrix();
        private Path outPath;
        private int id;
        // 图形当前旋转度数
        private int degree;
        private List<PieceSquare> cellList = new ArrayList<PieceSquare>();
        private Paint fillPaint;

        // 用来表示当前面内外面
        private int flip;

        private Paint centerPaint;
        private Paint strokePaint;

        public Piece() {
            degree = 0;
            flip = 0;
            centerPaint = PaintUtils.createStrokePaint(Color.BLACK, 1f);
            strokePaint = PaintUtils.createStrokePaint(Color.BLACK, 1f);
        }

        /**
         * 获取图形外框的中心点。
         * <p>按外框计算，所以可能存在小的误差。</p>
         *
         * @return PointF
         */
        public PointF getCenter() {
            // Example: an L of cells (0,0), (0,1), (0,2), (1,2) with w1 = 90 has bounds 0 to 180
            // by 0 to 270, so its centre is (90, 135), on the edge between two cells rather than
            // in a cell's middle.
            RectF rectF = new RectF();
            outPath.computeBounds(rectF, true);
            return new PointF(rectF.centerX(), rectF.centerY());
        }

        public Paint getFillPaint() {
            return fillPaint;
        }

        public void setFillPaint(Paint fillPaint) {
            this.fillPaint = fillPaint;
        }

        /**
         * The caller here passes only a full list from findEmptySquaresInBoard, so squares is
         * non-empty and get(0) is valid.
         */
        public void putInBoard(List<BoardSquare> squares) {
            // Tags the board cells with this piece's id first; pickUp later looks for exactly that
            // id to free them again.
            for (BoardSquare boardSquare : squares) {
                boardSquare.setPieceId(this.id);
            }
            PieceSquare fixedPieceSquare = null;
            // Snaps by aligning one pair of cells: the piece cell whose centre lies in the first
            // board square is moved onto that square's centre, and because both grids step by w1
            // the other cells line up too. Example: board centre (225, 45) and piece centre (240,
            // 60) give a shift of (-15, -15).
            BoardSquare fixedBoardSquare = squares.get(0);
            for (PieceSquare p : cellList) {
                if (fixedBoardSquare.getRect().contains(p.getRect().centerX(), (int) p.getRect().centerY())) {
                    fixedPieceSquare = p;
                    break;
                }
            }
            if (fixedPieceSquare != null) {
                translate((fixedBoardSquare.getRect().centerX() - fixedPieceSquare.getRect().centerX()),
                        (fixedBoardSquare.getRect().centerY() - fixedPieceSquare.getRect().centerY()));
            }
        }

        /**
         * Frees every board cell tagged with this id; for a piece still in the tray no cell
         * matches and nothing changes.
         */
        public void pickUp(Board board) {
            for (BoardSquare t : board.getCellList()) {
                if (t.getPieceId() == id) {
                    t.setPieceId(-1);
                }
            }
        }

        /**
         * Moves the cell rects and the outline by the same amount so hit tests, placement and
         * drawing stay in step.
         */
        public void translate(float dx, float dy) {
            matrix.setTranslate(dx, dy);

            RectF rectF;
            for (Square t : cellList) {
                rectF = t.getRect();
                // Offsets the existing RectF in place; setRect then stores the same object again.
                rectF.offset(dx, dy);
                t.setRect(rectF);
            }
            outPath.transform(matrix);
        }

        public void draw(Canvas canvas) {
            canvas.drawPath(outPath, fillPaint);
            canvas.drawPath(outPath, strokePaint);
        }

        public Path getOutPath() {
            return outPath;
        }

        public void setOutPath(Path outPath) {
            this.outPath = outPath;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public List<PieceSquare> getCellList() {
            return cellList;
        }

        public void setCellList(List<PieceSquare> cellList) {
            this.cellList = cellList;
        }

        /**
         * Turns the piece 90 degrees about its bounding-box centre by mapping each cell's two
         * corners and rebuilding the outline from the new rects.
         */
        public void rotate() {
            degree += 90;
            PointF p = getCenter();
            // Positive degrees turn clockwise on screen: with centre (90, 135), the corner (0, 0)
            // maps to (225, 45).
            matrix.setRotate(90, p.x, p.y);
            // Four floats per cell, the left-top and right-bottom corners, for four cells.
            float[] p4 = new float[16];

            RectF rectF;
            for (int i = 0; i < cellList.size(); i++) {
                rectF = cellList.get(i).getRect();
                p4[i * 4 + 0] = rectF.left;
                p4[i * 4 + 1] = rectF.top;
                p4[i * 4 + 2] = rectF.right;
                p4[i * 4 + 3] = rectF.bottom;

            }
            matrix.mapPoints(p4);
            for (int i = 0; i < 4; i++) {
                cellList.get(i).setRect(new RectF(
                        p4[i * 4 + 0],
                        p4[i * 4 + 1],
                        p4[i * 4 + 2],
                        p4[i * 4 + 3]));
            }

            // 重新计算outPath
            this.outPath = new Path();
            for (Square t : cellList) {
                Path p1 = new Path();
                p1.addRect(t.getRect(), Path.Direction.CW);
                outPath.op(p1, Path.Op.UNION);
            }
        }

        /**
         * Mirrors the piece in place: the x-coordinates are negated about x = 0, then the piece is
         * shifted back so its centre returns to where it was.
         */
        public void flip() {
            flip = 1 - flip;
            // This matrix negates x and leaves y unchanged, i.e. a mirror across the line x = 0.
            matrix.setValues(new float[]{
                    -1, 0, 0,
                    0, 1, 0,
                    0, 0, 1,});
            float[] p4 = new float[16];

            RectF rectF;
            for (int i = 0; i < cellList.size(); i++) {
                rectF = cellList.get(i).getRect();
                p4[i * 4 + 0] = rectF.left;
                p4[i * 4 + 1] = rectF.top;
                p4[i * 4 + 2] = rectF.right;
                p4[i * 4 + 3] = rectF.bottom;

            }
            matrix.mapPoints(p4);
            for (int i = 0; i < 4; i++) {
                cellList.get(i).setRect(new RectF(
                        p4[i * 4 + 0],
                        p4[i * 4 + 1],
                        p4[i * 4 + 2],
                        p4[i * 4 + 3]));
            }
            // 重新计算out_path
            this.outPath = new Path();
            for (Square t : cellList) {
                Path p1 = new Path();
                p1.addRect(t.getRect(), Path.Direction.CW);
                outPath.op(p1, Path.Op.UNION);
            }
            // Runs after the outline is rebuilt so the shift moves both cells and outline.
            // Example: bounds 0 to 180 (centre 90) mirror to -180 to 0 (centre -90); shifting by
            // 180 restores 0 to 180.
            this.translate(-getCenter().x * 2, 0);
        }
    }
}
