/*
 * Drives the location features end to end under Robolectric, as a user would: each test launches
 * Home through StartTest, opens the dashboard, the saved-places list, the add screen or the
 * roaming poller, and acts on their views. Host supplies the device side, such as the network
 * switch, location fixes, alarms and dialogs, and Host.until waits for results that do not arrive
 * in the calling step. Checks read two places: the application's LocationUtils, which holds the
 * chosen place, and the service's own list of saved places, read with the stored auth token. The
 * private helpers at the end open screens, read list rows and make those checks.
 */
package com.zaltador.agweather;

import static com.zaltador.agweather.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.soldafen.library.APIRequest;
import com.soldafen.library.APIRequest.RequestMethod;
import com.zaltador.agweather.dashboard.activity.DashboardActivity;
import com.zaltador.agweather.home.activity.HomeScreenActivity;
import com.zaltador.agweather.home.activity.LoginScreenActivity;
import com.zaltador.agweather.location.RoamingAlertLocation;
import com.zaltador.agweather.location.activity.LocationsAddActivity;
import com.zaltador.agweather.location.activity.LocationsListActivity;
import com.zaltador.agweather.location.roaming.LocationPoller;
import com.zaltador.agweather.location.roaming.LocationPollerService;
import com.zaltador.agweather.utils.LocationUtils;
import com.zaltador.agweather.utils.Prefs;

import weatherservice.Accounts;
import weatherservice.WeatherService;

@RunWith(RobolectricTestRunner.class)
public class LocationsTest {

	@Rule
	public final TestRule host = Host.rule();

	@Test
	public void withLocationServicesOffTheDialogLeadsToSettingsAndATypedPlaceIsChosen() {
		// With the network provider off, opening the dashboard shows the location error dialog,
		// and its positive button must start the system location settings screen.
		Host.network(false);
		DashboardActivity dashboard = openDashboard();
		Host.dialog(dashboard.getString(R.string.strDialogLocationError)).getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		// A one-slot array lets the lambda keep the intent it finds, because a lambda can only
		// capture effectively final locals.
		Intent[] settings = new Intent[1];
		// Each getNextStartedActivity call removes the intent it returns, so the first non-null
		// result is kept rather than read a second time.
		Host.until(() -> (settings[0] = shadowOf(app()).getNextStartedActivity()) != null);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings[0].getAction());

		// An unknown place shows the not-found toast and leaves no place chosen, so the
		// application's LocationUtils stays null.
		search(dashboard, "Atlantis");
		Host.until(() -> dashboard.getString(R.string.could_not_found_location).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(app().getLocationUtils());

		// A known place creates LocationUtils, and the search box is then rewritten from the typed
		// text to the geocoder's short name.
		search(dashboard, "Salina, Kansas");
		Host.until(() -> app().getLocationUtils() != null);
		assertPlace("Salina, KS", "38.8403", "-97.6114");
		assertEquals("Salina, KS", text(dashboard, R.id.etxt_search_location));
	}

	@Test
	public void autoLocateTakesTheNetworkFixOrAfterTenSecondsTheLastKnownOne() {
		// The last known network location is set before the dashboard opens, so the first
		// automatic locate resolves it: 46.90,-96.80 gives the nearest named place, Fargo, ND, at
		// 46.8772,-96.7898.
		Host.network(true);
		Host.locations().setLastKnownLocation(LocationManager.NETWORK_PROVIDER, Host.location(46.90, -96.80));
		DashboardActivity dashboard = openDashboard();
		Host.until(() -> app().getLocationUtils() != null);
		assertPlace("Fargo, ND", "46.8772", "-96.7898");

		// The button asks for a fresh fix, and Host.fix delivers 42.05,-93.60. The wait is on the
		// name because LocationUtils is already non-null from the first locate, and the stored
		// coordinates are those of Ames, IA rather than those of the fix.
		dashboard.findViewById(R.id.btn_auto_locate).performClick();
		Host.fix(42.05, -93.60);
		Host.until(() -> "Ames, IA".equals(app().getLocationUtils().getLocationName()));
		assertPlace("Ames, IA", "42.0308", "-93.6319");
	}

	@Test
	public void theListComesOverTlsWithSavedPlacesAndTheRoamingRowAndATapLoadsOneOnTheCallingScreen() throws Exception {
		DashboardActivity dashboard = openDashboard();
		// Two saved places, plus a roaming location for device-1, make three rows.
		Host.savePlace("Home farm", 42.05, -93.60);
		Host.savePlace("North field", 46.90, -96.80);
		Prefs.setContactDeviceId(app(), "device-1");
		Host.roam(40.95, -98.30);

		// Pending work is drained before the switch, so only the requests made while opening the
		// list run with tlsOnly on.
		Host.drain();
		WeatherService.tlsOnly(true);
		ListView list;
		try {
			list = openList(dashboard);
		} finally {
			// The switch is static, so finally turns it off even if the list fails to open, and
			// later tests do not run TLS only.
			WeatherService.tlsOnly(false);
		}
		// Saved places come first in saved order, then the roaming row, which is labelled with the
		// account email and has no delete icon.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Home farm", rowText(list, 0));
		assertEquals(View.VISIBLE, deleteIcon(list, 1).getVisibility());
		assertEquals(Host.EMAIL, rowText(list, 2));
		assertEquals(View.GONE, deleteIcon(list, 2).getVisibility());

		// Tapping row 1, North field, makes the list finish with RESULT_OK. The app's place then
		// takes the stored coordinates as strings ("46.9" from 46.90), while the address is still
		// reverse geocoded to Fargo, ND.
		list.performItemClick(null, 1, 0);
		Activity listActivity = (Activity) list.getContext();
		Host.until(listActivity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(listActivity).getResultCode());
		assertPlace("North field", "46.9", "-96.8");
		assertEquals("Fargo, ND", app().getLocationUtils().getAddress());

		// The list's result is delivered to the dashboard by hand, and the dashboard then writes
		// the chosen place's name into its search box.
		shadowOf(dashboard).receiveResult(new Intent(dashboard, LocationsListActivity.class), Activity.RESULT_OK, null);
		assertEquals("North field", text(dashboard, R.id.etxt_search_location));
	}

	@Test
	public void standardHidesTheSavedLocationsButton() {
		HomeScreenActivity home = StartTest.launch();
		// The edition is set between launching Home and opening the dashboard, so the dashboard is
		// created under the standard version.
		Prefs.setAppVersion(app(), app().getString(R.string.standardVersion));
		DashboardActivity dashboard = openDashboard(home);
		assertEquals(View.GONE, dashboard.findViewById(R.id.imgBtn_bookmark_location).getVisibility());
	}

	@Test
	public void deleteAsksFirstRemovesTheConfirmedRowAndAddIsHiddenAtSixPlaces() throws Exception {
		DashboardActivity dashboard = openDashboard();
		// i / 10.0 keeps the division in doubles, giving latitudes 42.1 to 42.6; with integer
		// division every place would be at 42. Six places hide the add button as INVISIBLE.
		for (int i = 1; i <= 6; i++) {
			Host.savePlace("Field " + i, 42 + i / 10.0, -93.6);
		}
		ListView list = openList(dashboard);
		View add = ((Activity) list.getContext()).findViewById(R.id.imgBtnOrange_AddLocations);
		assertEquals(View.INVISIBLE, add.getVisibility());

		// The first prompt names the row (" Field 1?") and is declined, so nothing is removed.
		deleteIcon(list, 0).performClick();
		ShadowAlertDialog confirm = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(dashboard.getString(R.string.are_you_sure_to_delete_location) + " Field 1?", confirm.getMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		deleteIcon(list, 0).performClick();
		// Idling the main looper lets the second prompt appear before the latest-dialog lookup, so
		// the positive button belongs to this prompt and not the declined one.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The delete is sent; before its reply comes the user backs out of the wait, taps the next
		// row's icon and cancels that.
		shadowOf(Looper.getMainLooper()).runOneTask();
		// Cancelling the wait dialog must not drop the delete that was already sent, since the
		// list still ends at five rows below.
		ShadowDialog.getLatestDialog().cancel();
		// A prompt for Field 2, now shown in row 1, is declined, so a cancelled prompt during the
		// pending delete removes nothing more.
		deleteIcon(list, 1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Once the reply arrives, Field 2 leads the list, the add button shows again below six
		// places, and the service also holds five places.
		Host.until(() -> list.getAdapter().getCount() == 5);
		assertEquals("Field 2", rowText(list, 0));
		assertEquals(View.VISIBLE, add.getVisibility());
		assertEquals(5, saved().length());
	}

	@Test
	public void addByAddressGeocodesItAndTheListThenShowsIt() throws Exception {
		DashboardActivity dashboard = openDashboard();
		LocationsAddActivity add = openAdd(dashboard);
		// Only name, city and state are typed; saving geocodes them, and the service must hold
		// Ames, IA at 42.0308,-93.6319.
		type(add, R.id.edittext_enter_location_name, "Home farm");
		type(add, R.id.editText_addlocation_city, "Ames");
		type(add, R.id.editText_addlocation_state, "IA");
		add.findViewById(R.id.btnBlack_Location_rightside).performClick();
		// The add screen finishing marks the save as done, so the list opened next already
		// includes the new place.
		Host.until(add::isFinishing);

		ListView list = openList(dashboard);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Home farm", rowText(list, 0));
		assertSaved(0, "Home farm", 42.0308, -93.6319);
	}

	@Test
	public void addByLatitudeLongitudeNeedsANameAndAPlace() throws Exception {
		LocationsAddActivity add = openAdd(openDashboard());
		// Switches the form to entry by latitude and longitude.
		add.findViewById(R.id.btn_lat_long).performClick();
		// Latitude 95 is out of range, but the missing name is reported first, and nothing reaches
		// the service.
		type(add, R.id.editText_addlocation_latitude, "95");
		type(add, R.id.editText_addlocation_longitude, "-99.10");
		add.findViewById(R.id.btnBlack_Location_rightside).performClick();
		assertEquals(add.getString(R.string.must_enter_name),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(0, saved().length());

		// With a name given, the bad latitude now yields the not-valid message, and Host.saying
		// returns that dialog so it can be dismissed.
		type(add, R.id.edittext_enter_location_name, "West pivot");
		add.findViewById(R.id.btnBlack_Location_rightside).performClick();
		Host.saying(add.getString(R.string.location_not_valid)).dismiss();
		assertEquals(0, saved().length());

		// 40.70 is within range, so the place is saved with the typed coordinates unchanged.
		type(add, R.id.editText_addlocation_latitude, "40.70");
		add.findViewById(R.id.btnBlack_Location_rightside).performClick();
		Host.until(add::isFinishing);
		assertSaved(0, "West pivot", 40.70, -99.10);
	}

	@Test
	public void addByCurrentLocationFillsTheAddressFromTheFix() throws Exception {
		LocationsAddActivity add = openAdd(openDashboard());
		// The network is turned on only after the add screen opens, just before the
		// current-location request.
		Host.network(true);
		add.findViewById(R.id.btn_use_current_location).performClick();
		Host.fix(44.30, -96.79);
		// The wait is on the zip code, the field filled from the reverse-geocoded fix:
		// 44.30,-96.79 gives Brookings, SD, United States, 57006.
		Host.until(() -> text(add, R.id.editText_addlocation_zipcode).length() > 0);
		assertEquals("Brookings", text(add, R.id.editText_addlocation_city));
		assertEquals("SD", text(add, R.id.editText_addlocation_state));
		assertEquals("United States", text(add, R.id.editText_addlocation_country));
		assertEquals("57006", text(add, R.id.editText_addlocation_zipcode));

		type(add, R.id.edittext_enter_location_name, "Quarter 7");
		add.findViewById(R.id.btnBlack_Location_rightside).performClick();
		Host.until(add::isFinishing);
		// The saved coordinates are those of the fix itself, not those of the geocoded town.
		assertSaved(0, "Quarter 7", 44.30, -96.79);
	}

	@Test
	public void afterTheDisclaimerTheAlarmPollsTheFixAndTheServiceKeepsItPerDevice() {
		HomeScreenActivity home = StartTest.launch();
		// Accepting the disclaimer schedules the poller's repeating alarm as an elapsed-realtime
		// wakeup every 300000 ms, which is five minutes.
		Host.dialog(home.getString(R.string.soldafen_disclaimer)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.until(() -> Host.alarm(LocationPoller.class) != null);
		ScheduledAlarm alarm = Host.alarm(LocationPoller.class);
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
		assertEquals(300000, alarm.interval);
		Host.network(true);
		Prefs.setContactDeviceId(app(), "device-1");

		// The first poll stores a roaming id and the latitude "41.2". A second poll from the same
		// device keeps that id and only updates the latitude to "41.3".
		poll(41.20, -96.10);
		String first = Prefs.getRoamingAlertLocId(app());
		assertEquals("41.2", Prefs.getRoamingLat(app()));
		poll(41.30, -96.20);
		assertEquals(first, Prefs.getRoamingAlertLocId(app()));
		assertEquals("41.3", Prefs.getRoamingLat(app()));

		// A new device id makes the next poll store a different roaming id, so the service keeps
		// one roaming place per device.
		Prefs.setContactDeviceId(app(), "device-2");
		poll(41.30, -96.20);
		assertNotEquals(first, Prefs.getRoamingAlertLocId(app()));
	}

	/**
	 * Fires the poller's alarm as Android does (its receiver gets a copy of the alarm's intent, which
	 * it readdresses), runs the service the receiver starts and gives it a fix there.
	 */
	private static void poll(double lat, double lon) {
		// Clearing the id first makes the wait at the end see the value this poll writes, not the
		// one left by the previous poll.
		Prefs.setRoamingAlertLocId(app(), null);
		// Sending a copy leaves the scheduled alarm's own saved intent untouched for the next
		// poll.
		app().sendBroadcast(new Intent(shadowOf(Host.alarm(LocationPoller.class).operation).getSavedIntent()));
		// Host.started returns the intent that started the service; building the service from it
		// and calling create and startCommand runs it in the test.
		Robolectric.buildService(LocationPollerService.class, Host.started(LocationPollerService.class)).create()
				.startCommand(0, 1);
		Location fix = Host.location(lat, lon);
		fix.setAccuracy(100);
		// The shadow location manager hands this fix, carrying an accuracy of 100 metres, to the
		// listeners registered with it.
		Host.locations().simulateLocation(fix);
		Host.until(() -> Prefs.getRoamingAlertLocId(app()) != null);
	}

	private static DashboardActivity openDashboard() {
		return openDashboard(StartTest.launch());
	}

	private static DashboardActivity openDashboard(HomeScreenActivity home) {
		home.findViewById(R.id.btnHomeDashboard).performClick();
		return Host.next(DashboardActivity.class);
	}

	/** Opens the saved locations from the screen's bookmark button and waits for the list. */
	private static ListView openList(Activity screen) {
		screen.findViewById(R.id.imgBtn_bookmark_location).performClick();
		LocationsListActivity locations = Host.next(LocationsListActivity.class);
		View add = locations.findViewById(R.id.imgBtnOrange_AddLocations);
		// The add button leaves GONE only once the list has loaded, so this waits for the service
		// reply; at six places it becomes INVISIBLE, which still ends the wait.
		Host.until(() -> add.getVisibility() != View.GONE);
		return (ListView) locations.findViewById(R.id.listView_addLocations_Professional);
	}

	/**
	 * Goes through the list, where the add button lives, so the list has finished loading before
	 * the add screen opens.
	 */
	private static LocationsAddActivity openAdd(Activity screen) {
		((Activity) openList(screen).getContext()).findViewById(R.id.imgBtnOrange_AddLocations).performClick();
		return Host.next(LocationsAddActivity.class);
	}

	private static void search(DashboardActivity dashboard, String place) {
		EditText box = (EditText) dashboard.findViewById(R.id.etxt_search_location);
		box.setText(place);
		// Firing IME_ACTION_SEARCH on the box takes the same path as the keyboard's search key.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** The user's places as the service lists them. */
	private static JSONArray saved() throws Exception {
		// Reads the places the service stores directly with the saved auth token, so checks see
		// what was stored, not what the screens show.
		APIRequest request = new APIRequest("http://service.example/online/rest/common/locations");
		// The reply's data is taken as a string and parsed as a JSON array of place objects.
		return new JSONArray((String) request.execute(RequestMethod.GET, "Token", Prefs.getAuthToken(app())).getData());
	}

	private static void assertSaved(int index, String name, double lat, double lon) throws Exception {
		JSONObject place = saved().getJSONObject(index);
		assertEquals(name, place.getString("name"));
		// A tolerance of 1e-9 means the stored doubles must equal the values submitted, not a
		// rounded form of them.
		assertEquals(lat, place.getDouble("latitude"), 1e-9);
		assertEquals(lon, place.getDouble("longitude"), 1e-9);
	}

	private static void assertPlace(String name, String lat, String lon) {
		// LocationUtils keeps coordinates as strings, so they are compared as text; the place must
		// also be flagged as changed.
		LocationUtils place = app().getLocationUtils();
		assertEquals(name, place.getLocationName());
		assertEquals(lat, place.getLatitude());
		assertEquals(lon, place.getLongitude());
		assertTrue(place.isLocationChanged());
	}

	private static AgweatherApplication app() {
		return (AgweatherApplication) RuntimeEnvironment.getApplication();
	}

	private static String rowText(ListView list, int row) {
		// getView without a convertView builds a fresh row for that position, so a row can be read
		// without the list laying it out.
		return text(list.getAdapter().getView(row, null, list), R.id.txtView_row_data);
	}

	private static View deleteIcon(ListView list, int row) {
		return list.getAdapter().getView(row, null, list).findViewById(R.id.imgButton_delete_item_locations_professional);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * The older roaming path posts a fix from the best provider; for a companion whose password
	 * changed, once the token has expired, the post signs in once and ends.
	 */
	@Test
	public void theRoamingAlertPostEndsWhenTheTokenExpiredAndTheSignInFails() {
		// The companion signs in through the login screen, so the token held afterwards is the
		// companion's.
		Accounts.addCompanion("picker", "secret");
		shadowOf(StartTest.launch()).clickMenuItem(R.id.login);
		StartTest.logIn(Host.next(LoginScreenActivity.class), "picker", "secret");
		Host.next(HomeScreenActivity.class);
		Prefs.setContactDeviceId(app(), "device-3");
		// The first post runs with a valid token and stores a roaming id.
		roamingAlert(41.20, -96.10);
		Host.until(() -> Prefs.getRoamingAlertLocId(app()) != null);

		// Clearing the id, changing the password and expiring the tokens make the next post sign
		// in again, and that sign-in fails.
		Prefs.setRoamingAlertLocId(app(), null);
		Accounts.addCompanion("picker", "changed");
		Accounts.expireTokens();
		roamingAlert(41.30, -96.20);
		// Success here is a value staying absent, so everything pending is drained instead of
		// waiting on a condition, and the id must still be null afterwards.
		Host.drain();
		assertNull(Prefs.getRoamingAlertLocId(app()));
	}

	/** The older roaming path, started afresh, hears a fix there from its best provider, the GPS. */
	private static void roamingAlert(double lat, double lon) {
		RoamingAlertLocation roaming = new RoamingAlertLocation(app());
		// Asserted first, so a disabled provider fails here rather than as a missing update later.
		assertTrue(roaming.isProviderEnabled());
		roaming.requestForLocationUpdates();
		Location fix = Host.location(lat, lon);
		// The provider is set to GPS so that the fix reaches the listener requested on that
		// provider.
		fix.setProvider(LocationManager.GPS_PROVIDER);
		Host.locations().simulateLocation(fix);
	}
}
