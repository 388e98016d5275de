/*
 * Shows three NWS bulletin check boxes (warning, watch, advisory), loads the user's current choice
 * from a remote settings service and sends the edited choice back. onCreate clears the default
 * preferences and sends a GET. onTaskComplete parses each reply into a settings bean, and
 * setNWSBulletinSettings copies that bean into both the preferences and the check boxes. On Save,
 * the click listener copies the check box states into the warning, watch and advisory fields. It
 * then sends a PUT when the bean has a positive id, or a POST otherwise. A successful save reply
 * is applied, confirmed with a toast, and closes the activity.
 */
package com.zaltador.agweather.alerts.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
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
import com.zaltador.agweather.alerts.bean.NWSBulletinSettingsBean;
import com.zaltador.agweather.alerts.parser.NWSBulletinParser;
import com.zaltador.agweather.asynctasks.ServiceAsyncTask;
import com.zaltador.agweather.listener.AsyncTaskCompleteListener;
import com.zaltador.agweather.utils.GeneralUtils;
import com.zaltador.agweather.utils.Prefs;
import com.zaltador.agweather.utils.ServiceCallHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity is used for managing NWS Bulletin preferences
 *
 */
public class NWSBulletinPreferenceActivity extends PreferenceActivity implements
		AsyncTaskCompleteListener<ServiceResponse> {
	
	/** Debug log tag for this activity */
	private static final String TAG = "NWSBulletinPreferenceActivity";

	/** Text view used to display the screen title */
	private TextView txtTitle = null;

	/** Button for saving NWS Bulletin Settings */
	private Button btnSave = null;

	/** Widget to hold the Warning check box value */
	private CheckBoxPreference chkBoxNwsBulletinWarning = null;

	/** Widget to hold the Watch check box value */
	private CheckBoxPreference chkBoxNwsBulletinWatch = null;

	/** Widget to hold the Advisory check box value */
	private CheckBoxPreference chkBoxNwsBulletinAdvisory = null;

	/** Makes an android toast to display messages */
	private Toast toast = null;

	/** Holds the NWS Bulletin Setting Data */
	private NWSBulletinSettingsBean nwsBulletinSettingsBean = null;

	/** This shared reference for holding the NWS Bulletin values */
	private SharedPreferences nwsBulletinSettings = null;
	/** This is callback key for making NWS Bulletin settings service call */
	private static final String CALLBACK_NWSBULLETIN_SETTINGS = "this is call back method key for NWSBulletinSettings";
	/** This is callback key for NWS Bulletin settings */
	private String[] nwsBulletinGetSettings = { CALLBACK_NWSBULLETIN_SETTINGS };
	/** This is callback key for updating NWS Bulletin settings */
	private String[] nwsBulletinUpdateSettings = { "nwsBulletinUpdateSettings" };
	/** Holds the NWS Bulletin Value. Default false */
	private boolean warning = false;
	/** Holds the NWS Bulletin Value. Default false */
	private boolean watch = false;
	/** Holds the NWS Bulletin Value. Default false */
	private boolean advisory = false;
	/**
	 * Brand logo button; the shared click listener sends the user to the home screen when it is
	 * tapped.
	 */
	private ImageButton imgBtnBrandLogo = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.settings_nws_bulletins);
		setContentView(R.layout.alerts_settings);

		// Removes every key in the app's default preferences file, not only the three bulletin
		// keys, so the check boxes start empty until the GET reply is applied.
		PreferenceManager.getDefaultSharedPreferences(this).edit().clear()
				.commit();
		nwsBulletinSettings = PreferenceManager
				.getDefaultSharedPreferences(this);
		toast = Toast.makeText(NWSBulletinPreferenceActivity.this, "",
				50);

		// The same string resource keys are used as SharedPreferences keys in
		// setNWSBulletinSettings, so the stored booleans and these check boxes stay tied to each
		// other.
		chkBoxNwsBulletinWarning = (CheckBoxPreference) findPreference(getString(R.string.key_nwsbulletin_warning));
		chkBoxNwsBulletinWatch = (CheckBoxPreference) findPreference(getString(R.string.key_nwsbulletin_watch));
		chkBoxNwsBulletinAdvisory = (CheckBoxPreference) findPreference(getString(R.string.key_nwsbulletin_advisory));

		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText("Alerts Settings");
		btnSave = (Button) findViewById(R.id.btnBlack_Location_rightside);
		btnSave.setText(getString(R.string.btn_save_text));
		btnSave.setVisibility(View.VISIBLE);
		btnSave.setOnClickListener(buttonClickListener);
		
		imgBtnBrandLogo = (ImageButton) findViewById(R.id.imgBtnBrandLogo);
		imgBtnBrandLogo.setOnClickListener(buttonClickListener);

		callNWSBulletinSettingsService(RequestMethod.GET);
	}

	/**
	 * Builds one request to the settings URL and picks the callback key by HTTP method. PUT and
	 * POST share nwsBulletinUpdateSettings, so onTaskComplete treats both as a save, while GET
	 * uses CALLBACK_NWSBULLETIN_SETTINGS. The body builders read the warning, watch and advisory
	 * fields, so those must be set before a PUT or POST.
	 */
	private void callNWSBulletinSettingsService(RequestMethod requestMethod) {
		// get API request
		APIRequest[] apiRequests = new APIRequest[1];
		apiRequests[0] = getNWSBulletinSettingsAPIRequest(requestMethod);

		// get service async task
		ServiceAsyncTask serviceTask = null;
		if (requestMethod == RequestMethod.PUT) {
			serviceTask = new ServiceAsyncTask(this, nwsBulletinUpdateSettings,
					requestMethod);
			apiRequests[0].addHeader("Content-Type",
					"application/json; charset=utf-8");
			String stringEntity = getRequestBody(warning, watch, advisory);
			// getRequestBody returns null when no settings bean was loaded, and the request is
			// then sent without a body.
			if (stringEntity != null) {
				apiRequests[0].setStringEntity(stringEntity);
			}
		} else if (requestMethod == RequestMethod.POST) {
			serviceTask = new ServiceAsyncTask(this, nwsBulletinUpdateSettings,
					requestMethod);
			apiRequests[0].addHeader("Content-Type",
					"application/json; charset=utf-8");
			String stringEntity = getPostRequestBody(warning, watch, advisory);
			if (stringEntity != null) {
				apiRequests[0].setStringEntity(stringEntity);
			}
		}

		else {
			serviceTask = new ServiceAsyncTask(this, nwsBulletinGetSettings,
					requestMethod);
		}

		new ServiceCallHelper(this, this).callServiceAsyncTask(serviceTask,
				apiRequests, this);
	}

	private APIRequest getNWSBulletinSettingsAPIRequest(
			RequestMethod requestMethod) {
		String url = getNWSBulletinSettingsUrl();

		APIRequest apiRequest = new APIRequest(url);
		apiRequest.setRequestMethod(requestMethod);
		return apiRequest;
	}

	/**
	 * One URL serves reading, updating and creating; only the request method differs.
	 */
	private String getNWSBulletinSettingsUrl() {
		StringBuffer url = new StringBuffer();
		url.append("https://weather-service.example/api");
		url.append("/rest/weather/nws/settings");
		return url.toString();
	}

	/**
	 * Builds the body for creating settings, owned by the current user's uid with owner type "U".
	 * Each selected box adds a code to bulletinTypes in the order warning 3, watch 2, advisory 1.
	 * For example, warning and advisory checked gives [3,1], and nothing checked gives []. Returns
	 * null if JSON building fails.
	 */
	private String getPostRequestBody(boolean warning, boolean watch,
			boolean advisory) {
		String body = null;

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("ownerId", Prefs.getUserUid(AgweatherApplication
					.getAppContext()));
			jsonObject.put("ownerType", "U");

			JSONArray jsonArray = new JSONArray();
			if (warning) {
				jsonArray.put(3);
			}

			if (watch) {
				jsonArray.put(2);
			}
			if (advisory) {
				jsonArray.put(1);
			}

			jsonObject.put("bulletinTypes", jsonArray);

			body = jsonObject.toString();
			AndroidLog.d(TAG, "Request body ===> " + body);
		} catch (JSONException e) {
			AndroidLog.printStackTrace(TAG, e);
		}
		return body;
	}

	/**
	 * Builds the update body, using the id, owner id and owner type from the bean loaded by the
	 * last GET or save reply, plus the same 3/2/1 type codes as the POST body. Returns null when
	 * no bean is held.
	 */
	private String getRequestBody(boolean warning, boolean watch,
			boolean advisory) {
		String body = null;

		if (nwsBulletinSettingsBean != null) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("id", nwsBulletinSettingsBean.getId());
				jsonObject.put("ownerId", nwsBulletinSettingsBean.getOwnerId());
				jsonObject.put("ownerType",
						nwsBulletinSettingsBean.getOwnerType());

				JSONArray jsonArray = new JSONArray();
				if (warning) {
					jsonArray.put(3);
				}

				if (watch) {
					jsonArray.put(2);
				}
				if (advisory) {
					jsonArray.put(1);
				}

				jsonObject.put("bulletinTypes", jsonArray);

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

		// Ignores a null response, any failed response, and a body that is empty or the literal
		// text "null". In those cases the check boxes keep their current state and a save does not
		// close the screen.
		if (response != null
				&& response.getResponseExceptionType() == ServiceResponse.ResponseExceptionType.NONE) {

			String jsonData = (String) response.getData();
			AndroidLog.d(TAG, "Response for NWS Bulletin Settings ==> "
					+ jsonData);
			if (jsonData == null || jsonData.equals("")
					|| jsonData.equals("null")) {
				return;
			}

			if (null != completeCallbackKey) {
				if (completeCallbackKey
						.equals(CALLBACK_NWSBULLETIN_SETTINGS)) {
					nwsBulletinSettingsBean = NWSBulletinParser
							.parseNWSBulletinSettingsResponse(jsonData);
					setNWSBulletinSettings(nwsBulletinSettingsBean);
				} else if (completeCallbackKey
						.equals(nwsBulletinUpdateSettings[0])) {
					// A save reply is shown as a toast and applied to the preferences before
					// finish closes the activity.
					if (toast != null) {
						toast.setText(getString(R.string.settings_saved));
						toast.show();
					}
					nwsBulletinSettingsBean = NWSBulletinParser
							.parseNWSBulletinSettingsResponse(jsonData);
					setNWSBulletinSettings(nwsBulletinSettingsBean);
					NWSBulletinPreferenceActivity.this.finish();
				}
			}
		}
	}

	/**
	 * This method is to set NWS Bulletin setting data
	 * 
	 * @param bean the NWS Bulletin settings to apply
	 */

	private void setNWSBulletinSettings(NWSBulletinSettingsBean bean) {
		// Expects getBulletinTypes to be a JSON array text of type codes. If it cannot be parsed,
		// jsonArray stays null and nothing changes. An element that is not an int stays 0 and
		// matches no code.
		if (bean != null) {
			String bulletinTypes = bean.getBulletinTypes();
			boolean blnwarning = false;
			boolean blnwatch = false;
			boolean blnadvisory = false;

			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(bulletinTypes);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					int nbulletinType = 0;
					try {
						nbulletinType = jsonArray.getInt(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Each code found is stored as true, and its box is checked only if the commit
					// succeeds. A repeated code just writes true again.
					if (nbulletinType == 3) {
						SharedPreferences.Editor edit = nwsBulletinSettings
								.edit();
						edit.putBoolean(
								getString(R.string.key_nwsbulletin_warning),
								true);
						boolean result = edit.commit();
						if (result) {
							blnwarning = true;
							chkBoxNwsBulletinWarning
									.setChecked(blnwarning);
						}
					} else if (nbulletinType == 2) {
						SharedPreferences.Editor edit = nwsBulletinSettings
								.edit();
						edit.putBoolean(
								getString(R.string.key_nwsbulletin_watch), true);
						boolean result = edit.commit();
						if (result) {
							blnwatch = true;
							chkBoxNwsBulletinWatch.setChecked(blnwatch);
						}
					} else if (nbulletinType == 1) {
						SharedPreferences.Editor edit = nwsBulletinSettings
								.edit();
						edit.putBoolean(
								getString(R.string.key_nwsbulletin_advisory),
								true);
						boolean result = edit.commit();
						if (result) {
							blnadvisory = true;
							chkBoxNwsBulletinAdvisory
									.setChecked(blnadvisory);
						}
					}
				}
				// Types absent from the array are stored as false and unchecked afterwards. For
				// example, "[2]" leaves only watch checked, and "[]" clears all three.
				if (!blnwarning) {
					SharedPreferences.Editor edit = nwsBulletinSettings.edit();
					edit.putBoolean(
							getString(R.string.key_nwsbulletin_warning), false);
					boolean result = edit.commit();
					if (result) {
						chkBoxNwsBulletinWarning.setChecked(false);
					}
				}
				if (!blnwatch) {
					SharedPreferences.Editor edit = nwsBulletinSettings.edit();
					edit.putBoolean(getString(R.string.key_nwsbulletin_watch),
							false);
					boolean result = edit.commit();
					if (result) {
						chkBoxNwsBulletinWatch.setChecked(false);
					}
				}
				if (!blnadvisory) {
					SharedPreferences.Editor edit = nwsBulletinSettings.edit();
					edit.putBoolean(
							getString(R.string.key_nwsbulletin_advisory), false);
					boolean result = edit.commit();
					if (result) {
						chkBoxNwsBulletinAdvisory.setChecked(false);
					}
				}
			}
		}
	}

	private android.view.View.OnClickListener buttonClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == btnSave) {
				AndroidLog.d(TAG, "Save clicked_warning ==> "
						+ chkBoxNwsBulletinWarning.isChecked());
				AndroidLog.d(TAG, "Save clicked_watch ==> "
						+ chkBoxNwsBulletinWatch.isChecked());
				AndroidLog.d(TAG, "Save clicked_advisory ==> "
						+ chkBoxNwsBulletinAdvisory.isChecked());

				// The check box states must be copied into these fields first, because the body
				// builders called through callNWSBulletinSettingsService read the fields, not the
				// widgets.
				warning = chkBoxNwsBulletinWarning.isChecked();
				watch = chkBoxNwsBulletinWatch.isChecked();
				advisory = chkBoxNwsBulletinAdvisory.isChecked();

				AndroidLog.d(TAG, "Save clicked ==> " + warning + " " + watch
						+ " " + advisory);
				if (nwsBulletinSettingsBean != null) {
					// The bean id is parsed as a decimal integer, and parseInt throws if it is not
					// one. A positive id means settings already exist and are updated with PUT.
					// Zero, a negative id or no bean creates them with POST.
					if (Integer.parseInt(nwsBulletinSettingsBean.getId()) > 0) {
						callNWSBulletinSettingsService(RequestMethod.PUT);
					} else {
						callNWSBulletinSettingsService(RequestMethod.POST);
					}
				} else {
					callNWSBulletinSettingsService(RequestMethod.POST);
				}
			} else if (v == imgBtnBrandLogo) {
				
				GeneralUtils.goToHome(NWSBulletinPreferenceActivity.this);
			}

		}
	};

}
