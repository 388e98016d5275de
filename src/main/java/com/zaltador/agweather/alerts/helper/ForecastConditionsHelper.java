package com.zaltador.agweather.alerts.helper;

import com.soldafen.library.AndroidLog;

/**
 * Holds the forecast condition settings as process-wide static strings. Nothing here is
 * synchronized, so the fields are shared by every caller and thread. A null value means the
 * condition is not set.
 */
public class ForecastConditionsHelper {
	
	private static final String TAG = "ForecastConditionsHelper";
	
	//forecast conditions variables
	private static String rainValue1 = null;
	/**
	 * Rain and sim each carry two values and a lead time; the other conditions carry one value and
	 * a lead time.
	 */
	private static String rainValue2 = null;
	private static String rainLeadTime = null;
	private static String simValue1 = null;
	private static String simValue2 = null;
	private static String simLeadTime = null;
	/**
	 * Temperature, humidity and feels-like each come as a Less and a More pair, each with its own
	 * value and lead time. Wind speed has one value and one lead time.
	 */
	private static String tempLessValue1 = null;
	private static String tempLessLeadTime = null;
	private static String tempMoreValue1 = null;
	private static String tempMoreLeadTime = null;
	private static String humidityLessValue1 = null;
	private static String humidityLessLeadTime = null;
	private static String humidityMoreValue1 = null;
	private static String humidityMoreLeadTime = null;
	private static String windSpeedValue1 = null;
	private static String windSpeedLeadTime = null;
	private static String feelsLikeLessValue1 = null;
	private static String feelsLikeLessLeadTime = null;
	private static String feelsLikeMoreValue1 = null;
	private static String feelsLikeMoreLeadTime = null;
	
	/******************************************************************************
	 *                         Getter Methods 
	******************************************************************************/
	
	public static String getFeelsLikeLessLeadTime() {
		return feelsLikeLessLeadTime;
	}
	
	public static String getFeelsLikeLessValue1() {
		return feelsLikeLessValue1;
	}
	
	public static String getFeelsLikeMoreLeadTime() {
		return feelsLikeMoreLeadTime;
	}
	
	public static String getFeelsLikeMoreValue1() {
		return feelsLikeMoreValue1;
	}
	
	public static String getHumidityLessLeadTime() {
		return humidityLessLeadTime;
	}
	
	public static String getHumidityLessValue1() {
		return humidityLessValue1;
	}
	
	public static String getHumidityMoreLeadTime() {
		return humidityMoreLeadTime;
	}
	
	public static String getHumidityMoreValue1() {
		return humidityMoreValue1;
	}
	
	public static String getRainLeadTime() {
		return rainLeadTime;
	}
	
	public static String getRainValue1() {
		return rainValue1;
	}
	
	public static String getRainValue2() {
		return rainValue2;
	}
	
	public static String getSimLeadTime() {
		return simLeadTime;
	}
	
	public static String getSimValue1() {
		return simValue1;
	}

	public static String getSimValue2() {
		return simValue2;
	}

	public static String getTempLessLeadTime() {
		return tempLessLeadTime;
	}

	public static String getTempLessValue1() {
		return tempLessValue1;
	}

	public static String getTempMoreLeadTime() {
		// This getter and setTempMoreLeadTime are the only accessors here that log the value.
		AndroidLog.d(TAG, "Temp More Lead Time ====> " +  tempMoreLeadTime);
		return tempMoreLeadTime;
	}
		
	public static String getTempMoreValue1() {
		return tempMoreValue1;
	}
	
	public static String getWindSpeedLeadTime()	{
		return windSpeedLeadTime;
	}
	
	public static String getWindSpeedValue1() {
		return windSpeedValue1;
	}
	
	/******************************************************************************
	 *                          Reset Method 
	******************************************************************************/
	
	public static void resetForecastConditions() {
		rainValue1 = null;
		rainValue2 = null;
		rainLeadTime = null;
		simValue1 = null;
		simValue2 = null;
		simLeadTime = null;
		tempLessValue1 = null;
		tempLessLeadTime = null;
		tempMoreValue1 = null;
		tempMoreLeadTime = null;
		humidityLessValue1 = null;
		humidityLessLeadTime = null;
		humidityMoreValue1 = null;
		humidityMoreLeadTime = null;
		windSpeedValue1 = null;
		windSpeedLeadTime = null;
		feelsLikeLessValue1 = null;
		feelsLikeLessLeadTime = null;
		feelsLikeMoreValue1 = null;
		feelsLikeMoreLeadTime = null;
	}
	
	/******************************************************************************
	 *                         	Setter Methods
	******************************************************************************/
	
	public static void setFeelsLikeLessLeadTime(String feelsLikeLessLeadTime) {
		// Every setter stores the string as given; no check or conversion takes place, and passing
		// null clears that single field.
		ForecastConditionsHelper.feelsLikeLessLeadTime = feelsLikeLessLeadTime;
	}
	
	public static void setFeelsLikeLessValue1(String feelsLikeLessValue1) {
		ForecastConditionsHelper.feelsLikeLessValue1 = feelsLikeLessValue1;
	}
	
	public static void setFeelsLikeMoreLeadTime(String feelsLikeMoreLeadTime) {
		ForecastConditionsHelper.feelsLikeMoreLeadTime = feelsLikeMoreLeadTime;
	}

	public static void setFeelsLikeMoreValue1(String feelsLikeMoreValue1) {
		ForecastConditionsHelper.feelsLikeMoreValue1 = feelsLikeMoreValue1;
	}
	
	public static void setHumidityLessLeadTime(String humidityLessLeadTime) {
		ForecastConditionsHelper.humidityLessLeadTime = humidityLessLeadTime;
	}

	public static void setHumidityLessValue1(String humidityLessValue1) {
		ForecastConditionsHelper.humidityLessValue1 = humidityLessValue1;
	}
	
	public static void setHumidityMoreLeadTime(String humidityMoreLeadTime) {
		ForecastConditionsHelper.humidityMoreLeadTime = humidityMoreLeadTime;
	}
	
	public static void setHumidityMoreValue1(String humidityMoreValue1) {
		ForecastConditionsHelper.humidityMoreValue1 = humidityMoreValue1;
	}
	
	public static void setRainLeadTime(String rainLeadTime) {
		ForecastConditionsHelper.rainLeadTime = rainLeadTime;
	}
	
	public static void setRainValue1(String rainValue1) {
		ForecastConditionsHelper.rainValue1 = rainValue1;
	}
	
	public static void setRainValue2(String rainValue2) {
		ForecastConditionsHelper.rainValue2 = rainValue2;
	}
	
	public static void setSimLeadTime(String simLeadTime) {
		ForecastConditionsHelper.simLeadTime = simLeadTime;
	}

	public static void setSimValue1(String simValue1) {
		ForecastConditionsHelper.simValue1 = simValue1;
	}

	public static void setSimValue2(String simValue2) {
		ForecastConditionsHelper.simValue2 = simValue2;
	}

	public static void setTempLessLeadTime(String tempLessLeadTime) {
		ForecastConditionsHelper.tempLessLeadTime = tempLessLeadTime;
	}

	public static void setTempLessValue1(String tempLessValue1) {
		ForecastConditionsHelper.tempLessValue1 = tempLessValue1;
	}

	public static void setTempMoreLeadTime(String tempMoreLeadTime) {
		// Logs before storing, so the log line shows the incoming value.
		AndroidLog.d(TAG, "Set Temp More Lead Time ====> " +  tempMoreLeadTime);
		ForecastConditionsHelper.tempMoreLeadTime = tempMoreLeadTime;
	}

	public static void setTempMoreValue1(String tempMoreValue1) {
		ForecastConditionsHelper.tempMoreValue1 = tempMoreValue1;
	}
	
	public static void setWindSpeedLeadTime(String windSpeedLeadTime) {
		ForecastConditionsHelper.windSpeedLeadTime = windSpeedLeadTime;
	}
	
	public static void setWindSpeedValue1(String windSpeedValue1) {
		ForecastConditionsHelper.windSpeedValue1 = windSpeedValue1;
	}
}
