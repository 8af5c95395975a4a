/*
 * Collects the views of R.layout.activity_main behind typed final fields: an app bar, a toolbar,
 * an image, a RecyclerView and a plain frame view. inflate creates the tree and passes its root to
 * bind. bind looks up the five children in a fixed order and builds the instance only when all of
 * them are present. Otherwise it names the first missing one in a NullPointerException.
 */
package com.mirevik.puzzle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.mirevik.puzzle.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final ImageView iv;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Kept as a plain View, so the layout may use any widget type under this ID.
   */
  @NonNull
  public final View vFrame;

  private ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull ImageView iv, @NonNull RecyclerView recyclerView, @NonNull Toolbar toolbar,
      @NonNull View vFrame) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.iv = iv;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
    this.vFrame = vFrame;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflater does not attach; when requested, addView below does it, and
    // bind always gets the layout root.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Tracks the ID currently being looked up, so the error path after the block can report it.
    int id;
    // Any null lookup breaks out of this block; the return inside it is reached only when all five
    // views are found.
    missingId: {
      id = R.id.app_bar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.iv;
      ImageView iv = ViewBindings.findChildViewById(rootView, id);
      if (iv == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // The toolbar has its own ID and field, and it is searched for from rootView, not from
      // appBar.
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.v_frame;
      // Since vFrame is a plain View, any view with this ID passes the lookup.
      View vFrame = ViewBindings.findChildViewById(rootView, id);
      if (vFrame == null) {
        break missingId;
      }

      // The root is cast, not looked up; a root of another type throws ClassCastException before
      // the constructor runs.
      return new ActivityMainBinding((ConstraintLayout) rootView, appBar, iv, recyclerView, toolbar,
          vFrame);
    }
    // Runs only after a break. It converts the failing numeric id into its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
