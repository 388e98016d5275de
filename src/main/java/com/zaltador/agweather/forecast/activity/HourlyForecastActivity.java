/*
 * Shows a 36-hour hourly forecast list for one location, which comes from alert extras in the
 * launching intent, the location stored on the application, the device's position, or a place name
 * typed into the search box. Geocode and reverse-geocode tasks post their results to mHandler. The
 * handler stores the location on the application, fills the search box and calls
 * callForecastService. The service task reports back through onTaskComplete, which parses the text
 * and rebuilds the list adapter. The shared latitude and longitude fields feed the request, so
 * every path sets them before the service is called.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.soldafen.library.APIRequest;
import com.soldafen.library.AndroidLog;
import com.soldafen.library.ServiceResponse;
import com.soldafen.library.ServiceResponse.ResponseExceptionType;
import com.zaltador.agweather.AgweatherApplication;
import com.zaltador.agweather.R;
import com.zaltador.agweather.asynctasks.ServiceAsyncTask;
import com.zaltador.agweather.forecast.adapter.HourlyListAdapter;
import com.zaltador.agweather.forecast.bean.HourlyForecastBean;
import com.zaltador.agweather.forecast.parser.Parser;
import com.zaltador.agweather.listener.AsyncTaskCompleteListener;
import com.zaltador.agweather.location.AsyncGeocode;
import com.zaltador.agweather.location.AsyncReverseGeocode;
import com.zaltador.agweather.location.MyAddress;
import com.zaltador.agweather.location.SoldafenLocationFinder;
import com.zaltador.agweather.location.SoldafenLocationFinder.LocationResultListener;
import com.zaltador.agweather.location.activity.LocationsListActivity;
import com.zaltador.agweather.utils.ConstantCodes;
import com.zaltador.agweather.utils.GeneralUtils;
import com.zaltador.agweather.utils.LocationUtils;
import com.zaltador.agweather.utils.Prefs;
import com.zaltador.agweather.utils.ServiceCallHelper;

import java.util.ArrayList;

public class HourlyForecastActivity extends Activity implements AsyncTaskCompleteListener<ServiceResponse> {
	private static final String TAG = "HourlyForecastActivity";
	private EditText etxt_search_location = null;
	private ImageButton btnAutoLocate = null;
	private ImageButton imgBtnBrandLogo = null;
	private ImageButton imgBtn_bookmark_location = null;
	/**
	 * Holds the single request name "hourlyForecast", set in onCreate; onTaskComplete only handles
	 * responses whose requestName equals that same string.
	 */
	private String[] method = new String[1];
	private String appVersion = null;
	private SoldafenLocationFinder mLocationFinder = null;
	private String latitude = null;
	private String longitude = null;
	private Toast toast = null;
	private LocationUtils locationUtils = null;
	private AgweatherApplication app = null;
	private SharedPreferences mPreferences = null;
	private ArrayList<HourlyForecastBean> hourlyForecastList = null;
	private ListView hourlyListView = null;
	/**
	 * Alert coordinates and name are filled only from launch extras; mHandler clears them after
	 * the alert location has been resolved, so later resumes fall back to the stored location.
	 */
	private String alertLat = null;
	private String alertLon = null;
	private String locationName = null;
	/**
	 * True whenever the launch intent carries any extras, even if none of the alert keys are
	 * present.
	 */
	private boolean isPushView = false;
	
	private OnClickListener buttonClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View view) {
			if(view == btnAutoLocate) {
				GeneralUtils.hideSoftKeyboard(etxt_search_location);
				mLocationFinder.getLocation(locationResultListener);
		 	}else if(view== imgBtnBrandLogo) {
		 		// When opened from extras, the logo also finishes this screen after going home, so
		 		// it is not left behind on the back stack.
		 		if(isPushView) {
		 			GeneralUtils.goToHome(HourlyForecastActivity.this);
		 			finish();
		 		} else {
		 			GeneralUtils.goToHome(HourlyForecastActivity.this);
		 		}
		 	} else if(view == imgBtn_bookmark_location) {
		 		GeneralUtils.hideSoftKeyboard(etxt_search_location);
		 		Intent intent = new Intent(getApplicationContext(), LocationsListActivity.class);
				startActivity(intent);
		 	}
		}
	};
	
	private OnEditorActionListener editorActionListener = new OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView view, int actionId,
				KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				// This check passes for an empty field too; invokeSearchByName itself skips blank
				// text but still hides the keyboard.
				if(etxt_search_location.getText().toString() != null) {
					invokeSearchByName();
					return true;
				}
			} else if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				if(etxt_search_location.getText().toString() != null) {
					invokeSearchByName();
					return true;
				}
			}
			return false;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hourlyforecast);
		app = (AgweatherApplication) AgweatherApplication.getAppContext();
		mLocationFinder = new SoldafenLocationFinder(this);
		hourlyListView = (ListView) findViewById(R.id.hourlyListView);
		// One toast is reused, so a repeated message replaces the one showing instead of queueing.
		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		btnAutoLocate = (ImageButton) findViewById(R.id.btn_auto_locate);
		imgBtnBrandLogo = (ImageButton) findViewById(R.id.imgBtnBrandLogo);
		imgBtn_bookmark_location = (ImageButton) findViewById(R.id.imgBtn_bookmark_location);
		btnAutoLocate.setOnClickListener(buttonClickListener);		
		imgBtnBrandLogo.setOnClickListener(buttonClickListener);
		imgBtn_bookmark_location.setOnClickListener(buttonClickListener);
		etxt_search_location = (EditText) findViewById(R.id.etxt_search_location);
		etxt_search_location.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		etxt_search_location.setOnEditorActionListener(editorActionListener);
		method[0] = "hourlyForecast";	
		mPreferences = getSharedPreferences("PREF_APP_SETTING", Context.MODE_PRIVATE);
		
		Bundle bundleObj = getIntent().getExtras();
		
		// Any extras at all mark this as a push view; the alert fields stay null if their keys are
		// absent.
		if(bundleObj != null) {
			isPushView = true;
			alertLat = bundleObj.getString("alertLat");
			alertLon = bundleObj.getString("alertLon");
			locationName = bundleObj.getString("locationName");
		}
		
		appVersion = Prefs.getAppVersion(AgweatherApplication.getAppContext());
		// The bookmark button is hidden for the standard version; if no version is stored, the
		// layout's own visibility is kept.
		if(appVersion != null) {
			if (appVersion.equals(getString(R.string.standardVersion))) {
				imgBtn_bookmark_location.setVisibility(View.GONE);
			} else {
				imgBtn_bookmark_location.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AndroidLog.d(TAG, "onDestroy called......");
	}
	
	@Override
	protected void onResume() {
		// Runs on every resume, including the return from LocationsListActivity, so the forecast
		// is reloaded each time. Alert coordinates win over the stored location, and the device's
		// location is looked up only when nothing is stored. If app is null, nothing loads.
		super.onResume();
		if(app != null) {
			if(alertLat != null && alertLon != null && locationName != null) {
				loadAlertsData();
			} else {
				locationUtils =  app.getLocationUtils();
				if(locationUtils != null) {
					latitude = locationUtils.getLatitude();
					longitude = locationUtils.getLongitude();
					etxt_search_location.setText(locationUtils.getLocationName());
					callForecastService();
				} else {
					mLocationFinder.getLocation(locationResultListener);
				}
			}
		}
	}
	
	private void callForecastService() {
		APIRequest[] request = new APIRequest[1];
		request[0] = getHourlyForecastRequest();
		ServiceAsyncTask serviceAsyncTask = new ServiceAsyncTask(
				this, method, APIRequest.RequestMethod.GET);

		ServiceCallHelper mServiceCallHelper = new ServiceCallHelper(this,
				this);
		mServiceCallHelper.callServiceAsyncTask(serviceAsyncTask, request,
				this);
	}
	
	private APIRequest getHourlyForecastRequest() {
		
		String unitString = null;
		String englishUnit = getString(R.string.englishUnit);
		String metricUnit = getString(R.string.metricsUnit);
		
		// The "UNIT" setting defaults to the English unit. English sends country "us", metric
		// sends "ca", and any other stored value sends no lang or cntry header.
		if(mPreferences != null) {
			unitString = mPreferences.getString("UNIT", englishUnit);
		} else {
			unitString = englishUnit;
		}
		
		APIRequest hourforecastRequest = new APIRequest(getHourlyForecastUrl());
		if (unitString.equalsIgnoreCase(englishUnit)) {
			hourforecastRequest.addHeader("lang", "en");
			hourforecastRequest.addHeader("cntry", "us");
	    } else if (unitString.equalsIgnoreCase(metricUnit)) {
	    	hourforecastRequest.addHeader("lang", "en");
	    	hourforecastRequest.addHeader("cntry", "ca");
	    }
		// Reads the shared coordinate fields, so callers must set latitude and longitude before
		// calling callForecastService.
		hourforecastRequest.addParam("lat", latitude);
		hourforecastRequest.addParam("lon", longitude);
		hourforecastRequest.addParam("hours","36");

		return hourforecastRequest;	
	}
	
	private String getHourlyForecastUrl() {
		StringBuffer urlBuffer = new StringBuffer();
	
		urlBuffer
				.append("http://api.example/online")
				.append("/rest/weather/forecast/hourly/display");

		return (urlBuffer.toString());
	}
	
	@Override
	public void onTaskComplete(ServiceResponse response, String requestName) {
		// Responses of any exception type other than NONE and NO_DATA leave the current list
		// untouched.
		if(response == null || requestName == null) {
			return;
		}
		
		if (response.getResponseExceptionType() == ResponseExceptionType.NONE) {
			String aResult = (String) response.getData();
			// An empty or null body with NONE is ignored, while NO_DATA below clears the list.
			if (aResult != null && !aResult.equals("")) {
				if (requestName.equals("hourlyForecast")) {
						AndroidLog.d(TAG,"Response from Hourly Forecast Activity ===> " + aResult);
						hourlyForecastList = Parser.parseHourlyForecast(aResult);
						loadHourlyForecastLayout();
				}
			}
		} else if(response.getResponseExceptionType() == ResponseExceptionType.NO_DATA) {
			hourlyForecastList = null;
			loadHourlyForecastLayout();
		}
	}
	
	private static GeoPoint getPoint(double lat, double lon) {
		// Converts degrees to integer microdegrees, truncating toward zero: 12.5 becomes 12500000
		// and -87.25 becomes -87250000.
		return (new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6)));
	}
	
	private void loadAlertsData() {
		if(alertLat != null && alertLon != null && locationName != null) {
			AndroidLog.d("HourlyForecastActivity loadAlertsData", "Alerts Latitude and Longitude ==> "+ alertLat + " " + alertLon);
			AndroidLog.d("HourlyForecastActivity loadAlertsData", "Location Name ==> "+ locationName);
			latitude = alertLat;
			longitude = alertLon;
			// Double.parseDouble throws NumberFormatException on non-numeric extras, and nothing
			// here catches it.
			GeoPoint retrievedPoint= getPoint(Double.parseDouble(alertLat),Double.parseDouble(alertLon));
			new AsyncReverseGeocode(HourlyForecastActivity.this, mHandler,ConstantCodes.ALERTS_LOCATE).execute(retrievedPoint);
		}
	}
	
	/**
	 * Tied to the thread that builds the activity, so these branches can touch views directly.
	 * Every branch requests the forecast even when no address came back, using whatever
	 * coordinates the fields already hold.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			// Result of a search by name. The new LocationUtils is saved on the application so the
			// next onResume and other screens use this place. If the address is null, the old
			// coordinates are requested again and the search box is set to an empty string.
			case ConstantCodes.GEOCODE:
				Address geoAddrExacts = (Address) msg.obj;
				String text = "";
				// Update UI
				if (geoAddrExacts != null) {
					text = LocationUtils.getAddressString(geoAddrExacts);
					
					LocationUtils locUtils = new LocationUtils();
					locUtils.setAddress(text);
					locUtils.setLocationChanged(true);
					locUtils.setLocationName(text);
					locUtils.setLatitude(Double.toString(geoAddrExacts.getLatitude()));
					locUtils.setLongitude(Double.toString(geoAddrExacts.getLongitude()));	
					app.setLocationUtils(locUtils);
					
					try {	
							latitude = Double.toString(geoAddrExacts.getLatitude());
							longitude = Double.toString(geoAddrExacts.getLongitude());
					} catch (IllegalStateException e) {
						AndroidLog.e(TAG, e.getStackTrace().toString());
					}
					callForecastService();
				} else {
					callForecastService();
				}
				
				etxt_search_location.setText(text);
				break;
			// Result of a device fix; gotLocation already set latitude and longitude. The stored
			// location takes the address's coordinates, which may differ slightly from the fix
			// itself.
			case ConstantCodes.AUTO_LOCATE_ID:
				Address geoAddr = (Address) msg.obj;
				String geoAddress = "";
				// Update UI
				if (geoAddr != null) {
					geoAddress = LocationUtils.getAddressString(geoAddr);
					
					LocationUtils locUtils = new LocationUtils();
					locUtils.setAddress(geoAddress);
					locUtils.setLocationChanged(true);
					locUtils.setLocationName(geoAddress);
					locUtils.setLatitude(Double.toString(geoAddr.getLatitude()));
					locUtils.setLongitude(Double.toString(geoAddr.getLongitude()));
					app.setLocationUtils(locUtils);
					callForecastService();
				} else {
					callForecastService();
				}

				etxt_search_location.setText(geoAddress);
				break;

			case ConstantCodes.ALERTS_LOCATE:
				MyAddress geoAddressCompleteDetails = (MyAddress) msg.obj;
				String addressString="";
				// Update UI
				if (geoAddressCompleteDetails != null) {
					
					addressString= LocationUtils.getAddressString(geoAddressCompleteDetails);
					
					// The stored location keeps the alert's own name and coordinates rather than
					// the geocoded ones; only the address text comes from the lookup.
					LocationUtils locUtils = new LocationUtils();
					locUtils.setAddress(addressString);
					locUtils.setLocationChanged(true);
					if(locationName!=null)
					locUtils.setLocationName(locationName);
					if(alertLat!=null)
					locUtils.setLatitude(alertLat);
					if(alertLon!=null)
					locUtils.setLongitude(alertLon);
					if(app !=null)
					app.setLocationUtils(locUtils);
					// Clearing the alert coordinates, and locationName below, makes the next
					// onResume load the stored location instead of geocoding the alert again. If
					// the lookup returned null, the forecast is still requested for the alert's
					// coordinates, which stay set.
					alertLat=null;
					alertLon=null;
					
					callForecastService();
					
				} else {
					callForecastService();
				}
								
				// The alert name is shown once and then cleared, so a later search result or
				// resume is not overwritten by it.
				if (locationName != null) {
					etxt_search_location.setText(locationName);
					locationName = null;
				} else {
					etxt_search_location.setText(addressString);
				}
			
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Whitespace-only text starts no geocode, but the keyboard is hidden either way.
	 */
	public void invokeSearchByName() {
		// Get string in EditText
		String s = etxt_search_location.getText().toString();
		if (s != null && !s.trim().equals("")) {
			new AsyncGeocode(HourlyForecastActivity.this, mHandler, ConstantCodes.GEOCODE, s).execute();
		}
		GeneralUtils.hideSoftKeyboard(etxt_search_location);
	}
	
	private LocationResultListener locationResultListener = new LocationResultListener() {
		@Override
		public void gotLocation(final Location location) {
			// Updates stop at the first callback, so only one fix drives a reverse geocode.
			if (mLocationFinder != null) {
				mLocationFinder.removeUpdates();
			}
			if (location != null) {							
				latitude = Double.toString(location.getLatitude());
				longitude = Double.toString(location.getLongitude());
				GeoPoint pt = new GeoPoint((int) (location.getLatitude() * 1E6),
						(int) (location.getLongitude() * 1E6));
				new AsyncReverseGeocode(HourlyForecastActivity.this,mHandler, ConstantCodes.AUTO_LOCATE_ID).execute(pt);
			} else {
				toast.setText("Could not found location");
				toast.show();
			}
		}
	};
	
	private void loadHourlyForecastLayout() {
		// A null or empty list removes the adapter, so rows from an earlier location are not left
		// on screen.
		if(hourlyForecastList != null && hourlyForecastList.size()>0) {
			HourlyListAdapter adapter = new HourlyListAdapter(getApplicationContext(), 0, hourlyForecastList);
			hourlyListView.setAdapter(adapter);
		} else {
			hourlyListView.setAdapter(null);
		}
	}
}
