/*
 * Reads and writes sensor-head rows and keeps each head's sensors in the sensor property table in
 * step with them. Insert and update first write the head row. Then, for each of the first
 * getSensorNum() sensors, they look the sensor up by head and sensor name and insert or update it
 * through this object's own SensorPropertyManager. The selects rebuild SensorHeadProperty objects
 * and fill their sensor slots from selectHeadSensors; deleting a head also deletes its sensor
 * properties.
 */
package com.braratec.db;

import com.braratec.util.SensorHeadProperty;
import com.braratec.util.SensorProperty;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/*
 * This object is a DAO class that allows lookup and operations on SensorHeadTable.
 * 
 */

public class SensorHeadManager {

	String table= "SensorHeadTable";
	/**
	 * A separate instance from the static one that RMILocalServerImp shares.
	 */
	SensorPropertyManager sensorManager = new SensorPropertyManager();
	
	public void insertSensorHead(SensorHeadProperty data)throws SQLException{
		
		// head_id is the current maximum plus one, so the first head gets 1 and after head 3 the
		// next gets 4.
		String query="INSERT INTO "+table+" (head_id, head_name, version, sensor_number, status) "+
		"VALUES("+ (selectMaxId()+1)+","+
		"'"+ SQLConnection.escape(data.getHeadName())+"',"+
		data.getVersion()+","+
		data.getSensorNum()+","+
		data.getStatus()+")";
		
		SQLConnection.getInstance().execute(query);
		
		//Cascading insert sensor Property
		for(int i = 0;i<data.getSensorNum();i++){
			
			// getSensor(i) must be set for every i below getSensorNum(); each sensor is matched by
			// head and sensor name together.
			SensorProperty sensor = sensorManager.selectSensorProperty(
					data.getHeadName(),data.getSensor(i).getSensorName());
			
			if(sensor == null){
				sensorManager.insertProperty(data.getSensor(i));
			}
			else{				
				sensorManager.updateSensorProperty(data.getSensor(i));
			}
		}
		
	}
	
	/**
	 * An empty table gives a NULL maximum, read here as 0.
	 */
	public int selectMaxId() throws SQLException{
		String query = "SELECT max(head_id) FROM "+ table;
		ResultSet rs =SQLConnection.getInstance().executeQuery(query);
		int id=0;
		if(rs.next()){
			id = rs.getInt(1);
		}
		return id;
		
	}
	
	public SensorHeadProperty selectHeadProperty(String headName) throws SQLException{
		
		// The name is trimmed before matching, so " H1 " finds a row stored as "H1"; headName must
		// not be null.
		String query = "SELECT * FROM "+table+" WHERE head_name = '"+SQLConnection.escape(headName.trim())+"'";
		ResultSet rs = SQLConnection.getInstance().executeQuery(query);
		
		if(rs.next()){
			int i =1;
			// head_id is read only to move past the first column, since the columns are read by
			// position.
			rs.getInt(i++);
			// The stored name replaces the argument and is the one used to fetch the sensors.
			headName = rs.getString(i++);
			byte version = rs.getByte(i++);
			byte sensorNumber = rs.getByte(i++);
			byte status = rs.getByte(i++);
			
			SensorHeadProperty prop = new SensorHeadProperty(headName,version,sensorNumber);
			prop.setStatus(status);
			
			Vector sensors = sensorManager.selectHeadSensors(headName);
			
			for(int j=0;j<sensors.size();j++){
				
				// Sensors fill slots 0, 1, 2 and on in the order selectHeadSensors returns them.
				prop.setSensor(j,(SensorProperty)sensors.elementAt(j));
			}
			
			return prop;
		}else return null;		
	}
	
	public Vector selectHeadPropertyList()throws SQLException{
		
		String query = "SELECT * FROM "+table;
		ResultSet rs = SQLConnection.getInstance().executeQuery(query);
		
		Vector results = new Vector();
		while(rs.next()){
			int i =1;
			rs.getInt(i++);
			String headName = rs.getString(i++);
			byte version = rs.getByte(i++);
			byte sensorNumber = rs.getByte(i++);
			byte status = rs.getByte(i++);
			
			SensorHeadProperty prop = new SensorHeadProperty(headName,version,sensorNumber);
			prop.setStatus(status);
			
			Vector sensors = sensorManager.selectHeadSensors(headName);
			
			for(int j=0;j<sensors.size();j++){
				
				prop.setSensor(j,(SensorProperty)sensors.elementAt(j));
			}
			
			results.add(prop);
		}
		return results;
		
	}
	
	public void updateSensorHeadProperty(SensorHeadProperty data)throws SQLException{
		
		String query = "UPDATE "+table+" SET "+
		"version ="+data.getVersion()+","+
		"sensor_number = "+data.getSensorNum()+","+
		"status = "+data.getStatus()+
		" WHERE head_name = '"+SQLConnection.escape(data.getHeadName())+"'";
		
		// The row is found by head_name as given, without trimming; the sensors are then upserted
		// as in insertSensorHead.
		SQLConnection.getInstance().executeUpdate(query);
		
		for(int i = 0;i<data.getSensorNum();i++){
			
			SensorProperty sensor = sensorManager.selectSensorProperty(
					data.getHeadName(),data.getSensor(i).getSensorName());
			
			if(sensor == null){
				sensorManager.insertProperty(data.getSensor(i));
			}
			else{				
				sensorManager.updateSensorProperty(data.getSensor(i));
			}
		}
			
	}
	
	public void deleteSensorHeadProperty(String headName) throws SQLException{		
		
		String query = "DELETE FROM "+table+" WHERE head_name = '"+SQLConnection.escape(headName)+"'";
		SQLConnection.getInstance().execute(query);
		
		// The head row is deleted first, then the sensor properties stored under the same head
		// name.
		sensorManager.deleteSensorProperty(headName);
		
	}

}
