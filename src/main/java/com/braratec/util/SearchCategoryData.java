/*
 * Carries search criteria: a from/to timestamp range, a monitor ID and location ID, a sensor name,
 * and an optional cap on result rows. The limit value and the flag that turns it on are stored
 * separately, so setting a limit does not enable it by itself.
 */
package com.braratec.util;

public class SearchCategoryData {

	private long fromTimestamp;
	private long toTimestamp;
	private short motId;
	private short locId;
	/**
	 * "All" stays only with the no-argument constructor; the five-argument constructor overwrites
	 * it, even with null.
	 */
	private String sensorName = "All";
	
	private boolean isLimited = false;
	/**
	 * Kept even while isLimited is false, so setting the flag later reuses 500000 unless
	 * setLimitation changed it.
	 */
	private int limit = 500000;

	public SearchCategoryData() {
	}

	/**
	 * Leaves the limit flag off and the limit at 500000; those are set only through their setters.
	 */
	public SearchCategoryData(long from, long to, short mid, short lid,
			String name) {
		fromTimestamp = from;
		toTimestamp = to;
		motId = mid;
		locId = lid;
		sensorName = name;
	}

	public long getFromTime() {
		return fromTimestamp;
	}

	public long getToTime() {
		return toTimestamp;
	}

	public short getMonitorId() {
		return motId;
	}

	public short getLocationId() {
		return locId;
	}

	public String getSensorName (){
		return sensorName;
	}
	
	public void setFromTime(long timeStamp) {
		fromTimestamp = timeStamp;
	}

	public void setToTime(long timeStamp) {
		toTimestamp = timeStamp;
	}

	public void setIsLimited(boolean on) {
		isLimited = on;
	}

	public boolean isLimited() {
		return isLimited;
	}

	public void setLimitation(int limit) {
		this.limit = limit;
	}

	public int getLimitation() {
		return limit;
	}

	public void setMonitorId(short mid) {
		motId = mid;
	}

	public void setLocationId(short locid) {
		locId = locid;
	}
	
	public void setSensorName (String sensorName){
		this.sensorName = sensorName;
	}

}
