/*
 * Read-only table model with one DailyData per row: 1-based index, date, monitor, location, sensor
 * label with unit, and the min, max and average values scaled and formatted. For each cell,
 * getValueAt looks up the row's sensor to choose a number format and conversion factor. It
 * multiplies by that factor only when the configured unit is mg/m3. The row Vector is held by
 * reference. setRenderData swaps it without firing an event, so callers must call
 * fireTableDataChanged themselves.
 */
package com.braratec.app;

import com.braratec.util.DailyData;
import com.braratec.util.SensorProperty;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

class AeroqualDailyTableModel extends AbstractTableModel
{
  /**
   * Always eight entries; getColumnCount returns this length, and the column indexes in getValueAt
   * match these positions.
   */
  private String[] columnNames = null;
  private Vector rowValue = null; 
  private SimpleDateFormat dateFormater;
  private NumberFormat formater;
  /**
   * Shared field rewritten on every getValueAt call, so at any moment it holds the scale of the
   * last cell read.
   */
  private float scale = 1;
  private float factor = 1;

  public AeroqualDailyTableModel(Vector rowValue, String sensorName)
  {
    super();
    columnNames = new String[8];
    columnNames[0] = SplashWindow.resources.getString("INDEX") ;
    columnNames[1] = SplashWindow.resources.getString("label.date");
    columnNames[2] = SplashWindow.resources.getString("MONITOR_ID");
    columnNames[3] = SplashWindow.resources.getString("LOCATION_ID");
    columnNames[4] = SplashWindow.resources.getString("SENSOR_NAME");
    columnNames[5] = SplashWindow.resources.getString("label.min");
    columnNames[6] = SplashWindow.resources.getString("label.max");
    columnNames[7] = SplashWindow.resources.getString("label.average");
    this.rowValue = rowValue;
    dateFormater = new SimpleDateFormat("EEE, dd MMM yyyy");
    // Format from the first sensor; getValueAt uses the row's own sensor format where it finds one.
    formater = AeroqualMainFrame.SensorHead.getSensor(0).getFormater();
  }

  public int getColumnCount()
  {
    return columnNames.length;
  }

  public String getColumnName(int column)
  {
    return columnNames[column];
  }

  public Object getValueAt(int row, int col)
  {
    // The row must lie in 0..size-1 or elementAt throws, and each element must be a DailyData for
    // the cast to succeed.
    DailyData data = (DailyData)rowValue.elementAt(row);
    // Format and factor are looked up for each row's sensor. If the lookup throws or finds nothing,
    // the row uses the model's own format and factor (from the constructor or the setters).
    NumberFormat rowFormater = formater;
    float rowFactor = factor;
    try
    {
      SensorProperty prop = AeroqualMainFrame.dbServerManager.findSensor(data.getSensorName());
      rowFormater = prop.getFormater();
      rowFactor = prop.getConvertFactor();
    }
    catch(Exception e){}

    // The unit name is trimmed before the comparison, so "mg/m3 " also matches. Example: factor
    // 1.96 and a minimum of 0.05 give 0.098, then formatted; for any other unit the scale is 1 and
    // the raw value is shown.
    if (AeroqualMainFrame.Parameter.getUnitName().trim().equals("mg/m3"))
    {
      scale = rowFactor;
    }else
    {
      scale = 1;
    }

    switch(col)
    {
      case 0:
        // Shows the position in the model, not a stored index: row 0 is shown as "1".
        return "" + (row+1);
      case 1:
        // The timestamp is read as epoch milliseconds.
        return dateFormater.format(new Date(data.getTimestamp())); 
      case 2:
        return "" + data.getMonitorID();
      case 3:
        return "" + data.getLocationID();
      case 4:
        // TEMP, ITEMP and RH keep their fixed units whatever the unit setting; every other sensor
        // is labelled mg/m3 or ppm by the same check used for scaling.
        if (data.getSensorName().equals("TEMP") || data.getSensorName().equals("ITEMP"))
          return data.getSensorName() + " (C)";
        else if (data.getSensorName().equals("RH"))
          return data.getSensorName() + " (%)";
        if (AeroqualMainFrame.Parameter.getUnitName().trim().equals("mg/m3"))
          return data.getSensorName() + " (mg/m3)";
        else
          return data.getSensorName() + " (ppm)";
      case 5:
        return rowFormater.format(scale * data.getMinOzone());
      case 6:
        return rowFormater.format(scale * data.getMaxOzone());
      case 7: 
        return rowFormater.format((double)data.getAverageOzone() * scale);
      default:
        return "";
    }
  }

  public int getRowCount()
  {
    return rowValue.size();
  }

  /**
   * Every cell is read-only.
   */
  public boolean isCellEditable(int row, int col)
  {
    return false;
  }

  /**
   * Replaces the row source only; no change event is fired here.
   */
  public void setRenderData(Vector list)
  {
    rowValue = list;
  }

  public void setNumberFormat(NumberFormat format)
  {
    formater = format;
  }

  public void setFactor(float factor)
  {
    this.factor = factor;
  }
}
