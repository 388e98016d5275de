/*
 * Mutable holder for one day's forecast values, all kept as strings with no parsing or checking.
 * Each field starts null, and each getter returns whatever its setter last stored.
 */
package com.zaltador.agweather.forecast.bean;

/**
 * Unlike the hourly bean, it carries low temperatures and has no wind direction or speed-unit
 * fields.
 */
public class DailyForecastBean 
{
	private String degreeUnits = null;
	private String dewPoint = null;
	private String feelsLikeHighTemp = null;
	private String feelsLikeLowTemp = null;
	private String highTemp = null;
	private String icon = null;
	private String latitude = null;
	private String longitude = null;
	private String lowTemp = null;
	private String precipAmount = null;
	private String precipChance = null;
	private String relativeHumidity = null;
	private String stationName = null;
	/**
	 * The raw and formatted date-time are stored separately, and setting one never updates the
	 * other.
	 */
	private String validDateTime = null;
	private String validDateTimeFormatted = null;
	private String weatherCondition = null;
	private String windSpeed = null;
	private String precipType = null;
	
	public String getDegreeUnits() 
	{
		return degreeUnits;
	}

	public String getDewPoint() 
	{
		return dewPoint;
	}

	public String getFeelsLikeHighTemp() 
	{
		return feelsLikeHighTemp;
	}

	public String getFeelsLikeLowTemp() 
	{
		return feelsLikeLowTemp;
	}

	public String getHighTemp() 
	{
		return highTemp;
	}

	public String getIcon() 
	{
		return icon;
	}

	public String getLatitude() 
	{
		return latitude;
	}

	public String getLongitude() 
	{
		return longitude;
	}

	public String getLowTemp() 
	{
		return lowTemp;
	}

	public String getPrecipAmount() 
	{
		return precipAmount;
	}

	/**
	 * Returned as stored text, so a caller that wants a number must parse it and handle null.
	 */
	public String getPrecipChance() 
	{
		return precipChance;
	}

	public String getPrecipType() 
	{
		return precipType;
	}

	public String getRelativeHumidity() 
	{
		return relativeHumidity;
	}

	public String getStationName() 
	{
		return stationName;
	}

	public String getValidDateTime() 
	{
		return validDateTime;
	}

	/**
	 * Returns only what setValidDateTimeFormatted stored; nothing here derives it from
	 * validDateTime.
	 */
	public String getValidDateTimeFormatted() 
	{
		return validDateTimeFormatted;
	}

	public String getWeatherCondition() 
	{
		return weatherCondition;
	}

	public String getWindSpeed() 
	{
		return windSpeed;
	}

	public void setDegreeUnits(String degreeUnits) 
	{
		this.degreeUnits = degreeUnits;
	}

	public void setDewPoint(String dewPoint) 
	{
		this.dewPoint = dewPoint;
	}

	public void setFeelsLikeHighTemp(String feelsLikeHighTemp) 
	{
		this.feelsLikeHighTemp = feelsLikeHighTemp;
	}

	public void setFeelsLikeLowTemp(String feelsLikeLowTemp) 
	{
		this.feelsLikeLowTemp = feelsLikeLowTemp;
	}

	public void setHighTemp(String highTemp) 
	{
		this.highTemp = highTemp;
	}

	public void setIcon(String icon) 
	{
		this.icon = icon;
	}

	public void setLatitude(String latitude) 
	{
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) 
	{
		this.longitude = longitude;
	}

	public void setLowTemp(String lowTemp) 
	{
		this.lowTemp = lowTemp;
	}

	public void setPrecipAmount(String precipAmount) 
	{
		this.precipAmount = precipAmount;
	}

	public void setPrecipChance(String precipChance) 
	{
		this.precipChance = precipChance;
	}

	public void setPrecipType(String precipType) 
	{
		this.precipType = precipType;
	}

	public void setRelativeHumidity(String relativeHumidity) 
	{
		this.relativeHumidity = relativeHumidity;
	}

	public void setStationName(String stationName) 
	{
		this.stationName = stationName;
	}

	public void setValidDateTime(String validDateTime) 
	{
		this.validDateTime = validDateTime;
	}

	public void setValidDateTimeFormatted(String validDateTimeFormatted) 
	{
		this.validDateTimeFormatted = validDateTimeFormatted;
	}

	public void setWeatherCondition(String weatherCondition) 
	{
		this.weatherCondition = weatherCondition;
	}

	/**
	 * Stores the string unchanged, with no check for null, empty or units.
	 */
	public void setWindSpeed(String windSpeed) 
	{
		this.windSpeed = windSpeed;
	}
}
