package com.zaltador.agweather.home.activity;

import android.app.Activity;
import android.os.Bundle;

import com.zaltador.agweather.R;

public class AboutScreenActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}
}
