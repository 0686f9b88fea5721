/*
 * Fills a horizontal list of weather stations. It uses the same wheather_station_custom_row as the
 * pager adapter and sizes each row to a width given by the caller. Every call builds a fresh row
 * holding the station name and HTML-styled temperature, humidity, air pressure and wind speed. The
 * list is kept by reference and read when rows are drawn.
 */
package com.pelrevan.tasm2m.wind.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrevan.tasm2m.wind.R;
import com.pelrevan.tasm2m.wind.object.WeatherStation;

import java.util.List;

public class WeatherStationHorizontalListViewAdapter extends BaseAdapter {

	private Context context;
	private List<WeatherStation> weatherStationList;
	/**
	 * Row width in pixels as given by the caller; getView adds 1 to it.
	 */
	private int width;
	/**
	 * Static, so it is shared by all instances and replaced by each constructor call.
	 */
	private static LayoutInflater inflater = null;
	
	public WeatherStationHorizontalListViewAdapter(Context context,List<WeatherStation> weatherStationList,int width) {
		this.context = context;
		this.weatherStationList = weatherStationList;

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.width= width;
	}

	@Override
	public int getCount() {
		return weatherStationList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the WeatherStation.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class Holder {
		LinearLayout rowLinear;
		TextView weatherStationNameTextView,tempratureValueTextView,humidityValueTextView,airPressureValueTextView,windSpeedValueTextView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = new Holder();
		// convertView is ignored, so every call inflates a new row. The null root means the layout
		// params from the XML root are not applied.
		View rowView = inflater.inflate(R.layout.wheather_station_custom_row, null);

		holder.rowLinear = (LinearLayout)rowView.findViewById(R.id.rowLinear);
		// Width becomes width+1 px and height fills the parent; for example, width 300 gives a 301
		// px row. These LinearLayout params suit a LinearLayout parent of rowLinear.
		holder.rowLinear.setLayoutParams(new LinearLayout.LayoutParams(width+1,LinearLayout.LayoutParams.MATCH_PARENT));
		holder.weatherStationNameTextView = (TextView) rowView.findViewById(R.id.weatherStationNameTextView);
		holder.tempratureValueTextView = (TextView) rowView.findViewById(R.id.tempratureValueTextView);
		holder.humidityValueTextView = (TextView) rowView.findViewById(R.id.humidityValueTextView);
		holder.airPressureValueTextView = (TextView) rowView.findViewById(R.id.airPressureValueTextView);
		holder.windSpeedValueTextView = (TextView) rowView.findViewById(R.id.windSpeedValueTextView);

		// Here the degree sign uses the second colour, whereas the pager page keeps it white.
		String tempText=  "<font  color=\"#FFFFFF\">" +  weatherStationList.get(position).getTemp()  + "</font>"+
                " <font color=\"#d3d3d3\">°</font>";
		
		String apText=  "<font  color=\"#FFFFFF\">" + weatherStationList.get(position).getAirPressure() +"</font>"+
                " <font color=\"#d3d3d3\">(kPa)</font>";
		
		String wsText=  "<font  color=\"#FFFFFF\">" + weatherStationList.get(position).getWindSpeed()  + "</font>"+
                " <font color=\"#d3d3d3\">(m/s)</font>";
		
		String humidityText=  "<font  color=\"#FFFFFF\">" +  weatherStationList.get(position).getHumidity() + "</font>"+
                " <font color=\"#d3d3d3\">%</font>";
		
		// The name is shown without the pager's "Location  -- " prefix.
		holder.weatherStationNameTextView.setText(weatherStationList.get(position).getWeatherStationName());
		holder.tempratureValueTextView.setText(Html.fromHtml(tempText));
		holder.humidityValueTextView.setText(Html.fromHtml(humidityText));
		holder.airPressureValueTextView.setText(Html.fromHtml(apText));
		holder.windSpeedValueTextView.setText(Html.fromHtml(wsText));

		return rowView;
	}
}
