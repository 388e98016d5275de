/*
 * Robolectric tests of the app's start: splash to Home, device registration and its trial, and
 * companion login. They also cover keeping the device and its trial after the app's data is wiped,
 * and the dialog shown during a service outage. launch and logIn are shared helpers that the other
 * test classes use to bring up Home and to sign in. Server state is arranged through Accounts and
 * WeatherService, and a test that turns on a WeatherService switch turns it off again in a
 * finally.
 */
package com.zaltador.agweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.zaltador.agweather.home.activity.HomeScreenActivity;
import com.zaltador.agweather.home.activity.LoginScreenActivity;
import com.zaltador.agweather.news.activity.NewsScreenActivity;
import com.zaltador.agweather.utils.Prefs;

import weatherservice.Accounts;
import weatherservice.WeatherService;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Rule
	public final TestRule host = Host.rule();

	/** Launches the app and follows it until Home is up. */
	static HomeScreenActivity launch() {
		Robolectric.buildActivity(SplashScreenActivity.class).setup();
		return Host.next(HomeScreenActivity.class);
	}

	@Test
	public void newDeviceRegistersGetsItsTrialAndReachesHome() {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		assertNotNull(shadowOf(splash).getContentView());
		HomeScreenActivity home = Host.next(HomeScreenActivity.class);
		for (int id : new int[] { R.id.btnHomeMap, R.id.btnHomeForecast, R.id.btnHomeNews, R.id.btnHomeAppSetting,
				R.id.btnHomeDashboard, R.id.btnHomeAlerts }) {
			assertNotNull(home.findViewById(id));
		}
		assertNotNull(Prefs.getAuthToken(RuntimeEnvironment.getApplication()));
		// A new device's trial starts with 30 days left, stored as text.
		assertEquals("30", Prefs.getRemainingDays(RuntimeEnvironment.getApplication()));
		assertTrue(Prefs.isTrialExpired(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void companionLoginRefusesAWrongPasswordAndTakesTheRightOne() {
		// The companion account exists on the server before the app starts.
		Accounts.addCompanion("grower", "secret");
		HomeScreenActivity home = launch();
		shadowOf(home).clickMenuItem(R.id.login);
		LoginScreenActivity login = Host.next(LoginScreenActivity.class);

		logIn(login, "grower", "wrong");
		// A wrong password brings the login_failed dialog; its OK leads to a login screen, which
		// is fetched afresh below.
		Host.dialog(login.getString(R.string.login_failed)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		logIn(Host.next(LoginScreenActivity.class), "grower", "secret");
		Host.next(HomeScreenActivity.class);
		// After the right password Home opens and the companion flag is stored.
		assertTrue(Prefs.getIsCompanion(RuntimeEnvironment.getApplication()));
		// Two more launches show that a companion's start reaches Home without asking for the
		// login again.
		launch();
		home = launch();

		// The account's password changes and its token expires: a screen's request, whose new sign-in
		// fails, ends its loading, and the next start, still the companion's, asks for the login again.
		Accounts.addCompanion("grower", "changed");
		Accounts.expireTokens();
		home.findViewById(R.id.btnHomeNews).performClick();
		Host.next(NewsScreenActivity.class);
		// The wait ends once no progress dialog is still showing, which means the News request
		// ended its loading despite the failed sign-in.
		Host.until(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// The stored companion's sign-in at start fails with the changed password; the dialog's OK
		// leads to the login screen.
		Host.dialog(splash.getString(R.string.login_failed)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.next(LoginScreenActivity.class);
	}

	@Test
	public void anAppWhoseDataIsWipedIsTheSameDeviceWithTheSameTrial() {
		Application app = RuntimeEnvironment.getApplication();
		launch();
		String device = Prefs.getDeviceId(app);
		// The server's trial for this device is moved back 5 days, so 30 − 5 = 25 days remain.
		Accounts.backdateTrial(device, 5);
		// Deleting every preferences file, with ".xml" stripped to get its name, and running the
		// application's onCreate again clears the stored state; the test still expects the same
		// device id back.
		for (String file : new File(app.getDataDir(), "shared_prefs").list()) {
			app.deleteSharedPreferences(file.replace(".xml", ""));
		}
		app.onCreate();
		launch();
		assertEquals(device, Prefs.getDeviceId(app));
		assertEquals("25", Prefs.getRemainingDays(app));
	}

	@Test
	public void withoutTheServiceTheSplashShowsTheNetworkDialogWhoseCloseEndsTheApp() {
		// The finally turns the outage off even if the dialog is not found, so later tests reach
		// the service.
		WeatherService.outage(true);
		try {
			SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
			Host.dialog(splash.getString(R.string.network_error_title)).getButton(DialogInterface.BUTTON_POSITIVE)
					.performClick();
			// The network dialog's button ends the app, so the splash finishes.
			Host.until(splash::isFinishing);
		} finally {
			WeatherService.outage(false);
		}
	}

	/**
	 * Fills both fields and presses login; following the result is left to the caller.
	 */
	static void logIn(LoginScreenActivity login, String user, String password) {
		((EditText) login.findViewById(R.id.edttextLoginUserName)).setText(user);
		((EditText) login.findViewById(R.id.edttextLoginPassword)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
	}
}
