/*
 * Runs the weather map screen: it centers a map on a searched, saved, alert or device location,
 * draws the weather layers switched on in a preferences file, and plays a frame animation of the
 * animated layers. Location lookups run as geocoding tasks whose results come back to mHandler
 * under a what code, which moves the map, stores the chosen place on the application object and
 * fills the search box. Layer images and animation frames load in async tasks whose
 * LazyLoadListener callbacks drive the loading panel and play button. The static flags
 * isAnimPlaying and isLayersLoading let gestures, searches and onPause cancel that work. A single
 * tap fetches current conditions and severe bulletins for the tapped point and shows them in the
 * WXToolTipView popup. onCreate must run first, since it builds the views, lists and overlay the
 * other methods use.
 */
package com.zaltador.agweather.map.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.soldafen.library.APIRequest;
import com.soldafen.library.APIRequest.RequestMethod;
import com.soldafen.library.AndroidLog;
import com.soldafen.library.ServiceResponse;
import com.soldafen.library.ServiceResponse.ResponseExceptionType;
import com.zaltador.agweather.AgweatherApplication;
import com.zaltador.agweather.R;
import com.zaltador.agweather.asynctasks.ServiceAsyncTask;
import com.zaltador.agweather.listener.AsyncTaskCompleteListener;
import com.zaltador.agweather.location.AsyncGeocode;
import com.zaltador.agweather.location.AsyncReverseGeocode;
import com.zaltador.agweather.location.MyAddress;
import com.zaltador.agweather.location.SoldafenLocationFinder;
import com.zaltador.agweather.location.SoldafenLocationFinder.LocationResultListener;
import com.zaltador.agweather.location.activity.LocationsListActivity;
import com.zaltador.agweather.location.roaming.LocationUtility;
import com.zaltador.agweather.map.bean.CurrentWeatherCondition;
import com.zaltador.agweather.map.layers.AsyncTaskLoadAnimation;
import com.zaltador.agweather.map.layers.AsyncTaskLoadLayers;
import com.zaltador.agweather.map.layers.Layers;
import com.zaltador.agweather.map.layers.LazyLoadListener;
import com.zaltador.agweather.map.layers.ManagedOverlay;
import com.zaltador.agweather.map.layers.ManagedOverlayGestureDetector;
import com.zaltador.agweather.map.layers.ManagedOverlayGestureDetector.OnMyOverlayGestureListener;
import com.zaltador.agweather.map.layers.ManagedOverlayItem;
import com.zaltador.agweather.map.layers.MapUtils;
import com.zaltador.agweather.map.layers.OverlayManager;
import com.zaltador.agweather.map.layers.ZoomEvent;
import com.zaltador.agweather.map.settings.LayerSettingsActivity;
import com.zaltador.agweather.map.settings.LayerSettingsProActivity;
import com.zaltador.agweather.nwsbulletin.activity.NWSBulletinDetailActivity;
import com.zaltador.agweather.nwsbulletin.adapter.NWSBulletinAdapter;
import com.zaltador.agweather.nwsbulletin.bean.NWSBulletin;
import com.zaltador.agweather.utils.ConstantCodes;
import com.zaltador.agweather.utils.DateUtils;
import com.zaltador.agweather.utils.GeneralUtils;
import com.zaltador.agweather.utils.LocationUtils;
import com.zaltador.agweather.utils.Prefs;
import com.zaltador.agweather.utils.ServiceCallHelper;
import com.zaltador.agweather.utils.WeatherConditions;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoldafenMapActivity extends MapActivity {
	// Variables for MapActivity
	private static final String CALLBACK_METHOD_XW_CONDITIONS = "currentWeatherConditionsCallbackMethod";
	/**
	 * The three callback names are handed to ServiceAsyncTask in the same order as the requests,
	 * and each completion listener compares the returned name against the ones it checks for to
	 * decide which response it is handling; names it does not check for are ignored.
	 */
	public static final String CALLBACK_METHOD_ANIMATION = "animationCallbackMethod";
	private static final String CALLBACK_METHOD_NWS_BULLETIN = "nwsBulletinCallbackMethod";

	/**
	 * Reuses the mapscreen layout resource id as the request code for the saved-locations screen;
	 * onActivityResult acts only when the returned code equals this value.
	 */
	public static final int REQUEST_CODE_LOCATIONS = com.zaltador.agweather.R.layout.mapscreen;

	private static final String TAG = "SoldafenMapActivity";
	/**
	 * Static and volatile, so the value is shared by every instance of this activity and reads see
	 * the latest write from any thread; gestures, searches and onPause check it before cancelling
	 * animation tasks.
	 */
	public static volatile boolean isAnimPlaying = false;
	/**
	 * Set true when a layer load begins and set false only on success; callers check it to decide
	 * whether stopLayerLoading is needed.
	 */
	public static volatile boolean isLayersLoading = false;
	private AgweatherApplication myApp = null;
	private MapView mapView = null;
	private MapController mapController = null;
	private Toast toast = null;
	private OverlayManager overlayManager = null;
	private EditText etxtSearchLocation = null;
	private ImageButton btnAutoLocate = null;
	private ImageButton btnBookmarkLocation = null;
	private ImageButton btnBrandLogo = null;
	private ImageButton btnMapLayers = null;
	private ImageButton btnPlayAnimation = null;
	private TextView txtAnimTimeStamp = null;
	private TextView txtActiveLayers = null;
	private ProgressBar progressBarPlayAnim = null;

	private SoldafenLocationFinder mLocationFinder = null;
	/**
	 * Holds this activity itself, used as the Context for preference key lookups, the toast and
	 * the location finder.
	 */
	private Context mContext = this;

	private ManagedOverlayGestureDetector gs = null;
	private WXToolTipView mapToolTipView = null;
	/**
	 * Argument values for togglePlayAnimButton and loadingAnimation: START (true) shows the
	 * spinner or loading panel, STOP (false) hides it.
	 */
	private final boolean START = true;
	private final boolean STOP = false;

	/**
	 * Both flags are recomputed from the layer preferences by getActiveLayerNames: the first says
	 * whether radar, future radar or satellite is on, the second whether the timestamp row should
	 * show.
	 */
	private boolean isAnyAnimatedLayerOn = false;
	private boolean isTimeStamp = false;
	private LocationUtils locationUtils = null;
	private AsyncTaskLoadAnimation asyncTaskLoadAnimation = null;
	/**
	 * Every animation task started by invokeAnimation is appended here so stopAnimation can cancel
	 * it; startAnimation empties the list after cancelling.
	 */
	private LinkedList<AsyncTaskLoadAnimation> asyncTasksForLayerAnim = null;
	/**
	 * Overlay that layer images and animation frames are drawn on; created in
	 * createOverlayWithLazyLoading and cleared before each reload or relocation.
	 */
	private ManagedOverlay managedOverlay = null;
	/**
	 * Pushpin overlay for the device location, created on first use by createOverlayMyLocation;
	 * onResume checks it for null to decide whether to place an initial pin.
	 */
	private ManagedOverlay mOverlayMyLocation = null;
	private SharedPreferences mPreferencesForMapLayers = null;
	private ListView lstNWSBulletin = null;
	private NWSBulletinAdapter adapterNWSBulletin = null;
	private ArrayList<NWSBulletin> arrNWSBulletins = null;

	private SharedPreferences mPreferencesForSettings = null;

	/**
	 * True unless the activity has just launched one of its own child screens; onResume
	 * re-resolves the location only while it is true, and otherwise just sets it back to true.
	 */
	private boolean isFromHome = true;
	private String appVersion = null;
	private MapUtils mapUtils = null;
	/**
	 * Latest layer-loading task; stopLayerLoading cancels it when it is still pending or running.
	 */
	AsyncTaskLoadLayers asyncTaskLoadLayer = null;
	/**
	 * urlList and layerList are filled in step by invokeLayerLoading, so the URL at each index
	 * belongs to the layer at the same index.
	 */
	LinkedList<String> urlList = null;
	LinkedList<Layers> layerList = null;
	/**
	 * Place name shown in the tooltip; reset to "-" on each tap and replaced when the
	 * REVERSE_GEOCODE result arrives.
	 */
	private String locationName = "-";
	// vars for map condition alerts
	private String alertLat = null;
	/**
	 * Set from launch extras when the map is opened for an alert; the handler clears them once the
	 * map has moved to any new location, so a later onResume does not jump back to the alert.
	 */
	private String alertLon = null;
	private String alertLocName = null;

	/**
	 * Layer names from launch extras, each applied through setLayer after resetAllLayer has turned
	 * every layer flag off.
	 */
	private String layer1 = null;
	private String layer2 = null;

	/**********************************************
	 * initialize current location
	 */
	private LocationListener currentLocationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			// Only the pin moves here; the map is not re-centered and no reverse geocode runs.
			// runOnUiThread makes the overlay change happen on the UI thread whichever thread
			// delivered the fix.
			if (location != null) {
				final GeoPoint point = getPoint(location.getLatitude(),
						location.getLongitude());

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						createOverlayMyLocation(point, "");
					}
				});
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Both the IME search action and the Enter key start a search; clearing locListName
			// makes the GEOCODE result show the geocoded address rather than a saved location's
			// name. Any other action returns false so default handling runs.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				if (etxtSearchLocation.getText().toString() != null) {
					locListName = null;
					invokeSearchByName(etxtSearchLocation.getText().toString());
					return true;
				}

			} else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				if (etxtSearchLocation.getText().toString() != null) {
					locListName = null;
					invokeSearchByName(etxtSearchLocation.getText().toString());
					return true;
				}
			}
			return false;
		}
	};

	private OnClickListener onButtonClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == btnAutoLocate) {
				// close keyboard when pressing auto-locate
				GeneralUtils.hideSoftKeyboard(etxtSearchLocation);

				// The result arrives in locationResultListener, which reverse-geocodes it under
				// the AUTO_LOCATE_ID code.
				mLocationFinder.getLocation(locationResultListener);

			} else if (v == btnMapLayers || v == txtActiveLayers) {
				Intent intent = null;
				// A null version or the standard version opens the basic layer settings; any other
				// version opens the pro settings screen.
				if(appVersion != null){
				 if (appVersion.equals(getString(R.string.standardVersion))) {
						intent = new Intent(SoldafenMapActivity.this,
								LayerSettingsActivity.class);
					} else {
						intent = new Intent(SoldafenMapActivity.this,
								LayerSettingsProActivity.class);
					}
				}
				else{
					intent = new Intent(SoldafenMapActivity.this,
							LayerSettingsActivity.class);
				}

				startActivity(intent);
				// Marks that a child screen is open, so the next onResume keeps the current map
				// position.
				isFromHome = false;
				
			} else if (v == btnPlayAnimation) {
				
				// close keyboard when pressing Play Animation
				GeneralUtils.hideSoftKeyboard(etxtSearchLocation);
				
				handleAnimation();

			} else if (v == btnBookmarkLocation) {
				
				// close keyboard when pressing Bookmark
				GeneralUtils.hideSoftKeyboard(etxtSearchLocation);
				
				Intent intent = new Intent(SoldafenMapActivity.this,
						LocationsListActivity.class);
				// The chosen location comes back through onActivityResult under
				// REQUEST_CODE_LOCATIONS.
				startActivityForResult(intent, REQUEST_CODE_LOCATIONS);
				isFromHome = false;

			} else if (v == btnBrandLogo) {
				GeneralUtils.goToHome(SoldafenMapActivity.this);

			}
		}
	};

	/**
	 * Receives progress from AsyncTaskLoadAnimation. The loading panel it toggles is the same one
	 * layer loading uses; it is shown on begin and hidden at the first progress update.
	 */
	private LazyLoadListener lazyLoadListenerAnimation = new LazyLoadListener() {

		@Override
		public void onBegin() {
			isAnimPlaying = true;
			btnPlayAnimation.setImageResource(R.drawable.btn_animation_stop);
			// STOP keeps the play button visible, now with the stop icon, and hides the spinner
			// that startAnimation showed, so the button can be pressed to stop playback while
			// frames load.
			togglePlayAnimButton(STOP);
			txtAnimTimeStamp.setText(R.string.loading);
			loadingAnimation(START);
		}

		@Override
		public void onError(Exception e) {

			// The panel is hidden only if some task in the list has been cancelled; an error from
			// a task that is still live leaves the panel as it is.
			for (AsyncTaskLoadAnimation task : asyncTasksForLayerAnim) {
				if (task != null) {
					if (task.isCancelled()) {
						loadingAnimation(STOP);
					}
				}
			}
		}

		@Override
		public void onProgressUpdate() {

			loadingAnimation(STOP);
		}

		@Override
		public void onSuccess() {
			// Only the icon and button are reset; isAnimPlaying stays true, so a later scroll end
			// still restarts the animation.
			btnPlayAnimation.setImageResource(R.drawable.btn_play_anim);
			togglePlayAnimButton(STOP);
		}
	};

	/**
	 * Installed on the layer overlay in createOverlayWithLazyLoading. Because the animation shares
	 * the loading panel, success and error hide it only while no animation is playing.
	 */
	private LazyLoadListener lazyLoadListenerForLayers = new LazyLoadListener() {

		@Override
		public void onBegin() {
			isLayersLoading = true;
			loadingAnimation(START);
		}

		@Override
		public void onError(Exception e) {
			if (!isAnimPlaying)
				loadingAnimation(STOP);
		}

		@Override
		public void onProgressUpdate() {
		}

		@Override
		public void onSuccess() {
			isLayersLoading = false;
			if (!isAnimPlaying)
				loadingAnimation(STOP);
		}
	};

	/**
	 * Created while the activity is being constructed, so runnables posted to it run on the main
	 * thread's looper.
	 */
	Handler handler = new Handler();

	/**
	 * Builds one timeline request from the animated-layer preferences. Radar with satellite
	 * requests both; otherwise radar, then satellite, then future radar is taken, so future radar
	 * is requested only when the other two are off. Radar counts as on when its key has never been
	 * written.
	 */
	Runnable runnableAnimation = new Runnable() {
		@Override
		public void run() {
			APIRequest apiRequest = null;
			APIRequest[] apiRequests = new APIRequest[1];
			String[] callbackMethods = new String[apiRequests.length];
			callbackMethods[0] = CALLBACK_METHOD_ANIMATION;

			boolean isRadar = mPreferencesForMapLayers.getBoolean(
					getString(R.string.key_radar_layer), true);
			boolean isSatellite = mPreferencesForMapLayers.getBoolean(
					getString(R.string.key_satellite_layer), false);
			boolean isFutureRadar = mPreferencesForMapLayers.getBoolean(
					getString(R.string.key_future_radar_layer), false);

			if (isRadar && isSatellite) {
				apiRequest = getLayerAnimTimelineRequest(Layers.SATELLITE,
						Layers.RADAR);

			} else if (isRadar) {
				apiRequest = getLayerAnimTimelineRequest(Layers.RADAR);
			} else if (isSatellite) {
				apiRequest = getLayerAnimTimelineRequest(Layers.SATELLITE);
			} else if(isFutureRadar) {
				apiRequest = getLayerAnimTimelineRequest(Layers.FUTURE_RADAR);
			}

			// The response is delivered to animationCallback under CALLBACK_METHOD_ANIMATION,
			// which passes the body to invokeAnimation.
			ServiceAsyncTask serviceAsyncTask = new ServiceAsyncTask(
					SoldafenMapActivity.this, callbackMethods,
					RequestMethod.GET);

			ServiceCallHelper serviceCallHelper = new ServiceCallHelper(
					SoldafenMapActivity.this, animationCallback);

			apiRequests[0] = apiRequest;
			apiRequests[0].setCallbackMethod(CALLBACK_METHOD_ANIMATION);

			serviceCallHelper.callServiceAsyncTask(serviceAsyncTask,
					apiRequests, SoldafenMapActivity.this);
		}
	};

	/**
	 * Handle search and geocoding results
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			String address = "";
			GeoPoint point = null;
			MyAddress aMyAddress = null;

			switch (msg.what) {

			// The what codes match the ones passed to AsyncGeocode and AsyncReverseGeocode: GEOCODE
			// for a name search, AUTO_LOCATE_ID for the device location, REVERSE_GEOCODE for the
			// tooltip, ALERTS_LOCATE for an alert location.
			case ConstantCodes.GEOCODE:// geocode done for search by name

				// Search result: hides the tooltip, cancels animation and layer loading, centers
				// the map and zooms to the latitude and longitude span the geocoder returned for
				// the address.
				aMyAddress = (MyAddress) msg.obj;

				if (aMyAddress != null) {
					address = LocationUtils.getAddressString(aMyAddress);
					point = getPoint(aMyAddress.getLatitude(),
							aMyAddress.getLongitude());

					if (point != null) {

						if (mapToolTipView != null && mapToolTipView.isVisible) {
							mapToolTipView.hide();
						}

						if (isAnimPlaying) {
							stopAnimation();
						}

						if (isLayersLoading) {
							stopLayerLoading();
						}

						managedOverlay.removeAll();

						mapController.animateTo(point);

						mapController.zoomToSpan(aMyAddress.getLatitudeSpanE6(),
								aMyAddress.getLongitudeSpanE6());

						LocationUtils locationUtils = new LocationUtils();
						locationUtils.setAddress(address);
						// A name picked from saved locations wins over the geocoded address as the
						// stored location name; typed searches clear locListName first, so the
						// address is used.
						if (locListName == null) {
							locationUtils.setLocationName(address);
						} else {
							locationUtils.setLocationName(locListName);
						}
						locationUtils.setLatitude(Double
								.toString(aMyAddress.getLatitude()));
						locationUtils.setLongitude(Double
								.toString(aMyAddress.getLongitude()));

						// Stores the new location on the application object, where onResume and
						// onActivityResult read it back through getLocationUtils.
						myApp.setLocationUtils(locationUtils);

						if (gs != null) {
							gs.refreshMapPosition();
						}

						// Clearing the alert fields means a later onResume follows the stored
						// location instead of returning to the alert.
						if (alertLat != null)
							alertLat = null;

						if (alertLon != null)
							alertLon = null;

						if (alertLocName != null)
							alertLocName = null;
					}
				}
				// Runs even when the result is null; address is then still empty and the box is
				// cleared, unless a saved name is set.
				if (locListName == null) {
					etxtSearchLocation.setText(address);
				} else {
					etxtSearchLocation.setText(locListName);
				}

				break;

			case ConstantCodes.AUTO_LOCATE_ID:// reverse geo code done for current location

				aMyAddress = (MyAddress) msg.obj;

				if (aMyAddress != null) {
					address = LocationUtils.getAddressString(aMyAddress);

					// Converts degrees to microdegrees by truncation, the same way getPoint does.
					point = new GeoPoint(
							(int) (aMyAddress.getLatitude() * 1E6),
							(int) (aMyAddress.getLongitude() * 1E6));

					if (point != null) {

						if (mapToolTipView != null && mapToolTipView.isVisible) {
							mapToolTipView.hide();
						}

						if (isAnimPlaying) {
							stopAnimation();
						}

						if (isLayersLoading) {
							stopLayerLoading();
						}

						managedOverlay.removeAll();

						mapController.animateTo(point);

						// Fixed span in microdegrees, about 0.27 degrees of latitude by 0.51 of
						// longitude, unlike the GEOCODE case, which uses the span carried by the
						// address.
						mapController.zoomToSpan(265852, 512237);

						// Only this case also moves the pushpin; search and alert results leave it
						// where it was.
						createOverlayMyLocation(point, address);

						LocationUtils locationUtils = new LocationUtils();
						locationUtils.setAddress(address);
						locationUtils.setLocationName(address);
						locationUtils.setLatitude(Double
								.toString(aMyAddress.getLatitude()));
						locationUtils.setLongitude(Double
								.toString(aMyAddress.getLongitude()));

						myApp.setLocationUtils(locationUtils);

						if (gs != null) {
							gs.refreshMapPosition();
						}

						if (alertLat != null)
							alertLat = null;

						if (alertLon != null)
							alertLon = null;

						if (alertLocName != null)
							alertLocName = null;
					}
				}

				etxtSearchLocation.setText(address);

				break;

			case ConstantCodes.REVERSE_GEOCODE:// reverse geo code done for tool tip

				// Only the name changes here; the tooltip's weather fields come from the separate
				// conditions response.
				aMyAddress = (MyAddress) msg.obj;
				if (aMyAddress != null) {
					locationName = LocationUtils.getAddressString(aMyAddress);
				} else {
					locationName = "-";
				}

				if (mapToolTipView != null
						&& mapToolTipView.txtLocationName != null) {
					mapToolTipView.txtLocationName.setText(locationName);
				}

				break;

			case ConstantCodes.ALERTS_LOCATE:// reverse geo code done for alerts click
				aMyAddress = (MyAddress) msg.obj;

				// The map centers on the reverse-geocoded point, but the stored name, latitude and
				// longitude are taken from the alert extras where they are present; the address
				// still comes from the geocoder.
				if (aMyAddress != null) {
					address = LocationUtils.getAddressString(aMyAddress);

					point = new GeoPoint(
							(int) (aMyAddress.getLatitude() * 1E6),
							(int) (aMyAddress.getLongitude() * 1E6));

					if (point != null) {

						if (isAnimPlaying) {
							stopAnimation();
						}

						if (isLayersLoading) {
							stopLayerLoading();
						}

						managedOverlay.removeAll();

						mapController.animateTo(point);

						mapController.zoomToSpan(265852, 512237);

						LocationUtils locationUtils = new LocationUtils();
						locationUtils.setAddress(address);
						if (alertLocName != null) {
							locationUtils.setLocationName(alertLocName);
						}

						if (alertLat != null) {
							locationUtils.setLatitude(alertLat);
						}

						if (alertLon != null) {
							locationUtils.setLongitude(alertLon);
						}

						((AgweatherApplication) AgweatherApplication
								.getAppContext())
								.setLocationUtils(locationUtils);

						if (gs != null) {
							gs.refreshMapPosition();
						}
						// alertLocName is kept until the search box below has shown it, then
						// cleared there.
						alertLat = null;
						alertLon = null;
					}
				}
				if (alertLocName != null) {
					etxtSearchLocation.setText(alertLocName);
					alertLocName = null;
				} else {
					etxtSearchLocation.setText(address);
				}

				break;

			default:
				break;
			}
		}
	};

	private OnMyOverlayGestureListener onMyOverlayGestureListener = new OnMyOverlayGestureListener() {

		@Override
		public boolean onDoubleTap(MotionEvent e, ManagedOverlay overlay,
				GeoPoint point, ManagedOverlayItem item) {

			// Zooms in one level unless already at the maximum, in which case it returns false and
			// the tap is reported as unused.
			boolean isUsed = false;

			if (mapView != null
					&& mapView.getZoomLevel() != mapView.getMaxZoomLevel()) {
				mapController.zoomIn();
				isUsed = true;

			}
			return isUsed;
		}

		@Override
		public boolean onDown() {

			// A touch down while the tooltip is open only closes it and reports the event as used;
			// otherwise the keyboard is hidden and the event is left unused.
			boolean isUsed = false;

			if (mapToolTipView != null && mapToolTipView.isVisible) {
				mapToolTipView.hide();
				isUsed = true;

			} else {
				GeneralUtils.hideSoftKeyboard(etxtSearchLocation);
			}

			return isUsed;
		}

		@Override
		public void onLongPress(MotionEvent e, ManagedOverlay overlay) {
		}

		@Override
		public void onLongPressFinished(MotionEvent e, ManagedOverlay overlay,
				GeoPoint point, ManagedOverlayItem item) {
		}

		@Override
		public boolean onScrollEnd() {
			// After a pan ends, layer images are requested again for the new viewport;
			// isAnimPlaying survives onScrolling, so an animation that was running restarts for
			// the new area.
			managedOverlay.removeAll();
			invokeLayerLoading();

			if (isAnimPlaying) {
				startAnimation();
			}
			return false;
		}

		@Override
		public boolean onScrolled(MotionEvent event1, MotionEvent event2,
				float distanceX, float distanceY, ManagedOverlay overlay) {
			return false;
		}

		@Override
		public boolean onScrolling() {
			// While the map is dragged, stale layer images are cleared and in-flight loads
			// cancelled, leaving isAnimPlaying set for onScrollEnd to act on.
			managedOverlay.removeAll();

			if (isLayersLoading) {
				stopLayerLoading();
			}

			if (isAnimPlaying) {
				stopAnimation();
			}

			return false;
		}

		@Override
		public boolean onSingleTap(MotionEvent e, ManagedOverlay overlay,
				GeoPoint point, ManagedOverlayItem item) {

			// A tap while the tooltip is open only closes it. Otherwise the bulletin list is
			// emptied and an empty bean is shown at once, before any response arrives.
			if (mapToolTipView != null && mapToolTipView.isVisible) {
				mapToolTipView.hide();
			} else {
				if (point != null) {
					
					if (mapToolTipView != null) {
						locationName = "-";

						if (arrNWSBulletins != null
								&& adapterNWSBulletin != null) {
							arrNWSBulletins.clear();
							adapterNWSBulletin.clear();
							adapterNWSBulletin.notifyDataSetChanged();
						}
						CurrentWeatherCondition wxcBean = new CurrentWeatherCondition(
								null);
						// An empty bean shows the tooltip right away as a placeholder. The
						// conditions response and the REVERSE_GEOCODE result fill it in later.
						mapToolTipView.show(wxcBean);
					}

					// change DoubleE6 to Double
					double latitude = point.getLatitudeE6() / 1e6;
					double longitude = point.getLongitudeE6() / 1e6;

					// Example: a tap at 12500000, -250000 microdegrees becomes 12.5 and -0.25,
					// sent as the strings "12.5" and "-0.25" to both services; the reverse
					// geocoder gets the point itself.
					invokeWebserviceCalls(latitude + "", longitude + "");
					new AsyncReverseGeocode(SoldafenMapActivity.this,
							mHandler, ConstantCodes.REVERSE_GEOCODE, false).execute(point);
				}
			}

			// Always reports the tap as used, whether it opened or closed the tooltip.
			return true;
		}

		@Override
		public boolean onZoom(ZoomEvent zEvent, ManagedOverlay overlay) {
			// Zoom levels below 3 are pushed back to 3 and the event is reported unused; any other
			// zoom cancels running animation tasks but leaves isAnimPlaying set.
			boolean isUsed = true;

			if (mapView.getZoomLevel() < 3) {
				mapController.setZoom(3);
				isUsed = false;
			} else if (isAnimPlaying) {
				stopAnimation();
			}

			return isUsed;
		}
	};

	/**
	 * MapActivity requires this; no route is drawn on this map.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	private LocationResultListener locationResultListener = new LocationResultListener() {

		@Override
		public void gotLocation(Location location) {
			// Location updates are removed as soon as a result arrives, before it is handled.
			mLocationFinder.removeUpdates();

			if (location != null) {
				GeoPoint point = getPoint(location.getLatitude(),
						location.getLongitude());

				// call reverse geo code
				new AsyncReverseGeocode(SoldafenMapActivity.this, mHandler, ConstantCodes.AUTO_LOCATE_ID)
						.execute(point);

			} else {

				// The shared toast is reused with new text rather than a new toast being made for
				// each message.
				toast.setText(R.string.could_not_found_location);
				toast.show();
			}
		}
	};

	/**
	 * call back for animation web-service call
	 */
	private AsyncTaskCompleteListener<ServiceResponse> animationCallback = new AsyncTaskCompleteListener<ServiceResponse>() {

		@Override
		public void onTaskComplete(ServiceResponse result, String callbackMethod) {

			// On a failed or missing response the playing flag and button are reset here, since
			// invokeAnimation is not reached.
			if (callbackMethod != null
					&& callbackMethod.equals(CALLBACK_METHOD_ANIMATION)) {
				String resultString = null;
				if (result != null
						&& result
								.getResponseExceptionType() == ResponseExceptionType.NONE) {

					resultString = (String) result.getData();

					invokeAnimation(resultString);
				} else {
					isAnimPlaying = false;
					togglePlayAnimButton(STOP);
					btnPlayAnimation.setImageResource(R.drawable.btn_play_anim);
				}

				AndroidLog.d(TAG, "CALLBACK_METHOD_ANIMATION => " + resultString);
			}
		}
	};

	/**
	 * call back for weather condition and NWS bulletins web-service calls
	 */
	private AsyncTaskCompleteListener<ServiceResponse> asyncTaskCompleteListener = new AsyncTaskCompleteListener<ServiceResponse>() {

		@Override
		public void onTaskComplete(ServiceResponse result, String callbackMethod) {

			// Conditions are shown even when the request fails: resultString stays null and the
			// tooltip is redrawn from a bean built on null.
			if (callbackMethod != null
					&& callbackMethod.equals(CALLBACK_METHOD_XW_CONDITIONS)) {

				String resultString = null;
				if (result != null
						&& result
								.getResponseExceptionType() == ResponseExceptionType.NONE) {
					resultString = (String) result.getData();
				}

				CurrentWeatherCondition wxcBean = new CurrentWeatherCondition(
						resultString);
				if (mapToolTipView != null) {
					mapToolTipView.show(wxcBean);
				}

				AndroidLog.i(TAG, "Current Condition Response ===> "
						+ resultString);

			} else if (callbackMethod != null
					&& callbackMethod.equals(CALLBACK_METHOD_NWS_BULLETIN)) {

				if (result != null
						&& result
								.getResponseExceptionType() == ResponseExceptionType.NONE) {

					String resultString = (String) result.getData();

					// A body made of the literal text null is treated as no bulletins and leaves
					// the list untouched.
					if (resultString != null && !resultString.equals("null")) {
						setNWSBulletin(resultString);
					}
				}
			}
		}
	};
	/**
	 * Name of a location picked from the saved-locations screen; set in onActivityResult and
	 * onResume, and cleared before a typed search so GEOCODE falls back to the geocoded address.
	 */
	private String locListName = null;

	/**
	 * convert latitude, longitude as per Google map
	 * 
	 * @param latitude
	 * @param longitude
	 * @return
	 */
	public static GeoPoint getPoint(double latitude, double longitude) {

		// Multiplies by one million and truncates toward zero; example: 12.5 and -0.25 give
		// GeoPoint(12500000, -250000).
		return (new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6)));

	}

	/**
	 * Flips isAnimPlaying: when it was set, the flag is cleared and running tasks are cancelled;
	 * otherwise it is set before startAnimation posts a new timeline request.
	 */
	private void handleAnimation() {

		if (isAnimPlaying) {
			isAnimPlaying = false;
			togglePlayAnimButton(START);
			stopAnimation();

		} else {
			isAnimPlaying = true;
			startAnimation();

		}
	}

	/**
	 * invoke animation for given animation JSON data
	 * 
	 * @param aResultString
	 */
	private void invokeAnimation(String aResultString) {

		// Parses a JSON array of layer timelines. Each element adds its symbolicName at its own
		// index, while animInterval, batchTS and animationFrames are overwritten by each element,
		// so the last element read sets them; example: two elements give two symbolic names and
		// the second element's frames.
		String[] symbolicNames = null;
		String animInterval = null;
		String batchTS = null;
		String[] animationFrames = null;

		if (aResultString != null) {
			JSONArray jsonArray = null;

			try {
				// A parse failure leaves jsonArray null, so no frames are found and the reset
				// branch at the end runs.
				jsonArray = new JSONArray(aResultString);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (jsonArray != null) {

				try {
					AndroidLog.i(TAG, jsonArray.toString(5));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				JSONObject jsonChild = null;

				symbolicNames = new String[jsonArray.length()];

				for (int i = 0; i < jsonArray.length(); i++) {

					try {
						jsonChild = jsonArray.getJSONObject(i);
					} catch (JSONException e) {
						e.printStackTrace();
						// A bad element leaves its symbolicNames slot null and the loop moves on
						// to the next one.
						jsonChild = null;
					}

					if (jsonChild != null) {

						try {
							symbolicNames[i] = jsonChild
									.getString("symbolicName");
							animInterval = jsonChild
									.getString("animInterval");
							batchTS = jsonChild.getString("batchTS");

							JSONArray jsonGrandChild = jsonChild
									.getJSONArray("animationFrames");

							if (jsonGrandChild != null) {
								animationFrames = new String[jsonGrandChild
										.length()];

								for (int j = 0; j < jsonGrandChild.length(); j++) {
									animationFrames[j] = jsonGrandChild
											.getString(j);
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}

		}

		// Without frames the request is treated as failed and the play state is reset. With
		// frames, earlier tasks are cancelled before the new one starts.
		if (animationFrames != null) {

			stopAnimation();

			asyncTaskLoadAnimation = new AsyncTaskLoadAnimation(managedOverlay,
					symbolicNames, animInterval, batchTS,
					lazyLoadListenerAnimation, txtAnimTimeStamp);
			// Adding the task to the list lets stopAnimation cancel it later.
			asyncTasksForLayerAnim.add(asyncTaskLoadAnimation);
			asyncTaskLoadAnimation.execute(animationFrames);

		} else {

			isAnimPlaying = false;
			togglePlayAnimButton(STOP);
			btnPlayAnimation.setImageResource(R.drawable.btn_play_anim);
		}
	}

	/**
	 * Invoke web-service calls to load Layers
	 */
	public void invokeLayerLoading() {

		// Clears current layer images and redraws, then reads the viewport; spans come from the
		// map in microdegrees and are divided down to degrees, e.g. a latitude span of 2500000
		// becomes 2.5.
		managedOverlay.removeAll();
		managedOverlay.getManager().getMapView().invalidate();

		urlList.clear();
		layerList.clear();

		int xExtent = 0;
		int yExtent = 0;
		int zoomLevel = 0;
		double centerLat = 0;
		double centerLong = 0;
		double widthLong = 0;
		double heightLat = 0;
		String url = null;

		xExtent = managedOverlay.getMapView().getWidth();
		yExtent = managedOverlay.getMapView().getHeight();
		zoomLevel = managedOverlay.getMapView().getZoomLevel();
		centerLat = managedOverlay.getMapView().getMapCenter().getLatitudeE6() / 1E6;
		centerLong = managedOverlay.getMapView().getMapCenter().getLongitudeE6() / 1E6;

		// longitude span gives degrees
		widthLong = managedOverlay.getMapView().getLongitudeSpan() / 1E6;
		// latitude span gives degrees
		heightLat = managedOverlay.getMapView().getLatitudeSpan() / 1E6;

		// Pixel (0, 0) maps to the viewport's top-left corner; that point is passed to the loading
		// task.
		GeoPoint topLeftGeoPoint = managedOverlay.getManager().getMapView()
				.getProjection().fromPixels(0, 0);

		// Any earlier load is cancelled only after the viewport is read and before the new task is
		// created.
		stopLayerLoading();

		// The order of these checks sets the order of entries in urlList and layerList.
		if (mPreferencesForMapLayers.getBoolean(
				mContext.getString(R.string.key_nws_bulletin_layer), false)) {

			url = mapUtils.getLayerUrl(Layers.NWS_BULLETINS.toString(),
					String.valueOf(centerLat), String.valueOf(centerLong),
					String.valueOf(widthLong), String.valueOf(heightLat),
					String.valueOf(xExtent), String.valueOf(yExtent),
					String.valueOf(zoomLevel));
			urlList.add(url);
			layerList.add(Layers.NWS_BULLETINS);
		}

		if (mPreferencesForMapLayers.getBoolean(
				mContext.getString(R.string.key_satellite_layer), false)) {
			url = mapUtils.getLayerUrl(Layers.SATELLITE.toString(),
					String.valueOf(centerLat), String.valueOf(centerLong),
					String.valueOf(widthLong), String.valueOf(heightLat),
					String.valueOf(xExtent), String.valueOf(yExtent),
					String.valueOf(zoomLevel));
			urlList.add(url);
			layerList.add(Layers.SATELLITE);
		}

		// Radar counts as on when its key has never been written, matching getActiveLayerNames and
		// the animation runnable.
		if (mPreferencesForMapLayers.getBoolean(
				mContext.getString(R.string.key_radar_layer), true)) {

			url = mapUtils.getLayerUrl(Layers.RADAR.toString(),
					String.valueOf(centerLat), String.valueOf(centerLong),
					String.valueOf(widthLong), String.valueOf(heightLat),
					String.valueOf(xExtent), String.valueOf(yExtent),
					String.valueOf(zoomLevel));
			urlList.add(url);
			layerList.add(Layers.RADAR);
		}
		
		// Future Radar layer
		if (mPreferencesForMapLayers.getBoolean(
				mContext.getString(R.string.key_future_radar_layer), false)) {

			url = mapUtils.getLayerUrl(Layers.FUTURE_RADAR.toString(),
					String.valueOf(centerLat), String.valueOf(centerLong),
					String.valueOf(widthLong), String.valueOf(heightLat),
					String.valueOf(xExtent), String.valueOf(yExtent),
					String.valueOf(zoomLevel));
			urlList.add(url);
			layerList.add(Layers.FUTURE_RADAR);
		}

		
		if (mPreferencesForMapLayers.getBoolean(
				mContext.getString(R.string.key_precipitation_layer), false)) {

			url = mapUtils.getLayerUrl(Layers.PRECIPITATION.toString(),
					String.valueOf(centerLat), String.valueOf(centerLong),
					String.valueOf(widthLong), String.valueOf(heightLat),
					String.valueOf(xExtent), String.valueOf(yExtent),
					String.valueOf(zoomLevel));
			urlList.add(url);
			layerList.add(Layers.PRECIPITATION);
		}

		// Dew point, humidity, temperature, weather conditions and wind form an else-if chain, so
		// at most one of them is requested, taken in that order; example: with humidity and wind
		// both on, only humidity is loaded.
		if (mPreferencesForMapLayers.getBoolean(
				mContext.getString(R.string.key_dew_point_layer), false)) {

			url = mapUtils.getLayerUrl(Layers.DEW_POINT.toString(),
					String.valueOf(centerLat), String.valueOf(centerLong),
					String.valueOf(widthLong), String.valueOf(heightLat),
					String.valueOf(xExtent), String.valueOf(yExtent),
					String.valueOf(zoomLevel));
			urlList.add(url);
			layerList.add(Layers.DEW_POINT);
		} else if (mPreferencesForMapLayers.getBoolean(
				mContext.getString(R.string.key_humidity_layer), false)) {

			url = mapUtils.getLayerUrl(Layers.HUMIDITY.toString(),
					String.valueOf(centerLat), String.valueOf(centerLong),
					String.valueOf(widthLong), String.valueOf(heightLat),
					String.valueOf(xExtent), String.valueOf(yExtent),
					String.valueOf(zoomLevel));
			urlList.add(url);
			layerList.add(Layers.HUMIDITY);

		} else if (mPreferencesForMapLayers.getBoolean(
				mContext.getString(R.string.key_temperature_layer), false)) {
			url = mapUtils.getLayerUrl(Layers.TEMPERATURE.toString(),
					String.valueOf(centerLat), String.valueOf(centerLong),
					String.valueOf(widthLong), String.valueOf(heightLat),
					String.valueOf(xExtent), String.valueOf(yExtent),
					String.valueOf(zoomLevel));
			urlList.add(url);
			layerList.add(Layers.TEMPERATURE);
		} else if (mPreferencesForMapLayers.getBoolean(
				mContext.getString(R.string.key_weather_conditions_layer),
				false)) {

			url = mapUtils.getLayerUrl(Layers.WEATHER_CONDITIONS.toString(),
					String.valueOf(centerLat), String.valueOf(centerLong),
					String.valueOf(widthLong), String.valueOf(heightLat),
					String.valueOf(xExtent), String.valueOf(yExtent),
					String.valueOf(zoomLevel));
			urlList.add(url);
			layerList.add(Layers.WEATHER_CONDITIONS);
		} else if (mPreferencesForMapLayers.getBoolean(
				mContext.getString(R.string.key_wind_layer), false)) {
			url = mapUtils.getLayerUrl(Layers.WIND.toString(),
					String.valueOf(centerLat), String.valueOf(centerLong),
					String.valueOf(widthLong), String.valueOf(heightLat),
					String.valueOf(xExtent), String.valueOf(yExtent),
					String.valueOf(zoomLevel));
			urlList.add(url);
			layerList.add(Layers.WIND);
		}

		if (mPreferencesForMapLayers.getBoolean(
				mContext.getString(R.string.key_storm_layer), false)) {

			url = mapUtils.getLayerUrl(Layers.STORMS.toString(),
					String.valueOf(centerLat), String.valueOf(centerLong),
					String.valueOf(widthLong), String.valueOf(heightLat),
					String.valueOf(xExtent), String.valueOf(yExtent),
					String.valueOf(zoomLevel));
			urlList.add(url);
			layerList.add(Layers.STORMS);
		}

		// The task receives the two parallel lists built above, the top-left anchor and the
		// overlay's lazy-load listener.
		asyncTaskLoadLayer = new AsyncTaskLoadLayers(mContext, managedOverlay,
				topLeftGeoPoint, layerList, managedOverlay.getLazyLoadListener(), txtAnimTimeStamp);
		asyncTaskLoadLayer.execute(urlList);

	}

	/**
	 * invoke search for given address
	 * 
	 * @param aAddress
	 */
	public void invokeSearchByName(String aAddress) {

		// Blank or whitespace-only text starts no lookup, but the keyboard is still hidden. A
		// lookup's result comes back to mHandler as GEOCODE.
		if (aAddress != null && !aAddress.trim().equals("")) {
			AsyncGeocode myLocationToGeoPoint = new AsyncGeocode(
					SoldafenMapActivity.this, mHandler, ConstantCodes.GEOCODE, aAddress);
			myLocationToGeoPoint.execute();
		}
		
		// close keyboard when searching
		GeneralUtils.hideSoftKeyboard(etxtSearchLocation);
	}

	/**
	 * invoke web-service call to get Weather conditions/alert details and
	 * corresponding values will be displayed on map.
	 * 
	 * @param aLat
	 * @param aLon
	 */
	private void invokeWebserviceCalls(String aLat, String aLon) {
		// Both requests go out in one task, each with its callback name at the same index, so
		// asyncTaskCompleteListener can tell the conditions response from the bulletins response.
		APIRequest aWXRequest = getAPIRequest("/rest/weather/conditions/current/display",
				aLat, aLon);
		APIRequest aNWSRequest = getAPIRequest("/rest/weather/severe/bulletins", aLat,
				aLon);

		APIRequest[] APIRequests = { aWXRequest, aNWSRequest };

		String[] callbackMethods = new String[APIRequests.length];
		callbackMethods[0] = CALLBACK_METHOD_XW_CONDITIONS;
		callbackMethods[1] = CALLBACK_METHOD_NWS_BULLETIN;

		ServiceAsyncTask serviceAsyncTask = new ServiceAsyncTask(this,
				callbackMethods, RequestMethod.GET);
		ServiceCallHelper serviceCallHelper = new ServiceCallHelper(this,
				asyncTaskCompleteListener);

		serviceCallHelper.callServiceAsyncTask(serviceAsyncTask, APIRequests,
				this);

	}

	/**
	 * load/navigate to respective location , if this activity is called from
	 * Alerts
	 */
	private void loadAlertsData() {

		// Both coordinates must be present. The ALERTS_LOCATE result then moves the map and fills in the
		// alert's name.
		if (alertLat != null && alertLon != null) {
			// The alert strings are parsed to degrees only to place the geocode request; the
			// handler later stores the original strings.
			GeoPoint point = getPoint(Double.parseDouble(alertLat),
					Double.parseDouble(alertLon));

			// call reverse geo code
			new AsyncReverseGeocode(SoldafenMapActivity.this, mHandler, ConstantCodes.ALERTS_LOCATE)
					.execute(point);
		}

	}

	/**
	 * reset all layers
	 */
	private void resetAllLayer() {

		// Writes false for all eleven layer keys and commits. Radar has to be written explicitly
		// because its reads default to true when the key is missing.
		if (mPreferencesForMapLayers != null) {
			SharedPreferences.Editor editorDefaultLayers = mPreferencesForMapLayers
					.edit();
			editorDefaultLayers.putBoolean(AgweatherApplication.getAppContext()
					.getString(R.string.key_radar_layer), false);
			editorDefaultLayers.putBoolean(AgweatherApplication.getAppContext()
					.getString(R.string.key_future_radar_layer), false);			
			editorDefaultLayers.putBoolean(AgweatherApplication.getAppContext()
					.getString(R.string.key_satellite_layer), false);
			editorDefaultLayers.putBoolean(AgweatherApplication.getAppContext()
					.getString(R.string.key_precipitation_layer), false);
			editorDefaultLayers.putBoolean(AgweatherApplication.getAppContext()
					.getString(R.string.key_storm_layer), false);
			editorDefaultLayers.putBoolean(AgweatherApplication.getAppContext()
					.getString(R.string.key_nws_bulletin_layer), false);
			editorDefaultLayers.putBoolean(AgweatherApplication.getAppContext()
					.getString(R.string.key_temperature_layer), false);
			editorDefaultLayers.putBoolean(AgweatherApplication.getAppContext()
					.getString(R.string.key_dew_point_layer), false);
			editorDefaultLayers.putBoolean(AgweatherApplication.getAppContext()
					.getString(R.string.key_humidity_layer), false);
			editorDefaultLayers.putBoolean(AgweatherApplication.getAppContext()
					.getString(R.string.key_wind_layer), false);
			editorDefaultLayers
					.putBoolean(AgweatherApplication.getAppContext().getString(
							R.string.key_weather_conditions_layer), false);
			editorDefaultLayers.commit();
		}
	}

	/**
	 * set humidity layer
	 */
	private void setHumidityLayer() {
		// Humidity belongs to the group of five of which invokeLayerLoading requests only one, so
		// the other four are turned off here; the temperature, weather conditions and wind setters
		// do the same for their group.
		if (mPreferencesForMapLayers != null) {
			SharedPreferences.Editor editorDefaultLayers = mPreferencesForMapLayers
					.edit();
			editorDefaultLayers.putBoolean(AgweatherApplication.getAppContext()
					.getString(R.string.key_humidity_layer), true);
			editorDefaultLayers.putBoolean(AgweatherApplication.getAppContext()
					.getString(R.string.key_temperature_layer), false);
			editorDefaultLayers.putBoolean(AgweatherApplication.getAppContext()
					.getString(R.string.key_dew_point_layer), false);
			editorDefaultLayers
					.putBoolean(AgweatherApplication.getAppContext().getString(
							R.string.key_weather_conditions_layer), false);
			editorDefaultLayers.putBoolean(AgweatherApplication.getAppContext()
					.getString(R.string.key_wind_layer), false);
			editorDefaultLayers.commit();
		}
	}

	/**
	 * set the layer named in the launching intent
	 * 
	 * @param layerStr
	 */
	private void setLayer(String layerStr) {
		// Any string other than these seven leaves the preferences unchanged, so after
		// resetAllLayer that layer stays off.
		if (layerStr.equals("layer_radar")) {
			setRadarLayer();
		} else if (layerStr.equals("layer_storm")) {
			setStormCorridorsLayer();
		} else if (layerStr.equals("layer_nws")) {
			setNWSBulletinLayer();
		} else if (layerStr.equals("layer_temp")) {
			setTemperatureLayer();
		} else if (layerStr.equals("layer_humidity")) {
			setHumidityLayer();
		} else if (layerStr.equals("layer_wind")) {
			setWindLayer();
		} else if (layerStr.equals("layer_weather_condition")) {
			setWeatherConditionsLayer();
		}
	}

	/**
	 * load fetched/parsed NWS bulletins data
	 * 
	 * @param aData
	 */
	private void setNWSBulletin(String aData) {

		// Rebuilds arrNWSBulletins from the JSON array, skipping elements that fail to parse, then
		// refreshes the adapter that was built over this list. If the whole body fails to parse,
		// the list is left as it was.
		AndroidLog.i(TAG, "NWS Bulletin Response ===> " + aData);

		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(aData);
		} catch (JSONException e) {

			AndroidLog.printStackTrace(TAG, e);
		}

		if (jsonArray != null) {

			AndroidLog.d(TAG, "NWSBulletin length: " + jsonArray.length());

			if (arrNWSBulletins == null) {
				arrNWSBulletins = new ArrayList<NWSBulletin>();
			}

			arrNWSBulletins.clear();

			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					arrNWSBulletins
							.add(new NWSBulletin(jsonArray.getJSONObject(i)));
				} catch (JSONException e) {

					AndroidLog.printStackTrace(TAG, e);
				}
			}

			if (adapterNWSBulletin != null)
				adapterNWSBulletin.notifyDataSetChanged();
		}
	}

	/**
	 * set NWS Bulletin layer
	 */
	private void setNWSBulletinLayer() {
		// Only turns the bulletin layer on; it is outside the exclusive group, so no other key
		// changes.
		if (mPreferencesForMapLayers != null) {
			if (mPreferencesForMapLayers != null) {
				SharedPreferences.Editor editorDefaultLayers = mPreferencesForMapLayers
						.edit();
				editorDefaultLayers.putBoolean(AgweatherApplication
						.getAppContext().getString(
								R.string.key_nws_bulletin_layer), true);
				editorDefaultLayers.commit();
			}
		}
	}

	/**
	 * set Radar Layer
	 */
	private void setRadarLayer() {
		// Turns radar on and future radar and precipitation off; satellite is left as it is, so
		// radar and satellite can both be on.
		if (mPreferencesForMapLayers != null) {
			SharedPreferences.Editor editorDefaultLayers = mPreferencesForMapLayers
					.edit();
			editorDefaultLayers.putBoolean(AgweatherApplication.getAppContext()
					.getString(R.string.key_radar_layer), true);
			
			editorDefaultLayers.putBoolean(AgweatherApplication.getAppContext()
					.getString(R.string.key_future_radar_layer), false);
			editorDefaultLayers.putBoolean(AgweatherApplication.getAppContext()
					.getString(R.string.key_precipitation_layer), false);
			editorDefaultLayers.commit();
		}
	}

	/**
	 * set Storm Corridors Layer
	 */
	private void setStormCorridorsLayer() {
		// Storm corridors can be combined with any other layer, so only this key is written.
		if (mPreferencesForMapLayers != null) {
			SharedPreferences.Editor editorDefaultLayers = mPreferencesForMapLayers
					.edit();
			editorDefaultLayers.putBoolean(AgweatherApplication.getAppContext()
					.getString(R.string.key_storm_layer), true);
			editorDefaultLayers.commit();
		}
	}

	/**
	 * set temperature layer
	 */
	private void setTemperatureLayer() {
		if (mPreferencesForMapLayers != null) {
			SharedPreferences.Editor editorDefaultLayers = mPreferencesForMapLayers
					.edit();
			editorDefaultLayers.putBoolean(AgweatherApplication.getAppContext()
					.getString(R.string.key_temperature_layer), true);
			editorDefaultLayers.putBoolean(AgweatherApplication.getAppContext()
					.getString(R.string.key_humidity_layer), false);
			editorDefaultLayers.putBoolean(AgweatherApplication.getAppContext()
					.getString(R.string.key_dew_point_layer), false);
			editorDefaultLayers
					.putBoolean(AgweatherApplication.getAppContext().getString(
							R.string.key_weather_conditions_layer), false);
			editorDefaultLayers.putBoolean(AgweatherApplication.getAppContext()
					.getString(R.string.key_wind_layer), false);
			editorDefaultLayers.commit();
		}
	}

	/**
	 * set weather conditions layer
	 */
	private void setWeatherConditionsLayer() {
		if (mPreferencesForMapLayers != null) {
			SharedPreferences.Editor editorDefaultLayers = mPreferencesForMapLayers
					.edit();
			editorDefaultLayers.putBoolean(AgweatherApplication.getAppContext()
					.getString(R.string.key_weather_conditions_layer), true);
			editorDefaultLayers.putBoolean(AgweatherApplication.getAppContext()
					.getString(R.string.key_temperature_layer), false);
			editorDefaultLayers.putBoolean(AgweatherApplication.getAppContext()
					.getString(R.string.key_dew_point_layer), false);
			editorDefaultLayers.putBoolean(AgweatherApplication.getAppContext()
					.getString(R.string.key_humidity_layer), false);
			editorDefaultLayers.putBoolean(AgweatherApplication.getAppContext()
					.getString(R.string.key_wind_layer), false);
			editorDefaultLayers.commit();
		}
	}

	/**
	 * set wind layer
	 */
	private void setWindLayer() {
		if (mPreferencesForMapLayers != null) {
			SharedPreferences.Editor editorDefaultLayers = mPreferencesForMapLayers
					.edit();
			editorDefaultLayers.putBoolean(AgweatherApplication.getAppContext()
					.getString(R.string.key_wind_layer), true);
			editorDefaultLayers.putBoolean(AgweatherApplication.getAppContext()
					.getString(R.string.key_humidity_layer), false);
			editorDefaultLayers.putBoolean(AgweatherApplication.getAppContext()
					.getString(R.string.key_dew_point_layer), false);
			editorDefaultLayers
					.putBoolean(AgweatherApplication.getAppContext().getString(
							R.string.key_weather_conditions_layer), false);
			editorDefaultLayers.putBoolean(AgweatherApplication.getAppContext()
					.getString(R.string.key_temperature_layer), false);
			editorDefaultLayers.commit();
		}
	}

	/**
	 * start animation of layers
	 */
	private synchronized void startAnimation() {
		// Cancels all earlier tasks, shows the spinner and empties the task list, then posts the
		// runnable with no delay; removing pending posts first keeps repeated calls from queuing
		// more than one request.
		stopAnimation();

		togglePlayAnimButton(START);

		asyncTasksForLayerAnim.clear();
		handler.removeCallbacks(runnableAnimation);
		handler.postDelayed(runnableAnimation, 0);
	}

	/**
	 * stop animation of layers
	 */
	private void stopAnimation() {

		// Cancels only tasks that are pending or running, with interruption allowed; the list is
		// left for startAnimation to clear and isAnimPlaying is not changed.
		for (AsyncTaskLoadAnimation task : asyncTasksForLayerAnim) {

			if (task != null) {

				if (task.getStatus() == Status.PENDING
						|| task.getStatus() == Status.RUNNING) {
					if (task.cancel(true)) {
						AndroidLog.d(TAG, "Animation stopped!");
					}
				}
			}
		}
	}

	public synchronized void createOverlayWithLazyLoading() {
		// Must run after overlayManager and mapView exist; onResume, the handler and the gestures
		// all use gs and managedOverlay.
		managedOverlay = overlayManager.createOverlay("lazyloadOverlay");
		gs = managedOverlay.getGs();
		overlayManager.populate();
		managedOverlay.setOnOverlayGestureListener(onMyOverlayGestureListener);
		managedOverlay.setLazyLoadListener(lazyLoadListenerForLayers);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Coming back from the saved-locations screen: with no stored location the device is
		// located; a changed one is geocoded by address with locListName already set, so the box
		// shows the saved name; an unchanged one only updates the box.
		if (requestCode == REQUEST_CODE_LOCATIONS) {

			if (resultCode == Activity.RESULT_OK) {
				// get location address if location has been changed
				locationUtils = myApp.getLocationUtils();
				if(locationUtils == null){
					mLocationFinder.getLocation(locationResultListener);
				}else{
					locListName = locationUtils.getLocationName();

					if (locationUtils.isLocationChanged()) {

						locationUtils.setLocationChanged(false);
						invokeSearchByName(locationUtils.getAddress());
					} else {
						etxtSearchLocation.setText(locListName);
					}
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to be called before setContentView, as the platform requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.mapscreen);
		myApp = (AgweatherApplication) this.getApplication();
		// One toast is created here and reused by changing its text.
		toast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);

		// Layer flags are read from this file throughout the activity.
		mPreferencesForMapLayers = getSharedPreferences(
				"layer settings", Context.MODE_PRIVATE);

		// Holds the unit setting that getAPIRequest reads to pick request headers.
		mPreferencesForSettings = getSharedPreferences(
				"PREF_APP_SETTING", Context.MODE_PRIVATE);

		mLocationFinder = new SoldafenLocationFinder(mContext);
		etxtSearchLocation = (EditText) findViewById(R.id.etxt_search_location);
		etxtSearchLocation.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		etxtSearchLocation.setOnEditorActionListener(editorActionListener);

		btnAutoLocate = (ImageButton) findViewById(R.id.btn_auto_locate);
		btnAutoLocate.setOnClickListener(onButtonClickListener);
		btnBookmarkLocation = (ImageButton) findViewById(R.id.imgBtn_bookmark_location);
		btnBookmarkLocation.setOnClickListener(onButtonClickListener);
		// Hidden at first; onResume shows it for any version other than the standard one.
		btnBookmarkLocation.setVisibility(View.GONE);

		btnBrandLogo = (ImageButton) findViewById(R.id.imgBtnBrandLogo);
		btnBrandLogo.setOnClickListener(onButtonClickListener);

		btnMapLayers = (ImageButton) findViewById(R.id.btnMapLayers);
		btnMapLayers.setOnClickListener(onButtonClickListener);

		btnPlayAnimation = (ImageButton) findViewById(R.id.btnPlayAnimation);
		btnPlayAnimation.setOnClickListener(onButtonClickListener);

		progressBarPlayAnim = (ProgressBar) findViewById(R.id.progressBarPlayAnim);
		txtAnimTimeStamp = (TextView) findViewById(R.id.txtAnimTimeStamp);

		txtActiveLayers = (TextView) findViewById(R.id.txt_active_layers);
		txtActiveLayers.setOnClickListener(onButtonClickListener);

		mapView = (MapView) findViewById(R.id.mapview);
		mapView.setBuiltInZoomControls(true);

		mapController = mapView.getController();

		// Keeps the built-in zoom buttons from hiding themselves.
		mapView.getZoomButtonsController().setAutoDismissed(false);

		mapUtils = MapUtils.getInstance();
		urlList = new LinkedList<String>();
		layerList = new LinkedList<Layers>();

		overlayManager = new OverlayManager(getApplication(), mapView);
		asyncTasksForLayerAnim = new LinkedList<AsyncTaskLoadAnimation>();
		// Needs setContentView above, since the tooltip looks up its views in this activity's
		// layout; its constructor also creates the bulletin list and adapter.
		mapToolTipView = new WXToolTipView(com.zaltador.agweather.R.layout.map_tool_tip);	

		appVersion = Prefs.getAppVersion(AgweatherApplication
				.getAppContext());

		Bundle bundle = getIntent().getExtras();
		// Extras mean the map was opened for an alert or with preset layers. All layer flags are
		// cleared first, then up to two named layers are turned on; with extras but no layer
		// names, every layer ends up off.
		if (bundle != null) {

			alertLat = bundle.getString("alertLat");
			alertLon = bundle.getString("alertLon");
			alertLocName = bundle.getString("locationName");
			layer1 = bundle.getString("layer1");
			layer2 = bundle.getString("layer2");

			resetAllLayer();

			if (layer1 != null && !layer1.equals("")) {
				setLayer(layer1);
			}

			if (layer2 != null && !layer2.equals("")) {
				setLayer(layer2);
			}

		}

		// Runs last, so the overlay and gesture detector are ready before the first onResume.
		createOverlayWithLazyLoading();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean isUsed = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back closes an open tooltip and is consumed; otherwise the default key handling
			// runs.
			if (mapToolTipView != null && mapToolTipView.isVisible) {
				mapToolTipView.hide();
				isUsed = true;

			}
			break;

		default:
			break;
		}

		if(!isUsed){
			isUsed = super.onKeyDown(keyCode, event);
		}
		
		return isUsed;
	}

	@Override
	protected void onPause() {
		// Hides the tooltip and cancels layer and animation work. Clearing isAnimPlaying here
		// means no later scroll end restarts playback. The location listener registered in
		// onResume is removed.
		super.onPause();

		if (mapToolTipView != null && mapToolTipView.isVisible) {
			mapToolTipView.hide();
		}

		if (isLayersLoading) {
			stopLayerLoading();
		}

		if (isAnimPlaying) {
			stopAnimation();
			btnPlayAnimation.setImageResource(R.drawable.btn_play_anim);
			isAnimPlaying = false;
		}
		
		 /***
		  * unregister listener
		  */
	    LocationUtility.unregisterCurrentLocationListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AndroidLog.i(TAG, "onResume");

		// The bookmark button shows only for a non-null version that differs from the standard
		// one.
		if (appVersion != null) {
			if (appVersion.equals(getString(R.string.standardVersion))) {
				btnBookmarkLocation.setVisibility(View.GONE);
			} else {
				btnBookmarkLocation.setVisibility(View.VISIBLE);
			}

		} else {
			btnBookmarkLocation.setVisibility(View.GONE);
		}

		// After returning from a child screen the location is left as is. On other resumes an
		// alert location takes priority; otherwise the stored location is used, or the device is
		// located if none is stored.
		if (isFromHome) {

			if (alertLat != null && alertLon != null) {
				// get location address using geo reverse search
				loadAlertsData();
			} else {
				// get location address if location has been changed
				locationUtils = myApp.getLocationUtils();
				if (locationUtils == null) {
					mLocationFinder.getLocation(locationResultListener);
				} else {
					locListName = locationUtils.getLocationName();
					if (locationUtils.isLocationChanged()) {
						locationUtils.setLocationChanged(false);
						invokeSearchByName(locationUtils.getAddress());
					} else {
						etxtSearchLocation.setText(locListName);
					}

					// Places an initial pin at the roaming coordinates once; a missing or
					// unparseable value makes parseDouble throw, and the exception is only logged.
					if(mOverlayMyLocation == null){
						try {
							GeoPoint point = getPoint(Double
									.parseDouble(myApp.getRoamingLatitude()), Double
									.parseDouble(myApp.getRoamingLongitude()));

							createOverlayMyLocation(point, "");
						} catch (Exception e) {
							AndroidLog.printStackTrace(TAG, e);
						}
					}
				}
			}
		} else {
			isFromHome = true;
		}

		// Refreshes the layer summary, which also enables or disables the play button and shows or
		// hides the timestamp row to match the layer flags.
		txtActiveLayers.setText(getActiveLayerNames());
		txtActiveLayers.requestFocus();
		if (gs != null) {
			gs.refreshMapPosition();
		}

		// register listener for current location updates
		LocationUtility.registerCurrentLocationListener(currentLocationListener);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AndroidLog.i(TAG, "onStart");
	}

	/**
	 * stop Layer Loading
	 */
	public void stopLayerLoading() {
		// Only a pending or running task is cancelled; a finished task or no task at all is left
		// alone.
		if (asyncTaskLoadLayer != null
				&& (asyncTaskLoadLayer.getStatus().equals(Status.RUNNING) || asyncTaskLoadLayer
						.getStatus().equals(Status.PENDING))) {
			asyncTaskLoadLayer.cancel(true);
		}
	}

	synchronized void togglePlayAnimButton(boolean aINeedAnimation) {

		// Spinner and button swap places; INVISIBLE keeps the button's space in the layout.
		if (aINeedAnimation) {
			progressBarPlayAnim.setVisibility(View.VISIBLE);
			btnPlayAnimation.setVisibility(View.INVISIBLE);
		} else {
			progressBarPlayAnim.setVisibility(View.INVISIBLE);
			btnPlayAnimation.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * show/hide loading status
	 * 
	 * @param aINeedAnim
	 */
	synchronized protected void loadingAnimation(boolean aINeedAnim) {

		// Toggles the layoutLoading panel that both the layer and the animation listeners use.
		if (aINeedAnim) {
			findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.layoutLoading).setVisibility(View.GONE);

		}
	}
	
	/**
	 * use of this method to get all the active layer which used in map.
	 * 
	 * @return
	 */
	private String getActiveLayerNames() {
		// Builds the comma-separated list of enabled layers in a fixed order, recomputing both
		// flags on the way: radar, future radar and satellite set both, while precipitation sets
		// only the timestamp flag. Example: radar and storm on gives the radar name, a comma and
		// space, then the storm name.
		StringBuffer activeLayerList = new StringBuffer();

		// initialized to false, since it has to be updated only with new cycle.
		isAnyAnimatedLayerOn = false;
		isTimeStamp = false;

		if (mPreferencesForMapLayers.getBoolean(getString(R.string.key_radar_layer), true)) {

			if (activeLayerList.toString().equals("")) {
				activeLayerList.append(getString(R.string.layer_radar));
			} else {
				activeLayerList.append(", "
						+ getString(R.string.layer_radar));
			}

			isAnyAnimatedLayerOn = true;
			isTimeStamp = true;
		}
		
		//future radar
		if (mPreferencesForMapLayers.getBoolean(getString(R.string.key_future_radar_layer), false)) {

			if (activeLayerList.toString().equals("")) {
				activeLayerList.append(getString(R.string.layer_future_radar));
			} else {
				activeLayerList.append(", "
						+ getString(R.string.layer_future_radar));
			}

			isAnyAnimatedLayerOn = true;
			isTimeStamp = true;
		}

		if (mPreferencesForMapLayers.getBoolean(getString(R.string.key_satellite_layer), false)) {
			if (activeLayerList.toString().equals("")) {
				activeLayerList
						.append(getString(R.string.layer_satellite));
			} else {
				activeLayerList.append(", "
						+ getString(R.string.layer_satellite));
			}

			isAnyAnimatedLayerOn = true;
			isTimeStamp = true;
		}		

		if (mPreferencesForMapLayers.getBoolean(
				mContext.getString(R.string.key_precipitation_layer), false)) {
			if (activeLayerList.toString().equals("")) {
				activeLayerList
						.append(getString(R.string.layer_precipitation));
			} else {
				activeLayerList.append(", "
						+ getString(R.string.layer_precipitation));
			}

			isTimeStamp = true;
		}
		if (mPreferencesForMapLayers.getBoolean(getString(R.string.key_storm_layer), false)) {
			if (activeLayerList.toString().equals("")) {
				activeLayerList
						.append(getString(R.string.layer_storm_corridors));
			} else {
				activeLayerList.append(", "
						+ getString(R.string.layer_storm_corridors));
			}
		}
		if (mPreferencesForMapLayers.getBoolean(getString(R.string.key_nws_bulletin_layer), false)) {
			if (activeLayerList.toString().equals("")) {
				activeLayerList
						.append(getString(R.string.layer_nws_bulletin));
			} else {
				activeLayerList.append(", "
						+ getString(R.string.layer_nws_bulletin));
			}
		}

		if (mPreferencesForMapLayers.getBoolean(getString(R.string.key_weather_conditions_layer), false)) {
			if (activeLayerList.toString().equals("")) {
				activeLayerList
						.append(getString(R.string.layer_wx_conditions));
			} else {
				activeLayerList.append(", "
						+ getString(R.string.layer_wx_conditions));
			}

		}
		if (mPreferencesForMapLayers.getBoolean(getString(R.string.key_temperature_layer), false)) {
			if (activeLayerList.toString().equals("")) {
				activeLayerList
						.append(getString(R.string.layer_temperature));
			} else {
				activeLayerList.append(", "
						+ getString(R.string.layer_temperature));
			}

		}
		if (mPreferencesForMapLayers.getBoolean(mContext.getString(R.string.key_dew_point_layer), false)) {
			if (activeLayerList.toString().equals("")) {
				activeLayerList
						.append(getString(R.string.layer_dew_point));
			} else {
				activeLayerList.append(", "
						+ getString(R.string.layer_dew_point));
			}

		}
		if (mPreferencesForMapLayers.getBoolean(mContext.getString(R.string.key_humidity_layer), false)) {
			if (activeLayerList.toString().equals("")) {
				activeLayerList.append(getString(R.string.layer_humidity));
			} else {
				activeLayerList.append(", "
						+ getString(R.string.layer_humidity));
			}

		}
		if (mPreferencesForMapLayers.getBoolean(getString(R.string.key_wind_layer), false)) {
			if (activeLayerList.toString().equals("")) {
				activeLayerList.append(getString(R.string.layer_wind));
			} else {
				activeLayerList.append(", "
						+ getString(R.string.layer_wind));
			}

		}

		// With no layer on, a prompt to select layers is shown instead.
		if (activeLayerList.toString().equals("")) {
			activeLayerList
					.append(getString(R.string.tap_here_to_select_layers));
		}

		// With no animated layer on, the play button is disabled and the playing flag cleared.
		if (isAnyAnimatedLayerOn) {
			btnPlayAnimation.setEnabled(true);
		} else {
			btnPlayAnimation.setEnabled(false);

			if (isAnimPlaying)
				isAnimPlaying = false;
		}

		if (isTimeStamp) {
			findViewById(R.id.layoutTimeStamp).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.layoutTimeStamp).setVisibility(View.GONE);

		}

		return activeLayerList.toString();
	}
	
	
	/**
	 * @param layers
	 *            is to calculate time-lapse
	 * @return apiRequest to loadlayer
	 */

	private APIRequest getLayerAnimTimelineRequest(Layers... layers) {

		// Reads the same viewport values as invokeLayerLoading and sends them, with the local time
		// zone, to the timeline service.
		ManagedOverlay managedOverlay = this.managedOverlay;

		// pixel sizes client viewport
		int xExtent = managedOverlay.getMapView().getWidth();
		int yExtent = managedOverlay.getMapView().getHeight();

		// get the zoom level
		int zoomLevel = managedOverlay.getMapView().getZoomLevel();

		// find center lat and long
		double centerLat = managedOverlay.getMapView().getMapCenter()
				.getLatitudeE6() / 1E6;
		double centerLong = managedOverlay.getMapView().getMapCenter()
				.getLongitudeE6() / 1E6;

		// longitude span gives degrees
		double widthLong = managedOverlay.getMapView().getLongitudeSpan() / 1E6;
		// latitude span gives degrees
		double heightLat = managedOverlay.getMapView().getLatitudeSpan() / 1E6;

		APIRequest apiRequest = new APIRequest(
				"http://online.provider.example/maplayers/servlet/GetAnimationTimeline");

		apiRequest.addParam("centerLat", "" + centerLat);
		apiRequest.addParam("centerLong", "" + centerLong);
		apiRequest.addParam("widthLong", "" + widthLong);
		apiRequest.addParam("heightLat", "" + heightLat);
		apiRequest.addParam("xExtent", "" + xExtent);
		apiRequest.addParam("yExtent", "" + yExtent);
		apiRequest.addParam("zoomLevel", "" + zoomLevel);
		apiRequest.addParam("localTZ", DateUtils.getLocatTZ());

		if (layers != null) {

			// Two layers means radar with satellite; each layer name is added with its own
			// interval, length and parameters, 30 and 360 at every zoom level, so the request
			// carries repeated keys.
			if (layers.length == 2) {// both sat and radar

				for (Layers layer : layers) {
					apiRequest.addParam("layerName", layer.toString());

					if (zoomLevel <= ConstantCodes.Anim.ZOOM_LEVEL_OUTER) {
						apiRequest.addParam("animInterval", "30");
						apiRequest.addParam("animLength", "360");
					} else if (zoomLevel <= ConstantCodes.Anim.ZOOM_LEVEL_MIDDLE) {
						apiRequest.addParam("animInterval", "30");
						apiRequest.addParam("animLength", "360");
					} else {
						apiRequest.addParam("animInterval", "30");
						apiRequest.addParam("animLength", "360");
					}

					if (layer.equals(Layers.RADAR)) {

						apiRequest
								.addParam("layerParms",
										"dataSetName%3DNA_RADAR%26smoothingAllowed%3Dyes%26useSplines%3Dyes");
					} else if (layer.equals(Layers.SATELLITE)) {
						apiRequest.addParam("layerParms", "");
					}

				}
			} else {

				for (Layers layer : layers) {
					apiRequest.addParam("layerName", layer.toString());

					// For a single layer the values depend on zoom. Radar: 15/180 at or below
					// ZOOM_LEVEL_OUTER, 10/120 up to ZOOM_LEVEL_MIDDLE, 5/60 above; length divided
					// by interval is 12 in every band. Future radar gives 90/10 = 9 in the outer
					// band and 60/5 = 12 otherwise.
					if (layer.equals(Layers.RADAR)) {
						// radar animates faster as the map is zoomed in
						if (zoomLevel <= ConstantCodes.Anim.ZOOM_LEVEL_OUTER) {
							apiRequest.addParam("animInterval", "15");
							apiRequest.addParam("animLength", "180");
						} else if (zoomLevel <= ConstantCodes.Anim.ZOOM_LEVEL_MIDDLE) {
							apiRequest.addParam("animInterval", "10");
							apiRequest.addParam("animLength", "120");
						} else {
							apiRequest.addParam("animInterval", "5");
							apiRequest.addParam("animLength", "60");
						}

						apiRequest
								.addParam("layerParms",
										"dataSetName%3DNA_RADAR%26smoothingAllowed%3Dyes%26useSplines%3Dyes");
					} else if (layer.equals(Layers.SATELLITE)) {
						// Satellite gets 30 and 360 at every zoom level, the same as in the paired
						// case.
						if (zoomLevel <= ConstantCodes.Anim.ZOOM_LEVEL_OUTER) {
							apiRequest.addParam("animInterval", "30");
							apiRequest.addParam("animLength", "360");
						} else if (zoomLevel <= ConstantCodes.Anim.ZOOM_LEVEL_MIDDLE) {
							apiRequest.addParam("animInterval", "30");
							apiRequest.addParam("animLength", "360");
						} else {
							apiRequest.addParam("animInterval", "30");
							apiRequest.addParam("animLength", "360");
						}

						apiRequest.addParam("layerParms", "");
						
					}else if (layer.equals(Layers.FUTURE_RADAR)) {
						if (zoomLevel <= ConstantCodes.Anim.ZOOM_LEVEL_OUTER) {
							apiRequest.addParam("animInterval", "10");
							apiRequest.addParam("animLength", "90");
						} else if (zoomLevel <= ConstantCodes.Anim.ZOOM_LEVEL_MIDDLE) {
							apiRequest.addParam("animInterval", "5");
							apiRequest.addParam("animLength", "60");
						} else {
							apiRequest.addParam("animInterval", "5");
							apiRequest.addParam("animLength", "60");
						}

						apiRequest.addParam("layerParms", "");
						
					}

				}
			}
		}

		return apiRequest;

	}

	/**
	 * Popup with conditions and bulletins for a tapped point; it wraps the layoutMapToolTip view
	 * that is already in the activity layout and only toggles its visibility.
	 */
	class WXToolTipView {

		RelativeLayout popup = null;
		volatile boolean isVisible = false;

		private ImageView imgWeatherIcon = null;
		private TextView txtLocationName = null;
		private TextView txtDateTime = null;
		private TextView txtTemperature = null;
		private TextView txtWinds = null;
		private TextView txtDewPoint = null;
		private TextView txtHumidity = null;

		/**
		 * Finds the tooltip's views inside the tooltip container and sets up the bulletin list:
		 * tapping a row opens its detail screen, and tapping the popup itself closes it.
		 */
		WXToolTipView(int aResrouceId) {

			popup = (RelativeLayout) findViewById(R.id.layoutMapToolTip);

			imgWeatherIcon = (ImageView) popup.findViewById(R.id.mapToolTipIcon);
			txtLocationName = (TextView) popup.findViewById(R.id.mapToolTipLocationName);
			txtDateTime = (TextView) popup.findViewById(R.id.mapToolTipDateTime);
			txtTemperature = (TextView) popup.findViewById(R.id.mapToolTipTemperature);
			txtWinds = (TextView) popup.findViewById(R.id.mapToolTipWinds);
			txtDewPoint = (TextView) popup.findViewById(R.id.mapToolTipDewPoint);
			txtHumidity = (TextView) popup.findViewById(R.id.mapToolTipHumidity);

			lstNWSBulletin = (ListView) popup.findViewById(R.id.lstNwsBulletinMap);
			arrNWSBulletins = new ArrayList<NWSBulletin>();
			adapterNWSBulletin = new NWSBulletinAdapter(SoldafenMapActivity.this,
					R.layout.row_nws_bulletin, arrNWSBulletins);
			lstNWSBulletin.setAdapter(adapterNWSBulletin);

			lstNWSBulletin.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> aParent, View aView,
						int aPosition, long aId) {
					Intent intent = new Intent(SoldafenMapActivity.this,
							NWSBulletinDetailActivity.class);
					intent.putExtra("nwsBulletinBean",
							(NWSBulletin) aParent.getItemAtPosition(aPosition));
					startActivity(intent);

					// Keeps the map position when the user comes back from the bulletin detail.
					isFromHome = false;
				}
			});

			popup.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					hide();
				}
			});
		}

		View getView() {
			return (popup);
		}

		/**
		 * Does nothing when already hidden; otherwise hides the popup and moves focus to the layer
		 * summary text.
		 */
		synchronized void hide() {

			if (isVisible) {
				isVisible = false;
				popup.setVisibility(View.GONE);

				if (txtActiveLayers != null) {
					txtActiveLayers.requestFocus();
				}
			}
		}

		/**
		 * Redraws every field from the bean and the current locationName, so a later call replaces
		 * the placeholder. The icon is requested at size 64 and left empty when no name or bitmap
		 * is found. The bulletin list is emptied on each call.
		 */
		synchronized void show(CurrentWeatherCondition aBean) {

			if (isVisible)
				hide();

			txtLocationName.requestFocus(); // remove focus from
			// mapview for advanced gestured or else getFocusable() will
			// return mapview so we will not able to make view invisible

			txtLocationName.setText(locationName);

			txtDateTime.setText(aBean.getDateAndTime());
			txtTemperature.setText(aBean.getTemperature());
			txtWinds.setText(aBean.getWind());
			txtDewPoint.setText(aBean.getDewPoint());
			txtHumidity.setText(aBean.getHumidity());

			String iconName = WeatherConditions.getImageIconName(
					aBean.getThumbnailImageName(), 64);

			if (iconName != null && !iconName.equals("")) {

				final Bitmap bitmap = GeneralUtils.decodeFile(iconName);

				if (bitmap != null) {
					imgWeatherIcon.setImageBitmap(bitmap);
				} else {
					imgWeatherIcon.setImageBitmap(null);
				}
			} else {

				imgWeatherIcon.setImageBitmap(null);
			}

			if (arrNWSBulletins != null && adapterNWSBulletin != null) {
				arrNWSBulletins.clear();
				adapterNWSBulletin.notifyDataSetChanged();
			}

			popup.setVisibility(View.VISIBLE);
			isVisible = true;
		}
	}

	/**
	 * Keeps one pin overlay, created on the first call, with a single item: earlier items are
	 * removed before the new one is added. The marker is anchored at its bottom centre on the
	 * point, and postInvalidate queues a redraw.
	 */
	private void createOverlayMyLocation(GeoPoint point, String address) {

		if (point != null) {

			Drawable myLocationMarker = getResources().getDrawable(
					R.drawable.pushpin);

			if (mOverlayMyLocation == null) {
				mOverlayMyLocation = overlayManager.createOverlay("", myLocationMarker, false);
				overlayManager.populate();
			}

			mOverlayMyLocation.removeAll();
			mOverlayMyLocation.createItem(point, address, "");

			mOverlayMyLocation.boundToCenterBottom(myLocationMarker);

			mapView.postInvalidate();
		}
	}

	/**
	 * build request for given service path and location, with language and
	 * country headers from the unit setting
	 */
	private APIRequest getAPIRequest(String aApiRequest, String aLat,
			String aLon) {

		// Builds a request for the given service path with lat, lon and the local time zone. The
		// UNIT setting, English by default, picks the headers: English sends lang en and cntry us,
		// metric sends en and ca, and any other value sends no headers.
		StringBuffer url = new StringBuffer();
		url.append("http://online.provider.example/online").append(aApiRequest);

		String currentUnit = mPreferencesForSettings.getString("UNIT",
				getString(R.string.englishUnit));

		APIRequest apiRequest = new APIRequest(url.toString());

		if (currentUnit.equals(getString(R.string.englishUnit))) {
			apiRequest
					.addHeader("lang", "en");
			apiRequest.addHeader("cntry",
					"us");
		}

		else if (currentUnit.equals(getString(R.string.metricsUnit))) {
			apiRequest
					.addHeader("lang", "en");
			apiRequest.addHeader("cntry",
					"ca");
		}

		apiRequest.addParam("lat", aLat);
		apiRequest.addParam("lon", aLon);
		apiRequest.addParam("localTZ", DateUtils.getLocatTZ());

		return apiRequest;
	}
}
