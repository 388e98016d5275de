/*
 * Drives one screen that resolves a location, requests four weather feeds for it and renders each
 * reply into its own panel. A location comes from the application-wide LocationUtils, from the
 * device location finder plus reverse geocoding, from a typed name that is geocoded, or from the
 * locations list returned through onActivityResult; both geocoding paths report back through
 * mHandler. Every resolved location ends in invokeWebserviceCalls, which hands current conditions,
 * severe bulletins, precipitation timer and wind status requests to one ServiceAsyncTask.
 * asyncTaskCompleteListener matches each reply by its callback name and passes the JSON to
 * setCurrentWXValues, setNWSBulletin, setPrecipTimer or setWindMonitor. The isFromHome flag makes
 * onResume skip one refresh after this screen opens another activity.
 */
package com.zaltador.agweather.dashboard.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.soldafen.library.APIRequest;
import com.soldafen.library.AndroidLog;
import com.soldafen.library.ServiceResponse;
import com.zaltador.agweather.AgweatherApplication;
import com.zaltador.agweather.R;
import com.zaltador.agweather.asynctasks.ServiceAsyncTask;
import com.zaltador.agweather.dashboard.bean.PrecipTimer;
import com.zaltador.agweather.dashboard.bean.WindMonitor;
import com.zaltador.agweather.dashboard.parser.Parser;
import com.zaltador.agweather.listener.AsyncTaskCompleteListener;
import com.zaltador.agweather.location.AsyncGeocode;
import com.zaltador.agweather.location.AsyncReverseGeocode;
import com.zaltador.agweather.location.SoldafenLocationFinder;
import com.zaltador.agweather.location.activity.LocationsListActivity;
import com.zaltador.agweather.map.bean.CurrentWeatherCondition;
import com.zaltador.agweather.nwsbulletin.BulletinType;
import com.zaltador.agweather.nwsbulletin.activity.NWSBulletinDetailActivity;
import com.zaltador.agweather.nwsbulletin.bean.NWSBulletin;
import com.zaltador.agweather.utils.ConstantCodes;
import com.zaltador.agweather.utils.DateUtils;
import com.zaltador.agweather.utils.GeneralUtils;
import com.zaltador.agweather.utils.LocationUtils;
import com.zaltador.agweather.utils.Prefs;
import com.zaltador.agweather.utils.ServiceCallHelper;
import com.zaltador.agweather.utils.WeatherConditions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Dashboard showing current weather, NWS bulletins, precipitation timer and
 * wind monitor for the selected location.
 */
public class DashboardActivity extends Activity {
	/**
	 * Private constants.
	 */
	private static final String CALLBACK_METHOD_NWS_BULLETIN = "NWS Bulletin Callback Method";
	/**
	 * Each callback name, with the one above, is paired with one request in invokeWebserviceCalls
	 * and is the key onTaskComplete uses to route a reply to its panel, so the four strings must
	 * stay distinct.
	 */
	private static final String CALLBACK_METHOD_PRECIP_TIMER = "Precipitation Timer Callback Method";
	private static final String CALLBACK_METHOD_WIND_STATUS = "Wind Status Callback Method";
	private static final String CALLBACK_METHOD_XW_CONDITIONS = "Current Weather Conditions Callback Method";
	protected static final String TAG = "DashboardActivity";
	/**
	 * Reuses the layout resource id as the request code when the locations list is opened;
	 * onActivityResult acts only on results carrying this code.
	 */
	public static final int REQUEST_CODE_LOCATIONS = R.layout.activity_dashboard;
	
	//Text for different precipitation levels
	static String LEVEL_LIGHT_DECODED = "";
	/**
	 * Display texts returned by getLevelText for levels 2 and 3; startMessage wraps non-empty text
	 * as " (<text> at times)". These are static and non-final, so all instances share them.
	 */
	static String LEVEL_MODERATE_DECODED = "Moderate";
	static String LEVEL_HEAVY_DECODED = "Heavy";
	
	/**
	 * Last location read from the application in onResume or onActivityResult; mHandler builds its
	 * own local LocationUtils and stores it in the application instead of updating this field.
	 */
	private LocationUtils locationUtils;
	/**
	 * Private members.
	 */
	private SoldafenLocationFinder mLocationFinder = null;
	/**
	 * Application object holding the shared LocationUtils, read on resume and after the locations
	 * list, and written by mHandler after geocoding.
	 */
	private AgweatherApplication myApp = null;
	/**
	 * One reusable toast, created in onCreate, whose text is replaced before each show.
	 */
	private Toast toast = null;
	private EditText etxtSearchLocation = null;
	private ImageButton btnAutoLocate = null;
	private ImageButton btnBookmarkLocation = null;
	private ImageButton btnBrandLogo = null;
	/**
	 * Private settings store; its UNIT key picks the country header that getAPIRequest adds to
	 * every request.
	 */
	private SharedPreferences mPreferences = null;
	// Member(s) for Current WX Layout.
	private ImageView imgWeatherThumbnail = null;
	private TextView txtTemperature = null, txtFeelsLike = null,
			txtLocation = null;
	private TextView txtWindSpeed = null, txtDewPoint = null,
			txtHumidity = null;
	private TextView txtSkyCover = null;
	private TextView txtNWSBulletinListHeader = null;
	// Member(s) for WX Thumbnail.
	private Bitmap wxThumbnail = null;
	// Member(s) for NWS Bulletin Layout
	private LinearLayout layoutNWSBulletin = null;
	private LinearLayout layoutNWSBulletinAllClear = null;
	/**
	 * Bulletins parsed from the latest reply; setNWSBulletin clears and refills this list on each
	 * call, and the header indicator reads it.
	 */
	private ArrayList<NWSBulletin> arrNWSBulletins = null;
	// Member(s) for Precipitation Timer Layout
	private LinearLayout layoutPrecipTimerStartMsg = null;
	private TextView txtPrecipTimerStartMsg = null;
	private LinearLayout layoutPrecipTimerStopMsg = null;
	private TextView txtPrecipTimerStopMsg = null;
	private TextView txtPrecipTimerHeader = null;
	private TextView txtPrecipTimerHeaderMessage = null;
	// Member(s) for Wind Monitor Layout
	private LinearLayout layoutWindMonitorEntry = null;
	private TextView txtWindMonitorHeader = null;
	private TextView txtWindMonitorHeaderMessage = null;
	private TextView txtWindMonitorEntry = null;
	
	/**
	 * Set false just before this activity opens the locations list or a bulletin detail, so the
	 * next onResume skips its refresh once and sets the flag back to true.
	 */
	private boolean isFromHome = true;
	/**
	 * Version string read once in onCreate; onResume shows the bookmark button only when it is
	 * non-null and differs from the standard version string.
	 */
	private String appVersion = null;

	/**
	 * Click Listener
	 */
	private View.OnClickListener onButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// The three header buttons share this listener, so it branches on the identity of the
			// clicked view; auto-locate starts a device lookup whose result arrives in
			// locationResultListener.
			if (view == btnAutoLocate) {
				GeneralUtils.hideSoftKeyboard(etxtSearchLocation);
				mLocationFinder.getLocation(locationResultListener);
			} else if (view == btnBookmarkLocation) {
				GeneralUtils.hideSoftKeyboard(etxtSearchLocation);
				// Call Location Activity
				Intent intent = new Intent(DashboardActivity.this,
						LocationsListActivity.class);
				// The result reaches onActivityResult with REQUEST_CODE_LOCATIONS before onResume
				// runs; clearing isFromHome keeps onResume from repeating the refresh that
				// onActivityResult already makes.
				startActivityForResult(intent, REQUEST_CODE_LOCATIONS);
				isFromHome = false;
			} else if (view == btnBrandLogo) {
				GeneralUtils.goToHome(DashboardActivity.this);
			}
		}
	};

	/**
	 * LocationListener
	 */
	private SoldafenLocationFinder.LocationResultListener locationResultListener = new SoldafenLocationFinder.LocationResultListener() {
		public void gotLocation(Location location) {
			// Stops further fixes so this listener handles one location per request.
			mLocationFinder.removeUpdates();
			if (location != null) {
				// GeoPoint takes integer microdegrees: latitude 45.123456 becomes 45123456, the
				// cast truncating toward zero. The reverse geocode result is posted to mHandler
				// under AUTO_LOCATE_ID.
				GeoPoint point = new GeoPoint(
						(int) (location.getLatitude() * 1e6),
						(int) (location.getLongitude() * 1e6));

				// Reverse geocode message code
				new AsyncReverseGeocode(DashboardActivity.this, mHandler,
						ConstantCodes.AUTO_LOCATE_ID)
						.execute(new GeoPoint[] { point });
			} else {
				// A null location means no fix; the panels keep whatever they showed before.
				toast.setText("Could not found current location");
				toast.show();
			}
		}
	};

	/**
	 * Single method to invoke all the webservices corresponding to relevant
	 * Location co-ordinates
	 */
	private void invokeWebserviceCalls(String latitude, String longitude) {
		// Requests are built in a fixed order, and the callback name at the same index in
		// callbackMethods labels each reply, so reordering one array without the other sends
		// replies to the wrong panel.
		APIRequest requests[] = {
				// Current WX
				getAPIRequest(
						"/rest/weather/conditions/current/display",
						latitude, longitude),
				// NWS Bulletins
				getAPIRequest("/rest/weather/severe/bulletins",
						latitude, longitude),
				// Precipitation Timer
				getAPIRequest(
						"/rest/weather/forecast/precipTimer",
						latitude, longitude),
				// Wind Monitor
				getAPIRequest("/rest/weather/windStatus", latitude,
						longitude) };
		// Callback Methods
		String callbackMethods[] = new String[requests.length];
		callbackMethods[0] = CALLBACK_METHOD_XW_CONDITIONS;
		callbackMethods[1] = CALLBACK_METHOD_NWS_BULLETIN;
		callbackMethods[2] = CALLBACK_METHOD_PRECIP_TIMER;
		callbackMethods[3] = CALLBACK_METHOD_WIND_STATUS;
		// All four requests share one task and are sent with GET; the listener expects each reply
		// to carry the callback name that matches its request.
		ServiceAsyncTask callAsyncTask = new ServiceAsyncTask(this,
				callbackMethods, APIRequest.RequestMethod.GET);
		ServiceCallHelper callHelper = new ServiceCallHelper(this,
				asyncTaskCompleteListener);
		callHelper.callServiceAsyncTask(callAsyncTask, requests, this);
	}

	/**
	 * API request
	 */

	private APIRequest getAPIRequest(String api, String latitude,
			String longitude) {
		StringBuffer sb = new StringBuffer().append("http://weather-service.example/api").append(
				api);
		// The unit preference defaults to the English unit string when unset; English adds country
		// us, metric adds country ca, and any other stored value adds neither header.
		String currentUnit = mPreferences.getString("UNIT",
				getString(R.string.englishUnit));
		APIRequest apiRequest = new APIRequest(sb.toString());
		if (currentUnit.equals(getString(R.string.englishUnit))) {
			apiRequest.addHeader("lang", "en");
			apiRequest.addHeader("cntry", "us");
		} else if (currentUnit.equals(getString(R.string.metricsUnit))) {
			apiRequest.addHeader("lang", "en");
			apiRequest.addHeader("cntry", "ca");
		}
		// Coordinates go out as the decimal strings kept in LocationUtils, together with the
		// device's local time zone from DateUtils.
		apiRequest.addParam("lat", latitude);
		apiRequest.addParam("lon", longitude);
		apiRequest.addParam("localTZ", DateUtils.getLocatTZ());
		return apiRequest;
	}

	/**
	 * onActivityResult
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);	
		// Only a successful return from the locations list refreshes; a cancelled return leaves
		// the panels as they were, and onResume then only resets isFromHome.
		if (requestCode == REQUEST_CODE_LOCATIONS && resultCode == RESULT_OK) {
			locationUtils = myApp.getLocationUtils();
			// When the list left no shared location, fall back to the device location, which
			// refreshes later through the reverse geocode path.
			if(locationUtils == null)
				mLocationFinder.getLocation(locationResultListener);
			else{
				etxtSearchLocation.setText(locationUtils.getLocationName());
				invokeWebserviceCalls(locationUtils.getLatitude(),
						locationUtils.getLongitude());
			}
		}
	}

	/**
	 * onCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Remove Title Bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_dashboard);

		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		myApp = (AgweatherApplication) getApplication();
		// Settings are read from a private preferences file that getAPIRequest queries for every
		// request.
		mPreferences = getSharedPreferences("PREF_APP_SETTING",
				MODE_PRIVATE);
		// Created once here and reused by every auto-locate request; gotLocation removes its
		// updates after each result.
		mLocationFinder = new SoldafenLocationFinder(this);

		// Init member(s)

		// --- Current WX ---
		imgWeatherThumbnail = (ImageView) findViewById(R.id.imgDashboardThumbnail);
		txtTemperature = (TextView) findViewById(R.id.txtDashboardTemperature);
		txtFeelsLike = (TextView) findViewById(R.id.txtDashboardFeelsLikeTemp);
		txtLocation = (TextView) findViewById(R.id.txtDashboardLocation);
		txtWindSpeed = (TextView) findViewById(R.id.txtDashboardWindSpeed);
		txtDewPoint = (TextView) findViewById(R.id.txtDashboardDewPoint);
		txtHumidity = (TextView) findViewById(R.id.txtDashboardHumidity);
		txtSkyCover = (TextView) findViewById(R.id.txtDashboardSkyCover);

		// --- Precipitation Timer ---
		layoutPrecipTimerStartMsg = (LinearLayout) findViewById(R.id.layoutPrecipTimerStartMsg);
		txtPrecipTimerStartMsg = (TextView) findViewById(R.id.txtPrecipTimerStartMsg);
		layoutPrecipTimerStopMsg = (LinearLayout) findViewById(R.id.layoutPrecipTimerStopMsg);
		txtPrecipTimerStopMsg = (TextView) findViewById(R.id.txtPrecipTimerStopMsg);
		txtPrecipTimerHeader = (TextView) findViewById(R.id.txtPrecipTimerHeader);
		txtPrecipTimerHeaderMessage = (TextView) findViewById(R.id.txtPrecipTimerHeaderMessage);

		// --- NWS Bulletin ---
		layoutNWSBulletin = (LinearLayout) findViewById(R.id.layoutListNWSBulletin);
		layoutNWSBulletinAllClear = (LinearLayout) findViewById(R.id.layoutNWSBulletinAllClear);
		txtNWSBulletinListHeader = (TextView) findViewById(R.id.txtNWSBulletinListHeader);

		// set up search control
		etxtSearchLocation = (EditText) findViewById(R.id.etxt_search_location);
		// perform Search when user press search button
		etxtSearchLocation.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		// register listener for edit text
		etxtSearchLocation.setOnEditorActionListener(editorActionListener);

		// set up auto location button control
		btnAutoLocate = (ImageButton) findViewById(R.id.btn_auto_locate);
		btnAutoLocate.setOnClickListener(onButtonClickListener);

		// set up bookmark location button control
		btnBookmarkLocation = (ImageButton) findViewById(R.id.imgBtn_bookmark_location);
		btnBookmarkLocation.setOnClickListener(onButtonClickListener);
		// Hidden at first; onResume sets the final visibility from appVersion.
		btnBookmarkLocation.setVisibility(View.GONE);
		
		btnBrandLogo = (ImageButton) findViewById(R.id.imgBtnBrandLogo);
		btnBrandLogo.setOnClickListener(onButtonClickListener);

		// --- Wind Monitor ----
		layoutWindMonitorEntry = (LinearLayout) findViewById(R.id.layoutWindMonitorEntry);
		txtWindMonitorHeader = (TextView) findViewById(R.id.txtWindMonitorHeader);
		txtWindMonitorHeaderMessage = (TextView) findViewById(R.id.txtWindMonitorHeaderMessage);
		txtWindMonitorEntry = (TextView) findViewById(R.id.txtWindMonitorEntry);

		// Read here once, because onResume compares it against the standard version string every
		// time the screen returns.
		appVersion = Prefs.getAppVersion(AgweatherApplication.getAppContext());
	}

	/**
	 * Search location by its name
	 */
	public void invokeSearchByName() {
		// Blank or whitespace-only text skips geocoding, but the keyboard is hidden either way. A
		// found address arrives in mHandler under GEOCODE.
		String locationName = etxtSearchLocation.getText().toString();
		if (locationName != null && !locationName.trim().equals("")) {
			// Geocode by name message code
			new AsyncGeocode(this, mHandler,
					ConstantCodes.GEOCODE, locationName)
					.execute();
		}
		// Hide Software Keyboard
		GeneralUtils.hideSoftKeyboard(etxtSearchLocation, 0);
	}

	/**
	 * AsyncTaskCompleteListener
	 */
	private AsyncTaskCompleteListener<ServiceResponse> asyncTaskCompleteListener = new AsyncTaskCompleteListener<ServiceResponse>() {

		@SuppressWarnings("unused")
		@Override
		public void onTaskComplete(ServiceResponse result, String methodName) {
			// output stays null unless a reply exists and reports no exception type, so a failed
			// call passes null on to the handling method.
			String output = null;
			if (methodName != null) {
				if (methodName
						.equals(CALLBACK_METHOD_XW_CONDITIONS)) {
					// The conditions bean is built and the panel refreshed even after a failed
					// call, with output still null.
					if (result != null
							&& result.getResponseExceptionType() == ServiceResponse.ResponseExceptionType.NONE) {
						output = (String) result.getData();
						if (output != null && output.equals("null")) {
						}
					}
					// Parse JSON to Current WX Bean
					CurrentWeatherCondition weatherCondition = new CurrentWeatherCondition(
							output);
					// Update UI with Data.
					setCurrentWXValues(weatherCondition);
					AndroidLog.i(TAG, CALLBACK_METHOD_XW_CONDITIONS
							+ " ===> " + output);
				} else if (methodName
						.equals(CALLBACK_METHOD_NWS_BULLETIN)) {
					// Bulletins update only on a usable reply; a failure or the literal text null
					// leaves the previous list and header icon untouched.
					if (result != null
							&& result.getResponseExceptionType() == ServiceResponse.ResponseExceptionType.NONE) {
						output = (String) result.getData();
						// Parse NWS bulletin to NWSBulletin Bean
						if (output != null && !output.equals("null"))
							setNWSBulletin(output);
					}
					AndroidLog.i(TAG, CALLBACK_METHOD_NWS_BULLETIN
							+ " ===> " + output);
				} else if (methodName
						.equals(CALLBACK_METHOD_PRECIP_TIMER)) {
					if (result != null
							&& result.getResponseExceptionType() == ServiceResponse.ResponseExceptionType.NONE) {
						output = (String) result.getData();
						if (output != null && output.equals("null")) {
						}
					}
					// Parser.parse inside setPrecipTimer decides whether the reply is usable; when
					// it returns false the panel is not changed.
					setPrecipTimer(output);
					AndroidLog.i(TAG, CALLBACK_METHOD_PRECIP_TIMER
							+ " ===> " + output);
				} else if (methodName
						.equals(CALLBACK_METHOD_WIND_STATUS)) {
					// As with the precipitation timer, a null or unparsable reply leaves the wind
					// panel as it was, because setWindMonitor only updates after a successful
					// parse.
					if (result != null
							&& result.getResponseExceptionType() == ServiceResponse.ResponseExceptionType.NONE) {
						output = (String) result.getData();
						if (output != null && output.equals("null")) {
						}
					}
					// Parse Wind Monitor JSON to WindMonitor Bean
					setWindMonitor(output);
					AndroidLog.i(TAG, CALLBACK_METHOD_WIND_STATUS
							+ " ===> " + output);
				}
			}
		}
	};

	/**
	 * Async Task Handler to handle reverse geocoding and geocoding by name.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.what names the request that produced the address: AUTO_LOCATE_ID from a device
			// location fix, GEOCODE from a typed search.
			switch (msg.what) {
			case ConstantCodes.AUTO_LOCATE_ID:
				String locationS = "";
				Address address = (Address) msg.obj;
				// A found address becomes the new application-wide LocationUtils, marked as
				// changed, so the next onResume and other screens reuse it; it then triggers the
				// four service calls. A null address only clears the search box.
				if (address != null) {
					locationS = LocationUtils.getAddressString(address);
					LocationUtils locationUtils = new LocationUtils();
					locationUtils.setAddress(locationS);
					locationUtils.setLocationName(locationS);
					locationUtils.setLatitude(Double.toString(address
							.getLatitude()));
					locationUtils.setLongitude(Double.toString(address
							.getLongitude()));
					locationUtils.setLocationChanged(true);
					myApp.setLocationUtils(locationUtils);
					invokeWebserviceCalls(locationUtils.getLatitude(),
							locationUtils.getLongitude());
				}
				// The box shows the formatted address, or empty text when nothing was found.
				etxtSearchLocation.setText(locationS);
				break;
			// Same handling as auto-locate; only the source of the address differs.
			case ConstantCodes.GEOCODE:
				locationS = "";
				address = (Address) msg.obj;
				if (address != null) {
					locationS = LocationUtils.getAddressString(address);
					LocationUtils locationUtils = new LocationUtils();
					locationUtils.setAddress(locationS);
					locationUtils.setLocationName(locationS);
					locationUtils.setLatitude(Double.toString(address
							.getLatitude()));
					locationUtils.setLongitude(Double.toString(address
							.getLongitude()));
					locationUtils.setLocationChanged(true);
					myApp.setLocationUtils(locationUtils);
					invokeWebserviceCalls(locationUtils.getLatitude(),
							locationUtils.getLongitude());
				}
				etxtSearchLocation.setText(locationS);
				break;
			}
		}
	};

	/**
	 * Search using keyboards Enter key.
	 */
	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Search on the IME search action or on the Enter key.
			boolean flag = true;
			// Returns true when the action is consumed: the IME search action or an Enter key
			// event both start a name search, while any other action returns false so the system
			// handles it.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				if (etxtSearchLocation.getText().toString() != null) {
					invokeSearchByName();
				}
			} else if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				if (etxtSearchLocation.getText().toString() != null) {
					invokeSearchByName();
				}
			} else {
				flag = false;
			}
			return flag;
		}
	};

	/**
	 * onResume
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Bookmark Location icon should not be visible in standard version
		if (appVersion != null) {
			// The standard version hides the bookmark button and any other known version shows it;
			// a null version takes the else branch and also hides it.
			if (appVersion.equals(getString(R.string.standardVersion))) {
				btnBookmarkLocation.setVisibility(View.GONE);
			} else {
				btnBookmarkLocation.setVisibility(View.VISIBLE);
			}
		}else{
			btnBookmarkLocation.setVisibility(View.GONE);
		}

		// A normal resume refreshes from the shared location or, if none exists yet, asks the
		// device for one; a return from an activity this screen opened only resets the flag.
		if (isFromHome) {
			locationUtils = myApp.getLocationUtils();
			if (locationUtils == null) {
				mLocationFinder.getLocation(locationResultListener);
			} else {
				AndroidLog.d(TAG, "Location Name ===> "+ locationUtils.getLocationName());
				etxtSearchLocation.setText(locationUtils.getLocationName());
				invokeWebserviceCalls(locationUtils.getLatitude(), locationUtils.getLongitude());
			}
		} else {
			isFromHome = true;
		}
	}

	/**
	 * Set values to all the UI components of Current WX.
	 */
	private void setCurrentWXValues(CurrentWeatherCondition weatherCondition) {
		// The location line comes from the shared LocationUtils rather than the weather reply;
		// when no location is stored it shows a dash.
		if (myApp != null) {
			LocationUtils locationUtils = myApp.getLocationUtils();
			if (locationUtils != null)
				txtLocation.setText(getString(R.string.colon) + "  "+ locationUtils.getLocationName());
			else
				txtLocation.setText(getString(R.string.colon) + "  -");
		}
		// Temperature
		txtTemperature.setText(weatherCondition.getTemperature());
		// Each value is prefixed with the colon string and two spaces, matching the label layout.
		txtFeelsLike.setText(getString(R.string.colon) + "  "+ weatherCondition.getFeelsLikeTemperature());
		txtWindSpeed.setText(getString(R.string.colon) + "  "+ weatherCondition.getWind());
		txtDewPoint.setText(getString(R.string.colon) + "  "+ weatherCondition.getDewPoint());
		txtHumidity.setText(getString(R.string.colon) + "  "+ weatherCondition.getHumidity());
		txtSkyCover.setText(getString(R.string.colon) + "  "+ weatherCondition.getSkyCover());
		// Decode Bitmap resource from Weather Condition
		if (wxThumbnail != null && !wxThumbnail.isRecycled()) {
			// Frees the previous thumbnail before a new one is decoded, so repeated refreshes do
			// not keep old bitmaps in memory.
			wxThumbnail.recycle();
		}
		// Resolves the file for the condition's thumbnail name at size 96; a missing path or a
		// failed decode leaves the image empty.
		String imageFullPath = WeatherConditions.getImageIconName(weatherCondition
				.getThumbnailImageName(), 96);
		if (imageFullPath != null) {
			wxThumbnail = GeneralUtils.decodeFile(imageFullPath);
			if (wxThumbnail != null)
				imgWeatherThumbnail.setImageBitmap(wxThumbnail);
			else
				imgWeatherThumbnail.setImageBitmap(null);
		} else
			imgWeatherThumbnail.setImageBitmap(null);
	}

	/**
	 * This method parse the NWS bulletin response and prepare the NWS bulletin
	 * layout representation.
	 * 
	 * @param json
	 * 
	 */
	private void setNWSBulletin(String json) {
		// Creates the list on first use, then clears both the row views and the list so each reply
		// replaces the previous bulletins rather than adding to them.
		if (arrNWSBulletins == null)
			arrNWSBulletins = new ArrayList<NWSBulletin>();
		layoutNWSBulletin.removeAllViews();
		arrNWSBulletins.clear();
		JSONArray jsonArray = null;
		try {
			// A reply that is not a JSON array leaves jsonArray null; the rows are already removed
			// and only the header icon is cleared.
			jsonArray = new JSONArray(json);
		} catch (JSONException e) {
			AndroidLog.printStackTrace(TAG, e);
		}
		if (jsonArray != null) {
			if (jsonArray.length() > 0) {
				// Set NWS Bulletin in inner Bean list.
				for (int i = 0; i < jsonArray.length(); i++) {
					// A malformed entry is logged and skipped, and the remaining bulletins are
					// still shown.
					try {
						NWSBulletin bulletin = new NWSBulletin(jsonArray
								.getJSONObject(i));
						arrNWSBulletins.add(bulletin);
					} catch (JSONException e) {
						AndroidLog.printStackTrace(TAG, e);
					}
				}
				// One row per bulletin.
				for (NWSBulletin nwsBulletin : arrNWSBulletins) {
					View view = getLayoutInflater().inflate(
							R.layout.row_nws_bulletin_dashboard,
							layoutNWSBulletin, false);
					TextView txtNWSBulletinSummury = (TextView) view
							.findViewById(R.id.txtNWSBulletinSummury);
					txtNWSBulletinSummury.setText(nwsBulletin.getSummaryText());
					// Updating various icons.
					BulletinType bulletinType = BulletinType.values()[Integer
							.parseInt(nwsBulletin.getBulletinType())];
					// The bulletin type text must be a decimal index into BulletinType's
					// declaration order; it selects the small left icon, while the arrow sits on
					// the right.
					txtNWSBulletinSummury.setCompoundDrawablesWithIntrinsicBounds(
							getNWSBulletinIndicator(bulletinType), 0, R.drawable.arrow, 0);
					// The bean travels on the row's tag so the click code can read it back and
					// pass it to the detail screen.
					view.setTag(nwsBulletin);
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent detailIntent = new Intent(
									DashboardActivity.this,
									NWSBulletinDetailActivity.class);
							detailIntent.putExtra(
									"nwsBulletinBean",
									((NWSBulletin) v.getTag()));
							startActivity(detailIntent);
							// Keeps the next onResume from reloading the dashboard when the detail
							// screen closes.
							isFromHome = false;
						}
					});
					layoutNWSBulletin.addView(view);
				}
				// Header indicator
				txtNWSBulletinListHeader.setCompoundDrawablesWithIntrinsicBounds(
								getNWSBulletinHeaderIndicator(arrNWSBulletins), 0,
								0, 0);
				layoutNWSBulletin.setVisibility(View.VISIBLE);
				layoutNWSBulletinAllClear.setVisibility(View.GONE);
			} else {
				// Loading all clear layout.
				layoutNWSBulletinAllClear.setVisibility(View.VISIBLE);
				// An empty array shows the all-clear layout, and getNWSBulletinHeaderIndicator
				// maps an empty list to the none type's green icon.
				layoutNWSBulletin.setVisibility(View.GONE);
				// Header indicator
				txtNWSBulletinListHeader.setCompoundDrawablesWithIntrinsicBounds(
								getNWSBulletinHeaderIndicator(arrNWSBulletins), 0,
								0, 0);
			}
		} else {
			txtNWSBulletinListHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0,0, 0);
		}
	}

	/**
	 * Precipitation Timer
	 */
	private void setPrecipTimer(String json) {
		PrecipTimer precipTimer = new PrecipTimer();
		// Parser.parse fills the bean from the JSON and returns whether it succeeded; on false
		// nothing in the panel changes.
		if (Parser.parse(precipTimer, json)) {
			// Get appropriate icon acc to status
			int statusIcon = getStatusIcon(precipTimer.statusColor, true);
			// Uses the big icon variant; green, yellow and red status strings select those colors,
			// and anything else gives grey.
			txtPrecipTimerHeader.setCompoundDrawablesWithIntrinsicBounds(statusIcon, 0, 0, 0);

			String sMsg = stopMessage(precipTimer);
			if (sMsg != null && !sMsg.equals("")) {
				txtPrecipTimerStopMsg.setText(sMsg);
				layoutPrecipTimerStopMsg.setVisibility(View.VISIBLE);
			} else {
				layoutPrecipTimerStopMsg.setVisibility(View.GONE);
			}

			sMsg = "";
			// Whenever the data cannot support a start time or shows no precipitation, the start
			// line reads All Clear, so startMessage runs here only when steering winds and radar
			// are present, winds are not too light, the start is within the data and precipitation
			// is in the area or forecast.
			if (hasNoInformation(precipTimer)) {
				sMsg = "All Clear";
			} else {
				sMsg = startMessage(precipTimer);
			}

			if (!sMsg.equals("")) {
				txtPrecipTimerStartMsg.setText(sMsg);
				layoutPrecipTimerStartMsg.setVisibility(View.VISIBLE);
			} else {
				layoutPrecipTimerStartMsg.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Precipitation timer and status constants.
	 */
	final int NO_PRECIPITATION = 0;
	/**
	 * Codes compared against PrecipTimer fields: level and type values select the texts below, the
	 * error codes mark missing start or stop data, and the color strings are matched by
	 * getStatusIcon.
	 */
	final int LOW_PRECIPITATION = 1;
	final int MODERATE_PRECIPITATION = 2;
	final int HEAVY_PRECIPITATION = 3;
	final int LEVEL_NONE = 0, LEVEL_LIGHT = 1, LEVEL_MODERATE = 2,
			LEVEL_HEAVY = 3;
	final String LEVEL_NONE_DECODED = "";

	final Integer ERROR_NONE = 0, ERROR_NO_WINDS = 2, ERROR_NO_MNG = 3,
			ERROR_WIND_CALM = 4, ERROR_NO_START_WITHIN_DATA = 5,
			ERROR_NO_STOP_WITHIN_DATA = 6;
	final int TYPE_RAIN = 0, TYPE_MIX = 1, TYPE_SNOW = 2, TYPE_NO_DATA = 3;
	final String TYPE_RAIN_DECODED = "Rain",
			TYPE_MIX_DECODED = "Sleet/Mix", TYPE_SNOW_DECODED = "Snow",
			TYPE_NO_DATA_DECODED = "Precip";
	final String ALL_CLEAR_COLOR = "green", ADVISORY_COLOR = "yellow",
			WARNING_COLOR = "red";

	/**
	 * Check the PrecipTimer data is has not returned any information. Used for
	 * validating PrecipTimer data.
	 * 
	 * parameter precipTimer <br/>
	 * return Boolean
	 * 
	 */
	private boolean hasNoInformation(PrecipTimer precipTimer) {
		// True as soon as any one clause holds; for example, steering winds and radar present,
		// winds not too light and no start error, but neither precipitation in the area nor
		// forecast, still returns true through the last clause.
		return (!precipTimer.steeringWindAvailable
				|| !precipTimer.MNGAvailable
				|| precipTimer.windTooLight
				|| (ERROR_NO_START_WITHIN_DATA == precipTimer.errorCode)
				|| (!precipTimer.precipInArea && !precipTimer.precipForecasted));
	}
	
	/**
	 * Get PrecipTimer string message the start of rain. The message is returned
	 * as empty if the information is not available.
	 *
	 * parameter precipTimer <br/>
	 * return String
	 *
	 */
	private String startMessage(PrecipTimer precipTimer) {
		// Checks run in priority order, so a missing steering wind hides every later reason.
		String message = "";
		
		// No steering winds available.
		if (!precipTimer.steeringWindAvailable) {
			message = "No steering winds available to predict timing.";
		} else if (!precipTimer.MNGAvailable) {
			// No radar data available.
			message = "No radar data available to predict timing.";
		} else if (precipTimer.windTooLight && !precipTimer.precipInArea) {
			// Winds are too light to predict the timing of the precipitation.
			// Show that only if a change in precipitation has been forecast.
			if (precipTimer.precipForecasted) {
				message = "Winds are too light to predict timing.";
			} else {
				message = getNoPrecipitationMessage();
			}
		} else if (precipTimer.errorCode == ERROR_NO_START_WITHIN_DATA) {
			// No precipitation within the available radar frames.
			message = "No precipitation detected within available radar data.";
		} else {
			// For precipInArea with startType 0 and level 2 the result is "Rain is in the area
			// (Moderate at times)."; a forecast with startType 2 gives "Snow is estimated to begin
			// at <time>", followed by the level suffix when it is non-empty and a period.
			String levelText = getLevelText(precipTimer.level);
			String precipName = getDecodedType(precipTimer.startType);
			
			// Either show what is in the area or what precip is forecasted
			// to begin and when.
			if (precipTimer.precipInArea) {
				// Precipitation is in the city's location.
				message = precipName + " is in the area";
				if (!levelText.equals(""))
					message += " (" + levelText + " at times)";
				message += ".";
			} else if (precipTimer.precipForecasted) {
				// We know a change in precipitation is about to happen.
				String time = " ";
				// startTime goes through DateUtils.parseRFC822Date, and the result follows the
				// word "at".
				time += "at " + DateUtils.parseRFC822Date(precipTimer.startTime);
				message = precipName + " is estimated to begin" + time;
				if (!levelText.equals(""))
					message += " (" + levelText + " at times)";
				message += ".";
			} else {
				// No precipitation coming the city's way.
				message = getNoPrecipitationMessage();
			}
		}
		return message;
	}

	/**
	 * Get PrecipTimer string message for a change in precipitation.
	 *
	 * parameter precipTimer <br/>
	 * return String
	 *
	 */
	private String stopMessage(PrecipTimer precipTimer) {
		// Returns empty text in exactly the cases where hasNoInformation is true, so
		// setPrecipTimer hides the stop layout whenever the start line reads All Clear.
		String message = "";

		// Without winds or radar, we aren't able to show stop.
		if (!precipTimer.steeringWindAvailable) {
			return message;
		} else if (!precipTimer.MNGAvailable) {
			return message;
		} else if (precipTimer.windTooLight) {
			return message;
		}
		
		// If there's no information for the start of precipitation, we also can't
		// show any information for a stop.
		if (ERROR_NO_START_WITHIN_DATA == precipTimer.errorCode)
			return message;
		
		// If there's no precipitation in the area or being forecasted,
		// there will be no stop message.
		if (!precipTimer.precipInArea && !precipTimer.precipForecasted)
			return message;

		String sTime = "";
		// A missing stop within the radar frames is reported before the ending flags are checked.
		if (ERROR_NO_STOP_WITHIN_DATA == precipTimer.errorCode) {
			// No stop time within the radar data.
			message = "No end of precipitation detected within available radar data.";
		} else {
			String precipName = getDecodedType(precipTimer.stopType);
			// Precipitation that is not ending, or ends out of range, gives for stopType 1 the
			// text "Sleet/Mix lasts longer than 3 hours from now."; otherwise the RFC 822 stop
			// time is formatted into the end message.
			if (!precipTimer.precipEnding || precipTimer.precipEndingOutOfRange) {
				message = precipName + " lasts longer than 3 hours from now.";
			} else {			
				sTime = " at "
						+ DateUtils.parseRFC822Date(precipTimer.stopTime);
				message = precipName + " is estimated to end" + sTime + ".";
			}
		}
		return message;
	}

	/**
	 * Get the correct value/text for the levels of the precipitation.
	 *
	 * parameter level <br/>
	 * return String
	 *
	 */
	private String getLevelText(Integer level) {
		String levelText = "";
		// Switching on the Integer unboxes it, so a null level throws; values other than 0 to 3
		// return empty text.
		switch (level) {
		case LEVEL_NONE:
			levelText = LEVEL_NONE_DECODED;
			break;
		case LEVEL_LIGHT:
			levelText = LEVEL_LIGHT_DECODED;
			break;
		case LEVEL_MODERATE:
			levelText = LEVEL_MODERATE_DECODED;
			break;
		case LEVEL_HEAVY:
			levelText = LEVEL_HEAVY_DECODED;
			break;
		}
		return levelText;
	}

	/**
	 * Used to decode the precipitation types.
	 *
	 * parameter type<br/>
	 * return String
	 *
	 */
	private String getDecodedType(Integer type) {
		String decodedType = "";
		// Unboxes like getLevelText: a null type throws, and values other than 0 to 3 give empty
		// text, which leaves the message starting with a blank name.
		switch (type) {
		case TYPE_RAIN:
			decodedType = TYPE_RAIN_DECODED;
			break;
		case TYPE_MIX:
			decodedType = TYPE_MIX_DECODED;
			break;
		case TYPE_SNOW:
			decodedType = TYPE_SNOW_DECODED;
			break;
		case TYPE_NO_DATA:
			decodedType = TYPE_NO_DATA_DECODED;
			break;
		}
		return decodedType;
	}

	/**
	 * Default precipitation message; currently always empty.
	 *
	 * return String
	 */
	private String getNoPrecipitationMessage() {
		return "";
	}
	
	/**
	 * Rounded time string; currently always empty.
	 * 
	 * parameter startTime <br/>
	 * return String
	 * 
	 */
	private String getRoundedTimeString(String startTime) {
		return "";
	}

	/**
	 * Set Wind Monitor UI.
	 * 
	 * @param json
	 * 
	 */
	private void setWindMonitor(String json) {
		WindMonitor windMonitor = new WindMonitor();
		// Parses into a WindMonitor; a failed parse leaves the whole wind panel untouched,
		// including the header icon.
		if (Parser.parse(windMonitor, json)) {
			int statusIcon = getStatusIcon(windMonitor.StatusColor, true);
			txtWindMonitorHeader.setCompoundDrawablesWithIntrinsicBounds(
					statusIcon, 0, 0, 0);
			txtWindMonitorHeaderMessage.setText(windMonitor.startMessage);

			// The entry line prefers endMessage, falls back to statusText, and is hidden when both
			// are null or empty.
			String entryText = "";
			if (windMonitor.endMessage != null
					&& !windMonitor.endMessage.equals(""))
				entryText = windMonitor.endMessage;
			else if (windMonitor.statusText != null
					&& !windMonitor.statusText.equals(""))
				entryText = windMonitor.statusText;

			if (!entryText.equals("")) {
				txtWindMonitorEntry.setText(entryText);
				layoutWindMonitorEntry.setVisibility(View.VISIBLE);
			} else {
				layoutWindMonitorEntry.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Resolve icon according to ::= green|yellow|red, grey otherwise
	 * 
	 * @param statusColor
	 * @param isBigIcon
	 * 
	 * @return drawable resource id
	 * 
	 */
	private int getStatusIcon(String statusColor, boolean isBigIcon) {
		// Starts from grey so null or unrecognised colors still get an icon; isBigIcon only
		// chooses between the large and small drawables of the same color.
		int icon = R.drawable.ic_box_grey;

		if (statusColor != null && statusColor.equals(ALL_CLEAR_COLOR)) {
			if (isBigIcon)
				icon = R.drawable.ic_box_green;
			else
				icon = R.drawable.ic_box_green_small;
		} else if (statusColor != null && statusColor.equals(ADVISORY_COLOR)) {
			if (isBigIcon)
				icon = R.drawable.ic_box_yellow;
			else
				icon = R.drawable.ic_box_yellow_small;
		} else if (statusColor != null && statusColor.equals(WARNING_COLOR)) {
			if (isBigIcon)
				icon = R.drawable.ic_box_red;
			else
				icon = R.drawable.ic_box_red_small;
		}
		return icon;
	}

	/**
	 * Resolve header indicator icon
	 * 
	 * @param bulletins
	 * 
	 * @return drawable resource id
	 * 
	 */
	private int getNWSBulletinHeaderIndicator(ArrayList<NWSBulletin> bulletins) {
		// Starts at the advisory type, and with several bulletins moves only to a type with a
		// lower ordinal, for example ordinals 3 and 1 with advisory at 2 end on 1. A single
		// bulletin uses its own type directly, even one ordered after advisory, and an empty list
		// gives the none type.
		BulletinType bulletinType = BulletinType.KSEVERITY_ADVISORY;
		BulletinType[] types = BulletinType.values();
		if (bulletins.size() == 0) {
			bulletinType = BulletinType.KSEVERITY_NONE;
		} else if (bulletins.size() == 1) {
			NWSBulletin bulletin = bulletins.get(0);
			bulletinType = types[Integer.parseInt(bulletin.getBulletinType())];
		} else {
			// pick the type with the lowest ordinal
			for (NWSBulletin nwsBulletin : bulletins) {
				BulletinType type = types[Integer.parseInt(nwsBulletin
						.getBulletinType())];
				if (type.ordinal() < bulletinType.ordinal()) {
					bulletinType = type;
				}
			}
		}
		// Resolve Icon from type
		int bulletinTypeIcon = R.drawable.ic_box_grey;
		// Warning maps to red, watch to yellow, advisory to purple and none to green; any other
		// type keeps the grey default.
		if (bulletinType.equals(BulletinType.KSEVERITY_WARNING))
			bulletinTypeIcon = R.drawable.ic_box_red;
		else if (bulletinType.equals(BulletinType.KSEVERITY_WATCH))
			bulletinTypeIcon = R.drawable.ic_box_yellow;
		else if (bulletinType.equals(BulletinType.KSEVERITY_ADVISORY))
			bulletinTypeIcon = R.drawable.ic_box_purple;
		else if (bulletinType.equals(BulletinType.KSEVERITY_NONE))
			bulletinTypeIcon = R.drawable.ic_box_green;
		return bulletinTypeIcon;
	}

	/**
	 * Resolve indicator icon
	 * 
	 * @param bulletinType
	 * 
	 * @return drawable resource id, 0 if none
	 * 
	 */
	private int getNWSBulletinIndicator(BulletinType bulletinType) {
		// Returns 0 for other types, which setCompoundDrawablesWithIntrinsicBounds treats as no
		// drawable, so those rows show only the arrow.
		int icon = 0;
		if (bulletinType == BulletinType.KSEVERITY_WARNING) {
			icon = R.drawable.ic_box_red_small;
		} else if (bulletinType == BulletinType.KSEVERITY_WATCH) {
			icon = R.drawable.ic_box_yellow_small;
		} else if (bulletinType == BulletinType.KSEVERITY_ADVISORY) {
			icon = R.drawable.ic_box_purple_small;
		}
		return icon;
	}

	/**
	 * onStart - Invoked when activity starts.
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

}
