/*
 * Covers three parts of the settings screen. The first is the day/night toggle, stored under
 * "day_night" in the "settings" preferences and read back both by the screen and by the
 * application at start. The second is the reset that rebuilds the photo list and deletes saved
 * photos. The third is the about and privacy texts shown in a bottom sheet.
 */
package com.mirevik.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.mirevik.vo.PhotoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void themeChoiceIsSavedReadBackAndAppliedAtStart() {
        Application app = RuntimeEnvironment.getApplication();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        MaterialButtonToggleGroup group = settings.findViewById(R.id.mtg);
        // With nothing saved yet, the toggle shows automatic mode.
        assertEquals(R.id.btn_auto, group.getCheckedButtonId());
        settings.findViewById(R.id.btn_night).performClick();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES,
                app.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("day_night", -1));

        // A second, separate instance must show night mode, which proves the choice was read from
        // preferences and not kept in the first screen's state.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        group = again.findViewById(R.id.mtg);
        assertEquals(R.id.btn_night, group.getCheckedButtonId());
        // Calling the application's onCreate again reruns its start-up code, which must apply the
        // saved mode as AppCompatDelegate's default.
        app.onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        // commit writes synchronously, so the next onCreate sees NO; switching the value shows it
        // is read again at each start.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putInt("day_night", AppCompatDelegate.MODE_NIGHT_NO).commit();
        app.onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void settingsResetWritesTheSamplesBackAndRemovesSavedPhotos() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CustomPhotoUtils utils = new CustomPhotoUtils();
        // A fresh store yields six entries, and the first is a sample.
        List<PhotoItem> samples = utils.loadData(app);
        assertEquals(6, samples.size());
        assertTrue(samples.get(0).isSample());

        // Creates an empty file in the files dir under a saved-photo name; the reset must delete
        // it.
        File photo = new File(app.getFilesDir(), "jigsaw_1.jpg");
        assertTrue(photo.createNewFile());
        // Removing sample0 leaves five entries, so finding six later proves the reset rebuilt the
        // list.
        utils.removePhoto(app, "sample0");
        assertEquals(5, utils.loadData(app).size());

        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.btn_reset).performClick();
        // The reset asks for confirmation first, and nothing changes until the positive button is
        // pressed.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets any work the confirmation queued on the main looper run before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(6, utils.loadData(app).size());
        // sample0 back at the head shows the samples were written again in their order.
        assertEquals("sample0", utils.loadData(app).get(0).getFileName());
        assertFalse(photo.exists());
    }

    @Test
    public void privacyAndAboutOpenTheirTextsInTheBottomSheet() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.btn_about).performClick();
        // Each button shows a BottomSheetDialog, and getLatestDialog returns the one just shown.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());
        TextView text = sheet.findViewById(R.id.tv);
        // The about text carries the app name with its version.
        assertTrue(text.getText().toString().contains("Puzzle 1.15"));

        settings.findViewById(R.id.btn_security_privacy).performClick();
        // The second click's sheet becomes the latest dialog, so its tv holds the privacy text.
        text = ShadowDialog.getLatestDialog().findViewById(R.id.tv);
        assertTrue(text.getText().toString().startsWith("Privacy Policy"));
    }
}
