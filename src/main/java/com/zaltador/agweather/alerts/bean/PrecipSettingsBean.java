package com.zaltador.agweather.alerts.bean;

/**
 * Precipitation alert settings held as ints; each one starts at 0, so 0 cannot be told apart from
 * a value never set.
 */
public class PrecipSettingsBean {
	private int id = 0;
	private String ownerType = null;
	private int ownerId = 0;
	/**
	 * Only ownerType is a string; ownerId is numeric here, unlike the string ids in
	 * LocationAlertsBean.
	 */
	private int leadTime = 0;
	private int precipLevel = 0;
	private int precipType = 0;
	
	public int getId() {
		return id;
	}

	public int getLeadTime() {
		return leadTime;
	}
	
	public int getOwnerId() {
		return ownerId;
	}
	
	public String getOwnerType() {
		return ownerType;
	}
	
	public int getPrecipLevel() {
		return precipLevel;
	}
	
	public int getPrecipType() {
		return precipType;
	}
	
	public void setId(int id) {
		this.id = id;
	}

	public void setLeadTime(int leadTime) {
		this.leadTime = leadTime;
	}
	
	public void setOwnerId(int ownerId) {
		this.ownerId = ownerId;
	}
	
	public void setOwnerType(String ownerType) {
		this.ownerType = ownerType;
	}
	
	public void setPrecipLevel(int precipLevel) {
		this.precipLevel = precipLevel;
	}
	
	public void setPrecipType(int precipType) {
		this.precipType = precipType;
	}
}
