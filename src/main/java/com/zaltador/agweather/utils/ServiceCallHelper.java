/*
 * Runs service requests through a ServiceAsyncTask and routes each ServiceResponse it reports.
 * callServiceAsyncTask stores the requests and activity, registers this object as the task's
 * callback and executes the task. onTaskComplete then forwards successful and no-data responses to
 * the listener given to the constructor, and answers auth-expired and network failures with
 * dialogs on the stored activity instead. The stored requests let the cancel listener report a
 * null response for every request's callback method.
 */
package com.zaltador.agweather.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.soldafen.library.APIRequest;
import com.soldafen.library.AndroidLog;
import com.soldafen.library.ServiceResponse;
import com.zaltador.agweather.AgweatherApplication;
import com.zaltador.agweather.R;
import com.zaltador.agweather.asynctasks.ServiceAsyncTask;
import com.zaltador.agweather.home.activity.LoginScreenActivity;
import com.zaltador.agweather.listener.AsyncTaskCompleteListener;

/**
 * The ServiceCallHelper calls the Service and retrieve the response object via
 * a progress update. The calling object must implement the
 * AsyncTaskCompleteListener parent's onTaskComplete will be called.
 * 
 */
public class ServiceCallHelper implements AsyncTaskCompleteListener<ServiceResponse>
{
    private static final String TAG = "ServiceCallHelper";

    /**
     * Receives forwarded responses; when null, results are dropped after any dialog is shown.
     */
    private AsyncTaskCompleteListener<ServiceResponse> callback = null;
    /**
     * Requests from the latest callServiceAsyncTask call, kept so the cancel listener can name
     * each request's callback method.
     */
    private APIRequest[] apiReq = null;
    /**
     * Host for the dialogs; it is set only by callServiceAsyncTask, so before that call both
     * dialog methods do nothing.
     */
    private Activity activity = null;

    public ServiceCallHelper(Activity activity, AsyncTaskCompleteListener<ServiceResponse> callback)
    {
        this.callback = callback;
    }

    DialogInterface.OnClickListener cancelButtonOnClickListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface dialog, int which)
        {
            // Sends a null response once per stored request, so the listener sees each pending
            // callback method end; for example, two requests give two null calls.
            if (callback != null && apiReq != null)
            {
                for (APIRequest request : apiReq)
                {
                    callback.onTaskComplete(null, request.getCallbackMethod());
                }
            }

            dialog.dismiss();
        }
    };

    DialogInterface.OnClickListener retryButtonOnClickListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface dialog, int which)
        {
        }
    };

    /**
     * Called to prompt user that auth has expired and user needs to log in.
     */
    private void showCompanionAuthExpiredDialog()
    {
        // A dialog needs a live activity window, so nothing is shown if the activity is null or
        // finishing.
        if (activity != null && activity.isFinishing() == false)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.login_failed));
            builder.setMessage(activity.getString(R.string.login_failed_message));
            builder.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();

                    // send the user back to the login screen
                    Intent intentLogout = new Intent(AgweatherApplication.getAppContext(), LoginScreenActivity.class);
                    activity.startActivity(intentLogout);
                    // Finishing after starting the login screen removes this screen, so going back
                    // does not return to it.
                    activity.finish();

                }
            });
            AlertDialog errorDialog = builder.create();
            errorDialog.show();
        }
    }

    /**
     * Show a dialog indicating that the network (wifi or mobile) isn't
     * connected.
     */
    private void showNoNetworkDialog()
    {
        if (activity != null && activity.isFinishing() == false)
        {
            String title = activity.getString(R.string.network_error_title);
            String message = activity.getString(R.string.network_error_msg);
            String button = activity.getString(R.string.close);

            GeneralUtils.showAlertDialog(activity, title, message, button);
        }
    }

    /**
     * Assign the callback to the async task and then execute
     * 
     * @param asyncTask
     *            - The async task
     */
    public void callServiceAsyncTask(ServiceAsyncTask asyncTask, APIRequest[] apiReq, Activity activity)
    {
        // Stored before execution because the dialogs and the cancel listener read these fields
        // when results arrive.
        this.apiReq = apiReq;
        this.activity = activity;

        if (asyncTask != null)
        {
            // Registering this helper rather than the outer callback routes every result through
            // the exception checks below.
            asyncTask.setAsyncCallback(this);
            asyncTask.execute(apiReq);
        }
    }

    @Override
    public void onTaskComplete(ServiceResponse progress, String methodName)
    {
        AndroidLog.d(TAG, "onTaskComplete from progressUpdate");
        // A null response is ignored entirely and the listener is not told.
        if (progress != null)
        {
            if (progress.getResponseExceptionType() == ServiceResponse.ResponseExceptionType.NONE)
            {
                if (callback != null)
                {
                    // The method name is taken from the response itself; the methodName argument
                    // is not used.
                    callback.onTaskComplete(progress, progress.getCallbackMethod());
                }
            }
            else
            {
                // Auth-expired and network errors show a dialog and never reach the listener, so
                // the caller gets no callback for those requests.
                if (progress.getResponseExceptionType() == ServiceResponse.ResponseExceptionType.COMPANION_AUTH_EXPIRED)
                {
                    showCompanionAuthExpiredDialog();
                }
                // no network connection so show the no network dialog
                else if (progress.getResponseExceptionType() == ServiceResponse.ResponseExceptionType.IO_EXCEPTION
                        || progress.getResponseExceptionType() == ServiceResponse.ResponseExceptionType.NO_CONNECTION)
                {
                    showNoNetworkDialog();
                }
                else if (progress.getResponseExceptionType() == ServiceResponse.ResponseExceptionType.NO_DATA)
                {
                    // NO_DATA is passed on like a success so the caller can handle an empty
                    // result; any other exception type reaches neither a dialog nor the listener.
                    AndroidLog.d(TAG, "No response returned from the service...");
                    if (callback != null)
                        callback.onTaskComplete(progress, progress.getCallbackMethod());
                }
            }
        }

    }
}
