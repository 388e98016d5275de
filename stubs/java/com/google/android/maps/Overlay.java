/*
 * Stand-in for com.google.android.maps.Overlay of the Google Maps add-on for Android (Maps API v1):
 * a layer that a MapView draws over the map and hands its touches to, plus one call of its own
 * (onMapChanged).
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * Base of everything a MapView draws over the map. The map draws its overlays in list order and
 * offers each touch to them from the top one down.
 */
public abstract class Overlay {

	/**
	 * Draws the overlay over the map. The shadow pass is not made by this map, so shadow is
	 * always false.
	 */
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/**
	 * Called after each change of the map's centre, zoom level or size. The add-on has no such
	 * call (its overlays saw changes only when drawn), but Robolectric, the app's host, draws no
	 * view by itself.
	 */
	public void onMapChanged(MapView mapView) {
	}

	/**
	 * @return true when the overlay has used the touch, so that neither the overlays below it nor
	 *         the map see it
	 */
	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		return false;
	}
}
