/*
 * Activity screen that inflates the shared location_standard layout, shows the right-side button
 * with the Done label, labels the search button, and wires the brand logo to reopen the map
 * screen. The title view is looked up but given no text here.
 */
package com.zaltador.agweather.map.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zaltador.agweather.R;

public class LocationsAddStandard extends Activity {
	private TextView txtTitle = null;
	private ImageButton imgBtnBrandLogo = null;
	private Button btnLocationSearch = null;
	private Button btnBlack_Location;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById lookups below, otherwise they return null
		// and the setVisibility and setText calls throw.
		setContentView(R.layout.location_standard);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		btnBlack_Location = (Button) findViewById(R.id.btnBlack_Location_rightside);
		imgBtnBrandLogo = (ImageButton) findViewById(R.id.imgBtnBrandLogo);
		btnLocationSearch = (Button) findViewById(R.id.btnLocationSearch);
		
		btnBlack_Location.setVisibility(View.VISIBLE);
		btnBlack_Location.setText(R.string.btnBlack_Done);
		btnLocationSearch.setText("Search");
		
		imgBtnBrandLogo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LocationsAddStandard.this, SoldafenMapActivity.class);
				// CLEAR_TOP finishes every activity above an existing SoldafenMapActivity in the
				// task, so the logo does not stack another map screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
	}
}
