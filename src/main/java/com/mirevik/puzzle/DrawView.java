package com.mirevik.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import com.mirevik.business.PaintUtils;

/**
 * Freehand drawing surface. The stroke in progress lives in path, and on finger up it is painted
 * into bitmap.
 */
public class DrawView extends View {
    boolean initialized = false;
    Bitmap bitmap;
    Canvas canvas;
    Path path;
    float lastX;
    float lastY;
    Paint pathPaint;

    public DrawView(Context context) {
        super(context);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Must run after layout because it sizes the bitmap from getWidth and getHeight. A zero width
     * or height makes createBitmap throw.
     */
    public void init() {
        int w = getWidth() - getPaddingStart() - getPaddingEnd();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();

        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        // A new RGB_565 bitmap is black, as the strokes are; the sheet starts white.
        bitmap.eraseColor(Color.WHITE);
        /* Bitmap 을 직접 그리면 이미지 크기에 맞춰서 그려지므로,
         * View 의 크기(패딩 제외)로 bitmap 을 만든다.
         * */
        canvas = new Canvas(bitmap);

        pathPaint = PaintUtils.createStrokePaint(
                Color.BLACK,
                getResources().getDimensionPixelOffset(R.dimen.dp1));

        initialized = true;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();
        float eventX;
        float eventY;

        if (action == MotionEvent.ACTION_DOWN) {
            eventX = event.getX(0);
            eventY = event.getY(0);

            if (path == null) path = new Path();

            path.moveTo(eventX, eventY);
            lastX = eventX;
            lastY = eventY;

        } else if (action == MotionEvent.ACTION_MOVE) {
            eventX = event.getX(0);
            eventY = event.getY(0);

            // Midpoint smoothing: the previous point is the control point and the curve ends
            // halfway to the new point. For example, last (0,0) and new (10,20) end at (5,10).
            path.quadTo(lastX, lastY, (eventX + lastX) / 2, (eventY + lastY) / 2);

            lastX = eventX;
            lastY = eventY;

            invalidate();

        } else if (action == MotionEvent.ACTION_UP) {
            /* 여기서 패스를 캔버스에 직접 그린다. */
            canvas.drawPath(path, pathPaint);
            path = null;
            invalidate();
            // Called because onTouchEvent is overridden, so click and accessibility handling still
            // see the touch.
            performClick();
        }

        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bitmap of finished strokes, then the live path over it while a stroke is in progress.
        if (initialized) {
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, 0, 0, null);
            }
            if (path != null) {
                canvas.drawPath(path, pathPaint);
            }
        }
    }
}
