package com.mirevik.puzzle;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Stand-in for the ad-serving base of the picker and game screens: ads are a service this build
 * does not include, so the screens' ad_view/adView containers stay empty. What the screens rely
 * on is kept: the toolbar of the content is found and handed to setSupportActionBar, so their
 * menus show.
 */
public class AdActivity extends AppCompatActivity {
    protected Toolbar toolbar;

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    protected void setToolbarTitle(int titleId) {
        toolbar.setTitle(titleId);
    }
}
