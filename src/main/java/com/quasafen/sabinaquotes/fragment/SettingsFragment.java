/*
 * Runs the notification settings screen. It loads the preference XML, tints the icons, keeps the
 * ringtone, time and vibration summaries in step with the stored values, and opens custom dialogs
 * for time and reset preferences. Ringtone and vibration handling depends on the stored flag
 * notifications_channel_exists. Without the flag, the system ringtone picker opens and its result
 * is saved here. With the flag on Android O and later, the app's notification channel settings
 * open instead. On return, the channel's sound and vibration are copied back into the preferences.
 * Request codes 1204 and 3006 tie each launched screen to onActivityResult.
 */
package com.quasafen.sabinaquotes.fragment;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.DateFormat;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import app.util.PrefsHelper;

import com.quasafen.sabinaquotes.R;
import com.quasafen.sabinaquotes.activity.SettingsActivity;
import com.quasafen.sabinaquotes.core.TimeDialog;
import com.quasafen.sabinaquotes.core.TimePreference;
import com.quasafen.sabinaquotes.service.AlarmServiceSabinaQuotes;
import com.quasafen.toolslibrary.activity.CommonToolsActivity;
import com.quasafen.toolslibrary.helper.ResetDialog;
import com.quasafen.toolslibrary.helper.ResetPreference;

import java.text.SimpleDateFormat;
import java.util.Objects;

public class SettingsFragment extends PreferenceFragmentCompat {

    /**
     * The base implementation only handles the library's own dialog preference types, so the
     * custom time and reset preferences get their dialogs here.
     */
    @Override
    public void onDisplayPreferenceDialog(Preference aPreference) {
        // Try if the preference is one of our custom Preferences
        PreferenceDialogFragmentCompat dialogFragment = null;
        if (aPreference instanceof TimePreference) {
            dialogFragment = TimeDialog.newInstance(aPreference.getKey());
        } else if (aPreference instanceof ResetPreference) {
            dialogFragment = ResetDialog.newInstance(aPreference.getKey());
        }

        // If it was one of our custom Preferences, show its dialog
        if (dialogFragment != null) {
            // The dialog finds its preference through the target fragment.
            // PreferenceFragmentCompat supports that lookup by key.
            dialogFragment.setTargetFragment(this, 0);
            dialogFragment.show(getParentFragmentManager(), "android.support.v7.preference.PreferenceFragment.DIALOG");
        }
        // Could not be handled here. Try with the super method.
        else {
            super.onDisplayPreferenceDialog(aPreference);
        }
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // Without a notification channel the ringtone is picked here
        if (!PrefsHelper.getBoolean(getActivity(), "notifications_channel_exists") && preference.getKey().equals("notifications_ringtone")) {
            // Launch notification sound picker.
            final Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            // The picker lists notification sounds, offers a Default entry and hides the Silent
            // entry.
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, Settings.System.DEFAULT_NOTIFICATION_URI);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, requireActivity().getString(R.string.pref_title_ringtone));

            // An empty stored value preselects the system default sound rather than parsing an
            // empty URI.
            String existingValue = PrefsHelper.getString(getActivity(), "notifications_ringtone");
            if (existingValue.length() == 0) {
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Settings.System.DEFAULT_NOTIFICATION_URI);
            } else {
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(existingValue));
            }

            // onActivityResult treats 1204 with a data intent as the picker's result when the
            // channel flag is off.
            startActivityForResult(intent, 1204);
            return true;
        } else if (PrefsHelper.getBoolean(getActivity(), "notifications_channel_exists") &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && (preference.getKey().equals("notifications_ringtone") || preference.getKey().equals("notifications_vibrate"))) {
            // With a notification channel, sound and vibration are set in the channel settings
            final Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
            // The channel settings screen needs both the package name and the channel id to open
            // the right channel.
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, requireActivity().getPackageName());
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, AlarmServiceSabinaQuotes.getChannelId());
            // The request code records which preference was tapped, 1204 for ringtone and 3006 for
            // vibration. onActivityResult re-reads both settings from the channel for either code.
            startActivityForResult(intent, (preference.getKey().equals("notifications_ringtone") ? 1204 : 3006));
            return true;
        } else {
            // Any other preference goes to the default handling. So do ringtone and vibration when
            // the channel flag is set on a release before O.
            return super.onPreferenceTreeClick(preference);
        }
    }

    /**
     * Stores the ringtone, or the default notification sound if none is given,
     * and updates the summary of the Ringtone preference.
     */
    public final void saveRingtone(String newValue) {
        final String value = newValue != null ? newValue : Settings.System.DEFAULT_NOTIFICATION_URI.toString();
        PrefsHelper.putString(getActivity(), "notifications_ringtone", value);
        Preference preference = findPreference("notifications_ringtone");
        // findPreference may return null; this turns that into an immediate NullPointerException
        // rather than a later one inside updateRingtoneSummary.
        Objects.requireNonNull(preference);
        updateRingtoneSummary(preference, value);
    }

    @Override
    public void onCreatePreferences(Bundle aSavedInstanceState, String aRootKey) {
        // The hierarchy must be loaded first, because every findPreference below searches it.
        setPreferencesFromResource(R.xml.preferences, aRootKey);

        final FragmentActivity activity = requireActivity();

        // Each of the five notification preference icons is tinted with the accent color in the
        // same way.
        final Drawable drawableEnable = ContextCompat.getDrawable(activity, R.drawable.ic_notifications_active);
        final Preference enable = findPreference("notifications_enable");
        CommonToolsActivity.tintPreferenceIcon(activity, drawableEnable, enable, R.color.accent_color);

        final Drawable drawableRingtone = ContextCompat.getDrawable(activity, R.drawable.ic_music_note);
        final Preference ringtone = findPreference("notifications_ringtone");
        CommonToolsActivity.tintPreferenceIcon(activity, drawableRingtone, ringtone, R.color.accent_color);

        final Drawable drawableVibration = ContextCompat.getDrawable(activity, R.drawable.ic_vibration);
        final Preference vibrate = findPreference("notifications_vibrate");
        CommonToolsActivity.tintPreferenceIcon(activity, drawableVibration, vibrate, R.color.accent_color);

        final Drawable drawableFrequency = ContextCompat.getDrawable(activity, R.drawable.ic_restore);
        final Preference frequency = findPreference("notifications_frequency");
        CommonToolsActivity.tintPreferenceIcon(activity, drawableFrequency, frequency, R.color.accent_color);

        final Drawable drawableTime = ContextCompat.getDrawable(activity, R.drawable.ic_access_time);
        final Preference time = findPreference("notifications_time");
        CommonToolsActivity.tintPreferenceIcon(activity, drawableTime, time, R.color.accent_color);

        // Without a stored ringtone, the default notification sound is used
        if (PrefsHelper.getString(activity, "notifications_ringtone").equals("")) {
            PrefsHelper.putString(activity, "notifications_ringtone", Settings.System.DEFAULT_NOTIFICATION_URI.toString());
        }

        // Listening to changes to Ringtone
        final Preference ringtoneSetting = findPreference("notifications_ringtone");
        // Each of these listeners returns true, so the library accepts every new value. For the
        // time preference, that is what lets TimeDialog persist the chosen time.
        ringtoneSetting.setOnPreferenceChangeListener((preference, newValue) -> onRingtoneChanged(preference, newValue));

        // Listening to time changes
        final Preference timeSetting = findPreference("notifications_time");
        timeSetting.setOnPreferenceChangeListener((preference, newValue) -> onTimeChanged(preference, newValue));

        // Listening to Vibrate settings.
        final Preference vibrateSetting = findPreference("notifications_vibrate");
        vibrateSetting.setOnPreferenceChangeListener((preference, newValue) -> onVibrateChanged(preference, newValue));

        // Setting the default summaries
        updateRingtoneSummary(ringtoneSetting, PrefsHelper.getString(getActivity(), "notifications_ringtone"));
        // The default time from SettingsActivity is the fallback here, the same default that
        // TimeDialog falls back to.
        updateTimeSummary(timeSetting, PrefsHelper.getLongWithDefault(getActivity(), "notifications_time", SettingsActivity.getDefaultTime(requireActivity())));
    }

    /**
     * Change values arrive as Object, so each handler casts to its preference's value type: String
     * for the ringtone, Long for the time and Boolean for the vibrate switch.
     */
    private boolean onRingtoneChanged(Preference aPreference, Object aNewValue) {
        updateRingtoneSummary(aPreference, (String) aNewValue);
        return true;
    }

    private boolean onTimeChanged(Preference aPreference, Object aNewValue) {
        // TimeDialog passes a long, which arrives boxed as Long and so matches this cast.
        updateTimeSummary(aPreference, (Long) aNewValue);
        return true;
    }

    private boolean onVibrateChanged(Preference aPreference, Object aNewValue) {
        updateVibrateState(aPreference, (Boolean) aNewValue);
        return true;
    }

    public final void updateRingtoneSummary(Preference aPreference, String aRingtoneUri) {
        // The URI string is resolved to a Ringtone only to read its display title; nothing is
        // played.
        final Uri ringtoneUri = Uri.parse(aRingtoneUri);
        final Ringtone ringtone = RingtoneManager.getRingtone(aPreference.getContext(), ringtoneUri);
        String ringtoneTitle = ringtone.getTitle(aPreference.getContext());
        aPreference.setSummary(ringtoneTitle);
    }

    public final void updateTimeSummary(Preference aPreference, Long aTime) {
        // The format follows the device locale and its 12/24-hour setting, and only the time of
        // day of the millis is shown, for example 07:30 or 7:30 AM.
        final SimpleDateFormat dateFormat = (SimpleDateFormat) DateFormat.getTimeFormat(aPreference.getContext());
        aPreference.setSummary(dateFormat.format(aTime));
    }

    public final void updateVibrateState(Preference aPreference, boolean aNewValue) {
        // Writing the value directly lets onActivityResult store the channel's vibration setting,
        // since that path raises no change event. setChecked then updates the switch on screen.
        PrefsHelper.putBoolean(getActivity(), "notifications_vibrate", aNewValue);
        final SwitchPreference vibrate = (SwitchPreference) aPreference;
        vibrate.setChecked(aNewValue);
    }

    /**
     * Called when an activity launched here (the ringtone picker or the
     * notification channel settings) exits.
     */
    @Override
    public void onActivityResult(final int aRequestCode, final int aResultCode, final Intent aData) {
        // Either request code triggers a full re-read of the channel, since sound and vibration
        // are edited on the same system screen.
        if (PrefsHelper.getBoolean(getActivity(), "notifications_channel_exists") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && (aRequestCode == 1204 || aRequestCode == 3006)) {
            final NotificationManager notificationManager = (NotificationManager) requireActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            final NotificationChannel channel = notificationManager.getNotificationChannel(AlarmServiceSabinaQuotes.getChannelId());
            // getNotificationChannel returns null when no channel has this id. In that case
            // nothing is copied back, and the super call is skipped as well.
            if (channel != null) {
                final Uri ringtone = channel.getSound();
                // A channel without a sound gives null here, which saveRingtone stores as the
                // default notification URI.
                saveRingtone(ringtone != null ? ringtone.toString() : null);

                // showing the new vibration settings if the user has changed the channel settings.
                updateVibrateState(findPreference("notifications_vibrate"), channel.shouldVibrate());
            }
        } else if (aRequestCode == 1204 && aData != null) {
            // Result of the ringtone picker
            Uri ringtone = aData.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // This path is reached only when the channel branch did not apply and the data intent
            // is not null. A null data intent falls through to the super call.
            saveRingtone(ringtone.toString());
        } else {
            super.onActivityResult(aRequestCode, aResultCode, aData);
        }
    }
}
