package com.zaltador.agweather.map.layers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.soldafen.library.AndroidLog;
import com.zaltador.agweather.R;
import com.zaltador.agweather.map.activity.SoldafenMapActivity;
import com.zaltador.agweather.utils.ConstantCodes;
import com.zaltador.agweather.utils.DateUtils;

/**
 * This class loads the animation with the given image set.
 * 
 * The frames will be played in the animation at a given interval 
 * till the task is cancelled. 
 * 
 */
public class AsyncTaskLoadAnimation extends AsyncTask<String, ManagedOverlayItem, Void>{

	/** Android class name for logging purposes */
	private static final String TAG = AsyncTaskLoadAnimation.class.getSimpleName();

	/** Context used to get information related to Activity **/
	private Context mContext = null;

	/** Geo Point used for lazy loading in animation mode **/
	private GeoPoint topLeft = null;

	/** Overlay used for lazy loading in animation mode **/
	private ManagedOverlay mOverlay = null;

	/** Image loader used for lazy loading in animation mode **/
	private ImageDownloader imageDownloader = null;	

	/** Used for lazy loading in animation mode **/
	private String[] layerNames = null;

	/** Used for lazy loading in animation mode **/
	private ManagedOverlayItem[] overlayItems = null;

	/** Used to pass the lazy loading status to the called class **/
	private LazyLoadListener lazyLoadListener = null;

	/** Time Stamp for an image **/
	private TextView txtAnimTimeStamp = null;

	/** Used for lazy loading in animation mode. This has the image(Path) names
	 * for which the animation must be build
	 * (radar, satellite images) **/
	private String[] strFrames = null;

	/** To load the user preferences **/
	private SharedPreferences mPreferencesForMapLayers = null;

	/** To check whether the animation is caching or not **/
	private boolean isCachingCompleted = false;

	/** The still frame built after cancellation, shown by onCancelled **/
	private ManagedOverlayItem[] stillFrame = null;

	/** To calculate to show the time between different frames **/
	long animIntervalTaken = 0;
	
	private String strUrl;
	
	/** batch information for the animation **/
	private String batch;
	
	/** interval information for the animation **/
	private String animInterval;
	
	private int xExtent;

	private int yExtent;

	private int zoomLevel;

	private double centerLat;

	private double centerLng;

	private double widthLng;

	private double heightLat;

	/**
	 * Constructor
	 * @param overlay - The layer over the map
	 * @param layerNames - Layers to be lazy loaded. Input will be an array 
	 * @param animInterval - Interval information for the animation 
	 * @param batch - Batch info for the animation 
	 */
	public AsyncTaskLoadAnimation(ManagedOverlay overlay, String[] layerNames, String animInterval, String batch) {
		this(overlay, layerNames, animInterval, batch, null,null);
	}

	/**
	 * Constructor
	 * @param overlay - The layer over the map
	 * @param layerNames - Layers to be lazy loaded. Input will be an array
	 * @param animInterval - Interval information for the animation 
	 * @param batch - Batch info for the animation 
	 * @param listener - Lazy listener object
	 * @param txtAnimTimeStamp - Time stamp to display the image's time stamp
	 */
	public AsyncTaskLoadAnimation(ManagedOverlay overlay, String[] layerNames, String animInterval, String batch, LazyLoadListener listener, TextView txtAnimTimeStamp) {
		this.mOverlay = overlay;
		// The overlay must not be null, because its map view supplies the context and the
		// viewport.
		this.mContext = mOverlay.getMapView().getContext();
		this.lazyLoadListener = listener;
		this.txtAnimTimeStamp = txtAnimTimeStamp;
		this.layerNames = layerNames;
		this.batch = batch;
		this.animInterval = animInterval;

		imageDownloader = new ImageDownloader(mContext);
		mPreferencesForMapLayers = mContext.getSharedPreferences("layer settings", Context.MODE_PRIVATE);
		
		// The viewport is captured once here, so every frame URL uses the same view even if the
		// map moves while the task runs.
		xExtent = mOverlay.getMapView().getWidth();
		yExtent = mOverlay.getMapView().getHeight();
		zoomLevel = mOverlay.getZoomlevel();
		// The map reports microdegrees. Example: 41500000 / 1E6 = 41.5.
		centerLat = mOverlay.getMapView().getMapCenter().getLatitudeE6() / 1E6;
		centerLng = mOverlay.getMapView().getMapCenter().getLongitudeE6() / 1E6;
		widthLng = mOverlay.getMapView().getLongitudeSpan() / 1E6;
		heightLat = mOverlay.getMapView().getLatitudeSpan() / 1E6;

		// Every overlay item is anchored at the map's top-left pixel, so each image covers the
		// visible map from that corner.
		topLeft = mOverlay.getManager().getMapView().getProjection().fromPixels(0, 0);
	}

	/**
	 * Loads the frame images for every layer and publishes them, repeating
	 * the frames until the task is cancelled.
	 */
	@Override
	protected Void doInBackground(String... strFramesArray) {

		AndroidLog.d(TAG, "doInBackground");
		this.strFrames = strFramesArray;

		if(layerNames != null) {

			/** First pass over all the frames. Precaching **/
			for (String strFrame : strFrames) {

				if(isCancelled())
					break;

				animIntervalTaken = System.currentTimeMillis();
				String strTimestamp  = DateUtils.getTimeForAnimation(strFrame);
				// A new array is made per frame because the published array is read later on the
				// UI thread. Reusing it would let the next frame overwrite items still being
				// shown.
				overlayItems = new ManagedOverlayItem[layerNames.length]; 

				for (int iLayerIndex = 0; iLayerIndex < layerNames.length && !isCancelled(); iLayerIndex++) {

					String strTitle = layerNames[iLayerIndex];

					strUrl = MapUtils.getInstance().getLayerUrl(strTitle, String.valueOf(centerLat), String.valueOf(centerLng), String.valueOf(widthLng), String.valueOf(heightLat), String.valueOf(xExtent), String.valueOf(yExtent), String.valueOf(zoomLevel));
					// The snippet carries the full image URL and is also the key passed to the
					// downloader.
					String strOverlaySnippet = strUrl + "&frame="+strFrame+"&batch="+batch+"&interval="+animInterval;

					overlayItems[iLayerIndex] = new ManagedOverlayItem.Builder(topLeft).title(strTitle).snippet(strOverlaySnippet).create();
					overlayItems[iLayerIndex].setStrTimeStamp(strTimestamp);

					try {
						Drawable drawable = imageDownloader.getDrawable(strOverlaySnippet);
						if(drawable!=null) overlayItems[iLayerIndex].setMarker(drawable);
					} catch (Exception e) {
						AndroidLog.printStackTrace(TAG, e);
					}
				}

				// Stops a frame whose layers were only partly built from being published.
				if(isCancelled())
					break;

				publishProgress(overlayItems);

				animIntervalTaken = System.currentTimeMillis() - animIntervalTaken;

				// Each first-pass frame lasts at least 400 ms. Example: a 150 ms download is
				// followed by a 250 ms sleep.
				if(animIntervalTaken < ConstantCodes.MAP_ANIM_INTERVAL_THRESHOLD) {
					try {
						//If needed, make it wait for time interval- 400.
						Thread.sleep(ConstantCodes.MAP_ANIM_INTERVAL_THRESHOLD-animIntervalTaken);
					} catch (InterruptedException e) {
						AndroidLog.printStackTrace(TAG, e);
					}
				}

			}

			// Set only after the first pass. The next published frame then tells the listener
			// through onProgressUpdate once, and the flag is reset.
			isCachingCompleted = true;
		}

		try {
			Thread.sleep(ConstantCodes.MAP_ANIM_REPEATATION_THRESHOLD);
		} catch (InterruptedException e) {
			AndroidLog.printStackTrace(TAG, e);
		}

		while (!isCancelled()) {

			for (String strFrame : strFrames) {

				if(isCancelled()) 
					break;

				String strTimestamp  = DateUtils.getTimeForAnimation(strFrame);
				overlayItems = new ManagedOverlayItem[layerNames.length]; 
				for (int iLayerIndex = 0; iLayerIndex < layerNames.length && !isCancelled(); iLayerIndex++) {

					String strTitle = layerNames[iLayerIndex];

					strUrl = MapUtils.getInstance().getLayerUrl(strTitle, String.valueOf(centerLat), String.valueOf(centerLng), String.valueOf(widthLng), String.valueOf(heightLat), String.valueOf(xExtent), String.valueOf(yExtent), String.valueOf(zoomLevel));
					String strOverlaySnippet = strUrl + "&frame="+strFrame+"&batch="+batch+"&interval="+animInterval;

					overlayItems[iLayerIndex] = new ManagedOverlayItem.Builder(topLeft).title(strTitle).snippet(strOverlaySnippet).create();
					overlayItems[iLayerIndex].setStrTimeStamp(strTimestamp);

					try {
						Drawable drawable = imageDownloader.getDrawable(strOverlaySnippet);
						if(drawable!=null) overlayItems[iLayerIndex].setMarker(drawable);
					} catch (Exception e) {
						AndroidLog.printStackTrace(TAG, e);
					}
				}

				publishProgress(overlayItems);

				try {
					//Wait 400 ms between frames.
					// This wait is fixed, so in the loop each frame takes 400 ms plus its download
					// time.
					Thread.sleep(ConstantCodes.MAP_ANIM_INTERVAL_THRESHOLD);
				} catch (InterruptedException e) {
					AndroidLog.printStackTrace(TAG, e);
				}
			}
			if(!isCancelled()) {
				try {
					//Pause before the frames are played again.
					Thread.sleep(ConstantCodes.MAP_ANIM_REPEATATION_THRESHOLD);
				} catch (InterruptedException e) {
					AndroidLog.printStackTrace(TAG, e);
				}
			}
		}

		// Runs after the loop, that is, after cancellation. The still frame is chosen only when
		// the activity's static flag says the animation is not playing.
		if(!SoldafenMapActivity.isAnimPlaying) {
			if(layerNames != null && layerNames.length > 0) {
				
				String strFrame = null;
				
				// Future radar stills show the earliest frame, while radar and satellite show the
				// latest. Any other first layer shows nothing.
				if(layerNames[0].equals(Layers.FUTURE_RADAR.toString())) {
					if(strFrames != null && strFrames.length > 0) {
						strFrame = strFrames[0];
					}
				} else if(layerNames[0].equals(Layers.RADAR.toString()) || layerNames[0].equals(Layers.SATELLITE.toString())) {
					if(strFrames != null && strFrames.length > 0) {
						strFrame = strFrames[strFrames.length -1];
					}
				}
				
				if(strFrame != null) {
					String strTimestamp  = DateUtils.getTimeForAnimation(strFrame);
					overlayItems = new ManagedOverlayItem[layerNames.length]; 
					// There is no cancellation check here, since the task is already cancelled and
					// the whole still frame must be built.
					for (int iLayerIndex = 0; iLayerIndex < layerNames.length; iLayerIndex++) {
						
						String strTitle = layerNames[iLayerIndex];

						strUrl = MapUtils.getInstance().getLayerUrl(strTitle, String.valueOf(centerLat), String.valueOf(centerLng), String.valueOf(widthLng), String.valueOf(heightLat), String.valueOf(xExtent), String.valueOf(yExtent), String.valueOf(zoomLevel));
						String strOverlaySnippet = strUrl + "&frame="+strFrame+"&batch="+batch+"&interval="+animInterval;

						overlayItems[iLayerIndex] = new ManagedOverlayItem.Builder(topLeft).title(strTitle).snippet(strOverlaySnippet).create();
						overlayItems[iLayerIndex].setStrTimeStamp(strTimestamp);

						try {
							Drawable drawable = imageDownloader.getDrawable(strOverlaySnippet);
							if(drawable!=null) overlayItems[iLayerIndex].setMarker(drawable);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					stillFrame = overlayItems;
				}
			}
		}
		return null;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		AndroidLog.d(TAG, "onCancelled");
		imageDownloader.clearCache();
		if(lazyLoadListener!=null)
			lazyLoadListener.onError(null);
		// Progress published after cancel is dropped, so the still frame is shown here; without
		// one, its success is told here.
		if(stillFrame != null)
			onProgressUpdate(stillFrame);
		else if(lazyLoadListener!=null && !SoldafenMapActivity.isAnimPlaying)
			lazyLoadListener.onSuccess();
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		AndroidLog.d(TAG, "onPostExecute");
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		AndroidLog.d(TAG, "onPreExecute");
		if(lazyLoadListener!=null)
			lazyLoadListener.onBegin();
	}
	
	@Override
	protected void onProgressUpdate(ManagedOverlayItem... imageItems) {
		super.onProgressUpdate(imageItems);
		
		if(isCachingCompleted) {
			if(lazyLoadListener!=null)
				lazyLoadListener.onProgressUpdate();
			isCachingCompleted = false;
		}
		
		if(imageItems != null) {
			
			for (int iItem = 0; iItem < imageItems.length; iItem++) {
				ManagedOverlayItem imageItem = imageItems[iItem];
				
				if(imageItem != null) {
				
					if(imageItem.getTitle().equals(Layers.RADAR.toString())) {
							
						// Once cancelled, only the still frame arrives. It is skipped for layers
						// the user has switched off; a missing preference counts as the map's
						// default, on for radar and off for the others.
						if(isCancelled()) {
							if(mPreferencesForMapLayers != null) {
								if(!mPreferencesForMapLayers.getBoolean(mContext.getString(R.string.key_radar_layer), true))
									continue;
							}
						}
						if(ManagedOverlay.PreviousOverlayItems.radar != null) {
							mOverlay.remove(ManagedOverlay.PreviousOverlayItems.radar, true);
						}
						ManagedOverlay.PreviousOverlayItems.radar = imageItem;
					} else if(imageItem.getTitle().equals(Layers.FUTURE_RADAR.toString())) {
						if(isCancelled()) {
							if(mPreferencesForMapLayers != null) {
								if(!mPreferencesForMapLayers.getBoolean(mContext.getString(R.string.key_future_radar_layer), false))
									continue;
							}
						}
						if(ManagedOverlay.PreviousOverlayItems.futureRadar != null) {
							mOverlay.remove(ManagedOverlay.PreviousOverlayItems.futureRadar, true);
						}
						ManagedOverlay.PreviousOverlayItems.futureRadar = imageItem;
					} else if(imageItem.getTitle().equals(Layers.SATELLITE.toString())) {
						if(isCancelled()) {
							if(mPreferencesForMapLayers != null) {
								if(!mPreferencesForMapLayers.getBoolean(mContext.getString(R.string.key_satellite_layer), false))
									continue;
							}
						}
						if(ManagedOverlay.PreviousOverlayItems.satellite != null) {
							mOverlay.remove(ManagedOverlay.PreviousOverlayItems.satellite, true);
						}
						ManagedOverlay.PreviousOverlayItems.satellite = imageItem;
					}
					
					mOverlay.add(imageItem);
					mOverlay.getManager().getMapView().invalidate();

					String strTimestamp = imageItem.getStrTimeStamp();

					// With several layers, the label ends up showing the last item's timestamp. An
					// item with no timestamp hides the label.
					if(txtAnimTimeStamp!=null) {
						if(strTimestamp != null) {
							txtAnimTimeStamp.setText(strTimestamp);
							txtAnimTimeStamp.setVisibility(View.VISIBLE);
						} else {
							txtAnimTimeStamp.setVisibility(View.GONE);
						}
					}
				}
			}
		}

		// Fires on every published update while the animation is not playing, not only once.
		if(!SoldafenMapActivity.isAnimPlaying) {
			if(lazyLoadListener!=null) {
				lazyLoadListener.onSuccess();
			}
		}
	}
}
