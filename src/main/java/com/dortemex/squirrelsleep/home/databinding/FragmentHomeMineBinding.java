/*
 * Wraps the views of layout v1 in typed final fields, so a screen can use them without looking
 * them up again. Both inflate overloads inflate the layout and pass its root to bind. bind looks
 * up each required child by ID, casts the root to ConstraintLayout and builds the instance through
 * the private constructor. bind also accepts a tree inflated elsewhere. If any lookup returns
 * null, bind throws a NullPointerException naming that ID, so no instance is ever built with a
 * null field.
 */
package com.dortemex.squirrelsleep.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.dortemex.squirrelsleep.base.banner.BannerView;
import com.dortemex.squirrelsleep.base.view.GradientView;
import com.dortemex.squirrelsleep.home.R;

public final class FragmentHomeMineBinding implements ViewBinding {
  /**
   * Holds the view passed to bind, so getRoot can return it typed as ConstraintLayout; it is not
   * found by ID like the children.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field is assigned once, from a lookup that bind has already checked for null, so
   * callers can use it without null checks.
   */
  @NonNull
  public final BannerView bannerTvVipArcher;

  @NonNull
  public final AppCompatImageView bgClipSky;

  @NonNull
  public final ImageView ivAvatar;

  @NonNull
  public final ImageView ivEnterVip;

  @NonNull
  public final ImageView ivGiftPick;

  @NonNull
  public final ImageView ivSetting;

  @NonNull
  public final ImageView ivTvGainGift;

  @NonNull
  public final ImageView ivVipBgContent;

  @NonNull
  public final ImageView ivVipTitle;

  @NonNull
  public final ImageView ivVipTitleArcher;

  @NonNull
  public final RecyclerView rvOperation;

  @NonNull
  public final TextView tvNickName;

  @NonNull
  public final TextView tvToLogin;

  @NonNull
  public final TextView tvVipCenter;

  @NonNull
  public final GradientView vVipCenter;

  @NonNull
  public final GradientView vipGradientView;

  /**
   * The constructor is private, so instances come only from bind, which passes the sixteen found
   * views in the same order it looks them up.
   */
  private FragmentHomeMineBinding(@NonNull ConstraintLayout rootView,
      @NonNull BannerView bannerTvVipArcher, @NonNull AppCompatImageView bgClipSky,
      @NonNull ImageView ivAvatar, @NonNull ImageView ivEnterVip, @NonNull ImageView ivGiftPick,
      @NonNull ImageView ivSetting, @NonNull ImageView ivTvGainGift,
      @NonNull ImageView ivVipBgContent, @NonNull ImageView ivVipTitle,
      @NonNull ImageView ivVipTitleArcher, @NonNull RecyclerView rvOperation,
      @NonNull TextView tvNickName, @NonNull TextView tvToLogin, @NonNull TextView tvVipCenter,
      @NonNull GradientView vVipCenter, @NonNull GradientView vipGradientView) {
    this.rootView = rootView;
    this.bannerTvVipArcher = bannerTvVipArcher;
    this.bgClipSky = bgClipSky;
    this.ivAvatar = ivAvatar;
    this.ivEnterVip = ivEnterVip;
    this.ivGiftPick = ivGiftPick;
    this.ivSetting = ivSetting;
    this.ivTvGainGift = ivTvGainGift;
    this.ivVipBgContent = ivVipBgContent;
    this.ivVipTitle = ivVipTitle;
    this.ivVipTitleArcher = ivVipTitleArcher;
    this.rvOperation = rvOperation;
    this.tvNickName = tvNickName;
    this.tvToLogin = tvToLogin;
    this.tvVipCenter = tvVipCenter;
    this.vVipCenter = vVipCenter;
    this.vipGradientView = vipGradientView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeMineBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means the root gets no layout params from a parent and is not
    // attached; the caller must add getRoot to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeMineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach. A non-null parent here only supplies layout
    // params, and the result is the inflated view rather than the parent.
    View root = inflater.inflate(R.layout.v1, parent, false);
    if (attachToParent) {
      // Attachment is done by hand, which requires parent to be non-null whenever attachToParent
      // is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeMineBinding bind(@NonNull View rootView) {
    // Leaves the block on the first missing view and reports its ID.
    int id;
    missingId: {
      // id is set before each lookup, so after a break it names the view that failed.
      id = R.id.y1;
      // findViewById searches rootView and its descendants. A view with this ID but a different
      // class fails the typed assignment with a ClassCastException before the null check runs.
      BannerView bannerTvVipArcher = rootView.findViewById(id);
      if (bannerTvVipArcher == null) {
        break missingId;
      }

      id = R.id.F1;
      AppCompatImageView bgClipSky = rootView.findViewById(id);
      if (bgClipSky == null) {
        break missingId;
      }

      id = R.id.t6;
      ImageView ivAvatar = rootView.findViewById(id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.K6;
      ImageView ivEnterVip = rootView.findViewById(id);
      if (ivEnterVip == null) {
        break missingId;
      }

      id = R.id.T6;
      ImageView ivGiftPick = rootView.findViewById(id);
      if (ivGiftPick == null) {
        break missingId;
      }

      id = R.id.K7;
      ImageView ivSetting = rootView.findViewById(id);
      if (ivSetting == null) {
        break missingId;
      }

      id = R.id.k8;
      ImageView ivTvGainGift = rootView.findViewById(id);
      if (ivTvGainGift == null) {
        break missingId;
      }

      id = R.id.m8;
      ImageView ivVipBgContent = rootView.findViewById(id);
      if (ivVipBgContent == null) {
        break missingId;
      }

      id = R.id.n8;
      ImageView ivVipTitle = rootView.findViewById(id);
      if (ivVipTitle == null) {
        break missingId;
      }

      id = R.id.o8;
      ImageView ivVipTitleArcher = rootView.findViewById(id);
      if (ivVipTitleArcher == null) {
        break missingId;
      }

      id = R.id.Kb;
      RecyclerView rvOperation = rootView.findViewById(id);
      if (rvOperation == null) {
        break missingId;
      }

      id = R.id.vh;
      TextView tvNickName = rootView.findViewById(id);
      if (tvNickName == null) {
        break missingId;
      }

      id = R.id.Mj;
      TextView tvToLogin = rootView.findViewById(id);
      if (tvToLogin == null) {
        break missingId;
      }

      id = R.id.Wj;
      TextView tvVipCenter = rootView.findViewById(id);
      if (tvVipCenter == null) {
        break missingId;
      }

      id = R.id.Al;
      GradientView vVipCenter = rootView.findViewById(id);
      if (vVipCenter == null) {
        break missingId;
      }

      id = R.id.Gl;
      GradientView vipGradientView = rootView.findViewById(id);
      if (vipGradientView == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups succeed; the cast also requires the root itself to
      // be a ConstraintLayout.
      return new FragmentHomeMineBinding((ConstraintLayout) rootView, bannerTvVipArcher,
          bgClipSky, ivAvatar, ivEnterVip, ivGiftPick, ivSetting, ivTvGainGift, ivVipBgContent,
          ivVipTitle, ivVipTitleArcher, rvOperation, tvNickName, tvToLogin, tvVipCenter, vVipCenter,
          vipGradientView);
    }
    // Reached only through a break, with id still holding the ID just tried. For example, if y1 is
    // found but F1 is not, id equals R.id.F1 and the message carries its full package:type/entry
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
