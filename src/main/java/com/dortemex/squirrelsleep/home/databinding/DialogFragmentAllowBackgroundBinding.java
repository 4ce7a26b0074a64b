/*
 * Gives typed access to the views of layout R.layout.c0. inflate inflates that layout and passes
 * the new root to bind. bind can also be called on a tree that already holds the layout. bind
 * checks ten views by ID and throws at the first one it cannot find. When all are found, the
 * private constructor stores them in final fields, and they never change after that.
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

/**
 * Implements ViewBinding so that getRoot is available through the interface. The public final
 * fields give direct read access to each view.
 */
public final class DialogFragmentAllowBackgroundBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Found under R.id.j2 and typed as TextView, so only TextView methods apply to it, whatever it
   * looks like on screen.
   */
  @NonNull
  public final TextView btnGoSetting;

  @NonNull
  public final ImageView ivBack;

  /**
   * ivGuide1 to ivGuide3 are found under R.id.U6, R.id.V6 and R.id.W6, in that order.
   */
  @NonNull
  public final ImageView ivGuide1;

  @NonNull
  public final ImageView ivGuide2;

  @NonNull
  public final ImageView ivGuide3;

  @NonNull
  public final TextView tvStep1;

  @NonNull
  public final TextView tvStep2;

  @NonNull
  public final TextView tvStepDesc;

  @NonNull
  public final TextView tvStepDesc2;

  @NonNull
  public final TextView tvTitle;

  private DialogFragmentAllowBackgroundBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView btnGoSetting, @NonNull ImageView ivBack, @NonNull ImageView ivGuide1,
      @NonNull ImageView ivGuide2, @NonNull ImageView ivGuide3, @NonNull TextView tvStep1,
      @NonNull TextView tvStep2, @NonNull TextView tvStepDesc, @NonNull TextView tvStepDesc2,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnGoSetting = btnGoSetting;
    this.ivBack = ivBack;
    this.ivGuide1 = ivGuide1;
    this.ivGuide2 = ivGuide2;
    this.ivGuide3 = ivGuide3;
    this.tvStep1 = tvStep1;
    this.tvStep2 = tvStep2;
    this.tvStepDesc = tvStepDesc;
    this.tvStepDesc2 = tvStepDesc2;
    this.tvTitle = tvTitle;
  }

  /**
   * Returns the root that bind cast to ConstraintLayout.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFragmentAllowBackgroundBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFragmentAllowBackgroundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false gives the root LayoutParams that match the parent without adding
    // it yet. If attachToParent is true, parent must be non-null for the call below.
    View root = inflater.inflate(R.layout.c0, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Any view found under a required ID but of a different class than its field fails with
   * ClassCastException rather than the NullPointerException raised further down.
   */
  @NonNull
  public static DialogFragmentAllowBackgroundBinding bind(@NonNull View rootView) {
    // Look up each required view; the first missing one is reported by its resource name.
    int id;
    // id holds the ID of the lookup in progress, so after a break it names the view that was not
    // found. For example, a missing R.id.tj stops the block at tvStep2 and reports that resource.
    missingId: {
      id = R.id.j2;
      TextView btnGoSetting = rootView.findViewById(id);
      if (btnGoSetting == null) {
        break missingId;
      }

      id = R.id.u6;
      ImageView ivBack = rootView.findViewById(id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.U6;
      ImageView ivGuide1 = rootView.findViewById(id);
      if (ivGuide1 == null) {
        break missingId;
      }

      id = R.id.V6;
      ImageView ivGuide2 = rootView.findViewById(id);
      if (ivGuide2 == null) {
        break missingId;
      }

      id = R.id.W6;
      ImageView ivGuide3 = rootView.findViewById(id);
      if (ivGuide3 == null) {
        break missingId;
      }

      id = R.id.sj;
      TextView tvStep1 = rootView.findViewById(id);
      if (tvStep1 == null) {
        break missingId;
      }

      id = R.id.tj;
      TextView tvStep2 = rootView.findViewById(id);
      if (tvStep2 == null) {
        break missingId;
      }

      id = R.id.xj;
      TextView tvStepDesc = rootView.findViewById(id);
      if (tvStepDesc == null) {
        break missingId;
      }

      id = R.id.zj;
      TextView tvStepDesc2 = rootView.findViewById(id);
      if (tvStepDesc2 == null) {
        break missingId;
      }

      id = R.id.Kj;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // The arguments must match the constructor's parameter order. tvStep1 through tvTitle are
      // five TextViews in a row, so swapping two of them would still compile.
      return new DialogFragmentAllowBackgroundBinding((ConstraintLayout) rootView, btnGoSetting,
          ivBack, ivGuide1, ivGuide2, ivGuide3, tvStep1, tvStep2, tvStepDesc, tvStepDesc2, tvTitle);
    }
    // getResourceName gives the full package:type/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
