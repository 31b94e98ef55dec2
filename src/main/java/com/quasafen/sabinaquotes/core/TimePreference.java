/*
 * A dialog preference that stores a time as a long in milliseconds and offers OK and Cancel
 * buttons. TimeDialog provides its dialog, which uses the pref_time_dialog layout.
 */
package com.quasafen.sabinaquotes.core;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import com.quasafen.sabinaquotes.R;

public class TimePreference extends DialogPreference {

  public TimePreference(Context context, AttributeSet attrs) {
    super(context, attrs);

    setPositiveButtonText(context.getString(android.R.string.ok));
    setNegativeButtonText(context.getString(android.R.string.cancel));
  }

  /**
   * Exposes the protected persistLong so that TimeDialog can save the value.
   */
  public void persistTime(long time) {
    persistLong(time);
  }

  // Overridden to ensure that the time preference dialog has the correct layout.
  @Override
  public int getDialogLayoutResource() {
    return R.layout.pref_time_dialog;
  }
}
