/*
 * Holds one shared set of observed weather conditions in static fields: six on/off flags for fog,
 * thunderstorm, freezing precipitation, rain, snow and hail, plus nine input values kept as
 * strings. Callers write values through the setters and read them back through the getters, with
 * no instance involved, so every caller in the process sees the same values. Values persist until
 * overwritten or reset, so a new set started without calling resetObservedConditions inherits
 * whatever the earlier one left.
 */
package com.zaltador.agweather.alerts.helper;

public class ObservedConditionsHelper {

	// alert onset conditions booleans
	private static boolean fogFlag = false;
	private static boolean thunderstormFlag = false;
	private static boolean freezingPrecipFlag = false;
	private static boolean rainFlag = false;
	private static boolean snowFlag = false;
	private static boolean hailFlag = false;

	// input variables
	private static String visibility = null;
	private static String ceiling = null;
	private static String windChill = null;
	private static String humidityLess = null;
	private static String humidityMore = null;
	private static String heatIndex = null;
	private static String tempLess = null;
	private static String tempMore = null;
	private static String windSpeed = null;

	public static String getCeiling() {
		return ceiling;
	}

	public static String getHeatIndex() {
		return heatIndex;
	}

	/**
	 * The Less and More pairs for humidity and temperature are independent fields; nothing here
	 * checks that one is below the other.
	 */
	public static String getHumidityLess() {
		return humidityLess;
	}

	public static String getHumidityMore() {
		return humidityMore;
	}

	public static String getTempLess() {
		return tempLess;
	}

	public static String getTempMore() {
		return tempMore;
	}

	public static String getVisibility() {
		return visibility;
	}

	public static String getWindChill() {
		return windChill;
	}

	public static String getWindSpeed() {
		return windSpeed;
	}

	public static boolean isFogFlag() {
		return fogFlag;
	}

	public static boolean isFreezingPrecipFlag() {
		return freezingPrecipFlag;
	}

	public static boolean isHailFlag() {
		return hailFlag;
	}

	public static boolean isRainFlag() {
		return rainFlag;
	}

	public static boolean isSnowFlag() {
		return snowFlag;
	}

	public static boolean isThunderstormFlag() {
		return thunderstormFlag;
	}
	
	/**
	 * Sets the same starting values as the field declarations, so after this call every getter
	 * returns false or null.
	 */
	public static void resetObservedConditions(){
		fogFlag = false;
		thunderstormFlag = false;
		freezingPrecipFlag = false;
		rainFlag = false;
		snowFlag = false;
		hailFlag = false;

		// input variables
		visibility = null;
		ceiling = null;
		windChill = null;
		humidityLess = null;
		humidityMore = null;
		heatIndex = null;
		tempLess = null;
		tempMore = null;
		windSpeed = null;
	}

	/**
	 * Each setter overwrites the shared field with its argument unchanged, null included,
	 * replacing whatever any other caller stored.
	 */
	public static void setCeiling(String ceiling) {
		ObservedConditionsHelper.ceiling = ceiling;
	}

	public static void setFogFlag(boolean fogFlag) {
		ObservedConditionsHelper.fogFlag = fogFlag;
	}

	public static void setFreezingPrecipFlag(boolean freezingPrecipFlag) {
		ObservedConditionsHelper.freezingPrecipFlag = freezingPrecipFlag;
	}

	public static void setHailFlag(boolean hailFlag) {
		ObservedConditionsHelper.hailFlag = hailFlag;
	}

	public static void setHeatIndex(String heatIndex) {
		ObservedConditionsHelper.heatIndex = heatIndex;
	}

	public static void setHumidityLess(String humidityLess) {
		ObservedConditionsHelper.humidityLess = humidityLess;
	}

	public static void setHumidityMore(String humidityMore) {
		ObservedConditionsHelper.humidityMore = humidityMore;
	}

	public static void setRainFlag(boolean rainFlag) {
		ObservedConditionsHelper.rainFlag = rainFlag;
	}

	public static void setSnowFlag(boolean snowFlag) {
		ObservedConditionsHelper.snowFlag = snowFlag;
	}

	public static void setTempLess(String tempLess) {
		ObservedConditionsHelper.tempLess = tempLess;
	}

	public static void setTempMore(String tempMore) {
		ObservedConditionsHelper.tempMore = tempMore;
	}

	public static void setThunderstormFlag(boolean thunderstormFlag) {
		ObservedConditionsHelper.thunderstormFlag = thunderstormFlag;
	}

	public static void setVisibility(String visibility) {
		ObservedConditionsHelper.visibility = visibility;
	}

	public static void setWindChill(String windChill) {
		ObservedConditionsHelper.windChill = windChill;
	}

	public static void setWindSpeed(String windSpeed) {
		ObservedConditionsHelper.windSpeed = windSpeed;
	}

}
