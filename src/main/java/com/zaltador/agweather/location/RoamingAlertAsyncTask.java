package com.zaltador.agweather.location;

import android.content.Context;
import android.os.AsyncTask;

import com.soldafen.library.APIRequest;
import com.soldafen.library.AndroidLog;
import com.soldafen.library.ServiceResponse;
import com.zaltador.agweather.AgweatherApplication;
import com.zaltador.agweather.home.parser.Parser;
import com.zaltador.agweather.subscription.Authenticate;
import com.zaltador.agweather.subscription.bean.AuthenticationBean;
import com.zaltador.agweather.subscription.helper.AuthenticationHelper;
import com.zaltador.agweather.utils.Prefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the roaming location request with the stored token and renews the token once when the
 * server reports it expired. On success it saves the returned loc_id.
 */
public class RoamingAlertAsyncTask extends AsyncTask<APIRequest, ServiceResponse, ServiceResponse> {

	private static final String TAG = "RoamingAlertAsyncTask";
	
	private ServiceResponse serviceResponse = null;
	private APIRequest.RequestMethod reqMethod = null;
	
	private AuthenticationBean	authBean				= null;
	private AuthenticationHelper		authenticationHelper	= null;
	
	public RoamingAlertAsyncTask(Context context, APIRequest.RequestMethod method)
	{
		reqMethod = method;
		authenticationHelper	= new AuthenticationHelper(context, false);
	}
	
	@Override
	protected void onPreExecute() {
	}
	
	@Override
	protected ServiceResponse doInBackground(APIRequest... params)
	{
		if (params != null)
		{
			try
			{
				AndroidLog.d(TAG, "Calling APIRequest from RoamingAlertAsyncTask");
				// Only params[0] is executed, and any further requests are ignored.
				serviceResponse = params[0].execute(reqMethod, "Token", ((AgweatherApplication) AgweatherApplication.getAppContext()).getToken());
				// Call Authentication if the token has expired.
				if (serviceResponse.getResponseExceptionType() == ServiceResponse.ResponseExceptionType.TOKEN_EXPIRED)
				{
					// Waits one second before the one authentication attempt. A failed
					// authentication leaves serviceResponse unchanged, so it is returned.
					Thread.sleep(1000L);

					ServiceResponse response = Authenticate.getAuthenticateRequest().execute(APIRequest.RequestMethod.GET, null, null);
					if (response.getResponseExceptionType() == ServiceResponse.ResponseExceptionType.NONE)
					{
						authBean = Parser.parseAuthenticationToken((String) response.getData());

						String token = null;
						if (authBean != null)
						{
							token = authBean.getToken();
						}

						if (token != null)
						{
							Prefs.setAuthToken(token);
							((AgweatherApplication) AgweatherApplication.getAppContext()).setToken(token);
						}

						if (authBean != null)
						{
							Prefs.setUserUid(authBean.getUid());
						}

						if (authBean != null && authenticationHelper != null)
						{
							authenticationHelper.setAuthenticationParameters(authBean);
						}

						// Retries with the new token. If parsing produced no token, null is sent.
						serviceResponse = params[0].execute(reqMethod, "Token", token);
					}
				}
			}
			catch (Exception e)
			{
				// Any exception, including an interrupted sleep, ends the attempt. The last response
				// is then returned, which may be null.
				AndroidLog.printStackTrace(TAG, e);
			}
		}
		return serviceResponse;
	}
	
	@Override
	protected void onPostExecute(ServiceResponse result)
	{
		String responseData = null;
		
		if(result!=null)
		{
			responseData = (String) result.getData();
			if(responseData!=null && !responseData.equals(""))
			{
				AndroidLog.d(TAG, "Response for Roaming Location ==> "+ responseData);
				try
				{
					JSONObject jsonObject = new JSONObject(responseData);
					// loc_id is stored only when success is true. A missing success or loc_id key
					// throws JSONException, which is only logged.
					if(jsonObject!=null && jsonObject.getBoolean("success"))
					{
						AndroidLog.d(TAG, "Roaming Location Saved");
						Prefs.setRoamingAlertLocId(AgweatherApplication.getAppContext(), jsonObject.getString("loc_id"));
					}
				}
				catch (JSONException e)
				{
					AndroidLog.printStackTrace(TAG, e);
				}
			}
		}
	}
}
