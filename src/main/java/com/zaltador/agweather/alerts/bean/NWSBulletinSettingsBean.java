/*
 * A mutable holder of four text fields, all null until set. The getters return exactly what the
 * setters stored, with no parsing or checking, so whoever reads the bulletin types parses that
 * JSON text itself.
 */
package com.zaltador.agweather.alerts.bean;

/**
 * An owner's NWS bulletin settings; bulletinTypes holds the JSON text of the type codes.
 */
public class NWSBulletinSettingsBean {

	private String id = null;
	private String ownerId = null;
	private String ownerType = null;
	private String bulletinTypes = null;

	public String getId() {
		return id;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public String getOwnerType() {
		return ownerType;
	}

	public String getBulletinTypes() {
		return bulletinTypes;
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

	public void setBulletinTypes(String bulletinTypes) {
		this.bulletinTypes = bulletinTypes;
	}
}
