/*
 * Runs a jigsaw on a grid of equilateral triangles. The fragment adds a custom GameView, which
 * builds a 24-cell board and twelve two-triangle pieces in the view's padded content coordinates
 * and lays the pieces out below the board. Touch down picks the topmost piece under the finger and
 * frees its board cells. Dragging moves the piece and refreshes a translucent shadow of the empty
 * cells it would cover, and touch up snaps it onto those cells when every one of its triangles
 * fits. The rotate and flip buttons act on the selected piece, the reset menu item rebuilds
 * everything through init, and filling all board cells disables touch and draws a win banner.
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

public class ShapeHexagonFragment extends Fragment {

    /**
     * View binding for the layout; its constraint layout hosts the game view, and its rotate and
     * flip buttons are visible only while a piece is selected.
     */
    private FragmentJigsawBinding binding;

    private GameView gameView;

    /**
     * Empty board cells that the dragged piece currently fits over, drawn as a translucent shadow;
     * null when there is no full fit or after a drop. GameView's touch handling writes it and its
     * onDraw reads it.
     */
    private List<BoardTriangle> shadowTriangles;

    private static final String TAG = ShapeHexagonFragment.class.getSimpleName();

    /**
     * When true, the board and every piece draw a small circle at each triangle center, the one
     * point that every fit test uses.
     */
    private boolean debug = false;

    /**
     * Inflates the shared menu and makes its reset item visible for this screen.
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_all, menu);
        menu.findItem(R.id.action_reset).setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        // Reset rebuilds the board and pieces from scratch via init, which also clears the
        // selection, so the piece buttons are hidden to match.
        if (item.getItemId() == R.id.action_reset) {
            gameView.init();
            binding.btnRotate.setVisibility(View.GONE);
            binding.btnFlip.setVisibility(View.GONE);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Needed so the two menu callbacks above are called for this fragment.
        setHasOptionsMenu(true);
        binding = FragmentJigsawBinding.inflate(getLayoutInflater(), container, false);
        return binding.getRoot();
    }

    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        binding.btnRotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gameView.rotate();
            }
        });
        // Both buttons stay hidden until a touch selects a piece.
        binding.btnRotate.setVisibility(View.GONE);

        binding.btnFlip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gameView.flip();
            }
        });
        binding.btnFlip.setVisibility(View.GONE);

        // The game view is created in code and given a fixed id because ConstraintSet addresses
        // views by id.
        gameView = new GameView(requireContext());
        gameView.setId(R.id.game_view);
        binding.constraintLayout.addView(gameView, 1);
        //dp 转换为像素
        int width = getResources().getDimensionPixelOffset(R.dimen.dp80);
        int padding = getResources().getDimensionPixelOffset(R.dimen.dp16);
        // GameView honors this padding itself: init sizes cells from the width minus padding, and
        // onDraw and onTouchEvent shift by it.
        gameView.setPadding(padding, padding, padding, padding);

        // 设置约束条件
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(binding.constraintLayout);

        // Target id 0 is ConstraintSet.PARENT_ID, so all four sides are pinned to the layout with
        // zero margin; with MATCH_CONSTRAINT below, the view fills the layout.
        constraintSet.connect(gameView.getId(), ConstraintSet.TOP, 0, ConstraintSet.TOP, dpToPx(0));
        constraintSet.connect(gameView.getId(), ConstraintSet.LEFT, 0, ConstraintSet.LEFT, dpToPx(0));
        constraintSet.connect(gameView.getId(), ConstraintSet.RIGHT, 0, ConstraintSet.RIGHT, dpToPx(0));
        constraintSet.connect(gameView.getId(), ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM, dpToPx(0));

        // 设置宽度和高度
        constraintSet.constrainHeight(gameView.getId(), ConstraintSet.MATCH_CONSTRAINT);
        constraintSet.constrainWidth(gameView.getId(), ConstraintSet.MATCH_CONSTRAINT);

        // 应用到 ConstraintLayout
        constraintSet.applyTo(binding.constraintLayout);

        // init reads getWidth and getHeight, which are zero before layout; posting runs it later
        // on the UI thread, once the view has a size.
        gameView.post(new Runnable() {
            @Override
            public void run() {
                gameView.init();
            }
        });
    }

    // 将 dp 转换为像素的方法
    public int dpToPx( int dp) {
        // Scales by the horizontal physical dpi over the 160-dpi baseline; for example, with an
        // xdpi of 320, 16 dp gives round(16 * 2) = 32. Every call here passes 0, which always
        // gives 0.
        return Math.round(dp * (getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Tests every empty board cell against every cell of the piece: a board cell is taken when its
     * region contains the piece cell's center and both point the same way. The list is returned
     * only when its size equals the piece's cell count, so a partial overlap, or one that touches
     * an occupied cell, gives null.
     */
    private List<BoardTriangle> findEmptyTriangleInBoard(Board board, Piece piece) {
        List<BoardTriangle> triangles = new ArrayList<>();

        for(BoardTriangle boardTriangle : board.getCellList()){
            for(PieceTriangle pieceTriangle : piece.getCellList()){
                // Cells that already hold a piece id are never offered, so placed pieces cannot
                // overlap.
                if(boardTriangle.getPieceId() != -1){
                    continue;
                }
                if(boardTriangle.in(pieceTriangle)){
                    triangles.add(boardTriangle);
                }
            }
        }
        if(triangles.size() == piece.getCellList().size()){
            return triangles;
        }
        return null;
    }

    /**
     * Returns the first piece in list order whose outline contains the point. GameView keeps the
     * last touched piece at index 0, so this picks the piece drawn on top. The point must be in
     * content coordinates.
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
     * Turns the path into a Region clipped to its bounds cast to ints, which allows an exact
     * point-in-shape test; a point outside those truncated bounds is never inside.
     */
    public boolean inPathArea(Path path, int x, int y){
        RectF rectF = new RectF();
        path.computeBounds(rectF, true);
        Region region = new Region();
        region.setPath(path, new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));
        return region.contains(x, y);
    }

    /**
     * Geometry shared by board and piece cells: three corners, a closed path through them and a
     * cached center. Direction 0 has its apex on the left and a vertical edge on the right, and
     * direction 1 is the reverse. Height runs along x, and side is the vertical edge, 2 * height /
     * sqrt(3).
     */
    abstract class Triangle {
        private int direction = 0;
        private float side;
        private float height;

        private Path path;
        private PointF[] points = new PointF[3];

        /**
         * Centroid of the three points, the only point that fit and snap tests look at; every
         * transform must recompute it.
         */
        private float centerX, centerY;

        /**
         * -1 marks a board cell as empty; ids given to pieces start at 1.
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

        public void setPieceId(int id) {
            this.pieceId = id;
        }
    }

    /**
     * A movable group of triangles with one unioned outline used for drawing and hit testing. Cell
     * paths, cell points, centers and the outline are separate objects, so every method that moves
     * the piece updates all four together.
     */
    class Piece {
        /**
         * Scratch matrix shared by translate, rotate and flip; each call overwrites it with a set
         * method, so no transform accumulates in it.
         */
        Matrix matrix = new Matrix();
        private List<PieceTriangle> cellList = new ArrayList<>();
        private int id;
        private Paint fillPaint;
        private Paint strokePaint;
        private Path outPath;

        private Paint centerPaint;

        public Piece(){
            this.centerPaint = PaintUtils.createStrokePaint(Color.BLACK, 1);
            this.strokePaint = PaintUtils.createStrokePaint(Color.BLACK, 1);
        }

        /**
         * Center of the outline's bounding box, not the centroid of the cells; it is the pivot for
         * rotate and the point tested against the board region while dragging.
         */
        public PointF getCenter(){
            RectF rectF = new RectF();
            this.outPath.computeBounds(rectF, true);
            return new PointF(rectF.centerX(), rectF.centerY());
        }

        public Paint getFillPaint() {
            return fillPaint;
        }

        public void setFillPaint(Paint fillPaint) {
            this.fillPaint = fillPaint;
        }

        /**
         * Expects a non-empty list from findEmptyTriangleInBoard. It marks the cells first and
         * then snaps: the piece cell whose center lies in the first board cell moves exactly onto
         * that cell's center. For example, a board center of (150, 57) and a piece center of (147,
         * 60) give translate(3, -3). If no piece cell matches, the ids stay set and the piece does
         * not move.
         */
        public void putInBoard(List<BoardTriangle> boardTriangles) {
            for(BoardTriangle boardTriangle : boardTriangles){
                boardTriangle.setPieceId(this.id);
            }
            BoardTriangle startBoardTriangle = boardTriangles.get(0);

            PieceTriangle startTriangle = null;
            for(PieceTriangle triangle : this.cellList){
                if(startBoardTriangle.getRegion().contains((int) triangle.getCenterX(), (int) triangle.getCenterY())){
                    startTriangle = triangle;
                    break;
                }
            }
            if(startTriangle != null){
                this.translate(startBoardTriangle.getCenterX() - startTriangle.getCenterX(), startBoardTriangle.getCenterY() - startTriangle.getCenterY());
            }
        }

        /**
         * Frees every board cell that holds this id; touch down calls it so the dragged piece does
         * not block its own fit test.
         */
        public void pickUp(Board board) {
            for(BoardTriangle boardTriangle : board.getCellList()){
                if(boardTriangle.getPieceId() == this.id){
                    boardTriangle.setPieceId(-1);
                }
            }
        }

        /**
         * Paths move through the matrix and points are offset directly, then each centroid is
         * recomputed; the int cast truncates toward zero, so a mean x of 147.8 is stored as 147.0.
         */
        public void translate(float tx, float ty) {
            matrix.setTranslate(tx, ty);
            for (Triangle cell : cellList) {
                cell.getPath().transform(matrix);
                for(PointF pointF : cell.points){
                    pointF.offset(tx, ty);
                }
                cell.centerX = (int) ((cell.points[0].x + cell.points[1].x + cell.points[2].x)/3);
                cell.centerY = (int) ((cell.points[0].y + cell.points[1].y + cell.points[2].y)/3);
            }
            outPath.transform(matrix);
        }

        /**
         * Fill first, then the optional center dots, then the 1 px outline on top so it stays
         * visible over the fill.
         */
        public void draw(Canvas canvas) {
            canvas.drawPath(outPath, fillPaint);

            if(debug){
                for (Triangle cell : cellList) {
                    canvas.drawCircle(cell.centerX, cell.centerY, 4, centerPaint);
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
            return this.id;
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
         * Turns the piece 60 degrees about its bounding-box center; positive angles go clockwise
         * on screen because y grows downward. An equilateral triangle turned 60 degrees points the
         * opposite way, so each cell's direction toggles between 0 and 1 and stays comparable with
         * the board cells.
         */
        public void rotate() {
            PointF center = getCenter();

            matrix.setRotate(60, center.x, center.y);
            for (Triangle cell : cellList) {
                cell.getPath().transform(matrix);
                cell.setDirection( 1 - cell.getDirection());
                // The corners are packed into x,y pairs so mapPoints can transform them in place,
                // then written back into the same PointF objects.
                float[] sourcePoints = new float[cell.points.length * 2];
                for (int i=0; i<cell.points.length; i++){
                    sourcePoints[2*i] = cell.points[i].x;
                    sourcePoints[2*i+1] = cell.points[i].y;
                }
                Log.d(TAG, Arrays.toString(sourcePoints));
                matrix.mapPoints(sourcePoints);
                Log.d(TAG, Arrays.toString(sourcePoints));

                for (int i=0; i<cell.points.length; i++){
                    cell.points[i].set(sourcePoints[2*i], sourcePoints[2*i+1]);
                }
                cell.centerX = (cell.points[0].x + cell.points[1].x + cell.points[2].x)/3;
                cell.centerY = (cell.points[0].y + cell.points[1].y + cell.points[2].y)/3 ;
            }
            outPath.transform(matrix);
        }

        /**
         * The matrix negates x, mirroring every cell about the line x = 0 of content space;
         * mirroring swaps the side each apex is on, hence the direction toggle.
         */
        public void flip() {
            matrix.setValues(new float[]{ -1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f });
            for (Triangle cell : cellList) {
                cell.getPath().transform(matrix);
                cell.setDirection( 1 - cell.getDirection());

                float[] sourcePoints = new float[cell.points.length * 2];
                for (int i=0; i<cell.points.length; i++){
                    sourcePoints[2*i] = cell.points[i].x;
                    sourcePoints[2*i+1] = cell.points[i].y;
                }
                Log.d(TAG, Arrays.toString(sourcePoints));
                matrix.mapPoints(sourcePoints);
                Log.d(TAG, Arrays.toString(sourcePoints));
                for (int i=0; i<cell.points.length; i++){
                    cell.points[i].set(sourcePoints[2*i], sourcePoints[2*i+1]);
                }
                cell.centerX = (cell.points[0].x + cell.points[1].x + cell.points[2].x)/3;
                cell.centerY = (cell.points[0].y + cell.points[1].y + cell.points[2].y)/3 ;
            }
            outPath.transform(matrix);
            // The mirror leaves the piece at negative x, and this shift moves it back. For
            // example, a center at x = 100 is at -100 after the mirror, so translate(200, 0)
            // returns it to 100 and the piece flips in place.
            translate(-this.getCenter().x * 2, 0);
        }
    }

    class PieceTriangle extends Triangle {

    }

    /**
     * Board cell with a precomputed Region, used for the center tests in fitting and snapping.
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
         * Both tests must pass: the other triangle's center, cast to ints, lies inside this cell,
         * and both triangles point the same way.
         */
        public boolean in(Triangle triangle){
            return this.region.contains((int) triangle.centerX, (int) triangle.centerY) && this.getDirection() == triangle.getDirection();
        }
    }

    /**
     * The fixed grid: its cells, a union path drawn as the outer border, and a union region that
     * decides whether a dragged piece's center is over the board at all.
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

        public boolean enten(Piece piece){
            for(Triangle triangle: cellList){

            }

            return false;
        }
    }

    /**
     * Owns the board, the pieces and the selection, and does all drawing and touch handling in
     * content coordinates, that is, view coordinates minus padding. Nothing is drawn until init
     * has run.
     */
    class GameView extends View {
        private Board board;
        private List<Piece> pieces;

        private boolean initialized = false;

        /**
         * Size of a coarse grid used to limit fit searches while dragging; init sets both to a
         * tenth of a cell height.
         */
        private float stepX, stepY;

        private Paint boardCellLine;
        private Paint boardOutLine;
        private Paint selectPieceOutLine;

        private Paint fillShadowPaint;

        private Paint winMaskFillPaint;

        private TextPaint winTextPaint;

        private Paint centerPaint;

        /**
         * Grid cell of the last touch in steps of stepX and stepY; the fit search reruns only when
         * the finger enters a new one.
         */
        private int moveIndexX;
        private int moveIndexY;

        private boolean win = false;

        private Rect winRectMask;

        public GameView(Context context) {
            super(context);
        }

        /**
         * Must run after layout, because every size comes from the view width. The content width
         * holds six cell heights. With 600 px of content, cellSide is 100, s (the vertical edge)
         * is about 115.47, the 4-cell-wide board is offset by (600 - 400) / 2 = 100, and stepX is
         * 10. Calling init again fully resets the game.
         */
        public void init() {
            float cellSide = (getWidth() - getPaddingLeft() - getPaddingRight()) / 6f;
            float s = (float)(2 * cellSide / Math.sqrt(3));

            // Horizontal offset that centers the board
            float padding = (getWidth() - getPaddingLeft() - getPaddingRight() - cellSide * 4) / 2;
            stepX = cellSide/10;
            stepY = stepX;

            this.fillShadowPaint = PaintUtils.createFillPaint(Color.BLACK);
            this.boardCellLine = PaintUtils.createStrokePaint(ContextCompat.getColor(getContext(), R.color.gray), getResources().getDimensionPixelOffset(R.dimen.dp1));
            this.boardOutLine = PaintUtils.createStrokePaint(ContextCompat.getColor(getContext(), R.color.black), getResources().getDimensionPixelOffset(R.dimen.dp3));
            this.selectPieceOutLine = PaintUtils.createStrokePaint(ContextCompat.getColor(getContext(), R.color.black), getResources().getDimensionPixelOffset(R.dimen.dp2));
            this.centerPaint = PaintUtils.createStrokePaint(Color.BLACK, 1);

            // A full-width band from 40% to 60% of the view height; the win text is centered in
            // it.
            winRectMask = new Rect(0, (int) (getHeight() * 0.8f / 2), getWidth(), (int) (getHeight() * 0.8f / 2 + getHeight() * 0.2f));
            this.winTextPaint = PaintUtils.createTextPaint(ContextCompat.getColor(getContext(), R.color.orange), Paint.Align.CENTER, getWidth() * 0.15f);
            this.winMaskFillPaint = PaintUtils.createFillPaint(ContextCompat.getColor(getContext(), R.color.black_transparent));

            this.currentPiece = null;

            board = initBoard(cellSide, padding);
            pieces = new ArrayList<>();
            pieces.addAll(initPieces(cellSide));

            // Spreads the pieces in a row below the board. Each moves right by a twelfth of the
            // width minus one cell and down by 5 s, past the board's bottom edge at 8 * cellSide /
            // sqrt(3), which equals 4 s. With 600 px of content the step is about 41.67 px, so the
            // 100 px wide pieces overlap.
            float pieceStep =(getWidth() - getPaddingRight() - getPaddingLeft() - cellSide) / 12;
            // Assumes at least 12 pieces; initPieces returns exactly 12.
            for(int i=0; i<12; i++){
                Piece piece = pieces.get(i);
                piece.translate(pieceStep * i, s * 5);
            }
            initialized = true;
            win = false;
            this.setEnabled(true);
            invalidate();
        }

        /**
         * Builds 24 cells in seven horizontal strips: col is the strip index and sets y, and row
         * sets x. Strip col spans y from col * h to (col + 2) * h, where h = side / sqrt(3), so
         * neighbouring strips overlap by half. cellNumInCol gives the cells per strip, startList
         * gives whether the first cell points left (0) or right (1), and upStartList shifts the
         * two short strips one cell right.
         */
        private Board initBoard(float side, float padding) {
            BoardTriangle triangle;
            Board board = new Board();
            int[] cellNumInCol = new int[]{2, 4, 4, 4, 4, 4, 2};
            int[] startList = new int[]{0, 0, 1, 0, 1, 0, 0};
            int[] upStartList = new int[]{1, 0, 0, 0, 0, 0, 1};

            for(int col=0; col<7; col++){
                int startType = startList[col];
                int upStartType = upStartList[col];
                for(int row=0; row<cellNumInCol[col]; row++){
                    triangle = new BoardTriangle();
                    triangle.setHeight(side);
                    float p2side = (float)(2 * side / Math.sqrt(3));
                    triangle.setSide(p2side);
                    for(int i=0; i<triangle.getPoints().length; i++){
                        triangle.getPoints()[i] = new PointF();
                    }

                    if(startType == 0){
                        if(row%2 == 0){
                            // For example, with side 100 and padding 100, strip 0 row 0 has its
                            // apex at (200, 57.7) and its right edge from (300, 0) to (300,
                            // 115.5), a left-pointing cell.
                            triangle.getPoints()[0].set(padding + upStartType * side + row * side, (col + 1) * (float)(side / Math.sqrt(3)));
                            triangle.getPoints()[1].set(padding + upStartType * side + side + row * side, col * (float)(side / Math.sqrt(3)));
                            triangle.getPoints()[2].set(padding + upStartType * side + side + row * side, (col + 2) * (float)(side / Math.sqrt(3)));
                            triangle.setDirection(0);
                        }else{

                            triangle.getPoints()[0].set(padding + upStartType * side + (row + 1) * side, (col + 1) * (float)(side / Math.sqrt(3)));
                            triangle.getPoints()[1].set(padding + upStartType * side + row * side, col * (float)(side / Math.sqrt(3)));
                            triangle.getPoints()[2].set(padding + upStartType * side + row * side, (col + 2) * (float)(side / Math.sqrt(3)));
                            triangle.setDirection(1);
                        }
                    }
                    else{
                        if(row%2 == 0){
                            triangle.getPoints()[0].set(padding + upStartType * side + (row + 1) * side, (col + 1) * (float)(side / Math.sqrt(3)));
                            triangle.getPoints()[1].set(padding + upStartType * side + row * side, col * (float)(side / Math.sqrt(3)));
                            triangle.getPoints()[2].set(padding + upStartType * side + row * side, (col + 2) * (float)(side / Math.sqrt(3)));
                            triangle.setDirection(1);
                        }else{

                            triangle.getPoints()[0].set(padding + upStartType * side + row * side, (col + 1) * (float)(side / Math.sqrt(3)));
                            triangle.getPoints()[1].set(padding + upStartType * side + side + row * side, col * (float)(side / Math.sqrt(3)));
                            triangle.getPoints()[2].set(padding + upStartType * side + side + row * side, (col + 2) * (float)(side / Math.sqrt(3)));
                            triangle.setDirection(0);
                        }
                    }
                    // Exact centroid here; unlike piece centers, it is not truncated.
                    triangle.setCenterX((triangle.getPoints()[0].x + triangle.getPoints()[1].x + triangle.getPoints()[2].x)/3);
                    triangle.setCenterY((triangle.getPoints()[0].y + triangle.getPoints()[1].y + triangle.getPoints()[2].y)/3 );
                    Path path = new Path();
                    path.moveTo(triangle.getPoints()[0].x , triangle.getPoints()[0].y );
                    path.lineTo(triangle.getPoints()[1].x , triangle.getPoints()[1].y);
                    path.lineTo(triangle.getPoints()[2].x , triangle.getPoints()[2].y);
                    path.close();
                    triangle.setPath(path);
                    triangle.setPieceId(-1);
                    RectF rectF = new RectF();
                    path.computeBounds(rectF, true);
                    Region region = new Region();
                    // The clip is the path's bounds cast to ints, as in inPathArea.
                    region.setPath(path, new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));
                    triangle.setRegion(region);
                    board.getCellList().add(triangle);
                }
            }
            // The union gives one border path to stroke and one region for the board-membership
            // test used while dragging and dropping.
            Path path = new Path();
            for(Triangle triangle1 : board.cellList){
                path.op(triangle1.getPath(), Path.Op.UNION);
            }
            board.setPath(path);

            Region region = new Region();

            RectF rectF = new RectF();
            path.computeBounds(rectF, true);
            region.setPath(path, new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));
            board.setRegion(region);
            return board;
        }

        /**
         * Twelve identical shapes that differ only in id, 1 to 12, and colour. Their 24 cells
         * match the 24 board cells exactly, so a win needs every piece placed.
         */
        private List<Piece> initPieces(float side) {
            List<Piece> pieces = new ArrayList<>();
            Piece piece;

            // The triples {1,0,0} and {0,0,1} give a right-pointing cell at the origin and a
            // left-pointing cell h lower. They share the edge from (0, 2h) to (side, h) and
            // together form a rhombus.
            piece = createPiece(new int[]{1, 0, 0, 0, 0, 1}, 1, side, Color.parseColor("#FFD000"));
            pieces.add(piece);
            piece = createPiece(new int[]{1, 0, 0, 0, 0, 1}, 2, side, Color.parseColor("#FFAE00"));
            pieces.add(piece);
            piece = createPiece(new int[]{1, 0, 0, 0, 0, 1}, 3, side, Color.parseColor("#FF6E00"));
            pieces.add(piece);
            piece = createPiece(new int[]{1, 0, 0, 0, 0, 1}, 4, side, Color.parseColor("#FF3E00"));
            pieces.add(piece);
            piece = createPiece(new int[]{1, 0, 0, 0, 0, 1}, 5, side, Color.parseColor("#ED005F"));
            pieces.add(piece);
            piece = createPiece(new int[]{1, 0, 0, 0, 0, 1}, 6, side, Color.parseColor("#EE00C7"));
            pieces.add(piece);
            piece = createPiece(new int[]{1, 0, 0, 0, 0, 1}, 7, side, Color.parseColor("#7F3C36"));
            pieces.add(piece);
            piece = createPiece(new int[]{1, 0, 0, 0, 0, 1}, 8, side, Color.parseColor("#001DAA"));
            pieces.add(piece);
            piece = createPiece(new int[]{1, 0, 0, 0, 0, 1}, 9, side, Color.parseColor("#008FDD"));
            pieces.add(piece);
            piece = createPiece(new int[]{1, 0, 0, 0, 0, 1}, 10, side, Color.parseColor("#00D4F0"));
            pieces.add(piece);
            piece = createPiece(new int[]{1, 0, 0, 0, 0, 1}, 11, side, Color.parseColor("#37C700"));
            pieces.add(piece);
            piece = createPiece(new int[]{1, 0, 0, 0, 0, 1}, 12, side, Color.parseColor("#85C700"));
            pieces.add(piece);

        return pieces;
    }

    /**
     * Reads shape as triples of direction, x in cell heights and y in units of side / sqrt(3);
     * values left over after the last full triple are ignored. The outline is the union of the
     * cell paths, built before any transform.
     */
    private Piece createPiece(int[] shape, int id, float side, int color){
        Piece piece = new Piece();
        piece.setId(id);

        for(int i=0; i<shape.length / 3; i++){
            int direction = shape[i * 3];
            float px = shape[i * 3 + 1] * side;
            float py = (float)(shape[i * 3 + 2] * side / Math.sqrt(3));
            PieceTriangle pieceTriangle = createTriangle(piece.getId(), direction, side, px, py);
            piece.getCellList().add(pieceTriangle);
        }
        Path path = new Path();
        for(Triangle triangle : piece.getCellList()){
            path.op(triangle.getPath(), Path.Op.UNION);
        }
        piece.setOutPath(path);
        piece.setFillPaint(PaintUtils.createFillPaint(color));
        return piece;
    }

    /**
     * Direction 0 puts the apex at (px, py + h) and the vertical edge at x = px + side, and
     * direction 1 mirrors that. The center is set from the centroid offset, a third of the height
     * from the vertical edge, then truncated. With side 100 at the origin, direction 1 gives a
     * center of (33, 57).
     */
    private PieceTriangle createTriangle(int pieceId, int direction, float side, float px, float py) {
        PieceTriangle triangle = new PieceTriangle();
        triangle.setHeight(side);
        float p2side = (float)(2 * side / Math.sqrt(3));
        triangle.setSide(p2side);
        triangle.setDirection(direction);
        triangle.setPieceId(pieceId);
        PointF[] points = new PointF[3];
        for(int i=0; i<3; i++){
            points[i] = new PointF();
        }

        if(direction == 0){
            points[0].set(px, py + (float)(side / Math.sqrt(3)));
            points[1].set(px + side, py);
            points[2].set(px + side, py + (float)(2 * side / Math.sqrt(3)));
            triangle.setCenterX((int) (points[0].x + side / 3 * 2));
            triangle.setCenterY((int) points[0].y);
        }else{

            points[0].set(px + side, py + (float)(side / Math.sqrt(3)));
            points[1].set(px, py);
            points[2].set(px, py + (float)(2 * side / Math.sqrt(3)));
            triangle.setCenterX((int) (points[1].x + side / 3));
            triangle.setCenterY((int) points[0].y);
        }
        triangle.setPoints(points);
        Path path = new Path();
        path.moveTo(triangle.getPoints()[0].x, triangle.getPoints()[0].y);
        path.lineTo(triangle.getPoints()[1].x, triangle.getPoints()[1].y);
        path.lineTo(triangle.getPoints()[2].x, triangle.getPoints()[2].y);
        path.close();
        triangle.setPath(path);
        return triangle;
    }

        /**
         * The selected piece. Touch down sets it, touch down on empty space, a successful drop or
         * init clears it, and rotate and flip act on it.
         */
        Piece currentPiece;
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            if (initialized) {
                canvas.drawColor(Color.WHITE); // Clear the canvas

                canvas.save();
                // Board and pieces live in content coordinates, so everything up to restore is
                // shifted by the padding.
                canvas.translate(getPaddingLeft(), getPaddingTop());

                // Drawn first, so the board lines and the pieces sit above the shadow.
                if(shadowTriangles != null){
                    for(BoardTriangle triangle : shadowTriangles){
                        canvas.drawPath(triangle.getPath(), fillShadowPaint);
                    }
                }
                for (Triangle cell : board.cellList) {
                   canvas.drawPath(cell.path, boardCellLine);

                   if(debug){
                       canvas.drawCircle(cell.centerX, cell.centerY, 4, centerPaint);
                   }
                }
                canvas.drawPath(board.getPath(), boardOutLine);
                // 绘制棋子（保持Z-order顺序）
                for (int i = pieces.size() - 1; i >= 0; i--) {
                    // Reverse order draws index 0 last, which is the piece toFront raised and the
                    // first one findPiece hits.
                    Piece piece = pieces.get(i);
                    piece.draw(canvas);
                }

                // The selected piece is drawn again, first with a 2 dp outline; its fill then
                // covers the inner half of that stroke, leaving a thicker border with the piece on
                // top of everything.
                if(currentPiece != null) {
                    canvas.drawPath(currentPiece.getOutPath(), selectPieceOutLine);
                    currentPiece.draw(canvas);
                }
                canvas.restore();
                // Drawn after restore, so the banner uses raw view coordinates, like winRectMask.
                if(win){
                    canvas.drawRect(winRectMask, winMaskFillPaint);

                    float baselineY = PaintUtils.getBaselineY(winRectMask, winTextPaint);
                    canvas.drawText("Good", winRectMask.centerX(), baselineY, winTextPaint);
                }
            }
        }

        @Override
        public boolean performClick() {

            // Calls the super implementation, which generates an AccessibilityEvent
            // and calls the onClick() listener on the view, if any
            return super.performClick();
        }

        /**
         * Last touch point in content coordinates; each move translates the piece by the
         * difference from it.
         */
        float lastX, lastY;
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // A disabled view, as after a win, still returns true and so consumes the gesture, but
            // changes nothing.
            if (!isEnabled()) {
                return true;
            }

            final float x = event.getX();
            final float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = x - getPaddingLeft();
                    lastY = y - getPaddingTop();
                    // Selection follows the touch: touching empty space sets currentPiece to null.
                    Piece piece = findPiece(pieces, (int) lastX, (int) lastY);
                    this.currentPiece = piece;

                    moveIndexX = (int) (lastX / stepX);
                    moveIndexY = (int) (lastY / stepY);

                    if(piece != null){
                        toFront(piece);
                        // pickUp frees the cells this piece held, so a placed piece can fit back
                        // into its own spot. The shadow takes the piece's colour at alpha 100 out
                        // of 255.
                        currentPiece.pickUp(board);
                        int fillColor = currentPiece.getFillPaint().getColor();
                        int newColor = Color.argb(100, Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor));
                        fillShadowPaint.setColor(newColor);

                        binding.btnRotate.setVisibility(View.VISIBLE);
                        binding.btnFlip.setVisibility(View.VISIBLE);

                    }else{
                        binding.btnRotate.setVisibility(View.GONE);
                        binding.btnFlip.setVisibility(View.GONE);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if(currentPiece != null){
                        // Delta from the previous point; a move from content x 50 to 58 shifts the
                        // piece 8 px.
                        float moveX = x - lastX - getPaddingLeft();
                        float moveY = y - lastY - getPaddingTop();
                        currentPiece.translate(moveX, moveY);
                        lastX = x - getPaddingLeft();
                        lastY = y - getPaddingTop();
                        int newMoveIndexX = (int) (lastX / stepX);
                        int newMoveIndexY = (int) (lastY / stepY);
                        // The fit search runs only when the touch crosses a grid line. With stepX
                        // 10, moving x from 58 to 59 stays in cell 5 and does nothing, while 59 to
                        // 61 enters cell 6.
                        if(newMoveIndexX != moveIndexX || newMoveIndexY != moveIndexY){
                            moveIndexX = newMoveIndexX;
                            moveIndexY = newMoveIndexY;

                            PointF centerPoint = currentPiece.getCenter();
                            // Only the bounding-box center is tested against the board; while it
                            // is outside, shadowTriangles keeps its last value.
                            if(board.region.contains((int) centerPoint.x, (int) centerPoint.y)){
                                Log.d(TAG, "find triangle "+ moveIndexX +" "+ moveIndexY);
                                shadowTriangles = findEmptyTriangleInBoard(board, currentPiece);
                                Log.d(TAG, "shadowTriangles == null "+ (shadowTriangles == null));
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Keeps click handling and accessibility events in step with this custom touch
                    // handling.
                    performClick();
                    if(currentPiece != null){
                        PointF centerPoint = currentPiece.getCenter();
                        if(board.region.contains((int) centerPoint.x, (int) centerPoint.y)){
                            shadowTriangles = findEmptyTriangleInBoard(board, currentPiece);
                            // A full fit snaps and deselects the piece. A failed fit leaves it
                            // where it was dropped, still selected, with no shadow and no board
                            // cells.
                            if(shadowTriangles != null){
                                currentPiece.putInBoard(shadowTriangles);
                                this.currentPiece = null;
                                shadowTriangles = null;

                                binding.btnRotate.setVisibility(View.GONE);
                                binding.btnFlip.setVisibility(View.GONE);
                            }
                        }else{
                            shadowTriangles = null;
                        }
                    }

                    // Checked on every release, even when no piece is held.
                    if(verifyWin()){
                        // Disabling the view makes onTouchEvent ignore all further touches until
                        // init re-enables it.
                        this.setEnabled(false);
                        this.win = true;
                        showWinDialog();
                    }

                    break;
            }
            invalidate();
            return true;

        }

        private void toFront(Piece piece) {
            // Move the specified part to the front of the list
            pieces.remove(piece);
            // Index 0 is hit first in findPiece and drawn last in onDraw.
            pieces.add(0, piece);
        }

        /**
         * True when no board cell is marked -1; only putInBoard sets ids on board cells, so this
         * means every cell is covered by a placed piece.
         */
        private boolean verifyWin(){
            for(BoardTriangle boardCell : board.getCellList()){
                if(boardCell.getPieceId() == -1){
                    return false;
                }
            }
            return true;

        }

        public void rotate() {
            // Only the selected piece turns; pickUp already freed its cells on touch down, so the
            // board needs no update until the next drop.
            if(currentPiece != null){
                currentPiece.rotate();
                invalidate();
            }
        }

        public void flip() {
            if(currentPiece != null){
                currentPiece.flip();
                invalidate();
            }
        }
    }

    private void showWinDialog() {
    }

}
