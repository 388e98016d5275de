/*
 * Opens the privacy policy page in an external viewer through ACTION_VIEW and finishes at once, so
 * this screen only hands off to the browser.
 */
package com.zaltador.agweather.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zaltador.agweather.R;

public class PrivacyPolicyScreenActivity extends Activity {

	private String url = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacypolicy);
		url = "http://info.example/ag/legal/";
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		finish();		
	}
}
