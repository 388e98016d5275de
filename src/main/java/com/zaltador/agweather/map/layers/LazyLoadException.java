/*
 * A checked exception with no message of its own and no fields.
 */
package com.zaltador.agweather.map.layers;

/**
 * Failure of a lazy load, as named by LazyLoadCallback.lazyload.
 */
public class LazyLoadException extends Exception {

	private static final long serialVersionUID = 1L;
}
