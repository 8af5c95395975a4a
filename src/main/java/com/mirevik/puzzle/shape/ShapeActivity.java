/*
 * Hosts the shape puzzle screens inside a navigation host and uses the toolbar as the action bar.
 * The toolbar title follows the current navigation destination. The toolbar's navigation icon and
 * the back key first try to pop the navigation stack. They close the activity with a slide-right
 * animation only when there is nothing left to pop. The Up action only navigates up.
 */
package com.mirevik.puzzle.shape;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.NavHostFragment;

import com.mirevik.puzzle.R;
import com.mirevik.puzzle.databinding.ActivityShapeBinding;

public class ShapeActivity extends AppCompatActivity {
    private ActivityShapeBinding binding;
    private NavController navController;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityShapeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setSupportActionBar(binding.appBar.toolbar);
        binding.appBar.toolbar.setTitle(R.string.puzzle_shape_title);
        binding.appBar.toolbar.setNavigationOnClickListener(v -> {
            finish();
            overridePendingTransition(R.anim.view_move_right_show, R.anim.view_move_right_hide);
        });

        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment);
        if (navHostFragment != null) {
            navController = navHostFragment.getNavController();
            // Listen to navigation changes to update Toolbar title
            navController.addOnDestinationChangedListener(new NavController.OnDestinationChangedListener() {
                @Override
                public void onDestinationChanged(@NonNull NavController controller,
                                                 @NonNull NavDestination destination,
                                                 @Nullable Bundle arguments) {
                    // Set Toolbar title based on current destination
                    binding.appBar.toolbar.setTitle(destination.getLabel() != null ? destination.getLabel().toString() : getString(R.string.app_name));
                }
            });
        }

        binding.appBar.toolbar.setNavigationOnClickListener(v -> {
            // Try to navigate up; if we're at start destination,close the Activity
            if (!navController.navigateUp()) {
                finish();
                overridePendingTransition(R.anim.view_move_right_show, R.anim.view_move_right_hide);
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Handle Up button presses in the toolbar
        return navController.navigateUp();
    }

    @Override
    public void onBackPressed() {
        // The system back handling runs only when the stack cannot be popped further, and it is
        // followed by the same exit animation as the toolbar icon.
        if (!navController.navigateUp()){
            super.onBackPressed();
            finish();
            overridePendingTransition(R.anim.view_move_right_show, R.anim.view_move_right_hide);
        }
    }
}
