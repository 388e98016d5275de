/*
 * Shows the user's saved locations from the locations service and turns a tap on a row into either
 * opening alert settings for it or making it the current location. onCreate wires the views and an
 * empty adapter, and onStart sends the GET request through ServiceAsyncTask. onTaskComplete parses
 * the reply, may append a roaming row built from Prefs, and refills the adapter. In the default
 * mode a tap reverse-geocodes the row's coordinates off the UI thread, and mHandler receives the
 * resulting Address. It then stores a LocationUtils on the application object and finishes with
 * RESULT_OK.
 */
package com.zaltador.agweather.location.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.soldafen.library.APIRequest;
import com.soldafen.library.AndroidLog;
import com.soldafen.library.ServiceResponse;
import com.zaltador.agweather.AgweatherApplication;
import com.zaltador.agweather.R;
import com.zaltador.agweather.alerts.activity.ProWeatherAlertsPreferenceActivity;
import com.zaltador.agweather.asynctasks.ServiceAsyncTask;
import com.zaltador.agweather.listener.AsyncTaskCompleteListener;
import com.zaltador.agweather.location.AsyncReverseGeocode;
import com.zaltador.agweather.location.bean.AddedLocationsBean;
import com.zaltador.agweather.location.parser.Parser;
import com.zaltador.agweather.utils.ConstantCodes;
import com.zaltador.agweather.utils.GeneralUtils;
import com.zaltador.agweather.utils.LocationUtils;
import com.zaltador.agweather.utils.Prefs;
import com.zaltador.agweather.utils.ServiceCallHelper;

import java.util.ArrayList;

public class LocationsListActivity extends Activity implements
		AsyncTaskCompleteListener<ServiceResponse> {

	private static final String TAG = "LocationsListActivity";
	/**
	 * Name handed to ServiceAsyncTask and compared again in onTaskComplete; a reply is only
	 * handled when both sides use this same string.
	 */
	private final String LOCATIONSLIST_CALLBACK_METHOD = "callbackmethodforshowingthelistofaddedlocations";
	private TextView txtTitle = null;
	private ImageButton imgBtnBlack_AddLocations_Professional, imgBtnBrandLogo = null;

	private ArrayList<AddedLocationsBean> addedLocationsResponseList = null;
	private ListView locationsListView = null;
	private AgweatherApplication app = null;
	private AddedLocationsAdapter adapter;

	/**
	 * strLatitude, strLongitude and locationName carry the tapped row from onItemClick to
	 * mHandler, which reads them when the geocode reply arrives; a second tap before that reply
	 * overwrites them.
	 */
	private String strLatitude = null;
	private String strLongitude = null;
	private String activityName = null;
	private String locationName = null;

	private AdapterView.OnItemClickListener listItemClickListener = null;
	private Handler mHandler = null;
	/**
	 * Given to the adapter, which reports the remaining list size after a delete so the add button
	 * can be shown or hidden.
	 */
	LocationDeleteListener locationDeleteListener = null;

	/*
	 * Handling On item click in listView
	 */
	public LocationsListActivity() {
		// Listeners are built in the constructor, so they already exist when onCreate registers
		// them.
		listItemClickListener = new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {

				AddedLocationsBean addedLocationsBean = (AddedLocationsBean) parent
						.getItemAtPosition(position);

				// When the launching intent carried "activity" equal to this text, a tap opens
				// alert preferences for that row's id, with an empty string if the row is null,
				// and never changes the current location.
				if (activityName != null
						&& activityName.equals("AlertsSettingsPreferenceActivity")) {
					Intent i = new Intent(getApplicationContext(),
							ProWeatherAlertsPreferenceActivity.class);

					if (null != addedLocationsBean)
						i.putExtra("locationId", addedLocationsBean.getId());
					else
						i.putExtra("locationId", "");

					startActivity(i);
				} else {
					if (addedLocationsBean != null) {
						strLatitude = addedLocationsBean.getLatitude();
						strLongitude = addedLocationsBean.getLongitude();
						locationName = addedLocationsBean.getName();

						AndroidLog.d(TAG,
								"Roaming Latitude in LocationListActivity ==> "
										+ strLatitude);
						AndroidLog.d(TAG,
								"Roaming Longitude in LocationListActivity ==> "
										+ strLongitude);
						GeoPoint geoPoint = null;
						// Decimal degrees are scaled by 1E6 and truncated to the integer
						// microdegrees GeoPoint takes, e.g. "41.5" becomes 41500000;
						// Double.parseDouble throws NumberFormatException on text that is not a
						// number.
						if(strLatitude!=null && strLongitude!=null){
							geoPoint = new GeoPoint(
								(int) (Double.parseDouble(strLatitude) * 1E6),
								(int) (Double.parseDouble(strLongitude) * 1E6));
						}
						if (geoPoint != null) {
							// REVERSE_GEOCODE must match the case in mHandler, or the reply is never handled.
							new AsyncReverseGeocode(LocationsListActivity.this,
									mHandler,
									ConstantCodes.REVERSE_GEOCODE)
									.execute(geoPoint);
						}
					}
				}
			}
		};
		/*
		 * For handling the background data from another thread to Main UI
		 */
		mHandler = new Handler() {
			// Created with no Looper argument, so it binds to the constructing thread's looper,
			// the main thread for an activity, and handleMessage can touch views and finish the
			// activity.
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case ConstantCodes.REVERSE_GEOCODE:
					Address address = (Address) msg.obj;
					// A null Address leaves the activity open and sets no result.
					if (address != null) {
						String addressString = LocationUtils
								.getAddressString(address);
						LocationUtils locationUtils = new LocationUtils();
						locationUtils.setAddress(addressString);
						locationUtils.setLatitude(strLatitude);
						locationUtils.setLongitude(strLongitude);
						locationUtils.setLocationName(
								locationName);
						locationUtils.setLocationChanged(true);

						app.setLocationUtils(locationUtils);

						// The chosen location travels through the application object, not the
						// result intent; RESULT_OK only tells a caller that used
						// startActivityForResult that a choice was made.
						setResult(RESULT_OK);
						finish();
					}
					break;
				}
			}
		};
		
		locationDeleteListener = new LocationDeleteListener() {
			public void onLocationDelete(int listSize) {
				// Threshold is 7: deleting from 7 rows down to 6 makes the add button visible
				// again.
				if(listSize<7){
					imgBtnBlack_AddLocations_Professional.setVisibility(View.VISIBLE);
				}else{
					imgBtnBlack_AddLocations_Professional.setVisibility(View.INVISIBLE);
				}
				
			}
		};
	}

	
	/**
	 * Common click handler for the Add Location button and the brand logo (goes to home).
	 */
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			// Matches by view identity against the two buttons; any other view is ignored.
			if(view == imgBtnBlack_AddLocations_Professional){
				Intent go_to_AddLocations = new Intent(LocationsListActivity.this, LocationsAddActivity.class);
				startActivity(go_to_AddLocations);
			}else 
			if(view == imgBtnBrandLogo){
				GeneralUtils.goToHome(LocationsListActivity.this);
			}
		}
	};

	/**
	 * Creating the Service Request
	 */
	private void callLocationsListService() {
		// The request and callback arrays are parallel, one entry each, so the single reply is
		// routed to LOCATIONSLIST_CALLBACK_METHOD.
		APIRequest[] aPIRequest = new APIRequest[] { getLocationsListRequest() };
		String[] callBacks = new String[] { LOCATIONSLIST_CALLBACK_METHOD };

		ServiceAsyncTask httpGetAsyncTask = new ServiceAsyncTask(
				LocationsListActivity.this, callBacks, APIRequest.RequestMethod.GET);

		new ServiceCallHelper(LocationsListActivity.this, this)
				.callServiceAsyncTask(httpGetAsyncTask, aPIRequest,
						LocationsListActivity.this);
	}

	/**
	 * Builds the request for the locations API
	 */
	private APIRequest getLocationsListRequest() {

		return new APIRequest(getLocationsUrl());
	}

	/**
	 * @return Locations API URL
	 */
	private String getLocationsUrl() {

		// Joins the service base with the resource path to form the GET endpoint.
		StringBuffer strUrlBuff = new StringBuffer();
		strUrlBuff.append("https://service.example/online");
		return strUrlBuff.append("/rest/common/locations").toString();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, since Android throws AndroidRuntimeException if a window
		// feature is requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.locations_list_professional);
		app = (AgweatherApplication) AgweatherApplication.getAppContext();

		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(R.string.locations);

		imgBtnBlack_AddLocations_Professional = (ImageButton) findViewById(R.id.imgBtnOrange_AddLocations);
		imgBtnBrandLogo = (ImageButton) findViewById(R.id.imgBtnBrandLogo);
		imgBtnBlack_AddLocations_Professional.setOnClickListener(buttonClickListener);
		imgBtnBrandLogo.setOnClickListener(buttonClickListener);
		
		// Get passing Intent Bundle Data
		Bundle dataRecdBundle = getIntent().getExtras();
		if (dataRecdBundle != null) {
			activityName = dataRecdBundle.getString("activity");
		}

		locationsListView = (ListView) findViewById(R.id.listView_addLocations_Professional);

		// The adapter starts empty and is bound to this list object; later replies reassign the
		// field but update the screen through the adapter's clear and add.
		addedLocationsResponseList = new ArrayList<AddedLocationsBean>();
		adapter = new AddedLocationsAdapter(LocationsListActivity.this,
				R.layout.locations_row,
				addedLocationsResponseList,locationDeleteListener);
		locationsListView.setAdapter(adapter);

		AndroidLog.e(TAG, "listViewObject_ListNames" + locationsListView);
		locationsListView.setOnItemClickListener(listItemClickListener);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Fetching in onStart rather than onCreate reloads the list each time the activity becomes
		// visible, such as on return from LocationsAddActivity.
		callLocationsListService();
	}
	
	
	/**
	 * Call back when receive the response
	 */
	public void onTaskComplete(ServiceResponse response,
			String callBackMethodName) {

		// A null reply, a different callback name or any exception type other than NONE leaves the
		// current list unchanged.
		if (null != response
				&& null != callBackMethodName
				&& callBackMethodName.equals(LOCATIONSLIST_CALLBACK_METHOD)
				&& response.getResponseExceptionType() == ServiceResponse.ResponseExceptionType.NONE) {

			String strData = ((String) response.getData());
			// A body of the literal text "null" is treated as no data, the same as a null body.
			if (null != strData && !strData.equals("null")) {
				addedLocationsResponseList = Parser
						.parseAddedLocationsResponse(strData);
				
				// The count is taken before the roaming row is appended, so that row never counts
				// toward LOCATIONS_NUM.
				if(addedLocationsResponseList.size() >=ConstantCodes.LOCATIONS_NUM){
					imgBtnBlack_AddLocations_Professional.setVisibility(View.INVISIBLE);
				}else{
					imgBtnBlack_AddLocations_Professional.setVisibility(View.VISIBLE);
				}
				
				String strId = Prefs.getRoamingAlertLocId(AgweatherApplication.getAppContext());
				// When a roaming alert location id is stored, an extra row is added whose name is
				// the email from GeneralUtils and whose coordinates are the stored roaming ones;
				// without that id no such row exists.
				if(strId != null){
					AddedLocationsBean addedLocationsBean = new AddedLocationsBean();
					
					addedLocationsBean.setName(GeneralUtils.getEmail(AgweatherApplication.getAppContext()));
					
					String strLocationId = Prefs.getRoamingAlertLocId(AgweatherApplication.getAppContext());
					addedLocationsBean.setId(strLocationId);
					
					String strLat = Prefs.getRoamingLat(AgweatherApplication.getAppContext());
					addedLocationsBean.setLatitude(strLat);
					
					String strLon = Prefs.getRoamingLon(AgweatherApplication.getAppContext());
					addedLocationsBean.setLongitude(strLon);

					addedLocationsResponseList.add(addedLocationsBean);
				}
				
				// Clearing first keeps repeated onStart fetches from stacking duplicate rows.
				adapter.clear();
				for (AddedLocationsBean obj : addedLocationsResponseList) {
					adapter.add(obj);
				}
				adapter.notifyDataSetChanged();
			}
		}

	}
	
	/**
	 * <p>
	 * Locations List Delete Listener.
	 * </p>
	 */
	public interface LocationDeleteListener {

		/**
		 * Update Locations List.
		 * 
		 * @param listSize
		 */
		public void onLocationDelete(int listSize);
	}
}
