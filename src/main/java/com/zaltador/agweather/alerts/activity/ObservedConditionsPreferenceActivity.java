/*
 * Runs the settings screen where the user picks which observed weather conditions raise alerts and
 * enters the threshold for each condition that takes a number. onCreate inflates the preference
 * widgets, chooses metric or non-metric summaries and visibility choices from the app unit, and
 * attaches a validator to each numeric field that rejects empty, non-numeric or out-of-range input
 * with a dialog. It then fills the widgets from the static state held by ObservedConditionsHelper.
 * On Save, the current widget values are copied into fields, checkValidation confirms that every
 * ticked threshold has a value, and updateObservedConditions writes the result back to the helper
 * before the screen closes. In the helper, a null threshold means the condition is off and a
 * non-null one means it is on.
 */
package com.zaltador.agweather.alerts.activity;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zaltador.agweather.R;
import com.zaltador.agweather.alerts.helper.ObservedConditionsHelper;
import com.zaltador.agweather.utils.GeneralUtils;
import com.zaltador.agweather.utils.Prefs;

/**
 * Combines an XML preference hierarchy with the alerts_settings layout, which supplies the title
 * text, the Save button and the brand logo button around the preference list.
 */
public class ObservedConditionsPreferenceActivity extends PreferenceActivity {
	/**
	 * The right-hand button of the shared layout, relabelled and shown as Save in onCreate.
	 */
	private Button btnSave = null;

	/**
	 * One check box per condition; for threshold conditions the box also decides whether the
	 * entered value is stored in the helper or replaced by null.
	 */
	private CheckBoxPreference chkFog = null;
	private CheckBoxPreference chkThunderstorm = null;
	private CheckBoxPreference chkFreezingPrecip = null;
	private CheckBoxPreference chkRain = null;
	private CheckBoxPreference chkSnow = null;
	private CheckBoxPreference chkHail = null;
	private CheckBoxPreference chkVisibility = null;
	private CheckBoxPreference chkCeiling = null;
	private CheckBoxPreference chkWindChill = null;
	private CheckBoxPreference chkHumidityLess = null;
	private CheckBoxPreference chkHumidityMore = null;
	private CheckBoxPreference chkHeatIndex = null;
	private CheckBoxPreference chkTempLess = null;
	private CheckBoxPreference chkTempMore = null;
	private CheckBoxPreference chkWindSpeed = null;

	/**
	 * Its entries and stored values are swapped between metric and non-metric arrays in onCreate,
	 * so what it saves depends on the unit in force when the screen opened.
	 */
	private ListPreference listVisibility = null;

	/**
	 * Free-text threshold fields; a key listener limits which characters can be typed, and a
	 * change listener checks the range when the dialog is confirmed.
	 */
	private EditTextPreference edtCeiling = null;
	private EditTextPreference edtWindChill = null;
	private EditTextPreference edtHumidityLess = null;
	private EditTextPreference edtHumidityMore = null;
	private EditTextPreference edtTempLess = null;
	private EditTextPreference edtTempMore = null;
	private EditTextPreference edtWindspeed = null;
	private EditTextPreference edtHeatIndex = null;

	/**
	 * Snapshot of the widget values taken when Save is pressed; updateObservedConditions reads
	 * these fields rather than the widgets.
	 */
	private String visibility = null;
	private String ceiling = null;
	private String windChill = null;
	private String humidityLess = null;
	private String humidityMore = null;
	private String tempLess = null;
	private String tempMore = null;
	private String windSpeed = null;
	private String heatIndex = null;

	private TextView txtTitle = null;
	/**
	 * Shared by the unit-aware validators; each one sets it before parsing, so the
	 * NumberFormatException branch always has a message that matches the current unit.
	 */
	private String errorMsg = null;
	/**
	 * Read once in onCreate, so a unit change made while this screen is open affects neither the
	 * summaries nor the validation ranges.
	 */
	private String appUnit = null;
	private ImageButton imgBtnBrandLogo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preference hierarchy must be inflated before any findPreference call below, or those
		// lookups return null.
		addPreferencesFromResource(R.xml.observed_conditions_settings);
		// A PreferenceActivity given its own layout needs a list with the android list id in that
		// layout to host the inflated preferences.
		setContentView(R.layout.alerts_settings);

		// Erases every key in the app's default SharedPreferences file, so values these widgets
		// saved on earlier visits do not carry over; setObservedConditionSettings at the end of
		// onCreate then refills the widgets from ObservedConditionsHelper.
		PreferenceManager.getDefaultSharedPreferences(
				ObservedConditionsPreferenceActivity.this).edit().clear()
				.commit();

		// Compared case-insensitively with the metricsUnit string below; any other value,
		// including null, selects the non-metric ranges and texts.
		appUnit = Prefs.getAppUnit(this);

		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle
				.setText(getString(R.string.settings_observed_conditions_title));

		// Both this button and the logo share buttonClickListener, which tells them apart by
		// comparing the view reference.
		btnSave = (Button) findViewById(R.id.btnBlack_Location_rightside);
		btnSave.setText(getString(R.string.btn_save_text));
		btnSave.setVisibility(View.VISIBLE);
		btnSave.setOnClickListener(buttonClickListener);

		imgBtnBrandLogo = (ImageButton) findViewById(R.id.imgBtnBrandLogo);
		imgBtnBrandLogo.setOnClickListener(buttonClickListener);

		// Each lookup uses a key string from resources that must match a key in
		// observed_conditions_settings, and the cast must match that preference's type there.
		chkFog = (CheckBoxPreference) findPreference(getString(R.string.key_observed_conditions_fog));
		chkThunderstorm = (CheckBoxPreference) findPreference(getString(R.string.key_observed_conditions_thunderstorm));
		chkFreezingPrecip = (CheckBoxPreference) findPreference(getString(R.string.key_observed_conditions_freezingprecip));
		chkRain = (CheckBoxPreference) findPreference(getString(R.string.key_forecast_conditions_rain));
		chkSnow = (CheckBoxPreference) findPreference(getString(R.string.key_observed_conditions_snow));
		chkHail = (CheckBoxPreference) findPreference(getString(R.string.key_observed_conditions_hail));
		chkVisibility = (CheckBoxPreference) findPreference(getString(R.string.key_observed_conditions_visibility));
		chkCeiling = (CheckBoxPreference) findPreference(getString(R.string.key_observed_conditions_ceiling));
		chkWindChill = (CheckBoxPreference) findPreference(getString(R.string.key_observed_conditions_windchill));
		chkHumidityLess = (CheckBoxPreference) findPreference(getString(R.string.key_observed_conditions_humidity_temp_lessthan));
		chkHumidityMore = (CheckBoxPreference) findPreference(getString(R.string.key_observed_conditions_humidity_temp_greaterthan));
		chkHeatIndex = (CheckBoxPreference) findPreference(getString(R.string.key_observed_conditions_heatindex));
		chkTempLess = (CheckBoxPreference) findPreference(getString(R.string.key_observed_conditions_temperature_lessthan_chkbox));
		chkTempMore = (CheckBoxPreference) findPreference(getString(R.string.key_observed_conditions_temperature_greaterthan_chkbox));
		chkWindSpeed = (CheckBoxPreference) findPreference(getString(R.string.key_observed_conditions_windspeed));

		listVisibility = (ListPreference) findPreference(getString(R.string.key_observed_conditions_visibility_value));
		edtCeiling = (EditTextPreference) findPreference(getString(R.string.key_observed_conditions_ceiling_value));
		// Allows digits and a decimal point but no minus sign; a decimal entry such as "12.5" can
		// still be typed, but it fails Integer.parseInt in the validator and is rejected.
		edtCeiling.getEditText().setKeyListener(
				DigitsKeyListener.getInstance(false, true));

		edtWindChill = (EditTextPreference) findPreference(getString(R.string.key_observed_conditions_windchill_value));
		// Signed input is allowed here because wind chill thresholds can be below zero, down to
		// -70 in non-metric units.
		edtWindChill.getEditText().setKeyListener(
				DigitsKeyListener.getInstance(true, true));

		edtHumidityLess = (EditTextPreference) findPreference(getString(R.string.key_observed_conditions_humidity_lessthan));
		edtHumidityLess.getEditText().setKeyListener(
				DigitsKeyListener.getInstance(false, true));

		edtHumidityMore = (EditTextPreference) findPreference(getString(R.string.key_observed_conditions_humidity_greaterthan));
		edtHumidityMore.getEditText().setKeyListener(
				DigitsKeyListener.getInstance(false, true));

		edtTempLess = (EditTextPreference) findPreference(getString(R.string.key_observed_conditions_temperature_lessthan));
		edtTempLess.getEditText().setKeyListener(
				DigitsKeyListener.getInstance(true, true));

		edtTempMore = (EditTextPreference) findPreference(getString(R.string.key_observed_conditions_temperature_greaterthan));
		edtTempMore.getEditText().setKeyListener(
				DigitsKeyListener.getInstance(true, true));

		edtWindspeed = (EditTextPreference) findPreference(getString(R.string.key_observed_conditions_windspeed_value));
		edtWindspeed.getEditText().setKeyListener(
				DigitsKeyListener.getInstance(false, true));

		edtHeatIndex = (EditTextPreference) findPreference(getString(R.string.key_observed_conditions_heatindex_value));
		edtHeatIndex.getEditText().setKeyListener(
				DigitsKeyListener.getInstance(true, true));

		// Chooses unit-specific summaries and visibility choices; a null unit takes the same
		// non-metric branch as any other non-metric value.
		if (appUnit != null) {
			if (appUnit.equalsIgnoreCase(getString(R.string.metricsUnit))) {
				edtCeiling
						.setSummary(getString(R.string.metrics_settings_observed_conditions_ceiling_value_summary));
				edtCeiling
						.setDialogTitle(getString(R.string.metrics_settings_observed_conditions_ceiling_value_dialog_title));
				edtWindChill
						.setSummary(getString(R.string.metrics_settings_observed_conditions_windchill_value_summary));
				edtHeatIndex
						.setSummary(getString(R.string.metrics_settings_observed_conditions_heatindex_value_summary));
				edtTempLess
						.setSummary(getString(R.string.metrics_settings_observed_conditions_temperature_greaterthan_summary));
				edtTempMore
						.setSummary(getString(R.string.metrics_settings_observed_conditions_temperature_greaterthan_summary));
				edtWindspeed
						.setSummary(getString(R.string.metrics_settings_observed_conditions_windspeed_value_summary));

				// The entry values set here are what listVisibility.getValue returns on Save and
				// therefore what ObservedConditionsHelper.setVisibility receives.
				listVisibility
						.setEntries(R.array.metrics_arr_observed_conditions_visibility_values_entries);
				listVisibility
						.setEntryValues(R.array.metrics_arr_observed_conditions_visibility_values);
			} else {
				edtCeiling
						.setSummary(getString(R.string.settings_observed_conditions_ceiling_value_summary));
				edtWindChill
						.setSummary(getString(R.string.settings_observed_conditions_windchill_value_summary));
				edtHeatIndex
						.setSummary(getString(R.string.settings_observed_conditions_heatindex_value_summary));
				edtTempLess
						.setSummary(getString(R.string.settings_observed_conditions_temperature_greaterthan_summary));
				edtTempMore
						.setSummary(getString(R.string.settings_observed_conditions_temperature_greaterthan_summary));
				edtWindspeed
						.setSummary(getString(R.string.settings_observed_conditions_windspeed_value_summary));

				listVisibility
						.setEntries(R.array.arr_observed_conditions_visibility_values_entries);
				listVisibility
						.setEntryValues(R.array.arr_observed_conditions_visibility_values);
			}
		} else {
			edtCeiling
					.setSummary(getString(R.string.settings_observed_conditions_ceiling_value_summary));
			edtWindChill
					.setSummary(getString(R.string.settings_observed_conditions_windchill_value_summary));
			edtHeatIndex
					.setSummary(getString(R.string.settings_observed_conditions_heatindex_value_summary));
			edtTempLess
					.setSummary(getString(R.string.settings_observed_conditions_temperature_greaterthan_summary));
			edtTempMore
					.setSummary(getString(R.string.settings_observed_conditions_temperature_greaterthan_summary));
			edtWindspeed
					.setSummary(getString(R.string.settings_observed_conditions_windspeed_value_summary));

			listVisibility
					.setEntries(R.array.arr_observed_conditions_visibility_values_entries);
			listVisibility
					.setEntryValues(R.array.arr_observed_conditions_visibility_values);
		}

		// Change listeners run only when the user confirms an edit dialog; returning false
		// discards the new text and keeps the previous value.
		edtCeiling
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						boolean isValid = false;
						final String value = (String) newValue;

						/*
						 * The verification for the input data is done based on
						 * the Application Preferences unit values. When the
						 * Preferences unit is Metrics, the min and max values
						 * for each attribute is based on the metrics
						 * standards/units
						 */

						int minRange = 100;
						// Non-metric limits for ceiling; the metric branch below replaces them
						// with 30 to 10000.
						int maxRange = 30000;

						// Reached when the dialog is confirmed with an empty box, so clearing a
						// field cannot save an empty threshold.
						if (value.equalsIgnoreCase("")) {
							GeneralUtils.showAlertDialog(
									ObservedConditionsPreferenceActivity.this,
									getString(R.string.no_value_available),
									getString(R.string.ceiling_enter_num_msg),
									getString(android.R.string.ok));
						} else {
							try {

								// The range and message are chosen before parsing so that both the
								// range check and the parse-failure dialog use the current unit's
								// text.
								if (appUnit != null) {
									if (appUnit.equalsIgnoreCase(getString(R.string.metricsUnit))) {
										minRange = 30;
										maxRange = 10000;
										errorMsg = getString(R.string.metrics_ceiling_error_msg);
									} else {
										errorMsg = getString(R.string.ceiling_error_msg);
									}
								} else {
									errorMsg = getString(R.string.ceiling_error_msg);
								}

								// For "50": non-metric 50 is below 100 and is rejected, while
								// metric 50 lies within 30 to 10000 and is accepted; "40000" fails
								// in both units.
								final int val = Integer.parseInt(value);

								if (val < minRange || val > maxRange) {
									GeneralUtils.showAlertDialog(
											ObservedConditionsPreferenceActivity.this,
											getString(R.string.ceiling_error),
											errorMsg,
											getString(android.R.string.ok));
								} else {
									isValid = true;
								}

							} catch (final NumberFormatException e) {
								GeneralUtils.showAlertDialog(
										ObservedConditionsPreferenceActivity.this,
										getString(R.string.ceiling_error),
										errorMsg,
										getString(android.R.string.ok));
							}
						}
						// False leaves the stored text unchanged, so an invalid entry never
						// reaches the snapshot taken on Save.
						return isValid;
					}
				});

		// Wind chill accepts -70 to 130 in non-metric units and -60 to 55 in metric; for example,
		// "-65" passes non-metric but fails metric.
		edtWindChill
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						boolean isValid = false;
						final String value = (String) newValue;

						/*
						 * The verification for the input data is done based on
						 * the Application Preferences unit values. When the
						 * Preferences unit is Metrics, the min and max values
						 * for each attribute is based on the metrics
						 * standards/units
						 */

						int minRange = -70;
						int maxRange = 130;

						// An empty confirmation shows the wind-chill "enter a number" dialog and
						// returns false.
						if (value.equalsIgnoreCase("")) {
							GeneralUtils.showAlertDialog(
									ObservedConditionsPreferenceActivity.this,
									getString(R.string.no_value_available),
									getString(R.string.wind_chill_enter_num_msg),
									getString(android.R.string.ok));
						} else {
							try {
								if (appUnit != null) {
									if (appUnit.equalsIgnoreCase(getString(R.string.metricsUnit))) {
										minRange = -60;
										maxRange = 55;
										errorMsg = getString(R.string.metrics_wind_chill_error_msg);
									} else {
										errorMsg = getString(R.string.wind_chill_error_msg);
									}
								} else {
									errorMsg = getString(R.string.wind_chill_error_msg);
								}

								// Integer.parseInt handles a leading minus, which the signed key
								// listener above allows; an entry of just "-" fails to parse and
								// takes the catch branch.
								final int val = Integer.parseInt(value);
								if (val < minRange || val > maxRange) {
									GeneralUtils.showAlertDialog(
											ObservedConditionsPreferenceActivity.this,
											getString(R.string.wind_chill_error),
											errorMsg,
											getString(android.R.string.ok));
								} else {
									isValid = true;
								}

							} catch (final NumberFormatException e) {
								GeneralUtils.showAlertDialog(
										ObservedConditionsPreferenceActivity.this,
										getString(R.string.wind_chill_error),
										errorMsg,
										getString(android.R.string.ok));
							}
						}

						return isValid;
					}
				});

		// Humidity has no unit-dependent range; only values above 100 are rejected here, and
		// negatives cannot be typed because the key listener is unsigned, so accepted values are 0
		// to 100.
		edtHumidityLess
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						boolean isValid = false;
						final String value = (String) newValue;

						if (value.equalsIgnoreCase("")) {
							GeneralUtils
									.showAlertDialog(
											ObservedConditionsPreferenceActivity.this,
											getString(R.string.no_value_available),
											getString(R.string.humidity_less_enter_num_msg),
											getString(android.R.string.ok));
						} else {
							try {
								final int val = Integer.parseInt(value);

								// Example: "100" is accepted, and "101" raises the humidity error
								// dialog and returns false.
								if (val > 100) {
									GeneralUtils
											.showAlertDialog(
													ObservedConditionsPreferenceActivity.this,
													getString(R.string.humidity_error),
													getString(R.string.humidity_error_msg),
													getString(android.R.string.ok));
								} else {
									isValid = true;
								}

							} catch (final NumberFormatException e) {
								GeneralUtils
										.showAlertDialog(
												ObservedConditionsPreferenceActivity.this,
												getString(R.string.humidity_error),
												getString(R.string.humidity_error_msg),
												getString(android.R.string.ok));
							}
						}
						return isValid;
					}
				});

		// Same rule as the lower humidity threshold: a non-empty integer no greater than 100 is
		// accepted.
		edtHumidityMore
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						boolean isValid = false;
						final String value = (String) newValue;

						if (value.equalsIgnoreCase("")) {
							GeneralUtils
									.showAlertDialog(
											ObservedConditionsPreferenceActivity.this,
											getString(R.string.no_value_available),
											getString(R.string.humidity_greater_enter_num_msg),
											getString(android.R.string.ok));
						} else {
							try {
								final int val = Integer.parseInt(value);

								if (val > 100) {
									GeneralUtils
											.showAlertDialog(
													ObservedConditionsPreferenceActivity.this,
													getString(R.string.humidity_error),
													getString(R.string.humidity_error_msg),
													getString(android.R.string.ok));
								} else {
									isValid = true;
								}
							} catch (final NumberFormatException e) {
								GeneralUtils
										.showAlertDialog(
												ObservedConditionsPreferenceActivity.this,
												getString(R.string.humidity_error),
												getString(R.string.humidity_error_msg),
												getString(android.R.string.ok));
							}

						}
						return isValid;
					}
				});

		// Heat index uses the same limits as wind chill: -70 to 130 in non-metric units, narrowed
		// to -60 to 55 in metric.
		edtHeatIndex
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						boolean isValid = false;
						final String value = (String) newValue;

						/*
						 * The verification for the input data is done based on
						 * the Application Preferences unit values. When the
						 * Preferences unit is Metrics, the min and max values
						 * for each attribute is based on the metrics
						 * standards/units
						 */

						int minRange = -70;
						int maxRange = 130;

						if (value.equalsIgnoreCase("")) {
							GeneralUtils
									.showAlertDialog(
											ObservedConditionsPreferenceActivity.this,
											getString(R.string.no_value_available),
											getString(R.string.heat_index_enter_num_msg),
											getString(android.R.string.ok));
						} else {
							try {
								if (appUnit != null) {
									if (appUnit.equalsIgnoreCase(getString(R.string.metricsUnit))) {
										minRange = -60;
										maxRange = 55;
										errorMsg = getString(R.string.metrics_wind_chill_error_msg);
									} else {
										errorMsg = getString(R.string.wind_chill_error_msg);
									}
								} else {
									errorMsg = getString(R.string.wind_chill_error_msg);
								}

								// Example in metric: "60" parses but exceeds 55, so the heat-index
								// error dialog is shown and the edit is discarded.
								final int val = Integer.parseInt(value);
								if (val < minRange || val > maxRange) {
									GeneralUtils
											.showAlertDialog(
													ObservedConditionsPreferenceActivity.this,
													getString(R.string.heat_index_error),
													errorMsg,
													getString(android.R.string.ok));
								} else {
									isValid = true;
								}
							} catch (final NumberFormatException e) {
								GeneralUtils
										.showAlertDialog(
												ObservedConditionsPreferenceActivity.this,
												getString(R.string.heat_index_error),
												errorMsg,
												getString(android.R.string.ok));
							}

						}
						return isValid;
					}
				});

		// Lower temperature threshold: accepts -70 to 130 in non-metric units and -60 to 55 in
		// metric, and uses the temperature error texts.
		edtTempLess
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						boolean isValid = false;
						final String value = (String) newValue;

						/*
						 * The verification for the input data is done based on
						 * the Application Preferences unit values. When the
						 * Preferences unit is Metrics, the min and max values
						 * for each attribute is based on the metrics
						 * standards/units
						 */

						int minRange = -70;
						int maxRange = 130;

						if (value.equalsIgnoreCase("")) {
							GeneralUtils
									.showAlertDialog(
											ObservedConditionsPreferenceActivity.this,
											getString(R.string.no_value_available),
											getString(R.string.temp_less_enter_num_msg),
											getString(android.R.string.ok));
						} else {
							try {
								if (appUnit != null) {
									if (appUnit.equalsIgnoreCase(getString(R.string.metricsUnit))) {
										minRange = -60;
										maxRange = 55;
										errorMsg = getString(R.string.metrics_temp_error_msg);
									} else {
										errorMsg = getString(R.string.temp_error_msg);
									}
								} else {
									errorMsg = getString(R.string.temp_error_msg);
								}

								// A value like "-70.5" can be typed with the signed decimal
								// listener but fails integer parsing, so it shows the temperature
								// error and returns false.
								final int val = Integer.parseInt(value);

								if (val < minRange || val > maxRange) {
									GeneralUtils
											.showAlertDialog(
													ObservedConditionsPreferenceActivity.this,
													getString(R.string.temp_error),
													errorMsg,
													getString(android.R.string.ok));
								} else {
									isValid = true;
								}

							} catch (final NumberFormatException e) {
								GeneralUtils
										.showAlertDialog(
												ObservedConditionsPreferenceActivity.this,
												getString(R.string.temp_error),
												errorMsg,
												getString(android.R.string.ok));

							}
						}
						return isValid;
					}
				});

		// Upper temperature threshold, validated with the same ranges and messages as the lower
		// one.
		edtTempMore
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						boolean isValid = false;
						final String value = (String) newValue;

						/*
						 * The verification for the input data is done based on
						 * the Application Preferences unit values. When the
						 * Preferences unit is Metrics, the min and max values
						 * for each attribute is based on the metrics
						 * standards/units
						 */

						int minRange = -70;
						int maxRange = 130;

						if (value.equalsIgnoreCase("")) {
							GeneralUtils
									.showAlertDialog(
											ObservedConditionsPreferenceActivity.this,
											getString(R.string.no_value_available),
											getString(R.string.temp_greater_enter_num_msg),
											getString(android.R.string.ok));
						} else {
							try {
								if (appUnit != null) {
									if (appUnit.equalsIgnoreCase(getString(R.string.metricsUnit))) {
										minRange = -60;
										maxRange = 55;
										errorMsg = getString(R.string.metrics_temp_error_msg);
									} else {
										errorMsg = getString(R.string.temp_error_msg);
									}
								} else {
									errorMsg = getString(R.string.temp_error_msg);
								}

								final int val = Integer.parseInt(value);

								// Example in non-metric: "130" is accepted as the inclusive upper
								// bound, while "131" is rejected.
								if (val < minRange || val > maxRange) {
									GeneralUtils
											.showAlertDialog(
													ObservedConditionsPreferenceActivity.this,
													getString(R.string.temp_error),
													errorMsg,
													getString(android.R.string.ok));
								} else {
									isValid = true;
								}

							} catch (final NumberFormatException e) {
								GeneralUtils
										.showAlertDialog(
												ObservedConditionsPreferenceActivity.this,
												getString(R.string.temp_error),
												errorMsg,
												getString(android.R.string.ok));
							}
						}
						return isValid;
					}
				});

		// Wind speed has only an upper bound: 200 in non-metric units and 300 in metric; the
		// unsigned key listener keeps values from being negative.
		edtWindspeed
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						boolean isValid = false;
						final String value = (String) newValue;

						/*
						 * The verification for the input data is done based on
						 * the Application Preferences unit values. When the
						 * Preferences unit is Metrics, the min and max values
						 * for each attribute is based on the metrics
						 * standards/units
						 */
						int maxRange = 200;
						if (value.equalsIgnoreCase("")) {
							GeneralUtils
									.showAlertDialog(
											ObservedConditionsPreferenceActivity.this,
											getString(R.string.no_value_available),
											getString(R.string.wind_speed_enter_num_msg),
											getString(android.R.string.ok));
						} else {
							try {

								if (appUnit != null) {
									if (appUnit.equalsIgnoreCase(getString(R.string.metricsUnit))) {
										maxRange = 300;
										errorMsg = getString(R.string.metrics_wind_speed_error_msg);
									} else {
										errorMsg = getString(R.string.wind_speed_error_msg);
									}
								} else {
									errorMsg = getString(R.string.wind_speed_error_msg);
								}

								final int val = Integer.parseInt(value);

								// Example: "250" is rejected in non-metric units because it
								// exceeds 200, but accepted in metric because it does not exceed
								// 300.
								if (val > maxRange) {
									GeneralUtils
											.showAlertDialog(
													ObservedConditionsPreferenceActivity.this,
													getString(R.string.wind_speed_error),
													errorMsg,
													getString(android.R.string.ok));
								} else {
									isValid = true;
								}
							} catch (NumberFormatException e) {
								GeneralUtils
										.showAlertDialog(
												ObservedConditionsPreferenceActivity.this,
												getString(R.string.wind_speed_error),
												errorMsg,
												getString(android.R.string.ok));
							}
						}
						return isValid;
					}
				});

		// Runs after the listeners are attached, but the setText and setChecked calls inside do
		// not invoke the change listeners, so values loaded from the helper are not checked
		// against the ranges.
		setObservedConditionSettings();

	}

	/**
	 * Created when the activity instance is built, so it already exists when onCreate registers it
	 * on both buttons.
	 */
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == btnSave) {
				// Each value is copied before validation; updateObservedConditions relies on these
				// fields, so the copy must happen before it is called.
				visibility = listVisibility.getValue();
				ceiling = edtCeiling.getText();
				windChill = edtWindChill.getText();
				humidityLess = edtHumidityLess.getText();
				humidityMore = edtHumidityMore.getText();
				heatIndex = edtHeatIndex.getText();
				tempLess = edtTempLess.getText();
				tempMore = edtTempMore.getText();
				windSpeed = edtWindspeed.getText();

				// The screen closes only after a successful save; on failure, checkValidation has
				// already shown a dialog and the screen stays open with the edits intact.
				if (checkValidation()) {
					updateObservedConditions();
					finish();
				}

			} else if (v == imgBtnBrandLogo) {

				// The logo leaves the screen without saving anything.
				GeneralUtils.goToHome(ObservedConditionsPreferenceActivity.this);
			}

		}
	};

	/**
	 * Checks only that each ticked threshold has a non-empty value, not its range, which the
	 * change listeners enforce when the value is entered. It stops at the first missing value,
	 * shows a dialog and returns false. Visibility and the plain on/off conditions are not
	 * checked.
	 */
	private boolean checkValidation() {
		boolean isValidationPassed = false;

		if (chkCeiling.isChecked()) {
			// getText is null when a field was never set, which happens after the clear in
			// onCreate when the helper held no value for it.
			if (edtCeiling.getText() == null
					|| edtCeiling.getText().equalsIgnoreCase("")) {
				// Both sub-branches show the same dialog; null is tested first because calling
				// equalsIgnoreCase on null text would throw.
				if (edtCeiling.getText() == null) {
					GeneralUtils.showAlertDialog(
							ObservedConditionsPreferenceActivity.this,
							getString(R.string.no_value_available),
							getString(R.string.ceiling_enter_num_msg),
							getString(android.R.string.ok));
					return isValidationPassed;
				} else {
					if (edtCeiling.getText().equalsIgnoreCase("")) {
						GeneralUtils.showAlertDialog(
								ObservedConditionsPreferenceActivity.this,
								getString(R.string.no_value_available),
								getString(R.string.ceiling_enter_num_msg),
								getString(android.R.string.ok));
						return isValidationPassed;
					}
				}
			}
		}

		// Wind chill follows the same presence rule: if the box is ticked, the text must be
		// non-null and non-empty.
		if (chkWindChill.isChecked()) {
			if (edtWindChill.getText() == null
					|| edtWindChill.getText().equalsIgnoreCase("")) {
				if (edtWindChill.getText() == null) {
					GeneralUtils
							.showAlertDialog(
									ObservedConditionsPreferenceActivity.this,
									getString(R.string.no_value_available),
									getString(R.string.wind_chill_enter_num_msg),
									getString(android.R.string.ok));
					return isValidationPassed;
				} else {
					if (edtWindChill.getText().equalsIgnoreCase("")) {
						GeneralUtils
								.showAlertDialog(
										ObservedConditionsPreferenceActivity.this,
										getString(R.string.no_value_available),
										getString(R.string.wind_chill_enter_num_msg),
										getString(android.R.string.ok));
						return isValidationPassed;
					}
				}
			}
		}

		// Lower humidity threshold: a ticked box with no value fails validation here.
		if (chkHumidityLess.isChecked()) {
			if (edtHumidityLess.getText() == null
					|| edtHumidityLess.getText().equalsIgnoreCase("")) {
				if (edtHumidityLess.getText() == null) {
					GeneralUtils
							.showAlertDialog(
									ObservedConditionsPreferenceActivity.this,
									getString(R.string.no_value_available),
									getString(R.string.humidity_less_enter_num_msg),
									getString(android.R.string.ok));
					return isValidationPassed;
				} else {
					if (edtHumidityLess.getText().equalsIgnoreCase("")) {
						GeneralUtils
								.showAlertDialog(
										ObservedConditionsPreferenceActivity.this,
										getString(R.string.no_value_available),
										getString(R.string.humidity_less_enter_num_msg),
										getString(android.R.string.ok));
						return isValidationPassed;
					}
				}
			}
		}

		// Upper humidity threshold: a ticked box with no value fails validation here.
		if (chkHumidityMore.isChecked()) {
			if (edtHumidityMore.getText() == null
					|| edtHumidityMore.getText().equalsIgnoreCase("")) {
				if (edtHumidityMore.getText() == null) {
					GeneralUtils
							.showAlertDialog(
									ObservedConditionsPreferenceActivity.this,
									getString(R.string.no_value_available),
									getString(R.string.humidity_greater_enter_num_msg),
									getString(android.R.string.ok));
					return isValidationPassed;
				} else {
					if (edtHumidityMore.getText().equalsIgnoreCase("")) {
						GeneralUtils
								.showAlertDialog(
										ObservedConditionsPreferenceActivity.this,
										getString(R.string.no_value_available),
										getString(R.string.humidity_greater_enter_num_msg),
										getString(android.R.string.ok));
						return isValidationPassed;
					}
				}
			}
		}

		// Heat index: a ticked box with no value fails validation here.
		if (chkHeatIndex.isChecked()) {
			if (edtHeatIndex.getText() == null
					|| edtHeatIndex.getText().equalsIgnoreCase("")) {
				if (edtHeatIndex.getText() == null) {
					GeneralUtils
							.showAlertDialog(
									ObservedConditionsPreferenceActivity.this,
									getString(R.string.no_value_available),
									getString(R.string.heat_index_enter_num_msg),
									getString(android.R.string.ok));
					return isValidationPassed;
				} else {
					if (edtHeatIndex.getText().equalsIgnoreCase("")) {
						GeneralUtils
								.showAlertDialog(
										ObservedConditionsPreferenceActivity.this,
										getString(R.string.no_value_available),
										getString(R.string.heat_index_enter_num_msg),
										getString(android.R.string.ok));
						return isValidationPassed;
					}
				}
			}
		}

		// Lower temperature: a ticked box with no value fails validation here.
		if (chkTempLess.isChecked()) {
			if (edtTempLess.getText() == null
					|| edtTempLess.getText().equalsIgnoreCase("")) {
				if (edtTempLess.getText() == null) {
					GeneralUtils
							.showAlertDialog(
									ObservedConditionsPreferenceActivity.this,
									getString(R.string.no_value_available),
									getString(R.string.temp_less_enter_num_msg),
									getString(android.R.string.ok));
					return isValidationPassed;
				} else {
					if (edtTempLess.getText().equalsIgnoreCase("")) {
						GeneralUtils
								.showAlertDialog(
										ObservedConditionsPreferenceActivity.this,
										getString(R.string.no_value_available),
										getString(R.string.temp_less_enter_num_msg),
										getString(android.R.string.ok));
						return isValidationPassed;
					}
				}
			}
		}

		// Upper temperature: a ticked box with no value fails validation here.
		if (chkTempMore.isChecked()) {
			if (edtTempMore.getText() == null
					|| edtTempMore.getText().equalsIgnoreCase("")) {
				if (edtTempMore.getText() == null) {
					GeneralUtils
							.showAlertDialog(
									ObservedConditionsPreferenceActivity.this,
									getString(R.string.no_value_available),
									getString(R.string.temp_greater_enter_num_msg),
									getString(android.R.string.ok));
					return isValidationPassed;
				} else {
					if (edtTempMore.getText().equalsIgnoreCase("")) {
						GeneralUtils
								.showAlertDialog(
										ObservedConditionsPreferenceActivity.this,
										getString(R.string.no_value_available),
										getString(R.string.temp_greater_enter_num_msg),
										getString(android.R.string.ok));
						return isValidationPassed;
					}
				}
			}
		}

		// This last block sets the result. The method returns true only if every earlier block
		// passed and wind speed is either unticked or has a value. When wind speed is ticked but
		// empty, the dialog is shown and the flag stays false.
		if (chkWindSpeed.isChecked()) {
			if (edtWindspeed.getText() == null
					|| edtWindspeed.getText().equalsIgnoreCase("")) {
				if (edtWindspeed.getText() == null) {

					GeneralUtils
							.showAlertDialog(
									ObservedConditionsPreferenceActivity.this,
									getString(R.string.no_value_available),
									getString(R.string.wind_speed_enter_num_msg),
									getString(android.R.string.ok));

				} else {
					if (edtWindspeed.getText().equalsIgnoreCase("")) {
						GeneralUtils
								.showAlertDialog(
										ObservedConditionsPreferenceActivity.this,
										getString(R.string.no_value_available),
										getString(R.string.wind_speed_enter_num_msg),
										getString(android.R.string.ok));
					}
				}
			} else {
				isValidationPassed = true;
			}
		} else {

			isValidationPassed = true;
		}

		// False on any missing ticked value, so the caller skips saving and does not finish the
		// activity.
		return isValidationPassed;
	}

	/**
	 * Copies the helper's state into the widgets. Each boolean flag drives a plain check box. Each
	 * threshold is ticked and its text set when the helper value is non-null, and unticked when it
	 * is null, in which case the field's text is left as it was after the clear in onCreate.
	 */
	private void setObservedConditionSettings() {
		if (ObservedConditionsHelper.isFogFlag()) {
			chkFog.setChecked(true);
		} else {
			chkFog.setChecked(false);
		}

		if (ObservedConditionsHelper.isThunderstormFlag()) {
			chkThunderstorm.setChecked(true);
		} else {
			chkThunderstorm.setChecked(false);
		}

		if (ObservedConditionsHelper.isFreezingPrecipFlag()) {
			chkFreezingPrecip.setChecked(true);
		} else {
			chkFreezingPrecip.setChecked(false);
		}

		if (ObservedConditionsHelper.isRainFlag()) {
			chkRain.setChecked(true);
		} else {
			chkRain.setChecked(false);
		}

		if (ObservedConditionsHelper.isSnowFlag()) {
			chkSnow.setChecked(true);
		} else {
			chkSnow.setChecked(false);
		}

		if (ObservedConditionsHelper.isHailFlag()) {
			chkHail.setChecked(true);
		} else {
			chkHail.setChecked(false);
		}

		// Visibility is the only threshold held in a list; a non-null helper value both ticks the
		// box and selects the matching entry value.
		if (ObservedConditionsHelper.getVisibility() != null) {
			chkVisibility.setChecked(true);
			listVisibility.setValue(ObservedConditionsHelper.getVisibility());
		} else {
			chkVisibility.setChecked(false);
			// With no saved visibility, the list defaults to the first entry of the unit's array,
			// so ticking the box and saving at once stores that first value.
			listVisibility.setValueIndex(0);
		}

		if (ObservedConditionsHelper.getCeiling() != null) {
			chkCeiling.setChecked(true);
			edtCeiling.setText(ObservedConditionsHelper.getCeiling());
		} else {
			chkCeiling.setChecked(false);
		}

		if (ObservedConditionsHelper.getWindChill() != null) {
			chkWindChill.setChecked(true);
			edtWindChill.setText(ObservedConditionsHelper.getWindChill());
		} else {
			chkWindChill.setChecked(false);
		}

		if (ObservedConditionsHelper.getHumidityLess() != null) {
			chkHumidityLess.setChecked(true);
			edtHumidityLess.setText(ObservedConditionsHelper
					.getHumidityLess());
		} else {
			chkHumidityLess.setChecked(false);
		}

		if (ObservedConditionsHelper.getHumidityMore() != null) {
			chkHumidityMore.setChecked(true);
			edtHumidityMore.setText(ObservedConditionsHelper
					.getHumidityMore());
		} else {
			chkHumidityMore.setChecked(false);
		}

		if (ObservedConditionsHelper.getHeatIndex() != null) {
			chkHeatIndex.setChecked(true);
			edtHeatIndex.setText(ObservedConditionsHelper.getHeatIndex());
		} else {
			chkHeatIndex.setChecked(false);
		}

		if (ObservedConditionsHelper.getTempLess() != null) {
			chkTempLess.setChecked(true);
			edtTempLess.setText(ObservedConditionsHelper.getTempLess());
		} else {
			chkTempLess.setChecked(false);
		}

		if (ObservedConditionsHelper.getTempMore() != null) {
			chkTempMore.setChecked(true);
			edtTempMore.setText(ObservedConditionsHelper.getTempMore());
		} else {
			chkTempMore.setChecked(false);
		}

		if (ObservedConditionsHelper.getWindSpeed() != null) {
			chkWindSpeed.setChecked(true);
			edtWindspeed.setText(ObservedConditionsHelper.getWindSpeed());
		} else {
			chkWindSpeed.setChecked(false);
		}

	}

	/**
	 * Writes the snapshot taken in onClick back to ObservedConditionsHelper. Plain flags copy the
	 * check box state directly. For a threshold, an unticked box stores null; a ticked box stores
	 * its value only when that value is non-empty, and otherwise leaves the helper's earlier value
	 * in place.
	 */
	private void updateObservedConditions() {

		if (chkFog.isChecked()) {
			ObservedConditionsHelper.setFogFlag(true);
		} else {
			ObservedConditionsHelper.setFogFlag(false);
		}

		if (chkThunderstorm.isChecked()) {
			ObservedConditionsHelper.setThunderstormFlag(true);
		} else {
			ObservedConditionsHelper.setThunderstormFlag(false);
		}

		if (chkFreezingPrecip.isChecked()) {
			ObservedConditionsHelper.setFreezingPrecipFlag(true);
		} else {
			ObservedConditionsHelper.setFreezingPrecipFlag(false);
		}

		if (chkRain.isChecked()) {
			ObservedConditionsHelper.setRainFlag(true);
		} else {
			ObservedConditionsHelper.setRainFlag(false);
		}

		if (chkSnow.isChecked()) {
			ObservedConditionsHelper.setSnowFlag(true);
		} else {
			ObservedConditionsHelper.setSnowFlag(false);
		}

		if (chkHail.isChecked()) {
			ObservedConditionsHelper.setHailFlag(true);
		} else {
			ObservedConditionsHelper.setHailFlag(false);
		}

		if (chkVisibility.isChecked()) {
			// getValue can be null if no entry was ever chosen; in that case the helper keeps
			// whatever visibility it held before.
			if (visibility != null)
				ObservedConditionsHelper.setVisibility(visibility);
		} else {
			ObservedConditionsHelper.setVisibility(null);
		}

		if (chkCeiling.isChecked()) {
			// Example: ceiling ticked with "500" stores "500"; ticked with "" leaves the helper
			// unchanged, although checkValidation normally blocks that case earlier; unticked
			// stores null.
			if (ceiling != null && !ceiling.equals(""))
				ObservedConditionsHelper.setCeiling(ceiling);
		} else {
			ObservedConditionsHelper.setCeiling(null);
		}

		if (chkWindChill.isChecked()) {
			if (windChill != null && !windChill.equals(""))
				ObservedConditionsHelper.setWindChill(windChill);
		} else {
			ObservedConditionsHelper
					.setWindChill(null);
		}

		// Wind speed is saved before the humidity and temperature thresholds; the setters are
		// independent, so this order has no effect on the result.
		if (chkWindSpeed.isChecked()) {
			if (windSpeed != null && !windSpeed.equals("")) {
				ObservedConditionsHelper.setWindSpeed(windSpeed);
			}
		} else {
			ObservedConditionsHelper.setWindSpeed(null);
		}

		if (chkHumidityLess.isChecked()) {
			if (humidityLess != null && !humidityLess.equals("")) {
				ObservedConditionsHelper
						.setHumidityLess(humidityLess);
			}
		} else {
			ObservedConditionsHelper
					.setHumidityLess(null);
		}

		if (chkHumidityMore.isChecked()) {
			if (humidityMore != null && !humidityMore.equals("")) {
				ObservedConditionsHelper
						.setHumidityMore(humidityMore);
			}
		} else {
			ObservedConditionsHelper
					.setHumidityMore(null);
		}

		if (chkTempLess.isChecked()) {
			if (tempLess != null && !tempLess.equals("")) {
				ObservedConditionsHelper.setTempLess(tempLess);
			}
		} else {
			ObservedConditionsHelper.setTempLess(null);
		}

		if (chkTempMore.isChecked()) {
			if (tempMore != null && !tempMore.equals("")) {

				ObservedConditionsHelper.setTempMore(tempMore);
			}
		} else {
			ObservedConditionsHelper.setTempMore(null);
		}

		// Heat index follows the same rule as the other thresholds: a non-empty value when ticked,
		// null when unticked.
		if (chkHeatIndex.isChecked()) {
			if (heatIndex != null && !heatIndex.equals("")) {
				ObservedConditionsHelper.setHeatIndex(heatIndex);
			}
		} else {
			ObservedConditionsHelper.setHeatIndex(null);
		}

	}

}
