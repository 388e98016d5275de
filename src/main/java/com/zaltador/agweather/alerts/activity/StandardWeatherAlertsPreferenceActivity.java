/*
 * Shows the standard weather alert preferences from their XML resource inside the shared alerts
 * settings layout with a fixed title, making no server calls and adding no listeners.
 */
package com.zaltador.agweather.alerts.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.widget.TextView;

import com.zaltador.agweather.R;

public class StandardWeatherAlertsPreferenceActivity extends PreferenceActivity {

	
	
	private TextView txtTitle = null;	
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.weather_alerts_standard);
		
		setContentView(R.layout.alerts_settings);
		txtTitle = (TextView) findViewById(R.id.txtTitle);		
		txtTitle.setText("Alerts Settings");
	}
}
