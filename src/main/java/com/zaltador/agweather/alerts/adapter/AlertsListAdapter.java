package com.zaltador.agweather.alerts.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldafen.library.AndroidLog;
import com.zaltador.agweather.R;
import com.zaltador.agweather.alerts.bean.AlertBean;
import com.zaltador.agweather.utils.DateUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Binds each AlertBean to an alertrow view: an unread marker, the location name, the formatted
 * issue time and the message.
 */
public class AlertsListAdapter extends ArrayAdapter<AlertBean>{
	private String utcOffset = "+0000";
	private static final String TAG = "AlertsListAdapter";
	private LayoutInflater layoutInflater = null;
	private Date issueDate = null;
	private String strIssueDate = null;
	private DateFormat dateFormater = null;
	
	public AlertsListAdapter(Context context, int textViewResourceId,List<AlertBean> objects) {
		super(context, textViewResourceId, objects);
		layoutInflater = LayoutInflater.from(context);
		// The trailing Z pattern letter accepts a numeric zone such as +0000, not a literal Z, so
		// getView swaps the suffix before parsing.
		dateFormater = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		AlertBean alertItem = getItem(position);	
		ViewHolder holder;
		
		// Rows are recycled; the ViewHolder stored as the tag saves repeating the findViewById
		// lookups for a reused view.
		if (convertView == null)
		{
			convertView = layoutInflater.inflate(R.layout.alertrow, parent, false);
			holder = new ViewHolder();						
			holder.imgAlert = (ImageView)convertView.findViewById(R.id.imgAlert);
			holder.txtLocationName = (TextView)convertView.findViewById(R.id.txtLocationName);
			holder.txtIssueDateTime = (TextView)convertView.findViewById(R.id.txtIssueDateTime);
			holder.txtMessage = (TextView)convertView.findViewById(R.id.txtMessage);			
			convertView.setTag(holder);
		}		
		else
		{
		    holder = (ViewHolder)convertView.getTag();
		}
		
		// INVISIBLE rather than GONE keeps the icon's space, so read and unread rows line up.
		if(alertItem.isRead())
		{
			holder.imgAlert.setVisibility(View.INVISIBLE);
		}
		else
		{
			holder.imgAlert.setVisibility(View.VISIBLE);
		}
		
		holder.txtLocationName.setText(alertItem.getLocationName());
					
		issueDate = null;
		try {			
			if(utcOffset != null && alertItem.getIssueDateTime() != null)
			{
				// Turns a suffix like "...00.000Z" into "...00.000+0000" so dateFormater can parse
				// it as UTC.
				strIssueDate = alertItem.getIssueDateTime().replace("Z", utcOffset);
				issueDate = dateFormater.parse(strIssueDate);
			}
		} catch (ParseException e) {
			AndroidLog.printStackTrace(TAG, e);
		}
		holder.txtIssueDateTime.setText(DateUtils.getIssueDateTime(issueDate));
		
		holder.txtMessage.setText(Html.fromHtml(alertItem.getMessage()));
		
		return convertView;
	}
	
	static class ViewHolder {
		ImageView imgAlert;
		TextView txtLocationName;
		TextView txtIssueDateTime;
		TextView txtMessage;		
		
	}
}
