package com.zaltador.agweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

import com.zaltador.agweather.alerts.activity.AlertDetailActivity;
import com.zaltador.agweather.alerts.activity.AlertsActivity;
import com.zaltador.agweather.alerts.helper.AlertsHelper;
import com.zaltador.agweather.alerts.receiver.AlarmReceiver;
import com.zaltador.agweather.alerts.service.AlertsCollectorService;
import com.zaltador.agweather.home.activity.HomeScreenActivity;
import com.zaltador.agweather.location.roaming.RoamingLocation;

import weatherservice.Alerts;
import weatherservice.Locations;

@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

	@After
	public void drain() {
		Host.drain();
	}

	@Before
	public void setUp() throws Exception {
		Host.boot();
		// The unread count and the read-state cache live for the process: start as a new one.
		AlertsHelper.setUnreadAlerts(0);
		AlertsHelper.resetCacheAlertJsonArray();
	}

	@Test
	public void notAllowAsksAgainAfterThreeSecondsAndAllowStartsTheAlertsAlarm() {
		HomeScreenActivity home = StartTest.launch();
		disclaimer(home, R.string.soldafen_disclaimer_text).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.soldafen_disclaimer_not_allow_text), shadowOf(notice).getMessage());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertTrue(notice.isShowing());
		assertNull(alertsAlarm());

		allow(home);
		ScheduledAlarm alarm = alertsAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
		assertEquals(300000, alarm.interval);
	}

	@Test
	public void pollingCountsTheUnreadAlertsOfTheUsersPlacesOnHome() throws Exception {
		HomeScreenActivity home = allow(StartTest.launch());
		roam(41.20, -96.10);
		Alerts.issue(41.25, -96.05, "Severe Thunderstorm Warning", "Storms until 6 PM.");
		Alerts.issue(41.22, -96.12, "Fcst Frost", "Frost tonight.");
		Alerts.issue(43.00, -96.10, "Fcst Frost", "Frost far away.");

		poll();
		Host.until(() -> "2".equals(counter(home).getText().toString()));
		assertEquals(View.VISIBLE, counter(home).getVisibility());

		// A token the service no longer takes: the poll signs in again and counts the new alert too.
		((AgweatherApplication) home.getApplication()).setToken("stale");
		Alerts.issue(41.18, -96.08, "Obs Hail", "Hail reported.");
		poll();
		Host.until(() -> "3".equals(counter(home).getText().toString()));
	}

	@Test
	public void theListShowsTheAlertsAndATapOpensOneAndMarksItRead() throws Exception {
		HomeScreenActivity home = allow(StartTest.launch());
		roam(38.60, -90.20);
		Alerts.issue(38.62, -90.18, "Fcst Heavy Rain", "Heavy rain tonight.");
		Alerts.issue(38.58, -90.22, "Fcst Frost", "Frost at dawn.");
		poll();
		Host.until(() -> "2".equals(counter(home).getText().toString()));

		home.findViewById(R.id.btnHomeAlerts).performClick();
		AlertsActivity alerts = Host.next(AlertsActivity.class);
		ListView list = (ListView) alerts.findViewById(R.id.alertList);
		Host.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.imgAlert).getVisibility());
		assertEquals(Locations.ROAMING_NAME, text(row, R.id.txtLocationName));
		assertTrue(text(row, R.id.txtIssueDateTime).startsWith("Issued Today at "));
		assertEquals("Heavy rain tonight.", text(row, R.id.txtMessage));

		shadowOf(list).performItemClick(1);
		View detail = Host.next(AlertDetailActivity.class).getWindow().getDecorView();
		assertEquals(Locations.ROAMING_NAME, text(detail, R.id.txtAlertTitle));
		assertEquals(text(row, R.id.txtIssueDateTime), text(detail, R.id.txtIssueDateTime));
		assertEquals("Heavy rain tonight.", text(detail, R.id.txtMessage));
		assertEquals(View.INVISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.imgAlert).getVisibility());

		poll();
		Host.until(() -> "1".equals(counter(home).getText().toString()));
	}

	@Test
	public void stopCancelsTheAlarmThatHomeStarted() {
		HomeScreenActivity home = allow(StartTest.launch());
		assertNotNull(alertsAlarm());
		((AgweatherApplication) home.getApplication()).stopAlertsAlarmManager();
		assertNull(alertsAlarm());
	}

	private static AlertDialog disclaimer(Context context, int message) {
		Host.until(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && dialog.isShowing()
					&& context.getString(message).equals(String.valueOf(shadowOf(dialog).getMessage()));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static HomeScreenActivity allow(HomeScreenActivity home) {
		disclaimer(home, R.string.soldafen_disclaimer_text).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	/** The phone reports its position, as the roaming poller does. */
	private static void roam(double lat, double lon) {
		Location location = new Location("gps");
		location.setLatitude(lat);
		location.setLongitude(lon);
		new RoamingLocation(location, RuntimeEnvironment.getApplication()).updateRoamingLocation();
	}

	/** Fires the next alarm as Android would and runs the service that its receiver starts. */
	private static void poll() throws Exception {
		ScheduledAlarm alarm = shadowOf(alarmManager()).peekNextScheduledAlarm();
		assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		alarm.operation.send();
		Intent[] started = new Intent[1];
		Host.until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
				&& started[0].getComponent() != null
				&& AlertsCollectorService.class.getName().equals(started[0].getComponent().getClassName()));
		Robolectric.buildService(AlertsCollectorService.class, started[0]).create().startCommand(0, 1);
	}

	private static ScheduledAlarm alertsAlarm() {
		for (ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
			if (AlarmReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
				return alarm;
			}
		}
		return null;
	}

	private static AlarmManager alarmManager() {
		return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
	}

	private static TextView counter(HomeScreenActivity home) {
		return (TextView) home.findViewById(R.id.btnAlertsCounter);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
