/*
 * Binds the dialog layout R.layout.V0 to three typed children held next to its ConstraintLayout
 * root. inflate builds the tree and passes the root to bind. bind looks up each child and throws
 * on the first missing one; otherwise it returns a binding whose fields are all non-null.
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
 * Follows the same inflate-then-bind sequence as the other bindings here; only the layout, the
 * three child IDs and their types differ.
 */
public final class DialogFragmentPowerAttentionBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView ivPower;

    @NonNull
    public final TextView tvContent;

    @NonNull
    public final View vBg;

    private DialogFragmentPowerAttentionBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView ivPower, @NonNull TextView tvContent, @NonNull View vBg) {
        this.rootView = rootView;
        this.ivPower = ivPower;
        this.tvContent = tvContent;
        this.vBg = vBg;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogFragmentPowerAttentionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogFragmentPowerAttentionBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is attached by hand after inflating so that the returned view is the layout's
        // own root; attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.V0, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogFragmentPowerAttentionBinding bind(@NonNull View rootView) {
        int id;
        // id is set before every lookup so that, after a break, it holds the ID of the view that
        // was not found. For example, a missing R.id.Uf is reported even though R.id.B7 was found
        // first.
        missingId: {
            id = R.id.B7;
            ImageView ivPower = (ImageView) rootView.findViewById(id);
            if (ivPower == null) {
                break missingId;
            }

            id = R.id.Uf;
            TextView tvContent = (TextView) rootView.findViewById(id);
            if (tvContent == null) {
                break missingId;
            }

            id = R.id.rk;
            // vBg is kept as a plain View, so only its presence is checked, not its class.
            View vBg = rootView.findViewById(id);
            if (vBg == null) {
                break missingId;
            }

            return new DialogFragmentPowerAttentionBinding((ConstraintLayout) rootView, ivPower,
                    tvContent, vBg);
        }
        // Turns the numeric ID into its resource name so the exception message shows which view
        // the layout lacks.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
