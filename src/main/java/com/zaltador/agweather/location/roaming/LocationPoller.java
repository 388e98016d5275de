/*
 * Receives the repeating alarm broadcast and passes its intent to the poller service, so each
 * alarm starts one location poll.
 */
package com.zaltador.agweather.location.roaming;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class LocationPoller extends BroadcastReceiver {
	private static final String TAG = "LocationPoller";

	@Override
	public void onReceive(Context context,Intent intent) {
		Log.i(TAG, "Alarm Broadcast Rcvd");
		LocationPollerService.requestLocation(context, intent);
	}

}
