package com.zaltador.agweather.alerts.bean;

/**
 * Holds one alert as received, with timestamps and coordinates kept as strings; every field is
 * null or false until set.
 */
public class AlertBean {
	/**
	 * Starts as null here, unlike the "+0000" default that AlertsListAdapter uses when parsing.
	 */
	private String utcOffset = null;
	private boolean dayLightSaving = false;
	private String decodedStatus = null;
	private boolean delivered = false;
	private String eventMetadata = null;
	private String eventType = null;
	private String eventValue = null;
	private String expireDateTime = null;
	/**
	 * Each Ms field is a string and is kept separately from its formatted counterpart; neither is
	 * derived from the other here.
	 */
	private String expireDateTimeMs = null;
	private String fileDate = null;
	private String fileName = null;
	private String formattedEventType = null;
	private String id = null;
	private String insertDateTime = null;
	private String insertDateTimeMs = null;
	/**
	 * AlertsListAdapter expects this in yyyy-MM-dd'T'HH:mm:ss.SSS form ending in Z; other text
	 * fails to parse and only a stack trace is logged.
	 */
	private String issueDateTime = null;
	private String issueDateTimeMs = null;
	private String issueOffice = null;
	private String latitude = null;
	private String locationId = null;
	private String locationName = null;
	private String longitude = null;
	private String message = null;
	private String msgType = null;
	private boolean severeType = false;
	private String status = null;
	/**
	 * Starts false; AlertsHelper.saveAlertsInCache sets it to true when the cached entry with the
	 * same id is marked read.
	 */
	private boolean isRead = false;
	
	/**
	 * No fields are set here; callers fill the bean through the setters.
	 */
	public AlertBean() {
		super();
	}

	/**
	 * getter/setter methods for the alert bean members
	 */
	public String getDecodedStatus() {
		return decodedStatus;
	}

	public String getEventMetadata() {
		return eventMetadata;
	}

	public String getEventType() {
		return eventType;
	}

	public String getEventValue() {
		return eventValue;
	}

	public String getExpireDateTime() {
		return expireDateTime;
	}

	public String getExpireDateTimeMs() {
		return expireDateTimeMs;
	}

	public String getFileDate() {
		return fileDate;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFormattedEventType() {
		return formattedEventType;
	}

	public String getId() {
		return id;
	}

	public String getInsertDateTime() {
		return insertDateTime;
	}

	public String getInsertDateTimeMs() {
		return insertDateTimeMs;
	}

	public String getIssueDateTime() {
		return issueDateTime;
	}

	public String getIssueDateTimeMs() {
		return issueDateTimeMs;
	}

	public String getIssueOffice() {
		return issueOffice;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLocationId() {
		return locationId;
	}

	public String getLocationName() {
		return locationName;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getMessage() {
		return message;
	}

	public String getMsgType() {
		return msgType;
	}
	
	public String getStatus() {
		return status;
	}
	
	public String getUtcOffset() {
		return utcOffset;
	}
	
	public boolean isDayLightSaving() {
		return dayLightSaving;
	}
	
	public boolean isDelivered() {
		return delivered;
	}
	
	public boolean isSevereType() {
		return severeType;
	}

	/**
	 * Read by AlertsListAdapter to hide or show the unread marker on the row.
	 */
	public boolean isRead() {
		return isRead;
	}
	
	public void setDayLightSaving(boolean dayLightSaving) {
		this.dayLightSaving = dayLightSaving;
	}

	public void setDecodedStatus(String decodedStatus) {
		this.decodedStatus = decodedStatus;
	}
	
	public void setDelivered(boolean delivered) {
		this.delivered = delivered;
	}
	
	public void setEventMetadata(String eventMetadata) {
		this.eventMetadata = eventMetadata;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public void setEventValue(String eventValue) {
		this.eventValue = eventValue;
	}

	public void setExpireDateTime(String expireDateTime) {
		this.expireDateTime = expireDateTime;
	}

	public void setExpireDateTimeMs(String expireDateTimeMs) {
		this.expireDateTimeMs = expireDateTimeMs;
	}

	public void setFileDate(String fileDate) {
		this.fileDate = fileDate;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFormattedEventType(String formattedEventType) {
		this.formattedEventType = formattedEventType;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setInsertDateTime(String insertDateTime) {
		this.insertDateTime = insertDateTime;
	}

	public void setInsertDateTimeMs(String insertDateTimeMs) {
		this.insertDateTimeMs = insertDateTimeMs;
	}

	public void setIssueDateTime(String issueDateTime) {
		this.issueDateTime = issueDateTime;
	}

	public void setIssueDateTimeMs(String issueDateTimeMs) {
		this.issueDateTimeMs = issueDateTimeMs;
	}

	public void setIssueOffice(String issueOffice) {
		this.issueOffice = issueOffice;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLocationId(String locationId) {
		this.locationId = locationId;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	/**
	 * The setter is named setRead, while the field and getter use isRead.
	 */
	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}
	
	public void setSevereType(boolean severeType) {
		this.severeType = severeType;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	
	public void setUtcOffset(String utcOffset) {
		this.utcOffset = utcOffset;
	}
		
}
