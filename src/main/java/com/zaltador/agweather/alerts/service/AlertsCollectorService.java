/*
 * Fetches alert messages from a REST endpoint in the background, caches them and broadcasts the
 * unread count to the UI. doBackgroundProcessing calls getAlerts, which sends a GET with the
 * application's current token through executeRequest. A successful body goes to parseAlertsResult,
 * which caches the parsed beans and then calls sendAlertsBroadcast. When the server reports an
 * expired token, the service waits one second, requests a new token, stores it in Prefs, in the
 * application object and in the AuthenticationHelper, and retries the alerts call once. Being
 * offline or a network failure gives a null response, which ends the run with nothing cached or
 * broadcast.
 */
package com.zaltador.agweather.alerts.service;

import android.content.Intent;

import com.soldafen.library.APIRequest;
import com.soldafen.library.APIRequest.RequestMethod;
import com.soldafen.library.AndroidLog;
import com.soldafen.library.ServiceResponse;
import com.soldafen.library.ServiceResponse.ResponseExceptionType;
import com.soldafen.library.TokenExpiredException;
import com.zaltador.agweather.AgweatherApplication;
import com.zaltador.agweather.alerts.bean.AlertBean;
import com.zaltador.agweather.alerts.helper.AlertsHelper;
import com.zaltador.agweather.alerts.parser.Parser;
import com.zaltador.agweather.subscription.Authenticate;
import com.zaltador.agweather.subscription.bean.AuthenticationBean;
import com.zaltador.agweather.subscription.helper.AuthenticationHelper;
import com.zaltador.agweather.utils.GeneralUtils;
import com.zaltador.agweather.utils.Prefs;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * AlertsCollectorService is responsible to make Web-service call for
 * logging and get Alerts messages.
 */
public class AlertsCollectorService extends WakeUpIntentService {
	
	/**
	 * Extra key under which the broadcast carries the value of AlertsHelper.getUnreadAlerts().
	 */
	public static final String ALERTS_UNREAD = "ALERTS_UNREAD";
	private static final String TAG = "AlertsCollectorService";
	/**
	 * Holds the result parsed from a token refresh; it is only assigned in the expired-token
	 * branch of doBackgroundProcessing.
	 */
	private AuthenticationBean authBean = null;
	private AuthenticationHelper authenticationHelper = null;

	public AlertsCollectorService() {
		super("AlertsCollectorService");
		this.authenticationHelper = new AuthenticationHelper(this,false);
	}

	/* (non-Javadoc)
	 * @see com.zaltador.agweather.alerts.service.WakeUpIntentService#doBackgroundProcessing(android.content.Intent)
	 */
	@Override
	protected void doBackgroundProcessing(Intent intent) {
		AndroidLog.d(TAG, "AlertsCollectorService called.");
		
		// A null result means no connectivity, a null request or an exception caught in
		// executeRequest; in each case nothing further happens.
		ServiceResponse alertServiceResponse = getAlerts();
		if(alertServiceResponse != null){
			if(alertServiceResponse.getResponseExceptionType() == ResponseExceptionType.NONE){
				String responseAlerts = (String) alertServiceResponse.getData();
				AndroidLog.d(TAG,"Response for Alerts in AlertsCollectorService ==> " + responseAlerts);
				parseAlertsResult(responseAlerts);
			}else if (alertServiceResponse.getResponseExceptionType() == ResponseExceptionType.TOKEN_EXPIRED){
				try {
					// An interruption during the pause is only logged and the refresh still goes
					// ahead.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					AndroidLog.printStackTrace(TAG, e);
				}
				//Get new Token and Execute request again
				ServiceResponse authenticationServiceResponse = setNewToken();
				if(authenticationServiceResponse != null && authenticationServiceResponse.getResponseExceptionType() == ResponseExceptionType.NONE){
					String responseAuthenticationToken = (String) authenticationServiceResponse.getData();
					String authToken = null;
					// The body is rejected when it is null, empty or the literal text "null", so
					// only a real payload reaches the parser.
					if(responseAuthenticationToken != null && !responseAuthenticationToken.equals("") 
							&& !responseAuthenticationToken.equals("null")){
						// This is the home package's Parser, not the alerts Parser imported at the
						// top.
						this.authBean = com.zaltador.agweather.home.parser.Parser.parseAuthenticationToken(responseAuthenticationToken);
						if(authBean != null){
							authToken = authBean.getToken();
						}
						if(authToken != null){
							// The application object must hold the new token before the retry,
							// because getAlerts reads the token from there rather than from Prefs.
							Prefs.setAuthToken(authToken);
							((AgweatherApplication) AgweatherApplication.getAppContext()).setToken(authToken);
						}
						if(authBean != null){
							if(this.authenticationHelper != null){
								authenticationHelper.setAuthenticationParameters(authBean);
							}
						}
						if(authBean != null){
							Prefs.setUserUid(authBean.getUid());
						}
						//Execute request with New Token
						ServiceResponse alertsServiceResponse = getAlerts();
						if(alertsServiceResponse != null && alertsServiceResponse.getResponseExceptionType() == ResponseExceptionType.NONE){
							String responseAlerts = (String) alertsServiceResponse.getData();
							AndroidLog.d(TAG,"Response for Alerts in AlertsCollectorService ==> " + responseAlerts);
							parseAlertsResult(responseAlerts);
						}
					}
				}
			}
		}
	}
	
	/**
	 * This method returns receiver information for Alerts Messages
	 * @return
	 */
	private ServiceResponse getAlerts() {
		// The token travels as the extra request parameter named "Token".
		ServiceResponse response = executeRequest(getAlertsAPIRequest(),"Token",((AgweatherApplication) AgweatherApplication.getAppContext()).getToken());
		return response;
	}
	
	/**
	 * This method requests a new authentication token.
	 *  
	 * @return
	 */
	private ServiceResponse setNewToken() {
		// Null name and value mean the authentication request is sent without the extra token
		// parameter.
		ServiceResponse serviceResponse = executeRequest(Authenticate.getAuthenticateRequest(),null,null);
		return serviceResponse;
	}

	/**
	 * This method returns request for Alert details
	 * @return
	 */
	private APIRequest getAlertsAPIRequest() {
		return new APIRequest(getAlertsUrl());
	}
	
	/**
	 * Builds the URL of the alerts web-service.
	 * @return
	 */
	private String getAlertsUrl() {
		return new StringBuffer().append("https://online.example/online").append("/rest/weather/alerts").toString();
	}

	/**
	 * This method executes APIRequest
	 * @param apiRequest
	 * @param additionalParameterName
	 * @param additionalParameterValue
	 * @return
	 */
	private ServiceResponse executeRequest(APIRequest apiRequest, String additionalParameterName, String additionalParameterValue){
		ServiceResponse serviceResponse = null;
		if(apiRequest != null){
			try {
				// When offline, no request is made and the method returns null.
				if (GeneralUtils.isOnline()) {
					// Every call from this service uses GET, the token request included.
					serviceResponse = apiRequest.execute(RequestMethod.GET, additionalParameterName, additionalParameterValue);
				}
			} catch (ConnectTimeoutException connectTimeOutException) {
				AndroidLog.printStackTrace(TAG, connectTimeOutException);
			} catch (SocketTimeoutException socketTimeOutException) {
				AndroidLog.printStackTrace(TAG, socketTimeOutException);
			} catch (SocketException socketException) {
				AndroidLog.printStackTrace(TAG, socketException);
			} catch (ClientProtocolException exception) {
				AndroidLog.printStackTrace(TAG, exception);
			} catch (IOException exception) {
				AndroidLog.printStackTrace(TAG, exception);
			} catch (TokenExpiredException exception) {
				AndroidLog.printStackTrace(TAG, exception);
			}
		}
		return serviceResponse;
	}
	
	/**
	 * This method initiates parsing of response of Alerts Messages.
	 * 
	 * @param response
	 */
	private void parseAlertsResult(String response){
		// An empty or "null" body skips both caching and the broadcast.
		if(response != null && !response.equals("") && !response.equals("null")){
			ArrayList<AlertBean> arrAlertBeans = Parser.parseAlertResponse(response);
			// An empty parse result leaves the cache untouched, yet the broadcast below is still
			// sent so the UI can refresh its unread count.
			if(arrAlertBeans != null && arrAlertBeans.size()>0){
				AlertsHelper.saveAlertsInCache(arrAlertBeans);
			}
			sendAlertsBroadcast();
		}
	}
	
	/**
	 * This method sends Broadcast Receiver for UI update of unread Message
	 */
	private void sendAlertsBroadcast() {
		AndroidLog.d(TAG, "Sending Broadcast..."); 
		Intent intent = new Intent();
        // Receivers must filter on this action with the default category to get the update.
        intent.setAction("com.zaltador.agweather.action.ALERTS");           
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(ALERTS_UNREAD, AlertsHelper.getUnreadAlerts());
        sendBroadcast(intent);
	}
}
