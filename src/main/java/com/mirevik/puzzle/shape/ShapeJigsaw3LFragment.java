/*
 * Runs a tiling puzzle in which sixteen identical three-cell L pieces are dragged onto an L-shaped
 * board of 48 cells laid out on an eight-by-eight grid. The fragment hosts a custom GameView,
 * wires the rotate and flip buttons and the reset menu item to it, and defers GameView.init until
 * layout has given the view a size. Touch events pick the topmost piece and drag it, preview the
 * empty board cells it would cover through the shared shadowSquares list, and on release snap it
 * into those cells, writing the piece id into each BoardSquare. A win is declared once no board
 * cell keeps the empty id -1, after which input stays off until reset.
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
import java.util.List;

/**
 * Holds the view binding and the GameView it creates; GameView and the helper classes are inner
 * classes, so they reach binding and shadowSquares directly.
 */
public class ShapeJigsaw3LFragment extends Fragment {
    private static final String TAG = ShapeJigsaw3LFragment.class.getSimpleName();

    private FragmentJigsawBinding binding;
    private String title;
    private GameView gameView;
    private boolean debug = false;

    /**
     * Inflates the menu and makes the reset item visible; this callback only runs because
     * onCreateView turns on setHasOptionsMenu.
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_all, menu);
        MenuItem item = menu.findItem(R.id.action_reset);
        item.setVisible(true);
    }

    /**
     * Reset rebuilds the board and every piece through init, which also drops the selection, so
     * the rotate and flip buttons are hidden because no piece is held any more.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_reset) {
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
        // Without this call the fragment never receives the two menu callbacks above.
        setHasOptionsMenu(true);
        binding = FragmentJigsawBinding.inflate(getLayoutInflater(), container, false);
        return binding.getRoot();

    }

    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.btnFlip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gameView.flip();
            }
        });
        binding.btnRotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gameView.rotate();
            }
        });
        // Rotate starts hidden; the touch handler shows it, with flip, once a piece is picked up.
        binding.btnRotate.setVisibility(View.GONE);
        gameView = new GameView(getContext());
        gameView.setId(R.id.game_view);
        // Index 1 makes the view the second child of the layout, which sets where it falls in the
        // children's drawing order.
        binding.constraintLayout.addView(gameView, 1);
        int minHeight = getResources().getDimensionPixelOffset(R.dimen.dp80);
        int padding = getResources().getDimensionPixelOffset(R.dimen.dp16);
        // The padding is the margin between the view edge and the content space that both onDraw
        // and onTouchEvent shift into.
        gameView.setPadding(padding, padding, padding, padding);


        // Stretch the game view over the whole parent with zero margins, then place the flip
        // button 16 dp before the rotate button; clearing its start link leaves it anchored only
        // by its end.
        ConstraintSet set = new ConstraintSet();
        set.clone(binding.constraintLayout);
        set.connect(gameView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, dpToPx(0));
        set.connect(gameView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, dpToPx(0));
        set.connect(gameView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dpToPx(0));
        set.connect(gameView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dpToPx(0));
        set.constrainHeight(gameView.getId(), ConstraintSet.MATCH_CONSTRAINT);
        set.constrainWidth(gameView.getId(), ConstraintSet.MATCH_CONSTRAINT);
        set.connect(R.id.btn_flip, ConstraintSet.END, R.id.btn_rotate, ConstraintSet.START, dpToPx(16));
        set.clear(R.id.btn_flip, ConstraintSet.START);
        set.applyTo(binding.constraintLayout);


        // init reads getWidth and getHeight, which are zero before the first layout pass; posting
        // defers it to a later turn of the main thread, after layout has sized the view, so the
        // cell size and the win banner get real dimensions.
        gameView.post(new Runnable() {
            @Override
            public void run() {
                gameView.init();

            }
        });

    }

    public int dpToPx(int dp) {
        // This converts dp with the logical density, as layouts do. Example: a density of 2
        // turns 16 dp into 32 px, and 0 stays 0.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Board cells previewed under the dragged piece, or null for no preview. The touch handler
     * writes it and onDraw fills each cell with the piece colour at reduced alpha.
     */
    private List<BoardSquare> shadowSquares;

    /**
     * Draws the board and pieces and turns touch gestures into picking up, dragging and snapping
     * pieces; every object it draws from is built in init, so nothing here works before init has
     * run.
     */
    class GameView extends View {
        /**
         * Guards onDraw, because the board, the pieces and the paints are null until init runs.
         */
        private boolean initialized = false;
        private Rect winRectMask;
        private TextPaint winTextPaint;
        private Paint winMaskFillPaint;
        private Paint selectPieceOutLine;
        private Paint fillShadowPaint;
        private Paint boardCellLine;

        private Paint boardOutLine;
        /**
         * The piece hit by the last ACTION_DOWN, or null; drags, rotate and flip act on it, and
         * onDraw outlines it and draws it last.
         */
        Piece currentPiece;
        private Paint centerPaint;

        /**
         * Drawn from last to first, so index 0 ends on top; findPiece scans from index 0, so a
         * touch hits the piece that is visibly on top.
         */
        private List<Piece> pieces;
        private Board board;
        private int[] colors = new int[4];

        public GameView(Context context) {
            super(context);
        }

        /**
         * Rebuilds everything from the current view size, so it serves both the first start and
         * reset. The cell side is an eighth of the width left after getPaddingLeft() is subtracted
         * twice: a 1080 px view with 42 px padding gives 996 / 8 = 124.5 px, and the drag step is
         * a tenth of that, 12.45 px.
         */
        public void init(){
            colors[0] = Color.parseColor("#FFCB00");
            colors[1] = Color.parseColor("#D3EC00");
            colors[2] = Color.parseColor("#A0E7FF");
            colors[3] = Color.parseColor("#FF9999");
            int width = getWidth() - getPaddingLeft() - getPaddingLeft();
            final float cellSide = width / 8f;
            stepX = stepY = cellSide / 10;
            fillShadowPaint = PaintUtils.createFillPaint(Color.BLACK);
            boardCellLine = PaintUtils.createStrokePaint(ContextCompat.getColor(getContext(), R.color.gray), getResources().getDimensionPixelOffset(R.dimen.dp1));
            boardOutLine = PaintUtils.createStrokePaint(ContextCompat.getColor(getContext(), R.color.black), getResources().getDimensionPixelOffset(R.dimen.dp3));
            selectPieceOutLine = PaintUtils.createStrokePaint(ContextCompat.getColor(getContext(), R.color.black), getResources().getDimensionPixelOffset(R.dimen.dp2));
            centerPaint = PaintUtils.createStrokePaint(Color.BLACK, 1);
            // A full-width band 20 percent of the height tall, starting at 40 percent; for a
            // height of 1000 it spans y 400 to 600. It is in view coordinates, because onDraw
            // draws it after restoring the padding shift.
            winRectMask = new Rect(0, (int) (getHeight() * 0.8f / 2), getWidth(), (int) (getHeight() * 0.8f / 2 + getHeight() * 0.2f));
            winTextPaint = PaintUtils.createTextPaint(ContextCompat.getColor(getContext(), R.color.orange), Paint.Align.CENTER, getWidth() * 0.15f);
            winMaskFillPaint = PaintUtils.createFillPaint(ContextCompat.getColor(getContext(), R.color.black_transparent));
            currentPiece = null;
            board = initBoard(cellSide);
            pieces = new ArrayList<>();
            pieces.addAll(initPieces(cellSide));
            // Every piece starts at the same spot: its cells in rows 0 and 1 move down nine cells
            // to rows 9 and 10, one empty row below the eight-row board, so the sixteen pieces lie
            // stacked and a touch grabs the one at index 0. The bound of 16 must match the count
            // initPieces returns.
            for (int i = 0; i < 4 * 4; i++) {
                pieces.get(i).translate(0 * cellSide, cellSide * 9);
            }


            // Clearing win and re-enabling the view undoes what a previous win set, so touches are
            // handled again.
            initialized = true;
            win = false;
            setEnabled(true);
            invalidate();
        }

        private Board initBoard(float cellSide) {
            Board board = new Board();
            // Row i holds hasCellPerLines[i] cells starting at column startIndexPerLines[i]; rows
            // 0 to 3 have four cells and rows 4 to 7 have eight, giving 16 + 32 = 48 cells, the
            // same count as sixteen three-cell pieces. Each cell starts empty with id -1.
            int[] hasCellPerLines = { 4,  4,  4,  4,  8,  8,  8,  8};
            int[] startIndexPerLines = { 0,  0,  0,  0,  0,   0,  0,  0};
            for (int i = 0; i < 8; i++) {
                for (int j = 0; j < hasCellPerLines[i]; j++) {
                    BoardSquare boardSquare = new BoardSquare();
                    boardSquare.setPieceId(-1);
                    int pos = startIndexPerLines[i] + j;
                    boardSquare.setRect(new RectF(pos * cellSide, i * cellSide, (pos + 1) * cellSide, (i + 1) * cellSide));
                    board.getCellList().add(boardSquare);
                }
            }
            // The union of all cell rectangles gives one outline, stroked by onDraw, and a Region
            // clipped to its integer bounds, used to test whether a dragged piece's centre is over
            // the board.
            Path boardPath = new Path();
            for (Square square : board.cellList) {
                Path tmpPath = new Path();
                tmpPath.addRect(square.getRect(), Path.Direction.CW);
                boardPath.op(tmpPath, Path.Op.UNION);
            }
            board.setPath(boardPath);
            board.region = new Region();
            RectF bound = new RectF();
            boardPath.computeBounds(bound, true);
            board.region.setPath(boardPath, new Region((int) bound.left, (int) bound.top, (int) bound.right, (int) bound.bottom));
            return board;
        }

        private List<Piece> initPieces(float cellSide) {
            List<Piece> pieces = new ArrayList<>();
            for (int i = 0; i < 4 * 4; i++) {
                // Cell offsets as (column, row) pairs: (0,0), (0,1) and (1,1) form an L filling
                // three corners of a 2 by 2 block. Ids start at 1, so no piece shares the empty id
                // -1.
                int[] values = new int[]{
                        0, 0,       0, 1,      1, 1
                };
                // Every piece gets colors[0], so all sixteen look alike.
                pieces.add(createPiece(values, i + 1, cellSide, colors[0]));
            }
            return pieces;
        }

        /**
         * Turns the (column, row) pairs into squares of side cellSide at the origin and unions
         * them into the outline path that is both drawn and hit-tested; for cellSide 100 the L
         * spans 0 to 200 on both axes.
         */
        private Piece createPiece(int[] values, int id, float cellSide, int color) {
            Piece piece = new Piece();
            piece.setId(id);
            for (int i = 0; i < values.length / 2; i++) {
                float left = values[2 * i] * cellSide;
                float top = values[2 * i + 1] * cellSide;
                piece.getCellList().add(createSquare(id, cellSide, left, top));

            }
            Path path = new Path();
            for (Square square : piece.cellList) {
                Path tmpPath = new Path();
                tmpPath.addRect(square.getRect(), Path.Direction.CW);
                path.op(tmpPath, Path.Op.UNION);
            }
            piece.setOutPath(path);
            piece.setFillPaint(PaintUtils.createFillPaint(color));

            return piece;

        }
        /**
         * Each cell carries its owner's id, the same id the board cells receive when the piece is
         * placed.
         */
        private PieceSquare createSquare(int id, float cellSide, float left, float top) {
            PieceSquare pieceSquare = new PieceSquare();
            pieceSquare.setPieceId(id);
            pieceSquare.setRect(new RectF(left, top, left + cellSide, top + cellSide));
            return pieceSquare;
        }


        /**
         * Draws in layers inside a canvas shifted by the padding, the same content space touch
         * positions are converted to: shadow preview, board grid and outline, pieces back to
         * front, then the selected piece once more so it shows above the rest. The win banner
         * comes after restore, in unshifted view coordinates.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (initialized) {
                canvas.drawColor(Color.WHITE);
                float offsetX;
                float offsetY;
                canvas.save();
                offsetX = getPaddingLeft();
                offsetY = getPaddingTop();
                canvas.translate(offsetX, offsetY);
                if (shadowSquares != null) {
                    for (BoardSquare shadowSquare : shadowSquares) {
                        canvas.drawRect(shadowSquare.getRect(), fillShadowPaint);
                    }
                }
                for (Square square : board.cellList) {
                    canvas.drawRect(square.getRect(), boardCellLine);
                }
                canvas.drawPath(board.getPath(), boardOutLine);

                for (int i = pieces.size() - 1; i >= 0; i--) {
                    Piece piece = pieces.get(i);
                    piece.draw(canvas);
                }
                if (currentPiece != null) {
                    // The outline is stroked before the fill, so the fill covers the inner half of
                    // the stroke and only its outer part shows as the selection border.
                    canvas.drawPath(currentPiece.getOutPath(), selectPieceOutLine);
                    currentPiece.draw(canvas);
                }
                canvas.restore();
                if (win) {
                    canvas.drawRect(winRectMask, winMaskFillPaint);
                    float y = PaintUtils.getBaselineY(winRectMask, winTextPaint);
                    canvas.drawText("Good", winRectMask.centerX(), y, winTextPaint);
                }

            }
        }

        /**
         * stepX and stepY split the content into a grid a tenth of a cell wide; moveIndexX and
         * moveIndexY hold the grid index of the last touch, so the shadow is recomputed only when
         * a drag crosses into a new index rather than on every move event. lastX and lastY are the
         * last touch in content coordinates.
         */
        private float stepX;
        private float stepY;
        float lastX;
        float lastY;
        private int moveIndexX;
        private int moveIndexY;

        /**
         * Called from ACTION_UP so the gesture is also reported as a click.
         */
        @Override
        public boolean performClick() {
            return super.performClick();
        }

        /**
         * Returns true for every event, even while disabled, so the view keeps receiving the rest
         * of each gesture; while enabled, each event ends with a full redraw.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!isEnabled()) {
                return true;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:{
                    // Touch positions are shifted by the padding into the space the board and
                    // pieces are stored in.
                    lastX = event.getX() - getPaddingLeft();
                    lastY = event.getY() - getPaddingTop();
                    currentPiece = findPiece(pieces, (int) lastX, (int) lastY);

                    // Recording the starting step index means the first move only triggers a
                    // shadow lookup once the finger reaches another step.
                    moveIndexX = (int) (lastX / stepX);
                    moveIndexY = (int) (lastY / stepY);
                    if (currentPiece != null) {
                        // Moving the piece to index 0 keeps it on top after release, and pickUp
                        // frees the board cells it held, so it can be placed again, including back
                        // on the same cells.
                        toFront(currentPiece);
                        currentPiece.pickUp(board);
                        int color = currentPiece.getFillPaint().getColor();
                        // The shadow uses the piece colour at alpha 100 of 255.
                        int shadowColor = Color.argb(100, Color.red(color), Color.green(color), Color.blue(color));
                        fillShadowPaint.setColor(shadowColor);
                        binding.btnRotate.setVisibility(View.VISIBLE);
                        binding.btnFlip.setVisibility(View.VISIBLE);
                    } else {
                        binding.btnRotate.setVisibility(View.GONE);
                        binding.btnFlip.setVisibility(View.GONE);
                    }

                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (currentPiece != null) {
                        // The offset is the distance since the previous event, so the grab point
                        // stays under the finger; lastX and lastY must be updated right after, or
                        // later moves would add the whole distance again.
                        float offsetX = event.getX() - lastX - getPaddingLeft();
                        float offsetY = event.getY() - lastY - getPaddingTop();
                        currentPiece.translate(offsetX, offsetY);
                        lastX = event.getX() - getPaddingLeft();
                        lastY = event.getY() - getPaddingTop();
                        int tmpX = (int) (lastX / stepX);
                        int tmpY = (int) (lastY / stepY);
                        // With a 12.45 px step, moving from x 100 to 110 keeps index 8 and nothing
                        // is recomputed, while reaching 113 gives index 9 and triggers a new
                        // lookup.
                        if (tmpX != moveIndexX || tmpY != moveIndexY) {
                            moveIndexX = tmpX;
                            moveIndexY = tmpY;
                            PointF center = currentPiece.getCenter();
                            // The lookup runs only while the centre of the piece's bounding box is
                            // over the board; outside it shadowSquares keeps what it last held.
                            // findEmptySquaresInBoard returns null unless every piece cell lies
                            // over an empty board cell, which clears the preview.
                            if (board.region.contains((int) center.x, (int) center.y)) {
                                Log.d(TAG, "find triangle " + moveIndexX + " " + moveIndexY);
                                shadowSquares = findEmptySquaresInBoard(board, currentPiece);
                                Log.d(TAG, "shadowSquares == null " + (shadowSquares == null));
                            }
                        }

                    }
                    break;
                }
                case MotionEvent.ACTION_UP:{
                    performClick();

                    // On release the piece snaps only if its centre is over the board and all its
                    // cells find empty board cells; otherwise it stays where it was dropped,
                    // unplaced. Whenever a piece was held, the preview ends up null.
                    if (currentPiece != null) {
                        PointF center = currentPiece.getCenter();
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
                    // The check runs on every release, even when no piece was held; after a win
                    // the buttons hide, the banner is turned on, and disabling the view makes
                    // onTouchEvent ignore input until init re-enables it.
                    if (verifyWin()) {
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
         * Removing first and inserting at 0 keeps one entry per piece and makes the touched piece
         * the first hit and the last drawn.
         */
        private void toFront(Piece piece) {
            pieces.remove(piece);
            pieces.add(0, piece);
        }



        /**
         * The board is complete when no cell keeps -1; since 48 cells match sixteen three-cell
         * pieces, this means every piece is placed.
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
         * Set on a win so onDraw shows the banner; init clears it.
         */
        private boolean win = false;

        /**
         * Rotation and flip change which board cells the piece covers, so its cells are freed
         * first; the piece is not snapped again until the next release over the board.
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

    /**
     * For each empty board cell, collects it once per piece cell whose centre falls inside it, so
     * the list follows board order, row by row. It is returned only if its size equals the piece's
     * cell count, three for an L, so a piece with a cell off the board or over an occupied cell
     * yields null.
     */
    private List<BoardSquare> findEmptySquaresInBoard(Board board, Piece piece) {
        List<BoardSquare> boardSquareList = new ArrayList<>();
        List<BoardSquare> cellList = board.getCellList();
        List<PieceSquare> pieceSquareList = piece.getCellList();
        for (BoardSquare boardSquare : cellList) {
            for (PieceSquare pieceSquare : pieceSquareList) {
                if (boardSquare.getPieceId() == -1) {
                    if (boardSquare.in(pieceSquare)) {
                        boardSquareList.add(boardSquare);
                    }
                }
            }
        }
        if (boardSquareList.size() == piece.getCellList().size()) {
            return boardSquareList;
        }
        return null;
    }

    class Piece {
        private Paint fillPaint;
        Matrix matrix = new Matrix();
        private List<PieceSquare> cellList = new ArrayList<>();

        private int degree = 0;
        private int flip = 0;
        private Path outPath;
        private int id;

        private Paint centerPaint;
        public Piece() {
            centerPaint = PaintUtils.createStrokePaint(Color.BLACK, 1);
            strokePaint = PaintUtils.createStrokePaint(Color.BLACK, 1);
        }

        /**
         * Centre of the outline's bounding box, not of any one cell; for an L spanning 0 to 200 it
         * is (100, 100), the corner its three cells share.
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
         * Marks each board cell with this piece's id, then aligns the piece to the grid: it finds
         * the piece cell whose centre lies in the first board cell of the list and moves the whole
         * piece by the gap between the two centres. A board cell centred at (150, 250) and a piece
         * cell centred at (143, 262) give a move of (7, -12).
         */
        public void putInBoard(List<BoardSquare> shadowSquares) {
            for (BoardSquare square : shadowSquares) {
                square.setPieceId(id);
            }
            BoardSquare boardSquare = shadowSquares.get(0);
            PieceSquare pieceSquare = null;
            for (PieceSquare square : cellList) {
                if (boardSquare.getRect().contains(square.getRect().centerX(), (int) square.getRect().centerY())) {
                    pieceSquare = square;
                    break;
                }
            }

            if (pieceSquare != null){
                float dx = boardSquare.getRect().centerX() - pieceSquare.getRect().centerX();
                float dy = boardSquare.getRect().centerY() - pieceSquare.getRect().centerY();
                translate(dx, dy);
            }

        }

        /**
         * Frees every board cell holding this id; cells of other pieces are left alone, and a
         * piece that is not on the board changes nothing.
         */
        public void pickUp(Board board) {
            List<BoardSquare> cellList = board.getCellList();
            for (BoardSquare square : cellList) {
                if (square.getPieceId() == id) {
                    square.setPieceId(-1);
                }
            }
        }


        /**
         * setTranslate replaces whatever rotate or flip left in the shared matrix, so the path
         * moves by exactly (dx, dy); the cell rectangles are offset directly so they stay in step
         * with the outline.
         */
        public void translate(float dx, float dy) {
            matrix.setTranslate(dx, dy);
            for (Square square : cellList) {
                square.getRect().offset(dx, dy);
            }
            outPath.transform(matrix);
        }

        private Paint strokePaint;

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
         * Rotates the cells 90 degrees about the bounding-box centre by mapping two opposite
         * corners of each rectangle, then rebuilds the outline from the new rectangles. The
         * 12-float array holds two points for each of three cells and the second loop stops at 3,
         * so the piece must have exactly three cells. With the centre at (100, 100), the corner
         * (0, 0) maps to (200, 0).
         */
        public void rotate() {
            degree += 90;
            PointF center = getCenter();
            matrix.setRotate(90, center.x, center.y);
            float []values = new float[3 * 4];
            for (int i = 0; i < cellList.size(); i++) {
                RectF rect = cellList.get(i).getRect();
                values[i * 4] = rect.left;
                values[i * 4 + 1] = rect.top;
                values[i * 4 + 2] = rect.right;
                values[i * 4 + 3] = rect.bottom;
            }
            matrix.mapPoints(values);
            for (int i = 0; i < 3; i++) {
                RectF rect = new RectF(values[i * 4], values[i * 4 + 1], values[i * 4 + 2], values[i * 4 + 3]);
                cellList.get(i).setRect(rect);
            }
            outPath = new Path();
            for (Square square : cellList) {
                Path path = new Path();
                path.addRect(square.getRect(), Path.Direction.CW);
                outPath.op(path, Path.Op.UNION);
            }
        }

        /**
         * Mirrors the cells across x = 0 with a matrix that negates x, rebuilds the outline, then
         * shifts right by twice the mirrored centre to bring the piece back. Bounds 100 to 300
         * have centre 200; mirrored they span -300 to -100 with centre -200, and translate(400, 0)
         * returns them to 100 to 300. The three-cell limit of rotate holds here too.
         */
        public void flip() {
            flip = 1 - flip;
            matrix.setValues(new float[]{-1, 0, 0, 0, 1, 0, 0, 0, 1});

            float []values = new float[3 * 4];
            for (int i = 0; i < cellList.size(); i++) {
                RectF rect = cellList.get(i).getRect();
                values[i * 4] = rect.left;
                values[i * 4 + 1] = rect.top;
                values[i * 4 + 2] = rect.right;
                values[i * 4 + 3] = rect.bottom;
            }
            matrix.mapPoints(values);
            for (int i = 0; i < 3; i++) {
                RectF rect = new RectF(values[i * 4], values[i * 4 + 1], values[i * 4 + 2], values[i * 4 + 3]);
                cellList.get(i).setRect(rect);
            }
            outPath = new Path();
            for (Square square : cellList) {
                Path path = new Path();
                path.addRect(square.getRect(), Path.Direction.CW);
                outPath.op(path, Path.Op.UNION);
            }
            PointF center = getCenter();
            translate(-center.x * 2, 0);
        }
    }

    /**
     * Holds the board cells, their unioned outline for drawing and the Region used for the
     * over-board test; init replaces the whole Board on reset.
     */
    class Board {
        private List<BoardSquare> cellList = new ArrayList<>();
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

        public List<BoardSquare> getCellList() {
            return cellList;
        }

        public void setCellList(List<BoardSquare> cellList) {
            this.cellList = cellList;
        }
    }

    /**
     * Returns the first piece in list order whose filled outline contains the point, which with
     * the pieces ordered top first is the topmost one, or null if none is hit.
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
     * Tests the point against the filled area of the path, not its bounding box, so a touch in the
     * empty corner of an L misses that piece; the clip region uses the bounds truncated to
     * integers.
     */
    public boolean inPathArea(Path path, int x, int y) {
        RectF r = new RectF();
        path.computeBounds(r, true); //限定范围
        Region region = new Region();
        region.setPath(path, new Region((int) r.left, (int) r.top, (int) r.right, (int) r.bottom));
        return region.contains(x, y);
    }

    /**
     * A grid cell: its rectangle in content coordinates and an owner id, where the default -1
     * means no piece.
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

    /**
     * Tests whether the other square's centre, truncated to integers, lies in this cell; board
     * cells do not overlap, so each piece cell counts for at most one board cell.
     */
    class BoardSquare extends Square {
        public boolean in(Square square) {
            return this.getRect().contains((int) square.getRect().centerX(), (int) square.getRect().centerY());
        }
    }
    /**
     * Only a type marker, so piece cell lists and board cell lists hold different types.
     */
    class PieceSquare extends Square {

    }

    private void showWinDialog() {


    }
}
