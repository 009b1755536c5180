/*
 * Pairs the sensor list with the rows found for it. The constructor with arguments stores the
 * caller's vectors themselves, so clear() also empties vectors the caller still holds.
 */
package com.braratec.util;

import java.util.Vector;

public class SearchedResultsData {
	private Vector<SensorProperty> sensorList;
	private Vector<ExportingData> dataList;
	
	public SearchedResultsData(){
		sensorList = new Vector<SensorProperty>();
		dataList = new Vector<ExportingData>();
	}
	public SearchedResultsData(Vector<SensorProperty> sensorList, Vector<ExportingData> dataList){
		this.sensorList = sensorList;
		this.dataList = dataList;
	}
	public Vector<SensorProperty> getSensorList(){
		return sensorList;
	}
	public Vector<ExportingData> getDataList(){
		return dataList;
	}
	public void clear(){
		sensorList.clear();
		// After clear both getters return null, and a second clear throws NullPointerException.
		sensorList = null;
		dataList.clear();
		dataList = null;
	}
}
