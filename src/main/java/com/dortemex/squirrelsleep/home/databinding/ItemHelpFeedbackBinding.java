/*
 * Holds the ConstraintLayout root of layout Z1 plus an ImageView and a TextView found under IDs h6
 * and xg. inflate loads the layout, attaches it only on request, and calls bind. bind finds the
 * two children in order and throws a NullPointerException naming the first missing ID. An instance
 * therefore always has both children set.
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

public final class ItemHelpFeedbackBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final TextView tvHelpFeedback;

  private ItemHelpFeedbackBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivArrow,
      @NonNull TextView tvHelpFeedback) {
    this.rootView = rootView;
    this.ivArrow = ivArrow;
    this.tvHelpFeedback = tvHelpFeedback;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHelpFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHelpFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root its layout params. If
    // attachToParent is true and parent is null, addView throws.
    View root = inflater.inflate(R.layout.Z1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHelpFeedbackBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the current lookup. If h6 is missing, the break happens before xg is searched, and
    // the message names h6.
    missingId: {
      id = R.id.h6;
      ImageView ivArrow = (ImageView) rootView.findViewById(id);
      if (ivArrow == null) {
        break missingId;
      }

      id = R.id.xg;
      TextView tvHelpFeedback = (TextView) rootView.findViewById(id);
      if (tvHelpFeedback == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws a ClassCastException.
      return new ItemHelpFeedbackBinding((ConstraintLayout) rootView, ivArrow, tvHelpFeedback);
    }
    // Turns the numeric id into its resource name so the failure can be traced to the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
