/*
 * An abstract Application whose subclass supplies Initialize and calls setUpGlobals, which writes
 * the context and the log switch into the static Globals fields that AndroidLog reads.
 */
package com.soldafen.library;

import android.app.Application;
import android.content.Context;

/**
 * Application base class. The subclass calls Initialize itself, from its own onCreate.
 */
public abstract class UtilityApplication extends Application {

	public abstract void Initialize();

	/**
	 * Stores the context and the log switch in Globals. Nothing reads the other two flags or the
	 * name, so they are not kept.
	 */
	protected void setUpGlobals(Context context, boolean logEnabled, boolean flag2, boolean flag3, String name) {
		Globals.context = context;
		Globals.logEnabled = logEnabled;
	}
}
