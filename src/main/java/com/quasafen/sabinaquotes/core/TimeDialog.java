/*
 * Shows an hour-and-minute picker for a time preference and writes the chosen time back as epoch
 * milliseconds. The settings screen creates it through newInstance with the preference key.
 * onBindDialogView loads the stored "notifications_time" value into the picker, and onDialogClosed
 * reads the picker back when the dialog was confirmed. The picker field is shared by both
 * callbacks, so onDialogClosed relies on onBindDialogView having run first.
 */
package com.quasafen.sabinaquotes.core;

import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TimePicker;

import androidx.preference.DialogPreference;
import androidx.preference.PreferenceDialogFragmentCompat;

import app.util.PrefsHelper;

import com.quasafen.sabinaquotes.R;
import com.quasafen.sabinaquotes.activity.SettingsActivity;

import java.util.Calendar;

public class TimeDialog extends PreferenceDialogFragmentCompat {

  public int hour = 0;
  public int minute = 0;
  public TimePicker picker = null;

  /**
   * The key goes into the arguments under "key", which is where the library's preference dialog
   * base class looks up its preference.
   */
  public static TimeDialog newInstance(String key) {
    final TimeDialog fragment = new TimeDialog();
    final Bundle bundle = new Bundle(1);
    bundle.putString("key", key);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public void onBindDialogView(View view) {
    super.onBindDialogView(view);

    picker = view.findViewById(R.id.edit);

    final Calendar calendar = Calendar.getInstance();
    // A stored 0 counts as unset and is replaced by the default time. Only the hour and minute of
    // the resulting instant are used, so the stored date does not matter.
    calendar.setTimeInMillis(PrefsHelper.getLong(getContext(), "notifications_time") == 0L ? SettingsActivity.getDefaultTime(requireContext()) : PrefsHelper.getLong(getContext(), "notifications_time"));
    hour = calendar.get(Calendar.HOUR_OF_DAY);
    minute = calendar.get(Calendar.MINUTE);

    // setHour and setMinute exist only from API 23 on; older releases need the deprecated
    // setCurrentHour and setCurrentMinute.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      picker.setHour(hour);
      picker.setMinute(minute);
    } else {
      picker.setCurrentHour(hour);
      picker.setCurrentMinute(minute);
    }

    // This only changes how the picker displays the time; the hour values read back stay in the
    // 0-23 range either way.
    picker.setIs24HourView(DateFormat.is24HourFormat(getContext()));
  }

  @Override
  public void onDialogClosed(boolean positiveResult) {
    // when the user selects "OK", persist the new value
    if (positiveResult) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        hour = picker.getHour();
        minute = picker.getMinute();
      } else {
        hour = picker.getCurrentHour();
        minute = picker.getCurrentMinute();
      }

      // The picked time is placed on today's date, and seconds and milliseconds keep the current
      // clock's values. For example, choosing 07:30 at 15:12:45 yields today at 07:30:45.
      final Calendar calendar = Calendar.getInstance();
      calendar.set(Calendar.HOUR_OF_DAY, hour);
      calendar.set(Calendar.MINUTE, minute);

      final DialogPreference preference = getPreference();
      if (preference instanceof TimePreference) {
        final TimePreference timePreference = ((TimePreference) preference);
        // This allows the client to ignore the user value.
        if (timePreference.callChangeListener(calendar.getTimeInMillis())) {
          // Save the value
          timePreference.persistTime(calendar.getTimeInMillis());
        }
      }
    }
  }
}
