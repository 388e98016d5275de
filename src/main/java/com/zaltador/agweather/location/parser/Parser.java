/*
 * Turns JSON array text into a list of location beans, one per array element, reading name, id,
 * latitude, longitude and an address whose city and state code come from a second parse. Errors
 * are printed and swallowed rather than thrown: unparseable text yields an empty list.
 */
package com.zaltador.agweather.location.parser;

import com.zaltador.agweather.location.bean.AddedLocationsBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parser {

	public static ArrayList<AddedLocationsBean> parseAddedLocationsResponse (
			String stringText) {
		
		ArrayList<AddedLocationsBean> locationList = new ArrayList<AddedLocationsBean>();
		// Null input returns an empty list, never null.
		if (null != stringText) {
			JSONArray array = null;
			try {
				array = new JSONArray(stringText);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (null != array) {
				for (int i = 0; i < array.length(); i++) {
					AddedLocationsBean bean = new AddedLocationsBean();
					try {

						String name = array.getJSONObject(i).getString("name");
						bean.setName(name);
						bean.setId(array.getJSONObject(i).getString("id"));
						bean.setLatitude(array.getJSONObject(i).getString(
								"latitude"));
						bean.setLongitude(array.getJSONObject(i).getString(
								"longitude"));
						String address = array.getJSONObject(i).getString("address");
						// The address value is read as text and parsed again as its own JSON
						// object.
						JSONObject addObj = new JSONObject(address);
						bean.setCity(addObj.getString("city"));
						bean.setStateCode(addObj.getString("stateCode"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Added even when a lookup above threw, so the list has one bean per element;
					// fields after the failing one stay unset.
					locationList.add(bean);
				}
			}
		}
		return locationList;
	}

}
