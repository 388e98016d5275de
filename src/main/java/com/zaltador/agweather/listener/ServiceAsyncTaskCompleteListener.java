/*
 * Callback for receiving several service responses together with the names of the services called.
 */
package com.zaltador.agweather.listener;

import com.soldafen.library.ServiceResponse;

public interface ServiceAsyncTaskCompleteListener<T> {
    public void onTaskComplete(ServiceResponse[] serviceResponses, String[] serviceNames);
}
