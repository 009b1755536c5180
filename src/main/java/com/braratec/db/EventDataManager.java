/*
 * Reads and writes rows of the logging-event table. Each method builds SQL text, with string
 * values passed through SQLConnection.escape and numbers concatenated directly, and sends it
 * through the shared SQLConnection. insertEventData takes its new event_id from selectMaxId plus
 * one.
 */
package com.braratec.db;

import com.braratec.util.EventData;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/*
 * This object is a DAO class that allows lookup and operations on LocalLoggingEvent.
 * 
 */

public class EventDataManager {

	private String table = "LocalLoggingEvent";
	
	public void insertEventData(EventData data) throws SQLException {
		
		// The id is the current maximum plus one: with ids up to 41 the new row gets 42, and on an
		// empty table it gets 1.
		String query = "INSERT INTO "+table+
		"(event_id, sensor_name, timestamp, current_conc, alarm_high, alarm_low, staff, comments)"+
		" VALUES ("+(selectMaxId()+1)+","+
		"'"+SQLConnection.escape(data.getSensorName())+"',"+
		data.getTimeStamp()+","+
		data.getCurrentOzone()+","+
		data.getAlarmHigh()+","+
		data.getAlarmLow()+",'"+
		SQLConnection.escape(data.getStaff())+"','"+
		SQLConnection.escape(data.getComments())+"')";    		
		
		SQLConnection.getInstance().execute(query);
	}

	
	/**
	 * On an empty table max() yields one row holding NULL, which getLong reads as 0, so the result
	 * is 0 rather than an exception.
	 */
	public long selectMaxId() throws SQLException{
		String query = "SELECT max(event_id) FROM "+ table;
		ResultSet rs =SQLConnection.getInstance().executeQuery(query);
		long id=0;
		if(rs.next()){
			id = rs.getLong(1);
		}
		return id;
		
	}
	
	/**
	 * Returns 0 when the sensor has no events, since the NULL maximum also reads as 0.
	 */
	public long selectLatestEventDate(String sensorName) throws SQLException {
		
		String query ="SELECT max(timestamp) FROM "+table + " WHERE sensor_name = '"+SQLConnection.escape(sensorName)+"'";
		
		ResultSet rs = SQLConnection.getInstance().executeQuery(query);
		
		if(rs.next()){
			return rs.getLong(1);		
		}
		return 0;
		
	}
	
	public Vector selectEventDataByDate(long startTimestamp, long endTimestamp, String sensorName) throws SQLException{
		// make sql query
		String query = "SELECT * FROM "+table+" WHERE "+
		"timestamp >= "+startTimestamp+
		" AND timestamp <= "+endTimestamp+
		" AND sensor_name = '"+SQLConnection.escape(sensorName)+"'";
    	// Send query to DB
    	ResultSet rs = SQLConnection.getInstance().executeQuery(query);
    	Vector result =new Vector();
    	// Columns are read by position in the table's declared order; the EventData constructor
    	// takes the sensor name last.
    	while(rs.next()){
    		int i=1;
    		long id = rs.getLong(i++);
    		String sensor = rs.getString(i++);
    		long time = rs.getLong(i++);
    		float current = rs.getFloat(i++);
    		float high = rs.getFloat(i++);
    		float low = rs.getFloat(i++);
    		String staff = rs.getString(i++);
    		String comments = rs.getString(i++);
    		result.addElement(new EventData(id,time, current,high, low, staff, comments,sensor));
    	}
    	return result;
			
	}
	
	/**
	 * Both bounds are inclusive, as in selectEventDataByDate, so the same range selects and
	 * deletes the same rows.
	 */
	public void deleteEventDataByDate(long start,long end,String sensor)throws SQLException{
		// make sql query
		String query = "DELETE FROM "+table+" WHERE "+
		"timestamp >= "+start+
		" AND timestamp <= "+end+
		" AND sensor_name = '"+SQLConnection.escape(sensor)+"'";
    	// Send query to DB
		SQLConnection.getInstance().execute(query);
	}
	
}
