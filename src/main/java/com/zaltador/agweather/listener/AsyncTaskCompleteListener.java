package com.zaltador.agweather.listener;

import com.soldafen.library.ServiceResponse;

/**
 * Interface an Activity must implements to be notified when the
 * Android background AsyncTask has ended by the REST API requests
 * 
 */
public interface AsyncTaskCompleteListener<T> {
	/**
	 * This method is called when the already started background task finishes. 
	 * @param response the response returned from the REST service. 
	 * @param serviceName the name of the service that was called.
	 */
    public void onTaskComplete(ServiceResponse response, String serviceName);
}
