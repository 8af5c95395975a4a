/*
 * Inflates a single list card and exposes the card along with its text view. Both inflate
 * overloads inflate without attaching and then hand the view to bind. bind accepts the root as the
 * card and requires a tv_item beneath it, throwing when it is absent, so a returned binding never
 * holds a null view.
 */
package com.mirevik.puzzle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.mirevik.puzzle.R;

/**
 * Holds one card of R.layout.item_main. Its root is the card itself, not a wrapping layout.
 */
public final class ItemMainBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialCardView cardItem;

  @NonNull
  public final TextView tvItem;

  private ItemMainBinding(@NonNull MaterialCardView rootView, @NonNull MaterialCardView cardItem,
      @NonNull TextView tvItem) {
    this.rootView = rootView;
    this.cardItem = cardItem;
    this.tvItem = tvItem;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false keeps the parent's layout params without attaching the
    // view; when attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.item_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMainBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    // Only tv_item can be missing here; a break carries its id to the throw.
    missingId: {
      // cardItem is the root itself; the ID search only looks beneath rootView.
      MaterialCardView cardItem = (MaterialCardView) rootView;

      id = R.id.tv_item;
      // The search runs beneath rootView, so the card itself can never match tv_item.
      TextView tvItem = ViewBindings.findChildViewById(rootView, id);
      if (tvItem == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a MaterialCardView.
      return new ItemMainBinding((MaterialCardView) rootView, cardItem, tvItem);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
