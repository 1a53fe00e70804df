/*
 * On any broadcast it receives, schedules MainService to start one minute later by an alarm,
 * tagging the start intent with ACTION_BOOT so the service runs its boot-time work.
 */
package com.valdaza.roottools.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;

public class BootReceiver extends BroadcastReceiver {
	static final String ACTION_BOOT = "com.valdaza.roottools.intent.action.BOOT";

	@Override
	public void onReceive(Context context, Intent intent) {
		PreferenceManager.getDefaultSharedPreferences(context);

		// Start the service one minute after boot
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent startServiceD = new Intent(context, MainService.class);
		startServiceD.setAction(ACTION_BOOT);
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, startServiceD, PendingIntent.FLAG_UPDATE_CURRENT);
		// Elapsed realtime counts from boot, and the wakeup type wakes the device; setting an
		// alarm for the same pending intent replaces any earlier one.
		alarms.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 60 * 1000, pendingIntent);
	}
}
