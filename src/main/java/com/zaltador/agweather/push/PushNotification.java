package com.zaltador.agweather.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zaltador.agweather.AgweatherApplication;
import com.zaltador.agweather.R;
import com.zaltador.agweather.forecast.activity.HourlyForecastActivity;
import com.zaltador.agweather.map.activity.SoldafenMapActivity;

/**
 * Shows push notifications and selects the map layers they open with.
 */
public class PushNotification {

	/** To pick up NWS Watch notifiations. */
	private static final String NWS_WATCH_EVENT_TYPE="Watch";

	/** To pick up NWS Warning notifiations. */
	private static final String NWS_WARNING_EVENT_TYPE="Warning";

	/** To pick up NWS advisory notifications. */
	private static final String NWS_ADVISORY_EVENT_TYPE="Advisory";

	/** Notification id and request code, incremented for each notification sent out.*/
	private static int NOTIFICATION_COUNTER=0;

	/**To pick up weather conditions i.e. wind, storm corridor, precipitation radar layers, etc. */
	private static final String PRECIPITATION_EVENT_TYPE="Precip Timing";
	
	/* To pick up weather conditions i.e. wind, storm corridor, precipitation, etc. */
	private static final String OBSERVATION_HAIL_EVENT_TYPE = "Obs Hail";
	private static final String OBSERVATION_SNOW_EVENT_TYPE = "Obs Snow";
	private static final String OBSERVATION_RAIN_EVENT_TYPE = "Obs Rain";
	private static final String OBSERVATION_FREEZING_PRECIP_EVENT_TYPE = "Obs Freezing Precip";
	private static final String OBSERVATION_THUNDERSTORM_EVENT_TYPE = "Obs Thunderstorm";
	private static final String OBSERVATION_FOG_EVENT_TYPE = "Obs Fog";
	private static final String OBSERVATION_PRECIP_EVENT_TYPE = "Obs Precip";
	private static final String OBSERVATION_HIGH_CEILING_EVENT_TYPE = "Obs High Ceiling";
	private static final String OBSERVATION_VISIBILITY_HIGH_EVENT_TYPE = "Obs Visibility High";
	private static final String OBSERVATION_LOW_CEILING_EVENT_TYPE = "Obs Low Ceiling";
	private static final String OBSERVATION_VISIBILITY_EVENT_TYPE = "Obs Visibility";
	private static final String OBSERVATION_WIND_EVENT_TYPE = "Obs Wind";
	private static final String OBSERVATION_WIND_CHILL_EVENT_TYPE = "Obs Windchill";
	private static final String OBSERVATION_HEAT_INDEX_EVENT_TYPE = "Obs Heat Index";
	private static final String OBSERVATION_LOW_TEMP_EVENT_TYPE = "Obs Low Temp";
	private static final String OBSERVATION_HIGH_TEMP_EVENT_TYPE = "Obs High Temp";
	private static final String OBSERVATION_LOW_HUMIDITY_EVENT_TYPE = "Obs Low Humidity";
	private static final String OBSERVATION_HIGH_HUMIDITY_EVENT_TYPE = "Obs High Humidity";
	
	/** To pick up storm attribute notification. */
	private static final String STORM_ATTRIBUTE_EVENT_TYPE = "Poss";

	/** To pick up forecast notification. */
	private static final String FORECAST_EVENT_TYPE="Fcst";
	
	/** To pick up hurricane notification. */
	private static final String HURRICANE_EVENT_TYPE="Hurricane";
	
	/** To pick up lighting notification. */
	private static final String LIGHTNING_EVENT_TYPE="Ltg";
	
	/** Used to store the notification message in Intents. */
	private static final String KEY_INTENT_NOTIFICATIONMESSAGE = "KEY_INTENT_NOTIFICATIONMESSAGE";
	
	/**
	 * Cached layer preferences used by every set...Layer method. Those methods do nothing while
	 * this is null, so showNotification fills it first.
	 */
	private static SharedPreferences mPreferencesForMapLayers = null;

	/** mPreference is used to get last layer selection state of the map */
	public static SharedPreferences getMapSharedPreference(){
		// This reassigns the cached field on every call.
		mPreferencesForMapLayers=AgweatherApplication.getAppContext().getSharedPreferences("layer settings", Context.MODE_PRIVATE);
		return mPreferencesForMapLayers;
	}
	

	/**
	 * This turns humidity on and temperature, dew point, weather conditions and wind off, so only
	 * one of these five layers is selected. Radar keys are not touched.
	 */
	private static void setHumidityLayer(){
		if(mPreferencesForMapLayers!=null){
			//Here set Humidity selector to true and other date selectors to false
			SharedPreferences.Editor editor = mPreferencesForMapLayers.edit();
			editor.putBoolean(AgweatherApplication.getAppContext().getString(R.string.key_humidity_layer), true);
			editor.putBoolean(AgweatherApplication.getAppContext().getString(R.string.key_temperature_layer), false);
			editor.putBoolean(AgweatherApplication.getAppContext().getString(R.string.key_dew_point_layer), false);
			editor.putBoolean(AgweatherApplication.getAppContext().getString(R.string.key_weather_conditions_layer), false);
			editor.putBoolean(AgweatherApplication.getAppContext().getString(R.string.key_wind_layer), false);
			editor.commit(); //commit the values via the preference editor		
		}
	}
	
	/* Method to set NWS Layer in the preference. */
	private static void setNWSBulletinLayer(){
		if(mPreferencesForMapLayers!=null){
			if(mPreferencesForMapLayers!=null){
				//Here set NWS selector to true and store the values
				SharedPreferences.Editor editor = mPreferencesForMapLayers.edit();
				editor.putBoolean(AgweatherApplication.getAppContext().getString(R.string.key_nws_bulletin_layer), true);
				editor.commit();
			}
		}
	}
	
	/** Creates a notification to be sent to the Notification Drawer. 
	 * 
	 * @param context Application context
	 * @param messageText Notification message
	 * @param intent Intent to be called if notifications clicked
	 */
	private static void setNotification(Context context, String messageText, Intent intent) {
		
		// The counter value serves as both the PendingIntent request code and the notification id.
		// A distinct request code keeps each PendingIntent separate: with flags 0 and an equal
		// intent, the system would return the earlier one with its old extras. A distinct id keeps
		// earlier notifications from being replaced.
		long when = System.currentTimeMillis();

		Notification notification = new Notification(com.zaltador.agweather.R.drawable.icon, messageText, when);
		
		// The opened activity can read the message text under this key.
		intent.putExtra(KEY_INTENT_NOTIFICATIONMESSAGE, messageText);

		PendingIntent contentIntent = PendingIntent.getActivity(context, NOTIFICATION_COUNTER, intent, 0);

		notification.setLatestEventInfo(context, "Ag Weather Tools", messageText, contentIntent);

		// Makes the notification be erased when the user clicks it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		// The bitwise OR keeps any existing defaults and adds the default sound.
		notification.defaults |= Notification.DEFAULT_SOUND;	

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(NOTIFICATION_COUNTER, notification);
	    		
		// The counter is incremented only after notify, so the id and the request code used above
		// are the same value.
		NOTIFICATION_COUNTER++;
		
	}
	
	/* Utility that sets the flags to show the differing radar layers. */
	private static void setRadarLayer(){
		// This turns radar on and both future radar and precipitation off. It writes different
		// keys than the data-layer setters, so calling it before or after them gives the same
		// result.
		if(mPreferencesForMapLayers!=null){
			//Here set Radar selector to true and other date selectors to false
			SharedPreferences.Editor editor = mPreferencesForMapLayers.edit();
			editor.putBoolean(AgweatherApplication.getAppContext().getString(R.string.key_radar_layer), true);
			editor.putBoolean(AgweatherApplication.getAppContext().getString(R.string.key_future_radar_layer), false);
			
			//Turn off precipitation layer, if it is turned on
			editor.putBoolean(AgweatherApplication.getAppContext().getString(R.string.key_precipitation_layer), false);
			editor.commit(); //commit the values via the preference editor
		}
	}
	
	/* Utility that sets storm corridors layer in the preference. */
	private static void setStormCorridorsLayer(){
		// Only the storm corridor flag is set; the other layers keep their stored values.
		if(mPreferencesForMapLayers!=null){
			//Here set Storm Corridor  to true and store the values
			SharedPreferences.Editor editor = mPreferencesForMapLayers.edit();
			editor.putBoolean(AgweatherApplication.getAppContext().getString(R.string.key_storm_layer), true);
			editor.commit();
		}
	}
	
	/* Utility that sets the temperature layer in the preference. */
	private static void setTemperatureLayer(){
		if(mPreferencesForMapLayers!=null){
			//Here set Temperature selector to true and other date selectors to false
			SharedPreferences.Editor editor = mPreferencesForMapLayers.edit();
			editor.putBoolean(AgweatherApplication.getAppContext().getString(R.string.key_temperature_layer), true);
			editor.putBoolean(AgweatherApplication.getAppContext().getString(R.string.key_humidity_layer), false);
			editor.putBoolean(AgweatherApplication.getAppContext().getString(R.string.key_dew_point_layer), false);
			editor.putBoolean(AgweatherApplication.getAppContext().getString(R.string.key_weather_conditions_layer), false);
			editor.putBoolean(AgweatherApplication.getAppContext().getString(R.string.key_wind_layer), false);

			editor.commit(); //commit the values via the preference editor		
		}
	}
	
	/* Sets the weather conditions layer, with specifics like hail, rain, etc. */
	private static void setWeatherConditionsLayer(){
		// This turns weather conditions on and temperature, dew point, humidity and wind off.
		if(mPreferencesForMapLayers!=null){
			SharedPreferences.Editor editor = mPreferencesForMapLayers.edit();
			editor.putBoolean(AgweatherApplication.getAppContext().getString(R.string.key_weather_conditions_layer), true);
			editor.putBoolean(AgweatherApplication.getAppContext().getString(R.string.key_temperature_layer), false);
			editor.putBoolean(AgweatherApplication.getAppContext().getString(R.string.key_dew_point_layer), false);
			editor.putBoolean(AgweatherApplication.getAppContext().getString(R.string.key_humidity_layer), false);
			editor.putBoolean(AgweatherApplication.getAppContext().getString(R.string.key_wind_layer), false);
			
			editor.commit(); //commit the values via the preference editor
		}
	}
	
	/* Method to set wind layer in the preference. */
	private static void setWindLayer(){
		// This turns wind on and humidity, dew point, weather conditions and temperature off.
		if(mPreferencesForMapLayers!=null){
			//Here set Wind selector to true and all other date selectors to false
			SharedPreferences.Editor editor = mPreferencesForMapLayers.edit();
			editor.putBoolean(AgweatherApplication.getAppContext().getString(R.string.key_wind_layer), true);
			editor.putBoolean(AgweatherApplication.getAppContext().getString(R.string.key_humidity_layer), false);
			editor.putBoolean(AgweatherApplication.getAppContext().getString(R.string.key_dew_point_layer), false);
			editor.putBoolean(AgweatherApplication.getAppContext().getString(R.string.key_weather_conditions_layer), false);
			editor.putBoolean(AgweatherApplication.getAppContext().getString(R.string.key_temperature_layer), false);
			editor.commit(); //commit the values via the preference editor
		}
	}
	
	/* Code that determines how to handle the notification, according to the specific types. */
	public static void showNotification(String title, String notificationTypeString, String latitude, String longitude){
		// The preferences are loaded lazily so that the layer setters below have something to
		// write to. Layer choices are committed and stay stored after the notification is handled.
		if (mPreferencesForMapLayers == null) {
			mPreferencesForMapLayers = getMapSharedPreference();
		}

		// A null type shows no notification at all.
		if(notificationTypeString!=null) {
			// Branches are tested in order and the first match wins, so the looser prefix and
			// contains tests must stay below the exact ones they could shadow. "Poss" is a
			// case-sensitive prefix match.
			if(notificationTypeString.startsWith(STORM_ATTRIBUTE_EVENT_TYPE)){
				setRadarLayer();
				setStormCorridorsLayer();
				
				Intent intentPossible = new Intent (AgweatherApplication.getAppContext(), SoldafenMapActivity.class);
				intentPossible.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intentPossible.putExtra("alertLat", latitude);
				intentPossible.putExtra("alertLon", longitude);
				
				setNotification(AgweatherApplication.getAppContext(), title, intentPossible);
			}
			else if(notificationTypeString.equalsIgnoreCase(LIGHTNING_EVENT_TYPE) || notificationTypeString.startsWith(LIGHTNING_EVENT_TYPE)){
				setRadarLayer();
				setStormCorridorsLayer();
				
				Intent intentPossible = new Intent (AgweatherApplication.getAppContext(), SoldafenMapActivity.class);
				intentPossible.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intentPossible.putExtra("alertLat", latitude);
				intentPossible.putExtra("alertLon", longitude);
				
				setNotification(AgweatherApplication.getAppContext(), title, intentPossible);
			} 
			else if(notificationTypeString.equals(PRECIPITATION_EVENT_TYPE)){
				
				setRadarLayer();
				setWeatherConditionsLayer();

				Intent intentPrecipitation = new Intent (AgweatherApplication.getAppContext(), SoldafenMapActivity.class);
				intentPrecipitation.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intentPrecipitation.putExtra("alertLat", latitude);
				intentPrecipitation.putExtra("alertLon", longitude);
				
				setNotification(AgweatherApplication.getAppContext(), title, intentPrecipitation);
			} 
			else if (notificationTypeString.startsWith(FORECAST_EVENT_TYPE)){
				
				Intent intentPossible = new Intent (AgweatherApplication.getAppContext(), HourlyForecastActivity.class);
				intentPossible.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intentPossible.putExtra("alertLat", latitude);
				intentPossible.putExtra("alertLon", longitude);
				setNotification(AgweatherApplication.getAppContext(), title,intentPossible);
			} 
			else if(notificationTypeString.equalsIgnoreCase(OBSERVATION_HIGH_CEILING_EVENT_TYPE) || notificationTypeString.equalsIgnoreCase(OBSERVATION_VISIBILITY_HIGH_EVENT_TYPE) 
				|| notificationTypeString.equalsIgnoreCase(OBSERVATION_LOW_CEILING_EVENT_TYPE) || notificationTypeString.equalsIgnoreCase(OBSERVATION_VISIBILITY_EVENT_TYPE)
				|| notificationTypeString.equalsIgnoreCase(OBSERVATION_HAIL_EVENT_TYPE) || notificationTypeString.equalsIgnoreCase(OBSERVATION_SNOW_EVENT_TYPE) 
				|| notificationTypeString.equalsIgnoreCase(OBSERVATION_RAIN_EVENT_TYPE) || notificationTypeString.equalsIgnoreCase(OBSERVATION_FREEZING_PRECIP_EVENT_TYPE) 
				|| notificationTypeString.equalsIgnoreCase(OBSERVATION_THUNDERSTORM_EVENT_TYPE) || notificationTypeString.equalsIgnoreCase(OBSERVATION_FOG_EVENT_TYPE) 
				|| notificationTypeString.equalsIgnoreCase(OBSERVATION_PRECIP_EVENT_TYPE)){
				
				setRadarLayer();
				setWeatherConditionsLayer();
				
				Intent intentPrecipitation = new Intent (AgweatherApplication.getAppContext(), SoldafenMapActivity.class);
				intentPrecipitation.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intentPrecipitation.putExtra("alertLat", latitude);
				intentPrecipitation.putExtra("alertLon", longitude);
				
				setNotification(AgweatherApplication.getAppContext(), title, intentPrecipitation);
			}
			else if(notificationTypeString.equalsIgnoreCase(OBSERVATION_HIGH_HUMIDITY_EVENT_TYPE) || notificationTypeString.equalsIgnoreCase(OBSERVATION_LOW_HUMIDITY_EVENT_TYPE)){
					
				setRadarLayer();
				setHumidityLayer();
				
				Intent intent = new Intent (AgweatherApplication.getAppContext(), SoldafenMapActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("alertLat", latitude);
				intent.putExtra("alertLon", longitude);
				setNotification(AgweatherApplication.getAppContext(), title, intent);
			}
			else if(notificationTypeString.equalsIgnoreCase(OBSERVATION_HEAT_INDEX_EVENT_TYPE) || notificationTypeString.equalsIgnoreCase(OBSERVATION_HIGH_TEMP_EVENT_TYPE) || notificationTypeString.equalsIgnoreCase(OBSERVATION_LOW_TEMP_EVENT_TYPE)){
								
				setRadarLayer();
				setTemperatureLayer();
				
				Intent intent = new Intent (AgweatherApplication.getAppContext(), SoldafenMapActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("alertLat", latitude);
				intent.putExtra("alertLon", longitude);
				setNotification(AgweatherApplication.getAppContext(), title, intent);
			}
			else if(notificationTypeString.equalsIgnoreCase(OBSERVATION_WIND_CHILL_EVENT_TYPE) || notificationTypeString.equalsIgnoreCase(OBSERVATION_WIND_EVENT_TYPE)){
				
				setRadarLayer();
				setWindLayer();
				
				Intent intent = new Intent (AgweatherApplication.getAppContext(), SoldafenMapActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("alertLat", latitude);
				intent.putExtra("alertLon", longitude);
				setNotification(AgweatherApplication.getAppContext(), title, intent);
			}
			else if(notificationTypeString.startsWith(HURRICANE_EVENT_TYPE)){
				
				setRadarLayer();
				setWindLayer();
				
				Intent intent = new Intent (AgweatherApplication.getAppContext(), SoldafenMapActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("alertLat", latitude);
				intent.putExtra("alertLon", longitude);
				setNotification(AgweatherApplication.getAppContext(), title, intent);
			}
			else if(notificationTypeString.contains(NWS_ADVISORY_EVENT_TYPE) || notificationTypeString.contains(NWS_WARNING_EVENT_TYPE) || notificationTypeString.contains(NWS_WATCH_EVENT_TYPE)){
				setRadarLayer();
				
				setNWSBulletinLayer();
				
				Intent intent = new Intent (AgweatherApplication.getAppContext(), SoldafenMapActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("alertLat", latitude);
				intent.putExtra("alertLon", longitude);
				setNotification(AgweatherApplication.getAppContext(), title, intent);
			}
			else {
				
				Intent intent = new Intent (AgweatherApplication.getAppContext(), SoldafenMapActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("alertLat", latitude);
				intent.putExtra("alertLon", longitude);
				setNotification(AgweatherApplication.getAppContext(), title, intent);
			}
		}
	}
	
	/**
	 * This opens the push handler for the given alert id. No layer preference is read or written.
	 */
	public static void startPushHandlerOnNotification(String alertId, String title){
		Intent intent = new Intent (AgweatherApplication.getAppContext(), PushNotificationHandlerActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("alertId", alertId);
		setNotification(AgweatherApplication.getAppContext(), title, intent);
	}
}
