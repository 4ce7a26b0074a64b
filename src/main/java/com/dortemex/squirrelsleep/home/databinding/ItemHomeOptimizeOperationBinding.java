/*
 * Binds the R.layout.g2 item and exposes four views: a text view used as a button, an image, and
 * title and description text views. bind runs the lookups in a fixed order inside a labeled block.
 * The first failed lookup breaks out with id still set, and the code after the block turns that id
 * into a resource name for a NullPointerException. inflate is a thin wrapper that creates the tree
 * before calling bind.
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
 * Instances come only from bind, since the constructor is private; the public fields are final and
 * set once there.
 */
public final class ItemHomeOptimizeOperationBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final TextView btnGoOptimize;
    @NonNull
    public final ImageView ivOperation;
    @NonNull
    public final TextView tvOperationDesc;
    @NonNull
    public final TextView tvOperationTitle;

    private ItemHomeOptimizeOperationBinding(@NonNull ConstraintLayout rootView, @NonNull TextView btnGoOptimize, @NonNull ImageView ivOperation,
            @NonNull TextView tvOperationDesc, @NonNull TextView tvOperationTitle) {
        this.rootView = rootView;
        this.btnGoOptimize = btnGoOptimize;
        this.ivOperation = ivOperation;
        this.tvOperationDesc = tvOperationDesc;
        this.tvOperationTitle = tvOperationTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() { return rootView; }

    @NonNull
    public static ItemHomeOptimizeOperationBinding inflate(@NonNull LayoutInflater inflater) { return inflate(inflater, null, false); }

    @NonNull
    public static ItemHomeOptimizeOperationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
          View root = inflater.inflate(R.layout.g2, parent, false);
          if (attachToParent) {
              parent.addView(root);
          }
          return bind(root);
    }

    @NonNull
    public static ItemHomeOptimizeOperationBinding bind(@NonNull View rootView) {
          int id;
          missingId: {
              // btnGoOptimize is declared as a TextView, so the element at R.id.i2 must be a
              // TextView or a subclass of it. findViewById's generic result is cast on assignment,
              // and a mismatched type throws ClassCastException.
              id = R.id.i2;
              TextView btnGoOptimize = rootView.findViewById(id);
              if (btnGoOptimize == null) { break missingId; }

              // R.id.s7 is the same id the login-operation binding uses for its image; searching
              // only this root keeps the two lookups apart.
              id = R.id.s7;
              ImageView ivOperation = rootView.findViewById(id);
              if (ivOperation == null) { break missingId; }

              id = R.id.Lh;
              TextView tvOperationDesc = rootView.findViewById(id);
              if (tvOperationDesc == null) { break missingId; }

              id = R.id.Mh;
              TextView tvOperationTitle = rootView.findViewById(id);
              if (tvOperationTitle == null) { break missingId; }

              return new ItemHomeOptimizeOperationBinding((ConstraintLayout) rootView, btnGoOptimize,
                      ivOperation, tvOperationDesc, tvOperationTitle);
          }
          String missingId = rootView.getResources().getResourceName(id);
          throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
