/*
 * Binds the dialog_controls_icon layout with the same six IDs as DialogControlsBinding, but here
 * the three tv_type views are held as ImageViews instead of TextViews. inflate builds the
 * ConstraintLayout tree, and bind resolves the cards first and then the images, returning a holder
 * only if all six are present. Because both bindings share IDs, each view's type in this layout
 * has to match the field type here, or the typed lookup fails with ClassCastException.
 */
package com.mirevik.puzzle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.mirevik.puzzle.R;

public final class DialogControlsIconBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCardView cardTypeAlbum;

  @NonNull
  public final MaterialCardView cardTypeCamera;

  @NonNull
  public final MaterialCardView cardTypeRandom;

  /**
   * Held as an ImageView, so a TextView under tv_type_album in this layout would fail the cast in
   * bind.
   */
  @NonNull
  public final ImageView tvTypeAlbum;

  @NonNull
  public final ImageView tvTypeCamera;

  @NonNull
  public final ImageView tvTypeRandom;

  private DialogControlsIconBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCardView cardTypeAlbum, @NonNull MaterialCardView cardTypeCamera,
      @NonNull MaterialCardView cardTypeRandom, @NonNull ImageView tvTypeAlbum,
      @NonNull ImageView tvTypeCamera, @NonNull ImageView tvTypeRandom) {
    this.rootView = rootView;
    this.cardTypeAlbum = cardTypeAlbum;
    this.cardTypeCamera = cardTypeCamera;
    this.cardTypeRandom = cardTypeRandom;
    this.tvTypeAlbum = tvTypeAlbum;
    this.tvTypeCamera = tvTypeCamera;
    this.tvTypeRandom = tvTypeRandom;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogControlsIconBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogControlsIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach set to false lets the parent supply layout params, while
    // attaching stays under the control of attachToParent.
    View root = inflater.inflate(R.layout.dialog_controls_icon, parent, false);
    // With attachToParent true, parent must be non-null, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogControlsIconBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    missingId: {
      id = R.id.card_type_album;
      MaterialCardView cardTypeAlbum = ViewBindings.findChildViewById(rootView, id);
      if (cardTypeAlbum == null) {
        break missingId;
      }

      id = R.id.card_type_camera;
      MaterialCardView cardTypeCamera = ViewBindings.findChildViewById(rootView, id);
      if (cardTypeCamera == null) {
        break missingId;
      }

      id = R.id.card_type_random;
      MaterialCardView cardTypeRandom = ViewBindings.findChildViewById(rootView, id);
      if (cardTypeRandom == null) {
        break missingId;
      }

      // With all three cards present and tv_type_album missing, id is R.id.tv_type_album when the
      // block is left.
      id = R.id.tv_type_album;
      ImageView tvTypeAlbum = ViewBindings.findChildViewById(rootView, id);
      if (tvTypeAlbum == null) {
        break missingId;
      }

      id = R.id.tv_type_camera;
      ImageView tvTypeCamera = ViewBindings.findChildViewById(rootView, id);
      if (tvTypeCamera == null) {
        break missingId;
      }

      id = R.id.tv_type_random;
      ImageView tvTypeRandom = ViewBindings.findChildViewById(rootView, id);
      if (tvTypeRandom == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here.
      return new DialogControlsIconBinding((ConstraintLayout) rootView, cardTypeAlbum, cardTypeCamera,
          cardTypeRandom, tvTypeAlbum, tvTypeCamera, tvTypeRandom);
    }
    // Reached only when a lookup fails; the stored int becomes the resource name in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
