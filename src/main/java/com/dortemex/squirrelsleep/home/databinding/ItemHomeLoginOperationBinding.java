/*
 * Holds direct references to the image and text views of layout R.layout.d2, whose root is a
 * ConstraintLayout. A caller gets an instance in one of two ways: inflate creates the layout and
 * then calls bind, or bind is called directly on a root that is already inflated. Both paths end
 * in one lookup pass that throws as soon as a view is absent.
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

public final class ItemHomeLoginOperationBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final ImageView ivOperation;
    @NonNull
    public final TextView tvOperation;

    private ItemHomeLoginOperationBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivOperation, @NonNull TextView tvOperation) {
        this.rootView = rootView;
        this.ivOperation = ivOperation;
        this.tvOperation = tvOperation;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() { return rootView; }

    @NonNull
    public static ItemHomeLoginOperationBinding inflate(@NonNull LayoutInflater inflater) { return inflate(inflater, null, false); }

    @NonNull
    public static ItemHomeLoginOperationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
          // Passing parent with attachToRoot false lets the inflater give the root layout params
          // from that parent, while attaching stays a separate step below. When attachToParent is
          // true, parent must be non-null, because addView is called on it.
          View root = inflater.inflate(R.layout.d2, parent, false);
          if (attachToParent) {
              parent.addView(root);
          }
          return bind(root);
    }

    @NonNull
    public static ItemHomeLoginOperationBinding bind(@NonNull View rootView) {
          int id;
          missingId: {
              id = R.id.s7;
              ImageView ivOperation = rootView.findViewById(id);
              if (ivOperation == null) { break missingId; }

              id = R.id.Kh;
              TextView tvOperation = rootView.findViewById(id);
              if (tvOperation == null) { break missingId; }

              // The cast requires the layout's top element to be a ConstraintLayout; any other
              // root type throws ClassCastException here.
              return new ItemHomeLoginOperationBinding((ConstraintLayout) rootView, ivOperation, tvOperation);
          }
          String missingId = rootView.getResources().getResourceName(id);
          throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
