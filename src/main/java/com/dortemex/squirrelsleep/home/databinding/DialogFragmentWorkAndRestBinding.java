/*
 * Holds typed references to the widgets of layout R.layout.n1, so callers can use each widget
 * without looking it up themselves. A caller gets an instance through one of the inflate
 * overloads, which inflate that layout and pass its root to bind. A caller can also call bind
 * directly on a view that already holds the layout. bind looks up every required id under the
 * root, casts each view to its expected type and passes them all to the private constructor. If
 * any id has no view, bind throws instead of returning a partly filled binding, so every final
 * field is non-null for the life of the instance.
 */
package com.dortemex.squirrelsleep.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.dortemex.squirrelsleep.base.view.picker.SimplePickerView;
import com.dortemex.squirrelsleep.home.R;

/**
 * The constructor is private, so instances come only from bind; both inflate overloads also end in
 * bind.
 */
public final class DialogFragmentWorkAndRestBinding implements ViewBinding {
  /**
   * The view passed to bind, narrowed to ConstraintLayout; it stays private and is reached only
   * through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Held as a plain View, so only View methods apply without a further cast; the same holds for
   * the bg, line and sleepNotifyLine fields.
   */
  @NonNull
  public final View anchorRgBottom12;

  @NonNull
  public final View bgAwakeAlarm;

  @NonNull
  public final View bgAwakeDesc;

  @NonNull
  public final View bgSleepNotify;

  @NonNull
  public final View bgSleepNotifyDesc;

  /**
   * A ConstraintLayout Group: setting its visibility changes the visibility of every view it
   * references, so code can show or hide that set in one call.
   */
  @NonNull
  public final Group gAlarm;

  @NonNull
  public final Group gSleepNotify;

  @NonNull
  public final ImageView ivArrowAlarmSound;

  @NonNull
  public final ImageView ivArrowRepeat;

  @NonNull
  public final ImageView ivArrowSleepNotifyRepeat;

  @NonNull
  public final ImageView ivArrowSleepNotifySound;

  @NonNull
  public final ImageView ivBack;

  /**
   * line1 to line5 each come from a separate id lookup, so each can be changed on its own.
   */
  @NonNull
  public final View line1;

  @NonNull
  public final View line2;

  @NonNull
  public final View line3;

  @NonNull
  public final View line4;

  @NonNull
  public final View line5;

  /**
   * A ConstraintLayout found by id beneath the root and separate from rootView; it is unrelated to
   * the parent argument of inflate.
   */
  @NonNull
  public final ConstraintLayout parent;

  /**
   * Typed as SeekBar, so its progress is read and set through the standard SeekBar API.
   */
  @NonNull
  public final SeekBar pbSoundVolume;

  /**
   * The rbMin fields are in alphabetical order, which puts rbMin5 after rbMin20; the constructor
   * parameters and the bind lookups follow the same order.
   */
  @NonNull
  public final RadioButton rbMin10;

  @NonNull
  public final RadioButton rbMin15;

  @NonNull
  public final RadioButton rbMin20;

  @NonNull
  public final RadioButton rbMin5;

  /**
   * Bound as its own field, apart from the four rbMin buttons; bind checks only that each id
   * exists, not that the buttons sit inside this group.
   */
  @NonNull
  public final RadioGroup rgSleepMore;

  /**
   * A NestedScrollView, so its content scrolls and takes part in nested scrolling with a scrolling
   * ancestor.
   */
  @NonNull
  public final NestedScrollView scrollNest;

  @NonNull
  public final View sleepNotifyLine1;

  @NonNull
  public final View sleepNotifyLine2;

  @NonNull
  public final View sleepNotifyLine3;

  /**
   * The four picker fields share the SimplePickerView type from the base picker package. If the
   * layout puts another class at one of these ids, the cast in bind fails.
   */
  @NonNull
  public final SimplePickerView spvSelectHour;

  @NonNull
  public final SimplePickerView spvSelectMin;

  @NonNull
  public final SimplePickerView spvSleepNotifySelectHour;

  @NonNull
  public final SimplePickerView spvSleepNotifySelectMin;

  /**
   * One of four SwitchCompat fields; a caller reads its on or off state through isChecked on this
   * reference.
   */
  @NonNull
  public final SwitchCompat switchAwakeAlarm;

  @NonNull
  public final SwitchCompat switchSleepMore;

  @NonNull
  public final SwitchCompat switchSleepNotify;

  @NonNull
  public final SwitchCompat switchVibrate;

  /**
   * These TextView fields only hold references; their text is whatever the layout set, until a
   * caller changes it.
   */
  @NonNull
  public final TextView tvAlarmSound;

  @NonNull
  public final TextView tvAlarmSoundDesc;

  @NonNull
  public final TextView tvAlarmVolume;

  @NonNull
  public final TextView tvAlarmVolumeDesc;

  @NonNull
  public final TextView tvAwakeDesc;

  @NonNull
  public final TextView tvAwakeTitle;

  @NonNull
  public final TextView tvRepeat;

  @NonNull
  public final TextView tvRepeatMode;

  @NonNull
  public final TextView tvSleepMoreDesc;

  @NonNull
  public final TextView tvSleepMoreMin;

  @NonNull
  public final TextView tvSleepNotifyDesc;

  @NonNull
  public final TextView tvSleepNotifyRepeat;

  @NonNull
  public final TextView tvSleepNotifyRepeatMode;

  @NonNull
  public final TextView tvSleepNotifySound;

  @NonNull
  public final TextView tvSleepNotifySoundDesc;

  @NonNull
  public final TextView tvSleepNotifyTime;

  @NonNull
  public final TextView tvSleepNotifyTitle;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvVibrate;

  @NonNull
  public final TextView tvVibrateDesc;

  /**
   * Takes one argument per field, in field order, and bind passes the views in that same order.
   * Adding a view means updating the field list, this parameter list and the constructor call in
   * bind together.
   */
  private DialogFragmentWorkAndRestBinding(@NonNull ConstraintLayout rootView,
      @NonNull View anchorRgBottom12, @NonNull View bgAwakeAlarm, @NonNull View bgAwakeDesc,
      @NonNull View bgSleepNotify, @NonNull View bgSleepNotifyDesc, @NonNull Group gAlarm,
      @NonNull Group gSleepNotify, @NonNull ImageView ivArrowAlarmSound,
      @NonNull ImageView ivArrowRepeat, @NonNull ImageView ivArrowSleepNotifyRepeat,
      @NonNull ImageView ivArrowSleepNotifySound, @NonNull ImageView ivBack, @NonNull View line1,
      @NonNull View line2, @NonNull View line3, @NonNull View line4, @NonNull View line5,
      @NonNull ConstraintLayout parent, @NonNull SeekBar pbSoundVolume,
      @NonNull RadioButton rbMin10, @NonNull RadioButton rbMin15, @NonNull RadioButton rbMin20,
      @NonNull RadioButton rbMin5, @NonNull RadioGroup rgSleepMore,
      @NonNull NestedScrollView scrollNest, @NonNull View sleepNotifyLine1,
      @NonNull View sleepNotifyLine2, @NonNull View sleepNotifyLine3,
      @NonNull SimplePickerView spvSelectHour, @NonNull SimplePickerView spvSelectMin,
      @NonNull SimplePickerView spvSleepNotifySelectHour,
      @NonNull SimplePickerView spvSleepNotifySelectMin, @NonNull SwitchCompat switchAwakeAlarm,
      @NonNull SwitchCompat switchSleepMore, @NonNull SwitchCompat switchSleepNotify,
      @NonNull SwitchCompat switchVibrate, @NonNull TextView tvAlarmSound,
      @NonNull TextView tvAlarmSoundDesc, @NonNull TextView tvAlarmVolume,
      @NonNull TextView tvAlarmVolumeDesc, @NonNull TextView tvAwakeDesc,
      @NonNull TextView tvAwakeTitle, @NonNull TextView tvRepeat, @NonNull TextView tvRepeatMode,
      @NonNull TextView tvSleepMoreDesc, @NonNull TextView tvSleepMoreMin,
      @NonNull TextView tvSleepNotifyDesc, @NonNull TextView tvSleepNotifyRepeat,
      @NonNull TextView tvSleepNotifyRepeatMode, @NonNull TextView tvSleepNotifySound,
      @NonNull TextView tvSleepNotifySoundDesc, @NonNull TextView tvSleepNotifyTime,
      @NonNull TextView tvSleepNotifyTitle, @NonNull TextView tvTime, @NonNull TextView tvTitle,
      @NonNull TextView tvVibrate, @NonNull TextView tvVibrateDesc) {
    // Plain assignments with no null checks: the non-null guarantee comes from the lookups in
    // bind, not from this constructor.
    this.rootView = rootView;
    this.anchorRgBottom12 = anchorRgBottom12;
    this.bgAwakeAlarm = bgAwakeAlarm;
    this.bgAwakeDesc = bgAwakeDesc;
    this.bgSleepNotify = bgSleepNotify;
    this.bgSleepNotifyDesc = bgSleepNotifyDesc;
    this.gAlarm = gAlarm;
    this.gSleepNotify = gSleepNotify;
    this.ivArrowAlarmSound = ivArrowAlarmSound;
    this.ivArrowRepeat = ivArrowRepeat;
    this.ivArrowSleepNotifyRepeat = ivArrowSleepNotifyRepeat;
    this.ivArrowSleepNotifySound = ivArrowSleepNotifySound;
    this.ivBack = ivBack;
    this.line1 = line1;
    this.line2 = line2;
    this.line3 = line3;
    this.line4 = line4;
    this.line5 = line5;
    this.parent = parent;
    this.pbSoundVolume = pbSoundVolume;
    this.rbMin10 = rbMin10;
    this.rbMin15 = rbMin15;
    this.rbMin20 = rbMin20;
    this.rbMin5 = rbMin5;
    this.rgSleepMore = rgSleepMore;
    this.scrollNest = scrollNest;
    this.sleepNotifyLine1 = sleepNotifyLine1;
    this.sleepNotifyLine2 = sleepNotifyLine2;
    this.sleepNotifyLine3 = sleepNotifyLine3;
    this.spvSelectHour = spvSelectHour;
    this.spvSelectMin = spvSelectMin;
    this.spvSleepNotifySelectHour = spvSleepNotifySelectHour;
    this.spvSleepNotifySelectMin = spvSleepNotifySelectMin;
    this.switchAwakeAlarm = switchAwakeAlarm;
    this.switchSleepMore = switchSleepMore;
    this.switchSleepNotify = switchSleepNotify;
    this.switchVibrate = switchVibrate;
    this.tvAlarmSound = tvAlarmSound;
    this.tvAlarmSoundDesc = tvAlarmSoundDesc;
    this.tvAlarmVolume = tvAlarmVolume;
    this.tvAlarmVolumeDesc = tvAlarmVolumeDesc;
    this.tvAwakeDesc = tvAwakeDesc;
    this.tvAwakeTitle = tvAwakeTitle;
    this.tvRepeat = tvRepeat;
    this.tvRepeatMode = tvRepeatMode;
    this.tvSleepMoreDesc = tvSleepMoreDesc;
    this.tvSleepMoreMin = tvSleepMoreMin;
    this.tvSleepNotifyDesc = tvSleepNotifyDesc;
    this.tvSleepNotifyRepeat = tvSleepNotifyRepeat;
    this.tvSleepNotifyRepeatMode = tvSleepNotifyRepeatMode;
    this.tvSleepNotifySound = tvSleepNotifySound;
    this.tvSleepNotifySoundDesc = tvSleepNotifySoundDesc;
    this.tvSleepNotifyTime = tvSleepNotifyTime;
    this.tvSleepNotifyTitle = tvSleepNotifyTitle;
    this.tvTime = tvTime;
    this.tvTitle = tvTitle;
    this.tvVibrate = tvVibrate;
    this.tvVibrateDesc = tvVibrateDesc;
  }

  /**
   * Returns the root given to bind, narrowed from View to ConstraintLayout through a covariant
   * override of the ViewBinding method.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no container and no attachment, so the root gets no LayoutParams from a parent;
   * the caller must add it or set it as content itself.
   */
  @NonNull
  public static DialogFragmentWorkAndRestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because addView is called on it.
   */
  @NonNull
  public static DialogFragmentWorkAndRestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With a parent and attachToRoot false, LayoutInflater builds LayoutParams for the root from
    // parent but does not add it. The call therefore returns the layout's own root rather than
    // parent, and the add happens below only when requested.
    View root = inflater.inflate(R.layout.n1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The new root goes through the same checks as any direct call to bind, so a layout that lacks
    // a required id fails here with the exception from bind.
    return bind(root);
  }

  /**
   * Works on any view whose hierarchy holds the expected ids. The root itself must be a
   * ConstraintLayout, because the constructor call casts it; a mismatch throws ClassCastException
   * rather than the missing-view error.
   */
  @NonNull
  public static DialogFragmentWorkAndRestBinding bind(@NonNull View rootView) {
    // Every required view is looked up in turn; the first missing one ends the block.
    int id;
    // The labeled block lets each failed lookup jump past the return to the error code below, with
    // id still holding the id that failed. For example, if the third lookup, R.id.E1, returns
    // null, the first two succeeded and the message names the resource for E1.
    missingId: {
      // findViewById searches rootView and all its descendants and returns null when no view has
      // this id.
      id = R.id.H0;
      View anchorRgBottom12 = rootView.findViewById(id);
      if (anchorRgBottom12 == null) {
        break missingId;
      }

      id = R.id.D1;
      View bgAwakeAlarm = rootView.findViewById(id);
      if (bgAwakeAlarm == null) {
        break missingId;
      }

      id = R.id.E1;
      View bgAwakeDesc = rootView.findViewById(id);
      if (bgAwakeDesc == null) {
        break missingId;
      }

      id = R.id.R1;
      View bgSleepNotify = rootView.findViewById(id);
      if (bgSleepNotify == null) {
        break missingId;
      }

      id = R.id.S1;
      View bgSleepNotifyDesc = rootView.findViewById(id);
      if (bgSleepNotifyDesc == null) {
        break missingId;
      }

      id = R.id.H4;
      // The cast is checked only at run time: if the view at this id is not a Group, a
      // ClassCastException is thrown here instead of the missing-view error. The same applies to
      // every typed lookup below.
      Group gAlarm = (Group) rootView.findViewById(id);
      if (gAlarm == null) {
        break missingId;
      }

      id = R.id.g5;
      Group gSleepNotify = (Group) rootView.findViewById(id);
      if (gSleepNotify == null) {
        break missingId;
      }

      id = R.id.p6;
      ImageView ivArrowAlarmSound = (ImageView) rootView.findViewById(id);
      if (ivArrowAlarmSound == null) {
        break missingId;
      }

      id = R.id.q6;
      ImageView ivArrowRepeat = (ImageView) rootView.findViewById(id);
      if (ivArrowRepeat == null) {
        break missingId;
      }

      id = R.id.r6;
      ImageView ivArrowSleepNotifyRepeat = (ImageView) rootView.findViewById(id);
      if (ivArrowSleepNotifyRepeat == null) {
        break missingId;
      }

      id = R.id.s6;
      ImageView ivArrowSleepNotifySound = (ImageView) rootView.findViewById(id);
      if (ivArrowSleepNotifySound == null) {
        break missingId;
      }

      id = R.id.u6;
      ImageView ivBack = (ImageView) rootView.findViewById(id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.E8;
      View line1 = rootView.findViewById(id);
      if (line1 == null) {
        break missingId;
      }

      id = R.id.F8;
      View line2 = rootView.findViewById(id);
      if (line2 == null) {
        break missingId;
      }

      id = R.id.G8;
      View line3 = rootView.findViewById(id);
      if (line3 == null) {
        break missingId;
      }

      id = R.id.H8;
      View line4 = rootView.findViewById(id);
      if (line4 == null) {
        break missingId;
      }

      id = R.id.I8;
      View line5 = rootView.findViewById(id);
      if (line5 == null) {
        break missingId;
      }

      id = R.id.xa;
      ConstraintLayout parent = (ConstraintLayout) rootView.findViewById(id);
      if (parent == null) {
        break missingId;
      }

      id = R.id.Ia;
      SeekBar pbSoundVolume = (SeekBar) rootView.findViewById(id);
      if (pbSoundVolume == null) {
        break missingId;
      }

      id = R.id.cb;
      RadioButton rbMin10 = (RadioButton) rootView.findViewById(id);
      if (rbMin10 == null) {
        break missingId;
      }

      id = R.id.db;
      RadioButton rbMin15 = (RadioButton) rootView.findViewById(id);
      if (rbMin15 == null) {
        break missingId;
      }

      id = R.id.eb;
      RadioButton rbMin20 = (RadioButton) rootView.findViewById(id);
      if (rbMin20 == null) {
        break missingId;
      }

      id = R.id.fb;
      RadioButton rbMin5 = (RadioButton) rootView.findViewById(id);
      if (rbMin5 == null) {
        break missingId;
      }

      // The group is looked up after its four buttons. Lookup order decides only which id is
      // reported when several are missing, since the first null stops the search.
      id = R.id.qb;
      RadioGroup rgSleepMore = (RadioGroup) rootView.findViewById(id);
      if (rgSleepMore == null) {
        break missingId;
      }

      id = R.id.Zb;
      NestedScrollView scrollNest = (NestedScrollView) rootView.findViewById(id);
      if (scrollNest == null) {
        break missingId;
      }

      id = R.id.xc;
      View sleepNotifyLine1 = rootView.findViewById(id);
      if (sleepNotifyLine1 == null) {
        break missingId;
      }

      id = R.id.yc;
      View sleepNotifyLine2 = rootView.findViewById(id);
      if (sleepNotifyLine2 == null) {
        break missingId;
      }

      id = R.id.zc;
      View sleepNotifyLine3 = rootView.findViewById(id);
      if (sleepNotifyLine3 == null) {
        break missingId;
      }

      // Hour and minute pickers for both sections are required; a layout that drops either picker
      // fails the whole bind.
      id = R.id.Nc;
      SimplePickerView spvSelectHour = (SimplePickerView) rootView.findViewById(id);
      if (spvSelectHour == null) {
        break missingId;
      }

      id = R.id.Oc;
      SimplePickerView spvSelectMin = (SimplePickerView) rootView.findViewById(id);
      if (spvSelectMin == null) {
        break missingId;
      }

      id = R.id.Pc;
      SimplePickerView spvSleepNotifySelectHour = (SimplePickerView) rootView.findViewById(id);
      if (spvSleepNotifySelectHour == null) {
        break missingId;
      }

      id = R.id.Qc;
      SimplePickerView spvSleepNotifySelectMin = (SimplePickerView) rootView.findViewById(id);
      if (spvSleepNotifySelectMin == null) {
        break missingId;
      }

      id = R.id.kd;
      SwitchCompat switchAwakeAlarm = (SwitchCompat) rootView.findViewById(id);
      if (switchAwakeAlarm == null) {
        break missingId;
      }

      id = R.id.md;
      SwitchCompat switchSleepMore = (SwitchCompat) rootView.findViewById(id);
      if (switchSleepMore == null) {
        break missingId;
      }

      id = R.id.nd;
      SwitchCompat switchSleepNotify = (SwitchCompat) rootView.findViewById(id);
      if (switchSleepNotify == null) {
        break missingId;
      }

      id = R.id.od;
      SwitchCompat switchVibrate = (SwitchCompat) rootView.findViewById(id);
      if (switchVibrate == null) {
        break missingId;
      }

      id = R.id.ve;
      TextView tvAlarmSound = (TextView) rootView.findViewById(id);
      if (tvAlarmSound == null) {
        break missingId;
      }

      id = R.id.we;
      TextView tvAlarmSoundDesc = (TextView) rootView.findViewById(id);
      if (tvAlarmSoundDesc == null) {
        break missingId;
      }

      id = R.id.ye;
      TextView tvAlarmVolume = (TextView) rootView.findViewById(id);
      if (tvAlarmVolume == null) {
        break missingId;
      }

      id = R.id.ze;
      TextView tvAlarmVolumeDesc = (TextView) rootView.findViewById(id);
      if (tvAlarmVolumeDesc == null) {
        break missingId;
      }

      id = R.id.gf;
      TextView tvAwakeDesc = (TextView) rootView.findViewById(id);
      if (tvAwakeDesc == null) {
        break missingId;
      }

      id = R.id.hf;
      TextView tvAwakeTitle = (TextView) rootView.findViewById(id);
      if (tvAwakeTitle == null) {
        break missingId;
      }

      id = R.id.mi;
      TextView tvRepeat = (TextView) rootView.findViewById(id);
      if (tvRepeat == null) {
        break missingId;
      }

      id = R.id.ni;
      TextView tvRepeatMode = (TextView) rootView.findViewById(id);
      if (tvRepeatMode == null) {
        break missingId;
      }

      id = R.id.Ei;
      TextView tvSleepMoreDesc = (TextView) rootView.findViewById(id);
      if (tvSleepMoreDesc == null) {
        break missingId;
      }

      id = R.id.Fi;
      TextView tvSleepMoreMin = (TextView) rootView.findViewById(id);
      if (tvSleepMoreMin == null) {
        break missingId;
      }

      id = R.id.Gi;
      TextView tvSleepNotifyDesc = (TextView) rootView.findViewById(id);
      if (tvSleepNotifyDesc == null) {
        break missingId;
      }

      id = R.id.Hi;
      TextView tvSleepNotifyRepeat = (TextView) rootView.findViewById(id);
      if (tvSleepNotifyRepeat == null) {
        break missingId;
      }

      id = R.id.Ii;
      TextView tvSleepNotifyRepeatMode = (TextView) rootView.findViewById(id);
      if (tvSleepNotifyRepeatMode == null) {
        break missingId;
      }

      id = R.id.Ji;
      TextView tvSleepNotifySound = (TextView) rootView.findViewById(id);
      if (tvSleepNotifySound == null) {
        break missingId;
      }

      id = R.id.Ki;
      TextView tvSleepNotifySoundDesc = (TextView) rootView.findViewById(id);
      if (tvSleepNotifySoundDesc == null) {
        break missingId;
      }

      id = R.id.Li;
      TextView tvSleepNotifyTime = (TextView) rootView.findViewById(id);
      if (tvSleepNotifyTime == null) {
        break missingId;
      }

      id = R.id.Mi;
      TextView tvSleepNotifyTitle = (TextView) rootView.findViewById(id);
      if (tvSleepNotifyTitle == null) {
        break missingId;
      }

      id = R.id.Ij;
      TextView tvTime = (TextView) rootView.findViewById(id);
      if (tvTime == null) {
        break missingId;
      }

      id = R.id.Kj;
      TextView tvTitle = (TextView) rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.Tj;
      TextView tvVibrate = (TextView) rootView.findViewById(id);
      if (tvVibrate == null) {
        break missingId;
      }

      // The last lookup; when it succeeds, control reaches the return and the block never breaks.
      id = R.id.Uj;
      TextView tvVibrateDesc = (TextView) rootView.findViewById(id);
      if (tvVibrateDesc == null) {
        break missingId;
      }

      // Reached only when every lookup returned non-null, which is what makes the NonNull field
      // annotations hold. The root cast here is the final check.
      return new DialogFragmentWorkAndRestBinding((ConstraintLayout) rootView, anchorRgBottom12,
          bgAwakeAlarm, bgAwakeDesc, bgSleepNotify, bgSleepNotifyDesc, gAlarm, gSleepNotify,
          ivArrowAlarmSound, ivArrowRepeat, ivArrowSleepNotifyRepeat, ivArrowSleepNotifySound,
          ivBack, line1, line2, line3, line4, line5, parent, pbSoundVolume, rbMin10, rbMin15,
          rbMin20, rbMin5, rgSleepMore, scrollNest, sleepNotifyLine1, sleepNotifyLine2,
          sleepNotifyLine3, spvSelectHour, spvSelectMin, spvSleepNotifySelectHour,
          spvSleepNotifySelectMin, switchAwakeAlarm, switchSleepMore, switchSleepNotify,
          switchVibrate, tvAlarmSound, tvAlarmSoundDesc, tvAlarmVolume, tvAlarmVolumeDesc,
          tvAwakeDesc, tvAwakeTitle, tvRepeat, tvRepeatMode, tvSleepMoreDesc, tvSleepMoreMin,
          tvSleepNotifyDesc, tvSleepNotifyRepeat, tvSleepNotifyRepeatMode, tvSleepNotifySound,
          tvSleepNotifySoundDesc, tvSleepNotifyTime, tvSleepNotifyTitle, tvTime, tvTitle, tvVibrate,
          tvVibrateDesc);
    }
    // id still holds the value set just before the failed lookup, and getResourceName turns it
    // into a full package:type/entry name for the message. getResourceName itself throws
    // Resources.NotFoundException if the id has no name.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception, so callers are not forced to catch it; the binding is never returned
    // with a field missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
