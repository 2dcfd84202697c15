/*
 * Schedules or cancels repeating runs of UpdateService based on the update frequency stored in
 * Settings2. The receiver simply reruns that scheduling whenever it gets a broadcast.
 */
package com.eldezo.bf3stats2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.eldezo.bf3stats2.cache.Settings2;

public class AlarmRegister extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		scheduleAlarm(context);
	}

	public static void scheduleAlarm(Context context) {
		int freq = new Settings2(context).getUpdateFrequency();
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The same request code and intent always yield a matching PendingIntent, so cancel and
		// setInexactRepeating act on one alarm, and each new schedule replaces the old one.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, new Intent(context, UpdateService.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		// a frequency of 0 disables the updates
		if (freq == 0) {
			alarms.cancel(pendingIntent);
		} else {
			// The first run comes one interval from now; freq counts milliseconds, so 3600000
			// gives roughly hourly runs, and ELAPSED_REALTIME does not wake the device.
			alarms.setInexactRepeating(
					AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + freq, freq, pendingIntent);
		}

		Log.d("BF3STATS", "Alarm registered, freq=" + freq);
	}
}
