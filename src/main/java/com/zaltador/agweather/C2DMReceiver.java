package com.zaltador.agweather;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.text.Html;
import android.text.Spanned;

import com.google.android.c2dm.C2DMBaseReceiver;
import com.soldafen.library.APIRequest;
import com.soldafen.library.AndroidLog;
import com.soldafen.library.ServiceResponse;
import com.zaltador.agweather.home.parser.Parser;
import com.zaltador.agweather.location.roaming.RoamingLocation;
import com.zaltador.agweather.push.PushNotification;
import com.zaltador.agweather.subscription.Authenticate;
import com.zaltador.agweather.subscription.bean.AuthenticationBean;
import com.zaltador.agweather.subscription.helper.AuthenticationHelper;
import com.zaltador.agweather.utils.GeneralUtils;
import com.zaltador.agweather.utils.Prefs;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * C2DM receiver. On registration it sends the push token to the server. On a message it reads the
 * alert id from the metadata and passes it on. Response and alert fields are instance state,
 * overwritten by each call.
 */
@SuppressWarnings("deprecation")
public class C2DMReceiver extends C2DMBaseReceiver {
	// Debug TAG for C2DM
	private static final String LOG_TAG = "C2DMRECEIVER";
	private String registrationToken = null;
	private String addTokenMethod = "addTokenMethod";
	private String alertDetailsMethod = "alertDetailsMethod";
	private String message = null;
	private String eventType = null;
	private String alertLat = null;
	private String alertLon = null;
	private ServiceResponse serviceResponse = null;
	private AuthenticationBean authBean = null;
	private AuthenticationHelper authenticationHelper = null;
	private Context mContext = null;

	// Constructor
	public C2DMReceiver() {
		super("push-sender@mail.example");
		authenticationHelper = new AuthenticationHelper(this, false);
	}

	/**
	 * Calls add push token service.
	 * 
	 * @param pushToken
	 */
	private void callAddPushTokenService(String pushToken) {
		APIRequest apiRequest = getAddPushTokenAPIRequest(pushToken);
		invokeService(apiRequest, APIRequest.RequestMethod.GET, addTokenMethod);

	}

	/**
	 * Calls alert details service based on the alert id.
	 * 
	 * @param alertId
	 */
	private void callAlertDetailsService(String alertId) {
		APIRequest apiRequest = new APIRequest(getAlertDetailsUrl(alertId));
		invokeService(apiRequest, APIRequest.RequestMethod.GET, alertDetailsMethod);
	}

	/**
	 * Returns APIRequest Object
	 * 
	 * @param pushToken
	 * @return
	 */
	private APIRequest getAddPushTokenAPIRequest(String pushToken) {
		APIRequest apiRequest = new APIRequest(getAddPushTokenService());
		// dev_id is null when the application could not obtain a device UUID.
		apiRequest.addHeader("uid", (Prefs.getAppUserId(AgweatherApplication.getAppContext())));
		apiRequest.addHeader("dev_token", pushToken);
		apiRequest.addHeader("dev_name", GeneralUtils.getEmail(AgweatherApplication.getAppContext()));
		apiRequest.addHeader("dev_id", ((AgweatherApplication) AgweatherApplication.getAppContext()).getDeviceID());
		return apiRequest;
	}

	/**
	 * Returns string with url.
	 * 
	 * @return addpushtoken
	 */
	private String getAddPushTokenService() {
		StringBuffer sb = new StringBuffer();
		sb.append("https://service.example/online");
		sb.append("/rest/common/users/addpushtoken");
		return sb.toString();
	}

	/**
	 * Returns url with alertId
	 * 
	 * @param alertId
	 * @return
	 */
	private String getAlertDetailsUrl(String alertId) {
		StringBuffer sb = new StringBuffer();
		sb.append("https://service.example/online");
		sb.append("/rest/weather/alerts/");
		sb.append(alertId);
		return sb.toString();
	}

	/**
	 * Returns the Alert Id embedded in the message.
	 * 
	 * @param message
	 * @return
	 */
	private String getAlertId(String message) {
		// Null is returned when the message is null, is not JSON, or has no "id".
		String alertId = null;
		try {
			if (message != null) {
				JSONObject jsonObject = new JSONObject(message);
				if (jsonObject != null) {
					alertId = jsonObject.getString("id");
				}
			}
		} catch (JSONException e) {
			AndroidLog.printStackTrace(LOG_TAG, e);
		}
		return alertId;
	}

	/**
	 * Invoke Service Method.
	 * 
	 * @param apiRequest
	 * @param method
	 * @param currentService
	 */
	private void invokeService(APIRequest apiRequest, APIRequest.RequestMethod method, String currentService) {
		// Any exception here, including an interrupted sleep, is logged and swallowed. In that
		// case onServiceCallCompleted is not called.
		try {
			if (apiRequest != null) {
				serviceResponse = apiRequest.execute(method, "Token",
						(((AgweatherApplication) AgweatherApplication.getAppContext())).getToken());

				// Re-authenticate and retry once if the token is expired
				if (serviceResponse.getResponseExceptionType() == ServiceResponse.ResponseExceptionType.TOKEN_EXPIRED) {
					Thread.sleep(1000L);
					if (GeneralUtils.isOnline()) {
						APIRequest loginAuthenticateRequest = Authenticate.getAuthenticateRequest();
						// If login fails, the login response, not the request's, goes to
						// onServiceCallCompleted.
						serviceResponse = loginAuthenticateRequest.execute(APIRequest.RequestMethod.GET,
								null, null);
						if (serviceResponse.getResponseExceptionType() == ServiceResponse.ResponseExceptionType.NONE) {
							String data = (String) serviceResponse.getData();
							authBean = Parser.parseAuthenticationToken(data);
							String token = null;
							if (authBean != null) {
								token = authBean.getToken();
							}
							if (authBean != null) {
								Prefs.setUserUid(authBean.getUid());

							}
							if (token != null) {
								// Both the stored preference and the in-memory token are updated,
								// so later requests use the new value.
								Prefs.setAuthToken(token);
								((AgweatherApplication) AgweatherApplication.getAppContext()).setToken(token);
							}
							if (authBean != null && authenticationHelper != null) {
								authenticationHelper.setAuthenticationParameters(authBean);
							}
							// Retries the original request with the new token, which is null if
							// the authentication response could not be parsed.
							serviceResponse = apiRequest.execute(method,
									"Token", token);
						}
					}
				}

				onServiceCallCompleted(serviceResponse, currentService);
			}
		} catch (Exception e) {
			AndroidLog.printStackTrace(LOG_TAG, e);
		}

	}

	/**
	 * Handling the service call completed.
	 * 
	 * @param response
	 * @param currentService
	 */
	private void onServiceCallCompleted(ServiceResponse response, String currentService) {
		if (response != null) {
			String data = (String) response.getData();
			// A null or empty body is ignored without logging.
			if (data != null && !data.equals("")) {
				try {
					JSONObject jsonObject = new JSONObject(data);
					if (jsonObject != null) {
						// currentService selects the handler; it is compared case-insensitively
						// against the two method-name fields.
						if (currentService != null && currentService.equalsIgnoreCase(addTokenMethod)) {
							// getString throws when "id" is missing, so nothing below is stored
							// and push stays unregistered.
							String contactDeviceId = jsonObject.getString("id");
							AndroidLog.i(LOG_TAG, "Contact Device Id: " + contactDeviceId);
							// Push notification feature is turned on
							Prefs.setIsPushRegistered(true);
							Prefs.setContactDeviceId(AgweatherApplication.getAppContext(),
									contactDeviceId);
							Prefs.setIsPushAvailable(AgweatherApplication.getAppContext(), true);
							// registrationToken was stored in onRegistered before the request, so
							// it is the token just sent.
							Prefs.setPushToken(AgweatherApplication.getAppContext(), registrationToken);
							((AgweatherApplication) AgweatherApplication.getAppContext()).setPushRegistrationId(registrationToken);
							setDefaultRoaminLocation();
						} else if (currentService != null && currentService.equalsIgnoreCase(alertDetailsMethod)) {
							AndroidLog.d(LOG_TAG, "Alert Details Response ==> " + data);
							// All four keys are required; if any is missing, the JSONException
							// skips the notification.
							message = jsonObject.getString("message");
							eventType = jsonObject.getString("eventType");
							alertLat = jsonObject.getString("latitude");
							alertLon = jsonObject.getString("longitude");
							showPushNotification(message, eventType, alertLat, alertLon);
						}
					}
				} catch (JSONException e) {
					AndroidLog.printStackTrace(LOG_TAG, e);
				}

			}
		}
	}

	/**
	 * Processing the push message accordingly.
	 * 
	 * @param metaData
	 * @param message
	 */
	private void processPushMessage(String metaData, String message) {
		String alertId = null;
		if (metaData != null) {
			alertId = getAlertId(metaData);
			AndroidLog.d(LOG_TAG, "Alert ID in processPushMessage ===> " + alertId);
			if (alertId != null) {
				PushNotification.startPushHandlerOnNotification(alertId, message);
			}
		}

	}

	/**
	 * Replacing '\' with '' in the data.
	 * 
	 * @param data
	 * @return
	 */
	private String replaceSlash(String data) {
		String cleanData = data;
		if (cleanData != null && cleanData.contains("\\")) {
			cleanData = cleanData.replace("\\", "");
		}
		return cleanData;
	}

	/**
	 * Set the default Roaming Location when the push is successfully
	 * registered.
	 */
	private void setDefaultRoaminLocation() {
		new Thread() {
			@Override
			public void run() {
				// Fixed coordinates used as the initial roaming location once push registration
				// succeeds.
				Location dummyLocation = new Location("DUMMY_ROAMING_PROVIDER");
				dummyLocation.setLatitude(40);
				dummyLocation.setLongitude(-95);
				RoamingLocation roamingLocation = null;
				// mContext is set in onRegistered before the token request, so it is normally
				// non-null here. The caller does not wait for this thread.
				if (mContext != null) {
					roamingLocation = new RoamingLocation(dummyLocation, mContext);
					roamingLocation.updateRoamingLocation();
				}
			}
		}.start();
	}

	/**
	 * Shows the push notification for an alert.
	 */
	private void showPushNotification(String message, String eventType, String latitude, String longitude) {
		PushNotification.showNotification(message, eventType, latitude, longitude);
	}
	

	/**
	 * 
	 * @param context
	 *            - Context of the Application.
	 * @param errorId
	 */
	@Override
	public void onError(Context context, String errorId) {
		AndroidLog.e(LOG_TAG, "Error in C2DM ===> " + errorId);
	}

	/**
	 * 
	 * @param context
	 *            - Context of the Application.
	 * @param intent
	 *            - Broadcasted intent to the application
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {
		String message = intent.getExtras().getString("message");
		String metaData = intent.getExtras().getString("metadata");
		AndroidLog.d(LOG_TAG, "Message before converting --- > " + message);
		String cleanMetaData = replaceSlash(metaData);
		if (message != null) {
			// Converts HTML to plain text, for example "a &amp; b" becomes "a & b" and tags are
			// dropped.
			Spanned htmlSpan = Html.fromHtml(message);
			message = htmlSpan.toString();
			AndroidLog.d(LOG_TAG, "Message after converting ---> " + message);
		}
		AndroidLog.d(LOG_TAG, "onMessage:  " + message + " " + cleanMetaData);
		processPushMessage(cleanMetaData, message);
	}

	/**
	 * 
	 * @param context
	 *            - Context of the Application.
	 * @param registrationToken
	 *            - Registration token which has been received from C2DM
	 *            server.
	 */
	@Override
	public void onRegistered(Context context, String registrationToken) throws IOException {
		AndroidLog.d(LOG_TAG, "Registration ID ===> " + registrationToken);
		// A null token is ignored. When offline the token is kept in the field but never sent from
		// here.
		if (registrationToken != null) {
			this.mContext = context;
			this.registrationToken = registrationToken;
			if (GeneralUtils.isOnline()) {
				// Call Add Push Token
				callAddPushTokenService(registrationToken);
			}
		}
	}

	/**
	 * 
	 * @param context
	 *            - Context of the Application.
	 */
	@Override
	public void onUnregistered(Context context) {
		Prefs.setIsPushRegistered(false);
	}
}
