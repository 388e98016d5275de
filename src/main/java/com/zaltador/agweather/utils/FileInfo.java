/*
 * Stores a few user and subscription values as one JSON object in the USERINFO.TXT file, read and
 * written through GeneralUtils. Every getter rereads and reparses the whole file and returns the
 * string under its key. Every setter rereads the file, puts one key and writes the whole object
 * back. Values are kept as strings, so flags are "true" or "false" text.
 */
package com.zaltador.agweather.utils;

import com.soldafen.library.AndroidLog;
import com.zaltador.agweather.AgweatherApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class FileInfo {
	private static final String TAG = "FileInfo";
	
	private static final String APP_VERSION = "APP_VERSION";
	private static final String TRIAL_EXPIRED = "TRIAL_EXPIRED";
	private static final String MOBILE_APP_USER_ID = "MOBILE_APP_USER_ID";
	private static final String REMAINING_DAYS= "REMAINING_DAYS";
	private static final String IS_SUBSCRIPTION_EXPIRED= "IS_SUBSCRIPTION_EXPIRED";
	private static final String IS_APP_REG= "IS_APP_REG";
	
	public static String getAppVersion() {
		return getFileInfo(APP_VERSION);
	}
		
	/**
	 * getString throws when the key is absent; the exception is caught and logged, so a missing
	 * key, an empty file or invalid JSON all return null.
	 */
	private static String getFileInfo(String key) {
		String appVersion = null;
		JSONObject fileObj = getFileInfo();
		if (fileObj != null) {
			try {
				appVersion = fileObj.getString(key);
			} catch (JSONException e) {
				AndroidLog.printStackTrace(TAG, e);
			}
		}
		return appVersion;
	}
	
	private static JSONObject getFileInfo() {
		JSONObject jsonData = null;
		String fileData = GeneralUtils.read(AgweatherApplication.getAppContext(), ConstantCodes.USER_INFO_FILE_NAME );
		if(fileData!=null && !fileData.equals("")) {
			try {
				jsonData = new JSONObject(fileData);
			} catch (JSONException e) {
				AndroidLog.printStackTrace(TAG, e);
			}
		}
		return jsonData;
	}
	
	public static String getMobileAppUserId() {
		return getFileInfo(MOBILE_APP_USER_ID);
	}
	
	public static String getRemainingDays() {
		return getFileInfo(REMAINING_DAYS);
	}
	
	/**
	 * Only the exact text "true" counts; null, "TRUE" or anything else gives false.
	 */
	public static boolean isApplicationRegistered() {
		String isApplicationRegStr = getFileInfo(IS_APP_REG);
		return (isApplicationRegStr!=null && isApplicationRegStr.equals("true"));
	}
	
	public static String isSubscriptionExpired() {
		return getFileInfo(IS_SUBSCRIPTION_EXPIRED);
	}
	
	public static String isTrialExpired() {
		return getFileInfo(TRIAL_EXPIRED);
	}
	
	public static void setAppVersion( String appVersion) {
		setFileInfo( APP_VERSION,  appVersion);
	}
	
	public static void setApplicationRegistered( String isApplicationReg) {
		setFileInfo( IS_APP_REG,  isApplicationReg);
	}
	
	/**
	 * This method will write the user information into the file
	 * 
	 * @param key
	 * @param value
	 */
	private static void setFileInfo (String key, String value) {
		// If the file is empty or not valid JSON, the setter starts from an empty object, so the
		// write replaces the old content with this single key. A null value makes put remove the
		// key.
		JSONObject fileInfo = getFileInfo();
		if ( fileInfo  == null ) {
			fileInfo = new JSONObject();
		}
		
		if (fileInfo != null) {
			try {
				fileInfo.put(key, value);
				
				GeneralUtils.write(fileInfo.toString(), AgweatherApplication.getAppContext(), ConstantCodes.USER_INFO_FILE_NAME);

			} catch (JSONException e) {
				AndroidLog.printStackTrace(TAG, e);
			}
		}
	}
	
	public static void setMobileAppUserId(String mobileAppUserId) {
		setFileInfo(MOBILE_APP_USER_ID, mobileAppUserId);
	}
	
	public static void setRemainingDays(String remainingDays) {
		setFileInfo(REMAINING_DAYS, remainingDays);
	}

	public static void setSubscriptionExpired(String isExpired) {
		setFileInfo(IS_SUBSCRIPTION_EXPIRED, isExpired);
	}
	
	public static void setTrialExpired(String isExpired) {
		setFileInfo(TRIAL_EXPIRED, isExpired);
	}
	
	
}
