/*
 * Holds the root and three children of R.layout.Y0. The children are found through the same ID
 * constants used for ivBack, rv and tvTitle in DialogFragmentPlaylistDescBinding. Callers get an
 * instance only from inflate or bind. bind throws NullPointerException naming the first of
 * R.id.u6, R.id.zb and R.id.Kj that is absent, checked in that order.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.dortemex.squirrelsleep.home.R;

/**
 * 铃声选择ViewBinding类
 */
public final class DialogFragmentRingtoneSelectBinding implements ViewBinding {
    /**
     * Private and reached through getRoot; bind requires the root view to be a ConstraintLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView ivBack;

    @NonNull
    public final RecyclerView rv;

    @NonNull
    public final TextView tvTitle;

    private DialogFragmentRingtoneSelectBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView ivBack, @NonNull RecyclerView rv, @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.ivBack = ivBack;
        this.rv = rv;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogFragmentRingtoneSelectBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogFragmentRingtoneSelectBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is passed only for layout parameters; the root is attached separately so the
        // inflater returns the root, not the parent.
        View root = inflater.inflate(R.layout.Y0, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogFragmentRingtoneSelectBinding bind(@NonNull View rootView) {
        int id;
        // The lookups run in field order, and the first null exits this block with id still set,
        // which the throw after it relies on.
        missingId: {
            id = R.id.u6;
            ImageView ivBack = (ImageView) rootView.findViewById(id);
            if (ivBack == null) {
                break missingId;
            }

            id = R.id.zb;
            // The cast requires the view under R.id.zb to be a RecyclerView or a subclass.
            RecyclerView rv = (RecyclerView) rootView.findViewById(id);
            if (rv == null) {
                break missingId;
            }

            id = R.id.Kj;
            TextView tvTitle = (TextView) rootView.findViewById(id);
            if (tvTitle == null) {
                break missingId;
            }

            // Reached only when all three children were found.
            return new DialogFragmentRingtoneSelectBinding((ConstraintLayout) rootView, ivBack, rv,
                    tvTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
