/*
 * Groups wind monitor status strings as public fields, each null until assigned.
 */
package com.zaltador.agweather.dashboard.bean;

public class WindMonitor {
	public String startTime = null;
	public String StatusColor = null;
	public String endMessage = null;
	public String startMessage = null;
	public String statusText = null;
	public String settingsURL = null;
	public String endTime = null;
	
}
