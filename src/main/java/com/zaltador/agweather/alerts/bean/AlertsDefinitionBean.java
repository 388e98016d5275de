package com.zaltador.agweather.alerts.bean;

/**
 * Describes one kind of alert with up to two variables, each with its own type and default, plus a
 * default lead time.
 */
public class AlertsDefinitionBean {
	private String id = null;
	private String alertName = null;
	private String alertCategory = null;
	private String variableType = null;
	/**
	 * The 2 fields pair with variableType and variableDefault; either pair may stay null.
	 */
	private String variableType2 = null;
	private String variableDefault = null;
	private String variableDefault2 = null;
	/**
	 * Kept as a string, like the variable defaults; no number conversion happens in this bean.
	 */
	private String leadTimeDefault = null;

	

	/******************************************************************************
	*           Getter/ Setter Methods for Alert definitions' bean
	******************************************************************************/
	
	public String getAlertCategory() {
		return alertCategory;
	}

	public String getAlertName() {
		return alertName;
	}
	
	public String getId() {
		return id;
	}
	
	public String getLeadTimeDefault() {
		return leadTimeDefault;
	}

	public String getVariableDefault() {
		return variableDefault;
	}

	public String getVariableDefault2() {
		return variableDefault2;
	}

	public String getVariableType() {
		return variableType;
	}
	
	public String getVariableType2() {
		return variableType2;
	}

	public void setAlertCategory(String alertCategory) {
		this.alertCategory = alertCategory;
	}

	public void setAlertName(String alertName) {
		this.alertName = alertName;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public void setLeadTimeDefault(String leadTimeDefault) {
		this.leadTimeDefault = leadTimeDefault;
	}

	public void setVariableDefault(String variableDefault) {
		this.variableDefault = variableDefault;
	}

	public void setVariableDefault2(String variableDefault2) {
		this.variableDefault2 = variableDefault2;
	}
	
	public void setVariableType(String variableType) {
		this.variableType = variableType;
	}

	public void setVariableType2(String variableType2) {
		this.variableType2 = variableType2;
	}
}
