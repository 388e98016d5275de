/*
 * Collects a user name and password, sends them with the device id to the companion registration
 * and authentication services, and on a returned token stores the login and opens the home screen.
 * onCreate reads any stored pair from the private preferences, pre-fills the fields and sets
 * isUserAssociated. The login button then sends either the authentication request alone or a
 * registration request plus an authentication request in one task. Every response comes back to
 * onTaskComplete, named by its service type. Only an authentication response that carries a token
 * reaches saveCredentials, which persists the pair, resets alert state, restarts the alert alarms
 * and closes this screen.
 */
package com.zaltador.agweather.home.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.soldafen.library.APIRequest;
import com.soldafen.library.AndroidLog;
import com.soldafen.library.ServiceResponse;
import com.zaltador.agweather.AgweatherApplication;
import com.zaltador.agweather.R;
import com.zaltador.agweather.alerts.helper.AlertsHelper;
import com.zaltador.agweather.asynctasks.ServiceAsyncTask;
import com.zaltador.agweather.home.parser.Parser;
import com.zaltador.agweather.listener.AsyncTaskCompleteListener;
import com.zaltador.agweather.subscription.bean.AuthenticationBean;
import com.zaltador.agweather.utils.DeviceUuidFactory;
import com.zaltador.agweather.utils.GeneralUtils;
import com.zaltador.agweather.utils.Prefs;
import com.zaltador.agweather.utils.ServiceCallHelper;

public class LoginScreenActivity extends Activity implements
		AsyncTaskCompleteListener<ServiceResponse> {

	private static final String TAG ="LoginScreenActivity";
	/**
	 * Private preferences file that holds the saved login; UNAME and PASSWORD are its keys.
	 */
	private static final String PREF_NAME = "LOGIN";
	private static final String UNAME = "UNAME";
	private static final String PASSWORD = "PASSWORD";

	private ImageButton imgBtnBrandLogo = null;
	private Button btnLogin = null;
	private EditText edttextLoginUserName = null;
	private EditText edttextLoginPassword = null;

	private String userName = null;
	private String password = null;
	private String deviceId = null;
	/**
	 * Service type names for the two-request task, in the same order as the requests built in
	 * callRegAuthCompanionService; onTaskComplete compares serviceType against these same strings.
	 */
	private String login[] = {"regCompanion", "authCompanion"};
	private String authCompanion[] = {"authCompanion"};
	private TextView contactCustomerService = null;
	private SharedPreferences mPreferences = null;
	// true when stored credentials exist, so only authentication is needed
	private boolean isUserAssociated = false;

	/**
	 * Used when a stored login exists. The activity is passed as both context and listener, so the
	 * result is delivered to onTaskComplete.
	 */
	private void callAuthCompanionService() {
		APIRequest[] request = new APIRequest[1];
		request[0] = getAuthLoginRequest();
		ServiceAsyncTask task = new ServiceAsyncTask(this, authCompanion, APIRequest.RequestMethod.GET);
		new ServiceCallHelper(this, this).callServiceAsyncTask(task, request, this);
	}
	
	/**
	 * userName, password and deviceId must already be set, because both requests copy them into
	 * headers when they are built here.
	 */
	private void callRegAuthCompanionService() {
		APIRequest[] request = new APIRequest[2];
		request[0] = getRegLoginRequest();
		request[1] = getAuthLoginRequest();
		ServiceAsyncTask task = new ServiceAsyncTask(this, login, APIRequest.RequestMethod.GET);
		new ServiceCallHelper(this, this).callServiceAsyncTask(task, request, this);
	}

	/**
	 * Credentials and device id travel as headers of a GET request. The product id is fixed here
	 * rather than taken from any stored state.
	 */
	private APIRequest getAuthLoginRequest() {
		APIRequest request = new APIRequest(getAuthLoginUrl());
		request.addHeader("username", userName);
		request.addHeader("password", password);
		request.addHeader("dev_id", deviceId);
		request.addHeader("prod_id", "agweatherpro1month");
		return request;
	}

	private String getAuthLoginUrl() {
		StringBuffer strURL = new StringBuffer();
		strURL.append("https://service.example/portal");
		strURL.append("/rest/common/users/authenticate_companion");
		return strURL.toString();
	}

	private APIRequest getRegLoginRequest() {
		APIRequest request = new APIRequest(getRegLoginUrl());
		// The contact device id comes from Prefs through the application context, not from this
		// activity.
		request.addHeader("cont_dev_id", Prefs.getContactDeviceId(AgweatherApplication.getAppContext()));
		request.addHeader("username", userName);
		request.addHeader("password", password);
		request.addHeader("dev_id", deviceId);
		return request;
	}
	
	private String getRegLoginUrl() {
		StringBuffer strURL = new StringBuffer();
		strURL.append("https://service.example/portal");
		strURL.append("/rest/common/users/register_companion");
		return strURL.toString();
	}
	
	/**
	 * Does nothing unless both values are set. onTaskComplete calls it only after a token was
	 * stored.
	 */
	private void saveCredentials() {
		if (userName != null && password != null) {
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putString(UNAME, userName);
			editor.putString(PASSWORD, password);
			// commit writes synchronously, so the pair is on disk before the home screen starts.
			editor.commit();

			// Runs after the parser, so it replaces any pro or standard version that
			// parseAuthenticationToken set from a product entry.
			Prefs.setAppVersion(AgweatherApplication.getAppContext(),
					getString(R.string.companionVersion));

			Prefs.setIsCompanion(true);
			((AgweatherApplication)AgweatherApplication.getAppContext()).setUserName(userName);
			((AgweatherApplication)AgweatherApplication.getAppContext()).setPassword(password);
			// Clears the unread count, the cached alert JSON and the stored alert id file, so the
			// home screen starts with no alerts left from earlier.
			AlertsHelper.setUnreadAlerts(0);
			AlertsHelper.resetCacheAlertJsonArray();
			GeneralUtils.deleteFile(LoginScreenActivity.this,
					"ALERTIDS.TXT");
			// Home is started first. The alarm manager is then stopped and started again to
			// reschedule alert checks, and finish removes this screen from the back stack.
			GeneralUtils.goToHome(LoginScreenActivity.this);
			((AgweatherApplication) AgweatherApplication.getAppContext())
			.stopAlertsAlarmManager();
			((AgweatherApplication) AgweatherApplication.getAppContext())
			.startAlertsAlarmManager(AgweatherApplication.getAppContext());
			finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginscreen);
		mPreferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		imgBtnBrandLogo = (ImageButton) findViewById(R.id.imgBtnBrandLogo);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		edttextLoginUserName = (EditText) findViewById(R.id.edttextLoginUserName);
		edttextLoginPassword = (EditText) findViewById(R.id.edttextLoginPassword);
		contactCustomerService = (TextView) findViewById(R.id.txtView_ContactDTNPFCustomerService);

		imgBtnBrandLogo.setOnClickListener(buttonClickListener);
		btnLogin.setOnClickListener(buttonClickListener);
		// Reuses the device id cached on the application. When there is none, a UUID from
		// DeviceUuidFactory is generated and cached so later screens send the same id.
		deviceId = ((AgweatherApplication)AgweatherApplication.getAppContext()).getDeviceID();
		if (deviceId == null) {
			deviceId = new DeviceUuidFactory(getApplicationContext()).getDeviceUuid().toString();
			((AgweatherApplication)AgweatherApplication.getAppContext()).setDeviceID(deviceId);
		}
		
		userName = mPreferences.getString(UNAME,null);
		password = mPreferences.getString(PASSWORD, null);

		// Both values must be present. A stored user name without a password counts as a new user,
		// and the login goes through registration first.
		if(userName != null && password != null) {
			isUserAssociated = true;
			edttextLoginUserName.setText(userName);
			edttextLoginPassword.setText(password);
		}
		
		try {
			// The link markup is turned into a Spanned, and LinkMovementMethod makes the link
			// tappable in the TextView.
			contactCustomerService.setText(Html.fromHtml("<a href=\"mailto:support@company.example\">Contact Example Co Customer Service</a>"));
			contactCustomerService.setMovementMethod(LinkMovementMethod.getInstance());
		} catch (ActivityNotFoundException ex){
			AndroidLog.printStackTrace(TAG, ex);
		}
	}

	/**
	 * A single listener serves both buttons and tells them apart by comparing view references.
	 */
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v ==  imgBtnBrandLogo) {
				// The logo leads home without logging in.
				GeneralUtils.goToHome(LoginScreenActivity.this);

			} else if (v == btnLogin) {

				// Values are trimmed, so input made only of spaces counts as empty.
				if (edttextLoginUserName != null)
					userName = edttextLoginUserName.getText().toString().trim();

				if (edttextLoginPassword != null)
					password = edttextLoginPassword.getText().toString().trim();

				// The user name is checked first, so when both fields are empty only the user name
				// error appears.
				if (userName != null && userName.length() > 0) {

					if (password != null && password.length() > 0) {
						// isUserAssociated is fixed in onCreate. A different login typed over a
						// stored one is still sent only to authentication.
						if(isUserAssociated) {
							callAuthCompanionService();
						} else {
							callRegAuthCompanionService();
						}
					} else {
						GeneralUtils.showAlertDialog(LoginScreenActivity.this, getString(R.string.menu_login)
								, getString(R.string.password_error), getString(android.R.string.ok));
					}

				} else {
					GeneralUtils.showAlertDialog(LoginScreenActivity.this, getString(R.string.login_error)
							, getString(R.string.username_error), getString(android.R.string.ok));
				}
			}
		}

	};

	/**
	 * A null task shows the failure dialog. A null service type or empty response data shows
	 * nothing at all.
	 */
	@Override
	public void onTaskComplete(ServiceResponse task, String serviceType) {
		if(task != null) {
			if(serviceType != null) {
				String responseData = (String) task.getData();
				if (responseData != null && !responseData.equals("")) {
					if (serviceType.equals("authCompanion")) {
						AndroidLog.d(TAG, "Authenticate Companion Response received");
						AuthenticationBean authbean = Parser.parseAuthenticationToken(responseData);
						// The parser returns a bean for any non-null text, even malformed JSON;
						// that bean has no token, so the login error dialog follows.
						if (authbean != null) {
							String token = authbean.getToken();
							if (token != null) {
								AndroidLog.d(TAG, "Token in Companion Login received");
								// The token and user id are stored before saveCredentials, which
								// moves on to the home screen.
								Prefs.setAuthToken(token);
								((AgweatherApplication)AgweatherApplication.getAppContext()).setToken(token);
								Prefs.setUserUid(authbean.getUid());
								saveCredentials();
							}  else {
								GeneralUtils.showAlertDialog(this, getString(R.string.menu_login)
										, getString(R.string.login_error), getString(android.R.string.ok));
							}
						}
					} else if (serviceType.equals("regCompanion")) {
						// The registration response is only logged; whether the login succeeds
						// depends on the authentication response that follows.
						AndroidLog.d(TAG, "Registered Companion Response received");

					} else {
						GeneralUtils.showAlertDialog(this, getString(R.string.menu_login)
								, getString(R.string.login_error), getString(android.R.string.ok));

					}
				}
			}
		} else {
			GeneralUtils.showAlertDialog(this, getString(R.string.login_failed)
					, getString(R.string.login_failed_message), getString(android.R.string.ok));
		}
	}
}
