/*
 * Binds a list row of two ImageViews and two TextViews under a ConstraintLayout root. A caller
 * either inflates the layout, optionally attaching it to a parent, or passes an existing view to
 * bind, and both paths resolve children only in bind. Each id is looked up in order and cast to
 * its field type, and the first missing one aborts with a NullPointerException naming it. Several
 * of these ids are also used by the sound effect row binding, but every lookup is scoped to this
 * root.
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

public final class ItemFavoriteSoundListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivCancelFavorite;

  @NonNull
  public final ImageView ivFavorite;

  @NonNull
  public final TextView tvFavoriteDesc;

  @NonNull
  public final TextView tvFavoriteTitle;

  private ItemFavoriteSoundListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivCancelFavorite, @NonNull ImageView ivFavorite,
      @NonNull TextView tvFavoriteDesc, @NonNull TextView tvFavoriteTitle) {
    this.rootView = rootView;
    this.ivCancelFavorite = ivCancelFavorite;
    this.ivFavorite = ivFavorite;
    this.tvFavoriteDesc = tvFavoriteDesc;
    this.tvFavoriteTitle = tvFavoriteTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFavoriteSoundListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFavoriteSoundListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated with attach set to false and only added to parent afterwards, so the
    // value passed to bind is the row itself, never the parent.
    View root = inflater.inflate(R.layout.U1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFavoriteSoundListBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // This id is shared with another row layout, but findViewById only searches below this
      // rootView, so it always resolves within this row.
      id = R.id.x6;
      ImageView ivCancelFavorite = rootView.findViewById(id);
      if (ivCancelFavorite == null) {
        break missingId;
      }

      // The single favorite image uses its own id, distinct from the numbered image ids of the
      // sound effect row.
      id = R.id.M6;
      ImageView ivFavorite = rootView.findViewById(id);
      if (ivFavorite == null) {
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

      // Requires a ConstraintLayout root; any other root type throws ClassCastException here even
      // though all four children were found.
      return new ItemFavoriteSoundListBinding((ConstraintLayout) rootView, ivCancelFavorite,
          ivFavorite, tvFavoriteDesc, tvFavoriteTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
