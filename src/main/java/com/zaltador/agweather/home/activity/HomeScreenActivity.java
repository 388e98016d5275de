/*
 * Runs the app's home screen: onCreate reads trial and subscription state from Prefs and decides
 * whether the subscription has expired, then either asks for the location disclaimer or starts the
 * alerts alarm and roaming alarm. Every home button checks isSubscriptionExpired, so an expired
 * user sees the expiry dialog instead of the chosen screen. Declining the disclaimer loops through
 * mHandler, which shows a refusal notice and re-asks after three seconds until the user allows it.
 * While the screen is resumed, a registered receiver keeps the unread-alerts badge current.
 * onPause drops that receiver, and onDestroy clears pending handler work and stops the alerts
 * alarm.
 */
package com.zaltador.agweather.home.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.c2dm.C2DMessaging;
import com.soldafen.library.AndroidLog;
import com.zaltador.agweather.AgweatherApplication;
import com.zaltador.agweather.R;
import com.zaltador.agweather.alerts.activity.AlertsActivity;
import com.zaltador.agweather.alerts.helper.AlertsHelper;
import com.zaltador.agweather.appsetting.activity.AppSettingActivity;
import com.zaltador.agweather.dashboard.activity.DashboardActivity;
import com.zaltador.agweather.forecast.activity.ForecastActivity;
import com.zaltador.agweather.location.roaming.LocationUtility;
import com.zaltador.agweather.map.activity.SoldafenMapActivity;
import com.zaltador.agweather.news.activity.NewsScreenActivity;
import com.zaltador.agweather.subscription.activity.SubscriptionMainActivity;
import com.zaltador.agweather.utils.Prefs;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeScreenActivity extends Activity {

	/**
	 * Inner (non-static) receiver so it can reach btnAlertsCounter; a missing ALERTS_UNREAD extra
	 * counts as 0 and hides the badge, e.g. a value of 3 shows the badge with text "3".
	 */
	public class AlertsResponseReceiver extends BroadcastReceiver
	{
		/**
		 * Action string matched by the IntentFilter built in registerAlertsReceiver; a broadcast
		 * must also carry Intent.CATEGORY_DEFAULT, which Intent.resolve-style matching allows
		 * since startActivity-free broadcasts have no category requirement.
		 */
		public static final String ACTION_RESP = "com.zaltador.agweather.action.ALERTS";
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			AndroidLog.d(TAG, "onReceive method of AlertsResponseReceiver");
			
			int myUnreadAlerts = intent.getIntExtra("ALERTS_UNREAD", 0);
			AndroidLog.d(TAG, "Number of Alerts received in onReceive method ==> "+myUnreadAlerts);
						
			if(myUnreadAlerts <= 0)
			{
				if(btnAlertsCounter != null)
					btnAlertsCounter.setVisibility(View.INVISIBLE);
			} else {
				if(btnAlertsCounter != null)
				{
					btnAlertsCounter.setVisibility(View.VISIBLE);
					btnAlertsCounter.setText(""+myUnreadAlerts);
				}
			}
		}
	}
	
	/**
	 * Marks the screen as expired when a broadcast carries isExpired=true; the dialog is posted
	 * through mHandler, and it shows expireMsg, which is only filled in by onCreate's expired
	 * branches.
	 */
	public class SubscriptionExpiredReceiver extends BroadcastReceiver
	{
		public static final String ACTION_RESP = "com.zaltador.agweather.action.SUBSCRIPTION_EXPIRED";
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			AndroidLog.d(TAG, "onReceive method of SubscriptionExpiredReceiver called");
			// A missing extra defaults to false, so the broadcast changes nothing unless it
			// explicitly says expired.
			boolean isExpired = intent.getBooleanExtra("isExpired", false);
			
			if(isExpired)
			{
				// Setting the flag makes every later button click in buttonClickListener show the
				// expiry dialog instead of opening a screen.
				isSubscriptionExpired = true;
				
				//Display a dialog box saying Subscription Expired
				mHandler.sendEmptyMessage(SHOW_SUBSCRIPTION_EXPIRED_DIALOG);
			}
		}
	}

	/**
	 * Message codes handled by mHandler's switch; DISCLAIMER_NOT_ALLOWED closes the refusal notice
	 * and re-asks at once, SHOW_DISCLAIMER_NOT_ALLOWED_DIALOG shows the notice and re-asks after a
	 * delay.
	 */
	private static final int DISCLAIMER_NOT_ALLOWED = 0;
	
	private static final int SHOW_DISCLAIMER_NOT_ALLOWED_DIALOG = 1;
	
	private static final int SHOW_SUBSCRIPTION_EXPIRED_DIALOG = 2;

	/**
	 * Key in the "PREF_REG" preferences that records the user pressed Allow on the disclaimer;
	 * only showDisclaimerPopUp writes it, always as true.
	 */
	private static final String IS_DISCLAIMER_SHOWN = "IS_DISCLAIMER_SHOWN";
	
	private static final String TAG = "HomeScreenActivity";

	private AgweatherApplication agweatherApp = null;

	private TextView txtTitle = null;
	private ImageButton imgBtnBrandLogo = null;

	private Button btnHomeMap = null;
	private Button btnHomeForecast = null;
	private Button btnHomeNews = null;
	private Button btnHomeAppSetting = null;
	private Button btnHomeDashboard = null;
	private Button btnHomeAlerts = null;	
	private Button btnAlertsCounter = null;

	/**
	 * Private "PREF_REG" store (mode 0) holding the disclaimer flag; separate from the values read
	 * through Prefs.
	 */
	private SharedPreferences mPreferences = null;
	private AlertsResponseReceiver receiver = null;

	private AlertDialog disclaimerNotAllowedDialog = null;
	/**
	 * Holds the result of Prefs.isTrialExpired; together with remainingDays it picks one of
	 * onCreate's four branches.
	 */
	private boolean isTrial = false;
	private boolean isSubscriptionExpired = false;
	/**
	 * Parsed from Prefs.getRemainingDays; a null value becomes 0, which sends onCreate down an
	 * expired branch.
	 */
	private int remainingDays = 0;
	/**
	 * Text for the expiry dialog; stays null unless onCreate finds the subscription expired for a
	 * non-companion user.
	 */
	private String expireMsg = null; 
	
	/**
	 * Shows the remaining-days reminder only on days 30, 29, 28, 25, 20 and 10 and only if isShown
	 * is false; e.g. stored {"daysRemaining":"25","isShown":false} shows the dialog, while "26" or
	 * isShown true shows nothing.
	 */
	private void checkRemainingSubscriptionDays()
	{
		String strSubInfo = null;
		strSubInfo = Prefs.getSubscriptionInfo(AgweatherApplication.getAppContext());
		
		if(strSubInfo != null)
		{
			try
			{
				JSONObject subInfoObj = new JSONObject(strSubInfo);
				String remainingDays = null;
				boolean isShown = false;
				
				if(subInfoObj != null)
				{
					// daysRemaining is stored as a string, matching what the "Not now" button
					// writes back, so it is parsed to an int before the day checks.
					remainingDays = subInfoObj.getString("daysRemaining");
					isShown = subInfoObj.getBoolean("isShown");
					
					int iRemainingDays = Integer.parseInt(remainingDays);
					
					if(isShown == false)
					{
						if(iRemainingDays == 30 || iRemainingDays == 29 || iRemainingDays == 28 || iRemainingDays == 25 || iRemainingDays == 20 || iRemainingDays == 10)
						{
							showRemainingDaysDialog(remainingDays);
						}	
					}										
				}
			} catch (JSONException e) {
				AndroidLog.printStackTrace(TAG, e);
			}
		}
	}
	
	/**
	 * Nulls the field after dismissing so a second call, such as the delayed runnable after the
	 * DISCLAIMER_NOT_ALLOWED case, does nothing.
	 */
	private void dismissDisclaimerNotAllowedPopUp() {
		if(disclaimerNotAllowedDialog != null)
		{
			disclaimerNotAllowedDialog.dismiss();
			disclaimerNotAllowedDialog = null;

		}
	}

	/**
	 * Pairs with onPause: the receiver is registered on each resume with an unexpired subscription
	 * and unregistered on pause, so badge updates arrive only while this screen is in front.
	 */
	private void registerAlertsReceiver()
	{
		IntentFilter filter = new IntentFilter(AlertsResponseReceiver.ACTION_RESP);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		receiver = new AlertsResponseReceiver();
		registerReceiver(receiver, filter);
	}
	
	private void registerC2DM()
	{
		// Push registration is requested only while the stored flag says the device is not yet
		// registered; each resume with an unexpired subscription repeats this check.
		boolean isRegistered = Prefs.getIsPushRegistered(AgweatherApplication.getAppContext());
		AndroidLog.d(TAG, "Is Push Register for C2DM ==> "+isRegistered);
		
		if(isRegistered == false)
		{
			//Register for C2DM
			C2DMessaging.register(AgweatherApplication.getAppContext(), com.zaltador.agweather.utils.ConstantCodes.C2DM_SENDER_EMAIL);
		}		
	}
	
	
	/**
	 * Has no buttons; it closes only when mHandler's delayed runnable dismisses it and re-opens
	 * the disclaimer.
	 */
	private void showDisclaimerNotAllowedPopUp() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(getString(R.string.soldafen_disclaimer));
		builder.setMessage(getString(R.string.soldafen_disclaimer_not_allow_text));

		disclaimerNotAllowedDialog = builder.create();
		disclaimerNotAllowedDialog.show();
	}

	/**
	 * The Allow button is the only path that records acceptance; after it, the same startup steps
	 * run that onCreate runs when the disclaimer was already accepted.
	 */
	private void showDisclaimerPopUp() {
		AlertDialog.Builder popupBuilder = new AlertDialog.Builder(this);

		popupBuilder.setTitle(getString(R.string.soldafen_disclaimer));
		popupBuilder.setMessage(getString(R.string.soldafen_disclaimer_text));

		popupBuilder.setPositiveButton(getString(R.string.disclaimer_allow),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						if (mPreferences != null) {
							// Writes the disclaimer flag locally and the location-disclaimer flag
							// through Prefs; startRoamingAlertFeature reads the latter, so it must
							// be set before that call.
							SharedPreferences.Editor editor = mPreferences.edit();
							editor.putBoolean(IS_DISCLAIMER_SHOWN, true);
							Prefs.setIsLocDisclaimerAccepted(true);
							editor.commit();
						
							//Start the alerts alarm manager
							startAlertsAlarmManager();
							
							//Start the Roaming Alert feature
							startRoamingAlertFeature();
							
							//Do the check for remaining days on clicking the Allow button
							checkRemainingSubscriptionDays();
						}
					}
				});

		// Refusing routes through mHandler rather than showing the notice directly, which starts
		// the notice-then-re-ask cycle.
		popupBuilder.setNegativeButton(getString(R.string.disclaimer_notallow),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						mHandler.sendEmptyMessage(SHOW_DISCLAIMER_NOT_ALLOWED_DIALOG);
					}
				});

		AlertDialog disclaimerPopupDialog = popupBuilder.create();
		disclaimerPopupDialog.show();
	}

	/**
	 * The message joins two strings around the day count, e.g. subscription_msg1 + " 20 " +
	 * subscription_msg2.
	 */
	private void showRemainingDaysDialog(String days)
	{
		final String remainingDays = days;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(HomeScreenActivity.this);
		
        builder.setMessage(getString(R.string.subscription_msg1) + " " + remainingDays + " " + getString(R.string.subscription_msg2));

        
        builder.setPositiveButton(getString(R.string.subscription_button), 
        					new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// Subscribing leaves this screen for good by finishing it after starting the
				// subscription activity.
				Intent intent = new Intent(AgweatherApplication.getAppContext(), SubscriptionMainActivity.class);
				startActivity(intent);
				HomeScreenActivity.this.finish();
			}
		});
        
        builder.setNegativeButton(getString(R.string.not_now_btn), 
        					new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//Store which days dialog has been shown
				JSONObject jsonObj = new JSONObject();
				try {
					jsonObj.put("daysRemaining", remainingDays);
					jsonObj.put("isShown", true);
					
					Prefs.setSubscriptionInfo(jsonObj.toString());
				} catch (JSONException e) {
					AndroidLog.printStackTrace(TAG, e);
				}
				
				if(dialog != null)
					dialog.dismiss();
			}
		});
        
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
	}
	
	/**
	 * The positive button leads to the subscription screen and finishes this one; "No thanks" only
	 * dismisses, leaving isSubscriptionExpired set so the buttons keep showing this dialog.
	 */
	private void showSubscriptionExpiredDialog(String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(HomeScreenActivity.this);
		
        builder.setMessage(message);
        
        builder.setPositiveButton(getString(R.string.subscription_button), new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				dialog.dismiss();
				
				Intent intent = new Intent(AgweatherApplication.getAppContext(), SubscriptionMainActivity.class);
				startActivity(intent);
				HomeScreenActivity.this.finish();
			}
		});
        
        builder.setNegativeButton(getString(R.string.no_thanks), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				dialog.dismiss();
			}
		});
        
        AlertDialog dialog = builder.create();
        dialog.show();
	}
	
	/**
	 * Stops before starting, so calling it again (from the Allow button after onCreate) restarts
	 * the alarm through the application object instead of leaving an older one in place.
	 */
	private void startAlertsAlarmManager()
	{
		if(agweatherApp != null)
		{			
			agweatherApp.stopAlertsAlarmManager();
			agweatherApp.startAlertsAlarmManager(HomeScreenActivity.this);
		}
	}

	/**
	 * Does nothing until the location disclaimer is accepted; the IsRoamingStarted flag is set
	 * before scheduling, so the roaming alarm is set once across launches rather than on every
	 * start.
	 */
	private void startRoamingAlertFeature() {

		AndroidLog.d(TAG, "Roaming Alert Feature started");
		
		if (Prefs.getIsLocDisclaimerAccepted(AgweatherApplication.getAppContext())) {

			// Check whether or not roaming location alarm set
			if (!Prefs.getIsRoamingStarted(AgweatherApplication.getAppContext())) {
				// Set the roaming alarm only once
				Prefs.setIsRoamingStarted(true);
				LocationUtility.setRoamingLocationAlarm(AgweatherApplication.getAppContext());
			}
		}
	}
	
	/**
	 * Runs on the thread that created the activity, so dialogs posted from the receiver or the
	 * disclaimer buttons are shown on the UI thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DISCLAIMER_NOT_ALLOWED:

				dismissDisclaimerNotAllowedPopUp();

				// Show disclaimer pop up
				showDisclaimerPopUp();

				break;

			case SHOW_DISCLAIMER_NOT_ALLOWED_DIALOG:

				// Show disclaimer not allowed message box
				showDisclaimerNotAllowedPopUp();

				// Delay for 3 seconds
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {

						// Calling DISCLAIMER_NOT_ALLOWED event
						dismissDisclaimerNotAllowedPopUp();

						showDisclaimerPopUp();
					}
				}, 3000);
				break;
				
			case SHOW_SUBSCRIPTION_EXPIRED_DIALOG:
				
				// Uses expireMsg, which SubscriptionExpiredReceiver leaves unchanged when it posts
				// this message.
				showSubscriptionExpiredDialog(expireMsg);
				break;
			default:
				break;
			}
		}
	};

	// Opens the chosen screen, or the expired dialog when the subscription has expired
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View button) {

			if (button == btnHomeMap) {

				if (isSubscriptionExpired == false) 
				{
					Intent mapScreenIntent = new Intent(HomeScreenActivity.this,
													SoldafenMapActivity.class);
					startActivity(mapScreenIntent);
				} else {
					showSubscriptionExpiredDialog(expireMsg);
				}

			} else if (button == btnHomeForecast) {

				if (isSubscriptionExpired == false) 
				{
					Intent forecastScreenIntent = new Intent(
										HomeScreenActivity.this.getApplicationContext(),
										ForecastActivity.class);
					startActivity(forecastScreenIntent);
				} else {
					showSubscriptionExpiredDialog(expireMsg);
				}

			} else if (button == btnHomeNews) {

				if (isSubscriptionExpired == false) 
				{
					Intent newsScreenIntent = new Intent(
										HomeScreenActivity.this.getApplicationContext(),
										NewsScreenActivity.class);
					startActivity(newsScreenIntent);
				} else {
					showSubscriptionExpiredDialog(expireMsg);
				}	
			} else if (button == btnHomeAppSetting) {

				if (isSubscriptionExpired == false) 
				{
					Intent appSettingScreenIntent = new Intent(
										HomeScreenActivity.this.getApplicationContext(),
										AppSettingActivity.class);
					startActivity(appSettingScreenIntent);
				} else {
					showSubscriptionExpiredDialog(expireMsg);
				}

			} else if (button == btnHomeDashboard) {

				if (isSubscriptionExpired == false) 
				{
					Intent intent = new Intent(
										HomeScreenActivity.this.getApplicationContext(),
										DashboardActivity.class);
					startActivity(intent);
				} else {
					showSubscriptionExpiredDialog(expireMsg);
				}

			} else if (button == btnHomeAlerts) {

				if(isSubscriptionExpired == false)
				{
					Intent intent = new Intent(
							HomeScreenActivity.this.getApplicationContext(),
							AlertsActivity.class);
					startActivity(intent);
				} else {
					showSubscriptionExpiredDialog(expireMsg);
				} 
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.homescreen);

		// The application context is cast to AgweatherApplication to reach its alerts-alarm start
		// and stop methods.
		agweatherApp = (AgweatherApplication) AgweatherApplication.getAppContext();

		// Text View for top title bar
		this.txtTitle = (TextView) findViewById(R.id.txtTitle);

		// Image Button for AgWeather Brand Logo
		this.imgBtnBrandLogo = (ImageButton) findViewById(R.id.imgBtnBrandLogo);

		// Home screen buttons
		this.btnHomeMap = (Button) findViewById(R.id.btnHomeMap);
		this.btnHomeForecast = (Button) findViewById(R.id.btnHomeForecast);
		this.btnHomeNews = (Button) findViewById(R.id.btnHomeNews);
		this.btnHomeAppSetting = (Button) findViewById(R.id.btnHomeAppSetting);
		this.btnHomeDashboard = (Button) findViewById(R.id.btnHomeDashboard);
		this.btnHomeAlerts = (Button) findViewById(R.id.btnHomeAlerts);
		this.btnAlertsCounter = (Button) findViewById(R.id.btnAlertsCounter);

		// Setting the title or header of the app
		this.txtTitle.setText(R.string.app_name);

		// Setting the clicking functionality of image button disable
		this.imgBtnBrandLogo.setClickable(false);
		this.imgBtnBrandLogo.setFocusable(false);
	
		/* SETTING UP LISTENER FOR BUTTONS CLICK EVENT STARTS */
		this.btnHomeMap.setOnClickListener(buttonClickListener);
		this.btnHomeForecast.setOnClickListener(buttonClickListener);
		this.btnHomeNews.setOnClickListener(buttonClickListener);
		this.btnHomeAppSetting.setOnClickListener(buttonClickListener);
		this.btnHomeDashboard.setOnClickListener(buttonClickListener);
		this.btnHomeAlerts.setOnClickListener(buttonClickListener);
		/* SETTING UP LISTENER FOR BUTTONS CLICK EVENT COMPLETES */

		this.mPreferences = HomeScreenActivity.this.getSharedPreferences(
				"PREF_REG", 0);
		
		// The four branches below split on isTrial and on remainingDays > 0; e.g. isTrial true
		// with remainingDays 12 takes the first branch, and isTrial false with 0 takes the last.
		isTrial = Prefs.isTrialExpired(AgweatherApplication.getAppContext());
		
		if(Prefs.getRemainingDays(AgweatherApplication.getAppContext()) != null)
			remainingDays = Integer.parseInt(Prefs.getRemainingDays(AgweatherApplication.getAppContext()));
		else
			remainingDays = 0;
		
		//Trial Subscription with remaining days > zero
			
		if(isTrial == true && remainingDays > 0)
		{
			isSubscriptionExpired = false;
			
			//Disclaimer logic here
			if (mPreferences != null && mPreferences.getBoolean(IS_DISCLAIMER_SHOWN, false) == false) {

				showDisclaimerPopUp();
			} else {

				//So now start the Alarm manager code
				checkRemainingSubscriptionDays();
				startAlertsAlarmManager();
				startRoamingAlertFeature();
			}
		} 
		else if(isTrial == true && remainingDays <= 0) //Trial
		{
			// Companion users in an expired branch keep isSubscriptionExpired false and see no
			// dialog, so their buttons still open screens.
			if (!Prefs.getIsCompanion(AgweatherApplication.getAppContext())) 
			{	
				isSubscriptionExpired = true;
				expireMsg = getString(R.string.trial_expire_msg);

				showSubscriptionExpiredDialog(expireMsg);
			}
		} else if(isTrial == false && remainingDays > 0)
		{
			//Actual Subscription with remaining days > zero
			isSubscriptionExpired = false;
			
			//Disclaimer logic here
			if (mPreferences != null && mPreferences.getBoolean(IS_DISCLAIMER_SHOWN, false) == false) {

				showDisclaimerPopUp();
			} else {

				//So now start the Alarm manager code
				startAlertsAlarmManager();
				startRoamingAlertFeature();
			}
		} else if(isTrial == false && remainingDays <= 0) //Actual Subscription is Expired
		{	
			if (!Prefs.getIsCompanion(AgweatherApplication.getAppContext())) 
			{
				isSubscriptionExpired = true;
				expireMsg = getString(R.string.subscription_expire_msg);
				
				//And show the Subscription Expired Dialog
				showSubscriptionExpiredDialog(getString(R.string.subscription_expire_msg));
			}
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_home, menu);
		return true;
	}

	/**
	 * The alerts alarm is stopped whenever this screen is destroyed, and the disclaimer's pending
	 * return is cancelled.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing all callbacks also drops any SHOW_SUBSCRIPTION_EXPIRED_DIALOG message still
		// queued, so no dialog is shown for a destroyed activity.
		mHandler.removeCallbacksAndMessages(null);
	
		if(agweatherApp != null)
			agweatherApp.stopAlertsAlarmManager();				
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each item opens its screen and then falls through to the superclass, whose result is
		// returned for every item, handled or not.
		switch (item.getItemId()) {
		case R.id.privacyPolicy:
			Intent privacyPolicy = new Intent(HomeScreenActivity.this,
					PrivacyPolicyScreenActivity.class);
			startActivity(privacyPolicy);
			AndroidLog.e(TAG, "PrivacyPolicy_Clicked");
			break;
		case R.id.about:
			Intent about = new Intent(HomeScreenActivity.this,
					AboutScreenActivity.class);
			startActivity(about);
			AndroidLog.e(TAG, "About_Clicked");
			break;
		case R.id.login:
			Intent login = new Intent(HomeScreenActivity.this,
					LoginScreenActivity.class);
			startActivity(login);
			AndroidLog.e(TAG, "Login_Clicked");
			break;
		}

		return super.onOptionsItemSelected(item);
	}
    
	@Override
	protected void onPause() {
		super.onPause();
		
		// Unregisters the receiver field set by registerAlertsReceiver; the field is not cleared
		// afterwards.
		if(receiver != null)
			unregisterReceiver(receiver);
	}	
	
	@Override
	protected void onResume() {
		super.onResume();

		AndroidLog.d(TAG, "*** onResume() of HomeScreen called ***");		
		
		AndroidLog.d(TAG, "Is Companion ===> "+Prefs.getIsCompanion(AgweatherApplication.getAppContext()));
		
		// A companion user is treated as unexpired on every resume, overriding what onCreate or
		// the expiry receiver set.
		if(Prefs.getIsCompanion(AgweatherApplication.getAppContext()))
			isSubscriptionExpired = false;		
		
		if(isSubscriptionExpired == false) 
		{
			registerAlertsReceiver();
			
			//Update the Alerts button Counter
			if(AlertsHelper.getUnreadAlerts() <= 0)
			{
				btnAlertsCounter.setVisibility(View.INVISIBLE);
			} else {
				btnAlertsCounter.setVisibility(View.VISIBLE);
				btnAlertsCounter.setText(""+AlertsHelper.getUnreadAlerts());
			}
			
			if (mPreferences != null) {
				// A missing key defaults to true here, so the remaining-days check runs only when
				// the stored flag is explicitly false.
				if (mPreferences.getBoolean(IS_DISCLAIMER_SHOWN, true) == false) 
				{
					checkRemainingSubscriptionDays();
				}
			}
			
			//Check if the device is registered for C2DM or not
			registerC2DM();
			
		} else {
			//Stop the alarm manager
			
			if(agweatherApp != null)
			{
				if(btnAlertsCounter != null)
				{
					AndroidLog.d(TAG, "Remove alerts counter button.");
					
					//Update the Alerts button Counter
					btnAlertsCounter.setText("");
					btnAlertsCounter.setVisibility(View.INVISIBLE);
				}
				agweatherApp.stopAlertsAlarmManager();
			}
			
		}
		
		AndroidLog.d(TAG, "*** onResume() of HomeScreen called ***");	
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
