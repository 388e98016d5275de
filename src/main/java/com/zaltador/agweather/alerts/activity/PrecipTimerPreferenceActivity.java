package com.zaltador.agweather.alerts.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.soldafen.library.APIRequest;
import com.soldafen.library.APIRequest.RequestMethod;
import com.soldafen.library.AndroidLog;
import com.soldafen.library.ServiceResponse;
import com.zaltador.agweather.AgweatherApplication;
import com.zaltador.agweather.R;
import com.zaltador.agweather.alerts.bean.PrecipSettingsBean;
import com.zaltador.agweather.alerts.parser.Parser;
import com.zaltador.agweather.asynctasks.ServiceAsyncTask;
import com.zaltador.agweather.listener.AsyncTaskCompleteListener;
import com.zaltador.agweather.utils.GeneralUtils;
import com.zaltador.agweather.utils.Prefs;
import com.zaltador.agweather.utils.ServiceCallHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity is used for managing Precipitation preferences
 *
 */
public class PrecipTimerPreferenceActivity extends PreferenceActivity implements
		AsyncTaskCompleteListener<ServiceResponse> {
	
	/** Debug log tag for this activity */
	private static final String TAG = "PrecipTimerPreferenceActivity";
	
	/** Text view used to display the text at the top */
	private TextView txtTitle = null;
	
	/** Button for saving Settings */
	private Button btnSave = null;
	
	/** Makes an android toast to display messages */
	private Toast toast = null;

	/** Widget to hold the rain or snow value */
	private ListPreference rainSnowListPreference = null;
	
	/** Widget to hold the type of precipitation */
	private ListPreference precipTimerListPreference = null;
	
	/** Widget to hold the lead time for precipitation */
	private ListPreference precipLeadTimeListPreference = null;

	/** This shared reference for holding the Precip values */
	private SharedPreferences precipTimerSettings = null;
	/** This is callback key for Precip settings */
	private String[] precipGetSettings = { "precipGetSettings" };
	/** This is callback key for updating Precip Timer settings */
	private String[] precipUpdateSettings = { "precipUpdateSettings" };

	/** Holds the Precip Setting Data */
	private PrecipSettingsBean precipSettingsBean = null;
	/** Holds the value of selected Precip Level from user. Default 0 */
	private int precipLevel = 0;
	/** Holds the value of selected Precip Type from user. Default 0 */
	private int precipType = 0;
	/** Holds the value of selected Lead Time from user. Default 0 */
	private int leadTime = 0;
	private ImageButton imgBtnBrandLogo = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings_preciptimer);
		setContentView(R.layout.alerts_settings);
		// Clears every key in the shared default preferences file, so the lists start from their
		// XML defaults and are filled from the server by the GET response.
		PreferenceManager.getDefaultSharedPreferences(this).edit().clear()
				.commit();
		toast = Toast.makeText(PrecipTimerPreferenceActivity.this, "",
				50);
		precipTimerSettings = PreferenceManager
				.getDefaultSharedPreferences(this);

		txtTitle = (TextView) findViewById(R.id.txtTitle);
		
		btnSave = (Button) findViewById(R.id.btnBlack_Location_rightside);
		btnSave.setText(getString(R.string.btn_save_text));
		btnSave.setVisibility(View.VISIBLE);
		btnSave.setOnClickListener(buttonClickListener);
		txtTitle.setText(getString(R.string.alerts_settings_title));

		rainSnowListPreference = (ListPreference) findPreference(getString(R.string.key_precip_rain_snow));
		precipTimerListPreference = (ListPreference) findPreference(getString(R.string.key_precip_type));
		precipLeadTimeListPreference = (ListPreference) findPreference(getString(R.string.key_precip_lead_time));

		imgBtnBrandLogo = (ImageButton) findViewById(R.id.imgBtnBrandLogo);
		imgBtnBrandLogo.setOnClickListener(buttonClickListener);

		// Loads the stored settings; until the response arrives, the lists show their defaults.
		callPrecipTimerService(RequestMethod.GET);
	}

	private void callPrecipTimerService(RequestMethod requestMethod) {
		// get API request
		APIRequest[] apiRequests = new APIRequest[1];
		apiRequests[0] = getPrecipTimerAPIRequest(requestMethod);

		// get service async task
		ServiceAsyncTask serviceTask = null;
		// PUT and POST share the update callback key; only GET uses precipGetSettings.
		if (requestMethod == RequestMethod.PUT) {
			serviceTask = new ServiceAsyncTask(this, precipUpdateSettings,
					requestMethod);
			apiRequests[0].addHeader("Content-Type",
					"application/json; charset=utf-8");
			String stringEntity = getRequestBody(precipLevel, precipType,
					leadTime);
			apiRequests[0].setStringEntity(stringEntity);
		} else if (requestMethod == RequestMethod.POST) {
			serviceTask = new ServiceAsyncTask(this, precipUpdateSettings,
					requestMethod);
			apiRequests[0].addHeader("Content-Type",
					"application/json; charset=utf-8");
			String stringEntity = getPostRequestBody(precipLevel, precipType,
					leadTime);
			apiRequests[0].setStringEntity(stringEntity);
		}

		else {
			serviceTask = new ServiceAsyncTask(this, precipGetSettings,
					requestMethod);
		}

		new ServiceCallHelper(this, this).callServiceAsyncTask(serviceTask,
				apiRequests, this);
	}

	/**
	 * Request body parameters for POST method while requesting to create new
	 * Timer Settings
	 * 
	 * @return the request body as JSON, or null if it could not be built
	 */
	private String getPostRequestBody(int precipLevel, int precipType,
			int leadTime) {
		String body = null;

		JSONObject jsonObject = new JSONObject();
		try {
			// A new record is owned by the signed-in user with owner type "U", and no id is sent.
			jsonObject.put("ownerType", "U");
			jsonObject.put("ownerId", Prefs.getUserUid(AgweatherApplication
					.getAppContext()));
			jsonObject.put("leadTime", leadTime);
			jsonObject.put("precipLevel", precipLevel);
			jsonObject.put("precipType", precipType);

			body = jsonObject.toString();
			AndroidLog.d(TAG, "Request body ===> " + body);
		} catch (JSONException e) {
			AndroidLog.printStackTrace(TAG, e);
		}
		return body;
	}

	private APIRequest getPrecipTimerAPIRequest(RequestMethod requestMethod) {
		String url = getPrecipTimerUrl();

		APIRequest apiRequest = new APIRequest(url);
		apiRequest.setRequestMethod(requestMethod);
		return apiRequest;
	}

	private String getPrecipTimerUrl() {
		StringBuffer url = new StringBuffer();
		url.append("https://weather-service.example/api");
		url.append("/rest/weather/forecast/precipTimer/settings");
		return url.toString();
	}

	/**
	 * Request body parameters for PUT method while requesting to update
	 * Precipitation Timer Settings
	 * 
	 * @return the request body as JSON, or null if there are no settings
	 */
	private String getRequestBody(int precipLevel, int precipType, int leadTime) {

		String body = null;
		// Returns null when no settings were loaded; on save, PUT is chosen only when a bean
		// exists.
		if (precipSettingsBean != null) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("id", precipSettingsBean.getId());
				jsonObject.put("ownerType", precipSettingsBean.getOwnerType());
				jsonObject.put("ownerId", precipSettingsBean.getOwnerId());
				jsonObject.put("leadTime", leadTime);
				jsonObject.put("precipLevel", precipLevel);
				jsonObject.put("precipType", precipType);

				body = jsonObject.toString();
				AndroidLog.d(TAG, "Request body ===> " + body);
			} catch (JSONException e) {
				AndroidLog.printStackTrace(TAG, e);
			}
		}
		return body;
	}

	@Override
	public void onTaskComplete(ServiceResponse response,
			String completeCallbackKey) {
		if (response != null
				&& response.getResponseExceptionType() == ServiceResponse.ResponseExceptionType.NONE) {
			String jsonData = (String) response.getData();
			// An empty body, or the literal text "null", counts as no data: nothing is parsed, no
			// toast is shown and the screen stays open.
			if (jsonData == null || jsonData.equals("")
					|| jsonData.equals("null")) {
				return;
			}

			if (null != completeCallbackKey) {
				// The get and update responses go through the same parser, and both refresh the
				// stored bean, so a later save sends the id the server returned.
				if (completeCallbackKey.equals(precipGetSettings[0])) {
					AndroidLog.d(TAG,
							"Response for Precip Get Settings ==> " + jsonData);
					precipSettingsBean = Parser.parsePrecipTimer(jsonData);
					setPrecipTimerSettings(precipSettingsBean);
				} else if (completeCallbackKey.equals(precipUpdateSettings[0])) {

					if (toast != null) {
						toast.setText(getString(R.string.settings_saved));
						toast.show();
					}

					AndroidLog.d(TAG,
							"Response for Precip Update Settings ==> "
									+ jsonData);
					precipSettingsBean = Parser.parsePrecipTimer(jsonData);
					setPrecipTimerSettings(precipSettingsBean);
					// The screen closes only after the server answers a save with data; any other
					// outcome leaves it open so the user can save again.
					PrecipTimerPreferenceActivity.this.finish();
				}
			}
		}
	}

	/**
	 * Stores the bean values in the preferences and shows them in the list
	 * preferences
	 * 
	 * @param precipSettingsBean the precipitation settings to apply
	 */
	private void setPrecipTimerSettings(PrecipSettingsBean precipSettingsBean) {
		if (precipSettingsBean != null) {
			int nprecipLevel = 0;
			int nprecipType = 0;
			int nleadTime = 0;

			nprecipLevel = precipSettingsBean.getPrecipLevel();
			nprecipType = precipSettingsBean.getPrecipType();
			nleadTime = precipSettingsBean.getLeadTime();

			// Values are written as strings to match the list entry values; a lead time of 30 is
			// stored as "30".
			SharedPreferences.Editor edit = precipTimerSettings.edit();
			edit.putString(getString(R.string.key_precip_rain_snow),
					Integer.toString(nprecipLevel));
			edit.putString(getString(R.string.key_precip_type),
					Integer.toString(nprecipType));
			edit.putString(getString(R.string.key_precip_lead_time),
					Integer.toString(nleadTime));
			edit.commit();

			AndroidLog.e(TAG, "PrecipTimerSettings_value_PRECIPLEVEL  "
					+ nprecipLevel);
			AndroidLog.e(TAG,
					"PrecipTimerSettings_value_PRECIPTYPE  " + nprecipType);
			AndroidLog.e(TAG, "PrecipTimerSettings_value_LEADTIME  "
					+ nleadTime);

			// Selects the list entry whose value equals this string, so the screen shows what the
			// server returned.
			rainSnowListPreference.setValue(Integer.toString(nprecipLevel));
			precipTimerListPreference.setValue(Integer.toString(nprecipType));
			precipLeadTimeListPreference.setValue(Integer.toString(nleadTime));
		}
	}

	private android.view.View.OnClickListener buttonClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == btnSave) {
				// get selected list values
				precipLevel = Integer.parseInt(precipTimerSettings.getString(
						getString(R.string.key_precip_rain_snow), "0"));
				precipType = Integer.parseInt(precipTimerSettings.getString(
						getString(R.string.key_precip_type), "0"));
				leadTime = Integer.parseInt(precipTimerSettings.getString(
						getString(R.string.key_precip_lead_time), "0"));

				AndroidLog.d(TAG, "Save clicked ==> " + precipLevel + " "
						+ precipType + " " + leadTime);
				if (precipSettingsBean != null) {
					// A positive id means the server already holds a record, which is updated with
					// PUT; otherwise a new one is created with POST.
					if (precipSettingsBean.getId() > 0) {
						callPrecipTimerService(RequestMethod.PUT);
					} else {
						callPrecipTimerService(RequestMethod.POST);
					}
				} else {
					callPrecipTimerService(RequestMethod.POST);
				}
			} else if (v == imgBtnBrandLogo) {
				
				GeneralUtils.goToHome(PrecipTimerPreferenceActivity.this);
			}

		}
	};
}
