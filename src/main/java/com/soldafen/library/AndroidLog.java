/*
 * Static wrappers over android.util.Log that read Globals.logEnabled on every call, so switching
 * it off in setUpGlobals silences all later output, stack traces included.
 */
package com.soldafen.library;

import android.util.Log;

/**
 * Writes to the Android log while Globals.logEnabled is on. A null message is written as "null".
 */
public final class AndroidLog {

	private AndroidLog() {
	}

	public static void d(String tag, String msg) {
		if (Globals.logEnabled) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (Globals.logEnabled) {
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (Globals.logEnabled) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void printStackTrace(String tag, Throwable t) {
		if (Globals.logEnabled) {
			Log.e(tag, String.valueOf(t.getMessage()), t);
		}
	}
}
