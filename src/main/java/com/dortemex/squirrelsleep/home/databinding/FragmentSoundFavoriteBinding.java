/*
 * Holds typed references to the views of one inflated layout: a RecyclerView plus an empty-state
 * set made of two TextViews, an ImageView and a ConstraintLayout Group. Both inflate overloads
 * create the layout and pass its root to bind, and callers with an already inflated view call bind
 * directly. bind looks up all five children by id and builds the instance only when every one is
 * found.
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
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.dortemex.squirrelsleep.home.R;

public final class FragmentSoundFavoriteBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView btnEmpty;

  @NonNull
  public final Group gEmpty;

  @NonNull
  public final ImageView ivEmpty;

  @NonNull
  public final RecyclerView rv;

  @NonNull
  public final TextView tvEmpty;

  private FragmentSoundFavoriteBinding(@NonNull ConstraintLayout rootView, @NonNull TextView btnEmpty,
      @NonNull Group gEmpty, @NonNull ImageView ivEmpty, @NonNull RecyclerView rv,
      @NonNull TextView tvEmpty) {
    this.rootView = rootView;
    this.btnEmpty = btnEmpty;
    this.gEmpty = gEmpty;
    this.ivEmpty = ivEmpty;
    this.rv = rv;
    this.tvEmpty = tvEmpty;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSoundFavoriteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSoundFavoriteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater size the root from the parent's
    // layout params, while still returning the inflated root itself rather than the parent, which
    // bind needs.
    View root = inflater.inflate(R.layout.L1, parent, false);
    // Precondition: parent must be non-null whenever attachToParent is true, since addView is
    // called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSoundFavoriteBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.f2;
      // findViewById searches rootView and its descendants; when several views are absent, the
      // first id in this order is the one reported.
      TextView btnEmpty = rootView.findViewById(id);
      if (btnEmpty == null) {
        break missingId;
      }

      id = R.id.O4;
      Group gEmpty = rootView.findViewById(id);
      if (gEmpty == null) {
        break missingId;
      }

      id = R.id.J6;
      ImageView ivEmpty = rootView.findViewById(id);
      if (ivEmpty == null) {
        break missingId;
      }

      id = R.id.zb;
      RecyclerView rv = rootView.findViewById(id);
      if (rv == null) {
        break missingId;
      }

      id = R.id.eg;
      TextView tvEmpty = rootView.findViewById(id);
      if (tvEmpty == null) {
        break missingId;
      }

      // The cast only succeeds when the bound root is a ConstraintLayout; any other root type
      // throws ClassCastException here, after all lookups have passed.
      return new FragmentSoundFavoriteBinding((ConstraintLayout) rootView, btnEmpty, gEmpty,
          ivEmpty, rv, tvEmpty);
    }
    // getResourceName turns the numeric id into its full resource name, so the message names the
    // missing view instead of a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
