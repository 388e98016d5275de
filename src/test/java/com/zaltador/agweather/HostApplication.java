/*
 * Extends the app's Application only to run Host.boot on itself before the inherited onCreate, so
 * that order holds in every test.
 */
package com.zaltador.agweather;

/**
 * The app's Application as the host creates it (robolectric.properties): the device boots first,
 * as on Android, where the device has its ANDROID_ID and account before any app is created.
 */
public class HostApplication extends AgweatherApplication {

	@Override
	public void onCreate() {
		Host.boot(this);
		super.onCreate();
	}
}
