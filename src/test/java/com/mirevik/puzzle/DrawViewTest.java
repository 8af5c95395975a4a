/*
 * Draws one horizontal stroke on a DrawView and checks the rendered pixels to show that the
 * finished stroke is drawn.
 */
package com.mirevik.puzzle;

import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE graphics mode makes Robolectric draw real pixels, so getPixel reports what was drawn.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawViewTest {

    @Test
    public void aFinishedStrokeStandsOutFromTheSheet() {
        DrawView view = new DrawView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 100, 100);
        view.init();
        // The stroke runs along y = 50 from x 10 to x 90. The pixel at (30, 50) lies on it and
        // (30, 80) lies 30 pixels below, so the two differ only if the stroke was drawn.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 50, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 90, 50, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 90, 50, 0));

        Bitmap shown = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        assertNotEquals(shown.getPixel(30, 80), shown.getPixel(30, 50));
    }
}
