/*
 * Runs a drag-and-drop tiling puzzle in which 36 identical nine-cell pieces must cover a stepped
 * board of 324 unit cells. The fragment builds a GameView in code, stretches it over its
 * constraint layout and initialises it after layout, because every size is derived from the view
 * width. Touches pick the topmost piece, drag it, shade a landing preview and, on release, snap it
 * into free cells. Board and piece cells share an id field in which -1 means empty. The rotate
 * button and the reset menu item act on the view's selected piece or its whole state, and a fully
 * covered board shows a banner and disables touch.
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

public class ShapeMonumentFragment extends Fragment {
    private static final String TAG = "ShapeMonumentFragment";
    private boolean debug = false;
    private GameView gameView;
    private FragmentJigsawBinding binding;
    int[] fixedIndexes;
    /**
     * Board cells shaded under the dragged piece as a landing preview, written by GameView's touch
     * handling and drawn in its onDraw; null means no preview.
     */
    private List<BoardSquare> shadowSquares;

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_all, menu);
        menu.findItem(R.id.action_reset).setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.action_reset) {
            // Rebuilds the board and every piece and clears the win state; the rotate button is
            // hidden because no piece is selected afterwards.
            gameView.init();
            binding.btnRotate.setVisibility(View.GONE);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        binding = FragmentJigsawBinding.inflate(getLayoutInflater(), container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.btnRotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gameView.rotate();
            }
        });
        binding.btnRotate.setVisibility(View.GONE);
        binding.btnFlip.setVisibility(View.GONE);
        // The view is created in code rather than inflated, so it needs the id set next before
        // ConstraintSet can address it.
        gameView = new GameView(requireContext());
        gameView.setId(R.id.game_view);
        // Index 1 makes it the second child, so children that come after it draw on top of it.
        binding.constraintLayout.addView(gameView, 1);
        gameView.setPadding(getResources().getDimensionPixelOffset(R.dimen.dp16), getResources().getDimensionPixelOffset(R.dimen.dp16), getResources().getDimensionPixelOffset(R.dimen.dp16), getResources().getDimensionPixelOffset(R.dimen.dp16));
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(binding.constraintLayout);
        constraintSet.connect(gameView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, dpToPx(0));
        constraintSet.connect(gameView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, dpToPx(0));
        constraintSet.connect(gameView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dpToPx(0));
        constraintSet.connect(gameView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dpToPx(0));
        // MATCH_CONSTRAINT together with all four edges tied to the parent makes the view fill the
        // layout.
        constraintSet.constrainHeight(gameView.getId(), ConstraintSet.MATCH_CONSTRAINT);
        constraintSet.constrainWidth(gameView.getId(), ConstraintSet.MATCH_CONSTRAINT);
        constraintSet.applyTo(binding.constraintLayout);
        // Posting defers init until after layout, because init divides the view width by 30 and
        // the width is still zero at this point.
        gameView.post(() -> gameView.init());
    }

    /**
     * Scales by the horizontal dpi over the 160 baseline: an xdpi of 320 gives 2.0, so 16 dp
     * becomes 32 px. Every call here passes 0, which gives zero margins.
     */
    public int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;
        return Math.round(dp * density);
    }

    /**
     * Collects the empty board cells that contain the center of any piece cell. The list is
     * returned only when its size equals the piece's cell count, meaning every piece cell has a
     * free target. Otherwise it returns null, so the caller shows no preview and does not snap.
     * Cells held by another piece are skipped, so any overlap makes the count fall short.
     */
    private List<BoardSquare> findEmptySquaresInBoard(Board board, Piece currentPiece) {
        List<BoardSquare> findSquares = new ArrayList<>();
        for (BoardSquare squareCell : board.getCellList()) {
            for (PieceSquare pieceCell : currentPiece.getCellList()) {
                if (squareCell.getPieceId() == -1) {
                    if (squareCell.in(pieceCell)) {
                        findSquares.add(squareCell);
                    }
                }
            }
        }
        if (findSquares.size() == currentPiece.getCellList().size()) {
            return findSquares;
        }
        return null;
    }

    /**
     * Returns the first piece in list order whose outline contains the point. onDraw paints the
     * list from the end, so index 0 is on top and the topmost piece wins. Returns null when no
     * piece is under the point.
     */
    @Nullable
    public Piece findPiece(List<Piece> list, int x, int y) {
        Piece currentPiece;
        for (int i = 0; i < list.size(); i++) {
            currentPiece = list.get(i);
            if (inPathArea(currentPiece.outPath, x, y)) {
                return currentPiece;
            }
        }
        return null;
    }

    /**
     * Turns the path into a Region clipped to the path's own bounds, because Region.setPath needs
     * a clip, and then tests the integer point against it.
     */
    public boolean inPathArea(Path path, int x, int y) {
        RectF bond = new RectF();
        path.computeBounds(bond, true);//获取路径的边界矩形
        // 设置区域路径和剪辑描述的区域
        Region region = new Region();
        region.setPath(path, new Region((int) bond.left, (int) bond.top, (int) bond.right, (int) bond.bottom));
        return region.contains(x, y);
    }

    private void showWinDialog() {

    }

    /**
     * One unit cell: its rectangle plus the id of the piece that occupies it on the board or owns
     * it in a piece; -1 means empty.
     */
    abstract class Square {
        private RectF rect;
        private int pieceId = -1;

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

    class BoardSquare extends Square {

        /**
         * True when this board cell contains the piece cell's center, with the center truncated to
         * integers first.
         */
        public boolean in(Square pieceSquare) {
            return getRect().contains((int) pieceSquare.getRect().centerX(), (int) pieceSquare.getRect().centerY());
        }
    }

    class PieceSquare extends Square {
    }


    /**
     * Holds the board cells, their union as an outline for drawing, and a region used to hit-test
     * a piece's center.
     */
    class Board {
        private List<BoardSquare> cellList = new ArrayList<>();
        private Path path;
        private Region region;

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

    /**
     * Holds a piece's cells and their union outline in view content coordinates; every move
     * updates both together. The matrix is reused as scratch for each move or rotation, and
     * baseline and centerX position the id label.
     */
    class Piece {
        Matrix matrix = new Matrix();
        private List<PieceSquare> cellList = new ArrayList<>();
        private Path outPath;
        private int id;
        private Paint centerPaint = PaintUtils.createStrokePaint(Color.BLACK, 1);
        private Paint strokePaint = PaintUtils.createStrokePaint(Color.BLACK, 1);
        private float baseline;
        private float centerX;
        private TextPaint numPaint;
        private Paint fillPaint;
        private int degree = 0;

        public Piece() {
        }

        public float getBaseline() {
            return baseline;
        }

        public void setBaseline(float baseline) {
            this.baseline = baseline;
        }

        public float getCenterX() {
            return centerX;
        }

        public void setCenterX(float centerX) {
            this.centerX = centerX;
        }

        public TextPaint getNumPaint() {
            return numPaint;
        }

        public void setNumPaint(TextPaint numPaint) {
            this.numPaint = numPaint;
        }

        /**
         * Center of the outline's bounds, used as the rotation pivot and to test whether the piece
         * is over the board.
         */
        public PointF getCenter() {
            RectF rect = new RectF();
            outPath.computeBounds(rect, true);
            return new PointF(rect.centerX(), rect.centerY());
        }

        public Paint getFillPaint() {
            return fillPaint;
        }

        public void setFillPaint(Paint fillPaint) {
            this.fillPaint = fillPaint;
        }

        /**
         * Claims the given cells with this piece's id, then snaps into place. It finds the piece
         * cell whose center lies in the first given board cell and translates by the difference of
         * the two centers, so a board center of (100,50) and a piece center of (94,53) give a
         * shift of (6,-3). If no piece cell matches, the cells are still claimed but the piece
         * does not move. The list must not be empty, because get(0) is read.
         */
        public void putInBoard(@NonNull List<BoardSquare> squares) {
            for (BoardSquare boardSquare : squares) {
                boardSquare.setPieceId(id);
            }
            BoardSquare fixedBoardSquare = squares.get(0);
            PieceSquare fixedPieceSquare = null;
            for (PieceSquare pieceSquare : cellList) {
                if (fixedBoardSquare.getRect().contains(pieceSquare.getRect().centerX(), (int) (pieceSquare.getRect().centerY()))) {
                    fixedPieceSquare = pieceSquare;
                    break;
                }
            }
            if (fixedPieceSquare != null) {
                translate(fixedBoardSquare.getRect().centerX() - fixedPieceSquare.getRect().centerX(), fixedBoardSquare.getRect().centerY() - fixedPieceSquare.getRect().centerY());
            }
        }

        /**
         * Frees every board cell that carries this piece's id, so the spot it held becomes
         * available again.
         */
        public void pickUp(Board board) {
            for (BoardSquare boardSquare : board.getCellList()) {
                if (boardSquare.getPieceId() == id) {
                    boardSquare.setPieceId(-1);
                }
            }
        }

        /**
         * Moves by a delta, not to a position. setTranslate replaces the matrix on each call, so
         * no earlier move is applied twice. Cell rects are offset and the outline is transformed
         * in place, then the label anchor is recomputed from the new bounds.
         */
        public void translate(float dx, float dy) {
            matrix.setTranslate(dx, dy);
            for (Square pieceSquare : cellList) {
                pieceSquare.getRect().offset(dx, dy);
            }
            outPath.transform(matrix);
            RectF bounds = new RectF();
            outPath.computeBounds(bounds, true);
            baseline = PaintUtils.getBaselineY(bounds, numPaint);
            centerX = bounds.centerX();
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
         * Turns the piece 90 degrees about its bounds center and recolors it by its number of
         * quarter turns: 90 gives colors[1], 180 gives colors[2], 270 gives colors[3] and 360
         * gives colors[0]. For each cell, only the top-left and bottom-right corners are mapped,
         * and the outline is then rebuilt as a union of the new rects.
         */
        public void rotate() {
            degree += 90;
            if (degree / 90 % 4 == 1) {
                fillPaint.setColor(gameView.colors[1]);
            } else if (degree / 90 % 4 == 0) {
                fillPaint.setColor(gameView.colors[0]);
            } else if (degree / 90 % 4 == 2) {
                fillPaint.setColor(gameView.colors[2]);
            } else {
                fillPaint.setColor(gameView.colors[3]);
            }
            PointF center = getCenter();
            matrix.setRotate(90, center.x, center.y);
            // Room for 9 cells times 4 coordinates; the write-back loop below is fixed at 9, which
            // matches every piece that initPieces builds.
            float[] floatPoints = new float[36];
            for (int i = 0; i < cellList.size(); i++) {
                RectF rect = cellList.get(i).getRect();
                floatPoints[i * 4] = rect.left;
                floatPoints[i * 4 + 1] = rect.top;
                floatPoints[i * 4 + 2] = rect.right;
                floatPoints[i * 4 + 3] = rect.bottom;
            }
            matrix.mapPoints(floatPoints);
            for (int i = 0; i < 9; i++) {
                cellList.get(i).setRect(new RectF(floatPoints[i * 4], floatPoints[i * 4 + 1], floatPoints[i * 4 + 2], floatPoints[i * 4 + 3]));
            }
            outPath = new Path();
            for (Square pieceSquare : cellList) {
                Path flakePath = new Path();
                flakePath.addRect(pieceSquare.getRect(), Path.Direction.CW);
                outPath.op(flakePath, Path.Op.UNION);
            }
            RectF bounds = new RectF();
            outPath.computeBounds(bounds, true);
            baseline = PaintUtils.getBaselineY(bounds, numPaint);
            centerX = bounds.centerX();
        }
    }


    /**
     * Draws and drives the puzzle with all geometry in content coordinates: padding is applied to
     * the canvas in onDraw and subtracted from touch points in onTouchEvent.
     */
    class GameView extends View {
        private boolean initialized = false;
        private boolean win = false;
        private Board board;
        private List<Piece> pieces;
        private Paint boardCellLine;
        private Paint boardOutLine;
        private Paint fillShadowPaint;
        private Paint selectPieceOutLine;
        Piece currentPiece;
        private Paint centerPaint;
        private Rect winRectMask;
        private Paint winMaskFillPaint;
        /**
         * Orientation colors indexed by quarter-turn count; set at the start of init, before
         * initPieces reads colors[0].
         */
        private int[] colors = new int[4];
        private TextPaint winTextPaint;
        /**
         * One fifth of a cell. Finger movement is tracked on this finer grid, so the preview is
         * recomputed only when the finger crosses a step and not on every move event.
         */
        private float stepY;
        private int moveIndexX;
        private int moveIndexY;
        float lastX;
        float lastY;
        private float stepX;
        private TextPaint numPaint;

        public GameView(Context context) {
            super(context);
        }

        /**
         * Must run after layout, because the content width is split into 30 cell units. A width of
         * 1080 with 48 px padding gives 984/30 = 32.8 px per cell and a step of 6.56 px. numPaint
         * is created before initPieces, since createPiece hands it to every piece.
         */
        public void init() {
            colors[0] = Color.parseColor("#FFCB00");
            colors[1] = Color.parseColor("#D3EC00");
            colors[2] = Color.parseColor("#A0E7FF");
            colors[3] = Color.parseColor("#FF9999");
            float widthUnit = (getWidth() - getPaddingLeft() - getPaddingLeft()) / 30f;
            stepY = stepX = widthUnit / 5f;
            fillShadowPaint = PaintUtils.createFillPaint(Color.BLACK);
            boardCellLine = PaintUtils.createStrokePaint(ContextCompat.getColor(getContext(),R.color.gray), getResources().getDimensionPixelOffset(R.dimen.dp1));
            boardOutLine = PaintUtils.createStrokePaint(ContextCompat.getColor(getContext(),R.color.black), getResources().getDimensionPixelOffset(R.dimen.dp3));
            selectPieceOutLine = PaintUtils.createStrokePaint(ContextCompat.getColor(getContext(),R.color.black), getResources().getDimensionPixelOffset(R.dimen.dp2));
            centerPaint = PaintUtils.createStrokePaint(Color.BLACK, 1);
            // Win banner band spanning the full width, from 40% to 60% of the view height.
            winRectMask = new Rect(0, (int) (getHeight() * 0.8f / 2), getWidth(), (int) (getHeight() * 0.8f / 2 + getHeight() * 0.2f));
            winTextPaint = PaintUtils.createTextPaint(ContextCompat.getColor(getContext(),R.color.orange), Paint.Align.CENTER, getWidth() * 0.15f);
            winMaskFillPaint = PaintUtils.createFillPaint(ContextCompat.getColor(getContext(),R.color.black_transparent));
            numPaint = PaintUtils.createTextPaint(ContextCompat.getColor(getContext(),R.color.black), Paint.Align.CENTER, widthUnit * 0.75f);
            currentPiece = null;
            board = initBoard(widthUnit);
            pieces = new ArrayList<>();
            pieces.addAll(initPieces(widthUnit));
            // The template cells span x 0..5 and y 0..3 units; shifting them by (12,24) puts every
            // piece at x 12..17 and y 24..27, below the 18-unit-high board. All 36 pieces start
            // stacked on that spot.
            for (int i = 0; i < 36; i++) {
                pieces.get(i).translate(12 * widthUnit, 24 * widthUnit);
            }
            initialized = true;
            win = false;
            setEnabled(true);//触动事件的开关
            invalidate();
        }

        /**
         * Builds 18 rows of unit cells centred in a 30-unit width. Rows 0 to 5 hold 6 cells from
         * x=12, rows 6 to 11 hold 18 cells from x=6, and rows 12 to 17 hold 30 cells from x=0.
         * That gives 36+108+180 = 324 cells, exactly the 36 pieces of 9 cells each. For example,
         * row 7 with j=0 gives the unit rect (6,7)-(7,8).
         */
        private Board initBoard(float widthUnit) {
            Board board = new Board();
            int[] squareRows = {6, 6, 6, 6, 6, 6, 18, 18, 18, 18, 18, 18, 30, 30, 30, 30, 30, 30};
            int[] paddingWidth = {12, 12, 12, 12, 12, 12, 6, 6, 6, 6, 6, 6, 0, 0, 0, 0, 0, 0};
            for (int i = 0; i < 18; i++) {
                int paddingLeft = paddingWidth[i];
                for (int j = 0; j < squareRows[i]; j++) {
                    BoardSquare boardSquare = new BoardSquare();
                    boardSquare.setPieceId(-1);
                    boardSquare.setRect(new RectF((paddingLeft + j) * widthUnit, i * widthUnit, (paddingLeft + j + 1) * widthUnit, (i + 1) * widthUnit));
                    board.getCellList().add(boardSquare);
                }
            }
            Path outPath = new Path();
            for (Square square : board.cellList) {
                Path flakePath = new Path();
                flakePath.addRect(square.getRect(), Path.Direction.CW);
                outPath.op(flakePath, Path.Op.UNION);//将一区域与另一区域进行组合 可以选择合并相交叉的部位
            }
            board.setPath(outPath);
            board.region = new Region();//通过区域表识无界整数坐标默认构造一个空区域(0,0)(0,0).
            RectF bounds = new RectF();
            outPath.computeBounds(bounds, true);//获取路径的边界矩形
            // 设置区域路径和剪辑描述的区域
            board.region.setPath(outPath, new Region((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom));
            return board;
        }

        /**
         * Builds 36 pieces with ids 1 to 36, using pre-increment, so no id equals the -1 empty
         * marker. The pairs are (x,y) unit offsets forming one cell, then three, then five: a
         * stepped triangle. All pieces share this shape and colors[0].
         */
        private List<Piece> initPieces(float widthUnit) {
            List<Piece> pieces = new ArrayList<>();
            for (int num = 0; num < 36; ) {
                int[] squares = new int[]{2, 0, 1, 1, 2, 1, 3, 1, 0, 2, 1, 2, 2, 2, 3, 2, 4, 2};
                pieces.add(createPiece(squares, ++num, widthUnit, colors[0]));
            }
            return pieces;
        }

        /**
         * squares holds x,y pairs, so it yields length/2 cells. The outline is the union of the
         * cell rects, and the view's shared numPaint gives label metrics that match the drawing.
         */
        private Piece createPiece(int[] squares, int id, float widthUnit, int color) {
            Piece piece = new Piece();
            piece.setId(id);
            for (int i = 0; i < squares.length / 2; i++) {
                float x = squares[i * 2] * widthUnit;
                float y = squares[i * 2 + 1] * widthUnit;
                piece.getCellList().add(createSquare(id, widthUnit, x, y));
            }
            Path outPath = new Path();
            for (Square square : piece.cellList) {
                Path flakePath = new Path();
                flakePath.addRect(square.getRect(), Path.Direction.CW);
                outPath.op(flakePath, Path.Op.UNION);
            }
            piece.setOutPath(outPath);
            piece.setFillPaint(PaintUtils.createFillPaint(color));
            piece.setNumPaint(numPaint);
            return piece;

        }

        private PieceSquare createSquare(int id, float widthUnit, float x, float y) {
            PieceSquare pieceSquare = new PieceSquare();
            pieceSquare.setPieceId(id);
            pieceSquare.setRect(new RectF(x, y, x + widthUnit, y + widthUnit));
            return pieceSquare;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (!initialized) {
                return;
            }
            canvas.drawColor(Color.WHITE);
            canvas.save();

            canvas.translate(getPaddingLeft(), getPaddingTop());
            if (shadowSquares != null) {
                for (BoardSquare boardSquare : shadowSquares) {
                    canvas.drawRect(boardSquare.getRect(), fillShadowPaint);
                }
            }
            for (Square square : board.cellList) {
                canvas.drawRect(square.getRect(), boardCellLine);
            }
            canvas.drawPath(board.getPath(), boardOutLine);
            for (int i = pieces.size() - 1; i >= 0; i--) {
                pieces.get(i).draw(canvas);
                canvas.drawText(String.valueOf(pieces.get(i).id), pieces.get(i).centerX, pieces.get(i).baseline, numPaint);
            }
            if (currentPiece != null) {
                canvas.drawPath(currentPiece.getOutPath(), selectPieceOutLine);
                currentPiece.draw(canvas);
                canvas.drawText(String.valueOf(currentPiece.id), currentPiece.centerX, currentPiece.baseline, numPaint);
            }
            canvas.restore();
            if (win) {
                canvas.drawRect(winRectMask, winMaskFillPaint);
                float baseline = PaintUtils.getBaselineY(winRectMask, winTextPaint);
                canvas.drawText("Good", winRectMask.centerX(), baseline, winTextPaint);
            }
        }

        @Override
        public boolean performClick() {
            return super.performClick();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!isEnabled()) {
                return true;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX() - getPaddingLeft();
                    lastY = event.getY() - getPaddingTop();
                    // With padding removed, these coordinates match the piece geometry.
                    currentPiece = findPiece(pieces, (int) lastX, (int) lastY);
                    moveIndexX = (int) (lastX / stepX);
                    moveIndexY = (int) (lastY / stepY);
                    if (currentPiece != null) {
                        toFront(currentPiece);
                        // Picking up frees the piece's board cells, so it can be dropped again
                        // anywhere, including its old place.
                        currentPiece.pickUp(board);
                        int fillColor = currentPiece.getFillPaint().getColor();
                        // The preview takes the piece color at alpha 100 out of 255.
                        fillShadowPaint.setColor(Color.argb(100, Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor)));
                        binding.btnRotate.setVisibility(View.VISIBLE);
                    } else {
                        binding.btnRotate.setVisibility(View.GONE);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (currentPiece != null) {
                        // lastX already has padding removed, so subtracting padding again leaves
                        // the raw finger movement. A raw x moving from 300 to 310 with 48 px
                        // padding gives lastX 252 and dx = 310-252-48 = 10.
                        float dx = (event.getX() - lastX) - getPaddingLeft();
                        float dy = (event.getY() - lastY) - getPaddingTop();
                        currentPiece.translate(dx, dy);
                        lastX = event.getX() - getPaddingLeft();
                        lastY = event.getY() - getPaddingTop();
                        int curX = (int) (lastX / stepX);
                        int curY = (int) (lastY / stepY);
                        // With a 6.56 px step, moving from x 252 to 258 stays in step 38 and is
                        // skipped, while 259 enters step 39 and refreshes the preview.
                        if (curX != moveIndexX || curY != moveIndexY) {
                            moveIndexX = curX;
                            moveIndexY = curY;
                            PointF center = currentPiece.getCenter();
                            // The preview is refreshed only while the piece center is over the
                            // board; otherwise the previous preview stays until release.
                            if (board.region.contains((int) center.x, (int) center.y)) {
                                Log.d(TAG, "find triangle " + moveIndexX + " " + moveIndexY);
                                shadowSquares = findEmptySquaresInBoard(board, currentPiece);
                                Log.d(TAG, "shadowSquares == null " + (shadowSquares == null));
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    performClick();
                    if (currentPiece != null) {
                        PointF center = currentPiece.getCenter();
                        // On release over the board, the fit is recomputed. A full fit snaps the
                        // piece and clears the preview, and a partial fit leaves null. A piece
                        // released off the board stays where it was dropped.
                        if (board.region.contains((int) center.x, (int) center.y)) {
                            shadowSquares = findEmptySquaresInBoard(board, currentPiece);
                            if (shadowSquares != null) {
                                currentPiece.putInBoard(shadowSquares);
                                shadowSquares = null;
                            }
                        } else {
                            shadowSquares = null;
                        }
                    }
                    // Runs on every release, even when no piece is selected.
                    if (verifyWin()) {
                        showWinDialog();
                        binding.btnRotate.setVisibility(View.GONE);
                        win = true;
                        // Touch stays off until init enables the view again.
                        setEnabled(false);
                    }
                    break;
            }
            invalidate();
            return true;
        }


        /**
         * Index 0 is the top for both hit-testing and drawing, so the selected piece is moved
         * there.
         */
        private void toFront(Piece piece) {
            pieces.remove(piece);
            pieces.add(0, piece);
        }

        /**
         * Wins when no board cell is -1; with 324 cells and 36 pieces of 9 cells, this needs every
         * piece placed.
         */
        private boolean verifyWin() {
            for (BoardSquare boardSquare : board.getCellList()) {
                if (boardSquare.getPieceId() == -1) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Frees the piece's cells before rotating and does not place it again, so a rotated piece
         * stays off the board until it is dragged and released. Does nothing when no piece is
         * selected.
         */
        public void rotate() {
            if (currentPiece != null) {
                currentPiece.pickUp(board);
                currentPiece.rotate();
                invalidate();
            }
        }
    }
}
