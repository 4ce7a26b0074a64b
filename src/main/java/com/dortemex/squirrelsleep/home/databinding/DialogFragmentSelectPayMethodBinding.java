/*
 * Binds R.layout.a1 to a TextView, a RecyclerView, another TextView and a View beside its
 * ConstraintLayout root. inflate passes the new tree to bind, which looks up each child in order.
 * bind either returns a fully populated binding or throws, naming the first missing ID.
 */
package com.dortemex.squirrelsleep.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.dortemex.squirrelsleep.home.R;

/**
 * Same structure as the other bindings; only its layout, IDs and field types differ.
 */
public final class DialogFragmentSelectPayMethodBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView btnPayConfirm;

    @NonNull
    public final RecyclerView rvPayMethod;

    @NonNull
    public final TextView tvSelectPayMethod;

    @NonNull
    public final View vBgTop;

    private DialogFragmentSelectPayMethodBinding(@NonNull ConstraintLayout rootView,
            @NonNull TextView btnPayConfirm, @NonNull RecyclerView rvPayMethod,
            @NonNull TextView tvSelectPayMethod, @NonNull View vBgTop) {
        this.rootView = rootView;
        this.btnPayConfirm = btnPayConfirm;
        this.rvPayMethod = rvPayMethod;
        this.tvSelectPayMethod = tvSelectPayMethod;
        this.vBgTop = vBgTop;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogFragmentSelectPayMethodBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogFragmentSelectPayMethodBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating without attaching keeps the returned view the layout's root; attachToParent
        // true needs a non-null parent for the addView call.
        View root = inflater.inflate(R.layout.a1, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogFragmentSelectPayMethodBinding bind(@NonNull View rootView) {
        int id;
        // id is updated before each of the four lookups so the throw below names the one that came
        // back null.
        missingId: {
            id = R.id.m2;
            // btnPayConfirm is typed as TextView, so the view under R.id.m2 must be a TextView or
            // a subclass; a Button qualifies because Button extends TextView.
            TextView btnPayConfirm = (TextView) rootView.findViewById(id);
            if (btnPayConfirm == null) {
                break missingId;
            }

            id = R.id.Lb;
            RecyclerView rvPayMethod = (RecyclerView) rootView.findViewById(id);
            if (rvPayMethod == null) {
                break missingId;
            }

            id = R.id.si;
            TextView tvSelectPayMethod = (TextView) rootView.findViewById(id);
            if (tvSelectPayMethod == null) {
                break missingId;
            }

            id = R.id.Hk;
            View vBgTop = rootView.findViewById(id);
            if (vBgTop == null) {
                break missingId;
            }

            // Reached only after all four lookups succeed; rootView must be a ConstraintLayout for
            // this cast.
            return new DialogFragmentSelectPayMethodBinding((ConstraintLayout) rootView,
                    btnPayConfirm, rvPayMethod, tvSelectPayMethod, vBgTop);
        }
        // getResourceName turns the failing integer ID into a readable name for the exception
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
