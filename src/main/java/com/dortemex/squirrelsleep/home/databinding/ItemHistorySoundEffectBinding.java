/*
 * Keeps typed references to ten child views of layout a2 under its ConstraintLayout root. inflate
 * loads the layout, attaches it only on request, and passes it to bind. bind searches for each
 * child in field order and stops at the first one absent, throwing a NullPointerException that
 * names that ID. Because the constructor is private and is reached only after every lookup
 * succeeds, no field of an instance is null.
 */
package com.dortemex.squirrelsleep.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.dortemex.squirrelsleep.home.R;

public final class ItemHistorySoundEffectBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as a plain View, so bind accepts any view class under ID V2. The favorite sound music
   * and history music bindings look up the same ID.
   */
  @NonNull
  public final View clickHot;

  @NonNull
  public final ImageView ivDeleteHistory;

  /**
   * The four numbered ImageViews are looked up under separate IDs N6, O6, P6 and Q6. None of them
   * uses M6, the ID the single ivFavorite field has in the other bindings.
   */
  @NonNull
  public final ImageView ivFavorite1;

  @NonNull
  public final ImageView ivFavorite2;

  @NonNull
  public final ImageView ivFavorite3;

  @NonNull
  public final ImageView ivFavorite4;

  @NonNull
  public final ImageView ivPlay;

  @NonNull
  public final TextView tvFavoriteDesc;

  @NonNull
  public final TextView tvFavoriteTitle;

  /**
   * Typed as a plain View under ID Tk, so any view class there passes the lookup.
   */
  @NonNull
  public final View vFavorites;

  private ItemHistorySoundEffectBinding(@NonNull ConstraintLayout rootView, @NonNull View clickHot,
      @NonNull ImageView ivDeleteHistory, @NonNull ImageView ivFavorite1,
      @NonNull ImageView ivFavorite2, @NonNull ImageView ivFavorite3,
      @NonNull ImageView ivFavorite4, @NonNull ImageView ivPlay, @NonNull TextView tvFavoriteDesc,
      @NonNull TextView tvFavoriteTitle, @NonNull View vFavorites) {
    this.rootView = rootView;
    this.clickHot = clickHot;
    this.ivDeleteHistory = ivDeleteHistory;
    this.ivFavorite1 = ivFavorite1;
    this.ivFavorite2 = ivFavorite2;
    this.ivFavorite3 = ivFavorite3;
    this.ivFavorite4 = ivFavorite4;
    this.ivPlay = ivPlay;
    this.tvFavoriteDesc = tvFavoriteDesc;
    this.tvFavoriteTitle = tvFavoriteTitle;
    this.vFavorites = vFavorites;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHistorySoundEffectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHistorySoundEffectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params. With attachToParent true, parent must be non-null, or
    // addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.a2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHistorySoundEffectBinding bind(@NonNull View rootView) {
    int id;
    // There are ten lookups in order: V2, H6, N6, O6, P6, Q6, v7, jg, mg, Tk. If, say, P6 is
    // missing, the first four succeed, id is left at P6 when the block breaks, and v7 through Tk
    // are never searched.
    missingId: {
      id = R.id.V2;
      View clickHot = rootView.findViewById(id);
      if (clickHot == null) {
        break missingId;
      }

      id = R.id.H6;
      ImageView ivDeleteHistory = (ImageView) rootView.findViewById(id);
      if (ivDeleteHistory == null) {
        break missingId;
      }

      id = R.id.N6;
      ImageView ivFavorite1 = (ImageView) rootView.findViewById(id);
      if (ivFavorite1 == null) {
        break missingId;
      }

      id = R.id.O6;
      ImageView ivFavorite2 = (ImageView) rootView.findViewById(id);
      if (ivFavorite2 == null) {
        break missingId;
      }

      id = R.id.P6;
      ImageView ivFavorite3 = (ImageView) rootView.findViewById(id);
      if (ivFavorite3 == null) {
        break missingId;
      }

      id = R.id.Q6;
      ImageView ivFavorite4 = (ImageView) rootView.findViewById(id);
      if (ivFavorite4 == null) {
        break missingId;
      }

      id = R.id.v7;
      ImageView ivPlay = (ImageView) rootView.findViewById(id);
      if (ivPlay == null) {
        break missingId;
      }

      id = R.id.jg;
      TextView tvFavoriteDesc = (TextView) rootView.findViewById(id);
      if (tvFavoriteDesc == null) {
        break missingId;
      }

      id = R.id.mg;
      TextView tvFavoriteTitle = (TextView) rootView.findViewById(id);
      if (tvFavoriteTitle == null) {
        break missingId;
      }

      id = R.id.Tk;
      View vFavorites = rootView.findViewById(id);
      if (vFavorites == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout. Otherwise it throws a
      // ClassCastException after all ten children were found.
      return new ItemHistorySoundEffectBinding((ConstraintLayout) rootView, clickHot, ivDeleteHistory,
          ivFavorite1, ivFavorite2, ivFavorite3, ivFavorite4, ivPlay, tvFavoriteDesc, tvFavoriteTitle,
          vFavorites);
    }
    // The name comes from the last ID assigned before the break, so it is always the first missing
    // child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
