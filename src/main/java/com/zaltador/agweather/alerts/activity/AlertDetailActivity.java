/*
 * Shows one weather alert whose title, issue time and HTML message arrive as intent extras.
 * onCreate binds the views and builds the date parser, then calls setAlertDetail, which fills the
 * three text views from the extras. The issue time passes through getAlertIssueTime, which makes
 * the raw timestamp parseable and formats it through DateUtils. dateFormater must exist before
 * setAlertDetail runs, and onCreate's order ensures this. Tapping the brand logo returns home.
 */
package com.zaltador.agweather.alerts.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.soldafen.library.AndroidLog;
import com.zaltador.agweather.R;
import com.zaltador.agweather.utils.DateUtils;
import com.zaltador.agweather.utils.GeneralUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AlertDetailActivity extends Activity {
	
	private static final String TAG = "AlertDetailActivity";
	
	private TextView txtTitle = null;
	private TextView txtAlertTitle = null;
	private TextView txtIssueDateTime = null;
	private TextView txtMessage = null;
	/**
	 * Stands in for the literal "Z" suffix, because the SimpleDateFormat pattern letter Z accepts
	 * offsets like +0000 but not the letter Z.
	 */
	private String timezoneOffset = "+0000";
	private DateFormat dateFormater = null;
	private ImageButton imgBtnBrandLogo= null;
	
	/**
	 * Listener to capture user interaction
	 * with the Button of this Activity
	 */
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			if (view == imgBtnBrandLogo) {
				GeneralUtils.goToHome(AlertDetailActivity.this);
			}
		}
	};
	
	/**
	 * Converts the alert's issue time (with a trailing "Z") to the display format.
	 */
	private String getAlertIssueTime(String dateTime) {
		String issueDateTime = null;
		try {
		if (timezoneOffset != null && dateTime != null) {
			// Every "Z" is replaced, so "T12:30:00.000Z" becomes "T12:30:00.000+0000" and matches
			// the pattern built in onCreate.
			dateTime = dateTime.replace("Z", timezoneOffset);
			Date date = dateFormater.parse(dateTime);
			issueDateTime = DateUtils.getIssueDateTime(date);
		}
		} catch (ParseException e) {			
			AndroidLog.printStackTrace(TAG, e);
		}
		return issueDateTime;
	}
	
	private void setAlertDetail() {
		Bundle b = getIntent().getExtras();
        if (b != null) {
        	AndroidLog.i(TAG, "");
        	txtAlertTitle.setText(b.getString("alertTitle"));
        	txtIssueDateTime.setText(getAlertIssueTime(b.getString("issueDateTime")));
        	// Html.fromHtml turns the message markup into styled text instead of showing raw tags.
        	txtMessage.setText(Html.fromHtml(b.getString("message")));
        }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alert_detail);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(getString(R.string.alert_detail_title));
		
		txtAlertTitle = (TextView) findViewById(R.id.txtAlertTitle);
		txtIssueDateTime = (TextView) findViewById(R.id.txtIssueDateTime);
		txtMessage = (TextView) findViewById(R.id.txtMessage);
		
		imgBtnBrandLogo = (ImageButton) findViewById(R.id.imgBtnBrandLogo);
		imgBtnBrandLogo.setOnClickListener(buttonClickListener);
		
		// Parses ISO-style timestamps with milliseconds and an RFC 822 offset, for example
		// "T12:30:00.000+0000" after getAlertIssueTime rewrites the suffix.
		dateFormater = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		setAlertDetail();					
	}
}
