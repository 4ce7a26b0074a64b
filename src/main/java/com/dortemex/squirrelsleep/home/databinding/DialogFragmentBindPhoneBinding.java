/*
 * Gives typed access to the views of layout R.layout.d0, including two EditDrawableText fields
 * from the base common package. inflate inflates that layout and passes the new root to bind. bind
 * checks eleven views by ID and throws at the first one it cannot find. When all are found, the
 * private constructor stores them in final fields that never change afterwards.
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

import com.dortemex.squirrelsleep.base.common.EditDrawableText;
import com.dortemex.squirrelsleep.home.R;

/**
 * Implements ViewBinding. Callers reach each view through its public final field and the root
 * through getRoot.
 */
public final class DialogFragmentBindPhoneBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView btnConfirm;

  /**
   * Found under R.id.b4. bind assigns the lookup result to EditDrawableText, so the view under
   * that ID must be of that class or a subclass.
   */
  @NonNull
  public final EditDrawableText etCode;

  /**
   * Found under R.id.i4, with the same class requirement as etCode.
   */
  @NonNull
  public final EditDrawableText etPhone;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final TextView tvCodeTitle;

  @NonNull
  public final TextView tvGainCode;

  @NonNull
  public final TextView tvLoginPrompt;

  @NonNull
  public final TextView tvPhoneTitle;

  @NonNull
  public final TextView tvTitle;

  /**
   * vBgCode (R.id.wk) and vBgPhone (R.id.Ck) are held as plain View, so only View methods apply to
   * them without a cast.
   */
  @NonNull
  public final View vBgCode;

  @NonNull
  public final View vBgPhone;

  private DialogFragmentBindPhoneBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView btnConfirm, @NonNull EditDrawableText etCode,
      @NonNull EditDrawableText etPhone, @NonNull ImageView ivBack, @NonNull TextView tvCodeTitle,
      @NonNull TextView tvGainCode, @NonNull TextView tvLoginPrompt, @NonNull TextView tvPhoneTitle,
      @NonNull TextView tvTitle, @NonNull View vBgCode, @NonNull View vBgPhone) {
    this.rootView = rootView;
    this.btnConfirm = btnConfirm;
    this.etCode = etCode;
    this.etPhone = etPhone;
    this.ivBack = ivBack;
    this.tvCodeTitle = tvCodeTitle;
    this.tvGainCode = tvGainCode;
    this.tvLoginPrompt = tvLoginPrompt;
    this.tvPhoneTitle = tvPhoneTitle;
    this.tvTitle = tvTitle;
    this.vBgCode = vBgCode;
    this.vBgPhone = vBgPhone;
  }

  /**
   * Returns the root that bind cast to ConstraintLayout.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFragmentBindPhoneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFragmentBindPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false gives the root LayoutParams that match the parent while adding it
    // is done below. attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.d0, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * findViewById searches rootView and its descendants. A view found under a required ID but of
   * the wrong class fails with ClassCastException, not the NullPointerException below.
   */
  @NonNull
  public static DialogFragmentBindPhoneBinding bind(@NonNull View rootView) {
    // Look up each required view; the first missing one is reported by its resource name.
    int id;
    // id is updated before each lookup, so after a break it holds the ID that was not found. For
    // example, if R.id.b4 is absent, the block stops at etCode and reports that resource, even if
    // later views are also missing.
    missingId: {
      id = R.id.e2;
      TextView btnConfirm = rootView.findViewById(id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.b4;
      EditDrawableText etCode = rootView.findViewById(id);
      if (etCode == null) {
        break missingId;
      }

      id = R.id.i4;
      EditDrawableText etPhone = rootView.findViewById(id);
      if (etPhone == null) {
        break missingId;
      }

      id = R.id.u6;
      ImageView ivBack = rootView.findViewById(id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.Pf;
      TextView tvCodeTitle = rootView.findViewById(id);
      if (tvCodeTitle == null) {
        break missingId;
      }

      id = R.id.sg;
      TextView tvGainCode = rootView.findViewById(id);
      if (tvGainCode == null) {
        break missingId;
      }

      id = R.id.Jg;
      TextView tvLoginPrompt = rootView.findViewById(id);
      if (tvLoginPrompt == null) {
        break missingId;
      }

      id = R.id.Xh;
      TextView tvPhoneTitle = rootView.findViewById(id);
      if (tvPhoneTitle == null) {
        break missingId;
      }

      id = R.id.Kj;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.wk;
      View vBgCode = rootView.findViewById(id);
      if (vBgCode == null) {
        break missingId;
      }

      id = R.id.Ck;
      View vBgPhone = rootView.findViewById(id);
      if (vBgPhone == null) {
        break missingId;
      }

      // The arguments must follow the constructor's parameter order. tvCodeTitle to tvTitle are
      // five TextViews in a row, so a swap among them would still compile.
      return new DialogFragmentBindPhoneBinding((ConstraintLayout) rootView, btnConfirm, etCode,
          etPhone, ivBack, tvCodeTitle, tvGainCode, tvLoginPrompt, tvPhoneTitle, tvTitle, vBgCode,
          vBgPhone);
    }
    // getResourceName gives the full package:type/entry name used in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
