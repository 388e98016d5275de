/*
 * Parses one JSON observation string into display-ready strings for a current-conditions view.
 * Each field starts at a placeholder, usually "-", and is read in its own try block, so a missing
 * key leaves only that field at its default. The degree unit is read first and appended, with its
 * HTML entity turned into a degree sign, to the temperature, feels-like and dew point values,
 * while wind direction and speed are merged by formatWind. Setters let callers replace parsed
 * values afterwards, and the address is filled only through setAdress.
 */
package com.zaltador.agweather.map.bean;

import android.location.Address;

import com.soldafen.library.AndroidLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class contains all the details about the current weather conditions
 * jsonData is passed in the constructor.
 *
 */
public class CurrentWeatherCondition {
	
	private static final String TAG = CurrentWeatherCondition.class.getSimpleName();
	
	private Address adress = null;
	private String locationName = "-";
	private String dateAndTime = "-";
	/**
	 * Unlike the other fields this defaults to null, so getThumbnailImageName returns null when no
	 * icon was parsed.
	 */
	private String thumbnailName = null;
	private String temperature = "-";
	private String feelsLikeTemperature = "-";
	private String wind = "-";
	private String dewPoint = "-";
	private String humidity = "-";
	private String visibility = "-";
	/**
	 * Empty by default, so values still parse when the unit key is missing, just with no suffix.
	 */
	private String degreeUnits = "";
	private String skyCover = "-";
	
	public CurrentWeatherCondition(String data) {
		JSONObject jsonObject = null;
		
		try {
			// A null input or the literal text "null" skips parsing, and a malformed string is
			// only logged; either way jsonObject stays null and every field keeps its default.
			if(data != null && !data.equals("null")) {
				jsonObject = new JSONObject(data);
			}
		} catch (Exception e) {
			AndroidLog.printStackTrace(TAG, e);
		}
		
		if(jsonObject != null) {
			try {
				thumbnailName = jsonObject.getString("icon");
			} catch (JSONException e) {
				AndroidLog.printStackTrace(TAG, e);
			}
			try {
				// Read before the temperature fields because they append degreeUnits; moving this
				// later would leave them without units.
				degreeUnits = jsonObject.getString("degreeUnits");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				locationName = jsonObject.getString("stationName");
			} catch (JSONException e) {
				AndroidLog.printStackTrace(TAG, e);
			}
			try {
				dateAndTime = jsonObject.getString("observedDateTimeFormatted");
			} catch (JSONException e) {
				AndroidLog.printStackTrace(TAG, e);
			}
			try {
				String tempValue = jsonObject.getString("highTemp");
				// Empty or "-" values keep the "-" default rather than showing a bare unit.
				// Example: "72" with "&deg;F" becomes "72°F".
				if(tempValue != null && !tempValue.equals("") && !tempValue.equals("-"))
					temperature = tempValue +degreeUnits.replace("&deg;", "°");
			} catch (JSONException e) {
				AndroidLog.printStackTrace(TAG, e);
			}
			try {
				String tempValue = jsonObject.getString("feelsLikeHighTemp");
				if(tempValue != null && !tempValue.equals("") && !tempValue.equals("-"))
					feelsLikeTemperature = tempValue +degreeUnits.replace("&deg;", "°");
			} catch (JSONException e) {
				AndroidLog.printStackTrace(TAG, e);
			}
			try {
				// Both keys are read before formatWind runs, so if either is missing the exception
				// skips the call and wind stays "-".
				wind = formatWind(jsonObject.getString("windDirection"), jsonObject.getString("windSpeed"));
			} catch (JSONException e) {
				AndroidLog.printStackTrace(TAG, e);
			}
			try {
				String tempValue = jsonObject.getString("dewPoint");
				if(tempValue != null && !tempValue.equals("") && !tempValue.equals("-"))
					dewPoint = tempValue+degreeUnits.replace("&deg;", "°");
			} catch (JSONException e) {
				AndroidLog.printStackTrace(TAG, e);
			}
			try {
				// Example: "65" becomes "65%"; visibility below likewise turns "10" into "10
				// miles".
				String tempValue = jsonObject.getString("relativeHumidity");
				if(tempValue != null && !tempValue.equals("") && !tempValue.equals("-"))
					humidity = tempValue + "%";
			} catch (JSONException e) {
				AndroidLog.printStackTrace(TAG, e);
			}
			try {
				String tempValue = jsonObject.getString("visibility");
				if(tempValue != null && !tempValue.equals("") && !tempValue.equals("-"))
					visibility = tempValue + " " +"miles";
			} catch (JSONException e) {
				AndroidLog.printStackTrace(TAG, e);
			}
			try {
				// Copied as-is, so an empty cloudAmount replaces the "-" default, unlike the
				// checked fields above.
				skyCover = jsonObject.getString("cloudAmount");
			} catch (JSONException e) {
				AndroidLog.printStackTrace(TAG, e);
			}
		}
	}

	/**
	 * Get the wind direction and wind velocity based on the input parameters
	 * @param windDirection
	 * @param windVelocity
	 * @return A string appended with wind direction and wind velocity
	 */
	private String formatWind(String windDirection, String windVelocity) {
		// The direction is kept only when both values are non-empty and the speed is not "Calm" or
		// "LV" in any letter case. Traces: ("NW","12") gives "NW at 12"; ("NW","Calm") gives
		// "Calm"; ("","5") gives "5"; ("NW","") gives "-".
		String strWind = "-";

		if (windDirection != null && !windDirection.equals("") && windVelocity != null 
				&& !windVelocity.equals("") && !windVelocity.equalsIgnoreCase("Calm")
				&& !windVelocity.equalsIgnoreCase("LV")) {
			strWind = windDirection;
		}
		
		if (windVelocity != null && !windVelocity.equals("")) {
			if (!strWind.equals("-"))
				windVelocity = strWind + " at " + windVelocity;
		} else {
			windVelocity = strWind;
		}
		
		return windVelocity;
	}

	public Address getAdress() {
		return adress;
	}

	public String getDateAndTime() {
		return dateAndTime;
	}

	public String getDewPoint() {
		return dewPoint;
	}

	public String getFeelsLikeTemperature() {
		return feelsLikeTemperature;
	}

	public String getHumidity() {
		return humidity;
	}

	public String getLocationName() {
		return locationName;
	}

	public String getSkyCover() {
		return skyCover;
	}

	public String getTemperature() {
		return temperature;
	}

	public String getThumbnailImageName() {
		return thumbnailName;
	}

	public String getVisibility() {
		return visibility;
	}

	public String getWind() {
		return wind;
	}

	public void setAdress(Address address) {
		this.adress = address;
	}

	public void setDateAndTime(String dateAndTime) {
		this.dateAndTime = dateAndTime;
	}

	public void setDewPoint(String dewPoint) {
		this.dewPoint = dewPoint;
	}

	public void setHumidity(String humidity) {
		this.humidity = humidity;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public void setThumbnailImageName(String thumbnailImageName) {
		this.thumbnailName = thumbnailImageName;
	}

	public void setVisibility(String visibility) {
		this.visibility = visibility;
	}

	public void setWind(String wind) {
		this.wind = wind;
	}
}
