/*
 * Turns JSON texts from the login services into AuthenticationBean and Registration objects.
 * Parsing the authentication response also writes the app user id and app version to Prefs while
 * walking the registered components. Both methods return null only for null input. On a
 * JSONException they log it and return the bean filled as far as parsing got.
 */
package com.zaltador.agweather.home.parser;

import com.soldafen.library.AndroidLog;
import com.zaltador.agweather.AgweatherApplication;
import com.zaltador.agweather.R;
import com.zaltador.agweather.subscription.bean.AuthenticationBean;
import com.zaltador.agweather.subscription.bean.RegisteredComponents;
import com.zaltador.agweather.subscription.bean.Registration;
import com.zaltador.agweather.utils.Prefs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parser {

	private static final String TAG = "HomeScreenParser";

	/**
	 * Top-level fields are read only when present, so absent ones keep the bean's defaults. The
	 * token and userId come after the component list, so a malformed component leaves both unset.
	 */
	public static AuthenticationBean parseAuthenticationToken(String strDownloadinfo) {
		AuthenticationBean authBean = null;
		if (strDownloadinfo != null) {
			try {
				authBean = new AuthenticationBean();
				JSONObject Object = new JSONObject(strDownloadinfo);
				if (Object != null) {
					if (Object.has("status")) 
						authBean.setStatus(Object.getBoolean("status"));

					if (Object.has("reason")) 
						authBean.setReason(Object.getString("reason"));

					if (Object.has("mustRegister")) 
						authBean.setMustRegister(Object.getBoolean("mustRegister"));

					if (Object.has("notificationStatus")) 
						authBean.setNotificationStatus(Object.getString("notificationStatus"));

					JSONArray jsonArray = null;
					if (Object.has("registeredComponents")) {
						String strJson = Object.getString("registeredComponents");
						// org.json's getString returns the text "null" for a JSON null, so that
						// text is rejected here before it is parsed as an array.
						if (strJson != null &&  !strJson.equals("null")) {
							jsonArray = new JSONArray(strJson);
						}
					}

					if (jsonArray != null && jsonArray.length() > 0) {
						ArrayList<RegisteredComponents> registeredComponentsList = new ArrayList<RegisteredComponents>();
						// Each element needs all five fields. One missing field throws, which ends
						// the whole parse, and the component list is never set on the bean.
						for (int i = 0; i < jsonArray.length(); i++) {
							RegisteredComponents components = new RegisteredComponents();
							components.setDaysRemaining(jsonArray.getJSONObject(i).getInt("daysRemaining"));
							components.setId(jsonArray.getJSONObject(i).getString("id"));
							components.setTrial(jsonArray.getJSONObject(i).getBoolean("trial"));
							components.setType(jsonArray.getJSONObject(i).getString("type"));
							components.setMobileAppUserId(jsonArray.getJSONObject(i).getString("mobileAppUserId"));
							// An "application" entry stores its mobileAppUserId as the app user
							// id. A "product" entry sets the pro or standard version by id,
							// ignoring case. Other ids leave the version as it was, and when
							// several products appear the last match wins.
							if (jsonArray.getJSONObject(i).getString("type") != null 
									&& jsonArray.getJSONObject(i).getString("type").equals("application")) {
								Prefs.setAppUserId(AgweatherApplication.getAppContext(), jsonArray.getJSONObject(i).getString("mobileAppUserId"));
							} else if (jsonArray.getJSONObject(i).getString("type") != null 
									&& jsonArray.getJSONObject(i).getString("type").equals("product")) {
								if (jsonArray.getJSONObject(i).getString("id") != null 
										&& jsonArray.getJSONObject(i).getString("id").equalsIgnoreCase("agweatherpro1month")) {
									Prefs.setAppVersion(AgweatherApplication.getAppContext(), AgweatherApplication.getAppContext().getString(R.string.proVersion));
								} else if (jsonArray.getJSONObject(i).getString("id") != null && 
										jsonArray.getJSONObject(i).getString("id").equalsIgnoreCase("agweatherstd1month")) {
									Prefs.setAppVersion(AgweatherApplication.getAppContext(), AgweatherApplication.getAppContext().getString(R.string.standardVersion));
								}
							}
							registeredComponentsList.add(components);
						}
						authBean.setRegisteredComponentsList(registeredComponentsList);
					}

					if (Object.has("token")) 
						authBean.setToken(Object.getString("token"));

					if (Object.has("userId")) 
						authBean.setUid(Object.getString("userId"));
				}
			} catch (JSONException e) {
				AndroidLog.printStackTrace(TAG, e);
			}
		}
		return authBean;
	}
	
	/**
	 * All four fields are required and read in order. A missing one throws and leaves the fields
	 * after it unset in the returned bean.
	 */
	public static Registration parseRegistrationStatus(String strDownloadinfo) {
		Registration registrationBean = null;
		if (strDownloadinfo != null) {
			try {
				registrationBean = new Registration();
				JSONObject Object = new JSONObject(strDownloadinfo);
				if (Object != null) {
					registrationBean.setStatus(Object.getBoolean("status"));
					registrationBean.setToken(Object.getString("token"));
					registrationBean.setError(Object.getString("error"));
					registrationBean.setMobileAppUserId(Object.getString("mobileAppUserId"));
				}
			} catch (JSONException e) {
				AndroidLog.printStackTrace(TAG, e);
			}
		}
		return registrationBean;
	}
}
