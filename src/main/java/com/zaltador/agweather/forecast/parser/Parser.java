/*
 * Turns JSON array text of forecast entries into lists of daily or hourly forecast beans, one bean
 * per array element, copying each field as a string. Both methods are static and independent, and
 * each builds a fresh list per call. A null input gives an empty list. If the text is not a JSON
 * array, an element is not an object, or a read key is missing, the JSONException is printed and
 * the method returns the beans added before the failure.
 */
package com.zaltador.agweather.forecast.parser;

import com.zaltador.agweather.forecast.bean.DailyForecastBean;
import com.zaltador.agweather.forecast.bean.HourlyForecastBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class Parser {

	/**
	 * Each element becomes one DailyForecastBean filled from fixed keys. For example, an array
	 * whose second element lacks "highTemp" returns a list holding only the first bean.
	 */
	public static ArrayList<DailyForecastBean> parseDailyForecast(String forecast) {
		ArrayList<DailyForecastBean> dailyForecastBeanList=new ArrayList<DailyForecastBean>();
		// A null input skips parsing and falls through to return the empty list.
		if(forecast!=null){
		 try
		    {
			 // Malformed text throws here, before any bean is added, so the result is empty.
			 JSONArray dailyForecastJson = new JSONArray(forecast);
		    	for(int i = 0; i < dailyForecastJson.length(); i++)
		        {	
		    		DailyForecastBean mDailyForecastBean=new DailyForecastBean();
		    		mDailyForecastBean.setDegreeUnits(dailyForecastJson.getJSONObject(i).getString("degreeUnits"));
		    		mDailyForecastBean.setDewPoint(dailyForecastJson.getJSONObject(i).getString("dewPoint"));
		    		mDailyForecastBean.setFeelsLikeHighTemp(dailyForecastJson.getJSONObject(i).getString("feelsLikeHighTemp"));
		    		mDailyForecastBean.setFeelsLikeLowTemp(dailyForecastJson.getJSONObject(i).getString("feelsLikeLowTemp"));
		    		mDailyForecastBean.setHighTemp(dailyForecastJson.getJSONObject(i).getString("highTemp"));
		    		mDailyForecastBean.setIcon(dailyForecastJson.getJSONObject(i).getString("icon"));
		    		mDailyForecastBean.setLatitude(dailyForecastJson.getJSONObject(i).getString("latitude"));
		    		mDailyForecastBean.setLongitude(dailyForecastJson.getJSONObject(i).getString("longitude"));
		    		mDailyForecastBean.setLowTemp(dailyForecastJson.getJSONObject(i).getString("lowTemp"));
		    		mDailyForecastBean.setPrecipAmount(dailyForecastJson.getJSONObject(i).getString("precipAmount"));
		    		mDailyForecastBean.setPrecipChance(dailyForecastJson.getJSONObject(i).getString("precipChance"));
		    		mDailyForecastBean.setRelativeHumidity(dailyForecastJson.getJSONObject(i).getString("relativeHumidity"));
		    		mDailyForecastBean.setStationName(dailyForecastJson.getJSONObject(i).getString("stationName"));
		    		mDailyForecastBean.setValidDateTime(dailyForecastJson.getJSONObject(i).getString("validDateTime"));			
		    		mDailyForecastBean.setValidDateTimeFormatted(dailyForecastJson.getJSONObject(i).getString("validDateTimeFormatted"));
		    		mDailyForecastBean.setWeatherCondition(dailyForecastJson.getJSONObject(i).getString("weatherCondition"));
		    		mDailyForecastBean.setWindSpeed(dailyForecastJson.getJSONObject(i).getString("windSpeed"));
		    		// "precipType" is optional for daily entries, and the bean's setter is called
		    		// only when the key exists. Otherwise the bean keeps its own default.
		    		if((dailyForecastJson.getJSONObject(i)).has("precipType")){
		    			mDailyForecastBean.setPrecipType(dailyForecastJson.getJSONObject(i).getString("precipType"));
		    		}			
		    		// The bean is added only after all required keys were read. A failing element
		    		// therefore never leaves a half-filled bean in the list.
		    		dailyForecastBeanList.add(mDailyForecastBean);
		        }
		    	return dailyForecastBeanList;
		    } catch (JSONException e){		
				e.printStackTrace();
		    }
		}
		return dailyForecastBeanList;
	}

	/**
	 * Hourly entries differ from daily ones. They add "speedUnits" and "windDirection" and have no
	 * feels-like-low or low temperatures. They also treat "precipType" as required.
	 */
	public static ArrayList<HourlyForecastBean> parseHourlyForecast(String forecast) {
		ArrayList<HourlyForecastBean> hourlyForecastBeanList=new ArrayList<HourlyForecastBean>();
		if(forecast!=null){
			try
			{
				JSONArray hourlyForecastJson = new JSONArray(forecast);
				// An empty array skips the loop and reaches the final return with the same empty
				// list, so the result matches the daily parser.
				if(hourlyForecastJson.length()>0){
					for(int i = 0; i < hourlyForecastJson.length(); i++)
					{
						HourlyForecastBean mHourlyForecastBean=new HourlyForecastBean();
						mHourlyForecastBean.setDegreeUnits(hourlyForecastJson.getJSONObject(i).getString("degreeUnits"));
						mHourlyForecastBean.setDewPoint(hourlyForecastJson.getJSONObject(i).getString("dewPoint"));
						mHourlyForecastBean.setFeelsLikeHighTemp(hourlyForecastJson.getJSONObject(i).getString("feelsLikeHighTemp"));
						mHourlyForecastBean.setHighTemp(hourlyForecastJson.getJSONObject(i).getString("highTemp"));
						mHourlyForecastBean.setIcon(hourlyForecastJson.getJSONObject(i).getString("icon"));
						mHourlyForecastBean.setLatitude(hourlyForecastJson.getJSONObject(i).getString("latitude"));
						mHourlyForecastBean.setLongitude(hourlyForecastJson.getJSONObject(i).getString("longitude"));
						mHourlyForecastBean.setPrecipAmount(hourlyForecastJson.getJSONObject(i).getString("precipAmount"));
						mHourlyForecastBean.setPrecipChance(hourlyForecastJson.getJSONObject(i).getString("precipChance"));
						mHourlyForecastBean.setRelativeHumidity(hourlyForecastJson.getJSONObject(i).getString("relativeHumidity"));
						mHourlyForecastBean.setSpeedUnits(hourlyForecastJson.getJSONObject(i).getString("speedUnits"));
						mHourlyForecastBean.setStationName(hourlyForecastJson.getJSONObject(i).getString("stationName"));
						mHourlyForecastBean.setValidDateTime(hourlyForecastJson.getJSONObject(i).getString("validDateTime"));
						mHourlyForecastBean.setValidDateTimeFormatted(hourlyForecastJson.getJSONObject(i).getString("validDateTimeFormatted"));
						mHourlyForecastBean.setWeatherCondition(hourlyForecastJson.getJSONObject(i).getString("weatherCondition"));
						mHourlyForecastBean.setWindDirection(hourlyForecastJson.getJSONObject(i).getString("windDirection"));
						mHourlyForecastBean.setWindSpeed(hourlyForecastJson.getJSONObject(i).getString("windSpeed"));
						// Unlike the daily parser, there is no has() check here. An entry without
						// "precipType" throws, which ends parsing at that entry.
						mHourlyForecastBean.setPrecipType(hourlyForecastJson.getJSONObject(i).getString("precipType"));	
						hourlyForecastBeanList.add(mHourlyForecastBean);
					}
					return hourlyForecastBeanList;
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Reached for null input, an empty array, or after an exception, always returning a list
		// rather than null.
		return hourlyForecastBeanList;
	}

}
