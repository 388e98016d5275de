/*
 * Lets the user choose the measurement unit, either English or metric. onCreate binds the views,
 * loads the two unit labels and opens a private preferences file. onStart looks up the saved unit,
 * records its index and shows it. Tapping the setting row opens the single-choice dialog built in
 * onCreateDialog; a choice is saved to Prefs and to the preferences file and shown on screen. The
 * brand logo button returns to the home screen.
 */
package com.zaltador.agweather.appsetting.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltador.agweather.R;
import com.zaltador.agweather.utils.GeneralUtils;
import com.zaltador.agweather.utils.Prefs;

@SuppressWarnings("deprecation")
public class AppSettingActivity extends Activity implements View.OnClickListener {

	private TextView txtTitle = null;
	TextView txtUnit = null;
	private LinearLayout linAppSetting = null;
	SharedPreferences mPreferences = null;
	String arrUnit[] = null;
	/**
	 * Index of the checked dialog item; -1 shows nothing checked until onStart finds a stored
	 * label that matches.
	 */
	private int defaultUnit = -1;
	private ImageButton imgBtnBrandLogo = null;

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.linAppSetting:
			// A managed dialog is built by onCreateDialog only on first show and reused
			// afterwards, so its preselected item reflects defaultUnit at that time.
			showDialog(R.id.dialog_unit);
			break;

		case R.id.imgBtnBrandLogo:
			GeneralUtils.goToHome(AppSettingActivity.this);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.appsetting);

		// Retrieve View References
		linAppSetting = (LinearLayout) findViewById(R.id.linAppSetting);
		imgBtnBrandLogo = (ImageButton) findViewById(R.id.imgBtnBrandLogo);

		// Add Listeners
		linAppSetting.setOnClickListener(this);
		imgBtnBrandLogo.setOnClickListener(this);

		// set the labels of UIs Component
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtUnit = (TextView) findViewById(R.id.txtUnit);
		txtTitle.setText(getString(R.string.appSettingTitle));

		// Initialize the mPreferences.
		mPreferences = getSharedPreferences("PREF_APP_SETTING", MODE_PRIVATE);

		// set the label of Unit
		arrUnit = new String[] { getString(R.string.englishUnit), getString(R.string.metricsUnit) };
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case R.id.dialog_unit:
			dialog = new AlertDialog.Builder(this).setTitle(R.string.selectUnit).setSingleChoiceItems(this.arrUnit,
					this.defaultUnit, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

							if (mPreferences != null) {
								// The unit is written both to Prefs and under "UNIT" in
								// PREF_APP_SETTING; onStart reads only the latter.
								Prefs.setAppUnit(arrUnit[which]);
								SharedPreferences.Editor editor = mPreferences
										.edit();
								editor.putString(
										"UNIT",
										arrUnit[which]);
								editor.commit();
							}
							txtUnit.setText(arrUnit[which]);
							dialog.dismiss();
						}
					}).setNegativeButton(R.string.cancel, null).create();
			break;
		default:
			break;
		}
		return (dialog);
	}

	/*
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Check the App Unit is set in Prefs or not, if not(null) then by default set the Unit to English
		for (int i = 0; i < this.arrUnit.length; i++) {
			// A missing "UNIT" entry defaults to the English label, so a fresh install selects
			// index 0; a stored value matching no label leaves defaultUnit and the on-screen text
			// unchanged.
			if (arrUnit[i].equals(this.mPreferences.getString(
					"UNIT",
					getString(R.string.englishUnit)))) {
				defaultUnit = i;
				txtUnit.setText(arrUnit[defaultUnit]);
				break;
			}
		}
	}
}
