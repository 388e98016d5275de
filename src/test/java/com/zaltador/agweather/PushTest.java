/*
 * Robolectric tests of push messaging: registration with the C2DM push service, alerts delivered
 * as notifications, and the handler screen that a notification opens. The test plays the push
 * service's side. register and the alert loop call PushService, idle the main looper so its
 * broadcast reaches the app, then run C2DMReceiver on the intent started for it. c2dmRequest,
 * notification and tapped read what the app started or posted through Robolectric's shadows, and
 * Prefs shows what the app stored. Tests begin with StartTest.launch because Home is what sends
 * the registration request.
 */
package com.zaltador.agweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import com.google.android.c2dm.PushService;
import com.zaltador.agweather.forecast.activity.HourlyForecastActivity;
import com.zaltador.agweather.map.activity.SoldafenMapActivity;
import com.zaltador.agweather.push.PushNotificationHandlerActivity;
import com.zaltador.agweather.utils.Prefs;

import weatherservice.Alerts;
import weatherservice.Push;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Rule
	public final TestRule host = Host.rule();

	@Test
	public void homeRegistersAndTheServerKeepsTheTokenAndAnswersTheContactDeviceId() {
		StartTest.launch();
		String registrationId = register();

		assertTrue(Prefs.getIsPushRegistered(app));
		assertEquals(registrationId, Prefs.getPushToken(app));
		assertNotNull(Prefs.getContactDeviceId(app));
		// The default roaming position goes out with the contact device id
		Host.until(() -> Prefs.getRoamingAlertLocId(app) != null);

		// A registered device does not register again
		StartTest.launch();
		// The started services are drained without finding a REGISTER request among them.
		assertNull(c2dmRequest());

		// Once the push service tells it that it is unregistered, the next start registers again
		Robolectric.setupService(C2DMReceiver.class).onHandleIntent(
				new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", app.getPackageName()));
		StartTest.launch();
		assertNotNull(c2dmRequest());
	}

	@Test
	public void pushedAlertsOpenTheMapWithTheirLayersOrTheHourlyForecast() {
		StartTest.launch();
		String registrationId = register();
		Host.until(() -> Prefs.getRoamingAlertLocId(app) != null);
		// The two alerts near 40 N 95 W are expected to reach this device and the one at 43 N is
		// not, hence two pushes below. The tornado body carries markup and an entity that the
		// notification must show as plain text.
		String tornado = Alerts.issue(40.05, -95.02, "Poss Tornado", "<b>Possible tornado</b> &amp; hail");
		Alerts.issue(40.02, -94.98, "Fcst Frost", "Frost tonight.");
		Alerts.issue(43.00, -95.00, "Fcst Frost", "Frost far away.");

		// Earlier tests' devices are near too: deliver only this device's pushes
		List<String[]> pushes = Push.outbox();
		// Each push is an array whose first element is the registration id it is addressed to; the
		// other two elements go to PushService.send.
		pushes.removeIf(push -> !push[0].equals(registrationId));
		assertEquals(2, pushes.size());
		// Pushes are delivered one at a time: send, idle the main looper so the broadcast reaches
		// the app, then run the receiver on the intent that started it.
		for (String[] push : pushes) {
			assertTrue(PushService.send(app, Push.SENDER, push[0], push[1], push[2]));
			shadowOf(Looper.getMainLooper()).idle();
			Robolectric.setupService(C2DMReceiver.class).onHandleIntent(Host.started(C2DMReceiver.class));
		}

		assertEquals(2, notificationManager().getAllNotifications().size());
		// The markup is stripped and the entity decoded, so "<b>Possible tornado</b> &amp; hail"
		// shows as "Possible tornado & hail".
		Intent tap = notification("Possible tornado & hail");
		assertEquals(tornado, tap.getStringExtra("alertId"));
		// A tornado alert opens the map at the alert's coordinates, passed as strings, with the
		// radar and storm layers.
		Intent map = tapped(tap, SoldafenMapActivity.class);
		assertEquals("40.05", map.getStringExtra("alertLat"));
		assertEquals("-95.02", map.getStringExtra("alertLon"));
		assertEquals("layer_radar", map.getStringExtra("layer1"));
		assertEquals("layer_storm", map.getStringExtra("layer2"));

		// A frost alert opens the hourly forecast instead.
		Intent hourly = tapped(notification("Frost tonight."), HourlyForecastActivity.class);
		assertEquals("40.02", hourly.getStringExtra("alertLat"));
	}

	@Test
	public void theHandlerClosesWhenTheServerHasNoSuchAlert() {
		StartTest.launch();
		// An alertId the server does not know: the handler must finish and start no screen.
		Intent tap = new Intent(app, PushNotificationHandlerActivity.class).putExtra("alertId", "no-such-alert");
		ActivityController<PushNotificationHandlerActivity> handler = Robolectric.buildActivity(
				PushNotificationHandlerActivity.class, tap).setup();
		Host.until(() -> handler.get().isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** Does the push service's part for Home's registration request; returns the registration id. */
	private String register() {
		// A one-element array lets the lambda hand the found intent out; the wait repeats until
		// Home has started its request.
		Intent[] request = new Intent[1];
		Host.until(() -> (request[0] = c2dmRequest()) != null);
		// PushService.register answers the request and returns the id it issued. Idling the main
		// looper lets the reply reach the app, and the receiver is then run on the intent
		// Host.started returns for it.
		String registrationId = PushService.register(app, request[0]);
		shadowOf(Looper.getMainLooper()).idle();
		Robolectric.setupService(C2DMReceiver.class).onHandleIntent(Host.started(C2DMReceiver.class));
		return registrationId;
	}

	/** The next C2DM registration request that the app started, or null. */
	private Intent c2dmRequest() {
		Intent intent;
		// Reading the next started service removes it from the queue, so services started before
		// the REGISTER one are dropped and a later call sees only later starts.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if ("com.google.android.c2dm.intent.REGISTER".equals(intent.getAction())) {
				return intent;
			}
		}
		return null;
	}

	/** The intent of the notification that shows text. */
	private Intent notification(String text) {
		for (Notification notification : notificationManager().getAllNotifications()) {
			// String.valueOf turns a missing text into "null" instead of throwing, so such
			// notifications are simply passed over.
			if (text.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
				// The notification's PendingIntent is unwrapped to the Intent it was made from.
				return shadowOf(notification.contentIntent).getSavedIntent();
			}
		}
		throw new AssertionError("no notification " + text);
	}

	private ShadowNotificationManager notificationManager() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** Opens the notification's intent and returns the intent of the screen that the handler starts. */
	private Intent tapped(Intent tap, Class<?> screen) {
		// The notification must lead to the handler activity, which decides the screen to open.
		assertEquals(PushNotificationHandlerActivity.class.getName(), tap.getComponent().getClassName());
		Robolectric.buildActivity(PushNotificationHandlerActivity.class, tap).setup();
		Intent[] started = new Intent[1];
		// The handler may start its screen later than setup, so the started-activity queue is
		// polled until something appears.
		Host.until(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(screen.getName(), started[0].getComponent().getClassName());
		return started[0];
	}
}
