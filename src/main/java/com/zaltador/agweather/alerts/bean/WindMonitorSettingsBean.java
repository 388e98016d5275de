/*
 * A mutable holder of four text fields, all null until set, with no validation. The threshold wind
 * speed stays a String, so a caller needing a number parses it and deals with a null or
 * non-numeric value itself.
 */
package com.zaltador.agweather.alerts.bean;

/**
 * An owner's wind monitor settings, every value kept as the text the server sent.
 */
public class WindMonitorSettingsBean {

	private String id = null;
	private String ownerId = null;
	private String ownerType = null;
	private String thresholdWindSpeed = null;

	public String getId() {
		return id;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public String getOwnerType() {
		return ownerType;
	}

	public String getThresholdWindSpeed() {
		return thresholdWindSpeed;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public void setOwnerType(String ownerType) {
		this.ownerType = ownerType;
	}

	public void setThresholdWindSpeed(String thresholdWindSpeed) {
		this.thresholdWindSpeed = thresholdWindSpeed;
	}
}
