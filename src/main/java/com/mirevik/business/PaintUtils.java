/*
 * Builds ready-to-use Paint objects and adjusts existing ones. Each create method returns a new
 * paint, and the dash paint is built on top of the stroke paint. The two add methods change the
 * paint they are given, and the Rect overload of getBaselineY defers to the RectF one.
 */
package com.mirevik.business;

import android.graphics.BlurMaskFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;

/**
 * Anti-aliased paints for the game views, and the baseline that centres a line of text in a rect.
 */
public class PaintUtils {

    public static Paint createFillPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        return paint;
    }

    /**
     * Round joins and caps give the outline rounded corners and line ends instead of sharp ones.
     */
    public static Paint createStrokePaint(int color, float width) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(width);
        paint.setColor(color);
        return paint;
    }

    /**
     * The intervals alternate drawn and skipped lengths, and DashPathEffect needs at least two of
     * them in an even count. For example, {10, 5} draws 10 px, skips 5 px, and repeats; phase
     * shifts where that pattern starts.
     */
    public static Paint createStrokeDashPaint(int color, float width, float[] intervals, float phase) {
        Paint paint = createStrokePaint(color, width);
        paint.setPathEffect(new DashPathEffect(intervals, phase));
        return paint;
    }

    public static TextPaint createTextPaint(int color, Paint.Align align, float textSize) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextAlign(align);
        paint.setTextSize(textSize);
        return paint;
    }

    /**
     * The y to draw text at so that its ascent and descent sit evenly about the rect's centre.
     */
    public static float getBaselineY(RectF rect, Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The ascent is negative and the descent positive. With centerY 50, ascent -20 and descent
        // 6, the result is 50 - (-14 / 2) = 57.
        return rect.centerY() - (fm.ascent + fm.descent) / 2f;
    }

    public static float getBaselineY(Rect rect, Paint paint) {
        // Copies the int rect into a RectF so both overloads share one formula.
        return getBaselineY(new RectF(rect), paint);
    }

    public static void addBlurMask(Paint paint, float radius, BlurMaskFilter.Blur style) {
        paint.setMaskFilter(new BlurMaskFilter(radius, style));
    }

    /**
     * A radius of 0 removes the shadow layer instead of adding one.
     */
    public static void addShadow(Paint paint, float radius, float dx, float dy, int color) {
        paint.setShadowLayer(radius, dx, dy, color);
    }
}
