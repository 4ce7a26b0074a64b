/*
 * Binds a card-style layout of four ImageViews and four TextViews under a ConstraintLayout root.
 * Either inflate overload inflates the layout, optionally attaches it to the given parent, and
 * then calls bind, the single place where views are resolved. bind checks the eight ids one after
 * another and exits the labeled block at the first miss, so an instance exists only when all eight
 * views are present. Each lookup also casts to the field's declared type, so a view of the wrong
 * kind under a known id fails with ClassCastException rather than being reported as missing.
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

public final class ItemCommodityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView bgItem;

  @NonNull
  public final ImageView bgItemSelected;

  @NonNull
  public final ImageView ivBottom;

  @NonNull
  public final TextView tvBottom;

  @NonNull
  public final TextView tvMoney;

  @NonNull
  public final TextView tvOriginMoney;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final ImageView vBgTop;

  private ItemCommodityBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView bgItem,
      @NonNull ImageView bgItemSelected, @NonNull ImageView ivBottom, @NonNull TextView tvBottom,
      @NonNull TextView tvMoney, @NonNull TextView tvOriginMoney, @NonNull TextView tvTitle,
      @NonNull ImageView vBgTop) {
    this.rootView = rootView;
    this.bgItem = bgItem;
    this.bgItemSelected = bgItemSelected;
    this.ivBottom = ivBottom;
    this.tvBottom = tvBottom;
    this.tvMoney = tvMoney;
    this.tvOriginMoney = tvOriginMoney;
    this.tvTitle = tvTitle;
    this.vBgTop = vBgTop;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCommodityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCommodityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the row take its size from the container's layout params, while
    // attaching is left to the explicit addView below.
    View root = inflater.inflate(R.layout.R1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCommodityBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // Lookups run in field order; for example, if only the two money text views are absent, the
      // exception names the first of them, tvMoney's id.
      id = R.id.J1;
      ImageView bgItem = rootView.findViewById(id);
      if (bgItem == null) {
        break missingId;
      }

      id = R.id.K1;
      ImageView bgItemSelected = rootView.findViewById(id);
      if (bgItemSelected == null) {
        break missingId;
      }

      id = R.id.w6;
      ImageView ivBottom = rootView.findViewById(id);
      if (ivBottom == null) {
        break missingId;
      }

      id = R.id.mf;
      TextView tvBottom = rootView.findViewById(id);
      if (tvBottom == null) {
        break missingId;
      }

      id = R.id.ih;
      TextView tvMoney = rootView.findViewById(id);
      if (tvMoney == null) {
        break missingId;
      }

      id = R.id.Nh;
      TextView tvOriginMoney = rootView.findViewById(id);
      if (tvOriginMoney == null) {
        break missingId;
      }

      id = R.id.Kj;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.Hk;
      // Last lookup; a failure here still sends control past the return to the shared error path
      // with this id.
      ImageView vBgTop = rootView.findViewById(id);
      if (vBgTop == null) {
        break missingId;
      }

      // The argument order must match the constructor's parameter order, since adjacent parameters
      // share a type and a swap would still compile.
      return new ItemCommodityBinding((ConstraintLayout) rootView, bgItem, bgItemSelected, ivBottom,
          tvBottom, tvMoney, tvOriginMoney, tvTitle, vBgTop);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
