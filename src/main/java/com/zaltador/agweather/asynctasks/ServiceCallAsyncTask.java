/*
 * Runs a single API request on a background thread behind a loading dialog that cannot be
 * dismissed, then passes the response to a listener together with the callback name given at
 * construction. The token is read from the application object. An expired-token response triggers
 * one new authentication and one retry, storing the new token and user id. Exceptions are turned
 * into a ServiceResponse with a matching exception type rather than thrown, so the listener sees
 * failures as ordinary results.
 */
package com.zaltador.agweather.asynctasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.soldafen.library.APIRequest;
import com.soldafen.library.APIRequest.RequestMethod;
import com.soldafen.library.AndroidLog;
import com.soldafen.library.ServiceResponse;
import com.soldafen.library.ServiceResponse.ResponseExceptionType;
import com.soldafen.library.TokenExpiredException;
import com.zaltador.agweather.AgweatherApplication;
import com.zaltador.agweather.home.parser.Parser;
import com.zaltador.agweather.listener.AsyncTaskCompleteListener;
import com.zaltador.agweather.subscription.Authenticate;
import com.zaltador.agweather.subscription.bean.AuthenticationBean;
import com.zaltador.agweather.subscription.helper.AuthenticationHelper;
import com.zaltador.agweather.utils.Prefs;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

public class ServiceCallAsyncTask extends AsyncTask<APIRequest, Void, ServiceResponse> {

    private final static String TAG = "ServiceCallAsyncTask";
    private Context context = null;
    private ServiceResponse serviceResponse = null;
    private String content = null;
    private ProgressDialog progressDialog = null;
    private AsyncTaskCompleteListener<ServiceResponse> callback = null;
    /**
     * Handed back to the listener unchanged as the callback name; the value
     * "animationCallbackMethod" also makes the request send no header name.
     */
    private String callTo = null;
    private APIRequest.RequestMethod reqMethod = null;
    private AuthenticationBean authBean = null;
    private AuthenticationHelper authenticationHelper = null;

    /**
     * Starts true, so the retry runs even when no authentication bean is parsed; only
     * setAuthenticationParameters can make it false, which skips the retry and keeps the expired
     * response.
     */
    private boolean isSubscriptionExpired = true;

    public ServiceCallAsyncTask(Context context,
                                AsyncTaskCompleteListener<ServiceResponse> callback, String callTo,
                                RequestMethod reqMethod) {
        this.context = context;
        this.callback = callback;
        this.callTo = callTo;
        this.reqMethod = reqMethod;
        progressDialog = new ProgressDialog(this.context);
        authenticationHelper = new AuthenticationHelper(context, true);
    }

    @Override
    protected ServiceResponse doInBackground(APIRequest... paramas) {
        if (null != paramas) {
            try {
                // Only the first request is run and any extra ones are ignored; an empty array or
                // a null callTo throws, and the last catch turns that into UNKONWN_EXCEPTION.
                if (callTo.equals("animationCallbackMethod")) {
                    // Passes the token with a null header name, which is the only difference from
                    // the other branch.
                    serviceResponse = paramas[0].execute(reqMethod, null,
                            ((AgweatherApplication) AgweatherApplication.getAppContext()).getToken());
                } else {
                    serviceResponse = paramas[0].execute(reqMethod, "Token",
                            ((AgweatherApplication) AgweatherApplication.getAppContext()).getToken());
                }

                // A null response from execute throws here and is reported as UNKONWN_EXCEPTION by
                // the last catch. An expired token waits one second, then requests a new token
                // once.
                if (serviceResponse.getResponseExceptionType() == ResponseExceptionType.TOKEN_EXPIRED) {
                    Thread.sleep(1000);
                    // No connectivity check comes before this call, unlike the one in
                    // ServiceAsyncTask.
                    ServiceResponse response = Authenticate.getAuthenticateRequest().execute(RequestMethod.GET, null, null);
                    if (response.getResponseExceptionType() == ResponseExceptionType.NONE) {

                        String authXML = (String) response.getData();

                        authBean = (AuthenticationBean) Parser.parseAuthenticationToken(authXML);

                        if (null != authBean && null != authenticationHelper) {
                            isSubscriptionExpired = authenticationHelper.setAuthenticationParameters(authBean);
                        }

                        // Also retries when parsing gave no bean: the token is then null, the
                        // preferences keep their old values, and the request is resent with a null
                        // token.
                        if (isSubscriptionExpired) {
                            String token = null;
                            if (null != authBean) {
                                token = authBean.getToken();
                            }

                            if (null != token) {
                                Prefs.setAuthToken(token);
                                ((AgweatherApplication) AgweatherApplication.getAppContext()).setToken(token);
                            }

                            if (null != authBean) {
                                Prefs.setUserUid(authBean.getUid());
                            }

                            // A null result from this retry is returned as it is, and
                            // onPostExecute then does nothing with it.
                            serviceResponse = paramas[0].execute(reqMethod, "Token", token);
                            AndroidLog.e(TAG, "Resposne after new token ===> " + content);
                        }

                    }

                }

            } catch (ConnectTimeoutException e) {
                // The specific network exceptions are caught before IOException, which they all
                // extend, so each keeps its own type; none of these catches sets a callback method
                // on the response.
                serviceResponse = new ServiceResponse();
                serviceResponse.setData(null);
                serviceResponse.setResponseExceptionType(ResponseExceptionType.CONNECTION_TIMEOUT);
                serviceResponse.setExceptionMessage(e.getMessage());
                AndroidLog.printStackTrace(TAG, e);
            } catch (SocketTimeoutException e) {
                serviceResponse = new ServiceResponse();
                serviceResponse.setData(null);
                serviceResponse.setResponseExceptionType(ResponseExceptionType.RESPONSE_TIMEOUT);
                serviceResponse.setExceptionMessage(e.getMessage());
                AndroidLog.printStackTrace(TAG, e);
            } catch (SocketException e) {
                serviceResponse = new ServiceResponse();
                serviceResponse.setData(null);
                serviceResponse.setResponseExceptionType(ResponseExceptionType.NO_CONNECTION);
                serviceResponse.setExceptionMessage(e.getMessage());
                AndroidLog.printStackTrace(TAG, e);
            } catch (ClientProtocolException e) {
                serviceResponse = new ServiceResponse();
                serviceResponse.setData(null);
                serviceResponse.setResponseExceptionType(ResponseExceptionType.CLIENT_PROTOCOL_EXCEPTION);
                serviceResponse.setExceptionMessage(e.getMessage());
                AndroidLog.printStackTrace(TAG, e);
            } catch (IOException e) {
                serviceResponse = new ServiceResponse();
                serviceResponse.setData(null);
                serviceResponse.setResponseExceptionType(ResponseExceptionType.IO_EXCEPTION);
                serviceResponse.setExceptionMessage(e.getMessage());
                AndroidLog.printStackTrace(TAG, e);
            } catch (TokenExpiredException e) {
                serviceResponse = new ServiceResponse();
                serviceResponse.setData(null);
                serviceResponse.setResponseExceptionType(ResponseExceptionType.TOKEN_EXPIRED);
                serviceResponse.setExceptionMessage(e.getMessage());
            } catch (Exception e) {
                // An empty request array and an interrupted one-second wait also end up here.
                serviceResponse = new ServiceResponse();
                serviceResponse.setData(null);
                serviceResponse.setResponseExceptionType(ResponseExceptionType.UNKONWN_EXCEPTION);
                serviceResponse.setExceptionMessage(e.getMessage());
                AndroidLog.printStackTrace(TAG, e);
            }

        }
        // Null only when the request array was null or the retry returned null.
        return serviceResponse;
    }

    @Override
    protected void onCancelled() {
        // Android runs this instead of onPostExecute after a cancel, so a cancelled task never
        // calls the listener.
        if (null != progressDialog) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onPostExecute(ServiceResponse result) {
        // A null result neither closes the dialog nor reaches the callback.
        if (null != result) {
            if (null != progressDialog) {
                progressDialog.dismiss();
            }

            if (null != callback) {
                // The name passed is the constructor's callTo rather than one read from the
                // response, because responses built in the catches carry no callback method.
                callback.onTaskComplete(result, callTo);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        progressDialog.setMessage("Loading....");
        progressDialog.setIndeterminate(true);
        // Not cancelable, so the dialog stays up until onPostExecute closes it for a non-null
        // result or onCancelled closes it after a cancel.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Replaces the listener given to the constructor; call it before the task finishes, because
     * onPostExecute reads the field only at that point.
     */
    public void setCallback(AsyncTaskCompleteListener<ServiceResponse> callback) {
        this.callback = callback;
    }

}
