/*
 * Stand-in for com.google.android.maps.GeoPoint of the Google Maps add-on for Android (Maps API v1),
 * which no package registry serves: a point on the earth in microdegrees.
 */
package com.google.android.maps;

/**
 * An immutable latitude/longitude pair in microdegrees (degrees * 1E6).
 */
public class GeoPoint {

	private final int latitudeE6;

	private final int longitudeE6;

	/**
	 * Lacks the add-on's equals and hashCode, so equality is identity.
	 */
	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}
}
