/*
 * Binds a row layout of ten required children under a ConstraintLayout root: two plain Views, six
 * ImageViews and two TextViews. Both inflate overloads inflate the layout, attach it by hand only
 * when asked, and then go through bind, the single place where views are resolved. bind walks the
 * ids in a fixed order and exits the labeled block on the first lookup that returns null. The
 * exception then names that id, so a returned instance has every field non-null. The four numbered
 * image fields are separate, independently required views rather than an array, so each must exist
 * in the layout.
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

public final class ItemFavoriteSoundEffectBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as a plain View, so any widget with this id satisfies the lookup; only its absence can
   * fail it.
   */
  @NonNull
  public final View clickHot;

  @NonNull
  public final ImageView ivCancelFavorite;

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

  @NonNull
  public final View vFavorites;

  private ItemFavoriteSoundEffectBinding(@NonNull ConstraintLayout rootView, @NonNull View clickHot,
      @NonNull ImageView ivCancelFavorite, @NonNull ImageView ivFavorite1,
      @NonNull ImageView ivFavorite2, @NonNull ImageView ivFavorite3,
      @NonNull ImageView ivFavorite4, @NonNull ImageView ivPlay, @NonNull TextView tvFavoriteDesc,
      @NonNull TextView tvFavoriteTitle, @NonNull View vFavorites) {
    this.rootView = rootView;
    this.clickHot = clickHot;
    this.ivCancelFavorite = ivCancelFavorite;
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
  public static ItemFavoriteSoundEffectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFavoriteSoundEffectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching keeps the inflated row as the returned view
    // and lets the parent's layout params size it.
    View root = inflater.inflate(R.layout.T1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFavoriteSoundEffectBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.V2;
      // No cast can fail here because the target type is View; the null check below is the only
      // possible failure for this id.
      View clickHot = rootView.findViewById(id);
      if (clickHot == null) {
        break missingId;
      }

      id = R.id.x6;
      ImageView ivCancelFavorite = rootView.findViewById(id);
      if (ivCancelFavorite == null) {
        break missingId;
      }

      // The four numbered image lookups run in ascending order; if the second and fourth are both
      // missing, the exception names the second one's id.
      id = R.id.N6;
      ImageView ivFavorite1 = rootView.findViewById(id);
      if (ivFavorite1 == null) {
        break missingId;
      }

      id = R.id.O6;
      ImageView ivFavorite2 = rootView.findViewById(id);
      if (ivFavorite2 == null) {
        break missingId;
      }

      id = R.id.P6;
      ImageView ivFavorite3 = rootView.findViewById(id);
      if (ivFavorite3 == null) {
        break missingId;
      }

      id = R.id.Q6;
      ImageView ivFavorite4 = rootView.findViewById(id);
      if (ivFavorite4 == null) {
        break missingId;
      }

      id = R.id.v7;
      ImageView ivPlay = rootView.findViewById(id);
      if (ivPlay == null) {
        break missingId;
      }

      id = R.id.jg;
      TextView tvFavoriteDesc = rootView.findViewById(id);
      if (tvFavoriteDesc == null) {
        break missingId;
      }

      id = R.id.mg;
      TextView tvFavoriteTitle = rootView.findViewById(id);
      if (tvFavoriteTitle == null) {
        break missingId;
      }

      id = R.id.Tk;
      View vFavorites = rootView.findViewById(id);
      if (vFavorites == null) {
        break missingId;
      }

      // The arguments follow the constructor's parameter order; because many adjacent parameters
      // are ImageViews, a mismatch would compile and bind the wrong views to fields.
      return new ItemFavoriteSoundEffectBinding((ConstraintLayout) rootView, clickHot,
          ivCancelFavorite, ivFavorite1, ivFavorite2, ivFavorite3, ivFavorite4, ivPlay,
          tvFavoriteDesc, tvFavoriteTitle, vFavorites);
    }
    // Only reached through a break, with id still holding the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
