/*
 * Background thread that fetches daily data for a time range, monitor and location, optionally
 * narrowed to one sensor, passes the list to the view frame and then closes the frame's progress
 * window.
 */
package com.braratec.app.util;

import com.braratec.app.AeroqualMainFrame;
import com.braratec.app.DataViewInternalFrame;

import java.util.Vector;

public class SelectDailyDataThread extends Thread {
  private DataViewInternalFrame viewFrame;
  private long from, to;
  private short monitorID, locationID;
  private String sensorName;

  /**
   * Leaves the range and IDs at zero and the name null, so run passes zeros and a null sensor name
   * to the query.
   */
  public SelectDailyDataThread(DataViewInternalFrame frame) {
    viewFrame = frame;
  }

  public SelectDailyDataThread(DataViewInternalFrame frame, long from, long to, short mid, short lid, String name) {
    viewFrame = frame;
    this.from = from;
    this.to = to;
    monitorID = mid;
    locationID = lid;
    sensorName = name;
  }

  public void run() {
    try {
      Vector dataList = new Vector();
      // Null and "All" both send a null sensor name to the query instead of a name.
      if (sensorName == null || sensorName.equals("All"))
        dataList = AeroqualMainFrame.dbServerManager.findDailyDataByDateMidLidSname(from, to, monitorID, locationID, null);
      else
        dataList = AeroqualMainFrame.dbServerManager.findDailyDataByDateMidLidSname(from, to, monitorID, locationID, sensorName);
      // The daily view gets null for the time list; only the data list is supplied.
      viewFrame.fireDataChanged(null, dataList);
      viewFrame.closeProgressWin();
    }
    catch (Exception e) {
      // On any exception the frame gets no data; its progress window is still closed.
      e.printStackTrace();
      AeroqualMainFrame.logger.error(e);
      viewFrame.closeProgressWin();
    }

  }
}
