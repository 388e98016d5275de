/*
 * Stand-in for com.google.android.maps.MapController of the Google Maps add-on for Android (Maps API v1):
 * moves and zooms a MapView.
 */
package com.google.android.maps;

/**
 * Moves and zooms its MapView. Changes take effect at once (no animation).
 */
public class MapController {

	private MapView mapView = null;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * Centres the map on the point.
	 */
	public void animateTo(GeoPoint point) {
		mapView.setCenter(point);
	}

	/**
	 * Zooms to the closest zoom level at which the map shows at least the given spans around its
	 * centre. Before the map has a size the spans are kept and applied once it gets one.
	 */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		mapView.zoomToSpan(latSpanE6, lonSpanE6);
	}

	/**
	 * @return true when the zoom level changed (false at the highest one)
	 */
	public boolean zoomIn() {
		int zoomLevel = mapView.getZoomLevel();
		return setZoom(zoomLevel + 1) != zoomLevel;
	}

	/**
	 * @return true when the zoom level changed (false at the lowest one)
	 */
	public boolean zoomOut() {
		int zoomLevel = mapView.getZoomLevel();
		return setZoom(zoomLevel - 1) != zoomLevel;
	}

	/**
	 * @return the new zoom level, clamped to the levels the map has
	 */
	public int setZoom(int zoomLevel) {
		return mapView.setZoomLevel(zoomLevel);
	}
}
