/*
 * Inflates the jigsaw screen and exposes its flip and rotate buttons along with its root layout.
 * Both inflate overloads inflate without attaching and then hand the view to bind. bind looks up
 * each required child by id in a fixed order and throws if any is absent, so every field of a
 * returned binding is non-null.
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mirevik.puzzle.R;

/**
 * Holds R.layout.fragment_jigsaw, the screen of the drag-and-snap shape puzzles. The fragments
 * insert their board into the root, which is also the constraintLayout field.
 */
public final class FragmentJigsawBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FloatingActionButton btnFlip;

  @NonNull
  public final FloatingActionButton btnRotate;

  @NonNull
  public final ConstraintLayout constraintLayout;

  private FragmentJigsawBinding(@NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton btnFlip, @NonNull FloatingActionButton btnRotate,
      @NonNull ConstraintLayout constraintLayout) {
    this.rootView = rootView;
    this.btnFlip = btnFlip;
    this.btnRotate = btnRotate;
    this.constraintLayout = constraintLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentJigsawBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentJigsawBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false still lets the parent supply layout params, while the
    // view is attached only by the addView below. When attachToParent is true, parent must be
    // non-null.
    View root = inflater.inflate(R.layout.fragment_jigsaw, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentJigsawBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    // A break leaves this block with id still holding the id that was not found, and control skips
    // past the return to the throw.
    missingId: {
      id = R.id.btn_flip;
      // This search looks only at descendants of rootView. The flip button is checked first, so if
      // both buttons are missing the error names btn_flip.
      FloatingActionButton btnFlip = ViewBindings.findChildViewById(rootView, id);
      if (btnFlip == null) {
        break missingId;
      }

      id = R.id.btn_rotate;
      FloatingActionButton btnRotate = ViewBindings.findChildViewById(rootView, id);
      if (btnRotate == null) {
        break missingId;
      }

      // constraintLayout is the root itself; the ID search only looks beneath rootView.
      ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

      // This cast throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new FragmentJigsawBinding((ConstraintLayout) rootView, btnFlip, btnRotate,
          constraintLayout);
    }
    // The resource's full name makes the message say which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
