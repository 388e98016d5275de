/*
 * Sits between a ManagedOverlay and its listener. Touches go to onTouchEvent, which keeps
 * per-touch flags and feeds an Android GestureDetector whose callbacks call the listener. Map
 * changes go to onMapChanged, which posts mapChangedCheck. The touch path, the map path and
 * refreshMapPosition all end in scheduleSettleCheck, which restarts one delayed settleCheck.
 * settleCheck calls onScrollEnd only when the viewport snapshot from getMapPosition differs from
 * the last reported one. All checks run on the Handler of the thread that built the detector.
 */
package com.zaltador.agweather.map.layers;

import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.util.Arrays;

/**
 * Turns the touches that reach its overlay, and the changes of the map's viewport, into calls of
 * its OnMyOverlayGestureListener. Without a listener it does nothing and lets every touch pass.
 *
 * onScrollEnd is called once the viewport (centre, zoom and size) has stayed the same for
 * SETTLE_DELAY after any change: a drag, a pinch, a zoom or a move made in code. The viewport is
 * checked after each change the map reports and when a touch ends.
 */
public class ManagedOverlayGestureDetector {

	/**
	 * The listener of an overlay's touches and of the map's moves. Callbacks run on the UI thread.
	 */
	public interface OnMyOverlayGestureListener {

		/**
		 * A second tap soon after a first one at about the same place.
		 * @param item the top item under the tap, or null
		 */
		public boolean onDoubleTap(MotionEvent e, ManagedOverlay overlay, GeoPoint point,
				ManagedOverlayItem item);

		/**
		 * A finger went down.
		 * @return true to use the whole touch: it is then neither a tap nor a drag
		 */
		public boolean onDown();

		/**
		 * Fired once the press has been held long enough; onLongPressFinished follows when the
		 * finger lifts.
		 */
		public void onLongPress(MotionEvent e, ManagedOverlay overlay);

		/**
		 * The finger of a long press went up.
		 */
		public void onLongPressFinished(MotionEvent e, ManagedOverlay overlay, GeoPoint point,
				ManagedOverlayItem item);

		/**
		 * The map has settled after a change of its viewport, or after refreshMapPosition.
		 */
		public boolean onScrollEnd();

		/**
		 * One step of a drag, before the map pans by it.
		 */
		public boolean onScrolled(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY,
				ManagedOverlay overlay);

		/**
		 * A drag has started (once per touch).
		 */
		public boolean onScrolling();

		/**
		 * A tap that is not the first of a double tap.
		 * @param item the top item under the tap, or null
		 */
		public boolean onSingleTap(MotionEvent e, ManagedOverlay overlay, GeoPoint point,
				ManagedOverlayItem item);

		/**
		 * The zoom level of the map has changed.
		 */
		public boolean onZoom(ZoomEvent zoomEvent, ManagedOverlay overlay);
	}

	/** How long, in ms, the viewport must stay the same before onScrollEnd. */
	private static final long SETTLE_DELAY = 500;

	private ManagedOverlay overlay = null;

	private OnMyOverlayGestureListener listener = null;

	private GestureDetector gestureDetector = null;

	/**
	 * Bound to the looper of the thread that builds the detector; every check and callback it
	 * posts runs there.
	 */
	private Handler handler = new Handler();

	/** A finger is on the map. */
	private boolean isTouching = false;

	/** The listener used this touch at its onDown. */
	private boolean isTouchUsed = false;

	/**
	 * Set at a touch's first onScroll, so onScrolling fires once per touch; cleared at each
	 * ACTION_DOWN.
	 */
	private boolean isScrolling = false;

	/**
	 * Set by onLongPress so that the finger's lift reports onLongPressFinished.
	 */
	private boolean isLongPressing = false;

	/**
	 * The zoom level last reported; checkZoom fires onZoom when the map's level differs from it.
	 */
	private int lastZoomLevel = 0;

	/** The viewport last seen, and the one onScrollEnd was last called for. */
	private int[] seenPosition = null;

	/**
	 * Null makes the next settleCheck call onScrollEnd, as no snapshot equals null.
	 */
	private int[] settledPosition = null;

	/**
	 * Runs after each reported map change: a new snapshot restarts the settle timer, so a map that
	 * keeps moving keeps pushing onScrollEnd back; an unchanged one leaves any pending check
	 * alone.
	 */
	private final Runnable mapChangedCheck = new Runnable() {
		public void run() {
			checkZoom();
			int[] position = getMapPosition();
			if (!Arrays.equals(position, seenPosition)) {
				seenPosition = position;
				scheduleSettleCheck();
			}
		}
	};

	private final Runnable settleCheck = new Runnable() {
		public void run() {
			// Returns without rescheduling while a finger is down; the lift schedules a new check.
			if (listener == null || isTouching) {
				return;
			}
			checkZoom();
			int[] position = getMapPosition();
			// A drag from A to B: settledPosition is A and the snapshot B, so onScrollEnd fires
			// once and B becomes settled; a later check at B fires nothing.
			if (!Arrays.equals(position, settledPosition)) {
				seenPosition = position;
				settledPosition = position;
				listener.onScrollEnd();
			}
		}
	};

	ManagedOverlayGestureDetector(ManagedOverlay managedOverlay) {
		overlay = managedOverlay;
		// Seeded from the map so the first checkZoom does not report a zoom that has not happened.
		lastZoomLevel = overlay.getMapView().getZoomLevel();
		gestureDetector = new GestureDetector(overlay.getMapView().getContext(),
				new GestureDetector.SimpleOnGestureListener() {

					@Override
					public boolean onDown(MotionEvent e) {
						// The listener's own onDown has already been called by onTouchEvent, so
						// nothing is done here.
						return true;
					}

					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						// onSingleTapConfirmed comes only after the double-tap timeout, so a
						// second tap within that time goes to onDoubleTap instead.
						if (!isTouchUsed) {
							listener.onSingleTap(e, overlay, getPoint(e), getItem(e));
						}
						return true;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						if (!isTouchUsed) {
							listener.onDoubleTap(e, overlay, getPoint(e), getItem(e));
						}
						return true;
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
							float distanceY) {
						if (isTouchUsed) {
							return true;
						}
						if (!isScrolling) {
							isScrolling = true;
							listener.onScrolling();
						}
						// The listener's result goes nowhere, since onTouchEvent drops the
						// GestureDetector's return value; only isTouchUsed decides whether the map
						// pans.
						return listener.onScrolled(e1, e2, distanceX, distanceY, overlay);
					}

					@Override
					public void onLongPress(MotionEvent e) {
						if (!isTouchUsed) {
							isLongPressing = true;
							listener.onLongPress(e, overlay);
						}
					}
				});
	}

	/**
	 * A pending settleCheck also returns early once the listener is null.
	 */
	void setListener(OnMyOverlayGestureListener listener) {
		this.listener = listener;
	}

	/**
	 * Makes onScrollEnd come once the map has settled, even where it is now: for a move made in
	 * code, or when what the map shows must be loaded again.
	 */
	public void refreshMapPosition() {
		// With the settled snapshot cleared, the next check differs whatever the viewport is, so
		// onScrollEnd fires after SETTLE_DELAY unless a finger is down then.
		settledPosition = null;
		scheduleSettleCheck();
	}

	/**
	 * @return true when the listener used this touch at its onDown, so that the map must not
	 *         pan for it
	 */
	boolean onTouchEvent(MotionEvent event) {
		if (listener == null) {
			return false;
		}
		int action = event.getActionMasked();
		// The previous touch's flags are reset before the listener's onDown decides whether this
		// touch is used.
		if (action == MotionEvent.ACTION_DOWN) {
			isTouching = true;
			isScrolling = false;
			isLongPressing = false;
			isTouchUsed = listener.onDown();
		}

		// Fed even for used touches so the detector keeps its state; each callback checks
		// isTouchUsed itself.
		gestureDetector.onTouchEvent(event);

		// A cancel is handled like a lift, so a touch taken away still ends its long press and
		// schedules a settle check.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			isTouching = false;
			if (isLongPressing) {
				isLongPressing = false;
				listener.onLongPressFinished(event, overlay, getPoint(event), getItem(event));
			}
			// A drag always ends with onScrollEnd, as the listener empties the map on onScrolling
			if (isScrolling) {
				settledPosition = null;
			}
			// Scheduled after every touch, not only drags, because a settleCheck that ran while
			// the finger was down did nothing; after a plain tap on a still map it finds no
			// change.
			scheduleSettleCheck();
		}
		return isTouchUsed;
	}

	/**
	 * Called at each change of the map's viewport. The check is posted, so that the listener is
	 * not called from inside the map's own work.
	 */
	void onMapChanged() {
		if (listener != null) {
			// Removing before posting collapses a burst of changes into a single check.
			handler.removeCallbacks(mapChangedCheck);
			handler.post(mapChangedCheck);
		}
	}

	/**
	 * Called from both checks, so a zoom is reported before the onScrollEnd that follows it.
	 */
	private void checkZoom() {
		int zoomLevel = overlay.getMapView().getZoomLevel();
		if (zoomLevel != lastZoomLevel) {
			lastZoomLevel = zoomLevel;
			listener.onZoom(new ZoomEvent(), overlay);
		}
	}

	private void scheduleSettleCheck() {
		// Restarting rather than adding keeps at most one settleCheck pending: changes 200 ms
		// apart push it back each time, so it runs 500 ms after the last.
		handler.removeCallbacks(settleCheck);
		handler.postDelayed(settleCheck, SETTLE_DELAY);
	}

	/**
	 * Centre in microdegrees, zoom level, and view size in pixels; a resize alone counts as a
	 * viewport change.
	 */
	private int[] getMapPosition() {
		MapView mapView = overlay.getMapView();
		GeoPoint center = mapView.getMapCenter();
		return new int[] { center.getLatitudeE6(), center.getLongitudeE6(),
				mapView.getZoomLevel(), mapView.getWidth(), mapView.getHeight() };
	}

	private GeoPoint getPoint(MotionEvent e) {
		// Screen pixel to map point through the current projection; fractional pixels are
		// truncated.
		return overlay.getMapView().getProjection().fromPixels((int) e.getX(), (int) e.getY());
	}

	private ManagedOverlayItem getItem(MotionEvent e) {
		return overlay.getItemAt((int) e.getX(), (int) e.getY());
	}
}
