/*
 * Starts the app from its launcher activity and saves the splash and Home screens as PNGs; native
 * graphics mode makes the drawn bitmaps hold real pixels.
 */
package com.zaltador.agweather;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.zaltador.agweather.home.activity.HomeScreenActivity;

/**
 * The app's start (not a test; run by name, see README): the weather service and the host come
 * up, the launcher activity starts as Android starts it, and the app runs until Home is up. Each
 * screen reached is written as a PNG under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// A condition that is already true still runs one 100 ms round of the main looper, so the
		// work the splash posted during setup is done before it is drawn.
		Host.until(() -> true);
		Host.screenshot(splash, "splash");
		Host.screenshot(Host.next(HomeScreenActivity.class), "home");
	}
}
