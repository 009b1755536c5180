package com.braratec.db;

import com.braratec.util.DailyData;
import com.braratec.util.ReadingData;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Vector;

/**
 * 	   This class for passing out control for 24 Hour Summary table
 * based on Daily Data object which generated from high database data.
 * it has following functions:
 *     1. Insert daily data into database
 *     2. Delete daily data from database by according time stamp to delete
 *     or delete instantly all daily data.
 *     3. Select daily data by time stamp, monitor id, location id and sensor name
 *     4. Create daily data for each day from the reading data, finding
 *     MAX, MIN, and AVERAGE values
 * 	
 * @see java.sql.ResultSet
 * @see com.braratec.util.DailyData
 * @see com.braratec.util.ReadingData
 */
public class DailyDataManager {
    private String table = "LocalDailySummary";
    private DataManager dataManager = new DataManager();
    
/**
 * Constructor
 */
 	public DailyDataManager(){
      
 	}	
	/**
	 * insert one row daily data into database at specific table
	 * @param data
	 * @throws java.sql.SQLException
	 */
    public void insertDailyData(DailyData data) throws SQLException{
        String query = "INSERT INTO "+table+" ( daily_id"+
        				", timestamp"+
        				", monitor_id"+
        				", location_id"+
                        ", sensor_name"+
        				", min_conc"+
        				", max_conc"+
        				", ave_conc"+")"+" VALUES("
        				 + findMaxDailyId() +","
						 + data.getTimestamp() + ","
						 + data.getMonitorID() + ","
						 + data.getLocationID() + ","
                         +"'"+escape(data.getSensorName()) + "',"
						 + data.getMinOzone() + ","
						 + data.getMaxOzone() + ","
						 + data.getAverageOzone() +")";
 
        SQLConnection.getInstance().execute(query);
      
    }
	/**
	 * finds the max daily id to set up current daily id
	 * @return
	 * @throws java.sql.SQLException
	 */
    private int findMaxDailyId() throws SQLException{
        String query = "SELECT max(daily_id) FROM "+table;
      
        ResultSet rs = SQLConnection.getInstance().executeQuery(query);
        //select the max plus one
        int result = 0;
        
        if(rs.next())
            result = rs.getInt(1);
         
		// On an empty table max() yields SQL NULL, which getInt reads as 0, so the first id is 1.
		// If the current max is 41, the next id is 42.
		return ++result;      
    }
	/**
	 * select daily data from database by given time stamp
	 * @param from
	 * @param to
	 * @param mid
	 * @param lid
	 * @param sensorName
	 * @return
	 * @throws java.sql.SQLException
	 */
    public Vector selectDailyDataByDateMidLidSname(long from, long to, short mid, short lid,String sensorName) throws SQLException{
        String query = "SELECT * FROM "+table;
        // Filters apply only when both from and to are non-zero. Otherwise the whole table is
        // returned and mid, lid and sensorName are ignored. Inside the filter, 0 for mid or lid
        // and null for sensorName mean no restriction on that column.
        if((from !=0) && (to !=0)){
            query += " WHERE timestamp >= "+from+" AND timestamp <= "+to;
            if(mid != 0)
                query += (" AND monitor_id ="+mid);
            
            if(lid != 0)
                query += (" AND location_id = "+lid);
            
            if(sensorName != null)
                query += (" AND sensor_name = '"+escape(sensorName)+"'");
         
        }
        ResultSet rs = SQLConnection.getInstance().executeQuery(query);
        DailyData data = null;
        int i = 1;
        Vector result = new Vector();
        while(rs.next()){
        		//daily id not useful on local database
             i = 1;
             // Columns are read by position, so this relies on the table order daily_id,
             // timestamp, monitor_id, location_id, sensor_name, min_conc, max_conc, ave_conc. The
             // daily_id value is read and discarded.
             rs.getInt(i++);
             long time = rs.getLong(i++);
             // The parameters mid, lid and sensorName are reused as per-row holders once the query
             // has been built.
             mid = rs.getShort(i++);
             lid = rs.getShort(i++);
             sensorName = rs.getString(i++);
             float min = rs.getFloat(i++);
             float max = rs.getFloat(i++);
             float av = rs.getFloat(i++);
        		
          	data = new DailyData(time, mid, lid, sensorName, min, max, av);
        	result.addElement(data);
        }
       
        return result;      
    }
	/**
	 * select daily data just by give time interval
	 * @param from
	 * @param to
	 * @return
	 * @throws java.sql.SQLException
	 */
    public Vector selectDailyDataByDate(long from, long to) throws SQLException{
        String query = "SELECT * FROM "+table;
        if((from !=0) && (to !=0)){
            query += " WHERE timestamp >= "+from+" AND timestamp <= "+to;
           
        }
        ResultSet rs = SQLConnection.getInstance().executeQuery(query);
        DailyData data = null;
        int i = 1;
        Vector result = new Vector();
        while(rs.next()){
             i = 1;
             rs.getInt(i++);
             long time = rs.getLong(i++);
             short mid = rs.getShort(i++);
             short lid = rs.getShort(i++);
             String sensorName = rs.getString(i++);
             float min = rs.getFloat(i++);
             float max = rs.getFloat(i++);
             float av = rs.getFloat(i++);
        		
          	data = new DailyData(time, mid, lid, sensorName, min, max, av);
        
        		result.addElement(data);
        }
       
        return result;
    }
	/**
	 * delete data based on given time interval and sensor name
	 * @param from
	 * @param to
	 * @param sensorName
	 * @throws java.sql.SQLException
	 */
    public void deleteDailyDataByDate(long from, long to,String sensorName) throws SQLException{
        // Both time bounds are inclusive. Only rows of the given sensor are removed.
        String query = "DELETE FROM "+table+
        					" WHERE timestamp >= "+from+
        					" AND timestamp <= "+to+
                            " AND sensor_name = '"+escape(sensorName)+"'";
       
        SQLConnection.getInstance().execute(query);
    }
	/**
	 * delete all data from database
	 * @throws java.sql.SQLException
	 */
    public void deleteAllDailyData() throws SQLException{
        String query = "DELETE FROM "+table;
       
        SQLConnection.getInstance().execute(query);
    }
	/**
	 * delete data from database that found by given time interval and
	 * monitor id, location id, and sensor name.
	 * @param from
	 * @param to
	 * @param mid
	 * @param lid
	 * @param sensorName
	 * @throws java.sql.SQLException
	 */
    public void deleteDailyDataByDateMidLidSname(long from, long to, short mid, short lid,String sensorName) throws SQLException{
        String query = "DELETE FROM "+table;
        // If from or to is 0, no WHERE clause is built and every row is deleted, regardless of
        // mid, lid or sensorName.
        if((from !=0) && (to !=0)){
            query += " WHERE timestamp >= "+from+" AND timestamp <= "+to;
            if(mid != 0)
                query += (" AND monitor_id ="+mid);
            
            if(lid != 0)
                query += (" AND location_id = "+lid);
            
            if(sensorName != null)
                query += (" AND sensor_name = '"+escape(sensorName)+"'");
         
        }
        
        SQLConnection.getInstance().execute(query);
    }
  	/**
	 * get current max time stamp in database,
  	 * prepares for create daily data from high data
	 * @throws java.sql.SQLException
	 */ 
    public long selectDailyDataLatestDate() throws SQLException{
      	String query = "SELECT max(timestamp) FROM "+table;
        ResultSet rs = SQLConnection.getInstance().executeQuery(query);
        long max = 0;
        // An empty table gives NULL, which getLong reads as 0. createDailyData treats 0 as meaning
        // no summaries exist yet.
        if(rs.next())
            max = rs.getLong(1);
   
        return max;    	
    }
    /**
	 * get the max time stamp of daily data for the given sensor name
     * @param sensorName
     * @return
     * @throws java.sql.SQLException
	 */
    public long selectDailyDataLatestDate(String sensorName) throws SQLException{
      	String query = "SELECT max(timestamp) FROM "+table+" WHERE sensor_name = '"+escape(sensorName)+"'";
        ResultSet rs = SQLConnection.getInstance().executeQuery(query);
        long max = 0;
        if(rs.next())
            max = rs.getLong(1);
   
        return max;    	
    }
	/**
	 * create daily data for every monitor id, location id and sensor name,
	 * day by day, starting after the latest stored daily data or at the
	 * first day of the reading data.
	 * @throws java.sql.SQLException
	 */
    
    public void createDailyData() throws SQLException{
        //find max value of daily timestamp
        long maxDaily = selectDailyDataLatestDate();
        Calendar dailyLatest = Calendar.getInstance();
      	if(maxDaily !=0)		
        	dailyLatest.setTimeInMillis(maxDaily+86400000L);
        else{
        	//find min timestamp of data
        
        	long timeMin = dataManager.selectMinTimestamp();
			
			// With no readings at all there is nothing to summarise.
			if(timeMin == 0)
				return;
			dailyLatest.setTimeInMillis(timeMin);
			// Truncates to local midnight so each summary starts at 00:00 of the day of the first
			// reading.
			dailyLatest.set(Calendar.HOUR_OF_DAY,0);
            dailyLatest.set(Calendar.MINUTE,0);
            dailyLatest.set(Calendar.SECOND,0);
            dailyLatest.set(Calendar.MILLISECOND,0);	
        }
        long from = dailyLatest.getTimeInMillis();
        long to = from+86400000L;
		Vector dayList = new Vector();
  		Vector midList = dataManager.selectMonitorIDList();
  		Vector lidList = dataManager.selectLocationIDList();
  		Vector sensorList =dataManager.selectSensorNameList();

  		// Continues while endOfRecord returns true for the current day start.
  		while(dataManager.endOfRecord(from)){
  			// Every monitor, location and sensor combination is queried for each day. Combinations
  			// with no readings that day produce no row.
  			for(int k = 0; k <midList.size();k++){
  				short mid = (Short)midList.elementAt(k);
  				for(int j=0; j<lidList.size();j++){
  					short lid = (Short)lidList.elementAt(j);
                    for(int m=0; m<sensorList.size();m++){
                      String sensorName = (String)sensorList.elementAt(m);
  					  dayList = dataManager.selectByDateMotIDLocIDSensorName(from, to - 1, mid,lid,sensorName);
					  if(!dayList.isEmpty()){
						float max = findMax(dayList);
						float min = findMin(dayList);
						float aver = getAverage(dayList);
						insertDailyData(new DailyData(from, mid, lid, sensorName, min, max, aver));
					  }
                    }
  				}
  			}
  			// Each following day is reached by adding a fixed 24-hour step to the previous start.
  			from = to;
  			to = from + 86400000L;
          	dailyLatest.setTimeInMillis(from);	
  		}
    }
 	/**
 	 * create 24 hr summary data based on assigned sensor name. 
 	 * @param sensorName
 	 * @throws java.sql.SQLException
 	 */
   	public void createDailyData(String sensorName) throws SQLException{   
   
        long maxDaily = selectDailyDataLatestDate(sensorName);
        Calendar dailyLatest = Calendar.getInstance();        
        
        if(maxDaily !=0)		
        	dailyLatest.setTimeInMillis(maxDaily+86400000L);
        else{
        	//find min timestamp of data
        	long timeMin = dataManager.selectMinTimestamp();
       
            if(timeMin == 0)
				return; 
      
        	dailyLatest.setTimeInMillis(timeMin);
			dailyLatest.set(Calendar.HOUR_OF_DAY,0);
            dailyLatest.set(Calendar.MINUTE,0);
            dailyLatest.set(Calendar.SECOND,0);
            dailyLatest.set(Calendar.MILLISECOND,0);	
        }
        long from = dailyLatest.getTimeInMillis();
        long to = from+86400000L;  
		Vector dayList = new Vector();
        // Uses the same day stepping as createDailyData(), limited to one sensor. Rows are built
        // with the DailyData constructor that takes no monitor or location id.
        while(dataManager.endOfRecord(from,sensorName)){     
  				dayList = dataManager.selectByDateSensorName(from, to - 1, sensorName);
			
				if(dayList.size() >0){
					float max = findMax(dayList);
					float min = findMin(dayList);
					float aver = getAverage(dayList);					
					insertDailyData(new DailyData(from, min, max, aver,sensorName));
				}
  			
        		from =to;
          		to = from + 86400000L;
  		}
    }
	/**
	 * finds out maximum possible value
	 * @param list
	 * @return
	 */
    private float findMax(Vector list){
          float result = -Float.MAX_VALUE;
          
        for(int i = 0; i < list.size(); i++){
            ReadingData data = (ReadingData)list.elementAt(i);
            if(data.getConcentration() > result)
                result = data.getConcentration();
           
        }
    
        return result;
    }
    /**
     * finds out minimum possible value
     * @param list
     * @return
     */
    private float findMin(Vector list){      
        // Callers pass only non-empty lists. An empty list would return Float.MAX_VALUE.
        float result = Float.MAX_VALUE;

        for(int i = 0; i < list.size(); i++){
            ReadingData data = (ReadingData)list.elementAt(i);
            if(data.getConcentration() < result)
                result = data.getConcentration();

        }       
        return result; 
    }
    /**
     * find out possible average value
     * @param list
     * @return
     */
    private float getAverage(Vector list){
        float result = 0.0f;

        for(int i = 0; i < list.size(); i++){
            ReadingData data = (ReadingData)list.elementAt(i);
            result += data.getConcentration();
        }
        
        // An empty list returns 0 instead of dividing by zero. For example, readings 1.0, 2.0 and
        // 4.5 give 7.5 / 3 = 2.5.
        if(list.isEmpty())
            return result;
            
        return result/list.size();
    }
    /**
     * doubles single quotes so a value can be placed in an SQL string literal
     * @param value
     * @return
     */
    private static String escape(String value){
        if(value == null)
            return null;
        // Doubling quotes turns it's into it''s, which SQL reads back as it's.
        return value.replace("'", "''");
    }
}
