/*
 * Converts JSON response strings from the alerts service into beans: a list of alerts, a list of
 * alert definitions, one location's alert rule set, and one precipitation setting. Each method
 * starts from an empty result, fills it field by field with org.json getters, and catches
 * JSONException, so malformed text or a missing required key does not propagate; the caller gets
 * whatever was built before the failure. The methods are static and share no state besides the log
 * tag.
 */
package com.zaltador.agweather.alerts.parser;

import com.soldafen.library.AndroidLog;
import com.zaltador.agweather.alerts.bean.AlertBean;
import com.zaltador.agweather.alerts.bean.AlertsDefinitionBean;
import com.zaltador.agweather.alerts.bean.LocationAlertsBean;
import com.zaltador.agweather.alerts.bean.PrecipSettingsBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parser {

	private static final String TAG = "AlertsParser";

	public static ArrayList<AlertBean> parseAlertResponse(String json) {
		ArrayList<AlertBean> alertResponse = new ArrayList<AlertBean>();

		// Null, empty and the literal text null all yield an empty list without parsing.
		// Whitespace-only text passes this check, becomes empty after trim, and then fails in the
		// JSONArray constructor, which also ends with an empty list.
		if (json != null && !json.equals("") && !json.equals("null")) {

			try {
				json = json.trim();
				JSONArray jsonArray = new JSONArray(json);
				if (jsonArray.length() > 0) {
					AndroidLog.d(TAG, "Total Alerts Available ===> " + jsonArray.length());
					for (int i = 0; i < jsonArray.length(); i++) {
						// Each alert bean is added only after all its fields are read, so if the
						// element at index 2 lacks a required key, the returned list holds only
						// indexes 0 and 1 and the later elements are skipped.
						AlertBean alertResposeBean = new AlertBean();
						alertResposeBean.setDayLightSaving(jsonArray
								.getJSONObject(i).getBoolean("daylightSaving"));
						alertResposeBean.setDecodedStatus(jsonArray
								.getJSONObject(i).getString("decodedStatus"));
						alertResposeBean.setDelivered(jsonArray
								.getJSONObject(i).getBoolean("delivered"));
						alertResposeBean
								.setEventMetadata(jsonArray.getJSONObject(i)
										.getString("eventMetadata"));
						alertResposeBean.setEventType(jsonArray
								.getJSONObject(i).getString("eventType"));
						alertResposeBean.setEventValue(jsonArray
								.getJSONObject(i).getString("eventValue"));
						alertResposeBean.setExpireDateTime(jsonArray
								.getJSONObject(i).getString("expireDateTime"));
						// Unlike the insert and issue millisecond fields below, this one is
						// required; a missing key ends the loop at this element.
						alertResposeBean.setExpireDateTimeMs(jsonArray
								.getJSONObject(i).getString(
										"expireDateTime_time_ms"));
						alertResposeBean.setFileDate(jsonArray
								.getJSONObject(i).getString("fileDate"));
						alertResposeBean.setFileName(jsonArray
								.getJSONObject(i).getString("fileName"));
						alertResposeBean.setFormattedEventType(jsonArray
								.getJSONObject(i).getString("formattedEventType"));
						alertResposeBean
								.setId(jsonArray.getJSONObject(i).getString("id"));
						alertResposeBean.setInsertDateTime(jsonArray
								.getJSONObject(i).getString("insertDateTime"));
						// Optional key: when absent the setter is skipped and the bean keeps its
						// default for this field.
						if (jsonArray.getJSONObject(i).has(
								"insertDateTime_time_ms")) {
							alertResposeBean.setInsertDateTimeMs(jsonArray
									.getJSONObject(i).getString(
											"insertDateTime_time_ms"));
						}
						alertResposeBean.setIssueDateTime(jsonArray
								.getJSONObject(i).getString("issueDateTime"));
						if (jsonArray.getJSONObject(i).has(
								"issueDateTime_time_ms")) {
							alertResposeBean.setIssueDateTimeMs(jsonArray
									.getJSONObject(i).getString(
											"issueDateTime_time_ms"));
						}
						alertResposeBean.setIssueOffice(jsonArray
								.getJSONObject(i).getString("issueOffice"));
						alertResposeBean.setLatitude(jsonArray
								.getJSONObject(i).getString("latitude"));
						alertResposeBean.setLocationId(jsonArray
								.getJSONObject(i).getString("locationId"));
						alertResposeBean.setLocationName(jsonArray
								.getJSONObject(i).getString("locationName"));
						alertResposeBean.setLongitude(jsonArray
								.getJSONObject(i).getString("longitude"));
						alertResposeBean.setMessage(jsonArray.getJSONObject(i)
								.getString("message"));
						alertResposeBean.setMsgType(jsonArray.getJSONObject(i)
								.getString("msgType"));
						alertResposeBean.setSevereType(jsonArray
								.getJSONObject(i).getBoolean("severeType"));
						alertResposeBean.setStatus(jsonArray.getJSONObject(i)
								.getString("status"));
						// The key is spelled UTCOffset in the response, unlike the camel-case keys
						// above.
						alertResposeBean.setUtcOffset(jsonArray.getJSONObject(i)
								.getString("UTCOffset"));
						alertResponse.add(alertResposeBean);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return alertResponse;
	}
	
	/**
	 * Same pattern as parseAlertResponse but without the empty-string checks: all eight keys are
	 * required per element, and a failure keeps the definitions built before it.
	 */
	public static ArrayList<AlertsDefinitionBean> parseAlertsDefinition(String response)
	{
		ArrayList<AlertsDefinitionBean> alertsDefinitionBeans = new ArrayList<AlertsDefinitionBean>();
		if(response!=null)
		{
			try
			{
				JSONArray jsonArray = new JSONArray(response);
				if(jsonArray!=null && jsonArray.length()>0)
				{
					for(int i=0; i<jsonArray.length(); i++)
					{
						AlertsDefinitionBean alertsDefinitionBean = new AlertsDefinitionBean();
						alertsDefinitionBean.setId(jsonArray.getJSONObject(i).getString("id"));
						alertsDefinitionBean.setAlertName(jsonArray.getJSONObject(i).getString("alertName"));
						alertsDefinitionBean.setAlertCategory(jsonArray.getJSONObject(i).getString("alertCategory"));
						alertsDefinitionBean.setVariableType(jsonArray.getJSONObject(i).getString("variableType"));
						alertsDefinitionBean.setVariableType2(jsonArray.getJSONObject(i).getString("variableType2"));
						alertsDefinitionBean.setVariableDefault(jsonArray.getJSONObject(i).getString("variableDefault"));
						alertsDefinitionBean.setVariableDefault2(jsonArray.getJSONObject(i).getString("variableDefault2"));
						alertsDefinitionBean.setLeadTimeDefault(jsonArray.getJSONObject(i).getString("leadTimeDefault"));
						alertsDefinitionBeans.add(alertsDefinitionBean);
					}
				}
			}
			catch(JSONException e)
			{
				AndroidLog.printStackTrace(TAG, e);
			}
		}
		return alertsDefinitionBeans;
	}
	
	/**
	 * Reads a single object; fields are set in order, so a missing key such as audibleAlertId
	 * leaves the ones before it filled and the rest at their defaults.
	 */
	public static LocationAlertsBean parseLocationAlerts(String response)
	{
		LocationAlertsBean locationAlertsBean = new LocationAlertsBean();
		if(response!=null)
		{
			try
			{
				JSONObject jsonObject = new JSONObject(response);
				if(jsonObject!=null)
				{
					// The response's id is stored as the alert rule set id on the bean.
					locationAlertsBean.setAlertRuleSetId(jsonObject.getString("id"));
					locationAlertsBean.setOwnerId(jsonObject.getString("ownerId"));
					locationAlertsBean.setOwnerType(jsonObject.getString("ownerType"));
					locationAlertsBean.setLocationId(jsonObject.getString("locationId"));
					// alertCriteria and contactDeviceIds are handed over as JSONArray objects, not
					// converted to text or lists.
					locationAlertsBean.setAlertCriteria(jsonObject.getJSONArray("alertCriteria"));
					locationAlertsBean.setAudibleAlertId(jsonObject.getString("audibleAlertId"));
					locationAlertsBean.setContactDeviceIds(jsonObject.getJSONArray("contactDeviceIds"));
				}
			}
			catch(JSONException e)
			{
				AndroidLog.printStackTrace(TAG, e);
			}
		}
		return locationAlertsBean;
	}

	/**
	 * Numeric fields are read with getInt, so a value org.json cannot turn into an int throws and
	 * leaves the remaining fields at their defaults; ownerType is the only string.
	 */
	public static PrecipSettingsBean parsePrecipTimer(String response) {
		PrecipSettingsBean precipTimerBean = new PrecipSettingsBean();
		
		if (response != null) {
			try {
				JSONObject PrecipJsonObject = new JSONObject(response);
				
				precipTimerBean.setId(PrecipJsonObject.getInt("id"));
				precipTimerBean.setLeadTime(PrecipJsonObject.getInt("leadTime"));
				precipTimerBean.setOwnerId(PrecipJsonObject.getInt("ownerId"));
				precipTimerBean.setOwnerType(PrecipJsonObject.getString("ownerType"));
				precipTimerBean.setPrecipLevel(PrecipJsonObject.getInt("precipLevel"));
				precipTimerBean.setPrecipType(PrecipJsonObject.getInt("precipType"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}		
		return precipTimerBean;
	}

}
