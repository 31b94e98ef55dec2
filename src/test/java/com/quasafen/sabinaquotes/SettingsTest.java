/*
 * Robolectric tests drive the settings screen, reached from the main activity's drawer, and the
 * alarm, receiver and job path that posts the quote notification. Each test reads and writes
 * stored settings through PrefsHelper and checks them against the shadow alarm, notification and
 * job services. openSettings fills the activity and settings fields, and click and shownDialog
 * need them, so it must run first in any test that uses those helpers. postNotification stands in
 * for the system: it schedules the alarm, fires it, and then runs the work the receiver enqueued.
 */
package com.quasafen.sabinaquotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.format.DateFormat;

import androidx.core.app.JobIntentService;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;

import app.util.PrefsHelper;

import com.google.android.material.navigation.NavigationView;
import com.quasafen.sabinaquotes.activity.MainActivity;
import com.quasafen.sabinaquotes.activity.SettingsActivity;
import com.quasafen.sabinaquotes.core.TimeDialog;
import com.quasafen.sabinaquotes.fragment.SettingsFragment;
import com.quasafen.sabinaquotes.service.AlarmServiceSabinaQuotes;
import com.quasafen.sabinaquotes.service.ReceiverSabinaQuotes;
import com.quasafen.toolslibrary.activity.CommonToolsActivity;

import java.io.File;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * JUnit creates a new instance for each test method, so the application and its alarm shadow
     * are fetched again for every test.
     */
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * The shadow records alarms instead of handing them to the system, so tests can read them, pop
     * them and fire them by hand.
     */
    final ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
    /**
     * Both stay null until openSettings runs.
     */
    SettingsActivity activity;
    SettingsFragment settings;

    /** Every sound the app names plays as a one-second clip; work is enqueued to this test's scheduler. */
    @Before
    public void setUp() {
        // JobIntentService keeps its enqueuers in a static map keyed by component, and that map
        // outlives a test. Without clearing it, an enqueuer built under an earlier test's
        // application would be reused.
        AppStart.clearStaticMap(JobIntentService.class, "sClassWorkEnqueuer");
        // A preparation delay of 0 lets a prepared sound finish at once instead of waiting on the
        // looper.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Opens Settings from MainActivity's drawer. */
    void openSettings() {
        // Tapping the drawer item makes MainActivity start SettingsActivity. Robolectric only
        // records that intent, so the next line takes it and builds the activity by hand.
        // getNextStartedActivity consumes the intent, and it gives null if the drawer started
        // nothing.
        MainActivity main = AppStart.launch().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.item_settings, 0);
        activity = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The cast fails if the container holds any other fragment.
        settings = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container_settings);
    }

    /**
     * Idling the main looper runs whatever the click posted, such as a dialog or a fragment
     * transaction, before the caller asserts anything. An unknown key makes findPreference return
     * null, and performClick then throws.
     */
    Preference click(String key) {
        Preference preference = settings.findPreference(key);
        preference.performClick();
        ShadowLooper.idleMainLooper();
        return preference;
    }

    /**
     * androidx PreferenceFragmentCompat adds its preference dialogs under this tag. The method
     * gives null when no dialog is showing.
     */
    PreferenceDialogFragmentCompat shownDialog() {
        return (PreferenceDialogFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentByTag("android.support.v7.preference.PreferenceFragment.DIALOG");
    }

    /**
     * Expected summaries come from RingtoneManager rather than a fixed string, so they match
     * whatever title the ringtone reports.
     */
    String ringtoneTitle(String uri) {
        return RingtoneManager.getRingtone(context, Uri.parse(uri)).getTitle(context);
    }

    long defaultTime() {
        return SettingsActivity.getDefaultTime(context);
    }

    @Test
    public void settingsShowEachPreferenceWithItsSummary() {
        openSettings();
        // A missing key makes findPreference return null, so getKey throws and the test fails.
        for (String key : new String[]{"notifications_enable", "notifications_vibrate", "remove_images", "factory_reset"})
            assertEquals(key, settings.findPreference(key).getKey());
        // With nothing picked, the ringtone summary is the title of the system default
        // notification sound.
        assertEquals(ringtoneTitle(Settings.System.DEFAULT_NOTIFICATION_URI.toString()),
                settings.findPreference("notifications_ringtone").getSummary());
        ListPreference frequency = settings.findPreference("notifications_frequency");
        assertEquals(String.valueOf(AlarmManager.INTERVAL_DAY), frequency.getValue());
        // Index 1 of the entry values is the half-day choice, while the default value is one day.
        assertEquals(String.valueOf(AlarmManager.INTERVAL_HALF_DAY), frequency.getEntryValues()[1]);
        assertEquals(DateFormat.getTimeFormat(context).format(defaultTime()),
                settings.findPreference("notifications_time").getSummary());
    }

    @Test
    public void notificationsSwitchSchedulesAndCancelsTheAlarm() {
        openSettings();
        // A first click leaves no alarm scheduled. The second click, after the stored time is
        // moved an hour into the past, schedules one.
        click("notifications_enable");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        long past = System.currentTimeMillis() - 3600_000;
        PrefsHelper.putLong(context, "notifications_time", past);
        click("notifications_enable");
        // getNextScheduledAlarm removes the alarm from the shadow's list, so any later alarm seen
        // there was scheduled afresh.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // A past start time is pushed forward by one interval. For example, stored time T is an
        // hour ago, so the trigger is T plus 24 hours, and that new trigger is also written back
        // to the stored time.
        assertEquals(past + AlarmManager.INTERVAL_DAY, alarm.getTriggerAtMs());
        assertEquals(alarm.getTriggerAtMs(), PrefsHelper.getLong(context, "notifications_time"));
        assertEquals(ReceiverSabinaQuotes.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        ((ListPreference) settings.findPreference("notifications_frequency")).setValue(String.valueOf(AlarmManager.INTERVAL_HALF_DAY));
        // peek leaves the half-day alarm in place so that the final click can be shown to remove
        // it.
        assertEquals(AlarmManager.INTERVAL_HALF_DAY, alarms.peekNextScheduledAlarm().getIntervalMs());
        // With the cached manager cleared, the third click, which turns notifications off, must
        // still reach the system alarm. An empty list proves the half-day alarm was cancelled.
        SettingsActivity.alarmManager = null; // as after the process restarted
        click("notifications_enable");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void timeDialogShowsAndStoresThePickedTime() {
        openSettings();
        Preference time = click("notifications_time");
        TimeDialog dialog = (TimeDialog) shownDialog();
        // Only hour and minute are compared, because the date part of the stored time depends on
        // when the test runs.
        Calendar shown = Calendar.getInstance();
        shown.setTimeInMillis(defaultTime());
        assertEquals(shown.get(Calendar.HOUR_OF_DAY), (int) dialog.picker.getHour());
        assertEquals(shown.get(Calendar.MINUTE), (int) dialog.picker.getMinute());

        dialog.picker.setHour(7);
        dialog.picker.setMinute(45);
        MainActivityTest.press(dialog.getDialog(), DialogInterface.BUTTON_POSITIVE);
        Calendar stored = Calendar.getInstance();
        stored.setTimeInMillis(PrefsHelper.getLong(context, "notifications_time"));
        assertEquals(7, stored.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, stored.get(Calendar.MINUTE));
        assertEquals(DateFormat.getTimeFormat(context).format(stored.getTimeInMillis()), time.getSummary());
        assertEquals(stored.getTimeInMillis(), alarms.getNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void ringtoneIsPickedHereUntilTheChannelExists() {
        openSettings();
        Preference ringtone = click("notifications_ringtone");
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        // The channel does not exist yet because nothing has been posted. So the click opens the
        // system ringtone picker, starting from the default notification sound.
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, picker.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));

        Uri picked = Uri.parse("content://media/internal/audio/media/7");
        // The picked URI comes back as a result, and it must be stored as a string and shown as
        // the summary.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));
        assertEquals(picked.toString(), PrefsHelper.getString(context, "notifications_ringtone"));
        assertEquals(ringtoneTitle(picked.toString()), ringtone.getSummary());
    }

    @Test
    public void withTheChannelSoundAndVibrationAreReadBackFromIt() {
        openSettings();
        // Posting once creates the notification channel, and from then on both sound preferences
        // defer to it.
        postNotification();
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        NotificationChannel channel = manager.getNotificationChannel(AlarmServiceSabinaQuotes.getChannelId());
        Uri sound = Uri.parse("content://media/internal/audio/media/9");
        channel.setSound(sound, null);
        channel.enableVibration(true);
        // Registering the changed channel again under the same id stands in for the user editing
        // it in system settings.
        manager.createNotificationChannel(channel);

        for (String key : new String[]{"notifications_ringtone", "notifications_vibrate"}) {
            click(key);
            Intent channelSettings = shadowOf(activity).getNextStartedActivity();
            assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, channelSettings.getAction());
            assertEquals(AlarmServiceSabinaQuotes.getChannelId(), channelSettings.getStringExtra(Settings.EXTRA_CHANNEL_ID));
            // Vibration is stored as false before the result arrives, so the true read at the end
            // can only come from the channel. A canceled result shows that the read-back ignores
            // the result code.
            PrefsHelper.putBoolean(context, "notifications_vibrate", false);
            shadowOf(activity).receiveResult(channelSettings, Activity.RESULT_CANCELED, null);
            assertEquals(sound.toString(), PrefsHelper.getString(context, "notifications_ringtone"));
            assertTrue(PrefsHelper.getBoolean(context, "notifications_vibrate"));
        }
    }

    @Test
    public void resetDialogsDeleteImagesAndFactoryResetAlsoSettings() throws Exception {
        AppStart.grantWrite();
        openSettings();
        // One image sits in the pictures folder and one in the app's external files folder.
        // Removing images must delete both.
        File favourite = HistoryTest.image(CommonToolsActivity.getPicturesFile(HistoryTest.APP), "q01");
        File recent = HistoryTest.image(CommonToolsActivity.getExternalFile(context.getPackageName()), "q02");

        click("remove_images");
        MainActivityTest.press(shownDialog().getDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(favourite.exists() && recent.exists());

        click("remove_images");
        MainActivityTest.press(shownDialog().getDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(favourite.exists() || recent.exists());
        // Removing images leaves the other settings alone: the launch count from opening the app
        // stays above zero.
        assertTrue(PrefsHelper.getInt(context, "launches") > 0);

        click("factory_reset");
        MainActivityTest.press(shownDialog().getDialog(), DialogInterface.BUTTON_POSITIVE);
        // Factory reset also clears settings, so the launch count drops to 0.
        assertEquals(0, PrefsHelper.getInt(context, "launches"));
    }

    /** Delivers the alarm as the system does and runs the work that the receiver enqueues. */
    void postNotification() {
        SettingsActivity.scheduleNotifications(context);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Idling delivers the fired alarm's broadcast to the receiver.
        ShadowLooper.idleMainLooper();
        // Robolectric's JobScheduler only records pending jobs, so when the receiver has enqueued
        // job 1, its work is run here directly. When no job is pending, nothing is posted.
        if (context.getSystemService(JobScheduler.class).getPendingJob(1) != null)
            Robolectric.buildService(AlarmServiceSabinaQuotes.class).create().get().onHandleWork(new Intent());
    }

    @Test
    public void alarmPostsOneNotificationThatOpensTheApp() {
        // These are stored before the first post, so the channel must be created with this sound
        // and with vibration on.
        PrefsHelper.putString(context, "notifications_ringtone", "content://media/internal/audio/media/3");
        PrefsHelper.putBoolean(context, "notifications_vibrate", true);
        postNotification();
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // Exactly one notification is expected from one alarm.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        assertEquals(context.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(context.getString(R.string.notification_message), notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_notification, notification.getSmallIcon().getResId());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        NotificationChannel channel = manager.getNotificationChannel(AlarmServiceSabinaQuotes.getChannelId());
        assertEquals(Uri.parse("content://media/internal/audio/media/3"), channel.getSound());
        assertTrue(channel.shouldVibrate());
    }

    @Test
    public void alarmPostsNothingWhenNotificationsAreOff() {
        PrefsHelper.putBoolean(context, "notifications_enable", false);
        postNotification();
        // With notifications off, the receiver enqueues no job, so postNotification skips the
        // service as well.
        assertNull(context.getSystemService(JobScheduler.class).getPendingJob(1));
        assertTrue(shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void bootSchedulesTheAlarmAgainInsteadOfPosting() {
        // Only the boot broadcast schedules here. The alarm must fire at the stored time, and no
        // job may be enqueued, so no notification is posted on boot.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertEquals(PrefsHelper.getLong(context, "notifications_time"), alarms.getNextScheduledAlarm().getTriggerAtMs());
        assertNull(context.getSystemService(JobScheduler.class).getPendingJob(1));
    }
}
