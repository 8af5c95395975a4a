/*
 * Runs a triangle-grid jigsaw: the fragment adds a custom view that builds a board of 54
 * triangular cells and 18 three-triangle pieces, all sized from the view's width. Touch handling
 * picks the topmost piece under the finger and drags it. On each coarse move it previews, as a
 * tinted fill, the empty cells the piece would cover. On release it snaps the piece onto those
 * cells and records the piece id in each one. Rotate and flip reshape the selected piece after
 * releasing its cells. The game is won when no cell still holds the empty id -1, after which the
 * view ignores touch until reset rebuilds everything.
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
import java.util.Arrays;
import java.util.List;

/**
 * Owns the view binding, the game view and the shadow preview list; the reset menu entry and the
 * rotate and flip buttons all act through the game view created in onViewCreated.
 */
public class ShapeFishingNetFragment extends Fragment {
    private static final String TAG = "ShapeFishingNetFragment";

    private FragmentJigsawBinding binding;
    private GameView gameView;
    /**
     * When true, both the board and each piece also draw a small circle at every triangle centre,
     * which makes visible the points used for matching.
     */
    private boolean debug = false;
    /**
     * Board cells the dragged piece would occupy if released now; written by touch handling and
     * read by onDraw, with null meaning no preview is drawn.
     */
    private List<BoardTriangle> shadowTriangles;

    /**
     * Turns on the reset entry of the shared menu; setHasOptionsMenu in onCreateView is what makes
     * this callback run.
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_all, menu);
        menu.findItem(R.id.action_reset).setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Reset rebuilds the board and pieces through init and hides both buttons, because no
        // piece is selected afterward; other items fall through to the default handling.
        if (item.getItemId() == R.id.action_reset) {
            gameView.init();
            binding.btnRotate.setVisibility(View.GONE);
            binding.btnFlip.setVisibility(View.GONE);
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

        // Rotate and flip only act on the currently selected piece, so both buttons stay hidden
        // until a touch selects one.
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
        // Inserted at child index 1, so children already at index 1 or above come after it in
        // drawing order and appear over it.
        gameView = new GameView(requireContext());
        gameView.setId(R.id.game_view);
        binding.constraintLayout.addView(gameView, 1);

        getResources().getDimensionPixelOffset(R.dimen.dp80);
        // This padding is the inset that init subtracts from the width and that onDraw and
        // onTouchEvent offset by, so board coordinates start at the padded corner.
        int padding = getResources().getDimensionPixelOffset(R.dimen.dp16);
        gameView.setPadding(padding, padding, padding, padding);

        // Pins all four sides to the parent with match-constraint width and height, so the view
        // fills the layout.
        ConstraintSet set = new ConstraintSet();
        set.clone(binding.constraintLayout);
        set.connect(gameView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        set.connect(gameView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        set.connect(gameView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        set.connect(gameView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        set.constrainHeight(gameView.getId(), ConstraintSet.MATCH_CONSTRAINT);
        set.constrainWidth(gameView.getId(), ConstraintSet.MATCH_CONSTRAINT);
        set.applyTo(binding.constraintLayout);

        // init reads getWidth and getHeight, which are still zero at this point; posting defers it
        // until the view has been measured and laid out.
        gameView.post(new Runnable() {
            @Override
            public void run() {
                gameView.init();
            }
        });
    }

    /**
     * Converts using the horizontal physical dpi divided by 160 rather than the display density;
     * for example xdpi 320 gives a factor of 2, so 16 dp becomes 32 px.
     */
    public int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;
        return Math.round(dp * density);
    }

    /**
     * Geometry shared by board cells and piece triangles: three corners, a closed path through
     * them and a centroid. Direction 0 has its apex on the left and its vertical edge on the
     * right; direction 1 is the mirror image. Matching a piece triangle to a cell requires equal
     * directions.
     */
    abstract class Triangle {
        private int direction = 0;
        private float centerX;
        private float centerY;
        /**
         * side is the vertical edge, 2L/√3, while height is the horizontal apex-to-edge distance
         * L.
         */
        private float side;
        private float height;

        /**
         * Corners are kept in step with the path: translate, rotate and flip update both, so hit
         * tests on the path and centres computed from the corners agree.
         */
        private PointF[] points = new PointF[3];
        private Path path;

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


        /**
         * On a board cell, -1 means empty and any other value is the id of the piece covering it;
         * on a piece triangle it holds its own piece's id.
         */
        private int pieceId = -1;

        public int getPieceId() {
            return pieceId;
        }

        public void setPieceId(int pieceId) {
            this.pieceId = pieceId;
        }
    }

    /**
     * Triangle owned by a movable piece; its points, path and centre move with the piece, unlike
     * board cells, which stay fixed.
     */
    class PieceTriangle extends Triangle {


    }

    /**
     * Fixed board cell; its region is built from its path in initBoard and is used for hit
     * testing.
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
         * True when the other triangle's centre, truncated to whole pixels, lies inside this
         * cell's region and both point the same way, so a centre inside the cell on a mirrored
         * triangle does not match.
         */
        public boolean in(Triangle t) {
            return this.region.contains((int) t.centerX, (int) t.centerY) &&
                    getDirection() == t.getDirection();
        }
    }

    /**
     * Holds every cell plus the union outline of all cells; the outline is drawn as the board
     * border, and its region decides whether a piece centre is over the board.
     */
    class Board {
        private List<BoardTriangle> cellList = new ArrayList<>();
        private Region region;
        private Path path;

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
            for (Triangle triangle : this.cellList) {

            }
            return false;
        }
    }

    /**
     * Movable group of triangles drawn as one shape through the union outline path. The shared
     * matrix is reset with a set call at the start of translate, rotate and flip, so no transform
     * carries over between them.
     */
    class Piece {
        private List<PieceTriangle> cellList = new ArrayList<>();
        private int id;
        private Paint fillPaint;
        /**
         * The fill paint is assigned in createPiece; these 1-pixel strokes draw the outline and,
         * in debug mode, the centre circles.
         */
        private Paint strokePaint = PaintUtils.createStrokePaint(Color.BLACK, 1);
        private Paint centerPaint = PaintUtils.createStrokePaint(Color.BLACK, 1);
        private Path outPath;
        Matrix matrix = new Matrix();


        /**
         * Centre of the outline's bounding box rather than an average of triangle centroids;
         * rotate pivots around it and flip mirrors about its x.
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
         * Snaps the piece onto the given cells: marks each cell with this id, then finds the piece
         * triangle whose centre lies in the first cell and shifts the whole piece by the gap
         * between the two centres. The list must be non-empty. For example, a cell centre at (250,
         * 130) and a piece triangle centre at (243, 126) move the piece by (7, 4).
         */
        public void putInBoard(List<BoardTriangle> list) {
            for (BoardTriangle bt : list) {
                bt.setPieceId(id);
            }

            BoardTriangle boardTriangle = list.get(0);
            PieceTriangle pieceTriangle = null;
            for (PieceTriangle pt : cellList) {
                if (boardTriangle.getRegion().contains((int) pt.getCenterX(), (int) pt.getCenterY())) {
                    pieceTriangle = pt;
                    break;
                }
            }

            // If no piece triangle centre falls inside the first cell, the cells stay marked but
            // the piece is not moved.
            if (pieceTriangle != null) {
                float deltaX = boardTriangle.getCenterX() - pieceTriangle.getCenterX();
                float deltaY = boardTriangle.getCenterY() - pieceTriangle.getCenterY();
                translate(deltaX, deltaY);
            }


        }

        /**
         * Frees every board cell holding this piece's id, so a piece being moved, rotated or
         * flipped no longer blocks its old cells in findEmptyTriangleInBoard or counts toward a
         * win.
         */
        public void pickUp(Board board) {
            for (BoardTriangle bt : board.getCellList()) {
                if (bt.getPieceId() == id) {
                    bt.setPieceId(-1);
                }
            }
        }

        /**
         * Moves each triangle path, its corners and its centre, then the outline, all by the same
         * offset, so drawing, hit tests and matching stay consistent.
         */
        public void translate(float dx, float dy) {
            matrix.setTranslate(dx, dy);
            for (Triangle triangle : cellList) {
                triangle.getPath().transform(matrix);
                for (PointF point : triangle.points) {
                    point.offset(dx, dy);
                }

                // Centres are truncated to whole pixels here, matching the integer coordinates
                // that region hit tests use.
                triangle.setCenterX((int) ((triangle.points[0].x + triangle.points[1].x + triangle.points[2].x) / 3));
                triangle.setCenterY((int) ((triangle.points[0].y + triangle.points[1].y + triangle.points[2].y) / 3));
            }

            outPath.transform(matrix);
        }

        /**
         * Fills first and strokes last, so the thin border sits on top of the fill's edge.
         */
        public void draw(Canvas canvas) {
            canvas.drawPath(outPath, fillPaint);
            if (debug) {
                for (Triangle triangle : cellList) {
                    canvas.drawCircle(triangle.getCenterX(), triangle.getCenterY(), 4, centerPaint);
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
         * Rotates 60 degrees around the bounding-box centre. A 60-degree turn moves a
         * left-pointing triangle's apex to the right side and vice versa, which is why each
         * direction toggles between 0 and 1.
         */
        public void rotate() {
            PointF center = getCenter();
            matrix.setRotate(60, center.x, center.y);

            for (Triangle triangle : cellList) {
                triangle.getPath().transform(matrix);
                triangle.setDirection(1 - triangle.getDirection());
                // Corners are packed as x,y pairs so the matrix can map them in one call, then
                // written back into the same PointF objects the path was built from.
                float[] points = new float[triangle.points.length * 2];
                for (int i = 0; i < triangle.points.length; i++) {
                    PointF p = triangle.points[i];
                    points[2 * i + 0] = p.x;
                    points[2 * i + 1] = p.y;
                }

                Log.d(TAG, Arrays.toString(points));
                matrix.mapPoints(points);
                Log.d(TAG, Arrays.toString(points));
                for (int i = 0; i < triangle.points.length; i++) {
                    PointF point = triangle.points[i];
                    point.set(points[2 * i + 0], points[2 * i + 1]);
                }

                // Unlike translate, these centres keep their fractional part.
                triangle.setCenterX((triangle.points[0].x + triangle.points[1].x + triangle.points[2].x) / 3);
                triangle.setCenterY((triangle.points[0].y + triangle.points[1].y + triangle.points[2].y) / 3);
            }

            outPath.transform(matrix);
        }

        /**
         * Mirrors the piece horizontally about its own vertical centre line. The matrix maps x to
         * -x, which swaps every triangle's apex side (hence the direction toggle) but also moves
         * the piece to the other side of x = 0.
         */
        public void flip() {
            matrix.setValues(new float[]{
                    -1, 0, 0,
                    0, 1, 0,
                    0, 0, 1
            });
            for (Triangle triangle : cellList) {
                triangle.getPath().transform(matrix);
                triangle.setDirection(1 - triangle.getDirection());
                float[] points = new float[triangle.points.length * 2];
                for (int i = 0; i < triangle.points.length; i++) {
                    PointF p = triangle.points[i];
                    points[2 * i + 0] = p.x;
                    points[2 * i + 1] = p.y;
                }

                Log.d(TAG, Arrays.toString(points));
                matrix.mapPoints(points);
                Log.d(TAG, Arrays.toString(points));
                for (int i = 0; i < triangle.points.length; i++) {
                    PointF point = triangle.points[i];
                    point.set(points[2 * i + 0], points[2 * i + 1]);
                }

                triangle.setCenterX((triangle.points[0].x + triangle.points[1].x + triangle.points[2].x) / 3);
                triangle.setCenterY((triangle.points[0].y + triangle.points[1].y + triangle.points[2].y) / 3);
            }

            outPath.transform(matrix);
            // After the mirror the bounds centre sits at minus its old x, so shifting by minus
            // twice that value returns it; a centre at 300 is mirrored to -300, and translating by
            // 600 brings it back to 300.
            PointF center = getCenter();
            translate(-center.x * 2, 0);
        }
    }

    /**
     * Returns the first piece in list order whose outline contains the point, or null. Because
     * toFront keeps the last touched piece at index 0 and onDraw paints index 0 last, this is the
     * piece drawn on top at that point.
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
     * Rasterises the path into a region clipped to its bounding box with edges truncated to int,
     * then tests the point; a new region is built on every call.
     */
    public boolean inPathArea(Path path, int x, int y) {
        RectF rectF = new RectF();
        path.computeBounds(rectF, true);
        Region region = new Region();
        region.setPath(path, new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));
        return region.contains(x, y);
    }

    /**
     * Builds the board and pieces from its own size, draws them, and turns touch events into
     * select, drag, preview and snap steps; selection, win state and the board's cell ids are the
     * state shared between these steps.
     */
    class GameView extends View {
        private List<Piece> pieces;
        /**
         * The piece under the last ACTION_DOWN, or null when the touch missed every piece; rotate,
         * flip and the selection outline use it.
         */
        Piece currentPiece;
        private Paint fillShadowPaint;
        private Paint boardCellLine;
        private Paint boardOutLine;
        private Paint selectPieceOutLine;
        private Paint centerPaint;
        private Paint winMaskFillPaint;
        private boolean initialized = false;
        private Board board;
        /**
         * Size of a coarse grid, L/10, used to throttle shadow recomputation during a drag;
         * moveIndexX and moveIndexY hold the grid cell the finger was last in.
         */
        private float stepX;
        private float stepY;
        private int moveIndexX;
        private int moveIndexY;
        /**
         * Set once every cell is filled; onDraw then shows the banner, and the view is disabled
         * until init clears it.
         */
        private boolean win = false;
        private Rect winRectMask;
        private TextPaint winTextPaint;

        public GameView(Context context) {
            super(context);
        }

        /**
         * Everything scales from L, one eighth of the content width. For example, with a content
         * width of 800: L = 100, S = 200, H ≈ 115.5, offsetX = (800 − 600) / 2 = 100 and stepX =
         * 10, so the six-column board spans x 100 to 700.
         */
        public void init() {
            float L = (getWidth() - getPaddingLeft() - getPaddingRight()) / 8.0f;
            float S = 2 * L;
            float H = (float) (S / Math.sqrt(3));


            // calc offset X
            float offsetX = (getWidth() - getPaddingLeft() - getPaddingRight() - 6 * L) / 2;
            stepX = stepY = L / 10f;
            fillShadowPaint = PaintUtils.createFillPaint(Color.BLACK);
            boardCellLine = PaintUtils.createStrokePaint(ContextCompat.getColor(getContext(), R.color.gray), getResources().getDimensionPixelOffset(R.dimen.dp1));
            boardOutLine = PaintUtils.createStrokePaint(ContextCompat.getColor(getContext(), R.color.black), getResources().getDimensionPixelOffset(R.dimen.dp3));
            selectPieceOutLine = PaintUtils.createStrokePaint(ContextCompat.getColor(getContext(), R.color.black), getResources().getDimensionPixelOffset(R.dimen.dp2));
            centerPaint = PaintUtils.createStrokePaint(Color.BLACK, 1);
            // A band from 40% to 60% of the view height, in unpadded view coordinates because
            // onDraw draws it after restoring the padding offset; a height of 1000 gives 400 to
            // 600.
            winRectMask = new Rect(0, (int) (getHeight() * 0.8f / 2), getWidth(), (int) (getHeight() * 0.8f / 2 + getHeight() * 0.2f));
            winTextPaint = PaintUtils.createTextPaint(ContextCompat.getColor(getContext(), R.color.orange), Paint.Align.CENTER, getWidth() * 0.15f);
            winMaskFillPaint = PaintUtils.createFillPaint(ContextCompat.getColor(getContext(), R.color.black_transparent));


            // Clearing the selection here keeps onDraw from outlining a piece that belongs to the
            // discarded set.
            currentPiece = null;
            board = initBoard(L, offsetX);
            pieces = new ArrayList<>();
            pieces.addAll(initPieces(L));
            // Pieces are spread in a row below the board. Each spans S horizontally, so the usable
            // width minus S is split into 18 steps; with L = 100, deltaX ≈ 33.3 and piece 17
            // starts near x 567. The vertical shift H·6 = 12L/√3 equals the board's bottom edge,
            // since row 10 ends at (10 + 2)·L/√3.
            float totalWidth = getWidth() - getPaddingRight() - getPaddingLeft() - S;
            float deltaX = totalWidth / 18;

            // Indexes 0 to 17, so initPieces must return at least 18 pieces.
            for (int i = 0; i < 18; i++) {
                Piece piece = pieces.get(i);
                piece.translate(deltaX * i, H * 6);
            }
            // initialized gates onDraw, and setEnabled(true) lets touch work again after a win.
            initialized = true;
            win = false;
            setEnabled(true);
            invalidate();
        }

        /**
         * Lays out 11 rows. lines gives the cells per row, ox the starting column in units of L,
         * and directions the direction of each row's first cell; later cells alternate by j's
         * parity. Row i spans y from i·L/√3 to (i+2)·L/√3, so neighbouring rows overlap by half
         * and their cells interlock. The rows total 54 cells.
         */
        private Board initBoard(float L, float offsetX) {
            Board board = new Board();
            int[] lines = new int[]{2, 4, 6, 6, 6, 6, 6, 6, 6, 4, 2};
            int[] directions = new int[]{0, 0, 0, 1, 0, 1, 0, 1, 0, 0, 0};
            int[] ox = new int[]{2, 1, 0, 0, 0, 0, 0, 0, 0, 1, 2};
            for (int i = 0; i < 11; i++) {
                int direction = directions[i];
                int offset = ox[i];
                for (int j = 0; j < lines[i]; j++) {
                    BoardTriangle t = new BoardTriangle();
                    t.setHeight(L);
                    t.setSide((float) (2 * L / Math.sqrt(3)));
                    for (int k = 0; k < t.getPoints().length; k++) {
                        t.getPoints()[k] = new PointF();
                    }
                    // For example, row 0 (offset 2) starts with direction 0: j = 0 has its apex at
                    // offsetX + 2L and its vertical edge at offsetX + 3L, and j = 1 points right
                    // from that same edge to offsetX + 4L, so the pair forms a rhombus.
                    if (direction == 0) {
                        if (j % 2 == 0) {
                            t.getPoints()[0].set(offsetX + offset * L + j * L, (float) ((i + 1) * (L / Math.sqrt(3))));
                            t.getPoints()[1].set(offsetX + offset * L + L + j * L, (float) (i * (L / Math.sqrt(3))));
                            t.getPoints()[2].set(offsetX + offset * L + L + j * L, (float) ((i + 2) * (L / Math.sqrt(3))));
                            t.setDirection(0);
                        } else {
                            t.getPoints()[0].set(offsetX + offset * L + L + j * L, (float) ((i + 1) * (L / Math.sqrt(3))));
                            t.getPoints()[1].set(offsetX + offset * L + j * L, (float) (i * (L / Math.sqrt(3))));
                            t.getPoints()[2].set(offsetX + offset * L + j * L, (float) ((i + 2) * (L / Math.sqrt(3))));
                            t.setDirection(1);
                        }
                    } else {
                        if (j % 2 == 0) {
                            t.getPoints()[0].set(offsetX + offset * L + j * L + L, (float) ((i + 1) * (L / Math.sqrt(3))));
                            t.getPoints()[1].set(offsetX + offset * L + j * L, (float) (i * (L / Math.sqrt(3))));
                            t.getPoints()[2].set(offsetX + offset * L + j * L, (float) ((i + 2) * (L / Math.sqrt(3))));
                            t.setDirection(1);
                        } else {
                            t.getPoints()[0].set(offsetX + offset * L + j * L, (float) ((i + 1) * (L / Math.sqrt(3))));
                            t.getPoints()[1].set(offsetX + offset * L + L + j * L, (float) (i * (L / Math.sqrt(3))));
                            t.getPoints()[2].set(offsetX + offset * L + L + j * L, (float) ((i + 2) * (L / Math.sqrt(3))));
                            t.setDirection(0);
                        }
                    }


                    // Cell centroids keep their fractional part; piece centres are the ones
                    // truncated.
                    t.setCenterX((t.getPoints()[0].x + t.getPoints()[1].x + t.getPoints()[2].x) / 3);
                    t.setCenterY((t.getPoints()[0].y + t.getPoints()[1].y + t.getPoints()[2].y) / 3);

                    Path path = new Path();
                    path.moveTo(t.getPoints()[0].x, t.getPoints()[0].y);
                    path.lineTo(t.getPoints()[1].x, t.getPoints()[1].y);
                    path.lineTo(t.getPoints()[2].x, t.getPoints()[2].y);
                    path.close();
                    t.setPath(path);
                    // Every cell starts empty, which verifyWin and findEmptyTriangleInBoard rely
                    // on.
                    t.setPieceId(-1);

                    // The cell's hit region is its path rasterised within its bounding box, with
                    // the bounds truncated to int.
                    RectF rectF = new RectF();
                    path.computeBounds(rectF, true);
                    t.region = new Region();
                    t.region.setPath(path, new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));

                    board.getCellList().add(t);
                }
            }
            // The union of all cell paths gives the board outline; its region is what touch
            // handling checks a dragged piece's centre against.
            Path path = new Path();
            for (Triangle t : board.cellList) {
                path.op(t.getPath(), Path.Op.UNION);
            }
            board.setPath(path);

            board.region = new Region();
            RectF rectF = new RectF();
            path.computeBounds(rectF, true);
            board.region.setPath(path, new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));

            return board;
        }

        /**
         * All 18 pieces share one shape and differ only in id and fill colour; ids 0 to 17 are
         * what board cells record.
         */
        private List<Piece> initPieces(float L) {
            List<Piece> list = new ArrayList<>();

            // Each triple is direction, column offset in units of L, and row offset in units of
            // L/√3. Here: a right-pointing triangle at the origin, a left-pointing one a row lower
            // sharing an edge with it, and a right-pointing one a column right and three rows
            // down.
            int[] shape = new int[]{
                    1, 0, 0,
                    0, 0, 1,
                    1, 1, 3};

            list.add(createPiece(shape, 0, L, Color.parseColor("#FFF300")));

            list.add(createPiece(shape, 1, L, Color.parseColor("#FFD000")));

            list.add(createPiece(shape, 2, L, Color.parseColor("#FFAE00")));

            list.add(createPiece(shape, 3, L, Color.parseColor("#FF8C00")));

            list.add(createPiece(shape, 4, L, Color.parseColor("#FF6E00")));

            list.add(createPiece(shape, 5, L, Color.parseColor("#FF3E00")));

            list.add(createPiece(shape, 6, L, Color.parseColor("#FF0000")));

            list.add(createPiece(shape, 7, L, Color.parseColor("#ED005F")));

            list.add(createPiece(shape, 8, L, Color.parseColor("#EE00C7")));

            list.add(createPiece(shape, 9, L, Color.parseColor("#8F00D2")));

            list.add(createPiece(shape, 10, L, Color.parseColor("#7F3C36")));

            list.add(createPiece(shape, 11, L, Color.parseColor("#001DAA")));

            list.add(createPiece(shape, 12, L, Color.parseColor("#0057C4")));

            list.add(createPiece(shape, 13, L, Color.parseColor("#008FDD")));

            list.add(createPiece(shape, 14, L, Color.parseColor("#00D4F0")));

            list.add(createPiece(shape, 15, L, Color.parseColor("#00DA45")));

            list.add(createPiece(shape, 16, L, Color.parseColor("#37C700")));

            list.add(createPiece(shape, 17, L, Color.parseColor("#85C700")));

            return list;
        }

        /**
         * Builds one triangle per triple in cells, then unions their paths into the outline that
         * the piece draws and hit-tests with.
         */
        private Piece createPiece(int cells[], int pieceId, float L, int color) {
            Piece piece = new Piece();
            piece.setId(pieceId);

            for (int i = 0; i < cells.length / 3; i++) {
                PieceTriangle triangle = createTriangle(pieceId, cells[i * 3], L,
                        L * cells[i * 3 + 1], (float) (cells[i * 3 + 2] * (L / Math.sqrt(3))));
                piece.getCellList().add(triangle);
            }

            Path path = new Path();
            for (Triangle t : piece.cellList) {
                path.op(t.getPath(), Path.Op.UNION);
            }
            piece.setOutPath(path);
            piece.setFillPaint(PaintUtils.createFillPaint(color));

            return piece;
        }

        /**
         * Corners are placed relative to the pixel offset, and the centre comes straight from the
         * corner formula, truncated to int. For example, with L = 100, offset (0, 0) and direction
         * 0, the corners are (0, 57.7), (100, 0) and (100, 115.5), and the centre is (66, 57).
         */
        private PieceTriangle createTriangle(int pieceId, int direction, float L, float offsetX, float offsetY) {
            PieceTriangle t = new PieceTriangle();
            t.setHeight(L);
            t.setSide((float) (2 * L / Math.sqrt(3)));
            t.setDirection(direction);
            t.setPieceId(pieceId);


            PointF[] points = new PointF[3];
            for (int k = 0; k < 3; k++) {
                points[k] = new PointF();
            }
            if (direction == 0) {
                points[0].set(offsetX, (float) (L / Math.sqrt(3)) + offsetY);
                points[1].set(L + offsetX, offsetY);
                points[2].set(L + offsetX, (float) (2 * L / Math.sqrt(3)) + offsetY);
                t.setCenterX((int) (points[0].x + L / 3 * 2));
                t.setCenterY((int) (points[0].y));
            } else {
                points[0].set(L + offsetX, (float) (L / Math.sqrt(3)) + offsetY);
                points[1].set(offsetX, offsetY);
                points[2].set(offsetX, (float) (2 * L / Math.sqrt(3)) + offsetY);
                t.setCenterX((int) (points[1].x + L / 3));
                t.setCenterY((int) (points[0].y));
            }

            t.setPoints(points);

            Path path = new Path();
            path.moveTo(t.getPoints()[0].x, t.getPoints()[0].y);
            path.lineTo(t.getPoints()[1].x, t.getPoints()[1].y);
            path.lineTo(t.getPoints()[2].x, t.getPoints()[2].y);
            path.close();
            t.setPath(path);

            return t;
        }


        /**
         * Draw order, back to front: shadow cells, cell grid lines, board border, pieces from the
         * end of the list to index 0, the selected piece again with a thick outline, then the win
         * banner.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (!initialized) {
                return;
            }
            canvas.drawColor(Color.WHITE);
            canvas.save();
            // Drawing offset by the padding matches the touch coordinates, which subtract the same
            // padding.
            canvas.translate(getPaddingLeft(), getPaddingTop());

            if (shadowTriangles != null) {
                for (BoardTriangle t : shadowTriangles) {
                    canvas.drawPath(t.getPath(), fillShadowPaint);
                }
            }
            for (Triangle t : board.cellList) {
                canvas.drawPath(t.path, boardCellLine);
                if (debug) {
                    canvas.drawCircle(t.getCenterX(), t.getCenterY(), 4, centerPaint);
                }
            }
            canvas.drawPath(board.getPath(), boardOutLine);

            // Walking backwards paints index 0 last, so the piece toFront moved there appears on
            // top.
            for (int i = pieces.size() - 1; i >= 0; i--) {
                Piece piece = pieces.get(i);
                piece.draw(canvas);
            }

            // The thick stroke is drawn before the piece's own fill, which covers the stroke's
            // inner half, so only the outer half shows as a selection border.
            if (currentPiece != null) {
                canvas.drawPath(currentPiece.getOutPath(), selectPieceOutLine);
                currentPiece.draw(canvas);
            }

            canvas.restore();
            if (win) {
                canvas.drawRect(winRectMask, winMaskFillPaint);
                float baseY = PaintUtils.getBaselineY(winRectMask, winTextPaint);
                canvas.drawText("Good", winRectMask.centerX(), baseY, winTextPaint);
            }
        }

        /**
         * Finger position from the previous event in padded content coordinates; used to turn
         * absolute positions into per-event drag deltas.
         */
        float lastX, lastY;

        @Override
        public boolean performClick() {

            // Calls the super implementation, which generates an AccessibilityEvent
            // and calls the onClick() listener on the view, if any
            return super.performClick();

        }

        /**
         * A disabled view still returns true, consuming touches without acting on them.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!isEnabled()) {
                return true;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Subtracting the padding puts the touch in the same coordinates as the board
                    // and pieces.
                    lastX = event.getX() - getPaddingLeft();
                    lastY = event.getY() - getPaddingTop();

                    currentPiece = findPiece(pieces, (int) lastX, (int) lastY);
                    moveIndexX = (int) (lastX / stepX);
                    moveIndexY = (int) (lastY / stepY);

                    if (currentPiece != null) {
                        // Moving the piece to the front makes it draw and hit-test on top, and
                        // picking it up frees its cells so the shadow search can offer them again.
                        toFront(currentPiece);
                        currentPiece.pickUp(board);

                        int color = currentPiece.getFillPaint().getColor();

                        // The shadow uses the piece colour at alpha 100 of 255.
                        int shadow_color = Color.argb(100, Color.red(color), Color.green(color), Color.blue(color));
                        fillShadowPaint.setColor(shadow_color);
                        binding.btnRotate.setVisibility(View.VISIBLE);
                        binding.btnFlip.setVisibility(View.VISIBLE);
                    } else {

                        binding.btnRotate.setVisibility(View.GONE);
                        binding.btnFlip.setVisibility(View.GONE);
                    }

                    break;
                case MotionEvent.ACTION_MOVE:
                    if (currentPiece != null) {
                        // Delta between this event and the previous one, both in content
                        // coordinates; translate applies increments, so lastX and lastY must be
                        // refreshed after every move.
                        float deltaX = event.getX() - lastX - getPaddingLeft();
                        float deltaY = event.getY() - lastY - getPaddingTop();
                        currentPiece.translate(deltaX, deltaY);
                        lastX = event.getX() - getPaddingLeft();
                        lastY = event.getY() - getPaddingTop();

                        // The shadow is recomputed only when the finger enters another L/10 grid
                        // cell; with L = 100, a move from x 34 to 38 stays in cell 3 and skips the
                        // search. While the piece centre is off the board, the previous preview is
                        // kept.
                        int newMoveIndexX = (int) (lastX / stepX);
                        int newMoveIndexY = (int) (lastY / stepY);
                        if (newMoveIndexX != moveIndexX || newMoveIndexY != moveIndexY) {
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
                    break;
                case MotionEvent.ACTION_UP:
                    // Called so accessibility services and any click listener see the gesture as a
                    // click.
                    performClick();
                    if (currentPiece != null) {
                        PointF center = currentPiece.getCenter();
                        if (board.region.contains((int) center.x, (int) center.y)) {
                            // Refits on drop; on success the piece snaps and claims its cells.
                            // Without a fit the search returns null, so the preview is cleared and
                            // the piece stays loose with no cells claimed.
                            shadowTriangles = findEmptyTriangleInBoard(board, currentPiece);
                            if (shadowTriangles != null) {
                                currentPiece.putInBoard(shadowTriangles);
                                shadowTriangles = null;
                            }
                        } else {
                            shadowTriangles = null;
                        }

                    }
                    // Checked on every release, including when no piece was held.
                    if (verifyWin()) {
                        setEnabled(false);
                        binding.btnRotate.setVisibility(View.GONE);
                        binding.btnFlip.setVisibility(View.GONE);

                        win = true;
                        showWinDialog();
                    }


                    break;
                default:
                    break;

            }
            // Returning true claims the gesture, so the MOVE and UP events keep arriving after
            // DOWN.
            invalidate();
            return true;

        }

        /**
         * Moves the piece to index 0, the position findPiece checks first and onDraw paints last.
         */
        private void toFront(Piece p) {
            pieces.remove(p);
            pieces.add(0, p);
        }

        /**
         * Every cell must carry a piece id; with 54 cells and 18 pieces of 3 triangles each, that
         * requires every piece to be placed.
         */
        private boolean verifyWin() {
            for (BoardTriangle bt : board.getCellList()) {
                if (bt.getPieceId() == -1) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Picks the piece up first, because the reshaped piece no longer sits on its old cells; it
         * stays unplaced until it is dropped again.
         */
        public void rotate() {
            if (currentPiece != null) {


                currentPiece.pickUp(board);
                currentPiece.rotate();
                invalidate();
            }
        }

        public void flip() {
            if (currentPiece != null) {


                currentPiece.pickUp(board);
                currentPiece.flip();
                invalidate();
            }
        }
    }

    private void showWinDialog() {

    }

    /**
     * Tests every empty cell against every piece triangle and returns the matching cells only if
     * their count equals the piece's triangle count (3 for these pieces); otherwise it returns
     * null. Cells owned by another piece never match, so overlaps are refused. The list follows
     * board order rather than piece order, which is why putInBoard searches for the triangle lying
     * in the first cell.
     */
    private List<BoardTriangle> findEmptyTriangleInBoard(Board board, Piece piece) {
        List<BoardTriangle> list = new ArrayList<>();
        for (BoardTriangle boardTriangle : board.getCellList()) {
            for (PieceTriangle triangle : piece.getCellList()) {
                if (boardTriangle.getPieceId() == -1 && boardTriangle.in(triangle)) {
                    list.add(boardTriangle);
                }
            }
        }
        if (list.size() == piece.getCellList().size()) {
            return list;
        }

        return null;
    }
}
