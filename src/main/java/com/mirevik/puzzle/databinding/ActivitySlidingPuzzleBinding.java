/*
 * Binds the activity_sliding_puzzle layout to typed fields: two buttons, a chronometer, the
 * GameView, a guideline, two image views and a step text view, all held with the ConstraintLayout
 * root. inflate creates the tree and delegates to bind. bind resolves the eight IDs in a fixed
 * order and either returns a fully populated object or throws a NullPointerException naming the
 * first absent ID. The constructor is private and only bind calls it, so every field is non-null
 * once an instance exists.
 */
package com.mirevik.puzzle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mirevik.puzzle.R;
import com.mirevik.puzzle.slide.GameView;

public final class ActivitySlidingPuzzleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnDifficulty;

  @NonNull
  public final Button btnStart;

  @NonNull
  public final Chronometer chronometer;

  /**
   * Found by ID like the framework widgets, but the lookup's generic result is cast to GameView,
   * so a view of another type under game_view fails with ClassCastException.
   */
  @NonNull
  public final GameView gameView;

  @NonNull
  public final Guideline guideline19;

  @NonNull
  public final ImageView ivWalk;

  @NonNull
  public final TextView tvSteps;

  /**
   * Held as an ImageView, matching the type bind expects under tv_time.
   */
  @NonNull
  public final ImageView tvTime;

  private ActivitySlidingPuzzleBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnDifficulty, @NonNull Button btnStart, @NonNull Chronometer chronometer,
      @NonNull GameView gameView, @NonNull Guideline guideline19, @NonNull ImageView ivWalk,
      @NonNull TextView tvSteps, @NonNull ImageView tvTime) {
    this.rootView = rootView;
    this.btnDifficulty = btnDifficulty;
    this.btnStart = btnStart;
    this.chronometer = chronometer;
    this.gameView = gameView;
    this.guideline19 = guideline19;
    this.ivWalk = ivWalk;
    this.tvSteps = tvSteps;
    this.tvTime = tvTime;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySlidingPuzzleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySlidingPuzzleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach set to false lets the parent supply layout params, while
    // attaching stays under the control of attachToParent.
    View root = inflater.inflate(R.layout.activity_sliding_puzzle, parent, false);
    // With attachToParent true, parent must be non-null, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySlidingPuzzleBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    missingId: {
      id = R.id.btn_difficulty;
      Button btnDifficulty = ViewBindings.findChildViewById(rootView, id);
      if (btnDifficulty == null) {
        break missingId;
      }

      id = R.id.btn_start;
      Button btnStart = ViewBindings.findChildViewById(rootView, id);
      if (btnStart == null) {
        break missingId;
      }

      id = R.id.chronometer;
      Chronometer chronometer = ViewBindings.findChildViewById(rootView, id);
      if (chronometer == null) {
        break missingId;
      }

      id = R.id.game_view;
      GameView gameView = ViewBindings.findChildViewById(rootView, id);
      if (gameView == null) {
        break missingId;
      }

      // Each step overwrites id before its lookup, so the value left at break time is the ID that
      // failed. For example, if only iv_walk is missing, id is R.id.iv_walk when control reaches
      // the message.
      id = R.id.guideline19;
      Guideline guideline19 = ViewBindings.findChildViewById(rootView, id);
      if (guideline19 == null) {
        break missingId;
      }

      id = R.id.iv_walk;
      ImageView ivWalk = ViewBindings.findChildViewById(rootView, id);
      if (ivWalk == null) {
        break missingId;
      }

      id = R.id.tv_steps;
      TextView tvSteps = ViewBindings.findChildViewById(rootView, id);
      if (tvSteps == null) {
        break missingId;
      }

      id = R.id.tv_time;
      ImageView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here.
      return new ActivitySlidingPuzzleBinding((ConstraintLayout) rootView, btnDifficulty, btnStart,
          chronometer, gameView, guideline19, ivWalk, tvSteps, tvTime);
    }
    // getResourceName turns the int ID into a full resource name for the message; it is reached
    // only on failure, so a successful bind does no resource-name lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
