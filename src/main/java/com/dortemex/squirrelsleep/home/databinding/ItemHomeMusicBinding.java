/*
 * Wraps the R.layout.e2 item and exposes an arrow image, a RecyclerView and a text view for a
 * caller to fill. inflate builds the view tree and hands it to bind. bind resolves each child by
 * id once, so later code reads fields instead of searching the tree again.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.dortemex.squirrelsleep.home.R;

public final class ItemHomeMusicBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final ImageView ivArrow;
    @NonNull
    public final RecyclerView rv;
    @NonNull
    public final TextView tvMusicType;

    private ItemHomeMusicBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivArrow, @NonNull RecyclerView rv, @NonNull TextView tvMusicType) {
        this.rootView = rootView;
        this.ivArrow = ivArrow;
        this.rv = rv;
        this.tvMusicType = tvMusicType;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() { return rootView; }

    @NonNull
    public static ItemHomeMusicBinding inflate(@NonNull LayoutInflater inflater) { return inflate(inflater, null, false); }

    @NonNull
    public static ItemHomeMusicBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
          View root = inflater.inflate(R.layout.e2, parent, false);
          if (attachToParent) {
              parent.addView(root);
          }
          return bind(root);
    }

    @NonNull
    public static ItemHomeMusicBinding bind(@NonNull View rootView) {
          int id;
          // Each lookup stores its id before searching, so a break out of this labeled block
          // leaves id holding the first absent view's id. For example, if h6 and zb are found but
          // ph is not, id holds R.id.ph and the message reports that name.
          missingId: {
              id = R.id.h6;
              ImageView ivArrow = rootView.findViewById(id);
              if (ivArrow == null) { break missingId; }

              id = R.id.zb;
              RecyclerView rv = rootView.findViewById(id);
              if (rv == null) { break missingId; }

              id = R.id.ph;
              TextView tvMusicType = rootView.findViewById(id);
              if (tvMusicType == null) { break missingId; }

              return new ItemHomeMusicBinding((ConstraintLayout) rootView, ivArrow, rv, tvMusicType);
          }
          // getResourceName turns the numeric id into its package:type/entry name for the
          // exception text.
          String missingId = rootView.getResources().getResourceName(id);
          throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
