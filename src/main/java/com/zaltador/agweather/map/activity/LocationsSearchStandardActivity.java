/*
 * Activity screen built on the same location_standard layout as the add screen, but with its title
 * set to the locations string; its brand logo leads back to the home screen rather than the map.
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
import com.zaltador.agweather.home.activity.HomeScreenActivity;

public class LocationsSearchStandardActivity extends Activity {
	private TextView txtTitle = null;
	private ImageButton imgBtnBrandLogo = null;
	private Button btnLocationSearch = null;
	private Button btnBlack_Location;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_standard);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		btnBlack_Location = (Button) findViewById(R.id.btnBlack_Location_rightside);
		imgBtnBrandLogo = (ImageButton) findViewById(R.id.imgBtnBrandLogo);
		btnLocationSearch = (Button) findViewById(R.id.btnLocationSearch);
		
		// The right-side button is forced visible here whatever the layout declares, and
		// relabelled as Done.
		btnBlack_Location.setVisibility(View.VISIBLE);
		txtTitle.setText(R.string.locations);
		btnBlack_Location.setText(R.string.btnBlack_Done);
		btnLocationSearch.setText("Search");
		
		imgBtnBrandLogo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LocationsSearchStandardActivity.this, HomeScreenActivity.class);
				// CLEAR_TOP finishes every activity above an existing HomeScreenActivity in the
				// task, so the logo returns to it instead of stacking a new home screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
	}
}
