/*
 * An item's point, title and snippet are fixed at creation through Builder, as the constructor is
 * private; only its marker and time stamp can be set later. ManagedOverlay reads getPoint and
 * getMarker, which are package-private, to draw and hit-test the item. The marker's bounds are
 * pixels relative to the point.
 */
package com.zaltador.agweather.map.layers;

import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;

/**
 * One item of a ManagedOverlay: its marker is drawn with the marker's own bounds, offset to the
 * pixel of the item's point. An item without a marker draws nothing.
 */
public class ManagedOverlayItem {

	private GeoPoint point = null;

	private String title = null;

	private String snippet = null;

	/**
	 * Null until setMarker; such an item is also never returned by a tap lookup.
	 */
	private Drawable marker = null;

	/** Display time of an animation frame. */
	private String strTimeStamp = null;

	private ManagedOverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	GeoPoint getPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	Drawable getMarker() {
		return marker;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}

	public String getStrTimeStamp() {
		return strTimeStamp;
	}

	public void setStrTimeStamp(String strTimeStamp) {
		this.strTimeStamp = strTimeStamp;
	}

	/**
	 * Builds an item at a point, with an optional title and snippet.
	 */
	public static class Builder {

		private GeoPoint point = null;

		private String title = null;

		private String snippet = null;

		public Builder(GeoPoint point) {
			this.point = point;
		}

		public Builder title(String title) {
			this.title = title;
			return this;
		}

		public Builder snippet(String snippet) {
			this.snippet = snippet;
			return this;
		}

		/**
		 * Each call makes a new item, so one builder can make several items with the same point
		 * and text.
		 */
		public ManagedOverlayItem create() {
			return new ManagedOverlayItem(point, title, snippet);
		}
	}
}
