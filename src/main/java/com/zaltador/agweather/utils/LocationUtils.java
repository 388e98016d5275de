/*
 * Two unrelated roles share this class. A static helper turns an Android Address into a display
 * string, and instances are plain mutable holders for one location's address, coordinates, name
 * and a changed flag, with no validation between setters.
 */
package com.zaltador.agweather.utils;

import android.location.Address;

public class LocationUtils {

	/**
	 * Joins locality and admin area with ", " when both exist, so the result reads like "Ames,
	 * Iowa". If only the admin area exists, it alone is returned; a null address gives "".
	 */
	public static String getAddressString(Address address) {
		String addressString = "";
		if (address != null) {
			if (address.getLocality() != null) {
				addressString += address.getLocality() == "" ? "" : address.getLocality();
			}
			if (address.getAdminArea() != null) {
				addressString = addressString.equals("") ? addressString + address.getAdminArea() : addressString + ", " + address.getAdminArea();
			}
		}
		return addressString;
	}

	private String address = null;

	private String latitude = null;
	private String longitude = null;
	private String locationName = null;
	/**
	 * Starts false until a caller sets it.
	 */
	private boolean isLocationChanged = false;

	public String getAddress() {
		return address;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLocationName() {
		return locationName;
	}

	public String getLongitude() {
		return longitude;
	}

	public boolean isLocationChanged() {
		return isLocationChanged;
	}

	public void setAddress(String result) {
		address = result;
	}

	public void setLatitude(String result) {
		latitude = result;
	}

	public void setLocationChanged(boolean isLocationChanged) {
		this.isLocationChanged = isLocationChanged;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	public void setLongitude(String result) {
		longitude = result;
	}
}
