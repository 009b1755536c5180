/*
 * Presents live sensor readings as a read-only Swing table, taking all data from the shared
 * AeroqualMainFrame.SensorHead. There is one row per reading of sensor 0, and those readings also
 * supply the index, time, monitor and location columns. Each later column shows one sensor, with
 * column 4 + i mapping to sensor i. Column headers are built from the current sensor list and unit
 * flags, and updateTableStructure rebuilds them when those change.
 */
package com.braratec.app;

import com.braratec.app.util.MonitorCommand;
import com.braratec.util.ReadingData;
import com.braratec.util.SensorProperty;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.table.AbstractTableModel;

class RealTimeTableModel extends AbstractTableModel
{
	private String[] columnNames = null;
	private SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy HH:mm");
	private AeroqualMainFrame parent;
	
	public RealTimeTableModel(AeroqualMainFrame parent)
	{
		this.parent = parent;
		createColumns();
	}
	
	public int getColumnCount()
	{
		return columnNames.length;
	}
	
	public String getColumnName(int column)
	{
		return columnNames[column];
	}
	
	
	/**
	 * Return value for every cell.
	 *
	 * @param row int
	 * @param col int
	 * @return Object
	 */
	public Object getValueAt(int row, int col)
	{
		// Columns 0 to 3 always come from sensor 0's reading at this row.
		ReadingData data = (ReadingData) AeroqualMainFrame.SensorHead.getSensor(0).getReadings().elementAt(row);
		SensorProperty sensor;
		
		switch (col)
		{
		case 0:
			// Rows are numbered from 1 for display.
			return "" + (row + 1);
			
		case 1:
			return df.format(new Date(data.getTimeStamp() ) );
			
		case 2:
			return "" + data.getMonitorID();
			
		case 3:
			return "" + data.getLocationID();
			
		case 4:
			// Column 4 is sensor 0, whose reading list sets the row count, so no size check is
			// needed here.
			sensor = AeroqualMainFrame.SensorHead.getSensor(col - 4);
			data = (ReadingData) sensor.getReadings().elementAt(row);
			// TEMP and ITEMP are stored in Celsius and converted to Fahrenheit for display. RH is
			// shown as stored. Any other reading is in ppm, or is multiplied by the sensor's convert
			// factor when ppm is off.
			if (data.getSensorName().equals("TEMP") || data.getSensorName().equals("ITEMP") )
			{
				if (AeroqualMainFrame.SensorHead.isCelsiusTemp() )
					return sensor.getFormater().format(data.getConcentration());
				else
					return sensor.getFormater().format(MonitorCommand.tempCToF(data.getConcentration()) );
			}
			else if (data.getSensorName().equals("RH") )
			{
				return sensor.getFormater().format(data.getConcentration());
			}
			else
			{
				if (AeroqualMainFrame.SensorHead.isUnitPPM() )
					return sensor.getFormater().format(data.getConcentration());
				else
					return sensor.getFormater().format(data.getConcentration() * sensor.getConvertFactor());
			}
			
		default:
			sensor = AeroqualMainFrame.SensorHead.getSensor(col - 4);
			// A sensor with fewer readings than sensor 0 shows blank in its whole column, not just
			// in the missing rows; for example, with 10 readings on sensor 0 and 8 on sensor 2,
			// column 6 is empty in all 10 rows.
			if (!sensor.getReadings().isEmpty() && sensor.getReadings().size() >= AeroqualMainFrame.SensorHead.getSensor(0).getReadings().size())
			{
				data = (ReadingData) sensor.getReadings().elementAt(row);
				if (data.getSensorName().equals("TEMP") || data.getSensorName().equals("ITEMP") )
				{
					if (AeroqualMainFrame.SensorHead.isCelsiusTemp() )
						return sensor.getFormater().format(data.getConcentration());
					else
						return sensor.getFormater().format(MonitorCommand.tempCToF(data.getConcentration() ));
				}
				else if (data.getSensorName().equals("RH") )
				{
					return sensor.getFormater().format(data.getConcentration());
				}
				else
				{
					if (AeroqualMainFrame.SensorHead.isUnitPPM() )
						return sensor.getFormater().format(data.getConcentration());
					else
						return sensor.getFormater().format(data.getConcentration() * sensor.getConvertFactor());
				}
			}
			else
			{
				return "";
			}
		}
	}
	
	
	/**
	 * Rows number
	 *
	 * @return int
	 */
	public int getRowCount()
	{
		// Sensor 0 sets the row count; getValueAt checks the other sensors against it.
		return AeroqualMainFrame.SensorHead.getSensor(0).getReadings().size();
	}
	
	
	/**
	 * Is not editable.
	 *
	 * @param row int
	 * @param col int
	 * @return boolean
	 */
	public boolean isCellEditable(int row, int col)
	{
		return false;
	}
	
	
	/**
	 * update table's structure
	 */
	public String[] updateTableStructure()
	{
		// Only the names are rebuilt from the current SensorHead state; no table change event is
		// fired here.
		createColumns();
		return columnNames;
	}
	
	
	/**
	 * Create column's names for table.
	 */
	private void createColumns()
	{
		// One slot per sensor follows the four fixed columns; a null sensor leaves its header
		// null.
		columnNames = new String[4 + AeroqualMainFrame.SensorHead.getSensorNum()];
		columnNames[0] = SplashWindow.resources.getString("INDEX");
		columnNames[1] = SplashWindow.resources.getString("label.date") + " " + SplashWindow.resources.getString("label.time");
		columnNames[2] = SplashWindow.resources.getString("MONITOR ID");
		columnNames[3] = SplashWindow.resources.getString("LOCATION ID");
		
		for (int i = 0; i < AeroqualMainFrame.SensorHead.getSensorNum(); i++)
		{
			SensorProperty sensor = AeroqualMainFrame.SensorHead.getSensor(i);
			if (sensor != null)
			{
				// Header units follow the same rules as getValueAt: C or F for TEMP and ITEMP, %
				// for RH, and ppm or mg/m3 for the rest, depending on isUnitPPM.
				if (sensor.getSensorName().equals("TEMP") || sensor.getSensorName().equals("ITEMP") )
				{
					if (AeroqualMainFrame.SensorHead.isCelsiusTemp() )
					{
						columnNames[4 + i] = sensor.getSensorName() + "(C)";
					}
					else
					{
						columnNames[4 + i] = sensor.getSensorName() + "(F)";
					}
				}
				else if (sensor.getSensorName().equals("RH") )
				{
					columnNames[4 + i] = sensor.getSensorName() + "(%)";
				}
				else
				{
					if (AeroqualMainFrame.SensorHead.isUnitPPM() )
					{
						columnNames[4 + i] = sensor.getSensorName() + "(ppm)";
					}
					else
					{
						columnNames[4 + i] = sensor.getSensorName() + "(mg/m3)";
					}
				}
			}
		}
	}
}
