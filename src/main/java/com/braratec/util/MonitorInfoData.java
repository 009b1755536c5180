/*
 * Serializable holder for a monitor's ID, location ID, name, version and S500 protocol variant,
 * which is one of the three int constants. The no-argument constructor gives monitor 1 at location
 * 1, named "S500", on S500_V6_x with version 0. The full constructor sets all five fields.
 */
package com.braratec.util;

import java.io.Serializable;

public class MonitorInfoData implements Serializable
{
	/*
	 * Protocal types of S500 monitors.
	 */
	public static final int S500_V5_x = 1;
	public static final int S500_IAQ_V1 = 2;
	public static final int S500_V6_x = 3;

	private short monitorID = 1;
	private short locationID = 1;
	private String monitorName = "S500";
	private short version;
	/**
	 * Set only at construction; no setter exists. The value is not checked against the constants.
	 */
	private int S500_Protocal = MonitorInfoData.S500_V6_x;

	public MonitorInfoData()
	{

	}

	public MonitorInfoData(short monitorID, short locationID, short version,
		String monitorName, int proto)
	{
		this.monitorID = monitorID;
		this.locationID = locationID;
		this.version = version;
		this.monitorName = monitorName;
		this.S500_Protocal = proto;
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

	public void setMonitorID(short id)
	{
		monitorID = id;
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

	public String getMonitorName()
	{
		return monitorName;
	}

	public void setMonitorName(String name)
	{
		this.monitorName = name;
	}

	public short getMonitorVersion()
	{
		return version;
	}

	public void setMonitorVersion(short ver)
	{
		this.version = ver;
	}

	public int getS500Protocal()
	{
		return S500_Protocal;
	}
}
