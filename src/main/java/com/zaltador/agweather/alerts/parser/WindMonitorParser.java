/*
 * Builds a WindMonitorSettingsBean from a JSON object string with id, ownerId, ownerType and
 * thresholdWindSpeed, all read as strings.
 */
package com.zaltador.agweather.alerts.parser;

import com.zaltador.agweather.alerts.bean.WindMonitorSettingsBean;

import org.json.JSONObject;

public class WindMonitorParser {

	public static WindMonitorSettingsBean parseWindMonitorSettingsResponse(String response) {
		WindMonitorSettingsBean windMonitorSettingsBean = new WindMonitorSettingsBean();
		// A null response returns an empty bean; any exception during parsing is caught and
		// printed, leaving the fields set before it in place.
		if (response != null) {

			try {
				JSONObject windMonitorSettingsJsonObject = new JSONObject(response);
				windMonitorSettingsBean.setId(windMonitorSettingsJsonObject.getString("id"));
				windMonitorSettingsBean.setOwnerId(windMonitorSettingsJsonObject.getString("ownerId"));
				windMonitorSettingsBean.setOwnerType(windMonitorSettingsJsonObject.getString("ownerType"));
				windMonitorSettingsBean.setThresholdWindSpeed(windMonitorSettingsJsonObject.getString("thresholdWindSpeed"));
			}catch (Exception e){
				e.printStackTrace();
			}

		}
		return windMonitorSettingsBean;
	}

}
