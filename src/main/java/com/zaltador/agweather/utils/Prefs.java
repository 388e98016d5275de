/*
 * Thin typed accessors over one SharedPreferences file, "PUSH_PREFS", holding registration, push,
 * location, roaming and subscription state. Reads use the Context passed in, except getLocationId,
 * which uses Globals.context. Every write goes through setString or setBoolean, which always use
 * the application context from AgweatherApplication, so any Context parameter on a setter is not
 * consulted. Each write is committed immediately.
 */
package com.zaltador.agweather.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.soldafen.library.AndroidLog;
import com.soldafen.library.Globals;
import com.zaltador.agweather.AgweatherApplication;

public class Prefs {

	private static final String TAG = "Prefs";

	/**
	 * Key names stored in the preferences file; renaming one orphans values already saved under
	 * the old key.
	 */
	private static final String IS_REGISTERED = "isRegistered";
	private static final String ISCOMPANION = "isCompanion";
	private static final String IS_PUSH_REGISTERED = "isPushRegistered";
	private static final String LOCATION_ID = "locationId";
	private static final String DEVICE_ID = "deviceId";
	private static final String CONTACT_DEVICE_ID = "contactDeviceId";
	private static final String APPUSERID = "applicationId";
	private static final String APP_UNIT = "appUnit";
	private static final String PUSH_TOKEN = "pushToken";
	private static final String AUTH_TOKEN = "authToken";
	private static final String LOCATION_STATUS = "locationStatus";
	private static final String PUSH_NOTIFICATION_STATUS = "notificationStatus";
	private static final String APP_VERSION = "appVersion";
	private static final String USER_UID = "userUid";
	private static final String ACCOUNT_NAME = "accountName";
	private static final String PUSH_STATUS = "pushStatus";

	private static final String IS_LOC_DISCLAIMER_ACCEPTED = "isLocDisclaimerAccepted";
	private static final String IS_LOC_DIALOG_SHOWN = "isLocDialogShown";
	private static final String IS_ROAMING_STARTED = "isRoamingStarted";
	private static final String ROAMING_LAT = "roamingLat";
	private static final String ROAMING_LON = "roamingLon";
	private static final String ROAMING_LOC_ID = "roamingAlertLocId";

	private static final String IS_TRIAL_EXPIRED = "isTrialExpired";
	private static final String IS_SUBSCRIPTION_EXPIRED = "isSubscriptionExpired";
	private static final String SUBSCRIPTION_INFO = "subscriptionInfo";
	private static final String REMAINING_DAYS = "remainingDays";
	private static final String IS_SUB_REG = "isSubReg";
	private static final String IS_PRODUCT_REGISTERED = "isProductRegistered";

	public static SharedPreferences get(Context ctx) {
		// Mode 0 is MODE_PRIVATE, so the file is visible only to this app; all accessors here
		// share this single file.
		return ctx.getSharedPreferences("PUSH_PREFS", 0);
	}

	public static String getAppUnit(Context ctx) {
		return get(ctx).getString(APP_UNIT, null);
	}

	public static String getAppUserId(Context ctx) {
		return get(ctx).getString(APPUSERID, null);
	}

	public static String getAppVersion(Context ctx) {
		return get(ctx).getString(APP_VERSION, null);
	}

	public static String getAuthToken(Context ctx) {
		return get(ctx).getString(AUTH_TOKEN, null);
	}

	public static String getContactDeviceId(Context ctx) {
		return get(ctx).getString(CONTACT_DEVICE_ID, null);
	}

	public static String getDeviceId(Context ctx) {
		return get(ctx).getString(DEVICE_ID, null);
	}

	public static boolean getIsCompanion(Context ctx) {
		return get(ctx).getBoolean(ISCOMPANION, false);
	}

	public static boolean getIsLocDialogShown(Context context) {
		return get(context).getBoolean(IS_LOC_DIALOG_SHOWN, false);
	}

	public static boolean getIsLocDisclaimerAccepted(Context context) {
		return get(context).getBoolean(IS_LOC_DISCLAIMER_ACCEPTED, false);
	}

	public static boolean getIsProductRegistered(Context ctx) {
		return get(ctx).getBoolean(IS_PRODUCT_REGISTERED, false);
	}

	/*
	 * Returns true if the user has enabled the push notification for the app
	 * from application settings, false otherwise
	 */
	public static boolean getIsPushAvailable(Context ctx) {
		// Unlike the other flags, this defaults to true, so push counts as available until a false
		// is explicitly stored.
		return get(ctx).getBoolean(PUSH_STATUS, true);
	}

	/*
	 * Returns true if the push notification has been registered to the Server,
	 * false otherwise
	 */
	public static boolean getIsPushRegistered(Context ctx) {
		// Reads the flag twice, once for the log line and once for the result.
		AndroidLog.d(TAG, "PUSH Registered" + get(ctx).getBoolean(IS_PUSH_REGISTERED, false));
		return get(ctx).getBoolean(IS_PUSH_REGISTERED, false);
	}

	public static boolean getIsRegistered(Context ctx) {
		return get(ctx).getBoolean(IS_REGISTERED, false);
	}

	public static boolean getIsRoamingStarted(Context context) {
		return get(context).getBoolean(IS_ROAMING_STARTED, false);
	}

	public static String getLocationId() {
		// Uses Globals.context instead of a caller-supplied context, so that context must be set
		// before this is called.
		return get(Globals.context).getString(LOCATION_ID, null);
	}

	public static boolean getLocationStatus(Context ctx) {
		return get(ctx).getBoolean(LOCATION_STATUS, false);
	}

	public static String getPushNotificationStatus(Context ctx) {
		return get(ctx).getString(PUSH_NOTIFICATION_STATUS, null);
	}

	public static String getPushToken(Context ctx) {
		return get(ctx).getString(PUSH_TOKEN, null);
	}

	public static String getRegisteredAccount(Context ctx) {
		return get(ctx).getString(ACCOUNT_NAME, null);
	}

	public static String getRemainingDays(Context ctx) {
		return get(ctx).getString(REMAINING_DAYS, null);
	}

	public static String getRoamingAlertLocId(Context context) {
		return get(context).getString(ROAMING_LOC_ID, null);
	}

	public static String getRoamingLat(Context context) {
		return get(context).getString(ROAMING_LAT, null);
	}

	public static String getRoamingLon(Context context) {
		return get(context).getString(ROAMING_LON, null);
	}

	public static String getSubscriptionInfo(Context ctx) {
		return get(ctx).getString(SUBSCRIPTION_INFO, null);
	}

	public static String getUserUid(Context ctx) {
		return get(ctx).getString(USER_UID, null);
	}

	public static boolean isRegForSubscriptionExpired(Context ctx) {
		return get(ctx).getBoolean(IS_SUB_REG, false);
	}

	public static boolean isSubscribedProductExpired(Context ctx) {
		return get(ctx).getBoolean(IS_SUBSCRIPTION_EXPIRED, false);
	}

	public static boolean isTrialExpired(Context ctx) {
		return get(ctx).getBoolean(IS_TRIAL_EXPIRED, false);
	}

	public static void setAppUnit(String unit) {
		setString(APP_UNIT, unit);
	}

	public static void setAppUserId(Context ctx, String appUserId) {
		setString(APPUSERID, appUserId);
	}

	public static void setAppVersion(Context ctx, String appVersion) {
		setString(APP_VERSION, appVersion);
	}

	public static void setAuthToken(String authToken) {
		AndroidLog.d(TAG, "Authentication Token Set");
		setString(AUTH_TOKEN, authToken);
	}

	private static void setBoolean(String key, boolean value) {
		// Writes through the application context, which must already be available, and ignores any
		// Context a public setter received.
		SharedPreferences sp = get(AgweatherApplication.getAppContext());
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, value);
		// commit() writes synchronously on the calling thread; its boolean result is discarded, so
		// a failed write goes unnoticed.
		editor.commit();
	}

	public static void setContactDeviceId(Context ctx, String contactDeviceId) {
		setString(CONTACT_DEVICE_ID, contactDeviceId);
	}

	public static void setDeviceId(Context ctx, String deviceId) {
		setString(DEVICE_ID, deviceId);
	}

	public static void setIsCompanion(boolean isCompanion) {
		setBoolean(ISCOMPANION, isCompanion);
	}

	public static void setIsLocDialogShown(boolean result) {
		setBoolean(IS_LOC_DIALOG_SHOWN, result);
	}

	public static void setIsLocDisclaimerAccepted(boolean result) {
		setBoolean(IS_LOC_DISCLAIMER_ACCEPTED, result);
	}

	public static void setIsProductRegistered(boolean result) {
		setBoolean(IS_PRODUCT_REGISTERED, result);
	}

	public static void setIsPushAvailable(Context ctx, boolean status) {
		setBoolean(PUSH_STATUS, status);
	}

	public static void setIsPushRegistered(boolean status) {
		setBoolean(IS_PUSH_REGISTERED, status);
	}

	public static void setIsRegistered(Context ctx, boolean isRegistered) {
		// Like several setters here, the ctx argument is accepted but unused; the write still goes
		// to the shared file.
		setBoolean(IS_REGISTERED, isRegistered);
	}

	public static void setIsRoamingStarted(boolean result) {
		setBoolean(IS_ROAMING_STARTED, result);
	}

	public static void setLocationId(String locId) {
		setString(LOCATION_ID, locId);
	}

	public static void setLocationStatus(Context ctx, boolean locationStatus) {
		setBoolean(LOCATION_STATUS, locationStatus);
	}

	public static void setPushNotificationStatus(String notificationStatus) {
		setString(PUSH_NOTIFICATION_STATUS, notificationStatus);
	}

	public static void setPushToken(Context ctx, String pushToken) {
		setString(PUSH_TOKEN, pushToken);
	}

	public static void setRegForSubscriptionExpired(boolean result) {
		setBoolean(IS_SUB_REG, result);
	}

	public static void setRegisteredAccount(Context context, String account) {
		setString(ACCOUNT_NAME, account);
	}

	public static void setRemainingDays(String remainingDays) {
		setString(REMAINING_DAYS, remainingDays);
	}

	public static void setRoamingAlertLocId(Context context, String locId) {
		setString(ROAMING_LOC_ID, locId);
	}

	public static void setRoamingLat(String lat) {
		setString(ROAMING_LAT, lat);
	}

	public static void setRoamingLon(String lon) {
		setString(ROAMING_LON, lon);
	}

	private static void setString(String key, String value) {
		// String counterpart of setBoolean with the same synchronous commit; storing null through
		// SharedPreferences removes the key, so the getters then return their null default.
		SharedPreferences sp = get(AgweatherApplication.getAppContext());
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static void setSubscribedProductExpired(boolean result) {
		setBoolean(IS_SUBSCRIPTION_EXPIRED, result);
	}

	public static void setSubscriptionInfo(String subInfoJsonStr) {
		// Stored as an opaque string; parsing is left to callers.
		setString(SUBSCRIPTION_INFO, subInfoJsonStr);
	}

	public static void setTrialExpired(boolean result) {
		setBoolean(IS_TRIAL_EXPIRED, result);
	}

	public static void setUserUid(String uid) {
		setString(USER_UID, uid);
	}

}
