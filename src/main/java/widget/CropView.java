package widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.mirevik.business.PaintUtils;
import com.mirevik.puzzle.R;

/**
 * Shows the picture fitted into the view and a crop frame over it. Dragging inside the frame
 * moves it, dragging a corner resizes it while the opposite corner stays put. The frame never
 * leaves the picture, and with an aspect set (both parts above 0) it keeps width:height.
 */
public class CropView extends View {
    private static final int NONE = -1;
    private static final int MOVE = 4;

    private Bitmap bitmap;
    /** Where the picture is drawn, in view pixels. */
    private final RectF imageRect = new RectF();
    private final RectF frame = new RectF();
    private int aspectX;
    private int aspectY;
    /** What the finger holds: a corner 0..3 (clockwise from top-left), MOVE or NONE. */
    private int grab = NONE;
    private float lastX;
    private float lastY;
    private final float cornerRadius;
    private final float minSize;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint shadePaint;
    private final Paint framePaint;
    private final Paint cornerPaint;

    public CropView(Context context) {
        super(context);
        cornerRadius = getResources().getDimension(R.dimen.dp32);
        minSize = getResources().getDimension(R.dimen.dp48);
        shadePaint = PaintUtils.createFillPaint(ContextCompat.getColor(context, R.color.black_transparent));
        framePaint = PaintUtils.createStrokePaint(ContextCompat.getColor(context, R.color.white),
                getResources().getDimension(R.dimen.dp1));
        cornerPaint = PaintUtils.createFillPaint(ContextCompat.getColor(context, R.color.white));
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        fitImage();
    }

    /**
     * 0 for either part frees the frame. The frame starts over as the largest one of the aspect,
     * centred on the picture.
     */
    public void setAspect(int aspectX, int aspectY) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        resetFrame();
    }

    /**
     * The framed part in bitmap pixels. With an aspect, the height follows from the width so
     * that rounding can't break it (a 1:1 frame always gives a square).
     */
    public Rect getCropRect() {
        float scale = imageRect.width() / bitmap.getWidth();
        int w = Math.min(bitmap.getWidth(), Math.round(frame.width() / scale));
        int h = Math.min(bitmap.getHeight(), hasAspect()
                ? Math.round(w * aspectY / (float) aspectX) : Math.round(frame.height() / scale));
        int left = Math.min(bitmap.getWidth() - w, Math.round((frame.left - imageRect.left) / scale));
        int top = Math.min(bitmap.getHeight() - h, Math.round((frame.top - imageRect.top) / scale));
        return new Rect(left, top, left + w, top + h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    private boolean hasAspect() {
        return aspectX > 0 && aspectY > 0;
    }

    private void fitImage() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) return;
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        resetFrame();
    }

    private void resetFrame() {
        float w = imageRect.width();
        float h = imageRect.height();
        if (hasAspect()) {
            if (w * aspectY > h * aspectX) w = h * aspectX / aspectY;
            else h = w * aspectY / aspectX;
        }
        frame.set(imageRect.centerX() - w / 2, imageRect.centerY() - h / 2,
                imageRect.centerX() + w / 2, imageRect.centerY() + h / 2);
        invalidate();
    }

    private int grabAt(float x, float y) {
        float[] xs = {frame.left, frame.right, frame.right, frame.left};
        float[] ys = {frame.top, frame.top, frame.bottom, frame.bottom};
        for (int ix = 0; ix < 4; ix++) {
            if (Math.hypot(x - xs[ix], y - ys[ix]) <= cornerRadius) return ix;
        }
        return frame.contains(x, y) ? MOVE : NONE;
    }

    /**
     * Moves the frame by dx, dy, stopping at the picture's edges.
     */
    private void moveFrame(float dx, float dy) {
        dx = Math.max(imageRect.left - frame.left, Math.min(imageRect.right - frame.right, dx));
        dy = Math.max(imageRect.top - frame.top, Math.min(imageRect.bottom - frame.bottom, dy));
        frame.offset(dx, dy);
        invalidate();
    }

    /**
     * Puts corner (0..3, clockwise from top-left) at x, y as far as the picture's edges, the
     * least size and the aspect allow; the opposite corner stays.
     */
    private void dragCorner(int corner, float x, float y) {
        boolean right = corner == 1 || corner == 2;
        boolean bottom = corner == 2 || corner == 3;
        float ox = right ? frame.left : frame.right;
        float oy = bottom ? frame.top : frame.bottom;
        float maxW = right ? imageRect.right - ox : ox - imageRect.left;
        float maxH = bottom ? imageRect.bottom - oy : oy - imageRect.top;
        float w = Math.max(minSize, Math.min(maxW, right ? x - ox : ox - x));
        float h = Math.max(minSize, Math.min(maxH, bottom ? y - oy : oy - y));
        if (hasAspect()) {
            float ratio = aspectX / (float) aspectY;
            w = Math.min(Math.max(w, h * ratio), Math.min(maxW, maxH * ratio));
            h = w / ratio;
        }
        frame.set(right ? ox : ox - w, bottom ? oy : oy - h, right ? ox + w : ox, bottom ? oy + h : oy);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                grab = grabAt(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (grab == MOVE) moveFrame(x - lastX, y - lastY);
                else if (grab != NONE) dragCorner(grab, x, y);
                break;
            default:
                grab = NONE;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) return;
        canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, frame.top, shadePaint);
        canvas.drawRect(imageRect.left, frame.bottom, imageRect.right, imageRect.bottom, shadePaint);
        canvas.drawRect(imageRect.left, frame.top, frame.left, frame.bottom, shadePaint);
        canvas.drawRect(frame.right, frame.top, imageRect.right, frame.bottom, shadePaint);
        canvas.drawRect(frame, framePaint);
        float r = cornerRadius / 4;
        canvas.drawCircle(frame.left, frame.top, r, cornerPaint);
        canvas.drawCircle(frame.right, frame.top, r, cornerPaint);
        canvas.drawCircle(frame.right, frame.bottom, r, cornerPaint);
        canvas.drawCircle(frame.left, frame.bottom, r, cornerPaint);
    }
}
