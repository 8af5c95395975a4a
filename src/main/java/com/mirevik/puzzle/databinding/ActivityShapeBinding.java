/*
 * Binds the activity_shape layout to typed fields: inflate builds the view tree and passes it to
 * bind, which finds the ad container, the toolbar and the fragment container by ID and keeps them
 * with the ConstraintLayout root. The toolbar is wrapped by ToolbarBinding.bind, so the toolbar's
 * own lookups run inside this bind. A missing view ends in a NullPointerException naming its
 * resource.
 */
package com.mirevik.puzzle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mirevik.puzzle.R;

public final class ActivityShapeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout adView;

  /**
   * Held as a nested binding built from the app_bar view, so callers reach the toolbar's children
   * through it rather than through a raw View.
   */
  @NonNull
  public final ToolbarBinding appBar;

  @NonNull
  public final FragmentContainerView navHostFragment;

  private ActivityShapeBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout adView,
      @NonNull ToolbarBinding appBar, @NonNull FragmentContainerView navHostFragment) {
    this.rootView = rootView;
    this.adView = adView;
    this.appBar = appBar;
    this.navHostFragment = navHostFragment;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityShapeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityShapeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach set to false lets the parent supply layout params, while
    // attaching stays under the control of attachToParent.
    View root = inflater.inflate(R.layout.activity_shape, parent, false);
    // With attachToParent true, parent must be non-null, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityShapeBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    missingId: {
      id = R.id.ad_view;
      FrameLayout adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.app_bar;
      View appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }
      // A view missing inside the toolbar throws from ToolbarBinding.bind, not from the message
      // below.
      ToolbarBinding binding_appBar = ToolbarBinding.bind(appBar);

      id = R.id.nav_host_fragment;
      FragmentContainerView navHostFragment = ViewBindings.findChildViewById(rootView, id);
      if (navHostFragment == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here.
      return new ActivityShapeBinding((ConstraintLayout) rootView, adView, binding_appBar,
          navHostFragment);
    }
    // For example, with ad_view present but app_bar absent, id is R.id.app_bar here and the
    // message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
