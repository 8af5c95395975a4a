/*
 * Finds the launcher activity through the package manager at run time rather than naming a class,
 * so changing the launcher in the manifest needs no change here. The activity is taken through its
 * full lifecycle, the main looper runs for half a second, and then the window and any showing
 * dialog are rendered into one bitmap that is written out as a PNG.
 */
package com.mirevik.puzzle;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app in its host, Robolectric, as a device would: the launcher activity that the
 * manifest declares, then saves the screen as target/screen.png. Not part of the test suite; run
 * it with the command in the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits the match to this app, so only its own launcher entry can resolve.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        // A null result means no activity in the package declares MAIN with LAUNCHER.
        assertNotNull("no launcher activity in the manifest", info);
        launcher.setClassName(app, info.activityInfo.name);
        // asSubclass throws ClassCastException straight away if the declared class isn't an
        // Activity.
        Class<? extends Activity> start = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(start, launcher).setup().visible().get();
        // idleFor advances the paused main looper's clock by 500 ms and runs the tasks due in that
        // time, such as work posted shortly after start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        View screen = activity.getWindow().getDecorView();
        // The qualifiers give a 360 by 640 dp screen at xhdpi, two pixels per dp; the bitmap takes
        // the decor view's own size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        // A dialog has its own window, which drawing the activity's decor view doesn't include, so
        // the dialog is drawn on top, centred by shifting the canvas by half the size difference;
        // for example, a 600-pixel-wide dialog on a 720-pixel screen is shifted 60 pixels right.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            canvas.translate((bitmap.getWidth() - top.getWidth()) / 2f, (bitmap.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        // The relative path resolves against the working directory the run starts in.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + info.activityInfo.name + "; screen saved to " + png.getAbsolutePath());
    }
}
