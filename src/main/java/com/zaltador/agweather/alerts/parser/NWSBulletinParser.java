/*
 * Turns a JSON object string of bulletin settings into a NWSBulletinSettingsBean, reading id,
 * ownerId, ownerType and the bulletinTypes array, then logs each field.
 */
package com.zaltador.agweather.alerts.parser;

import com.soldafen.library.AndroidLog;
import com.zaltador.agweather.alerts.bean.NWSBulletinSettingsBean;

import org.json.JSONArray;
import org.json.JSONObject;

public class NWSBulletinParser {
	private static final String TAG = "NWSBulletinParser";
	
	/**
	 * Always returns a bean: for a null response it is empty, and if parsing or a missing key
	 * throws, the exception is caught and the bean keeps only the fields set before the failure.
	 */
	public static NWSBulletinSettingsBean parseNWSBulletinSettingsResponse(
			String response) {
		NWSBulletinSettingsBean nwsBulletinSettingsBean = new NWSBulletinSettingsBean();
		if (response != null) {
			try {
				JSONObject nwsBulletinSettingsJsonObject = new JSONObject(
						response);
				nwsBulletinSettingsBean.setId(nwsBulletinSettingsJsonObject
						.getString("id"));
				nwsBulletinSettingsBean
						.setOwnerId(nwsBulletinSettingsJsonObject
								.getString("ownerId"));
				nwsBulletinSettingsBean
						.setOwnerType(nwsBulletinSettingsJsonObject
								.getString("ownerType"));
				
				JSONArray nwsBulletinSettingsJsonArray = nwsBulletinSettingsJsonObject
						.getJSONArray("bulletinTypes");
				// The array is kept as its JSON text from toString, not as a list, so readers
				// parse this text again to get the elements back.
				nwsBulletinSettingsBean
						.setBulletinTypes(nwsBulletinSettingsJsonArray.toString());

				AndroidLog.e(TAG, "nwsBulletinSettingsBean_id"+nwsBulletinSettingsBean.getId());
				AndroidLog.e(TAG, "nwsBulletinSettingsBean_ownerId"+nwsBulletinSettingsBean.getOwnerId());
				AndroidLog.e(TAG, "nwsBulletinSettingsBean_ownerType"+nwsBulletinSettingsBean.getOwnerType());
				AndroidLog.e(TAG, "nwsBulletinSettingsBean_bulletinTypes"+nwsBulletinSettingsBean.getBulletinTypes());
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		return nwsBulletinSettingsBean;
	}
}
