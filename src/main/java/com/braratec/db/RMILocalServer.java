/*
 * Declares the operations a client can call on the local database: storing and searching readings,
 * building and querying daily summaries, logging events, sensor-head and monitor records,
 * search-category queries, schema upgrade and shutdown. Every method declares SQLException, and
 * lists come back as Vector. RMILocalServerImp implements each one as a synchronized method, so
 * calls on one server object run one at a time, mostly by forwarding to a table manager.
 */
package com.braratec.db;

import com.braratec.util.EventData;
import com.braratec.util.MonitorInfoData;
import com.braratec.util.ReadingData;
import com.braratec.util.SearchCategoryData;
import com.braratec.util.SearchedResultsData;
import com.braratec.util.SensorHeadProperty;
import com.braratec.util.SensorProperty;

import java.rmi.Remote;
import java.sql.SQLException;
import java.util.Vector;

/*
 * This is the interface for RMI communication with the local DB.
 * 
 */

public interface RMILocalServer extends Remote{
	
	/**
	 * In the implementation this sends HSQLDB's SHUTDOWN COMPACT, after which the database is
	 * closed for every other method.
	 */
	public abstract void shutdown()throws SQLException;

	// ------------------------------------------------------
	// Insert and look up ReadingData
	// ------------------------------------------------------
	public abstract long findMaxOzoneId()throws SQLException;
	/**
	 * The implementation passes this straight to the reading manager and rethrows its SQLException
	 * with the message only.
	 */
	public abstract ReadingData findLatestOzoneData(String sensorName)throws SQLException;
	public abstract ReadingData findOzoneById(long id)throws SQLException;
	/**
	 * Any failure in the insert reaches the caller as an SQLException carrying only the original
	 * message.
	 */
	public abstract void createOzoneData(ReadingData data)throws SQLException;
	
	//--------------------------------------------------	
	// Find Lists from ReadingData
	//--------------------------------------------------		
	public abstract Vector findSensorNameList()throws SQLException;
	/**
	 * Names of sensors that have readings between start and end; how the bounds compare is left to
	 * the reading manager.
	 */
	public abstract Vector findSensorNameListByDate(long start, long end)throws SQLException;
	public abstract Vector findSensorNameListByMonitorID(short mid)throws SQLException;
	public abstract Vector findSensorNameListByDateLocID(long start, long end, short locid)throws SQLException;
	/**
	 * The name-list variants differ only in which of time range, monitor id and location id narrow
	 * the names; findSearchDataSensorList uses this one for the "All" case.
	 */
	public abstract Vector findSNameListByDateMotIDLocID(long start, long end, short mid, short locid)throws SQLException;	
	/**
	 * Comes from the sensor property table, unlike findSensorList, which reads the monitor table.
	 */
	public abstract Vector findSensorsList()throws SQLException;
	/**
	 * Looks up stored properties by name alone; findSearchDataSensorList checks the same lookup
	 * for null and substitutes a bare SensorProperty.
	 */
	public abstract SensorProperty findSensor(String sensor)throws SQLException;
		
	public abstract Vector findMonitorIDList()throws SQLException;
	public abstract Vector findLocationIDList()throws SQLException;
	/**
	 * Location ids that the reading manager finds for one monitor id.
	 */
	public abstract Vector findLocationIDListByMid(short mid)throws SQLException;
		
	/**
	 * Each head comes with its sensor slots filled from the sensor property table.
	 */
	public abstract Vector findSensorHeadPropertyList()throws SQLException;
	
	//---------------------------------------------------
	// Utilities
	//---------------------------------------------------
	public abstract Vector findTimeRangeRecord(long start, long end, short mid, short locid, String sensorName)throws SQLException;
	
	//---------------------------------------------------
	//  Find reading data
	//---------------------------------------------------
	public abstract Vector findReadingByDateSensorName(long start, long end, String sensor)throws SQLException;
	public abstract Vector findDataBySensorName(String sensor)throws SQLException;
	public abstract Vector findDataByDate(long start, long end)throws SQLException;
	public abstract Vector findDataByDateLocID(long start, long end, short locid)throws SQLException;
	public abstract Vector findDataByDateMotIDLocID(long start, long end, short mid,short locid)throws SQLException;
	public abstract Vector findDataByDateLocIDSensorName(long start, long end, short locid, String sensor)throws SQLException;
	public abstract Vector findDataByDateMotIDLocIDSensorName(long start, long end,short mid, short locid, String sensor)throws SQLException;
    
	/**
	 * Filters readings by head name as well as sensor name within the range;
	 * findReadingByDateHeadName drops the sensor filter.
	 */
	public abstract Vector findByDateHeadNameSensorName(long start, long end, String headName, String sensorName)throws SQLException;
    public abstract Vector findReadingByDateHeadName(long start, long end, String headName)throws SQLException;

	
	/**
	 * Deletes every reading; daily summaries and events are removed by their own methods.
	 */
	public abstract void removeAllData()throws SQLException;
	public abstract void removeReadingByDateLocID(long start, long end, short locid)throws SQLException;
	public abstract void removeReadingByDateSensorName(long start, long end, String sensor)throws SQLException;
	
	public abstract void removeReadingByDateHeadName(long start, long end,String headName)throws SQLException;
	
	/**
	 * Deletes readings in the range for one monitor and location across all sensors;
	 * removeReadings uses the same delete for the "All" case.
	 */
	public abstract void removeDataByDateMotIDLocID(long start, long end,short monitorid, short locid)throws SQLException;
	//---------------------------------------------------
	// DailyData related methods
	//---------------------------------------------------
	public abstract void createDailyAnalysis()throws SQLException;	
	public abstract void createDailyAnalysis(String sensorName)throws SQLException;	
	public abstract Vector findDailyDataByDate(long start, long end)throws SQLException;
	public abstract Vector findDailyDataByDateMidLidSname(long start, long end, short mid, short lid, String sname)throws SQLException;
	public abstract long findDailyLatestDate(String sensorName)throws SQLException;
	
	public abstract void removeAllDailyData()throws SQLException;
	public abstract void removeDailyDataByDate(long start, long end, String sname)throws SQLException;
	public abstract void removeDailyDataByDateMidLidSName(long start,long end,short mid,
			short lid,String sname)throws SQLException;
	
	//---------------------------------------------------
	// EventData related methods
	//---------------------------------------------------
	public abstract void createEventData(EventData data)throws SQLException;
	
	/**
	 * Both bounds are inclusive and the sensor name must match exactly; rows come back as
	 * EventData in no set order.
	 */
	public abstract Vector findEventDataByDate(long start, long end, String sensorName)throws SQLException;

	/**
	 * Returns 0 when the sensor has no logged events.
	 */
	public abstract long findLatestEventDate(String sensorName)throws SQLException;
	
	/**
	 * Uses the same inclusive bounds as findEventDataByDate, so a found range can be deleted
	 * exactly.
	 */
	public abstract void removeEventDataByDate(long start, long end, String sensorName)throws SQLException;

	//---------------------------------------------------
	// Head property
	//---------------------------------------------------

	public void saveSensorHeadProperties(SensorHeadProperty data)throws  SQLException;
	
	/**
	 * Returns null when no head row matches the trimmed name; otherwise the head comes with its
	 * sensors filled in.
	 */
	public SensorHeadProperty findSensorHeadProperties(String headName)throws SQLException ;
	
	//---------------------------------------------------
	// Monitor table
	//---------------------------------------------------
	public void createMonitorData(MonitorInfoData info, SensorHeadProperty head)throws SQLException;
	/**
	 * Sensors listed in the monitor table, as opposed to findSensorsList's property-table list.
	 */
	public Vector<SensorProperty> findSensorList()throws SQLException;
	public Vector<SensorProperty> findSensorListByMonitorID(short mid)throws SQLException;
	public Vector<SensorProperty> findSensorListByLocationID(short lid)throws SQLException;
	/**
	 * Narrows the monitor-table sensor list to one monitor and location pair; the two preceding
	 * methods filter on one id each.
	 */
	public Vector<SensorProperty> findSensorListByMonitorIDLocationID(short mid, short lid)throws SQLException;
	
	//---------------------------------------------------
	// Search category (monitor and location 0 and sensor null, "" or "All" match any)
	//---------------------------------------------------
	/**
	 * Removes the readings with from <= timestamp <= to that match.
	 */
	public void removeReadings(SearchCategoryData s)throws SQLException;
	/**
	 * The sensors that have readings matching s, with their properties.
	 */
	public Vector<SensorProperty> findSearchDataSensorList(SearchCategoryData s)throws SQLException;
	/**
	 * One row per timestamp, monitor and location for from < timestamp <= to, each concentration
	 * at the index of its sensor in the returned sensor list, DataManager.Null_Reading where none.
	 */
	public SearchedResultsData findReadingBySearchCategory(SearchCategoryData s)throws SQLException;
	
	/**
	 * Creates each missing table, column and index; leaves existing ones and their data alone.
	 */
	public void updateDatabaseStructure()throws SQLException;
	
	
}
