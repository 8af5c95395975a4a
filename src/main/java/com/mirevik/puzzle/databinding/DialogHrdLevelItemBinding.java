/*
 * Binds the dialog_hrd_level_item layout, whose root is a MaterialCardView exposed both through
 * getRoot and as cardItem. bind looks up one ImageView inside that root and throws a
 * NullPointerException naming iv if the image is missing.
 */
package com.mirevik.puzzle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.mirevik.puzzle.R;

public final class DialogHrdLevelItemBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Same object as rootView; bind fills it from a cast of the root, not from an ID lookup.
   */
  @NonNull
  public final MaterialCardView cardItem;

  @NonNull
  public final ImageView iv;

  private DialogHrdLevelItemBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView cardItem, @NonNull ImageView iv) {
    this.rootView = rootView;
    this.cardItem = cardItem;
    this.iv = iv;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogHrdLevelItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogHrdLevelItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach set to false lets the parent supply layout params, while
    // attaching stays under the control of attachToParent.
    View root = inflater.inflate(R.layout.dialog_hrd_level_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogHrdLevelItemBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    missingId: {
      // The card is the root itself, so it is cast rather than searched for; a root of another
      // type throws ClassCastException before any ID check.
      MaterialCardView cardItem = (MaterialCardView) rootView;

      id = R.id.iv;
      ImageView iv = ViewBindings.findChildViewById(rootView, id);
      if (iv == null) {
        break missingId;
      }

      return new DialogHrdLevelItemBinding((MaterialCardView) rootView, cardItem, iv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
