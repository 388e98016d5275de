package com.soldafen.library;

import android.content.Context;

/**
 * Static values set once by UtilityApplication.setUpGlobals.
 */
public class Globals {

	// The Application, the same object AgweatherApplication.getAppContext returns. Null until
	// setUpGlobals runs.
	public static Context context = null;

	// Whether AndroidLog writes to the Android log. On until setUpGlobals says otherwise.
	public static boolean logEnabled = true;
}
