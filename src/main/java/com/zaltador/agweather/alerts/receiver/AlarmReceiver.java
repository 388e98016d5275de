/*
 * Reacts to the alarm broadcast by logging and passing work to AlertsCollectorService through
 * WakeUpIntentService.sendWakefulWork, which takes a partial wake lock before starting the service
 * so the device stays awake until that work finishes.
 */
package com.zaltador.agweather.alerts.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.soldafen.library.AndroidLog;
import com.zaltador.agweather.alerts.service.AlertsCollectorService;
import com.zaltador.agweather.alerts.service.WakeUpIntentService;

public class AlarmReceiver extends BroadcastReceiver {
	
	private static final String TAG = "AlarmReceiver";
	

	@Override
	public void onReceive(Context context, Intent intent) {
		AndroidLog.d(TAG, "AlarmReceiver called...........");
		WakeUpIntentService.sendWakefulWork(context, AlertsCollectorService.class);
	}

}
