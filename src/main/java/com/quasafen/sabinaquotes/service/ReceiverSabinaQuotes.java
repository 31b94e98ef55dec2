/*
 * Gates each received broadcast on the notifications_enable preference, which counts as on until
 * it is set. After a boot it hands off to SettingsActivity.scheduleNotifications; any other
 * broadcast is queued as work for AlarmServiceSabinaQuotes.
 */
package com.quasafen.sabinaquotes.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.PrefsHelper;

import com.quasafen.sabinaquotes.activity.SettingsActivity;

public class ReceiverSabinaQuotes extends BroadcastReceiver {

	/**
	 * Receiver that calls the JobService through the enqueueAlarm method
	 */

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean areNotificationsActive = PrefsHelper.getBooleanWithDefault(context, "notifications_enable", true);

		if (areNotificationsActive) {
			if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
				SettingsActivity.scheduleNotifications(context);
			else
				AlarmServiceSabinaQuotes.enqueueAlarm(context, intent);
		}
	}
}
