/*
 * Checks the forecast screens against the fake weather service at Ames: the summary of six hours
 * and four days, the hourly list, and the daily list whose length depends on the app version. It
 * also checks an answer with no data and an alert-launched hourly forecast while the geocoder is
 * down. `open` launches Home, opens the forecast, gives the device a fix and waits for both
 * blocks. `dailyRows` opens the daily screen from that forecast and counts its rows.
 */
package com.zaltador.agweather;

import static com.zaltador.agweather.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.zaltador.agweather.forecast.activity.DailyForecastActivity;
import com.zaltador.agweather.forecast.activity.ForecastActivity;
import com.zaltador.agweather.forecast.activity.HourlyForecastActivity;
import com.zaltador.agweather.utils.Prefs;

import weatherservice.Geocoder;

@RunWith(RobolectricTestRunner.class)
public class ForecastTest {

	@Rule
	public final TestRule host = Host.rule();

	@Test
	public void summaryShowsSixHoursAndFourDays() {
		ForecastActivity forecast = open();

		assertEquals("72°", text(forecast, R.id.txtFirstTemperature));
		assertEquals("20%", text(forecast, R.id.txtFirstPrecip));
		assertEquals("82°", text(forecast, R.id.txtSixthTemperature));
		assertEquals("40%", text(forecast, R.id.txtSixthPrecip));
		// Hour labels are an hour of one or two digits plus AM or PM, and day labels are a
		// three-letter day abbreviation; the patterns avoid depending on the clock at run time.
		assertTrue(text(forecast, R.id.txtSixthTime).matches("\\d{1,2} [AP]M"));
		assertEquals("64°", text(forecast, R.id.txtFirstLowTemp));
		assertEquals("84°", text(forecast, R.id.txtFirstHighTemp));
		assertEquals("88°", text(forecast, R.id.txtFourthHighTemp));
		assertEquals("70%", text(forecast, R.id.txtFourthPrecipChance));
		assertTrue(text(forecast, R.id.txtFourthDay).matches("[A-Z][a-z]{2}"));
	}

	@Test
	public void theHourlyBlockOpensThirtySixHours() {
		open().findViewById(R.id.hourlyForecastLayout).performClick();
		HourlyForecastActivity hourly = Host.next(HourlyForecastActivity.class);
		ListView list = (ListView) hourly.findViewById(R.id.hourlyListView);
		Host.until(() -> list.getAdapter() != null);

		// 36 rows make up the hourly forecast. Row 3 is the fourth hour, which the fake service
		// answers with rain and a 25 mph south wind.
		assertEquals(36, list.getAdapter().getCount());
		View row = list.getAdapter().getView(3, null, list);
		assertEquals("78°", text(row, R.id.txtHighTemp));
		assertEquals("S at", text(row, R.id.txtWindDirection));
		assertEquals("25", text(row, R.id.txtWindSpeed));
		assertEquals("0.08", text(row, R.id.txtPrecipAmount));
		assertEquals("Rain", text(row, R.id.txtWeatherCondition));
	}

	@Test
	public void theDailyBlockOpensFifteenDaysForProfessionalAndSixForStandard() {
		ForecastActivity forecast = open();
		assertEquals(15, dailyRows(forecast));
		// Professional is the default version and gives 15 days. Switching the stored version to
		// standard cuts the same list to 6 days.
		Prefs.setAppVersion(RuntimeEnvironment.getApplication(), forecast.getString(R.string.standardVersion));
		assertEquals(6, dailyRows(forecast));
	}

	@Test
	public void anAnswerWithNoDataClearsTheLists() {
		ForecastActivity forecast = open();
		forecast.findViewById(R.id.btn_auto_locate).performClick();
		// Mid-Atlantic: no station covers it.
		Host.fix(35.0, -45.0);
		// A point that no station covers returns an answer with no data, and both the daily and
		// the hourly blocks become invisible instead of keeping their earlier rows.
		Host.until(() -> forecast.findViewById(R.id.linDailyForecastLayout).getVisibility() == View.INVISIBLE);
		assertEquals(View.INVISIBLE, forecast.findViewById(R.id.linHourlyForecastLayout).getVisibility());
	}

	@Test
	public void anAlertsPlaceWithoutAnAddressStillGetsItsHourlyForecast() {
		StartTest.launch();
		Intent alert = new Intent(RuntimeEnvironment.getApplication(), HourlyForecastActivity.class)
				.putExtra("alertLat", "42.03").putExtra("alertLon", "-93.63").putExtra("locationName", "North field");
		// With the geocoder down, no address can be looked up, so the forecast must rely on the
		// coordinates and the name from the intent alone.
		Geocoder.outage(true);
		try {
			HourlyForecastActivity hourly = Robolectric.buildActivity(HourlyForecastActivity.class, alert).setup().get();
			ListView list = (ListView) hourly.findViewById(R.id.hourlyListView);
			Host.until(() -> list.getAdapter() != null);
			assertEquals(36, list.getAdapter().getCount());
			assertEquals("North field", text(hourly, R.id.etxt_search_location));
		} finally {
			// Turned back on in `finally` so that a failed check cannot leave later tests without
			// a geocoder.
			Geocoder.outage(false);
		}
	}

	/** Opens the forecast from Home with the device at Ames, Iowa, and waits for both blocks. */
	private static ForecastActivity open() {
		Host.network(true);
		StartTest.launch().findViewById(R.id.btnHomeForecast).performClick();
		ForecastActivity forecast = Host.next(ForecastActivity.class);
		Host.fix(DashboardTest.AMES_LAT, DashboardTest.AMES_LON);
		// Both the sixth hour and the fourth day must be filled, since the two blocks can arrive
		// separately.
		Host.until(() -> text(forecast, R.id.txtSixthTemperature).length() > 0
				&& text(forecast, R.id.txtFourthHighTemp).length() > 0);
		return forecast;
	}

	private static int dailyRows(ForecastActivity forecast) {
		forecast.findViewById(R.id.dailyForecastLayout).performClick();
		DailyForecastActivity daily = Host.next(DailyForecastActivity.class);
		ViewGroup rows = (ViewGroup) daily.findViewById(R.id.linDailyLayout);
		Host.until(() -> rows.getChildCount() > 0);
		// The daily list's first high must match the summary's first high of 84°.
		assertEquals("84°", text(rows.getChildAt(0), R.id.txtHighTemp));
		return rows.getChildCount();
	}
}
