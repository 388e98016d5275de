/*
 * Exercises the map screen under Robolectric with native graphics, so that overlays and the pin
 * are really rendered and can be checked by sampling pixels of the drawn MapView. openMap sets up
 * nearly every test: it launches Home, turns the network on, opens the map, delivers a fix at
 * Ames, IA and waits until the map is centred there; waitForRadar then waits for the default radar
 * overlay. Tests drive touches, zoom buttons and the layer settings screens, then read the results
 * through shown texts, pixel tints (isGreen and its siblings) and the map centre. Static flags on
 * the map activity outlive a test, so setUp resets them.
 */
package com.zaltador.agweather;

import static com.zaltador.agweather.Host.draw;
import static com.zaltador.agweather.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowZoomButtonsController;

import com.zaltador.agweather.home.activity.HomeScreenActivity;
import com.zaltador.agweather.map.activity.SoldafenMapActivity;
import com.zaltador.agweather.map.settings.LayerSettingsActivity;
import com.zaltador.agweather.map.settings.LayerSettingsProActivity;
import com.zaltador.agweather.nwsbulletin.activity.NWSBulletinDetailActivity;
import com.zaltador.agweather.nwsbulletin.bean.NWSBulletin;
import com.zaltador.agweather.utils.Prefs;

import weatherservice.MapLayers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest {

	/** The device's fix: Ames, IA, a place of the geocoder's gazetteer and a weather station. */
	private static final double LAT = 42.0308;
	/**
	 * Both are given to four decimals, the precision that centredAt's 1E-4 tolerance checks.
	 */
	private static final double LON = -93.6319;

	@Rule
	public final TestRule host = Host.rule();

	@Before
	public void setUp() {
		// Flags of the map screen that outlive a test in this JVM
		SoldafenMapActivity.isAnimPlaying = false;
		SoldafenMapActivity.isLayersLoading = false;
	}

	@Test
	public void deviceFixCentresTheMapWithItsPinThere() throws Exception {
		SoldafenMapActivity map = openMap();
		MapView mapView = mapView(map);

		// The search box shows the reverse-geocoded name of the fix.
		assertEquals("Ames, IA", text(map, R.id.etxt_search_location));
		// The fix's span fits the view at the closest zoom
		assertTrue(mapView.getLongitudeSpan() >= 512237 && mapView.getLongitudeSpan() < 2 * 512237);
		assertTrue(mapView.getLatitudeSpan() >= 265852);
		// GeoPoint takes microdegrees, so each coordinate is scaled and cast: 42.0308 becomes
		// 42030800.
		Point pin = mapView.getProjection().toPixels(new GeoPoint((int) (LAT * 1E6), (int) (LON * 1E6)), null);
		// The pixel 10 above the pin's projected point must be exactly that colour.
		assertEquals(0xFFD32F2F, draw(mapView).getPixel(pin.x, pin.y - 10));
	}

	@Test
	public void pushOpensTheMapAtTheAlertPlaceWithItsLayers() {
		StartTest.launch();
		// The extras carry the alert coordinates as strings, a name for the search box and two
		// layer keys, and the activity is built straight from this intent.
		Intent push = new Intent(RuntimeEnvironment.getApplication(), SoldafenMapActivity.class)
				.putExtra("alertLat", "40.9264").putExtra("alertLon", "-98.342")
				.putExtra("locationName", "Grand Island farm").putExtra("layer1", "layer_temp")
				.putExtra("layer2", "layer_nws");
		SoldafenMapActivity map = Robolectric.buildActivity(SoldafenMapActivity.class, push).setup().get();
		Host.until(() -> centredAt(map, 40.9264, -98.342));

		assertEquals("Grand Island farm", text(map, R.id.etxt_search_location));
		// The label names both layers with the bulletins first, even though temperature came as
		// layer1.
		assertEquals("NWS Bulletins, Temperature", text(map, R.id.txt_active_layers));
		// With these layers the play button is disabled.
		assertFalse(map.findViewById(R.id.btnPlayAnimation).isEnabled());
		// The temperature overlay, drawn over the bulletins one, covers the view
		Host.until(() -> isOrange(draw(mapView(map)).getPixel(1, 1)));
	}

	@Test
	public void radarIsDrawnOverTheViewWithItsTimeAgainAfterAMoveAndTheLabelOpensTheLayerSettings() throws Exception {
		SoldafenMapActivity map = openMap();
		waitForRadar(map);
		Host.screenshot(map, "map");

		Bitmap drawn = draw(mapView(map));
		// The pixel two in from the bottom-right corner must be green, so the radar overlay
		// reaches the far edge of the view.
		assertTrue(isGreen(drawn.getPixel(drawn.getWidth() - 2, drawn.getHeight() - 2)));
		assertEquals("Radar", text(map, R.id.txt_active_layers));
		assertEquals(View.VISIBLE, map.findViewById(R.id.layoutTimeStamp).getVisibility());
		// The time is on a 12-hour clock, for example 3:05 PM.
		assertTrue(text(map, R.id.txtAnimTimeStamp).matches("\\d{1,2}:\\d{2} [AP]M"));

		// A 40-pixel drag, two 20-pixel steps, moves the map. The old overlay is cleared at once,
		// so the corner is not green until radar for the new area loads.
		drag(mapView(map), 40);
		assertFalse(isGreen(draw(mapView(map)).getPixel(1, 1)));
		waitForRadar(map);

		// With no edition set, the label opens the Pro layer settings.
		map.findViewById(R.id.txt_active_layers).performClick();
		Host.next(LayerSettingsProActivity.class);
	}

	@Test
	public void playLoopsTheTimelineFramesAndAMoveOrStopEndsTheLoop() throws Exception {
		SoldafenMapActivity map = openMap();
		waitForRadar(map);

		map.findViewById(R.id.btnPlayAnimation).performClick();
		// Play first shows the loading text while the frames download.
		Host.until(() -> text(map, R.id.txtAnimTimeStamp).equals(map.getString(R.string.loading)));
		// Radar at this zoom: frames 5 minutes apart over an hour, then the loop starts again
		List<String> frames = new ArrayList<String>();
		// Records each new numeric timestamp and stops once the latest equals the first, which
		// marks the loop starting again.
		Host.until(() -> {
			String frame = text(map, R.id.txtAnimTimeStamp);
			if (frame.matches("\\d.*") && !frame.equals(frames.isEmpty() ? null : frames.get(frames.size() - 1))) {
				frames.add(frame);
			}
			return frames.size() > 1 && frames.get(frames.size() - 1).equals(frames.get(0));
		});
		// Thirteen entries are twelve distinct frames plus the first frame seen again.
		assertEquals(13, frames.size());
		SimpleDateFormat clock = new SimpleDateFormat("h:mm a");
		// Only the pairs up to index 11 are checked, because the last entry wraps back to the
		// first frame.
		for (int i = 1; i < 12; i++) {
			long step = clock.parse(frames.get(i)).getTime() - clock.parse(frames.get(i - 1)).getTime();
			// Adding a day in milliseconds before the modulo keeps a step across midnight
			// positive: 11:55 PM to 12:00 AM parses to -86100000, which becomes 300000.
			assertEquals(5 * 60000, (step + 86400000) % 86400000);
		}

		// A drag ends this loop and, once the map settles, plays the new place's timeline (the
		// radar's own time may show in between, as layers and animation load side by side)
		List<String> shown = shown((TextView) map.findViewById(R.id.txtAnimTimeStamp));
		GeoPoint before = mapView(map).getMapCenter();
		drag(mapView(map), 60);
		// Dragging left moves the centre east, so its longitude rises.
		assertTrue(mapView(map).getMapCenter().getLongitudeE6() > before.getLongitudeE6());
		// Waits for the loading text and at least two more texts after it, which shows the new
		// place's timeline has started.
		Host.until(() -> shown.contains(map.getString(R.string.loading))
				&& shown.size() - shown.indexOf(map.getString(R.string.loading)) > 2);

		// Stopped, the map shows the timeline's latest frame (or the next, if its time came since)
		map.findViewById(R.id.btnPlayAnimation).performClick();
		// The play button showing again marks the stop as done.
		Host.until(() -> map.findViewById(R.id.btnPlayAnimation).getVisibility() == View.VISIBLE);
		String still = text(map, R.id.txtAnimTimeStamp);
		long ahead = clock.parse(still).getTime() - clock.parse(frames.get(11)).getTime();
		// The still frame must be frame 11 or at most five minutes after it, using the same wrap
		// past midnight.
		assertTrue((ahead + 86400000) % 86400000 <= 5 * 60000);
		// Idling, a real one-second sleep and idling again give any leftover frame timer, whether
		// it runs on the main looper or on the wall clock, a chance to change the text; it must
		// not.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(still, text(map, R.id.txtAnimTimeStamp));
		// The progress bar is hidden once playback has stopped.
		assertEquals(View.INVISIBLE, map.findViewById(R.id.progressBarPlayAnim).getVisibility());
	}

	@Test
	public void whileTheAnimationPlaysATapFillsTheTooltipAndASearchMovesTheMap() {
		SoldafenMapActivity map = openMap();
		MapView mapView = mapView(map);
		waitForRadar(map);
		map.findViewById(R.id.btnPlayAnimation).performClick();
		Host.until(() -> text(map, R.id.txtAnimTimeStamp).matches("\\d.*"));

		// A tap at the centre during playback still fills the tooltip.
		tap(mapView, mapView.getWidth() / 2, mapView.getHeight() / 2);
		Host.until(() -> text(map, R.id.mapToolTipTemperature).equals("72°F"));

		EditText box = (EditText) map.findViewById(R.id.etxt_search_location);
		box.setText("Salina, Kansas");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Host.until(() -> centredAt(map, 38.8403, -97.6114));
		// Play is pressed again so the loop stops before the test ends.
		map.findViewById(R.id.btnPlayAnimation).performClick();
	}

	@Test
	public void aFrameWhoseDownloadBreaksOffIsDrawnWholeInTheNextRound() {
		SoldafenMapActivity map = openMap();
		MapView mapView = mapView(map);
		waitForRadar(map);
		List<String> shown = shown((TextView) map.findViewById(R.id.txtAnimTimeStamp));

		// The first frame's image breaks off halfway in the first round; the next round draws it whole
		MapLayers.cutNextFrame();
		map.findViewById(R.id.btnPlayAnimation).performClick();
		// Done when the first frame has been shown again later, is the one on screen now, and the
		// corner is green, so the frame that broke off is now fully drawn.
		Host.until(() -> {
			List<String> frames = new ArrayList<String>(shown);
			// The loading texts are dropped, so index 0 is the first real frame.
			frames.removeIf(frame -> !frame.matches("\\d.*"));
			Bitmap drawn = draw(mapView);
			// lastIndexOf above 0 means the first frame appeared a second time.
			return frames.lastIndexOf(frames.isEmpty() ? null : frames.get(0)) > 0
					&& text(map, R.id.txtAnimTimeStamp).equals(frames.get(0))
					&& isGreen(drawn.getPixel(drawn.getWidth() - 2, drawn.getHeight() - 2));
		});
		// Stops the loop before the test ends.
		map.findViewById(R.id.btnPlayAnimation).performClick();
	}

	@Test
	public void zoomStopsAtLevelThreeAndDoubleTapZoomsIn() {
		SoldafenMapActivity map = openMap();
		MapView mapView = mapView(map);
		waitForRadar(map);

		// Shadow.extract gives the test the zoom buttons' shadow, which can simulate button
		// clicks.
		ShadowZoomButtonsController zoom = Shadow.extract(mapView.getZoomButtonsController());
		// Eight zoom-out clicks, with one Host.until pass after each so the map settles, are more
		// than enough to reach the floor, so the level must stop at 3.
		for (int i = 0; i < 8; i++) {
			zoom.simulateZoomOutButtonClick();
			Host.until(() -> true);
		}
		assertEquals(3, mapView.getZoomLevel());

		// A first tap, a 100 ms idle and then tap() form a double tap; the 400 ms idle inside
		// tap() leaves time for the zoom to level 4.
		long down = SystemClock.uptimeMillis();
		mapView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 160, 185, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 160, 185, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		tap(mapView, 160, 185);
		Host.until(() -> mapView.getZoomLevel() == 4);
	}

	@Test
	public void standardLayerSettingsKeepTheirExclusionsAndTheMapShowsThem() {
		// The Standard edition: a subscription the stand-in service cannot sell, so set as the app stores it
		HomeScreenActivity home = StartTest.launch();
		Prefs.setAppVersion(home, home.getString(R.string.standardVersion));
		// Passing the same Home keeps the standard edition that was just set.
		SoldafenMapActivity map = openMap(home);
		waitForRadar(map);

		map.findViewById(R.id.btnMapLayers).performClick();
		// The pause is called by hand, and the resume after the settings close lets the map pick
		// up the new layers.
		instrumentation().callActivityOnPause(map);
		LayerSettingsActivity settings = Host.next(LayerSettingsActivity.class);
		// The standard screen has no future radar row at all.
		assertNull(settings.findPreference(settings.getString(R.string.key_future_radar_layer)));
		// Precipitation starts disabled while radar is on; once radar is unticked and
		// precipitation ticked, radar is disabled instead.
		assertFalse(pref(settings, R.string.key_precipitation_layer).isEnabled());
		tap(settings, R.string.key_radar_layer);
		tap(settings, R.string.key_precipitation_layer);
		assertFalse(pref(settings, R.string.key_radar_layer).isEnabled());
		// Adding humidity makes the screen disable temperature, wind, dew point and conditions.
		tap(settings, R.string.key_humidity_layer);
		for (int key : new int[] { R.string.key_temperature_layer, R.string.key_wind_layer, R.string.key_dew_point_layer,
				R.string.key_weather_conditions_layer }) {
			assertFalse(pref(settings, key).isEnabled());
		}
		settings.finish();
		instrumentation().callActivityOnResume(map);

		// The map lists the two chosen layers, keeps play disabled, is tinted blue and stays
		// centred where it was.
		assertEquals("Precipitation, Humidity", text(map, R.id.txt_active_layers));
		assertFalse(map.findViewById(R.id.btnPlayAnimation).isEnabled());
		Host.until(() -> isBlue(draw(mapView(map)).getPixel(1, 1)));
		assertTrue(centredAt(map, LAT, LON));
	}

	@Test
	public void proLayerSettingsKeepTheirExclusionsAndTheMapShowsThem() {
		SoldafenMapActivity map = openMap();
		waitForRadar(map);

		map.findViewById(R.id.btnMapLayers).performClick();
		instrumentation().callActivityOnPause(map);
		LayerSettingsProActivity settings = Host.next(LayerSettingsProActivity.class);
		// Future radar starts disabled while radar is on; swapping them disables radar, satellite
		// and precipitation.
		assertFalse(pref(settings, R.string.key_future_radar_layer).isEnabled());
		tap(settings, R.string.key_radar_layer);
		tap(settings, R.string.key_future_radar_layer);
		for (int key : new int[] { R.string.key_radar_layer, R.string.key_satellite_layer,
				R.string.key_precipitation_layer }) {
			assertFalse(pref(settings, key).isEnabled());
		}
		// Storm corridors are added alongside future radar.
		tap(settings, R.string.key_storm_layer);
		settings.finish();
		instrumentation().callActivityOnResume(map);

		assertEquals("Future Radar, Storm Corridors", text(map, R.id.txt_active_layers));
		// Future radar enables play, and the view turns purple.
		assertTrue(map.findViewById(R.id.btnPlayAnimation).isEnabled());
		Host.until(() -> isPurple(draw(mapView(map)).getPixel(1, 1)));
	}

	@Test
	public void tapShowsTheWeatherAndBulletinsThereAndATapOrBackHidesIt() throws Exception {
		SoldafenMapActivity map = openMap();
		MapView mapView = mapView(map);
		waitForRadar(map);
		View tooltip = map.findViewById(R.id.layoutMapToolTip);

		// A tap at the centre asks for the weather and bulletins at that point.
		tap(mapView, mapView.getWidth() / 2, mapView.getHeight() / 2);
		ListView bulletins = (ListView) map.findViewById(R.id.lstNwsBulletinMap);
		// Waits until both the two bulletins and the place name are in, since the checks below
		// read both.
		Host.until(() -> bulletins.getCount() == 2 && text(map, R.id.mapToolTipLocationName).equals("Ames, IA"));
		assertEquals(View.VISIBLE, tooltip.getVisibility());
		assertEquals("72°F", text(map, R.id.mapToolTipTemperature));
		assertEquals("S at 10", text(map, R.id.mapToolTipWinds));
		assertEquals("64°F", text(map, R.id.mapToolTipDewPoint));
		assertEquals("80%", text(map, R.id.mapToolTipHumidity));
		// The time is on the hour, for example 3:00 PM, followed by more text.
		assertTrue(text(map, R.id.mapToolTipDateTime).matches("\\d{1,2}:00 [AP]M .*"));
		assertTrue(((ImageView) map.findViewById(R.id.mapToolTipIcon)).getDrawable() != null);
		assertEquals("Severe Thunderstorm Warning for Story County",
				((NWSBulletin) bulletins.getItemAtPosition(0)).getSummaryText());
		Host.screenshot(map, "map-tooltip");

		// A tap near the top-left corner hides the tooltip at once, without waiting.
		tap(mapView, 20, 20);
		assertEquals(View.GONE, tooltip.getVisibility());
		tap(mapView, mapView.getWidth() / 2, mapView.getHeight() / 2);
		Host.until(() -> tooltip.getVisibility() == View.VISIBLE && bulletins.getCount() == 2);
		// onKeyDown returns true, so back is consumed to hide the tooltip instead of leaving the
		// map.
		assertTrue(map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(View.GONE, tooltip.getVisibility());

		tap(mapView, mapView.getWidth() / 2, mapView.getHeight() / 2);
		Host.until(() -> tooltip.getVisibility() == View.VISIBLE && bulletins.getCount() == 2);
		// Row 1, the heat advisory, opens its detail screen with its title and report.
		bulletins.performItemClick(bulletins.getAdapter().getView(1, null, bulletins), 1, 1);
		NWSBulletinDetailActivity detail = Host.next(NWSBulletinDetailActivity.class);
		assertEquals("Heat Advisory for central Iowa", text(detail, R.id.txtNWSBulletinTitle));
		assertTrue(text(detail, R.id.txtNWSBulletinReport).startsWith("Heat index values up to 105"));
	}

	/** Opens the map from Home, the device being at (LAT, LON), and waits until it is centred there. */
	static SoldafenMapActivity openMap() {
		return openMap(StartTest.launch());
	}

	static SoldafenMapActivity openMap(HomeScreenActivity home) {
		// The network is on before the map opens.
		Host.network(true);
		home.findViewById(R.id.btnHomeMap).performClick();
		SoldafenMapActivity map = Host.next(SoldafenMapActivity.class);
		// The fix is delivered only after the map is up, so it reaches the map's own location
		// request.
		Host.fix(LAT, LON);
		Host.until(() -> centredAt(map, LAT, LON));
		return map;
	}

	/** Waits until the radar layer of the place the map shows covers it. */
	static void waitForRadar(SoldafenMapActivity map) {
		// Waits for the static loading flag to clear as well as for the green pixel, so a green
		// left over from before a move is not taken as the new radar.
		Host.until(() -> !SoldafenMapActivity.isLayersLoading && isGreen(draw(mapView(map)).getPixel(1, 1)));
	}

	static boolean centredAt(SoldafenMapActivity map, double lat, double lon) {
		GeoPoint centre = mapView(map).getMapCenter();
		// Microdegrees are turned back into degrees before the 1E-4 comparison: 42030800 / 1E6
		// gives 42.0308.
		return Math.abs(centre.getLatitudeE6() / 1E6 - lat) < 1E-4 && Math.abs(centre.getLongitudeE6() / 1E6 - lon) < 1E-4;
	}

	/** Android pauses the map while a screen it starts is up and resumes it after. */
	static Instrumentation instrumentation() {
		// The activity thread's Instrumentation lets a test call an activity's pause and resume
		// steps directly.
		return ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
	}

	static MapView mapView(SoldafenMapActivity map) {
		return (MapView) map.findViewById(R.id.mapview);
	}

	// Tints of the layers' colours over the plain map
	static boolean isGreen(int pixel) {
		// A channel counts when it exceeds the others by more than 30: (100, 150, 90) is green,
		// since 150 > 130 and 150 > 120.
		return Color.green(pixel) > Color.red(pixel) + 30 && Color.green(pixel) > Color.blue(pixel) + 30;
	}

	static boolean isOrange(int pixel) {
		// Orange needs red above green and green above blue, each by more than 30.
		return Color.red(pixel) > Color.green(pixel) + 30 && Color.green(pixel) > Color.blue(pixel) + 30;
	}

	static boolean isBlue(int pixel) {
		return Color.blue(pixel) > Color.red(pixel) + 30 && Color.blue(pixel) > Color.green(pixel) + 30;
	}

	static boolean isPurple(int pixel) {
		// Purple needs both red and blue more than 30 above green.
		return Color.red(pixel) > Color.green(pixel) + 30 && Color.blue(pixel) > Color.green(pixel) + 30;
	}

	/** A tap at (x, y), then the time a tap needs to be told from a double tap. */
	static void tap(View view, int x, int y) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up event takes the current time, so the gesture is a quick tap, and the 400 ms idle
		// is longer than the platform's 300 ms double-tap timeout, so the next tap starts a new
		// gesture.
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	/** A drag from the middle of the view to the left by that many 20-pixel steps. */
	static void drag(View view, int pixels) {
		long down = SystemClock.uptimeMillis();
		int x = view.getWidth() / 2;
		int y = view.getHeight() / 2;
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Moves in 20-pixel steps, so 40 sends moves at 20 and 40; a value that is not a multiple
		// of 20 still ends the drag exactly at x - pixels.
		for (int moved = 20; moved <= pixels; moved += 20) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x - moved, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x - pixels, y, 0));
	}

	/** Every text that the view shows from now on. */
	static List<String> shown(TextView view) {
		List<String> shown = new ArrayList<String>();
		view.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence text, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable text) {
				// Each change appends the text as shown, in order, for as long as the view lives.
				shown.add(text.toString());
			}
		});
		return shown;
	}

	static CheckBoxPreference pref(PreferenceActivity settings, int key) {
		// findPreference returns null for a row the screen lacks, as for future radar on the
		// standard screen.
		return (CheckBoxPreference) settings.findPreference(settings.getString(key));
	}

	/** Taps the row of that layer, as a user does. */
	static void tap(PreferenceActivity settings, int key) {
		Preference preference = pref(settings, key);
		ListView list = settings.getListView();
		// Finds the row by identity and clicks it through the list, so the preference's own click
		// handling runs, as it would for a user.
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) == preference) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
			}
		}
		// One Host.until pass lets the click's effects settle before the next check.
		Host.until(() -> true);
	}
}
