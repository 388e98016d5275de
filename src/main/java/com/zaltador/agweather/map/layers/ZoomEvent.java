package com.zaltador.agweather.map.layers;

/**
 * Tells the gesture listener that the map's zoom level has changed. The listener reads the new
 * level from the map view.
 */
public class ZoomEvent {
}
