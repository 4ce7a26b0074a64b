/*
 * Holds the ConstraintLayout root of layout c2 and six children, found under IDs V2, H6, M6, v7,
 * lg and mg. inflate loads the layout, attaches it only on request, and passes it to bind. bind
 * finds the children in that order and throws a NullPointerException with the first missing ID's
 * resource name. The lookup IDs match the favorite sound music binding except for H6, which takes
 * the place of x6.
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

public final class ItemHistorySoundMusicBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared as a plain View, so any view class under ID V2 passes bind.
   */
  @NonNull
  public final View clickHot;

  @NonNull
  public final ImageView ivDeleteHistory;

  @NonNull
  public final ImageView ivFavorite;

  @NonNull
  public final ImageView ivPlay;

  @NonNull
  public final TextView tvFavoriteTime;

  @NonNull
  public final TextView tvFavoriteTitle;

  private ItemHistorySoundMusicBinding(@NonNull ConstraintLayout rootView, @NonNull View clickHot,
      @NonNull ImageView ivDeleteHistory, @NonNull ImageView ivFavorite, @NonNull ImageView ivPlay,
      @NonNull TextView tvFavoriteTime, @NonNull TextView tvFavoriteTitle) {
    this.rootView = rootView;
    this.clickHot = clickHot;
    this.ivDeleteHistory = ivDeleteHistory;
    this.ivFavorite = ivFavorite;
    this.ivPlay = ivPlay;
    this.tvFavoriteTime = tvFavoriteTime;
    this.tvFavoriteTitle = tvFavoriteTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHistorySoundMusicBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHistorySoundMusicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used to build the root's layout params. Passing true for attachToParent with a
    // null parent makes addView throw.
    View root = inflater.inflate(R.layout.c2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHistorySoundMusicBinding bind(@NonNull View rootView) {
    int id;
    // id carries the ID of each lookup in turn. For example, if V2 and H6 are found but M6 is not,
    // the break leaves id at M6, and v7, lg and mg are never searched.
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

      // The cast requires the root to be a ConstraintLayout, or it throws a ClassCastException
      // after all six children were found.
      return new ItemHistorySoundMusicBinding((ConstraintLayout) rootView, clickHot,
          ivDeleteHistory, ivFavorite, ivPlay, tvFavoriteTime, tvFavoriteTitle);
    }
    // The resource name comes from the ID whose lookup failed, which identifies the missing view
    // in the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
