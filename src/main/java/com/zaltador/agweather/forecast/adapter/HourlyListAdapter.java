/*
 * Turns a list of HourlyForecastBean values into list rows, one row per bean. The ArrayAdapter
 * superclass holds the list and hands back the item for each position. getView inflates the row
 * layout only when no recycled view is passed in. It keeps that row's child views in a ViewHolder
 * stored as the view's tag, then fills every field from the bean at that position. Times, degrees
 * and percentages are formatted through GeneralUtils, the icon image is loaded from a file name
 * built from the bean's icon value, and rows alternate background colour by position parity.
 */
package com.zaltador.agweather.forecast.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltador.agweather.R;
import com.zaltador.agweather.forecast.bean.HourlyForecastBean;
import com.zaltador.agweather.utils.GeneralUtils;

import java.util.List;

public class HourlyListAdapter extends ArrayAdapter<HourlyForecastBean>
{
	/**
	 * Built once in the constructor from the same context and reused by every getView call.
	 */
	private LayoutInflater layoutInflater = null;

	public HourlyListAdapter(Context context, int textViewResourceId, List<HourlyForecastBean> hourlyForecastList)
	{
		// The superclass keeps the list and the resource id, but getView below inflates its own
		// layout, so this id does not shape the rows it returns.
		super(context, textViewResourceId, hourlyForecastList);
		layoutInflater = LayoutInflater.from(context);
	}
	
	/**
	 * Caches child-view lookups so findViewById runs once per inflated row, not on every rebind of
	 * a recycled row.
	 */
	class ViewHolder
	{  
		LinearLayout linRowLayout;
		ImageView imgWeatherCondition;
		TextView txtTime;
		TextView txtHighTemp;
		TextView txtFeelsLikeHighTemp;
		TextView txtWindDirection;
		TextView txtWindSpeed;
		TextView txtPrecipAmount;
		TextView txtPrecipChance;
		TextView txtPrecipType;
		TextView txtDewPoint;
		TextView txtHumidity;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final ViewHolder holder;
		// Looked up before the branch because both the new-row and recycled-row paths bind from
		// the same bean.
		HourlyForecastBean hourlyForecastBean = getItem(position);
		// A null convertView means the list has no recycled row to offer, so a new one is inflated
		// and its children are looked up once.
		if(convertView == null) 
		{  
			convertView = layoutInflater.inflate(R.layout.hourlyforecasttabrow, parent, false);  
			holder = new ViewHolder();

			holder.linRowLayout = (LinearLayout) convertView.findViewById(R.id.linRowLayout);
			holder.imgWeatherCondition = (ImageView) convertView.findViewById(R.id.imgWeatherCondition);
			holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
			holder.txtHighTemp = (TextView) convertView.findViewById(R.id.txtHighTemp);
			holder.txtFeelsLikeHighTemp = (TextView) convertView.findViewById(R.id.txtFeelsLikeHighTemp);
			holder.txtWindDirection = (TextView) convertView.findViewById(R.id.txtWindDirection);
			holder.txtWindSpeed = (TextView) convertView.findViewById(R.id.txtWindSpeed);
			holder.txtPrecipAmount = (TextView) convertView.findViewById(R.id.txtPrecipAmount);
			holder.txtPrecipChance = (TextView) convertView.findViewById(R.id.txtPrecipChance);
			holder.txtPrecipType = (TextView) convertView.findViewById(R.id.txtWeatherCondition);
			holder.txtDewPoint = (TextView) convertView.findViewById(R.id.txtDewPoint);
			holder.txtHumidity = (TextView) convertView.findViewById(R.id.txtHumidity);

			// Storing the holder as the tag is what lets the recycled-row branch recover it
			// without new lookups.
			convertView.setTag(holder);
		}
		else
		{
			// The cast assumes every recycled view came from the branch above, so its tag is
			// always a ViewHolder.
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Every field is set on each call, because a recycled row still shows the previous item's
		// values until overwritten.
		holder.txtTime.setText(GeneralUtils.getFormattedTime(hourlyForecastBean.getValidDateTimeFormatted()));
		// A null or empty icon clears the image, so a recycled row never keeps an old icon;
		// otherwise an icon value v loads the file v_32.png.
		if(hourlyForecastBean.getIcon() != null && (!hourlyForecastBean.getIcon().equals("")))
			holder.imgWeatherCondition.setImageBitmap(GeneralUtils.decodeFile(hourlyForecastBean.getIcon()+"_32.png"));
		else
			holder.imgWeatherCondition.setImageBitmap(null);
		holder.txtHighTemp.setText(GeneralUtils.addDegreeAsUnit(hourlyForecastBean.getHighTemp()));
		holder.txtFeelsLikeHighTemp.setText(GeneralUtils.addDegreeAsUnit(hourlyForecastBean.getFeelsLikeHighTemp()));
		
		// The wind speed must be non-null here, since equals is called on it. For "LV" or "Calm"
		// the direction is blanked; otherwise direction "NW" and speed "10" show as "NW at" and
		// "10".
		if(hourlyForecastBean.getWindSpeed().equals("LV") || hourlyForecastBean.getWindSpeed().equals("Calm"))
		{
			holder.txtWindDirection.setText("");
			holder.txtWindSpeed.setText(hourlyForecastBean.getWindSpeed());
		}
		else
		{
			holder.txtWindDirection.setText(hourlyForecastBean.getWindDirection() + " at");
			holder.txtWindSpeed.setText(hourlyForecastBean.getWindSpeed());
		}
		
		// The precipitation chance must be non-null. A value of "-" shows "-" as the amount and
		// blanks the chance and type, clearing anything left from a recycled row.
		if(hourlyForecastBean.getPrecipChance().equals("-"))
		{
			holder.txtPrecipAmount.setText("-");
			holder.txtPrecipChance.setText("");
			holder.txtPrecipType.setText("");
		}
		else
		{
			holder.txtPrecipChance.setText(GeneralUtils.addPercentageAsUnit(hourlyForecastBean.getPrecipChance()));
			holder.txtPrecipType.setText(hourlyForecastBean.getPrecipType());
			holder.txtPrecipAmount.setText(hourlyForecastBean.getPrecipAmount());
		}
		
		holder.txtDewPoint.setText(GeneralUtils.addDegreeAsUnit(hourlyForecastBean.getDewPoint()));
		holder.txtHumidity.setText(GeneralUtils.addPercentageAsUnit(hourlyForecastBean.getRelativeHumidity()));
		
		// set appropriate colour to each row
		if (position % 2 == 0)
			holder.linRowLayout.setBackgroundResource(R.color.evenRowColor);
		 else 
			holder.linRowLayout.setBackgroundResource(R.color.oddRowColor);
						
		// Returns either the newly inflated row or the recycled one, now bound to this position's
		// bean.
		return convertView;
	}
}
