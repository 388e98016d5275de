/*
 * Robolectric tests of Home's settings and menu. One test covers choosing the metric unit, where
 * that choice is stored, and how it changes a forecast; the other covers the menu's privacy
 * policy, about and login entries. Both start from StartTest.launch, follow each screen through
 * Host.next, and run under Host's rule.
 */
package com.zaltador.agweather;

import static com.zaltador.agweather.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.zaltador.agweather.appsetting.activity.AppSettingActivity;
import com.zaltador.agweather.forecast.activity.ForecastActivity;
import com.zaltador.agweather.home.activity.AboutScreenActivity;
import com.zaltador.agweather.home.activity.HomeScreenActivity;
import com.zaltador.agweather.home.activity.LoginScreenActivity;
import com.zaltador.agweather.home.activity.PrivacyPolicyScreenActivity;
import com.zaltador.agweather.utils.Prefs;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Rule
	public final TestRule host = Host.rule();

	@Test
	public void choosingMetricStoresItAndDataScreensAskForMetric() {
		HomeScreenActivity home = StartTest.launch();
		home.findViewById(R.id.btnHomeAppSetting).performClick();
		AppSettingActivity setting = Host.next(AppSettingActivity.class);
		TextView unit = (TextView) setting.findViewById(R.id.txtUnit);
		// A new install shows English.
		assertEquals("English", unit.getText().toString());

		setting.findViewById(R.id.linAppSetting).performClick();
		// The unit picker is found by its title; item 1 is Metric.
		shadowOf(Host.dialog(setting.getString(R.string.selectUnit))).clickOnItem(1);
		assertEquals("Metric", unit.getText().toString());
		Context app = RuntimeEnvironment.getApplication();
		// The choice is written to the PREF_APP_SETTING preferences under UNIT, and
		// Prefs.getAppUnit reads the same value back.
		assertEquals("Metric", app.getSharedPreferences("PREF_APP_SETTING", 0).getString("UNIT", null));
		assertEquals("Metric", Prefs.getAppUnit(app));

		home.findViewById(R.id.btnHomeAppSetting).performClick();
		// A fresh settings screen reads the stored unit, so the choice outlives the screen that
		// made it.
		assertEquals("Metric", text(Host.next(AppSettingActivity.class), R.id.txtUnit));

		// The forecast is asked with cntry ca: the station's 72 F comes back as 22 C.
		Host.network(true);
		home.findViewById(R.id.btnHomeForecast).performClick();
		ForecastActivity forecast = Host.next(ForecastActivity.class);
		Host.fix(42.03, -93.62);
		TextView temperature = (TextView) forecast.findViewById(R.id.txtFirstTemperature);
		// The location fix is given after the forecast screen is up; the wait then polls until a
		// temperature is shown.
		Host.until(() -> temperature.getText().length() > 0);
		// (72 − 32) × 5 / 9 ≈ 22.2, and the screen shows 22 with a degree sign and no unit letter.
		assertEquals("22\u00b0", temperature.getText().toString());
	}

	@Test
	public void homeMenuOpensPrivacyPolicyAboutAndLogin() {
		HomeScreenActivity home = StartTest.launch();
		shadowOf(home).clickMenuItem(R.id.privacyPolicy);
		PrivacyPolicyScreenActivity privacy = Host.next(PrivacyPolicyScreenActivity.class);
		// The privacy screen only forwards to the browser: it starts a VIEW intent for the policy
		// page and finishes itself.
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://info.example/ag/legal/", view.getDataString());
		assertTrue(privacy.isFinishing());

		shadowOf(home).clickMenuItem(R.id.about);
		AboutScreenActivity about = Host.next(AboutScreenActivity.class);
		assertEquals(about.getString(R.string.about_text), text(about, R.id.txtAbout));
		// The version line is the version label, a space, then the version name 1.0.
		assertEquals(about.getString(R.string.version) + " 1.0", text(about, R.id.txtVersionName));

		shadowOf(home).clickMenuItem(R.id.login);
		assertNotNull(Host.next(LoginScreenActivity.class));
	}
}
