/*
 * Wraps the views of one dialog layout so callers reach sixteen child views through typed final
 * fields instead of repeated lookups. Either inflate method builds the tree from R.layout.U0 and
 * hands its root to bind. bind finds each child by its R.id constant, casts it to the field's type
 * and passes them all, with the root, to the private constructor. bind stops at the first child it
 * cannot find and throws, so a binding it returns has every field set. There are no static fields;
 * each instance holds only the views of the tree it was built from.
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
import com.dortemex.squirrelsleep.home.ui.view.MusicPlayBarView;

/**
 * 播放列表描述ViewBinding类
 */
public final class DialogFragmentPlaylistDescBinding implements ViewBinding {
    /**
     * Kept private and exposed through getRoot; bind casts the view it is given to
     * ConstraintLayout, so the layout's top element must be one.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView imgMusicBig;

    @NonNull
    public final ImageView ivBack;

    @NonNull
    public final ImageView ivFavorite;

    @NonNull
    public final ImageView ivPlayAll;

    @NonNull
    public final ImageView ivSort;

    @NonNull
    public final ImageView ivTitle;

    /**
     * Typed as MusicPlayBarView, so the view under R.id.C9 must be that class or a subclass, or
     * the cast in bind throws ClassCastException.
     */
    @NonNull
    public final MusicPlayBarView mpbView;

    @NonNull
    public final RecyclerView rv;

    @NonNull
    public final TextView tvAllCountTime;

    @NonNull
    public final TextView tvPlayAll;

    @NonNull
    public final TextView tvPlayCount;

    @NonNull
    public final TextView tvPlaylistDesc;

    @NonNull
    public final TextView tvSoundSource;

    @NonNull
    public final TextView tvTitle;

    @NonNull
    public final View vBgRv;

    @NonNull
    public final View vFavorite;

    /**
     * Only bind calls this, after checking every view for null, which is what keeps the NonNull
     * annotations on the fields true.
     */
    private DialogFragmentPlaylistDescBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView imgMusicBig, @NonNull ImageView ivBack,
            @NonNull ImageView ivFavorite, @NonNull ImageView ivPlayAll,
            @NonNull ImageView ivSort, @NonNull ImageView ivTitle,
            @NonNull MusicPlayBarView mpbView, @NonNull RecyclerView rv,
            @NonNull TextView tvAllCountTime, @NonNull TextView tvPlayAll,
            @NonNull TextView tvPlayCount, @NonNull TextView tvPlaylistDesc,
            @NonNull TextView tvSoundSource, @NonNull TextView tvTitle, @NonNull View vBgRv,
            @NonNull View vFavorite) {
        this.rootView = rootView;
        this.imgMusicBig = imgMusicBig;
        this.ivBack = ivBack;
        this.ivFavorite = ivFavorite;
        this.ivPlayAll = ivPlayAll;
        this.ivSort = ivSort;
        this.ivTitle = ivTitle;
        this.mpbView = mpbView;
        this.rv = rv;
        this.tvAllCountTime = tvAllCountTime;
        this.tvPlayAll = tvPlayAll;
        this.tvPlayCount = tvPlayCount;
        this.tvPlaylistDesc = tvPlaylistDesc;
        this.tvSoundSource = tvSoundSource;
        this.tvTitle = tvTitle;
        this.vBgRv = vBgRv;
        this.vFavorite = vFavorite;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root gets no layout parameters from a container and is not
     * attached anywhere.
     */
    @NonNull
    public static DialogFragmentPlaylistDescBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates with attachToParent false and adds the root afterwards, so LayoutInflater returns
     * the layout's own root rather than the parent, and bind gets the view it expects. Passing a
     * parent without attaching still lets the inflater build layout parameters from it. When
     * attachToParent is true, parent must be non-null because addView is called on it.
     */
    @NonNull
    public static DialogFragmentPlaylistDescBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.U0, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogFragmentPlaylistDescBinding bind(@NonNull View rootView) {
        // Each lookup stores its ID here before calling findViewById, so when a break leaves the
        // block, id still holds the first view that was missing.
        int id;
        // Breaking out of this labeled block is the only way to reach the throw below; a full pass
        // returns from inside it.
        missingId: {
            id = R.id.O5;
            // findViewById searches rootView and its descendants; a view of a class other than
            // ImageView fails the cast with ClassCastException and never reaches the null check.
            ImageView imgMusicBig = (ImageView) rootView.findViewById(id);
            if (imgMusicBig == null) {
                break missingId;
            }

            id = R.id.u6;
            ImageView ivBack = (ImageView) rootView.findViewById(id);
            if (ivBack == null) {
                break missingId;
            }

            id = R.id.M6;
            ImageView ivFavorite = (ImageView) rootView.findViewById(id);
            if (ivFavorite == null) {
                break missingId;
            }

            id = R.id.w7;
            ImageView ivPlayAll = (ImageView) rootView.findViewById(id);
            if (ivPlayAll == null) {
                break missingId;
            }

            id = R.id.U7;
            ImageView ivSort = (ImageView) rootView.findViewById(id);
            if (ivSort == null) {
                break missingId;
            }

            id = R.id.i8;
            ImageView ivTitle = (ImageView) rootView.findViewById(id);
            if (ivTitle == null) {
                break missingId;
            }

            id = R.id.C9;
            MusicPlayBarView mpbView = (MusicPlayBarView) rootView.findViewById(id);
            if (mpbView == null) {
                break missingId;
            }

            // R.id.u6, R.id.zb and R.id.Kj are also looked up in
            // DialogFragmentRingtoneSelectBinding; the search is limited to this root's tree, so
            // reusing an ID across layouts does not mix their views.
            id = R.id.zb;
            RecyclerView rv = (RecyclerView) rootView.findViewById(id);
            if (rv == null) {
                break missingId;
            }

            id = R.id.Ce;
            TextView tvAllCountTime = (TextView) rootView.findViewById(id);
            if (tvAllCountTime == null) {
                break missingId;
            }

            id = R.id.Yh;
            TextView tvPlayAll = (TextView) rootView.findViewById(id);
            if (tvPlayAll == null) {
                break missingId;
            }

            id = R.id.Zh;
            TextView tvPlayCount = (TextView) rootView.findViewById(id);
            if (tvPlayCount == null) {
                break missingId;
            }

            id = R.id.ci;
            TextView tvPlaylistDesc = (TextView) rootView.findViewById(id);
            if (tvPlaylistDesc == null) {
                break missingId;
            }

            id = R.id.oj;
            TextView tvSoundSource = (TextView) rootView.findViewById(id);
            if (tvSoundSource == null) {
                break missingId;
            }

            id = R.id.Kj;
            TextView tvTitle = (TextView) rootView.findViewById(id);
            if (tvTitle == null) {
                break missingId;
            }

            // The last two lookups are typed as plain View, so any view class under these IDs is
            // accepted and only absence fails.
            id = R.id.Fk;
            View vBgRv = rootView.findViewById(id);
            if (vBgRv == null) {
                break missingId;
            }

            id = R.id.Sk;
            View vFavorite = rootView.findViewById(id);
            if (vFavorite == null) {
                break missingId;
            }

            // Reached only when all sixteen lookups succeeded; the cast throws ClassCastException
            // if rootView is not a ConstraintLayout.
            return new DialogFragmentPlaylistDescBinding((ConstraintLayout) rootView, imgMusicBig,
                    ivBack, ivFavorite, ivPlayAll, ivSort, ivTitle, mpbView, rv, tvAllCountTime,
                    tvPlayAll, tvPlayCount, tvPlaylistDesc, tvSoundSource, tvTitle, vBgRv,
                    vFavorite);
        }
        // For example, if the lookup for R.id.zb returned null, id still holds that value, and
        // getResourceName turns it into its package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
