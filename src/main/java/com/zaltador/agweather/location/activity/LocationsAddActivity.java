/*
 * Activity screen for adding a named saved location and posting it to a REST endpoint, with the
 * latitude and longitude sent as request headers. Coordinates come from one of three paths: a
 * device fix, coordinates typed into the latitude and longitude fields, or geocoding the typed
 * address fields when both coordinate fields still read "0.0". The fix path goes
 * locationResultListener, then AsyncReverseGeocode, then mHandler, which fills the address fields.
 * The geocode path goes onClick, then AsyncGeocode, then mHandler, which sends the request.
 * strLatitude and strLongitude are the state these callbacks share, and onTaskComplete closes the
 * screen once the server returns data.
 */
package com.zaltador.agweather.location.activity;

import android.app.Activity;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.soldafen.library.APIRequest;
import com.soldafen.library.AndroidLog;
import com.soldafen.library.ServiceResponse;
import com.zaltador.agweather.R;
import com.zaltador.agweather.asynctasks.ServiceAsyncTask;
import com.zaltador.agweather.listener.AsyncTaskCompleteListener;
import com.zaltador.agweather.location.AsyncGeocode;
import com.zaltador.agweather.location.AsyncReverseGeocode;
import com.zaltador.agweather.location.SoldafenLocationFinder;
import com.zaltador.agweather.utils.ConstantCodes;
import com.zaltador.agweather.utils.GeneralUtils;
import com.zaltador.agweather.utils.ServiceCallHelper;

/**
 * Serves as both the click listener for every button here and the completion listener for the
 * create-location service task.
 */
public class LocationsAddActivity extends Activity implements AsyncTaskCompleteListener<ServiceResponse>, View.OnClickListener {

	// Views
	private TextView txtTitle = null;
	/**
	 * Title-bar button that onCreate relabels "Save" and makes visible; onClick treats it as the
	 * save action.
	 */
	private Button btnBlacSavekLocation = null;
	// Add Location Screen
	private Button btnCurrentLocation = null, btnLatitudeLongitude = null, btnUseCurrentLocation = null;
	
	// Address fields
	private EditText edtTextAddLocationsCity = null, edtTextAddLocationsAddress = null, edtTextAddLocationsState = null, edtTextAddLocationsZipcode = null, edtTextAddLocationsCountry = null;
	private EditText edtTextEnterLocationName = null;
	
	// Latitude and Longitude Screen.
	private EditText edtTxtAddLocationLatitude = null,	edtTxtAddLocationongitude = null;
	/**
	 * The two mode buttons toggle these panels so that one is VISIBLE while the other is GONE.
	 */
	private RelativeLayout relativeLayoutEdtTxtEnterLocationName = null, relativeLayoutLatLong = null;
	/**
	 * The coordinate text sent as the "lat" and "lon" headers. It is set by a device fix, by a
	 * geocoded address, or copied from the coordinate fields on save.
	 */
	private String strLatitude = null, strLongitude = null;

	// GEO Location
	private SoldafenLocationFinder mLocationFinder = null;

	// Toast
	private Toast toast = null;

	// Double
	private double lat = 0, lng = 0;

	// ImageButton
	private ImageButton imgBtnBrandLogo = null;

	// Fields
	private final String LOCATIONS_CALLBACK_METHOD = "callbackmethodfortheaddlocationsscreen";

	// Log
	private static final String TAG = "LocationsAddActivity";

	// String
	private String addressName = null, stateName = null, cityName = null, zipCode = null, countryName = null;
	/**
	 * Holds the name most recently read by getCreateLocationRequest.
	 */
	private String enteredName = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The no-title feature must be requested before setContentView, or Android throws an
		// AndroidRuntimeException.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.locations_add_professional);

		edtTxtAddLocationLatitude = (EditText) this.findViewById(R.id.editText_addlocation_latitude);
		edtTxtAddLocationongitude = (EditText) this.findViewById(R.id.editText_addlocation_longitude);
		edtTextAddLocationsCity = (EditText) this.findViewById(R.id.editText_addlocation_city);
		edtTextAddLocationsAddress = (EditText) this.findViewById(R.id.editText_addlocation_address);
		edtTextAddLocationsState = (EditText) this.findViewById(R.id.editText_addlocation_state);
		edtTextAddLocationsCountry = (EditText) this.findViewById(R.id.editText_addlocation_country);
		edtTextEnterLocationName = (EditText) this.findViewById(R.id.edittext_enter_location_name);
		edtTextAddLocationsZipcode = (EditText) this.findViewById(R.id.editText_addlocation_zipcode);

		// Zero coordinates become the text "0.0" in the fields below, because a double 0
		// concatenated with "" prints as "0.0". The save handler reads that exact text as "no
		// coordinates entered".
		lat = 0;
		lng = 0;

		// One Toast is created here and reused, so later messages replace its text instead of
		// stacking new toasts.
		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		
		txtTitle = (TextView)this.findViewById(R.id.txtTitle);
		txtTitle.setText(R.string.addlocations);
		
		btnBlacSavekLocation = (Button)this.findViewById(R.id.btnBlack_Location_rightside);
		
		imgBtnBrandLogo = (ImageButton) this.findViewById(R.id.imgBtnBrandLogo);
		imgBtnBrandLogo.setOnClickListener(this);
		
		btnCurrentLocation = (Button) this.findViewById(R.id.btn_current_location);
		btnCurrentLocation.setOnClickListener(this);
		btnUseCurrentLocation = (Button) this.findViewById(R.id.btn_use_current_location);
		btnUseCurrentLocation.setOnClickListener(this);
		btnLatitudeLongitude = (Button) this.findViewById(R.id.btn_lat_long);
		btnLatitudeLongitude.setOnClickListener(this);

		relativeLayoutEdtTxtEnterLocationName = (RelativeLayout) this.findViewById(R.id.relativeLayout_edttxt_enterlocationname);
		relativeLayoutLatLong = (RelativeLayout) this.findViewById(R.id.relativeLayout_lat_long);

		btnBlacSavekLocation.setVisibility(View.VISIBLE);
		btnBlacSavekLocation.setText("Save");

		btnBlacSavekLocation.setOnClickListener(this);

		// The finder reports asynchronously to locationResultListener after getLocation is called
		// from the use-current-location button.
		mLocationFinder = new SoldafenLocationFinder(this);
		edtTxtAddLocationLatitude.setText(lat + "");
		edtTxtAddLocationongitude.setText(lng + "");

	} // End onCreate

	/**
	 * Wraps one request in a POST task tagged with LOCATIONS_CALLBACK_METHOD, so onTaskComplete
	 * can recognise the reply. strLatitude and strLongitude should be set before this runs.
	 */
	private void callCreateLocationService(){
		
		APIRequest[] aRequest = {getCreateLocationRequest()};
		ServiceAsyncTask task = new ServiceAsyncTask(this, new String[]{LOCATIONS_CALLBACK_METHOD}, APIRequest.RequestMethod.POST);
		
		ServiceCallHelper serviceCallHelper = new ServiceCallHelper(this,this);
		
		serviceCallHelper.callServiceAsyncTask(task,aRequest,this);
	}
	
	/**
	 * Reads the name field at send time. Name, latitude and longitude all travel as headers on a
	 * request with no body set here.
	 */
	private APIRequest getCreateLocationRequest() {
		enteredName = edtTextEnterLocationName.getText().toString();

		AndroidLog.i(TAG, "NameEnteredIs----->>>>> " + edtTextEnterLocationName.getText().toString());
		APIRequest newRequest = new APIRequest(getLocationsUrl());
		newRequest.addHeader("lat", strLatitude);
		newRequest.addHeader("lon", strLongitude);
		newRequest.addHeader("name", enteredName);

		return newRequest;
	}
	
	/**
	 * Ignores replies with any other callback tag. Success needs no exception type, non-null data
	 * and data that is not the literal text "null". Only then does finish close the screen; every
	 * failure shows the same invalid-location dialog.
	 */
	@Override
	public void onTaskComplete(ServiceResponse response, String callbackValue) {
		
		if(callbackValue!=null && callbackValue.equals(LOCATIONS_CALLBACK_METHOD)){
			if (response != null && response.getResponseExceptionType() == ServiceResponse.ResponseExceptionType.NONE) {
				String locationsRespons = (String) response.getData();
				
				// The server reply is compared with the string "null" because a JSON null can
				// arrive as that literal text rather than as a Java null.
				if(locationsRespons != null && !locationsRespons.equals("null")){
					AndroidLog.i(TAG, "Locations_Response :----->>>>> " + locationsRespons);
					finish();
				}else{
					GeneralUtils.showAlertDialog(this, null, getString(R.string.location_not_valid), getString(R.string.dismiss));
				}
			}else{
				GeneralUtils.showAlertDialog(this, null, getString(R.string.location_not_valid), getString(R.string.dismiss));
			}
		}
	}

	/**
	 * Builds the fixed endpoint from a base address plus the "/rest/common/locations" path.
	 */
	private String getLocationsUrl() {
		StringBuffer urlSB = new StringBuffer();
		urlSB.append("https://online.example/online");
		urlSB.append("/rest" + "/common/locations");

		return urlSB.toString();
	}

	@Override
	public void onClick(View clickedView) {
		// Each mode button disables itself when chosen and re-enables the other, so the active
		// mode cannot be re-selected. Its drawable and text colour are swapped to show it as
		// selected.
		if (clickedView == btnCurrentLocation) {// btnCurrentLocation

			btnCurrentLocation.setEnabled(false);
			btnLatitudeLongitude.setEnabled(true);
			btnUseCurrentLocation.setEnabled(true);
			btnBlacSavekLocation.setEnabled(true);

			relativeLayoutEdtTxtEnterLocationName.setVisibility(View.VISIBLE);
			relativeLayoutLatLong.setVisibility(View.GONE);

			btnCurrentLocation.setBackgroundResource(R.drawable.btn_current_loc_selected);
			btnCurrentLocation.setTextColor(Color.parseColor(getString(R.color.white)));
			btnLatitudeLongitude.setBackgroundResource(R.drawable.btn_lat_long_normal);
			btnLatitudeLongitude.setTextColor(Color.parseColor(getString(R.color.darkgrey)));

		} // End if : btnCurrentLocation
		else if (clickedView == btnLatitudeLongitude) {// btnLatitudeLongitude

			btnLatitudeLongitude.setEnabled(false);
			btnCurrentLocation.setEnabled(true);
			btnUseCurrentLocation.setEnabled(true);
			btnBlacSavekLocation.setEnabled(true);

			relativeLayoutLatLong.setVisibility(View.VISIBLE);
			relativeLayoutEdtTxtEnterLocationName.setVisibility(View.GONE);

			btnLatitudeLongitude.setBackgroundResource(R.drawable.btn_lat_long_selected);
			btnLatitudeLongitude.setTextColor(Color.parseColor(getString(R.color.white)));
			btnCurrentLocation.setBackgroundResource(R.drawable.btn_current_loc_normal);
			btnCurrentLocation.setTextColor(Color.parseColor(getString(R.color.darkgrey)));

			AndroidLog.e(TAG, "latitude_longitude_latitude:-----> " + strLatitude);
			AndroidLog.e(TAG, "latitude_longitude_longitude:----->" + strLongitude);

		} // End if : btnLatitudeLongitude
		else if (clickedView == btnUseCurrentLocation) {// btnUseCurrentLocation
			// Returns at once; the fix, or a null when none is found, arrives later in
			// locationResultListener.
			mLocationFinder.getLocation(locationResultListener);
		} // End if : btnUseCurrentLocation
		else if (clickedView == btnBlacSavekLocation) {// Save Location
			/**
			 * When latitude and longitude are both zero, geocode the typed
			 * address first; otherwise use the entered coordinates.
			 * **/

			if (edtTextEnterLocationName != null && edtTextEnterLocationName.getText().length() > 0) {
				// Only the exact text "0.0" in both fields triggers geocoding. For example, "0" or
				// "0.00" falls to the else branch and is sent as typed.
				if (edtTxtAddLocationLatitude.getText().toString().equals("0.0") && edtTxtAddLocationongitude.getText().toString().equals("0.0")) {
					
					// Non-empty fields are appended in order (address, city, state, country, zip),
					// each with a leading space. For example, address "Main St" and city
					// "Springfield" give " Main St Springfield".
					String strToGeoCode = "";

					if (edtTextAddLocationsAddress != null && edtTextAddLocationsAddress.getText().length() > 0)
						strToGeoCode = strToGeoCode + " " + edtTextAddLocationsAddress.getText().toString();

					if (edtTextAddLocationsCity != null && edtTextAddLocationsCity.getText().length() > 0)
						strToGeoCode = strToGeoCode + " " + edtTextAddLocationsCity.getText().toString();

					if (edtTextAddLocationsState != null && edtTextAddLocationsState.getText().length() > 0)
						strToGeoCode = strToGeoCode + " " + edtTextAddLocationsState.getText().toString();

					if (edtTextAddLocationsCountry != null && edtTextAddLocationsCountry.getText().length() > 0)
						strToGeoCode = strToGeoCode + " " + edtTextAddLocationsCountry.getText().toString();

					if (edtTextAddLocationsZipcode != null && edtTextAddLocationsZipcode.getText().length() > 0)
						strToGeoCode = strToGeoCode + " " + edtTextAddLocationsZipcode.getText().toString();

					// The what code GEOCODE must match the case in mHandler that reads the geocoded
					// Address and sends the create request.
					AsyncGeocode geocodeTask = new AsyncGeocode(LocationsAddActivity.this, mHandler, ConstantCodes.GEOCODE, strToGeoCode);
					geocodeTask.execute();

				} else {
					// The typed text is sent as is; it is not parsed or range-checked here.
					strLatitude = edtTxtAddLocationLatitude.getText().toString();
					strLongitude = edtTxtAddLocationongitude.getText().toString();

					callCreateLocationService();
				}
			} else {
				// A location name is required before any geocoding or request happens.
				GeneralUtils.showAlertDialog(this, "", getString(R.string.must_enter_name), getString(R.string.dismiss));
			}
		} // End if : Save Location
		else if(clickedView == imgBtnBrandLogo){
			GeneralUtils.goToHome(this);
		}
	} // End onClick

	/**
	 * Receives results from both geocode tasks, keyed by the what codes passed to them. It is
	 * created with the activity, so its messages are handled on the main thread, where touching
	 * views is allowed.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case ConstantCodes.AUTO_LOCATE_ID:
				Address addressOfCurLocation = (Address) msg.obj;
				if (addressOfCurLocation != null) {
					// Both the address field and the city field are filled from getLocality, so
					// after a fix they show the same text.
					addressName = addressOfCurLocation.getLocality();

					if (addressName != null) {
						AndroidLog.e(TAG, "Locations_AddressName:-----> " + addressName);

						edtTextAddLocationsAddress.setText(addressName);
					}

					cityName = addressOfCurLocation.getLocality();

					if (cityName != null) {
						AndroidLog.e(TAG, "Locations_CityName:-----> " + cityName);

						edtTextAddLocationsCity.setText(cityName);
					}

					stateName = addressOfCurLocation.getAdminArea();

					if (stateName != null) {
						AndroidLog.e(TAG, "Locations_StateName:-----> " + stateName);

						edtTextAddLocationsState.setText(stateName);
					}

					countryName = addressOfCurLocation.getCountryName();

					if (countryName != null) {
						AndroidLog.e(TAG, "Locations_CountryName:-----> " + countryName);
						edtTextAddLocationsCountry.setText(countryName);
					}

					zipCode = addressOfCurLocation.getPostalCode();

					if (zipCode != null) {
						AndroidLog.e(TAG, "Locations_ZipCode:-----> " + zipCode);
						edtTextAddLocationsZipcode.setText(zipCode);
					} else {
						AndroidLog.e(TAG, "Locations_ZipCode:-----> NULL");
					}
				}

				break;

			case ConstantCodes.GEOCODE:

				String geocodedAddress = "";

				Address addressOfTypedLocation = (Address) msg.obj;

				if (addressOfTypedLocation != null) {

					if (addressOfTypedLocation.getLocality() != null) {
						if (geocodedAddress.equals("")) {
							geocodedAddress = geocodedAddress + addressOfTypedLocation.getLocality();
						} else {
							geocodedAddress = geocodedAddress + ", " + addressOfTypedLocation.getLocality();
						}
					}

					if (addressOfTypedLocation.getAdminArea() != null) {
						if (geocodedAddress.equals("")) {
							geocodedAddress = geocodedAddress + addressOfTypedLocation.getAdminArea();
						} else {
							geocodedAddress = geocodedAddress + ", " + addressOfTypedLocation.getAdminArea();
						}
					}

					// Address.getLatitude and getLongitude throw IllegalStateException when no
					// coordinate is set. In that case both are cleared, so coordinates from an earlier
					// search or fix are not sent.
					try {
						strLatitude = Double.toString(addressOfTypedLocation.getLatitude());
						strLongitude = Double.toString(addressOfTypedLocation.getLongitude());

					} catch (IllegalStateException ex) {
						AndroidLog.e(TAG, ex.getStackTrace().toString());
						strLatitude = null;
						strLongitude = null;
					}

					// The create request is sent only when both coordinates are set and neither is
					// exactly "0.0". Otherwise nothing is sent and the invalid-location dialog shows.
					if (strLatitude != null && !strLatitude.equals("0.0") && strLongitude != null && !strLongitude.equals("0.0")) {
						
						callCreateLocationService();
						
					} else {
						GeneralUtils.showAlertDialog(LocationsAddActivity.this, null, getString(R.string.location_not_valid), getString(R.string.dismiss));
					}

				}

				break;
			}
		}
	};

	/**
	 * Handles a single device fix: updates are removed first so no further fixes arrive, and a
	 * null location only shows the not-found toast.
	 */
	private SoldafenLocationFinder.LocationResultListener locationResultListener = new SoldafenLocationFinder.LocationResultListener() {

		@Override
		public void gotLocation(Location location) {
			if (mLocationFinder != null) {
				mLocationFinder.removeUpdates();
			}

			if (location != null) {

				strLatitude = Double.toString(location.getLatitude());
				strLongitude = Double.toString(location.getLongitude());

				AndroidLog.e(TAG, "strLatitude:-----> " + strLatitude);
				AndroidLog.e(TAG, "strLongitude:----->" + strLongitude);

				// GeoPoint takes integer microdegrees. For example, latitude 45.5 becomes
				// 45500000, and the int cast truncates any fraction below a microdegree.
				GeoPoint gp = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));

				// The what code AUTO_LOCATE_ID must match the case in mHandler that fills the address fields
				// from the reverse-geocoded Address.
				AsyncReverseGeocode reverseGeocodeTask = new AsyncReverseGeocode(LocationsAddActivity.this, mHandler, ConstantCodes.AUTO_LOCATE_ID);
				reverseGeocodeTask.execute(gp);

				// Writing the fix into the coordinate fields means a later Save sees text other
				// than "0.0" and sends these values directly instead of geocoding.
				edtTxtAddLocationLatitude.setText(strLatitude, TextView.BufferType.EDITABLE);
				edtTxtAddLocationongitude.setText(strLongitude);
			} else {

				toast.setText(R.string.could_not_found_location);
				toast.show();
			}

		}
	};
}
