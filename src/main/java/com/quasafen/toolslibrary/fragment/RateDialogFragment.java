/*
 * Shows a three-button dialog asking for a rating and records a refusal in the default
 * preferences. showRateDialog checks the stored flag first, so once "rate" or "no" has been chosen
 * no later call shows the dialog. The style and app name travel in the fragment arguments, which
 * are read back when the dialog is built.
 */
package com.quasafen.toolslibrary.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.util.PrefsHelper;

import com.quasafen.sabinaquotes.R;

/**
 * Asks the user to rate the app. "Rate" opens the store page and, like "no", stops later prompts;
 * "later" only closes the dialog.
 */
public class RateDialogFragment extends DialogFragment {

  /**
   * This key shares the default preferences file with the rest of the app, so clearPreferences
   * turns prompts back on.
   */
  public static final String DISABLED_KEY = "rate_dialog_disabled";

  public static void showRateDialog(Activity activity, FragmentManager fragmentManager, int style, String appName) {
    // Returns without doing anything once the flag is set; an absent flag reads as false, so the
    // dialog shows.
    if (PrefsHelper.getBoolean(activity, DISABLED_KEY)) return;

    final RateDialogFragment fragment = new RateDialogFragment();
    // Storing the values as arguments, not fields, lets a recreated fragment rebuild the same
    // dialog.
    final Bundle bundle = new Bundle(2);
    bundle.putInt("style", style);
    bundle.putString("app_name", appName);
    fragment.setArguments(bundle);
    fragment.show(fragmentManager, "rate_dialog");
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final Bundle args = requireArguments();
    final String appName = args.getString("app_name");
    // The stored style is passed as the dialog theme.
    return new AlertDialog.Builder(requireActivity(), args.getInt("style"))
            .setTitle(appName)
            .setMessage(String.format(getString(R.string.rate_text_like), appName))
            .setPositiveButton(R.string.rate, (dialog, which) -> rate())
            .setNegativeButton(R.string.no, (dialog, which) -> disable())
            .setNeutralButton(R.string.later, null)
            .create();
  }

  private void rate() {
    // The flag is set before the store page is opened, so prompts stay off even if startActivity
    // throws.
    disable();
    startActivity(new Intent(Intent.ACTION_VIEW,
            Uri.parse(getString(R.string.googleplay_url) + requireActivity().getPackageName())));
  }

  private void disable() {
    PrefsHelper.putBoolean(requireActivity(), DISABLED_KEY, true);
  }
}
