/*
 * Runs the launch-time handshake with the backend while the splash layout is shown, then opens the
 * home screen, the login screen, or a dialog. Each web call runs in an ApplicationRegisterTask
 * whose onPostExecute parses the reply, stores results in Prefs and on the application object, and
 * posts a message to mHandler, which starts the next step on the main thread. The chain begins
 * with authentication; if the server says the device must register, it runs app register, then
 * trial product register, then authenticates again. The fields authBean, registration and
 * isSubscriptionExpired carry results from the task callbacks to the handler.
 */
package com.zaltador.agweather;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.soldafen.library.APIRequest;
import com.soldafen.library.AndroidLog;
import com.soldafen.library.ServiceResponse;
import com.zaltador.agweather.home.activity.HomeScreenActivity;
import com.zaltador.agweather.home.activity.LoginScreenActivity;
import com.zaltador.agweather.home.parser.Parser;
import com.zaltador.agweather.subscription.Authenticate;
import com.zaltador.agweather.subscription.bean.AuthenticationBean;
import com.zaltador.agweather.subscription.bean.Registration;
import com.zaltador.agweather.subscription.helper.AuthenticationHelper;
import com.zaltador.agweather.utils.GeneralUtils;
import com.zaltador.agweather.utils.Prefs;

import java.io.IOException;
import java.net.SocketException;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * This is a SplashScreenActivity class. App will display an logo for specific
 * period of time.
 */
public class SplashScreenActivity extends Activity {

	// TAG
	private static final String TAG = "SplashScreenActivity";

	// SPLASH TIME
	private static final int SPLASH_TIME_INTERVAL = 3000;

	// Application Register
	private Registration registration = null;

	// Static Integer Type Messages
	private static final int APP_REGISTERED = 0;
	/**
	 * Together with APP_REGISTERED above, these codes are posted to mHandler once a reply is
	 * handled, and each one selects the next step of the chain.
	 */
	private static final int PRODUCT_REGISTERED = 1;
	private static final int AUTHENTICATE = 2;

	// Register fields
	private String appRegister = "appRegister";
	/**
	 * These strings tag the call a task is running; onPostExecute compares them case-insensitively
	 * to choose how to parse the reply, and getRegisterDeviceAPIRequest uses them to pick the
	 * prod_id header.
	 */
	private String trialProdRegister = "trialProdRegister";
	private String authenticate = "authenticate";

	// Application Version
	private String appVersion = null;

	// Authentication Helper
	private AuthenticationHelper authenticationHelper = null;

	// Authentication Bean
	private AuthenticationBean authBean = null;

	// Is Subscription Expired
	private boolean isSubscriptionExpired = false;
	/**
	 * Created on the main thread along with the activity, so its messages, and the web calls they
	 * start, run on that thread. APP_REGISTERED leads to trial product register,
	 * PRODUCT_REGISTERED to a fresh authentication, and AUTHENTICATE to either app register or the
	 * home screen.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case APP_REGISTERED:
				callRegisterService(trialProdRegister);
				break;
			case PRODUCT_REGISTERED:
				callAuthenticationService();
				break;
			case AUTHENTICATE:
				if (authBean != null) {
					
					// Register if required, otherwise navigate to home screen.
					// An expired trial switches the app version to Pro first.
					if (authBean.isMustRegister()){
						callRegisterService(appRegister);
					}else{
						if (isSubscriptionExpired){
							// Both branches open the home screen; the only difference is that when
							// the subscription check reported expiry and the stored trial is over,
							// the stored app version is first set to the pro version string.
							if (Prefs.isTrialExpired(AgweatherApplication.getAppContext())){
								Prefs.setAppVersion(AgweatherApplication.getAppContext(), getString(R.string.proVersion));
								callHomeScreen();
							}else{
								callHomeScreen();
							}
						} else{
							callHomeScreen();
						}
					}	
				}			
				break;
			}
		}

	};

	/**
	 * Async Task class to call web services for application register, product
	 * register and authentication, and to handle their responses.
	 * 
	 */
	public class ApplicationRegisterTask extends
			AsyncTask<APIRequest, ServiceResponse, ServiceResponse> {
		/**
		 * Holds the reply across the retry steps; it is returned from doInBackground and handed to
		 * onPostExecute.
		 */
		private ServiceResponse serviceResponse = null;
		private APIRequest.RequestMethod reqMethod = null;
		/**
		 * One of the activity's appRegister, trialProdRegister or authenticate strings, telling
		 * onPostExecute which reply it is handling.
		 */
		private String method = null;

		public ApplicationRegisterTask(APIRequest.RequestMethod reqMethod, String method) {
			this.reqMethod = reqMethod;
			this.method = method;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onCancelled() {
			AndroidLog.d(TAG , "onCancelled method called.");
		}

		/**
		 * Runs the first request in params with reqMethod and repeats it once if the reply carries
		 * any exception type other than NONE; the token-expired branch and the general branch make
		 * the same single retry. Socket and IO exceptions become a reply with null data and
		 * NO_CONNECTION or IO_EXCEPTION, so onPostExecute can show the network dialog. A null
		 * params array returns null.
		 */
		@Override
		protected ServiceResponse doInBackground(APIRequest... params) {
			if (params != null) {
				serviceResponse = new ServiceResponse();
				try {
					serviceResponse = params[0].execute(reqMethod, null, null);
					if (serviceResponse != null)
						if (serviceResponse.getResponseExceptionType() == ServiceResponse.ResponseExceptionType.TOKEN_EXPIRED) {
							serviceResponse = params[0].execute(reqMethod, null, null);
						} else if (serviceResponse.getResponseExceptionType() != ServiceResponse.ResponseExceptionType.NONE) {
							serviceResponse = params[0].execute(reqMethod, null, null);

						}

				} catch (ConnectTimeoutException e) {
					// A connect timeout is caught here ahead of the broader IOException handler,
					// so it is only logged and the reply keeps whatever value it held before the
					// failing call.
					AndroidLog.e(TAG , "Connect Timeout Exception.");
				} catch (SocketException e) {
					AndroidLog.e(TAG , "SocketException ===> " + e.getMessage());
					serviceResponse = new ServiceResponse();
					serviceResponse.setData(null);
					serviceResponse
							.setResponseExceptionType(ServiceResponse.ResponseExceptionType.NO_CONNECTION);
				} catch (IOException e) {
					AndroidLog.e(TAG , "IOException ===> " + e.getMessage());
					serviceResponse = new ServiceResponse();
					serviceResponse.setData(null);
					serviceResponse
							.setResponseExceptionType(ServiceResponse.ResponseExceptionType.IO_EXCEPTION);
				} catch (Exception e) {
					// Any other failure is only logged, leaving the reply as it was before the
					// failing call.
					AndroidLog.printStackTrace(TAG, e);
				}

			}

			return serviceResponse;
		}

		/**
		 * A NONE reply with non-empty data is dispatched on method. IO_EXCEPTION or NO_CONNECTION
		 * shows the network dialog, and COMPANION_AUTH_EXPIRED shows the login-failed dialog. Any
		 * other type, or a null reply, ends here with the splash still shown.
		 */
		@Override
		protected void onPostExecute(ServiceResponse serviceResponse) {
			if (serviceResponse != null) {
				if (serviceResponse.getResponseExceptionType() == ServiceResponse.ResponseExceptionType.NONE) {
					String data = (String) serviceResponse.getData();
					if (data != null && !data.equals("") && method != null) {
						if (method
								.equalsIgnoreCase(SplashScreenActivity.this.appRegister)) {
							AndroidLog.d(
									TAG ,
									"Response for application register ==> "
											+ data);
							// The app register reply stores the user id and registered status in
							// Prefs, then APP_REGISTERED moves on to the trial product register.
							registration = Parser
									.parseRegistrationStatus(data);
							if (registration != null) {
								Prefs.setAppUserId(AgweatherApplication.getAppContext(),
										registration.getMobileAppUserId());
								Prefs.setIsRegistered(AgweatherApplication.getAppContext(),
										registration.getStatus());
								mHandler.sendEmptyMessage(APP_REGISTERED);
							}

						} else if (method
								.equalsIgnoreCase(SplashScreenActivity.this.trialProdRegister)) {
							AndroidLog.d(
									TAG ,
									"Response for Product register received.");
							// The product register reply puts its token on the application object,
							// and PRODUCT_REGISTERED triggers a new authentication whose reply
							// drives the next step.
							registration = Parser
									.parseRegistrationStatus(data);
							if (registration != null) {
								Prefs.setIsProductRegistered(true);
								((AgweatherApplication) AgweatherApplication.getAppContext()).setToken(registration.getToken());
								mHandler.sendEmptyMessage(PRODUCT_REGISTERED);
							}
						} else if (method
								.equalsIgnoreCase(SplashScreenActivity.this.authenticate)) {
							AndroidLog.d(
									TAG ,
									"Response for Authenticate register received.");
							authBean = Parser
									.parseAuthenticationToken(data);

							if (authBean != null) {
								// A false status means login failed, and the dialog sends the user
								// to the login screen. With status true and no registration
								// needed, the uid, subscription state and token are stored before
								// AUTHENTICATE. When registration is needed, AUTHENTICATE is sent
								// at once and the handler starts app register.
								if (!authBean.isStatus()) {
									showCompanionAuthExpiredDialog();
								} else if (!authBean.isMustRegister()) {
									Prefs.setUserUid(authBean.getUid());
									if (authenticationHelper != null) {
										// The helper's return value becomes isSubscriptionExpired,
										// which the handler reads when deciding whether to switch
										// to the pro version.
										isSubscriptionExpired = authenticationHelper
												.setAuthenticationParameters(authBean);
									}
									// With a null token no message is sent, so the chain stops
									// with the splash still shown.
									if (authBean.getToken() != null) {
										AndroidLog
												.d(TAG ,
														"Authentication Token received in Splash Screen.");
										Prefs.setAuthToken(authBean
												.getToken());
										((AgweatherApplication) AgweatherApplication
												.getAppContext())
												.setToken(authBean.getToken());
										mHandler.sendEmptyMessage(AUTHENTICATE);
									}
								} else {
									mHandler.sendEmptyMessage(AUTHENTICATE);
								}
							}
						}

					}
				} else if (serviceResponse.getResponseExceptionType() == ServiceResponse.ResponseExceptionType.IO_EXCEPTION || serviceResponse.getResponseExceptionType() == ServiceResponse.ResponseExceptionType.NO_CONNECTION){
					showNoNetworkDialog();
				}else if (serviceResponse.getResponseExceptionType() == ServiceResponse.ResponseExceptionType.COMPANION_AUTH_EXPIRED) {
					showCompanionAuthExpiredDialog();
				} 
			}
		}
	}

	/**
	 * Overridden onCreate method.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);
		appVersion = Prefs.getAppVersion(
				AgweatherApplication.getAppContext());
		authenticationHelper = new AuthenticationHelper(SplashScreenActivity.this, false);
		// Authentication always runs first; registration runs only if its reply says the device
		// must register.
		callAuthenticationService();

	}


	/**
	 * Method to create a Application Register API Call.
	 * 
	 * @param versionType register type, app register or trial product register
	 * 
	 * @return APIRequest API Request variable for application registration.
	 */
	private APIRequest getRegisterDeviceAPIRequest(String versionType) {
		// Builds a POST to the register endpoint with the device details in headers: the email, a
		// device name made of the email followed by 's Android Device, the stored device id, the
		// app id and the OS.
		APIRequest request = new APIRequest(getAppRegistrationUrl());
		request.setRequestMethod(APIRequest.RequestMethod.POST);
		request.addHeader("email", GeneralUtils
				.getEmail(AgweatherApplication.getAppContext()));
		request.addHeader("dev_name",  
						(GeneralUtils.getEmail(AgweatherApplication
								.getAppContext())) + "'s Android Device");
		request.addHeader("dev_id", Prefs.getDeviceId(AgweatherApplication
				.getAppContext()));
		request.addHeader("app_id", "agweather");
		// appRegister sends an empty prod_id and trialProdRegister sends the one-month pro product
		// id; any other value sends no prod_id header.
		if (versionType.equals(appRegister)) {
			request.addHeader("prod_id", "");			
		}else if (versionType.equals(trialProdRegister)) {
			request.addHeader("prod_id", "agweatherpro1month");
		}
		request.addHeader("os", "android");
		request.setRegisterEntity("");
		return request;
	}

	/**
	 * Get Application Service Url which will be used to Configure AsyncTask.
	 * 
	 * @return String
	 */
	private String getAppRegistrationUrl() {
		// Joins the fixed base address and the register path into the full request URL.
		StringBuffer sb = new StringBuffer();
		sb.append("https://online.example/online").append("/rest/common/users/register");
		return sb.toString();
	}

	/**
	 * This method will implement a Handler which will show a splash for some
	 * time and then close dialog and proceed for main home screen.
	 */
	private void callHomeScreen() {
		// Handler for showing the time till which we
		// want application logo to be displayed.
		new Handler().postDelayed(new Runnable() {

			// This handler method will be called when this splashScreenTime
			// interval is really over.
			public void run() {
				// Runs SPLASH_TIME_INTERVAL ms (3 seconds) after the final reply is handled, not
				// after launch, so the splash stays at least that long past the handshake.
				Intent intent = new Intent(getApplicationContext(),
						HomeScreenActivity.class);
				startActivity(intent);
				// Finishing removes the splash from the back stack, so Back from the home screen
				// does not return here.
				finish();
			}
		}, SPLASH_TIME_INTERVAL);

	}

	/**
	 * Method to call services for app registration and product registration.
	 * 
	 */
	private void callRegisterService(String versionType) {
		// A new task is made for each call because an AsyncTask instance can be executed only
		// once.
		ApplicationRegisterTask appRegisterTask = new ApplicationRegisterTask(
				APIRequest.RequestMethod.POST, versionType);
		appRegisterTask
				.execute(getRegisterDeviceAPIRequest(versionType));

	}

	/**
	 * 
	 * This method will call authentication service.
	 * 
	 */
	private void callAuthenticationService() {
		// Uses GET with the authenticate tag, so onPostExecute parses the reply as an
		// authentication token.
		ApplicationRegisterTask authenticate = new ApplicationRegisterTask(
				APIRequest.RequestMethod.GET, this.authenticate);
		authenticate.execute(Authenticate.getAuthenticateRequest());

	}

	/**
	 * This methods will show alert box to inform user that Authentication
	 * Expired and ask for Companion Login Screen.
	 * 
	 */
	private void showCompanionAuthExpiredDialog() {
		// Skipped while the activity is finishing, because a dialog cannot be shown on a window
		// that is going away.
		if (!isFinishing()) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.login_failed));
			builder.setMessage(getString(R.string.login_failed_message));
			builder.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int whichButton) {
							// OK opens the login screen and closes the splash.
							dialog.dismiss();
							// Start the Companion Login Screen Activity
							Intent intent = new Intent(
									AgweatherApplication.getAppContext(),
									LoginScreenActivity.class);
							startActivity(intent);
							finish();
						}
					});
			final AlertDialog dlg = builder.create();

			dlg.show();
		}
	}

	/**
	 * Show Dialog In Case of No Network Connection.
	 * 
	 */
	private void showNoNetworkDialog() {
		if (!isFinishing()) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.network_error_title));
			builder.setMessage(getString(R.string.network_error_msg));
			builder.setPositiveButton(getString(R.string.close),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
							// Close only ends the splash; no retry is offered.
							finish();
						}
					});
			final AlertDialog dlg = builder.create();
			dlg.show();
		}
	}

}
