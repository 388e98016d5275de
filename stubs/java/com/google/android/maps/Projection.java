/*
 * Stand-in for com.google.android.maps.Projection of the Google Maps add-on for Android (Maps API v1):
 * translates between a MapView's screen pixels and points on the earth.
 */
package com.google.android.maps;

import android.graphics.Point;

/**
 * Converts between the pixels of a MapView and geo points, for the map's current centre and zoom.
 */
public interface Projection {

	/**
	 * @return the geo point under the pixel (x, y) of the map view
	 */
	GeoPoint fromPixels(int x, int y);

	/**
	 * @param out filled and returned, or a new Point when null
	 * @return the pixel of the map view at which the geo point lies
	 */
	Point toPixels(GeoPoint in, Point out);
}
