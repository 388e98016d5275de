package com.zaltador.agweather.map.layers;

import android.content.Context;
import android.content.SharedPreferences;

import com.soldafen.library.AndroidLog;
import com.zaltador.agweather.AgweatherApplication;
import com.zaltador.agweather.R;
import com.zaltador.agweather.utils.DateUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * This class contains utility methods required to plot map layers (server
 * calls)
 * 
 */
public class MapUtils {

	private static final String TAG = "MapUtils";
	private static SharedPreferences mPreferences = null;
	private static Context mContext = null;
	private static String unit = null;
	private static MapUtils mapUtils = null;
	/**
	 * Instantiates a new map utils.
	 */
	private MapUtils() {
		// The unit comes from the "UNIT" preference and defaults to R.string.englishUnit.
		mContext = AgweatherApplication.getAppContext();
		mPreferences = mContext.getSharedPreferences("PREF_APP_SETTING",
				Context.MODE_PRIVATE);
		unit = mPreferences.getString("UNIT",
				mContext.getString(R.string.englishUnit));
	}

	public static MapUtils getInstance() {
		if (mapUtils == null) {
			mapUtils = new MapUtils();
		}
		return mapUtils;
	}

	/**
	 * To set alpha (0-255) value for the corresponding layer
	 * @param layerName
	 * @return overlay alpha for the layer
	 */
	public int getAlpha(String layerName) {
		// Names matching neither group stay fully opaque.
		int alpha = 255;

		// Uses contains, not equals, so any name holding one of these substrings matches. The
		// first group wins when a name matches both. 0.5 * 255 = 127.5, which truncates to 127.
		if (layerName.contains(Layers.RADAR.toString())
				|| layerName.contains(Layers.FUTURE_RADAR.toString())
				|| layerName.contains(Layers.STORMS.toString())
				|| layerName.contains(Layers.SATELLITE.toString())
				|| layerName.contains(Layers.NWS_BULLETINS.toString())
				|| layerName.contains(Layers.PRECIPITATION.toString())) {
			String configAlpicity = "0.5";
			Double layerAlpha = Double.parseDouble(configAlpicity);
			layerAlpha = layerAlpha * 255;
			alpha = (int) (layerAlpha.doubleValue());
		} else if (layerName.contains(Layers.WEATHER_CONDITIONS.toString())
				|| layerName.contains(Layers.TEMPERATURE.toString())
				|| layerName.contains(Layers.DEW_POINT.toString())
				|| layerName.contains(Layers.HUMIDITY.toString())
				|| layerName.contains(Layers.WIND.toString())) {
			// 1.0 * 255 = 255, the same as the default.
			String configAlpicity = "1.0";
			Double layerAlpha = Double.parseDouble(configAlpicity);
			layerAlpha = layerAlpha * 255;
			alpha = (int) (layerAlpha.doubleValue());
		}
		return alpha;
	}
	
	/**
	 * @param address Text Address
	 * @param locale locale used for region and language
	 * @return query to retrieve loactions from search
	 */
	public String getGeocodeUrl(String address, Locale locale) {
		
		StringBuffer sbAddress = new StringBuffer();
		sbAddress.append("https://maps.googleapis.com/maps/api/geocode/json");
		
		try {
			// UTF-8 is a charset every Java platform must support. If encoding failed, the raw
			// address would be appended.
			address = URLEncoder.encode(address, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		sbAddress.append("?address=" + address);
		sbAddress.append("&region=" + locale.getCountry());
		sbAddress.append("&language=" + locale.getLanguage());
		sbAddress.append("&sensor=true");
		return sbAddress.toString();
	}
	
	/**
	 * @param layerName
	 * 
	 * @return encoded layer parameters query part
	 */
	public String getLayerParams(String layerName){
		String layerParams = "";
		// The whole parameter string is encoded as one value, so inner '=' and '&' become %3D and
		// %26. For example, "declutterMargin=10" becomes "&layerParms=declutterMargin%3D10".
		// Unlisted layers give "&layerParms=" with an empty value.
		String layerUrl = "&layerParms=";
		if(layerName.equals(Layers.RADAR.toString())){
			layerParams = "dataSetName=NA_RADAR&smoothingAllowed=yes&useSplines=yes&showCoverage=no&showSmoothed=yes&showCANADA_RADAR=yes";
    	}else if(layerName.equals(Layers.NWS_BULLETINS.toString())){
    		layerParams = "showCombined=true&showWarnings=yes&showWatches=yes&showAdvisories=yes";
    	}else if(layerName.equals(Layers.TEMPERATURE.toString())){
    		layerParams = "qcFlagColumn=Temperature&declutterMargin=10";
    	}else if(layerName.equals(Layers.WIND.toString())){
    		layerParams = "qcFlagColumn=WindDirection&qcFlagColumn=WindSpeed&qcFlagColumn=WindGusts&declutterMargin=8";
    	}else if(layerName.equals(Layers.WEATHER_CONDITIONS.toString())){
    		layerParams = "declutterMargin=10";
    	}
		try {
			layerUrl = layerUrl + URLEncoder.encode(layerParams, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			AndroidLog.printStackTrace(TAG, e);
		}
    	return layerUrl;
	}
	
	/**
	 * @param layerName
	 * @param centerLat
	 * @param centerLong
	 * @param widthLong
	 * @param heightLat
	 * @param xExtent
	 * @param yExtent
	 * @param zoomLevel
	 * @return complete url to fetch data from server
	 */
	public String  getLayerUrl(String layerName, String centerLat, String centerLong, String widthLong, String heightLat, String xExtent, String yExtent, String zoomLevel){
		// Preferences are read again here, so a unit change made after the singleton was built is
		// used.
		mContext = AgweatherApplication.getAppContext();
		mPreferences = mContext.getSharedPreferences("PREF_APP_SETTING", Context.MODE_PRIVATE);
		unit = mPreferences.getString("UNIT", mContext.getString(R.string.englishUnit));

		StringBuffer sbUrl = new StringBuffer();
		sbUrl.append("http://layers.example");
		// An unrecognised layer name adds no path, so the request goes to the host root.
		sbUrl.append(getRequestUrlForLayers(layerName));
		// This and the following arguments are appended as given, without URL encoding.
		sbUrl.append("?layerName=" + layerName);
		sbUrl.append("&centerLat=" + centerLat);
		sbUrl.append("&centerLong=" + centerLong);
		sbUrl.append("&widthLong=" + widthLong);
		sbUrl.append("&heightLat=" + heightLat);
		sbUrl.append("&xExtent=" + xExtent);
		sbUrl.append("&yExtent=" + yExtent);
		sbUrl.append("&zoomLevel=" + zoomLevel);
		sbUrl.append("&mapType=M");
		sbUrl.append("&units=" + unit);
		sbUrl.append("&localTZ=" + DateUtils.getLocatTZ());
		sbUrl.append(getLayerParams(layerName));
		
		return sbUrl.toString();
	}
	
	/**
	 * @param layerName
	 * @return Correct layer's (Url part ) 
	 */
	public String getRequestUrlForLayers(String layerName) {
		String requestUrl = "";
		if (layerName.equals(Layers.RADAR.toString())
				|| layerName.equals(Layers.FUTURE_RADAR.toString())
				|| layerName.equals(Layers.SATELLITE.toString())
				|| layerName.equals(Layers.NWS_BULLETINS.toString())
				|| layerName.equals(Layers.PRECIPITATION.toString())) {
			requestUrl = "/dtnlayers/servlet/GetGroundOverlay";
		} else if (layerName.equals(Layers.TEMPERATURE.toString())
				|| layerName.equals(Layers.WEATHER_CONDITIONS.toString())
				|| layerName.equals(Layers.WIND.toString())
				|| layerName.equals(Layers.STORMS.toString())
				|| layerName.equals(Layers.DEW_POINT.toString())
				|| layerName.equals(Layers.HUMIDITY.toString())) {
			requestUrl = "/online/servlet/GetGroundOverlay";
		}
		return requestUrl;
	}
	
	/**
	 * @param latitude
	 * @param longitude
	 * @param locale
	 * @return Query URL to get from geocode 
	 */
	public String getReverseGeocodeUrl(double latitude, double longitude, Locale locale) {
		StringBuffer sbAddress = new StringBuffer();
		sbAddress.append("https://maps.googleapis.com/maps/api/geocode/json");
		// Doubles are appended with Double.toString, e.g. "?latlng=41.5,-93.25".
		sbAddress.append("?latlng=" + latitude + "," + longitude);
		sbAddress.append("&region=" + locale.getCountry());
		sbAddress.append("&language=" + locale.getLanguage());
		sbAddress.append("&sensor=true");
		return sbAddress.toString();
	}
	
	/**
	 * @param timestamp
	 * @return the part of the timestamp between the first ':' and the first ','
	 */
	public String getTimeStamp(String timestamp) {
		AndroidLog.i(TAG, "timestamp: "+timestamp);
		String timeStamp = null;
		if((timestamp != null) && (!timestamp.equals(""))) {
			// Only the first ':' and the first ',' are used. So "a:12:30,b" yields "12:30". Null,
			// empty, a string missing either character or one whose first ',' comes before its
			// first ':' returns null.
			int time = timestamp.indexOf(":");
			int pos = timestamp.indexOf(",");
			if((time != -1) && (pos > time)) {
				timeStamp =  timestamp.substring(time+1, pos);
			}
		}
		AndroidLog.i(TAG, "formatted timestamp: "+timeStamp);
		return timeStamp;
	}
}
