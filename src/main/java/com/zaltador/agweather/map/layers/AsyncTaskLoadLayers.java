/*
 * Downloads one map layer image per URL on a background thread and passes each one to the UI
 * thread as an overlay item, where it is placed on the map overlay. The URL list given to execute
 * and the layers list given to the constructor are walked in step by one shared index, so both
 * must be in the same order. Radar, future-radar and satellite items replace the last item of
 * their type, which is held in static slots of ManagedOverlay, and are dropped while an animation
 * plays; other layers are simply added. The listener gets onBegin before the work starts and
 * onSuccess after it ends or after a cancel.
 */
package com.zaltador.agweather.map.layers;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.soldafen.library.AndroidLog;
import com.soldafen.library.ServiceResponse;
import com.soldafen.library.TokenExpiredException;
import com.zaltador.agweather.AgweatherApplication;
import com.zaltador.agweather.R;
import com.zaltador.agweather.map.activity.SoldafenMapActivity;
import com.zaltador.agweather.utils.DateUtils;
import com.zaltador.agweather.utils.GeneralUtils;

import java.io.InputStream;
import java.util.LinkedList;

public class AsyncTaskLoadLayers extends AsyncTask<LinkedList<String>, ManagedOverlayItem, Void> {

	private static final String TAG = "AsyncTaskLoadLayers";

	private GeoPoint topLeft = null;

	private LinkedList<Layers> layers;

	private LazyLoadListener lazyLoadListener = null;

	private ManagedOverlay mOverlay = null;

	/**
	 * Index into layers for the URL being handled. It starts at -1 so the first increment selects
	 * element 0. It is never reset, so the task relies on running only once, which AsyncTask
	 * already enforces.
	 */
	private int counter = -1;

	private ImageDownloader imageDownloader = null;

	private Context mContext = null;

	private TextView txtAnimTimeStamp = null;

	private String strAnimTimeStamp = null;

	private MapUtils mapUtils = null;

	private Toast toast = null;

	public AsyncTaskLoadLayers(final Context context, ManagedOverlay overlay,
			GeoPoint topLeft, LinkedList<Layers> layers,
			LazyLoadListener lazyLoadListener, TextView textView) {
		mContext = context;
		this.topLeft = topLeft;
		this.layers = layers;
		mOverlay = overlay;
		imageDownloader = new ImageDownloader(mContext);
		this.lazyLoadListener = lazyLoadListener;
		txtAnimTimeStamp = textView;
		mapUtils = MapUtils.getInstance();
		toast = Toast.makeText(mContext,
				mContext.getString(R.string.network_error_msg),
				Toast.LENGTH_SHORT);
	}

	protected void onCancelled() {
		super.onCancelled();
		if (lazyLoadListener != null) {
			lazyLoadListener.onError(null);
			// onPostExecute does not run after cancellation, so success is reported here instead.
			lazyLoadListener.onSuccess();
		}
	}

	protected Void doInBackground(LinkedList<String>... params) {
		LinkedList<String> listUrls = params[0];
		Drawable layerDrawable = null;
		ServiceResponse response = null;
		MapLayerAPIRequest request = null;
		for (final String url : listUrls) {
			if (isCancelled())
				break;

			// The index is incremented before the skip check below, so skipped URLs still advance
			// it and URLs stay aligned with layers. A URL list longer than layers makes layers.get
			// throw IndexOutOfBoundsException.
			counter++;
			String strLayers = layers.get(counter).toString();

			// Skip radar and satellite layers while an animation is playing
			if ((strLayers.equals(Layers.RADAR.toString())
					|| strLayers.equals(Layers.FUTURE_RADAR.toString()) || strLayers
					.equals(Layers.SATELLITE.toString()))
					&& SoldafenMapActivity.isAnimPlaying == true) {
				continue;
			}

			GeneralUtils.isOnline();

			// Each item is anchored at the screen's top-left point and titled with the layer's
			// service name, which onProgressUpdate matches on.
			ManagedOverlayItem item = new ManagedOverlayItem.Builder(topLeft)
					.title(strLayers).create();

			layerDrawable = null;
			request = new MapLayerAPIRequest(url);
			response = null;
			// A failed request, including an expired token, is only logged: response stays null
			// and the item is still published, just without a marker.
			try {
				response = request.executeRequest("Token",
						((AgweatherApplication) AgweatherApplication
								.getAppContext()).getToken());
			} catch (TokenExpiredException e) {
				AndroidLog.printStackTrace(TAG, e);
			} catch (Exception e) {
				AndroidLog.printStackTrace(TAG, e);
			}

			// The item's timestamp comes from the request's header value, converted into the form
			// used for the animation label.
			String extractedTimeStamp = mapUtils.getTimeStamp(request
					.getHeaderValue());
			item.setStrTimeStamp(DateUtils.getTimeForAnimation(extractedTimeStamp));

			if (response != null) {
				layerDrawable = imageDownloader.getDrawable((InputStream) response
						.getData());
			}

			if (layerDrawable != null) {
				// Opacity is set here per URL from MapUtils, because getDrawable(InputStream)
				// applies none.
				layerDrawable.setAlpha(mapUtils.getAlpha(url));
				item.setMarker(layerDrawable);
			}

			// The item is delivered to onProgressUpdate on the UI thread, and the overlay and
			// views are touched only there.
			publishProgress(item);
		}

		return null;
	}

	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (lazyLoadListener != null)
			lazyLoadListener.onSuccess();
	}

	protected void onPreExecute() {
		super.onPreExecute();
		if (lazyLoadListener != null)
			lazyLoadListener.onBegin();
	}

	@Override
	protected void onProgressUpdate(ManagedOverlayItem... updates) {

		super.onProgressUpdate(updates);

		final ManagedOverlayItem item = updates[0];

		if (item != null && !isCancelled()) {
			strAnimTimeStamp = item.getStrTimeStamp();

			// For Radar, Future-radar and Satellite layers
			if (item.getTitle().equals(Layers.RADAR.toString())
					|| item.getTitle().equals(Layers.FUTURE_RADAR.toString())
					|| item.getTitle().equals(Layers.SATELLITE.toString())) {

				// While an animation plays, these layers are discarded here as well, which covers
				// an animation that started after the download.
				if (SoldafenMapActivity.isAnimPlaying == false) {

					if (item.getTitle().equals(Layers.RADAR.toString())) {
						// The previous item of the same type is removed first, so this code leaves
						// at most one radar, one future-radar and one satellite item on the
						// overlay. The static slot then remembers the new item for the next load.
						if (ManagedOverlay.PreviousOverlayItems.radar != null) {
							mOverlay.remove(
									ManagedOverlay.PreviousOverlayItems.radar,
									true);
						}
						ManagedOverlay.PreviousOverlayItems.radar = item;
					} else if (item.getTitle().equals(
							Layers.FUTURE_RADAR.toString())) {
						if (ManagedOverlay.PreviousOverlayItems.futureRadar != null) {
							mOverlay.remove(
									ManagedOverlay.PreviousOverlayItems.futureRadar,
									true);
						}
						ManagedOverlay.PreviousOverlayItems.futureRadar = item;
					} else if (item.getTitle().equals(
							Layers.SATELLITE.toString())) {
						if (ManagedOverlay.PreviousOverlayItems.satellite != null) {
							mOverlay.remove(
									ManagedOverlay.PreviousOverlayItems.satellite,
									true);
						}
						ManagedOverlay.PreviousOverlayItems.satellite = item;
					}

					mOverlay.add(item);
					// Invalidating the map view makes it redraw with the new item.
					mOverlay.getManager().getMapView().invalidate();

					// Set time stamp for Radar, Future Radar and Satellite
					// layers
					if (txtAnimTimeStamp != null) {
						// A null timestamp hides the bar. Reaching the bar through mContext needs
						// that context to be an Activity whenever a TextView was passed in.
						if (strAnimTimeStamp != null) {
							txtAnimTimeStamp.setText(strAnimTimeStamp);
							((Activity) mContext)
									.findViewById(R.id.layoutTimeStamp)
									.setVisibility(View.VISIBLE);
						} else {
							((Activity) mContext)
									.findViewById(R.id.layoutTimeStamp)
									.setVisibility(View.GONE);
						}
					}
				}
			} else {
				// Other layers are added without removing items from earlier loads.
				mOverlay.add(item);
				mOverlay.getManager().getMapView().invalidate();
			}

			// Set time stamp for Precipitation layer
			if (item.getTitle().equals(Layers.PRECIPITATION.toString())
					&& txtAnimTimeStamp != null) {
				// Precipitation also shows its timestamp, with the same show-or-hide rule as the
				// radar-type layers.
				if (strAnimTimeStamp != null) {
					txtAnimTimeStamp.setText(strAnimTimeStamp);
					((Activity) mContext).findViewById(R.id.layoutTimeStamp)
							.setVisibility(View.VISIBLE);
				} else {
					((Activity) mContext).findViewById(R.id.layoutTimeStamp)
							.setVisibility(View.GONE);
				}
			}
		}
	}

}
