/*
 * Edits a single threshold wind speed that the server keeps per user. On creation a GET to the
 * settings URL loads the saved record, which is parsed into windMonitorSettingsBean and shown in
 * the speed field. Edits are checked as whole numbers from 0 to 999 before the field accepts them.
 * Save then sends a PUT when the loaded record has a positive id and a POST otherwise, both to the
 * same URL with a JSON body. The reply to either is parsed back into the bean and shown, a toast
 * confirms it, and the screen closes.
 */
package com.zaltador.agweather.alerts.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.method.DigitsKeyListener;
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
import com.zaltador.agweather.alerts.bean.WindMonitorSettingsBean;
import com.zaltador.agweather.alerts.parser.WindMonitorParser;
import com.zaltador.agweather.asynctasks.ServiceAsyncTask;
import com.zaltador.agweather.listener.AsyncTaskCompleteListener;
import com.zaltador.agweather.utils.GeneralUtils;
import com.zaltador.agweather.utils.Prefs;
import com.zaltador.agweather.utils.ServiceCallHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class WindmonitorPreferenceActivity extends PreferenceActivity implements
		AsyncTaskCompleteListener<ServiceResponse> {

	private static final String TAG = "WindmonitorPreferenceActivity";

	private TextView txtTitle = null;

	private Button btnSave = null;

	private Toast toast = null;

	private EditTextPreference edtTextWindSpeed = null;

	/**
	 * The record last parsed from a reply, null until a GET or save reply with a body arrives. Its
	 * id chooses between PUT and POST, and its id and owner fields fill the PUT body.
	 */
	private WindMonitorSettingsBean windMonitorSettingsBean = null;

	/**
	 * The text only serves as a routing key: onTaskComplete compares the reply type against it to
	 * spot the GET reply.
	 */
	private static final String CALLBACK_WINDMONITOR_SETTINGS = "this is call back method key for WindMonitorSettings";

	private String[] windMonitorGetSettings = { CALLBACK_WINDMONITOR_SETTINGS };

	/**
	 * PUT and POST tasks share this key, so their replies go through the same save branch.
	 */
	private String[] windMonitorUpdateSettings = { "windMonitorUpdateSettings" };

	private SharedPreferences prefWindMonitorSettings = null;

	/**
	 * The field text captured at Save and read later by both body builders.
	 */
	private String strWindSpeed = null;

	private ImageButton imgBtnBrandLogo = null;

	private View.OnClickListener buttonClickListener = new View.OnClickListener() {

		public void onClick(View view) {
			if (view == btnSave) { // Save Changes Button
				// getText gives the preference's current text, which is null when no value was
				// ever set.
				strWindSpeed = edtTextWindSpeed.getText();
				AndroidLog.e(TAG, "strWindSpeed_Value" + strWindSpeed);
				// No speed fetched or entered yet: ask for one, as the change listener does.
				if (strWindSpeed == null) {
					GeneralUtils.showAlertDialog(WindmonitorPreferenceActivity.this,
							getString(R.string.no_value_available),
							getString(R.string.wind_monitor_etner_num_msg),
							getString(R.string.ok));
				} else if (windMonitorSettingsBean != null
						&& Integer.parseInt(windMonitorSettingsBean.getId()) > 0) {
					callWindMonitorSettingsService(APIRequest.RequestMethod.PUT);
				} else {
					callWindMonitorSettingsService(APIRequest.RequestMethod.POST);
				}

			} else if (view == imgBtnBrandLogo) {

				GeneralUtils.goToHome(WindmonitorPreferenceActivity.this);
			}
		}
	};

	/**
	 * Calls the wind monitor settings service with the given request method.
	 */
	private void callWindMonitorSettingsService(APIRequest.RequestMethod requestMethord) {

		APIRequest[] apiRequests = new APIRequest[] { getWindMonitorSettingsAPIRequest(requestMethord) };

		ServiceAsyncTask serviceTask = null;

		// PUT and POST both send JSON and differ only in their body builder. Any other method,
		// here the GET from onCreate, sends no body and uses the read key.
		if (requestMethord == APIRequest.RequestMethod.PUT) {
			serviceTask = new ServiceAsyncTask(this,
					windMonitorUpdateSettings, requestMethord);
			apiRequests[0].addHeader(
					"Content-Type", "application/json; charset=utf-8");
			String requestBody = getRequestBody(strWindSpeed);
			// A null body, from a JSON error or from a PUT with no loaded record, leaves the
			// request without an entity.
			if (requestBody != null) {
				apiRequests[0].setStringEntity(requestBody);
			}
		} else if (requestMethord == APIRequest.RequestMethod.POST) {
			serviceTask = new ServiceAsyncTask(this,
					windMonitorUpdateSettings, requestMethord);
			apiRequests[0].addHeader(
					"Content-Type", "application/json; charset=utf-8");
			String requestBody= getPostRequestBody(strWindSpeed);
			if (requestBody != null) {
				apiRequests[0].setStringEntity(requestBody);
			}
		} else {
			serviceTask = new ServiceAsyncTask(this, windMonitorGetSettings,requestMethord);
		}

		ServiceCallHelper helper = new ServiceCallHelper(this, this);

		helper.callServiceAsyncTask(serviceTask, apiRequests, this);

	}
	
	/**
	 * Builds the POST body for a new record. Example: a speed of "25" gives ownerId from the
	 * stored user uid, ownerType "U" and thresholdWindSpeed 25 as a number. It needs no fetched
	 * bean, so a user whose settings could not be fetched can still create the record.
	 */
	private String getPostRequestBody(String strWindSpeed) {
		String postRequestBody = null;
		JSONObject jsonObject = new JSONObject();
		// valid json object is formed
		try {
			
				jsonObject.put("ownerId",Prefs.getUserUid(AgweatherApplication.getAppContext()));
				jsonObject.put("ownerType","U");
			jsonObject.put("thresholdWindSpeed",Double.parseDouble(strWindSpeed));
			
			postRequestBody = jsonObject.toString();

			AndroidLog.d(TAG, "Request body ===> " + postRequestBody);

		} catch (JSONException e) {
			AndroidLog.printStackTrace(TAG, e);
		}

		return postRequestBody;
	
	}

	/*Gets the request body for PUT request	*/
	private String getRequestBody(String strWindSpeed) {
		String putRequestBody = null;
		JSONObject jsonObject = null;

		// Without a loaded record there is no id to update, so the method returns null.
		if (windMonitorSettingsBean != null) {
			jsonObject = new JSONObject();
			// valid json object is formed
			try {
				
				// id and ownerId are parsed to ints so they are sent as JSON numbers rather than
				// strings; id "12" goes out as 12.
				jsonObject.put("id",Integer.parseInt(windMonitorSettingsBean.getId()));
				jsonObject.put("ownerId",Integer.parseInt(windMonitorSettingsBean.getOwnerId()));
				if (windMonitorSettingsBean.getOwnerType() != null) {
					jsonObject.put("ownerType",windMonitorSettingsBean.getOwnerType());
				} else {
					// JSONObject.put with a null value removes the key, so a record with no
					// ownerType is sent without that field.
					jsonObject.put("ownerType",null);
				}
				jsonObject.put("thresholdWindSpeed",Double.parseDouble(strWindSpeed));
				
				putRequestBody = jsonObject.toString();
				

				AndroidLog.d(TAG, "Request body ===> " + putRequestBody);

			} catch (JSONException e) {
				AndroidLog.printStackTrace(TAG, e);
			}
		}

		return putRequestBody;
	}

	/*
	 * Description :- Builds the wind monitor settings request with the given
	 * request method.
	 */
	private APIRequest getWindMonitorSettingsAPIRequest(
			APIRequest.RequestMethod requestMethord) {

		APIRequest windMonitorSettingsAPIRequest = new APIRequest(
				getWindMonitorSettingsUrl());
		// One URL serves reading, creating and updating; only the method set here tells the server
		// which one is meant.
		windMonitorSettingsAPIRequest.setRequestMethod(requestMethord);

		return windMonitorSettingsAPIRequest;
	}

	/**
	 * Description :- This method is used to get URL.
	 */
	private String getWindMonitorSettingsUrl() {

		StringBuffer windMonitorSettingsBuffer = new StringBuffer();
		windMonitorSettingsBuffer.append("https://api.service.example/online");
		windMonitorSettingsBuffer.append("/rest/weather/windStatus/settings");

		return windMonitorSettingsBuffer.toString();
	}

	/**
	 * When Call service means get the Wind Monitor Settings From Server , Then
	 * this method will call to set value of preference views.
	 * 
	 * @param windMonitorSettingsBean
	 */
	private void setWindMoniterSettings(WindMonitorSettingsBean windMonitorSettingsBean) {

		if (windMonitorSettingsBean != null) {

			// The raw server value is stored first; setText below then rewrites it as a whole
			// number under the same key.
			String windSpeed = windMonitorSettingsBean.getThresholdWindSpeed();
			SharedPreferences.Editor editorWindMonitor = prefWindMonitorSettings.edit();
			editorWindMonitor.putString(
					getString(R.string.key_wind_speed), windSpeed);
			editorWindMonitor.commit();

			if (windSpeed != null) {
				try {
					// The cast truncates toward zero, so 25.7 is shown as 25. An unparsable value
					// is logged and the field keeps its previous text.
					int windSpeedInt = (int) Double.parseDouble(windSpeed);
					AndroidLog.d(TAG, "Wind Monitor Speed ===> "
							+ windSpeedInt);
					edtTextWindSpeed.setText("" + windSpeedInt);
				} catch (NumberFormatException e) {
					AndroidLog.printStackTrace(TAG, e);
				}
			}
		}

	}

	/*
	 * This method will call when Activity will create first time.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.settings_windmonitor);
		setContentView(R.layout.alerts_settings);

		// To remove Preference Values Which Stored at SharedPreferences.
		PreferenceManager.getDefaultSharedPreferences(this).edit().clear()
				.commit();

		toast = Toast.makeText(this, "", 50);

		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText("Alerts Settings");

		btnSave = (Button) findViewById(R.id.btnBlack_Location_rightside);
		btnSave.setText("Save");
		btnSave.setVisibility(View.VISIBLE);
		btnSave.setOnClickListener(buttonClickListener);

		imgBtnBrandLogo = (ImageButton) findViewById(R.id.imgBtnBrandLogo);
		imgBtnBrandLogo.setOnClickListener(buttonClickListener);

		edtTextWindSpeed = (EditTextPreference) findPreference(getString(R.string.key_wind_speed));
		edtTextWindSpeed.getEditText().setKeyListener(DigitsKeyListener.getInstance(false, true)); // Allow only unsigned decimal numbers.

		// This is the same default file the preference writes to, so setWindMoniterSettings stores
		// fetched values under the preference's own key.
		prefWindMonitorSettings = PreferenceManager.getDefaultSharedPreferences(this);
		
		edtTextWindSpeed.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference,Object newValue) {
				String windSpeedValue = (String) newValue;
				// An empty entry shows a prompt and falls through to return false, so the old
				// value is kept.
				if (windSpeedValue.equalsIgnoreCase("")) {
					GeneralUtils.showAlertDialog(WindmonitorPreferenceActivity.this,
							getString(R.string.no_value_available),
							getString(R.string.wind_monitor_etner_num_msg),
							getString(R.string.ok));
				} else {
					try {
						// Integer.parseInt rejects decimals even though the keyboard allows a
						// point: "12.5" shows the error dialog, while "12" passes.
						int value = Integer.parseInt(windSpeedValue);
						// Accept only values from 0 to 999, otherwise show an error dialog
						if (value >= 0 && value <= 999) {
							return true;
						} else {
							
							GeneralUtils.showAlertDialog(WindmonitorPreferenceActivity.this,
									getString(R.string.wind_monitor_error),
									getString(R.string.wind_monitor_error_msg),
									getString(R.string.ok));
						}
					} catch (NumberFormatException e) {
						GeneralUtils.showAlertDialog(WindmonitorPreferenceActivity.this,
								getString(R.string.wind_monitor_error),
								getString(R.string.wind_monitor_error_msg),
								getString(R.string.ok));
					}
				}

				// Returning false rejects the edit and leaves the previous text in place.
				return false;
			}
		});

		// The GET starts last, after the field and listeners that its reply relies on are set up.
		callWindMonitorSettingsService(APIRequest.RequestMethod.GET);
	}

	public void onTaskComplete(ServiceResponse result, String type) {

		if (result != null) {
			ServiceResponse.ResponseExceptionType exceptionType = result.getResponseExceptionType();
			// Replies with any exception type other than NONE are dropped with no message.
			if (exceptionType == ServiceResponse.ResponseExceptionType.NONE) {
				if (type != null) {
					String resStr = (String) result.getData();
					AndroidLog.d(TAG, "Response for Wind Monitor Settings ==> "
							+ resStr);
					// A literal "null" body is skipped like an empty one. After a GET this leaves
					// the bean null, so Save will POST.
					if (resStr != null && !resStr.equals("") && !resStr.equals("null")) {
						if (type.equals(CALLBACK_WINDMONITOR_SETTINGS)) {
							windMonitorSettingsBean = WindMonitorParser.parseWindMonitorSettingsResponse(resStr);
							setWindMoniterSettings(windMonitorSettingsBean);
						} else if (type.equals(windMonitorUpdateSettings[0])) {
							if (toast != null) {
								toast.setText(getString(R.string.settings_saved));
								toast.show();
							}
							// The record in the save reply replaces the bean and the field before
							// closing, so both reflect what the server stored.
							windMonitorSettingsBean = WindMonitorParser
									.parseWindMonitorSettingsResponse(resStr);
							setWindMoniterSettings(windMonitorSettingsBean);
							finish();
						}
					}

				}

			}
		}
	}

}
