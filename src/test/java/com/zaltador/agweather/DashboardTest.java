/*
 * Checks the Dashboard's panels (conditions, NWS bulletins, precipitation timer and wind monitor)
 * against the fake weather service for fixed places. `openAt` launches Home, opens the Dashboard,
 * gives the device a network fix and waits until the panels are filled. The tests then read the
 * text and the left-box drawables of the headers. A unit preference written before launch switches
 * the answers to metric, and the two bulletin adapters are also checked directly on a bulletin
 * that has no color data.
 */
package com.zaltador.agweather;

import static com.zaltador.agweather.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.zaltador.agweather.dashboard.activity.DashboardActivity;
import com.zaltador.agweather.nwsbulletin.activity.NWSBulletinDetailActivity;
import com.zaltador.agweather.nwsbulletin.adapter.NWSBulletinAdapter;
import com.zaltador.agweather.nwsbulletin.adapter.NWSBulletinAdapterDashboard;
import com.zaltador.agweather.nwsbulletin.bean.NWSBulletin;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

	/** Ames, Iowa: under a severe thunderstorm warning and a heat advisory. */
	static final double AMES_LAT = 42.0308;
	static final double AMES_LON = -93.6319;

	@Rule
	public final TestRule host = Host.rule();

	@Test
	public void panelsShowTheConditionsBulletinsPrecipTimerAndWindForTheDeviceFix() {
		DashboardActivity dashboard = openAt(AMES_LAT, AMES_LON);

		// Each value follows the fake service's Ames answer. The ":  " prefix belongs to the app's
		// label format, so the exact strings are compared.
		assertEquals("72°F", text(dashboard, R.id.txtDashboardTemperature));
		assertEquals(":  Ames, IA", text(dashboard, R.id.txtDashboardLocation));
		assertEquals(":  S at 10", text(dashboard, R.id.txtDashboardWindSpeed));
		assertEquals(":  64°F", text(dashboard, R.id.txtDashboardDewPoint));
		assertEquals(":  80%", text(dashboard, R.id.txtDashboardHumidity));
		assertEquals(":  Partly Cloudy", text(dashboard, R.id.txtDashboardSkyCover));
		// The thumbnail must hold a loaded bitmap, not just an empty drawable.
		assertNotNull(((BitmapDrawable) ((ImageView) dashboard.findViewById(R.id.imgDashboardThumbnail)).getDrawable())
				.getBitmap());

		ViewGroup rows = (ViewGroup) dashboard.findViewById(R.id.layoutListNWSBulletin);
		// Two rows stand for the warning and the advisory; with bulletins present, the all-clear
		// block is gone and the header box turns red.
		assertEquals(2, rows.getChildCount());
		assertEquals(View.GONE, dashboard.findViewById(R.id.layoutNWSBulletinAllClear).getVisibility());
		assertBox(dashboard, R.id.txtNWSBulletinListHeader, R.drawable.ic_box_red);

		assertBox(dashboard, R.id.txtPrecipTimerHeader, R.drawable.ic_box_yellow);
		assertTrue(text(dashboard, R.id.txtPrecipTimerStartMsg).startsWith("Rain is estimated to begin at "));
		assertTrue(text(dashboard, R.id.txtPrecipTimerStopMsg).startsWith("Rain is estimated to end at "));

		assertBox(dashboard, R.id.txtWindMonitorHeader, R.drawable.ic_box_yellow);
		// 20 mph is the wind monitor's threshold. Ames' forecast crosses it later, so the header
		// shows yellow with a start time and an end time.
		assertTrue(text(dashboard, R.id.txtWindMonitorHeaderMessage).startsWith("Winds reach 20 mph at "));
		assertTrue(text(dashboard, R.id.txtWindMonitorEntry).startsWith("Winds drop below 20 mph at "));
	}

	@Test
	public void aBulletinRowOpensItsReport() {
		DashboardActivity dashboard = openAt(AMES_LAT, AMES_LON);
		ViewGroup rows = (ViewGroup) dashboard.findViewById(R.id.layoutListNWSBulletin);
		String summary = text(rows.getChildAt(0), R.id.txtNWSBulletinSummury);
		rows.getChildAt(0).performClick();

		NWSBulletinDetailActivity detail = Host.next(NWSBulletinDetailActivity.class);
		assertEquals("Severe Thunderstorm Warning for Story County", summary);
		assertEquals(summary, text(detail, R.id.txtNWSBulletinTitle));
		assertTrue(text(detail, R.id.txtNWSBulletinReport).contains("quarter size hail"));
	}

	@Test
	public void aPlaceWithoutBulletinsIsAllClearAndMetricUnitsAreConverted() {
		// Written to the same preference file and key that the app reads. `commit` is synchronous,
		// so the metric setting is in place before Home is launched.
		RuntimeEnvironment.getApplication().getSharedPreferences("PREF_APP_SETTING", Context.MODE_PRIVATE).edit()
				.putString("UNIT", RuntimeEnvironment.getApplication().getString(R.string.metricsUnit)).commit();
		// Salina, Kansas: 81°F, winds of 22 mph against a 20 mph monitor.
		DashboardActivity dashboard = openAt(38.8403, -97.6114);

		// 81°F converts to (81 − 32) × 5 / 9 = 27.2, which shows as 27°C.
		assertEquals("27°C", text(dashboard, R.id.txtDashboardTemperature));
		assertEquals(View.VISIBLE, dashboard.findViewById(R.id.layoutNWSBulletinAllClear).getVisibility());
		assertEquals(View.GONE, dashboard.findViewById(R.id.layoutListNWSBulletin).getVisibility());
		assertBox(dashboard, R.id.txtNWSBulletinListHeader, R.drawable.ic_box_green);
		assertEquals("All Clear", text(dashboard, R.id.txtPrecipTimerStartMsg));
		assertEquals(View.GONE, dashboard.findViewById(R.id.layoutPrecipTimerStopMsg).getVisibility());
		assertBox(dashboard, R.id.txtWindMonitorHeader, R.drawable.ic_box_red);
		// The 20 mph threshold becomes 20 × 1.609 ≈ 32 km/h. Salina's 22 mph wind is already above
		// it, so the box is red and the message says "now".
		assertEquals("Winds at or above 32 km/h now", text(dashboard, R.id.txtWindMonitorHeaderMessage));
	}

	@Test
	public void aKeyboardActionOtherThanSearchStartsNoSearch() {
		DashboardActivity dashboard = openAt(AMES_LAT, AMES_LON);
		EditText search = (EditText) dashboard.findViewById(R.id.etxt_search_location);
		search.setText("Salina");
		// `IME_ACTION_DONE` is not the search action. Draining lets any background work it might
		// have started finish, so the location still reading Ames shows that no search ran.
		search.onEditorAction(EditorInfo.IME_ACTION_DONE);
		Host.drain();
		assertEquals(":  Ames, IA", text(dashboard, R.id.txtDashboardLocation));
	}

	@Test
	public void bulletinRowsWithoutColorDataAreLeftUntinted() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The bulletin JSON carries only a summary, with no color fields, and both the list
		// adapter and the Dashboard adapter are checked on it.
		List<NWSBulletin> bulletins = Arrays.asList(new NWSBulletin(new JSONObject().put("summaryText", "Flood Watch")));
		ListView parent = new ListView(app);
		for (ArrayAdapter<NWSBulletin> adapter : Arrays.asList(new NWSBulletinAdapter(app, R.layout.row_nws_bulletin, bulletins),
				new NWSBulletinAdapterDashboard(app, R.layout.row_nws_bulletin_dashboard, bulletins))) {
			View row = adapter.getView(0, null, parent);
			assertEquals("Flood Watch", text(row, R.id.txtNWSBulletinSummury));
			// An untinted row keeps a transparent `ColorDrawable` background.
			assertEquals(Color.TRANSPARENT, ((ColorDrawable) row.getBackground()).getColor());
		}
	}

	/** Opens the Dashboard from Home with the device at that point, and waits for its panels. */
	private static DashboardActivity openAt(double lat, double lon) {
		// The network provider must be on before Home launches, so the Dashboard can ask it for a
		// fix.
		Host.network(true);
		StartTest.launch().findViewById(R.id.btnHomeDashboard).performClick();
		DashboardActivity dashboard = Host.next(DashboardActivity.class);
		// The fix is given only after the Dashboard exists, since a simulated location reaches
		// only the listeners registered at that moment.
		Host.fix(lat, lon);
		// A non-empty wind monitor message is taken as the sign that the panels are filled.
		Host.until(() -> text(dashboard, R.id.txtWindMonitorHeaderMessage).length() > 0);
		return dashboard;
	}

	private static void assertBox(android.app.Activity activity, int id, int box) {
		Drawable left = ((TextView) activity.findViewById(id)).getCompoundDrawables()[0];
		// Drawables loaded from the same resource share a `ConstantState`, so equal states mean
		// the header's left box is that box resource.
		assertEquals(activity.getDrawable(box).getConstantState(), left.getConstantState());
	}
}
