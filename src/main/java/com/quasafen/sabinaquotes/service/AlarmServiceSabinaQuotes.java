/*
 * Turns each piece of work enqueued from a broadcast into one notification that opens
 * MainActivity, styled by the stored ringtone and vibration preferences. onHandleWork reads those
 * preferences. On Android 8.0 and later it first builds the channel through createChannel, then
 * posts the notification under id 1. createChannel and deleteChannel share CHANNEL_ID and keep the
 * notifications_channel_exists preference in step with the channel.
 */
package com.quasafen.sabinaquotes.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.util.PrefsHelper;

import com.quasafen.sabinaquotes.R;
import com.quasafen.sabinaquotes.activity.MainActivity;

public class AlarmServiceSabinaQuotes extends JobIntentService {

	private static final String CHANNEL_ID = "SabinaQuotesChannel";

	/**
	 * Enqueues the service work
	 * @param intent
	 * received in the ReceiverSabinaQuotes BroadcastReceiver
	 */

	public static void enqueueAlarm(Context context, Intent intent) {
		// JobIntentService needs one job id per service class, so every enqueued alarm uses 1 and
		// they are handled one after another by onHandleWork.
		enqueueWork(context, AlarmServiceSabinaQuotes.class, 1, intent);
	}

	/**
	 * Needs API 26, where channels exist; on those versions the channel's sound, vibration and
	 * importance win over the values set on the builder in onHandleWork.
	 */
	public final void createChannel(NotificationManager notificationManager,
			Uri alarmSound, Boolean isVibrating) {
		String channelName = getString(R.string.app_name);
		String channelDescription = getString(R.string.notification_message);
		// Once a channel exists, creating it again only updates name and description, so a changed
		// ringtone or vibration preference takes effect only after deleteChannel.
		NotificationChannel notificationChannel =
				new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);

		notificationChannel.setDescription(channelDescription);
		notificationChannel.enableVibration(isVibrating);

		AudioAttributes audioAttributes = new AudioAttributes.Builder()
				.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
				.setUsage(AudioAttributes.USAGE_NOTIFICATION)
				.build();

		notificationChannel.setSound(alarmSound, audioAttributes);
		notificationChannel.enableLights(true);
		notificationChannel.setLightColor(Color.WHITE);
		notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
		if (notificationManager != null) { notificationManager.createNotificationChannel(notificationChannel); }

		PrefsHelper.putBoolean(getApplicationContext(), "notifications_channel_exists", true);
	}

	/**
	 * Returns true only when the system no longer reports a channel under CHANNEL_ID; needs API 26
	 * like createChannel.
	 */
	public final boolean deleteChannel() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.deleteNotificationChannel(CHANNEL_ID);
		PrefsHelper.putBoolean(getApplicationContext(), "notifications_channel_exists", false);
		return notificationManager.getNotificationChannel(CHANNEL_ID) == null;
	}

	/**
	 * Runs on the job's background thread; the incoming intent's contents are never read, so every
	 * alarm yields the same notification.
	 */
	@Override public void onHandleWork(Intent intent) {
		Context applicationContext = getApplicationContext();
		Intent notificationIntent = new Intent(this, MainActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every notification reuse one PendingIntent
		// for MainActivity.
		PendingIntent pendingIntent = PendingIntent.getActivity(applicationContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Uri ringtone = Uri.parse(PrefsHelper.getString(applicationContext, "notifications_ringtone"));

		boolean isVibrating = PrefsHelper.getBoolean(applicationContext, "notifications_vibrate");
		int icon = R.drawable.ic_notification;
		// Before Android 8.0 these flags choose the alerts, e.g. with vibration on the result is
		// DEFAULT_LIGHTS | DEFAULT_VIBRATE.
		int defaults = Notification.DEFAULT_LIGHTS;

		if (isVibrating)
			defaults = defaults | Notification.DEFAULT_VIBRATE;

		NotificationManager notificationManager = (NotificationManager) applicationContext.getSystemService(NOTIFICATION_SERVICE);

		// On Android 8.0 and later a notification posted to a channel that does not exist is not
		// shown, so the channel is created before notify.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			createChannel(notificationManager, ringtone, isVibrating); //API 26 Oreo

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(applicationContext, CHANNEL_ID);

		notificationBuilder.setContentTitle(getString(R.string.app_name))
				.setContentText(getString(R.string.notification_message))
				.setContentIntent(pendingIntent)
				.setShowWhen(true)
				.setAutoCancel(true)
				.setSound(ringtone)
				.setLights(Color.WHITE, 300, 100)
				.setDefaults(defaults)
				.setSmallIcon(icon)
				.setTicker(getString(R.string.app_name))
				.setOnlyAlertOnce(true);

		// Priority only matters through Android 7.1; newer versions take it from the channel
		// importance.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1)
			notificationBuilder.setPriority(Notification.PRIORITY_DEFAULT); //API 25 NMR1

		notificationBuilder.setCategory(Notification.CATEGORY_RECOMMENDATION)
				.setColor(ContextCompat.getColor(applicationContext, R.color.primary_color));

		// The fixed id 1 replaces any notification still showing, and setOnlyAlertOnce keeps that
		// replacement silent.
		if (notificationManager != null)
			notificationManager.notify(1, notificationBuilder.build());
	}

	@Override
	public boolean onStopCurrentWork() {
		// Returning true asks the system to reschedule the stopped work; on Android 8.0 and later
		// that happens only when the channel was deleted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) //API 26
			return deleteChannel();

		return true;
	}
	public static String getChannelId() { return CHANNEL_ID; }
}
