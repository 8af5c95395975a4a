/*
 * Binds the layout R.layout.activity_hrd and exposes a GameView and a nested ToolbarBinding for
 * the app bar. bind finds the app bar view and wraps it with ToolbarBinding.bind, then finds the
 * game view. The first ID that is not found ends the labelled block and is reported in a
 * NullPointerException.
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
import com.mirevik.puzzle.hld.GameView;

public final class ActivityHrdBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds a nested binding, not the raw view, so callers reach the toolbar's views through this
   * object.
   */
  @NonNull
  public final ToolbarBinding appBar;

  @NonNull
  public final GameView vGame;

  private ActivityHrdBinding(@NonNull ConstraintLayout rootView, @NonNull ToolbarBinding appBar,
      @NonNull GameView vGame) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.vGame = vGame;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHrdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHrdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_hrd, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHrdBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.app_bar;
      // The app bar is found as a plain View because only ToolbarBinding needs its concrete type.
      View appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }
      // Wrapped only after the null check passes, so ToolbarBinding.bind never receives null from
      // here.
      ToolbarBinding binding_appBar = ToolbarBinding.bind(appBar);

      id = R.id.v_game;
      // Typed as GameView on assignment; lookups stop at the first null, so this one runs only if
      // the app bar was found.
      GameView vGame = ViewBindings.findChildViewById(rootView, id);
      if (vGame == null) {
        break missingId;
      }

      return new ActivityHrdBinding((ConstraintLayout) rootView, binding_appBar, vGame);
    }
    // id still holds the ID of the lookup that failed, either app_bar or v_game, and it is turned
    // into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
