/*
 * Binds R.layout.activity_puzzle_jigsaw_type: an ad frame, an app bar wrapped as a ToolbarBinding,
 * an image, a RecyclerView and a plain frame view. inflate creates the tree and calls bind on its
 * root. bind checks each child in a fixed order and stops at the first one missing. It then throws
 * a NullPointerException with that view's resource name; when none is missing, it returns a
 * binding with every field set.
 */
package com.mirevik.puzzle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mirevik.puzzle.R;

public final class ActivityPuzzleJigsawTypeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout adView;

  @NonNull
  public final ToolbarBinding appBar;

  @NonNull
  public final ImageView iv;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * A plain View field, so any widget type under this ID passes the lookup.
   */
  @NonNull
  public final View vFrame;

  private ActivityPuzzleJigsawTypeBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout adView, @NonNull ToolbarBinding appBar, @NonNull ImageView iv,
      @NonNull RecyclerView recyclerView, @NonNull View vFrame) {
    this.rootView = rootView;
    this.adView = adView;
    this.appBar = appBar;
    this.iv = iv;
    this.recyclerView = recyclerView;
    this.vFrame = vFrame;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPuzzleJigsawTypeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPuzzleJigsawTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never done by the inflater; it happens through addView below when requested.
    View root = inflater.inflate(R.layout.activity_puzzle_jigsaw_type, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPuzzleJigsawTypeBinding bind(@NonNull View rootView) {
    // Kept outside the labelled block so the error path can read which lookup failed.
    int id;
    missingId: {
      id = R.id.ad_view;
      // This layout's ad frame uses the resource R.id.ad_view; it is the first view checked, so
      // its absence stops all later lookups.
      FrameLayout adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.app_bar;
      // Found as a plain View; its concrete type matters only to ToolbarBinding.bind.
      View appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }
      // Wrapped only after the null check passes; the nested binding replaces the raw view in the
      // appBar field.
      ToolbarBinding binding_appBar = ToolbarBinding.bind(appBar);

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

      id = R.id.v_frame;
      // Last lookup: only after it succeeds does the constructor call below run.
      View vFrame = ViewBindings.findChildViewById(rootView, id);
      if (vFrame == null) {
        break missingId;
      }

      // Every lookup succeeded; the root is cast to ConstraintLayout and stored with the children
      // found.
      return new ActivityPuzzleJigsawTypeBinding((ConstraintLayout) rootView, adView, binding_appBar,
          iv, recyclerView, vFrame);
    }
    // id names the lookup that broke out of the block; getResourceName turns it into the text used
    // in the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
