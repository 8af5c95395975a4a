/*
 * Activity that only inflates its view-binding layout and shows it; it holds no other state or
 * logic.
 */
package com.mirevik.puzzle;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.mirevik.puzzle.databinding.ActivityDrawerBinding;

public class DrawerActivity extends AppCompatActivity {
    ActivityDrawerBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityDrawerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
    }
}
