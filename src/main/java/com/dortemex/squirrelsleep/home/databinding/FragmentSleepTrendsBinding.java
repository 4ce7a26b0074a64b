/*
 * Binds a layout with a ConstraintLayout root and seven required children, namely a Group, a plain
 * View, a RecyclerView, a Material TabLayout and three TextViews, into final fields. inflate
 * builds the tree and delegates to bind, which checks each id in turn and throws on the first one
 * missing, so a returned binding always has every field set.
 */
package com.dortemex.squirrelsleep.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.dortemex.squirrelsleep.home.R;
import com.google.android.material.tabs.TabLayout;

public final class FragmentSleepTrendsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A ConstraintLayout Group draws nothing itself; it stands for the other views it references in
   * the layout.
   */
  @NonNull
  public final Group gMask;

  @NonNull
  public final View maskView;

  @NonNull
  public final RecyclerView rvContent;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final TextView tvExample;

  @NonNull
  public final TextView tvMaskContent;

  @NonNull
  public final TextView tvMaskTitle;

  private FragmentSleepTrendsBinding(@NonNull ConstraintLayout rootView, @NonNull Group gMask,
      @NonNull View maskView, @NonNull RecyclerView rvContent, @NonNull TabLayout tabLayout,
      @NonNull TextView tvExample, @NonNull TextView tvMaskContent,
      @NonNull TextView tvMaskTitle) {
    this.rootView = rootView;
    this.gMask = gMask;
    this.maskView = maskView;
    this.rvContent = rvContent;
    this.tabLayout = tabLayout;
    this.tvExample = tvExample;
    this.tvMaskContent = tvMaskContent;
    this.tvMaskTitle = tvMaskTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSleepTrendsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSleepTrendsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false gives the root layout params derived from the parent without
    // attaching it; attaching happens only in the addView below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.J1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSleepTrendsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups go in declaration order, and id is overwritten before each one, so after a break
      // it holds exactly the id whose lookup returned null.
      id = R.id.T4;
      Group gMask = rootView.findViewById(id);
      if (gMask == null) {
        break missingId;
      }

      id = R.id.U8;
      View maskView = rootView.findViewById(id);
      if (maskView == null) {
        break missingId;
      }

      id = R.id.Bb;
      RecyclerView rvContent = rootView.findViewById(id);
      if (rvContent == null) {
        break missingId;
      }

      id = R.id.qd;
      TabLayout tabLayout = rootView.findViewById(id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.hg;
      TextView tvExample = rootView.findViewById(id);
      if (tvExample == null) {
        break missingId;
      }

      id = R.id.Rg;
      TextView tvMaskContent = rootView.findViewById(id);
      if (tvMaskContent == null) {
        break missingId;
      }

      id = R.id.Xg;
      TextView tvMaskTitle = rootView.findViewById(id);
      if (tvMaskTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if bind is given a root that is not a ConstraintLayout,
      // even when every child is found.
      return new FragmentSleepTrendsBinding((ConstraintLayout) rootView, gMask, maskView, rvContent,
          tabLayout, tvExample, tvMaskContent, tvMaskTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
