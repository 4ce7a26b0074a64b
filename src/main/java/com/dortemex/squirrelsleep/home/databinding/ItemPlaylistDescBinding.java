/*
 * Binds the R.layout.i2 item, exposing two images and three text views. bind looks up each id
 * beneath the given root and stops at the first one not found. If all are found, it builds the
 * binding with the root cast to ConstraintLayout. inflate is the entry point that first creates
 * that root from the layout.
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

public final class ItemPlaylistDescBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final ImageView ivFavorite;
    @NonNull
    public final ImageView ivPlaylist;
    @NonNull
    public final TextView tvName;
    @NonNull
    public final TextView tvTag;
    @NonNull
    public final TextView tvTime;

    private ItemPlaylistDescBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivFavorite, @NonNull ImageView ivPlaylist,
            @NonNull TextView tvName, @NonNull TextView tvTag, @NonNull TextView tvTime) {
        this.rootView = rootView;
        this.ivFavorite = ivFavorite;
        this.ivPlaylist = ivPlaylist;
        this.tvName = tvName;
        this.tvTag = tvTag;
        this.tvTime = tvTime;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() { return rootView; }

    @NonNull
    public static ItemPlaylistDescBinding inflate(@NonNull LayoutInflater inflater) { return inflate(inflater, null, false); }

    @NonNull
    public static ItemPlaylistDescBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
          // When attachToParent is true, the method adds the root to parent itself, so parent must
          // then be non-null. When it is false, the root is returned unattached.
          View root = inflater.inflate(R.layout.i2, parent, false);
          if (attachToParent) {
              parent.addView(root);
          }
          return bind(root);
    }

    @NonNull
    public static ItemPlaylistDescBinding bind(@NonNull View rootView) {
          // id is declared outside the labeled block so the code after it can still read which
          // lookup failed.
          int id;
          missingId: {
              id = R.id.M6;
              ImageView ivFavorite = rootView.findViewById(id);
              if (ivFavorite == null) { break missingId; }

              id = R.id.z7;
              ImageView ivPlaylist = rootView.findViewById(id);
              if (ivPlaylist == null) { break missingId; }

              id = R.id.rh;
              TextView tvName = rootView.findViewById(id);
              if (tvName == null) { break missingId; }

              id = R.id.Gj;
              TextView tvTag = rootView.findViewById(id);
              if (tvTag == null) { break missingId; }

              // This is the last lookup. If R.id.Ij is absent, id equals R.id.Ij when the break
              // leaves the block, and the exception names it.
              id = R.id.Ij;
              TextView tvTime = rootView.findViewById(id);
              if (tvTime == null) { break missingId; }

              return new ItemPlaylistDescBinding((ConstraintLayout) rootView, ivFavorite, ivPlaylist,
                      tvName, tvTag, tvTime);
          }
          // Reached only by a break; a successful pass returns inside the block and never gets
          // here.
          String missingId = rootView.getResources().getResourceName(id);
          throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
