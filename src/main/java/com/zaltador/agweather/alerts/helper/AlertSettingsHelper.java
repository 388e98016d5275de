package com.zaltador.agweather.alerts.helper;

import com.soldafen.library.AndroidLog;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertSettingsHelper {
	
	private static final String TAG = "AlertSettingsHelper";
	
	/**
	 * Method gives JSON object of the alert settings
	 * @param arrAlertSettings, is a list containing settings
	 */
	public static JSONObject getAlertCriteriaJsonObject(ArrayList<? extends NameValuePair> arrAlertSettings){
		
		JSONObject jAlert = new JSONObject();
		
		if(arrAlertSettings != null && arrAlertSettings.size() > 0) {
			for (NameValuePair nvp: arrAlertSettings) {
				try {
					jAlert.put(nvp.getName(), nvp.getValue());
										
				} catch (JSONException e) {
					AndroidLog.printStackTrace(TAG, e);
				}			
			}
		
			return jAlert;		
		}
		
		return jAlert;
	}
}
