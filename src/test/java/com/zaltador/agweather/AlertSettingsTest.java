/*
 * Drives the alert settings screens as a user would, starting from the home screen and using the
 * Host rule's helpers to wait for activities, dialogs and the weather service. Each screen test
 * follows the same cycle: open the screen, check the loaded values, change rows through tap, enter
 * or choose, and press the right-hand title button to save. It then reopens the screen and checks
 * that the change came back. The helpers idle the main looper around every click, so the dialogs
 * and validation a click triggers have run before a test asserts.
 */
package com.zaltador.agweather;

import static com.zaltador.agweather.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.zaltador.agweather.alerts.activity.AlertsActivity;
import com.zaltador.agweather.alerts.activity.AlertsSettingsPreferenceActivity;
import com.zaltador.agweather.alerts.activity.ForecastConditionsSettingsActivity;
import com.zaltador.agweather.alerts.activity.NWSBulletinPreferenceActivity;
import com.zaltador.agweather.alerts.activity.ObservedConditionsPreferenceActivity;
import com.zaltador.agweather.alerts.activity.PrecipTimerPreferenceActivity;
import com.zaltador.agweather.alerts.activity.ProWeatherAlertsPreferenceActivity;
import com.zaltador.agweather.alerts.activity.PushNotificationPreferenceActivity;
import com.zaltador.agweather.alerts.activity.StandardWeatherAlertsPreferenceActivity;
import com.zaltador.agweather.alerts.activity.WindmonitorPreferenceActivity;
import com.zaltador.agweather.home.activity.HomeScreenActivity;
import com.zaltador.agweather.location.activity.LocationsListActivity;
import com.zaltador.agweather.utils.Prefs;

import weatherservice.WeatherService;

@RunWith(RobolectricTestRunner.class)
public class AlertSettingsTest {

	@Rule
	public final TestRule host = Host.rule();

	@Test
	public void theSettingsIconLeadsToEachSettingsScreen() {
		AlertsSettingsPreferenceActivity settings = settings(null);
		int[] titles = { R.string.settings_precip_timer, R.string.settings_wind_monitor, R.string.settings_nws_bulletin,
				R.string.settings_push_notification };
		Class<?>[] screens = { PrecipTimerPreferenceActivity.class, WindmonitorPreferenceActivity.class,
				NWSBulletinPreferenceActivity.class, PushNotificationPreferenceActivity.class };
		// Each tap must start the screen at the same index. getNextStartedActivity consumes the
		// started intent, so each pass of the loop sees only its own.
		for (int i = 0; i < titles.length; i++) {
			tap(settings, titled(settings, titles[i]));
			assertEquals(screens[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void standardOffersTheRoamingPlaceOnlyAndShowsItsDialogWithoutOne() {
		AlertsSettingsPreferenceActivity settings = settings(RuntimeEnvironment.getApplication().getString(R.string.standardVersion));
		Preference alerts = settings.findPreference(settings.getString(R.string.key_weather_alerts));
		// Without a roaming place, the Standard edition shows the roaming alert message and starts
		// no activity.
		tap(settings, alerts);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(settings.getString(R.string.standard_roaming_alert_msg), shadowOf(dialog).getMessage());
		assertNull(shadowOf(settings).getNextStartedActivity());

		// Once a roaming place exists, the same tap opens the Professional alerts screen with the
		// roaming place's location id.
		Host.roam(41.6, -93.6);
		tap(settings, alerts);
		ProWeatherAlertsPreferenceActivity pro = Host.next(ProWeatherAlertsPreferenceActivity.class);
		assertEquals(Prefs.getRoamingAlertLocId(settings), pro.getIntent().getStringExtra("locationId"));
		// Waits until the latest dialog is gone, so the tap lands on the loaded screen.
		Host.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		tap(pro, pro.findPreference("StormAttribHail"));
		save(pro);
	}

	@Test
	public void professionalPicksASavedPlaceAndSavesItsAlertBoxes() throws Exception {
		AlertsSettingsPreferenceActivity settings = settings(null);
		Host.savePlace("North field", 42.03, -93.63);
		Host.savePlace("South field", 41.90, -93.60);
		ListView places = places(settings);
		ProWeatherAlertsPreferenceActivity pro = weatherAlerts(places, 0);
		String[] keys = { "StormAttribHail", pro.getString(R.string.key_storm_possible_tornado),
				pro.getString(R.string.key_precip_timer), pro.getString(R.string.key_hurricane_winds_2),
				pro.getString(R.string.key_nws_bulletin_warning_community), pro.getString(R.string.key_nwsbulletin_watch) };
		for (String key : keys) {
			// Every box starts unticked and is ticked once, so after the save all six should read
			// as checked.
			assertFalse(((CheckBoxPreference) pro.findPreference(key)).isChecked());
			tap(pro, pro.findPreference(key));
		}
		save(pro);

		// The other place has no alert rules: none of these boxes is ticked there.
		pro = weatherAlerts(places, 1);
		for (String key : keys) {
			assertFalse(key, ((CheckBoxPreference) pro.findPreference(key)).isChecked());
		}

		pro = weatherAlerts(places, 0);
		// Counting every checked box on the screen, not only the six, shows that saving ticked
		// nothing else: six keys must give a count of six.
		int checked = 0;
		ListAdapter rows = pro.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItem(i) instanceof CheckBoxPreference && ((CheckBoxPreference) rows.getItem(i)).isChecked()) {
				checked++;
			}
		}
		assertEquals(keys.length, checked);
		for (String key : keys) {
			assertTrue(key, ((CheckBoxPreference) pro.findPreference(key)).isChecked());
		}
	}

	@Test
	public void forecastAndObservedConditionsCheckTheirValuesAndTravelWithTheRuleSet() throws Exception {
		AlertsSettingsPreferenceActivity settings = settings(null);
		Host.savePlace("North field", 42.03, -93.63);
		ListView places = places(settings);
		ProWeatherAlertsPreferenceActivity pro = weatherAlerts(places, 0);

		ForecastConditionsSettingsActivity forecast = screen(pro, R.string.settings_forecast_conditions_title,
				ForecastConditionsSettingsActivity.class);
		// With rain ticked but its values left blank, Save shows the no-value dialog instead of
		// closing.
		tap(forecast, forecast.findPreference(forecast.getString(R.string.key_forecast_condition_settings_rain)));
		forecast.findViewById(R.id.btnBlack_Location_rightside).performClick();
		assertDialog(forecast, R.string.no_value_available, R.string.precip_chance_etner_num_msg);
		EditTextPreference chance = (EditTextPreference) forecast.findPreference(
				forecast.getString(R.string.key_forecast_condition_settings_rainvalue1));
		// A chance of 150 is refused with the precip-chance error; 70 is then accepted.
		enter(forecast, chance, "150");
		assertDialog(forecast, R.string.precip_chance_error, R.string.precip_chance_error_msg);
		enter(forecast, chance, "70");
		enter(forecast, (EditTextPreference) forecast.findPreference(
				forecast.getString(R.string.key_forecast_condition_settings_rainvalue2)), "1.5");
		choose(forecast, (ListPreference) forecast.findPreference(
				forecast.getString(R.string.key_forecast_condition_settings_rainleadtime)), "6");
		forecast.findViewById(R.id.btnBlack_Location_rightside).performClick();
		// The sub-screen closes on Save. The checks after reopening the Professional screen show
		// that these values stayed with that place's rule set.
		assertTrue(forecast.isFinishing());

		ObservedConditionsPreferenceActivity observed = screen(pro, R.string.settings_observed_conditions_title,
				ObservedConditionsPreferenceActivity.class);
		tap(observed, observed.findPreference(observed.getString(R.string.key_observed_conditions_fog)));
		tap(observed, observed.findPreference(observed.getString(R.string.key_observed_conditions_ceiling)));
		EditTextPreference ceiling = (EditTextPreference) observed.findPreference(
				observed.getString(R.string.key_observed_conditions_ceiling_value));
		enter(observed, ceiling, "50");
		// A ceiling of 50 is refused with the ceiling error, and 500 is then accepted.
		assertDialog(observed, R.string.ceiling_error, R.string.ceiling_error_msg);
		enter(observed, ceiling, "500");
		observed.findViewById(R.id.btnBlack_Location_rightside).performClick();
		assertTrue(observed.isFinishing());
		save(pro);

		// Reopening the first place must bring back the forecast and observed choices made above.
		pro = weatherAlerts(places, 0);
		forecast = screen(pro, R.string.settings_forecast_conditions_title, ForecastConditionsSettingsActivity.class);
		assertTrue(((CheckBoxPreference) forecast.findPreference(forecast.getString(R.string.key_forecast_condition_settings_rain))).isChecked());
		assertEquals("1.5", ((EditTextPreference) forecast.findPreference(
				forecast.getString(R.string.key_forecast_condition_settings_rainvalue2))).getText());
		assertEquals("6", ((ListPreference) forecast.findPreference(
				forecast.getString(R.string.key_forecast_condition_settings_rainleadtime))).getValue());
		observed = screen(pro, R.string.settings_observed_conditions_title, ObservedConditionsPreferenceActivity.class);
		assertTrue(((CheckBoxPreference) observed.findPreference(observed.getString(R.string.key_observed_conditions_fog))).isChecked());
		assertEquals("500", ((EditTextPreference) observed.findPreference(
				observed.getString(R.string.key_observed_conditions_ceiling_value))).getText());
	}

	@Test
	public void nwsBulletinsPostNewSettingsThenPutThem() {
		AlertsSettingsPreferenceActivity settings = settings(null);
		NWSBulletinPreferenceActivity nws = open(settings, R.string.settings_nws_bulletin, NWSBulletinPreferenceActivity.class);
		// The values when the screen first loads: warning ticked, watch unticked.
		assertTrue(box(nws, R.string.key_nwsbulletin_warning).isChecked());
		assertFalse(box(nws, R.string.key_nwsbulletin_watch).isChecked());
		tap(nws, box(nws, R.string.key_nwsbulletin_watch));
		save(nws);

		nws = open(settings, R.string.settings_nws_bulletin, NWSBulletinPreferenceActivity.class);
		assertTrue(box(nws, R.string.key_nwsbulletin_watch).isChecked());
		// The second round unticks warning, so the third load must show both changes while
		// advisory stays off.
		tap(nws, box(nws, R.string.key_nwsbulletin_warning));
		save(nws);

		nws = open(settings, R.string.settings_nws_bulletin, NWSBulletinPreferenceActivity.class);
		assertFalse(box(nws, R.string.key_nwsbulletin_warning).isChecked());
		assertTrue(box(nws, R.string.key_nwsbulletin_watch).isChecked());
		assertFalse(box(nws, R.string.key_nwsbulletin_advisory).isChecked());
	}

	@Test
	public void precipTimerPostsNewSettingsThenPutsThem() {
		AlertsSettingsPreferenceActivity settings = settings(null);
		PrecipTimerPreferenceActivity timer = open(settings, R.string.settings_precip_timer, PrecipTimerPreferenceActivity.class);
		// The lead time starts at 30. Changing it to 45 and the type to 2 must survive a reopen,
		// and a later change of rain/snow to 3 must leave 45 in place.
		assertEquals("30", list(timer, R.string.key_precip_lead_time).getValue());
		choose(timer, list(timer, R.string.key_precip_lead_time), "45");
		choose(timer, list(timer, R.string.key_precip_type), "2");
		save(timer);

		timer = open(settings, R.string.settings_precip_timer, PrecipTimerPreferenceActivity.class);
		assertEquals("45", list(timer, R.string.key_precip_lead_time).getValue());
		assertEquals("2", list(timer, R.string.key_precip_type).getValue());
		choose(timer, list(timer, R.string.key_precip_rain_snow), "3");
		save(timer);

		timer = open(settings, R.string.settings_precip_timer, PrecipTimerPreferenceActivity.class);
		assertEquals("3", list(timer, R.string.key_precip_rain_snow).getValue());
		assertEquals("45", list(timer, R.string.key_precip_lead_time).getValue());
	}

	@Test
	public void windMonitorRefusesSpeedsAbove999AndPostsThenPutsTheThreshold() {
		AlertsSettingsPreferenceActivity settings = settings(null);
		WindmonitorPreferenceActivity wind = open(settings, R.string.settings_wind_monitor, WindmonitorPreferenceActivity.class);
		EditTextPreference speed = (EditTextPreference) wind.findPreference(wind.getString(R.string.key_wind_speed));
		// The speed starts at 25. 1000 is refused with the wind monitor error, and 40 is then
		// accepted.
		assertEquals("25", speed.getText());
		enter(wind, speed, "1000");
		assertDialog(wind, R.string.wind_monitor_error, R.string.wind_monitor_error_msg);
		enter(wind, speed, "40");
		save(wind);

		// Reopening must show 40, and 35 replaces it on the next save.
		wind = open(settings, R.string.settings_wind_monitor, WindmonitorPreferenceActivity.class);
		speed = (EditTextPreference) wind.findPreference(wind.getString(R.string.key_wind_speed));
		assertEquals("40", speed.getText());
		enter(wind, speed, "35");
		save(wind);

		wind = open(settings, R.string.settings_wind_monitor, WindmonitorPreferenceActivity.class);
		assertEquals("35", ((EditTextPreference) wind.findPreference(wind.getString(R.string.key_wind_speed))).getText());
	}

	@Test
	public void windMonitorWhoseSettingsDidNotLoadAsksForASpeedAndPostsTheOneEntered() {
		AlertsSettingsPreferenceActivity settings = settings(null);
		// The outage is switched off in finally, so a failure here cannot leave it on for later
		// tests; drain runs while the outage is still on.
		WeatherService.outage(true);
		WindmonitorPreferenceActivity wind;
		try {
			wind = screen(settings, R.string.settings_wind_monitor, WindmonitorPreferenceActivity.class);
			Host.drain();
		} finally {
			WeatherService.outage(false);
		}
		shadowOf(Looper.getMainLooper()).idle();
		// Closes the dialog left by the load that did not succeed. Save with no speed must then
		// ask for one.
		ShadowDialog.getLatestDialog().dismiss();
		wind.findViewById(R.id.btnBlack_Location_rightside).performClick();
		assertDialog(wind, R.string.no_value_available, R.string.wind_monitor_etner_num_msg);
		enter(wind, (EditTextPreference) wind.findPreference(wind.getString(R.string.key_wind_speed)), "30");
		save(wind);

		wind = open(settings, R.string.settings_wind_monitor, WindmonitorPreferenceActivity.class);
		assertEquals("30", ((EditTextPreference) wind.findPreference(wind.getString(R.string.key_wind_speed))).getText());
	}

	@Test
	public void pushNotificationsReadTheStateAndSaveTheChange() {
		AlertsSettingsPreferenceActivity settings = settings(null);
		PushNotificationPreferenceActivity push = open(settings, R.string.settings_push_notification,
				PushNotificationPreferenceActivity.class);
		// Push notifications start off; ticking the box and saving must read back as on after a
		// reopen.
		assertFalse(box(push, R.string.key_push_notification).isChecked());
		tap(push, box(push, R.string.key_push_notification));
		save(push);

		push = open(settings, R.string.settings_push_notification, PushNotificationPreferenceActivity.class);
		assertTrue(box(push, R.string.key_push_notification).isChecked());
	}

	@Test
	public void standardWeatherAlertsOpensWithItsPreferences() {
		// Built directly instead of through the settings screen, and checked only for its title
		// and for having a preference screen.
		StandardWeatherAlertsPreferenceActivity standard = Robolectric.buildActivity(StandardWeatherAlertsPreferenceActivity.class)
				.setup().get();
		assertEquals("Alerts Settings", text(standard, R.id.txtTitle));
		assertNotNull(standard.getPreferenceScreen());
	}

	/** From the app's start: Home, Alerts, then the settings icon; version, when given, is the edition. */
	private static AlertsSettingsPreferenceActivity settings(String version) {
		// The version is set on the home screen before Alerts is opened, so the settings screen
		// sees that edition; with null, the edition StartTest.launch leaves is kept.
		HomeScreenActivity home = StartTest.launch();
		if (version != null) {
			Prefs.setAppVersion(home, version);
		}
		home.findViewById(R.id.btnHomeAlerts).performClick();
		// Host.next hands back the activity of the given type that the click started.
		Host.next(AlertsActivity.class).findViewById(R.id.imgBtnAlertSettings).performClick();
		return Host.next(AlertsSettingsPreferenceActivity.class);
	}

	/** Taps Weather alerts (Professional) and waits for the user's places. */
	private static ListView places(AlertsSettingsPreferenceActivity settings) {
		tap(settings, settings.findPreference(settings.getString(R.string.key_weather_alerts)));
		LocationsListActivity locations = Host.next(LocationsListActivity.class);
		ListView list = (ListView) locations.findViewById(R.id.listView_addLocations_Professional);
		// Waits until at least one saved place is listed before a row is clicked.
		Host.until(() -> list.getAdapter().getCount() > 0);
		return list;
	}

	/** Taps the place in that row and waits for its weather alerts to load. */
	private static ProWeatherAlertsPreferenceActivity weatherAlerts(ListView places, int row) {
		// The row index must already be in the adapter, which places waited for.
		shadowOf(places).performItemClick(row);
		ProWeatherAlertsPreferenceActivity pro = Host.next(ProWeatherAlertsPreferenceActivity.class);
		Host.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		return pro;
	}

	/**
	 * Unlike open, returns without waiting for dialogs to close, so the outage test can handle the
	 * error dialog itself.
	 */
	private static <T extends PreferenceActivity> T screen(PreferenceActivity from, int title, Class<T> type) {
		tap(from, titled(from, title));
		return Host.next(type);
	}

	/** Taps the settings entry with that title and waits for its screen to load. */
	private static <T extends PreferenceActivity> T open(AlertsSettingsPreferenceActivity settings, int title, Class<T> type) {
		T screen = screen(settings, title, type);
		Host.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		return screen;
	}

	/** Taps Save and waits for the screen to say so and close. */
	private static void save(PreferenceActivity screen) {
		screen.findViewById(R.id.btnBlack_Location_rightside).performClick();
		// The toast is read only after isFinishing turns true, so it is the one the save showed.
		Host.until(screen::isFinishing);
		assertEquals(screen.getString(R.string.settings_saved), ShadowToast.getTextOfLatestToast());
	}

	/** Taps a row of a preference screen, as a user does. */
	static void tap(PreferenceActivity screen, Preference preference) {
		// Idling first runs pending work so the adapter lists the current rows; idling afterwards
		// lets the click's handlers and dialogs run.
		shadowOf(Looper.getMainLooper()).idle();
		ListAdapter rows = screen.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			// Rows are matched by identity, not by key or title. A preference that is not among
			// the rows fails the test.
			if (rows.getItem(i) == preference) {
				screen.getListView().performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail("no row " + preference);
	}

	/** Types text into an edit-text preference's dialog and taps OK. */
	static void enter(PreferenceActivity screen, EditTextPreference preference, String text) {
		tap(screen, preference);
		// Sets the text in the dialog's EditText and presses its positive button, so the value
		// goes through the same OK path as a user's entry.
		preference.getEditText().setText(text);
		((AlertDialog) preference.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks the entry of that value in a list preference's dialog. */
	static void choose(PreferenceActivity screen, ListPreference preference, String value) {
		tap(screen, preference);
		// findIndexOfValue maps the value to its entry's position; a value not among the entries
		// gives -1.
		shadowOf(((AlertDialog) preference.getDialog()).getListView()).performItemClick(preference.findIndexOfValue(value));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void assertDialog(PreferenceActivity screen, int title, int message) {
		// Checks the message of the dialog Host.dialog gives for that title, then presses its
		// positive button so the dialog is closed before the test continues.
		AlertDialog dialog = Host.dialog(screen.getString(title));
		assertEquals(screen.getString(message), shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static Preference titled(PreferenceActivity screen, int title) {
		ListAdapter rows = screen.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			// Every row is cast to Preference and compared by its title text; the first match
			// wins.
			Preference row = (Preference) rows.getItem(i);
			if (screen.getString(title).equals(String.valueOf(row.getTitle()))) {
				return row;
			}
		}
		throw new AssertionError("no row " + screen.getString(title));
	}

	private static CheckBoxPreference box(PreferenceActivity screen, int key) {
		return (CheckBoxPreference) screen.findPreference(screen.getString(key));
	}

	private static ListPreference list(PreferenceActivity screen, int key) {
		return (ListPreference) screen.findPreference(screen.getString(key));
	}
}
