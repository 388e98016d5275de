/*
 * Binds a list of NWSBulletin items to rows that show each summary and can tint the row with the
 * bulletin's own ARGB color. Rows are inflated from the layout passed in and reused through a
 * ViewHolder stored as the view's tag, so the TextView lookup happens once per inflated row.
 */
package com.zaltador.agweather.nwsbulletin.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zaltador.agweather.R;
import com.zaltador.agweather.nwsbulletin.bean.NWSBulletin;

import java.util.List;

public class NWSBulletinAdapter extends ArrayAdapter<NWSBulletin> {
	private LayoutInflater layoutInflater = null;
	private int rowLayout;
	private boolean flagBackgroundColor = false;

	/**
	 * The three-argument form turns coloring on, which matches NWSBulletinAdapterDashboard.
	 */
	public NWSBulletinAdapter(Context context, int resource,
			List<NWSBulletin> nwsBulletinList) {
		this(context, resource, nwsBulletinList, true);
	}

	public class ViewHolder {

		private TextView txtNWSBulletinSummary;
	}

	public NWSBulletinAdapter(Context context, int resource,
			List<NWSBulletin> nwsBulletinList,
			boolean isBackgroundColorEnabled) {
		super(context, resource, nwsBulletinList);
		rowLayout = resource;
		flagBackgroundColor = isBackgroundColorEnabled; 
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vholder = null;
		NWSBulletin nwsBulletin = getItem(position);

		if (convertView == null) {

			convertView = layoutInflater.inflate(rowLayout, parent, false);

			vholder = new ViewHolder();

			try {

				vholder.txtNWSBulletinSummary = (TextView) convertView
						.findViewById(R.id.txtNWSBulletinSummury);

			} catch (Exception e) {
				e.printStackTrace();
			}
			convertView.setTag(vholder);
		} else {
			// A recycled row already carries its holder, so no findViewById is needed.
			vholder = (ViewHolder) convertView.getTag();
		}

		vholder.txtNWSBulletinSummary
				.setText(getItem(position).getSummaryText());

		// When coloring is off, the background is never set, so rows keep the layout's background.
		// When it is on, the alpha and RGB strings must be decimal integers, expected in 0-255; a
		// bulletin without color data leaves the row untinted.
		if (flagBackgroundColor) {
			try {
				// For example, the strings "128", "255", "0", "0" give a half-transparent red. A
				// value like "ff" fails parsing and the row is cleared to transparent.
				convertView.setBackgroundColor(Color.argb(Integer.parseInt(nwsBulletin.getAlpha()), 
						Integer.parseInt(nwsBulletin.getRed()), 
						Integer.parseInt(nwsBulletin.getGreen()),
						Integer.parseInt(nwsBulletin.getBlue())));
			} catch (NumberFormatException e) {
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}
		}
		return convertView;

	}
}
