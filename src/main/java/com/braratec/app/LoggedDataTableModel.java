package com.braratec.app;

import com.braratec.util.ReadingData;
import com.braratec.util.SensorProperty;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Column layout: 0 index, 1 date/time, 2 monitor ID, 3 location ID, then sensor i in column 4+i.
 * Its readings are in rowValue at index i.
 */
class LoggedDataTableModel extends AbstractTableModel {

	private String[] columnNames = null;

    private Vector rowValue = null;
    
    private SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy HH:mm");
	private AeroqualMainFrame parent;
	private Vector sensorList;
	private int missedCounter;
    /**
     * Constructs a TableModel.
     * 
     * @param list
     *            a list of reading data lists, one per sensor.
     */
    public LoggedDataTableModel (Vector list, AeroqualMainFrame parent) {
        this.rowValue = list;
        this.parent = parent;
        this.sensorList = new Vector();
        createColumns();       
        missedCounter = 0;
    }
    
    public LoggedDataTableModel (Vector list, AeroqualMainFrame parent, Vector slist) {
        this.rowValue = list;
        this.parent = parent;
        this.sensorList = slist;        
        createColumns();       
        
    }

    /**
     * Returns the number of columns of this table.
     * 
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    public int getColumnCount() {
        return columnNames.length;
    }

    /**
     * Returns the name for the specified column.
     * 
     * @see javax.swing.table.TableModel#getColumnName(int)
     */
    public String getColumnName(int column) {       
        return columnNames[column];        
    }
          
    /**
     * Returns the value for the specified cell.
     * 
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     * @param row
     *                the row index
     * @param col
     *                the column index
     */
    public Object getValueAt(int row, int col)  {
    	// The row count comes from timeStampList, and each row is matched to readings by
    	// timestamp.
    	if (timeStampList.isEmpty())
    		return "";
    	boolean foundData = false;
    	int index = 0;
    	ReadingData data = (ReadingData)timeStampList.elementAt(row);
    	switch (col) {
    	case 0:        		
    		return ""+(row+1);
    		
    	case 1:
    		return df.format(new Date(data.getTimeStamp()));
    		
    	case 2:
    		// Scans the sensor lists in order and takes the IDs from the first reading with the
    		// row's timestamp. With no match the cell is empty.
    		while (!foundData && index < getColumnCount()-4) {
    			Vector dataList = (Vector)rowValue.elementAt(index);
    			for (int i=0; i<dataList.size();i++) {
	    			ReadingData data2 = (ReadingData)dataList.elementAt(i);
	    			if (data.getTimeStamp() == data2.getTimeStamp()) {
	    				foundData = true;
	    				return ""+data2.getMonitorID();
	    			}
    			}
    			index++;
    		}
    		break;
    	case 3:
    		while (!foundData && index < getColumnCount()-4) {
    			Vector dataList = (Vector)rowValue.elementAt(index);
    			for (int i=0; i<dataList.size();i++) {
	    			ReadingData data2 = (ReadingData)dataList.elementAt(i);
	    			if (data.getTimeStamp() == data2.getTimeStamp()) {
	    				foundData = true;
	    				return ""+data2.getLocationID();
	    			}
    			}
    			index++;
    		}
    		break;
    	default:
    		SensorProperty sensor = (SensorProperty)sensorList.elementAt(col-4);
    		Vector dataList = (Vector)rowValue.elementAt(col-4);
    		// start the search near the row, shifted back by the rows already missed
    		int i=0;
    		// missedCounter grows with every miss across calls and is reset only by setSensorList.
    		// For example, row 10 with 3 misses starts at index 7, and a start below 0 begins at
    		// 0. The search wraps around, so a start past the reading still finds it.
    		if (row >= missedCounter)
    			i = row-missedCounter;
			for (int k = 0; k < dataList.size(); k++) {
    			ReadingData data2 = (ReadingData)dataList.elementAt((i + k) % dataList.size());   
    			if (data.getTimeStamp() == data2.getTimeStamp()) {
        			// Readings are stored in ppm. Other units scale by the sensor's factor: factor
        			// 2.0 turns 0.05 into 0.1.
        			if (AeroqualMainFrame.Parameter.getUnitName().equals("ppm"))
        				return sensor.getFormater().format(data2.getConcentration());
    				return sensor.getFormater().format(sensor.getConvertFactor()*data2.getConcentration());
        		}
    		}
    		missedCounter++;
    		break;    		
    	}
    	return "";
    }

	/**
     * Returns the number of rows for this table.
     * 
     * @see javax.swing.table.TableModel#getRowCount()
     */
    public int getRowCount() {
    	if (timeStampList.isEmpty())
    		return 0;
        return timeStampList.size();
    }

  
    /**
     * Valid for the cell.
     * 
     * @see javax.swing.table.TableModel#isCellEditable(int, int)
     */
    public boolean isCellEditable(int row, int col) {
        return false;
    }

    
    /**
     * Sets the sensor list and rebuilds the column names.
     */
    public void setSensorList(Vector list) {
    	// Resets the miss offset, since columns and their reading lists change.
    	missedCounter = 0;
        sensorList = list;
        createColumns();        
    }
    Vector timeStampList = new Vector();
    public void setRowDataList(Vector timeList, Vector list) {
    	timeStampList = timeList;
    	rowValue = list;
    }
    
    private void createColumns() {
    	// A null sensor entry leaves its column name null but still takes a column slot.
    	columnNames = new String[4+sensorList.size()];
    	
    	columnNames[0] = SplashWindow.resources.getString("INDEX");
    	columnNames[1] = SplashWindow.resources.getString("label.date")+" "+ SplashWindow.resources.getString("label.time");
    	columnNames[2] = SplashWindow.resources.getString("MONITOR ID");
    	columnNames[3] = SplashWindow.resources.getString("LOCATION ID");
    	 
    	for (int i=0; i<sensorList.size(); i++) {
    		SensorProperty sensor = (SensorProperty)sensorList.elementAt(i);
    		if (sensor == null)
    			continue;
    		// TEMP and ITEMP are labelled in C and RH in %. Other sensors take the current unit
    		// name.
    		if (sensor.getSensorName().equals("TEMP") || sensor.getSensorName().equals("ITEMP"))
    			columnNames[4+i] = sensor.getSensorName()+"(C)";
        	else if (sensor.getSensorName().equals("RH")) 
        		columnNames[4+i] = sensor.getSensorName()+"(%)";
        	else
        		columnNames[4+i] = sensor.getSensorName()+"("+AeroqualMainFrame.Parameter.getUnitName()+")";
		}
    	
    }
}
