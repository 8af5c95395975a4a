/*
 * Sets up app-wide state at process start: the photo list file is created, then the saved
 * night-mode choice is applied.
 */
package com.mirevik.puzzle;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        new CustomPhotoUtils().initData(getApplicationContext());
        /* 파일 시스템에 저장된 샘플 photo.xml 을 만든다. 있으면 그냥 둔다. */

        SharedPreferences preferences = getSharedPreferences("settings", Context.MODE_PRIVATE);
        // -1 means no choice has been saved yet, so the battery-based automatic mode is used. A
        // stored yes or no is applied as it is, and any other stored value leaves the default mode
        // unchanged.
        int dayNight = preferences.getInt("day_night", -1);
        if (dayNight == -1) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY);
        } else if (dayNight == AppCompatDelegate.MODE_NIGHT_YES) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else if (dayNight == AppCompatDelegate.MODE_NIGHT_NO) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }
}
