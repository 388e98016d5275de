/*
 * Stand-in for com.google.android.maps.MapView of the Google Maps add-on for Android (Maps API v1).
 * A renderer stand-in: the map is a plain background with no tiles, but centre, spans, zoom levels
 * and projection follow the add-on's Web-Mercator map of 256-pixel tiles, its overlays are drawn
 * and get the touches, and a drag pans, a pinch and the built-in zoom buttons zoom. No API key is
 * asked for. The zoom buttons' own window is never shown: under Robolectric, the app's host, the
 * ZoomButtonsController is a shadow without one, whose simulateZoomInButtonClick and
 * simulateZoomOutButtonClick press the buttons.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.widget.ZoomButtonsController;

import java.util.ArrayList;
import java.util.List;

/**
 * A map in Web-Mercator projection: at zoom level z the world is a square of 256 * 2^z pixels.
 * The centre is kept as a fraction of that square, so that it does not depend on the zoom.
 */
public class MapView extends ViewGroup {

	private static final int TILE_SIZE = 256;

	private static final int MIN_ZOOM_LEVEL = 1;

	private static final int MAX_ZOOM_LEVEL = 21;

	/** The latitude at which the Web-Mercator square ends. */
	private static final double MAX_LATITUDE = 85.05112878;

	private static final int BACKGROUND_COLOR = 0xFFE8E4DC;

	/** Centre of the view as a fraction of the world square, from the west and from the north. */
	private double centerX = 0.5;

	private double centerY = 0.5;

	private int zoomLevel = MIN_ZOOM_LEVEL;

	/** Spans asked for before the view had a size: applied once it has one. */
	private int[] pendingSpan = null;

	private MapController mapController = null;

	private List<Overlay> overlays = new ArrayList<Overlay>();

	private ZoomButtonsController zoomButtonsController = null;

	private boolean builtInZoomControls = false;

	private GestureDetector panDetector = null;

	private ScaleGestureDetector pinchDetector = null;

	/** Product of the scale factors of the pinch in progress. */
	private float pinchScale = 1f;

	private final Projection projection = new Projection() {

		public GeoPoint fromPixels(int x, int y) {
			double size = worldSize(zoomLevel);
			double worldX = centerX + (x - getWidth() / 2.0) / size;
			double worldY = centerY + (y - getHeight() / 2.0) / size;
			return toGeoPoint(worldX - Math.floor(worldX), clamp(worldY));
		}

		public Point toPixels(GeoPoint in, Point out) {
			double size = worldSize(zoomLevel);
			double dx = toWorldX(in.getLongitudeE6() / 1E6) - centerX;
			// The copy of the world nearest to the centre
			dx -= Math.rint(dx);
			double dy = toWorldY(in.getLatitudeE6() / 1E6) - centerY;
			if (out == null) {
				out = new Point();
			}
			out.set((int) Math.round(dx * size + getWidth() / 2.0),
					(int) Math.round(dy * size + getHeight() / 2.0));
			return out;
		}
	};

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		mapController = new MapController(this);

		zoomButtonsController = new ZoomButtonsController(this);
		zoomButtonsController.setOnZoomListener(new ZoomButtonsController.OnZoomListener() {

			public void onVisibilityChanged(boolean visible) {
			}

			public void onZoom(boolean zoomIn) {
				if (!builtInZoomControls) {
					return;
				}
				if (zoomIn) {
					mapController.zoomIn();
				} else {
					mapController.zoomOut();
				}
			}
		});

		// A drag pans, but a fling does not keep the map moving as it does in the add-on.
		panDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				double size = worldSize(zoomLevel);
				double worldX = centerX + distanceX / size;
				centerX = worldX - Math.floor(worldX);
				centerY = clamp(centerY + distanceY / size);
				onViewportChanged();
				return true;
			}
		});

		pinchDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {

			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				pinchScale = 1f;
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				pinchScale *= detector.getScaleFactor();
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
				// Zoom levels are whole: a pinch that doubles the distance zooms in by one level
				setZoomLevel(zoomLevel + (int) Math.round(Math.log(pinchScale) / Math.log(2)));
			}
		});
		// A double tap belongs to the overlays, so it does not start a one-finger zoom
		pinchDetector.setQuickScaleEnabled(false);
	}

	/**
	 * @param on whether the zoom buttons of getZoomButtonsController zoom the map
	 */
	public void setBuiltInZoomControls(boolean on) {
		builtInZoomControls = on;
	}

	public ZoomButtonsController getZoomButtonsController() {
		return zoomButtonsController;
	}

	public MapController getController() {
		return mapController;
	}

	/**
	 * @return the overlays, drawn in this order over the map
	 */
	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	public int getMaxZoomLevel() {
		return MAX_ZOOM_LEVEL;
	}

	public GeoPoint getMapCenter() {
		return toGeoPoint(centerX, centerY);
	}

	/**
	 * @return the latitude span of the view, in microdegrees
	 */
	public int getLatitudeSpan() {
		return latitudeSpan(zoomLevel);
	}

	/**
	 * @return the longitude span of the view, in microdegrees
	 */
	public int getLongitudeSpan() {
		return longitudeSpan(zoomLevel);
	}

	void setCenter(GeoPoint point) {
		centerX = toWorldX(point.getLongitudeE6() / 1E6);
		centerY = toWorldY(point.getLatitudeE6() / 1E6);
		onViewportChanged();
	}

	int setZoomLevel(int zoom) {
		zoomLevel = Math.max(MIN_ZOOM_LEVEL, Math.min(MAX_ZOOM_LEVEL, zoom));
		onViewportChanged();
		return zoomLevel;
	}

	void zoomToSpan(int latSpanE6, int lonSpanE6) {
		if (getWidth() == 0 || getHeight() == 0) {
			pendingSpan = new int[] { latSpanE6, lonSpanE6 };
			return;
		}
		int zoom = MAX_ZOOM_LEVEL;
		while (zoom > MIN_ZOOM_LEVEL
				&& (latitudeSpan(zoom) < latSpanE6 || longitudeSpan(zoom) < lonSpanE6)) {
			zoom--;
		}
		setZoomLevel(zoom);
	}

	/**
	 * Redraws the map and tells the overlays that what it shows has changed.
	 */
	private void onViewportChanged() {
		invalidate();
		for (Overlay overlay : overlays) {
			overlay.onMapChanged(this);
		}
	}

	private int latitudeSpan(int zoom) {
		double half = getHeight() / 2.0 / worldSize(zoom);
		return (int) Math.round((toLatitude(clamp(centerY - half)) - toLatitude(clamp(centerY + half))) * 1E6);
	}

	private int longitudeSpan(int zoom) {
		return (int) Math.round(Math.min(360, getWidth() * 360 / worldSize(zoom)) * 1E6);
	}

	private static double worldSize(int zoom) {
		return (double) TILE_SIZE * (1 << zoom);
	}

	private static double clamp(double worldY) {
		return Math.max(0, Math.min(1, worldY));
	}

	private static double toWorldX(double longitude) {
		return (longitude + 180) / 360;
	}

	private static double toWorldY(double latitude) {
		double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	private static double toLatitude(double worldY) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY))));
	}

	private static GeoPoint toGeoPoint(double worldX, double worldY) {
		return new GeoPoint((int) Math.round(toLatitude(worldY) * 1E6),
				(int) Math.round((worldX * 360 - 180) * 1E6));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (pendingSpan != null && w > 0 && h > 0) {
			int[] span = pendingSpan;
			pendingSpan = null;
			zoomToSpan(span[0], span[1]);
		}
		onViewportChanged();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The map holds no child views
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(BACKGROUND_COLOR);
		for (Overlay overlay : overlays) {
			// Only the non-shadow pass is drawn; the add-on calls draw twice per overlay, first
			// with shadow true, then with shadow false.
			overlay.draw(canvas, this, false);
		}
	}

	/**
	 * Offers the touch to the overlays from the top one down; when none uses it, a drag pans the
	 * map and a pinch zooms it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).onTouchEvent(event, this)) {
				return true;
			}
		}
		pinchDetector.onTouchEvent(event);
		panDetector.onTouchEvent(event);
		return true;
	}
}
