/*
 * Gives typed access to the views of R.layout.activity_settings: an app bar and toolbar, a toggle
 * group with auto, day and night buttons, about, privacy and reset buttons, and two text labels.
 * inflate builds the tree and passes its root to bind. bind looks up all eleven children in a
 * fixed order, using a labelled block so that the first null lookup skips the rest. It then throws
 * a NullPointerException carrying that view's resource name. A returned instance therefore has
 * every field non-null and keeps no other state.
 */
package com.mirevik.puzzle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.mirevik.puzzle.R;

public final class ActivitySettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final MaterialButton btnAbout;

  @NonNull
  public final MaterialButton btnAuto;

  @NonNull
  public final MaterialButton btnDay;

  @NonNull
  public final MaterialButton btnNight;

  /**
   * Declared as a plain Button, unlike the MaterialButton fields, so any Button subclass under
   * this ID satisfies the lookup.
   */
  @NonNull
  public final Button btnReset;

  @NonNull
  public final MaterialButton btnSecurityPrivacy;

  /**
   * A MaterialButtonToggleGroup field, separate from the btnAuto, btnDay and btnNight fields,
   * which are each looked up by their own ID.
   */
  @NonNull
  public final MaterialButtonToggleGroup mtg;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvDayNight;

  @NonNull
  public final TextView tvReset;

  /**
   * Private; only bind calls it, after each view has been found.
   */
  private ActivitySettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBar, @NonNull MaterialButton btnAbout,
      @NonNull MaterialButton btnAuto, @NonNull MaterialButton btnDay,
      @NonNull MaterialButton btnNight, @NonNull Button btnReset,
      @NonNull MaterialButton btnSecurityPrivacy, @NonNull MaterialButtonToggleGroup mtg,
      @NonNull Toolbar toolbar, @NonNull TextView tvDayNight, @NonNull TextView tvReset) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.btnAbout = btnAbout;
    this.btnAuto = btnAuto;
    this.btnDay = btnDay;
    this.btnNight = btnNight;
    this.btnReset = btnReset;
    this.btnSecurityPrivacy = btnSecurityPrivacy;
    this.mtg = mtg;
    this.toolbar = toolbar;
    this.tvDayNight = tvDayNight;
    this.tvReset = tvReset;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach; addView below does so only when requested, and bind gets the
    // layout root either way.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // Updated before each lookup, so after a break it holds the ID of the missing view.
    int id;
    // Each null lookup breaks out here; the return at the end of the block runs only when all
    // eleven views are found.
    missingId: {
      id = R.id.app_bar;
      // The app bar is found by its own ID and kept as an AppBarLayout, not wrapped in a nested
      // binding as in some other layouts.
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.btn_about;
      MaterialButton btnAbout = ViewBindings.findChildViewById(rootView, id);
      if (btnAbout == null) {
        break missingId;
      }

      id = R.id.btn_auto;
      MaterialButton btnAuto = ViewBindings.findChildViewById(rootView, id);
      if (btnAuto == null) {
        break missingId;
      }

      id = R.id.btn_day;
      MaterialButton btnDay = ViewBindings.findChildViewById(rootView, id);
      if (btnDay == null) {
        break missingId;
      }

      id = R.id.btn_night;
      MaterialButton btnNight = ViewBindings.findChildViewById(rootView, id);
      if (btnNight == null) {
        break missingId;
      }

      id = R.id.btn_reset;
      // The result is assigned as a Button, so a view of an incompatible class under this ID
      // throws ClassCastException here, not a NullPointerException.
      Button btnReset = ViewBindings.findChildViewById(rootView, id);
      if (btnReset == null) {
        break missingId;
      }

      id = R.id.btn_security_privacy;
      MaterialButton btnSecurityPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (btnSecurityPrivacy == null) {
        break missingId;
      }

      id = R.id.mtg;
      // The toggle group is checked after the buttons, and the order of lookups decides which ID
      // is reported when several are missing.
      MaterialButtonToggleGroup mtg = ViewBindings.findChildViewById(rootView, id);
      if (mtg == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Searched for from rootView like the rest, not from appBar, so the toolbar has its own
      // field.
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_day_night;
      // The two text labels are looked up last. A missing label is reported only after all the
      // buttons and the toolbar have been found.
      TextView tvDayNight = ViewBindings.findChildViewById(rootView, id);
      if (tvDayNight == null) {
        break missingId;
      }

      id = R.id.tv_reset;
      TextView tvReset = ViewBindings.findChildViewById(rootView, id);
      if (tvReset == null) {
        break missingId;
      }

      // Reached only after all eleven lookups succeed; the root must be a ConstraintLayout or this
      // cast throws ClassCastException.
      return new ActivitySettingsBinding((ConstraintLayout) rootView, appBar, btnAbout, btnAuto,
          btnDay, btnNight, btnReset, btnSecurityPrivacy, mtg, toolbar, tvDayNight,
          tvReset);
    }
    // Runs only through a break; id names the failed lookup, and getResourceName turns it into its
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
