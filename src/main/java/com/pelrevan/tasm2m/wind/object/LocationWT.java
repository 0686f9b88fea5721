/*
 * Holds one wind-turbine location's readings as plain mutable properties. These are a name, a
 * status, and energy, power and wind-speed values, each paired with its own unit string, plus an
 * int color. Every value is kept as text, so any parsing or formatting is left to the caller; the
 * class has no logic beyond its getters and setters.
 */
package com.pelrevan.tasm2m.wind.object;

public class LocationWT {
	
	private String tw_locName;
	private String tubineStatus;
	private String energy;
	private String power;
	private String windspeed;
	private String energyUnit;
	private String powerUnit;
	private String windspeedUnit;
	
	/**
	 * Stored as a raw int with no range check; it stays zero until setColor is called.
	 */
	private int color;

	public int getColor() {
		return color;
	}
	public void setColor(int color) {
		this.color = color;
	}
	public String getEnergyUnit() {
		return energyUnit;
	}
	public void setEnergyUnit(String energyUnit) {
		this.energyUnit = energyUnit;
	}
	public String getPowerUnit() {
		return powerUnit;
	}
	public void setPowerUnit(String powerUnit) {
		this.powerUnit = powerUnit;
	}
	public String getWindspeedUnit() {
		return windspeedUnit;
	}
	public void setWindspeedUnit(String windspeedUnit) {
		this.windspeedUnit = windspeedUnit;
	}

	
	public String getTw_locName() {
		return tw_locName;
	}
	public void setTw_locName(String tw_locName) {
		this.tw_locName = tw_locName;
	}
	public String getTubineStatus() {
		return tubineStatus;
	}
	public void setTubineStatus(String tubineStatus) {
		this.tubineStatus = tubineStatus;
	}
	public String getEnergy() {
		return energy;
	}
	public void setEnergy(String energy) {
		this.energy = energy;
	}
	public String getPower() {
		return power;
	}
	public void setPower(String power) {
		this.power = power;
	}
	public String getWindspeed() {
		return windspeed;
	}
	public void setWindspeed(String windspeed) {
		this.windspeed = windspeed;
	}
	
	
}
