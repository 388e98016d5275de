/*
 * Preference screen for alert settings whose weather-alerts entry chooses its destination at click
 * time from the stored app version. For the standard version it opens
 * ProWeatherAlertsPreferenceActivity with the saved roaming alert location id, or shows an
 * explanatory dialog when no id is saved. Any other version, or none, opens LocationsListActivity
 * with an "activity" extra naming this screen. The listener only sets the preference's intent and
 * returns false, leaving the click to the framework's default handling, which starts that intent.
 * The brand logo returns home.
 */
package com.zaltador.agweather.alerts.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zaltador.agweather.AgweatherApplication;
import com.zaltador.agweather.R;
import com.zaltador.agweather.location.activity.LocationsListActivity;
import com.zaltador.agweather.utils.GeneralUtils;
import com.zaltador.agweather.utils.Prefs;

public class AlertsSettingsPreferenceActivity extends PreferenceActivity {
	
	private TextView txtTitle = null;
	private PreferenceScreen weatherAlertsPrefScreen = null;
	/**
	 * Read once in onCreate; a null value takes the same path as a non-standard version.
	 */
	private String appVersion = null;
	
	private ImageButton imgBtnBrandLogo= null;
	
	/**
	 * Listener to capture user interaction
	 * with the Button of this Activity
	 */
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			if (view == imgBtnBrandLogo) {
				GeneralUtils.goToHome(AlertsSettingsPreferenceActivity.this);
			}
		}
	};
	
	private Preference.OnPreferenceClickListener preferenceClickListener = new Preference.OnPreferenceClickListener() {
		
		@Override
		public boolean onPreferenceClick(Preference preference) {
			// Clicks on other preferences fall straight through to return false and keep their
			// default behaviour.
			if (preference == weatherAlertsPrefScreen) {
				if (appVersion != null) {
					if (appVersion.equals(getString(R.string.standardVersion))) {
						// Without a saved roaming location id, no intent is set here and the
						// dialog explains why instead.
						if (Prefs.getRoamingAlertLocId(AgweatherApplication.getAppContext()) != null) {
							Intent alertSettingsIntent = new Intent(AgweatherApplication.getAppContext(), ProWeatherAlertsPreferenceActivity.class);
							alertSettingsIntent.putExtra("locationId", Prefs.getRoamingAlertLocId(AgweatherApplication.getAppContext()));
							weatherAlertsPrefScreen.setIntent(alertSettingsIntent);
						}
						else {
							showAlertDialog();
						}
					}
					else {
						Intent alertSettingsIntent = new Intent(getApplicationContext(), LocationsListActivity.class);
						// The extra carries this activity's name as the caller marker for
						// LocationsListActivity.
						alertSettingsIntent.putExtra("activity", "AlertsSettingsPreferenceActivity");
						weatherAlertsPrefScreen.setIntent(alertSettingsIntent);
					}
				}
				else {
					Intent alertSettingsIntent = new Intent(getApplicationContext(), LocationsListActivity.class);
					alertSettingsIntent.putExtra("activity", "AlertsSettingsPreferenceActivity");
					weatherAlertsPrefScreen.setIntent(alertSettingsIntent);
				}
			}
			// Returning false lets the framework go on to start the intent just set on the
			// preference.
			return false;
		}
	};
	
	/**
	 * Builds a one-button dialog showing the standard-version roaming message; the close button
	 * only dismisses it.
	 */
	private void showAlertDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(getString(R.string.standard_roaming_alert_msg));
		dialog.setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				dialogInterface.dismiss();
			}
			});
			AlertDialog alertDialog = dialog.create();
			alertDialog.show();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Preferences are inflated before the custom layout is set; a custom PreferenceActivity
		// layout needs a ListView with the id android.R.id.list to host them.
		addPreferencesFromResource(R.xml.alerts_settings);
		setContentView(R.layout.alerts_settings);
		
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(getString(R.string.alerts_settings_title));
		
		// Looks up the weather-alerts screen by the key stored in a string resource, so that key
		// must match the one in the preferences XML.
		weatherAlertsPrefScreen = (PreferenceScreen)findPreference(getString(R.string.key_weather_alerts));
		
		appVersion = Prefs.getAppVersion(AgweatherApplication.getAppContext());
		
		imgBtnBrandLogo = (ImageButton) findViewById(R.id.imgBtnBrandLogo);
		imgBtnBrandLogo.setOnClickListener(buttonClickListener);
		
		// Registered last, after appVersion is loaded, because the listener reads appVersion on
		// every click.
		weatherAlertsPrefScreen.setOnPreferenceClickListener(preferenceClickListener);
	}
}
