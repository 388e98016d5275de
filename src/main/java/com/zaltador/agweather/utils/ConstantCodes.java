/*
 * Keeps the app's fixed strings and numbers in one place: REST request paths, request parameter
 * and JSON key names, preference and file names, map layer query fragments, layer opacities and
 * animation timings. Every member is public static final, and all but LOCALE_DEFAULT are
 * compile-time constants. The nested static classes group related keys under a qualifier such as
 * ConstantCodes.Anim.Radar. Nothing is computed or changed at run time; within these files,
 * DateUtils reads LOCALE_DEFAULT and FileInfo reads USER_INFO_FILE_NAME.
 */
package com.zaltador.agweather.utils;

import java.util.Locale;

public class ConstantCodes {

	/**
	 * APPID, APP_ID, APPID_KEY and APPLICATION_ID are four different strings: a package-style id,
	 * the key "app_id", the key "appID" and the value "agweather". Choose by value, because the
	 * names alone do not tell them apart.
	 */
	public static final String APPID = "com.zaltador.agweather";
	/**
	 * Zoom levels rise from country (4) to state (7) to city (10); Anim.ZOOM_LEVEL_MIDDLE has the
	 * same value 4.
	 */
	public static final int ZOOM_LEVEL_COUNTRY = 4;
	public static final int ZOOM_LEVEL_STATE = 7;
	public static final int ZOOM_LEVEL_CITY = 10;
	public static final String PROD_ID = "prod_id";
	public static final String DEVICE_ID = "dev_id";
	public static final String CONTACT_DEVICE_ID = "cont_dev_id";
	public static final String APP_ID = "app_id";
	/**
	 * These three hold values ("en", "us", "ca"), not parameter names; the name strings LANGUAGE
	 * ("lang") and COUNTRY ("cntry") appear further down.
	 */
	public static final String LANG_PARAM = "en";
	public static final String COUNTRY_ENG_PARAM = "us";
	public static final String COUNTRY_METRIC_PARAM = "ca";
	/**
	 * Has no trailing slash, while every *_REQ_PATH starts with one, so plain concatenation gives
	 * a single slash.
	 */
	public static final String BASE_URL = "https://weather-service.example/online";
	/**
	 * 30 * 1000 equals CONNECTION_TIMEOUT's 30000, which is 30 seconds when read as milliseconds.
	 */
	public static final int SOCKET_CONN_TIMEOUT = 30 * 1000;
	public static final String ACCEPT = "Accept";
	public static final String APP_USER_ID = "uid";
	/**
	 * FileInfo keeps its JSON record under this file name, so renaming it leaves any file already
	 * written unread.
	 */
	public static final String USER_INFO_FILE_NAME = "USERINFO.TXT";
	public static final String KEY_APP_VERSION = "appVersion";
	
	public static final String APPLICATION_ID = "agweather";
	public static final int GEOCODE = 2222;
	public static final int REVERSE_GEOCODE = 5555;
	public static final String AUTHENTICATE_REQ_PATH = "/rest/common/users/authenticate";
	public static final String REGISTER_REQ_PATH = "/rest/common/users/register";
	public static final String AUTH_TOKEN = "AUTH_TOKEN";
	public static final String TOKEN = "Token";
	public static final String UNIT = "UNIT";
	public static final String UNIT_WX_CONDITION_VISIBILITY = "miles";
	public static final String UNIT_WX_CONDITION_HUMIDITY = "%";
	public static final String PREF_REG = "PREF_REG";
	public static final String ISDEVICE_REGISTERED = "ISDEVICE_REGISTERED";
	public static final String ISDEVICE_AUTHENTICATED = "ISDEVICE_AUTHENTICATED";
	public static final String EMAIL = "email";
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	public static final String DEVICE_NAME = "dev_name";
	public static final String DEVICE_TYPE = "android";
	public static final String DEVICEID = "deviceID";
	public static final String APPID_KEY = "appID";
	public static final int LOCATION_LIST = 8888;
	public static final String LOCATIONS_REQ_PATH = "/rest/common/locations";
	public static final String NWS_BULLETIN_SETTINGS_REQ_PATH = "/rest/weather/nws/settings";
	public static final String NWS_BULLETIN_REQ_PATH = "/rest/weather/severe/bulletins";
	public static final int ALERTS_LOCATE = 7777;
	public static final int AUTO_LOCATE_ID= 1111;
	public static final String PREF_APP_SETTING= "PREF_APP_SETTING";
	public static final boolean DEFAULT_RADAR= true;
	public static final int LOCATIONS_NUM = 6;
	public static final String ALERTS_REQ_PATH = "/rest/weather/alerts";
	public static final String PUSH_TOKEN = "dev_token";
	public static final String SET_PUSH_TOKEN_REQ_PATH = "/rest/common/users/setpushtoken";
	public static final String GET_PUSH_TOKEN_REQ_PATH = "/rest/common/users/getpushtokenstate";
	public static final String ALERTS_SETTINGS_DEFINITION = "/rest/weather/alerts/settings/definition";
	/**
	 * This path, ALERTS_DETAILS_REQ_PATH and VIDEO_REQ_PATH end in a slash, so a following segment
	 * is appended with no separator; the other paths have no trailing slash.
	 */
	public static final String ALERTS_SETTINGS_LOC_REQ_PATH = "/rest/weather/alerts/settings/location/";
	public static final String ALERTS_DETAILS_REQ_PATH = "/rest/weather/alerts/";
	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String ALERT_FILE_NAME = "ALERTIDS.TXT";
	public static final String C2DM_SENDER_EMAIL = "push-sender@mail.example";
	public static final String ADD_PUSH_TOKEN_REQ_PATH = "/rest/common/users/addpushtoken";
	public static final String TOKEN_ACTIVE = "token_active";
	/**
	 * Both update intervals are 300000, which is five minutes if read as milliseconds. They are
	 * separate constants, so changing one leaves the other as it is.
	 */
	public static final int ALERTS_UPDATE_INTERVAL = 300000;
	public static final int ROAMING_ALERT_UPDATE_INTERVAL = 300000;
	public static final String ROAMING_ALERT_REQ_PATH = "/rest/common/locations/mobileLocation";
	/**
	 * ROAMING_LON is "long", LONGITUDE is "lon" and CurrentWeatherConditionKey.LONGITUDE is
	 * "longitude"; these three spellings are not interchangeable.
	 */
	public static final String ROAMING_LON = "long";
	
	public static final String OS = "os";
	public static final String KEY_MOBILE_APP_USERID = "mobileAppUserId";
	public static final String KEY_EXTRA_NWS_BULLETIN = "nwsBulletinBean";
	
	/*
	 * Layer info
	 */
	public static final String PREFERENCE_LAYER = "layer settings";
	public static final String LAYER_RADAR = "layer_radar";
	public static final String LAYER_SATELLITE = "layer_satellite";
	public static final String LAYER_TEMP = "layer_temp";
	public static final String LAYER_WIND = "layer_wind";
	public static final String LAYER_NWS = "layer_nws";
	public static final String LAYER_PRECIPITATION = "layer_precipitation";
	public static final String LAYER_DEW_POINT = "layer_dewpoint";
	public static final String LAYER_HUMIDITY = "layer_humidity";
	public static final String LAYER_STORM = "layer_storm";
	public static final String LAYER_FUTURE_RADAR = "layer_future_radar";
	public static final String LAYER_WXCONDI = "layer_weather_condition";
	
	public static final String LANGUAGE = "lang";
	public static final String LOCAL_TZ = "localTZ";
	/**
	 * Has the same text as FileInfo's private APP_VERSION key, whereas KEY_APP_VERSION is
	 * "appVersion".
	 */
	public static final String APP_VERSION = "APP_VERSION";
	public static final String COUNTRY = "cntry";
	/**
	 * These paths carry their own first segment, "/dtnlayers" or "/online", unlike the /rest
	 * paths. BASE_URL already ends in "/online" and LAYER_BASE_URL has no path, which matters when
	 * choosing the host to join them to.
	 */
	public static final String ANIMATION_TIMELINE_REQ_PATH = "/dtnlayers/servlet/GetAnimationTimeline";
	public static final String REQ_PATH_GROUND_OVERLAY_DTNLAYERS = "/dtnlayers/servlet/GetGroundOverlay";
	public static final String REQ_PATH_GROUND_OVERLAY_ONLINE = "/online/servlet/GetGroundOverlay";
	public static final String LATITUDE = "lat";
	public static final String LONGITUDE = "lon";
	/**
	 * A non-ASCII degree sign; the source must be compiled with an encoding that keeps it intact.
	 */
	public static final String SYMBOL_TEMPERATURE = "°";
	
	public static final String CURRENT_WEATHER_CONDITION_REQ_PATH = "/rest/weather/conditions/current/display";
	public static final String HEADING = "hdg";
	public static final String ALTITUDE = "alti";
	public static final String SPEED = "spd";
	
	/**
	 * Fixed to Locale.US rather than the device locale; DateUtils parses and formats with it, so
	 * English day and month names and AM/PM text are read the same way on every device.
	 */
	public static final Locale LOCALE_DEFAULT = Locale.US;
	
	
	public static final String REG_COMPANION_LOGIN_REQ_PATH ="/rest/common/users/register_companion";
	public static final String AUTH_COMPANION_LOGIN_REQ_PATH ="/rest/common/users/authenticate_companion";
	public static final boolean DEBUG = false;
	
	public static final int CONNECTION_TIMEOUT = 30000;
	public static final long MAP_ANIM_INTERVAL_THRESHOLD = 400;
	public static final long MAP_ANIM_REPEATATION_THRESHOLD = 2000;
	
	/********video Req Path *********/
	public static final String VIDEO_REQ_PATH = "/rest/ag/video/display/";

	/***************NEWS**********************/
	public static final String NEWS_REQ_PATH = "/rest/ag/agweather/news";

	public static final String DAILY_FORECAST_REQ_PATH = "/rest/weather/forecast/daily/display";
	public static final String DAYS = "days";

	public static final String HOURLY_FORECAST_REQ_PATH = "/rest/weather/forecast/hourly/display";
	public static final String HOURS = "hours";

	public static final String PRECIP_TIMER_REQ_PATH= "/rest/weather/forecast/precipTimer";
	public static final String PRECIP_SETTINGS_REQ_PATH= "/rest/weather/forecast/precipTimer/settings";

	public static final String WIND_STATUS_REQ_PATH= "/rest/weather/windStatus";
	public static final String WIND_MONITOR_SETTINGS_REQ_PATH= "/rest/weather/windStatus/settings";

	
	/*
	 * HTTP Header Consts
	 */
	public static final String LAYER_TIMESTAMP_HEADER = "Set-Cookie";
	/**
	 * The layer timestamp is the text between this marker and LAYER_TIMESTAMP_HEADER_KEY_END
	 * inside the Set-Cookie header value. For example, in {"timestamp":123,"tooltipCached":true}
	 * it is "123".
	 */
	public static final String LAYER_TIMESTAMP_HEADER_KEY_START = "\"timestamp\":";
	public static final String LAYER_TIMESTAMP_HEADER_KEY_END = ",\"tooltipCached\"";
	public static final String LAYER_BASE_URL = "http://weather-service.example";

	/**
	 * Parameter names for layer requests. LOCAL_TZ repeats the outer value "localTZ", and
	 * LAYER_PARAMS is spelled "layerParms".
	 */
	public static class LayerParamName {
		public static final String LAYER_NAME= "layerName";
		public static final String ANIM_LENGTH="animLength";
		public static final String ANIM_INTERVAL="animInterval";
		public static final String CENTER_LAT="centerLat";
		public static final String CENTER_LONG="centerLong";
		public static final String HEIGHT_LAT="heightLat";
		public static final String WIDTH_LONG="widthLong";
		public static final String TS="ts";
		public static final String UNITS="units";
		public static final String MAP_TYPE="mapType";
		public static final String ZOOM_LEVEL="zoomLevel";
		public static final String Y_EXTENT="yExtent";
		public static final String X_EXTENT="xExtent";
		public static final String LOCAL_TZ = "localTZ";
		public static final String LAYER_PARAMS = "layerParms";
	}
	
	/**
	 * Each value already holds several key=value pairs joined by '&', and WIND repeats
	 * qcFlagColumn. URL-encoding one of them as a single value would turn its '&' and '=' into
	 * literal data.
	 */
	public static class LayerParamValue {
		public static final String TEMPERATURE="qcFlagColumn=Temperature&declutterMargin=10";
		
		public static final String WIND="qcFlagColumn=WindDirection&qcFlagColumn=WindSpeed&qcFlagColumn=WindGusts&declutterMargin=8";

		public static final String NWS_BULLETINS="showCombined=true&"
				+ "showWarnings=yes&showWatches=yes&showAdvisories=yes";
		
		public static final String RADAR="dataSetName=NA_RADAR&smoothingAllowed=yes&useSplines=yes&showCoverage=no&showSmoothed=yes&showCANADA_RADAR=yes";
		
		public static final String WX_CONDITIONS="declutterMargin=10";
	}
		
	/**
	 * This nested AlertSettings.NWSBulletin is a separate class from the top-level
	 * ConstantCodes.NWSBulletin below. Its levels rise 1, 2, 3 from advisory through watch to
	 * warning, so comparing the numbers orders them.
	 */
	public static class AlertSettings {
		public static class NWSBulletin {
		    public static final int ADVISORY = 1;
			public static final int WATCH = 2;
			public static final int WARNING = 3;
		}
	}

	public static class NWSBulletin {
		public static final String BULLETIN_TYPE="bulletinType";
		public static final String REPORT_TEXT="reportText";
		public static final String SUMMARY_TEXT="summaryText";
		public static final String BULLETIN_COLOR="bulletinColor";
		public static final String ALPHA="alpha";
		public static final String RED = "red";
		public static final String GREEN = "green";
		public static final String BLUE = "blue";
		public static final String RGB = "RGB";
		public static final String TRANSPARENCY = "transparency";
	}

	/**
	 * The keys do not follow the constant names: TEMPERATURE is "highTemp", FEELS_LIKE_TEMPERATURE
	 * is "feelsLikeHighTemp", LOCATION_NAME is "stationName" and THUMBNAIL_NAME is "icon".
	 */
	public static class CurrentWeatherConditionKey {
		public static final String LATITUDE="latitude";
		public static final String LONGITUDE="longitude";
		public static final String LOCATION_NAME="stationName";
		public static final String TEMPERATURE="highTemp";
		public static final String FEELS_LIKE_TEMPERATURE="feelsLikeHighTemp";
		public static final String DEW_POINT="dewPoint";
		public static final String HUMIDITY="relativeHumidity";
		public static final String WIND_SPEED="windSpeed";
		public static final String WIND_DIRECTION="windDirection";
		public static final String CLOUD_AMOUNT="cloudAmount";
		public static final String VISIBILITY="visibility";
		public static final String THUMBNAIL_NAME="icon";
		public static final String DEGREE_UNITS="degreeUnits";
		public static final String DATE_TIME="validDateTime";
		public static final String OBSERVED_DATE_TIME="observedDateTime";
		public static final String OBSERVED_DATE_TIME_FORMATTED="observedDateTimeFormatted";
	}
	
	/**
	 * Opacities are strings, and full opacity appears as both "1" and "1.0", so comparing them as
	 * text treats equal values as different.
	 */
	public static class Opacity {
		public static final String TEMPERATURE="1";
		public static final String WIND="1";
		public static final String WEATHER_CONDITIONS="1";
		public static final String RADAR="0.5";
		public static final String SATELLITE="0.5";
		public static final String HALF_OPAQUE="0.5";
		public static final String OPAQUE="1.0";
		public static final String STORM="0.5";
		public static final String FUTURE_RADAR="0.5";
		public static final String NWS_BULLETINS="0.5";
	}

	/**
	 * Each level pairs a duration with an interval, both as strings. For Radar, duration divided
	 * by interval is 180/15 = 12 at the outer level, 120/10 = 12 at the middle and 60/5 = 12 at
	 * the inner. FutureRadar's outer level gives 90/10 = 9, and the satellite sets give 360/30 =
	 * 12.
	 */
	public static class Anim {
		public static class RadarAndSatellite {
			public static final String OUTER_DURATION="360";
			public static final String OUTER_INTERVAL="30";
			public static final String MIDDLE_DURATION="360";
			public static final String MIDDLE_INTERVAL="30";
			public static final String INNER_DURATION="360";
			public static final String INNER_INTERVAL="30";
		}
		public static class Radar {
			public static final String OUTER_DURATION="180";
			public static final String OUTER_INTERVAL="15";
			public static final String MIDDLE_DURATION="120";
			public static final String MIDDLE_INTERVAL="10";
			public static final String INNER_DURATION="60";
			public static final String INNER_INTERVAL="5";
		}
		public static class FutureRadar {
			public static final String OUTER_DURATION="90";
			public static final String OUTER_INTERVAL="10";
			public static final String MIDDLE_DURATION="60";
			public static final String MIDDLE_INTERVAL="5";
			public static final String INNER_DURATION="60";
			public static final String INNER_INTERVAL="5";
		}
		public static class Satellite {
			public static final String OUTER_DURATION="360";
			public static final String OUTER_INTERVAL="30";
			public static final String MIDDLE_DURATION="360";
			public static final String MIDDLE_INTERVAL="30";
			public static final String INNER_DURATION="360";
			public static final String INNER_INTERVAL="30";
		}
		public static final int ZOOM_LEVEL_MIDDLE=4;
		public static final int ZOOM_LEVEL_OUTER=3;
	}
	
	public static class Product {
		public static final String STANDARD_MONTH="agweatherstd1month";
		public static final String PRO_MONTH="agweatherpro1month";		
	}
	/**
	 * Query parameter names for the Google Geocoding JSON endpoint: ADDRESS is for forward lookups
	 * and LAT_LNG for reverse ones. Inside this class, BASE_URL and LANGUAGE hide the outer
	 * constants of the same names.
	 */
	public static class Geocode {
		public static final String BASE_URL = "https://maps.googleapis.com/maps/api/geocode/json";
		public static final String ADDRESS = "address";
		public static final String LAT_LNG = "latlng";
		public static final String SENSOR = "sensor";
		public static final String LANGUAGE = "language";
		public static final String REGION = "region";
	}

}
