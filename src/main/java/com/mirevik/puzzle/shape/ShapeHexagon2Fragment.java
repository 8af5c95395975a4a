/*
 * Runs a tiling puzzle: a board of 54 triangular cells, each with a vertical edge and pointing
 * left or right, must be covered by twelve coloured pieces made of the same triangles. All sizes
 * come from the view width, so the custom GameView is added to the layout and initialised only
 * after it has been laid out. Pressing picks the front-most piece and frees its board cells.
 * Dragging moves it and previews matching free cells, and releasing snaps it in if every triangle
 * lands on a free cell of the same direction. Board cells hold the owning piece id, or -1 when
 * empty, and the game is won once none is empty.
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
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.mirevik.business.PaintUtils;
import com.mirevik.puzzle.R;
import com.mirevik.puzzle.databinding.FragmentJigsawBinding;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Owns the view binding and the GameView, and routes the reset menu item and the rotate and flip
 * buttons to it.
 */
public class ShapeHexagon2Fragment extends Fragment {

    private final static String TAG = ShapeHexagon2Fragment.class.getSimpleName();
    private FragmentJigsawBinding binding;
    /**
     * Board cells the selected piece would fill if dropped now; drawn as a translucent fill under
     * everything else, and null when the piece does not fit.
     */
    private List<BoardTriangle> shadowTriangles;
    /**
     * When true, the centroid of every board cell and piece triangle is drawn as a small circle,
     * to check hit testing by eye.
     */
    private boolean debug = false;

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_all, menu);

        menu.findItem(R.id.action_reset).setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_reset) {
            gameView.init();
            binding.btnRotate.setVisibility(View.GONE);
            binding.btnFlip.setVisibility(View.GONE);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        // Without this the fragment gets no onCreateOptionsMenu or onOptionsItemSelected calls.
        setHasOptionsMenu(true);
        binding = FragmentJigsawBinding.inflate(getLayoutInflater(), container, false);
        return binding.getRoot();

    }

    /**
     * Created in onViewCreated; the menu and button handlers assume it exists and has been
     * initialised.
     */
    private GameView gameView;

    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.btnRotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gameView.rotate();
            }
        });
        // Buttons start hidden and are only shown while a piece is selected, because rotate and
        // flip do nothing without one.
        binding.btnRotate.setVisibility(View.GONE);

        binding.btnFlip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gameView.flip();
            }
        });
        binding.btnFlip.setVisibility(View.GONE);

        gameView = new GameView(requireContext());
        gameView.setId(R.id.game_view);
        // Inserted at child index 1 rather than appended, so children after that index keep their
        // place in the default drawing order.
        binding.constraintLayout.addView(gameView, 1);
        int otherWh = getResources().getDimensionPixelOffset(R.dimen.dp80);
        int padding = getResources().getDimensionPixelOffset(R.dimen.dp16);
        // The padding is honoured by GameView itself: it draws in a canvas shifted by the left and
        // top padding and subtracts the same amounts from touch coordinates.
        gameView.setPadding(padding, padding, padding, padding);
        // Pins all four edges to the parent with zero margins and MATCH_CONSTRAINT sizes, so the
        // game view fills the layout.
        ConstraintSet set = new ConstraintSet();
        set.clone(binding.constraintLayout);
        set.connect(gameView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, dpToPx(0));
        set.connect(gameView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, dpToPx(0));
        set.connect(gameView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dpToPx(0));
        set.connect(gameView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dpToPx(0));
        set.constrainHeight(gameView.getId(), ConstraintSet.MATCH_CONSTRAINT);
        set.constrainWidth(gameView.getId(), ConstraintSet.MATCH_CONSTRAINT);
        set.applyTo(binding.constraintLayout);

        // Deferred with post so init runs after layout; before that getWidth and getHeight return
        // 0 and every size derived from them would be zero.
        gameView.post(new Runnable() {
            @Override
            public void run() {
                gameView.init();
            }
        });
    }

    /**
     * dp to px
     */
    public int dpToPx(int dp) {
        // Scales by the horizontal dpi over the 160 dpi baseline, for example 16 dp at 320 xdpi
        // gives 32 px; the only calls here pass 0.
        return Math.round(dp * (getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Holds all game state and geometry in content coordinates, that is relative to the padded
     * area, and handles drawing and touch input.
     */
    class GameView extends View {

        /**
         * The piece being dragged or last selected; null when nothing is selected, in which case
         * rotate and flip are ignored.
         */
        Piece currentPiece;
        /**
         * Size of the coarse grid, a tenth of a cell altitude, used in onTouchEvent to recompute
         * the drop preview only when the finger crosses into a new grid square.
         */
        private float stepX;
        private float stepY;
        /**
         * Guards onDraw, which may run before init has created the board, pieces and paints.
         */
        private boolean initialized = false;

        public GameView(Context context) {
            super(context);
        }

        /**
         * Sizes everything from the content width: for a width of 800, side (a triangle's altitude
         * and the column pitch) is 100, height (a triangle's edge) is about 115.5, and left is
         * 100, which centres the six-column board. The same call serves for the first start and
         * for reset, and it clears the selection and the win state.
         */
        public void init() {
            float width = (getWidth() - getPaddingLeft() - getPaddingRight());
            float side = width / 8f;
            float height = (float) (2 * side / Math.sqrt(3));
            // 开始的x坐标
            float left = (width - 6 * side) / 2;
            stepX = stepY = side / 10;
            fillShadowPaint = PaintUtils.createFillPaint(Color.BLACK);
            boardCellLine = PaintUtils.createStrokePaint(ContextCompat.getColor(getContext(), R.color.gray), getResources().getDimensionPixelOffset(R.dimen.dp1));
            boardOutLine = PaintUtils.createStrokePaint(ContextCompat.getColor(getContext(), R.color.black), getResources().getDimensionPixelOffset(R.dimen.dp3));
            selectPieceOutLine = PaintUtils.createStrokePaint(ContextCompat.getColor(getContext(), R.color.black), getResources().getDimensionPixelOffset(R.dimen.dp2));

            centerPaint = PaintUtils.createStrokePaint(Color.BLACK, 1);
            // Win banner: a full-width band from 40% to 60% of the view height, in view
            // coordinates rather than padded ones.
            winRectMask = new Rect(0, (int) (getHeight() * 0.8f / 2), getWidth(), (int) (getHeight() * 0.8f / 2 + getHeight() * 0.2f));
            winTextPaint = PaintUtils.createTextPaint(ContextCompat.getColor(getContext(), R.color.orange), Paint.Align.CENTER, getWidth() * 0.15f);
            winMaskFillPaint = PaintUtils.createFillPaint(ContextCompat.getColor(getContext(), R.color.black_transparent));

            currentPiece = null;
            // Board cells are built at absolute content positions, whereas pieces are built near
            // the origin and then moved.
            board = initBoard(side, left);
            pieces = new ArrayList<>();
            pieces.addAll(initPieces(side));

            // Spreads the pieces in a row just under the board: its lowest row reaches 12·side/√3,
            // which equals 6·height, so with width 800 the twelve pieces start 50 px apart at y ≈
            // 693.
            float w = getWidth() - getPaddingRight() - getPaddingLeft();
            float step = (w - 2 * side) / pieces.size();
            for (int i = 0; i < pieces.size(); i++) {
                pieces.get(i).translate(i * step, height * 6);
            }
            // Only now may onDraw and the touch handler use the board and pieces.
            initialized = true;
            win = false;
            // Re-enabled because a win disables the view, which makes onTouchEvent ignore input.
            setEnabled(true);
            invalidate();
        }

        private Board board;
        private List<Piece> pieces;

        // 初始化棋盘
        private Board initBoard(float side, float left) {
            Board board = new Board();

            // Eleven rows of 2, 4, seven times 6, then 4 and 2 cells make 54 cells, the same as
            // the triangles of all pieces together; left_cell moves the short rows inward by whole
            // columns so they sit centred above and below the wide ones.
            int[] cells = new int[]{2, 4, 6, 6, 6, 6, 6, 6, 6, 4, 2};
            int[] dirs = new int[]{0, 0, 0, 1, 0, 1, 0, 1, 0, 0, 0};// 方向 0-左 1-右
            int[] left_cell = new int[]{2, 1, 0, 0, 0, 0, 0, 0, 0, 1, 2};// 左边有几个空位置
            for (int row = 0; row < cells.length; row++) {
                int dir = dirs[row];
                int startX = left_cell[row];
                for (int col = 0; col < cells[row]; col++) {
                    BoardTriangle triangle = new BoardTriangle();
                    // height here is the altitude, which is also the horizontal column pitch; the
                    // edge length is altitude·2/√3.
                    triangle.setHeight(side);
                    triangle.setSide((float) (side * 2 / Math.sqrt(3)));

                    // The points array starts out filled with nulls, so every slot needs a PointF
                    // before set can be called on it.
                    for (int i = 0; i < triangle.getPoints().length; i++) {
                        triangle.getPoints()[i] = new PointF();
                    }

                    if (dir == 0) {
                        if (col % 2 == 0) {// 正三角形
                            // Each row spans y from row to row+2 in units of side/sqrt(3), so
                            // neighbouring rows overlap by half an edge. A left-pointing cell has
                            // its apex at the column's x and its vertical edge one altitude to the
                            // right.
                            triangle.getPoints()[0].set(left + col * side + startX * side, (float) ((row + 1) * side / Math.sqrt(3)));
                            triangle.getPoints()[1].set(left + col * side + startX * side + side, (float) ((row) * side / Math.sqrt(3)));
                            triangle.getPoints()[2].set(left + col * side + startX * side + side, (float) ((row + 2) * side / Math.sqrt(3)));
                            triangle.setDirection(0);
                        } else {// 倒三角形
                            // Right-pointing cell: apex one altitude to the right of the column's
                            // x, vertical edge at the column's x, using the same three y levels as
                            // the left-pointing case.
                            triangle.getPoints()[0].set(left + (col + 1) * side + startX * side, (float) ((row + 1) * side / Math.sqrt(3)));
                            triangle.getPoints()[1].set(left + (col) * side + startX * side, (float) ((row) * side / Math.sqrt(3)));
                            triangle.getPoints()[2].set(left + (col) * side + startX * side, (float) ((row + 2) * side / Math.sqrt(3)));
                            triangle.setDirection(1);
                        }
                    } else {
                        // In rows where dirs is 1 the pattern starts with a right-pointing cell,
                        // so the two cases swap between even and odd columns.
                        if (col % 2 == 0) {// 倒三角形
                            triangle.getPoints()[0].set(left + (col + 1) * side + startX * side, (float) ((row + 1) * side / Math.sqrt(3)));
                            triangle.getPoints()[1].set(left + (col) * side + startX * side, (float) ((row) * side / Math.sqrt(3)));
                            triangle.getPoints()[2].set(left + (col) * side + startX * side, (float) ((row + 2) * side / Math.sqrt(3)));
                            triangle.setDirection(1);
                        } else {// 正三角形
                            triangle.getPoints()[0].set(left + col * side + startX * side, (float) ((row + 1) * side / Math.sqrt(3)));
                            triangle.getPoints()[1].set(left + col * side + startX * side + side, (float) ((row) * side / Math.sqrt(3)));
                            triangle.getPoints()[2].set(left + col * side + startX * side + side, (float) ((row + 2) * side / Math.sqrt(3)));
                            triangle.setDirection(0);
                        }
                    }
                    // The centroid lies strictly inside the cell, which is why BoardTriangle.in
                    // tests piece centroids against cell regions.
                    triangle.setCenterX((triangle.getPoints()[0].x + triangle.getPoints()[1].x + triangle.getPoints()[2].x) / 3);
                    triangle.setCenterY((triangle.getPoints()[0].y + triangle.getPoints()[1].y + triangle.getPoints()[2].y) / 3);

                    Path path = new Path();
                    path.moveTo(triangle.getPoints()[0].x, triangle.getPoints()[0].y);
                    path.lineTo(triangle.getPoints()[1].x, triangle.getPoints()[1].y);
                    path.lineTo(triangle.getPoints()[2].x, triangle.getPoints()[2].y);
                    path.close();
                    triangle.setPath(path);
                    triangle.setPieceId(-1);
                    // A Region needs a clip; the path bounds truncated to whole pixels serve, and
                    // the resulting region is what in and putInBoard test points against.
                    RectF rectF = new RectF();
                    path.computeBounds(rectF, true);
                    triangle.region = new Region();
                    triangle.region.setPath(path, new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));

                    board.getCellList().add(triangle);
                }
            }
            // The union of all cells gives the outer outline drawn in thick stroke and the region
            // used to decide whether a piece's centre is over the board.
            Path path = new Path();
            for (Triangle triangle : board.cellList) {
                path.op(triangle.getPath(), Path.Op.UNION);
            }
            board.setPath(path);
            board.region = new Region();
            RectF rectF = new RectF();
            path.computeBounds(rectF, true);
            board.region.setPath(path, new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));
            return board;
        }

        // 初始化碎片
        private List<Piece> initPieces(float side) {
            // Six pieces of six triangles and six of three triangles give 36 + 18 = 54 triangles,
            // exactly one per board cell, which is what lets verifyWin end the game.
            List<Piece> pieces = new ArrayList<>();
            pieces.add(createPiece(new int[]{0, 0, 0, 1, 1, 0, 0, 1, 1, 1, 2, 1, 0, 2, 2, 1, 2, 3}, 1, side, Color.parseColor("#FFF300")));

            pieces.add(createPiece(new int[]{1, 0, 0, 0, 0, 1, 1, 1, 1}, 2, side, Color.parseColor("#FFAE00")));
            pieces.add(createPiece(new int[]{1, 0, 0, 0, 0, 1, 1, 1, 1}, 3, side, Color.parseColor("#FF8C00")));
            pieces.add(createPiece(new int[]{1, 0, 0, 0, 0, 1, 1, 1, 1, 0, 1, 2, 1, 1, 3, 0, 1, 4}, 4, side, Color.parseColor("#FF3E00")));
            pieces.add(createPiece(new int[]{1, 0, 0, 0, 0, 1, 1, 1, 1}, 5, side, Color.parseColor("#FF0000")));
            pieces.add(createPiece(new int[]{1, 0, 0, 0, 0, 1, 1, 1, 1}, 6, side, Color.parseColor("#EE00C7")));
            pieces.add(createPiece(new int[]{1, 0, 0, 0, 0, 1, 1, 1, 1}, 7, side, Color.parseColor("#8F00D2")));

            pieces.add(createPiece(new int[]{0, 1, 0, 1, 1, 1, 1, 0, 2, 0, 1, 2, 0, 0, 3, 1, 1, 3}, 8, side, Color.parseColor("#001DAA")));

            pieces.add(createPiece(new int[]{1, 0, 0, 0, 0, 1, 1, 1, 1}, 9, side, Color.parseColor("#0057C4")));

            pieces.add(createPiece(new int[]{1, 0, 0, 0, 0, 1, 1, 0, 2, 0, 0, 3, 1, 1, 3, 1, 0, 4}, 10, side, Color.parseColor("#00D4F0")));
            pieces.add(createPiece(new int[]{0, 0, 0, 1, 1, 0, 1, 0, 1, 0, 1, 1, 0, 0, 2, 1, 1, 2}, 11, side, Color.parseColor("#00DA45")));
            pieces.add(createPiece(new int[]{1, 0, 0, 0, 0, 1, 1, 0, 2, 0, 0, 3, 1, 0, 4, 0, 0, 5}, 12, side, Color.parseColor("#85C700")));
            return pieces;
        }

        /**
         * 创建棋子，shape 每三个数为一个三角形：方向、x 格、y 格
         */
        private Piece createPiece(int[] shape, int id, float side, int color) {
            // The id is stored on the piece and on each of its triangles; board cells take the
            // same id in putInBoard and give it back to -1 in pickUp.
            Piece piece = new Piece();
            piece.setId(id);
            for (int i = 0; i < shape.length / 3; i++) {
                // Same lattice as the board: the column index steps one altitude in x and the row
                // index steps half an edge (side/√3) in y. For example, the triple 1, 2, 3 is a
                // right-pointing triangle at x = 2·side, y = 3·side/√3.
                float x = shape[3 * i + 1] * side;
                float y = (float) (shape[3 * i + 2] * side / Math.sqrt(3.0));
                int dir = shape[3 * i];
                piece.getCellList().add(createTriangle(id, dir, side, x, y));
            }
            // The union of the piece's triangles is its outline, which is filled, stroked,
            // hit-tested and used for the piece's centre.
            Path path = new Path();
            for (Triangle triangle : piece.cellList) {
                path.op(triangle.getPath(), Path.Op.UNION);
            }
            piece.setOutPath(path);
            piece.setFillPaint(PaintUtils.createFillPaint(color));
            return piece;
        }

        /**
         * 创建三角形
         */
        private PieceTriangle createTriangle(int pieceId, int dir, float side, float x, float y) {
            // Vertices follow the same layout as board cells of the same direction, so a piece
            // triangle can line up exactly with a cell.
            PieceTriangle triangle = new PieceTriangle();
            triangle.setHeight(side);
            triangle.setSide((float) (side * 2 / Math.sqrt(3)));
            triangle.setDirection(dir);
            triangle.setPieceId(pieceId);
            PointF[] pointFList = new PointF[3];
            for (int i = 0; i < pointFList.length; i++) {
                pointFList[i] = new PointF();
            }
            if (dir == 0) {// 正三角形
                pointFList[0].set(x, y + (float) (side / Math.sqrt(3)));
                pointFList[1].set(x + side, y);
                pointFList[2].set(x + side, y + (float) (2 * side / Math.sqrt(3)));
                // The centroid of a left-pointing triangle is two thirds of the altitude right of
                // the apex, at the apex's y; it is truncated to whole pixels here and recomputed
                // in translate.
                triangle.setCenterX((int) (pointFList[0].x + 2 * side / 3));
                triangle.setCenterY((int) (pointFList[0].y));
            } else {// 倒三角形
                pointFList[0].set(x + side, y + (float) (side / Math.sqrt(3)));
                pointFList[1].set(x, y);
                pointFList[2].set(x, y + (float) (2 * side / Math.sqrt(3)));
                // For a right-pointing triangle the centroid is one third of the altitude right of
                // the vertical edge.
                triangle.setCenterX((int) (pointFList[1].x + side / 3));
                triangle.setCenterY((int) (pointFList[0].y));
            }
            triangle.setPoints(pointFList);

            Path path = new Path();
            path.moveTo(triangle.getPoints()[0].x, triangle.getPoints()[0].y);
            path.lineTo(triangle.getPoints()[1].x, triangle.getPoints()[1].y);
            path.lineTo(triangle.getPoints()[2].x, triangle.getPoints()[2].y);
            path.close();
            triangle.setPath(path);
            return triangle;
        }

        /**
         * Set on the release that fills the last cell; it shows the banner and is only cleared by
         * init.
         */
        private boolean win = false;

        @Override
        protected void onDraw(@NonNull Canvas canvas) {
            super.onDraw(canvas);
            // Draw order runs bottom to top: drop preview, cell grid, board outline, then pieces.
            if(initialized) {
                canvas.drawColor(Color.WHITE);
                canvas.save();
                // Shifts into content coordinates, the same frame in which all geometry is stored.
                canvas.translate(getPaddingLeft(), getPaddingTop());
                if (shadowTriangles != null) {
                    for (BoardTriangle triangle : shadowTriangles) {
                        canvas.drawPath(triangle.getPath(), fillShadowPaint);
                    }
                }

                for (Triangle triangle : board.cellList) {
                    canvas.drawPath(triangle.path, boardCellLine);
                    if (debug) {
                        canvas.drawCircle(triangle.centerX, triangle.centerY, 4, centerPaint);
                    }
                }
                canvas.drawPath(board.getPath(), boardOutLine);

                // Drawn from the back of the list to the front, so index 0, where toFront puts the
                // selected piece, is painted last and appears on top.
                for (int i = pieces.size() - 1; i >= 0; i--) {
                    Piece p = pieces.get(i);
                    p.draw(canvas);
                }
                // The thick outline is stroked before the fill, so the fill covers its inner half
                // and only a rim outside the piece stays visible.
                if (currentPiece != null) {
                    canvas.drawPath(currentPiece.getOutPath(), selectPieceOutLine);
                    currentPiece.draw(canvas);
                }
                // Restored first so the win band is placed in full-view coordinates and is not
                // shifted by the padding.
                canvas.restore();
                if (win) {
                    canvas.drawRect(winRectMask, winMaskFillPaint);
                    float baselineY = PaintUtils.getBaselineY(winRectMask, winTextPaint);
                    canvas.drawText("Good", winRectMask.centerX(), baselineY, winTextPaint);
                }
            }
        }

        @Override
        public boolean performClick() {
            return super.performClick();
        }

        /**
         * Grid square of the last pointer position, in steps of stepX and stepY; the preview is
         * only recomputed when this changes.
         */
        private int moveIndexX;
        private int moveIndexY;

        /**
         * Last pointer position in content coordinates; drag deltas are measured from here.
         */
        float lastX;
        float lastY;

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // After a win the view is disabled, and touches are consumed but ignored.
            if (!isEnabled()) {
                return true;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX() - getPaddingLeft();
                    lastY = event.getY() - getPaddingTop();
                    // findPiece checks pieces front to back, so when pieces overlap the one drawn
                    // on top is picked.
                    currentPiece = findPiece(pieces, (int) lastX, (int) lastY);
                    moveIndexX = (int) (lastX / stepX);
                    moveIndexY = (int) (lastY / stepY);

                    if (currentPiece != null) {
                        toFront(currentPiece);
                        // Frees the cells this piece held, so a placed piece can be lifted and
                        // placed again and verifyWin no longer counts those cells.
                        currentPiece.pickUp(board);
                        int color = currentPiece.getFillPaint().getColor();
                        // The preview uses the piece's colour at alpha 100 of 255, so the board
                        // lines stay visible through it.
                        int transparentColor = Color.argb(100, Color.red(color), Color.green(color), Color.blue(color));
                        fillShadowPaint.setColor(transparentColor);

                            binding.btnRotate.setVisibility(View.VISIBLE);
                            binding.btnFlip.setVisibility(View.VISIBLE);

                    } else {
                            binding.btnRotate.setVisibility(View.GONE);
                            binding.btnFlip.setVisibility(View.GONE);

                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (currentPiece != null) {
                        // Both the new position and lastX are in content coordinates, so the
                        // padding cancels out of the delta.
                        float dx = event.getX() - lastX - getPaddingLeft();
                        float dy = event.getY() - lastY - getPaddingTop();
                        currentPiece.translate(dx, dy);

                        lastX = event.getX() - getPaddingLeft();
                        lastY = event.getY() - getPaddingTop();
                        int newMoveIndexX = (int) (lastX / stepX);
                        int newMoveIndexY = (int) (lastY / stepY);
                        // Rebuilding the preview walks every cell for every triangle of the piece,
                        // so this runs only when the pointer enters a new grid square and the
                        // piece's centre is over the board.
                        if (newMoveIndexX != moveIndexX || newMoveIndexY != moveIndexY) {
                            moveIndexX = newMoveIndexX;
                            moveIndexY = newMoveIndexY;
                            PointF pointF = currentPiece.getCenter();
                            if (board.region.contains((int) pointF.x, (int) pointF.y)) {
                                Log.d(TAG, "find triangle " + moveIndexX + " " + moveIndexY);
                                shadowTriangles = findEmptyTriangleInBoard(board, currentPiece);
                                Log.d(TAG, "shadowTriangles == null " + (shadowTriangles == null));
                            }
                        }
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    // Reported as a click, as required when onTouchEvent is overridden, so
                    // accessibility services see the tap.
                    performClick();
                    if (currentPiece != null) {
                        PointF pointF = currentPiece.getCenter();
                        // Dropping needs the centre of the piece's bounding box inside the board;
                        // if not every triangle finds a free matching cell, the piece stays where
                        // it was released and remains selected.
                        if (board.region.contains((int) pointF.x, (int) pointF.y)) {
                            // 在框内
                            shadowTriangles = findEmptyTriangleInBoard(board, currentPiece);
                            if (shadowTriangles != null) {
                                currentPiece.putInBoard(shadowTriangles);
                                currentPiece = null;
                                shadowTriangles = null;

                                    binding.btnRotate.setVisibility(View.GONE);
                                    binding.btnFlip.setVisibility(View.GONE);

                            }
                        } else {
                            // Released off the board: only the preview is cleared and the piece
                            // stays selected where it lies.
                            shadowTriangles = null;
                        }
                    }
                    // Checked on every release, so a drop that fills the last free cell ends the
                    // game at once.
                    if (verifyWin()) {
                        setEnabled(false);
                        win = true;
                        showWinDialog();
                    }
                    break;
            }
            invalidate();
            return true;
        }

        /**
         * The piece list doubles as the z-order, front first, which both onDraw and findPiece rely
         * on.
         */
        private void toFront(Piece piece) {
            pieces.remove(piece);
            pieces.add(0, piece);
        }

        /**
         * True only when no board cell holds -1; with 54 cells and 54 piece triangles that means
         * every piece is placed.
         */
        private boolean verifyWin() {
            for (BoardTriangle boardTriangle : board.getCellList()) {
                if (boardTriangle.getPieceId() == -1) {
                    return false;
                }
            }
            return true;
        }

        private TextPaint winTextPaint;
        private Paint winMaskFillPaint;
        private Paint fillShadowPaint;
        private Paint boardCellLine;
        private Paint boardOutLine;
        private Paint selectPieceOutLine;
        private Rect winRectMask;
        private Paint centerPaint;

        /**
         * Only acts on the selected piece; the rotation is about the piece's own centre, so it
         * stays where it is on screen.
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


    /**
     * For each board cell, checks every triangle of the piece; a free cell is collected when it
     * contains that triangle's centroid and points the same way. The list is returned only if it
     * has exactly as many cells as the piece has triangles, so a six-triangle piece with one
     * triangle over a taken cell finds five and gets null.
     */
    private List<BoardTriangle> findEmptyTriangleInBoard(Board board, Piece piece) {
        List<BoardTriangle> list = new ArrayList<>();
        for (BoardTriangle boardTriangle : board.getCellList()) {
            for (PieceTriangle pieceTriangle : piece.getCellList()) {
                if (boardTriangle.getPieceId() == -1 && boardTriangle.in(pieceTriangle)) {
                    list.add(boardTriangle);
                }
            }
        }
        if (list.size() == piece.getCellList().size()) {
            return list;
        }
        return null;
    }


    /**
     * Holds the 54 cells in row order, from top to bottom and left to right, together with their
     * union outline and region, which is built once in initBoard.
     */
    class Board {
        private List<BoardTriangle> cellList = new ArrayList<>();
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

        private Path path;

        public List<BoardTriangle> getCellList() {
            return cellList;
        }

        public void setCellList(List<BoardTriangle> cellList) {
            this.cellList = cellList;
        }

        public boolean enten(Piece piece) {
            for (Triangle triangle : cellList) {

            }
            return false;
        }
    }

    /**
     * A piece keeps its triangles and outline as absolute paths and moves them in place; there is
     * no separate offset or pose, and every transform is applied to the paths, vertices and
     * centroids.
     */
    class Piece {
        /**
         * One matrix reused by translate, rotate and flip, and each of them overwrites it before
         * use.
         */
        Matrix matrix = new Matrix();
        private int id;
        private List<PieceTriangle> cellList = new ArrayList<>();
        private Path outPath;
        private Paint fillPaint;
        private Paint centerPaint = PaintUtils.createStrokePaint(Color.BLACK, 1);
        private Paint strokePaint = PaintUtils.createStrokePaint(Color.BLACK, 1);

        /**
         * Centre of the outline's bounding box, not of its area; it is used as the pivot for
         * rotation and as the point tested against the board region.
         */
        public PointF getCenter() {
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
         * Claims the matched cells, then snaps the piece: it finds the triangle whose centroid
         * lies in the first matched cell and moves the whole piece by the gap between their
         * centroids. Because every triangle shares the lattice, aligning one aligns them all.
         */
        public void putInBoard(List<BoardTriangle> boardTriangles) {
            for (BoardTriangle triangle : boardTriangles) {
                triangle.setPieceId(id);
            }

            BoardTriangle boardTriangle = boardTriangles.get(0);
            PieceTriangle pieceTriangle = null;
            for (PieceTriangle triangle : cellList) {
                if (boardTriangle.getRegion().contains((int) triangle.getCenterX(), (int) triangle.getCenterY())) {
                    pieceTriangle = triangle;
                    break;
                }
            }
            if (pieceTriangle != null) {
                translate(boardTriangle.getCenterX() - pieceTriangle.getCenterX(), boardTriangle.getCenterY() - pieceTriangle.getCenterY());
            }
        }

        /**
         * Walks the whole board, since the piece does not remember which cells it holds.
         */
        public void pickUp(Board board) {
            for (BoardTriangle triangle : board.getCellList()) {
                if (triangle.getPieceId() == id) {
                    triangle.setPieceId(-1);
                }
            }
        }

        /**
         * setTranslate replaces whatever rotate or flip left in the shared matrix; the vertices
         * are offset directly rather than mapped.
         */
        public void translate(float dx, float dy) {
            matrix.setTranslate(dx, dy);
            for (Triangle triangle : cellList) {
                triangle.getPath().transform(matrix);
                for (PointF pointF : triangle.points) {
                    pointF.offset(dx, dy);
                }
                // Centroids are truncated to whole pixels here, but are kept as floats in rotate
                // and flip.
                triangle.centerX = (int) ((triangle.points[0].x + triangle.points[1].x + triangle.points[2].x) / 3);
                triangle.centerY = (int) ((triangle.points[0].y + triangle.points[1].y + triangle.points[2].y) / 3);
            }
            outPath.transform(matrix);
        }

        /**
         * The fill and the thin black stroke both use the union outline, so the inner edges
         * between triangles are not drawn.
         */
        public void draw(Canvas canvas) {
            canvas.drawPath(outPath, fillPaint);
            if (debug) {
                for (Triangle triangle : cellList) {
                    canvas.drawCircle(triangle.centerX, triangle.centerY, 4, centerPaint);
                }
            }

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

        public List<PieceTriangle> getCellList() {
            return cellList;
        }

        public void setCellList(List<PieceTriangle> cellList) {
            this.cellList = cellList;
        }

        /**
         * A 60-degree turn maps an equilateral triangle with a vertical edge onto one with a
         * vertical edge pointing the other way, so each direction is toggled to keep
         * BoardTriangle.in matching.
         */
        public void rotate() {
            PointF pointF = getCenter();
            matrix.setRotate(60, pointF.x, pointF.y);
            for (Triangle triangle : cellList) {
                triangle.getPath().transform(matrix);
                triangle.setDirection(1 - triangle.getDirection());
                // Vertices are packed into x,y pairs because Matrix.mapPoints works on a flat
                // float array.
                float[] points =new float[triangle.points.length * 2];
                for(int i = 0; i < triangle.points.length; i++) {
                    PointF point = triangle.points[i];
                    points[i * 2] = point.x;
                    points[i * 2 + 1] = point.y;
                }
                Log.d(TAG, Arrays.toString(points));
                matrix.mapPoints(points);
                Log.d(TAG, Arrays.toString(points));
                for(int i = 0; i < triangle.points.length; i++) {
                    PointF point = triangle.points[i];
                    point.set(points[i * 2], points[i * 2 + 1]);
                }

                triangle.centerX = (triangle.points[0].x + triangle.points[1].x + triangle.points[2].x) / 3;
                triangle.centerY = (triangle.points[0].y + triangle.points[1].y + triangle.points[2].y) / 3;
            }
            outPath.transform(matrix);
        }

        /**
         * Mirrors about the line x = 0, which also turns each left-pointing triangle into a
         * right-pointing one and the reverse.
         */
        public void flip() {
            float[] values = new float[9];
            values[0] = -1;
            values[1] = 0;
            values[2] = 0;

            values[3] = 0;
            values[4] = 1;
            values[5] = 0;

            values[6] = 0;
            values[7] = 0;
            values[8] = 1;
            matrix.setValues(values);
            for (Triangle triangle : cellList) {
                triangle.getPath().transform(matrix);
                triangle.setDirection(1 - triangle.getDirection());
                float[] points =new float[triangle.points.length * 2];
                for(int i = 0; i < triangle.points.length; i++) {
                    PointF point = triangle.points[i];
                    points[i * 2] = point.x;
                    points[i * 2 + 1] = point.y;
                }
                Log.d(TAG, Arrays.toString(points));
                matrix.mapPoints(points);
                Log.d(TAG, Arrays.toString(points));
                for(int i = 0; i < triangle.points.length; i++) {
                    PointF point = triangle.points[i];
                    point.set(points[i * 2], points[i * 2 + 1]);
                }

                triangle.centerX = (triangle.points[0].x + triangle.points[1].x + triangle.points[2].x) / 3;
                triangle.centerY = (triangle.points[0].y + triangle.points[1].y + triangle.points[2].y) / 3;
            }
            outPath.transform(matrix);

            // The mirror sends a centre at x = 300 to x = -300; moving by -2 times that new x,
            // that is +600, brings it back to 300, so the piece is mirrored in place.
            translate(- 2 * getCenter().x, 0);
        }
    }

    /**
     * Geometry shared by board cells and piece triangles: three vertices, their centroid, a closed
     * path through them, and the id of the owning piece.
     */
    abstract class Triangle {
        // 边长
        private float side;
        // 高
        private float height;
        // 方向 0-左 1-右
        private int direction = 0;
        private PointF[] points = new PointF[3];
        private float centerX;
        private float centerY;
        private Path path;
        /**
         * For board cells this is the id of the piece covering the cell, or -1 when empty; piece
         * triangles carry their own piece's id.
         */
        private int pieceId = -1;

        public int getDirection() {
            return direction;
        }

        public void setDirection(int direction) {
            this.direction = direction;
        }

        public float getSide() {
            return side;
        }

        public void setSide(float side) {
            this.side = side;
        }

        public float getHeight() {
            return height;
        }

        public void setHeight(float height) {
            this.height = height;
        }

        public PointF[] getPoints() {
            return points;
        }

        public void setPoints(PointF[] points) {
            this.points = points;
        }

        public Path getPath() {
            return path;
        }

        public void setPath(Path path) {
            this.path = path;
        }

        public float getCenterX() {
            return centerX;
        }

        public void setCenterX(float centerX) {
            this.centerX = centerX;
        }

        public float getCenterY() {
            return centerY;
        }

        public void setCenterY(float centerY) {
            this.centerY = centerY;
        }

        public int getPieceId() {
            return pieceId;
        }

        public void setPieceId(int pieceId) {
            this.pieceId = pieceId;
        }
    }

    class PieceTriangle extends Triangle {

    }

    /**
     * Adds a pixel region to the cell, so point-in-triangle tests become region lookups.
     */
    class BoardTriangle extends Triangle {
        private Region region;

        public Region getRegion() {
            return region;
        }

        public void setRegion(Region region) {
            this.region = region;
        }

        /**
         * Matches when this cell contains the other triangle's centroid, truncated to whole
         * pixels, and both point the same way. On the shared lattice the centroid alone could fall
         * in a neighbour's corner after a loose drop, and the direction check rejects that case.
         */
        public boolean in(Triangle triangle) {
            return region.contains((int) triangle.centerX, (int) triangle.centerY) && getDirection() == triangle.getDirection();
        }
    }


    /**
     * Returns the first piece in list order whose outline contains the point, or null; with the
     * list kept front first, that is the top-most piece.
     */
    public Piece findPiece(List<Piece> pieces, int x, int y) {
        for (Piece p : pieces) {
            if (inPathArea(p.outPath, x, y)) {
                return p;
            }
        }
        return null;
    }

    /**
     * Builds a fresh region for each test, clipped to the path's bounds truncated to whole pixels,
     * so a point on the right or bottom fractional edge may be missed.
     */
    public boolean inPathArea(Path path, int x, int y) {
        RectF rectF = new RectF();
        path.computeBounds(rectF, true);
        Region region = new Region();
        region.setPath(path, new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));
        return region.contains(x, y);
    }


    private void showWinDialog() {

    }
}
