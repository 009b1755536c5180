/*
 * Background thread that loads sensor readings from the database into a data view frame. Which
 * queries run depends on which constructor filled the fields. A SensorProperty gives one sensor's
 * readings in a range, and an all-zero range and IDs load every sensor. A null or "All" name loads
 * every sensor found in the range, and any other name loads just that sensor. The multi-sensor
 * branches announce the column set through fireTableStructureChanged before handing over the time
 * list and the per-sensor data. The frame's progress window is closed after success or any
 * exception.
 */
package com.braratec.app.util;

import com.braratec.app.AeroqualMainFrame;
import com.braratec.app.DataViewInternalFrame;
import com.braratec.util.SearchCategoryData;
import com.braratec.util.SensorHeadProperty;
import com.braratec.util.SensorProperty;

import java.util.Vector;

public class SelectDataThread extends Thread {
  private DataViewInternalFrame exportFrame;
  private long from, to;
  private SensorProperty sensor;
  private String sensorName;
  private short monitorID, locationID;
  private SensorHeadProperty sensorHead;


  public SelectDataThread(DataViewInternalFrame frame) {
    exportFrame = frame;
  }

  /**
   * Monitor and location IDs stay 0 here, and run takes the sensor branch first whatever the
   * range.
   */
  public SelectDataThread(DataViewInternalFrame frame, long from, long to, SensorProperty head) {
    exportFrame = frame;
    this.from = from;
    this.to = to;
    sensor = head;
  }

  /**
   * IDs stay 0, so if from and to are also 0, run takes the load-everything branch and the name is
   * ignored.
   */
  public SelectDataThread(DataViewInternalFrame frame, long from, long to, String name) {
    exportFrame = frame;
    this.from = from;
    this.to = to;
    sensorName = name;
  }

  /**
   * With no name set, run treats this like "All": every sensor at that location in the range, with
   * monitor ID 0 passed to the queries.
   */
  public SelectDataThread(DataViewInternalFrame frame, long from, long to, short lid) {
    exportFrame = frame;
    this.from = from;
    this.to = to;
    locationID = lid;
  }

  public SelectDataThread(DataViewInternalFrame frame, SearchCategoryData data) {
    this(frame, data.getFromTime(), data.getToTime(), data.getMonitorId(), data.getLocationId(), data.getSensorName());
  }

  public SelectDataThread(DataViewInternalFrame frame, long from, long to, short mid, short lid, String name) {
    exportFrame = frame;
    this.from = from;
    this.to = to;
    monitorID = mid;
    locationID = lid;
    sensorName = name;
  }

  public void run() {
    try {
      if (sensorHead != null) {
        for (int i = 0; i < sensorHead.getSensorNum(); i++) {
          SensorProperty sensorp = sensorHead.getSensor(i);
          Vector list = AeroqualMainFrame.dbServerManager.findByDateHeadNameSensorName(from, to, sensorHead.getHeadName(), sensor.getSensorName());
          sensorp.setReadings(list);
        }
      }
      else if (sensor != null) {
        // A single Vector of readings is passed as the data, not one Vector per sensor, and the
        // table structure is left as it was.
        Vector list = AeroqualMainFrame.dbServerManager.findReadingByDateSensorName(from, to, sensor.getSensorName());
        Vector timeList = AeroqualMainFrame.dbServerManager.findTimeRangeRecord(from, to, monitorID, locationID, null);
        exportFrame.fireDataChanged(timeList, list);
      }
      else if (from == 0 && to == 0 && monitorID == 0 && locationID == 0) { //load and show the data.
        Vector nameList = AeroqualMainFrame.dbServerManager.findSensorNameList(); // sensor names.
        Vector sensorList = new Vector();
        Vector dataList = new Vector();
        for (int i = 0; i < nameList.size(); i++) {
          String name = (String) nameList.elementAt(i);
          // A sensor without a stored property gets a new one built from its name, so sensorList
          // and dataList stay the same length and entry i of each describes the same sensor.
          SensorProperty sensors = AeroqualMainFrame.dbServerManager.findSensor(name); //get the sensor property.
          if (sensors == null) {
            sensors = new SensorProperty(name);
          }
          sensorList.addElement(sensors);
          Vector list = AeroqualMainFrame.dbServerManager.findDataBySensorName(name);
          dataList.addElement(list);
        }
        // load all as default.
        Vector timeList = AeroqualMainFrame.dbServerManager.findTimeRangeRecord(0, 0, monitorID, locationID, null);

        exportFrame.fireTableStructureChanged(sensorList);
        exportFrame.fireDataChanged(timeList, dataList);
      }
      else if (sensorName == null || sensorName.equals("All")) {
        // A null name (the location constructor sets none) loads every sensor, as "All" does.
        Vector nameList = AeroqualMainFrame.dbServerManager.findSNameListByDateMotIDLocID(from, to, monitorID, locationID); // sensor names.
        Vector sensorList = new Vector();
        Vector dataList = new Vector();
        // get the sensor list and data list.
        for (int i = 0; i < nameList.size(); i++) {
          String name = (String) nameList.elementAt(i);
          SensorProperty sensors = AeroqualMainFrame.dbServerManager.findSensor(name); //get the sensor property.
          if (sensors == null) {
            sensors = new SensorProperty(name);
          }
          sensorList.addElement(sensors);
          Vector list = AeroqualMainFrame.dbServerManager.findDataByDateMotIDLocIDSensorName(from, to, monitorID, locationID, name);
          dataList.addElement(list);
        }

        Vector timeList = AeroqualMainFrame.dbServerManager.findTimeRangeRecord(from, to, monitorID, locationID, null);
        exportFrame.fireTableStructureChanged(sensorList);
        exportFrame.fireDataChanged(timeList, dataList);
      }
      else {
        Vector sensorList = new Vector();
        Vector dataList = new Vector();
        SensorProperty sensors = AeroqualMainFrame.dbServerManager.findSensor(sensorName); //get the sensor property.
        if (sensors == null) {
          sensors = new SensorProperty(sensorName);
        }
        sensorList.addElement(sensors);

        Vector list = AeroqualMainFrame.dbServerManager.findDataByDateMotIDLocIDSensorName(from, to, monitorID, locationID, sensorName);
        dataList.addElement(list);

        // Unlike the other branches, this time range query is narrowed to the one sensor name.
        Vector timeList = AeroqualMainFrame.dbServerManager.findTimeRangeRecord(from, to, monitorID, locationID, sensorName);
        exportFrame.fireTableStructureChanged(sensorList);
        exportFrame.fireDataChanged(timeList, dataList);
      }

      // Reached after whichever branch ran, as long as it did not throw.
      exportFrame.closeProgressWin();
    }
    catch (Exception e) {
      e.printStackTrace();
      AeroqualMainFrame.logger.error(e);
      exportFrame.closeProgressWin();
    }

  }

}
