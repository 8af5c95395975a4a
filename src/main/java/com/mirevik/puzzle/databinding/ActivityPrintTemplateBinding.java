/*
 * Binds R.layout.activity_print_template: a frame for an ad, an app bar wrapped in a nested
 * ToolbarBinding, two floating action buttons and a HandScaleImageView. inflate builds the tree
 * and calls bind on its root. bind checks each required child in declaration order. It builds the
 * binding only if every lookup succeeds; otherwise it throws a NullPointerException that names the
 * first missing view's resource.
 */
package com.mirevik.puzzle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mirevik.puzzle.HandScaleImageView;
import com.mirevik.puzzle.R;

public final class ActivityPrintTemplateBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout adView;

  /**
   * A nested binding for the app bar, so the toolbar's own views are reached through it and not
   * through this class's fields.
   */
  @NonNull
  public final ToolbarBinding appBar;

  @NonNull
  public final FloatingActionButton fabPrint;

  @NonNull
  public final FloatingActionButton fabShare;

  @NonNull
  public final HandScaleImageView iv;

  private ActivityPrintTemplateBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout adView, @NonNull ToolbarBinding appBar,
      @NonNull FloatingActionButton fabPrint, @NonNull FloatingActionButton fabShare,
      @NonNull HandScaleImageView iv) {
    this.rootView = rootView;
    this.adView = adView;
    this.appBar = appBar;
    this.fabPrint = fabPrint;
    this.fabShare = fabShare;
    this.iv = iv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPrintTemplateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPrintTemplateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; attaching, when asked for, is done with addView below so the
    // returned root stays the layout's own root.
    View root = inflater.inflate(R.layout.activity_print_template, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPrintTemplateBinding bind(@NonNull View rootView) {
    // Holds the ID of the current lookup, so after a break it identifies the view that was not
    // found.
    int id;
    missingId: {
      id = R.id.adView;
      // This lookup uses the resource R.id.adView exactly as named; a layout without that ID makes
      // bind throw on the first step.
      FrameLayout adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.app_bar;
      // Fetched as a plain View, since only ToolbarBinding.bind needs it and it applies its own
      // types.
      View appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }
      // Called only after the null check, so the nested binding is always built from a view that
      // exists.
      ToolbarBinding binding_appBar = ToolbarBinding.bind(appBar);

      id = R.id.fab_print;
      FloatingActionButton fabPrint = ViewBindings.findChildViewById(rootView, id);
      if (fabPrint == null) {
        break missingId;
      }

      id = R.id.fab_share;
      FloatingActionButton fabShare = ViewBindings.findChildViewById(rootView, id);
      if (fabShare == null) {
        break missingId;
      }

      id = R.id.iv;
      // Typed as HandScaleImageView on assignment; a view of another class under this ID fails
      // with ClassCastException here.
      HandScaleImageView iv = ViewBindings.findChildViewById(rootView, id);
      if (iv == null) {
        break missingId;
      }

      // All five lookups have passed by this point; the root is cast to ConstraintLayout and the
      // instance is built.
      return new ActivityPrintTemplateBinding((ConstraintLayout) rootView, adView,
          binding_appBar, fabPrint, fabShare, iv);
    }
    // Reached only through a break, with id naming the failed lookup; getResourceName gives its
    // readable name for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
