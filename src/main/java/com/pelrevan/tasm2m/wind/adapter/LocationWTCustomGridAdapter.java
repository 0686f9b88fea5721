/*
 * Fills a grid of wind turbines from a list of LocationWT. Each cell is built from
 * location_wt_custom_row with the name, the status, and HTML-styled energy, power and wind-speed
 * values. Turbines whose status is "on", in any case, get green status text and a running frame
 * animation. All others get red text and a still windmill image. The list is kept by reference, so
 * later changes to it show on the next redraw.
 */
package com.pelrevan.tasm2m.wind.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrevan.tasm2m.wind.R;
import com.pelrevan.tasm2m.wind.object.LocationWT;

import java.util.List;

public class LocationWTCustomGridAdapter extends BaseAdapter {

	private Context context;
	private List<LocationWT> locationWTLists;
	/**
	 * Static, so all instances share it, and each constructor call replaces it with an inflater
	 * from the newest context.
	 */
	private static LayoutInflater inflater = null;
	private AnimationDrawable wind_frameAnimation;

	public LocationWTCustomGridAdapter(Context context, List<LocationWT> plantList) {
		this.context = context;
		this.locationWTLists = plantList;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return locationWTLists.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the LocationWT, so callers receive an Integer.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class Holder {
		TextView wtNameTextView, turbineStatusRowValueTextView,
				energyRowValueTextView, powerRowValueTextView,
				windSpeedRowValueTextView;
		ImageView wtImageView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused, so each call inflates a fresh row, and Holder only groups
		// the view lookups for this call.
		Holder holder = new Holder();
		View rowView = inflater.inflate(R.layout.location_wt_custom_row, null);

		holder.wtNameTextView = (TextView) rowView
				.findViewById(R.id.wtNameTextView);
		holder.turbineStatusRowValueTextView = (TextView) rowView
				.findViewById(R.id.turbineStatusRowValueTextView);
		holder.energyRowValueTextView = (TextView) rowView
				.findViewById(R.id.energyRowValueTextView);
		holder.powerRowValueTextView = (TextView) rowView
				.findViewById(R.id.powerRowValueTextView);
		holder.windSpeedRowValueTextView = (TextView) rowView
				.findViewById(R.id.windSpeedRowValueTextView);
		holder.wtImageView = (ImageView) rowView
				.findViewById(R.id.plantImageView);

		// Each value is bold white text followed by a unit label in a second colour, rendered
		// through Html.fromHtml. For example, an energy of 12 shows as "12 (mWh)".
		String energyText = "<font  color=\"#FFFFFF\"><b>"
				+ locationWTLists.get(position).getEnergy()
				+ "</b></font>"
				+ " <font color=\"#ffdbdbdb\"> (mWh)</font>";
		String powerText = "<font  color=\"#FFFFFF\"><b>"
				+ locationWTLists.get(position).getPower()
				+ "</b></font>"
				+ " <font color=\"#ffdbdbdb\">(KVA)</font>";
		String windSpeedText = "<font  color=\"#FFFFFF\"><b>"
				+ locationWTLists.get(position).getWindspeed()
				+ "</b></font>"
				+ " <font color=\"#ffdbdbdb\">(m/s)</font>";

		holder.wtNameTextView.setText(locationWTLists.get(position)
				.getTw_locName());
		holder.turbineStatusRowValueTextView.setText(locationWTLists.get(
				position).getTubineStatus());
		holder.energyRowValueTextView.setText(Html.fromHtml(energyText));
		holder.powerRowValueTextView.setText(Html.fromHtml(powerText));
		holder.windSpeedRowValueTextView
				.setText(Html.fromHtml(windSpeedText));

		// getTubineStatus must not be null or this throws. equalsIgnoreCase accepts "on", "ON" and
		// "On".
		if (locationWTLists.get(position).getTubineStatus().equalsIgnoreCase("on")) {
			holder.turbineStatusRowValueTextView
					.setTextColor(Color.GREEN);
			holder.wtImageView
					.setBackgroundResource(R.drawable.wind_animation_list);
			// Reading the background back yields the AnimationDrawable built from
			// wind_animation_list. The field keeps only the last "on" row's animation.
			wind_frameAnimation = (AnimationDrawable) holder.wtImageView
					.getBackground();

			wind_frameAnimation.start();
		} else {
			holder.turbineStatusRowValueTextView
					.setTextColor(Color.RED);
			// Other statuses get the still windmill_0 image and no animation.
			holder.wtImageView.setBackgroundResource(R.drawable.windmill_0);
		}

		return rowView;
	}
}
