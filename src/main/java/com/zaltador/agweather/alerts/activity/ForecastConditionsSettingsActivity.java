/*
 * Shows a preference screen of forecast alert conditions, one group per condition: a checkbox that
 * turns it on, one or two numeric thresholds and a lead-time list. onCreate inflates the screen
 * and binds every preference to a field. It picks summaries and dialog titles by the app unit,
 * attaches a range validator to each threshold, and then fills the controls from
 * ForecastConditionsHelper. Pressing save copies the current preference values into String fields
 * and runs checkValidation; only if that passes does updateForecastConditionSettings write them
 * back, after which the activity closes. The unit, read once in onCreate, is shared by the
 * validators, which take their limits and error text from it.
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

import com.soldafen.library.AndroidLog;
import com.zaltador.agweather.R;
import com.zaltador.agweather.alerts.helper.ForecastConditionsHelper;
import com.zaltador.agweather.utils.GeneralUtils;
import com.zaltador.agweather.utils.Prefs;

/**
 * Uses the framework PreferenceActivity with a custom layout that supplies the title text, the
 * save button and the logo button. Preferences are looked up by key strings from resources, so
 * each key in the preference XML has to match its string resource. Otherwise findPreference
 * returns null and the first call made on that field throws.
 */
public class ForecastConditionsSettingsActivity extends PreferenceActivity { 

	/**
	 * Log tag passed to AndroidLog.d for the lead-time debug lines written on save and in
	 * updateForecastConditionSettings.
	 */
	private static final String TAG ="ForecastConditionsSettingsActivity";
	private TextView txtTitle = null;
	private Button btnSave = null;

	/**
	 * Checkboxes that switch each condition on. Their checked state decides which groups
	 * checkValidation requires to be filled, and whether updateForecastConditionSettings saves a
	 * group or clears it to null.
	 */
	private CheckBoxPreference chkRain = null;
	private CheckBoxPreference chkSIM = null;
	private CheckBoxPreference chkTempLess = null;
	private CheckBoxPreference chkTempMore = null;
	private CheckBoxPreference chkHumidityLess = null;
	private CheckBoxPreference chkHumidityMore = null;
	private CheckBoxPreference chkWindSpeed = null;
	private CheckBoxPreference chkFeelsTempLess = null;
	private CheckBoxPreference chkFeelsTempMore = null;

	/**
	 * Threshold inputs: rain and SIM have two values each, the other conditions one.
	 * checkValidation inspects their text, and onClick copies that text into the String fields
	 * below.
	 */
	private EditTextPreference edtRainValue1 = null;
	private EditTextPreference edtRainValue2 = null;
	private EditTextPreference edtSIMValue1 = null;
	private EditTextPreference edtSIMValue2 = null;
	private EditTextPreference edtTempLessValue1 = null;
	private EditTextPreference edtTempMoreValue1 = null;
	private EditTextPreference edtHumidityLessValue1 = null;
	private EditTextPreference edtHumidityMoreValue1 = null;
	private EditTextPreference edtWindSpeedValue1 = null;
	private EditTextPreference edtFeelsTempLessValue1 = null;
	private EditTextPreference edtFeelsTempMoreValue1 = null;

	/**
	 * Lead-time choices per condition. When no stored condition exists,
	 * setForecastConditionSettings resets each to its first entry.
	 */
	private ListPreference listRain = null;
	private ListPreference listSIM = null;
	private ListPreference listTempLess = null;
	private ListPreference listTempMore = null;
	private ListPreference listHumidityLess = null;
	private ListPreference listHumidityMore = null;
	private ListPreference listWindSpeed = null;
	private ListPreference listFeelsTempLess = null;
	private ListPreference listFeelsTempMore = null;

	/**
	 * Snapshot of the threshold texts, taken in onClick just before validation.
	 * updateForecastConditionSettings reads these fields, not the preferences, so they must be
	 * filled before it runs.
	 */
	private String rainValue1 = null;
	private String rainValue2 = null;
	private String simValue1 = null;
	private String simValue2 = null;
	private String tempLessValue1 = null;
	private String tempMoreValue1 = null;
	private String humidityLessValue1 = null;
	private String humidityMoreValue1 = null;
	private String windSpeedValue1 = null;
	private String feelsLikeTempLessValue1 = null;
	private String feelsLikeTempMoreValue1 = null;

	/**
	 * Snapshot of the lead-time list values, taken in onClick together with the thresholds and
	 * written to the helper only alongside their group's values.
	 */
	private String rainLeadTime = null;
	private String simLeadTime = null;
	private String tempLessLeadTime = null;
	private String tempMoreLeadTime = null;
	private String humidityLessLeadTime = null;
	private String humidityMoreLeadTime = null;
	private String windSpeedLeadTime = null;
	private String feelsLikeLessLeadTime = null;
	private String feelsLikeMoreLeadTime = null;
	/**
	 * Unit string from Prefs, read once in onCreate and compared case-insensitively with the
	 * metricsUnit resource. Any other value, and null, falls back to the non-metric texts and
	 * limits.
	 */
	private String appUnit = null;
	/**
	 * Error message shared by the unit-dependent validators. Each one sets it inside its try
	 * before parsing, so the catch branch shows the message chosen for the current unit.
	 */
	private String errorMsg = null;

	private ImageButton imgBtnBrandLogo = null;

	/**
	 * Builds the screen in a fixed order. Preferences and layout come first, so findPreference and
	 * findViewById can resolve. Unit-dependent labels and the validators follow.
	 * setForecastConditionSettings runs last and fills the controls from the stored settings once
	 * the default preference values have been cleared.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loads the preference hierarchy that every findPreference call below depends on; it has
		// to precede them or each lookup returns null.
		addPreferencesFromResource(R.xml.forcast_conditions_settings);
		setContentView(R.layout.alerts_settings);
		// Stored settings come from ForecastConditionsHelper, so the default preference values are cleared first
		PreferenceManager.getDefaultSharedPreferences(this).edit().clear().commit();
		// Read before any label or validator is set up. The validators use this field instead of
		// reading Prefs again, so a unit change made while the screen is open takes effect only
		// when the activity is created again.
		appUnit = Prefs.getAppUnit(this);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(getString(R.string.settings_forecast_conditions_title));
		// The shared layout's right-side button is relabelled and shown as the save button. The
		// same listener handles it and the logo button and tells them apart by reference.
		btnSave = (Button) findViewById(R.id.btnBlack_Location_rightside);
		btnSave.setText(getString(R.string.btn_save_text));
		btnSave.setVisibility(View.VISIBLE);
		btnSave.setOnClickListener(buttonClickListener);
		imgBtnBrandLogo = (ImageButton) findViewById(R.id.imgBtnBrandLogo);
		imgBtnBrandLogo.setOnClickListener(buttonClickListener);

		// Each condition is bound as a checkbox, its threshold inputs and a lead-time list, in the
		// same pattern repeated for every group below.
		chkRain = (CheckBoxPreference) findPreference(getString(R.string.key_forecast_condition_settings_rain));
		edtRainValue1 = (EditTextPreference) findPreference(getString(R.string.key_forecast_condition_settings_rainvalue1));  
		// DigitsKeyListener.getInstance(false, true) allows digits and a decimal point but no
		// sign, so a negative chance cannot be typed. A decimal such as 12.5 can be typed, but the
		// validator's Integer.parseInt then rejects it.
		edtRainValue1.getEditText().setKeyListener(DigitsKeyListener.getInstance(false, true));

		edtRainValue2 = (EditTextPreference) findPreference(getString(R.string.key_forecast_condition_settings_rainvalue2));  
		edtRainValue2.getEditText().setKeyListener(DigitsKeyListener.getInstance(false, true));
		// Metric units get their own summary and dialog title. Non-metric and null units share the
		// default texts, and the same three-way split is repeated for the other unit-dependent
		// inputs below.
		if(appUnit!=null){
			if (appUnit.equalsIgnoreCase(getString(R.string.metricsUnit))) {
				edtRainValue2.setSummary(getString(R.string.metrics_settings_forecast_conditions_rain_amount_of_rain_summary));
				edtRainValue2.setDialogTitle(getString(R.string.metrics_settings_forecast_conditions_rain_amount_of_rain_dialog_title));
			}else{
				edtRainValue2.setSummary(getString(R.string.settings_forecast_conditions_rain_amount_of_rain_summary));
				edtRainValue2.setDialogTitle(getString(R.string.settings_forecast_conditions_rain_amount_of_rain_dialog_title));
			}
		}else{
			edtRainValue2.setSummary(getString(R.string.settings_forecast_conditions_rain_amount_of_rain_summary));
			edtRainValue2.setDialogTitle(getString(R.string.settings_forecast_conditions_rain_amount_of_rain_dialog_title));
		}
		// Lead-time list for rain; its value is checked for null in checkValidation and copied
		// into rainLeadTime on save.
		listRain = (ListPreference) findPreference(getString(R.string.key_forecast_condition_settings_rainleadtime));

		chkSIM = (CheckBoxPreference) findPreference(getString(R.string.key_forecast_condition_settings_sim));
		edtSIMValue1 = (EditTextPreference) findPreference(getString(R.string.key_forecast_condition_settings_simvalue1)); 
		// Same digits-and-decimal-point listener as the rain chance, so the SIM chance is also
		// limited to non-negative typed input.
		edtSIMValue1.getEditText().setKeyListener(DigitsKeyListener.getInstance(false, true));

		edtSIMValue2 = (EditTextPreference) findPreference(getString(R.string.key_forecast_condition_settings_simvalue2));
		edtSIMValue2.getEditText().setKeyListener(DigitsKeyListener.getInstance(false, true));
		if(appUnit!=null){
			if (appUnit.equalsIgnoreCase(getString(R.string.metricsUnit))) {
				edtSIMValue2.setSummary(getString(R.string.metrics_settings_forecast_conditions_sim_summary));
				edtSIMValue2.setDialogTitle(getString(R.string.metrics_settings_forecast_conditions_sim_amount_of_rain_dialog_title));
			}else{
				edtSIMValue2.setSummary(getString(R.string.settings_forecast_conditions_sim_summary));
				edtSIMValue2.setDialogTitle(getString(R.string.settings_forecast_conditions_sim_amount_of_rain_dialog_title));
			}
		}else{
			edtSIMValue2.setSummary(getString(R.string.settings_forecast_conditions_sim_summary));
			edtSIMValue2.setDialogTitle(getString(R.string.settings_forecast_conditions_sim_amount_of_rain_dialog_title));
		}
		listSIM = (ListPreference) findPreference(getString(R.string.key_forecast_condition_settings_simleadtime));

		chkTempLess = (CheckBoxPreference) findPreference(getString(R.string.key_forecast_condition_settings_templess));
		edtTempLessValue1 = (EditTextPreference) findPreference(getString(R.string.key_forecast_condition_settings_templessvalue1)); 
		// Temperature inputs pass true for the sign argument, because their valid ranges go below
		// zero and a minus must be typeable.
		edtTempLessValue1.getEditText().setKeyListener(DigitsKeyListener.getInstance(true, true));
		if(appUnit!=null){
			if (appUnit.equalsIgnoreCase(getString(R.string.metricsUnit))) {
				edtTempLessValue1.setSummary(getString(R.string.metrics_settings_forecast_conditions_temperature_greaterthan_summary));
			}else{
				edtTempLessValue1.setSummary(getString(R.string.settings_forecast_conditions_temperature_greaterthan_summary));
			}
		}else{
			edtTempLessValue1.setSummary(getString(R.string.settings_forecast_conditions_temperature_greaterthan_summary));
		}
		// Lead-time list for the temperature-less group; like the others, it is reset to index 0
		// when nothing is stored.
		listTempLess = (ListPreference) findPreference(getString(R.string.key_forecast_condition_settings_templessleadtime));

		chkTempMore = (CheckBoxPreference) findPreference(getString(R.string.key_forecast_condition_settings_tempmore));
		edtTempMoreValue1 = (EditTextPreference) findPreference(getString(R.string.key_forecast_condition_settings_tempmorevalue1)); 
		edtTempMoreValue1.getEditText().setKeyListener(DigitsKeyListener.getInstance(true, true));
		if(appUnit!=null){
			if (appUnit.equalsIgnoreCase(getString(R.string.metricsUnit))) {
				edtTempMoreValue1.setSummary(getString(R.string.metrics_settings_forecast_conditions_temperature_greaterthan_summary));
			}else{
				edtTempMoreValue1.setSummary(getString(R.string.settings_forecast_conditions_temperature_greaterthan_summary));
			}
		}else{
			edtTempMoreValue1.setSummary(getString(R.string.settings_forecast_conditions_temperature_greaterthan_summary));
		}
		listTempMore = (ListPreference) findPreference(getString(R.string.key_forecast_condition_settings_tempmoreleadtime));

		chkHumidityLess = (CheckBoxPreference) findPreference(getString(R.string.key_forecast_condition_settings_humidityless));
		edtHumidityLessValue1 = (EditTextPreference) findPreference(getString(R.string.key_forecast_condition_settings_humiditylessvalue1)); 
		// Humidity input takes no sign, so typed values are non-negative and the validator only
		// has to test the upper limit of 100.
		edtHumidityLessValue1.getEditText().setKeyListener(DigitsKeyListener.getInstance(false, true));
		listHumidityLess = (ListPreference) findPreference(getString(R.string.key_forecast_condition_settings_humiditylessleadtime));

		chkHumidityMore = (CheckBoxPreference) findPreference(getString(R.string.key_forecast_condition_settings_humiditymore));
		edtHumidityMoreValue1 = (EditTextPreference) findPreference(getString(R.string.key_forecast_condition_settings_humiditymorevalue1)); 
		edtHumidityMoreValue1.getEditText().setKeyListener(DigitsKeyListener.getInstance(false, true));
		listHumidityMore = (ListPreference) findPreference(getString(R.string.key_forecast_condition_settings_humiditymoreleadtime));

		chkWindSpeed = (CheckBoxPreference) findPreference(getString(R.string.key_forecast_condition_settings_windspeed));
		edtWindSpeedValue1 = (EditTextPreference) findPreference(getString(R.string.key_forecast_condition_settings_windspeedvalue1)); 
		// Wind speed also takes no sign, so typed values are never negative and the validator
		// checks only the upper limit.
		edtWindSpeedValue1.getEditText().setKeyListener(DigitsKeyListener.getInstance(false, true));
		if(appUnit!=null){
			if (appUnit.equalsIgnoreCase(getString(R.string.metricsUnit))) {
				edtWindSpeedValue1.setSummary(getString(R.string.metrics_settings_forecast_conditions_wind_speed_greaterthan_summary));
			}else{
				edtWindSpeedValue1.setSummary(getString(R.string.settings_forecast_conditions_wind_speed_greaterthan_summary));
			}
		}else{
			edtWindSpeedValue1.setSummary(getString(R.string.settings_forecast_conditions_wind_speed_greaterthan_summary));
		}
		listWindSpeed = (ListPreference) findPreference(getString(R.string.key_forecast_condition_settings_windspeedleadtime));

		chkFeelsTempLess  = (CheckBoxPreference) findPreference(getString(R.string.key_forecast_condition_settings_feelstempless));
		edtFeelsTempLessValue1 = (EditTextPreference) findPreference(getString(R.string.key_forecast_condition_settings_feelsliketemplessvalue1)); 
		// Feels-like temperatures take a sign like the plain temperature fields, since their
		// ranges also reach below zero.
		edtFeelsTempLessValue1.getEditText().setKeyListener(DigitsKeyListener.getInstance(true, true));
		if(appUnit!=null){
			if (appUnit.equalsIgnoreCase(getString(R.string.metricsUnit))) {
				edtFeelsTempLessValue1.setSummary(getString(R.string.metrics_settings_forecast_conditions_feels_like_temp_greaterthan_summary));
			}else{
				edtFeelsTempLessValue1.setSummary(getString(R.string.settings_forecast_conditions_feels_like_temp_greaterthan_summary));
			}
		}else{
			edtFeelsTempLessValue1.setSummary(getString(R.string.settings_forecast_conditions_feels_like_temp_greaterthan_summary));
		}

		listFeelsTempLess = (ListPreference) findPreference(getString(R.string.key_forecast_condition_settings_feelstemplessleadtime));
		chkFeelsTempMore  = (CheckBoxPreference) findPreference(getString(R.string.key_forecast_condition_settings_feelstempmore));
		edtFeelsTempMoreValue1 = (EditTextPreference) findPreference(getString(R.string.key_forecast_condition_settings_feelsliketempmorevalue1)); 
		edtFeelsTempMoreValue1.getEditText().setKeyListener(DigitsKeyListener.getInstance(true, true));
		if(appUnit!=null){
			if (appUnit.equalsIgnoreCase(getString(R.string.metricsUnit))) {
				edtFeelsTempMoreValue1.setSummary(getString(R.string.metrics_settings_forecast_conditions_feels_like_temp_greaterthan_summary));
			}else{
				edtFeelsTempMoreValue1.setSummary(getString(R.string.settings_forecast_conditions_feels_like_temp_greaterthan_summary));
			}
		}else{
			edtFeelsTempMoreValue1.setSummary(getString(R.string.settings_forecast_conditions_feels_like_temp_greaterthan_summary));
		}

		listFeelsTempMore = (ListPreference) findPreference(getString(R.string.key_forecast_condition_settings_feelstempmoreleadtime));

		// Returning true lets the EditTextPreference store the new text. Every rejected case shows
		// a dialog and falls through to return false, so the previous text is kept. Only whole
		// numbers from 0 to 100 are accepted: '40' passes, while '101' and '4.5' are rejected.
		edtRainValue1.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference,Object newValue) {
				String retVal = (String) newValue;
				// An emptied dialog is rejected with a prompt to enter a number, so the field is
				// never saved as blank through this path.
				if (retVal.equalsIgnoreCase("")) {
					GeneralUtils.showAlertDialog(ForecastConditionsSettingsActivity.this, getString(R.string.no_value_available), getString(R.string.precip_chance_etner_num_msg), getString(R.string.ok));
				}else {
					try{
						int vl_val = Integer.parseInt(retVal);
						// Both ends are inclusive, so 0 and 100 are accepted.
						if (vl_val >= 0 && vl_val <= 100) {
							return true;
						}else {
							GeneralUtils.showAlertDialog(ForecastConditionsSettingsActivity.this, getString(R.string.precip_chance_error), getString(R.string.precip_chance_error_msg), getString(R.string.ok));
						}
					}catch (NumberFormatException nFE) {
						GeneralUtils.showAlertDialog(ForecastConditionsSettingsActivity.this, getString(R.string.precip_chance_error), getString(R.string.precip_chance_error_msg), getString(R.string.ok));
					}
				}
				return false;
			}
		});

		edtRainValue2.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference,Object newValue) {
				// Non-metric upper limit; the metric branch raises it to 120. With metric units
				// '75.5' parses to 75.5 and is kept, while with non-metric units it is rejected
				// because 75.5 > 5.
				int range=5;
				String retVal = (String) newValue;
				if (retVal.equalsIgnoreCase("")) {
					GeneralUtils.showAlertDialog(ForecastConditionsSettingsActivity.this, getString(R.string.no_value_available), getString(R.string.rain_enter_num_msg), getString(android.R.string.ok));
				}else {
					try{
						// The unit branch runs before parsing, so errorMsg is already set when the
						// catch below shows it.
						if (appUnit!=null){
							if(appUnit.equalsIgnoreCase(getString(R.string.metricsUnit))){
								errorMsg	= getString(R.string.metrics_rain_amount_error_msg);
								range= 120;
							}else{
								errorMsg	= getString(R.string.rain_amount_error_msg);
							}
						}else{
							errorMsg	= getString(R.string.rain_amount_error_msg);
						}
						// Parsed as a double, so fractional amounts such as 2.5 are accepted,
						// unlike the chance fields, which need whole numbers.
						double vl_val = Double.parseDouble(retVal);
						if (vl_val < 0 || vl_val > range) {
							GeneralUtils.showAlertDialog(ForecastConditionsSettingsActivity.this, getString(R.string.rain_amount_error), errorMsg, getString(R.string.ok));
						}else {
							return true;
						}
					}catch (NumberFormatException nFE) {
						GeneralUtils.showAlertDialog(ForecastConditionsSettingsActivity.this, getString(R.string.rain_amount_error), errorMsg, getString(R.string.ok));
					}
				}
				return false;
			}
		});

		// Follows the same whole-number 0 to 100 rule, and shows the same messages, as the rain
		// chance field.
		edtSIMValue1.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference,Object newValue) {
				String retVal = (String) newValue;
				if (retVal.equalsIgnoreCase("")) {
					GeneralUtils.showAlertDialog(ForecastConditionsSettingsActivity.this, getString(R.string.no_value_available), getString(R.string.precip_chance_etner_num_msg), getString(R.string.ok));
				}else {
					try{
						int vl_val = Integer.parseInt(retVal);
						if (vl_val >= 0 && vl_val <= 100) {
							return true;
						}else {
							GeneralUtils.showAlertDialog(ForecastConditionsSettingsActivity.this, getString(R.string.precip_chance_error), getString(R.string.precip_chance_error_msg), getString(R.string.ok));
						}
					}catch (NumberFormatException nFE) {
						GeneralUtils.showAlertDialog(ForecastConditionsSettingsActivity.this, getString(R.string.precip_chance_error), getString(R.string.precip_chance_error_msg), getString(R.string.ok));
					}
				}
				return false;
			}
		});

		edtSIMValue2.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference,Object newValue) {
				// Non-metric limit is 36 and metric is 50. The amount is parsed as a double and
				// checked against 0 through the limit inclusive, so for non-metric 36 is accepted
				// and 36.1 is not.
				int range=36;
				String retVal = (String) newValue;
				if (retVal.equalsIgnoreCase("")) {
					// This prompt and the range dialogs use the framework's android.R.string.ok as
					// the button label, where the chance fields use the app's own ok string.
					GeneralUtils.showAlertDialog(ForecastConditionsSettingsActivity.this, getString(R.string.no_value_available), getString(R.string.snow_enter_num_msg), getString(android.R.string.ok));
				}else {
					try{
						if (appUnit!=null){
							if(appUnit.equalsIgnoreCase(getString(R.string.metricsUnit))){
								errorMsg	= getString(R.string.metrics_snow_amount_error_msg);
								range=50;
							}else{
								errorMsg	= getString(R.string.snow_amount_error_msg);
							}
						}else{
							errorMsg	= getString(R.string.snow_amount_error_msg);
						}

						double vl_val = Double.parseDouble(retVal);
						if (vl_val < 0 || vl_val > range) {
							GeneralUtils.showAlertDialog(ForecastConditionsSettingsActivity.this, getString(R.string.snow_amount_error), errorMsg, getString(android.R.string.ok));
						}else {
							return true;
						}
					} catch(NumberFormatException nFE) {
						GeneralUtils.showAlertDialog(ForecastConditionsSettingsActivity.this, getString(R.string.snow_amount_error), errorMsg, getString(android.R.string.ok));
					}
				}
				return false;
			}
		});

		edtTempLessValue1.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference,Object newValue) {
				String retVal = (String) newValue;
				// Non-metric range, replaced below by -60 to 55 for metric units. Both ends are
				// inclusive, so with metric units -60 is kept while -61 and 56 are rejected.
				int from=-70;
				int to=130;
				if (retVal.equalsIgnoreCase("")) {
					GeneralUtils.showAlertDialog(ForecastConditionsSettingsActivity.this, getString(R.string.no_value_available), getString(R.string.temp_less_enter_num_msg), getString(android.R.string.ok));
				}else {
					try{
						if (appUnit!=null){     		 	
							if(appUnit.equalsIgnoreCase(getString(R.string.metricsUnit))){
								errorMsg	= getString(R.string.metrics_temp_error_msg);
								from=-60;
								to=55;
							}else{
								errorMsg	= getString(R.string.temp_error_msg);
							}
						}else{
							errorMsg	= getString(R.string.temp_error_msg);
						}
						// Only whole degrees are accepted: '-5.5' fails parseInt and shows the
						// same range message.
						int vl_val = Integer.parseInt(retVal);
						if (vl_val >= from && vl_val <= to ) {
							return true;
						}else {
							GeneralUtils.showAlertDialog(ForecastConditionsSettingsActivity.this, getString(R.string.temp_error), errorMsg, getString(android.R.string.ok));
						}
					}catch(NumberFormatException nFE) {
						GeneralUtils.showAlertDialog(ForecastConditionsSettingsActivity.this, getString(R.string.temp_error), errorMsg, getString(android.R.string.ok));
					}
				}
				return false;
			}
		});


		edtTempMoreValue1.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference,Object newValue) {
				String retVal = (String) newValue;
				// Same limits as the temperature-less field, again replaced for metric units.
				int from=-70;
				int to=130;
				if (retVal.equalsIgnoreCase("")) {
					GeneralUtils.showAlertDialog(ForecastConditionsSettingsActivity.this, getString(R.string.no_value_available), getString(R.string.temp_greater_enter_num_msg), getString(android.R.string.ok));
				}else {
					try{
						if (appUnit!=null){
							if(appUnit.equalsIgnoreCase(getString(R.string.metricsUnit))){
								errorMsg	= getString(R.string.metrics_temp_error_msg);
								from=-60;
								to=55;
							}else{
								errorMsg	= getString(R.string.temp_error_msg);
							}
						}else{
							errorMsg	= getString(R.string.temp_error_msg);
						}
						int vl_val = Integer.parseInt(retVal);
						// Written as an out-of-range test, but it accepts exactly the same values
						// as the temperature-less check: from through to, inclusive.
						if (vl_val < from || vl_val > to ) {
							GeneralUtils.showAlertDialog(ForecastConditionsSettingsActivity.this, getString(R.string.temp_error), errorMsg, getString(android.R.string.ok));
						}else {
							return true;
						}
					}catch (NumberFormatException nFE) {
						GeneralUtils.showAlertDialog(ForecastConditionsSettingsActivity.this, getString(R.string.temp_error), errorMsg, getString(android.R.string.ok));
					}
				}
				return false;
			}
		});

		edtHumidityLessValue1.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference,Object newValue) {
				// Humidity uses a fixed limit that does not depend on the unit, so errorMsg is not
				// touched here and the message comes straight from resources.
				String retVal = (String) newValue;
				if (retVal.equalsIgnoreCase("")) {

					GeneralUtils.showAlertDialog(ForecastConditionsSettingsActivity.this, getString(R.string.no_value_available), getString(R.string.humidity_enter_num_msg), getString(android.R.string.ok));
				}else {
					try{
						int vl_val = Integer.parseInt(retVal);
						// Only the upper bound is tested, because this field's key listener allows
						// no sign. '100' is kept and '101' is rejected.
						if (vl_val <= 100) {
							return true;
						}else {
							GeneralUtils.showAlertDialog(ForecastConditionsSettingsActivity.this, getString(R.string.humidity_error), getString(R.string.humidity_error_msg), getString(android.R.string.ok));
						}
					}catch (NumberFormatException nFE) {
						GeneralUtils.showAlertDialog(ForecastConditionsSettingsActivity.this, getString(R.string.humidity_error), getString(R.string.humidity_error_msg), getString(android.R.string.ok));
					}
				}
				return false;
			}
		});

		// Same rule and error text as the humidity-less field, with its own prompt for empty
		// input.
		edtHumidityMoreValue1.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference,Object newValue) {
				String retVal = (String) newValue;
				if (retVal.equalsIgnoreCase("")) {
					GeneralUtils.showAlertDialog(ForecastConditionsSettingsActivity.this, getString(R.string.no_value_available), getString(R.string.humidity_greater_enter_num_msg), getString(android.R.string.ok));
				}else {
					try{
						int vl_val = Integer.parseInt(retVal);				        		
						if (vl_val <= 100) {
							return true;
						}else {
							GeneralUtils.showAlertDialog(ForecastConditionsSettingsActivity.this, getString(R.string.humidity_error), getString(R.string.humidity_error_msg), getString(android.R.string.ok));
						}
					}catch (NumberFormatException nFE) {
						GeneralUtils.showAlertDialog(ForecastConditionsSettingsActivity.this, getString(R.string.humidity_error), getString(R.string.humidity_error_msg), getString(android.R.string.ok));
					}
				}
				return false;
			}
		});

		edtWindSpeedValue1.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange(Preference preference,Object newValue) {
				// Limit is 200 for non-metric and 300 for metric, compared as a whole number. With
				// metric units '250' is kept; with non-metric units it is rejected.
				int range=200;
				String retVal = (String) newValue;
				if (retVal.equalsIgnoreCase("")) {
					GeneralUtils.showAlertDialog(ForecastConditionsSettingsActivity.this, getString(R.string.no_value_available), getString(R.string.wind_speed_enter_num_msg), getString(android.R.string.ok));
				}else {
					try{
						if (appUnit!=null){
							if(appUnit.equalsIgnoreCase(getString(R.string.metricsUnit))){
								errorMsg	= getString(R.string.metrics_wind_speed_error_msg);
								range= 300;
							}else{
								errorMsg	= getString(R.string.wind_speed_error_msg);
							}
						} else {
							errorMsg	= getString(R.string.wind_speed_error_msg);
						}
						// A decimal such as '12.5' can be typed here but fails parseInt and lands
						// in the catch with the unit's message.
						int vl_val = Integer.parseInt(retVal);				        		
						if (vl_val <= range) {
							return true;
						}else {
							GeneralUtils.showAlertDialog(ForecastConditionsSettingsActivity.this, getString(R.string.wind_speed_error), errorMsg, getString(android.R.string.ok));
						}
					}catch (NumberFormatException nFE) {
						GeneralUtils.showAlertDialog(ForecastConditionsSettingsActivity.this, getString(R.string.wind_speed_error), errorMsg, getString(android.R.string.ok));
					}
				}
				return false;
			}
		});

		edtFeelsTempLessValue1.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference,Object newValue) {
				String retVal = (String) newValue;
				// Feels-like temperature uses the same -70 to 130 range (metric -60 to 55) as the
				// plain temperature fields, with its own messages.
				int from=-70;
				int to=130;
				if (retVal.equalsIgnoreCase("")) {
					GeneralUtils.showAlertDialog(ForecastConditionsSettingsActivity.this, getString(R.string.no_value_available), getString(R.string.feels_like_temp_less_enter_num_msg), getString(android.R.string.ok));
				}else {
					try{
						if (appUnit!=null){    
							if(appUnit.equalsIgnoreCase(getString(R.string.metricsUnit))){
								errorMsg	= getString(R.string.metrics_feels_like_temp_error_msg);
								from=-60;
								to=55;
							}else{
								errorMsg	= getString(R.string.feels_like_temp_error_msg);
							}
						}else{
							errorMsg	= getString(R.string.feels_like_temp_error_msg);
						}
						int vl_val = Integer.parseInt(retVal);        		 	
						if (vl_val >= from && vl_val <= to) {
							return true;
						}else {
							GeneralUtils.showAlertDialog(ForecastConditionsSettingsActivity.this, getString(R.string.feels_like_temp_error), errorMsg, getString(android.R.string.ok));
						}
					}catch (NumberFormatException nFE) {
						GeneralUtils.showAlertDialog(ForecastConditionsSettingsActivity.this, getString(R.string.feels_like_temp_error), errorMsg, getString(android.R.string.ok));
					}
				}
				return false;
			}
		});

		edtFeelsTempMoreValue1.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference,Object newValue) {
				// Mirrors the feels-like-less validator and differs only in its prompt for empty
				// input.
				String retVal = (String) newValue;
				int from=-70;
				int to=130;
				if (retVal.equalsIgnoreCase("")) {
					GeneralUtils.showAlertDialog(ForecastConditionsSettingsActivity.this, getString(R.string.no_value_available), getString(R.string.feels_like_temp_greater_enter_num_msg), getString(android.R.string.ok));
				}else {
					try{ 
						if (appUnit!=null){    
							if(appUnit.equalsIgnoreCase(getString(R.string.metricsUnit))){
								errorMsg	= getString(R.string.metrics_feels_like_temp_error_msg);
								from=-60;
								to=55;
							}else{
								errorMsg	= getString(R.string.feels_like_temp_error_msg);
							}
						}else{
							errorMsg	= getString(R.string.feels_like_temp_error_msg);
						}
						int vl_val = Integer.parseInt(retVal);				        		
						if (vl_val >= from && vl_val <= to) {
							return true;
						}else {
							GeneralUtils.showAlertDialog(ForecastConditionsSettingsActivity.this, getString(R.string.feels_like_temp_error), errorMsg, getString(android.R.string.ok));
						}
					}catch (NumberFormatException nFE) {
						GeneralUtils.showAlertDialog(ForecastConditionsSettingsActivity.this, getString(R.string.feels_like_temp_error), errorMsg, getString(android.R.string.ok));
					}
				}
				return false;
			}
		});
		// Runs after all validators are attached. setText called from code does not go through
		// onPreferenceChange, so stored values are shown as they are, without range checks.
		setForecastConditionSettings();
	}

	/**
	 * Fills each group from ForecastConditionsHelper. A condition counts as set when its value
	 * getter returns non-null; for rain and SIM both values must be non-null. A set condition gets
	 * its box checked and its stored text and lead time shown. Otherwise the box is cleared and
	 * the lead-time list is set to index 0, while the threshold text is left as it is.
	 */
	private void setForecastConditionSettings() {
		// Rain is shown as set only when both the chance and the amount are stored; if only one is
		// stored, the box stays unchecked and neither value is displayed.
		if (ForecastConditionsHelper.getRainValue1() != null && ForecastConditionsHelper.getRainValue2() != null) {
			chkRain.setChecked(true);
			edtRainValue1.setText(ForecastConditionsHelper.getRainValue1());
			edtRainValue2.setText(ForecastConditionsHelper.getRainValue2());
			// The stored lead time is passed to setValue as it is; it has to be one of the list's
			// entry values for an item to appear selected.
			listRain.setValue(ForecastConditionsHelper.getRainLeadTime());
		} else {
			chkRain.setChecked(false);
			// setValueIndex(0) selects the first entry, so an unset condition never leaves its
			// list empty.
			listRain.setValueIndex(0);
		}

		if (ForecastConditionsHelper.getSimValue1() != null && ForecastConditionsHelper.getSimValue2() != null) {
			chkSIM.setChecked(true);
			edtSIMValue1.setText(ForecastConditionsHelper.getSimValue1());
			edtSIMValue2.setText(ForecastConditionsHelper.getSimValue2());
			listSIM.setValue(ForecastConditionsHelper.getSimLeadTime());
		} else {
			chkSIM.setChecked(false);
			listSIM.setValueIndex(0);
		}

		// The single-value conditions below follow the same set/unset rule, keyed only on their
		// one value getter.
		if (ForecastConditionsHelper.getTempLessValue1() != null) {
			chkTempLess.setChecked(true);
			edtTempLessValue1.setText(ForecastConditionsHelper.getTempLessValue1());
			listTempLess.setValue(ForecastConditionsHelper.getTempLessLeadTime());
		}else {
			chkTempLess.setChecked(false);
			listTempLess.setValueIndex(0);
		}

		if (ForecastConditionsHelper.getTempMoreValue1() !=null) {
			chkTempMore.setChecked(true);
			edtTempMoreValue1.setText(ForecastConditionsHelper.getTempMoreValue1());

			// Only the temperature-more lead time is screened: null, empty text or the literal
			// text 'null' fall back to the first list entry instead of being passed to setValue.
			String tempLeadTimeValue1 = ForecastConditionsHelper.getTempMoreLeadTime();

			if(tempLeadTimeValue1 == null || tempLeadTimeValue1.equals("") || tempLeadTimeValue1.equals("null")){
				listTempMore.setValueIndex(0);
			}else{
				listTempMore.setValue(ForecastConditionsHelper.getTempMoreLeadTime());
			}
		}else {
			chkTempMore.setChecked(false);
			listTempMore.setValueIndex(0);
		}

		if (ForecastConditionsHelper.getHumidityLessValue1() != null) {
			chkHumidityLess.setChecked(true);
			edtHumidityLessValue1.setText(ForecastConditionsHelper.getHumidityLessValue1());
			listHumidityLess.setValue(ForecastConditionsHelper.getHumidityLessLeadTime());
		}else {
			chkHumidityLess.setChecked(false);
			listHumidityLess.setValueIndex(0);
		}

		if (ForecastConditionsHelper.getHumidityMoreValue1() != null) {
			chkHumidityMore.setChecked(true);
			edtHumidityMoreValue1.setText(ForecastConditionsHelper.getHumidityMoreValue1());
			listHumidityMore.setValue(ForecastConditionsHelper.getHumidityMoreLeadTime());
		}else {
			chkHumidityMore.setChecked(false);
			listHumidityMore.setValueIndex(0);
		}

		if (ForecastConditionsHelper.getWindSpeedValue1() != null) {
			chkWindSpeed.setChecked(true);
			edtWindSpeedValue1.setText(ForecastConditionsHelper.getWindSpeedValue1());
			listWindSpeed.setValue(ForecastConditionsHelper.getWindSpeedLeadTime());
		}else {
			chkWindSpeed.setChecked(false);
			listWindSpeed.setValueIndex(0);
		}

		if (ForecastConditionsHelper.getFeelsLikeLessValue1() != null) {
			chkFeelsTempLess.setChecked(true);
			edtFeelsTempLessValue1.setText(ForecastConditionsHelper.getFeelsLikeLessValue1());
			listFeelsTempLess.setValue(ForecastConditionsHelper.getFeelsLikeLessLeadTime());
		}else {
			chkFeelsTempLess.setChecked(false);
			listFeelsTempLess.setValueIndex(0);
		}

		if (ForecastConditionsHelper.getFeelsLikeMoreValue1() != null) {
			chkFeelsTempMore.setChecked(true);
			edtFeelsTempMoreValue1.setText(ForecastConditionsHelper.getFeelsLikeMoreValue1());
			listFeelsTempMore.setValue(ForecastConditionsHelper.getFeelsLikeMoreLeadTime());
		}else {
			chkFeelsTempMore.setChecked(false);
			listFeelsTempMore.setValueIndex(0);
		}
	}

	/**
	 * Writes the snapshot fields into ForecastConditionsHelper group by group. A checked group is
	 * written only when its values are non-blank after trimming; otherwise the helper keeps what
	 * it had. An unchecked group has its values and lead time set to null, which
	 * setForecastConditionSettings later reads as not set.
	 */
	private void updateForecastConditionSettings() {
		if (chkRain.isChecked()) {
			// Rain needs both values. With '30' and '' nothing is written for rain, and the
			// previously stored rain settings remain.
			if (rainValue1 != null && !rainValue1.trim().equals("") && rainValue2 != null && !rainValue2.trim().equals("")) {
				ForecastConditionsHelper.setRainValue1(rainValue1);
				ForecastConditionsHelper.setRainValue2(rainValue2);
				ForecastConditionsHelper.setRainLeadTime(rainLeadTime);
			}
		} else {
			// Clearing all three fields together keeps the helper consistent with the check in
			// setForecastConditionSettings, which needs both rain values non-null.
			ForecastConditionsHelper.setRainValue1(null);
			ForecastConditionsHelper.setRainValue2(null);
			ForecastConditionsHelper.setRainLeadTime(null);
		}

		if (chkSIM.isChecked()) {
			if (simValue1 != null && !simValue1.trim().equals("") && simValue2 != null && !simValue2.trim().equals("")) {
				ForecastConditionsHelper.setSimValue1(simValue1);
				ForecastConditionsHelper.setSimValue2(simValue2);
				ForecastConditionsHelper.setSimLeadTime(simLeadTime);
			}
		} else {
			ForecastConditionsHelper.setSimValue1(null);
			ForecastConditionsHelper.setSimValue2(null);
			ForecastConditionsHelper.setSimLeadTime(null);
		}

		// The remaining groups apply the same rule with a single value each.
		if (chkTempLess.isChecked()) {
			if (tempLessValue1 != null && !tempLessValue1.trim().equals("")) {
				ForecastConditionsHelper.setTempLessValue1(tempLessValue1);
				ForecastConditionsHelper.setTempLessLeadTime(tempLessLeadTime);
			}
		}else {
			ForecastConditionsHelper.setTempLessValue1(null);
			ForecastConditionsHelper.setTempLessLeadTime(null);
		}

		if (chkTempMore.isChecked()) {
			if (tempMoreValue1 != null && !tempMoreValue1.trim().equals("")) {
				// Logs the lead time being stored, matching the log written in onClick, so the
				// value can be followed from the list to the helper.
				AndroidLog.d(TAG,"Lead Time in update forecast settings ===> " +tempMoreLeadTime);
				ForecastConditionsHelper.setTempMoreValue1(tempMoreValue1);
				ForecastConditionsHelper.setTempMoreLeadTime(tempMoreLeadTime);
			}
		}else {
			ForecastConditionsHelper.setTempMoreValue1(null);
			ForecastConditionsHelper.setTempMoreLeadTime(null);
		}

		if (chkHumidityLess.isChecked()) {
			if (humidityLessValue1 != null && !humidityLessValue1.trim().equals("")) {
				ForecastConditionsHelper.setHumidityLessValue1(humidityLessValue1);
				ForecastConditionsHelper.setHumidityLessLeadTime(humidityLessLeadTime);
			}
		}else {
			ForecastConditionsHelper.setHumidityLessValue1(null);
			ForecastConditionsHelper.setHumidityLessLeadTime(null);
		}

		if (chkHumidityMore.isChecked()) {
			if (humidityMoreValue1 != null && !humidityMoreValue1.trim().equals("")) {
				ForecastConditionsHelper.setHumidityMoreValue1(humidityMoreValue1);
				ForecastConditionsHelper.setHumidityMoreLeadTime(humidityMoreLeadTime);
			}
		}else {
			ForecastConditionsHelper.setHumidityMoreValue1(null);
			ForecastConditionsHelper.setHumidityMoreLeadTime(null);
		}

		if (chkWindSpeed.isChecked()) {
			if (windSpeedValue1 != null && !windSpeedValue1.trim().equals("")) {
				ForecastConditionsHelper.setWindSpeedValue1(windSpeedValue1);
				ForecastConditionsHelper.setWindSpeedLeadTime(windSpeedLeadTime);
			}
		}else {
			ForecastConditionsHelper.setWindSpeedValue1(null);
			ForecastConditionsHelper.setWindSpeedLeadTime(null);
		}

		if (chkFeelsTempLess.isChecked()) {
			if (feelsLikeTempLessValue1 != null && !feelsLikeTempLessValue1.trim().equals("")) {
				ForecastConditionsHelper.setFeelsLikeLessValue1(feelsLikeTempLessValue1);
				ForecastConditionsHelper.setFeelsLikeLessLeadTime(feelsLikeLessLeadTime);
			}
		}else {
			ForecastConditionsHelper.setFeelsLikeLessValue1(null);
			ForecastConditionsHelper.setFeelsLikeLessLeadTime(null);
		}

		if (chkFeelsTempMore.isChecked()) {
			if (feelsLikeTempMoreValue1 != null && !feelsLikeTempMoreValue1.trim().equals("")) {
				ForecastConditionsHelper.setFeelsLikeMoreValue1(feelsLikeTempMoreValue1);
				ForecastConditionsHelper.setFeelsLikeMoreLeadTime(feelsLikeMoreLeadTime);
			}
		}else {
			ForecastConditionsHelper.setFeelsLikeMoreValue1(null);
			ForecastConditionsHelper.setFeelsLikeMoreLeadTime(null);
		}
	}

	/**
	 * Returns true only when no checked group is missing a threshold or lead time. The else-if
	 * chain stops at the first failing group, in the order rain, SIM, TempLess, TempMore,
	 * HumidityLess, HumidityMore, WindSpeed, FeelsTempLess, FeelsTempMore, and shows one dialog
	 * for it. Unchecked groups are never examined, so empty values there do not block saving.
	 */
	private boolean checkValidation() {
		boolean flag = false;
		// Null and empty are tested separately because EditTextPreference.getText returns null
		// when no text has been set. Both null tests come before the equalsIgnoreCase calls, so
		// short-circuiting keeps equalsIgnoreCase from being called on null.
		if (chkRain.isChecked() && (edtRainValue1.getText() == null || edtRainValue2.getText() == null || edtRainValue1.getText().equalsIgnoreCase("") || edtRainValue2.getText().equalsIgnoreCase("") || listRain.getValue() == null)) {
			// The inner chain repeats the outer tests in the same order to pick the message. With
			// value1 '50' and value2 '', the fourth branch shows the rain-amount prompt.
			if (edtRainValue1.getText() == null) {
				GeneralUtils.showAlertDialog(ForecastConditionsSettingsActivity.this, getString(R.string.no_value_available), getString(R.string.precip_chance_etner_num_msg), getString(R.string.ok));
			}else if (edtRainValue2.getText() == null) {
				GeneralUtils.showAlertDialog(ForecastConditionsSettingsActivity.this, getString(R.string.no_value_available), getString(R.string.rain_enter_num_msg), getString(android.R.string.ok));
			}else if (edtRainValue1.getText().equalsIgnoreCase("")) {
				GeneralUtils.showAlertDialog(ForecastConditionsSettingsActivity.this, getString(R.string.no_value_available), getString(R.string.precip_chance_etner_num_msg), getString(R.string.ok));
			}else if (edtRainValue2.getText().equalsIgnoreCase("")) {
				GeneralUtils.showAlertDialog(ForecastConditionsSettingsActivity.this, getString(R.string.no_value_available), getString(R.string.rain_enter_num_msg), getString(android.R.string.ok));
			}else if (listRain.getValue() == null) {
				GeneralUtils.showAlertDialog(ForecastConditionsSettingsActivity.this, "Rain", "Enter Value for Rain Lead Time", getString(android.R.string.ok));
			}
		} else if (chkSIM.isChecked() && (edtSIMValue1.getText() == null || edtSIMValue2.getText() == null || edtSIMValue1.getText().equalsIgnoreCase("") || edtSIMValue2.getText().equalsIgnoreCase("") || listSIM.getValue() == null)) {
			if (edtSIMValue1.getText() == null) {
				GeneralUtils.showAlertDialog(ForecastConditionsSettingsActivity.this, getString(R.string.no_value_available), getString(R.string.precip_chance_etner_num_msg), getString(R.string.ok));
			}else if (edtSIMValue2.getText() == null) {
				GeneralUtils.showAlertDialog(ForecastConditionsSettingsActivity.this, getString(R.string.no_value_available), getString(R.string.snow_enter_num_msg), getString(android.R.string.ok));
			}else if (edtSIMValue1.getText().equalsIgnoreCase("")) {
				GeneralUtils.showAlertDialog(ForecastConditionsSettingsActivity.this, getString(R.string.no_value_available), getString(R.string.precip_chance_etner_num_msg), getString(R.string.ok));
			}else if (edtSIMValue2.getText().equalsIgnoreCase("")) {
				GeneralUtils.showAlertDialog(ForecastConditionsSettingsActivity.this, getString(R.string.no_value_available), getString(R.string.snow_enter_num_msg), getString(android.R.string.ok));
			}else if (listSIM.getValue() == null) {
				GeneralUtils.showAlertDialog(ForecastConditionsSettingsActivity.this, "SIM", "Enter Value for SIM Lead Time", getString(android.R.string.ok));
			}
		} else if (chkTempLess.isChecked() && (edtTempLessValue1.getText() == null || edtTempLessValue1.getText().equalsIgnoreCase("") || listTempLess.getValue() == null)) {
			if (edtTempLessValue1.getText() == null) {
				GeneralUtils.showAlertDialog(ForecastConditionsSettingsActivity.this, getString(R.string.no_value_available), getString(R.string.temp_less_enter_num_msg), getString(android.R.string.ok));
			}else if (edtTempLessValue1.getText().equalsIgnoreCase("")) {
				GeneralUtils.showAlertDialog(ForecastConditionsSettingsActivity.this, getString(R.string.no_value_available), getString(R.string.temp_less_enter_num_msg), getString(android.R.string.ok));
			}else if (listTempLess.getValue() == null) {
				GeneralUtils.showAlertDialog(ForecastConditionsSettingsActivity.this, "TemperatureLessThan", "Enter Value for TemperatureLessThan Lead Time", getString(android.R.string.ok));
			}
		} else if (chkTempMore.isChecked() && (edtTempMoreValue1.getText() == null || edtTempMoreValue1.getText().equalsIgnoreCase("") || listTempMore.getValue() == null)) {
			if (edtTempMoreValue1.getText() == null) {
				GeneralUtils.showAlertDialog(ForecastConditionsSettingsActivity.this, getString(R.string.no_value_available), getString(R.string.temp_greater_enter_num_msg), getString(android.R.string.ok));
			}else if (edtTempMoreValue1.getText().equalsIgnoreCase("")) {
				GeneralUtils.showAlertDialog(ForecastConditionsSettingsActivity.this, getString(R.string.no_value_available), getString(R.string.temp_greater_enter_num_msg), getString(android.R.string.ok));
			}else if (listTempMore.getValue() == null) {
				GeneralUtils.showAlertDialog(ForecastConditionsSettingsActivity.this, "TemperatureMoreThan", "Enter Value for TemperatureMoreThan Lead Time", getString(android.R.string.ok));
			}
		} else if (chkHumidityLess.isChecked() && (edtHumidityLessValue1.getText() == null || edtHumidityLessValue1.getText().equalsIgnoreCase("") || listHumidityLess.getValue() == null)) {
			if (edtHumidityLessValue1.getText() == null) {
				GeneralUtils.showAlertDialog(ForecastConditionsSettingsActivity.this, getString(R.string.no_value_available), getString(R.string.humidity_enter_num_msg), getString(android.R.string.ok));
			}else if (edtHumidityLessValue1.getText().equalsIgnoreCase("")) {
				GeneralUtils.showAlertDialog(ForecastConditionsSettingsActivity.this, getString(R.string.no_value_available), getString(R.string.humidity_enter_num_msg), getString(android.R.string.ok));
			}else if (listHumidityLess.getValue() == null) {
				GeneralUtils.showAlertDialog(ForecastConditionsSettingsActivity.this, "HumidityLessThan", "Enter Value for HumidityLessThan Lead Time", getString(android.R.string.ok));
			}
		} else if (chkHumidityMore.isChecked() && (edtHumidityMoreValue1.getText() == null || edtHumidityMoreValue1.getText().equalsIgnoreCase("") || listHumidityMore.getValue() == null)) {
			if (edtHumidityMoreValue1.getText() == null) {
				GeneralUtils.showAlertDialog(ForecastConditionsSettingsActivity.this, getString(R.string.no_value_available), getString(R.string.humidity_greater_enter_num_msg), getString(android.R.string.ok));
			}else if (edtHumidityMoreValue1.getText().equalsIgnoreCase("")) {
				GeneralUtils.showAlertDialog(ForecastConditionsSettingsActivity.this, getString(R.string.no_value_available), getString(R.string.humidity_greater_enter_num_msg), getString(android.R.string.ok));
			}else if (listHumidityMore.getValue() == null) {
				GeneralUtils.showAlertDialog(ForecastConditionsSettingsActivity.this, "HumidityMoreThan", "Enter Value for HumidityMoreThan Lead Time", getString(android.R.string.ok));
			}
		} else if (chkWindSpeed.isChecked() && (edtWindSpeedValue1.getText() == null || edtWindSpeedValue1.getText().equalsIgnoreCase("") || listWindSpeed.getValue() == null)) {
			if (edtWindSpeedValue1.getText() == null) {
				GeneralUtils.showAlertDialog(ForecastConditionsSettingsActivity.this, getString(R.string.no_value_available), getString(R.string.wind_speed_enter_num_msg), getString(android.R.string.ok));
			}else if (edtWindSpeedValue1.getText().equalsIgnoreCase("")) {
				GeneralUtils.showAlertDialog(ForecastConditionsSettingsActivity.this, getString(R.string.no_value_available), getString(R.string.wind_speed_enter_num_msg), getString(android.R.string.ok));
			}else if (listWindSpeed.getValue() == null) {
				GeneralUtils.showAlertDialog(ForecastConditionsSettingsActivity.this, "WindSpeedGreaterThan", "Enter Value for WindSpeedGreaterThan Lead Time", getString(android.R.string.ok));
			}
		} else if (chkFeelsTempLess.isChecked() && (edtFeelsTempLessValue1.getText() == null || edtFeelsTempLessValue1.getText().equalsIgnoreCase("") || listFeelsTempLess.getValue() == null)) {
			if (edtFeelsTempLessValue1.getText() == null) {
				GeneralUtils.showAlertDialog(ForecastConditionsSettingsActivity.this, getString(R.string.no_value_available), getString(R.string.feels_like_temp_less_enter_num_msg), getString(android.R.string.ok));
			}else if (edtFeelsTempLessValue1.getText().equalsIgnoreCase("")) {
				GeneralUtils.showAlertDialog(ForecastConditionsSettingsActivity.this, getString(R.string.no_value_available), getString(R.string.feels_like_temp_less_enter_num_msg), getString(android.R.string.ok));
			}else if (listFeelsTempLess.getValue() == null) {
				GeneralUtils.showAlertDialog(ForecastConditionsSettingsActivity.this, "FeelsLikeTemperatureLessThan", "Enter Value for FeelsLike Temperature Lead Time", getString(android.R.string.ok));
			}
		} else if (chkFeelsTempMore.isChecked() && (edtFeelsTempMoreValue1.getText() == null || edtFeelsTempMoreValue1.getText().equalsIgnoreCase("") || listFeelsTempMore.getValue() == null)) {
			if (edtFeelsTempMoreValue1.getText() == null) {
				GeneralUtils.showAlertDialog(ForecastConditionsSettingsActivity.this, getString(R.string.no_value_available), getString(R.string.feels_like_temp_greater_enter_num_msg), getString(android.R.string.ok));
			}else if (edtFeelsTempMoreValue1.getText().equalsIgnoreCase("")) {
				GeneralUtils.showAlertDialog(ForecastConditionsSettingsActivity.this, getString(R.string.no_value_available), getString(R.string.feels_like_temp_greater_enter_num_msg), getString(android.R.string.ok));
			}else if (listFeelsTempMore.getValue() == null) {
				GeneralUtils.showAlertDialog(ForecastConditionsSettingsActivity.this, "FeelsLikeTemperatureGreaterThan", "Enter Value for FeelsLikeTemperature Lead Time", getString(android.R.string.ok));
			}
		} else {
			// Reached only when every checked group has passed, which is the only path that makes
			// save continue.
			flag = true;
		}
		return flag;
	}

	/**
	 * Handles both buttons. On save, the values of every group are snapshotted, even unchecked
	 * ones, because updateForecastConditionSettings decides per group what to write.
	 */
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == btnSave) {
				// These fields must be filled before updateForecastConditionSettings runs, because
				// it reads them rather than the preferences.
				rainValue1 = edtRainValue1.getText();
				rainValue2 = edtRainValue2.getText();
				simValue1 = edtSIMValue1.getText();
				simValue2 = edtSIMValue2.getText();
				tempLessValue1 = edtTempLessValue1.getText();
				tempMoreValue1 = edtTempMoreValue1.getText();
				humidityLessValue1 = edtHumidityLessValue1.getText();
				humidityMoreValue1 = edtHumidityMoreValue1.getText();
				windSpeedValue1 = edtWindSpeedValue1.getText();
				feelsLikeTempLessValue1 = edtFeelsTempLessValue1.getText();
				feelsLikeTempMoreValue1 = edtFeelsTempMoreValue1.getText();

				// getValue returns null when no entry is selected; checkValidation reports that
				// for checked groups before anything is written.
				rainLeadTime = listRain.getValue();
				simLeadTime = listSIM.getValue();
				tempLessLeadTime = listTempLess.getValue();
				tempMoreLeadTime = listTempMore.getValue();
				humidityLessLeadTime = listHumidityLess.getValue();
				humidityMoreLeadTime = listHumidityMore.getValue();
				windSpeedLeadTime = listWindSpeed.getValue();
				feelsLikeLessLeadTime = listFeelsTempLess.getValue();
				feelsLikeMoreLeadTime = listFeelsTempMore.getValue();

				AndroidLog.d(TAG,"Temperature More Lead Time ====> " +tempMoreLeadTime);

				// On failure checkValidation has already shown a dialog, so the activity stays
				// open with the entries intact. On success the helper is updated and the screen
				// closes.
				if (checkValidation()) {
					updateForecastConditionSettings();
					ForecastConditionsSettingsActivity.this.finish();
				}
			} else if (v == imgBtnBrandLogo) {
				// The logo goes to the home screen without validating or saving anything entered
				// on this screen.
				GeneralUtils.goToHome(ForecastConditionsSettingsActivity.this);
			}
		}
	};

}
