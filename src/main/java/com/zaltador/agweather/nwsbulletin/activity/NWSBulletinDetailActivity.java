package com.zaltador.agweather.nwsbulletin.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.zaltador.agweather.R;
import com.zaltador.agweather.nwsbulletin.bean.NWSBulletin;

/*
 * This activity contains the text to be shown for a particular NWS Bulletin.
 */

public class NWSBulletinDetailActivity extends Activity {

	// Textviews
	private TextView txtScreenTitle = null;
	private TextView txtNWSBulletinReport = null;
	private TextView txtNWSBulletinTitle = null;

	// NWSBulletin object
	private NWSBulletin bean = null;

	/**
	 * The views must be looked up here, because onStart writes into them every time it runs.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set the appropriate layout for this class
		setContentView(R.layout.activity_nwsbulletin_detail);

		// Find all the text views on the page and set them to objects so they
		// can be referenced.
		txtNWSBulletinReport = (TextView) findViewById(R.id.txtNWSBulletinReport);
		txtNWSBulletinTitle = (TextView) findViewById(R.id.txtNWSBulletinTitle);
		txtScreenTitle = (TextView) findViewById(R.id.txtTitle);

		// Set the screen title to the NWS bulletin title.
		txtScreenTitle.setText(R.string.title_nws_bulletin);
	}

	/**
	 * The extras are read in onStart, so the bulletin text is applied again each time the activity
	 * becomes visible. The "nwsBulletinBean" extra must hold an NWSBulletin. Without any extras,
	 * the title and report views keep their layout text.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		// Get the passed bundle of data
		Bundle bundle = getIntent().getExtras();

		// Check if it wasn't null
		if (bundle != null) {
			// Parse the extra bundles for the nwsBulletinBean that has been
			// selected
			bean = (NWSBulletin) bundle.getSerializable("nwsBulletinBean");
			// Set the title to be the summary
			txtNWSBulletinTitle.setText(bean.getSummaryText());
			// Set the text of the report
			txtNWSBulletinReport.setText(bean.getReportText());
		}
	}
}
