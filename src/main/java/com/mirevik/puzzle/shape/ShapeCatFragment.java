/*
 * Runs a tiling puzzle in which nine three-triangle pieces are dragged, rotated and mirrored until
 * they fill a board of 27 triangles. The fragment builds the game view in code and makes it fill
 * the layout. It builds the board and pieces only after the first layout pass, when the view's
 * width is known. Board cells and piece cells share one triangle model with a pointing flag and a
 * centroid. A drop is accepted only when every cell of the dragged piece lies over a free board
 * cell of the same pointing; the piece then snaps into place and those cells record its id. The
 * game is won when no board cell is left free.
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

public class ShapeCatFragment extends Fragment {
    private static final String TAG = "ShapeCatFragment";

    private FragmentJigsawBinding binding;

    private GameView gameView;
    /**
     * Free board cells the dragged piece would cover if dropped now. GameView's touch handling
     * sets or clears this list, and onDraw fills each cell in the piece's translucent colour. Null
     * means nothing is highlighted.
     */
    private List<BoardTriangle> shadowTriangles;
    /**
     * When true, both the board and the pieces mark each triangle's centroid with a small circle,
     * showing the points the fit test compares.
     */
    private boolean debug = false;

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Inflates the shared menu and reveals its reset item, which onOptionsItemSelected
        // handles.
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_all, menu);
        MenuItem reset = menu.findItem(R.id.action_reset);
        reset.setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_reset) {
            // init rebuilds the board and pieces and clears the selected piece, so the rotate and
            // flip buttons are hidden to match; they reappear only when a piece is touched.
            gameView.init();
            binding.btnRotate.setVisibility(View.GONE);
            binding.btnFlip.setVisibility(View.GONE);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        binding = FragmentJigsawBinding.inflate(this.getLayoutInflater(), container, false);
        return binding.getRoot();

    }

    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both buttons act on whichever piece GameView has selected; they start hidden until a
        // touch selects one.
        binding.btnRotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gameView.rotate();
            }
        });
        binding.btnRotate.setVisibility(View.GONE);
        binding.btnFlip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gameView.flip();
            }
        });
        binding.btnFlip.setVisibility(View.GONE);

        // The id is set before the ConstraintSet calls below, which address views by id.
        gameView = new GameView(requireContext());
        gameView.setId(R.id.game_view);
        // Index 1 places the view after the layout's first child in drawing order, so children
        // after it draw over it.
        binding.constraintLayout.addView(gameView, 1);
        int padding = getResources().getDimensionPixelOffset(R.dimen.dp80);
        padding = getResources().getDimensionPixelOffset(R.dimen.dp16);
        gameView.setPadding(padding, padding, padding, padding);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(binding.constraintLayout);
        // Zero margins to all four parent edges, with MATCH_CONSTRAINT in both directions, make
        // the view fill the layout.
        constraintSet.connect(gameView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, dpToPx(0));
        constraintSet.connect(gameView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, dpToPx(0));
        constraintSet.connect(gameView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dpToPx(0));
        constraintSet.connect(gameView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dpToPx(0));
        constraintSet.constrainHeight(gameView.getId(), ConstraintSet.MATCH_CONSTRAINT);
        constraintSet.constrainWidth(gameView.getId(), ConstraintSet.MATCH_CONSTRAINT);
        // Places rotate to the right of flip with a 16 dp gap; clearing its end constraint leaves
        // its horizontal position set by this start link alone.
        constraintSet.connect(R.id.btn_rotate, ConstraintSet.START, R.id.btn_flip, ConstraintSet.END, dpToPx(16));
        constraintSet.clear(R.id.btn_rotate, ConstraintSet.END);
        constraintSet.applyTo(binding.constraintLayout);

        // init reads getWidth and getHeight, which are still zero at this point; posting defers it
        // until the first layout pass has sized the view.
        gameView.post(new Runnable() {
            @Override
            public void run() {
                gameView.init();
            }
        });

    }

    public int dpToPx(int dp) {
        // The scale is the logical density, as layouts use. Example: density 3 turns 16 into 48 px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Pairs every board cell with every piece cell and keeps each free board cell that holds a
     * piece cell's centroid with the same pointing. Example: for a three-cell piece with one cell
     * over an occupied or off-board spot, only two cells match and the method returns null.
     */
    private List<BoardTriangle> findEmptyTriangleInBoard(Board board, Piece currentPiece) {
        List<BoardTriangle> result = new ArrayList<>();
        for (BoardTriangle board_triangle : board.getCellList()) {
            for (PieceTriangle piece_triangle : currentPiece.getCellList()) {
                if (board_triangle.getPieceId() == -1 && board_triangle.in(piece_triangle)) {
                    result.add(board_triangle);
                }

            }


        }
        // Any count other than the piece's cell count means at least one cell found no free match,
        // so the drop is rejected. The list is in board order, not piece order.
        if (result.size() == currentPiece.getCellList().size()) {
            return result;
        }
        return null;
    }


    /**
     * Returns the first piece in list order whose outline contains the point, so list order
     * decides which of two overlapping pieces is picked; GameView keeps the topmost-drawn piece at
     * index 0. Coordinates are in padded content space. Null when no piece is hit.
     */
    public Piece findPiece(List<Piece> pieces, int offsetX, int offsetY) {


        for (Piece piece : pieces) {
            if (inPathArea(piece.outPath, offsetX, offsetY)) {
                return piece;
            }

        }
        return null;
    }

    /**
     * Region.setPath needs a clip region, so the path's bounds are used to keep all of it; the
     * float bounds and the point are both truncated to whole pixels.
     */
    public boolean inPathArea(Path path, int offsetX, int offsetY) {
        RectF rectF = new RectF();
        path.computeBounds(rectF, true);
        Region region = new Region();
        region.setPath(path, new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));
        return region.contains(offsetX, offsetY);
    }

    private void showWinDialog() {
    }

    /**
     * Shared model for board and piece cells. Each is an equilateral triangle with one vertical
     * edge. height is its horizontal extent, and side is that vertical edge, 2 × height / √3.
     * Direction 0 puts points[0] as the apex on the left with the vertical edge on the right;
     * direction 1 mirrors that. centerX and centerY hold the centroid used in fit tests.
     */
    abstract class Triangle {
        private int direction = 0;
        private float side;
        private float height;
        private PointF[] points = new PointF[3];
        private Path path;
        private float centerX;
        private float centerY;
        /**
         * On a board cell, -1 marks it free and any other value is the id of the piece covering
         * it; piece cells carry their own piece's id.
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

    class BoardTriangle extends Triangle {


        private Region region;

        public Region getRegion() {
            return region;
        }

        public void setRegion(Region region) {
            this.region = region;
        }


        /**
         * Tests the other triangle's centroid, cast to int, against this cell's region, and also
         * requires equal pointing, since a centroid can fall inside a board cell that points the
         * other way.
         */
        public boolean in(Triangle triangle) {
            return region.contains((int) triangle.centerX, (int) triangle.centerY) && this.getDirection()==triangle.getDirection();
        }


    }

    /**
     * initBoard fills the cell list. path is the union of all cell paths and is drawn as the
     * outline. region is built from that path to test whether a piece's centre is over the board.
     */
    class Board {
        private List<BoardTriangle> cellList = new ArrayList();
        private Region region;

        public Region getRegion() {
            return region;
        }

        public void setRegion(Region region) {
            this.region = region;
        }


        private Path path;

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


        public boolean enten(Piece currentPiece) {
            for (Triangle triangle : cellList){

            }
            return false;
        }
    }

    /**
     * A movable group of triangles. Every transform updates each cell's path, points and centroid,
     * and also the separate union outline in outPath. Drawing and hit tests use the outline, while
     * fit tests use the cells.
     */
    class Piece {

        private int id;
        private List<PieceTriangle> cellList = new ArrayList();
        private Paint fillPaint;
        private Paint centerPaint = PaintUtils.createStrokePaint(Color.BLACK, 1f);
        private Paint strokePaint = PaintUtils.createStrokePaint(Color.BLACK, 1f);
        private Path outPath;
        /**
         * Reused by translate, rotate and flip. Each replaces the whole matrix with setTranslate,
         * setRotate or setValues before use, so no transform carries over to the next.
         */
        Matrix matrix = new Matrix();

        /**
         * Frees every board cell tagged with this piece's id; ids are distinct, so other pieces
         * keep their cells. Called before a drag, rotate or flip so a moving piece never counts as
         * placed.
         */
        public void pickUp(Board board) {
            for (BoardTriangle triangle : board.getCellList()) {
                if (triangle.getPieceId() == this.id) {
                    triangle.setPieceId(-1);
                }
            }
        }
        /**
         * Centre of the outline's bounding box, not the mean of the cell centroids. It is used as
         * the rotation pivot and to decide whether the piece lies over the board.
         */
        public PointF getCenter(){
            RectF rectF = new RectF();
            outPath.computeBounds(rectF,true);
            return new PointF(rectF.centerX(),rectF.centerY());
        }

        public Paint getFillPaint() {
            return fillPaint;
        }

        public void setFillPaint(Paint fillPaint) {
            this.fillPaint = fillPaint;
        }

        /**
         * Takes a list from findEmptyTriangleInBoard and tags those cells with this id. It then
         * snaps the piece: it finds the piece cell whose centroid lies in the first board cell and
         * shifts the whole piece by the gap between the two centroids. Example: a board centroid
         * of (250.4, 300.0) and a piece centroid of (243, 296) give a shift of (7.4, 4.0), and
         * every other cell moves by the same amount.
         */
        public void putInBoard(List<BoardTriangle> triangleList) {
            for (BoardTriangle triangle : triangleList) {
                triangle.setPieceId(this.id);
            }
            BoardTriangle startBoardTriangle = triangleList.get(0);
            PieceTriangle startTriangle = null;
            for (PieceTriangle cell : cellList) {
                if (startBoardTriangle.getRegion().contains((int) cell.getCenterX(), (int) cell.getCenterY())) {
                    startTriangle = cell;
                    break;
                }
            }
            // startTriangle stays null only if no piece centroid lies in that board cell; the
            // cells are then still tagged, but the piece is not moved.
            if (startTriangle != null) {
                float offsetX = startBoardTriangle.getCenterX() - startTriangle.getCenterX();
                float offsetY = startBoardTriangle.getCenterY() - startTriangle.getCenterY();
                translate(offsetX, offsetY);
            }


        }

        /**
         * Shifts the paths, points and outline by the same offset. Centroids are recomputed from
         * the moved points and cast to int, so they lose their fraction after every move.
         */
        public void translate(float offsetX, float offsetY) {
            matrix.setTranslate(offsetX, offsetY);
            for (Triangle triangle : cellList) {
                triangle.getPath().transform(matrix);
                for (PointF pointF : triangle.points) {
                    pointF.offset(offsetX, offsetY);
                }
                triangle.centerX = (int) ((triangle.points[0].x + triangle.points[1].x + triangle.points[2].x) / 3);
                triangle.centerY = (int) ((triangle.points[0].y + triangle.points[1].y + triangle.points[2].y) / 3);
            }
            // outPath is a separate union path, not linked to the cell paths, so it has to be
            // moved on its own.
            outPath.transform(matrix);
        }

        /**
         * Fills first and strokes last so the edge stays visible over the fill.
         */
        public void draw(Canvas canvas) {
            canvas.drawPath(outPath, fillPaint);
            if(debug) {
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
         * Turns the piece 60° about its bounding-box centre. A 60° turn reverses which way an
         * equilateral triangle points, so each cell's direction toggles between 0 and 1. Points
         * are packed into x,y pairs for Matrix.mapPoints and unpacked afterwards. Centroids are
         * then averaged without the int cast that translate applies.
         */
        public void rotate() {
            PointF center = getCenter();
            matrix.setRotate(60, center.x,center.y);
            for (Triangle triangle : cellList) {

                triangle.getPath().transform(matrix);
                triangle.setDirection(1-triangle.getDirection());

                float[] points = new float[triangle.points.length*2];
                for(int i =0 ;i<triangle.points.length;i++){
                    PointF pointF = triangle.points[i];
                    points[i*2] = pointF.x;
                    points[i*2+1] = pointF.y;
                }


                Log.d(TAG, Arrays.toString(points));
                matrix.mapPoints(points);
                Log.d(TAG, Arrays.toString(points));
                for(int i =0 ;i<triangle.points.length;i++){
                    PointF pointF = triangle.points[i];
                    pointF.set(points[i*2],points[i*2+1]);
                }

                triangle.centerX = (triangle.points[0].x + triangle.points[1].x + triangle.points[2].x) / 3;
                triangle.centerY = (triangle.points[0].y + triangle.points[1].y + triangle.points[2].y) / 3;
            }
            // The outline is turned with the same matrix so it stays over the cells.
            outPath.transform(matrix);
        }

        /**
         * Mirrors the piece left to right. The matrix maps x to -x about the origin, which also
         * reverses each cell's pointing, and a final translation puts the piece back in place.
         * Example: a piece centred at x = 150 lies at -150 after the mirror, and shifting by -2 ×
         * (-150) = 300 returns it to 150.
         */
        public void flip() {
            matrix.setValues(new float[]{-1, 0, 0, -0, 1, 0, 0, 0, 1});
            for (Triangle triangle : cellList) {

                triangle.getPath().transform(matrix);
                triangle.setDirection(1-triangle.getDirection());
                float[] points = new float[triangle.points.length*2];
                for(int i =0 ;i<triangle.points.length;i++){
                    PointF pointF = triangle.points[i];
                    points[i*2] = pointF.x;
                    points[i*2+1] = pointF.y;
                }


                Log.d(TAG, Arrays.toString(points));
                matrix.mapPoints(points);
                Log.d(TAG, Arrays.toString(points));
                for(int i =0 ;i<triangle.points.length;i++){
                    PointF pointF = triangle.points[i];
                    pointF.set(points[i*2],points[i*2+1]);
                }

                triangle.centerX = (triangle.points[0].x + triangle.points[1].x + triangle.points[2].x) / 3;
                triangle.centerY = (triangle.points[0].y + triangle.points[1].y + triangle.points[2].y) / 3;
            }
            outPath.transform(matrix);
            // getCenter is read after the outline was mirrored, so it already returns the negated
            // x.
            translate(-2*getCenter().x,0);//保证位置不移动
        }
    }

    /**
     * Draws and drives the game. init builds the board, pieces, paints and sizes, and it needs the
     * view's final size; onDraw draws nothing until initialized is set. Touches move the selected
     * piece and keep a highlight of where it would fit. On release the piece is placed if it fits.
     */
    class GameView extends View {
        private boolean initialized = false;
        private boolean win = false;
        private TextPaint winTextPaint;
        private Rect winRectMask;
        private Paint winMaskFillPaint;
        private Paint centerPaint;

        /**
         * The piece last touched. It stays selected after release so the rotate and flip buttons
         * can act on it, and onDraw draws it last with a thicker outline.
         */
        Piece currentPiece = null;
        /**
         * Previous pointer position with the padding subtracted, matching the space the canvas is
         * drawn in after its padding translation.
         */
        float lastX, lastY;
        private Board board;
        private List<Piece> pieces;
        /**
         * Size of a coarse grid, a tenth of a cell, used to throttle the fit search during drags.
         */
        private float stepX;
        private float stepY;
        private Paint fillShadowPaint;
        private Paint boardCellLine;
        private Paint boardOutLine;
        private Paint selectPieceOutLine;

        /**
         * Grid cell of the pointer when the highlight was last recomputed.
         */
        private int moveIndexX;
        private int moveIndexY;

        public GameView(Context context) {
            super(context);

        }

        /**
         * Derives every size from the content width, so it must run after layout, and it discards
         * all placement, selection and win state. Example: 800 px of content gives a = 100, a
         * triangle side of about 115.5, a 10 px drag step and a board offset dx of 100.
         */
        public void init() {
            // Cell height a is an eighth of the content width; the board spans six of them across.
            float cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / 8f;
            float cellHeight = (float) (cellWidth * 2 / Math.sqrt(3));
            // Centres the board: initBoard's rows reach at most 5 plus one cell, so the board
            // covers x from dx to dx + 6a.
            float dx = (getWidth() - getPaddingLeft() - getPaddingRight() - cellWidth * 6) / 2f;
            stepX = stepY = cellWidth / 10f;
            fillShadowPaint = PaintUtils.createFillPaint(Color.BLACK);
            boardCellLine = PaintUtils.createStrokePaint(ContextCompat.getColor(getContext(), R.color.gray), getResources().getDimensionPixelOffset(R.dimen.dp1));
            boardOutLine = PaintUtils.createStrokePaint(ContextCompat.getColor(getContext(), R.color.black), getResources().getDimensionPixelOffset(R.dimen.dp3));
            selectPieceOutLine = PaintUtils.createStrokePaint(ContextCompat.getColor(getContext(), R.color.black), getResources().getDimensionPixelOffset(R.dimen.dp2));
            this.centerPaint = PaintUtils.createStrokePaint(Color.BLACK, 1f);


            // The banner spans the full width from 40% to 60% of the view height, for example y
            // 400 to 600 on a 1000 px view; the text size is 15% of the width.
            this.winRectMask = new Rect(0, (int) (getHeight() * 0.8f / 2), getWidth(), (int) (getHeight() * 0.8f / 2 + getHeight() * 0.2f));
            this.winTextPaint = PaintUtils.createTextPaint(ContextCompat.getColor(getContext(), R.color.orange), Paint.Align.CENTER, getWidth() * 0.15f);
            this.winMaskFillPaint = PaintUtils.createFillPaint(ContextCompat.getColor(getContext(), R.color.black_transparent));

            currentPiece = null;
            board = initBoard(cellWidth, dx);
            pieces = new ArrayList<>();
            pieces.addAll(initPieces(cellWidth));
            // Lays the pieces out below the board. The board's lowest point is (10 + 2) × a / √3,
            // which equals 6 × cellHeight, so the pieces start exactly at the board's bottom edge.
            // Each piece steps right by a ninth of the content width. The loop needs at least nine
            // pieces.
            float stepOff = (getWidth() - getPaddingRight() - getPaddingLeft()) / 9f;
            for (int i = 0; i < 9; i++) {
                pieces.get(i).translate(i * stepOff, cellHeight * 6);
            }

            initialized = true;
            win = false;
            setEnabled(true);
            invalidate();
        }

        /**
         * Builds the 27 board cells from four parallel tables, one entry per group. rows gives the
         * start x in cells (dx + row × a), columns gives the y in half-sides (column × a / √3),
         * directions gives the first cell's pointing, and counts gives how many cells follow.
         * Example: group 2 (row 3, column 2, count 3) covers x from dx + 3a to dx + 6a and y from
         * 2 to 4 half-sides.
         */
        private Board initBoard(float a, float dx) {
            Board board = new Board();

            int columns[] = new int[]{0, 1, 2, 3, 4, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10};
            int rows[] = new int[]{5, 4, 3, 4, 5, 0, 5, 0, 4, 0, 3, 0, 4, 0, 5};
            int directions[] = new int[]{0, 0, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0};
            int counts[] = new int[]{1, 2, 3, 2, 1, 1, 1, 2, 2, 3, 3, 2, 2, 1, 1};

            for (int group = 0; group < counts.length; group++) {
                int direction = directions[group];
                int row = rows[group];
                int column = columns[group];
                int count = counts[group];

                for (int n = 0; n < count; n++) {
                    BoardTriangle triangle = new BoardTriangle();
                    triangle.setHeight(a);
                    triangle.setSide((float) (2 * a / Math.sqrt(3)));

                    for (int i = 0; i < triangle.getPoints().length; i++) {
                        triangle.getPoints()[i] = new PointF();
                    }

                    // Even positions take the group's first pointing and odd positions the other
                    // one, and each position steps a further right.
                    if (direction == 0) {
                        if (n % 2 == 0) {
                            triangle.getPoints()[0].set(dx + row * a + n * a, (column + 1) * (float) (a / Math.sqrt(3)));
                            triangle.getPoints()[1].set(dx + row * a + a + n * a, column * (float) (a / Math.sqrt(3)));
                            triangle.getPoints()[2].set(dx + row * a + a + n * a, (column + 2) * (float) (a / Math.sqrt(3)));
                            triangle.setDirection(direction);
                        } else {
                            triangle.getPoints()[0].set(dx + row * a + (n + 1) * a, (column + 1) * (float) (a / Math.sqrt(3)));
                            triangle.getPoints()[1].set(dx + row * a + n * a, column * (float) (a / Math.sqrt(3)));
                            triangle.getPoints()[2].set(dx + row * a + n * a, (column + 2) * (float) (a / Math.sqrt(3)));
                            triangle.setDirection(1);
                        }
                    } else {
                        if (n % 2 == 0) {
                            triangle.getPoints()[0].set(dx + row * a + (n + 1) * a, (column + 1) * (float) (a / Math.sqrt(3)));
                            triangle.getPoints()[1].set(dx + row * a + n * a, column * (float) (a / Math.sqrt(3)));
                            triangle.getPoints()[2].set(dx + row * a + n * a, (column + 2) * (float) (a / Math.sqrt(3)));
                            triangle.setDirection(1);
                        } else {
                            triangle.getPoints()[0].set(dx + row * a + n * a, (column + 1) * (float) (a / Math.sqrt(3)));
                            triangle.getPoints()[1].set(dx + row * a + a + n * a, column * (float) (a / Math.sqrt(3)));
                            triangle.getPoints()[2].set(dx + row * a + a + n * a, (column + 2) * (float) (a / Math.sqrt(3)));
                            triangle.setDirection(0);
                        }
                    }

                    // Centroid as the mean of the three vertices, kept as a float here.
                    triangle.setCenterX((triangle.getPoints()[0].x + triangle.getPoints()[1].x + triangle.getPoints()[2].x) / 3);
                    triangle.setCenterY((triangle.getPoints()[0].y + triangle.getPoints()[1].y + triangle.getPoints()[2].y) / 3);

                    Path polygonPath = new Path();
                    polygonPath.moveTo(triangle.getPoints()[0].x, triangle.getPoints()[0].y);
                    polygonPath.lineTo(triangle.getPoints()[1].x, triangle.getPoints()[1].y);
                    polygonPath.lineTo(triangle.getPoints()[2].x, triangle.getPoints()[2].y);
                    polygonPath.close();
                    triangle.setPath(polygonPath);
                    triangle.setPieceId(-1);
                    RectF bounds = new RectF();
                    polygonPath.computeBounds(bounds, true);
                    // Each cell gets its own region from its path, clipped to the path's bounds,
                    // for the point tests in in() and putInBoard.
                    triangle.region = new Region();
                    triangle.region.setPath(polygonPath, new Region((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom));
                    board.getCellList().add(triangle);
                }
            }
            // The union of all cells gives the outline drawn in onDraw and the region that decides
            // whether a piece's centre is over the board.
            Path path = new Path();
            for (Triangle t : board.cellList) {
                path.op(t.getPath(), Path.Op.UNION);
            }
            board.setPath(path);
            board.region = new Region();
            RectF bounds = new RectF();
            path.computeBounds(bounds, true);
            board.region.setPath(path, new Region((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom));


            return board;
        }

        /**
         * Builds nine pieces with one shared shape and distinct odd ids and colours. Ids must
         * differ from each other and from -1, because board cells use them to record ownership and
         * use -1 to mean free.
         */
        private List<Piece> initPieces(float a) {
            List<Piece> list = new ArrayList<>();
            int[] ids = new int[]{1, 3, 5, 7, 9, 11, 13, 15, 17};
            // Triples of (direction, x in cells, y in half-sides) read by createPiece. These give
            // two left-pointing cells at y 0 and 2 half-sides and one right-pointing cell at 3
            // half-sides, all at x 0.
            int[] data = new int[]{0, 0, 0, 0, 0, 2, 1, 0, 3};
            list.add(createPiece(data, ids[0], a, Color.parseColor("#FFD000")));
            list.add(createPiece(data, ids[1], a, Color.parseColor("#FF8C00")));
            list.add(createPiece(data, ids[2], a, Color.parseColor("#FF3E00")));
            list.add(createPiece(data, ids[3], a, Color.parseColor("#ED005F")));
            list.add(createPiece(data, ids[4], a, Color.parseColor("#8F00D2")));
            list.add(createPiece(data, ids[5], a, Color.parseColor("#001DAA")));
            list.add(createPiece(data, ids[6], a, Color.parseColor("#008FDD")));
            list.add(createPiece(data, ids[7], a, Color.parseColor("#00DA45")));
            list.add(createPiece(data, ids[8], a, Color.parseColor("#85C700")));

            return list;
        }

        /**
         * Reads data as consecutive (direction, dx, dy) triples, with dx in multiples of a and dy
         * in multiples of a / √3; the integer division ignores any trailing partial triple. The
         * outline is the union of the cell paths, so interior edges drop out of it.
         */
        private Piece createPiece(int[] data, int pieceId, float a, int piece_color) {
            Piece piece = new Piece();
            piece.setId(pieceId);
            float dx, dy;
            int direction;
            PieceTriangle triangle;
            int count = data.length / 3;
            for (int i = 0; i < count; i++) {
                dx = data[i * 3 + 1] * a;
                dy = (float) (data[i * 3 + 2] * a / Math.sqrt(3));
                direction = data[i * 3];
                triangle = createTriangle(pieceId, direction, a, dx, dy);
                piece.getCellList().add(triangle);
            }

            Path polygonPath = new Path();
            for (Triangle t : piece.cellList) {
                polygonPath.op(t.getPath(), Path.Op.UNION);
            }


            piece.setOutPath(polygonPath);

            piece.setFillPaint(PaintUtils.createFillPaint(piece_color));
            return piece;
        }

        /**
         * Puts the vertical edge's top at (dx + a, dy) for direction 0 or (dx, dy) for direction
         * 1, with the apex half a side lower and a away horizontally. The centroid is set
         * directly, not averaged: two-thirds of a from the apex, or one-third of a from the
         * vertical edge, cast to int. Example: a = 90 and dx = dy = 0 with direction 0 give apex
         * (0, 51.96) and centroid (60, 51).
         */
        private PieceTriangle createTriangle(int pieceId, int direction, float a, float dx, float dy) {
            PieceTriangle triangle = new PieceTriangle();
            triangle.setHeight(a);
            triangle.setSide((float) (2 * a / Math.sqrt(3)));
            triangle.setDirection(direction);
            triangle.setPieceId(pieceId);
            PointF[] points = new PointF[3];
            for (int i = 0; i < points.length; i++) {
                points[i] = new PointF();
            }

            if (direction == 0) {
                points[0].set(dx, (float) (a / Math.sqrt(3)) + dy);
                points[1].set(dx + a, dy);
                points[2].set(dx + a, dy + (float) (2 * a / Math.sqrt(3)));
                triangle.setCenterX((int) (points[0].x + a / 3f * 2));
                triangle.setCenterY((int) points[0].y);
            } else {
                points[0].set(dx + a, (float) (a / Math.sqrt(3)) + dy);
                points[1].set(dx, dy);
                points[2].set(dx, dy + (float) (2 * a / Math.sqrt(3)));
                triangle.setCenterX((int) (points[1].x + a / 3f));
                triangle.setCenterY((int) points[0].y);
            }
            triangle.setPoints(points);
            Path polygonPath = new Path();
            polygonPath.moveTo(triangle.getPoints()[0].x, triangle.getPoints()[0].y);
            polygonPath.lineTo(triangle.getPoints()[1].x, triangle.getPoints()[1].y);
            polygonPath.lineTo(triangle.getPoints()[2].x, triangle.getPoints()[2].y);
            polygonPath.close();
            triangle.setPath(polygonPath);
            return triangle;
        }

        /**
         * Layers from bottom to top: white fill, fit highlight, board cell lines, board outline,
         * and pieces from the back of the list to the front. The selected piece is then drawn
         * again on top with a heavier outline. The win banner comes last, outside the padding
         * translation.
         */
        @Override
        protected void onDraw(@NonNull Canvas canvas) {
            super.onDraw(canvas);
            if (initialized) {
                canvas.drawColor(Color.WHITE);
                canvas.save();
                // Game coordinates are offset by the padding here; touch handling subtracts the
                // same padding.
                canvas.translate(getPaddingLeft(), getPaddingTop());

                if (shadowTriangles != null) {
                    for (BoardTriangle triangle : shadowTriangles) {
                        canvas.drawPath(triangle.getPath(), fillShadowPaint);
                    }
                }
                for (Triangle triangle : board.cellList) {
                    canvas.drawPath(triangle.path, boardCellLine);
                    if(debug) {
                        canvas.drawCircle(triangle.centerX, triangle.centerY, 4, centerPaint);
                    }
                }

                canvas.drawPath(board.getPath(), boardOutLine);

                Piece piece;
                // Backward iteration draws index 0 last, so the front of the list is on top;
                // findPiece and toFront rely on the same order.
                for (int i = pieces.size() - 1; i >= 0; i--) {
                    piece = pieces.get(i);
                    piece.draw(canvas);
                }

                if (currentPiece != null) {
                    // The wide stroke goes down first and the piece is filled over it, so only the
                    // outer half of that stroke shows as a selection border.
                    canvas.drawPath(currentPiece.getOutPath(), selectPieceOutLine);
                    currentPiece.draw(canvas);
                }

                canvas.restore();

                if (win) {
                    canvas.drawRect(winRectMask, winMaskFillPaint);
                    float baseline = PaintUtils.getBaselineY(winRectMask, winTextPaint);
                    canvas.drawText("Good", winRectMask.centerX(), baseline, winTextPaint);
                }
            }


        }

        @Override
        public boolean performClick() {


            return super.performClick();
        }

        /**
         * ACTION_DOWN picks the topmost piece under the finger and frees its board cells.
         * ACTION_MOVE drags it and refreshes the fit highlight. ACTION_UP places it if it fits and
         * checks for a win. Every event is consumed and triggers a redraw.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // After a win the view is disabled, and returning true still consumes the touch, so
            // nothing moves.
            if (!isEnabled()) {
                return true;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX() - getPaddingLeft();
                    lastY = event.getY() - getPaddingTop();
                    currentPiece = findPiece(pieces, (int) lastX, (int) lastY);
                    // The throttle grid starts at the touch point, so moves within the same step
                    // do not search.
                    moveIndexX = (int) (lastX / stepX);
                    moveIndexY = (int) (lastY / stepY);
                    if (currentPiece != null) {
                        toFront(currentPiece);
                        // The piece is picked up before dragging, so its old cells count as free,
                        // both for its own fit and for the win check.
                        currentPiece.pickUp(board);
                        int color = currentPiece.getFillPaint().getColor();
                        // The highlight uses the piece's colour at alpha 100 out of 255.
                        int shadowColor = Color.argb(100, Color.red(color), Color.green(color), Color.blue(color));
                        fillShadowPaint.setColor(shadowColor);
                        binding.btnRotate.setVisibility(View.VISIBLE);
                        binding.btnFlip.setVisibility(View.VISIBLE);

                    } else {
                        binding.btnRotate.setVisibility(View.GONE);
                        binding.btnFlip.setVisibility(View.GONE);

                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (currentPiece != null) {
                        // Delta since the last event, in content coordinates.
                        float mx = event.getX() - lastX - getPaddingLeft();
                        float my = event.getY() - lastY - getPaddingTop();
                        currentPiece.translate(mx, my);
                        lastX = event.getX() - getPaddingLeft();
                        lastY = event.getY() - getPaddingTop();
                        int px = (int) (lastX / stepX);
                        int py = (int) (lastY / stepY);
                        // The fit search runs only when the pointer crosses into a new grid step.
                        // Example: with a 10 px step, moving from x 103 to 108 stays in step 10
                        // and skips the search, while reaching 111 enters step 11 and runs it.
                        if (px != moveIndexX || py != moveIndexY) {
                            moveIndexX = px;
                            moveIndexY = py;
                            PointF center = currentPiece.getCenter();
                            // The search runs only while the piece's bounding-box centre is over
                            // the board; otherwise the last highlight stays as it was.
                            if (board.region.contains((int) center.x, (int) center.y)) {
                                Log.d(TAG, "find triangle " + moveIndexX + " " + moveIndexY);
                                shadowTriangles = findEmptyTriangleInBoard(board, currentPiece);
                                Log.d(TAG, "shadowTriangles == null " + (shadowTriangles == null));
                            }
                        }

                    }
                    break;
                case MotionEvent.ACTION_UP:

                    // Reports the click for accessibility before handling the drop.
                    performClick();
                    if (currentPiece != null) {
                        PointF center = currentPiece.getCenter();
                        // A centre outside the board clears the highlight; inside, a failed search
                        // leaves it null too, so a rejected drop shows no highlight and the piece
                        // stays where it was released.
                        if (board.region.contains((int) center.x, (int) center.y)) {
                            shadowTriangles = findEmptyTriangleInBoard(board, currentPiece);
                            if (shadowTriangles != null) {
                                currentPiece.putInBoard(shadowTriangles);
                                shadowTriangles = null;
                            }
                        } else {
                            shadowTriangles = null;
                        }
                    }
                    // Checked on every release, including taps on empty space. Disabling the view
                    // blocks further moves until init enables it again.
                    if (verifyWin()) {
                        setEnabled(false);
                        binding.btnRotate.setVisibility(View.GONE);
                        binding.btnFlip.setVisibility(View.GONE);

                        win = true;
                        showWinDialog();
                    }

                    break;
            }
            invalidate();
            return true;
        }

        /**
         * Moves the piece to index 0, the front for both hit testing and drawing.
         */
        private void toFront(Piece currentPiece) {
            this.pieces.remove(currentPiece);
            this.pieces.add(0, currentPiece);
        }

        /**
         * True only when every board cell carries a piece id.
         */
        private boolean verifyWin() {
            for (BoardTriangle triangle : board.getCellList()) {
                if (triangle.getPieceId() == -1) {
                    return false;
                }
            }
            return true;
        }

        /**
         * The piece is picked up first, so after turning it stays unplaced until a later drag is
         * released on a fit; no win check runs here.
         */
        public void rotate() {
            if (currentPiece != null) {

                currentPiece.pickUp(board);
                currentPiece.rotate();

                invalidate();
            }
        }

        /**
         * Same sequence as rotate, with a mirror in place of the turn.
         */
        public void flip() {
            if (currentPiece != null) {

                currentPiece.pickUp(board);
                currentPiece.flip();

                invalidate();
            }
        }
    }


}
