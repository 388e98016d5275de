/*
 * Callbacks through which a loader reports start, progress, success and errors.
 */
package com.zaltador.agweather.map.layers;

public interface LazyLoadListener {
	public void onBegin();

	public void onProgressUpdate();

	public void onSuccess();

	public void onError(Exception e);
}
