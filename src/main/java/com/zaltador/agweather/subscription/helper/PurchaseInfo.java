/*
 * Mutable holder for one purchase record (developer payload, notification, order, product and
 * registration ids, purchase state and purchase time) with plain getters and setters and no
 * validation.
 */
package com.zaltador.agweather.subscription.helper;

public class PurchaseInfo {

	private String developerPayload = null;
	private String notificationId = null;
	private String orderId = null;
	private String productId = null;
	/**
	 * A raw int that stays 0 until set, unlike the enum state held by Security.VerifiedPurchase.
	 */
	private int purchaseState = 0;
	/**
	 * Kept as text, whereas Security.VerifiedPurchase holds purchase time as a long read from
	 * JSON.
	 */
	private String purchaseTime = null;
	private String registrationId = null;

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getNotificationId() {
		return notificationId;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getProductId() {
		return productId;
	}

	public int getPurchaseState() {
		return purchaseState;
	}

	public String getPurchaseTime() {
		return purchaseTime;
	}

	public String getRegistrationId() {
		return registrationId;
	}

	public void setDeveloperPayload(String developerPayload) {
		this.developerPayload = developerPayload;
	}

	public void setNotificationId(String notificationId) {
		this.notificationId = notificationId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setPurchaseState(int purchaseState) {
		this.purchaseState = purchaseState;
	}

	public void setPurchaseTime(String purchaseTime) {
		this.purchaseTime = purchaseTime;
	}

	public void setRegistrationId(String registrationId) {
		this.registrationId = registrationId;
	}

}
