/*
 * Extends the platform Address with the geocoder's formatted address text and the viewport's
 * latitude and longitude spans in E6 units, all filled in by GeocodeParser; declared Serializable.
 */
package com.zaltador.agweather.location;

import android.location.Address;

import java.io.Serializable;
import java.util.Locale;

public class MyAddress extends Address  implements Serializable 
{
	/** serial version UUID */
	private static final long serialVersionUID = 3499265791361240815L;
	
	/** Viewport boundaries span in E6 format **/
	private int latitudeSpanE6 = 0;
	/**
	 * Both spans stay 0 when the response held no viewport.
	 */
	private int longitudeSpanE6 = 0;
	
	/** Contents of the formatted_address returned from Geocoding API **/
	private String formattedAddress = null;
	
	/**
	 * The locale is passed straight to Address.
	 */
	public MyAddress(Locale locale) {
		super(locale);
	}
	
	public String getFormattedAddress() {
		return formattedAddress;
	}
	
	public int getLatitudeSpanE6() {
		return latitudeSpanE6;
	}
	
	public int getLongitudeSpanE6() {
		return longitudeSpanE6;
	}
	
	public void setFormattedAddress(String formattedAddress) {
		this.formattedAddress = formattedAddress;
	}
	
	public void setLatitudeSpanE6(int latitudeSpanE6) {
		this.latitudeSpanE6 = latitudeSpanE6;
	}
	
	public void setLongitudeSpanE6(int longitudeSpanE6) {
		this.longitudeSpanE6 = longitudeSpanE6;
	}
}
