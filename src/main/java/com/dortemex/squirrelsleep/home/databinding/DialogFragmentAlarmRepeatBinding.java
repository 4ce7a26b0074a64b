/*
 * Gives typed access to the views of layout R.layout.b0. A binding is built either through
 * inflate, which inflates that layout and passes the new root to bind, or by calling bind on a
 * view tree that already holds the layout. bind looks up twenty-six views by ID under the root and
 * throws at the first one it cannot find. When all are found, it passes them with the root to the
 * private constructor, which stores each one in a final field. The fields never change after that,
 * so a binding stays tied to the one view tree it was built from.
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

import com.dortemex.squirrelsleep.home.R;

/**
 * Implements ViewBinding so that code written against that interface can call getRoot. Every field
 * is public and final, so callers read views directly but can never replace them.
 */
public final class DialogFragmentAlarmRepeatBinding implements ViewBinding {
  /**
   * The root passed to bind. bind casts it to ConstraintLayout, so a root of any other class fails
   * with ClassCastException before any binding exists.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Found under R.id.O1 and held as a plain View, so only View methods work on it without a cast.
   */
  @NonNull
  public final View bgRepeatCheck;

  /**
   * A ConstraintLayout Group found under R.id.d5. Changing a Group's visibility also changes the
   * views it references in the layout, not only the Group itself.
   */
  @NonNull
  public final Group gOnce;

  /**
   * Found under R.id.u6, the same ID the other bindings in this package use for their ivBack. Each
   * lookup searches only its own root, so the shared ID does not mix up their views.
   */
  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivCustomConfig;

  @NonNull
  public final ImageView ivEveryDay;

  @NonNull
  public final ImageView ivLegalWorkingDays;

  @NonNull
  public final ImageView ivOnce;

  @NonNull
  public final ImageView ivOne2Five;

  /**
   * line1 to line4 are found under R.id.E8, R.id.F8, R.id.G8 and R.id.H8, and like bgRepeatCheck
   * they are held as plain View.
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
  public final TextView tvCustomConfig;

  @NonNull
  public final TextView tvEveryDay;

  @NonNull
  public final TextView tvFriday;

  @NonNull
  public final TextView tvLegalWorkingDays;

  /**
   * Found under R.id.Fg and looked up right after tvLegalWorkingDays (R.id.Eg), which decides
   * which of the two is reported when both are missing.
   */
  @NonNull
  public final TextView tvLegalWorkingDaysVipArcher;

  @NonNull
  public final TextView tvMonday;

  @NonNull
  public final TextView tvOnce;

  @NonNull
  public final TextView tvOne2Five;

  @NonNull
  public final TextView tvSaturday;

  @NonNull
  public final TextView tvSunday;

  @NonNull
  public final TextView tvThursday;

  /**
   * Found under R.id.Kj, an ID the other bindings here also use for tvTitle.
   */
  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTuesday;

  @NonNull
  public final TextView tvWednesday;

  /**
   * Private so that instances come only from bind, which has already checked that every argument
   * is non-null. The constructor itself checks nothing and only stores the arguments.
   */
  private DialogFragmentAlarmRepeatBinding(@NonNull ConstraintLayout rootView,
      @NonNull View bgRepeatCheck, @NonNull Group gOnce, @NonNull ImageView ivBack,
      @NonNull ImageView ivCustomConfig, @NonNull ImageView ivEveryDay,
      @NonNull ImageView ivLegalWorkingDays, @NonNull ImageView ivOnce,
      @NonNull ImageView ivOne2Five, @NonNull View line1, @NonNull View line2, @NonNull View line3,
      @NonNull View line4, @NonNull TextView tvCustomConfig, @NonNull TextView tvEveryDay,
      @NonNull TextView tvFriday, @NonNull TextView tvLegalWorkingDays,
      @NonNull TextView tvLegalWorkingDaysVipArcher, @NonNull TextView tvMonday,
      @NonNull TextView tvOnce, @NonNull TextView tvOne2Five, @NonNull TextView tvSaturday,
      @NonNull TextView tvSunday, @NonNull TextView tvThursday, @NonNull TextView tvTitle,
      @NonNull TextView tvTuesday, @NonNull TextView tvWednesday) {
    this.rootView = rootView;
    this.bgRepeatCheck = bgRepeatCheck;
    this.gOnce = gOnce;
    this.ivBack = ivBack;
    this.ivCustomConfig = ivCustomConfig;
    this.ivEveryDay = ivEveryDay;
    this.ivLegalWorkingDays = ivLegalWorkingDays;
    this.ivOnce = ivOnce;
    this.ivOne2Five = ivOne2Five;
    this.line1 = line1;
    this.line2 = line2;
    this.line3 = line3;
    this.line4 = line4;
    this.tvCustomConfig = tvCustomConfig;
    this.tvEveryDay = tvEveryDay;
    this.tvFriday = tvFriday;
    this.tvLegalWorkingDays = tvLegalWorkingDays;
    this.tvLegalWorkingDaysVipArcher = tvLegalWorkingDaysVipArcher;
    this.tvMonday = tvMonday;
    this.tvOnce = tvOnce;
    this.tvOne2Five = tvOne2Five;
    this.tvSaturday = tvSaturday;
    this.tvSunday = tvSunday;
    this.tvThursday = tvThursday;
    this.tvTitle = tvTitle;
    this.tvTuesday = tvTuesday;
    this.tvWednesday = tvWednesday;
  }

  /**
   * Returns the stored root. The return type is narrowed from View to ConstraintLayout, so callers
   * can use layout methods without a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching. With no parent, the layout_ attributes on the XML
   * root get no LayoutParams until the view is added to a container.
   */
  @NonNull
  public static DialogFragmentAlarmRepeatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFragmentAlarmRepeatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent together with false lets the inflater build LayoutParams that match the
    // parent's class, while adding the view is left to the step below.
    View root = inflater.inflate(R.layout.b0, parent, false);
    // This branch calls a method on parent, which is annotated @Nullable, so passing
    // attachToParent true requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs whether or not the view was attached. A layout that lacks a required ID therefore
    // throws here, possibly after the view has already been added to parent.
    return bind(root);
  }

  /**
   * Works on any view tree that holds this layout. findViewById searches rootView and its
   * descendants, and each result is assigned to its field's type, so an ID that sits on a view of
   * another class fails with ClassCastException instead of this method's NullPointerException.
   */
  @NonNull
  public static DialogFragmentAlarmRepeatBinding bind(@NonNull View rootView) {
    // Look up each required view; the first missing one is reported by its resource name.
    int id;
    // id is set before each lookup, so after a break it still holds the ID that was not found. For
    // example, if R.id.d5 is absent, the break after the gOnce lookup leaves id equal to R.id.d5,
    // and the message names that resource.
    missingId: {
      id = R.id.O1;
      View bgRepeatCheck = rootView.findViewById(id);
      if (bgRepeatCheck == null) {
        break missingId;
      }

      id = R.id.d5;
      Group gOnce = rootView.findViewById(id);
      if (gOnce == null) {
        break missingId;
      }

      id = R.id.u6;
      ImageView ivBack = rootView.findViewById(id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.F6;
      ImageView ivCustomConfig = rootView.findViewById(id);
      if (ivCustomConfig == null) {
        break missingId;
      }

      id = R.id.L6;
      ImageView ivEveryDay = rootView.findViewById(id);
      if (ivEveryDay == null) {
        break missingId;
      }

      id = R.id.f7;
      ImageView ivLegalWorkingDays = rootView.findViewById(id);
      if (ivLegalWorkingDays == null) {
        break missingId;
      }

      id = R.id.q7;
      ImageView ivOnce = rootView.findViewById(id);
      if (ivOnce == null) {
        break missingId;
      }

      id = R.id.r7;
      ImageView ivOne2Five = rootView.findViewById(id);
      if (ivOne2Five == null) {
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

      id = R.id.Xf;
      TextView tvCustomConfig = rootView.findViewById(id);
      if (tvCustomConfig == null) {
        break missingId;
      }

      id = R.id.gg;
      TextView tvEveryDay = rootView.findViewById(id);
      if (tvEveryDay == null) {
        break missingId;
      }

      id = R.id.rg;
      TextView tvFriday = rootView.findViewById(id);
      if (tvFriday == null) {
        break missingId;
      }

      id = R.id.Eg;
      TextView tvLegalWorkingDays = rootView.findViewById(id);
      if (tvLegalWorkingDays == null) {
        break missingId;
      }

      id = R.id.Fg;
      TextView tvLegalWorkingDaysVipArcher = rootView.findViewById(id);
      if (tvLegalWorkingDaysVipArcher == null) {
        break missingId;
      }

      id = R.id.hh;
      TextView tvMonday = rootView.findViewById(id);
      if (tvMonday == null) {
        break missingId;
      }

      id = R.id.Ih;
      TextView tvOnce = rootView.findViewById(id);
      if (tvOnce == null) {
        break missingId;
      }

      id = R.id.Jh;
      TextView tvOne2Five = rootView.findViewById(id);
      if (tvOne2Five == null) {
        break missingId;
      }

      id = R.id.pi;
      TextView tvSaturday = rootView.findViewById(id);
      if (tvSaturday == null) {
        break missingId;
      }

      id = R.id.Fj;
      TextView tvSunday = rootView.findViewById(id);
      if (tvSunday == null) {
        break missingId;
      }

      id = R.id.Hj;
      TextView tvThursday = rootView.findViewById(id);
      if (tvThursday == null) {
        break missingId;
      }

      id = R.id.Kj;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.Qj;
      TextView tvTuesday = rootView.findViewById(id);
      if (tvTuesday == null) {
        break missingId;
      }

      id = R.id.Zj;
      TextView tvWednesday = rootView.findViewById(id);
      if (tvWednesday == null) {
        break missingId;
      }

      // Reached only when all twenty-six lookups succeeded. The arguments must follow the
      // constructor's parameter order exactly, because many neighbouring parameters share a type
      // and a swapped pair would still compile.
      return new DialogFragmentAlarmRepeatBinding((ConstraintLayout) rootView, bgRepeatCheck,
          gOnce, ivBack, ivCustomConfig, ivEveryDay, ivLegalWorkingDays, ivOnce, ivOne2Five, line1,
          line2, line3, line4, tvCustomConfig, tvEveryDay, tvFriday, tvLegalWorkingDays,
          tvLegalWorkingDaysVipArcher, tvMonday, tvOnce, tvOne2Five, tvSaturday, tvSunday,
          tvThursday, tvTitle, tvTuesday, tvWednesday);
    }
    // getResourceName turns the numeric ID into its full package:type/entry name for the message.
    // It throws Resources.NotFoundException if the ID is not found in the resources.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is raised as a NullPointerException, so a caller cannot tell it apart from other
    // null dereferences by exception type alone.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
