/*
 * Uploads one location fix to the roaming endpoint as a GET carrying lat, lon and the stored
 * contact device id, sent with the stored token. On success it records the coordinates in the
 * application object and in preferences, then stores the returned loc_id. If the server reports an
 * expired token, it authenticates once, saves the new token and uid, and retries the same request
 * once. Network and token exceptions are logged and swallowed, so callers never see a failure.
 */
package com.zaltador.agweather.location.roaming;

import android.content.Context;
import android.location.Location;

import com.soldafen.library.APIRequest;
import com.soldafen.library.APIRequest.RequestMethod;
import com.soldafen.library.AndroidLog;
import com.soldafen.library.ServiceResponse;
import com.soldafen.library.ServiceResponse.ResponseExceptionType;
import com.soldafen.library.TokenExpiredException;
import com.zaltador.agweather.AgweatherApplication;
import com.zaltador.agweather.home.parser.Parser;
import com.zaltador.agweather.subscription.Authenticate;
import com.zaltador.agweather.subscription.bean.AuthenticationBean;
import com.zaltador.agweather.subscription.helper.AuthenticationHelper;
import com.zaltador.agweather.utils.Prefs;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Sends the device's roaming location to the server.
 * 
 */
public class RoamingLocation {
	
	/**
	 * Cached text of the last coordinate read; stays null when the fix is null.
	 */
	private String latitude = null;
	private String longitude = null;
	
	private static final String TAG = "RoamingLocation";
	
	private Location location = null;
    private AuthenticationBean authBean = null;
    private AuthenticationHelper authenticationHelper = null;     
    private Context context = null;
 
    public RoamingLocation(Location updatedLocation , Context screenContext) {
    	 location = updatedLocation;   
    	 authenticationHelper=new AuthenticationHelper(screenContext,false);
         context = screenContext;   	 
    }
    
    
    private String getLatitude() {
		if(location!=null){
			// Double.toString gives, for example, 41.5 -> "41.5", but 0.0001 -> "1.0E-4".
			latitude = Double.toString(location.getLatitude());
		}
		return latitude;
	}
	
	private String getLongitude() {
		if(location!=null){
			longitude = Double.toString(location.getLongitude());
		}	
		return longitude;
	}
	
	private APIRequest getRoamingAlertAPIReq() {
		APIRequest roamingAlertAPIReq = new APIRequest(getRoamingAlertUrl());
		roamingAlertAPIReq.addHeader("Accept","application/json+v1");
		roamingAlertAPIReq.addParam("lat", getLatitude());
		roamingAlertAPIReq.addParam("lon", getLongitude());
		roamingAlertAPIReq.addParam("cont_dev_id", Prefs.getContactDeviceId(context));
		// Altitude, speed and heading are always sent as "0", not taken from the fix.
		roamingAlertAPIReq.addParam("alti", "0");
		roamingAlertAPIReq.addParam("spd", "0");
		roamingAlertAPIReq.addParam("hdg", "0");
		 
		return roamingAlertAPIReq;
	}
	
	private String getRoamingAlertUrl(){
		StringBuffer mBuffer = new StringBuffer();
		mBuffer.append("https://");
		mBuffer.append("roaming.example/service");
		mBuffer.append("/rest/common/locations/mobileLocation");
		return mBuffer.toString();
	}
    
	private void onRoamingLocationUpdated(ServiceResponse serviceResponse) {
		if (serviceResponse != null) {
			String roamingLocationResponse = (String)serviceResponse.getData();
			if (roamingLocationResponse != null 
					&& !roamingLocationResponse.equals("")) {
				AndroidLog.d(TAG, "Response for Roaming Location ==> "+roamingLocationResponse);
				try {
					JSONObject jsonObject = new JSONObject(roamingLocationResponse);
					// A missing "success" key throws JSONException, which is caught below, so
					// nothing is saved.
					if (jsonObject != null 
							&& jsonObject.getBoolean("success")) {
						AndroidLog.d(TAG, "Roaming Location Saved");
						// Store the roaming coordinates in the Application class
						((AgweatherApplication)AgweatherApplication.getAppContext())
						.setRoamingLatitude(getLatitude());
						
						((AgweatherApplication)AgweatherApplication.getAppContext())
						.setRoamingLongitude(getLongitude());
						
						Prefs.setRoamingLat(getLatitude());
						Prefs.setRoamingLon(getLongitude());
						
						// A missing loc_id throws only after the coordinates are stored, so they
						// stay saved without a location id.
						Prefs.setRoamingAlertLocId(context, jsonObject.getString("loc_id"));
					}
				} catch (JSONException exception) {
					AndroidLog.printStackTrace(TAG, exception);
				}
			}
		}
	}

	public void updateRoamingLocation()  {
		APIRequest roamingAlertAPIReq = getRoamingAlertAPIReq();
		if (roamingAlertAPIReq != null) {
			try {
				ServiceResponse serviceResponse = roamingAlertAPIReq.execute(RequestMethod.GET, "Token", 
						Prefs.getAuthToken(context));
				if (serviceResponse != null) {
					if (serviceResponse.getResponseExceptionType() == ResponseExceptionType.NONE) {
						onRoamingLocationUpdated(serviceResponse);
					} else if (serviceResponse.getResponseExceptionType() == ResponseExceptionType.TOKEN_EXPIRED){
						APIRequest reAuthenticateAPIReq = Authenticate.getAuthenticateRequest();
					    ServiceResponse reAuthenticateServiceResponse = reAuthenticateAPIReq.execute(RequestMethod.GET, null, null);
						if (reAuthenticateServiceResponse.getResponseExceptionType() == ResponseExceptionType.NONE) {
							authBean =Parser.parseAuthenticationToken((String)reAuthenticateServiceResponse.getData());
							String authToken = null;
							if (authBean != null) {
								authToken = authBean.getToken();
								Prefs.setAuthToken(authBean.getToken());
								((AgweatherApplication)AgweatherApplication.getAppContext()).setToken(authToken);
							}
							// The uid is saved only when the authentication response parsed into a
							// bean.
							if (authBean != null) 
								Prefs.setUserUid(authBean.getUid());
							
							if (authBean!=null && authenticationHelper!=null) {
					            authenticationHelper.setAuthenticationParameters(authBean);
					        }
							// Reuses the same request with the new token, which is null when
							// authBean was null.
							ServiceResponse retryAlertLocationServiceResponse = roamingAlertAPIReq.execute(RequestMethod.GET, "Token", 
									authToken);
							if (retryAlertLocationServiceResponse.getResponseExceptionType() == ResponseExceptionType.NONE) {
								onRoamingLocationUpdated(retryAlertLocationServiceResponse);
							}
						}
					}
				}
			} catch (ConnectTimeoutException connectTimeoutException) {
				AndroidLog.printStackTrace(TAG, connectTimeoutException);
			} catch (SocketTimeoutException socketTimeoutException) {
				AndroidLog.printStackTrace(TAG, socketTimeoutException);
			} catch (SocketException exception) {
				AndroidLog.printStackTrace(TAG, exception);
			} catch (ClientProtocolException clientProtocolException) {
				AndroidLog.printStackTrace(TAG, clientProtocolException);
			} catch (IOException iOException) {
				// ConnectTimeoutException, SocketTimeoutException, SocketException and
				// ClientProtocolException all extend IOException. They must be caught before this
				// clause, or those clauses could never be reached and would not compile.
				AndroidLog.printStackTrace(TAG, iOException);
			} catch (TokenExpiredException tokenExpiredException) {
				AndroidLog.printStackTrace(TAG, tokenExpiredException);
			}
		}
	}
}
