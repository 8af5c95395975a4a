/*
 * Tests CropActivity through CropImageResultContract. start writes a 400x200 PNG that is red on
 * the left and blue on the right, then launches the screen with an intent from createIntent. crop
 * presses the button, checks the returned URI and decodes the JPEG that the URI names. Native
 * graphics give real pixels, and the fixed screen size keeps view measurements stable. Pixel
 * colours then show which part of the picture was cut, and output sizes show the frame's aspect
 * and limits.
 */
package widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.mirevik.puzzle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class CropActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by each start call and checked by crop, so start must run before crop.
     */
    private Uri destUri;

    /** Opens the crop screen on a 400x200 picture, red on the left half and blue on the right. */
    private CropActivity start(int output) throws Exception {
        Bitmap src = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(src).drawRect(200, 0, 400, 200, blue);
        File srcFile = new File(app.getFilesDir(), "src.png");
        try (OutputStream out = new FileOutputStream(srcFile)) {
            src.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // file:// uris: FileProvider keeps its roots in a static cache, which goes stale when the
        // next test gets a new files dir.
        destUri = Uri.fromFile(File.createTempFile("IMG_", ".jpg", app.getFilesDir()));
        // The same output value fills two argument slots; with 100 the result is capped at 100 px,
        // and with 800 it comes out at the cut's own size.
        CropImageParameter parameter = new CropImageParameter(Uri.fromFile(srcFile), destUri, 100, 100, output, output, false, false);
        CropActivity activity = Robolectric.buildActivity(CropActivity.class,
                new CropImageResultContract().createIntent(app, parameter)).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps crop, checks the result carries destUri, and reads the JPEG written there. */
    private Bitmap crop(CropActivity activity) throws Exception {
        activity.findViewById(R.id.btn_crop).performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        // parseResult turns an OK result into the destination URI.
        assertEquals(destUri, new CropImageResultContract().parseResult(shadow.getResultCode(), shadow.getResultIntent()));
        BitmapFactory.Options options = new BitmapFactory.Options();
        try (InputStream in = app.getContentResolver().openInputStream(destUri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            // Decoding with options fills outMimeType, which shows a JPEG was written.
            assertEquals("image/jpeg", options.outMimeType);
            return bitmap;
        }
    }

    private static void drag(View view, float x, float y, float dx, float dy) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Event times of 0, 10 and 20 ms give a down, one move and an up at the end point.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** How many view pixels one picture pixel takes when the picture is fitted to the view. */
    private static float fit(View view) {
        // Example: an 800x600 view gives min(2, 3) = 2.
        return Math.min(view.getWidth() / 400f, view.getHeight() / 200f);
    }

    private static boolean isRed(int color) {
        // Loose thresholds allow for JPEG colour error.
        return Color.red(color) > 200 && Color.blue(color) < 60;
    }

    private static boolean isBlue(int color) {
        return Color.blue(color) > 200 && Color.red(color) < 60;
    }

    @Test
    public void squareFrameWritesSquareJpegWithinOutputSize() throws Exception {
        // The default square frame is at most 200 picture pixels, the picture's height, and the
        // 100 cap scales it down.
        Bitmap out = crop(start(100));
        assertEquals(out.getWidth(), out.getHeight());
        assertTrue(out.getWidth() <= 100 && out.getWidth() > 50);
        // The frame starts in the middle: both halves are in it.
        assertTrue(isRed(out.getPixel(5, 50)));
        assertTrue(isBlue(out.getPixel(out.getWidth() - 5, 50)));
    }

    @Test
    public void draggingInsideTheFrameMovesWhatIsCut() throws Exception {
        CropActivity activity = start(800);
        View view = activity.findViewById(R.id.game_view);
        // Dragging a full view width left pushes the frame to the picture's left edge, so the 200
        // px square cut lies in the red half; the 800 cap leaves it at 200.
        drag(view, view.getWidth() / 2f, view.getHeight() / 2f, -view.getWidth(), 0);
        Bitmap out = crop(activity);
        assertEquals(200, out.getWidth());
        assertTrue(isRed(out.getPixel(5, 100)));
        assertTrue(isRed(out.getPixel(195, 100)));
    }

    @Test
    public void cornerDragKeepsTheChosenAspectAndRatioButtonsChangeIt() throws Exception {
        // 1:1 from the start: an uneven drag of the bottom-right corner gives a square that follows
        // the smaller move.
        CropActivity activity = start(800);
        View view = activity.findViewById(R.id.game_view);
        float s = fit(view);
        // The corner sits 100 picture px right and down of centre, the bottom-right of the 200
        // square. Moving it by -60 and -30 keeps a square and follows the smaller change: 200 - 30
        // = 170.
        drag(view, view.getWidth() / 2f + 100 * s, view.getHeight() / 2f + 100 * s, -60 * s, -30 * s);
        Bitmap out = crop(activity);
        assertEquals(out.getWidth(), out.getHeight());
        assertEquals(170, out.getWidth(), 2);

        // Free: the frame becomes the whole picture and a corner moves on one axis only.
        activity = start(800);
        view = activity.findViewById(R.id.game_view);
        activity.findViewById(R.id.btn_no_ratio).performClick();
        // With the frame at 400x200, its bottom-right corner is 200 and 100 picture px from
        // centre; raising it by 50 gives 400 by 150.
        drag(view, view.getWidth() / 2f + 200 * s, view.getHeight() / 2f + 100 * s, 0, -50 * s);
        out = crop(activity);
        assertEquals(400, out.getWidth());
        assertEquals(150, out.getHeight(), 2);

        // 16:9 from its button.
        activity = start(800);
        activity.findViewById(R.id.btn_16_9).performClick();
        out = crop(activity);
        // A 16:9 frame limited by the 200 px height is 200 * 16 / 9 ≈ 355.6 wide, so 356 within
        // one.
        assertEquals(200, out.getHeight());
        assertEquals(356, out.getWidth(), 1);
    }

    @Test
    public void closeReturnsNoUri() throws Exception {
        CropActivity activity = start(800);
        activity.findViewById(R.id.btn_close).performClick();
        assertTrue(activity.isFinishing());
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
        // Close finishes the screen as cancelled, and parseResult gives null for that result.
        assertNull(new CropImageResultContract().parseResult(shadow.getResultCode(), shadow.getResultIntent()));
    }

    @Test
    public void everyLabelIsReadableOnTheBlackScreen() throws Exception {
        CropActivity activity = start(800);
        // 4:3 is selected first so that a selected label is among those checked.
        activity.findViewById(R.id.btn_4_3).performClick();
        int[] labels = {R.id.btn_close, R.id.btn_ratio, R.id.btn_no_ratio,
                R.id.btn_1_1, R.id.btn_4_3, R.id.btn_3_4, R.id.btn_16_9, R.id.btn_9_16};
        for (int id : labels) {
            TextView label = activity.findViewById(id);
            // 4.5:1 is the WCAG contrast for normal text; a translucent colour is blended first.
            assertTrue(label.getText() + " is too dim",
                    ColorUtils.calculateContrast(label.getCurrentTextColor(), Color.BLACK) >= 4.5);
        }
    }
}
