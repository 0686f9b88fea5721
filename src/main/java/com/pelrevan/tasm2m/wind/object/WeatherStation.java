/*
 * Plain holder for one navigation entry's display values. Every value is kept as the string it was
 * given, and the setters accept anything, null included. The navigation drawer reads only the name
 * and ws_count. The other fields and the colour are just stored and handed back.
 */
package com.pelrevan.tasm2m.wind.object;

public class WeatherStation {

	private String weatherStationName;
	private String ws_count;
	private String temp;
	private String airPressure;
	private String humidity;
	private String windSpeed;

	/**
	 * Until setColor is called this stays 0, which as an Android colour int is fully transparent.
	 */
	private int color;

	public int getColor() {
		return color;
	}
	public void setColor(int color) {
		this.color = color;
	}
	public String getWeatherStationName() {
		return weatherStationName;
	}
	public void setWeatherStationName(String weatherStationName) {
		this.weatherStationName = weatherStationName;
	}
	public String getWs_count() {
		return ws_count;
	}
	public void setWs_count(String ws_count) {
		this.ws_count = ws_count;
	}
	public String getTemp() {
		return temp;
	}
	public void setTemp(String temp) {
		this.temp = temp;
	}
	public String getAirPressure() {
		return airPressure;
	}
	public void setAirPressure(String airPressure) {
		this.airPressure = airPressure;
	}
	public String getHumidity() {
		return humidity;
	}
	public void setHumidity(String humidity) {
		this.humidity = humidity;
	}
	public String getWindSpeed() {
		return windSpeed;
	}
	public void setWindSpeed(String windSpeed) {
		this.windSpeed = windSpeed;
	}

}
