/*
 * Shows the about layout and fills its version label with the version string resource, a space and
 * the versionName the package manager reports for this app.
 */
package com.zaltador.agweather.home.activity;

import android.app.Activity;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.widget.TextView;

import com.soldafen.library.AndroidLog;
import com.zaltador.agweather.R;

public class AboutScreenActivity extends Activity {

	private static final String TAG = "AboutScreenActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		try {
			// The label, then the manifest's versionName.
			((TextView) findViewById(R.id.txtVersionName)).setText(getString(R.string.version) + " "
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (NameNotFoundException e) {
			// If the lookup throws, the label keeps its layout text and the error is only logged,
			// when logging is on.
			AndroidLog.printStackTrace(TAG, e);
		}
	}
}
