/*
 * Runs one location poll per start. A start arms a timeout and registers listeners on network
 * and/or GPS, as chosen by provider; a shared partial wake lock is taken when the service is
 * created. The poll ends when checkToFinish accepts a fix or the timeout fires.
 * updateLocationAndFinish then removes listeners and timeout and sends the best fix from a
 * background thread. After that, stopPollerService releases the lock and stops the service unless
 * a newer start has arrived. _startId ties each finish to the start that began it.
 */
package com.zaltador.agweather.location.roaming;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

public class LocationPollerService extends Service {
	/**
	 * Uses the looper of the thread that constructs the service, so the timeout runnable runs
	 * there.
	 */
	private Handler _timeoutHandler = new Handler();
	private LocationManager _locationManager = null;
	/**
	 * Latest GPS fix; getFinalLocation prefers it over the network fix.
	 */
	private Location _gpsLocation;

	private Location _networkLocation;

	private Context _context;

	/** The id of the latest start: only the poll it began stops the service. */
	private volatile int _startId;

	private static final String TAG = "PollerThread";

	private static final String LOCK_NAME_STATIC = "com.ninja.virtualreality.location.PollerThread";
	/**
	 * Shared by every instance and created lazily by getLock; it is reference counted, so each
	 * acquire needs a matching release.
	 */
	private static volatile PowerManager.WakeLock _lockStatic = null;

	/**
	 * Synchronized so two callers cannot each create a separate lock.
	 */
	private static synchronized PowerManager.WakeLock getLock(Context context) {
		if (_lockStatic == null) {
			Log.i(TAG, "Lock was null, creating");
			PowerManager mgr = (PowerManager) context.getSystemService(POWER_SERVICE);
			_lockStatic = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME_STATIC);
			_lockStatic.setReferenceCounted(true);
		}
		return (_lockStatic);
	}
	/**
	 * Fixed at BOTH here, which makes startLocationProvider register network and GPS and
	 * getTimeout return 80000 ms.
	 */
	int provider = LocationUtility.PROVIDER_TYPE_BOTH;
	/**
	 * Releases only when held, so a call with nothing held does nothing instead of an under-locked
	 * release.
	 */
	private static synchronized void releaseLock(Context context) {
		if (getLock(context).isHeld()) {
			Log.i(TAG, "Lock was not null & isHeld, releasing");
			getLock(context).release();
		}
	}
	/**
	 * Retargets the alarm's own intent at this service; each call reaches onStartCommand with a
	 * new start id.
	 */
	public static void requestLocation(Context context, Intent intent) {
		intent.setClass(context, LocationPollerService.class);
		context.startService(intent);
	}

	private LocationListener _locationListener = new LocationListener() {
		/**
		 * Checks whether a sufficiently accurate location, or a location from
		 * the configured provider, is available.
		 * 
		 * @return true if polling can finish
		 */
		private boolean checkToFinish() {
			// With provider BOTH this reduces to: any GPS fix, or a network fix better than 1000
			// m. Example: a lone network fix at 1500 m keeps polling, while a GPS fix at 2000 m
			// finishes.
			return _networkLocation != null && _networkLocation.getAccuracy() < LocationUtility.TOLERATED_ACCURACY ||
				   _gpsLocation != null && _gpsLocation.getAccuracy() < LocationUtility.TOLERATED_ACCURACY ||
				   (provider == LocationUtility.PROVIDER_TYPE_BOTH 
				   && _gpsLocation != null) || 
				   ((provider == LocationUtility.PROVIDER_TYPE_GPS) 
						   && _gpsLocation != null) ||
				   (provider == LocationUtility.PROVIDER_TYPE_NETWORK 
						   && _networkLocation != null);
		}

		@Override
		public void onLocationChanged(Location location) {
			Log.i(TAG, "On Location Changed");
			Log.i(TAG, "Provider: " + location.getProvider());
			Log.i(TAG, "Accuracy: " + location.getAccuracy());
			// Fixes from any other provider are stored nowhere, but checkToFinish still runs on
			// them.
			if (location.getProvider().equalsIgnoreCase(LocationManager.GPS_PROVIDER)) {
				Log.i(TAG, "Setting GPS Location");
				_gpsLocation = location;
			}
			else if (location.getProvider().equalsIgnoreCase(LocationManager.NETWORK_PROVIDER))

			{
				Log.i(TAG, "Setting Network Location");
				_networkLocation = location;
			}
			if (checkToFinish()) {
				stopTimeOut();
				updateLocationAndFinish();
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			Log.i(TAG, "On Provider Disabled: " + provider);
		}

		@Override
		public void onProviderEnabled(String provider) {
			Log.i(TAG, "On Provider Enabled: " + provider);
		}

		@Override
		public void onStatusChanged(String provider, int status,
				Bundle extras) {
			Log.i(TAG, "On Status Changed: " + provider);
			Log.i(TAG, "Status: " + status);
		}
	};
	/* This will get called when our timer runs out */
    private Runnable _onTimeout = new Runnable() {
    	
        public void run() {
            Log.i(TAG, "on Timeout run!");
            onTimeout();
        }
    };


	private Location getFinalLocation() {
		// GPS wins whatever its accuracy; null only when neither provider reported.
		return _gpsLocation != null ? _gpsLocation : _networkLocation != null ? _networkLocation : null;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Started-only service; binding returns no interface.
		return null;
	}

	@Override
	public void onCreate() {
		_locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		_context = getApplicationContext();
		Log.i(TAG, "Acquiring Lock with Timeout of: " + LocationUtility.getTimeout(provider) + LocationUtility.LOCK_BREEZE_PERIOD);
		// Acquired once per service creation, not per start, and released once in
		// stopPollerService.
		getLock(_context).acquire();
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "On Destroy");
		super.onDestroy();
	}

	
	private void onTimeout() {
		Log.i(TAG, "Location Timeout");
		updateLocationAndFinish();
	}

	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "On Start");
		// Overwrites the earlier start's id, so an older poll finishing later will not stop the
		// service.
		_startId = startId;
		// Every start posts another callback; removeCallbacks in stopTimeOut clears all pending
		// posts of _onTimeout at once.
		_timeoutHandler.postDelayed(_onTimeout, LocationUtility.getTimeout(provider));
		startLocationProvider();
		// If the process dies before stopSelf, the system restarts the service and redelivers this
		// intent.
		return START_REDELIVER_INTENT;
	}

	private void startLocationProvider() {
		if (LocationUtility.PROVIDER_TYPE_BOTH == provider) {
			// Network updates with a minimum time of 10000 ms (20000 / 2) and a minimum distance
			// of 0.
			_locationManager.requestLocationUpdates(
					LocationUtility.getProvider(LocationUtility.PROVIDER_TYPE_NETWORK),
					LocationUtility.NETWORK_LOCATION_TIMEOUT/2,
					LocationUtility.ACCURACY,
					_locationListener);
			// GPS updates with a minimum time of 70000 ms.
			_locationManager.requestLocationUpdates(
					LocationUtility.getProvider(LocationUtility.PROVIDER_TYPE_GPS),
					70000L,
					LocationUtility.ACCURACY,
					_locationListener);
		} else if (provider == LocationUtility.PROVIDER_TYPE_GPS) {
			_locationManager.requestLocationUpdates(
					LocationUtility.getProvider(LocationUtility.PROVIDER_TYPE_GPS),
					70000L,
					LocationUtility.ACCURACY,
					_locationListener);
		} else if (LocationUtility.PROVIDER_TYPE_NETWORK == provider) {
			_locationManager.requestLocationUpdates(
					LocationUtility.getProvider(LocationUtility.PROVIDER_TYPE_NETWORK),
					LocationUtility.NETWORK_LOCATION_TIMEOUT/2,
					LocationUtility.ACCURACY,
					_locationListener);
		}
	}

	private void stopLocationListener() {
		// If our provider's and updater are valid, remove them
		if (_locationManager != null && _locationListener !=  null) {
			_locationManager.removeUpdates(_locationListener);
		}
	}

	private void stopPollerService(int startId) {
		Log.i(TAG, "Location stop()");
		// A start that came in since this poll began has its own listeners and timeout running.
		if (startId != _startId) {
			return;
		}
		stopLocationListener();
		stopTimeOut();
		releaseLock(_context);
		stopSelf();	
	}

	private void stopTimeOut() {
		// If our timeout listeners are set, clear them
		if(_onTimeout != null && _timeoutHandler != null) {
			_timeoutHandler.removeCallbacks(_onTimeout);
		}
	}
	
	private void updateLocationAndFinish() {
		stopTimeOut();
		stopLocationListener();
		// Captured before the thread starts, so the check in stopPollerService compares against
		// the start that triggered this finish.
		final int startId = _startId;
		
		// The upload runs on its own thread because RoamingLocation makes a blocking network
		// request.
		final Thread killMyThread = new Thread(){
			public void run(){
				try {
					if (getFinalLocation() != null) {
						Log.i(TAG, "FinalLocation Not Null, Sending to Server");
						LocationUtility.sendToTestLocationServerFireAndForget(_context, getFinalLocation());
					} else {
						Log.i(TAG, "FinalLocation Null");
					}
				} finally {
					// In finally, so the lock is released and the service stops even if sending
					// throws, unless a newer start is polling.
					stopPollerService(startId);
				}
			}
		};
		killMyThread.start();
	}
}
