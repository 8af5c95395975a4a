/*
 * Wraps the drawer screen layout, whose only exposed view is its ConstraintLayout root. inflate
 * builds the tree from R.layout.activity_drawer, bind wraps that root, and getRoot returns it.
 */
package com.mirevik.puzzle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.mirevik.puzzle.R;

public final class ActivityDrawerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private ActivityDrawerBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDrawerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDrawerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // As in the other bindings, attaching is done by addView below and not by the inflater, so
    // bind receives the layout root.
    View root = inflater.inflate(R.layout.activity_drawer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDrawerBinding bind(@NonNull View rootView) {
    // bind looks up no children, so its only check is this explicit null test on the root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root must be a ConstraintLayout; any other view type fails this cast with
    // ClassCastException.
    return new ActivityDrawerBinding((ConstraintLayout) rootView);
  }
}
