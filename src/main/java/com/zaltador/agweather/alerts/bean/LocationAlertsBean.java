package com.zaltador.agweather.alerts.bean;

import org.json.JSONArray;

/**
 * Ties a rule set to an owner and a location; criteria and device ids are kept as raw JSON arrays.
 */
public class LocationAlertsBean {
	
	private String alertRuleSetId = null;
	private String ownerType = null;
	private String ownerId = null;
	private String locationId = null;
	private JSONArray alertCriteria = null;
	private JSONArray contactDeviceIds = null;
	private String audibleAlertId = null;
	
	public JSONArray getAlertCriteria() {
		return alertCriteria;
	}
	
	public String getAlertRuleSetId() {
		return alertRuleSetId;
	}
	
	public String getAudibleAlertId() {
		return audibleAlertId;
	}
	
	public JSONArray getContactDeviceIds() {
		return contactDeviceIds;
	}
	
	public String getLocationId() {
		return locationId;
	}
	
	public String getOwnerId() {
		return ownerId;
	}

	public String getOwnerType() {
		return ownerType;
	}

	/**
	 * Stores the caller's array itself, so later changes to that array show through
	 * getAlertCriteria.
	 */
	public void setAlertCriteria(JSONArray alertCriteria) {
		this.alertCriteria = alertCriteria;
	}
	
	public void setAlertRuleSetId(String alertRuleSetId) {
		this.alertRuleSetId = alertRuleSetId;
	}
	
	public void setAudibleAlertId(String audibleAlertId) {
		this.audibleAlertId = audibleAlertId;
	}
	
	/**
	 * Same as setAlertCriteria: the passed array is held by reference and returned as-is.
	 */
	public void setContactDeviceIds(JSONArray contactDeviceIds) {
		this.contactDeviceIds = contactDeviceIds;
	}
	
	public void setLocationId(String locationId) {
		this.locationId = locationId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public void setOwnerType(String ownerType) {
		this.ownerType = ownerType;
	}
}
