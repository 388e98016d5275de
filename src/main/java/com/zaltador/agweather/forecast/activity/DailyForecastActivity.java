/*
 * Shows a daily weather forecast for one location as a list of inflated rows. The location comes
 * from one of three sources: the LocationUtils shared through the application, a device fix that
 * is reverse geocoded, or a typed place name that is geocoded. Geocode results come back through
 * mHandler, which stores the new place in the application and calls callForecastService. That call
 * sends a GET request built by getDailyForecastRequest; onTaskComplete parses the reply for the
 * "dailyForecast" tag and rebuilds the rows in loadDailyForecastLayout. The latitude and longitude
 * fields carry the coordinates between these steps, and onResume repeats the load each time the
 * screen returns.
 */
package com.zaltador.agweather.forecast.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.soldafen.library.APIRequest;
import com.soldafen.library.APIRequest.RequestMethod;
import com.soldafen.library.AndroidLog;
import com.soldafen.library.ServiceResponse;
import com.zaltador.agweather.AgweatherApplication;
import com.zaltador.agweather.R;
import com.zaltador.agweather.asynctasks.ServiceAsyncTask;
import com.zaltador.agweather.forecast.bean.DailyForecastBean;
import com.zaltador.agweather.forecast.parser.Parser;
import com.zaltador.agweather.listener.AsyncTaskCompleteListener;
import com.zaltador.agweather.location.AsyncGeocode;
import com.zaltador.agweather.location.AsyncReverseGeocode;
import com.zaltador.agweather.location.SoldafenLocationFinder;
import com.zaltador.agweather.location.SoldafenLocationFinder.LocationResultListener;
import com.zaltador.agweather.location.activity.LocationsListActivity;
import com.zaltador.agweather.utils.ConstantCodes;
import com.zaltador.agweather.utils.DateUtils;
import com.zaltador.agweather.utils.GeneralUtils;
import com.zaltador.agweather.utils.LocationUtils;
import com.zaltador.agweather.utils.Prefs;
import com.zaltador.agweather.utils.ServiceCallHelper;

import java.util.ArrayList;

public class DailyForecastActivity extends Activity implements
		AsyncTaskCompleteListener<ServiceResponse> {

	private static final String TAG = "HourlyForecastActivity";

	private EditText etxt_search_location = null;
	private ImageButton btnAutoLocate = null;
	private ImageButton imgBtnBrandLogo = null;
	private ImageButton imgBtn_bookmark_location = null;
	/**
	 * Holds a single entry, set in onCreate to "dailyForecast", which is the same string
	 * onTaskComplete checks for as the tag.
	 */
	private String[] method = new String[1];
	private SoldafenLocationFinder mLocationFinder = null;
	/**
	 * The coordinates are held as strings and sent as the lat and lon parameters. They stay null
	 * until onResume, a location fix or a name geocode sets them.
	 */
	private String latitude = null;
	private String longitude = null;
	/**
	 * One toast is created in onCreate and reused by setting its text before each show.
	 */
	private Toast toast = null;
	private LocationUtils locationUtils = null;
	private AgweatherApplication app = null;
	private SharedPreferences mPreferences = null;
	private LayoutInflater inflater = null;

	private ArrayList<DailyForecastBean> dailyForecastList = null;
	private TextView txtTime = null;
	private ImageView imgWeatherCondition = null;
	private TextView txtLowTemp = null;
	private TextView txtHighTemp = null;
	private TextView txtFeelsLikeLowTemp = null;
	private TextView txtFeelsLikeHighTemp = null;
	private TextView txtWindSpeed = null;
	private TextView txtPrecipAmount = null;
	private TextView txtPrecipChance = null;
	private TextView txtWeatherCondition = null;
	private TextView txtDewPoint = null;
	private TextView txtHumidity = null;
	private LinearLayout linDailyLayout = null;
	private LinearLayout linRowLayout = null;
	private View rowView = null;
	private String appVersion = null;

	/**
	 * One listener serves the three header buttons, told apart by identity; the auto locate button
	 * asks for a fresh fix whose result goes to locationResultListener.
	 */
	private OnClickListener buttonClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == btnAutoLocate) {
				GeneralUtils.hideSoftKeyboard(etxt_search_location);
				mLocationFinder.getLocation(locationResultListener);
			} else if (v == imgBtnBrandLogo) {
				GeneralUtils.goToHome(DailyForecastActivity.this);
			} else if (v == imgBtn_bookmark_location) {
				GeneralUtils.hideSoftKeyboard(etxt_search_location);
				Intent intent = new Intent(getApplicationContext(),
						LocationsListActivity.class);
				startActivity(intent);
			}
		}
	};

	/**
	 * Starts a name search on the IME search action or on Enter. getText().toString() gives a
	 * string even for an empty box, so such a key is always reported handled, and
	 * invokeSearchByName then skips the geocode for blank text.
	 */
	private OnEditorActionListener editorActionListener = new OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean isEventHandlled = false;
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				String searchText = etxt_search_location.getText().toString();
				if (searchText != null) {
					isEventHandlled = true;
					invokeSearchByName();
				}
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				String searchText = etxt_search_location.getText().toString();
				if (searchText != null) {
					isEventHandlled = true;
					invokeSearchByName();
				}
			}
			return isEventHandlled;
		}
	};

	/**
	 * Receives geocoder results: msg.what names the request kind and msg.obj holds the Address, or
	 * null when none was found.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Address address = null;
			String addressString = "";
			// AUTO_LOCATE_ID and GEOCODE are the codes given to AsyncReverseGeocode and
			// AsyncGeocode, so they must stay in step with those calls.
			switch (msg.what) {
			// Reverse geocode result of the current position
			case ConstantCodes.AUTO_LOCATE_ID:
				address = (Address) msg.obj;
				// With an address, a new LocationUtils replaces the application's shared one, so
				// the next onResume uses this place. Without one, the request still goes out with
				// the coordinates gotLocation already set.
				if (address != null) {
					addressString = LocationUtils.getAddressString(address);
					LocationUtils locUtils = new LocationUtils();
					locUtils.setAddress(addressString);
					locUtils.setLocationChanged(true);
					locUtils.setLocationName(addressString);
					locUtils
							.setLatitude(Double.toString(address.getLatitude()));
					locUtils.setLongitude(Double.toString(address
							.getLongitude()));
					app.setLocationUtils(locUtils);
					callForecastService();
				} else {
					callForecastService();
				}
				// addressString stays empty when no address came back, so the search box is
				// cleared in that case.
				etxt_search_location.setText(addressString);
				break;

			// Geocode result of a search by name
			case ConstantCodes.GEOCODE:
				address = (Address) msg.obj;
				if (address != null) {
					addressString = LocationUtils.getAddressString(address);
					LocationUtils locUtils = new LocationUtils();
					locUtils.setAddress(addressString);
					locUtils.setLocationChanged(true);
					locUtils.setLocationName(addressString);
					locUtils
							.setLatitude(Double.toString(address.getLatitude()));
					locUtils.setLongitude(Double.toString(address
							.getLongitude()));
					app.setLocationUtils(locUtils);
					try {
						// Unlike the auto locate case, the coordinate fields are set here from the
						// address, since a name search has no earlier fix behind it.
						latitude = Double.toString(address.getLatitude());
						longitude = Double.toString(address.getLongitude());
					} catch (IllegalStateException e) {
						AndroidLog.e(TAG, e.getStackTrace().toString());
					}
					callForecastService();
				} else {
					// With no match, the request reuses whatever coordinates were set before.
					callForecastService();
				}
				etxt_search_location.setText(addressString);
				break;
			}
		}
	};

	private LocationResultListener locationResultListener = new LocationResultListener() {
		@Override
		public void gotLocation(Location location) {
			// Updates are stopped on the first result, before it is handled.
			if (mLocationFinder != null) {
				mLocationFinder.removeUpdates();
			}
			if (location != null) {
				latitude = Double.toString(location.getLatitude());
				longitude = Double.toString(location.getLongitude());
				// GeoPoint takes microdegrees, so 45.123456 degrees becomes 45123456; the int cast
				// truncates toward zero.
				GeoPoint point = new GeoPoint(
						(int) (location.getLatitude() * 1E6),
						(int) (location.getLongitude() * 1E6));
				AsyncReverseGeocode asyncRevGeoLocation = new AsyncReverseGeocode(
						DailyForecastActivity.this, mHandler, ConstantCodes.AUTO_LOCATE_ID);
				asyncRevGeoLocation.execute(point);
			} else {
				toast.setText("Could not found location");
				toast.show();
			}
		}
	};

	/**
	 * Wires views and listeners and reads the stored app version, but sends no request; the first
	 * forecast load happens in onResume, which follows onCreate.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, otherwise the call
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dailyforecast);
		app = (AgweatherApplication) AgweatherApplication.getAppContext();
		mLocationFinder = new SoldafenLocationFinder(DailyForecastActivity.this);

		linDailyLayout = (LinearLayout) findViewById(R.id.linDailyLayout);

		toast = Toast.makeText(DailyForecastActivity.this, "",
				Toast.LENGTH_SHORT);
		btnAutoLocate = (ImageButton) findViewById(R.id.btn_auto_locate);
		imgBtnBrandLogo = (ImageButton) findViewById(R.id.imgBtnBrandLogo);
		imgBtn_bookmark_location = (ImageButton) findViewById(R.id.imgBtn_bookmark_location);
		btnAutoLocate.setOnClickListener(buttonClickListener);
		imgBtnBrandLogo.setOnClickListener(buttonClickListener);
		imgBtn_bookmark_location.setOnClickListener(buttonClickListener);
		etxt_search_location = (EditText) findViewById(R.id.etxt_search_location);
		// Makes the keyboard offer the search action that editorActionListener handles.
		etxt_search_location.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		etxt_search_location.setOnEditorActionListener(editorActionListener);
		method[0] = "dailyForecast";
		// These preferences supply the UNIT value read when each request is built.
		mPreferences = getSharedPreferences("PREF_APP_SETTING", MODE_PRIVATE);
		appVersion = Prefs.getAppVersion(AgweatherApplication.getAppContext());
		// The bookmark button is hidden only for the standard version; with no stored version it
		// keeps its layout visibility.
		if (appVersion != null) {
			if (appVersion
					.equals(getString(R.string.standardVersion))) {
				imgBtn_bookmark_location.setVisibility(View.GONE);
			} else {
				imgBtn_bookmark_location.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Runs on every return to the screen, so the forecast is fetched again each time. With no
	 * shared location yet, a device fix is requested first and the forecast follows from the
	 * reverse geocode result.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (app != null) {
			locationUtils = app.getLocationUtils();
			if (locationUtils != null) {
				latitude = locationUtils.getLatitude();
				longitude = locationUtils.getLongitude();
				etxt_search_location.setText(locationUtils.getLocationName());
				callForecastService();
			} else {
				mLocationFinder.getLocation(locationResultListener);
			}
		}
	}

	/**
	 * Wraps one request in a ServiceAsyncTask carrying the method tag and hands it to
	 * ServiceCallHelper, with this activity passed where a listener is expected.
	 */
	private void callForecastService() {
		APIRequest[] apiRequest = new APIRequest[1];
		apiRequest[0] = getDailyForecastRequest();
		ServiceAsyncTask serviceAsyncTask = new ServiceAsyncTask(
				DailyForecastActivity.this, method,
				RequestMethod.GET);
		ServiceCallHelper serviceHelper = new ServiceCallHelper(
				DailyForecastActivity.this, DailyForecastActivity.this);
		serviceHelper.callServiceAsyncTask(serviceAsyncTask, apiRequest,
				DailyForecastActivity.this);
	}

	/**
	 * The unit defaults to English when UNIT is unset, but to metric when the preferences object
	 * is null. English adds cntry us, metric adds cntry ca, and any other stored value adds
	 * neither lang nor cntry header.
	 */
	private APIRequest getDailyForecastRequest() {
		String unit = null;
		String e_unit = getString(R.string.englishUnit);
		String m_unit = getString(R.string.metricsUnit);
		if (mPreferences != null) {
			unit = mPreferences.getString("UNIT", e_unit);
		} else {
			unit = m_unit;
		}
		APIRequest request = new APIRequest(getDailyForecastUrl());
		request.addHeader("localTZ", DateUtils.getLocatTZ());
		if (unit.equalsIgnoreCase(e_unit)) {
			request.addHeader("lang", "en");
			request.addHeader("cntry", "us");
		} else if (unit.equalsIgnoreCase(m_unit)) {
			request.addHeader("lang", "en");
			request.addHeader("cntry", "ca");
		}
		request.addParam("lat", latitude);
		request.addParam("lon", longitude);

		// Standard version gets fewer forecast days than premium
		if (appVersion != null) {
			if (appVersion
					.equals(getString(R.string.standardVersion))) {
				request.addParam("days", "6");
			} else {
				request.addParam("days", "15");
			}
		} else {
			// A missing app version is treated like the standard one, giving 6 days.
			request.addParam("days", "6");
		}

		return request;
	}

	/*
	 * Function to get the url for daily Forecast
	 * 
	 * @return full url
	 */
	private String getDailyForecastUrl() {
		// Only the fixed host and path go here; the coordinates and day count are added as request
		// parameters.
		StringBuffer result = new StringBuffer();
		result.append("http://api.example/online").append(
				"/rest/weather/forecast/daily/display");
		return result.toString();
	}

	/**
	 * Handler called when an interface element is clicked to execute a search
	 * based on name
	 */
	public void invokeSearchByName() {
		// Blank or whitespace-only text starts no geocode, but the keyboard is hidden either way;
		// a match arrives in mHandler under GEOCODE.
		String searchText = etxt_search_location.getText().toString();
		if (searchText != null && !searchText.trim().equals("")) {
			AsyncGeocode asyncGeocode = new AsyncGeocode(
					DailyForecastActivity.this, mHandler, ConstantCodes.GEOCODE, searchText);
			asyncGeocode.execute();
		}
		GeneralUtils.hideSoftKeyboard(etxt_search_location);
	}

	/**
	 * Rows are rebuilt only when all of these hold: the exception type is NONE, the data is
	 * non-empty and the tag is "dailyForecast". NO_DATA clears the list so the rows are removed,
	 * and any other exception type leaves the current rows as they are.
	 */
	@Override
	public void onTaskComplete(ServiceResponse serviceResponse, String tag) {
		if (serviceResponse != null && tag != null) {
			if (serviceResponse.getResponseExceptionType() == ServiceResponse.ResponseExceptionType.NONE) {
				String data = (String) serviceResponse.getData();
				if (data != null && !data.equals("") && tag != null) {
					if (tag.equals("dailyForecast")) {
						AndroidLog.d(TAG,
								"Response from Daily Forecast Activity ===> "
										+ data);
						// The parsed list replaces the previous one outright before the redraw.
						dailyForecastList = Parser.parseDailyForecast(data);
						loadDailyForecastLayout();
					}
				}
			} else if (serviceResponse.getResponseExceptionType() == ServiceResponse.ResponseExceptionType.NO_DATA) {
				dailyForecastList = null;
				loadDailyForecastLayout();
			}
		}
	}

	/**
	 * Redraws from scratch: every row is removed first, then one row per list entry is inflated
	 * and added in list order. A null or empty list only clears the container.
	 */
	private void loadDailyForecastLayout() {
		if (dailyForecastList != null && dailyForecastList.size() > 0) {
			if (linDailyLayout != null) {
				linDailyLayout.removeAllViews();
				// The inflater is fetched once and kept for later redraws.
				if (inflater == null) {
					inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				}
				for (int i = 0; i < dailyForecastList.size(); i++) {
					// With a null parent and attach false, the row is only built here; it is added
					// to the container explicitly at the end of the loop.
					rowView = inflater.inflate(R.layout.dailyforecasttabrow,
							null, false);

					// The row view fields are reassigned for every row, so after the loop they
					// point at the last row's views.
					linRowLayout = (LinearLayout) rowView
							.findViewById(R.id.linRowLayout);
					txtTime = (TextView) rowView.findViewById(R.id.txtTime);
					imgWeatherCondition = (ImageView) rowView
							.findViewById(R.id.imgWeatherCondition);
					txtLowTemp = (TextView) rowView
							.findViewById(R.id.txtLowTemp);
					txtHighTemp = (TextView) rowView
							.findViewById(R.id.txtHighTemp);
					txtFeelsLikeLowTemp = (TextView) rowView
							.findViewById(R.id.txtFeelsLikeLowTemp);
					txtFeelsLikeHighTemp = (TextView) rowView
							.findViewById(R.id.txtFeelsLikeHighTemp);
					txtWindSpeed = (TextView) rowView
							.findViewById(R.id.txtWindSpeed);
					txtPrecipAmount = (TextView) rowView
							.findViewById(R.id.txtPrecipAmount);
					txtPrecipChance = (TextView) rowView
							.findViewById(R.id.txtPrecipChance);
					txtWeatherCondition = (TextView) rowView
							.findViewById(R.id.txtWeatherCondition);
					txtDewPoint = (TextView) rowView
							.findViewById(R.id.txtDewPoint);
					txtHumidity = (TextView) rowView
							.findViewById(R.id.txtHumidity);
					txtTime.setText(GeneralUtils.getFormattedDailyForecastTime(dailyForecastList
							.get(i).getValidDateTimeFormatted()));
					// The icon file name is the icon value plus "_32.png", so an icon of "12"
					// loads "12_32.png".
					imgWeatherCondition.setImageBitmap(GeneralUtils.decodeFile(dailyForecastList
							.get(i).getIcon() + "_32.png"));
					txtLowTemp.setText(GeneralUtils.getTempWithUnit(dailyForecastList
							.get(i).getLowTemp(), dailyForecastList.get(i)
							.getDegreeUnits()));
					txtHighTemp.setText(GeneralUtils.getTempWithUnit(
							dailyForecastList.get(i).getHighTemp(),
							dailyForecastList.get(i).getDegreeUnits()));
					txtFeelsLikeLowTemp
							.setText(GeneralUtils.getTempWithUnit(dailyForecastList
									.get(i).getFeelsLikeLowTemp(),
									dailyForecastList.get(i).getDegreeUnits()));
					txtFeelsLikeHighTemp
							.setText(GeneralUtils.getTempWithUnit(dailyForecastList
									.get(i).getFeelsLikeHighTemp(),
									dailyForecastList.get(i).getDegreeUnits()));
					txtWindSpeed.setText(dailyForecastList.get(i).getWindSpeed());

					// A precip chance of "-" marks a day without precipitation data: chance and
					// condition are blanked and the amount shows "-". Otherwise the precip type,
					// when present, fills the condition text.
					if (!dailyForecastList.get(i).getPrecipChance()
							.equals("-")) {
						txtPrecipChance.setText(GeneralUtils.getPrecipWithUnit(dailyForecastList
								.get(i).getPrecipChance()));
						txtPrecipAmount.setText(dailyForecastList.get(i)
								.getPrecipAmount());
						if (dailyForecastList.get(i).getPrecipType() != null) {
							txtWeatherCondition.setText(dailyForecastList
									.get(i).getPrecipType());
						}
					} else {
						txtPrecipChance.setText("");
						txtPrecipAmount.setText("-");
						txtWeatherCondition.setText("");
					}

					txtDewPoint.setText(GeneralUtils.addDegreeAsUnit(dailyForecastList
							.get(i).getDewPoint()));
					txtHumidity.setText(GeneralUtils.addPercentageAsUnit(dailyForecastList
							.get(i).getRelativeHumidity()));

					// Rows alternate colours starting from index 0, so rows 0, 2 and 4 use
					// evenRowColor and rows 1, 3 and 5 use oddRowColor.
					if (i % 2 == 0) {
						linRowLayout.setBackgroundResource(R.color.evenRowColor);
					} else {
						linRowLayout.setBackgroundResource(R.color.oddRowColor);
					}
					linDailyLayout.addView(rowView);
				}
			}
		} else {
			if (linDailyLayout != null) {
				linDailyLayout.removeAllViews();
			}
		}
	}

}
