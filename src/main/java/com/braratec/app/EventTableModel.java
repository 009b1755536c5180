/*
 * Table model showing a Vector of EventData records as seven read-only columns: a row index,
 * formatted timestamp, concentration, high and low alarm levels, staff and comments. Headers are
 * built once in the constructor, with the unit appended to the numeric ones, and each cell is
 * computed on demand in getValueAt.
 */
package com.braratec.app;

import com.braratec.util.EventData;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

class EventTableModel extends AbstractTableModel{
	private String[] columnNames = null;
	/**
	 * Held by reference; setRenderData replaces it.
	 */
	private Vector rowValue = null;
	private SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy HH:mm");
	private NumberFormat numF = NumberFormat.getInstance();
	private String unitName = null;
	/**
	 * Applied only when the unit is exactly mg/m3; at the default of 1.0 values pass unchanged,
	 * while a stored 0.05 with factor 2.0 shows as 0.1.
	 */
	private float factor = 1.0f;

	public EventTableModel(Vector v,String ozoneUnit){
		// Replaces the field's default formatter with the one from sensor 0; setNumberFormat can
		// override it later.
		numF = AeroqualMainFrame.SensorHead.getSensor(0).getFormater();
		columnNames = new String[7];
		unitName = ozoneUnit;
		columnNames[0] = "Index";
		columnNames[1] = SplashWindow.resources.getString("label.date");
		columnNames[2] = "Conc.("+ozoneUnit+")";
		columnNames[3] = SplashWindow.resources.getString("label.alarm.hi")+"("+ozoneUnit+")";
		columnNames[4] = SplashWindow.resources.getString("label.alarm.low")+"("+ozoneUnit+")";
		columnNames[5] = SplashWindow.resources.getString("label.staff");
		columnNames[6] = SplashWindow.resources.getString("label.comments");
		this.rowValue = v;
	}

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public String getColumnName(int col) {
		return columnNames[col];
	}

	@Override
	public Object getValueAt(int row, int col) {
		EventData event = (EventData)(rowValue.elementAt(row));
		float conc = event.getCurrentOzone();
		float alarmH = event.getAlarmHigh();
		float alarmL = event.getAlarmLow();
		
		// values are stored in the base unit; scale them for mg/m3
		if(unitName.equals("mg/m3")){
			conc *= factor;
			alarmH *= factor;
			alarmL *= factor;
		}
		
		switch(col){
		case 0:
			// 1-based and derived from the row position, not stored in the event.
			return "" + (row+1);
		case 1:
			return df.format(new Date(event.getTimeStamp()));
		case 2:
			return numF.format(conc);
		case 3: 
			return numF.format(alarmH);
		case 4: 
			return numF.format(alarmL);
		case 5:
			return event.getStaff();
		case 6:
			return ((EventData)(rowValue.elementAt(row))).getComments();
		default:
			return "";
		}
	}

	@Override
	public int getRowCount() {
		return rowValue.size();
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return false;
	}
	
	public void setRenderData(Vector v){
		this.rowValue = v;
	}
	
	public void setFactor(float factor){
		this.factor = factor;
	}
	public void setNumberFormat(NumberFormat nf){
		this.numF = nf;
	}
}
