package com.braratec.util;

import java.io.Serializable;

/**
 * A reading data holder.
 */

public class ReadingData implements Serializable
{
	/**
	 * The defaults are monitor 1, location 1, and head and sensor name "O3"; a constructor that
	 * omits a value keeps its default.
	 */
	private long timeStamp;
	private long databaseId;
	private float ozone;
	private short monitorID = 1;
	private short locationID = 1;
	private String headName = "O3";
	private String sensorName = "O3";

	/**
	 * A constructor takes no parameter.
	 */
	public ReadingData()
	{

	}

	/**
	 * The head name keeps its default "O3".
	 */
	public ReadingData(long databaseId, long timeStamp, float ozone,
		String sensorName)
	{
		this.timeStamp = timeStamp;
		this.databaseId = databaseId;
		this.ozone = ozone;
		this.sensorName = sensorName;
	}

	public ReadingData(long databaseId, long timeStamp, float ozone,
		String sensorName, String headName)
	{
		this.timeStamp = timeStamp;
		this.databaseId = databaseId;
		this.ozone = ozone;
		this.sensorName = sensorName;
		this.headName = headName;
	}

	/**
	 * A constructor takes all fields of a reading.
	 * 
	 * @param databaseId
	 *            A value of long data type.
	 * @param monitorID
	 *            A value of short data type.
	 * @param locationID
	 *            A value of short data type.
	 * @param timeStamp
	 *            A value of long data type.
	 * @param ozone
	 *            A value of float data type.
	 * @param sensorName
	 *            A value of String data type.
	 * @param headName
	 *            A value of String data type.
	 */
	public ReadingData(long databaseId, short monitorID, short locationID,
		long timeStamp, float ozone, String sensorName, String headName)
	{
		// The only constructor that sets every field; clone depends on it.
		this.databaseId = databaseId;
		this.monitorID = monitorID;
		this.locationID = locationID;
		this.timeStamp = timeStamp;
		this.ozone = ozone;
		this.sensorName = sensorName;
		this.headName = headName;
	}

	/**
	 * Returns the time stamp.
	 * 
	 * @return A value of long data type.
	 */
	public long getTimeStamp()
	{
		return timeStamp;
	}

	/**
	 * Returns an ID number of the column in database.
	 * 
	 * @return A value of long data type.
	 */
	public long getDatabaseID()
	{
		return databaseId;
	}

	/**
	 * Returns a monitor ID of this column
	 * 
	 * @return A value of short
	 */
	public short getMonitorID()
	{
		return monitorID;
	}

	/**
	 * Sets a monitor ID to this column
	 * 
	 * @param id
	 *            A value of short
	 */
	public void setMonitorID(short id)
	{
		this.monitorID = id;
	}

	/**
	 * Returns a location ID of this column
	 * 
	 * @return A value of short
	 */
	public short getLocationID()
	{
		return locationID;
	}

	/**
	 * Sets a location ID to this column
	 * 
	 * @param id
	 *            A value of short
	 */
	public void setLocationID(short id)
	{
		locationID = id;
	}

	/**
	 * Returns an ozone.
	 * 
	 * @return A value of float data type.
	 */
	public float getConcentration()
	{
		// Returns the ozone field, set by a constructor or by setConcentration.
		return ozone;
	}

	/**
	 * Sets an ozone.
	 * 
	 * @param conc
	 *            A value of float data type.
	 */
	public void setConcentration(float conc)
	{
		ozone = conc;
	}

	/**
	 * Returns a sensor name.
	 * 
	 * @return A value of String data type.
	 */
	public String getSensorName()
	{
		return sensorName;
	}

	/**
	 * Sets a sensor name.
	 * 
	 * @param name
	 *            A value of String data type.
	 */
	public void setSensorName(String name)
	{
		this.sensorName = name;
	}

	public String getSensorHeadName()
	{
		return headName;
	}

	/**
	 * Sets a sensor head name.
	 * 
	 * @param name
	 *            A value of String data type.
	 */
	public void setSensorHeadName(String name)
	{
		this.headName = name;
	}

	/**
	 * Builds a new object through the full constructor instead of Object.clone. All seven fields
	 * are copied, and the strings can be shared because String is immutable.
	 */
	public ReadingData clone()
	{
		return new ReadingData(databaseId, monitorID, locationID,
			timeStamp, ozone, sensorName, headName);
	}
}
