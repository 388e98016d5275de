/*
 * Copies a JSON string's values into an object's public fields, matching each field name to a key.
 * parse logs failures instead of throwing. It returns true whenever the text parsed as JSON, even
 * if no field was set.
 */
package com.zaltador.agweather.dashboard.parser;

import com.soldafen.library.AndroidLog;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class Parser {
	private static final String TAG = "PrecipTimerParser";

	public static boolean parse(Object obj, String value) {
		boolean isParsed = false;
		JSONObject jsonObject = null;
		if (value != null) {
			try {
				if (!value.equals("null")) {
					jsonObject = new JSONObject(value);
				}
			} catch (JSONException e) {
				AndroidLog.printStackTrace(TAG, e);
			}
		}
		if (jsonObject != null) {
			for (Field field : obj.getClass().getFields()) {
				Object mfieldValue = null;
				try {
					// A missing key leaves null here, so that field is then overwritten with null.
					mfieldValue = jsonObject.get(field.getName());
				} catch (JSONException e) {
					AndroidLog.printStackTrace(TAG, e);
				}
				try {
					field.set(obj, mfieldValue);
				} catch (IllegalArgumentException e) {
					AndroidLog.printStackTrace(TAG, e);
				} catch (IllegalAccessException e) {
					AndroidLog.printStackTrace(TAG, e);
				} catch (Exception e) {
					AndroidLog.printStackTrace(TAG, e);
				}
			}
			isParsed = true;
		}
		return isParsed;
	}

}
