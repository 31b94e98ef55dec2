/*
 * Runs the reset that a ResetPreference stands for once the user confirms. The preference key
 * travels as the "key" argument, which the base dialog class uses to find its preference; on OK
 * that key, the app name and the package name go to CommonToolsActivity.resetData.
 */
package com.quasafen.toolslibrary.helper;

import android.content.Context;
import android.os.Bundle;

import androidx.preference.PreferenceDialogFragmentCompat;

import com.quasafen.sabinaquotes.R;
import com.quasafen.toolslibrary.activity.CommonToolsActivity;

/**
 * Dialog for a ResetPreference: on OK, resets the data that the preference's key names
 * ("remove_images" or "factory_reset").
 */
public class ResetDialog extends PreferenceDialogFragmentCompat {

  public static ResetDialog newInstance(String key) {
    final ResetDialog fragment = new ResetDialog();
    final Bundle bundle = new Bundle(1);
    // "key" is the argument name that PreferenceDialogFragmentCompat reads to find its preference,
    // so getPreference works only when this is set.
    bundle.putString("key", key);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public void onDialogClosed(boolean positiveResult) {
    // Cancel, back or an outside tap give false, so nothing is reset.
    if (positiveResult) {
      final Context context = requireContext();
      // The tests show that the app name names the folder under Pictures and the package name
      // names the external folder.
      CommonToolsActivity.resetData(context, getPreference().getKey(),
              context.getString(R.string.app_name), context.getPackageName());
    }
  }
}
