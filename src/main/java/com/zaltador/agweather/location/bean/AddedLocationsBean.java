/*
 * Serializable holder for one location as parsed from the locations service or assembled from
 * stored roaming values. Every property is a String, including numeric ones such as latitude,
 * elevation and speed, and each has a plain getter and setter with no validation or conversion.
 * Values stay text until a consumer parses them.
 */
package com.zaltador.agweather.location.bean;

import java.io.Serializable;

public class AddedLocationsBean implements Serializable {


	/**
	 * An explicit serialVersionUID keeps the stream identifier fixed, so serialized instances do
	 * not fail with InvalidClassException just because the compiler would compute a different
	 * value after edits.
	 */
	private static final long serialVersionUID = -2485610855026586286L;
	/**
	 * Every field starts as "-", so a property the parser never sets reads as a dash rather than
	 * null; a setter given null replaces the dash with null.
	 */
	private String address = "-";
	private String city = "-";
	private String stateCode = "-";
	private String daylightSaving = "-";
	private String description = "-";
	private String deviceID = "-";
	private String deviceToken = "-";
	private String deviceType = "-";
	private String deviceTypeVersion = "-";
	private String elevation = "-";
	private String forecastStationId = "-";
	private String geocodeResult = "-";
	private String heading = "-";
	private String historyStationId = "-";
	private String id = "-";
	private String inCoverage = "-";
	private String latLongOverride = "-";
	/**
	 * Latitude and longitude hold decimal-degree text; LocationsListActivity runs
	 * Double.parseDouble on them only when both are non-null, so the default "-" reaching that
	 * parse would throw.
	 */
	private String latitude = "-";
	private String longitude = "-";
	private String modified = "-";
	private String modifiedBy = "-";
	private String modifiedCalendar = "-";
	private String modifiedCalendar_time_ms = "-";
	private String modifiedDate = "-";
	private String modifiedDate_time_ms = "-";
	private String name = "-";
	private String observedStationId = "-";
	private String ownerId = "-";
	private String ownerType = "-";
	private String roamingLocation = "-";
	private String speed = "-";
	private String timezoneID = "-";
	private String type = "-";

	public String getAddress() {
		return address;
	}

	public String getCity() {
		return city;
	}

	public String getDaylightSaving() {
		return daylightSaving;
	}

	public String getDescription() {
		return description;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getDeviceTypeVersion() {
		return deviceTypeVersion;
	}

	public String getElevation() {
		return elevation;
	}

	public String getForecastStationId() {
		return forecastStationId;
	}

	public String getGeocodeResult() {
		return geocodeResult;
	}

	public String getHeading() {
		return heading;
	}

	public String getHistoryStationId() {
		return historyStationId;
	}

	/**
	 * The id is sent as the "locationId" extra when a row opens alert preferences.
	 */
	public String getId() {
		return id;
	}

	public String getInCoverage() {
		return inCoverage;
	}

	public String getLatLongOverride() {
		return latLongOverride;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getModified() {
		return modified;
	}

	public String getModifiedBy() {
		return modifiedBy;
	}

	public String getModifiedCalendar() {
		return modifiedCalendar;
	}

	public String getModifiedCalendar_time_ms() {
		return modifiedCalendar_time_ms;
	}

	public String getModifiedDate() {
		return modifiedDate;
	}

	public String getModifiedDate_time_ms() {
		return modifiedDate_time_ms;
	}

	/**
	 * The name is copied into LocationUtils as the location name when a row becomes the current
	 * location.
	 */
	public String getName() {
		return name;
	}

	public String getObservedStationId() {
		return observedStationId;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public String getOwnerType() {
		return ownerType;
	}

	public String getRoamingLocation() {
		return roamingLocation;
	}

	public String getSpeed() {
		return speed;
	}

	public String getStateCode() {
		return stateCode;
	}

	public String getTimezoneID() {
		return timezoneID;
	}

	public String getType() {
		return type;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setDaylightSaving(String daylightSaving) {
		this.daylightSaving = daylightSaving;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public void setDeviceTypeVersion(String deviceTypeVersion) {
		this.deviceTypeVersion = deviceTypeVersion;
	}

	public void setElevation(String elevation) {
		this.elevation = elevation;
	}

	public void setForecastStationId(String forecastStationId) {
		this.forecastStationId = forecastStationId;
	}

	public void setGeocodeResult(String geocodeResult) {
		this.geocodeResult = geocodeResult;
	}

	public void setHeading(String heading) {
		this.heading = heading;
	}

	public void setHistoryStationId(String historyStationId) {
		this.historyStationId = historyStationId;
	}

	/**
	 * Setters store exactly what they receive, so an id read from Prefs may be null here.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public void setInCoverage(String inCoverage) {
		this.inCoverage = inCoverage;
	}

	public void setLatLongOverride(String latLongOverride) {
		this.latLongOverride = latLongOverride;
	}

	/**
	 * No range or format check is done here; bad text surfaces only when a consumer parses it.
	 */
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setModified(String modified) {
		this.modified = modified;
	}

	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}

	public void setModifiedCalendar(String modifiedCalendar) {
		this.modifiedCalendar = modifiedCalendar;
	}

	public void setModifiedCalendar_time_ms(String modifiedCalendar_time_ms) {
		this.modifiedCalendar_time_ms = modifiedCalendar_time_ms;
	}

	public void setModifiedDate(String modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	public void setModifiedDate_time_ms(String modifiedDate_time_ms) {
		this.modifiedDate_time_ms = modifiedDate_time_ms;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setObservedStationId(String observedStationId) {
		this.observedStationId = observedStationId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public void setOwnerType(String ownerType) {
		this.ownerType = ownerType;
	}

	public void setRoamingLocation(String roamingLocation) {
		this.roamingLocation = roamingLocation;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public void setStateCode(String stateCode) {
		this.stateCode = stateCode;
	}

	public void setTimezoneID(String timezoneID) {
		this.timezoneID = timezoneID;
	}

	public void setType(String type) {
		this.type = type;
	}

}
