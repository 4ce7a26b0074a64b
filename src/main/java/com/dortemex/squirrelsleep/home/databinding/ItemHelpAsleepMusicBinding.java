/*
 * Keeps the ConstraintLayout root of layout Y1 together with one ImageView and three TextViews
 * found under IDs p7, nh, zh and Vj. inflate loads the layout, attaches it only on request, and
 * hands it to bind. bind resolves the children in that order and stops at the first one missing,
 * throwing a NullPointerException with that ID's resource name. All four children must exist for
 * an instance to be built.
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

public final class ItemHelpAsleepMusicBinding implements ViewBinding {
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

  private ItemHelpAsleepMusicBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivMusic,
      @NonNull TextView tvMusicPrompt, @NonNull TextView tvNoMusic, @NonNull TextView tvVip) {
    this.rootView = rootView;
    this.ivMusic = ivMusic;
    this.tvMusicPrompt = tvMusicPrompt;
    this.tvNoMusic = tvNoMusic;
    this.tvVip = tvVip;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHelpAsleepMusicBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHelpAsleepMusicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params only. When attachToParent is true, it must be non-null
    // for addView.
    View root = inflater.inflate(R.layout.Y1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHelpAsleepMusicBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before findViewById. If, for example, p7 and nh are found but zh is not,
    // the break leaves id at zh, and Vj is never looked up.
    missingId: {
      id = R.id.p7;
      ImageView ivMusic = (ImageView) rootView.findViewById(id);
      if (ivMusic == null) {
        break missingId;
      }

      id = R.id.nh;
      TextView tvMusicPrompt = (TextView) rootView.findViewById(id);
      if (tvMusicPrompt == null) {
        break missingId;
      }

      id = R.id.zh;
      TextView tvNoMusic = (TextView) rootView.findViewById(id);
      if (tvNoMusic == null) {
        break missingId;
      }

      id = R.id.Vj;
      TextView tvVip = (TextView) rootView.findViewById(id);
      if (tvVip == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout, or it throws a
      // ClassCastException.
      return new ItemHelpAsleepMusicBinding((ConstraintLayout) rootView, ivMusic, tvMusicPrompt,
          tvNoMusic, tvVip);
    }
    // Converts the last assigned ID into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
