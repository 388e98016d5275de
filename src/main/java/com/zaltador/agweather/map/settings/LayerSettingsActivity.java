package com.zaltador.agweather.map.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zaltador.agweather.R;
import com.zaltador.agweather.utils.GeneralUtils;

/**
 * Screen of map layer checkboxes. Each change is written to the "layer settings" preference file,
 * then the lock rules are applied. Radar and precipitation exclude each other. Temperature,
 * weather conditions, wind, dew point and humidity form a group where checking one disables the
 * other four. Satellite and NWS bulletin affect no other layer.
 */
public class LayerSettingsActivity extends PreferenceActivity {
	
	protected static final String TAG = "LayerSettingsActivity";
	
	// Preferences
	private CheckBoxPreference chkRadar = null;
	private CheckBoxPreference chkSatellite = null;
	private CheckBoxPreference chkNWSBulletin = null;
	private CheckBoxPreference chkTemperature = null;
	private CheckBoxPreference chkWeatherConditions = null;
	private CheckBoxPreference chkWind = null;
	private CheckBoxPreference chkDewPoint = null;
	private CheckBoxPreference chkHumidity = null;
	private CheckBoxPreference chkPrecipitation = null;

	// Preference file that contains the layer data
	private SharedPreferences layerSettings = null;

	// Views
	private TextView txtPageTitle = null;

	// Preference values
	private boolean isRadar = false;
	private boolean isSatellite = false;
	private boolean isPrecip = false;
	private boolean isNWSBulletin = false;
	private boolean isWXConditions = false;
	private boolean isTemp = false;
	private boolean isDewPoint = false;
	private boolean isHumidity = false;
	private boolean isWind = false;

	// Button to return to home screen
	private ImageButton btnBrandLogo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The preference tree must be loaded before the findPreference calls below, or every
		// lookup returns null. The custom layout replaces the default one, so it must hold a
		// ListView with id android.R.id.list for the preferences to show. It must also hold the
		// title and logo views used below.
		addPreferencesFromResource(R.xml.layer_settings);

		setContentView (R.layout.activity_layer_settings);

		// The listeners write to this file and setPreferences reads from it, so this file decides
		// what is shown on every resume. MODE_PRIVATE keeps it to this app.
		layerSettings = getSharedPreferences( "layer settings", Context.MODE_PRIVATE );

		// Get handle to controls
		chkRadar = (CheckBoxPreference) findPreference( getString (R.string.key_radar_layer));
		chkSatellite = (CheckBoxPreference) findPreference( getString (R.string.key_satellite_layer));
		chkNWSBulletin = (CheckBoxPreference) findPreference( getString (R.string.key_nws_bulletin_layer));
		chkTemperature = (CheckBoxPreference) findPreference( getString (R.string.key_temperature_layer));
		chkWeatherConditions = (CheckBoxPreference) findPreference( getString (R.string.key_weather_conditions_layer));
		chkWind = (CheckBoxPreference) findPreference( getString (R.string.key_wind_layer));
		chkDewPoint = (CheckBoxPreference) findPreference( getString (R.string.key_dew_point_layer));
		chkHumidity = (CheckBoxPreference) findPreference( getString (R.string.key_humidity_layer));
		chkPrecipitation = (CheckBoxPreference) findPreference( getString (R.string.key_precipitation_layer));

		// Get handles to views
		txtPageTitle = (TextView) findViewById(R.id.txtTitle);
		// Throws if activity_layer_settings has no view with id txtTitle.
		txtPageTitle.setText (R.string.label_layer_settings);
		btnBrandLogo = (ImageButton) findViewById (R.id.imgBtnBrandLogo);

		// Home button
		btnBrandLogo.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick( View v ) {
				GeneralUtils.goToHome(LayerSettingsActivity.this);
			}
		});

		// Enable/disable the addition child settings
		// Radar
		chkRadar.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean bSuccess = true;
				// A CheckBoxPreference passes its new state as a Boolean, so this cast holds.
				boolean bSetting = (Boolean) newValue;
				// commit writes synchronously and reports failure. Returning false then makes the
				// framework reject the click, so the checkbox keeps its old state and
				// precipitation is not touched.
				if (	layerSettings
						.edit()
						.putBoolean( getString(R.string.key_radar_layer), bSetting)
						.commit() ) {
					// Update precipitation group based on radar
					if ( bSetting ) {
						// Radar on forces precipitation off and locks it, so the two are not shown
						// checked together.
						chkPrecipitation.setEnabled( false );
						if ( chkPrecipitation.isChecked() ) {
							// turn off Precipitation if it is turned on
							chkPrecipitation.setChecked( false );
						}
						chkPrecipitation.setSummary( "Disabled by Radar" );
					} else {
						// Radar off only frees precipitation; it stays unchecked until the user
						// checks it again.
						chkPrecipitation.setEnabled( true );
						chkPrecipitation.setSummary( null );
					}

				} else {
					bSuccess = false;
				}

				return (bSuccess);
			}

		});

		
		// Satellite
		chkSatellite.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean bSetting = (Boolean) newValue;
				// Satellite has no dependents, so the commit result alone decides whether the
				// click is accepted.
				return( layerSettings
						.edit()
						.putBoolean( getString(R.string.key_satellite_layer), bSetting)
						.commit() );
			}
		});

		
		// Enable/disable the addition child settings
		// Precipitation
		chkPrecipitation.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean bSuccess = true;
				boolean bSetting = (Boolean) newValue;

				if (	layerSettings
						.edit()
						.putBoolean( getString(R.string.key_precipitation_layer), bSetting)
						.commit() ) {
					// Update radar group based on precipitation
					if ( bSetting ) {
						// Mirror of the radar listener: precipitation on unchecks radar and locks
						// it.
						if ( chkRadar.isChecked() ) {
							// turn off Radar if it is turned on
							chkRadar.setChecked( false );
						}
						chkRadar.setSummary( "Disabled by Precipitation" );
						chkRadar.setEnabled( false );
					} else {
						chkRadar.setEnabled( true );
						chkRadar.setSummary( null );
					}
				} else {
					bSuccess = false;
				}

				return (bSuccess);
			}
		});

		// NWS Bulletin
		chkNWSBulletin.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean bSetting = (Boolean) newValue;
				return( layerSettings
						.edit()
						.putBoolean( getString(R.string.key_nws_bulletin_layer), bSetting)
						.commit() );
			}
		});

		
		// Enable/disable the addition child settings
		// Temperature
		chkTemperature.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean bSuccess = true;
				boolean bSetting = (Boolean) newValue;
				// Temperature is in the group of five. Checking it locks the other four, so only
				// one member can be checked at a time. That lets unchecking re-enable all four
				// without looking at their state.
				String sParentReason = "Disabled by Temperature";
				
				if (	layerSettings
						.edit()
						.putBoolean( getString(R.string.key_temperature_layer), bSetting)
						
						.commit() ) {
					
					if ( bSetting ) {
						// Update weather conditions based on selection
						chkWeatherConditions.setEnabled( false );
						chkWeatherConditions.setSummary( sParentReason);
						// Update dew point based on selection
						chkDewPoint.setEnabled( false );
						chkDewPoint.setSummary( sParentReason);
						// Update humidity based on selection
						chkHumidity.setEnabled( false );
						chkHumidity.setSummary( sParentReason );
						// Update wind based on selection
						chkWind.setEnabled( false );
						chkWind.setSummary( sParentReason);
					} else {
						chkWeatherConditions.setEnabled( true );
						chkWeatherConditions.setSummary( null );
						// Update dew point based on selection
						chkDewPoint.setEnabled( true );
						chkDewPoint.setSummary( null );
						// Update humidity based on selection
						chkHumidity.setEnabled( true );
						chkHumidity.setSummary( null );
						// Update wind based on selection
						chkWind.setEnabled( true );
						chkWind.setSummary( null );
					}

				} else {
					// As with radar, a failed commit rejects the change and leaves the rest of the
					// group as it was.
					bSuccess = false;
				}

				return (bSuccess);

			}
		});

		
		// Weather Conditions
		chkWeatherConditions.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean bSuccess = true;
				boolean bSetting = (Boolean) newValue;
				// Same group rule as temperature: checking weather conditions locks the other four
				// members, and unchecking frees them.
				String sParentReason = "Disabled by Weather Conditions";
				
				if (	layerSettings
						.edit()					
						.putBoolean( getString(R.string.key_weather_conditions_layer), bSetting)
						.commit() ) {
					if ( bSetting ) {
						// Update temperature group based on weather conditions
						chkTemperature.setEnabled( false );
						chkTemperature.setSummary( sParentReason);
						// Update dew point based on selection
						chkDewPoint.setEnabled( false );
						chkDewPoint.setSummary( sParentReason );
						// Update humidity based on selection
						chkHumidity.setEnabled( false );
						chkHumidity.setSummary( sParentReason );
						// Update wind based on selection
						chkWind.setEnabled( false );
						chkWind.setSummary( sParentReason );
					} else {
						// Update temperature group based on weather conditions
						chkTemperature.setEnabled( true );
						chkTemperature.setSummary( null );
						// Update dew point based on selection
						chkDewPoint.setEnabled( true );
						chkDewPoint.setSummary( null );
						// Update humidity based on selection
						chkHumidity.setEnabled( true );
						chkHumidity.setSummary( null );
						// Update wind based on selection
						chkWind.setEnabled( true );
						chkWind.setSummary( null );
					}
				} else {
					bSuccess = false;
				}

				return (bSuccess);

			}
		});


		// Enable/disable the addition child settings
		// Wind
		chkWind.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {	
				boolean bSuccess = true;
				boolean bSetting = (Boolean) newValue;
				// Same group rule as temperature, with wind as the checked member.
				String sParentReason = "Disabled by Wind";
				
				if (	layerSettings
						.edit()
						.putBoolean( getString(R.string.key_wind_layer), bSetting)
						.commit() ) {
					if ( bSetting ) {
						// Update weather conditions based on selection
						chkWeatherConditions.setEnabled( false );
						chkWeatherConditions.setSummary( sParentReason);
						// Update temperature based on selection
						chkTemperature.setEnabled( false );
						chkTemperature.setSummary( sParentReason);
						// Update dew point based on selection
						chkDewPoint.setEnabled( false );
						chkDewPoint.setSummary( sParentReason );
						// Update humidity based on selection
						chkHumidity.setEnabled( false );
						chkHumidity.setSummary( sParentReason );
					} else {
						// Update weather conditions based on selection
						chkWeatherConditions.setEnabled( true );
						chkWeatherConditions.setSummary( null );
						// Update temperature based on selection
						chkTemperature.setEnabled( true );
						chkTemperature.setSummary( null );
						// Update dew point based on selection
						chkDewPoint.setEnabled( true );
						chkDewPoint.setSummary( null );
						// Update humidity based on selection
						chkHumidity.setEnabled( true );
						chkHumidity.setSummary( null );
					}
				} else {
					bSuccess = false;
				}
				
				return (bSuccess);
			}
		});


		// Dew Point
		chkDewPoint.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {	
				boolean bSuccess = true;
				boolean bSetting = (Boolean) newValue;
				// Same group rule as temperature, with dew point as the checked member.
				String sParentReason = "Disabled by Dew Point";
				
				if (	layerSettings
						.edit()
						.putBoolean( getString(R.string.key_dew_point_layer), bSetting)
						.commit() ) {
					if ( bSetting ) {
						// Update weather conditions based on selection
						chkWeatherConditions.setEnabled( false );
						chkWeatherConditions.setSummary( sParentReason);
						// Update temperature based on selection
						chkTemperature.setEnabled( false );
						chkTemperature.setSummary( sParentReason);
						// Update humidity based on selection
						chkHumidity.setEnabled( false );
						chkHumidity.setSummary( sParentReason );
						// Update wind based on selection
						chkWind.setEnabled( false );
						chkWind.setSummary( sParentReason );
					} else {
						// Update weather conditions based on selection
						chkWeatherConditions.setEnabled( true );
						chkWeatherConditions.setSummary( null );
						// Update temperature based on selection
						chkTemperature.setEnabled( true );
						chkTemperature.setSummary( null );
						// Update humidity based on selection
						chkHumidity.setEnabled( true );
						chkHumidity.setSummary( null );
						// Update wind based on selection
						chkWind.setEnabled( true );
						chkWind.setSummary( null );
					}
				} else {
					bSuccess = false;
				}
				return (bSuccess);
			}
		});

		// Humidity
		chkHumidity.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {	
				boolean bSuccess = true;
				boolean bSetting = (Boolean) newValue;
				// Same group rule as temperature, with humidity as the checked member.
				String sParentReason = "Disabled by Humidity";
				
				if (	layerSettings
						.edit()
						.putBoolean( getString(R.string.key_humidity_layer), bSetting)
						.commit() ) {
					if ( bSetting ) {
						// Update weather conditions based on selection
						chkWeatherConditions.setEnabled( false );;
						chkWeatherConditions.setSummary( sParentReason );
						// Update temperature based on selection
						chkTemperature.setEnabled( false );;
						chkTemperature.setSummary( sParentReason );
						// Update dew point based on selection
						chkDewPoint.setEnabled( false );;
						chkDewPoint.setSummary( sParentReason );
						// Update wind based on selection
						chkWind.setEnabled( false );;
						chkWind.setSummary( sParentReason );
					} else {
						// Update weather conditions based on selection
						chkWeatherConditions.setEnabled( true );;
						chkWeatherConditions.setSummary( null );
						// Update temperature based on selection
						chkTemperature.setEnabled( true );;
						chkTemperature.setSummary( null );
						// Update dew point based on selection
						chkDewPoint.setEnabled( true );;
						chkDewPoint.setSummary( null );
						// Update wind based on selection
						chkWind.setEnabled( true );;
						chkWind.setSummary( null );
					}
				} else {
					bSuccess = false;
				}

				return (bSuccess);
			}
		});

		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, after onCreate has attached the listeners. setChecked does not
		// invoke onPreferenceChange, so restoring states here writes nothing back to the file.
		setPreferences();
	}

	/**
	 * Restores every checkbox from the file, then applies the lock rules. All checked states are
	 * set before any set* call, because each one reads its peers' isChecked to decide whether to
	 * lock and which reason to show.
	 */
	public void setPreferences() {

		// Read in previous settings

		// Radar
		isRadar = layerSettings.getBoolean( getString ( R.string.key_radar_layer ), true );
		chkRadar.setChecked( isRadar );

		// Satellite
		isSatellite = layerSettings.getBoolean( getString ( R.string.key_satellite_layer ), false );
		chkSatellite.setChecked( isSatellite );

		// Precipitation
		isPrecip = layerSettings.getBoolean( getString ( R.string.key_precipitation_layer ), false );
		chkPrecipitation.setChecked( isPrecip );

		// NWS Bulletin
		isNWSBulletin = layerSettings.getBoolean( getString ( R.string.key_nws_bulletin_layer ), false );
		chkNWSBulletin.setChecked( isNWSBulletin );
		
		// Weather Conditions
		isWXConditions = layerSettings.getBoolean( getString ( R.string.key_weather_conditions_layer ), false );
		chkWeatherConditions.setChecked( isWXConditions );

		// Temperature
		isTemp = layerSettings.getBoolean( getString ( R.string.key_temperature_layer ), false );
		chkTemperature.setChecked( isTemp );

		// Dew Point
		isDewPoint = layerSettings.getBoolean( getString ( R.string.key_dew_point_layer ), false );
		chkDewPoint.setChecked( isDewPoint );

		// Humidity
		isHumidity = layerSettings.getBoolean( getString ( R.string.key_humidity_layer ), false );
		chkHumidity.setChecked( isHumidity );

		// Wind
		isWind = layerSettings.getBoolean( getString ( R.string.key_wind_layer ), false );
		chkWind.setChecked( isWind );

		// Initialize all the controls that are disabled by parent selection
		// Enable/disable children
		
		// Radar
		setRadar( isRadar );
		// Satellite
		setSatellite( isSatellite );
		// Precip
		setPrecip( isPrecip );
		// NWS Bulletin
		setNWSBulletin(isNWSBulletin);
		// Weather Conditions
		setWXConditions( isWXConditions );
		// Temperature
		setTemp( isTemp );
		// Dew point
		setDewPoint( isDewPoint );
		// Humidity
		setHumidity( isHumidity );
		// Wind
		setWind( isWind );

	}

	/**
	 * Applies the radar/precipitation lock from stored state. When radar is off, this only settles
	 * radar itself: locked while precipitation is checked, free otherwise. setPrecip, called next,
	 * settles precipitation.
	 */
	private void setRadar(boolean bSetting) {

		// Update precipitation group based on radar
		if ( bSetting ) {
			chkPrecipitation.setEnabled( false );
			// Turn off precipitation if it is turned on
			if ( chkPrecipitation.isChecked() ) {
				chkPrecipitation.setChecked( false );
			}
			chkPrecipitation.setSummary( "Disabled by Radar" );
		} else if ( chkPrecipitation.isChecked() ) {
			chkRadar.setEnabled( false );
			chkRadar.setSummary( "Disabled by Precipitation" );
		} else {
			chkRadar.setEnabled( true );
			chkRadar.setSummary( null );
		}

	}

	private void setSatellite(boolean bSetting) {

	
	}

	/**
	 * Counterpart of setRadar with the roles swapped. It runs after setRadar in setPreferences, so
	 * for precipitation its result is the one that stays.
	 */
	private void setPrecip(boolean bSetting) {

		// Update radar group based on precipitation
		if ( bSetting ) {
			// turn off Radar if it is turned on
			if ( chkRadar.isChecked() ) {
				chkRadar.setChecked( false );
			}
			chkRadar.setSummary( "Disabled by Precipitation" );
			chkRadar.setEnabled( false );
		} else if ( chkRadar.isChecked() ) {
			chkPrecipitation.setEnabled( false );
			chkPrecipitation.setSummary( "Disabled by Radar" );
		} else {
			chkPrecipitation.setEnabled( true );
			chkPrecipitation.setSummary( null );
		}

	}

	private void setNWSBulletin(boolean bSetting) {


	}

	/**
	 * When checked, locks the other four group members. When unchecked, temperature stays locked
	 * while any other member is checked. The summary names the first one found in the order dew
	 * point, humidity, wind, weather conditions. Example: humidity and wind both checked gives
	 * "Disabled by Humidity".
	 */
	private void setTemp(boolean bSetting) {
		
		String sChildReason = "Disabled by Temperature";
		if ( bSetting ) {
			// Update weather conditions based on selection
			chkWeatherConditions.setEnabled( false );
			chkWeatherConditions.setSummary( sChildReason );
			
			// Update dew point based on selection
			chkDewPoint.setEnabled( false );;
			chkDewPoint.setSummary( sChildReason );
			
			// Update humidity based on selection
			chkHumidity.setEnabled( false );;
			chkHumidity.setSummary( sChildReason );
			
			// Update wind based on selection
			chkWind.setEnabled( false );;
			chkWind.setSummary( sChildReason );
			
		} else {
			
			// The reason is reassigned before each test so the summary names the member actually
			// found.
			sChildReason = "Disabled by Dew Point";
			if ( chkDewPoint.isChecked() ) {
				chkTemperature.setEnabled( false );
				chkTemperature.setSummary( sChildReason );
			} else {
				
				sChildReason = "Disabled by Humidity";
				if ( chkHumidity.isChecked() ) {
					chkTemperature.setEnabled( false );
					chkTemperature.setSummary( sChildReason );
				} else {
					
					sChildReason = "Disabled by Wind";
					if ( chkWind.isChecked() ) {
						chkTemperature.setEnabled( false );
						chkTemperature.setSummary( sChildReason );
					} else {
						
						sChildReason = "Disabled by Weather Conditions";
						if ( chkWeatherConditions.isChecked() ) {
							chkTemperature.setEnabled( false );;
							chkTemperature.setSummary( sChildReason );						
						} else {
							// No other member is checked, so temperature is free and its summary
							// cleared.
							chkTemperature.setEnabled( true );
							chkTemperature.setSummary( null );						
						}							
					}						
				}
			}
		}
	}

	/**
	 * Same pattern as setTemp. When unchecked, dew point looks at temperature, humidity, wind,
	 * then weather conditions.
	 */
	private void setDewPoint(boolean bSetting) {
		String sChildReason = "Disabled by Dew Point";
		if ( bSetting ) {
			// Update weather conditions based on selection
			chkWeatherConditions.setEnabled( false );
			chkWeatherConditions.setSummary( sChildReason );
			// Update temperature based on selection
			chkTemperature.setEnabled( false );
			chkTemperature.setSummary( sChildReason );			
			// Update humidity based on selection
			chkHumidity.setEnabled( false );;
			chkHumidity.setSummary( sChildReason );
			// Update wind based on selection
			chkWind.setEnabled( false );;
			chkWind.setSummary( sChildReason );			
		} else {
			
			sChildReason = "Disabled by Temperature";
			if ( chkTemperature.isChecked() ) {
				chkDewPoint.setEnabled( false );
				chkDewPoint.setSummary( sChildReason );
			} else {
				
				sChildReason = "Disabled by Humidity";
				if ( chkHumidity.isChecked() ) {
					chkDewPoint.setEnabled( false );
					chkDewPoint.setSummary( sChildReason );
				} else {
					
					sChildReason = "Disabled by Wind";
					if ( chkWind.isChecked() ) {
						chkDewPoint.setEnabled( false );
						chkDewPoint.setSummary( sChildReason );
					} else {
						
						sChildReason = "Disabled by Weather Conditions";
						if ( chkWeatherConditions.isChecked() ) {
							chkDewPoint.setEnabled( false );;
							chkDewPoint.setSummary( sChildReason );						
						} else {
							chkDewPoint.setEnabled( true );
							chkDewPoint.setSummary( null );						
						}							
					}						
				}
			}
		}
	}

	/**
	 * Same pattern as setTemp. When unchecked, humidity looks at temperature, dew point, wind,
	 * then weather conditions.
	 */
	private void setHumidity(boolean bSetting) {		
		String sChildReason = "Disabled by Humidity";
		if ( bSetting ) {
			// Update weather conditions based on selection
			chkWeatherConditions.setEnabled( false );
			chkWeatherConditions.setSummary( sChildReason );
			// Update temperature based on selection
			chkTemperature.setEnabled( false );
			chkTemperature.setSummary( sChildReason );			
			// Update dew point based on selection
			chkDewPoint.setEnabled( false );;
			chkDewPoint.setSummary( sChildReason );
			// Update wind based on selection
			chkWind.setEnabled( false );;
			chkWind.setSummary( sChildReason );
		} else {
			
			sChildReason = "Disabled by Temperature";
			if ( chkTemperature.isChecked() ) {
				chkHumidity.setEnabled( false );
				chkHumidity.setSummary( sChildReason );
			} else {
				
				sChildReason = "Disabled by Dew Point";
				if ( chkDewPoint.isChecked() ) {
					chkHumidity.setEnabled( false );
					chkHumidity.setSummary( sChildReason );
				} else {
					
					sChildReason = "Disabled by Wind";
					if ( chkWind.isChecked() ) {
						chkHumidity.setEnabled( false );
						chkHumidity.setSummary( sChildReason );
					} else {
						
						sChildReason = "Disabled by Weather Conditions";
						if ( chkWeatherConditions.isChecked() ) {
							chkHumidity.setEnabled( false );;
							chkHumidity.setSummary( sChildReason );						
						} else {
							chkHumidity.setEnabled( true );
							chkHumidity.setSummary( null );						
						}							
					}						
				}
			}
		}
	}

	/**
	 * Same pattern as setTemp. When unchecked, weather conditions looks at temperature, dew point,
	 * humidity, then wind.
	 */
	private void setWXConditions(boolean bSetting) {

		String sChildReason = "Disabled by Weather Conditions";
		if ( bSetting ) {
			// Update temperature group based on weather conditions
			chkTemperature.setEnabled( false );
			chkTemperature.setSummary( sChildReason );
			// Update dew point based on selection
			chkDewPoint.setEnabled( false );;
			chkDewPoint.setSummary( sChildReason );
			// Update humidity based on selection
			chkHumidity.setEnabled( false );;
			chkHumidity.setSummary( sChildReason );
			// Update wind based on selection
			chkWind.setEnabled( false );;
			chkWind.setSummary( sChildReason );
		} else {
			
			sChildReason = "Disabled by Temperature";
			if ( chkTemperature.isChecked() ) {
				chkWeatherConditions.setEnabled( false );;
				chkWeatherConditions.setSummary( sChildReason );
			} else {
				
				sChildReason = "Disabled by Dew Point";
				if ( chkDewPoint.isChecked() ) {
					chkWeatherConditions.setEnabled( false );;
					chkWeatherConditions.setSummary( sChildReason );
				} else {
					
					sChildReason = "Disabled by Humidity";
					if ( chkHumidity.isChecked() ) {
						chkWeatherConditions.setEnabled( false );;
						chkWeatherConditions.setSummary( sChildReason );
					} else {
						sChildReason = "Disabled by Wind";
						if ( chkWind.isChecked() ) {
							chkWeatherConditions.setEnabled( false );;
							chkWeatherConditions.setSummary( sChildReason );							
						} else {
							chkWeatherConditions.setEnabled( true );;
							chkWeatherConditions.setSummary( null );
						}
					}
				}
			}
		}
	}
	
	/**
	 * Same pattern as setTemp. When unchecked, wind looks at temperature, dew point, humidity,
	 * then weather conditions.
	 */
	private void setWind(boolean bSetting) {

		String sChildReason = "Disabled by Wind";
		// setWind runs last in setPreferences, so when wind is checked its reason overwrites any
		// summary an earlier set* call put on the other four.
		if ( bSetting ) {
			// Update weather conditions based on selection
			chkWeatherConditions.setEnabled( false );
			chkWeatherConditions.setSummary( sChildReason );
			// Update temperature based on selection
			chkTemperature.setEnabled( false );
			chkTemperature.setSummary( sChildReason );			
			// Update dew point based on selection
			chkDewPoint.setEnabled( false );
			chkDewPoint.setSummary( sChildReason );
			// Update humidity based on selection
			chkHumidity.setEnabled( false );
			chkHumidity.setSummary( sChildReason );
		} else {
			
			sChildReason = "Disabled by Temperature";
			if ( chkTemperature.isChecked() ) {
				chkWind.setEnabled( false );;
				chkWind.setSummary( sChildReason );
			} else {
				
				sChildReason = "Disabled by Dew Point";
				if ( chkDewPoint.isChecked() ) {
					chkWind.setEnabled( false );;
					chkWind.setSummary( sChildReason );
				} else {
					
					sChildReason = "Disabled by Humidity";
					if ( chkHumidity.isChecked() ) {
						chkWind.setEnabled( false );;
						chkWind.setSummary( sChildReason );
					} else {
						sChildReason = "Disabled by Weather Conditions";
						if ( chkWeatherConditions.isChecked() ) {
							chkWind.setEnabled( false );;
							chkWind.setSummary( sChildReason );							
						} else {
							chkWind.setEnabled( true );;
							chkWind.setSummary( null );
						}
					}
				}
			}
		}

	}

}
