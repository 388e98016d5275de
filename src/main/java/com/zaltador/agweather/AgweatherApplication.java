package com.zaltador.agweather;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.soldafen.library.AndroidLog;
import com.soldafen.library.UtilityApplication;
import com.zaltador.agweather.alerts.receiver.AlarmReceiver;
import com.zaltador.agweather.utils.ConstantCodes;
import com.zaltador.agweather.utils.DeviceUuidFactory;
import com.zaltador.agweather.utils.LocationUtils;
import com.zaltador.agweather.utils.Prefs;

import java.util.UUID;

/**
 * Application subclass that keeps one static reference to itself and holds the session values
 * (token, credentials, device and push ids, roaming position) in memory only.
 */
public class AgweatherApplication extends UtilityApplication {

	private final static String TAG = "AgweatherApplication";

	private static AgweatherApplication agweatherApp = null;
	private LocationUtils locationUtils = null;
	private String deviceID = null;
	private String token = null;
	private String appVersion = null;
	private String userName = null;
	private String password = null;
	private String pushRegistrationId = null;
	private String roamingLatitude = null;
	private String roamingLongitude = null;
	private AlarmManager alertsAlarmManager = null;
	private PendingIntent operationIntent = null;

	public AgweatherApplication() {
		// getAppContext returns null until the platform constructs this class, then always returns
		// this instance.
		agweatherApp = this;
	}

	public static Context getAppContext() {
		return agweatherApp;
	}

	@Override
	public void Initialize() {
		super.setUpGlobals(this, true, false, false, "soldafen");
	}

	/**
	 * Returns the appVersion
	 * 
	 * @return the appVersion
	 */
	public String getAppVersion() {
		return appVersion;
	}

	/**
	 * Returns the deviceID
	 * 
	 * @return the deviceID
	 */
	public String getDeviceID() {
		return deviceID;
	}

	/**
	 * Returns the locationUtils
	 * 
	 * @return the locationUtils
	 */
	public LocationUtils getLocationUtils() {
		return locationUtils;
	}

	/**
	 * Returns the password
	 * 
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * Returns the pushRegistrationId
	 * 
	 * @return the pushRegistrationId
	 */
	public String getPushRegistrationId() {
		return pushRegistrationId;
	}

	/**
	 * @return the roamingLatitude
	 */
	public String getRoamingLatitude() {
		return roamingLatitude;
	}

	/**
	 * @return the roamingLongitude
	 */
	public String getRoamingLongitude() {
		return roamingLongitude;
	}

	/**
	 * Returns the token
	 * 
	 * @return the token
	 */
	public String getToken() {
		return token;
	}

	/**
	 * Returns the userName
	 * 
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		AndroidLog.i(TAG, "AgweatherApplication");
		// Initialize static objects
		Initialize();
		DeviceUuidFactory uuid = new DeviceUuidFactory(this);
		UUID deviceId = uuid.getDeviceUuid();
		// With no UUID, neither the preference nor the field is set, so getDeviceID stays null for
		// this process.
		if (deviceId != null) {
			Prefs.setDeviceId(this, deviceId.toString());
			setDeviceID(deviceId.toString());
		}
		// This local shadows the field; only setAppVersion stores it.
		String appVersion = getString(R.string.standardVersion);
		setAppVersion(appVersion);
	}

	/**
	 * @param appVersion
	 *            the appVersion to set
	 */
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	/**
	 * @param deviceID
	 *            the deviceID to set
	 */
	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	/**
	 * @param locationUtils
	 *            the locationUtils to set
	 */
	public void setLocationUtils(LocationUtils locationUtils) {
		this.locationUtils = locationUtils;
	}

	/**
	 * @param password
	 *            the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @param pushRegistrationId
	 *            the pushRegistrationId to set
	 */
	public void setPushRegistrationId(String pushRegistrationId) {
		this.pushRegistrationId = pushRegistrationId;
	}

	/**
	 * @param roamingLatitude
	 *            the roamingLatitude to set
	 */
	public void setRoamingLatitude(String roamingLatitude) {
		this.roamingLatitude = roamingLatitude;
	}

	/**
	 * @param roamingLongitude
	 *            the roamingLongitude to set
	 */
	public void setRoamingLongitude(String roamingLongitude) {
		this.roamingLongitude = roamingLongitude;
	}

	/**
	 * @param token
	 *            the token to set
	 */
	public void setToken(String token) {
		// Only the fact of the change is logged, never the token value.
		AndroidLog.d(TAG, "Token updated.");
		this.token = token;
	}

	/**
	 * @param userName
	 *            the userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void startAlertsAlarmManager(Context context) {
		alertsAlarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmReceiver.class);
		// Request code 0 with an equal Intent matches an existing PendingIntent, so calling this
		// again replaces the same alarm instead of adding a second one.
		operationIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

		// The first broadcast comes about 1 s (1000 ms) after the call, then every 300000 ms (5
		// minutes). Elapsed time includes deep sleep, and the device is woken for each broadcast.
		alertsAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + 1000, ConstantCodes.ALERTS_UPDATE_INTERVAL, operationIntent);
	}

	public void stopAlertsAlarmManager() {
		AndroidLog.d(TAG, "Stopping Alerts Alarm Manager.");
		// Rebuilds the manager and a PendingIntent with the same receiver and request code 0 as
		// startAlertsAlarmManager, so it matches the alarm's, and cancels that alarm.
		alertsAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(this, AlarmReceiver.class);
		operationIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
		alertsAlarmManager.cancel(operationIntent);
	}

}
