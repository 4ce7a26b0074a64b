/*
 * Binds the R.layout.j2 item and exposes six views: check, cover and play/pause images, a SeekBar
 * for position, and duration and title text views. inflate builds the view tree and passes it to
 * bind. bind finds all six views under the root and either returns a binding holding them or
 * throws, naming the first id it could not find. Callers then read the public fields directly.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.dortemex.squirrelsleep.home.R;

public final class ItemRingtoneSelectBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final ImageView ivCheck;
    @NonNull
    public final ImageView ivCover;
    @NonNull
    public final ImageView ivPlayPause;
    /**
     * pbPosition is typed SeekBar, so the element at R.id.Ga must be a SeekBar or a subclass of
     * it. Any other ProgressBar type would fail the implicit cast in bind.
     */
    @NonNull
    public final SeekBar pbPosition;
    @NonNull
    public final TextView tvDuration;
    @NonNull
    public final TextView tvTitle;

    private ItemRingtoneSelectBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivCheck, @NonNull ImageView ivCover,
            @NonNull ImageView ivPlayPause, @NonNull SeekBar pbPosition, @NonNull TextView tvDuration, @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.ivCheck = ivCheck;
        this.ivCover = ivCover;
        this.ivPlayPause = ivPlayPause;
        this.pbPosition = pbPosition;
        this.tvDuration = tvDuration;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() { return rootView; }

    /**
     * Equivalent to inflate(inflater, null, false): the root is created with no parent and is not
     * attached.
     */
    @NonNull
    public static ItemRingtoneSelectBinding inflate(@NonNull LayoutInflater inflater) { return inflate(inflater, null, false); }

    @NonNull
    public static ItemRingtoneSelectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
          View root = inflater.inflate(R.layout.j2, parent, false);
          if (attachToParent) {
              parent.addView(root);
          }
          return bind(root);
    }

    @NonNull
    public static ItemRingtoneSelectBinding bind(@NonNull View rootView) {
          int id;
          // The labeled block gives every failed lookup one shared exit. Each break skips the
          // constructor call, so no binding with a null field is ever built.
          missingId: {
              id = R.id.y6;
              ImageView ivCheck = rootView.findViewById(id);
              if (ivCheck == null) { break missingId; }

              id = R.id.E6;
              ImageView ivCover = rootView.findViewById(id);
              if (ivCover == null) { break missingId; }

              id = R.id.y7;
              ImageView ivPlayPause = rootView.findViewById(id);
              if (ivPlayPause == null) { break missingId; }

              id = R.id.Ga;
              SeekBar pbPosition = rootView.findViewById(id);
              if (pbPosition == null) { break missingId; }

              id = R.id.bg;
              TextView tvDuration = rootView.findViewById(id);
              if (tvDuration == null) { break missingId; }

              id = R.id.Kj;
              TextView tvTitle = rootView.findViewById(id);
              if (tvTitle == null) { break missingId; }

              return new ItemRingtoneSelectBinding((ConstraintLayout) rootView, ivCheck, ivCover,
                      ivPlayPause, pbPosition, tvDuration, tvTitle);
          }
          // For example, a root lacking R.id.bg passes the first three lookups and breaks with id
          // equal to R.id.bg. The exception message then ends with that id's full resource name.
          String missingId = rootView.getResources().getResourceName(id);
          throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
