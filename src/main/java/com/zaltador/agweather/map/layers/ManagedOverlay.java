/*
 * A map Overlay that keeps its own item list and paints each item's marker shifted to the pixel of
 * the item's point. OverlayManager creates it and supplies the MapView. Each overlay owns one
 * ManagedOverlayGestureDetector, which receives the touches and map changes this overlay gets and
 * calls back into getItemAt to find the item under a tap. Item order is the drawing order, and hit
 * tests walk it backwards.
 */
package com.zaltador.agweather.map.layers;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.ArrayList;
import java.util.List;

/**
 * An overlay of items made by an OverlayManager. It draws its items in the order they were added
 * and feeds the map's touches to its gesture detector. Items are added and removed on the UI
 * thread only.
 */
public class ManagedOverlay extends Overlay {

	/**
	 * The item of each animated layer that is on the map now, so that a loader can remove it
	 * before adding the next one.
	 */
	public static class PreviousOverlayItems {
		/**
		 * Static, so shared by every overlay in the process; all three start null.
		 */
		public static ManagedOverlayItem radar = null;
		public static ManagedOverlayItem futureRadar = null;
		public static ManagedOverlayItem satellite = null;
	}

	private OverlayManager manager = null;

	/** Marker of the items made by createItem. */
	private Drawable defaultMarker = null;

	private List<ManagedOverlayItem> items = new ArrayList<ManagedOverlayItem>();

	private ManagedOverlayGestureDetector gestureDetector = null;

	private LazyLoadListener lazyLoadListener = null;

	/**
	 * Overlays are made through OverlayManager.createOverlay. The detector is built last because
	 * its constructor reads the map view through this overlay's manager, which must be set first.
	 */
	ManagedOverlay(OverlayManager manager, Drawable defaultMarker) {
		this.manager = manager;
		this.defaultMarker = defaultMarker;
		gestureDetector = new ManagedOverlayGestureDetector(this);
	}

	public MapView getMapView() {
		return manager.getMapView();
	}

	public OverlayManager getManager() {
		return manager;
	}

	public int getZoomlevel() {
		return getMapView().getZoomLevel();
	}

	/**
	 * Does not redraw: the item shows at the map's next draw. The list accepts the same item
	 * twice.
	 */
	public void add(ManagedOverlayItem item) {
		items.add(item);
	}

	/**
	 * Removes the item if it is on this overlay.
	 * @param refresh whether to redraw the map now
	 */
	public void remove(ManagedOverlayItem item, boolean refresh) {
		// Removes the first occurrence only, matched by equals, which ManagedOverlayItem does not
		// override, so by identity.
		items.remove(item);
		if (refresh) {
			getMapView().invalidate();
		}
	}

	/**
	 * Unlike remove, this always redraws.
	 */
	public void removeAll() {
		items.clear();
		getMapView().invalidate();
	}

	/**
	 * Adds an item at the point that shows the overlay's default marker.
	 */
	public ManagedOverlayItem createItem(GeoPoint point, String title, String snippet) {
		// defaultMarker is null for overlays made with createOverlay(name), and then the new item
		// draws nothing and is never hit by a tap.
		ManagedOverlayItem item = new ManagedOverlayItem.Builder(point).title(title)
				.snippet(snippet).create();
		item.setMarker(defaultMarker);
		add(item);
		return item;
	}

	/**
	 * Sets the marker's bounds so that the middle of its bottom edge lies on the item's point.
	 */
	public void boundToCenterBottom(Drawable marker) {
		int width = marker.getIntrinsicWidth();
		int height = marker.getIntrinsicHeight();
		// For a 25x40 marker the bounds are (-12, -40, 13, 0): width - width / 2 keeps the total
		// at 25 when the width is odd.
		marker.setBounds(-width / 2, -height, width - width / 2, 0);
	}

	/**
	 * Hands callers the detector, e.g. to call refreshMapPosition.
	 */
	public ManagedOverlayGestureDetector getGs() {
		return gestureDetector;
	}

	public void setOnOverlayGestureListener(
			ManagedOverlayGestureDetector.OnMyOverlayGestureListener listener) {
		gestureDetector.setListener(listener);
	}

	public void setLazyLoadListener(LazyLoadListener lazyLoadListener) {
		this.lazyLoadListener = lazyLoadListener;
	}

	public LazyLoadListener getLazyLoadListener() {
		return lazyLoadListener;
	}

	/**
	 * @return the top item whose marker covers the pixel (x, y), or null
	 */
	ManagedOverlayItem getItemAt(int x, int y) {
		Point point = new Point();
		// Walked from last to first, the reverse of drawing order, so the marker painted on top
		// wins.
		for (int i = items.size() - 1; i >= 0; i--) {
			ManagedOverlayItem item = items.get(i);
			if (item.getMarker() != null) {
				getMapView().getProjection().toPixels(item.getPoint(), point);
				// Bounds are relative to the item's point, so the tap is shifted by the point's
				// pixel first: with center-bottom bounds, a tap 3 px right of and 5 px above the
				// point tests (3, -5), inside a 25x40 marker.
				if (item.getMarker().getBounds().contains(x - point.x, y - point.y)) {
					return item;
				}
			}
		}
		return null;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// One Point is reused for every item rather than allocating in each draw.
		Point point = new Point();
		for (ManagedOverlayItem item : items) {
			Drawable marker = item.getMarker();
			if (marker != null) {
				mapView.getProjection().toPixels(item.getPoint(), point);
				// save and restore undo the translate, so each marker starts from the canvas's own
				// origin.
				canvas.save();
				canvas.translate(point.x, point.y);
				marker.draw(canvas);
				canvas.restore();
			}
		}
	}

	@Override
	public void onMapChanged(MapView mapView) {
		gestureDetector.onMapChanged();
	}

	@Override
	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		return gestureDetector.onTouchEvent(e);
	}
}
