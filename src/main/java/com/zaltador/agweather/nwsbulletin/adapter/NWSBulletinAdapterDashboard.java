/*
 * Does the same row binding as NWSBulletinAdapter, but coloring has no switch: every row is tinted
 * from its bulletin's alpha, red, green and blue strings. Each row is inflated from the given
 * layout once, then reused with a ViewHolder kept in the view's tag.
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

public class NWSBulletinAdapterDashboard extends ArrayAdapter<NWSBulletin> {
	private LayoutInflater layoutInflater = null;
	private int rowLayout;

	public NWSBulletinAdapterDashboard(Context context, int resource,
			List<NWSBulletin> nwsBulletinList) {
		super(context, resource, nwsBulletinList);
		rowLayout = resource;
		layoutInflater = LayoutInflater.from(context);
	}

	public class ViewHolder {

		private TextView txtNWSBulletinSummary;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vholder = null;
		NWSBulletin nwsBulletin = getItem(position);

		if (convertView == null) {

			// attachToRoot is false so the list can attach the row itself. Passing parent still
			// applies its layout params.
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
			vholder = (ViewHolder) convertView.getTag();
		}

		vholder.txtNWSBulletinSummary
				.setText(getItem(position).getSummaryText());

		// The background is set on every call, so a recycled row never keeps the previous item's
		// color. Each component must parse as a decimal integer, expected in 0-255; a bulletin
		// without color data leaves the row untinted.
		try {
			// For example, "255", "0", "0", "255" gives opaque blue. A non-numeric value such as
			// "n/a" throws NumberFormatException and the row goes transparent.
			convertView.setBackgroundColor(Color.argb(
					Integer.parseInt(nwsBulletin.getAlpha()),
					Integer.parseInt(nwsBulletin.getRed()),
					Integer.parseInt(nwsBulletin.getGreen()),
					Integer.parseInt(nwsBulletin.getBlue())));
		} catch (NumberFormatException e) {
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}

		return convertView;

	}
}
