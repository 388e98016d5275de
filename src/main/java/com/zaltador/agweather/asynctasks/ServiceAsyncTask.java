/*
 * Runs a batch of API requests one after another on a background thread and hands each result to a
 * listener on the UI thread, with a cancelable loading dialog shown meanwhile. Request i is paired
 * with callback name callTo[i], which is stamped on its response so the listener can tell the
 * results apart. A response reporting an expired token is retried once after a new token is
 * fetched and stored, and the subscription check made at that point can send the user to the home
 * screen instead. Failures become ServiceResponse objects carrying an exception type, and a socket
 * or I/O failure stops the requests still to come.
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
import com.zaltador.agweather.utils.GeneralUtils;
import com.zaltador.agweather.utils.Prefs;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

public class ServiceAsyncTask extends AsyncTask<APIRequest, ServiceResponse, Void> {

	private final static String TAG = "ServiceAsyncTask";
	private Context context = null;
	private ServiceResponse[] serviceResponse = null;
	private ProgressDialog progressDialog = null;
	private AsyncTaskCompleteListener<ServiceResponse> asyncCallback = null;
	/**
	 * Callback names kept in step with the request array; callTo[i] labels response i, so it needs
	 * at least as many entries as there are requests passed to execute.
	 */
	private String[] callTo = null;
	private APIRequest.RequestMethod reqMethod = null;
	private AuthenticationBean authBean = null;
	private AuthenticationHelper authenticationHelper = null;
	/**
	 * Set once any callTo entry equals "authCompanion" and never reset, so from then on every
	 * request in the batch is sent without the token header.
	 */
	private boolean isLoginService = false;
	/**
	 * Starts true and holds the last result of setAuthenticationParameters; while it is false,
	 * progress updates send the user home instead of reaching the listener.
	 */
	private boolean isSubscriptionExpired = true;
	/**
	 * Cleared by a socket or I/O failure in the loop and by onCancelled; once it is false, the
	 * remaining requests are skipped and their slots stay null.
	 */
	private boolean isTaskRunning = true;

	/**
	 * Constructor
	 */
	public ServiceAsyncTask(Context context, String[] callTo, RequestMethod reqMethod) {
		this.context = context;
		this.callTo = callTo;
		this.reqMethod = reqMethod;
		progressDialog = new ProgressDialog(this.context);
		authenticationHelper = new AuthenticationHelper(context, true);
	}

	@Override
	protected Void doInBackground(APIRequest... paramas) {
		// A null array publishes nothing; otherwise exactly one progress update is published per
		// request, in order, including skipped ones.
		if (null != paramas) {
			serviceResponse = new ServiceResponse[paramas.length];
			AndroidLog.d(TAG, "Length of APIReq ==> " + paramas.length);
			for (int i = 0; i < paramas.length; i++) {
				if (isTaskRunning) {
					try {
						AndroidLog.d(TAG, "Calling APIRequest from ServiceAsyncTask");

						// The whole callTo array is scanned on each pass, so the login mode does
						// not depend on the index i.
						for (String callBack : callTo) {
							if (callBack != null && callBack.equals("authCompanion")) {
								isLoginService = true;
								break;
							}
						}

						if (!isLoginService) {
							// Reads the token from preferences each time, so a token refreshed for
							// an earlier request in this batch is used by the later ones.
							serviceResponse[i] = paramas[i].execute(reqMethod, "Token", Prefs.getAuthToken(context));
						} else {
							serviceResponse[i] = paramas[i].execute(reqMethod, null, null);
						}

						if (null != serviceResponse[i]) {
							serviceResponse[i].setCallbackMethod(callTo[i]);
						}
						// Re-authenticates and retries once when the request reports an expired token.
						// It waits one second first, and when offline no token request is made, so
						// the expired response stands.
						if (null != serviceResponse[i]
								&& serviceResponse[i].getResponseExceptionType() == ResponseExceptionType.TOKEN_EXPIRED) {
							Thread.sleep(1000);

							if (GeneralUtils.isOnline()) {
								ServiceResponse response = Authenticate.getAuthenticateRequest().execute(RequestMethod.GET, null,
										null);
								if (response.getResponseExceptionType() == ResponseExceptionType.NONE) {

									String authXML = (String) response.getData();

									authBean = (AuthenticationBean) Parser.parseAuthenticationToken(authXML);

									if (null != authBean) {

										// The new token is saved to preferences and to the
										// application object before the retry, so later requests
										// in this batch and ServiceCallAsyncTask both pick it up.
										Prefs.setAuthToken(authBean.getToken());
										((AgweatherApplication) AgweatherApplication.getAppContext()).setToken(authBean.getToken());

										// If the retry throws, the catches below overwrite this
										// slot with an error response.
										serviceResponse[i] = paramas[i].execute(reqMethod, "Token", authBean.getToken());

										serviceResponse[i].setCallbackMethod(callTo[i]);
										Prefs.setUserUid(authBean.getUid());

										if (null != authenticationHelper) {
											isSubscriptionExpired = authenticationHelper.setAuthenticationParameters(authBean);
											if (!isSubscriptionExpired) {
												// A false result from setAuthenticationParameters
												// clears the response. That makes
												// onProgressUpdate send the user home instead of
												// calling the listener.
												serviceResponse[i] = null;
											}
										}
									}
								}

							}

						}// if ends

					} catch (ConnectTimeoutException e) {
						// The order of the catches matters: ConnectTimeoutException,
						// SocketTimeoutException, SocketException and ClientProtocolException all
						// extend IOException, so they must come before the IOException catch to
						// keep their own types.
						serviceResponse[i] = new ServiceResponse();
						serviceResponse[i].setData(null);
						serviceResponse[i].setResponseExceptionType(ResponseExceptionType.CONNECTION_TIMEOUT);
						serviceResponse[i].setExceptionMessage(e.getMessage());
						serviceResponse[i].setCallbackMethod(callTo[i]);
						AndroidLog.d(TAG, "ResponseExceptionType Connection Timeout");
						AndroidLog.printStackTrace(TAG, e);
					} catch (SocketTimeoutException e) {
						serviceResponse[i] = new ServiceResponse();
						serviceResponse[i].setData(null);
						serviceResponse[i].setResponseExceptionType(ResponseExceptionType.RESPONSE_TIMEOUT);
						serviceResponse[i].setExceptionMessage(e.getMessage());
						serviceResponse[i].setCallbackMethod(callTo[i]);
						AndroidLog.d(TAG, "ResponseExceptionType Response Timeout");
						AndroidLog.printStackTrace(TAG, e);
					} catch (SocketException e) {
						// Only this catch and the IOException catch stop the batch; timeouts and
						// protocol errors let the next request run.
						isTaskRunning = false;
						serviceResponse[i] = new ServiceResponse();
						serviceResponse[i].setData(null);
						serviceResponse[i].setResponseExceptionType(ResponseExceptionType.NO_CONNECTION);
						serviceResponse[i].setExceptionMessage(e.getMessage());
						serviceResponse[i].setCallbackMethod(callTo[i]);
						AndroidLog.d(TAG, "ResponseExceptionType Noconnection");
					} catch (ClientProtocolException e) {
						serviceResponse[i] = new ServiceResponse();
						serviceResponse[i].setData(null);
						serviceResponse[i].setResponseExceptionType(ResponseExceptionType.CLIENT_PROTOCOL_EXCEPTION);
						serviceResponse[i].setExceptionMessage(e.getMessage());
						serviceResponse[i].setCallbackMethod(callTo[i]);
						AndroidLog.d(TAG, "ResponseExceptionType client protocol");
						AndroidLog.printStackTrace(TAG, e);
					} catch (IOException e) {
						isTaskRunning = false;
						serviceResponse[i] = new ServiceResponse();
						serviceResponse[i].setData(null);
						serviceResponse[i].setResponseExceptionType(ResponseExceptionType.IO_EXCEPTION);
						serviceResponse[i].setExceptionMessage(e.getMessage());
						serviceResponse[i].setCallbackMethod(callTo[i]);
						AndroidLog.e(TAG, "ResponseExceptionType IOException");
					} catch (TokenExpiredException e) {
						serviceResponse[i] = new ServiceResponse();
						serviceResponse[i].setData(null);
						serviceResponse[i].setResponseExceptionType(ResponseExceptionType.TOKEN_EXPIRED);
						serviceResponse[i].setExceptionMessage(e.getMessage());
						serviceResponse[i].setCallbackMethod(callTo[i]);
						AndroidLog.d(TAG, "ResponseExceptionType token expired");
						AndroidLog.printStackTrace(TAG, e);
					} catch (Exception e) {
						// InterruptedException from the one-second wait and runtime failures end
						// up here.
						serviceResponse[i] = new ServiceResponse();
						serviceResponse[i].setData(null);
						serviceResponse[i].setResponseExceptionType(ResponseExceptionType.UNKONWN_EXCEPTION);
						serviceResponse[i].setExceptionMessage(e.getMessage());
						serviceResponse[i].setCallbackMethod(callTo[i]);
						AndroidLog.d(TAG, "ResponseExceptionType Unkonwn");
						AndroidLog.printStackTrace(TAG, e);
					}
				}// isTask ends

				// Runs even when the request was skipped, so a skipped slot is published as null.
				publishProgress(serviceResponse[i]);

			}// for ends

		}// if end
		return null;
	}

	@Override
	protected void onCancelled() {
		// Android calls this instead of onPostExecute once cancel has been requested, so the
		// dialog is dismissed on both paths.
		isTaskRunning = false;
		if (null != progressDialog) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		if (null != progressDialog) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onPreExecute() {
		progressDialog.setMessage("Loading....");
		progressDialog.setIndeterminate(true);
		// No cancel listener is set here, so backing out of the dialog hides it without stopping
		// the requests.
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	@Override
	protected void onProgressUpdate(ServiceResponse... values) {
		super.onProgressUpdate(values);
		// Only a false result from setAuthenticationParameters takes the else branch, where the
		// dialog closes, the user goes home and the listener is not called.
		if (isSubscriptionExpired) {
			AndroidLog.d(TAG, "onProgressUpdate called.");

			if (null != asyncCallback) {
				if (null != values[0]) {
					// Only NONE, IO_EXCEPTION, NO_CONNECTION, COMPANION_AUTH_EXPIRED and NO_DATA
					// reach the listener; other types, such as the timeouts, TOKEN_EXPIRED or
					// UNKONWN_EXCEPTION, are dropped without any callback.
					if (values[0].getResponseExceptionType() == ResponseExceptionType.NONE) {
						asyncCallback.onTaskComplete(values[0], values[0].getCallbackMethod());
					} else if (values[0].getResponseExceptionType() == ResponseExceptionType.IO_EXCEPTION) {
						// These three types cancel the task before the listener is notified;
						// cancel(true) also interrupts the worker thread, and the dialog then
						// closes through onCancelled.
						this.cancel(true);
						asyncCallback.onTaskComplete(values[0], values[0].getCallbackMethod());
					} else if (values[0].getResponseExceptionType() == ResponseExceptionType.NO_CONNECTION) {
						this.cancel(true);
						asyncCallback.onTaskComplete(values[0], values[0].getCallbackMethod());
					} else if (values[0].getResponseExceptionType() == ResponseExceptionType.COMPANION_AUTH_EXPIRED) {
						this.cancel(true);
						asyncCallback.onTaskComplete(values[0], values[0].getCallbackMethod());
					} else if (values[0].getResponseExceptionType() == ResponseExceptionType.NO_DATA) {
						asyncCallback.onTaskComplete(values[0], values[0].getCallbackMethod());
					}
				} else {
					// A null slot, for example from a skipped request, reaches the listener as a
					// null response with a null method name.
					asyncCallback.onTaskComplete(null, null);
				}
			}
		} else {
			if (null != progressDialog) {
				progressDialog.dismiss();
			}
			if (null != context) {
				GeneralUtils.goToHome(context);
			}
		}
	}

	/**
	 * The constructor takes no listener, so set one before execute; progress updates that arrive
	 * while none is set are dropped.
	 */
	public void setAsyncCallback(AsyncTaskCompleteListener<ServiceResponse> asyncCallback) {
		this.asyncCallback = asyncCallback;
	}

}
