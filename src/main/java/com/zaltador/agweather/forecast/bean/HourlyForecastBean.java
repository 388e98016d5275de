/*
 * Mutable holder for one hour's forecast values, all kept as strings with no parsing or checking.
 * Each field starts null until its setter runs. HourlyListAdapter reads these getters to fill one
 * list row per bean, so null values there can reach its equals calls and its formatting helpers.
 */
package com.zaltador.agweather.forecast.bean;

public class HourlyForecastBean 
{
	private String degreeUnits = null;
	private String dewPoint = null;
	private String feelsLikeHighTemp = null;
	private String highTemp = null;
	/**
	 * The adapter loads this value plus "_32.png" as the row image, and shows no image when it is
	 * null or empty.
	 */
	private String icon = null;
	private String latitude = null;
	private String longitude = null;
	private String precipAmount = null;
	/**
	 * The adapter treats "-" as a marker that blanks the chance and type and shows "-" as the
	 * amount. Any other value gets a percent unit added, and it must be non-null before a row is
	 * bound.
	 */
	private String precipChance = null;
	private String precipType = null;
	private String relativeHumidity = null;
	private String speedUnits = null;
	private String stationName = null;
	private String validDateTime = null;
	/**
	 * The adapter formats this field, not validDateTime, through GeneralUtils.getFormattedTime for
	 * the row's time text.
	 */
	private String validDateTimeFormatted = null;
	private String weatherCondition = null;
	/**
	 * Shown by the adapter followed by " at", unless the wind speed is "LV" or "Calm", in which
	 * case the direction text is blanked.
	 */
	private String windDirection = null;
	/**
	 * Compared with equals by the adapter, so it must be set to a non-null string before its row
	 * is bound.
	 */
	private String windSpeed = null;
	
	public String getDegreeUnits() {
		return degreeUnits;
	}
	public String getDewPoint() {
		return dewPoint;
	}
	public String getFeelsLikeHighTemp() {
		return feelsLikeHighTemp;
	}
	public String getHighTemp() {
		return highTemp;
	}
	public String getIcon() {
		return icon;
	}
	public String getLatitude() {
		return latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public String getPrecipAmount() {
		return precipAmount;
	}
	public String getPrecipChance() {
		return precipChance;
	}
	public String getPrecipType() {
		return precipType;
	}
	public String getRelativeHumidity() {
		return relativeHumidity;
	}
	public String getSpeedUnits() {
		return speedUnits;
	}
	public String getStationName() {
		return stationName;
	}
	public String getValidDateTime() {
		return validDateTime;
	}
	public String getValidDateTimeFormatted() {
		return validDateTimeFormatted;
	}
	public String getWeatherCondition() {
		return weatherCondition;
	}
	public String getWindDirection() {
		return windDirection;
	}
	public String getWindSpeed() {
		return windSpeed;
	}
	public void setDegreeUnits(String degreeUnits) {
		this.degreeUnits = degreeUnits;
	}
	public void setDewPoint(String dewPoint) {
		this.dewPoint = dewPoint;
	}
	public void setFeelsLikeHighTemp(String feelsLikeHighTemp) {
		this.feelsLikeHighTemp = feelsLikeHighTemp;
	}
	public void setHighTemp(String highTemp) {
		this.highTemp = highTemp;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public void setPrecipAmount(String precipAmount) {
		this.precipAmount = precipAmount;
	}
	public void setPrecipChance(String precipChance) {
		this.precipChance = precipChance;
	}
	public void setPrecipType(String precipType) {
		this.precipType = precipType;
	}
	public void setRelativeHumidity(String relativeHumidity) {
		this.relativeHumidity = relativeHumidity;
	}
	public void setSpeedUnits(String speedUnits) {
		this.speedUnits = speedUnits;
	}
	public void setStationName(String stationName) {
		this.stationName = stationName;
	}
	public void setValidDateTime(String validDateTime) {
		this.validDateTime = validDateTime;
	}
	public void setValidDateTimeFormatted(String validDateTimeFormatted) {
		this.validDateTimeFormatted = validDateTimeFormatted;
	}
	public void setWeatherCondition(String weatherCondition) {
		this.weatherCondition = weatherCondition;
	}
	public void setWindDirection(String windDirection) {
		this.windDirection = windDirection;
	}
	public void setWindSpeed(String windSpeed) {
		// Stores the string as given, and the speed units stay a separate field set through
		// setSpeedUnits.
		this.windSpeed = windSpeed;
	}
}
