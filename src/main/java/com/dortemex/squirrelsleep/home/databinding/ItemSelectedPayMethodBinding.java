/*
 * Binds the R.layout.k2 item, exposing two images and a text view. inflate creates the tree and
 * calls bind, which resolves the three ids under the root. bind returns a binding if all three are
 * found, and otherwise throws a NullPointerException naming the first missing id.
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

public final class ItemSelectedPayMethodBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    /**
     * Typed ImageView, so the element at R.id.A2 must be an ImageView or a subclass of it for the
     * cast in bind to succeed.
     */
    @NonNull
    public final ImageView cbCheck;
    @NonNull
    public final ImageView ivTitle;
    @NonNull
    public final TextView tvPayMethod;

    private ItemSelectedPayMethodBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView cbCheck, @NonNull ImageView ivTitle,
            @NonNull TextView tvPayMethod) {
        this.rootView = rootView;
        this.cbCheck = cbCheck;
        this.ivTitle = ivTitle;
        this.tvPayMethod = tvPayMethod;
    }

    /**
     * Returns the root that bind received, so changes made through it affect the displayed view
     * tree.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() { return rootView; }

    @NonNull
    public static ItemSelectedPayMethodBinding inflate(@NonNull LayoutInflater inflater) { return inflate(inflater, null, false); }

    @NonNull
    public static ItemSelectedPayMethodBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
          // Inflating against parent without attaching gives the root layout params from that
          // parent; the branch below performs the attachment when asked.
          View root = inflater.inflate(R.layout.k2, parent, false);
          if (attachToParent) {
              parent.addView(root);
          }
          return bind(root);
    }

    @NonNull
    public static ItemSelectedPayMethodBinding bind(@NonNull View rootView) {
          int id;
          missingId: {
              id = R.id.A2;
              ImageView cbCheck = rootView.findViewById(id);
              if (cbCheck == null) { break missingId; }

              id = R.id.i8;
              ImageView ivTitle = rootView.findViewById(id);
              if (ivTitle == null) { break missingId; }

              id = R.id.Th;
              TextView tvPayMethod = rootView.findViewById(id);
              if (tvPayMethod == null) { break missingId; }

              // Needs the layout's root to be a ConstraintLayout; getRoot returns it with that
              // type.
              return new ItemSelectedPayMethodBinding((ConstraintLayout) rootView, cbCheck, ivTitle,
                      tvPayMethod);
          }
          String missingId = rootView.getResources().getResourceName(id);
          throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
