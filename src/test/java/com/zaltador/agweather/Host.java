/*
 * Stands in for Android and the device around the app under test. `boot` runs once per device to
 * start the fake weather service, give the device an ANDROID_ID and an account, and move AsyncTask
 * onto the thread pool. `until` is the heartbeat that all the waiting helpers build on: it
 * advances the main looper's clock while background threads work. `next` and `started` consume the
 * activities and services that the app started, in order. The location, alarm, dialog and drawing
 * helpers read or drive Robolectric's shadows of the system services.
 */
package com.zaltador.agweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import com.soldafen.library.APIRequest;
import com.soldafen.library.APIRequest.RequestMethod;
import com.zaltador.agweather.location.roaming.RoamingLocation;
import com.zaltador.agweather.utils.Prefs;

import weatherservice.WeatherService;

/**
 * Does the host's part for the tests and the start class, as Android would: starts the weather
 * service, gives the device its ANDROID_ID and an account, runs the main looper while background
 * work goes on, and starts the activities that the app starts.
 */
public final class Host {

	/**
	 * The name of the account given to every new device.
	 */
	public static final String EMAIL = "farmer@mail.example";

	private Host() {
	}

	/**
	 * Boots the device, before the app is created (HostApplication): a new device gets its own
	 * ANDROID_ID and account; a device that has one is booted already. As Android does for an app
	 * that targets API 12 or lower, AsyncTask's default executor is the thread pool.
	 */
	public static void boot(Context device) {
		// An ANDROID_ID already present means this device was booted before, so the service is not
		// started a second time and no second account is added.
		if (Settings.Secure.getString(device.getContentResolver(), Settings.Secure.ANDROID_ID) != null) {
			return;
		}
		Settings.Secure.putString(device.getContentResolver(), Settings.Secure.ANDROID_ID,
				Long.toHexString(new Random().nextLong()));
		try {
			WeatherService.start();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		shadowOf(AccountManager.get(device)).addAccount(new Account(EMAIL, "com.google"));
		// On the thread pool, AsyncTasks run side by side, and `drain` watches this same pool to
		// know when they have finished.
		AsyncTask.setDefaultExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/** A test's @Rule: drains after each test. */
	public static TestRule rule() {
		return new ExternalResource() {
			@Override
			protected void after() {
				drain();
			}
		};
	}

	/**
	 * Lets the background tasks that a test started finish, and their results reach the main
	 * looper, while that test's app still stands: run after each test.
	 */
	public static void drain() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Each round idles the looper at least once, so a result that a finished task posts runs
		// on the main thread; any task that result starts is then waited for in the next round, up
		// to three levels deep.
		for (int round = 0; round < 3; round++) {
			until(() -> pool.getActiveCount() == 0);
		}
	}

	/** Runs the main looper, with its clock, until done holds; fails after 30 s. */
	public static void until(BooleanSupplier done) {
		// The 30 s limit is wall-clock time, while each round moves the looper's own clock forward
		// by 100 ms. A timer of a few seconds therefore fires after a few dozen rounds.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				// The short real sleep gives background threads time to run between looper rounds.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for the app to start an activity, checks its class and starts it. */
	public static <T extends Activity> T next(Class<T> type) {
		return nextController(type).get();
	}

	/** As next, and returns the activity's controller, which takes it through its life cycle. */
	public static <T extends Activity> ActivityController<T> nextController(Class<T> type) {
		// A one-slot array lets the lambda keep the intent that it takes off the queue.
		Intent[] started = new Intent[1];
		// Each check removes the next started-activity intent from the queue, so the first
		// activity that the app started is the one checked.
		until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(type.getName(), started[0].getComponent().getClassName());
		// `setup` takes the new activity through create, start and resume, as its launch would.
		return Robolectric.buildActivity(type, started[0]).setup();
	}

	/** Waits for the app to start that service and returns the intent it was started with. */
	public static Intent started(Class<?> service) {
		Intent[] started = new Intent[1];
		// Each check takes the next started-service intent off the queue, so intents for other
		// services, or with no component, are dropped on the way.
		until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
				&& started[0].getComponent() != null && service.getName().equals(started[0].getComponent().getClassName()));
		return started[0];
	}

	/** Waits for a dialog with that title to show and returns it. */
	public static AlertDialog dialog(CharSequence title) {
		return shown(dialog -> title.toString().equals(String.valueOf(shadowOf(dialog).getTitle())));
	}

	/** Waits for a dialog with that message to show and returns it. */
	public static AlertDialog saying(CharSequence message) {
		return shown(dialog -> message.toString().equals(String.valueOf(shadowOf(dialog).getMessage())));
	}

	/** Waits for the latest dialog to show and to be the one wanted, and returns it. */
	private static AlertDialog shown(Predicate<AlertDialog> wanted) {
		until(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// The latest dialog must be showing as well as match, so a dismissed dialog with the
			// same text does not count.
			return dialog != null && dialog.isShowing() && wanted.test(dialog);
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The text of the TextView with that id in the activity. */
	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The text of the TextView with that id under parent. */
	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The device's location manager. */
	public static ShadowLocationManager locations() {
		return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
	}

	/** Turns the device's network location provider on or off. */
	public static void network(boolean on) {
		locations().setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
	}

	/** A network fix at that point, taken now. */
	public static Location location(double lat, double lon) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	/** Gives the device a network fix at that point, as the platform does for a screen waiting for one. */
	public static void fix(double lat, double lon) {
		// The location goes only to the listeners registered at that moment, so the screen waiting
		// for a fix must already be running.
		locations().simulateLocation(location(lat, lon));
	}

	/** The phone reports its position, as the roaming poller does. */
	public static void roam(double lat, double lon) {
		// Runs the app's roaming update directly with this location, as the roaming poller would.
		new RoamingLocation(location(lat, lon), RuntimeEnvironment.getApplication()).updateRoamingLocation();
	}

	/** Saves a place for this device's user, as the add screen does. */
	public static void savePlace(String name, double lat, double lon) throws Exception {
		APIRequest request = new APIRequest("https://online.example/online/rest/common/locations");
		request.addHeader("lat", Double.toString(lat));
		request.addHeader("lon", Double.toString(lon));
		request.addHeader("name", name);
		// The place goes to the fake service's locations endpoint as a POST, with its fields sent
		// as headers and authorized by the stored token.
		request.execute(RequestMethod.POST, "Token", Prefs.getAuthToken(RuntimeEnvironment.getApplication()));
	}

	/** The device's alarm manager. */
	public static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	/** The scheduled alarm whose PendingIntent targets that receiver, or null. */
	public static ScheduledAlarm alarm(Class<?> receiver) {
		for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			// The match is made on the class of the component inside the alarm's `PendingIntent`,
			// and the first alarm aimed at that receiver is the one returned.
			if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
				return alarm;
			}
		}
		return null;
	}

	/** Draws the view into a new bitmap. */
	public static Bitmap draw(View view) {
		// The view must already be laid out, since its current width and height set the bitmap's
		// size.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Draws the activity's window into target/<name>.png. */
	public static void screenshot(Activity activity, String name) throws IOException {
		FileOutputStream out = new FileOutputStream("target/" + name + ".png");
		draw(activity.getWindow().getDecorView()).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
