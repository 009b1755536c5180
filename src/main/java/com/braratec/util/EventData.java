package com.braratec.util;

import java.io.Serializable;

/**
 * An alarm event data holder.
 */

public class EventData implements Serializable
{
	private long eventId;
	private long timeStamp;
	private float currentOzone;
	private float alarmHigh;
	private float alarmLow;
	private String staff;
	private String comments;
	/**
	 * Keeps "Ozone" only with the no-argument constructor; the full constructor replaces it, even
	 * with null.
	 */
	private String sensorName = "Ozone";

	/**
	 * Numbers stay 0, and staff and comments stay null, until the full constructor or a setter is
	 * used.
	 */
	public EventData()
	{

	}

	/**
	 * A constructor takes all fields of the event.
	 * 
	 * @param eventId
	 *            A long data type.
	 * @param timeStamp
	 *            A time stamp.
	 * @param currentOzone
	 *            A current ozone.
	 * @param alarmHigh
	 *            A high alarm ozone.
	 * @param alarmLow
	 *            A low alarm ozone.
	 * @param staff
	 *            A staff who looks at alarm event.
	 * @param comments
	 *            A brief comments.
	 * @param sensorName
	 *            The name for the sensor
	 */
	public EventData(long eventId, long timeStamp, float currentOzone,
		float alarmHigh, float alarmLow, String staff, String comments,
		String sensorName)
	{
		// The id may be replaced later through setEventId.
		this.eventId = eventId;
		this.timeStamp = timeStamp;
		this.currentOzone = currentOzone;
		this.alarmHigh = alarmHigh;
		this.alarmLow = alarmLow;
		this.staff = staff;
		this.comments = comments;
		this.sensorName = sensorName;
	}

	/**
	 * Returns an event ID number.
	 * 
	 * @return A value of long
	 */
	public long getEventId()
	{
		return eventId;
	}

	/**
	 * Sets an event ID number.
	 * 
	 * @param id
	 *            an ID number for a column
	 */
	public void setEventId(long id)
	{
		eventId = id;
	}

	/**
	 * Returns the time stamp.
	 * 
	 * @return A value of Long data type
	 */
	public long getTimeStamp()
	{
		return timeStamp;
	}

	/**
	 * Returns a current ozone.
	 * 
	 * @return A value of float data type
	 */
	public float getCurrentOzone()
	{
		// Backed by the currentOzone field, which holds the currentOzone argument given to the
		// constructor.
		return currentOzone;
	}

	/**
	 * Returns a high alarm ozone.
	 * 
	 * @return A value of float data type
	 */
	public float getAlarmHigh()
	{
		return alarmHigh;
	}

	/**
	 * Returns a low alarm ozone.
	 * 
	 * @return A value of float data type
	 */
	public float getAlarmLow()
	{
		return alarmLow;
	}

	/**
	 * Returns a staff who looks at the alarm event.
	 * 
	 * @return A String data type.
	 */
	public String getStaff()
	{
		return staff;
	}

	/**
	 * Returns a brief comment.
	 * 
	 * @return A value of String data type
	 */
	public String getComments()
	{
		return comments;
	}

	/**
	 * Returns a sensor name.
	 * 
	 * @return A value of String data type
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
