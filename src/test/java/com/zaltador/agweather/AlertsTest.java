/*
 * Exercises the alerts feature end to end on the Robolectric host: the disclaimer that gates the
 * alerts alarm, the repeating alarm and the collector service it starts, the unread counter on
 * Home, the alerts list and detail screens, and the list adapter's date text. Alerts are issued on
 * the fake weather service near a roaming place, then `poll` fires the scheduled alarm and runs
 * the service by hand. The unread count and read-state cache are process-wide statics, so `setUp`
 * clears them before each test. `allow` must run before any test that expects the alarm to exist.
 */
package com.zaltador.agweather;

import static com.zaltador.agweather.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.TimeZone;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

import com.zaltador.agweather.alerts.activity.AlertDetailActivity;
import com.zaltador.agweather.alerts.activity.AlertsActivity;
import com.zaltador.agweather.alerts.adapter.AlertsListAdapter;
import com.zaltador.agweather.alerts.bean.AlertBean;
import com.zaltador.agweather.alerts.helper.AlertsHelper;
import com.zaltador.agweather.alerts.receiver.AlarmReceiver;
import com.zaltador.agweather.alerts.service.AlertsCollectorService;
import com.zaltador.agweather.home.activity.HomeScreenActivity;
import com.zaltador.agweather.utils.DateUtils;

import weatherservice.Alerts;
import weatherservice.Locations;

@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

	@Rule
	public final TestRule host = Host.rule();

	@Before
	public void setUp() {
		// The unread count and the read-state cache live for the process: start as a new one.
		AlertsHelper.setUnreadAlerts(0);
		AlertsHelper.resetCacheAlertJsonArray();
	}

	@Test
	public void notAllowAsksAgainAfterThreeSecondsAndAllowStartsTheAlertsAlarm() {
		HomeScreenActivity home = StartTest.launch();
		// Declining the disclaimer shows a refusal notice; idling runs the click's posted work so
		// that the notice is the latest dialog when it is read.
		Host.saying(home.getString(R.string.soldafen_disclaimer_text)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.soldafen_disclaimer_not_allow_text), shadowOf(notice).getMessage());
		// 2900 ms of looper time is just under the three seconds after which the question returns,
		// so the notice must still be up and no alerts alarm may exist yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertTrue(notice.isShowing());
		assertNull(Host.alarm(AlarmReceiver.class));

		// `allow` waits until the disclaimer text shows again, so this step passes only once the
		// question has returned after the notice.
		allow(home);
		ScheduledAlarm alarm = Host.alarm(AlarmReceiver.class);
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
		// 300000 ms is a five-minute repeat on the elapsed-time clock that wakes the device.
		assertEquals(300000, alarm.interval);
	}

	@Test
	public void leavingHomeWhileTheRefusalShowsCancelsTheDisclaimersReturn() {
		// Started from the splash rather than through `StartTest` so that Home's controller is
		// held and can be taken through pause, stop and destroy.
		Robolectric.buildActivity(SplashScreenActivity.class).setup();
		ActivityController<HomeScreenActivity> home = Host.nextController(HomeScreenActivity.class);
		Host.saying(home.get().getString(R.string.soldafen_disclaimer_text)).getButton(DialogInterface.BUTTON_NEGATIVE)
				.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		home.get().finish();
		home.pause().stop().destroy();
		// Four seconds passes the three-second return, so if the notice is still the latest
		// dialog, no disclaimer was shown again for the Home that is gone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertSame(notice, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void pollingCountsTheUnreadAlertsOfTheUsersPlacesOnHome() throws Exception {
		HomeScreenActivity home = allow(StartTest.launch());
		// The roaming place is at 41.20, -96.10. Two alerts are issued close to it, and the third
		// is 1.8 degrees of latitude north, which the count of 2 expects to be left out.
		Host.roam(41.20, -96.10);
		Alerts.issue(41.25, -96.05, "Severe Thunderstorm Warning", "Storms until 6 PM.");
		Alerts.issue(41.22, -96.12, "Fcst Frost", "Frost tonight.");
		Alerts.issue(43.00, -96.10, "Fcst Frost", "Frost far away.");

		poll();
		// `until` keeps running the looper while the service's background work updates Home's
		// counter.
		Host.until(() -> "2".equals(counter(home).getText().toString()));
		assertEquals(View.VISIBLE, counter(home).getVisibility());

		// A new process has no token: the poll signs in again and counts the new alert too.
		((AgweatherApplication) home.getApplication()).setToken(null);
		Alerts.issue(41.18, -96.08, "Obs Hail", "Hail reported.");
		poll();
		Host.until(() -> "3".equals(counter(home).getText().toString()));
	}

	@Test
	public void theListShowsTheAlertsAndATapOpensOneAndMarksItRead() throws Exception {
		HomeScreenActivity home = allow(StartTest.launch());
		Host.roam(38.60, -90.20);
		// The HTML tags and entity in this message are expected stripped and decoded in both the
		// row and the detail.
		Alerts.issue(38.62, -90.18, "Fcst Heavy Rain", "Heavy rain <b>tonight</b> &amp; wind.");
		Alerts.issue(38.58, -90.22, "Fcst Frost", "Frost at dawn.");
		poll();
		Host.until(() -> "2".equals(counter(home).getText().toString()));

		home.findViewById(R.id.btnHomeAlerts).performClick();
		AlertsActivity alerts = Host.next(AlertsActivity.class);
		ListView list = (ListView) alerts.findViewById(R.id.alertList);
		Host.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Row 1 holds the heavy-rain alert; a visible `imgAlert` marks it as unread.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.imgAlert).getVisibility());
		assertEquals(Locations.ROAMING_NAME, text(row, R.id.txtLocationName));
		assertTrue(text(row, R.id.txtIssueDateTime).startsWith("Issued Today at "));
		assertEquals("Heavy rain tonight & wind.", text(row, R.id.txtMessage));

		shadowOf(list).performItemClick(1);
		View detail = Host.next(AlertDetailActivity.class).getWindow().getDecorView();
		assertEquals(Locations.ROAMING_NAME, text(detail, R.id.txtAlertTitle));
		assertEquals(text(row, R.id.txtIssueDateTime), text(detail, R.id.txtIssueDateTime));
		assertEquals("Heavy rain tonight & wind.", text(detail, R.id.txtMessage));
		// A freshly built view of the same row hides the mark, because opening the detail marked
		// this alert read.
		assertEquals(View.INVISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.imgAlert).getVisibility());

		// The next poll counts only the frost alert, which is still unread, so the counter drops
		// from 2 to 1.
		poll();
		Host.until(() -> "1".equals(counter(home).getText().toString()));
	}

	@Test
	public void aRowWithoutAnIssueTimeShowsNoneAfterARowWithOne() {
		AlertBean issued = new AlertBean();
		issued.setIssueDateTime("2020-06-01T12:00:00.000Z");
		issued.setMessage("Frost tonight.");
		AlertBean undated = new AlertBean();
		undated.setMessage("Hail reported.");
		ListView parent = new ListView(RuntimeEnvironment.getApplication());
		AlertsListAdapter adapter = new AlertsListAdapter(RuntimeEnvironment.getApplication(), R.layout.alertrow,
				Arrays.asList(issued, undated));
		View row = adapter.getView(0, null, parent);
		// A past date shows as "Issued on" with month/day/year, unlike the "Issued Today at" form
		// seen for a new alert.
		assertEquals("Issued on 06/01/2020", text(row, R.id.txtIssueDateTime));
		// The undated bean is given the dated row as its `convertView`, so its issue text must be
		// emptied rather than carried over from the row's first use.
		assertEquals("", text(adapter.getView(1, row, parent), R.id.txtIssueDateTime));
	}

	@Test
	public void stopCancelsTheAlarmThatHomeStarted() {
		HomeScreenActivity home = allow(StartTest.launch());
		assertNotNull(Host.alarm(AlarmReceiver.class));
		((AgweatherApplication) home.getApplication()).stopAlertsAlarmManager();
		assertNull(Host.alarm(AlarmReceiver.class));
	}

	/** RFC 3339 times read as their instant whatever the device's zone, offset or fraction (no screen parses one yet). */
	@Test
	public void rfc3339TimesReadTheSameInstantWithAnyOffsetOrFraction() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// A fixed zone west of UTC makes any parse that fell back on the device zone give a
		// different instant.
		TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"));
		try {
			long instant = Instant.parse("2013-04-17T17:00:00Z").toEpochMilli();
			assertEquals(instant, DateUtils.parseRFC3339Date("2013-04-17T17:00:00Z").getTime());
			// 22:00 at +05:00 and 12:00 at -05:00 are both 17:00 UTC. The six-digit fraction keeps
			// only its first three digits, which is 123 ms.
			assertEquals(instant, DateUtils.parseRFC3339Date("2013-04-17T22:00:00+05:00").getTime());
			assertEquals(instant + 123, DateUtils.parseRFC3339Date("2013-04-17T17:00:00.123456Z").getTime());
			assertEquals(instant + 123, DateUtils.parseRFC3339Date("2013-04-17T12:00:00.123456-05:00").getTime());
		} finally {
			// Restored so that later tests in the same JVM see the device zone again.
			TimeZone.setDefault(zone);
		}
	}

	private static HomeScreenActivity allow(HomeScreenActivity home) {
		// Waits for the disclaimer, accepts it and idles the looper, so the acceptance's posted
		// work, including starting the alerts alarm, is done before returning.
		Host.saying(home.getString(R.string.soldafen_disclaimer_text)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	/** Fires the next alarm as Android would and runs the service that its receiver starts. */
	private static void poll() throws Exception {
		// Peeking leaves the repeating alarm scheduled, so every poll in a test finds the same
		// alarm.
		ScheduledAlarm alarm = Host.alarms().peekNextScheduledAlarm();
		assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// Sending the `PendingIntent` runs `AlarmReceiver`, which starts the collector.
		// Robolectric does not run a started service on its own, so it is built from the started
		// intent and given one start command (flags 0, start id 1).
		alarm.operation.send();
		Robolectric.buildService(AlertsCollectorService.class, Host.started(AlertsCollectorService.class)).create()
				.startCommand(0, 1);
	}

	private static TextView counter(HomeScreenActivity home) {
		return (TextView) home.findViewById(R.id.btnAlertsCounter);
	}
}
