/*
 * Shows a short hourly and daily weather forecast for one location, and lets the user change that
 * location by typing a place name, by auto-locating the device, or by opening the saved-locations
 * screen. On each resume it reads the location stored on the application object; if none is stored
 * it asks the location finder for a fix, reverse-geocodes it through mHandler, stores the result
 * and then requests forecasts. A name search takes the same route through AsyncGeocode and
 * mHandler. callForecastService sends one hourly and one daily GET request built from the latitude
 * and longitude fields and the saved unit preference. onTaskComplete parses each reply by task
 * name into a list that fills a fixed grid of six hourly and four daily slots.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.zaltador.agweather.forecast.bean.DailyForecastBean;
import com.zaltador.agweather.forecast.bean.HourlyForecastBean;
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

/**
 * Shows the hourly and daily forecast summary for the selected location.
 */
public class ForecastActivity extends Activity implements
        AsyncTaskCompleteListener<ServiceResponse> {

    /**
     * Log tag used for every AndroidLog call in this activity, including the stack trace logged
     * when reading geocoded coordinates fails.
     */
    private static final String TAG = "ForecastActivity";

    /**
     * Outer containers whose visibility is toggled by the load methods: VISIBLE when their list
     * has entries, INVISIBLE otherwise.
     */
    private LinearLayout linHourlyForecastLayout = null;
    private LinearLayout linDailyForecastLayout = null;
    /**
     * Inner tappable areas that open the full hourly and daily screens; buttonClickListener tells
     * them apart from the other views by reference.
     */
    private LinearLayout hourlyForecastLayout = null;
    private LinearLayout dailyForecastLayout = null;

    /**
     * Parsed forecast entries, replaced wholesale in onTaskComplete and read only by the two load
     * methods; null means there is nothing to show.
     */
    private ArrayList<HourlyForecastBean> hourlyForecastList = null;
    private ArrayList<DailyForecastBean> dailyForecastList = null;
    private EditText etxt_search_location = null;
    private ImageButton imgBtn_bookmark_location = null;
    private ImageButton btnAutoLocate = null;
    private ImageButton imgBtnBrandLogo = null;
    /**
     * Task names handed to ServiceAsyncTask, filled in onCreate in the same order as the request
     * array in callForecastService (hourly first, then daily); they are the same strings
     * onTaskComplete compares the task name against.
     */
    private String[] method = new String[2];

    /**
     * Created in onCreate; used by the auto-locate button and by onResume when no location is
     * stored yet.
     */
    private SoldafenLocationFinder mLocationFinder = null;
    /**
     * Coordinates as decimal strings, sent as the lat and lon parameters of both forecast
     * requests; set from the stored location in onResume, from a device fix in gotLocation, or
     * from a geocoded address in mHandler.
     */
    private String latitude = null;
    private String longitude = null;
    private String appVersion = null;
    private Toast toast = null;
    /**
     * Last location read from the application object in onResume; its null state decides whether
     * onResume loads forecasts directly or starts auto-location.
     */
    private LocationUtils locationUtils = null;

    /**
     * Application object that holds the current location across screens; mHandler writes to it and
     * onResume reads from it.
     */
    private AgweatherApplication app = null;

    /**
     * Private settings store opened in onCreate; both request builders read the "UNIT" entry from
     * it.
     */
    private SharedPreferences mPreferences = null;

    private OnClickListener bookIconClickListner = new OnClickListener() {

        @Override
        public void onClick(View v) {

            // Closes the keyboard before leaving for the saved-locations screen, so it is not left
            // open over the next activity.
            GeneralUtils.hideSoftKeyboard(etxt_search_location);
            Intent intent = new Intent(ForecastActivity.this,
                    LocationsListActivity.class);
            startActivity(intent);
        }
    };

    /**
     * This method calls different methods based on the click events of
     * different buttons.
     **/

    private OnClickListener buttonClickListener = new OnClickListener() {

        // Views are matched by identity against fields assigned in onCreate, so this listener
        // works only after onCreate has stored those views and attached the listener to them.
        @Override
        public void onClick(View v) {

            // Auto-locate: the result comes back through locationResultListener, not here.
            if (v == btnAutoLocate) {
                GeneralUtils.hideSoftKeyboard(etxt_search_location);
                // Starts a location request; gotLocation stops updates once a fix or a null result
                // arrives.
                mLocationFinder.getLocation(locationResultListener);
            } else if (v == hourlyForecastLayout) {
                Intent intent = new Intent(ForecastActivity.this,
                        HourlyForecastActivity.class);
                startActivity(intent);
            } else if (v == dailyForecastLayout) {
                Intent intent = new Intent(ForecastActivity.this,
                        DailyForecastActivity.class);
                startActivity(intent);

            } else if (v == imgBtnBrandLogo) {
                GeneralUtils.goToHome(ForecastActivity.this);

            }

        }
    };

    /**
     * Starts the search by name when the search action or the enter key is
     * triggered in the search box.
     **/

    private OnEditorActionListener editorActionListener = new OnEditorActionListener() {

        // The search box is set to IME_ACTION_SEARCH in onCreate, so the soft keyboard's search
        // key arrives here; a hardware Enter key arrives through the second branch. Returning true
        // marks the action as consumed, while false lets the default handling run.
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Both branches lead to invokeSearchByName, which itself skips blank input.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                if (etxt_search_location.getText().toString() != null) {
                    invokeSearchByName();
                    return true;
                }

            } else if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                if (etxt_search_location.getText().toString() != null) {
                    invokeSearchByName();
                    return true;
                }

            }
            // Any other editor action, such as Enter key events with a null event, is left to the
            // default handling.
            return false;
        }
    };

    /**
     * Handles the geocoding results by message ID. AUTO_LOCATE_ID carries the address
     * found for the user's current location, GEOCODE carries the address found
     * for the name entered by the user in the search box.
     **/

    private Handler mHandler = new Handler() {

        // The Handler is built with no looper while the activity is being constructed, so it is
        // bound to the main thread and may touch views such as the search box directly.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LocationUtils utils;
            // Stays empty when auto-location gives no address, which clears the search box at the
            // end of that case.
            String addressString = "";

            switch (msg.what) {
                case ConstantCodes.AUTO_LOCATE_ID:

                    // msg.obj is the address found by AsyncReverseGeocode; null means no address
                    // matched the device position.
                    Address address = (Address) msg.obj;
                    String address_string = "";
                    if (address != null) {

                        // Builds one display string that is used as the stored address, the
                        // location name and the search box text.
                        address_string = LocationUtils.getAddressString(address);

                        utils = new LocationUtils();
                        utils.setAddress(address_string);
                        utils.setLocationChanged(true);
                        utils.setLocationName(address_string);
                        utils.setLatitude(Double.toString(address.getLatitude()));
                        utils.setLongitude(Double.toString(address.getLongitude()));

                        // Storing the location on the application object makes later onResume
                        // calls reuse it instead of locating the device again;
                        // setLocationChanged(true) flags it as newly chosen.
                        app.setLocationUtils(utils);

                        // latitude and longitude were already set in gotLocation from the raw
                        // device fix, so the request uses those values rather than the address
                        // coordinates.
                        callForecastService();
                        addressString = address_string;

                    } else {

                            // Without an address the forecast is still loaded for the coordinates
                            // from gotLocation, but nothing is stored on the application, so the
                            // next onResume will try to auto-locate again.
                            callForecastService();
                    }

                    // Runs in both branches: shows the found address, or empties the box when none
                    // was found.
                    etxt_search_location.setText(addressString);

                    break;

                case ConstantCodes.GEOCODE:

                    String s = "";
                    // msg.obj is the address AsyncGeocode found for the typed name, or null when
                    // the name matched nothing.
                    address = (Address) msg.obj;

                    if (address != null) {

                        s = LocationUtils.getAddressString(address);

                        utils = new LocationUtils();
                        utils.setAddress(s);
                        utils.setLocationChanged(true);
                        utils.setLocationName(s);
                        utils.setLatitude(Double.toString(address.getLatitude()));
                        utils.setLongitude(Double.toString(address.getLongitude()));

                        // Same storage as the auto-locate case, so later resumes and other screens
                        // see the searched place as the current location.
                        app.setLocationUtils(utils);

                        try {
                            // Unlike auto-location, the request coordinates come from the geocoded
                            // address itself. For example, a place at 51.05, -114.07 sends lat
                            // "51.05" and lon "-114.07".
                            latitude = Double.toString(address.getLatitude());
                            longitude = Double
                                    .toString(address.getLongitude());

                        } catch (IllegalStateException e) {
                            AndroidLog.e(TAG, e.getStackTrace().toString());
                        }

                        // Called only when an address was found, so a search that matches nothing
                        // makes no request and keeps the current forecast on screen.
                        callForecastService();

                    }

                    // A search with no match replaces the typed text with an empty string.
                    etxt_search_location.setText(s);

                    break;

                default:
                    break;
            }

        }
    };

    /**
     * LocationResult is a listener that will listen to the longitude and
     * latitiude of the user's current location. It removes updates from
     * mLocationFinder, and if a location was found creates a GeoPoint and
     * calls the AsyncReverseGeocode task passing a reference of mHandler and
     * the message ID AUTO_LOCATE_ID.
     **/

    private LocationResultListener locationResultListener = new LocationResultListener() {

        // Called by the location finder with a device fix, or with null when none could be found.
        @Override
        public void gotLocation(Location location) {

            // Stops further updates right away, so one request yields at most one reverse-geocode.
            if (mLocationFinder != null) {
                mLocationFinder.removeUpdates();
            }

            // The coordinates are kept as strings for the forecast request, even though reverse
            // geocoding may still fail afterwards.
            if (location != null) {
                latitude = Double.toString(location.getLatitude());
                longitude = Double.toString(location.getLongitude());
                // GeoPoint takes whole microdegrees: 43.6532 × 1E6 gives 43653200, and the int
                // cast truncates any fraction smaller than one microdegree.
                GeoPoint geopoint = new GeoPoint(
                        (int) (location.getLatitude() * 1E6),
                        (int) (location.getLongitude() * 1E6));
                // The message ID passed here must match the case label in mHandler that
                // handles the reverse-geocoded address.
                new AsyncReverseGeocode(ForecastActivity.this, mHandler,
                        ConstantCodes.AUTO_LOCATE_ID)
                        .execute(geopoint);
            } else {
                // Reuses the single Toast made in onCreate, changing its text instead of creating
                // a new one.
                toast.setText("Could not found location");
                toast.show();
            }
        }
    };

    /** This method will create request and call servics for fetching forecast */
    private void callForecastService() {
        // Both requests read latitude and longitude at this moment, so those fields must already
        // hold the wanted place before this call.
        APIRequest[] dataRequest = { getHourlyForecastRequest(),
                getDailyForecastRequest() };

        // Every call builds a new task and helper, so each location change sends a fresh pair of
        // requests; the results come back to onTaskComplete because this activity is passed in as
        // the listener.
        ServiceAsyncTask task = new ServiceAsyncTask(this, method,
                APIRequest.RequestMethod.GET);
        new ServiceCallHelper(this, this).callServiceAsyncTask(task,
                dataRequest, this);

    }

    /**
     * This method will set necessary params for forecast request
     **/

    private APIRequest getDailyForecastRequest() {
        // The two resource strings are the values the "UNIT" preference is compared against to
        // pick the country header.
        String apiStringUS = getString(R.string.englishUnit);
        String apiStringMetric = getString(R.string.metricsUnit);
        // Asks for four days, matching the four day slots that loadDailyForecastLayout fills.
        final String daysParam = "4";

        String selectedUnit = null;

        // With no preferences object selectedUnit stays null, so neither branch below adds lang or
        // cntry; when the "UNIT" entry is missing the English unit is assumed.
        if (mPreferences != null) {
            selectedUnit = mPreferences.getString("UNIT",
                    apiStringUS);
        }

        APIRequest mRequest = new APIRequest(getDailyForecastUrl());

        // Only the daily request carries the device time zone header.
        mRequest.addHeader("localTZ", DateUtils.getLocatTZ());

        // English unit sends cntry "us", metric sends cntry "ca"; comparison ignores case, and any
        // other stored value adds neither header.
        if (selectedUnit != null && selectedUnit.equalsIgnoreCase(apiStringUS)) {
            mRequest.addHeader("lang", "en");
            mRequest.addHeader("cntry", "us");

        } else if (selectedUnit != null
                && selectedUnit.equalsIgnoreCase(apiStringMetric)) {
            mRequest.addHeader("lang", "en");
            mRequest.addHeader("cntry", "ca");
        }

        // latitude and longitude are added exactly as stored, including when they are still null.
        mRequest.addParam("lat", latitude);
        mRequest.addParam("lon", longitude);
        mRequest.addParam("days", daysParam);

        return mRequest;
    }

    /**
     * Fixed endpoint; only the path segment differs from the hourly URL.
     */
    private String getDailyForecastUrl() {

        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append("http://online.weather-service.example/online");
        strBuffer.append("/rest/weather/forecast/daily/display");
        return strBuffer.toString();
    }

    /**
     * This method will set necessary params for forecast request
     **/

    private APIRequest getHourlyForecastRequest() {
        // Same unit lookup as the daily request, but without the time zone header.
        String apiStringUS = getString(R.string.englishUnit);
        String apiStringMetric = getString(R.string.metricsUnit);
        // Asks for six hours, matching the six hour slots that loadHourlyForecastLayout fills.
        final String hoursParam = "6";

        // Starts from the English unit, so unlike the daily request, a missing preferences object
        // still sends lang "en" and cntry "us".
        String selectedUnit = apiStringUS;

        if (mPreferences != null) {
            selectedUnit = mPreferences.getString("UNIT",
                    apiStringUS);
        }

        APIRequest mRequest = new APIRequest(getHourlyForecastUrl());

        // For example, a stored "UNIT" equal to the metric string, in any letter case, gives cntry
        // "ca".
        if (selectedUnit != null && selectedUnit.equalsIgnoreCase(apiStringUS)) {
            mRequest.addHeader("lang", "en");
            mRequest.addHeader("cntry", "us");

        } else if (selectedUnit != null
                && selectedUnit.equalsIgnoreCase(apiStringMetric)) {
            mRequest.addHeader("lang", "en");
            mRequest.addHeader("cntry", "ca");

        }

        mRequest.addParam("lat", latitude);
        mRequest.addParam("lon", longitude);
        // The hours parameter is sent alongside the same lat and lon values the daily request
        // uses.
        mRequest.addParam("hours", hoursParam);

        return mRequest;
    }

    /**
     * Fixed endpoint; only the path segment differs from the daily URL.
     */
    private String getHourlyForecastUrl() {

        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append("http://online.weather-service.example/online");
        strBuffer.append("/rest/weather/forecast/hourly/display");
        return strBuffer.toString();
    }

    /**
     * Loads the daily forecast into its layout, or hides the daily forecast
     * layout when there is no daily forecast data.
     **/

    private void loadDailyForecastLayout() {

        // Views are looked up on every call; an empty or null list skips straight to hiding the
        // section.
        if (dailyForecastList != null && dailyForecastList.size() > 0) {

            // For first day forecast
            TextView txtFirstDay = (TextView) findViewById(R.id.txtFirstDay);
            // Each day slot has day label, low, high, precipitation chance and icon views with
            // fixed IDs in the forecast layout.
            TextView txtFirstLowTemp = (TextView) findViewById(R.id.txtFirstLowTemp);
            TextView txtFirstHighTemp = (TextView) findViewById(R.id.txtFirstHighTemp);
            TextView txtFirstPrecipChance = (TextView) findViewById(R.id.txtFirstPrecipChance);
            ImageView imgFirstWeatherCondition = (ImageView) findViewById(R.id.imgFirstWeatherCondition);

            // For Second day forecast
            TextView txtSecondDay = (TextView) findViewById(R.id.txtSecondDay);
            TextView txtSecondLowTemp = (TextView) findViewById(R.id.txtSecondLowTemp);
            TextView txtSecondHighTemp = (TextView) findViewById(R.id.txtSecondHighTemp);
            TextView txtSecondPrecipChance = (TextView) findViewById(R.id.txtSecondPrecipChance);
            ImageView imgSecondWeatherCondition = (ImageView) findViewById(R.id.imgSecondWeatherCondition);

            // For Third day forecast
            TextView txtThirdDay = (TextView) findViewById(R.id.txtThirdDay);
            TextView txtThirdLowTemp = (TextView) findViewById(R.id.txtThirdLowTemp);
            TextView txtThirdHighTemp = (TextView) findViewById(R.id.txtThirdHighTemp);
            TextView txtThirdPrecipChance = (TextView) findViewById(R.id.txtThirdPrecipChance);
            ImageView imgThirdWeatherCondition = (ImageView) findViewById(R.id.imgThirdWeatherCondition);

            // For fourth day forecast
            TextView txtFourthDay = (TextView) findViewById(R.id.txtFourthDay);
            TextView txtFourthLowTemp = (TextView) findViewById(R.id.txtFourthLowTemp);
            TextView txtFourthHighTemp = (TextView) findViewById(R.id.txtFourthHighTemp);
            TextView txtFourthPrecipChance = (TextView) findViewById(R.id.txtFourthPrecipChance);
            ImageView imgFourthWeatherCondition = (ImageView) findViewById(R.id.imgFourthWeatherCondition);

            // List index maps directly to slot: index 0 fills the first day and index 3 the
            // fourth. Entries past index 3 match no case and are skipped; with fewer than four
            // entries the remaining slots keep whatever text and image they already had.
            for (int x = 0; x < dailyForecastList.size(); x++) {

                switch (x) {
                    case 0:
                        txtFirstDay.setText(GeneralUtils
                                .getShortFormattedDay(dailyForecastList.get(x)
                                        .getValidDateTimeFormatted()));
                        txtFirstLowTemp.setText(GeneralUtils
                                .addDegreeAsUnit(dailyForecastList.get(x)
                                        .getLowTemp()));
                        txtFirstHighTemp.setText(GeneralUtils
                                .addDegreeAsUnit(dailyForecastList.get(x)
                                        .getHighTemp()));
                        txtFirstPrecipChance.setText(GeneralUtils
                                .getPrecipWithUnit(dailyForecastList.get(x)
                                        .getPrecipChance()));

                        // Daily icons use the 48 size suffix: an icon value of "x" loads
                        // "x_48.png" through GeneralUtils.decodeFile.
                        imgFirstWeatherCondition
                                .setImageBitmap(GeneralUtils.decodeFile(dailyForecastList
                                        .get(x).getIcon() + "_48.png"));
                        break;

                    case 1:
                        txtSecondDay.setText(GeneralUtils
                                .getShortFormattedDay(dailyForecastList.get(x)
                                        .getValidDateTimeFormatted()));
                        txtSecondLowTemp.setText(GeneralUtils
                                .addDegreeAsUnit(dailyForecastList.get(x)
                                        .getLowTemp()));
                        txtSecondHighTemp.setText(GeneralUtils
                                .addDegreeAsUnit(dailyForecastList.get(x)
                                        .getHighTemp()));
                        txtSecondPrecipChance.setText(GeneralUtils
                                .getPrecipWithUnit(dailyForecastList.get(x)
                                        .getPrecipChance()));

                        imgSecondWeatherCondition
                                .setImageBitmap(GeneralUtils.decodeFile(dailyForecastList
                                        .get(x).getIcon() + "_48.png"));

                        break;

                    case 2:
                        txtThirdDay.setText(GeneralUtils
                                .getShortFormattedDay(dailyForecastList.get(x)
                                        .getValidDateTimeFormatted()));
                        txtThirdLowTemp.setText(GeneralUtils
                                .addDegreeAsUnit(dailyForecastList.get(x)
                                        .getLowTemp()));
                        txtThirdHighTemp.setText(GeneralUtils
                                .addDegreeAsUnit(dailyForecastList.get(x)
                                        .getHighTemp()));
                        txtThirdPrecipChance.setText(GeneralUtils
                                .getPrecipWithUnit(dailyForecastList.get(x)
                                        .getPrecipChance()));

                        imgThirdWeatherCondition
                                .setImageBitmap(GeneralUtils.decodeFile(dailyForecastList
                                        .get(x).getIcon() + "_48.png"));
                        break;

                    case 3:
                        txtFourthDay.setText(GeneralUtils
                                .getShortFormattedDay(dailyForecastList.get(x)
                                        .getValidDateTimeFormatted()));
                        txtFourthLowTemp.setText(GeneralUtils
                                .addDegreeAsUnit(dailyForecastList.get(x)
                                        .getLowTemp()));
                        txtFourthHighTemp.setText(GeneralUtils
                                .addDegreeAsUnit(dailyForecastList.get(x)
                                        .getHighTemp()));
                        txtFourthPrecipChance.setText(GeneralUtils
                                .getPrecipWithUnit(dailyForecastList.get(x)
                                        .getPrecipChance()));

                        imgFourthWeatherCondition
                                .setImageBitmap(GeneralUtils.decodeFile(dailyForecastList
                                        .get(x).getIcon() + "_48.png"));

                        break;
                }// switch
            }// for

            // Shown only after the slots are filled.
            linDailyForecastLayout.setVisibility(View.VISIBLE);

        } else {

            // INVISIBLE hides the section but keeps its space in the layout, so the rest of the
            // screen does not shift.
            linDailyForecastLayout.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Loads the hourly forecast into its layout, or hides the hourly forecast
     * layout when there is no hourly forecast data.
     **/

    private void loadHourlyForecastLayout() {

        // Same approach as the daily layout, but with six slots and no low temperature.
        if (hourlyForecastList != null && hourlyForecastList.size() > 0) {

            // For First Hour forecast
            TextView txtFirstTime = (TextView) findViewById(R.id.txtFirstTime);
            ImageView imgFirstWeather = (ImageView) findViewById(R.id.imgFirstWeather);
            TextView txtFirstTemperature = (TextView) findViewById(R.id.txtFirstTemperature);
            TextView txtFirstPrecip = (TextView) findViewById(R.id.txtFirstPrecip);

            // For Second Hour forecast
            TextView txtSecondTime = (TextView) findViewById(R.id.txtSecondTime);
            ImageView imgSecondWeather = (ImageView) findViewById(R.id.imgSecondWeather);
            TextView txtSecondTemperature = (TextView) findViewById(R.id.txtSecondTemperature);
            TextView txtSecondPrecip = (TextView) findViewById(R.id.txtSecondPrecip);

            // For Third Hour forecast
            TextView txtThirdTime = (TextView) findViewById(R.id.txtThirdTime);
            ImageView imgThirdWeather = (ImageView) findViewById(R.id.imgThirdWeather);
            TextView txtThirdTemperature = (TextView) findViewById(R.id.txtThirdTemperature);
            TextView txtThirdPrecip = (TextView) findViewById(R.id.txtThirdPrecip);

            // For Fourth Hour forecast
            TextView txtFourthTime = (TextView) findViewById(R.id.txtFourthTime);
            ImageView imgFourthWeather = (ImageView) findViewById(R.id.imgFourthWeather);
            TextView txtFourthTemperature = (TextView) findViewById(R.id.txtFourthTemperature);
            TextView txtFourthPrecip = (TextView) findViewById(R.id.txtFourthPrecip);

            // For Fifth Hour forecast
            TextView txtFifthTime = (TextView) findViewById(R.id.txtFifthTime);
            ImageView imgFifthWeather = (ImageView) findViewById(R.id.imgFifthWeather);
            TextView txtFifthTemperature = (TextView) findViewById(R.id.txtFifthTemperature);
            TextView txtFifthPrecip = (TextView) findViewById(R.id.txtFifthPrecip);

            // For Sixth Hour forecast
            TextView txtSixthTime = (TextView) findViewById(R.id.txtSixthTime);
            ImageView imgSixthWeather = (ImageView) findViewById(R.id.imgSixthWeather);
            TextView txtSixthTemperature = (TextView) findViewById(R.id.txtSixthTemperature);
            TextView txtSixthPrecip = (TextView) findViewById(R.id.txtSixthPrecip);

            // Index 0 to 5 map to the six hour slots; later entries are ignored, and unused slots
            // keep their earlier contents.
            for (int x = 0; x < hourlyForecastList.size(); x++) {

                switch (x) {
                    case 0:
                        txtFirstTime
                                .setText(GeneralUtils
                                        .getFormattedTime(hourlyForecastList
                                                .get(x)
                                                .getValidDateTimeFormatted()));
                        // Hourly icons use the 32 size suffix, so icon "x" loads "x_32.png".
                        imgFirstWeather
                                .setImageBitmap(GeneralUtils.decodeFile(hourlyForecastList
                                        .get(x).getIcon() + "_32.png"));
                        // The single hourly temperature comes from the entry's high temperature.
                        txtFirstTemperature.setText(GeneralUtils
                                .addDegreeAsUnit(hourlyForecastList.get(x)
                                        .getHighTemp()));
                        txtFirstPrecip.setText(GeneralUtils
                                .getPrecipWithUnit(hourlyForecastList.get(x)
                                        .getPrecipChance()));
                        break;

                    case 1:
                        txtSecondTime
                                .setText(GeneralUtils
                                        .getFormattedTime(hourlyForecastList
                                                .get(x)
                                                .getValidDateTimeFormatted()));
                        imgSecondWeather
                                .setImageBitmap(GeneralUtils.decodeFile(hourlyForecastList
                                        .get(x).getIcon() + "_32.png"));
                        txtSecondTemperature.setText(GeneralUtils
                                .addDegreeAsUnit(hourlyForecastList.get(x)
                                        .getHighTemp()));
                        txtSecondPrecip.setText(GeneralUtils
                                .getPrecipWithUnit(hourlyForecastList.get(x)
                                        .getPrecipChance()));
                        break;

                    case 2:
                        txtThirdTime
                                .setText(GeneralUtils
                                        .getFormattedTime(hourlyForecastList
                                                .get(x)
                                                .getValidDateTimeFormatted()));
                        imgThirdWeather
                                .setImageBitmap(GeneralUtils.decodeFile(hourlyForecastList
                                        .get(x).getIcon() + "_32.png"));
                        txtThirdTemperature.setText(GeneralUtils
                                .addDegreeAsUnit(hourlyForecastList.get(x)
                                        .getHighTemp()));
                        txtThirdPrecip.setText(GeneralUtils
                                .getPrecipWithUnit(hourlyForecastList.get(x)
                                        .getPrecipChance()));
                        break;

                    case 3:
                        txtFourthTime
                                .setText(GeneralUtils
                                        .getFormattedTime(hourlyForecastList
                                                .get(x)
                                                .getValidDateTimeFormatted()));
                        imgFourthWeather
                                .setImageBitmap(GeneralUtils.decodeFile(hourlyForecastList
                                        .get(x).getIcon() + "_32.png"));
                        txtFourthTemperature.setText(GeneralUtils
                                .addDegreeAsUnit(hourlyForecastList.get(x)
                                        .getHighTemp()));
                        txtFourthPrecip.setText(GeneralUtils
                                .getPrecipWithUnit(hourlyForecastList.get(x)
                                        .getPrecipChance()));
                        break;

                    case 4:
                        txtFifthTime
                                .setText(GeneralUtils
                                        .getFormattedTime(hourlyForecastList
                                                .get(x)
                                                .getValidDateTimeFormatted()));
                        imgFifthWeather
                                .setImageBitmap(GeneralUtils.decodeFile(hourlyForecastList
                                        .get(x).getIcon() + "_32.png"));
                        txtFifthTemperature.setText(GeneralUtils
                                .addDegreeAsUnit(hourlyForecastList.get(x)
                                        .getHighTemp()));
                        txtFifthPrecip.setText(GeneralUtils
                                .getPrecipWithUnit(hourlyForecastList.get(x)
                                        .getPrecipChance()));
                        break;

                    case 5:
                        txtSixthTime
                                .setText(GeneralUtils
                                        .getFormattedTime(hourlyForecastList
                                                .get(x)
                                                .getValidDateTimeFormatted()));
                        imgSixthWeather
                                .setImageBitmap(GeneralUtils.decodeFile(hourlyForecastList
                                        .get(x).getIcon() + "_32.png"));
                        txtSixthTemperature.setText(GeneralUtils
                                .addDegreeAsUnit(hourlyForecastList.get(x)
                                        .getHighTemp()));
                        txtSixthPrecip.setText(GeneralUtils
                                .getPrecipWithUnit(hourlyForecastList.get(x)
                                        .getPrecipChance()));
                        break;
                }// switch
            }// for

            // Shown only after the slots are filled; an empty or null list takes the INVISIBLE
            // branch, which keeps the layout space.
            linHourlyForecastLayout.setVisibility(View.VISIBLE);
        } else {
            linHourlyForecastLayout.setVisibility(View.INVISIBLE);

        }

    }

    /**
     * This method will search location by its name
     **/

    public void invokeSearchByName() {

        // Public so it can be called from outside the editor listener.
        String s = etxt_search_location.getText().toString();

        // Blank or whitespace-only text starts no lookup; otherwise the raw text, untrimmed, is
        // passed to AsyncGeocode.
        if (s != null && !s.trim().equals("")) {

            // The message ID must match the case label in mHandler. The geocoding runs off
            // the UI thread and posts its result back through the handler.
            new AsyncGeocode(this, mHandler,
                    ConstantCodes.GEOCODE,
                    s).execute();
        }

        // Runs even for blank input, so pressing search always closes the keyboard.
        GeneralUtils.hideSoftKeyboard(etxt_search_location);

    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The no-title feature must be requested before setContentView, or the framework rejects
        // it.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.forecast);
        // Must be set before onResume, which reads the stored location from it.
        app = (AgweatherApplication) AgweatherApplication.getAppContext();

        mLocationFinder = new SoldafenLocationFinder(this);
        // Created once with empty text; gotLocation only changes its text and shows it.
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

        btnAutoLocate = (ImageButton) findViewById(R.id.btn_auto_locate);

        imgBtnBrandLogo = (ImageButton) findViewById(R.id.imgBtnBrandLogo);

        btnAutoLocate.setOnClickListener(buttonClickListener);
        imgBtnBrandLogo.setOnClickListener(buttonClickListener);

        imgBtn_bookmark_location = (ImageButton) findViewById(R.id.imgBtn_bookmark_location);
        etxt_search_location = (EditText) findViewById(R.id.etxt_search_location);

        // Makes the soft keyboard show a search action, which editorActionListener handles.
        etxt_search_location.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        etxt_search_location.setOnEditorActionListener(editorActionListener);

        // These names must stay equal to the strings tested in onTaskComplete, or replies will not
        // reach either layout.
        method[0] = "hourlyForecast";
        method[1] = "dailyForecast";

        linHourlyForecastLayout = (LinearLayout) findViewById(R.id.linHourlyForecastLayout);
        linDailyForecastLayout = (LinearLayout) findViewById(R.id.linDailyForecastLayout);
        hourlyForecastLayout = (LinearLayout) findViewById(R.id.hourlyForecastLayout);
        dailyForecastLayout = (LinearLayout) findViewById(R.id.dailyForecastLayout);

        // The inner forecast areas share buttonClickListener with the auto-locate and logo
        // buttons.
        hourlyForecastLayout.setOnClickListener(buttonClickListener);
        dailyForecastLayout.setOnClickListener(buttonClickListener);

        // Opened here so both request builders find it set when onResume first loads forecasts.
        mPreferences = getSharedPreferences(
                "PREF_APP_SETTING", Context.MODE_PRIVATE);

        imgBtn_bookmark_location.setOnClickListener(bookIconClickListner);

        // Check for pro/standard version
        appVersion = Prefs.getAppVersion(AgweatherApplication
                .getAppContext());

        // The standard version hides the bookmark button; if no version is saved the button keeps
        // its visibility from the layout file.
        if (appVersion != null) {
            if (appVersion.equals(getString(R.string.standardVersion))) {
                imgBtn_bookmark_location.setVisibility(View.GONE);

            } else {
                imgBtn_bookmark_location.setVisibility(View.VISIBLE);

            }
        }
    }

    /** This method will load forecast information as per user's choose location */

    @Override
    protected void onResume() {
        // Runs after onCreate and again each time the user comes back, for example from the
        // saved-locations screen, so a location chosen there is loaded here.
        super.onResume();
        AndroidLog.d(TAG, "*** onResume method called ****");

        // app is set in onCreate, so this block normally always runs.
        if (app != null) {
            AndroidLog.d(TAG, "*** app not null ***");

            // Whatever mHandler or another screen last stored on the application decides which
            // place is shown.
            locationUtils = app.getLocationUtils();

            if (locationUtils != null) {
                AndroidLog.d(TAG,
                        "*** Loading forecast data as per new location ***");

                // The stored coordinates replace the fields before callForecastService reads them.
                latitude = locationUtils.getLatitude();
                longitude = locationUtils.getLongitude();
                etxt_search_location.setText(locationUtils.getLocationName());

                AndroidLog
                        .d(TAG, "Latitude in ForecastActivity ==> " + latitude);
                AndroidLog.d(TAG, "Longitude in ForecastActivity ==> "
                        + longitude);

                // A stored location means forecasts are refreshed on every resume without asking
                // for a device fix.
                callForecastService();
            } else {
                // With nothing stored, auto-location runs; if it finds an address, mHandler stores
                // it and the next resume takes the branch above.
                mLocationFinder.getLocation(locationResultListener);
            }

        }

        AndroidLog.d(TAG, "*** onResume method ended ****");

    }

    /**
     * Invoked after a service task is completed, with the task name. Parses
     * the response into the hourly or daily forecast list based on the task
     * name and then updates the matching forecast layout.
     * 
     **/

    @Override
    public void onTaskComplete(ServiceResponse result, String taskName) {
        // Replies with a null result or task name are ignored and leave the screen unchanged.
        if (result != null && taskName != null) {

            // The task name selects which list and layout the reply updates; the two replies are
            // handled separately and may arrive in either order.
            if (taskName.equals("hourlyForecast")) {

                // Success with a body: the body is taken as a string and parsed.
                if (result.getResponseExceptionType() == ResponseExceptionType.NONE) {
                    String data = (String) result.getData();

                    // A null body or the literal text "null" changes nothing, so the previous
                    // hourly forecast stays visible.
                    if (data != null && !data.equals("null")) {
                        AndroidLog.e(TAG, "Hourly Forecast Response ===> "
                                + data);
                        // The parsed list fully replaces the previous one before the layout is
                        // redrawn.
                        hourlyForecastList = Parser.parseHourlyForecast(data);
                        loadHourlyForecastLayout();
                    }

                } else if (result.getResponseExceptionType() == ResponseExceptionType.NO_DATA) {
                    // NO_DATA clears the list, so the layout call hides the hourly section; any
                    // other exception type leaves both list and screen as they were.
                    hourlyForecastList = null;
                    loadHourlyForecastLayout();
                }

            } else if (taskName.equals("dailyForecast")) {

                // Same handling as the hourly branch, applied to the daily list and layout.
                if (result.getResponseExceptionType() == ResponseExceptionType.NONE) {

                    String data = (String) result.getData();

                    if (data != null && !data.equals("null")) {

                        AndroidLog.e(TAG, "Daily Forecast Response ===> "
                                + data);
                        // Replaces the previous daily list before the four day slots are redrawn.
                        dailyForecastList = Parser.parseDailyForecast(data);
                        loadDailyForecastLayout();
                    }

                } else if (result.getResponseExceptionType() == ResponseExceptionType.NO_DATA) {
                    // NO_DATA hides the daily section; other failures keep the last daily forecast
                    // on screen.
                    dailyForecastList = null;
                    loadDailyForecastLayout();
                }

            }// else if

        }// result
    }
}
