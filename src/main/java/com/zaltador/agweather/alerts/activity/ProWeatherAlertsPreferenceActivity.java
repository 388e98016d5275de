/*
 * Shows a screen of alert options for one location, fills it from the server and writes the user's
 * choices back. On create it clears the default preferences, resets ForecastConditionsHelper and
 * ObservedConditionsHelper, and fires two GET requests: one for the location's current alert
 * criteria and one for the list of alert definitions. onTaskComplete stores the parsed location
 * bean. When the definitions arrive, setAlertsSettings matches each definition by id against the
 * location's criteria, ticking checkboxes for the storm, precipitation, hurricane and NWS options
 * and copying observed and forecast values into the two helpers. Pressing save rebuilds a JSON
 * body from the checkboxes and helpers, looking up each option's definition id by category and
 * name, sends it as a PUT, and closes the screen once a non-empty reply comes back.
 */
package com.zaltador.agweather.alerts.activity;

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
import com.soldafen.library.AndroidLog;
import com.soldafen.library.ServiceResponse;
import com.zaltador.agweather.AgweatherApplication;
import com.zaltador.agweather.R;
import com.zaltador.agweather.alerts.bean.AlertsDefinitionBean;
import com.zaltador.agweather.alerts.bean.LocationAlertsBean;
import com.zaltador.agweather.alerts.helper.AlertSettingsHelper;
import com.zaltador.agweather.alerts.helper.ForecastConditionsHelper;
import com.zaltador.agweather.alerts.helper.ObservedConditionsHelper;
import com.zaltador.agweather.alerts.parser.Parser;
import com.zaltador.agweather.asynctasks.ServiceAsyncTask;
import com.zaltador.agweather.listener.AsyncTaskCompleteListener;
import com.zaltador.agweather.utils.GeneralUtils;
import com.zaltador.agweather.utils.Prefs;
import com.zaltador.agweather.utils.ServiceCallHelper;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AsyncTaskCompleteListener so that every service reply, for both loading and saving,
 * comes back through onTaskComplete with a task name that tells the replies apart.
 */
public class ProWeatherAlertsPreferenceActivity extends PreferenceActivity
		implements AsyncTaskCompleteListener<ServiceResponse> {

	private static final String TAG = "ProWeatherAlertsPreferenceActivity";

	/**
	 * Save button taken from the shared title-bar layout; the click listener tells views apart by
	 * comparing against this reference.
	 */
	private Button btnSave = null;

	private TextView txtTitle = null;

	/**
	 * Created once in onCreate with empty text and reused to show the saved message just before
	 * the screen closes.
	 */
	private Toast toast = null;

	/**
	 * Read from the launching intent's "locationId" extra; it becomes the last path segment of
	 * both the GET and the PUT URL, and stays null when the intent has no extras.
	 */
	private String locationId = null;

	/**
	 * Copied from the parsed location bean when the locAlerts reply arrives. Every criteria entry
	 * built on save carries it as "alertRuleSetId", so a save made before that reply puts a null
	 * value in each of those pairs.
	 */
	private String alertRuleSetId = null;

	/**
	 * Task names for the load task; onTaskComplete switches on these same strings, so renaming one
	 * here means renaming it there too.
	 */
	private String[] method = { "locAlerts", "alertsDefinition",
			"updateSettings" };

	/**
	 * Single task name for the save PUT; its reply triggers the toast and finish() in
	 * onTaskComplete.
	 */
	private String[] updateSettings = { "updateSettings" };

	/**
	 * The location's current settings: its rule-set fields and a JSONArray of the criteria already
	 * enabled. Every set*Settings method and updateAlertSettings does nothing while this is null.
	 */
	private LocationAlertsBean locAlertsBean = null;

	/**
	 * Every alert definition the server offers, each with an id, a category and a name. It drives
	 * the load dispatch, and on save it turns a category-plus-name pair back into a definition id.
	 */
	private ArrayList<AlertsDefinitionBean> alertsDefList = null;

	/**
	 * Checkbox preferences looked up in onCreate from the inflated preference XML; the load ticks
	 * them and save reads isChecked() from them.
	 */
	private CheckBoxPreference chkPossibleTornodo = null;

	private CheckBoxPreference chkDangerousThunderstorm = null;

	private CheckBoxPreference chkSevereHail = null;

	private CheckBoxPreference chkAnyHail = null;

	private CheckBoxPreference chkPrecipitation = null;

	private CheckBoxPreference chkWinds1 = null;

	private CheckBoxPreference chkWinds2 = null;

	private CheckBoxPreference chkWarningCommunity = null;

	private CheckBoxPreference chkWarningCounty = null;

	private CheckBoxPreference chkWatch = null;

	private CheckBoxPreference chkAdvisory = null;

	/**
	 * These flags are set by the storm, hurricane and NWS handlers while matching and are only
	 * ever set to true, never back to false. Each handler call copies its category's flags onto
	 * the checkboxes, so a box ticked by one definition stays ticked.
	 */
	private boolean possibleTornodoFlag = false;

	private boolean dangerousThunderStormFlag = false;

	private boolean severeHailFlag = false;

	private boolean anyHailFlag = false;

	private boolean winds1Flag = false;

	private boolean winds2Flag = false;

	private boolean warningCommunityFlag = false;

	private boolean warningCountyFlag = false;

	private boolean watchFlag = false;

	private boolean advisoryFlag = false;

	/**
	 * Body of the save PUT; it is replaced with a fresh object on each save click before it is
	 * filled.
	 */
	private JSONObject requestJson = null;

	/**
	 * Criteria entries collected by the update* methods during a save, then stored under
	 * "alertCriteria" in requestJson.
	 */
	private JSONArray alertCriteriaJsonArray = null;

	private ImageButton imgBtnBrandLogo = null;

	/**
	 * One listener for the title-bar buttons, which tells them apart by reference.
	 */
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == btnSave) {
				// New objects on each click keep a second save from appending criteria to the
				// first body. They must exist before updateAlertSettings runs, because it skips
				// all filling when requestJson is null and each update* helper skips when the
				// array is null.
				requestJson = new JSONObject();
				alertCriteriaJsonArray = new JSONArray();
				updateAlertSettings();
				// Runs after the body is built, because this call takes the request entity from
				// requestJson.toString() at that moment.
				callUpdateAlertSettingsService();

			} else if (v == imgBtnBrandLogo) {
				GeneralUtils.goToHome(ProWeatherAlertsPreferenceActivity.this);
			}
		}
	};

	/**
	 * Starts the load by putting both GET requests into one ServiceAsyncTask labelled with the
	 * method names; the replies come back to onTaskComplete. The location request is listed first.
	 * The screen is only filled if the locAlerts reply has already been stored when the
	 * definitions reply is handled, because every handler checks locAlertsBean.
	 */
	private void callAlertSettingsForLocation() {
		APIRequest[] request = new APIRequest[] {
				getAlertSettingsLocAPIReq(), getAlertSettingsDefAPIReq() };

		ServiceAsyncTask serviceAsyncTask = new ServiceAsyncTask(
				ProWeatherAlertsPreferenceActivity.this, method,
				APIRequest.RequestMethod.GET);

		new ServiceCallHelper(ProWeatherAlertsPreferenceActivity.this,
				ProWeatherAlertsPreferenceActivity.this).callServiceAsyncTask(
				serviceAsyncTask, request,
				ProWeatherAlertsPreferenceActivity.this);

	}

	/**
	 * Sends the save as a PUT to the same location URL used for loading, with the JSON from
	 * updateAlertSettings as the body. requestJson must be non-null here, or toString() throws a
	 * NullPointerException; the click handler guarantees this by creating it first.
	 */
	private void callUpdateAlertSettingsService() {

		APIRequest[] request = new APIRequest[] { getAlertSettingsUpdateLocAPIReq() };
		// The body is JSON text, so the request declares that type with a UTF-8 charset.
		request[0].addHeader("Content-Type", "application/json; charset=utf-8");
		request[0].setStringEntity(requestJson.toString());

		ServiceAsyncTask serviceAsyncTask = new ServiceAsyncTask(
				ProWeatherAlertsPreferenceActivity.this, updateSettings,
				APIRequest.RequestMethod.PUT);

		new ServiceCallHelper(ProWeatherAlertsPreferenceActivity.this,
				ProWeatherAlertsPreferenceActivity.this).callServiceAsyncTask(
				serviceAsyncTask, request,
				ProWeatherAlertsPreferenceActivity.this);

	}

	/**
	 * Finds the id of the location's existing criterion entry for a given definition id by
	 * scanning locAlertsBean's criteria in order and returning the first match's "id". It returns
	 * null when either input is null, when the array is null or empty, or when no entry matches.
	 */
	private String getAlertCriteriaId(String alertDefinitionId) {
		String id = null;

		if (alertDefinitionId != null && locAlertsBean != null) {
			JSONArray alertCriteria = locAlertsBean.getAlertCriteria();

			if (alertCriteria != null && alertCriteria.length() > 0) {
				for (int i = 0; i < alertCriteria.length(); i++) {
					// An entry missing "alertCriteriaDefId" or "id" throws JSONException; the
					// catch logs it and the scan moves on to the next entry.
					try {
						if (alertDefinitionId
								.equals(alertCriteria.getJSONObject(i)
										.getString("alertCriteriaDefId"))) {
							id = alertCriteria.getJSONObject(i).getString("id");

							// Jumping i to the length ends the loop after the first match, acting
							// as a break.
							i = alertCriteria.length();
						}
					} catch (JSONException e) {
						AndroidLog.printStackTrace(
								ProWeatherAlertsPreferenceActivity.class
										.getSimpleName(), e);
					}

				}
			}
		}
		return id;
	}

	/**
	 * Returns the id of the first definition whose category and name both equal the arguments
	 * exactly, case and spacing included. It returns null when the list is null or empty or
	 * nothing matches. For example, ("Feels Like < ", "Forecast Conditions") only matches a name
	 * with that trailing space, while "Feels Like <" would return null.
	 */
	private String getAlertDefinitionId(String alertName, String alertCategory) {
		String alertDefId = null;

		if (alertsDefList != null && alertsDefList.size() > 0) {

			for (int i = 0; i < alertsDefList.size(); i++) {

				if (alertsDefList.get(i).getAlertCategory()
						.equals(alertCategory)
						&& alertsDefList.get(i).getAlertName()
								.equals(alertName)) {
					alertDefId = alertsDefList.get(i).getId();
					// Ends the loop after the first match, so a duplicate definition later in the
					// list is never used.
					i = alertsDefList.size();
				}

			}
		}

		return alertDefId;
	}

	/**
	 * GET request for the full list of definitions. Unlike the two location requests, it adds no
	 * unit headers.
	 */
	private APIRequest getAlertSettingsDefAPIReq() {
		APIRequest request = new APIRequest(getAlertsSettingsDefinition());
		request.setRequestMethod(APIRequest.RequestMethod.GET);
		return request;
	}

	/**
	 * GET request for this location's current settings, with lang and cntry headers chosen from
	 * the app's unit preference.
	 */
	private APIRequest getAlertSettingsLocAPIReq() {
		APIRequest request = new APIRequest(getAlertsSettingsForLocation(locationId));
		
		String englishUnit=getString(R.string.englishUnit);
		String metricsUnit=getString(R.string.metricsUnit);
		// When no unit preference is stored, it falls back to the English unit string, so a fresh
		// install sends cntry=us.
		String selUnit=Prefs.getAppUnit(AgweatherApplication.getAppContext());
		if(selUnit==null)
				selUnit=englishUnit;
		// Both comparisons ignore case. For example, a stored unit equal to the metricsUnit string
		// gives lang=en and cntry=ca. A stored unit that matches neither resource string adds no
		// lang or cntry header at all.
		if(selUnit!=null && selUnit.equalsIgnoreCase(englishUnit)){
			request.addHeader("lang", "en");
			request.addHeader("cntry", "us");
		}else if(selUnit!=null && selUnit.equalsIgnoreCase(metricsUnit)){
			request.addHeader("lang", "en");
			request.addHeader("cntry", "ca");
		}
		request.setRequestMethod(APIRequest.RequestMethod.GET);
		return request;
	}

	/**
	 * Same URL and unit headers as the load request, but marked PUT for saving;
	 * callUpdateAlertSettingsService adds the body and the Content-Type.
	 */
	private APIRequest getAlertSettingsUpdateLocAPIReq() {
		APIRequest request = new APIRequest(getAlertsSettingsForLocation(locationId));
		
		String englishUnit=getString(R.string.englishUnit);
		String metricsUnit=getString(R.string.metricsUnit);
		String selUnit=Prefs.getAppUnit(AgweatherApplication.getAppContext());
		if(selUnit==null)
				selUnit=englishUnit;
		if(selUnit!=null && selUnit.equalsIgnoreCase(englishUnit)){
			request.addHeader("lang", "en");
			request.addHeader("cntry", "us");
		}else if(selUnit!=null && selUnit.equalsIgnoreCase(metricsUnit)){
			request.addHeader("lang", "en");
			request.addHeader("cntry", "ca");
		}
		request.setRequestMethod(APIRequest.RequestMethod.PUT);
		return request;
	}

	/**
	 * URL of the definitions endpoint, which takes no location.
	 */
	private String getAlertsSettingsDefinition() {
		StringBuffer builder = new StringBuffer();

		builder.append("https://api.example/online");
		builder.append("/rest/weather/alerts/settings/definition");

		return builder.toString();
	}

	/**
	 * URL of one location's settings. String concatenation turns a null locationId into the
	 * literal text "null" in the path.
	 */
	private String getAlertsSettingsForLocation(String locationId) {
		StringBuffer builder = new StringBuffer();

		builder.append("https://api.example/online")
				.append("/rest/weather/alerts/settings/location/" + locationId);
		return builder.toString();
	}

	/**
	 * Walks every definition once and hands its index to the handler for its category; categories
	 * not named here are skipped, and category matching is exact string equality. For the
	 * flag-based categories the final checkbox state is the union of all matches, whatever the
	 * list order. Precipitation is the exception, where a later definition can clear the box.
	 */
	private void setAlertsSettings() {
		AndroidLog.d(TAG, "setAlertSettings called.....");

		if (alertsDefList != null && alertsDefList.size() > 0) {
			AndroidLog.d(TAG, "Alert Def List size is more than 0....");
			for (int i = 0; i < alertsDefList.size(); i++) {

				if (alertsDefList.get(i).getAlertCategory()
						.equals("Storm Attributes")) {
					setStormAttributesSettings(i);

				} else if (alertsDefList.get(i).getAlertCategory()
						.equals("Precipitation")) {
					setPrecipitationSettings(i);

				} else if (alertsDefList.get(i).getAlertCategory()
						.equals("Hurricane Center")) {
					AndroidLog.d(TAG, "Calling Set Hurricane Settings...");
					setHurricaneSettings(i);

				} else if (alertsDefList.get(i).getAlertCategory()
						.equals("Forecast Conditions")) {
					setForecastSettings(i);
				}

				else if (alertsDefList.get(i).getAlertCategory()
						.equals("NWS Alerts")) {
					setNWSBulletinSettings(i);
				}

				else if (alertsDefList.get(i).getAlertCategory()
						.equals("Observed Conditions")) {
					setObservedConditions(i);
				}
			}
		}

	}

	/**
	 * For definition i, finds the location criterion with the same definition id and copies its
	 * threshold strings and leadTime into ForecastConditionsHelper, choosing the setters by the
	 * definition's name. Rain and Snow/Ice/Mix take variableValue and variableValue2; the other
	 * names take only variableValue. Nothing is written when no criterion matches.
	 */
	private void setForecastSettings(int i) {

		if (locAlertsBean != null) {
			JSONArray alertCriteria = locAlertsBean.getAlertCriteria();

			// Scans the location's criteria in order; each entry pairs an "alertCriteriaDefId"
			// with its values.
			for (int k = 0; k < alertCriteria.length(); k++) {

				try {
					// getString throws JSONException when a key is absent; the catch below logs
					// it, and the loop goes on to the next entry.
					String alertCriteriaDefId = alertCriteria.getJSONObject(k)
							.getString("alertCriteriaDefId");

					if (alertsDefList.get(i).getId()
							.equals(alertCriteriaDefId)) {

						if (alertsDefList.get(i).getAlertName()
								.equals("Rain >")) {

							// Values are written one at a time. If variableValue2 or leadTime is
							// missing, the earlier setters have already run, and the helper keeps
							// a partly updated rule.
							String variableValue1 = alertCriteria
									.getJSONObject(k).getString("variableValue");
							ForecastConditionsHelper
									.setRainValue1(variableValue1);

							String variableValue2 = alertCriteria
									.getJSONObject(k).getString("variableValue2");
							ForecastConditionsHelper
									.setRainValue2(variableValue2);

							String leadTime = alertCriteria.getJSONObject(k)
									.getString("leadTime");
							ForecastConditionsHelper.setRainLeadTime(leadTime);
							// Ends the scan after the matching entry, acting as a break.
							k = alertCriteria.length();
						}

						else if (alertsDefList.get(i).getAlertName()
								.equals("Snow/Ice/Mix >")) {

							String variableValue1 = alertCriteria
									.getJSONObject(k).getString("variableValue");
							ForecastConditionsHelper
									.setSimValue1(variableValue1);

							String variableValue2 = alertCriteria
									.getJSONObject(k).getString(
											"variableValue2");
							ForecastConditionsHelper
									.setSimValue2(variableValue2);

							String leadTime = alertCriteria.getJSONObject(k)
									.getString("leadTime");
							ForecastConditionsHelper.setSimLeadTime(leadTime);
							k = alertCriteria.length();
						}

						else if (alertsDefList.get(i).getAlertName()
								.equals("Temp <")) {

							// Single-threshold rules read only variableValue and leadTime; any
							// "variableValue2" in the entry is ignored.
							String variableValue1 = alertCriteria
									.getJSONObject(k).getString("variableValue");
							ForecastConditionsHelper
									.setTempLessValue1(variableValue1);

							String leadTime = alertCriteria.getJSONObject(k)
									.getString("leadTime");
							ForecastConditionsHelper
									.setTempLessLeadTime(leadTime);
							k = alertCriteria.length();
						}

						else if (alertsDefList.get(i).getAlertName()
								.equals("Temp >")) {

							String variableValue1 = alertCriteria
									.getJSONObject(k).getString("variableValue");
							ForecastConditionsHelper
									.setTempMoreValue1(variableValue1);

							String leadTime = alertCriteria.getJSONObject(k)
									.getString("leadTime");
							ForecastConditionsHelper
									.setTempMoreLeadTime(leadTime);
							k = alertCriteria.length();
						}

						else if (alertsDefList.get(i).getAlertName()
								.equals("Humidity <")) {

							String variableValue1 = alertCriteria
									.getJSONObject(k).getString("variableValue");
							ForecastConditionsHelper
									.setHumidityLessValue1(variableValue1);

							String leadTime = alertCriteria.getJSONObject(k)
									.getString("leadTime");
							ForecastConditionsHelper
									.setHumidityLessLeadTime(leadTime);
							k = alertCriteria.length();
						}

						else if (alertsDefList.get(i).getAlertName()
								.equals("Humidity >")) {

							String variableValue1 = alertCriteria
									.getJSONObject(k).getString("variableValue");
							ForecastConditionsHelper
									.setHumidityMoreValue1(variableValue1);

							String leadTime = alertCriteria.getJSONObject(k)
									.getString("leadTime");
							ForecastConditionsHelper
									.setHumidityMoreLeadTime(leadTime);
							k = alertCriteria.length();
						}

						else if (alertsDefList.get(i).getAlertName()
								.equals("Wind Speed >")) {

							String variableValue1 = alertCriteria
									.getJSONObject(k).getString("variableValue");
							ForecastConditionsHelper
									.setWindSpeedValue1(variableValue1);

							String leadTime = alertCriteria.getJSONObject(k)
									.getString("leadTime");
							ForecastConditionsHelper
									.setWindSpeedLeadTime(leadTime);
							k = alertCriteria.length();
						}

						else if (alertsDefList.get(i).getAlertName()
								.equals("Feels Like < ")) {

							// Reached only for a name with a trailing space after the "<";
							// updateForecastConditionSettings looks the definition up with the
							// same spaced text.
							String variableValue1 = alertCriteria
									.getJSONObject(k).getString("variableValue");
							ForecastConditionsHelper
									.setFeelsLikeLessValue1(variableValue1);

							String leadTime = alertCriteria.getJSONObject(k)
									.getString("leadTime");
							ForecastConditionsHelper
									.setFeelsLikeLessLeadTime(leadTime);
							k = alertCriteria.length();
						}

						else if (alertsDefList.get(i).getAlertName()
								.equals("Feels Like >")) {

							String variableValue1 = alertCriteria
									.getJSONObject(k).getString("variableValue");
							ForecastConditionsHelper
									.setFeelsLikeMoreValue1(variableValue1);

							String leadTime = alertCriteria.getJSONObject(k)
									.getString("leadTime");
							ForecastConditionsHelper
									.setFeelsLikeMoreLeadTime(leadTime);
							k = alertCriteria.length();
						}

						// Stops the scan once this definition's criterion is found, even when its
						// name matched none of the branches above.
						k = alertCriteria.length();
					}

				} catch (JSONException e) {
					AndroidLog.printStackTrace(
							ProWeatherAlertsPreferenceActivity.class
									.getSimpleName(), e);
				}
			}
		}

	}

	/**
	 * Sets winds1Flag or winds2Flag when the location has a criterion for definition i with the
	 * matching name, then copies both flags onto their checkboxes. Because the flags are fields
	 * that are never reset, a box ticked for one definition stays ticked when later hurricane
	 * definitions call this method again.
	 */
	private void setHurricaneSettings(int i) {
		if (locAlertsBean != null) {
			JSONArray alertCriteria = locAlertsBean.getAlertCriteria();

			for (int k = 0; k < alertCriteria.length(); k++) {

				try {
					String alertCriteriaDefId = alertCriteria.getJSONObject(k)
							.getString("alertCriteriaDefId");

					if (alertsDefList.get(i).getId()
							.equals(alertCriteriaDefId)) {

						// Names are compared in full, unit text included, so a definition whose
						// name differs in spacing or units never ticks either box.
						if (alertsDefList
								.get(i)
								.getAlertName()
								.equals("Winds > 74 mph (119 km/h)")) {

							winds1Flag = true;
							k = alertCriteria.length();
						}

						else if (alertsDefList
								.get(i)
								.getAlertName()
								.equals("Winds > 115 mph (185 km/h)")) {
							winds2Flag = true;
							k = alertCriteria.length();
						}

						k = alertCriteria.length();
					}

				} catch (JSONException e) {
					AndroidLog.printStackTrace(
							ProWeatherAlertsPreferenceActivity.class
									.getSimpleName(), e);
				}
			}

			// Runs on each call that gets past the null check, even when no criterion matched, so
			// the boxes mirror the flags gathered so far.
			if (winds1Flag) {
				chkWinds1.setChecked(true);
			} else {
				chkWinds1.setChecked(false);
			}

			if (winds2Flag) {
				chkWinds2.setChecked(true);
			} else {
				chkWinds2.setChecked(false);
			}

		}

	}

	/**
	 * Same pattern as the hurricane handler, for the four NWS options: a matching criterion raises
	 * its flag, then all four checkboxes are set from the flags.
	 */
	private void setNWSBulletinSettings(int i) {
		if (locAlertsBean != null) {
			JSONArray alertCriteria = locAlertsBean.getAlertCriteria();

			for (int k = 0; k < alertCriteria.length(); k++) {

				try {
					String alertCriteriaDefId = alertCriteria.getJSONObject(k)
							.getString("alertCriteriaDefId");

					if (alertsDefList.get(i).getId()
							.equals(alertCriteriaDefId)) {

						// The community-based name ends in a space; the save path looks it up with
						// the same text.
						if (alertsDefList
								.get(i)
								.getAlertName()
								.equals("Warnings - Community Based ")) {

							warningCommunityFlag = true;
							k = alertCriteria.length();
						}

						else if (alertsDefList
								.get(i)
								.getAlertName()
								.equals("Warnings - County Based")) {
							warningCountyFlag = true;
							k = alertCriteria.length();
						}

						else if (alertsDefList
								.get(i)
								.getAlertName()
								.equals("Watches")) {
							watchFlag = true;
							k = alertCriteria.length();
						}

						else if (alertsDefList
								.get(i)
								.getAlertName()
								.equals("Advisories")) {
							advisoryFlag = true;
							k = alertCriteria.length();
						}

						k = alertCriteria.length();
					}

				} catch (JSONException e) {
					AndroidLog.printStackTrace(
							ProWeatherAlertsPreferenceActivity.class
									.getSimpleName(), e);
				}
			}

			if (warningCommunityFlag) {
				chkWarningCommunity.setChecked(true);
			} else {
				chkWarningCommunity.setChecked(false);
			}

			if (warningCountyFlag) {
				chkWarningCounty.setChecked(true);
			} else {
				chkWarningCounty.setChecked(false);
			}

			if (watchFlag) {
				chkWatch.setChecked(true);
			} else {
				chkWatch.setChecked(false);
			}

			if (advisoryFlag) {
				chkAdvisory.setChecked(true);
			} else {
				chkAdvisory.setChecked(false);
			}
		}

	}

	/**
	 * For definition i, records the location's matching criterion in ObservedConditionsHelper.
	 * Fog, Thunderstorm, Freezing Precip, Rain, Snow and Hail each set a boolean flag. The nine
	 * threshold names store the entry's variableValue string. No checkbox is touched here;
	 * updateObservedConditionSettings reads these helper values back on save.
	 */
	private void setObservedConditions(int i) {
		if (locAlertsBean != null) {
			JSONArray alertCriteria = locAlertsBean.getAlertCriteria();

			for (int k = 0; k < alertCriteria.length(); k++) {

				try {
					String alertCriteriaDefId = alertCriteria.getJSONObject(k)
							.getString("alertCriteriaDefId");

					if (alertsDefList.get(i).getId()
							.equals(alertCriteriaDefId)) {

						if (alertsDefList.get(i).getAlertName().equals("Fog")) {
							ObservedConditionsHelper.setFogFlag(true);
							k = alertCriteria.length();
						}

						else if (alertsDefList.get(i).getAlertName()
								.equals("Thunderstorm")) {
							ObservedConditionsHelper.setThunderstormFlag(true);
							k = alertCriteria.length();
						}

						else if (alertsDefList.get(i).getAlertName()
								.equals("Freezing Precip")) {
							ObservedConditionsHelper
									.setFreezingPrecipFlag(true);
							k = alertCriteria.length();
						}

						else if (alertsDefList.get(i).getAlertName()
								.equals("Rain")) {
							ObservedConditionsHelper.setRainFlag(true);
							k = alertCriteria.length();
						}

						else if (alertsDefList.get(i).getAlertName()
								.equals("Snow")) {
							ObservedConditionsHelper.setSnowFlag(true);
							k = alertCriteria.length();
						}

						else if (alertsDefList.get(i).getAlertName()
								.equals("Hail")) {
							ObservedConditionsHelper.setHailFlag(true);
							k = alertCriteria.length();
						}

						else if (alertsDefList.get(i).getAlertName()
								.equals("Visibility <")) {
							// Reading variableValue throws JSONException for an entry without it;
							// the catch then logs it, and the scan goes on without storing a
							// threshold.
							ObservedConditionsHelper.setVisibility(alertCriteria.getJSONObject(k)
											.getString("variableValue"));
							k = alertCriteria.length();

						}

						else if (alertsDefList.get(i).getAlertName()
								.equals("Ceiling <")) {
							ObservedConditionsHelper.setCeiling(alertCriteria.getJSONObject(k)
											.getString("variableValue"));
							k = alertCriteria.length();

						}

						else if (alertsDefList.get(i).getAlertName()
								.equals("Wind Chill <")) {
							ObservedConditionsHelper.setWindChill(alertCriteria.getJSONObject(k)
											.getString("variableValue"));
							k = alertCriteria.length();

						}

						else if (alertsDefList.get(i).getAlertName()
								.equals("Humidity <")) {
							ObservedConditionsHelper.setHumidityLess(alertCriteria.getJSONObject(k)
											.getString("variableValue"));
							k = alertCriteria.length();

						}

						else if (alertsDefList.get(i).getAlertName()
								.equals("Humidity >")) {
							ObservedConditionsHelper.setHumidityMore(alertCriteria.getJSONObject(k)
											.getString("variableValue"));
							k = alertCriteria.length();

						}

						else if (alertsDefList.get(i).getAlertName()
								.equals("Heat Index >")) {
							ObservedConditionsHelper.setHeatIndex(alertCriteria.getJSONObject(k)
											.getString("variableValue"));
							k = alertCriteria.length();

						}

						else if (alertsDefList.get(i).getAlertName()
								.equals("Temp <")) {
							ObservedConditionsHelper.setTempLess(alertCriteria.getJSONObject(k)
											.getString("variableValue"));
							k = alertCriteria.length();

						}

						else if (alertsDefList.get(i).getAlertName()
								.equals("Temp >")) {
							ObservedConditionsHelper.setTempMore(alertCriteria.getJSONObject(k)
											.getString("variableValue"));
							k = alertCriteria.length();
						}

						else if (alertsDefList.get(i).getAlertName()
								.equals("Wind Speed >")) {
							ObservedConditionsHelper.setWindSpeed(alertCriteria.getJSONObject(k)
											.getString("variableValue"));
							k = alertCriteria.length();
						}

						k = alertCriteria.length();
					}

				} catch (JSONException e) {
					AndroidLog.printStackTrace(
							ProWeatherAlertsPreferenceActivity.class
									.getSimpleName(), e);
				}
			}

		}

	}

	/**
	 * Sets the precipitation checkbox from the matched criterion: checked if definition i is named
	 * "Precipitation Timer", unchecked for any other precipitation definition that has a
	 * criterion. For example, if the definitions are [Precipitation Timer, X] and both have
	 * criteria, the box ends unchecked because X's call runs last. With no matching criterion the
	 * box is left as it was.
	 */
	private void setPrecipitationSettings(int i) {
		if (locAlertsBean != null) {
			JSONArray alertCriteria = locAlertsBean.getAlertCriteria();

			for (int k = 0; k < alertCriteria.length(); k++) {

				try {
					String alertCriteriaDefId = alertCriteria.getJSONObject(k)
							.getString("alertCriteriaDefId");

					if (alertsDefList.get(i).getId()
							.equals(alertCriteriaDefId)) {

						if (alertsDefList
								.get(i)
								.getAlertName()
								.equals("Precipitation Timer")) {

							chkPrecipitation.setChecked(true);

						} else {
							chkPrecipitation.setChecked(false);
						}

						// Ends the scan after the first entry for this definition, whichever
						// branch set the box.
						k = alertCriteria.length();
					}

				} catch (JSONException e) {
					AndroidLog.printStackTrace(
							ProWeatherAlertsPreferenceActivity.class
									.getSimpleName(), e);
				}
			}

		}

	}

	/**
	 * Same flag-then-checkbox pattern as the hurricane handler, for the four storm options.
	 */
	private void setStormAttributesSettings(int i) {
		if (locAlertsBean != null) {
			JSONArray alertCriteria = locAlertsBean.getAlertCriteria();

			for (int k = 0; k < alertCriteria.length(); k++) {

				try {
					String alertCriteriaDefId = alertCriteria.getJSONObject(k)
							.getString("alertCriteriaDefId");

					if (alertsDefList.get(i).getId()
							.equals(alertCriteriaDefId)) {
						if (alertsDefList.get(i).getAlertName()
								.equals("Possible Tornado")) {
							possibleTornodoFlag = true;

							k = alertCriteria.length();
						}

						else if (alertsDefList
								.get(i)
								.getAlertName()
								.equals("Dangerous Thunderstorm")) {
							dangerousThunderStormFlag = true;
							k = alertCriteria.length();
						}

						else if (alertsDefList.get(i).getAlertName()
								.equals("Severe Hail")) {
							severeHailFlag = true;
							k = alertCriteria.length();
						}

						else if (alertsDefList.get(i).getAlertName()
								.equals("Any Hail")) {
							anyHailFlag = true;
							k = alertCriteria.length();
						}

						k = alertCriteria.length();
					}

				} catch (JSONException e) {
					AndroidLog.printStackTrace(
							ProWeatherAlertsPreferenceActivity.class
									.getSimpleName(), e);
				}
			}

			// Each box mirrors its flag; since the flags only turn true, a later storm definition
			// cannot untick a box set earlier.
			if (possibleTornodoFlag) {
				chkPossibleTornodo.setChecked(true);
			} else {
				chkPossibleTornodo.setChecked(false);
			}

			if (dangerousThunderStormFlag) {
				chkDangerousThunderstorm.setChecked(true);
			} else {
				chkDangerousThunderstorm.setChecked(false);
			}

			if (severeHailFlag) {
				chkSevereHail.setChecked(true);
			} else {
				chkSevereHail.setChecked(false);
			}

			if (anyHailFlag) {
				chkAnyHail.setChecked(true);
			} else {
				chkAnyHail.setChecked(false);
			}

		}

	}

	/**
	 * Builds the PUT body: top-level rule-set fields copied from the loaded bean, then the
	 * criteria array filled by the six update* methods, then the contact device ids. Nothing is
	 * added when locAlertsBean is null, so a save made before the load reply sends an empty
	 * object. A JSONException from any put is logged and skips the puts after it; the caller still
	 * sends whatever was built.
	 */
	private void updateAlertSettings() {

		if (requestJson != null && locAlertsBean != null) {

			try {
				// The body's "id" takes the rule-set id. Android's JSONObject.put removes the
				// mapping when the value is null, so a null getter leaves that field out of the
				// body.
				requestJson.put("id", locAlertsBean.getAlertRuleSetId());
				requestJson.put("ownerType", locAlertsBean.getOwnerType());
				requestJson.put("ownerId", locAlertsBean.getOwnerId());
				requestJson.put("locationId", locAlertsBean.getLocationId());
				requestJson.put("audibleAlertId",
						locAlertsBean.getAudibleAlertId());
				// The call order sets the order of entries in the criteria array: storm,
				// precipitation, hurricane, NWS, observed, then forecast.
				updateStormAttributes();
				updatePrecipitationSettings();
				updateHurricaneSettings();
				updateNWSBulletinSettings();
				updateObservedConditionSettings();
				updateForecastConditionSettings();
				// The array is stored only after all six helpers have appended to it.
				requestJson.put("alertCriteria", alertCriteriaJsonArray);
				requestJson.put("contactDeviceIds",
						locAlertsBean.getContactDeviceIds());

				AndroidLog.d(TAG, "Update Settings Json Object ===> "
						+ requestJson.toString());

			} catch (JSONException e) {
				AndroidLog.printStackTrace(
						ProWeatherAlertsPreferenceActivity.class
								.getSimpleName(), e);
			}
		}

	}

	/**
	 * Appends one entry for each forecast rule that holds values in ForecastConditionsHelper. Each
	 * entry has its definition id, the rule-set id, the thresholds and the lead time. Rain and
	 * Snow/Ice/Mix need both thresholds set; the other rules need only the first.
	 */
	private void updateForecastConditionSettings() {
		if (alertCriteriaJsonArray != null) {

			// One list is reused for every entry and cleared before each one, so no pair carries
			// over from the previous entry.
			ArrayList<BasicNameValuePair> valuePairs = new ArrayList<BasicNameValuePair>();

			// For example, a rain rule with a first threshold but no second one is left out of the
			// body entirely.
			if (ForecastConditionsHelper.getRainValue1() != null
					&& ForecastConditionsHelper.getRainValue2() != null) {
				valuePairs.clear();
				valuePairs.add(new BasicNameValuePair("alertCriteriaDefId",
						getAlertDefinitionId("Rain >", "Forecast Conditions")));
				valuePairs.add(new BasicNameValuePair("alertRuleSetId",
						alertRuleSetId));
				valuePairs.add(new BasicNameValuePair("variableValue",
						ForecastConditionsHelper.getRainValue1()));
				valuePairs.add(new BasicNameValuePair("variableValue2",
						ForecastConditionsHelper.getRainValue2()));
				valuePairs.add(new BasicNameValuePair("leadTime",
						ForecastConditionsHelper.getRainLeadTime()));
				alertCriteriaJsonArray.put(AlertSettingsHelper
						.getAlertCriteriaJsonObject(valuePairs));
			}

			if (ForecastConditionsHelper.getSimValue1() != null
					&& ForecastConditionsHelper.getSimValue2() != null) {
				valuePairs.clear();
				valuePairs.add(new BasicNameValuePair("alertCriteriaDefId",
						getAlertDefinitionId("Snow/Ice/Mix >",
								"Forecast Conditions")));
				valuePairs.add(new BasicNameValuePair("alertRuleSetId",
						alertRuleSetId));
				valuePairs.add(new BasicNameValuePair("variableValue",
						ForecastConditionsHelper.getSimValue1()));
				valuePairs.add(new BasicNameValuePair("variableValue2",
						ForecastConditionsHelper.getSimValue2()));
				valuePairs.add(new BasicNameValuePair("leadTime",
						ForecastConditionsHelper.getSimLeadTime()));
				alertCriteriaJsonArray.put(AlertSettingsHelper
						.getAlertCriteriaJsonObject(valuePairs));
			}

			if (ForecastConditionsHelper.getTempLessValue1() != null) {
				valuePairs.clear();
				valuePairs.add(new BasicNameValuePair("alertCriteriaDefId",
						getAlertDefinitionId("Temp <", "Forecast Conditions")));
				valuePairs.add(new BasicNameValuePair("alertRuleSetId",
						alertRuleSetId));
				valuePairs.add(new BasicNameValuePair("variableValue",
						ForecastConditionsHelper.getTempLessValue1()));
				valuePairs.add(new BasicNameValuePair("leadTime",
						ForecastConditionsHelper.getTempLessLeadTime()));
				alertCriteriaJsonArray.put(AlertSettingsHelper
						.getAlertCriteriaJsonObject(valuePairs));
			}

			if (ForecastConditionsHelper.getTempMoreValue1() != null) {
				valuePairs.clear();
				valuePairs.add(new BasicNameValuePair("alertCriteriaDefId",
						getAlertDefinitionId("Temp >", "Forecast Conditions")));
				valuePairs.add(new BasicNameValuePair("alertRuleSetId",
						alertRuleSetId));
				valuePairs.add(new BasicNameValuePair("variableValue",
						ForecastConditionsHelper.getTempMoreValue1()));
				valuePairs.add(new BasicNameValuePair("leadTime",
						ForecastConditionsHelper.getTempMoreLeadTime()));
				AndroidLog.d(
						TAG,
						"Temp More Lead Time in ProWeather ===> "
								+ ForecastConditionsHelper.getTempMoreLeadTime());
				AndroidLog.d(TAG, "Temp More Value in ProWeather ===> "
						+ ForecastConditionsHelper.getTempMoreValue1());
				alertCriteriaJsonArray.put(AlertSettingsHelper
						.getAlertCriteriaJsonObject(valuePairs));
			}
			
			if (ForecastConditionsHelper.getHumidityLessValue1() != null) {
				valuePairs.clear();
				valuePairs.add(new BasicNameValuePair("alertCriteriaDefId",
						getAlertDefinitionId("Humidity <", "Forecast Conditions")));
				valuePairs.add(new BasicNameValuePair("alertRuleSetId",
						alertRuleSetId));
				valuePairs.add(new BasicNameValuePair("variableValue",
						ForecastConditionsHelper.getHumidityLessValue1()));
				valuePairs.add(new BasicNameValuePair("leadTime",
						ForecastConditionsHelper.getHumidityLessLeadTime()));
				alertCriteriaJsonArray.put(AlertSettingsHelper
						.getAlertCriteriaJsonObject(valuePairs));
			}

			if (ForecastConditionsHelper.getHumidityMoreValue1() != null) {
				valuePairs.clear();
				valuePairs.add(new BasicNameValuePair("alertCriteriaDefId",
						getAlertDefinitionId("Humidity >", "Forecast Conditions")));
				valuePairs.add(new BasicNameValuePair("alertRuleSetId",
						alertRuleSetId));
				valuePairs.add(new BasicNameValuePair("variableValue",
						ForecastConditionsHelper.getHumidityMoreValue1()));
				valuePairs.add(new BasicNameValuePair("leadTime",
						ForecastConditionsHelper.getHumidityMoreLeadTime()));
				alertCriteriaJsonArray.put(AlertSettingsHelper
						.getAlertCriteriaJsonObject(valuePairs));
			}

			if (ForecastConditionsHelper.getWindSpeedValue1() != null) {
				valuePairs.clear();
				valuePairs.add(new BasicNameValuePair("alertCriteriaDefId",
						getAlertDefinitionId("Wind Speed >", "Forecast Conditions")));
				valuePairs.add(new BasicNameValuePair("alertRuleSetId",
						alertRuleSetId));
				valuePairs.add(new BasicNameValuePair("variableValue",
						ForecastConditionsHelper.getWindSpeedValue1()));
				valuePairs.add(new BasicNameValuePair("leadTime",
						ForecastConditionsHelper.getWindSpeedLeadTime()));
				alertCriteriaJsonArray.put(AlertSettingsHelper
						.getAlertCriteriaJsonObject(valuePairs));
			}

			if (ForecastConditionsHelper.getFeelsLikeLessValue1() != null) {
				valuePairs.clear();
				// Looked up with the trailing space, matching the name compared in
				// setForecastSettings.
				valuePairs.add(new BasicNameValuePair("alertCriteriaDefId",
						getAlertDefinitionId("Feels Like < ", "Forecast Conditions")));
				valuePairs.add(new BasicNameValuePair("alertRuleSetId",
						alertRuleSetId));
				valuePairs.add(new BasicNameValuePair("variableValue",
						ForecastConditionsHelper.getFeelsLikeLessValue1()));
				valuePairs.add(new BasicNameValuePair("leadTime",
						ForecastConditionsHelper.getFeelsLikeLessLeadTime()));
				alertCriteriaJsonArray.put(AlertSettingsHelper
						.getAlertCriteriaJsonObject(valuePairs));
			}

			if (ForecastConditionsHelper.getFeelsLikeMoreValue1() != null) {
				valuePairs.clear();
				valuePairs.add(new BasicNameValuePair("alertCriteriaDefId",
						getAlertDefinitionId("Feels Like >", "Forecast Conditions")));
				valuePairs.add(new BasicNameValuePair("alertRuleSetId",
						alertRuleSetId));
				valuePairs.add(new BasicNameValuePair("variableValue",
						ForecastConditionsHelper.getFeelsLikeMoreValue1()));
				valuePairs.add(new BasicNameValuePair("leadTime",
						ForecastConditionsHelper.getFeelsLikeMoreLeadTime()));
				alertCriteriaJsonArray.put(AlertSettingsHelper
						.getAlertCriteriaJsonObject(valuePairs));
			}
		}

	}

	/**
	 * Adds an entry with only the definition id and the rule-set id for each ticked hurricane box;
	 * options left unticked are simply absent from the array.
	 */
	private void updateHurricaneSettings() {
		if (alertCriteriaJsonArray != null) {

			ArrayList<BasicNameValuePair> valuePairs = new ArrayList<BasicNameValuePair>();

			if (chkWinds1.isChecked()) {
				valuePairs.clear();
				valuePairs.add(new BasicNameValuePair("alertCriteriaDefId",
						getAlertDefinitionId(
								"Winds > 74 mph (119 km/h)",
								"Hurricane Center")));
				valuePairs.add(new BasicNameValuePair("alertRuleSetId",
						alertRuleSetId));
				alertCriteriaJsonArray.put(AlertSettingsHelper
						.getAlertCriteriaJsonObject(valuePairs));
			}

			if (chkWinds2.isChecked()) {
				valuePairs.clear();
				valuePairs.add(new BasicNameValuePair("alertCriteriaDefId",
						getAlertDefinitionId(
								"Winds > 115 mph (185 km/h)",
								"Hurricane Center")));
				valuePairs.add(new BasicNameValuePair("alertRuleSetId",
						alertRuleSetId));
				alertCriteriaJsonArray.put(AlertSettingsHelper
						.getAlertCriteriaJsonObject(valuePairs));
			}

		}

	}

	/**
	 * Same pattern for the four NWS checkboxes; each ticked box becomes one entry with its
	 * definition id and the rule-set id.
	 */
	private void updateNWSBulletinSettings() {
		if (alertCriteriaJsonArray != null) {

			ArrayList<BasicNameValuePair> valuePairs = new ArrayList<BasicNameValuePair>();

			if (chkWarningCommunity.isChecked()) {
				valuePairs.clear();
				// The trailing space must stay, or the lookup returns null and the entry's
				// definition id is null.
				valuePairs.add(new BasicNameValuePair("alertCriteriaDefId",
						getAlertDefinitionId(
								"Warnings - Community Based ",
								"NWS Alerts")));
				valuePairs.add(new BasicNameValuePair("alertRuleSetId",
						alertRuleSetId));
				alertCriteriaJsonArray.put(AlertSettingsHelper
						.getAlertCriteriaJsonObject(valuePairs));
			}

			if (chkWarningCounty.isChecked()) {
				valuePairs.clear();
				valuePairs.add(new BasicNameValuePair("alertCriteriaDefId",
						getAlertDefinitionId(
								"Warnings - County Based",
								"NWS Alerts")));
				valuePairs.add(new BasicNameValuePair("alertRuleSetId",
						alertRuleSetId));
				alertCriteriaJsonArray.put(AlertSettingsHelper
						.getAlertCriteriaJsonObject(valuePairs));
			}

			if (chkWatch.isChecked()) {
				valuePairs.clear();
				valuePairs.add(new BasicNameValuePair("alertCriteriaDefId",
						getAlertDefinitionId(
								"Watches",
								"NWS Alerts")));
				valuePairs.add(new BasicNameValuePair("alertRuleSetId",
						alertRuleSetId));
				alertCriteriaJsonArray.put(AlertSettingsHelper
						.getAlertCriteriaJsonObject(valuePairs));
			}

			if (chkAdvisory.isChecked()) {
				valuePairs.clear();
				valuePairs.add(new BasicNameValuePair("alertCriteriaDefId",
						getAlertDefinitionId(
								"Advisories",
								"NWS Alerts")));
				valuePairs.add(new BasicNameValuePair("alertRuleSetId",
						alertRuleSetId));
				alertCriteriaJsonArray.put(AlertSettingsHelper
						.getAlertCriteriaJsonObject(valuePairs));
			}

		}

	}

	/**
	 * Each observed rule is included when its flag is true or its stored value is non-null in
	 * ObservedConditionsHelper. Flag rules send only their ids, and threshold rules also send the
	 * stored string as variableValue.
	 */
	private void updateObservedConditionSettings() {
		if (alertCriteriaJsonArray != null) {

			ArrayList<BasicNameValuePair> valuePairs = new ArrayList<BasicNameValuePair>();

			if (ObservedConditionsHelper.isFogFlag()) {
				valuePairs.clear();
				valuePairs.add(new BasicNameValuePair("alertCriteriaDefId",
						getAlertDefinitionId("Fog", "Observed Conditions")));
				valuePairs.add(new BasicNameValuePair("alertRuleSetId",
						alertRuleSetId));
				alertCriteriaJsonArray.put(AlertSettingsHelper
						.getAlertCriteriaJsonObject(valuePairs));
			}

			if (ObservedConditionsHelper.isThunderstormFlag()) {
				valuePairs.clear();
				valuePairs.add(new BasicNameValuePair("alertCriteriaDefId",
						getAlertDefinitionId("Thunderstorm",
								"Observed Conditions")));
				valuePairs.add(new BasicNameValuePair("alertRuleSetId",
						alertRuleSetId));
				alertCriteriaJsonArray.put(AlertSettingsHelper
						.getAlertCriteriaJsonObject(valuePairs));
			}

			if (ObservedConditionsHelper.isFreezingPrecipFlag()) {
				valuePairs.clear();
				valuePairs.add(new BasicNameValuePair("alertCriteriaDefId",
						getAlertDefinitionId("Freezing Precip",
								"Observed Conditions")));
				valuePairs.add(new BasicNameValuePair("alertRuleSetId",
						alertRuleSetId));
				alertCriteriaJsonArray.put(AlertSettingsHelper
						.getAlertCriteriaJsonObject(valuePairs));
			}

			if (ObservedConditionsHelper.isRainFlag()) {
				valuePairs.clear();
				valuePairs.add(new BasicNameValuePair("alertCriteriaDefId",
						getAlertDefinitionId("Rain", "Observed Conditions")));
				valuePairs.add(new BasicNameValuePair("alertRuleSetId",
						alertRuleSetId));
				alertCriteriaJsonArray.put(AlertSettingsHelper
						.getAlertCriteriaJsonObject(valuePairs));
			}

			if (ObservedConditionsHelper.isSnowFlag()) {
				valuePairs.clear();
				valuePairs.add(new BasicNameValuePair("alertCriteriaDefId",
						getAlertDefinitionId("Snow", "Observed Conditions")));
				valuePairs.add(new BasicNameValuePair("alertRuleSetId",
						alertRuleSetId));
				alertCriteriaJsonArray.put(AlertSettingsHelper
						.getAlertCriteriaJsonObject(valuePairs));
			}

			if (ObservedConditionsHelper.isHailFlag()) {
				valuePairs.clear();
				valuePairs.add(new BasicNameValuePair("alertCriteriaDefId",
						getAlertDefinitionId("Hail", "Observed Conditions")));
				valuePairs.add(new BasicNameValuePair("alertRuleSetId",
						alertRuleSetId));
				alertCriteriaJsonArray.put(AlertSettingsHelper
						.getAlertCriteriaJsonObject(valuePairs));
			}
		
			// Threshold rules carry no leadTime, unlike the forecast entries.
			if (ObservedConditionsHelper.getVisibility() != null) {
				valuePairs.clear();
				valuePairs.add(new BasicNameValuePair("alertCriteriaDefId",
						getAlertDefinitionId("Visibility <", "Observed Conditions")));
				valuePairs.add(new BasicNameValuePair("alertRuleSetId",
						alertRuleSetId));
				valuePairs.add(new BasicNameValuePair("variableValue",
						ObservedConditionsHelper.getVisibility()));
				alertCriteriaJsonArray.put(AlertSettingsHelper
						.getAlertCriteriaJsonObject(valuePairs));
			}
			
			if (ObservedConditionsHelper.getCeiling() != null) {
				valuePairs.clear();
				valuePairs.add(new BasicNameValuePair("alertCriteriaDefId",
						getAlertDefinitionId("Ceiling <", "Observed Conditions")));
				valuePairs.add(new BasicNameValuePair("alertRuleSetId",
						alertRuleSetId));
				valuePairs.add(new BasicNameValuePair("variableValue",
						ObservedConditionsHelper.getCeiling()));
				alertCriteriaJsonArray.put(AlertSettingsHelper
						.getAlertCriteriaJsonObject(valuePairs));
			}
			
			if (ObservedConditionsHelper.getWindChill() != null) {
				valuePairs.clear();
				valuePairs.add(new BasicNameValuePair("alertCriteriaDefId",
						getAlertDefinitionId("Wind Chill <", "Observed Conditions")));
				valuePairs.add(new BasicNameValuePair("alertRuleSetId",
						alertRuleSetId));
				valuePairs.add(new BasicNameValuePair("variableValue",
						ObservedConditionsHelper.getWindChill()));
				alertCriteriaJsonArray.put(AlertSettingsHelper
						.getAlertCriteriaJsonObject(valuePairs));
			}
			
			if (ObservedConditionsHelper.getHumidityLess() != null) {
				valuePairs.clear();
				valuePairs.add(new BasicNameValuePair("alertCriteriaDefId",
						getAlertDefinitionId("Humidity <", "Observed Conditions")));
				valuePairs.add(new BasicNameValuePair("alertRuleSetId",
						alertRuleSetId));
				valuePairs.add(new BasicNameValuePair("variableValue",
						ObservedConditionsHelper.getHumidityLess()));
				alertCriteriaJsonArray.put(AlertSettingsHelper
						.getAlertCriteriaJsonObject(valuePairs));
			}
			
			if (ObservedConditionsHelper.getHumidityMore() != null) {
				valuePairs.clear();
				valuePairs.add(new BasicNameValuePair("alertCriteriaDefId",
						getAlertDefinitionId("Humidity >", "Observed Conditions")));
				valuePairs.add(new BasicNameValuePair("alertRuleSetId",
						alertRuleSetId));
				valuePairs.add(new BasicNameValuePair("variableValue",
						ObservedConditionsHelper.getHumidityMore()));
				alertCriteriaJsonArray.put(AlertSettingsHelper
						.getAlertCriteriaJsonObject(valuePairs));
			}
			
			if (ObservedConditionsHelper.getHeatIndex() != null) {
				valuePairs.clear();
				valuePairs.add(new BasicNameValuePair("alertCriteriaDefId",
						getAlertDefinitionId("Heat Index >", "Observed Conditions")));
				valuePairs.add(new BasicNameValuePair("alertRuleSetId",
						alertRuleSetId));
				valuePairs.add(new BasicNameValuePair("variableValue",
						ObservedConditionsHelper.getHeatIndex()));
				alertCriteriaJsonArray.put(AlertSettingsHelper
						.getAlertCriteriaJsonObject(valuePairs));
			}
			
			if (ObservedConditionsHelper.getTempLess() != null) {
				valuePairs.clear();
				valuePairs.add(new BasicNameValuePair("alertCriteriaDefId",
						getAlertDefinitionId("Temp <", "Observed Conditions")));
				valuePairs.add(new BasicNameValuePair("alertRuleSetId",
						alertRuleSetId));
				valuePairs.add(new BasicNameValuePair("variableValue",
						ObservedConditionsHelper.getTempLess()));
				alertCriteriaJsonArray.put(AlertSettingsHelper
						.getAlertCriteriaJsonObject(valuePairs));
			}
			
			if (ObservedConditionsHelper.getTempMore() != null) {
				valuePairs.clear();
				valuePairs.add(new BasicNameValuePair("alertCriteriaDefId",
						getAlertDefinitionId("Temp >", "Observed Conditions")));
				valuePairs.add(new BasicNameValuePair("alertRuleSetId",
						alertRuleSetId));
				valuePairs.add(new BasicNameValuePair("variableValue",
						ObservedConditionsHelper.getTempMore()));
				alertCriteriaJsonArray.put(AlertSettingsHelper
						.getAlertCriteriaJsonObject(valuePairs));
			}
			
			if (ObservedConditionsHelper.getWindSpeed() != null) {
				valuePairs.clear();
				valuePairs.add(new BasicNameValuePair("alertCriteriaDefId",
						getAlertDefinitionId("Wind Speed >", "Observed Conditions")));
				valuePairs.add(new BasicNameValuePair("alertRuleSetId",
						alertRuleSetId));
				valuePairs.add(new BasicNameValuePair("variableValue",
						ObservedConditionsHelper.getWindSpeed()));
				alertCriteriaJsonArray.put(AlertSettingsHelper
						.getAlertCriteriaJsonObject(valuePairs));
			}
		}

	}

	/**
	 * Adds one entry for the precipitation timer when its box is ticked.
	 */
	private void updatePrecipitationSettings() {
		if (alertCriteriaJsonArray != null) {

			ArrayList<BasicNameValuePair> valuePairs = new ArrayList<BasicNameValuePair>();

			if (chkPrecipitation.isChecked()) {
				valuePairs.clear();
				valuePairs.add(new BasicNameValuePair("alertCriteriaDefId",
						getAlertDefinitionId("Precipitation Timer",
								"Precipitation")));
				valuePairs.add(new BasicNameValuePair("alertRuleSetId",
						alertRuleSetId));
				alertCriteriaJsonArray.put(AlertSettingsHelper
						.getAlertCriteriaJsonObject(valuePairs));
			}

		}

	}

	/**
	 * Builds the storm entries from the four checkboxes, in the order tornado, thunderstorm,
	 * severe hail, any hail.
	 */
	private void updateStormAttributes() {
		if (alertCriteriaJsonArray != null) {

			ArrayList<BasicNameValuePair> valuePairs = new ArrayList<BasicNameValuePair>();

			if (chkPossibleTornodo.isChecked()) {
				valuePairs.clear();

				// Only this entry also carries the id of the location's existing criterion, found
				// through its definition id; when the location has no such criterion, the id pair
				// is left out. The other storm options, and every other category, send no
				// criterion id.
				String alertDefinitionId = getAlertDefinitionId(
						"Possible Tornado",
						"Storm Attributes");
				String alertCriteriaId = getAlertCriteriaId(alertDefinitionId);

				valuePairs.add(new BasicNameValuePair("alertCriteriaDefId",
						alertDefinitionId));
				valuePairs.add(new BasicNameValuePair("alertRuleSetId",
						alertRuleSetId));

				if (alertCriteriaId != null) {
					valuePairs.add(new BasicNameValuePair("id",
							alertCriteriaId));
				}

				alertCriteriaJsonArray.put(AlertSettingsHelper
						.getAlertCriteriaJsonObject(valuePairs));
			}

			if (chkDangerousThunderstorm.isChecked()) {
				valuePairs.clear();
				valuePairs.add(new BasicNameValuePair("alertCriteriaDefId",
						getAlertDefinitionId(
								"Dangerous Thunderstorm",
								"Storm Attributes")));
				valuePairs.add(new BasicNameValuePair("alertRuleSetId",
						alertRuleSetId));
				alertCriteriaJsonArray.put(AlertSettingsHelper
						.getAlertCriteriaJsonObject(valuePairs));
			}

			if (chkSevereHail.isChecked()) {
				valuePairs.clear();
				valuePairs.add(new BasicNameValuePair("alertCriteriaDefId",
						getAlertDefinitionId(
								"Severe Hail",
								"Storm Attributes")));
				valuePairs.add(new BasicNameValuePair("alertRuleSetId",
						alertRuleSetId));
				alertCriteriaJsonArray.put(AlertSettingsHelper
						.getAlertCriteriaJsonObject(valuePairs));
			}

			if (chkAnyHail.isChecked()) {
				valuePairs.clear();
				valuePairs.add(new BasicNameValuePair("alertCriteriaDefId",
						getAlertDefinitionId(
								"Any Hail",
								"Storm Attributes")));
				valuePairs.add(new BasicNameValuePair("alertRuleSetId",
						alertRuleSetId));
				alertCriteriaJsonArray.put(AlertSettingsHelper
						.getAlertCriteriaJsonObject(valuePairs));
			}

		}

	}

	/**
	 * Builds the screen, binds the controls, then starts the load. The checkbox fields must be
	 * bound before callAlertSettingsForLocation runs, because the reply handlers call setChecked
	 * on them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Cleared before the XML is added, so the checkboxes, which persist to the default
		// preferences, start from their XML defaults rather than values from a previous visit.
		// clear() empties the whole default preferences file, not just these keys.
		PreferenceManager.getDefaultSharedPreferences(this).edit().clear()
				.commit();

		addPreferencesFromResource(R.xml.alert_settings_professional);

		// The custom layout must hold a ListView with the id android.R.id.list for the preference
		// list to show.
		setContentView(R.layout.alerts_settings);
		
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(getString(R.string.alerts_settings_title));

		toast = Toast.makeText(ProWeatherAlertsPreferenceActivity.this, "", 50);

		Bundle bundle = getIntent().getExtras();

		// Without extras, locationId stays null and both URLs end in "null".
		if (bundle != null) {
			locationId = bundle.getString("locationId");
		}

		AndroidLog.d(TAG, "Location Id ===> " + locationId);

		// The save button is the right-side title-bar button from the shared layout, relabelled
		// and made visible here.
		btnSave = (Button) findViewById(R.id.btnBlack_Location_rightside);
		btnSave.setText(getString(R.string.btn_save_text));
		btnSave.setVisibility(View.VISIBLE);

		btnSave.setOnClickListener(buttonClickListener);

		chkPossibleTornodo = (CheckBoxPreference) findPreference(getString(
				R.string.key_storm_possible_tornado));

		chkDangerousThunderstorm = (CheckBoxPreference) findPreference(getString(
				R.string.key_storm_dangerous_thunderstorm));
		chkSevereHail = (CheckBoxPreference) findPreference(getString(
				R.string.key_storm_severe_hail));
		// This key is a string literal, unlike the others, so it must match the key in the
		// preference XML exactly.
		chkAnyHail = (CheckBoxPreference) findPreference("StormAttribHail");
		chkPrecipitation = (CheckBoxPreference) findPreference(getString(
				R.string.key_precip_timer));
		chkWinds1 = (CheckBoxPreference) findPreference(getString(
				R.string.key_hurricane_winds_1));
		chkWinds2 = (CheckBoxPreference) findPreference(getString(
				R.string.key_hurricane_winds_2));
		chkWarningCommunity = (CheckBoxPreference) findPreference(getString(
				R.string.key_nws_bulletin_warning_community));
		chkWarningCounty = (CheckBoxPreference) findPreference(getString(
				R.string.key_nws_bulletin_warning_county));
		chkWatch = (CheckBoxPreference) findPreference(getString(
				R.string.key_nwsbulletin_watch));
		chkAdvisory = (CheckBoxPreference) findPreference(getString(
				R.string.key_nwsbulletin_advisory));

		// Called before the load so that the set*Settings writes for this location land after the
		// reset.
		ForecastConditionsHelper.resetForecastConditions();
		ObservedConditionsHelper.resetObservedConditions();
		callAlertSettingsForLocation();

	}

	/**
	 * Routes each reply by its task name. A null reply, null data, an empty string or the text
	 * "null" is ignored, so a save that returns nothing leaves the screen open with no message.
	 * The definitions reply drives setAlertsSettings, which relies on locAlertsBean from an
	 * earlier locAlerts reply.
	 */
	@Override
	public void onTaskComplete(ServiceResponse response, String taskName) {
		if (response != null) {
			String data = (String) response.getData();

			if (data != null && !data.equals("") && !data.equals("null")) {
				if (taskName != null) {
					if (taskName.equals("locAlerts")) {
						// If the parser returns null, locAlertsBean becomes null and
						// alertRuleSetId keeps its earlier value.
						locAlertsBean = Parser.parseLocationAlerts(data);

						if (locAlertsBean != null)

						{
							AndroidLog.d(TAG, "Alert Result =====> " + data);
							alertRuleSetId = locAlertsBean.getAlertRuleSetId();
						}

					} else if (taskName.equals("alertsDefinition")) {
						// Parsing replaces the whole definitions list, and the screen is filled
						// straight away from it.
						alertsDefList = Parser.parseAlertsDefinition(data);
						setAlertsSettings();

					} else if (taskName.equals("updateSettings")) {
						AndroidLog.d(TAG, "Respone of update Settings ===> "
									+ data);
						
						if (toast != null) {
							toast.setText(getString(R.string.settings_saved));
							toast.show();
						}

						// The screen closes only after a non-empty save reply, right after the
						// saved message is shown.
						finish();

					}
				}

			}
		}

	}

}
