/*
 * Holds the ConstraintLayout root of layout b2 and four children: two ImageViews and two TextViews
 * under IDs H6, M6, jg and mg. inflate loads the layout, optionally attaches it, and delegates to
 * bind. bind resolves the children in that order and throws a NullPointerException naming the
 * first ID it cannot find. Unlike the history music and effect bindings, it looks up no V2 or v7
 * view, so a layout containing those is not required to.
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

public final class ItemHistorySoundListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivDeleteHistory;

  @NonNull
  public final ImageView ivFavorite;

  @NonNull
  public final TextView tvFavoriteDesc;

  @NonNull
  public final TextView tvFavoriteTitle;

  private ItemHistorySoundListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivDeleteHistory, @NonNull ImageView ivFavorite,
      @NonNull TextView tvFavoriteDesc, @NonNull TextView tvFavoriteTitle) {
    this.rootView = rootView;
    this.ivDeleteHistory = ivDeleteHistory;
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
  public static ItemHistorySoundListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHistorySoundListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root proper layout params. The attach
    // step needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.b2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHistorySoundListBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each findViewById. If H6 and M6 are found but jg is not, the break leaves
    // id at jg, mg is skipped, and the message names jg.
    missingId: {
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

      // The root must be a ConstraintLayout, or this cast throws a ClassCastException.
      return new ItemHistorySoundListBinding((ConstraintLayout) rootView, ivDeleteHistory,
          ivFavorite, tvFavoriteDesc, tvFavoriteTitle);
    }
    // Resolves the missing numeric ID to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
