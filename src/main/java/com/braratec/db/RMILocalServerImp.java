/*
 * Implements the remote database contract by joining or starting an HSQLDB server on this machine,
 * bringing the schema up to date, then forwarding each call to one of the table managers. The
 * constructor first tries to connect. If that fails it launches the server, waits a second and
 * retries, and ends the program after a warning dialog if the retry also fails. Every public
 * operation is synchronized on this object, so calls run one at a time. Many wrap a manager's
 * exception into a new SQLException carrying only its message. TABLES drives
 * updateDatabaseStructure, which creates missing tables and adds missing columns in declared
 * order.
 */
package com.braratec.db;

import com.braratec.app.AeroqualMainFrame;
import com.braratec.util.EventData;
import com.braratec.util.MonitorInfoData;
import com.braratec.util.ReadingData;
import com.braratec.util.SearchCategoryData;
import com.braratec.util.SearchedResultsData;
import com.braratec.util.SensorHeadProperty;
import com.braratec.util.SensorProperty;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.hsqldb.Server;

/*
 * Local implementation of RMILocalServer.
 * It also initiates the local SQLConnection.
 * 
 */

public class RMILocalServerImp implements RMILocalServer{
	

	private static String db_host = "jdbc:hsqldb:hsql://localhost";

	/**
	 * The same value is given to the started server through --port, so both connection attempts
	 * and the server agree.
	 */
	private static int db_port = 5866;
	
	private static String db_userName = "sa";
	
	private static String db_password = "";
	
	/**
	 * One manager per table group, created with this object; calls reach them through the
	 * synchronized methods below.
	 */
	private DataManager dataManager = new DataManager();
	private EventDataManager eventManager = new EventDataManager();
	private DailyDataManager dailyManager = new DailyDataManager();
	private SensorHeadManager sensorHeadManager = new SensorHeadManager();
	/**
	 * Static and package-visible, so every RMILocalServerImp instance and other classes in this
	 * package share this one manager; SensorHeadManager keeps its own separate instance.
	 */
	static SensorPropertyManager sensorManger = new SensorPropertyManager();
	private MonitorDataManager monitorManager = new MonitorDataManager();
	
	/**
	 * Each table as CREATE names it, then its columns in the order rows are read by position.
	 */
	private static final String[][] TABLES = {
		{"CACHED TABLE LocalServerLog", "log_id BIGINT NOT NULL PRIMARY KEY",
			"monitor_id SMALLINT DEFAULT 1 NOT NULL", "location_id SMALLINT DEFAULT 1 NOT NULL",
			"head_name VARCHAR(64)", "sensor_name VARCHAR(64) NOT NULL", "timestamp BIGINT NOT NULL",
			"conc REAL NOT NULL"},
		{"CACHED TABLE LocalDailySummary", "daily_id INTEGER NOT NULL PRIMARY KEY",
			"timestamp BIGINT NOT NULL", "monitor_id SMALLINT NOT NULL", "location_id SMALLINT NOT NULL",
			"sensor_name VARCHAR(64) NOT NULL", "min_conc REAL", "max_conc REAL", "ave_conc REAL"},
		{"CACHED TABLE LocalLoggingEvent", "event_id BIGINT NOT NULL PRIMARY KEY",
			"sensor_name VARCHAR(64) NOT NULL", "timestamp BIGINT NOT NULL", "current_conc REAL",
			"alarm_high REAL", "alarm_low REAL", "staff VARCHAR(255)", "comments VARCHAR(1024)"},
		{"TABLE SensorHeadTable", "head_id INTEGER NOT NULL PRIMARY KEY", "head_name VARCHAR(64) NOT NULL",
			"version TINYINT", "sensor_number TINYINT", "status TINYINT"},
		{"TABLE SensorPropertyTable", "sensor_id INTEGER NOT NULL PRIMARY KEY",
			"head_name VARCHAR(64) NOT NULL", "sensor_name VARCHAR(64) NOT NULL", "display_type TINYINT",
			"factor REAL", "range REAL"},
		{"TABLE Monitor_Table", "monitor_id SMALLINT NOT NULL", "location_id SMALLINT NOT NULL",
			"sensor_name VARCHAR(64) NOT NULL", "version SMALLINT"}};
    
	public RMILocalServerImp(){
		
    	AeroqualMainFrame.logger.info("Database start now, on port:" + db_port);
    	// Four option and value pairs for the server launched below: database path, port, no-exit
    	// flag and bind address.
    	String[] param = new String[8];
		param[0] = "--database.0";
	    // This path is relative to the working directory.
	    param[1] = "file:db/LocalServerDB";
	    param[2] = "--port";
	    param[3] = String.valueOf(db_port);
	    // The program ends itself after shutdown, so the server must not exit the JVM first.
	    param[4] = "--no_system_exit";
	    param[5] = "true";
	    // The blank-password sa account is reachable from this machine only, where db_host points.
	    param[6] = "--address";
	    param[7] = "localhost";
		
		// If a server is already listening, this first attempt succeeds and no server is started
		// here.
		try {
			SQLConnection.getInstance().connect(
					db_host, db_port, db_userName, db_password);
		} catch (Exception e) {
			// No server reachable: start the local HSQLDB server and retry
			Server.main(param);
	    	try {
	            // Gives the newly started server a second to open its port before the retry; an
	            // interrupted sleep is ignored.
	            Thread.sleep(1000);
	        }
	        catch (Exception ex) {}
			try {
				// A second failure is final: the error is logged as fatal, the user sees a warning
				// dialog, and the process exits with status 0.
				SQLConnection.getInstance().connect(
						db_host, db_port, db_userName, db_password);
				
			} catch (Exception ex) {
				AeroqualMainFrame.logger.fatal(ex);
				String message = "Could not connect to Database!! The software will shutdown.\n" +
						"Please send \"AQLMonitor.log\" file to Northwind Instruments to report bugs.";
				
				JOptionPane.showMessageDialog(new JFrame(),message,"Warning",JOptionPane.WARNING_MESSAGE);
				System.exit(0);
			}
		}
		try {
			// Runs on every construction once connected; a failure here is only logged, so the
			// server still starts with the structure it found.
			updateDatabaseStructure();
		} catch (SQLException e) {
			AeroqualMainFrame.logger.error(e);
		}
	}
	
	// -------------------------------------------------
	// ReadingData Related Methods
	//--------------------------------------------------
	
    public synchronized Vector findSensorNameList()throws SQLException{
    	// Any exception, runtime ones included, is replaced by a new SQLException holding only its
    	// message; the original is not attached as its cause.
    	try{
    		return dataManager.selectSensorNameList();
    	}catch(Exception e){
			throw new SQLException(e.getMessage());
		}    	    	
    }
    
    //Query to find all the sensorNames in the data table for a particular time slot
    public synchronized Vector findSensorNameListByDate(long start, long end) throws SQLException{
    	// Unlike the wrapped methods, this lets the manager's exceptions through unchanged.
    	return dataManager.selectSensorNameListByDate(start, end);	
    }
    
    //Query to find all the sensorNames in the data table for a particular monitor ID
    public synchronized Vector findSensorNameListByMonitorID(short localMotID) throws SQLException{
	return dataManager.selectSensorNameListByMotID(localMotID);
    }
    
    //Query to find all the SensorNames for a particular day and location
    public synchronized Vector findSensorNameListByDateLocID(long startTimestamp, long endTimestamp, short localLocID) throws SQLException{
	return dataManager.selectSensorNameListByDateLocID(startTimestamp, endTimestamp, localLocID);
    	
    }
    
    //Query to find all the SensorNames for a particular monitor at a particular day and location
    public synchronized Vector findSNameListByDateMotIDLocID(long startTimestamp, long endTimestamp, short localMotID, short localLocID)throws SQLException{
	return dataManager.selectSensorNameListByDateMotIDLocID(startTimestamp, endTimestamp, localMotID, localLocID);
    }
    
	public synchronized Vector findSensorsList()throws SQLException{
		// Reads through the static shared property manager.
		return sensorManger.selectSensorList();
	}
	
	public synchronized SensorProperty findSensor(String sensor)throws SQLException{
		return sensorManger.selectSensorProperty(sensor);
	}
	
    public synchronized Vector findMonitorIDList()throws SQLException{
    	return dataManager.selectMonitorIDList();
    } 
    
    public synchronized Vector findLocationIDList()throws SQLException{
    	return dataManager.selectLocationIDList();
    }  
	
	public synchronized Vector findLocationIDListByMid(short mid)throws SQLException{
		return dataManager.selectLocationIDListByMid(mid);
	}
	
	public synchronized long findMaxOzoneId()throws SQLException{
		
    	try{
    		return dataManager.selectMaxId();
    	}catch(Exception e){
			throw new SQLException(e.getMessage());
		}    	

		
	}
	
    public synchronized ReadingData findOzoneById(long id)throws SQLException{
    	try{
    		return dataManager.selectOzoneById(id);
    	}catch(Exception e){
			throw new SQLException(e.getMessage());
		}
    }	
	
    public synchronized void createOzoneData(ReadingData data) throws SQLException{
    	try{
    		dataManager.insertOzoneData(data);
    	}catch(Exception e){
			throw new SQLException(e.getMessage());
		}
    	
    }   
    
	
	public synchronized Vector findReadingByDateSensorName(long start, long end, String sname) throws SQLException{
		try{
			return dataManager.selectByDateSensorName(start,end,sname);		
		}catch(Exception e){
			throw new SQLException(e.getMessage());
		}
		
	}
	
	
	public synchronized Vector findTimeRangeRecord(long startMarker, long endMarker, short mid, short lid, String sname) throws SQLException{
		return dataManager.selectTimeRange(startMarker, endMarker, mid, lid, sname);
	}
	
	
	public synchronized void removeReadingByDateSensorName(long start, long end,String sname) throws SQLException{
		try{
			dataManager.deleteReadingByDate(start,end,sname);
		}catch(Exception e){
			throw new SQLException(e.getMessage());
		}
	}
	
	//------------------------------------
	//DailyAnalysis related methods
	//------------------------------------
	
	public synchronized void createDailyAnalysis() throws SQLException{
		try{
			dailyManager.createDailyData();
		}catch(Exception e){
			throw new SQLException(e.getMessage());
		}
	}
	
	public synchronized void createDailyAnalysis(String sensorName) throws SQLException{
		try{
			dailyManager.createDailyData(sensorName);
		}catch(Exception e){
			throw new SQLException(e.getMessage());
		}
	}
	
	public synchronized Vector findDailyDataByDate(long start, long end) throws SQLException{
		try{
			return dailyManager.selectDailyDataByDate(start,end);
		}catch(Exception e){
			throw new SQLException(e.getMessage());
		}		
	}

	public synchronized Vector findDailyDataByDateMidLidSname(
			long start, long end, short mid, short lid, String sname) throws SQLException{
		
		try{
			return dailyManager.selectDailyDataByDateMidLidSname(start,end,mid,lid,sname);
		}catch(Exception e){
			throw new SQLException(e.getMessage());
		}			
	}	
	
	public synchronized void removeDailyDataByDate(long start, long end,String sname) 
		throws SQLException{
		try{
			dailyManager.deleteDailyDataByDate(start,end,sname);
		}catch(Exception e){
			throw new SQLException(e.getMessage());
		}			
	}		
	
	public synchronized void removeAllDailyData() throws SQLException{
		try{
			dailyManager.deleteAllDailyData();
		}catch(Exception e){
			throw new SQLException(e.getMessage());
		}			
	}	
	
	public synchronized void removeDailyDataByDateMidLidSName(long start,long end,short mid,
		short lid,String sname) throws SQLException{
		// Not wrapped: exceptions from the daily manager reach the caller as thrown.
		dailyManager.deleteDailyDataByDateMidLidSname(start,end,mid,lid,sname);
	}
	
	//----------------------------------
	// EventData Related Methods
	//----------------------------------
	
	public synchronized void createEventData(EventData data) throws SQLException{
		try{
			eventManager.insertEventData(data);
		}catch(Exception e){
			throw new SQLException(e.getMessage());
		}		
	}
	
	public synchronized Vector findEventDataByDate(long start, long end,String sname) throws SQLException{
		try{
			return eventManager.selectEventDataByDate(start,end,sname);
		}catch(Exception e){
			throw new SQLException(e.getMessage());
		}		
	}	
	
	public synchronized void removeEventDataByDate(long start, long end,
			String sname) throws SQLException {
		try{
			eventManager.deleteEventDataByDate(start,end,sname);
		}catch(Exception e){
			throw new SQLException(e.getMessage());
		}
	}		
	
	//----------------------------------
	// Utilities
	//----------------------------------
    public synchronized void shutdown()throws SQLException{
    	try{
    		// HSQLDB's SHUTDOWN COMPACT closes the database after rewriting its files, so every
    		// later statement on this connection fails.
    		SQLConnection.getInstance().execute("SHUTDOWN COMPACT");
    	}catch(Exception e){
			throw new SQLException(e.getMessage());
		}
    }	
    
    public synchronized ReadingData findLatestOzoneData(String sensor) throws SQLException {
        // Only SQLException is caught and rewrapped; runtime exceptions pass through as thrown, as
        // in the two methods below.
        try {
            return dataManager.selectLatestReadingData(sensor);
        }
        catch (SQLException e) {
            throw new SQLException(e.getMessage());
        }

    }    
 
	public synchronized long findDailyLatestDate(String sensorName) throws SQLException {
        try {
            return dailyManager.selectDailyDataLatestDate(sensorName);
        }
        catch (SQLException e) {
            throw new SQLException(e.getMessage());
        }
	}
    
	public synchronized long findLatestEventDate(String sensorName)throws SQLException{
        try {
            return eventManager.selectLatestEventDate(sensorName);
        }
        catch (SQLException e) {
            throw new SQLException(e.getMessage());
        }
	}
	
	
	//----------------------------------
	// Head Property
	//----------------------------------

	public synchronized void saveSensorHeadProperties(SensorHeadProperty data)throws  SQLException{
		
		// The head is inserted when no row matches its trimmed name and updated otherwise; both
		// paths also insert or update each of its sensors.
		SensorHeadProperty prop = sensorHeadManager.selectHeadProperty(data.getHeadName());
		// Writes each saved head name to standard output, separate from the application logger.
		System.out.println("saveSensorHeadProperties()-"+data.getHeadName());
		if(prop == null){
			sensorHeadManager.insertSensorHead(data);
		}
		else{
			sensorHeadManager.updateSensorHeadProperty(data);
		}	
	}
	
	/**
	 * Returns null when no head row matches; the sensors come filled in otherwise.
	 */
	public synchronized SensorHeadProperty findSensorHeadProperties(String headName) throws SQLException {
		
          return sensorHeadManager.selectHeadProperty(headName);   
          
	}
	
    public synchronized Vector findReadingByDateHeadName(long start, long end, String headName) throws SQLException {
            return dataManager.selectReadingByHeadName(start,end,headName);		
            
	}
    
    public synchronized Vector findByDateHeadNameSensorName(long start, long end, String headName, String sname) throws SQLException {
            return dataManager.selectByHeadNameSensorName(start,end,headName, sname);		
            
	}    
    
	/**
	 * Not wrapped: exceptions from the reading manager reach the caller as thrown.
	 */
	public synchronized void removeReadingByDateHeadName(long start, long end,String headName) throws SQLException {
		
			dataManager.deleteReadingByHeadName(start,end,headName);
	}	
	
	public synchronized void createMonitorData(MonitorInfoData info, SensorHeadProperty head) throws SQLException {
		monitorManager.insertMonitorData(info, head);
	}
	
	public synchronized Vector<SensorProperty> findSensorList() throws SQLException {
		return monitorManager.selectSensorList();
	}
	
	public synchronized Vector<SensorProperty> findSensorListByMonitorID(short mid) throws SQLException {
		return monitorManager.selectSensorByMid(mid);
	}
	
	public synchronized Vector<SensorProperty> findSensorListByLocationID(short lid) throws SQLException {
		return monitorManager.selectSensorByLid(lid);
	}
	
	public synchronized Vector<SensorProperty> findSensorListByMonitorIDLocationID(short mid, short lid) throws SQLException {
		return monitorManager.selectSensorByMidLid(mid, lid);
	}
	
	public synchronized void removeReadings(SearchCategoryData s) throws SQLException {
		// Only the exact, case-sensitive "All" takes the delete without a sensor filter; any other
		// name goes to the sensor-filtered delete.
		if (s.getSensorName().equals("All"))
			dataManager.deleteByDateMotIDLocID(s.getFromTime(), s.getToTime(), s.getMonitorId(), s.getLocationId());
		else
			dataManager.deleteByDateMotIDLocIDSensorName(s.getFromTime(), s.getToTime(),
					s.getMonitorId(), s.getLocationId(), s.getSensorName());
	}
	
	public synchronized Vector<SensorProperty> findSearchDataSensorList(SearchCategoryData s) throws SQLException {
		Vector names;
		// For "All" the names come from readings in the range for the given monitor and location;
		// otherwise the single given name is used without checking that it has readings.
		if (s.getSensorName().equals("All"))
			names = dataManager.selectSensorNameListByDateMotIDLocID(s.getFromTime(), s.getToTime(),
					s.getMonitorId(), s.getLocationId());
		else {
			names = new Vector();
			names.addElement(s.getSensorName());
		}
		Vector<SensorProperty> result = new Vector<SensorProperty>();
		for (int i = 0; i < names.size(); i++) {
			String name = (String) names.elementAt(i);
			SensorProperty sensor = sensorManger.selectSensorProperty(name);
			// A sensor with no stored property gets a bare SensorProperty built from its name, so
			// the result has one entry per name in the same order and index i always matches
			// names[i].
			result.addElement(sensor != null ? sensor : new SensorProperty(name));
		}
		return result;
	}
	
	public synchronized SearchedResultsData findReadingBySearchCategory(SearchCategoryData s) throws SQLException {
		// The sensor list is built first and handed to selectExportingData, so each row's
		// concentration positions follow this list's order, which SearchedResultsData keeps
		// alongside the rows.
		Vector<SensorProperty> sensors = findSearchDataSensorList(s);
		return new SearchedResultsData(sensors, dataManager.selectExportingData(s.getFromTime(),
				s.getToTime(), s.getMonitorId(), s.getLocationId(), s.getSensorName(), sensors));
	}
	
	public synchronized void updateDatabaseStructure() throws SQLException {
		SQLConnection con = SQLConnection.getInstance();
		for (int k = 0; k < TABLES.length; k++) {
			String[] t = TABLES[k];
			// The table name is the last word of the CREATE prefix; for example "CACHED TABLE
			// LocalServerLog" gives LocalServerLog.
			String table = t[0].substring(t[0].lastIndexOf(' ') + 1);
			if (!inSchema("SYSTEM_TABLES WHERE TABLE_NAME = ?", table, null)) {
				// Joins the definitions with commas in declared order, giving the column order
				// that row readers rely on by position.
				String columns = t[1];
				for (int i = 2; i < t.length; i++)
					columns += ", " + t[i];
				con.execute("CREATE " + t[0] + " (" + columns + ")");
				// A newly created table already has every column, so the column check is skipped
				// for it.
				continue;
			}
			// From the last column back, so each missing one can go BEFORE its successor.
			for (int i = t.length - 1; i > 0; i--) {
				// The loop stops before index 0, which holds the CREATE prefix. For Monitor_Table,
				// a missing version column is appended at the end, while a missing location_id
				// becomes ADD COLUMN location_id SMALLINT NOT NULL BEFORE sensor_name.
				if (!inSchema("SYSTEM_COLUMNS WHERE TABLE_NAME = ? AND COLUMN_NAME = ?", table, columnName(t[i])))
					con.execute("ALTER TABLE " + table + " ADD COLUMN " + t[i]
							+ (i + 1 < t.length ? " BEFORE " + columnName(t[i + 1]) : ""));
			}
		}
	}
	
	/**
	 * The first word of a definition, so "head_name VARCHAR(64)" gives head_name; every definition
	 * needs a space after the name.
	 */
	private static String columnName(String definition) {
		return definition.substring(0, definition.indexOf(' '));
	}
	
	/**
	 * Whether the schema view has a row for the table and, unless column is null, the column.
	 */
	private static boolean inSchema(String view, String table, String column) throws SQLException {
		// The view name is spliced into the SQL while the names are bound; the view text must hold
		// one placeholder when column is null and two otherwise.
		PreparedStatement ps = SQLConnection.getInstance().prepareStatement("SELECT 1 FROM INFORMATION_SCHEMA." + view);
		// Names are upper-cased because HSQLDB stores unquoted identifiers in upper case, so
		// LocalServerLog is looked up as LOCALSERVERLOG.
		ps.setString(1, table.toUpperCase());
		if (column != null)
			ps.setString(2, column.toUpperCase());
		// Any returned row counts as found; the selected value itself is ignored.
		boolean found = ps.executeQuery().next();
		ps.close();
		return found;
	}
	
	public synchronized Vector findSensorHeadPropertyList() throws SQLException {
		return sensorHeadManager.selectHeadPropertyList();
	}


	public synchronized Vector findDataBySensorName(String sensor) throws SQLException{
		return dataManager.selectBySensorName(sensor);
	}

	public synchronized Vector findDataByDate(long start, long end) throws SQLException{
		return dataManager.selectByDate(start, end);
	}

	public synchronized Vector findDataByDateLocID(long start, long end,short locID) throws SQLException{
		return dataManager.selectByDateLocationID(start, end, locID);
	}
	
	public synchronized Vector findDataByDateLocIDSensorName(long start, long end,short locID, String sensor) throws SQLException{
		return dataManager.selectByDateLocIDSensorName(start, end, locID, sensor);		
	}
	
	public synchronized void removeAllData() throws SQLException{
		dataManager.deleteAllReadings();
	}
	
	public synchronized void removeReadingByDateLocID(long start, long end,short locID) throws SQLException{
		dataManager.deleteByDateLocID(start,end,locID);
	}
	
	public synchronized Vector findDataByDateMotIDLocID(long start, long end,short monitorID, short locID) throws SQLException{
		return dataManager.selectByDateMotIDLocID(start, end, monitorID, locID);
	}
	
	public synchronized Vector findDataByDateMotIDLocIDSensorName(long start, long end, short monitorID,short locID, String sensor) throws SQLException{
		return dataManager.selectByDateMotIDLocIDSensorName(start, end, monitorID, locID, sensor);
	}
	
	public synchronized void removeDataByDateMotIDLocID(long start, long end,short monitorid, short lid) throws SQLException{
		// The same delete that removeReadings uses when the sensor name is "All".
		dataManager.deleteByDateMotIDLocID(start,end,monitorid,lid);
	}
}
