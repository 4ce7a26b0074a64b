/*
 * Gathers twelve required child views of one layout, rooted at a ConstraintLayout, into final
 * public fields so callers can read them without tree searches. inflate builds the tree and always
 * ends in bind, which looks each id up in field order, stops at the first absent one and throws
 * with its resource name, or otherwise passes every view to the private constructor. Field types
 * include a custom BannerView and a ConstraintLayout Group, and each view in the layout must be
 * assignable to its declared type.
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
import androidx.viewbinding.ViewBinding;

import com.dortemex.squirrelsleep.base.banner.BannerView;
import com.dortemex.squirrelsleep.home.R;

public final class FragmentSleepStartBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView bgClipSky;

  @NonNull
  public final View bgMask;

  @NonNull
  public final Group gBanner;

  @NonNull
  public final ImageView ivAlarm;

  @NonNull
  public final ImageView ivCloseBanner;

  @NonNull
  public final ImageView ivShowAlarm;

  @NonNull
  public final TextView tvAccelerate;

  @NonNull
  public final TextView tvAlarmPrompt;

  @NonNull
  public final TextView tvNoAlarm;

  /**
   * The layout must supply an ImageView here, and calling code gets only ImageView methods through
   * this field.
   */
  @NonNull
  public final ImageView tvStartSleep;

  /**
   * Typed as plain View, so any view class under this id satisfies the lookup.
   */
  @NonNull
  public final View tvStartSleepShadow;

  @NonNull
  public final BannerView vpBanner;

  /**
   * Private: bind is the only caller, and only after every lookup succeeded, so each field is
   * non-null.
   */
  private FragmentSleepStartBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView bgClipSky, @NonNull View bgMask, @NonNull Group gBanner,
      @NonNull ImageView ivAlarm, @NonNull ImageView ivCloseBanner, @NonNull ImageView ivShowAlarm,
      @NonNull TextView tvAccelerate, @NonNull TextView tvAlarmPrompt,
      @NonNull TextView tvNoAlarm, @NonNull ImageView tvStartSleep,
      @NonNull View tvStartSleepShadow, @NonNull BannerView vpBanner) {
    this.rootView = rootView;
    this.bgClipSky = bgClipSky;
    this.bgMask = bgMask;
    this.gBanner = gBanner;
    this.ivAlarm = ivAlarm;
    this.ivCloseBanner = ivCloseBanner;
    this.ivShowAlarm = ivShowAlarm;
    this.tvAccelerate = tvAccelerate;
    this.tvAlarmPrompt = tvAlarmPrompt;
    this.tvNoAlarm = tvNoAlarm;
    this.tvStartSleep = tvStartSleep;
    this.tvStartSleepShadow = tvStartSleepShadow;
    this.vpBanner = vpBanner;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSleepStartBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater builds no layout params for the root, so the root's layout_
    // attributes are ignored.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSleepStartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.I1, parent, false);
    // attachToParent true requires a non-null parent; with null, addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSleepStartBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so the code after it still knows which lookup failed.
    int id;
    missingId: {
      // Lookups run in this fixed order; if both R.id.A6 and R.id.pj are absent, only A6 is
      // reported because the break happens there.
      id = R.id.F1;
      ImageView bgClipSky = rootView.findViewById(id);
      if (bgClipSky == null) {
        break missingId;
      }

      id = R.id.L1;
      View bgMask = rootView.findViewById(id);
      if (bgMask == null) {
        break missingId;
      }

      id = R.id.L4;
      Group gBanner = rootView.findViewById(id);
      if (gBanner == null) {
        break missingId;
      }

      id = R.id.Z5;
      ImageView ivAlarm = rootView.findViewById(id);
      if (ivAlarm == null) {
        break missingId;
      }

      id = R.id.A6;
      ImageView ivCloseBanner = rootView.findViewById(id);
      if (ivCloseBanner == null) {
        break missingId;
      }

      id = R.id.M7;
      ImageView ivShowAlarm = rootView.findViewById(id);
      if (ivShowAlarm == null) {
        break missingId;
      }

      id = R.id.pe;
      TextView tvAccelerate = rootView.findViewById(id);
      if (tvAccelerate == null) {
        break missingId;
      }

      id = R.id.ue;
      TextView tvAlarmPrompt = rootView.findViewById(id);
      if (tvAlarmPrompt == null) {
        break missingId;
      }

      id = R.id.xh;
      TextView tvNoAlarm = rootView.findViewById(id);
      if (tvNoAlarm == null) {
        break missingId;
      }

      id = R.id.pj;
      ImageView tvStartSleep = rootView.findViewById(id);
      if (tvStartSleep == null) {
        break missingId;
      }

      id = R.id.qj;
      View tvStartSleepShadow = rootView.findViewById(id);
      if (tvStartSleepShadow == null) {
        break missingId;
      }

      id = R.id.Jl;
      BannerView vpBanner = rootView.findViewById(id);
      if (vpBanner == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout, even when all
      // twelve children are found.
      return new FragmentSleepStartBinding((ConstraintLayout) rootView, bgClipSky, bgMask, gBanner,
          ivAlarm, ivCloseBanner, ivShowAlarm, tvAccelerate, tvAlarmPrompt, tvNoAlarm,
          tvStartSleep, tvStartSleepShadow, vpBanner);
    }
    // Reached only via a break; getResourceName turns the numeric id into its full resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
