/*
 * Gives typed access to the one CalendarView in layout R.layout.e0, whose root is a FrameLayout.
 * inflate inflates the layout and passes the root to bind. bind looks up R.id.x2, throws if it is
 * missing, and otherwise stores the view and the root in final fields.
 */
package com.dortemex.squirrelsleep.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dortemex.squirrelsleep.base.view.calendar.CalendarView;
import com.dortemex.squirrelsleep.home.R;

public final class DialogFragmentCalendarSelectedBinding implements ViewBinding {
  /**
   * bind casts the root to FrameLayout, so a root of any other class fails with
   * ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CalendarView calendarView;

  private DialogFragmentCalendarSelectedBinding(@NonNull FrameLayout rootView,
      @NonNull CalendarView calendarView) {
    this.rootView = rootView;
    this.calendarView = calendarView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFragmentCalendarSelectedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFragmentCalendarSelectedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false gives LayoutParams that match the parent while adding is left to
    // the step below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.e0, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The view found under R.id.x2 is assigned to the base view package's CalendarView, so a view of
   * any other class there fails with ClassCastException.
   */
  @NonNull
  public static DialogFragmentCalendarSelectedBinding bind(@NonNull View rootView) {
    // Look up the required view; if missing, it is reported by its resource name.
    int id;
    missingId: {
      id = R.id.x2;
      CalendarView calendarView = rootView.findViewById(id);
      if (calendarView == null) {
        break missingId;
      }

      // Reached only when R.id.x2 was found.
      return new DialogFragmentCalendarSelectedBinding((FrameLayout) rootView, calendarView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
