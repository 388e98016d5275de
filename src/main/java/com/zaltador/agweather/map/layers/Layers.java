/*
 * Lists the map layers with their service names, which toString returns; for example, WIND gives
 * "WIND_ARROWS". Item titles are compared against these names.
 */
package com.zaltador.agweather.map.layers;

public enum Layers {
	RADAR("COMPOSITE_RADAR"), FUTURE_RADAR("FUTURE_RADAR"), WEATHER_CONDITIONS(
			"WX_CONDITIONS"), SATELLITE("SATELLITE"), TEMPERATURE(
			"TEMPERATURE"), WIND("WIND_ARROWS"), NWS_BULLETINS("NWS_BULLETINS"), STORMS(
			"STORM_CORRIDORS"), DEW_POINT("DEWPOINT"), HUMIDITY("HUMIDITY"), PRECIPITATION(
			"RAINFALL_ESTIMATE_TODAY");

	private String value;

	private Layers(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}

	/**
	 * Starts with NONE, so each ordinal is one above the matching Layers constant's.
	 */
	public enum Index {
		NONE, RADAR, FUTURE_RADAR, WEATHER_CONDITIONS, SATELLITE, TEMPERATURE, WIND, NWS_BULLETINS, STORMS, DEW_POINT, HUMIDITY, PRECIPITATION
	};
	
}
