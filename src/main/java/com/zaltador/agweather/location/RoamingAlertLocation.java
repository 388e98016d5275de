/*
 * Tracks the device's coarse location for roaming alerts and sends each fix to a mobile-location
 * web endpoint. isProviderEnabled picks the best provider for coarse, high-power criteria and
 * caches its name and enabled state. requestForLocationUpdates uses that cache, so it registers
 * nothing unless isProviderEnabled has already found an enabled provider. Each fix is stored as
 * strings in this object and in the application object, then sent as a GET request when a contact
 * device id is stored; removeLocationUpdates unregisters the listener.
 */
package com.zaltador.agweather.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import com.soldafen.library.APIRequest;
import com.soldafen.library.AndroidLog;
import com.zaltador.agweather.AgweatherApplication;
import com.zaltador.agweather.utils.Prefs;

public class RoamingAlertLocation {

	private static final String TAG = "RoamingAlertLocation";

	private LocationManager mLocationManager = null;
	private boolean provider_enabled = false;
	private String latitude = null;
	private String longitude = null;
	private String locationProvider = null;
	private Context context = null;

	/**
	 * Minimum time between updates in milliseconds, so 300000 is five minutes;
	 * requestForLocationUpdates pairs it with a minimum distance of 0, so only time limits the
	 * update rate.
	 */
	private static final int ROAMING_ALERT_INTERVAL = 300000;

	public RoamingAlertLocation(Context context) {
		this.context = context;
		this.mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Used only to pick a provider name in isProviderEnabled: coarse accuracy, no altitude,
	 * bearing or speed, cost allowed and high power accepted.
	 */
	private Criteria createCoarseCriteria() {
		Criteria c = new Criteria();
		c.setAccuracy(Criteria.ACCURACY_COARSE);
		c.setAltitudeRequired(false);
		c.setBearingRequired(false);
		c.setSpeedRequired(false);
		c.setCostAllowed(true);
		c.setPowerRequirement(Criteria.POWER_HIGH);
		return c;
	}

	/**
	 * Wraps the request in a one-element array to fit the async task's execute arguments. The lat
	 * and lon parameters read the fields set in onLocationChanged, so this must run after a fix
	 * has arrived; altitude, speed and heading are always sent as "0".
	 */
	private APIRequest[] getRoamingAlertAPIReq() {

		APIRequest[] apiRequests = { new APIRequest(getRoamingAlertUrl()) };

		apiRequests[0].addHeader("Accept", "application/json+v1");

		apiRequests[0].addParam("lat", latitude);
		apiRequests[0].addParam("lon", longitude);
		apiRequests[0].addParam("cont_dev_id", Prefs.getContactDeviceId(AgweatherApplication.getAppContext()));
		apiRequests[0].addParam("alti", "0");
		apiRequests[0].addParam("spd", "0");
		apiRequests[0].addParam("hdg", "0");
		
		return apiRequests;
	}

	/**
	 * The endpoint is fixed; the coordinates travel as request parameters added in
	 * getRoamingAlertAPIReq, not in this path.
	 */
	private String getRoamingAlertUrl() {

		final String PREFIX_ONLINE = "online";

		StringBuffer roamingAlertUrl = new StringBuffer();
		roamingAlertUrl.append("https://api.weather-service.example/").append(PREFIX_ONLINE).append("/rest/common/locations/mobileLocation");

		return roamingAlertUrl.toString();
	}

	/**
	 * Starts one GET request for the latest stored coordinates; it is called once per accepted
	 * location fix.
	 */
	private void updateRoamingAlertLocation() {
		new RoamingAlertAsyncTask(context, APIRequest.RequestMethod.GET).execute(getRoamingAlertAPIReq());
	}

	// LocationListener to get the latitude, longitude of roaming alert
	// locations
	private LocationListener locationListener = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		// Coordinates become strings through Double.toString, so a latitude of 12.5 is sent as
		// "12.5". Without a contact device id the coordinates are still stored, but no request is
		// sent.
		@Override
		public void onLocationChanged(Location location) {
			if (mLocationManager != null && location != null) {
				AndroidLog.d(TAG, "**** Roaming Location Update Received ****");
				latitude = Double.toString(location.getLatitude());
				longitude = Double.toString(location.getLongitude());
				((AgweatherApplication) AgweatherApplication.getAppContext()).setRoamingLatitude(latitude);
				((AgweatherApplication) AgweatherApplication.getAppContext()).setRoamingLongitude(longitude);
				String contactDeviceId = Prefs.getContactDeviceId(AgweatherApplication.getAppContext());
				if (contactDeviceId != null) {
					updateRoamingAlertLocation();
				}
			}
		}
	};

	/**
	 * getBestProvider is called with enabledOnly false, so it may name a disabled provider, which
	 * is why isProviderEnabled is checked afterwards. If mLocationManager is null, the method
	 * returns true. When no provider is found or a check throws, the cached fields keep their
	 * earlier values.
	 */
	public boolean isProviderEnabled() {
		if (mLocationManager != null) {
			LocationProvider provider = mLocationManager.getProvider(mLocationManager.getBestProvider(createCoarseCriteria(), false));
			if (provider != null) {
				try {
					locationProvider = provider.getName();
					provider_enabled = mLocationManager.isProviderEnabled(provider.getName());
				} catch (SecurityException e) {
					AndroidLog.printStackTrace(TAG, e);
				} catch (IllegalArgumentException e) {
					AndroidLog.printStackTrace(TAG, e);
				}
			}
			if (!provider_enabled)
				return false;
		}
		return true;
	}

	/**
	 * Unregisters the listener so no further fixes are stored or sent.
	 */
	public void removeLocationUpdates() {
		if (mLocationManager != null) {
			try {
				mLocationManager.removeUpdates(locationListener);
			} catch (IllegalArgumentException e) {
				AndroidLog.printStackTrace(TAG, e);
			}
		}
	}

	/**
	 * Registers only when isProviderEnabled found an enabled provider. This overload delivers
	 * callbacks on the calling thread's Looper, so it must be called from a thread that has one.
	 */
	public void requestForLocationUpdates() {
		if (mLocationManager != null) {
			try {
				if (provider_enabled && locationProvider != null) {
					AndroidLog.d(TAG, "**** Request For location updates called ****");
					mLocationManager.requestLocationUpdates(locationProvider, ROAMING_ALERT_INTERVAL, 0, locationListener);
				}
			} catch (IllegalArgumentException e) {
				AndroidLog.printStackTrace(TAG, e);
			} catch (SecurityException e) {
				AndroidLog.printStackTrace(TAG, e);
			}
		}
	}

}
