/*
 * Holds typed references to the six views of layout R.layout.o1 under a ConstraintLayout root. The
 * inflate overloads inflate that layout and pass its root to bind. bind finds each view by id,
 * casts it and builds the instance through the private constructor, or throws an exception naming
 * the first id with no view.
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
 * Instances come only from bind; every field is final and fixed at construction.
 */
public final class DialogFragmentXiaomiCloseBatteryLimitedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Bound as a TextView, so any click handling is added by the caller through setOnClickListener.
   */
  @NonNull
  public final TextView btnGoSetting;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivStep1;

  @NonNull
  public final TextView tvStep1;

  @NonNull
  public final TextView tvStepDesc;

  @NonNull
  public final TextView tvTitle;

  private DialogFragmentXiaomiCloseBatteryLimitedBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView btnGoSetting, @NonNull ImageView ivBack, @NonNull ImageView ivStep1,
      @NonNull TextView tvStep1, @NonNull TextView tvStepDesc, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnGoSetting = btnGoSetting;
    this.ivBack = ivBack;
    this.ivStep1 = ivStep1;
    this.tvStep1 = tvStep1;
    this.tvStepDesc = tvStepDesc;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFragmentXiaomiCloseBatteryLimitedBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFragmentXiaomiCloseBatteryLimitedBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the layout root is returned even when parent is given, and parent
    // only supplies LayoutParams. addView runs below only on request, which requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.o1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFragmentXiaomiCloseBatteryLimitedBinding bind(@NonNull View rootView) {
    // Every required view is looked up in turn; the first missing one ends the block.
    int id;
    // A failed lookup breaks out with id set to the failing id. For example, if R.id.W7 is absent,
    // btnGoSetting and ivBack were found and the message names the resource for W7.
    missingId: {
      id = R.id.j2;
      TextView btnGoSetting = (TextView) rootView.findViewById(id);
      if (btnGoSetting == null) {
        break missingId;
      }

      // R.id.u6 is also used for ivBack in DialogFragmentWorkAndRestBinding; ids are resolved per
      // view hierarchy, so sharing one across layouts causes no conflict.
      id = R.id.u6;
      ImageView ivBack = (ImageView) rootView.findViewById(id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.W7;
      ImageView ivStep1 = (ImageView) rootView.findViewById(id);
      if (ivStep1 == null) {
        break missingId;
      }

      id = R.id.sj;
      TextView tvStep1 = (TextView) rootView.findViewById(id);
      if (tvStep1 == null) {
        break missingId;
      }

      id = R.id.xj;
      TextView tvStepDesc = (TextView) rootView.findViewById(id);
      if (tvStepDesc == null) {
        break missingId;
      }

      id = R.id.Kj;
      TextView tvTitle = (TextView) rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      return new DialogFragmentXiaomiCloseBatteryLimitedBinding((ConstraintLayout) rootView,
          btnGoSetting, ivBack, ivStep1, tvStep1, tvStepDesc, tvTitle);
    }
    // Turns the failing numeric id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
