/*
 * Gives typed access to ten child views of R.layout.Z0, including a SeekBar and a SwitchCompat
 * alongside text and image views. inflate builds the tree, and bind resolves each child by ID in
 * declaration order. bind stops at the first missing child and throws NullPointerException with
 * its resource name. A returned binding therefore holds a non-null reference for every field, tied
 * to the one tree it was built from.
 */
package com.dortemex.squirrelsleep.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.dortemex.squirrelsleep.home.R;

/**
 * 定时关机展示弹窗ViewBinding类
 */
public final class DialogFragmentScheduleShutdownBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView ivShutDown;

    /**
     * Declared as SeekBar, so the view under R.id.Ha must be a SeekBar or a subclass for the cast
     * in bind to pass.
     */
    @NonNull
    public final SeekBar pbShutdown;

    /**
     * SwitchCompat comes from AppCompat and extends CompoundButton, so a platform Switch under
     * R.id.Sb would fail the cast because it is not a SwitchCompat.
     */
    @NonNull
    public final SwitchCompat scScheduleShutdown;

    @NonNull
    public final TextView tv15Min;

    @NonNull
    public final TextView tv30Min;

    @NonNull
    public final TextView tv60Min;

    @NonNull
    public final TextView tvAutoShutdown;

    @NonNull
    public final TextView tvShutdown;

    @NonNull
    public final TextView tvTitle;

    @NonNull
    public final View vBackground;

    /**
     * Private, so instances come only from bind, which passes each view only after its null check.
     */
    private DialogFragmentScheduleShutdownBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView ivShutDown, @NonNull SeekBar pbShutdown,
            @NonNull SwitchCompat scScheduleShutdown, @NonNull TextView tv15Min,
            @NonNull TextView tv30Min, @NonNull TextView tv60Min,
            @NonNull TextView tvAutoShutdown, @NonNull TextView tvShutdown,
            @NonNull TextView tvTitle, @NonNull View vBackground) {
        this.rootView = rootView;
        this.ivShutDown = ivShutDown;
        this.pbShutdown = pbShutdown;
        this.scScheduleShutdown = scScheduleShutdown;
        this.tv15Min = tv15Min;
        this.tv30Min = tv30Min;
        this.tv60Min = tv60Min;
        this.tvAutoShutdown = tvAutoShutdown;
        this.tvShutdown = tvShutdown;
        this.tvTitle = tvTitle;
        this.vBackground = vBackground;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Same as the three-argument form with no parent and no attaching.
     */
    @NonNull
    public static DialogFragmentScheduleShutdownBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The root is added to parent only after inflation so the inflater returns the layout's own
     * root; attachToParent true needs a non-null parent.
     */
    @NonNull
    public static DialogFragmentScheduleShutdownBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.Z0, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogFragmentScheduleShutdownBinding bind(@NonNull View rootView) {
        int id;
        // Any break from this block skips the constructor call and falls through to the exception
        // below.
        missingId: {
            // Each id assignment must stay before its findViewById so the error path reports the
            // view that failed, not the one before it.
            id = R.id.N7;
            ImageView ivShutDown = (ImageView) rootView.findViewById(id);
            if (ivShutDown == null) {
                break missingId;
            }

            id = R.id.Ha;
            SeekBar pbShutdown = (SeekBar) rootView.findViewById(id);
            if (pbShutdown == null) {
                break missingId;
            }

            id = R.id.Sb;
            SwitchCompat scScheduleShutdown = (SwitchCompat) rootView.findViewById(id);
            if (scScheduleShutdown == null) {
                break missingId;
            }

            id = R.id.le;
            TextView tv15Min = (TextView) rootView.findViewById(id);
            if (tv15Min == null) {
                break missingId;
            }

            id = R.id.me;
            TextView tv30Min = (TextView) rootView.findViewById(id);
            if (tv30Min == null) {
                break missingId;
            }

            id = R.id.ne;
            TextView tv60Min = (TextView) rootView.findViewById(id);
            if (tv60Min == null) {
                break missingId;
            }

            id = R.id.df;
            TextView tvAutoShutdown = (TextView) rootView.findViewById(id);
            if (tvAutoShutdown == null) {
                break missingId;
            }

            id = R.id.wi;
            TextView tvShutdown = (TextView) rootView.findViewById(id);
            if (tvShutdown == null) {
                break missingId;
            }

            // R.id.Kj is the same constant used for tvTitle in the playlist and ringtone bindings;
            // the lookup is confined to this root's tree.
            id = R.id.Kj;
            TextView tvTitle = (TextView) rootView.findViewById(id);
            if (tvTitle == null) {
                break missingId;
            }

            // vBackground is typed as View, so any class under R.id.qk passes; only its absence
            // fails.
            id = R.id.qk;
            View vBackground = rootView.findViewById(id);
            if (vBackground == null) {
                break missingId;
            }

            // Reached only after all ten lookups return non-null; the cast of rootView throws
            // ClassCastException if the layout's root is not a ConstraintLayout.
            return new DialogFragmentScheduleShutdownBinding((ConstraintLayout) rootView, ivShutDown,
                    pbShutdown, scScheduleShutdown, tv15Min, tv30Min, tv60Min, tvAutoShutdown,
                    tvShutdown, tvTitle, vBackground);
        }
        // For example, a layout that has R.id.N7, R.id.Ha and R.id.Sb but lacks R.id.le stops on
        // the fourth lookup and reports the name of R.id.le.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
