/*
 * Provides the conditions panel used for export and deletion, placing the date range panel and the
 * monitor property panel side by side or stacked. doDelete reads the current criteria, builds a
 * confirmation message listing the date range and any narrowed selections, and on YES asks the
 * database manager to remove the matching readings.
 */
package com.braratec.app;

import com.braratec.util.SearchCategoryData;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JOptionPane;
import javax.swing.border.TitledBorder;

public class ExportRangePanel extends ViewRangePanel {

	public ExportRangePanel(DataViewInternalFrame parent, boolean horiz) {
		super(parent, horiz);
	}

	protected void initComponent() {
		setBorder(new TitledBorder("Conditions"));
		
		setLayout(new java.awt.GridBagLayout());
		dateRangePanel = new DateRangePanel(horizontal, withTimeField);
		if (horizontal) {
			// In the horizontal layout, col++ puts the date range in column 0 and the property
			// panel in column 1. Both have weight 1.0, so they split extra width evenly, and the
			// vertical branch does the same with rows 0 and 1.
			int col = 0;
			add(dateRangePanel, new GridBagConstraints(col++, 0, 1, 1, 1.0,
					1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 5, 5, 5), 0, 0));
			add(monitorPropertyPanel(), new GridBagConstraints(col++, 0, 1, 1,
					1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 5, 5), 0, 0));
		} else {
			int row = 0;
			add(dateRangePanel, new GridBagConstraints(0, row++, 1, 1, 1.0,
					1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 5, 0), 0, 0));
			add(monitorPropertyPanel(), new GridBagConstraints(0, row++, 1, 1,
					1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 5, 0), 0, 0));
		}
	}

	public void doDelete() {
		// The criteria are read once, so the message and the deletion use the same object.
		SearchCategoryData criteria = this.getSearchCategoryData();
		//ask confirm whether delete data or not
		String message = SplashWindow.resources
			.getString("history.table.frame.delete.option.message");
		message += "\nFrom: " + this.getFromDateTime() + "\n" 
				+ SplashWindow.resources.getString("history.frame.view.range.to")
				+ " " +this.getToDateTime();
		// A line is added only when a box is on an entry other than its first. For example,
		// changing only the sensor box adds just a Sensor line.
		if(this.monitorIDBox.getSelectedIndex()!=0)
			message += "\nMonitor ID: " + criteria.getMonitorId();
		if(this.locationIDBox.getSelectedIndex()!=0)
			message += "\nLocation ID: " + criteria.getLocationId();
		if(this.sensorBox.getSelectedIndex()!=0)
			message += "\nSensor: " + criteria.getSensorName();
		String title = SplashWindow.resources
			.getString("history.table.frame.delete.option.title");
		
		int option = JOptionPane.showConfirmDialog(this,message, title, 
				JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
		if(option==JOptionPane.NO_OPTION||option==JOptionPane.CLOSED_OPTION)
			return;
		
		try {
			// A failed deletion is logged and shown.
			AeroqualMainFrame.dbServerManager.removeReadings(criteria);			
		} catch (Exception e) {
			AeroqualMainFrame.logger.error(e);
			// The error dialog shows the resource text followed directly by the exception message.
			JOptionPane.showMessageDialog(this, SplashWindow.resources.getString("EXCEPTION OCCURS") + e.getMessage());
		}
	}
}
