/*
 * Lets the user turn push notifications on or off for this device with one checkbox and a Save
 * button. On creation it asks the server for the current state with a GET, and the reply sets both
 * the checkbox and the baseline in isPushEnabled. Toggling the checkbox only updates pushFlag.
 * Save sends the set request only when pushFlag differs from that baseline. Both replies come back
 * through onTaskComplete, told apart by the type string each task was created with, and a
 * confirmed save shows a toast and closes the screen.
 */
package com.zaltador.agweather.alerts.activity;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.soldafen.library.APIRequest;
import com.soldafen.library.AndroidLog;
import com.soldafen.library.ServiceResponse;
import com.zaltador.agweather.AgweatherApplication;
import com.zaltador.agweather.R;
import com.zaltador.agweather.asynctasks.ServiceAsyncTask;
import com.zaltador.agweather.listener.AsyncTaskCompleteListener;
import com.zaltador.agweather.utils.GeneralUtils;
import com.zaltador.agweather.utils.Prefs;
import com.zaltador.agweather.utils.ServiceCallHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for finished service tasks, so every request started here reports back
 * to onTaskComplete.
 */
public class PushNotificationPreferenceActivity extends PreferenceActivity implements AsyncTaskCompleteListener<ServiceResponse> {

	private static final String TAG = "PushNotificationPreferenceActivity";

	private TextView txtTitle = null;

	private Toast toast = null;

	private Button btnSave = null;

	private CheckBoxPreference chkPush = null;
	
	/**
	 * The one element is the type key given to the set task, compared in onTaskComplete to pick
	 * the handler for its reply.
	 */
	private String[] method = { "setPush" };
	   
	/**
	 * Type key of the state-fetch task; its reply is routed by comparing against this element.
	 */
	private String[] getPushState = {"getPushState"};
	
	/**
	 * The state last loaded or saved. Save compares the checkbox against it to decide whether
	 * anything changed.
	 */
	private boolean isPushEnabled = false;
	
	/**
	 * The checkbox state the user has chosen but not yet saved.
	 */
	private boolean pushFlag = false;
	
	/**
	 * The state the server reported in the fetch reply. It stays false if that reply never
	 * arrives, and it decides the token_active value sent on save.
	 */
	private boolean isPushFlag  = false;
	
	private ImageButton imgBtnBrandLogo = null;
	
	private Preference.OnPreferenceChangeListener preferenceChangeListener = new Preference.OnPreferenceChangeListener() {
		
		// Runs before the preference stores a user toggle. Copying the new value into pushFlag
		// lets Save see the change, and returning true lets the new value stand.
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			if (preference == chkPush) {
				chkPush.setChecked((Boolean) newValue);
				pushFlag = chkPush.isChecked();
			}
			return true;
		}
	};

	/*
	 * This Method is used for click event on different view items.
	 */
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {

		public void onClick(View v) {

			if(v == btnSave)
			{
				// Save with no change does nothing: no request, no toast, and the screen stays
				// open.
				if(isPushEnabled != pushFlag){
					callSetPushTokenService(); // Set the Push Notification Settings.
				}	
			}
			else if(v == imgBtnBrandLogo)
			{
				GeneralUtils.goToHome(PushNotificationPreferenceActivity.this);
			}
		}
	};

	/**
	 * Calls the service that returns the push token state.
	 */	
	private void callGetPushToken() {
		// Both service calls follow the same steps: build one request, wrap it in a task that
		// carries the type key, and start it through the helper, which reports back to this
		// activity.
		APIRequest[] apiRequests = new APIRequest[] { getPushTokenAPIRequest() };
		ServiceAsyncTask serviceTask = new ServiceAsyncTask(this,getPushState,APIRequest.RequestMethod.GET);
		ServiceCallHelper helper = new ServiceCallHelper(this,this);
		helper.callServiceAsyncTask(serviceTask, apiRequests, this);
	}

	/**
	 * Calls the service that sets the push token state.
	 */	
	private void callSetPushTokenService() {
		APIRequest[] apiRequests = new APIRequest[] { getSetPushTokenAPIRequest() };
		ServiceAsyncTask serviceTask = new ServiceAsyncTask(this,method,APIRequest.RequestMethod.GET);
		ServiceCallHelper helper = new ServiceCallHelper(this,this);
		helper.callServiceAsyncTask(serviceTask, apiRequests, this);
	}

	/**
	 * Description :-
	 * This method is used to set headers for getPushTokenAPIRequest API
	 */
	private APIRequest getPushTokenAPIRequest() {
		APIRequest tokenSettingsAPIRequest = new APIRequest(getPushTokenUrl());
			tokenSettingsAPIRequest.setRequestMethod(APIRequest.RequestMethod.GET);		
			// The server identifies the user and device from these headers, since there is no body
			// and no query.
			tokenSettingsAPIRequest.addHeader("uid", Prefs.getAppUserId(AgweatherApplication.getAppContext()));
			tokenSettingsAPIRequest.addHeader("dev_id",((AgweatherApplication) AgweatherApplication.getAppContext()).getDeviceID());
		return tokenSettingsAPIRequest;
	}

	/**
	 * Description :- This method is used to get URL.
	 */
	private String getPushTokenUrl() {
		StringBuffer tokenSettingsBuffer = new StringBuffer();
		tokenSettingsBuffer.append("https://api.service.example/online");
		tokenSettingsBuffer.append("/rest/common/users/getpushtokenstate");
		return tokenSettingsBuffer.toString();
	}

	/**
	 * Description :- Builds the GET request that sets the push token state.
	 * The token state is sent in the headers.
	 */
	private APIRequest getSetPushTokenAPIRequest() {
		APIRequest setPushTokenApi = new APIRequest(getSetPushTokenUrl());
			setPushTokenApi.setRequestMethod(APIRequest.RequestMethod.GET);	
		setPushTokenApi.addHeader("uid", Prefs.getAppUserId(AgweatherApplication.getAppContext()));
		setPushTokenApi.addHeader("dev_id",((AgweatherApplication) AgweatherApplication.getAppContext()).getDeviceID());
		// The set request also sends the account email as the device name.
		setPushTokenApi.addHeader("dev_name",GeneralUtils.getEmail(AgweatherApplication.getAppContext()));
		// The value sent is the opposite of the state the server last reported and is not read
		// from the checkbox. Save only calls this when the checkbox differs from that loaded
		// state, so a fetched false with the box now ticked sends "true".
		if (!isPushFlag) {
			setPushTokenApi.addHeader("token_active","true");
		} else {
			setPushTokenApi.addHeader("token_active","false");

		}

		return setPushTokenApi;
	}

	/**
	 * Description :- This method is used to get URL.
	 */
	private String getSetPushTokenUrl() {
		StringBuffer setPushTokenBuffer = new StringBuffer();
		setPushTokenBuffer.append("https://api.service.example/online");
		setPushTokenBuffer.append("/rest/common/users/setpushtoken");
		return setPushTokenBuffer.toString();
	}

	/*
	 * This method will call when Activity will create first time.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.settings_pushnotification);
		setContentView(R.layout.alerts_settings);

		// To remove Preference Values Which Stored at SharedPreferences.
		PreferenceManager.getDefaultSharedPreferences(this).edit().clear().commit();

		toast = Toast.makeText(this, "", 50);

		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(getString(R.string.settings_push_notification_title));

		btnSave = (Button) findViewById(R.id.btnBlack_Location_rightside);
		btnSave.setText(getString(R.string.btn_save_text));
		btnSave.setVisibility(View.VISIBLE);
		btnSave.setOnClickListener(buttonClickListener);

		chkPush = (CheckBoxPreference) findPreference(getString(R.string.key_push_notification));
	
		// Baseline and pending state start equal, so Save does nothing until the user toggles or
		// the fetched state arrives.
		isPushEnabled = chkPush.isChecked();
		pushFlag = isPushEnabled;
		
		imgBtnBrandLogo = (ImageButton) findViewById(R.id.imgBtnBrandLogo);
		imgBtnBrandLogo.setOnClickListener(buttonClickListener);

		// The listener is attached after the baseline is read, and the fetch starts last, once
		// every field its reply touches is set.
		chkPush.setOnPreferenceChangeListener(preferenceChangeListener);
		
		// Call Service to get the Push Notification Token State
		callGetPushToken();
		
	}

	public void onTaskComplete(ServiceResponse result, String type) {

		// A null response, an empty body or a null type is ignored with no message to the user.
		if (result != null) {
			String resStr = (String) result.getData();
			if (resStr != null && !resStr.equals("")) {		
				if (type != null) {
					if(type.equals(method[0])){
						AndroidLog.d(TAG,"Response for Set Push Notification ==> "+ resStr);
						try {
							JSONObject jsonObject = new JSONObject(resStr);
							if (jsonObject != null) {
								// getBoolean throws JSONException when status is missing or not a
								// boolean; that lands in the catch below and leaves the screen
								// open.
								boolean status = jsonObject.getBoolean("status");
								// A false status keeps the screen open with the unsaved choice
								// still shown and no message.
								if (status) {
									isPushEnabled = chkPush.isChecked();
									pushFlag = isPushEnabled;
									if (toast != null) {
										toast.setText(getString(R.string.settings_saved));
										toast.show();
									}
									finish();
								}

							}
						} catch (JSONException e) {
							AndroidLog.printStackTrace(TAG, e);
						}
					}
					else if(type.equals(getPushState[0])){
						AndroidLog.d(TAG,"Response for Get Push Token ==> "+ resStr);
						try {
							JSONObject jsonObject = new JSONObject(resStr);
							if (jsonObject != null) {
								isPushFlag = jsonObject.getBoolean("status");
								// Calling setChecked from code does not go through the change
								// listener, so the next lines sync the baseline and pending state
								// by hand and Save sees no change.
								chkPush.setChecked(isPushFlag);
								isPushEnabled = chkPush.isChecked();
								pushFlag = isPushEnabled;
							}
						} catch (JSONException e) {
							AndroidLog.printStackTrace(TAG, e);
						}
					}
				}
			}
		}
	}
}
