/*
 * Runs a triangle-tiling puzzle: a custom view draws a board of 114 triangular cells and 19
 * coloured six-triangle pieces, which the user drags, turns by 60 degrees and mirrors. A drag
 * moves the selected piece. While the piece's bounding-box centre is over the board, the view
 * searches for empty cells that match every one of the piece's triangles and shades them as a
 * shadow. On release a full match snaps the piece onto those cells and stamps them with the piece
 * id, and the game is won once no cell is left at -1. All geometry scales from the view width, so
 * setup waits until layout has run.
 */
package com.mirevik.puzzle.shape;

import android.annotation.SuppressLint;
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.mirevik.business.PaintUtils;
import com.mirevik.puzzle.R;
import com.mirevik.puzzle.databinding.FragmentJigsawBinding;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Owns the view binding and the game view. The menu and button callbacks reach gameView, so they
 * depend on onViewCreated having created it.
 */
public class ShapeDiamondFragment extends Fragment {
    private static final String TAG = ShapeDiamondFragment.class.getSimpleName();
    /**
     * Set in onCreateView and also read by GameView's touch handling to show or hide the rotate
     * and flip buttons.
     */
    private FragmentJigsawBinding binding;
    private GameView gameView;

    /**
     * When true, onDraw and Piece.draw mark every triangle centre with a small circle. These
     * centres are the values the fit search and the snap logic compare.
     */
    private boolean debug = false;


    public ShapeDiamondFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_all, menu);
        menu.findItem(R.id.action_reset).setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Reset calls init, which rebuilds the board and all pieces and scatters them again. It
        // also clears currentPiece, so the buttons that act on a selected piece are hidden.
        if(item.getItemId() == R.id.action_reset){
            gameView.init();
            binding.btnRotate.setVisibility(View.GONE);
            binding.btnFlip.setVisibility(View.GONE);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call, the menu callbacks above never run for this fragment.
        setHasOptionsMenu(true);
        binding = FragmentJigsawBinding.inflate(getLayoutInflater(),container,false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both buttons forward to the game view, which does nothing unless a piece is selected.
        // They stay hidden until an ACTION_DOWN lands on a piece.
        View btn = binding.btnRotate;
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gameView.rotate();
            }
        });
        btn.setVisibility(View.GONE);

        btn = binding.btnFlip;
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gameView.flip();
            }
        });
        btn.setVisibility(View.GONE);

        // The view is created in code and inserted at child index 1 of the constraint layout,
        // which fixes its place in the children's drawing order.
        gameView = new GameView(requireContext());
        gameView.setId(R.id.game_view);
        binding.constraintLayout.addView(gameView, 1);
        int size = getResources().getDimensionPixelOffset(R.dimen.dp80);
        int padding = getResources().getDimensionPixelOffset(R.dimen.dp16);
        gameView.setPadding(padding, padding, padding, padding);
        // Pins all four edges to the parent with zero margins and MATCH_CONSTRAINT in both
        // directions, so the game view fills the layout.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(binding.constraintLayout);
        constraintSet.connect(gameView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, dpToPx(0));
        constraintSet.connect(gameView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, dpToPx(0));
        constraintSet.connect(gameView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dpToPx(0));
        constraintSet.connect(gameView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dpToPx(0));
        constraintSet.constrainHeight(gameView.getId(), ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        constraintSet.constrainWidth(gameView.getId(), ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);

        constraintSet.applyTo(binding.constraintLayout);

        // init is deferred with post so that it runs after layout, when getWidth and getHeight
        // hold real sizes. Run earlier, it would build every shape from a zero width.
        gameView.post(new Runnable() {
            @Override
            public void run() {
                gameView.init();
            }
        });
    }

    /**
     * Scales by the physical horizontal dpi over the 160 baseline and rounds. For example, 10 dp
     * at xdpi 320 gives 20 px. Every call here passes 0, which always yields 0.
     */
    public int dpToPx(int dp){
        return Math.round(dp * (getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Empty board cells where the dragged piece would fit, drawn under the grid lines in the
     * piece's translucent colour. It is null when there is no full fit.
     */
    private List<BoardTriangle> shadowTriangles;

    /**
     * Works in content coordinates: onDraw shifts the canvas by the padding, and every touch
     * position has the padding subtracted, so shapes and touches share one space.
     */
    class GameView extends View {
        /**
         * The last touch position in content coordinates. Each ACTION_MOVE turns it into a delta
         * for the dragged piece.
         */
        float lastX;
        float lastY;
        /**
         * The piece hit by the latest ACTION_DOWN, or null. rotate and flip act on it.
         */
        Piece currentPiece;
        private Paint selectPieceOutLine;
        /**
         * onDraw paints nothing until init has created the paints, the board and the pieces.
         */
        private boolean initialized = false;
        private boolean win = false;

        /**
         * Ordered topmost first: findPiece scans from index 0, and onDraw paints from the end so
         * that index 0 lands on top.
         */
        private List<Piece> pieces;
        private Board board;

        private Paint boardOutLine;
        private Paint boardCellLine;
        private Paint fillShadowPaint;
        private TextPaint winTextPaint;
        private Paint winMaskFillPaint;
        /**
         * A full-width band that onDraw darkens behind the win text.
         */
        private Rect winRectMask;

        public GameView(Context context) {
            super(context);
        }

        /**
         * Derives the cell width from the content width over 10, because the widest board row
         * holds 10 cells starting at column 0. For example, a width of 1080 with 48 px padding
         * gives 984, so side is 98.4 and stepX is 9.84. It then rebuilds all state, so it also
         * serves as the reset.
         */
        public void init() {
            int boardWidth = getWidth() - getPaddingLeft() - getPaddingLeft();
            float side = boardWidth / 10f;
            float height = (float) (side / Math.sqrt(3));
            // A finer grid, one tenth of a cell, for throttling: the shadow search runs again only
            // when the finger crosses into a new square of this grid.
            stepX = side / 10;
            stepY = stepX;

            fillShadowPaint = PaintUtils.createFillPaint(Color.BLACK);

            boardCellLine = PaintUtils.createStrokePaint(ContextCompat.getColor(getContext(),
                    R.color.gray), getResources().getDimensionPixelOffset(R.dimen.dp1));
            boardOutLine = PaintUtils.createStrokePaint(ContextCompat.getColor(getContext(),
                    R.color.black), getResources().getDimensionPixelOffset(R.dimen.dp3));
            selectPieceOutLine = PaintUtils.createStrokePaint(ContextCompat.getColor(getContext(),
                    R.color.black), getResources().getDimensionPixelOffset(R.dimen.dp2));
            centerPaint = PaintUtils.createStrokePaint(Color.BLACK, 1f);

            // The band runs from 40% to 60% of the view height. For example, a height of 2000
            // gives top 800 and bottom 1200.
            winRectMask = new Rect(0, (int) (getHeight() * 0.8f /2f),
                    (getWidth()), (int) (getHeight() * 0.8f /2f + getHeight() * 0.2f));
            // The win text is sized at 15% of the view width.
            winTextPaint = PaintUtils.createTextPaint(ContextCompat.getColor(getContext(), R.color.orange),
                    Paint.Align.CENTER, getWidth() * 0.15f);
            winMaskFillPaint = PaintUtils.createFillPaint(ContextCompat.getColor(getContext(),
                    R.color.black_transparent));

            currentPiece = null;

            // A fresh board and a fresh piece list are built on every call, so earlier placements
            // and occupied cells are discarded.
            board = initBoard(side);
            pieces = new ArrayList<>();
            pieces.addAll(initPieces(side));
            // The count of 19 matches the pieces initPieces builds. Each piece shifts right by a
            // random 0 to 7 columns and down by 16 row units of side/√3. That is the board's full
            // height (row 14 spans units 14 to 16), so the pieces start just below the board and
            // may overlap one another.
            for(int i = 0 ; i < 19; i++){
                pieces.get(i).translate(
                        (int) (new Random().nextInt(8) * side),
                        (int) (side / Math.sqrt(3) * 16));
            }

            initialized = true;
            win = false;
            setEnabled(true);
            invalidate();
        }

        /**
         * Builds 15 rows of triangles. Row r fills the vertical band from r·u to (r+2)·u, where u
         * = side/√3, so neighbouring rows overlap by one unit and their triangles interlock. The
         * counts give 6·3 + 8·3 + 10·3 + 8·3 + 6·3 = 114 cells, exactly the area of 19
         * six-triangle pieces.
         */
        private Board initBoard(float side) {
            Board board = new Board();

            // Row widths and left offsets are symmetric. Row 0 has 6 cells from column 2, and row
            // 6 has 10 cells from column 0, so every row is centred within 10 columns.
            int[] cells = {6, 6, 6, 8, 8, 8, 10, 10, 10, 8, 8, 8, 6, 6, 6};
            // Gives the direction of even columns in each row: in a 0 row, even columns get
            // direction 0 and odd columns direction 1, and a 1 row swaps them.
            int[] triangleDirection = {0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0};
            int[] startColsIndex = {2, 2, 2, 1, 1, 1, 0, 0, 0, 1, 1, 1, 2, 2, 2};

            for (int row = 0; row < 15; row++) {
                int direction = triangleDirection[row];
                // starting column offset of this row
                int col0 = startColsIndex[row];
                for (int col = 0; col < cells[row]; col++) {
                    BoardTriangle triangle = new BoardTriangle();
                    // Each triangle is equilateral with its altitude along x equal to one column
                    // width, so its edge is 2·side/√3.
                    triangle.setHeight(side);
                    triangle.setSide((float) (side * 2 / Math.sqrt(3)));
                    // The Triangle field starts as an array of three nulls, so each point has to
                    // be created before set can be called on it.
                    for (int i = 0; i < triangle.getPoints().length; i++) {
                        triangle.getPoints()[i] = new PointF();
                    }
                    // Direction 0 puts point 0 alone on the left at mid-height and points 1 and 2
                    // on a vertical right edge; direction 1 mirrors this. For example, with side
                    // 100, row 0 and col0 2, column 0 gives (200, 57.7), (300, 0) and (300,
                    // 115.5).
                    if (direction == 0) {
                        if (col % 2 == 0) {
                            triangle.getPoints()[0].set(
                                    col0 * side + col * side,
                                    (row + 1) * (float) (side / Math.sqrt(3)));
                            triangle.getPoints()[1].set(
                                    col0 * side + col * side + side,
                                    row * (float) (side / Math.sqrt(3)));
                            triangle.getPoints()[2].set(
                                    col0 * side + col * side + side,
                                    (row + 2) * (float) (side / Math.sqrt(3)));
                            triangle.setDirection(0);
                        } else {
                            triangle.getPoints()[0].set(
                                    side + col * side + col0 * side,
                                    (row + 1) * (float) (side / Math.sqrt(3)));
                            triangle.getPoints()[1].set(
                                    col0 * side + col * side,
                                    row * (float) (side / Math.sqrt(3)));
                            triangle.getPoints()[2].set(
                                    col0 * side + col * side,
                                    (row + 2) * (float) (side / Math.sqrt(3)));
                            triangle.setDirection(1);
                        }
                    } else {
                        if (col % 2 == 0) {
                            triangle.getPoints()[0].set(
                                    side + col * side + col0 * side,
                                    (row + 1) * (float) (side / Math.sqrt(3)));
                            triangle.getPoints()[1].set(
                                    col0 * side + col * side,
                                    row * (float) (side / Math.sqrt(3)));
                            triangle.getPoints()[2].set(
                                    col0 * side + col * side,
                                    (row + 2) * (float) (side / Math.sqrt(3)));
                            triangle.setDirection(1);
                        } else {
                            triangle.getPoints()[0].set(
                                    col0 * side + col * side,
                                    (row + 1) * (float) (side / Math.sqrt(3)));
                            triangle.getPoints()[1].set(
                                    col0 * side + col * side + side,
                                    row * (float) (side / Math.sqrt(3)));
                            triangle.getPoints()[2].set(
                                    col0 * side + col * side + side,
                                    (row + 2) * (float) (side / Math.sqrt(3)));
                            triangle.setDirection(0);
                        }
                    }
                    // The centroid is the mean of the three points and stays a float. For the
                    // example above it is (266.7, 57.7), which is the spot putInBoard moves a
                    // matching piece triangle onto.
                    triangle.setCenterX(
                            (triangle.getPoints()[0].x + triangle.getPoints()[1].x + triangle.getPoints()[2].x) / 3f);
                    triangle.setCenterY(
                            (triangle.getPoints()[0].y + triangle.getPoints()[1].y + triangle.getPoints()[2].y) / 3f);

                    Path triangleOut = new Path();
                    triangleOut.moveTo(triangle.getPoints()[0].x, triangle.getPoints()[0].y);
                    triangleOut.lineTo(triangle.getPoints()[1].x, triangle.getPoints()[1].y);
                    triangleOut.lineTo(triangle.getPoints()[2].x, triangle.getPoints()[2].y);
                    triangleOut.close();

                    triangle.setPath(triangleOut);

                    // -1 marks the cell as empty. verifyWin and findEmptyTriangleInBoard both
                    // depend on this value.
                    triangle.setPieceId(-1);

                    // Region.setPath needs a clip region, so the path's bounds, truncated to ints,
                    // are used. The resulting region answers the integer point tests in
                    // BoardTriangle.in and putInBoard.
                    RectF rectF = new RectF();
                    triangleOut.computeBounds(rectF, true);
                    triangle.region = new Region();
                    triangle.region.setPath(triangleOut,
                            new Region(
                                    (int) rectF.left,
                                    (int) rectF.top,
                                    (int) rectF.right,
                                    (int) rectF.bottom));

                    board.getCellList().add(triangle);
                }
            }

            // The border is the union of all cell paths. onDraw strokes it thickly, and its region
            // decides whether a piece centre counts as over the board.
            Path boardOut = new Path();
            for (Triangle t : board.cellList) {
                boardOut.op(t.getPath(), Path.Op.UNION);
            }
            board.setPath(boardOut);
            board.region = new Region();
            RectF rectF = new RectF();
            boardOut.computeBounds(rectF, true);
            board.region.setPath(boardOut,
                    new Region(
                            (int) rectF.left,
                            (int) rectF.top,
                            (int) rectF.right,
                            (int) rectF.bottom));
            return board;
        }

        /**
         * stepX and stepY set the throttle grid. moveIndexX and moveIndexY hold the finger's last
         * square on that grid.
         */
        private float stepX;
        private float stepY;
        private int moveIndexX;
        private int moveIndexY;

        /**
         * Builds 19 pieces whose ids 0 to 18 equal their list index. Board cells store these ids,
         * so they must be distinct and must never be -1. The shapes use local coordinates with the
         * origin at the top left.
         */
        private List<Piece> initPieces(float side) {
            List<Piece> pieces = new ArrayList<>();
            // each triple of a shape is {x, y, direction}
            pieces.add(createPiece(new int[]{0, 0, 0, 1, 0, 1, 0, 1, 1, 1, 1, 0, 0, 2, 0, 1, 2, 1}, 0, side,
                    Color.parseColor("#FFF300")));
            pieces.add(createPiece(new int[]{1, 0, 0, 2, 0, 1, 0, 1, 0, 1, 1, 1, 2, 1, 0, 3, 1, 1}, 1, side,
                    Color.parseColor("#FFD000")));
            pieces.add(createPiece(new int[]{1, 0, 1, 1, 1, 0, 2, 1, 1, 0, 2, 0, 1, 2, 1, 1, 3, 0}, 2, side,
                    Color.parseColor("#FFAE00")));

            pieces.add(createPiece(new int[]{1, 0, 0, 2, 0, 1, 0, 1, 0, 1, 1, 1, 0, 2, 1, 1, 2, 0}, 3, side,
                    Color.parseColor("#FF8C00")));
            pieces.add(createPiece(new int[]{1, 0, 1, 0, 1, 1, 1, 1, 0, 0, 2, 0, 1, 2, 1, 1, 3, 0}, 4, side,
                    Color.parseColor("#FF6E00")));

            pieces.add(createPiece(new int[]{1, 0, 0, 2, 0, 1, 0, 1, 0, 1, 1, 1, 0, 2, 1, 0, 3, 0}, 5, side,
                    Color.parseColor("#FF3E00")));
            pieces.add(createPiece(new int[]{0, 0, 0, 1, 0, 1, 1, 1, 0, 2, 1, 1, 2, 2, 0, 2, 3, 1}, 6, side,
                    Color.parseColor("#FF0000")));

            pieces.add(createPiece(new int[]{0, 0, 0, 0, 1, 1, 0, 2, 0, 1, 2, 1, 0, 3, 1, 1, 3, 0}, 7, side,
                    Color.parseColor("#ED005F")));
            pieces.add(createPiece(new int[]{1, 0, 1, 1, 1, 0, 0, 2, 0, 1, 2, 1, 1, 3, 0, 2, 3, 1}, 8, side,
                    Color.parseColor("#EE00C7")));

            pieces.add(createPiece(new int[]{2, 0, 0, 3, 0, 1, 1, 1, 0, 2, 1, 1, 0, 2, 0, 1, 2, 1}, 9, side,
                    Color.parseColor("#8F00D2")));
            pieces.add(createPiece(new int[]{2, 0, 0, 1, 1, 0, 2, 1, 1, 0, 2, 0, 1, 2, 1, 0, 3, 1}, 10, side,
                    Color.parseColor("#7F3C36")));

            pieces.add(createPiece(new int[]{1, 0, 0, 0, 1, 0, 1, 1, 1, 0, 2, 1, 1, 2, 0, 0, 3, 0}, 11, side,
                    Color.parseColor("#001DAA")));

            pieces.add(createPiece(new int[]{1, 0, 1, 0, 1, 1, 1, 1, 0, 2, 1, 1, 0, 2, 0, 1, 2, 1}, 12, side,
                    Color.parseColor("#0057C4")));

            pieces.add(createPiece(new int[]{0, 0, 0, 1, 0, 1, 0, 1, 1, 1, 1, 0, 0, 2, 0, 0, 3, 1}, 13, side,
                    Color.parseColor("#008FDD")));

            pieces.add(createPiece(new int[]{0, 0, 0, 1, 0, 1, 0, 1, 1, 1, 1, 0, 2, 1, 1, 0, 2, 0}, 14, side,
                    Color.parseColor("#00D4F0")));

            pieces.add(createPiece(new int[]{0, 0, 0, 1, 0, 1, 2, 0, 0, 0, 1, 1, 1, 1, 0, 2, 1, 1}, 15, side,
                    Color.parseColor("#00DA45")));

            pieces.add(createPiece(new int[]{0, 0, 1, 1, 0, 0, 2, 0, 1, 0, 1, 0, 1, 1, 1, 2, 1, 0}, 16, side,
                    Color.parseColor("#37C700")));

            pieces.add(createPiece(new int[]{2, 0, 0, 1, 1, 0, 2, 1, 1, 0, 2, 0, 1, 2, 1, 1, 3, 0}, 17, side,
                    Color.parseColor("#85C700")));

            pieces.add(createPiece(new int[]{0, 0, 1, 1, 0, 0, 2, 0, 1, 0, 1, 0, 1, 1, 1, 0, 2, 1}, 18, side,
                    Color.parseColor("#D0EE00")));
            return pieces;
        }

        /**
         * Maps each triple to a left edge of x·side and a top edge of y·side/√3. For example, {1,
         * 2, 1} with side 100 gives left 100, top 115.5 and direction 1. Integer division by 3
         * ignores any trailing values. The union outline drives hit tests, drawing and getCenter,
         * while the cell list keeps the per-triangle paths used for fitting.
         */
        private Piece createPiece(int[] pieceShape, int pieceId, float side,
                                  int color) {
            Piece piece = new Piece();
            piece.setId(pieceId);
            for (int i = 0; i < pieceShape.length / 3; i++) {
                int x = pieceShape[i * 3];
                float top = (float) (pieceShape[i * 3 + 1] * side / Math.sqrt(3));
                float left = x * side;
                int direction = pieceShape[i * 3 + 2];

                PieceTriangle triangle = createTriangle(pieceId, direction, side, left, top);

                piece.getCellList().add(triangle);
            }

            Path pieceOut = new Path();
            for (Triangle t : piece.cellList) {
                pieceOut.op(t.getPath(), Path.Op.UNION);
            }

            piece.setOutPath(pieceOut);
            piece.setFillPaint(PaintUtils.createFillPaint(color));

            return piece;
        }

        /**
         * Uses the same vertex layout as the board cells, so a piece triangle and a cell of equal
         * direction coincide once they are aligned. The centre here is truncated to ints. For
         * direction 0, x is left + 2·side/3, the mean of left, left+side and left+side, and y is
         * top + side/√3.
         */
        private PieceTriangle createTriangle(int pieceId, int direction, float side, float left,
                                             float top) {
            PieceTriangle triangle = new PieceTriangle();
            triangle.setHeight(side);
            triangle.setSide((float) (side * 2 / Math.sqrt(3)));
            triangle.setDirection(direction);
            triangle.setPieceId(pieceId);

            PointF[] triangleOriPoint = new PointF[3];
            for (int i = 0; i < 3; i++) {
                triangleOriPoint[i] = new PointF();
            }
            if (direction == 0) {
                triangleOriPoint[0].set(left, top + (float) (side / Math.sqrt(3)));
                triangleOriPoint[1].set(left + side, top);
                triangleOriPoint[2].set(left + side, top + (float) (side * 2 / Math.sqrt(3)));
                triangle.setCenterX((int) (triangleOriPoint[0].x + side / 3f * 2));
                triangle.setCenterY((int) (triangleOriPoint[0].y));

            } else {
                triangleOriPoint[0].set(left + side, top + (float) (side / Math.sqrt(3)));
                triangleOriPoint[1].set(left, top);
                triangleOriPoint[2].set(left, top + (float) (side * 2 / Math.sqrt(3)));
                triangle.setCenterX((int) (triangleOriPoint[1].x + side / 3f));
                triangle.setCenterY((int) (triangleOriPoint[0].y));
            }
            // The array built above replaces the one the field started with.
            triangle.setPoints(triangleOriPoint);

            Path triangleOut = new Path();
            triangleOut.moveTo(triangle.getPoints()[0].x, triangle.getPoints()[0].y);
            triangleOut.lineTo(triangle.getPoints()[1].x, triangle.getPoints()[1].y);
            triangleOut.lineTo(triangle.getPoints()[2].x, triangle.getPoints()[2].y);
            triangleOut.close();
            triangle.setPath(triangleOut);
            return triangle;
        }

        private Paint centerPaint;
        /**
         * Paints in this order: shadow, cell grid, board border, pieces from back to front, then
         * the selected piece again. The canvas is restored before the win banner, so the banner
         * uses view coordinates across the full width.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if(initialized) {
                canvas.drawColor(Color.WHITE);
                canvas.save();
                canvas.translate(getPaddingLeft(), getPaddingTop());
                if (shadowTriangles != null) {
                    for (BoardTriangle triangle : shadowTriangles) {
                        canvas.drawPath(triangle.getPath(), fillShadowPaint);
                    }
                }

                for (Triangle triangle : board.cellList) {
                    canvas.drawPath(triangle.path, boardCellLine);
                    if (debug)
                        canvas.drawCircle(triangle.centerX, triangle.centerY, 4f, centerPaint);
                }
                canvas.drawPath(board.getPath(), boardOutLine);

                // Reverse order leaves index 0 on top, which matches findPiece's front-to-back
                // search.
                for (int i = pieces.size() - 1; i >= 0; i--) {
                    Piece piece = pieces.get(i);
                    piece.draw(canvas);
                }

                // The 2 dp outline is drawn before the piece is filled again, so the fill covers
                // its inner half and only the outer edge shows around the selected piece.
                if (currentPiece != null) {
                    canvas.drawPath(currentPiece.getOutPath(), selectPieceOutLine);
                    currentPiece.draw(canvas);
                }
                canvas.restore();

                if (win){
                    canvas.drawRect(winRectMask, winMaskFillPaint);
                    int x = winRectMask.centerX();
                    // The text is centred horizontally on the band, and PaintUtils supplies the
                    // baseline for vertical placement.
                    float y = PaintUtils.getBaselineY(winRectMask, winTextPaint);
                    canvas.drawText("Good", x, y, winTextPaint);
                }
            }
        }

        @Override
        public boolean performClick() {
            return super.performClick();
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if(!isEnabled()) return true;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // Touches are converted to content coordinates to match the translated canvas.
                    lastX = event.getX() - getPaddingLeft();
                    lastY = event.getY() - getPaddingTop();
                    currentPiece = findPiece(pieces, (int) lastX, (int) lastY);
                    // The grid square is seeded here, so the first move triggers a search only
                    // after the finger crosses into a new square.
                    moveIndexX = (int) (lastX / stepX);
                    moveIndexY = (int) (lastY / stepY);
                    if (currentPiece != null) {
                        // Moving the piece to index 0 puts it on top for both drawing and hit
                        // tests. pickUp frees the cells it held, so those cells count as empty and
                        // the piece can fit back where it was.
                        toFront(currentPiece);
                        currentPiece.pickUp(board);

                        // The shadow uses the piece's colour at alpha 100 out of 255.
                        int _shadowColor = currentPiece.getFillPaint().getColor();
                        _shadowColor = Color.argb(100, Color.red(_shadowColor),
                                Color.green(_shadowColor),
                                Color.blue(_shadowColor));
                        fillShadowPaint.setColor(_shadowColor);
                        binding.btnRotate.setVisibility(View.VISIBLE);
                        binding.btnFlip.setVisibility(View.VISIBLE);
                    }else {
                        binding.btnRotate.setVisibility(View.GONE);
                        binding.btnFlip.setVisibility(View.GONE);
                    }
                }
                break;
                case MotionEvent.ACTION_MOVE: {
                    if (currentPiece != null) {
                        // The delta is measured against the previous content-space position. lastX
                        // and lastY are updated only after the piece has moved.
                        float dx = event.getX() - lastX - getPaddingLeft();
                        float dy = event.getY() - lastY - getPaddingTop();
                        currentPiece.translate(dx, dy);
                        lastX = event.getX() - getPaddingLeft();
                        lastY = event.getY() - getPaddingTop();
                        int newMoveIndexX = (int) (lastX / stepX);
                        int newMoveIndexY = (int) (lastY / stepY);
                        // Searches only when the quantised position changes, and only while the
                        // piece centre is over the board. Off the board, the previous shadow is
                        // left unchanged.
                        if(newMoveIndexX != moveIndexX || newMoveIndexY != moveIndexY){
                            moveIndexX = newMoveIndexX;
                            moveIndexY = newMoveIndexY;
                            PointF center = currentPiece.getCenter();
                            if (board.region.contains((int) center.x, (int) center.y)) {
                                Log.d(TAG, "find triangle " + moveIndexX + " " + moveIndexY);
                                shadowTriangles = findEmptyTriangleInBoard(board, currentPiece);
                                Log.d(TAG, "shadowTriangles == null " + (shadowTriangles == null));
                            }
                        }
                    }
                }
                break;
                case MotionEvent.ACTION_UP:{
                    performClick();
                    if(currentPiece != null ){
                        PointF center = currentPiece.getCenter();
                        // Snapping requires the centre to be over the board. With a full fit,
                        // putInBoard claims the cells and aligns the piece. Without one, the
                        // search returns null, which clears the shadow, and the piece stays where
                        // it was dropped holding no cells.
                        if(board.region.contains((int)center.x, (int) center.y)) {
                            shadowTriangles = findEmptyTriangleInBoard(board, currentPiece);
                            if(shadowTriangles != null) {
                                currentPiece.putInBoard(shadowTriangles);
                                shadowTriangles = null;
                            }
                        }else {
                            shadowTriangles = null;
                        }
                    }
                    // The win check runs on every ACTION_UP, whether or not a piece was dragged.
                    if(verifyWin()){
                        showWinDialog();
                        binding.btnRotate.setVisibility(View.GONE);
                        binding.btnFlip.setVisibility(View.GONE);
                        win = true;
                        setEnabled(false);
                    }
                }
                break;
            }
            invalidate();
            return true;
        }

        /**
         * Moves the piece to index 0. Pieces that were above it shift down by one.
         */
        private void toFront(Piece piece) {
            pieces.remove(piece);
            pieces.add(0, piece);
        }

        /**
         * Returns true only if every cell holds a piece id other than -1, that is, every cell has
         * been claimed through putInBoard.
         */
        private boolean verifyWin() {

            for(BoardTriangle boardTriangle: board.getCellList()){
                if(boardTriangle.getPieceId() == -1){
                    return false;
                }
            }
            return true;
        }

        /**
         * The piece is picked up first because turning it moves it off its cells. It holds no
         * cells until a later drop snaps it again.
         */
        public void rotate() {
            if(currentPiece != null){
                currentPiece.pickUp(board);
                currentPiece.rotate();
                invalidate();
            }
        }

        /**
         * As with rotate, the piece releases its cells first and claims none until the next drop
         * snaps it.
         */
        public void flip() {
            if(currentPiece != null){
                currentPiece.pickUp(board);
                currentPiece.flip();
                invalidate();
            }
        }
    }

    /**
     * Returns the first piece in list order whose outline contains the point, so the list order
     * decides which of several overlapping pieces is hit. Returns null on an empty list or a miss.
     */
    public Piece findPiece(List<Piece> pieces, int x, int y) {
        for (Piece piece : pieces) {
            if (inPathArea(piece.outPath, x, y)) {
                return piece;
            }
        }
        return null;
    }

    /**
     * Rebuilds a Region from the path on every call, clipped to the path's bounds truncated to
     * ints, then tests the integer point against it.
     */
    public boolean inPathArea(Path path, int x, int y) {
        RectF rectF = new RectF();
        path.computeBounds(rectF, true);
        Region region = new Region();
        region.setPath(path,
                new Region(
                        (int) (rectF.left),
                        (int) (rectF.top),
                        (int) (rectF.right),
                        (int) (rectF.bottom)));
        return region.contains(x, y);
    }

    private void showWinDialog() {
    }

    /**
     * For each empty cell, counts the piece triangles whose truncated centre lies in that cell
     * with the same direction. The list counts as a fit only when the count equals the piece's
     * triangle count. For example, if 5 of 6 triangles land on empty cells and one lands on an
     * occupied cell or off the board, 5 ≠ 6 and the result is null. The cells come out in board
     * order.
     */
    private List<BoardTriangle> findEmptyTriangleInBoard(Board board, Piece currentPiece) {
        List<BoardTriangle> shadowTriangles = new ArrayList<>();
        for (BoardTriangle boardTriangle : board.getCellList()) {
            for (PieceTriangle pieceTriangle : currentPiece.getCellList()) {
                if (boardTriangle.getPieceId() != -1) {
                    continue;
                }
                if (boardTriangle.in(pieceTriangle)) {
                    shadowTriangles.add(boardTriangle);
                }
            }
        }
        return shadowTriangles.size() == currentPiece.getCellList().size() ? shadowTriangles : null;
    }

    /**
     * Holds the cells in the row order initBoard adds them, the union border path, and the
     * border's region.
     */
    class Board {
        private List<BoardTriangle> cellList;
        private Region region;
        private Path path;

        public Board() {
            cellList = new ArrayList<>();
        }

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

        public List<BoardTriangle> getCellList() {
            return cellList;
        }

        public void setCellList(List<BoardTriangle> cellList) {
            this.cellList = cellList;
        }

        public boolean enten(Piece piece) {
            for (Triangle p : cellList) {

            }
            return false;
        }
    }

    /**
     * A piece is a list of triangles plus their union outline. Each transform must be applied to
     * every cell path, every cell point and the outline together.
     */
    class Piece {
        private int id;
        private Path outPath;
        private List<PieceTriangle> cellList;
        private Paint fillPaint;
        private Paint strokePaint;
        private Paint centerPaint;

        /**
         * A scratch matrix shared by translate, rotate and flip. Each overwrites it with a set
         * call before use.
         */
        Matrix matrix = new Matrix();

        /**
         * Returns the centre of the outline's bounding box, not the centroid of its cells. It
         * serves as the over-board test point, the rotation pivot and the reflection axis for
         * flip.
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


        public Piece() {
            this.cellList = new ArrayList<>();
            centerPaint = PaintUtils.createStrokePaint(Color.BLACK, 1f);
            strokePaint = PaintUtils.createStrokePaint(Color.BLACK, 1f);
        }

        /**
         * Marks the matched cells with this id, then aligns the piece. It takes the first matched
         * cell, finds the piece triangle whose centre lies in that cell, and shifts the piece so
         * that centre lands on the cell's centroid. For example, a cell centroid of (266.7, 57.7)
         * and a triangle centre of (262, 60) give a shift of (4.7, -2.3). If no triangle is found,
         * the cells are still marked but the piece is not moved.
         */
        public void putInBoard(List<BoardTriangle> triangles) {
            for (BoardTriangle boardTriangle : triangles) {
                boardTriangle.setPieceId(this.id);
            }
            BoardTriangle top = triangles.get(0);
            PieceTriangle pieceTri = null;
            for (PieceTriangle pt : this.cellList) {
                if (top.getRegion().contains((int) (pt.getCenterX()), (int) (pt.getCenterY()))) {
                    pieceTri = pt;
                    break;
                }
            }
            if (pieceTri != null) {
                translate(top.getCenterX() - pieceTri.getCenterX(), top.getCenterY() - pieceTri.getCenterY());
            }
        }

        /**
         * Returns every cell holding this piece's id to -1. It does nothing if the piece holds no
         * cells.
         */
        public void pickUp(Board board) {
            for (BoardTriangle triangle : board.getCellList()) {
                if (triangle.getPieceId() == this.id) {
                    triangle.setPieceId(-1);
                }
            }
        }

        /**
         * Moves the piece by (dx, dy). setTranslate replaces whatever the matrix held, so nothing
         * from rotate or flip carries over. Cell paths, cell points and the outline are separate
         * objects and all must move together, or hit tests (outline), fit tests (centres) and
         * drawing drift apart. Centres are truncated to whole pixels here.
         */
        public void translate(float dx, float dy) {
            matrix.setTranslate(dx, dy);
            for (Triangle triangle : cellList) {
                triangle.getPath().transform(matrix);
                for (PointF p : triangle.points) {
                    p.offset(dx, dy);
                }
                triangle.setCenterX((int) ((triangle.points[0].x + triangle.points[1].x + triangle.points[2].x) / 3));
                triangle.setCenterY((int) ((triangle.points[0].y + triangle.points[1].y + triangle.points[2].y) / 3));
            }
            this.outPath.transform(matrix);
        }

        /**
         * Paints the fill and then a 1 px black outline. In debug mode it also marks each
         * triangle's centre.
         */
        public void draw(Canvas canvas) {
            canvas.drawPath(outPath, fillPaint);
            if (debug)
                for (Triangle triangle : cellList) {
                    canvas.drawCircle(triangle.centerX, triangle.centerY, 4f, centerPaint);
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
         * Turns all paths, points and the outline by 60° about the bounding-box centre, using one
         * matrix. Direction toggles because a triangle with vertices at 180°, 60° and 300° from
         * its centre ends up with one at 0°. Centres are recomputed as floats and are not
         * truncated.
         */
        public void rotate() {
            PointF center = getCenter();
            matrix.setRotate(60, center.x, center.y );
            for (Triangle t : this.cellList) {
                t.getPath().transform(matrix);
                t.setDirection(1 - t.getDirection());
                float[] cor = new float[t.points.length * 2];
                for(int i = 0 ; i < t.points.length; i++){
                    PointF p = t.points[i];
                    cor[2 * i] = p.x;
                    cor[2 * i + 1] = p.y;
                }
                // Logs the vertex coordinates before and after mapping.
                Log.d(TAG, Arrays.toString(cor));
                matrix.mapPoints(cor);
                Log.d(TAG, Arrays.toString(cor));
                for(int i = 0 ; i < t.points.length; i++){
                    PointF p = t.points[i];
                    p.set(cor[2 * i], cor[2 * i + 1]);
                }
                t.setCenterX((t.points[0].x + t.points[1].x + t.points[2].x) / 3);
                t.setCenterY((t.points[0].y + t.points[1].y + t.points[2].y) / 3);
            }
            outPath.transform(matrix);

        }

        /**
         * The matrix maps x to -x about the origin. The later translate by -2·centre.x then
         * reflects the piece back about its own vertical centre line. For example, a piece
         * spanning x 100 to 200 becomes -200 to -100 with centre -150, and a shift of +300 returns
         * it to 100 to 200. Direction toggles because mirroring swaps left-pointing and
         * right-pointing triangles.
         */
        public void flip() {
           matrix.setValues(new float[]{
                   -1f, 0f , 0f,
                   0f, 1f, 0f,
                   0f, 0f, 1f
           });
            for (Triangle t : this.cellList) {
                t.getPath().transform(matrix);
                t.setDirection(1 - t.getDirection());
                float[] cor = new float[t.points.length * 2];
                for(int i = 0 ; i < t.points.length; i++){
                    PointF p = t.points[i];
                    cor[2 * i] = p.x;
                    cor[2 * i + 1] = p.y;
                }
                Log.d(TAG, Arrays.toString(cor));
                matrix.mapPoints(cor);
                Log.d(TAG, Arrays.toString(cor));
                for(int i = 0 ; i < t.points.length; i++){
                    PointF p = t.points[i];
                    p.set(cor[2 * i], cor[2 * i + 1]);
                }
                t.setCenterX((t.points[0].x + t.points[1].x + t.points[2].x) / 3);
                t.setCenterY((t.points[0].y + t.points[1].y + t.points[2].y) / 3);
            }
            outPath.transform(matrix);
            // This centre is read after mirroring, so its x already has the flipped sign the
            // translate below depends on.
            PointF center = getCenter();
            translate(-2 * center.x, 0);
        }
    }

    /**
     * Shared state of board cells and piece triangles. The centre drives every fit test. Direction
     * 0 means the lone vertex is on the left with a vertical edge on the right, and direction 1 is
     * the mirror image.
     */
    abstract class Triangle {
        private float side;
        private float height;
        private PointF[] points = new PointF[3];
        private Path path;
        private float centerX;
        private float centerY;

        private int direction = 0;
        private int pieceId = -1; // -1: not occupied by any piece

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

    /**
     * Adds a Region built from the cell's path, which supports integer point tests.
     */
    class BoardTriangle extends Triangle {
        private Region region;

        BoardTriangle() {
        }

        public Region getRegion() {
            return region;
        }

        public void setRegion(Region region) {
            this.region = region;
        }

        /**
         * True when the given triangle's centre, truncated to ints, lies inside this cell and both
         * share a direction. The direction check rejects a triangle of the other orientation whose
         * centre strays into this cell.
         */
        public boolean in(Triangle triangle) {
            return region.contains((int) triangle.centerX, (int) triangle.centerY)
                    && this.getDirection() == triangle.getDirection();
        }
    }

    /**
     * Carries no extra state. The type keeps piece cells apart from board cells in typed lists.
     */
    class PieceTriangle extends Triangle {
        PieceTriangle() {

        }
    }
}
