/*
 * Supplies one ViewPager page per WeatherStation. Each page is inflated from
 * wheather_station_custom_row and filled with the station name and HTML-coloured temperature,
 * humidity, air pressure and wind speed. The page view is both added to the container and returned
 * as its key, and isViewFromObject and destroyItem rely on that. No pager state is saved.
 */
package com.pelrevan.tasm2m.wind.adapter;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrevan.tasm2m.wind.R;
import com.pelrevan.tasm2m.wind.object.WeatherStation;

import java.util.List;

// Extend PagerAdapter to manage all of the ViewPager's views
public class ViewPagerAdapter extends PagerAdapter {
	/**
	 * Package-private fields. The list is kept by reference, so getCount reflects its current
	 * size.
	 */
	Activity activity;
	List<WeatherStation> weatherStationList;
	LayoutInflater inflater;

	// Constructor
	public ViewPagerAdapter(Activity act, List<WeatherStation> weatherStationList) {
		this.weatherStationList = weatherStationList;
		this.activity = act;
	}

	@Override
	public int getCount() {
		// Return the number of views available.
		return weatherStationList.size();
	}
         
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		// Declare a View; this will be the return value of the method
		View pageView;
		// The inflater is looked up again from the activity for every page.
		inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is false because the view is added to the container below. Passing the
		// container still lets the root's layout params be resolved.
		pageView = inflater.inflate(R.layout.wheather_station_custom_row,
				container, false);

		TextView weatherStationNameTextView = (TextView) pageView
				.findViewById(R.id.weatherStationNameTextView);
		TextView tempratureValueTextView = (TextView) pageView
				.findViewById(R.id.tempratureValueTextView);
		TextView humidityValueTextView = (TextView) pageView
				.findViewById(R.id.humidityValueTextView);
		TextView airPressureValueTextView = (TextView) pageView
				.findViewById(R.id.airPressureValueTextView);
		TextView windSpeedValueTextView = (TextView) pageView
				.findViewById(R.id.windSpeedValueTextView);

		// Build the formatted value texts
		String tempText=  "<font  color=\"#FFFFFF\">" +  weatherStationList.get(position).getTemp()  + "</font>"+
                " <font color=\"#FFFFFF\">°</font>";
		
		// Each value is white. The units for pressure, wind speed and humidity use a second
		// colour, while the degree sign above stays white.
		String apText=  "<font  color=\"#FFFFFF\">" + weatherStationList.get(position).getAirPressure() +"</font>"+
                " <font color=\"#d3d3d3\">(kPa)</font>";
		
		String wsText=  "<font  color=\"#FFFFFF\">" + weatherStationList.get(position).getWindSpeed()  + "</font>"+
                " <font color=\"#d3d3d3\">(m/s)</font>";
		
		String humidityText=  "<font  color=\"#FFFFFF\">" +  weatherStationList.get(position).getHumidity() + "</font>"+
                " <font color=\"#d3d3d3\">%</font>";

		// The name gets a fixed "Location  -- " prefix, which the horizontal list adapter does not
		// add.
		weatherStationNameTextView.setText("Location  -- "
				+ weatherStationList.get(position).getWeatherStationName());
		tempratureValueTextView.setText(Html.fromHtml(tempText));
		humidityValueTextView.setText(Html.fromHtml(humidityText));
		airPressureValueTextView.setText(Html.fromHtml(apText));
		windSpeedValueTextView.setText(Html.fromHtml(wsText));

		// Add the page view to the ViewPager
		container.addView(pageView);

		// Return the page view
		return pageView;
	}

	// Destroy the current page when it's no longer needed
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	/**
	 * The key returned by instantiateItem is the page view itself, so an identity comparison is
	 * enough.
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Parcelable saveState() {
		// Returning null means the pager has nothing of this adapter's to restore.
		return null;
	}

}
