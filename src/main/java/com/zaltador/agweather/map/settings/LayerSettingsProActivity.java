/*
 * Shows a screen of map layer checkboxes, saves each choice as a boolean in a private "layer
 * settings" preferences file, and keeps layers that exclude each other from being on together. The
 * layers fall into two groups. In the first, future radar excludes radar, satellite and
 * precipitation, and radar and precipitation also exclude each other. In the second, temperature,
 * weather conditions, dew point, humidity and wind allow only one checked at a time. onCreate
 * looks up the checkboxes and adds change listeners that commit the value and then adjust the
 * enabled flags and summaries of the others. onResume calls setPreferences, which loads the stored
 * values and rebuilds that enabled and summary state through the set* helpers, so onCreate must
 * have run first.
 */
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

import com.soldafen.library.AndroidLog;
import com.zaltador.agweather.R;
import com.zaltador.agweather.utils.GeneralUtils;

/**
 * Checkboxes come from the layer_settings_pro XML resource, while the title text and logo button
 * come from the activity_layer_settings layout set as the content view.
 */
public class LayerSettingsProActivity extends PreferenceActivity {

	/**
	 * Log tag, used only by the radar and future radar listeners.
	 */
	protected static final String TAG = "LayerSettingsProActivity";

	/**
	 * Each checkbox is found in onCreate by its key string and is null until then, so every set*
	 * helper and setPreferences depends on onCreate having run.
	 */
	private CheckBoxPreference chkRadar = null;
	private CheckBoxPreference chkFutureRadar = null;
	private CheckBoxPreference chkSatellite = null;
	private CheckBoxPreference chkStorm = null;
	private CheckBoxPreference chkNWSBulletin = null;
	private CheckBoxPreference chkTemperature = null;
	private CheckBoxPreference chkWeatherConditions = null;
	private CheckBoxPreference chkWind = null;
	private CheckBoxPreference chkDewPoint = null;
	private CheckBoxPreference chkHumidity = null;
	private CheckBoxPreference chkPrecipitation = null;

	/**
	 * Private "layer settings" file. Every listener commits to it and setPreferences reads it,
	 * using the same key strings as the checkboxes.
	 */
	private SharedPreferences layerSettings = null;

	private TextView txtPageTitle = null;

	/**
	 * Last values read by setPreferences and passed to the matching set* helper. When no value is
	 * stored, radar counts as on and all others as off.
	 */
	private boolean isRadar = false;
	private boolean isFutureRadar = false;
	private boolean isSatellite = false;
	private boolean isPrecip = false;
	private boolean isStorm = false;
	private boolean isNWSBulletin = false;
	private boolean isWXConditions = false;
	private boolean isTemp = false;
	private boolean isDewPoint = false;
	private boolean isHumidity = false;
	private boolean isWind = false;

	private ImageButton btnBrandLogo = null;

	/**
	 * Weather group helper. When true, it disables and labels the other four members but never
	 * unchecks them. When false, it leaves the others alone and decides only whether dew point
	 * itself stays locked.
	 */
	private void setDewPoint(boolean b) {
		if (b) {
			chkWeatherConditions.setEnabled(false);
			chkWeatherConditions.setSummary("Disabled by Dew Point");
			chkTemperature.setEnabled(false);
			chkTemperature.setSummary("Disabled by Dew Point");
			chkHumidity.setEnabled(false);
			chkHumidity.setSummary("Disabled by Dew Point");
			chkWind.setEnabled(false);
			chkWind.setSummary("Disabled by Dew Point");
		} else {
			// The first checked member in this order names the lock. For example, with temperature
			// and wind both checked the summary reads "Disabled by Temperature".
			if (chkTemperature.isChecked()) {
				chkDewPoint.setEnabled(false);
				chkDewPoint.setSummary("Disabled by Temperature");
			} else if (chkHumidity.isChecked()) {
				chkDewPoint.setEnabled(false);
				chkDewPoint.setSummary("Disabled by Humidity");
			} else if (chkWind.isChecked()) {
				chkDewPoint.setEnabled(false);
				chkDewPoint.setSummary("Disabled by Wind");
			} else if (chkWeatherConditions.isChecked()) {
				chkDewPoint.setEnabled(false);
				chkDewPoint.setSummary("Disabled by Weather Conditions");
			} else {
				chkDewPoint.setEnabled(true);
				chkDewPoint.setSummary(null);
			}
		}
	}

	/**
	 * When true, it unchecks, disables and labels radar, satellite and precipitation. When false,
	 * it decides only whether future radar itself stays locked, based on which of those three are
	 * checked.
	 */
	private void setFutureRadar(boolean b) {
		if (b) {
			if (chkRadar.isChecked()) {
				chkRadar.setChecked(false);
			}
			chkRadar.setEnabled(false);
			chkRadar.setSummary("Disabled by Future Radar");
			if (chkSatellite.isChecked()) {
				chkSatellite.setChecked(false);
			}
			chkSatellite.setEnabled(false);
			chkSatellite.setSummary("Disabled by Future Radar");
			if (chkPrecipitation.isChecked()) {
				chkPrecipitation.setChecked(false);
			}
			chkPrecipitation.setEnabled(false);
			chkPrecipitation.setSummary("Disabled by Future Radar");
		} else {
			// Satellite is tested first so that the summary can name two causes. With radar and
			// precipitation both checked as well, radar is the one named.
			if (chkSatellite.isChecked()) {
				if (chkRadar.isChecked()) {
					chkFutureRadar.setEnabled(false);
					chkFutureRadar.setSummary("Disabled by Radar, Satellite");
				} else if (chkPrecipitation.isChecked()) {
					chkFutureRadar.setEnabled(false);
					chkFutureRadar.setSummary("Disabled by Precipitation, Satellite");
				} else {
					// With only satellite checked, the summary is set but the enabled flag is left
					// as it was.
					chkFutureRadar.setSummary("Disabled by Satellite");
				}
			} else if (chkRadar.isChecked()) {
				chkFutureRadar.setEnabled(false);
				chkFutureRadar.setSummary("Disabled by Radar");
			} else if (chkPrecipitation.isChecked()) {
				chkFutureRadar.setEnabled(false);
				chkFutureRadar.setSummary("Disabled by Precipitation");
			} else {
				chkFutureRadar.setEnabled(true);
				chkFutureRadar.setSummary(null);
			}
		}
	}

	/**
	 * Same pattern as setDewPoint, applied to humidity. When false, the lock is named after the
	 * first checked member in the order temperature, dew point, wind, weather conditions.
	 */
	private void setHumidity(boolean b) {
		if (b) {
			chkWeatherConditions.setEnabled(false);
			chkWeatherConditions.setSummary("Disabled by Humidity");
			chkTemperature.setEnabled(false);
			chkTemperature.setSummary("Disabled by Humidity");
			chkDewPoint.setEnabled(false);
			chkDewPoint.setSummary("Disabled by Humidity");
			chkWind.setEnabled(false);
			chkWind.setSummary("Disabled by Humidity");
		} else {
			if (chkTemperature.isChecked()) {
				chkHumidity.setEnabled(false);
				chkHumidity.setSummary("Disabled by Temperature");
			} else if (chkDewPoint.isChecked()) {
				chkHumidity.setEnabled(false);
				chkHumidity.setSummary("Disabled by Dew Point");
			} else if (chkWind.isChecked()) {
				chkHumidity.setEnabled(false);
				chkHumidity.setSummary("Disabled by Wind");
			} else if (chkWeatherConditions.isChecked()) {
				chkHumidity.setEnabled(false);
				chkHumidity.setSummary("Disabled by Weather Conditions");
			} else {
				chkHumidity.setEnabled(true);
				chkHumidity.setSummary(null);
			}
		}
	}

	private void setNWSBulletin(boolean b) {

	}

	/**
	 * When true, it unchecks and disables radar and future radar, and the future radar summary
	 * also names satellite if satellite is checked. When false, precipitation stays locked while
	 * radar or future radar is checked.
	 */
	private void setPrecip(boolean b) {
		if (b) {
			if (chkRadar.isChecked()) {
				chkRadar.setChecked(false);
			}
			chkRadar.setSummary("Disabled by Precipitation");
			chkRadar.setEnabled(false);

			if (chkFutureRadar.isChecked()) {
				chkFutureRadar.setChecked(false);
			}

			if (chkSatellite.isChecked()) {
				chkFutureRadar.setSummary("Disabled by Satellite, Precipitation");
			} else {
				chkFutureRadar.setSummary("Disabled by Precipitation");
			}
			chkFutureRadar.setEnabled(false);
		} else {
			if (chkRadar.isChecked()) {
				chkPrecipitation.setEnabled(false);
				chkPrecipitation.setSummary("Disabled by Radar");
			} else if (chkFutureRadar.isChecked()) {
				chkPrecipitation.setEnabled(false);
				chkPrecipitation.setSummary("Disabled by Future Radar.");
			} else {
				chkPrecipitation.setEnabled(true);
				chkPrecipitation.setSummary(null);
			}
		}
	}

	/**
	 * When true, it locks future radar and precipitation and unchecks both. When false, it decides
	 * only whether radar itself stays locked: future radar is checked first, then precipitation.
	 */
	private void setRadar(boolean b) {
		// Radar: Enabled
		if (b) {
			chkFutureRadar.setEnabled(false);
			if (chkFutureRadar.isChecked()) {
				
			}
			chkFutureRadar.setChecked(false);
			if (chkSatellite.isChecked()) {
				chkFutureRadar.setSummary("Disabled by Radar, Satellite");
			} else {
				chkFutureRadar.setSummary("Disabled by Radar");
			}
			chkPrecipitation.setEnabled(false);
			if (chkPrecipitation.isChecked()) {
				chkPrecipitation.setChecked(false);
			}
			chkPrecipitation.setSummary("Disabled by Radar");
		}
		// Radar: Disabled
		else {
			if (chkFutureRadar.isChecked()) {
				chkRadar.setEnabled(false);
				chkRadar.setSummary("Disabled by Future Radar");
			} else if (chkPrecipitation.isChecked()) {
				chkRadar.setEnabled(false);
				chkRadar.setSummary("Disabled by Precipitation");
			} else {
				chkRadar.setEnabled(true);
				chkRadar.setSummary(null);
			}
		}
	}

	/**
	 * When true, it unchecks and disables future radar. The summary adds a second cause, and radar
	 * outranks precipitation, so with both checked it reads "Disabled by Radar, Satellite". When
	 * false, satellite stays locked only while future radar is checked.
	 */
	private void setSatellite(boolean b) {
		// Satellite: Enabled
		if (b) {
			chkFutureRadar.setEnabled(false);
			if (chkFutureRadar.isChecked()) {
				chkFutureRadar.setChecked(false);
			}
			if (chkRadar.isChecked()) {
				chkFutureRadar.setSummary("Disabled by Radar, Satellite");
			} else if (chkPrecipitation.isChecked()) {
				chkFutureRadar.setSummary("Disabled by Precipitation, Satellite");
			} else {
				chkFutureRadar.setSummary("Disabled by Satellite");
			}
			chkFutureRadar.setEnabled(false);
		}
		// Satellite: disabled
		else {
			if (chkFutureRadar.isChecked()) {
				chkSatellite.setEnabled(false);
				chkSatellite.setSummary("Disabled by Future Radar");
			} else {
				chkSatellite.setEnabled(true);
				chkSatellite.setSummary(null);
			}
		}
	}

	private void setStorm(boolean b) {

	}

	/**
	 * Same pattern for temperature. When false, the lock is named after the first checked member
	 * in the order dew point, humidity, wind, weather conditions.
	 */
	private void setTemp(boolean b) {
		if (b) {
			chkWeatherConditions.setEnabled(false);
			chkWeatherConditions.setSummary("Disabled by Temperature");
			chkDewPoint.setEnabled(false);
			chkDewPoint.setSummary("Disabled by Temperature");
			chkHumidity.setEnabled(false);
			chkHumidity.setSummary("Disabled by Temperature");
			chkWind.setEnabled(false);
			chkWind.setSummary("Disabled by Temperature");
		} else {
			if (chkDewPoint.isChecked()) {
				chkTemperature.setEnabled(false);
				chkTemperature.setSummary("Disabled by Dew Point");
			} else if (chkHumidity.isChecked()) {
				chkTemperature.setEnabled(false);
				chkTemperature.setSummary("Disabled by Humidity");
			} else if (chkWind.isChecked()) {
				chkTemperature.setEnabled(false);
				chkTemperature.setSummary("Disabled by Wind");
			} else if (chkWeatherConditions.isChecked()) {
				chkTemperature.setEnabled(false);
				chkTemperature.setSummary("Disabled by Weather Conditions");
			} else {
				chkTemperature.setEnabled(true);
				chkTemperature.setSummary(null);
			}
		}
	}

	/**
	 * Same pattern for weather conditions. Its own lock is checked in the order temperature, dew
	 * point, humidity, wind.
	 */
	private void setWXConditions(boolean b) {
		if (b) {
			chkTemperature.setEnabled(false);
			chkTemperature.setSummary("Disabled by Weather Conditions");
			chkDewPoint.setEnabled(false);
			chkDewPoint.setSummary("Disabled by Weather Conditions");
			chkHumidity.setEnabled(false);
			chkHumidity.setSummary("Disabled by Weather Conditions");
			chkWind.setEnabled(false);
			chkWind.setSummary("Disabled by Weather Conditions");
		} else {
			if (chkTemperature.isChecked()) {
				chkWeatherConditions.setEnabled(false);
				chkWeatherConditions.setSummary("Disabled by Temperature");
			} else if (chkDewPoint.isChecked()) {
				chkWeatherConditions.setEnabled(false);
				chkWeatherConditions.setSummary("Disabled by Dew Point");
			} else if (chkHumidity.isChecked()) {
				chkWeatherConditions.setEnabled(false);
				chkWeatherConditions.setSummary("Disabled by Humidity");
			} else if (chkWind.isChecked()) {
				chkWeatherConditions.setEnabled(false);
				chkWeatherConditions.setSummary("Disabled by Wind");
			} else {
				chkWeatherConditions.setEnabled(true);
				chkWeatherConditions.setSummary(null);
			}
		}
	}

	/**
	 * Same pattern for wind. When false, its lock is checked in the order temperature, dew point,
	 * humidity, weather conditions.
	 */
	private void setWind(boolean b) {
		if (b) {
			chkWeatherConditions.setEnabled(false);
			chkWeatherConditions.setSummary("Disabled by Wind");
			chkTemperature.setEnabled(false);
			chkTemperature.setSummary("Disabled by Wind");
			chkDewPoint.setEnabled(false);
			chkDewPoint.setSummary("Disabled by Wind");
			chkHumidity.setEnabled(false);
			chkHumidity.setSummary("Disabled by Wind");
		} else {
			if (chkTemperature.isChecked()) {
				chkWind.setEnabled(false);
				chkWind.setSummary("Disabled by Temperature");
			} else if (chkDewPoint.isChecked()) {
				chkWind.setEnabled(false);
				chkWind.setSummary("Disabled by Dew Point");
			} else if (chkHumidity.isChecked()) {
				chkWind.setEnabled(false);
				chkWind.setSummary("Disabled by Humidity");
			} else if (chkWeatherConditions.isChecked()) {
				chkWind.setEnabled(false);
				chkWind.setSummary("Disabled by Weather Conditions");
			} else {
				chkWind.setEnabled(true);
				chkWind.setSummary(null);
			}
		}
	}

	/**
	 * Builds the preference hierarchy, sets the custom layout, opens the storage file, looks up
	 * every checkbox and installs one listener per checkbox. No stored values are applied here;
	 * that happens in onResume.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before the findPreference calls below, which return null until the
		// hierarchy is loaded.
		addPreferencesFromResource(R.xml.layer_settings_pro);

		setContentView(R.layout.activity_layer_settings);

		// Each layer value is stored under the same key string its checkbox uses.
		layerSettings = getSharedPreferences("layer settings", Context.MODE_PRIVATE);

		// A key that is missing from the XML leaves its field null, and a key bound to a
		// non-checkbox preference throws here.
		chkRadar = (CheckBoxPreference) findPreference(getString(R.string.key_radar_layer));
		chkFutureRadar = (CheckBoxPreference) findPreference(getString(R.string.key_future_radar_layer));
		chkSatellite = (CheckBoxPreference) findPreference(getString(R.string.key_satellite_layer));
		chkStorm = (CheckBoxPreference) findPreference(getString(R.string.key_storm_layer));
		chkNWSBulletin = (CheckBoxPreference) findPreference(getString(R.string.key_nws_bulletin_layer));
		chkTemperature = (CheckBoxPreference) findPreference(getString(R.string.key_temperature_layer));
		chkWeatherConditions = (CheckBoxPreference) findPreference(getString(R.string.key_weather_conditions_layer));
		chkWind = (CheckBoxPreference) findPreference(getString(R.string.key_wind_layer));
		chkDewPoint = (CheckBoxPreference) findPreference(getString(R.string.key_dew_point_layer));
		chkHumidity = (CheckBoxPreference) findPreference(getString(R.string.key_humidity_layer));
		chkPrecipitation = (CheckBoxPreference) findPreference(getString(R.string.key_precipitation_layer));

		btnBrandLogo = (ImageButton) findViewById(R.id.imgBtnBrandLogo);
		// Tapping the brand logo hands this activity to GeneralUtils.goToHome.
		btnBrandLogo.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				GeneralUtils.goToHome(LayerSettingsProActivity.this);
			}

		});

		txtPageTitle = (TextView) findViewById(R.id.txtTitle);
		txtPageTitle.setText(R.string.label_layer_settings);

		// The listener runs before the checkbox changes, and newValue is the state the user is
		// switching to. commit writes synchronously and reports success. Returning false rejects
		// the change, so the checkbox keeps its old state and none of the dependent checkboxes are
		// touched.
		chkRadar.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference, Object newValue) {
				AndroidLog.d(TAG, "onPreferenceChange Radar");
				boolean b = (Boolean) newValue;
				Boolean isSuccess = layerSettings.edit().putBoolean(getString(R.string.key_radar_layer), b).commit();
				if (isSuccess) {
					// Radar: Enabled
					if (b) {
						chkFutureRadar.setEnabled(false);
						if (chkFutureRadar.isChecked()) {
							chkFutureRadar.setChecked(false);
						}
						if (chkSatellite.isChecked()) {
							chkFutureRadar.setSummary("Disabled by Radar, Satellite");
						} else {
							chkFutureRadar.setSummary("Disabled by Radar");
						}
						chkPrecipitation.setEnabled(false);
						if (chkPrecipitation.isChecked()) {
							chkPrecipitation.setChecked(false);
						}
						chkPrecipitation.setSummary("Disabled by Radar");
					}
					// Radar: Disabled
					else {
						// Radar off: future radar stays locked while satellite is on. For example,
						// with satellite checked the summary becomes "Disabled by Satellite" and
						// future radar is not re-enabled. Precipitation is freed in every case.
						if (chkSatellite.isChecked()) {
							chkFutureRadar.setSummary("Disabled by Satellite");
						} else {
							chkFutureRadar.setEnabled(true);
							chkFutureRadar.setSummary(null);
						}
						chkPrecipitation.setEnabled(true);
						chkPrecipitation.setSummary(null);
					}
				}
				return isSuccess;
			}

		});

		// Future radar is the widest lock in its group. Turning it on clears and disables the
		// other three layers, and turning it off re-enables all three, since none of them could be
		// turned on while it was on.
		chkFutureRadar.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference, Object newValue) {
				AndroidLog.d(TAG, "onPreferenceChange Future Radar");
				boolean b = (Boolean) newValue;
				Boolean isSuccess = layerSettings.edit().putBoolean(getString(R.string.key_future_radar_layer), b)
						.commit();
				if (isSuccess) {
					// Future Radar: Enabled
					if (b) {
						if (chkRadar.isChecked()) {
							chkRadar.setChecked(false);
						}
						chkRadar.setEnabled(false);
						chkRadar.setSummary("Disabled by Future Radar");
						if (chkSatellite.isChecked()) {
							chkSatellite.setChecked(false);
						}
						chkSatellite.setEnabled(false);
						chkSatellite.setSummary("Disabled by Future Radar");
						if (chkPrecipitation.isChecked()) {
							chkPrecipitation.setChecked(false);
						}
						chkPrecipitation.setEnabled(false);
						chkPrecipitation.setSummary("Disabled by Future Radar");
					}
					// Future Radar: disabled
					else {
						chkRadar.setEnabled(true);
						chkRadar.setSummary(null);
						chkSatellite.setEnabled(true);
						chkSatellite.setSummary(null);
						chkPrecipitation.setEnabled(true);
						chkPrecipitation.setSummary(null);
					}
				}
				return isSuccess;
			}

		});

		// Satellite blocks only future radar. When it is turned off, future radar stays locked
		// while radar or precipitation is checked, and the summary names whichever is found first.
		chkSatellite.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean b = (Boolean) newValue;
				Boolean isSuccess = layerSettings.edit().putBoolean(getString(R.string.key_satellite_layer), b)
						.commit();
				if (isSuccess) {
					// Satellite: Enabled
					if (b) {
						if (chkFutureRadar.isChecked()) {
							chkFutureRadar.setChecked(false);
						}
						if (chkRadar.isChecked()) {
							chkFutureRadar.setSummary("Disabled by Radar, Satellite");
						} else if (chkPrecipitation.isChecked()) {
							chkFutureRadar.setSummary("Disabled by Precipitation, Satellite");
						} else {
							chkFutureRadar.setSummary("Disabled by Satellite");
						}
						chkFutureRadar.setEnabled(false);
					}
					// Satellite: disabled
					else {
						if (chkRadar.isChecked()) {
							chkFutureRadar.setSummary("Disabled by Radar");
						} else if (chkPrecipitation.isChecked()) {
							chkFutureRadar.setSummary("Disabled by Precipitation");
						} else {
							chkFutureRadar.setEnabled(true);
							chkFutureRadar.setSummary(null);
						}
					}
				}
				return isSuccess;
			}

		});

		// Precipitation and radar exclude each other, and both lock future radar. Turning
		// precipitation off frees radar, but future radar stays locked while satellite is on.
		chkPrecipitation.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean b = (Boolean) newValue;
				Boolean isSuccess = layerSettings.edit().putBoolean(getString(R.string.key_precipitation_layer), b)
						.commit();
				if (isSuccess) {
					// Precipitation: Enabled
					if (b) {
						if (chkRadar.isChecked()) {
							chkRadar.setChecked(false);
						}
						chkRadar.setSummary("Disabled by Precipitation");
						chkRadar.setEnabled(false);

						if (chkFutureRadar.isChecked()) {
							chkFutureRadar.setChecked(false);
						}

						if (chkSatellite.isChecked()) {
							chkFutureRadar.setSummary("Disabled by Satellite, Precipitation");
						} else {
							chkFutureRadar.setSummary("Disabled by Precipitation");
						}
						chkFutureRadar.setEnabled(false);
					}
					// Precipitation: Disabled
					else {
						chkRadar.setEnabled(true);
						chkRadar.setSummary(null);
						if (chkSatellite.isChecked()) {
							chkFutureRadar.setSummary("Disabled by Satellite");
						} else {
							chkFutureRadar.setSummary(null);
							chkFutureRadar.setEnabled(true);
						}
					}
				}
				return isSuccess;
			}

		});
		// Storm only stores its value and has no effect on other checkboxes.
		chkStorm.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean b = (Boolean) newValue;
				Boolean isSuccess = layerSettings.edit().putBoolean(getString(R.string.key_storm_layer), b).commit();
				return isSuccess;
			}

		});
		// NWS bulletin likewise only stores its value.
		chkNWSBulletin.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean b = (Boolean) newValue;
				Boolean isSuccess = layerSettings.edit().putBoolean(getString(R.string.key_nws_bulletin_layer), b)
						.commit();
				return isSuccess;
			}

		});

		// Turning temperature on locks the rest of the weather group. Turning it off re-enables
		// all four without checking them, because none could have been turned on while temperature
		// was on.
		chkTemperature.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean b = (Boolean) newValue;
				Boolean isSuccess = layerSettings.edit().putBoolean(getString(R.string.key_temperature_layer), b)
						.commit();
				if (isSuccess) {
					// Temperature: Enabled
					if (b) {
						chkWeatherConditions.setEnabled(false);
						chkWeatherConditions.setSummary("Disabled by Temperature");
						chkDewPoint.setEnabled(false);
						chkDewPoint.setSummary("Disabled by Temperature");
						chkHumidity.setEnabled(false);
						chkHumidity.setSummary("Disabled by Temperature");
						chkWind.setEnabled(false);
						chkWind.setSummary("Disabled by Temperature");
					}
					// Temperature: Disabled
					else {
						chkWeatherConditions.setEnabled(true);
						chkWeatherConditions.setSummary(null);
						chkDewPoint.setEnabled(true);
						chkDewPoint.setSummary(null);
						chkHumidity.setEnabled(true);
						chkHumidity.setSummary(null);
						chkWind.setEnabled(true);
						chkWind.setSummary(null);
					}
				}
				return isSuccess;
			}

		});

		// Same one-of-five rule as the temperature listener, triggered by weather conditions.
		chkWeatherConditions.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean b = (Boolean) newValue;
				Boolean isSuccess = layerSettings.edit().putBoolean(getString(R.string.key_weather_conditions_layer), b)
						.commit();
				if (isSuccess) {
					// WX Conditions: Enabled
					if (b) {
						chkTemperature.setEnabled(false);
						chkTemperature.setSummary("Disabled by Weather Conditions");
						chkDewPoint.setEnabled(false);
						chkDewPoint.setSummary("Disabled by Weather Conditions");
						chkHumidity.setEnabled(false);
						chkHumidity.setSummary("Disabled by Weather Conditions");
						chkWind.setEnabled(false);
						chkWind.setSummary("Disabled by Weather Conditions");
					}
					// WX Conditions: Disabled
					else {
						chkTemperature.setEnabled(true);
						chkTemperature.setSummary(null);
						chkDewPoint.setEnabled(true);
						chkDewPoint.setSummary(null);
						chkHumidity.setEnabled(true);
						chkHumidity.setSummary(null);
						chkWind.setEnabled(true);
						chkWind.setSummary(null);
					}
				}
				return isSuccess;
			}

		});
		// Same one-of-five rule, triggered by wind.
		chkWind.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean b = (Boolean) newValue;
				Boolean isSuccess = layerSettings.edit().putBoolean(getString(R.string.key_wind_layer), b).commit();
				if (isSuccess) {
					// Wind: Enabled
					if (b) {
						chkWeatherConditions.setEnabled(false);
						chkWeatherConditions.setSummary("Disabled by Wind");
						chkTemperature.setEnabled(false);
						chkTemperature.setSummary("Disabled by Wind");
						chkDewPoint.setEnabled(false);
						chkDewPoint.setSummary("Disabled by Wind");
						chkHumidity.setEnabled(false);
						chkHumidity.setSummary("Disabled by Wind");
					}
					// Wind: Disabled
					else {
						chkWeatherConditions.setEnabled(true);
						chkWeatherConditions.setSummary(null);
						chkTemperature.setEnabled(true);
						chkTemperature.setSummary(null);
						chkDewPoint.setEnabled(true);
						chkDewPoint.setSummary(null);
						chkHumidity.setEnabled(true);
						chkHumidity.setSummary(null);
					}
				}
				return isSuccess;
			}

		});
		// Same one-of-five rule, triggered by dew point.
		chkDewPoint.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean b = (Boolean) newValue;
				Boolean isSuccess = layerSettings.edit().putBoolean(getString(R.string.key_dew_point_layer), b)
						.commit();
				if (isSuccess) {
					// Dew Point: Enabled
					if (b) {
						chkWeatherConditions.setEnabled(false);
						chkWeatherConditions.setSummary("Disabled by Dew Point");
						chkTemperature.setEnabled(false);
						chkTemperature.setSummary("Disabled by Dew Point");
						chkHumidity.setEnabled(false);
						chkHumidity.setSummary("Disabled by Dew Point");
						chkWind.setEnabled(false);
						chkWind.setSummary("Disabled by Dew Point");
					}
					// Dew Point: Disabled
					else {
						chkWeatherConditions.setEnabled(true);
						chkWeatherConditions.setSummary(null);
						chkTemperature.setEnabled(true);
						chkTemperature.setSummary(null);
						chkHumidity.setEnabled(true);
						chkHumidity.setSummary(null);
						chkWind.setEnabled(true);
						chkWind.setSummary(null);
					}
				}
				return isSuccess;
			}

		});
		// Same one-of-five rule, triggered by humidity.
		chkHumidity.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean b = (Boolean) newValue;
				Boolean isSuccess = layerSettings.edit().putBoolean(getString(R.string.key_humidity_layer), b)
						.commit();
				if (isSuccess) {
					// Humidity: Enabled
					if (b) {
						chkWeatherConditions.setEnabled(false);
						chkWeatherConditions.setSummary("Disabled by Humidity");
						chkTemperature.setEnabled(false);
						chkTemperature.setSummary("Disabled by Humidity");
						chkDewPoint.setEnabled(false);
						chkDewPoint.setSummary("Disabled by Humidity");
						chkWind.setEnabled(false);
						chkWind.setSummary("Disabled by Humidity");
					}
					// Humidity: Disabled
					else {
						chkWeatherConditions.setEnabled(true);
						chkWeatherConditions.setSummary(null);
						chkTemperature.setEnabled(true);
						chkTemperature.setSummary(null);
						chkDewPoint.setEnabled(true);
						chkDewPoint.setSummary(null);
						chkWind.setEnabled(true);
						chkWind.setSummary(null);
					}
				}
				return isSuccess;
			}

		});

	}

	/**
	 * This runs after onCreate and each time the screen returns to the foreground, so the
	 * checkboxes are reloaded from the file every time.
	 */
	protected void onResume() {
		super.onResume();
		setPreferences();
	}

	/**
	 * Works in two passes: first every checkbox gets its stored value, then every helper runs. The
	 * order matters because each helper reads the isChecked state of the others. For example, with
	 * radar stored true and everything else false, setRadar locks future radar and precipitation,
	 * setFutureRadar sees radar checked and labels future radar "Disabled by Radar", and
	 * setPrecip(false) labels precipitation "Disabled by Radar".
	 */
	public void setPreferences() {
		// The default of true means that on a first run, with nothing stored, the screen opens
		// with radar on.
		isRadar = layerSettings.getBoolean(getString(R.string.key_radar_layer), true);
		chkRadar.setChecked(isRadar);
		isFutureRadar = layerSettings.getBoolean(getString(R.string.key_future_radar_layer), false);
		chkFutureRadar.setChecked(isFutureRadar);
		isSatellite = layerSettings.getBoolean(getString(R.string.key_satellite_layer), false);
		chkSatellite.setChecked(isSatellite);
		isPrecip = layerSettings.getBoolean(getString(R.string.key_precipitation_layer), false);
		chkPrecipitation.setChecked(isPrecip);
		isStorm = layerSettings.getBoolean(getString(R.string.key_storm_layer), false);
		chkStorm.setChecked(isStorm);
		isNWSBulletin = layerSettings.getBoolean(getString(R.string.key_nws_bulletin_layer), false);
		chkNWSBulletin.setChecked(isNWSBulletin);
		isWXConditions = layerSettings.getBoolean(getString(R.string.key_weather_conditions_layer), false);
		chkWeatherConditions.setChecked(isWXConditions);
		isTemp = layerSettings.getBoolean(getString(R.string.key_temperature_layer), false);
		chkTemperature.setChecked(isTemp);
		isDewPoint = layerSettings.getBoolean(getString(R.string.key_dew_point_layer), false);
		chkDewPoint.setChecked(isDewPoint);
		isHumidity = layerSettings.getBoolean(getString(R.string.key_humidity_layer), false);
		chkHumidity.setChecked(isHumidity);
		isWind = layerSettings.getBoolean(getString(R.string.key_wind_layer), false);
		chkWind.setChecked(isWind);

		// A later helper can overwrite a summary set by an earlier one, so the labels shown are
		// those from the last helper that touched each checkbox.
		setRadar(isRadar);
		setFutureRadar(isFutureRadar);
		setSatellite(isSatellite);
		setPrecip(isPrecip);
		setStorm(isStorm);
		setNWSBulletin(isNWSBulletin);
		setWXConditions(isWXConditions);
		setTemp(isTemp);
		setDewPoint(isDewPoint);
		setHumidity(isHumidity);
		setWind(isWind);
	}

}
