/*
 * Holds one precipitation timer result as public fields with non-null defaults. Parser.parse can
 * fill it because it sets each public field from the JSON key of the same name.
 */
package com.zaltador.agweather.dashboard.bean;

/**
 * PrecipTimer bean class
 */

public class PrecipTimer {
	/**
	 * The field names, including this capitalisation, are the JSON keys Parser.parse looks up, so
	 * renaming a field changes which key fills it.
	 */
	public Boolean MNGAvailable = false;
	public Boolean allClear = false;
	public Double amount = 0.0;
	public Boolean confirmed = false;
	public Integer errorCode = 0;
	public Integer intensity = 0;
	public String lastUpdate = "";
	public Double latitude = 0.0;
	public Integer level = 0;
	public Double longitude = 0.0;
	public Boolean precipEnding = false;
	public Boolean precipEndingOutOfRange = false;
	public Boolean precipForecasted = false;
	public Boolean precipInArea = false;
	public Boolean resultValid = false;
	public String startTime = "";
	public Integer startType = 0;
	public Integer status = 0;
	public String statusColor = "";
	public String statusText = "";
	public Boolean steeringWindAvailable = false;
	public String stopTime = "";
	public Integer stopType = 0;
	public String updateTime = "";
	public Integer windDirection = 0;
	public Integer windSpeed = 0;
	public Boolean windTooLight = false;
}
