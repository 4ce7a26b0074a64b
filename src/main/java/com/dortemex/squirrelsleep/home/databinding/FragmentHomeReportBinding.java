/*
 * Wraps layout w1, whose required children are an AppCompatImageView, a TabLayout and a
 * ViewPager2, as final fields beside its ConstraintLayout root. inflate passes the inflated root
 * to bind. bind checks bgClipSky, tabLayout and vpContainer in that order and throws a
 * NullPointerException for the first one missing; otherwise it builds the binding.
 */
package com.dortemex.squirrelsleep.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.dortemex.squirrelsleep.home.R;
import com.google.android.material.tabs.TabLayout;

public final class FragmentHomeReportBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView bgClipSky;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ViewPager2 vpContainer;

  private FragmentHomeReportBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView bgClipSky, @NonNull TabLayout tabLayout,
      @NonNull ViewPager2 vpContainer) {
    this.rootView = rootView;
    this.bgClipSky = bgClipSky;
    this.tabLayout = tabLayout;
    this.vpContainer = vpContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeReportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params; the inflater never attaches, so the returned view is the
    // layout root.
    View root = inflater.inflate(R.layout.w1, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeReportBinding bind(@NonNull View rootView) {
    // Leaves the block on the first missing view and reports its ID.
    int id;
    missingId: {
      // This is the same ID that the v1 binding uses for its bgClipSky, so each layout is expected
      // to declare a view with it.
      id = R.id.F1;
      AppCompatImageView bgClipSky = rootView.findViewById(id);
      if (bgClipSky == null) {
        break missingId;
      }

      id = R.id.qd;
      TabLayout tabLayout = rootView.findViewById(id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.Kl;
      ViewPager2 vpContainer = rootView.findViewById(id);
      if (vpContainer == null) {
        break missingId;
      }

      // The root cast throws a ClassCastException unless layout w1's top view is a
      // ConstraintLayout.
      return new FragmentHomeReportBinding((ConstraintLayout) rootView, bgClipSky, tabLayout,
          vpContainer);
    }
    // id holds the last ID tried; if qd is missing, for example, the exception names qd and
    // vpContainer is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
