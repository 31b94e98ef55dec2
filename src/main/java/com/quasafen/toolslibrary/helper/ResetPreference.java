/*
 * Declares a dialog preference with the platform's own OK and Cancel labels; the dialog itself is
 * supplied elsewhere.
 */
package com.quasafen.toolslibrary.helper;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

/**
 * A preference whose dialog (a ResetDialog, created by the settings fragment) resets app data.
 */
public class ResetPreference extends DialogPreference {

  public ResetPreference(Context context, AttributeSet attrs) {
    super(context, attrs);

    // Platform strings follow the device language without strings of the app's own.
    setPositiveButtonText(context.getString(android.R.string.ok));
    setNegativeButtonText(context.getString(android.R.string.cancel));
  }
}
