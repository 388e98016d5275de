/*
 * Opens the alert that a push notification points to: it reads an alert id from the launch intent,
 * fetches that alert's details over HTTP, and hands off to a map or hourly forecast screen.
 * onCreate starts a PushNotificationTask, which runs the request off the main thread, retries once
 * with a fresh token if the stored one has expired, and then parses the JSON on the main thread.
 * showAlertScreen picks the target screen and its map layers from the event type, starts it and
 * finishes this activity. Empty, unparseable or failed responses send NO_RESPONSE to the handler,
 * which finishes the activity without showing anything.
 */
package com.zaltador.agweather.push;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.soldafen.library.APIRequest;
import com.soldafen.library.AndroidLog;
import com.soldafen.library.ServiceResponse;
import com.zaltador.agweather.AgweatherApplication;
import com.zaltador.agweather.R;
import com.zaltador.agweather.forecast.activity.HourlyForecastActivity;
import com.zaltador.agweather.home.parser.Parser;
import com.zaltador.agweather.map.activity.SoldafenMapActivity;
import com.zaltador.agweather.subscription.Authenticate;
import com.zaltador.agweather.subscription.bean.AuthenticationBean;
import com.zaltador.agweather.subscription.helper.AuthenticationHelper;
import com.zaltador.agweather.utils.GeneralUtils;
import com.zaltador.agweather.utils.Prefs;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationHandlerActivity extends Activity {
	private static final String TAG = "PushNotificationHandlerActivity";
	private String alertId = null;
	/**
	 * Tag handed to the task and compared case-insensitively in onPostExecute, so that only
	 * alert-details responses are parsed and routed.
	 */
	private String alertDetailsMethod = "alertDetailsMethod";
	private String message = null;
	private String eventType = null;
	private String alertLat = null;
	private String alertLon = null;
	private String locationName = null;
	private ProgressDialog mProgressDialog = null;
	private AuthenticationBean mAuthenticationBean = null;
	private SharedPreferences mPreferencesForMapLayers = null;
	/**
	 * The only message code the handler acts on; onPostExecute sends it for every failure path.
	 */
	private static final int NO_RESPONSE = 0;

	/**
	 * Created by a field initializer, so it binds to the looper of the thread that builds the
	 * activity. finish() therefore runs on a later pass of that loop, not inside onPostExecute.
	 */
	private Handler mHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NO_RESPONSE:
				finish();
				break;
			}
		}
	};

	// Event Types
	private static final String STORM_ATTRIBUTE_EVENT_TYPE = "Poss";
	/**
	 * showAlertScreen compares these values in different ways per branch: by prefix, exact match,
	 * case-insensitive match or substring. Changing one value can therefore move alerts to another
	 * branch.
	 */
	private static final String PRECIPITATION_EVENT_TYPE = "Precip Timing";
	private static final String LIGHTNING_EVENT_TYPE = "Ltg";
	private static final String FORECAST_EVENT_TYPE = "Fcst";
	private static final String OBSERVATION_RAIN_EVENT_TYPE = "Obs Rain";
	private static final String OBSERVATION_LOW_CEILING_EVENT_TYPE = "Obs Low Ceiling";
	private static final String OBSERVATION_SNOW_EVENT_TYPE = "Obs Snow";
	private static final String OBSERVATION_HIGH_HUMIDITY_EVENT_TYPE = "Obs High Humidity";
	private static final String OBSERVATION_WIND_CHILL_EVENT_TYPE = "Obs Windchill";
	private static final String OBSERVATION_HIGH_CEILING_EVENT_TYPE = "Obs High Ceiling";
	private static final String OBSERVATION_FREEZING_PRECIP_EVENT_TYPE = "Obs Freezing Precip";
	private static final String OBSERVATION_THUNDERSTORM_EVENT_TYPE = "Obs Thunderstorm";
	private static final String OBSERVATION_FOG_EVENT_TYPE = "Obs Fog";
	private static final String OBSERVATION_HAIL_EVENT_TYPE = "Obs Hail";
	private static final String OBSERVATION_VISIBILITY_EVENT_TYPE = "Obs Visibility";
	private static final String OBSERVATION_VISIBILITY_HIGH_EVENT_TYPE = "Obs Visibility High";
	private static final String OBSERVATION_PRECIP_EVENT_TYPE = "Obs Precip";
	private static final String OBSERVATION_LOW_HUMIDITY_EVENT_TYPE = "Obs Low Humidity";
	private static final String OBSERVATION_HEAT_INDEX_EVENT_TYPE = "Obs Heat Index";
	private static final String OBSERVATION_HIGH_TEMP_EVENT_TYPE = "Obs High Temp";
	private static final String OBSERVATION_LOW_TEMP_EVENT_TYPE = "Obs Low Temp";
	private static final String OBSERVATION_WIND_EVENT_TYPE = "Obs Wind";
	private static final String HURRICANE_EVENT_TYPE = "Hurricane";
	private static final String NWS_ADVISORY_EVENT_TYPE = "Advisory";
	private static final String NWS_WARNING_EVENT_TYPE = "Warning";
	private static final String NWS_WATCH_EVENT_TYPE = "Watch";

	/**
	 * Builds the details request for one alert and starts it asynchronously. The result arrives
	 * later in PushNotificationTask.onPostExecute, not here.
	 */
	private void callAlertDetailsService(String parAlertId) {
		APIRequest request = new APIRequest(getAlertDetailsUrl(parAlertId));
		invokeService(request, APIRequest.RequestMethod.GET, alertDetailsMethod);
	}

	/**
	 * Uri.encode percent-escapes the id, so an id such as "a b" becomes "a%20b" and a slash in an
	 * id cannot add a path segment.
	 */
	private String getAlertDetailsUrl(String parAlertId) {
		StringBuffer alertDetailsUrl = new StringBuffer();
		alertDetailsUrl.append("http://api.example/online");
		alertDetailsUrl.append("/rest/weather/alerts/");
		alertDetailsUrl.append(Uri.encode(parAlertId));
		return alertDetailsUrl.toString();
	}

	/**
	 * A null request is dropped without a callback, so nothing would finish the activity. Each
	 * call creates a new task, because an AsyncTask instance can be executed only once.
	 */
	private void invokeService(APIRequest request, APIRequest.RequestMethod method, String strMethod) {
		if (request != null) {
			PushNotificationTask task = new PushNotificationTask(this, method, strMethod);
			task.execute(request);
		}
	}

	/**
	 * Runs one APIRequest in the background and handles the result on the main thread. It writes
	 * the outer activity's mProgressDialog, mAuthenticationBean and alert fields, so it works only
	 * as a non-static inner task of this activity.
	 */
	class PushNotificationTask extends AsyncTask<APIRequest, ServiceResponse, ServiceResponse> {
		private final String TAG = "PushNotificationTask";
		private ServiceResponse serviceResponse = null;
		private APIRequest.RequestMethod reqMethod = null;
		private String method = null;
		private AuthenticationHelper mAutenticationHelper = null;
		private Context context = null;

		/**
		 * The dialog is created here, not in onPreExecute, which calls it without a null check.
		 * The task must therefore be constructed before execute is called.
		 */
		public PushNotificationTask(Context context, APIRequest.RequestMethod reqMethod, String method) {
			this.reqMethod = reqMethod;
			this.method = method;
			this.context = context;
			mProgressDialog = new ProgressDialog(context);
			mAutenticationHelper = new AuthenticationHelper(context, false);

		}

		@Override
		protected ServiceResponse doInBackground(APIRequest... params) {
			// Stays null when re-authentication returns no token; the retry is then sent with a
			// null token value.
			String strAuthToken = null;
			// With no params, serviceResponse stays null and onPostExecute finishes the activity.
			if (params != null) {
				APIRequest mRequest = null;
				try {
					AndroidLog.d(TAG, "Calling APIRequest from PushNotificationTask");
					mRequest = params[0];
					// First attempt, made with the token stored in Prefs and passed under the name
					// "Token".
					serviceResponse = mRequest.execute(reqMethod, "Token", Prefs.getAuthToken(this.context));
					ServiceResponse serviceResponseInternalCall = null;
					// A retry happens only when the result is TOKEN_EXPIRED; any other error
					// result is returned unchanged.
					if (serviceResponse.getResponseExceptionType() == ServiceResponse.ResponseExceptionType.TOKEN_EXPIRED) {
						// When offline, the expired-token response is returned as it is, and
						// onPostExecute treats its data like any other response.
						if (GeneralUtils.isOnline()) {
							// Token expired: authenticate again and retry the request with the new token
							mRequest = Authenticate.getAuthenticateRequest();
							serviceResponseInternalCall = mRequest.execute(APIRequest.RequestMethod.GET, null, null);
							// If re-authentication itself fails, serviceResponse still holds the
							// first, expired response.
							if (serviceResponseInternalCall.getResponseExceptionType() == ServiceResponse.ResponseExceptionType.NONE) {
								mAuthenticationBean = Parser.parseAuthenticationToken((String) serviceResponseInternalCall.getData());
								if (mAuthenticationBean != null) {
									strAuthToken = mAuthenticationBean.getToken();
								}

								// The new token is stored in Prefs and on the application object,
								// so that later requests elsewhere also use it.
								if (strAuthToken != null) {
									Prefs.setAuthToken(strAuthToken);
									((AgweatherApplication) AgweatherApplication.getAppContext()).setToken(strAuthToken);
								}
								if (mAuthenticationBean != null && mAutenticationHelper != null) {
									mAutenticationHelper.setAuthenticationParameters(mAuthenticationBean);
								}

								// Uses params[0] rather than mRequest, because mRequest now points
								// at the authentication request.
								serviceResponse = params[0].execute(reqMethod, "Token", strAuthToken);
							}
						}
					}
				} catch (Exception ex) {
					// Any exception ends the attempt. The method returns whatever serviceResponse
					// last held, which is null if the first execute threw, and the activity then
					// finishes.
					AndroidLog.printStackTrace(TAG, ex);
				}
			}
			return serviceResponse;
		}

		@Override
		protected void onPostExecute(ServiceResponse serviceResponse) {
			// The dialog is dismissed before any parsing, so it closes on success and on every
			// failure path.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}

			if (serviceResponse != null) {
				String response = ((String) serviceResponse.getData());
				// An empty body or the literal text "null" counts as no response. getData() is
				// assumed to hold a String, so any other type would throw ClassCastException here.
				if (response != null && !response.equals("") && !response.equals("null")) {
					try {
						// A body that is not a JSON object throws JSONException. So does any
						// missing key below, because getString throws on absent keys. Both cases
						// end in NO_RESPONSE.
						JSONObject jsonObj = new JSONObject(response);
						if (jsonObj != null && method != null && method.equalsIgnoreCase(alertDetailsMethod)) {
							AndroidLog.d(TAG, "Alert Details Response ==> " + response);

							// All five keys are required. The values are also kept on the
							// activity's fields before routing.
							message = jsonObj.getString("message");
							eventType = jsonObj.getString("eventType");
							alertLat = jsonObj.getString("latitude");
							alertLon = jsonObj.getString("longitude");
							locationName = jsonObj.getString("locationName");

							showAlertScreen(message, eventType, alertLat, alertLon, locationName);
						}
					} catch (JSONException e) {
						AndroidLog.printStackTrace(TAG, e);
						mHander.sendEmptyMessage(NO_RESPONSE);
					}

				} else {
					mHander.sendEmptyMessage(NO_RESPONSE);
				}
			} else {
				mHander.sendEmptyMessage(NO_RESPONSE);
			}

		}

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before doInBackground. The dialog is cancelable, but no
			// cancel listener is set, so dismissing it does not stop the task.
			mProgressDialog.setMessage("Loading....");
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}
	}

	/**
	 * Opens the "layer settings" preferences from the application context (mode 0, private),
	 * caches them in mPreferencesForMapLayers and returns them.
	 */
	public SharedPreferences getMapSharedPreference() {
		mPreferencesForMapLayers = AgweatherApplication.getAppContext().getSharedPreferences(
				"layer settings", 0);
		return mPreferencesForMapLayers;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout stays visible behind the progress dialog while the request runs.
		setContentView(R.layout.main);

		// Without extras or an "alertId" string, the activity finishes at once and sends no
		// request.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			alertId = extras.getString("alertId");

			AndroidLog.d(TAG, "Alert ID in PushNotificationHandlerActivity ==> " + alertId);
			if (alertId != null) {
				callAlertDetailsService(alertId);
			} else {
				finish();
			}

		} else {
			finish();
		}
	}

	/**
	 * Branches are tested in order and the first match wins. Every map branch passes the alert
	 * coordinates and place name, plus "layer_radar" as layer1 except in the fallback. CLEAR_TOP
	 * removes activities above an existing instance of the target, and this activity always
	 * finishes after starting it.
	 */
	public void showAlertScreen(String message, String eventType, String lat, String lon, String name) {
		if (mPreferencesForMapLayers == null) {
			mPreferencesForMapLayers = getMapSharedPreference();
		}

		if (eventType != null) {

			// Case-sensitive prefix match. Because it is tested first, a type starting with "Poss"
			// never reaches a later branch.
			if (eventType.startsWith(STORM_ATTRIBUTE_EVENT_TYPE)) {
				// Storm Cell Event
				Intent intent = new Intent(AgweatherApplication.getAppContext(), SoldafenMapActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("alertLat", lat);
				intent.putExtra("alertLon", lon);
				intent.putExtra("locationName", name);
				intent.putExtra("layer1", "layer_radar");
				intent.putExtra("layer2", "layer_storm");
				startActivity(intent);
				finish();

			} else if (eventType.equalsIgnoreCase(LIGHTNING_EVENT_TYPE) || eventType.startsWith(LIGHTNING_EVENT_TYPE)) {
				// Storm Lightning Event
				Intent intent = new Intent(AgweatherApplication.getAppContext(), SoldafenMapActivity.class);
				// The case-insensitive equality accepts "ltg" in any case. The prefix test is
				// case-sensitive, so "Ltg Strike" matches but "ltg strike" falls through to the
				// fallback.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("alertLat", lat);
				intent.putExtra("alertLon", lon);
				intent.putExtra("locationName", name);
				intent.putExtra("layer1", "layer_radar");
				intent.putExtra("layer2", "layer_storm");
				startActivity(intent);
				finish();

			} else if (eventType.equals(PRECIPITATION_EVENT_TYPE)) {
				// Precipitation
				Intent intent = new Intent(AgweatherApplication.getAppContext(), SoldafenMapActivity.class);
				// Exact, case-sensitive match on the full string. "Obs Precip" does not match here
				// and is handled by the observation branch.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("alertLat", lat);
				intent.putExtra("alertLon", lon);
				intent.putExtra("locationName", name);
				intent.putExtra("layer1", "layer_radar");
				intent.putExtra("layer2", "layer_weather_condition");
				startActivity(intent);
				finish();

			} else if (eventType.startsWith(FORECAST_EVENT_TYPE)) {
				// Forecast
				Intent intent = new Intent(AgweatherApplication.getAppContext(), HourlyForecastActivity.class);
				// The forecast screen receives only location extras and no layer names.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("alertLat", lat);
				intent.putExtra("alertLon", lon);
				intent.putExtra("locationName", name);
				startActivity(intent);
				finish();

			} else if (eventType.equalsIgnoreCase(OBSERVATION_HIGH_CEILING_EVENT_TYPE)
					|| eventType.equalsIgnoreCase(OBSERVATION_VISIBILITY_HIGH_EVENT_TYPE)
					|| eventType.equalsIgnoreCase(OBSERVATION_LOW_CEILING_EVENT_TYPE)
					|| eventType.equalsIgnoreCase(OBSERVATION_VISIBILITY_EVENT_TYPE)
					|| eventType.equalsIgnoreCase(OBSERVATION_HAIL_EVENT_TYPE)
					|| eventType.equalsIgnoreCase(OBSERVATION_SNOW_EVENT_TYPE)
					|| eventType.equalsIgnoreCase(OBSERVATION_RAIN_EVENT_TYPE)
					|| eventType.equalsIgnoreCase(OBSERVATION_FREEZING_PRECIP_EVENT_TYPE)
					|| eventType.equalsIgnoreCase(OBSERVATION_THUNDERSTORM_EVENT_TYPE)
					|| eventType.equalsIgnoreCase(OBSERVATION_FOG_EVENT_TYPE)
					|| eventType.equalsIgnoreCase(OBSERVATION_PRECIP_EVENT_TYPE)) {
				// Weather condition observations
				Intent intent = new Intent(AgweatherApplication.getAppContext(), SoldafenMapActivity.class);
				// Each type must match in full, ignoring case. "obs rain" matches, but "Obs Rain
				// Heavy" does not and falls through to the later branches.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("alertLat", lat);
				intent.putExtra("alertLon", lon);
				intent.putExtra("locationName", name);
				intent.putExtra("layer1", "layer_radar");
				intent.putExtra("layer2", "layer_weather_condition");
				startActivity(intent);
				finish();
			} else if (eventType.equalsIgnoreCase(OBSERVATION_HIGH_HUMIDITY_EVENT_TYPE)
					|| eventType.equalsIgnoreCase(OBSERVATION_LOW_HUMIDITY_EVENT_TYPE)) {
				// Humidity
				Intent intent = new Intent(AgweatherApplication.getAppContext(), SoldafenMapActivity.class);
				// High and low humidity both open the humidity layer.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("alertLat", lat);
				intent.putExtra("alertLon", lon);
				intent.putExtra("locationName", name);
				intent.putExtra("layer1", "layer_radar");
				intent.putExtra("layer2", "layer_humidity");
				startActivity(intent);
				finish();
			} else if (eventType.equalsIgnoreCase(OBSERVATION_HEAT_INDEX_EVENT_TYPE)
					|| eventType.equalsIgnoreCase(OBSERVATION_HIGH_TEMP_EVENT_TYPE)
					|| eventType.equalsIgnoreCase(OBSERVATION_LOW_TEMP_EVENT_TYPE)) {
				// Temperature
				Intent intent = new Intent(AgweatherApplication.getAppContext(), SoldafenMapActivity.class);
				// Heat index, high temperature and low temperature all share the temperature
				// layer.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("alertLat", lat);
				intent.putExtra("alertLon", lon);
				intent.putExtra("locationName", name);
				intent.putExtra("layer1", "layer_radar");
				intent.putExtra("layer2", "layer_temp");
				startActivity(intent);
				finish();
			} else if (eventType.equalsIgnoreCase(OBSERVATION_WIND_CHILL_EVENT_TYPE)
					|| eventType.equalsIgnoreCase(OBSERVATION_WIND_EVENT_TYPE)) {
				// Wind
				Intent intent = new Intent(AgweatherApplication.getAppContext(), SoldafenMapActivity.class);
				// Wind chill and wind both open the wind layer.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("alertLat", lat);
				intent.putExtra("alertLon", lon);
				intent.putExtra("locationName", name);
				intent.putExtra("layer1", "layer_radar");
				intent.putExtra("layer2", "layer_wind");
				startActivity(intent);
				finish();
			} else if (eventType.startsWith(HURRICANE_EVENT_TYPE)) {
				// Hurricane, shown on the wind layer
				Intent intent = new Intent(AgweatherApplication.getAppContext(), SoldafenMapActivity.class);
				// Checked before the NWS substrings, so "Hurricane Warning" opens the wind layer,
				// not layer_nws.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("alertLat", lat);
				intent.putExtra("alertLon", lon);
				intent.putExtra("locationName", name);
				intent.putExtra("layer1", "layer_radar");
				intent.putExtra("layer2", "layer_wind");
				startActivity(intent);
				finish();
			} else if ((eventType.contains(NWS_ADVISORY_EVENT_TYPE))
					|| (eventType.contains(NWS_WARNING_EVENT_TYPE))
					|| (eventType.contains(NWS_WATCH_EVENT_TYPE))) {
				// NWS
				Intent intent = new Intent(AgweatherApplication.getAppContext(), SoldafenMapActivity.class);
				// Case-sensitive substring match anywhere in the type. For example, "Flood Watch"
				// and "Heat Advisory" both land here.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("alertLat", lat);
				intent.putExtra("alertLon", lon);
				intent.putExtra("locationName", name);
				intent.putExtra("layer1", "layer_radar");
				intent.putExtra("layer2", "layer_nws");
				startActivity(intent);
				finish();
			}else {
				// Any other event: map without preselected layers
				Intent intent = new Intent(AgweatherApplication.getAppContext(), SoldafenMapActivity.class);
				// Any unmatched type still opens the map at the alert location, with no layer
				// extras.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("alertLat", lat);
				intent.putExtra("alertLon", lon);
				intent.putExtra("locationName", name);
				startActivity(intent);
				finish();
			}
		}
	}
}
