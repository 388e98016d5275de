/*
 * Stand-in for com.google.android.maps.MapActivity of the Google Maps add-on for Android (Maps API v1):
 * the Activity base that a screen holding a MapView extends.
 */
package com.google.android.maps;

import android.app.Activity;

/**
 * Activity that shows a MapView. It adds nothing to Activity but the question the add-on asks
 * of every map screen.
 */
public abstract class MapActivity extends Activity {

	public MapActivity() {
		super();
	}

	/**
	 * @return whether the map shows route information (the add-on's terms ask for it)
	 */
	protected abstract boolean isRouteDisplayed();
}
