/*
 * Hosts SettingsFragment and turns notification preference changes into a repeating broadcast
 * alarm aimed at ReceiverSabinaQuotes, or cancels it. scheduleNotifications reads the frequency
 * and time from the default SharedPreferences, moves a past time forward one day, stores it back
 * and sets an inexact repeating RTC alarm. The listener is registered in onStart and removed in
 * onStop, so changes are acted on only while this screen is started. preferences and alarmManager
 * are static so that the static scheduler can also run without an instance.
 */
package com.quasafen.sabinaquotes.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import app.util.PrefsHelper;

import com.quasafen.sabinaquotes.R;
import com.quasafen.sabinaquotes.fragment.SettingsFragment;
import com.quasafen.sabinaquotes.service.ReceiverSabinaQuotes;

import java.util.Calendar;
import java.util.Objects;

public class SettingsActivity extends MyActivity {

    /**
     * Static: set in onCreate, and filled in by scheduleNotifications if still null, so scheduling
     * works without this activity.
     */
    public static SharedPreferences preferences;
    public static AlarmManager alarmManager;

    /**
     * Parses an H:mm resource onto today's date; a value of 21:05 gives today at 21:05, with
     * seconds and milliseconds kept from the current time. A value without a colon throws from
     * substring.
     */
    public static Long getDefaultTime(final Context context) {
        final String defaultTime = context.getString(R.string.default_time);
        Calendar aux = Calendar.getInstance();

        aux.set(Calendar.HOUR_OF_DAY, Integer.parseInt(defaultTime.substring(0, defaultTime.indexOf(":"))));
        aux.set(Calendar.MINUTE, Integer.parseInt(defaultTime.substring(defaultTime.indexOf(":") + 1)));

        return aux.getTimeInMillis();
    }

    /**
     * Kept in a field so that the same instance is unregistered in onStop; SharedPreferences holds
     * listeners weakly, so the field also keeps this one alive.
     */
    public SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    /**
     * Frequency and time changes reschedule whether or not notifications_enable is on. A clear()
     * reports a null key.
     */
    private void onPreferenceChanged(SharedPreferences sharedPreferences,
                                     String key) {
        // Calling equals on the constant keeps a null key from throwing.
        if ("notifications_enable".equals(key)) {
            if (sharedPreferences.getBoolean(key, false)) {
                // Schedule a notification.
                scheduleNotifications(getApplicationContext());
            } else {
                // Cancel a notification.
                cancelNotifications(getApplicationContext());
            }
        }

        if ("notifications_frequency".equals(key)) {
            // Reschedule a notification with new frequency.
            scheduleNotifications(getApplicationContext());
        }

        if ("notifications_time".equals(key)) {
            // Reschedule a notification with new time.
            scheduleNotifications(getApplicationContext());
        }
    }

    public static void scheduleNotifications(final Context context) {
        alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);

        // The request code and target class match cancelNotifications, so cancel finds this same
        // PendingIntent, and FLAG_UPDATE_CURRENT reuses any existing one.
        final PendingIntent broadcast = PendingIntent.getBroadcast(context, 9876, new Intent(context, ReceiverSabinaQuotes.class), PendingIntent.FLAG_UPDATE_CURRENT);

        preferences = preferences == null ? PreferenceManager.getDefaultSharedPreferences(context) : preferences;
        // The frequency is stored as a string of milliseconds and defaults to one day; a value
        // that isn't a long throws NumberFormatException.
        final String freq = preferences.getString("notifications_frequency", String.valueOf(AlarmManager.INTERVAL_DAY));
        Objects.requireNonNull(freq);
        final long frequency = Long.parseLong(freq);
        long time = PrefsHelper.getLongWithDefault(context, "notifications_time", getDefaultTime(context));
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // Only one day is added: with a stored 08:00 today and now 09:00, the alarm goes to 08:00
        // tomorrow.
        long alarmTime = time <= currentTime ? time + AlarmManager.INTERVAL_DAY : time;
        // Written back so the next scheduling call starts from the advanced time.
        PrefsHelper.putLong(context, "notifications_time", alarmTime);

        // RTC does not wake the device, and the inexact repeat lets the system batch deliveries.
        alarmManager.setInexactRepeating(AlarmManager.RTC, alarmTime, frequency, broadcast);

    }

    public final void cancelNotifications(final Context context) {
        final PendingIntent broadcast = PendingIntent.getBroadcast(context, 9876, new Intent(context, ReceiverSabinaQuotes.class), PendingIntent.FLAG_UPDATE_CURRENT);

        // Fetched here too: an alarm scheduled before the process restarted must still be cancelled.
        alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        alarmManager.cancel(broadcast);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);
        // On recreation the FragmentManager restores the fragment itself, so adding it only on
        // first creation avoids a duplicate.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.container_settings, new SettingsFragment());
            transaction.commit();
        }
        setupToolbar();

        // Replaces any value that scheduleNotifications stored earlier with this activity's
        // default preferences.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferenceListener = this::onPreferenceChanged;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with onStop, so changes made while another screen is in front are not acted on
        // here.
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }
}
