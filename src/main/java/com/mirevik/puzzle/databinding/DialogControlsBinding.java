/*
 * Binds the dialog_controls layout, holding three MaterialCardView cards and three TextViews for
 * the album, camera and random choices together with the ConstraintLayout root. inflate creates
 * the tree without attaching it unless asked, then hands it to bind. bind looks up all six IDs,
 * cards first and labels after, and builds the holder only when every one is found. The first
 * failed lookup aborts with a NullPointerException naming that ID, so the IDs after it are never
 * checked.
 */
package com.mirevik.puzzle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.mirevik.puzzle.R;

public final class DialogControlsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCardView cardTypeAlbum;

  @NonNull
  public final MaterialCardView cardTypeCamera;

  @NonNull
  public final MaterialCardView cardTypeRandom;

  @NonNull
  public final TextView tvTypeAlbum;

  @NonNull
  public final TextView tvTypeCamera;

  @NonNull
  public final TextView tvTypeRandom;

  private DialogControlsBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCardView cardTypeAlbum, @NonNull MaterialCardView cardTypeCamera,
      @NonNull MaterialCardView cardTypeRandom, @NonNull TextView tvTypeAlbum,
      @NonNull TextView tvTypeCamera, @NonNull TextView tvTypeRandom) {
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
  public static DialogControlsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach set to false lets the parent supply layout params, while
    // attaching stays under the control of attachToParent.
    View root = inflater.inflate(R.layout.dialog_controls, parent, false);
    // With attachToParent true, parent must be non-null, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogControlsBinding bind(@NonNull View rootView) {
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

      // Labels are checked only after all three cards resolve. For example, a layout missing both
      // card_type_random and tv_type_album reports card_type_random.
      id = R.id.tv_type_album;
      TextView tvTypeAlbum = ViewBindings.findChildViewById(rootView, id);
      if (tvTypeAlbum == null) {
        break missingId;
      }

      id = R.id.tv_type_camera;
      TextView tvTypeCamera = ViewBindings.findChildViewById(rootView, id);
      if (tvTypeCamera == null) {
        break missingId;
      }

      id = R.id.tv_type_random;
      TextView tvTypeRandom = ViewBindings.findChildViewById(rootView, id);
      if (tvTypeRandom == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here.
      return new DialogControlsBinding((ConstraintLayout) rootView, cardTypeAlbum, cardTypeCamera,
          cardTypeRandom, tvTypeAlbum, tvTypeCamera, tvTypeRandom);
    }
    // getResourceName runs only on the failure path, turning the stored int into the resource name
    // used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
