/*
 * Keeps every ManagedOverlay it has made, in creation order, and gives each one its MapView
 * through getMapView. An overlay is not on the map until populate adds it to the map view's
 * overlay list, and populate may be called again after more overlays are made.
 */
package com.zaltador.agweather.map.layers;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the ManagedOverlays of one map view and puts them on it.
 */
public class OverlayManager {

	private MapView mapView = null;

	/**
	 * Only grows; populate walks it in this order.
	 */
	private List<ManagedOverlay> overlays = new ArrayList<ManagedOverlay>();

	/**
	 * @param context not needed: the overlays use the map view's own context
	 */
	public OverlayManager(Context context, MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * @param name only labels the overlay for the caller
	 */
	public ManagedOverlay createOverlay(String name) {
		return createOverlay(name, null, true);
	}

	/**
	 * Makes an overlay, shown on the map from the next populate.
	 * @param name only labels the overlay for the caller
	 * @param defaultMarker the marker of the items made by createItem
	 * @param hearsGestures not needed: an overlay hears gestures once it has a gesture listener
	 */
	public ManagedOverlay createOverlay(String name, Drawable defaultMarker, boolean hearsGestures) {
		ManagedOverlay overlay = new ManagedOverlay(this, defaultMarker);
		overlays.add(overlay);
		return overlay;
	}

	/**
	 * Puts every overlay made so far on the map, in the order they were made, above the ones
	 * already there.
	 */
	public void populate() {
		List<Overlay> mapOverlays = mapView.getOverlays();
		for (ManagedOverlay overlay : overlays) {
			// The contains check makes populate repeatable: an overlay already on the map is not
			// added twice, and one removed from the map is put back on top.
			if (!mapOverlays.contains(overlay)) {
				mapOverlays.add(overlay);
			}
		}
		// One redraw, after every overlay is in place.
		mapView.invalidate();
	}

	public MapView getMapView() {
		return mapView;
	}
}
