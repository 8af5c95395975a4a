package com.mirevik.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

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
public class MyApplicationTest {

    @Test
    public void savedThemeChoiceIsAppliedAtStart() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putInt("day_night", AppCompatDelegate.MODE_NIGHT_YES).commit();
        app.onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putInt("day_night", AppCompatDelegate.MODE_NIGHT_NO).commit();
        app.onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void settingsResetWritesTheSamplesBackAndRemovesSavedPhotos() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CustomPhotoUtils utils = new CustomPhotoUtils();
        List<PhotoItem> samples = utils.loadData(app);
        assertEquals(6, samples.size());
        assertTrue(samples.get(0).isSample());

        File photo = new File(app.getFilesDir(), "jigsaw_1.jpg");
        assertTrue(photo.createNewFile());
        utils.removePhoto(app, "sample0");
        assertEquals(5, utils.loadData(app).size());

        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.btn_reset).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(6, utils.loadData(app).size());
        assertEquals("sample0", utils.loadData(app).get(0).getFileName());
        assertFalse(photo.exists());
    }
}
