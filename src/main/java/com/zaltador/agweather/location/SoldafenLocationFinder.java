/*
 * Gets one current location from the network provider while a cancelable progress dialog is shown,
 * then reports it through a LocationResultListener. getLocation first checks the provider; if it
 * is off, a dialog offers the location settings screen. Otherwise it starts updates, shows the
 * progress dialog and posts a 10-second timeout. Closing that dialog ends each request, whether
 * through the first fix or the timeout. The dismiss listener falls back to the last known
 * location, delivers the result unless the user cancelled, and removes updates.
 */
package com.zaltador.agweather.location;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import com.soldafen.library.AndroidLog;
import com.zaltador.agweather.R;

public class SoldafenLocationFinder {
	
	private static final String TAG = "SoldafenLocationFinder";

	private LocationManager locationManager = null;
	private LocationResultListener locationResultListener = null;
	private Location location = null;
	/**
	 * Keeps its previous value when the provider check throws.
	 */
	private boolean isLocationProviderEnabled = false;
	// Variable to identify if the user has cancelled the dialog.
	private boolean isCancelled = false;
	private ProgressDialog dialogGettingLocation = null;
	private AlertDialog dialogLocationProvider = null;
	/**
	 * Bound to the Looper of the thread that creates this object; the timeout runnable runs on
	 * that thread.
	 */
	private Handler handler = new Handler();
	private Context context = null;

	// ID for Location Provider
	private final int DIALOG_ID_LOCATION_PROVIDER = 123456;
	
	// Time duration to display info message when waiting for current location
	private final long WAITING_FOR_LOCATION_DURATION_THRESHOLD = 10000;
	
	/*
	 * To use approximate location i.e. obtained by using cell and wifi beacons
	 * LOCATION_PROVIDER = LocationManager.NETWORK_PROVIDER; To use exact
	 * location i.e. obtained by using GPS LOCATION_PROVIDER =
	 * LocationManager.GPS_PROVIDER;
	 */
	private final String LOCATION_PROVIDER = LocationManager.NETWORK_PROVIDER;

	/**
	 * The context builds the dialogs and starts the settings screen, so it has to be able to show
	 * dialogs.
	 */
	public SoldafenLocationFinder(Context context) {
		super();
		this.context = context;
	}

	/**
	 * gotLocation may receive null when no fix arrived and the provider has no last known
	 * location.
	 */
	public abstract static class LocationResultListener {
		public abstract void gotLocation(Location location);
	}

	/**
	 * The provider dialog is built on first use and reused afterwards. Its positive button opens
	 * the system location settings and its negative button only closes it; other ids do nothing.
	 */
	private void showDialog(int dialogID) {
		switch (dialogID) {
		case DIALOG_ID_LOCATION_PROVIDER:
			if (dialogLocationProvider == null) {
				dialogLocationProvider = new AlertDialog.Builder(context).setTitle(R.string.strDialogLocationError)
						.setMessage(R.string.strLocationErrorMessage)
						.setPositiveButton(R.string.strLocationErrorPositiveButton, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent locationSourceSettings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								context.startActivity(locationSourceSettings);
							}
						}).setNegativeButton(R.string.strLocationErrorNegativeButton, null).create();
			}
			dialogLocationProvider.show();
			break;
		default:
			break;
		}
	}

	/**
	 * Cancelling the dialog also dismisses it, so onDismiss still runs afterwards; this flag makes
	 * it remove updates without delivering a result. Removing the timeout stops a pending dismiss
	 * call on the closed dialog.
	 */
	private DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			isCancelled = true;
			handler.removeCallbacks(runnable);
		}
	};

	/**
	 * Runs after a fix, after the timeout or after a cancel. For example, if the 10-second timeout
	 * fires with no fix, the last known network location is delivered instead.
	 */
	private DialogInterface.OnDismissListener onDismissListerner = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			if (!isCancelled) {
				if (location == null && locationManager != null) {
					location = locationManager.getLastKnownLocation(LOCATION_PROVIDER);
				}
				if (locationResultListener != null)
					locationResultListener.gotLocation(location);
			}
			removeUpdates();
		}
	};

	/**
	 * Always returns true, whether or not a request was started. When the provider is off, no
	 * result is ever delivered, and the listener from an earlier call is kept.
	 */
	public boolean getLocation(LocationResultListener result) {

		if (locationManager == null)
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		try {
			if (locationManager != null) {
				isLocationProviderEnabled = locationManager.isProviderEnabled(LOCATION_PROVIDER);
			}
		} catch (SecurityException e) {
			AndroidLog.printStackTrace(TAG, e);
		} catch (IllegalArgumentException e) {
			AndroidLog.printStackTrace(TAG, e);
		}

		if (!isLocationProviderEnabled) {
			showDialog(DIALOG_ID_LOCATION_PROVIDER);
		} else {
			this.locationResultListener = result;

			if (locationManager != null) {

				// Location update request to the existing
				// LOCATION_PROVIDER(viz. network) and set the listener to
				// return the current location.
				location = null;
				// Reset so that a fix or cancel from an earlier request does not affect this one.
				isCancelled = false;
				// Zero time and distance limits deliver every fix; the first one closes the
				// dialog.
				locationManager.requestLocationUpdates(LOCATION_PROVIDER, 0, 0, locationListener);
				// The dialog is indeterminate and cancelable, so the user can cancel it with the
				// back button.
				dialogGettingLocation = ProgressDialog.show(context, null, context.getString(R.string.waiting_for_current_location), true, true);
				dialogGettingLocation.setOnCancelListener(onCancelListener);
				dialogGettingLocation.setOnDismissListener(onDismissListerner);
				// Fallback exit if no fix arrives within 10000 ms.
				handler.postDelayed(runnable, WAITING_FOR_LOCATION_DURATION_THRESHOLD);
			}
		}
		return true;
	}

	/**
	 * Timeout action: closing the dialog triggers onDismiss, which falls back to the last known
	 * location.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (dialogGettingLocation != null && dialogGettingLocation.isShowing())
				dialogGettingLocation.dismiss();
		}
	};

	// LocationListener to get the current location of the device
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

		// The fix is stored before the dialog is dismissed, so onDismiss sees it. Fixes that
		// arrive after the dialog has closed only overwrite the field until updates are removed.
		@Override
		public void onLocationChanged(Location location) {
			SoldafenLocationFinder.this.location = location;
			if (dialogGettingLocation != null && dialogGettingLocation.isShowing()) {
				dialogGettingLocation.dismiss();
				handler.removeCallbacks(runnable);
			}
		}
	};

	/**
	 * Also called from onDismiss after every request, so the provider stops updating once a result
	 * is reported.
	 */
	public void removeUpdates() {
		if (locationManager != null)
			locationManager.removeUpdates(locationListener);
	}

}
