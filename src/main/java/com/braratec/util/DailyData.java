package com.braratec.util;

import java.io.Serializable;

/**
 * A daily data holder with minimum, maximum and average values.
 */

public class DailyData implements Serializable
{
	private long date;
	private short monitorID;
	private short locationID;
	private float min;
	private float max;
	private float average;
	private String sensorName;

	/**
	 * A constructor takes five parameters.
	 * 
	 * @param date
	 *            A Long data type.
	 * @param min
	 *            A minimum ozone.
	 * @param max
	 *            A maximum ozone.
	 * @param average
	 *            An average ozone.
	 * @param sensorName
	 *            The name of the sensor.
	 */
	public DailyData(long date, float min, float max, float average,
		String sensorName)
	{
		// This constructor leaves monitorID and locationID at 0.
		this.date = date;
		this.min = min;
		this.max = max;
		this.average = average;
		this.sensorName = sensorName;
	}

	/**
	 * The argument order differs from the other constructor: sensorName comes before min, max and
	 * average.
	 */
	public DailyData(long date, short monitorID, short locationID,
		String sensorName, float min, float max, float average)
	{
		this.date = date;
		this.monitorID = monitorID;
		this.locationID = locationID;
		this.min = min;
		this.max = max;
		this.average = average;
		this.sensorName = sensorName;
	}

	/**
	 * Returns the time which the data is.
	 * 
	 * @return A value of Long
	 */
	public long getTimestamp()
	{
		// Returns the date field exactly as passed in; the caller decides its unit.
		return date;
	}

	/**
	 * Returns the monitor ID
	 * 
	 * @return A value of short
	 */
	public short getMonitorID()
	{
		return monitorID;
	}

	/**
	 * Returns the location ID
	 * 
	 * @return A value of short
	 */
	public short getLocationID()
	{
		return locationID;
	}

	/**
	 * Returns a min ozone
	 * 
	 * @return A value of min ozone
	 */
	public float getMinOzone()
	{
		return min;
	}

	/**
	 * Returns a max ozone
	 * 
	 * @return A value of max ozone
	 */
	public float getMaxOzone()
	{
		return max;
	}

	/**
	 * Returns an average ozone
	 * 
	 * @return A value of average ozone
	 */
	public float getAverageOzone()
	{
		return average;
	}

	/**
	 * Returns a sensor name.
	 * 
	 * @return A name of the sensor
	 */
	public String getSensorName()
	{
		return sensorName;
	}

	/**
	 * Sets the sensor name.
	 * 
	 * @param s
	 *            a sensor name
	 */
	public void setSensorName(String s)
	{
		sensorName = s;
	}
}
