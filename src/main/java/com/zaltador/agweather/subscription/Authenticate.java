/*
 * Builds the GET request that authenticates the app with the server, picking one of two forms from
 * a stored companion flag. getAuthenticateRequest is the only public entry point: it checks Prefs
 * and returns either a request keyed by device id or a companion request carrying saved login
 * credentials. Both URLs share one base and differ only in the final path segment. Every header
 * value comes from app-wide preferences, so the application context must exist before any call.
 */
package com.zaltador.agweather.subscription;

import android.content.SharedPreferences;

import com.soldafen.library.APIRequest;
import com.soldafen.library.AndroidLog;
import com.zaltador.agweather.AgweatherApplication;
import com.zaltador.agweather.utils.Prefs;

public class Authenticate 
{
	private static final String TAG = "Authenticate";
		
	
	
	/**
	 * Gets the AuthenticateRequest to be send to Server.
	 * @return new AuthenticateRequest object
	 */
	public static APIRequest getAuthenticateRequest() 
	{
		// Companion users authenticate with their stored login credentials
		if(Prefs.getIsCompanion(AgweatherApplication.getAppContext()))
			return getCompanionAuthenticateRequest();
		// otherwise authenticate with the device id
		else
			return getAuthenticationRequest();
	}

	
	/**
	 * Gets the authentication rest URL.
	 * @return authentication URL
	 */
	private static String getAuthenticateUrl() 
	{
		// The base is the same one the companion and registration URLs use; only the path after
		// /rest/common/users differs.
		StringBuffer  baseUrl = new StringBuffer();
		
		baseUrl.append("https://online.weatherportal.example/online");
		
		// append the BaseURI for authentication
		baseUrl.append("/rest/common/users/authenticate");
		
		return baseUrl.toString();
	}

	
	
	/**
	 * The Authentication request which is to be sent to the server via GET.
	 * @return APIRequest
	 */
	private static APIRequest getAuthenticationRequest() 
	{
		String url = getAuthenticateUrl();
		APIRequest request = new APIRequest(url);

		request.setRequestMethod(APIRequest.RequestMethod.GET);

		AndroidLog.d(TAG, "Device ID value in Authenticate ====> " + Prefs.getDeviceId(AgweatherApplication.getAppContext()));
		
		request.addHeader("dev_id", Prefs.getDeviceId(AgweatherApplication.getAppContext()));
		// The device-id form sends a fixed app_id and a versioned Accept type; the companion form
		// sends neither and sends prod_id instead.
		request.addHeader("app_id", "agweather");
		request.addHeader("Accept", "application/json+v1");

		return request;
	}
	
	
	/**
	 * The Authentication request for Companion products which is to be sent to the server via GET. 
	 * @return APIRequest
	 */
	private static APIRequest getCompanionAuthenticateRequest() 
	{
		APIRequest request = new APIRequest(getCompanionAuthenticateUrl());
		request.setRequestMethod(APIRequest.RequestMethod.GET);
		
		// Credentials come from the private "LOGIN" preferences; a missing key gives null, and
		// that null is passed to addHeader unchanged.
		request.addHeader("username", getSharedPreference().getString("UNAME",null));
		request.addHeader("password", getSharedPreference().getString("PASSWORD",null));
		request.addHeader("dev_id", Prefs.getDeviceId(AgweatherApplication.getAppContext()));
		request.addHeader("prod_id", "agweatherpro1month");
		
		return request;
	}
	
	/**
	  * Gets the companion authentication rest URL.
	  * 
	  * @return companion authentication URL
	  */
		private static String getCompanionAuthenticateUrl()
		{
			StringBuffer baseUrl = new StringBuffer();
			baseUrl.append("https://online.weatherportal.example/online");
			baseUrl.append("/rest/common/users/authenticate_companion");
			return baseUrl.toString();
		}
		
		/**
		 * Opens the "LOGIN" file with mode 0, which is MODE_PRIVATE. It is looked up again on each
		 * header read.
		 */
		private static SharedPreferences getSharedPreference()
		{
			return AgweatherApplication.getAppContext().getSharedPreferences("LOGIN", 0);
		}
		
}
