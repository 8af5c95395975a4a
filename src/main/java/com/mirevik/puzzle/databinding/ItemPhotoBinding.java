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

/**
 * Holds one tile of R.layout.item_photo: the card, its picture and the delete badge. Its root is
 * the card itself, not a wrapping layout.
 */
public final class ItemPhotoBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialCardView cardItem;

  @NonNull
  public final ImageView iv;

  @NonNull
  public final ImageView ivDel;

  private ItemPhotoBinding(@NonNull MaterialCardView rootView, @NonNull MaterialCardView cardItem,
      @NonNull ImageView iv, @NonNull ImageView ivDel) {
    this.rootView = rootView;
    this.cardItem = cardItem;
    this.iv = iv;
    this.ivDel = ivDel;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPhotoBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    missingId: {
      // cardItem is the root itself; the ID search only looks beneath rootView.
      MaterialCardView cardItem = (MaterialCardView) rootView;

      id = R.id.iv;
      ImageView iv = ViewBindings.findChildViewById(rootView, id);
      if (iv == null) {
        break missingId;
      }

      id = R.id.iv_del;
      ImageView ivDel = ViewBindings.findChildViewById(rootView, id);
      if (ivDel == null) {
        break missingId;
      }

      return new ItemPhotoBinding((MaterialCardView) rootView, cardItem, iv, ivDel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
