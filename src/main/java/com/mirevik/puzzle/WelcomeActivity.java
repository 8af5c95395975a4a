/*
 * Entry screen that first checks a per-version agreement flag in the shared "settings"
 * preferences. Without the flag, it shows a non-cancelable dialog with the protocol text and two
 * tappable links. Agreeing stores the flag and continues; disagreeing closes the activity. After
 * agreement, or on later launches, an animated logo plays, and its end callback or a tap opens
 * MainActivity.
 */
package com.mirevik.puzzle;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.mirevik.business.ContentUtils;
import com.mirevik.puzzle.databinding.ActivityWelcomeBinding;
import com.mirevik.puzzle.databinding.DialogFirstShowProtocolBinding;
import com.mirevik.puzzle.databinding.DialogSecurityPrivacyProtocolBinding;

public class WelcomeActivity extends AppCompatActivity {
    ActivityWelcomeBinding binding;
    AnimatedVectorDrawableCompat anim;
    /**
     * Used as the preference key of the agreement flag, so a different value makes the dialog
     * appear again even after an earlier agreement.
     */
    private final String version = "1.0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityWelcomeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        SharedPreferences sp = getSharedPreferences(SettingActivity.SETTINGS_CONFIG_NAME, MODE_PRIVATE);
        boolean hasShown = sp.getBoolean(version, false);
        if (!hasShown) showSecurityPrivacyProtocolDialog();
        else showAnimatorLogo();
    }

    private void showAnimatorLogo() {
        // create returns null if the drawable cannot be built; then no animation, callback or tap
        // handler is set up here.
        anim = AnimatedVectorDrawableCompat.create(this, R.drawable.ani_welcome_logo);
        if (anim != null) {
            binding.iv.setImageDrawable(anim);
            anim.registerAnimationCallback(new Animatable2Compat.AnimationCallback() {
                @Override
                public void onAnimationEnd(Drawable drawable) {
                    super.onAnimationEnd(drawable);
                    toMain();
                }
            });
            anim.start();
            // A tap skips the rest of the animation: stopping it ends it, and its end callback
            // moves on.
            binding.iv.setOnClickListener(v -> {
                if (anim.isRunning()) {
                    anim.stop();
                } else {
                    // Once the animation has stopped running, a tap moves on directly.
                    toMain();
                }
            });
        }
    }

    private void showSecurityPrivacyProtocolDialog() {
        String s = new ContentUtils().readTextFile(this, R.raw.first_show_protocal);

        DialogFirstShowProtocolBinding b = DialogFirstShowProtocolBinding.inflate(getLayoutInflater());
        ConstraintLayout view = b.getRoot();
        AlertDialog ad = new AlertDialog.Builder(WelcomeActivity.this, R.style.TransparentDialog).create();
        // The window's content is replaced only after show(), once the dialog has built its own
        // layout, so the custom view is the one that stays.
        ad.show();
        // Back presses and outside taps cannot dismiss it; the user must agree or disagree.
        ad.setCancelable(false);
        ad.getWindow().setContentView(view);

        // The flag is stored before the logo plays, so later launches with the same version skip
        // the dialog.
        b.btnAgree.setOnClickListener(v -> {
            SharedPreferences sp = getSharedPreferences(SettingActivity.SETTINGS_CONFIG_NAME, MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(version, true);
            editor.apply();
            ad.dismiss();
            showAnimatorLogo();
        });

        String str = s + "User Agreement and Privacy Policy";

        Spanned temp = Html.fromHtml(str);
        // Html.fromHtml followed by toString drops the markup, so every span offset below counts
        // visible characters only.
        String stringValue = temp.toString();

        SpannableStringBuilder style = new SpannableStringBuilder();
        style.append(stringValue);

        // lastIndexOf finds the appended phrases even if the same words occur earlier in the
        // protocol text. Both "User Agreement" and "Privacy Policy" are 14 characters long, which
        // gives the span ends index + 14 and index2 + 14.
        int index = stringValue.lastIndexOf("User Agreement");
        int index2 = stringValue.lastIndexOf("Privacy Policy");

        // The string always has at least 33 characters, because the appended phrase alone is 33
        // long, so this range never exceeds its length.
        style.setSpan(new RelativeSizeSpan(1.25f), 0, 33, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        style.setSpan(new StyleSpan(Typeface.BOLD), 0, 33, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Both links open the same security_privacy_protocol text in a bottom sheet.
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WelcomeActivity.this.showContentDialog(new ContentUtils().readTextFile(WelcomeActivity.this, R.raw.security_privacy_protocol));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(WelcomeActivity.this, R.color.blue));
                ds.setUnderlineText(false);
            }
        }, index, index + 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WelcomeActivity.this.showContentDialog(new ContentUtils().readTextFile(WelcomeActivity.this, R.raw.security_privacy_protocol));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(WelcomeActivity.this, R.color.blue));
                ds.setUnderlineText(false);
            }
        }, index2, index2 + 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        b.tv.setText(style);

        // Declining stores no flag, so the dialog returns on the next launch.
        b.btnDisagree.setOnClickListener((v -> finish()));

        // Without LinkMovementMethod, the TextView does not pass taps on to the ClickableSpans.
        b.tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void toMain() {
        // finish() takes the welcome screen off the back stack, so Back from MainActivity does not
        // return here.
        finish();
        startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
        overridePendingTransition(R.anim.view_move_left_show, R.anim.view_move_left_hide);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // anim stays null until the logo has been created, so this check covers pausing during the
        // dialog.
        if (anim != null) {
            anim.stop();
        }
    }

    /**
     * Builds the same bottom sheet as SettingActivity does: the background goes on the sheet
     * container, and the peek height is set to the content's unconstrained measured height so the
     * sheet opens in full.
     */
    private void showContentDialog(String Content) {
        BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(this, R.style.BottomSheetDialogStyle);
        DialogSecurityPrivacyProtocolBinding binding = DialogSecurityPrivacyProtocolBinding.inflate(getLayoutInflater(),null,false);
        mBottomSheetDialog.setContentView(binding.getRoot());

        ((ViewGroup)binding.getRoot().getParent()).setBackgroundResource(R.drawable.dialog_content_background);
        binding.tv.setText(Html.fromHtml(Content));

        BottomSheetBehavior behavior = BottomSheetBehavior.from(((ViewGroup)binding.getRoot().getParent()));

        // Peek at the full measured height of the content
        binding.getRoot().measure(0,0);
        int height = binding.getRoot().getMeasuredHeight();

        behavior.setPeekHeight(height);

        mBottomSheetDialog.show();
    }

}
