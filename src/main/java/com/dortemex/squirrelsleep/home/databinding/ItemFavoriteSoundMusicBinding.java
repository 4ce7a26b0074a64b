/*
 * Wraps one inflated layout and keeps typed references to its six child views, so callers look
 * each one up only once. Both inflate methods load layout V1 and pass the result to bind. bind can
 * also be called on a view that was inflated elsewhere. It fails fast with a NullPointerException
 * that names the first child ID it cannot find. Every reference is final and set only in the
 * private constructor, so an instance is either fully populated or never created.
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

public final class ItemFavoriteSoundMusicBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as a plain View, so a view of any class under ID V2 satisfies bind. The history sound
   * effect and history music bindings look up the same ID.
   */
  @NonNull
  public final View clickHot;

  @NonNull
  public final ImageView ivCancelFavorite;

  @NonNull
  public final ImageView ivFavorite;

  @NonNull
  public final ImageView ivPlay;

  @NonNull
  public final TextView tvFavoriteTime;

  @NonNull
  public final TextView tvFavoriteTitle;

  private ItemFavoriteSoundMusicBinding(@NonNull ConstraintLayout rootView,
      @NonNull View clickHot, @NonNull ImageView ivCancelFavorite, @NonNull ImageView ivFavorite,
      @NonNull ImageView ivPlay, @NonNull TextView tvFavoriteTime,
      @NonNull TextView tvFavoriteTitle) {
    this.rootView = rootView;
    this.clickHot = clickHot;
    this.ivCancelFavorite = ivCancelFavorite;
    this.ivFavorite = ivFavorite;
    this.ivPlay = ivPlay;
    this.tvFavoriteTime = tvFavoriteTime;
    this.tvFavoriteTitle = tvFavoriteTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same view that was passed to bind and cast there. It is stored by reference, so
    // changes made through it show on screen.
    return rootView;
  }

  @NonNull
  public static ItemFavoriteSoundMusicBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout params are not resolved against any container and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFavoriteSoundMusicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attach set to false, so the inflater can build the root's layout
    // params from it while attaching stays with this method. When attachToParent is true, parent
    // must be non-null or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.V1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFavoriteSoundMusicBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so after a break out of this labeled block it still
    // holds the ID that was missing. Lookups run in field order and stop at the first miss.
    missingId: {
      id = R.id.V2;
      View clickHot = rootView.findViewById(id);
      if (clickHot == null) {
        break missingId;
      }

      id = R.id.x6;
      ImageView ivCancelFavorite = (ImageView) rootView.findViewById(id);
      if (ivCancelFavorite == null) {
        break missingId;
      }

      id = R.id.M6;
      ImageView ivFavorite = (ImageView) rootView.findViewById(id);
      if (ivFavorite == null) {
        break missingId;
      }

      id = R.id.v7;
      ImageView ivPlay = (ImageView) rootView.findViewById(id);
      if (ivPlay == null) {
        break missingId;
      }

      id = R.id.lg;
      TextView tvFavoriteTime = (TextView) rootView.findViewById(id);
      if (tvFavoriteTime == null) {
        break missingId;
      }

      id = R.id.mg;
      TextView tvFavoriteTitle = (TextView) rootView.findViewById(id);
      if (tvFavoriteTitle == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout. Any other root type throws a
      // ClassCastException here, even though every child was found.
      return new ItemFavoriteSoundMusicBinding((ConstraintLayout) rootView, clickHot,
          ivCancelFavorite, ivFavorite, ivPlay, tvFavoriteTime, tvFavoriteTitle);
    }
    // getResourceName turns the numeric ID into its full package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
