/*
 * Binds the R.layout.h2 item, which has ten views: plain View anchors and a background, a Barrier,
 * two Groups, two images and two text views. The Barrier and Groups are ConstraintLayout helpers;
 * for instance, changing a Group's visibility shows or hides all its member views together.
 * inflate creates the tree and delegates to bind. bind requires all ten ids and throws on the
 * first one missing.
 */
package com.dortemex.squirrelsleep.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import com.dortemex.squirrelsleep.home.R;

public final class ItemPlayingMusicDescBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    /**
     * Declared as plain View, so bind accepts any view type at R.id.G0 and R.id.J0 without a cast
     * failure.
     */
    @NonNull
    public final View anchorParent;
    @NonNull
    public final View anchorVip;
    @NonNull
    public final Barrier bMusicName;
    @NonNull
    public final View bgContainer;
    @NonNull
    public final Group gIsPlaying;
    @NonNull
    public final Group gIsVip;
    @NonNull
    public final ImageView ivDelete;
    @NonNull
    public final ImageView ivIsPlaying;
    @NonNull
    public final TextView tvMusicName;
    @NonNull
    public final TextView tvVip;

    private ItemPlayingMusicDescBinding(@NonNull ConstraintLayout rootView, @NonNull View anchorParent, @NonNull View anchorVip,
            @NonNull Barrier bMusicName, @NonNull View bgContainer, @NonNull Group gIsPlaying,
            @NonNull Group gIsVip, @NonNull ImageView ivDelete, @NonNull ImageView ivIsPlaying, @NonNull TextView tvMusicName, @NonNull TextView tvVip) {
        this.rootView = rootView;
        this.anchorParent = anchorParent;
        this.anchorVip = anchorVip;
        this.bMusicName = bMusicName;
        this.bgContainer = bgContainer;
        this.gIsPlaying = gIsPlaying;
        this.gIsVip = gIsVip;
        this.ivDelete = ivDelete;
        this.ivIsPlaying = ivIsPlaying;
        this.tvMusicName = tvMusicName;
        this.tvVip = tvVip;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() { return rootView; }

    @NonNull
    public static ItemPlayingMusicDescBinding inflate(@NonNull LayoutInflater inflater) { return inflate(inflater, null, false); }

    @NonNull
    public static ItemPlayingMusicDescBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
          View root = inflater.inflate(R.layout.h2, parent, false);
          if (attachToParent) {
              parent.addView(root);
          }
          return bind(root);
    }

    @NonNull
    public static ItemPlayingMusicDescBinding bind(@NonNull View rootView) {
          int id;
          missingId: {
              // The ten lookups run in field order, so a layout missing several ids reports only
              // the first. For example, if both R.id.G0 and R.id.Vj are absent, the exception
              // names G0.
              id = R.id.G0;
              View anchorParent = rootView.findViewById(id);
              if (anchorParent == null) { break missingId; }

              id = R.id.J0;
              View anchorVip = rootView.findViewById(id);
              if (anchorVip == null) { break missingId; }

              id = R.id.v1;
              // Barrier and Group fields are assigned from findViewById's generic result. The
              // element at each id must be that helper type, or a ClassCastException is thrown
              // here instead of the missing-view exception.
              Barrier bMusicName = rootView.findViewById(id);
              if (bMusicName == null) { break missingId; }

              id = R.id.G1;
              View bgContainer = rootView.findViewById(id);
              if (bgContainer == null) { break missingId; }

              id = R.id.R4;
              Group gIsPlaying = rootView.findViewById(id);
              if (gIsPlaying == null) { break missingId; }

              id = R.id.S4;
              Group gIsVip = rootView.findViewById(id);
              if (gIsVip == null) { break missingId; }

              id = R.id.G6;
              ImageView ivDelete = rootView.findViewById(id);
              if (ivDelete == null) { break missingId; }

              id = R.id.e7;
              ImageView ivIsPlaying = rootView.findViewById(id);
              if (ivIsPlaying == null) { break missingId; }

              id = R.id.mh;
              TextView tvMusicName = rootView.findViewById(id);
              if (tvMusicName == null) { break missingId; }

              // R.id.Vj is shared with the home music description layout; each binding resolves it
              // within its own root.
              id = R.id.Vj;
              TextView tvVip = rootView.findViewById(id);
              if (tvVip == null) { break missingId; }

              // Reached only when all ten lookups succeed; the root must be a ConstraintLayout for
              // the cast.
              return new ItemPlayingMusicDescBinding((ConstraintLayout) rootView, anchorParent, anchorVip,
                      bMusicName, bgContainer, gIsPlaying, gIsVip, ivDelete, ivIsPlaying,
                      tvMusicName, tvVip);
          }
          String missingId = rootView.getResources().getResourceName(id);
          throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
