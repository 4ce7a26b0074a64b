/*
 * Binds layout R.layout.f2 to four required fields: one image and three text views. inflate
 * creates the tree without attaching it, optionally adds it to a parent, then delegates to bind.
 * bind searches the root for each id in field order and builds the binding only when all four are
 * found; otherwise it throws.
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

public final class ItemHomeMusicDescBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final ImageView ivMusic;
    @NonNull
    public final TextView tvMusicPrompt;
    @NonNull
    public final TextView tvNoMusic;
    @NonNull
    public final TextView tvVip;

    private ItemHomeMusicDescBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivMusic, @NonNull TextView tvMusicPrompt, @NonNull TextView tvNoMusic, @NonNull TextView tvVip) {
        this.rootView = rootView;
        this.ivMusic = ivMusic;
        this.tvMusicPrompt = tvMusicPrompt;
        this.tvNoMusic = tvNoMusic;
        this.tvVip = tvVip;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() { return rootView; }

    /**
     * Passes a null parent and no attachment, so the returned root is detached and has no parent
     * to supply layout params.
     */
    @NonNull
    public static ItemHomeMusicDescBinding inflate(@NonNull LayoutInflater inflater) { return inflate(inflater, null, false); }

    @NonNull
    public static ItemHomeMusicDescBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
          View root = inflater.inflate(R.layout.f2, parent, false);
          if (attachToParent) {
              parent.addView(root);
          }
          return bind(root);
    }

    @NonNull
    public static ItemHomeMusicDescBinding bind(@NonNull View rootView) {
          int id;
          missingId: {
              id = R.id.p7;
              ImageView ivMusic = rootView.findViewById(id);
              if (ivMusic == null) { break missingId; }

              id = R.id.nh;
              TextView tvMusicPrompt = rootView.findViewById(id);
              if (tvMusicPrompt == null) { break missingId; }

              id = R.id.zh;
              TextView tvNoMusic = rootView.findViewById(id);
              if (tvNoMusic == null) { break missingId; }

              // R.id.Vj is also looked up by the playing-music item binding. findViewById searches
              // only within rootView, so the two layouts do not interfere.
              id = R.id.Vj;
              TextView tvVip = rootView.findViewById(id);
              if (tvVip == null) { break missingId; }

              // The root cast assumes the layout's top element is a ConstraintLayout, which
              // matches the getRoot return type.
              return new ItemHomeMusicDescBinding((ConstraintLayout) rootView, ivMusic, tvMusicPrompt,
                      tvNoMusic, tvVip);
          }
          String missingId = rootView.getResources().getResourceName(id);
          throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
