/*
 * Settings screen that keeps its choices in the "settings" SharedPreferences file, which
 * WelcomeActivity also uses. The reset button wipes custom pictures through CustomPhotoUtils, but
 * only after a confirmation dialog. A three-button toggle group picks day, night or follow-system
 * mode: the choice is applied to this activity's delegate and saved under "day_night", and the
 * saved value is restored on creation. Two buttons load HTML text from raw resources and show it
 * in a bottom sheet sized to its content.
 */
package com.mirevik.puzzle;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.mirevik.business.ContentUtils;
import com.mirevik.puzzle.databinding.ActivitySettingsBinding;
import com.mirevik.puzzle.databinding.DialogSecurityPrivacyProtocolBinding;

public class SettingActivity extends AppCompatActivity {
    /**
     * Also read by WelcomeActivity, which stores its agreement flag in the same file.
     */
    public static final String SETTINGS_CONFIG_NAME = "settings";
    ActivitySettingsBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySettingsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.toolbar.setTitle("Settings");
        setSupportActionBar(binding.toolbar);

        binding.toolbar.setNavigationOnClickListener(view -> {
            finish();
            // The slide animation replaces the default exit transition; onBackPressed uses the
            // same pair.
            overridePendingTransition(R.anim.view_move_left_show, R.anim.view_move_left_hide);
        });

        binding.btnReset.setOnClickListener(view -> {
            new AlertDialog.Builder(SettingActivity.this).setTitle("Confirm").setMessage("Are you sure remove all custom pictures ?")
                    .setPositiveButton(R.string.reset, (dialogInterface, i) -> {
                        // Runs only from the positive button; cancelling just closes the dialog.
                        new CustomPhotoUtils().resetData(this);
                        dialogInterface.dismiss();
                    }).setNegativeButton("Cancel", (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                    }).create().show();
        });

        binding.mtg.addOnButtonCheckedListener((group, checkedId, isChecked) -> {
            // The group also reports the button that lost its check; only the checked one applies.
            if (!isChecked) return;
            if (checkedId == R.id.btn_day) {
                // setLocalNightMode affects only this activity's delegate; the stored value is
                // what restores the choice when this screen is created again.
                getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                saveDayNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
            else if (checkedId == R.id.btn_night) {
                getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                saveDayNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            }
            else if (checkedId == R.id.btn_auto) {
                getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                saveDayNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);

            }
        });

        // Restoring runs after the listener is attached, so check() fires it: the mode is applied
        // again and the same value written back. The -1 default equals MODE_NIGHT_FOLLOW_SYSTEM,
        // so both a missing key and a saved auto choice select btn_auto; any other stored value
        // leaves no button checked.
        SharedPreferences sp = getSharedPreferences(SETTINGS_CONFIG_NAME, MODE_PRIVATE);
        int dm = sp.getInt("day_night", -1);
        if (dm == -1) binding.mtg.check(R.id.btn_auto);
        else if (dm == AppCompatDelegate.MODE_NIGHT_YES) binding.mtg.check(R.id.btn_night);
        else if (dm == AppCompatDelegate.MODE_NIGHT_NO) binding.mtg.check(R.id.btn_day);

        binding.btnSecurityPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = new ContentUtils().readTextFile(SettingActivity.this,R.raw.security_privacy_protocol);
                showContentDialog(s);
            }
        });

        binding.btnAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = new ContentUtils().readTextFile(SettingActivity.this,R.raw.about);
                showContentDialog(s);
            }
        });
    }

    private void saveDayNightMode(int daynight) {
        SharedPreferences sp = getSharedPreferences(SETTINGS_CONFIG_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("day_night", daynight);
        // apply() writes in the background and reports no failure.
        editor.apply();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.view_move_left_show, R.anim.view_move_left_hide);

    }

    private void showContentDialog(String Content) {
        BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(this, R.style.BottomSheetDialogStyle);
        DialogSecurityPrivacyProtocolBinding binding = DialogSecurityPrivacyProtocolBinding.inflate(getLayoutInflater(),null,false);
        // Once set as content, the root sits inside the bottom sheet's container. The background
        // and the BottomSheetBehavior both belong to that parent, not to the root.
        mBottomSheetDialog.setContentView(binding.getRoot());

        ((ViewGroup)binding.getRoot().getParent()).setBackgroundResource(R.drawable.dialog_content_background);
        binding.tv.setText(Html.fromHtml(Content));

        BottomSheetBehavior behavior = BottomSheetBehavior.from(((ViewGroup)binding.getRoot().getParent()));

        // Peek at the full measured height of the content
        binding.getRoot().measure(0,0);
        // measure(0,0) passes MeasureSpec 0, which is UNSPECIFIED with size 0, on both axes, so
        // the height is the content's natural height, not limited by the screen.
        int height = binding.getRoot().getMeasuredHeight();

        behavior.setPeekHeight(height);

        mBottomSheetDialog.show();
    }
}
