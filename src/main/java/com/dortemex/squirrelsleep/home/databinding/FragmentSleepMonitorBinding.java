/*
 * Collects twenty-six required child views of one layout, rooted at a TouchLayout, into final
 * public fields so callers reach them directly instead of searching the tree each time. inflate
 * builds the tree and always finishes in bind, which looks each id up in a fixed order and either
 * builds the holder or throws naming the first absent view. The children mix platform widgets,
 * ConstraintLayout Groups and custom views; since findViewById casts to the declared local type, a
 * view of the wrong class under an id fails with ClassCastException inside bind rather than later.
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
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import com.dortemex.squirrelsleep.base.view.GradientTextView;
import com.dortemex.squirrelsleep.base.view.GradientView;
import com.dortemex.squirrelsleep.base.view.SlideLockView;
import com.dortemex.squirrelsleep.home.R;
import com.dortemex.squirrelsleep.home.ui.startsleep.util.TouchLayout;
import com.dortemex.squirrelsleep.home.ui.view.WaveMusicView;

public final class FragmentSleepMonitorBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which is typed as TouchLayout so callers can use its
   * own methods without a cast.
   */
  @NonNull
  private final TouchLayout rootView;

  @NonNull
  public final AppCompatImageView bgClipSky;

  /**
   * A Group is a ConstraintLayout helper that draws nothing itself and stands for the other views
   * it references.
   */
  @NonNull
  public final Group gMusic;

  @NonNull
  public final Group gNoMusic;

  @NonNull
  public final GradientView gvMusic;

  @NonNull
  public final ImageView imgBed;

  @NonNull
  public final ImageView ivMenu;

  @NonNull
  public final ImageView ivMusic;

  @NonNull
  public final ImageView ivPermissionRecord;

  @NonNull
  public final ImageView lockBtn;

  @NonNull
  public final SlideLockView slideView;

  @NonNull
  public final TextView tvAlarmState;

  @NonNull
  public final TextView tvAmbientSounds;

  @NonNull
  public final TextView tvCatch;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvMusic;

  @NonNull
  public final TextView tvNoMusic;

  @NonNull
  public final TextView tvNowTime;

  @NonNull
  public final TextView tvSleepAlarmClose;

  @NonNull
  public final TextView tvSleepMoreMin;

  @NonNull
  public final GradientTextView tvSlide;

  @NonNull
  public final ImageView vForward;

  /**
   * Typed as plain View, so the lookup accepts any view class under this id.
   */
  @NonNull
  public final View vMask;

  @NonNull
  public final View vMusic;

  @NonNull
  public final ImageView vPause;

  @NonNull
  public final ImageView vRewind;

  @NonNull
  public final WaveMusicView wmvMusic;

  /**
   * Private: bind is the only caller and reaches it only after all 26 lookups succeed, so no field
   * is ever null.
   */
  private FragmentSleepMonitorBinding(@NonNull TouchLayout rootView,
      @NonNull AppCompatImageView bgClipSky, @NonNull Group gMusic, @NonNull Group gNoMusic,
      @NonNull GradientView gvMusic, @NonNull ImageView imgBed, @NonNull ImageView ivMenu,
      @NonNull ImageView ivMusic, @NonNull ImageView ivPermissionRecord,
      @NonNull ImageView lockBtn, @NonNull SlideLockView slideView, @NonNull TextView tvAlarmState,
      @NonNull TextView tvAmbientSounds, @NonNull TextView tvCatch, @NonNull TextView tvDate,
      @NonNull TextView tvMusic, @NonNull TextView tvNoMusic, @NonNull TextView tvNowTime,
      @NonNull TextView tvSleepAlarmClose, @NonNull TextView tvSleepMoreMin,
      @NonNull GradientTextView tvSlide, @NonNull ImageView vForward, @NonNull View vMask,
      @NonNull View vMusic, @NonNull ImageView vPause, @NonNull ImageView vRewind,
      @NonNull WaveMusicView wmvMusic) {
    this.rootView = rootView;
    this.bgClipSky = bgClipSky;
    this.gMusic = gMusic;
    this.gNoMusic = gNoMusic;
    this.gvMusic = gvMusic;
    this.imgBed = imgBed;
    this.ivMenu = ivMenu;
    this.ivMusic = ivMusic;
    this.ivPermissionRecord = ivPermissionRecord;
    this.lockBtn = lockBtn;
    this.slideView = slideView;
    this.tvAlarmState = tvAlarmState;
    this.tvAmbientSounds = tvAmbientSounds;
    this.tvCatch = tvCatch;
    this.tvDate = tvDate;
    this.tvMusic = tvMusic;
    this.tvNoMusic = tvNoMusic;
    this.tvNowTime = tvNowTime;
    this.tvSleepAlarmClose = tvSleepAlarmClose;
    this.tvSleepMoreMin = tvSleepMoreMin;
    this.tvSlide = tvSlide;
    this.vForward = vForward;
    this.vMask = vMask;
    this.vMusic = vMusic;
    this.vPause = vPause;
    this.vRewind = vRewind;
    this.wmvMusic = wmvMusic;
  }

  @Override
  @NonNull
  public TouchLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSleepMonitorBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no layout params from the inflater, and its layout_
    // attributes are ignored.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSleepMonitorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only so layout params can be derived from it; false keeps the inflater
    // from attaching, leaving that to the addView below.
    View root = inflater.inflate(R.layout.G1, parent, false);
    // attachToParent true with a null parent throws NullPointerException in addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSleepMonitorBinding bind(@NonNull View rootView) {
    // Declared outside the block so the code after it can still read the last id tried.
    int id;
    // Each failed lookup breaks out of this labeled block, skipping the return and landing on the
    // throw below.
    missingId: {
      // Order matters for reporting: if both R.id.Z4 and R.id.Nl are missing, the lookup stops at
      // Z4, id stays R.id.Z4, and that is the name in the message.
      id = R.id.F1;
      AppCompatImageView bgClipSky = rootView.findViewById(id);
      if (bgClipSky == null) {
        break missingId;
      }

      id = R.id.Z4;
      Group gMusic = rootView.findViewById(id);
      if (gMusic == null) {
        break missingId;
      }

      id = R.id.b5;
      Group gNoMusic = rootView.findViewById(id);
      if (gNoMusic == null) {
        break missingId;
      }

      id = R.id.s5;
      GradientView gvMusic = rootView.findViewById(id);
      if (gvMusic == null) {
        break missingId;
      }

      id = R.id.M5;
      ImageView imgBed = rootView.findViewById(id);
      if (imgBed == null) {
        break missingId;
      }

      id = R.id.m7;
      ImageView ivMenu = rootView.findViewById(id);
      if (ivMenu == null) {
        break missingId;
      }

      id = R.id.p7;
      ImageView ivMusic = rootView.findViewById(id);
      if (ivMusic == null) {
        break missingId;
      }

      id = R.id.t7;
      ImageView ivPermissionRecord = rootView.findViewById(id);
      if (ivPermissionRecord == null) {
        break missingId;
      }

      id = R.id.N8;
      ImageView lockBtn = rootView.findViewById(id);
      if (lockBtn == null) {
        break missingId;
      }

      // The layout must place a SlideLockView or a subclass under this id, or the assignment here
      // throws.
      id = R.id.Bc;
      SlideLockView slideView = rootView.findViewById(id);
      if (slideView == null) {
        break missingId;
      }

      id = R.id.xe;
      TextView tvAlarmState = rootView.findViewById(id);
      if (tvAlarmState == null) {
        break missingId;
      }

      id = R.id.Ee;
      TextView tvAmbientSounds = rootView.findViewById(id);
      if (tvAmbientSounds == null) {
        break missingId;
      }

      id = R.id.Ff;
      TextView tvCatch = rootView.findViewById(id);
      if (tvCatch == null) {
        break missingId;
      }

      id = R.id.ag;
      TextView tvDate = rootView.findViewById(id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.kh;
      TextView tvMusic = rootView.findViewById(id);
      if (tvMusic == null) {
        break missingId;
      }

      id = R.id.zh;
      TextView tvNoMusic = rootView.findViewById(id);
      if (tvNoMusic == null) {
        break missingId;
      }

      id = R.id.Dh;
      TextView tvNowTime = rootView.findViewById(id);
      if (tvNowTime == null) {
        break missingId;
      }

      id = R.id.Ai;
      TextView tvSleepAlarmClose = rootView.findViewById(id);
      if (tvSleepAlarmClose == null) {
        break missingId;
      }

      id = R.id.Fi;
      TextView tvSleepMoreMin = rootView.findViewById(id);
      if (tvSleepMoreMin == null) {
        break missingId;
      }

      // Declared as GradientTextView, so a plain TextView under this id would fail the implicit
      // cast here.
      id = R.id.Vi;
      GradientTextView tvSlide = rootView.findViewById(id);
      if (tvSlide == null) {
        break missingId;
      }

      id = R.id.Uk;
      ImageView vForward = rootView.findViewById(id);
      if (vForward == null) {
        break missingId;
      }

      id = R.id.Zk;
      View vMask = rootView.findViewById(id);
      if (vMask == null) {
        break missingId;
      }

      id = R.id.fl;
      View vMusic = rootView.findViewById(id);
      if (vMusic == null) {
        break missingId;
      }

      id = R.id.il;
      ImageView vPause = rootView.findViewById(id);
      if (vPause == null) {
        break missingId;
      }

      id = R.id.ol;
      ImageView vRewind = rootView.findViewById(id);
      if (vRewind == null) {
        break missingId;
      }

      id = R.id.Nl;
      // Last lookup; passing it means all 26 views exist, and the block ends in the return instead
      // of the throw.
      WaveMusicView wmvMusic = rootView.findViewById(id);
      if (wmvMusic == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a TouchLayout, even with every child
      // present.
      return new FragmentSleepMonitorBinding((TouchLayout) rootView, bgClipSky, gMusic, gNoMusic,
          gvMusic, imgBed, ivMenu, ivMusic, ivPermissionRecord, lockBtn, slideView, tvAlarmState,
          tvAmbientSounds, tvCatch, tvDate, tvMusic, tvNoMusic, tvNowTime, tvSleepAlarmClose,
          tvSleepMoreMin, tvSlide, vForward, vMask, vMusic, vPause, vRewind, wmvMusic);
    }
    // Reached only through a break; getResourceName turns the numeric id into its
    // package-qualified resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries that name; no partly filled binding is ever returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
