/*
 * Binds a layout whose root is itself the single ImageView, so getRoot and ivAddImage return the
 * same object. inflate loads layout W1 and passes it to bind. bind only null-checks and casts the
 * view, so it never raises a missing-ID error.
 */
package com.dortemex.squirrelsleep.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dortemex.squirrelsleep.home.R;

public final class ItemFeedbackAddImageBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  @NonNull
  public final ImageView ivAddImage;

  private ItemFeedbackAddImageBinding(@NonNull ImageView rootView, @NonNull ImageView ivAddImage) {
    this.rootView = rootView;
    this.ivAddImage = ivAddImage;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFeedbackAddImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFeedbackAddImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here. If attachToParent is true with a null parent,
    // addView throws.
    View root = inflater.inflate(R.layout.W1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFeedbackAddImageBinding bind(@NonNull View rootView) {
    // There are no child lookups, so this explicit check is the only null guard.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not an ImageView throws a ClassCastException here. Both fields then receive
    // this same cast reference.
    ImageView ivAddImage = (ImageView) rootView;

    return new ItemFeedbackAddImageBinding((ImageView) rootView, ivAddImage);
  }
}
