/*
 * Runs a square sliding-tile puzzle on an offscreen bitmap that onDraw copies to the screen. The
 * grid of Cell objects holds each tile's label, rectangle and empty flag. initData must run after
 * layout, and randomGame after it. randomGame animates a shuffle and then enables touch. Each
 * ACTION_DOWN picks a cell, and move slides it into an adjacent empty cell through moveAnimation.
 * That animation swaps the cells' labels, counts the step and checks the grid against the solved
 * order. Progress goes out through IListener, so setListener must be called before randomGame,
 * which calls listener.start() unconditionally.
 */
package com.mirevik.puzzle.slide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.mirevik.business.PaintUtils;
import com.mirevik.puzzle.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

/**
 * Custom view that owns the puzzle state and redraws it by repainting the whole offscreen buffer
 * on every change.
 */
public class GameView extends View {
    private static final String TAG = "GameView";


    /**
     * Text size is set to half the cell height in initData and randomGame, and baselines are
     * computed from this paint.
     */
    private TextPaint numPaint;
    private Paint cellBGPaint;
    private Paint cellFramePaint;
    private Paint emptyPaint;
    private int cellSpacing = 8;
    /**
     * Indexed [row][col]; rectangles are in content coordinates, without padding, because preDraw
     * translates by the padding.
     */
    private Cell[][] cells;
    /**
     * Labels in solved order, "1" to "n*n", compared against the grid by isWin.
     */
    private String[] sequence;
    private int cellWidth;
    private int cellHeight;
    /**
     * Offscreen buffer the size of the whole view; preDraw paints into it through canvas, and
     * onDraw copies it.
     */
    private Bitmap bitmap;
    private Canvas canvas;
    private IListener listener;
    private int stepCount=0;
    /**
     * Indexed by tile label minus one; when null, tiles are drawn as numbers instead of image
     * slices.
     */
    private Drawable[] cellDrawables;

    public int getStepCount() {
        return stepCount;
    }
    public GameView(Context context) {
        this(context, null);
    }

    public GameView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public GameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDraw();
    }


    /**
     * Creates the paints once at construction; sizes that depend on the cell dimensions are set
     * later in initData.
     */
    private void initDraw() {
        numPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        numPaint.setTextAlign(Paint.Align.CENTER);
        numPaint.setColor(Color.BLACK);

        cellBGPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cellBGPaint.setColor(ContextCompat.getColor(getContext(), R.color.light_yellow));
        cellBGPaint.setStyle(Paint.Style.FILL);

        cellFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cellFramePaint.setColor(ContextCompat.getColor(getContext(), R.color.orange));
        cellFramePaint.setStyle(Paint.Style.STROKE);
        cellFramePaint.setStrokeWidth(4);

        emptyPaint = PaintUtils.createFillPaint(Color.BLUE);

    }

    /**
     * @param width 每行的格子数量
     */
    protected void initData(int width, Uri uri) {
        // Cleared so a new game without an image does not reuse slices from the previous one.
        cellDrawables=null;
        // Touch stays disabled until the shuffle animation in randomGame finishes.
        setEnabled(false);
        // Needs the view to be laid out already, because createBitmap throws when the width or
        // height is zero.
        bitmap = Bitmap.createBitmap(getWidth(),
                getHeight(), Bitmap.Config.RGB_565);
        canvas = new Canvas(bitmap);

        // Integer division drops leftover pixels, e.g. 1000 px wide with 20 px padding on each
        // side and width 3 gives 960 / 3 = 320.
        cellWidth = ((getWidth() - getPaddingLeft() - getPaddingRight()) / width);
        cellHeight = ((getHeight() - getPaddingTop() - getPaddingBottom()) / width);
        numPaint.setTextSize(cellHeight / 2.0f);

        cells = new Cell[width][width];
        sequence = new String[width * width];
        Bitmap sourceBitmap = null;
        if (uri != null) {
            // Allocated before decoding and set back to null below if decoding yields nothing.
            cellDrawables = new Drawable[width * width];
            ContentResolver cr = getContext().getContentResolver();
            // try-with-resources closes the stream, and IOException, including a missing file, is
            // caught so the game still starts.
            try (InputStream in = cr.openInputStream(uri)) {
                sourceBitmap = BitmapFactory.decodeStream(in);

            } catch (IOException e) {
                e.printStackTrace();
            }
            // fall back to drawing numbers when the image could not be loaded
            if (sourceBitmap == null) {
                cellDrawables = null;
            }
        }


        for (int i = 0; i < width; i++) {
            for (int j = 0; j < width; j++) {
                // Labels are 1-based in row-major order, e.g. with width 3, row 1 and column 2
                // give "6".
                String s = String.valueOf(i * width + j + 1);
                // The bottom-right cell starts empty, and its label is n*n, which randomGame also
                // uses to mark the empty cell.
                if (i == width - 1 && j == width - 1) {
                    cells[i][j] = new Cell(s, true);
                } else
                    cells[i][j] = new Cell(s, false);

                if (sourceBitmap != null) {
                    // Slice sizes use integer division, so remainder pixels of the source image
                    // are cut off, e.g. 1001 / 3 = 333.
                    int cellBitmapWidth = sourceBitmap.getWidth() / width;
                    int cellBitmapHeight = sourceBitmap.getHeight() / width;
                    Bitmap cellBitmap = Bitmap.createBitmap(
                            sourceBitmap,
                            j * cellBitmapWidth,
                            i * cellBitmapHeight,
                            cellBitmapWidth,
                            cellBitmapHeight);
                    // Slices are stored under label minus one, the index preDraw uses to find a
                    // tile's image.
                    cellDrawables[(i * width + j)]
                            = new BitmapDrawable(getResources(), cellBitmap);
                }


                sequence[i * width + j] = s;

                RectF rectF = new RectF(
                        j * cellWidth,
                        i * cellHeight,
                        (j + 1) * cellWidth,
                        (i + 1) * cellHeight
                );
                cells[i][j].setRect(rectF);
                cells[i][j].setBaseline(PaintUtils.getBaselineY(cells[i][j].getRect(), numPaint));
            }
        }

        preDraw();
    }

    /**
     * Requires initData first. It animates each current tile to the position its label has in the
     * new layout, then replaces the grid with the new cells.
     */
    protected void randomGame() {
        stepCount = 0;

        numPaint.setTextSize(cellHeight / 2.0f);

        // Built with the row and column counts; the returned array supplies the new label at each
        // position.
        GameTools gameTools = new GameTools(cells.length, cells[0].length);
        int[][] nums = gameTools.randomArrays();
        Cell[][] rands = new Cell[cells.length][cells[0].length];

        Map<String, Cell> cellMap = new HashMap<>();
        for (int i = 0; i < nums.length; i++) {
            for (int j = 0; j < nums[i].length; j++) {


                if (nums[i][j] == cells.length * cells[0].length) {
                    rands[i][j] = new Cell(String.valueOf(nums[i][j]), true);
                } else {
                    rands[i][j] = new Cell(String.valueOf(nums[i][j]), false);
                }

                RectF rectF = new RectF(
                        j * cellWidth,
                        i * cellHeight,
                        (j + 1) * cellWidth,
                        (i + 1) * cellHeight
                );
                rands[i][j].setRect(rectF);
                // Map keyed by label, so each old cell can find the rectangle it has to move to.
                cellMap.put(rands[i][j].getNum(), rands[i][j]);
            }
        }

        float[][] deltaX = new float[cells.length][cells[0].length];
        float[][] deltaY = new float[cells.length][cells[0].length];
        float[][] startLeft = new float[cells.length][cells[0].length];
        float[][] startTop = new float[cells.length][cells[0].length];
        for (int i = 0; i < nums.length; i++) {
            for (int j = 0; j < nums[i].length; j++) {
                startLeft[i][j] = cells[i][j].getRect().left;
                startTop[i][j] = cells[i][j].getRect().top;
                // Distance each tile travels from its current spot to its spot in the new layout,
                // traced by label.
                deltaX[i][j] = cellMap.get(cells[i][j].getNum()).getRect().left - cells[i][j].getRect().left;
                deltaY[i][j] = cellMap.get(cells[i][j].getNum()).getRect().top - cells[i][j].getRect().top;
            }
        }

        ValueAnimator va = ValueAnimator.ofFloat(0, 1);
        // Only the old cells' rectangles move during the animation; the grid keeps the old objects
        // until the end.
        va.addUpdateListener(animation -> {
            float rate = (float) animation.getAnimatedValue();
            for (int i = 0; i < nums.length; i++) {
                for (int j = 0; j < nums[i].length; j++) {
                    float tmpX = startLeft[i][j] + deltaX[i][j] * rate;
                    float tmpY = startTop[i][j] + deltaY[i][j] * rate;
                    cells[i][j].getRect().offsetTo(tmpX, tmpY);
                    cells[i][j].setBaseline(PaintUtils.getBaselineY(cells[i][j].getRect(), numPaint));
                }
            }
            preDraw();
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                for (int i = 0; i < nums.length; i++) {
                    for (int j = 0; j < nums[i].length; j++) {
                        // The new cells already have their final rectangles, so swapping them in
                        // produces no visible jump.
                        cells[i][j] = rands[i][j];
                        cells[i][j].setBaseline(PaintUtils.getBaselineY(cells[i][j].getRect(), numPaint));
                    }
                }
                preDraw();
                setEnabled(true);
                // The listener must already be set here.
                listener.start();
            }
        });
        va.setDuration(500);
        va.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // performClick runs on ACTION_UP before the enabled check, so click handling still works
        // while input is blocked.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        // Events are consumed while disabled so nothing moves during an animation or after a win.
        if(!isEnabled()) return true;
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Touches outside the padded area are consumed and only trigger a redraw.
        if (x < getPaddingLeft() || x > getWidth() - getPaddingLeft() || y < getPaddingTop() || y > getHeight() - getPaddingTop()) {
            preDraw();
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Coordinates are made relative to the content area. Clamping covers the leftover
            // pixels from integer cell sizes, e.g. cellWidth 320 and relative x 965 give col 3,
            // clamped to 2.
            int col = (x - getPaddingLeft()) / cellWidth;
            int row = (y - getPaddingTop()) / cellHeight;
            if (col >= cells[0].length)
                col = cells[0].length - 1;
            else if (col < 0) {
                col = 0;
            }
            if (row >= cells.length) {
                row = cells.length - 1;
            } else if (row < 0) {
                row = 0;
            }
            // move takes the column first, then the row.
            move(col, row);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // bitmap stays null until initData runs, so nothing is drawn before then.
        if (bitmap != null)
            canvas.drawBitmap(bitmap, 0, 0, null);
    }

    /**
     * Repaints every tile into the offscreen buffer and then requests onDraw; it is called after
     * every state or animation change.
     */
    private void preDraw() {
        // Fills the whole buffer, padding included, so the empty cell shows this background.
        canvas.drawColor(ContextCompat.getColor(getContext(), R.color.gray));
        canvas.save();
        // Translating by the padding lets the cell rectangles stay in content coordinates.
        canvas.translate(getPaddingLeft(), getPaddingTop());

        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[i].length; j++) {
                if (cells[i][j].isEmpty()) continue;
                canvas.drawRect(cells[i][j].getRect(), cellBGPaint);
                canvas.drawRect(cells[i][j].getRect(), cellFramePaint);

                if (cellDrawables != null) {
                    // The label is parsed back to a number to pick that tile's image slice, so
                    // labels must stay numeric.
                    cellDrawables[Integer.parseInt(cells[i][j].getNum()) - 1]
                            .setBounds(
                                    (int) cells[i][j].getRect().left,
                                    (int) cells[i][j].getRect().top,
                                    (int) cells[i][j].getRect().right,
                                    (int) cells[i][j].getRect().bottom
                            );
                    cellDrawables[Integer.parseInt(cells[i][j].getNum()) - 1].draw(canvas);
                } else {
                    canvas.drawText(
                            String.valueOf(cells[i][j].getNum()),
                            cells[i][j].getRect().centerX(),
                            cells[i][j].getBaseline(),
                            numPaint
                    );
                }


            }
        }
        canvas.restore();
        // invalidate schedules onDraw, which copies the updated buffer to the screen.
        invalidate();
    }

    /**
     * x is the column and y the row. Neighbours are checked left, up, right, then down, and the
     * first empty one receives the tile. Diagonal or farther empty cells are ignored.
     */
    private void move(int x, int y) {
        Log.d(TAG, cells[y][x].getNum() + "");
        if (cells[y][x].isEmpty()) {
            return;
        }
        if (x > 0 && cells[y][x - 1].isEmpty()) {
            moveAnimation(cells[y][x], cells[y][x - 1]);
            return;
        }
        if (y > 0 && cells[y - 1][x].isEmpty()) {
            moveAnimation(cells[y][x], cells[y - 1][x]);
            return;
        }
        if (x < cells[0].length - 1 && cells[y][x + 1].isEmpty()) {
            moveAnimation(cells[y][x], cells[y][x + 1]);
            return;
        }
        if (y < cells.length - 1 && cells[y + 1][x].isEmpty()) {
            moveAnimation(cells[y][x], cells[y + 1][x]);
        }
    }

    /**
     * Logs one line for each cell currently flagged empty.
     */
    private void printEmptyCell() {
        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[i].length; j++) {
                if (cells[i][j].isEmpty()) {
                    Log.d(TAG, "empty cell");
                }
            }
        }
    }

    /**
     * Slides from's rectangle toward to's position over 200 ms with input disabled. At the end the
     * rectangle is put back and the labels and empty flags are swapped, so each Cell object keeps
     * its grid slot and only its contents move.
     */
    public void moveAnimation(Cell from, Cell to) {
        setEnabled(false);
        float startX = from.getRect().left;
        float startY = from.getRect().top;
        float endX = to.getRect().left;
        float endY = to.getRect().top;
        ValueAnimator va = ValueAnimator.ofFloat(0, 1);
        va.addUpdateListener(animation -> {
            float rate = (float) animation.getAnimatedValue();
            float tmpX = startX + (endX - startX) * rate;
            float tmpY = startY + (endY - startY) * rate;
            from.getRect().offsetTo(tmpX, tmpY);
            from.setBaseline(PaintUtils.getBaselineY(from.getRect(), numPaint));
            preDraw();
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Restores the rectangle so the cell's grid position matches its array slot again.
                from.getRect().offsetTo(startX, startY);
                from.setEmpty(true);
                to.setEmpty(false);
                String num = from.getNum();
                from.setNum(to.getNum());
                to.setNum(num);
                float temp = from.getBaseline();
                from.setBaseline(to.getBaseline());
                to.setBaseline(temp);
                // The count is incremented before the listener sees it, so the first move reports
                // 1.
                listener.step(++stepCount);
                // Baselines are recomputed from each cell's own rectangle, which supersedes the
                // swap just above.
                to.setBaseline(PaintUtils.getBaselineY(to.getRect(), numPaint));
                from.setBaseline(PaintUtils.getBaselineY(from.getRect(), numPaint));

                preDraw();
                setEnabled(true);
                // Input is re-enabled first, then disabled again if the grid now matches the
                // solved order.
                if (isWin()) {
                    setEnabled(false);
                    Log.d(TAG, "you win!");
                    listener.win(stepCount);
                }
            }
        });
        va.setDuration(200);
        va.start();
    }

    /**
     * Swaps the contents of two cells through a temporary Cell using setCell.
     */
    private void xchangeCells(Cell c1, Cell c2) {
        Cell temp = new Cell();
        temp.setCell(c1);
        c1.setCell(c2);
        c2.setCell(temp);
    }

    /**
     * Flattens the labels in row-major order and compares them with sequence. The empty cell's
     * label n*n must be back at the bottom-right for a win.
     */
    private boolean isWin() {
        String[] nums = new String[cells.length * cells[0].length];
        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[i].length; j++) {
                // The row stride is cells.length, which is correct because the grid is square.
                nums[i * cells.length + j] = cells[i][j].getNum();
            }
        }
        Log.d(TAG, "nums : " + Arrays.toString(nums) + " sequence : " + Arrays.toString(sequence));
        if (Arrays.equals(sequence, nums)) {
            return true;
        }
        return false;
    }

    /**
     * Filled lazily by getNextStep; once non-null it is never recomputed, even after new moves.
     */
    Queue<Integer> steps;

    /**
     * Builds the solved matrix and the current label matrix, passes both to GameTools and keeps
     * the queue from go(), printing it to standard output.
     */
    public void getNextStep() {
        int size = cells.length;
        if (steps == null) {
            // This local matrix shadows the sequence field and holds numbers instead of strings.
            int[][] sequence = new int[size][size];
            for (int i = 0; i < size; i++) {
                for (int j = 0; j < size; j++) {
                    sequence[i][j] = i * size + j + 1;
                }
            }


            int[][] start = new int[size][size];
            for (int i = 0; i < size; i++) {
                for (int j = 0; j < size; j++) {
                    start[i][j] = Integer.parseInt(cells[i][j].getNum());
                }
            }
            GameTools gameTools = new GameTools(sequence, start);
            steps = gameTools.go();
            for (int e : steps) {
                System.out.println(e + " ");
            }
        }
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    /**
     * step is called after each completed move with the new count, win with the final count, and
     * start once the shuffle animation ends.
     */
    public interface IListener {
        void step(int step);

        void win(int endStep);

        void start();
    }
}
