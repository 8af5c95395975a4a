/*
 * Wraps R.layout.activity_puzzle_jigsaw, exposing its app bar as a nested ToolbarBinding and its
 * root ConstraintLayout. With only one child to check, bind tests the app bar directly instead of
 * using a labelled block and throws a NullPointerException naming R.id.app_bar if it is absent.
 */
package com.mirevik.puzzle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mirevik.puzzle.R;

public final class ActivityPuzzleJigsawBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ToolbarBinding appBar;

  /**
   * This is the same object as rootView, offered under a public name for callers.
   */
  @NonNull
  public final ConstraintLayout constraintLayout;

  private ActivityPuzzleJigsawBinding(@NonNull ConstraintLayout rootView,
      @NonNull ToolbarBinding appBar, @NonNull ConstraintLayout constraintLayout) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.constraintLayout = constraintLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPuzzleJigsawBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPuzzleJigsawBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView below, so bind always receives the layout's root.
    View root = inflater.inflate(R.layout.activity_puzzle_jigsaw, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPuzzleJigsawBinding bind(@NonNull View rootView) {
    // Only one child lookup is needed, so there is no id variable or labelled block; the ID is
    // used directly in the lookup and in the error message.
    View appBar = ViewBindings.findChildViewById(rootView, R.id.app_bar);
    if (appBar == null) {
      String missingId = rootView.getResources().getResourceName(R.id.app_bar);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // Built only after the null check, so ToolbarBinding.bind is never given null from here.
    ToolbarBinding binding_appBar = ToolbarBinding.bind(appBar);

    // No lookup: the public constraintLayout field and rootView end up as the same root object. A
    // root that is not a ConstraintLayout throws ClassCastException.
    ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

    // The root is cast a second time for rootView; both constructor arguments point at the same
    // view.
    return new ActivityPuzzleJigsawBinding((ConstraintLayout) rootView, binding_appBar,
        constraintLayout);
  }
}
