/*
 * Holds one exported row of readings (a timestamp, a monitor ID and location ID, an array of
 * concentration values and a start index) and builds the matching CSV header line from a sensor
 * list. The object keeps the caller's concentration array by reference: later changes to that
 * array show up in this row, and getConcentrations hands out the same array.
 */
package com.braratec.util;

import java.io.Serializable;
import java.util.Vector;

public class ExportingData implements Serializable {

	private int startIndex;
	private long dateTime;
	/**
	 * Both IDs start at 1 only when the no-argument constructor is used, since the other
	 * constructor overwrites them.
	 */
	private short monitorID = 1;
	private short locationID = 1;
	private float conc[];

	public ExportingData() {
	}

	public ExportingData(long time, short mid, short lid, float[] conc) {
		dateTime = time;
		monitorID = mid;
		locationID = lid;
		this.conc = conc;
	}
	public int getStartIndex(){
		return startIndex;
	}
	public void setStartIndex(int indx){
		startIndex = indx;
	}
	public long getDateTime() {
		return dateTime;
	}

	public short getMonitorID() {
		return monitorID;
	}

	public void setMonitorID(short id) {
		monitorID = id;
	}

	public short getLocationID() {
		return locationID;
	}

	public void setLocationID(short id) {
		locationID = id;
	}

	public float[] getConcentrations() {
		return conc;
	}

	public void setConcentrations(float[] conc) {
		this.conc = conc;
	}

	/**
	 * Starts with three fixed columns and adds one column per sensor, in list order; an empty list
	 * gives just those three columns.
	 */
	public static String getHeaders(Vector<SensorProperty> sensorList) {
		String line = "Date Time, Monitor ID, Location ID";
		for (int i = 0; i < sensorList.size(); i++) {
			SensorProperty sensor = sensorList.elementAt(i);
			// The unit is picked by a case-insensitive name match, so a sensor named "rh" gets
			// "(%)" and any other name gets "(ppm)". The column text itself comes from the sensor
			// object's string form, not from getSensorName.
			if (sensor.getSensorName().equalsIgnoreCase("Temp")){
				line = line + ", " + sensorList.elementAt(i)+"(C)";

			}
			else {
                if (sensor.getSensorName().equalsIgnoreCase("RH")){
                    line = line + ", " + sensorList.elementAt(i)+"(%)";
                }
                else {
                    line = line + ", " + sensorList.elementAt(i)+"("+"ppm"+")";
                }
			}
		}
		return line;
	}

}
