/*
 * Builds a filter panel for a data view: a date range, linked monitor, location and sensor combo
 * boxes, and an Apply button. Each box is filled from the database manager with "All" at index 0.
 * Choosing a monitor narrows the location and sensor lists, and choosing a location narrows the
 * sensors further. Apply clears the parent's data, opens a progress window kept in progressWin for
 * closeProgressWin, and starts a background thread with the criteria from getSearchCategoryData.
 * fetchData expects the parent to be an ExportFileFrame, and doDelete reuses the same criteria to
 * remove readings.
 */
package com.braratec.app;

import com.braratec.app.util.SelectDataThread;
import com.braratec.util.SearchCategoryData;
import com.braratec.util.SensorProperty;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.border.TitledBorder;

public class ViewRangePanel
	extends JPanel
{
	/**
	 * Owner view: fetchData clears it, takes its main frame for the progress window and hands it
	 * to the loading thread, and dialogs are shown over it.
	 */
	protected DataViewInternalFrame parent;
	/**
	 * True lays the three sub-panels out in one row, false in one column; it is read only while
	 * the panel is built.
	 */
	protected boolean horizontal = false;
	/**
	 * Passed to DateRangePanel; only the three-argument constructor can turn it off.
	 */
	protected boolean withTimeField = true;
	protected DateRangePanel dateRangePanel;
	protected JComboBox locationIDBox;
	protected JComboBox monitorIDBox;
	protected JComboBox sensorBox;
	protected JButton applyButton;
	/**
	 * Null until the first fetchData, then the latest progress window.
	 */
	protected JWindow progressWin;
	protected boolean isViewAllData = false;
	
	/**
	 * Keeps the time fields, since withTimeField defaults to true.
	 */
	public ViewRangePanel(DataViewInternalFrame parent, boolean horizontal)
	{
		this.parent = parent;
		this.horizontal = horizontal;
		initComponent();
	}
	public ViewRangePanel(DataViewInternalFrame parent, boolean horizontal, boolean withTime)
	{
		this.parent = parent;
		this.horizontal = horizontal;
		this.withTimeField = withTime;
		initComponent();
	}

	/**
	 * Builds the date panel first, then the monitor panel, which also creates and fills the three
	 * combo boxes, then the button panel.
	 */
	protected void initComponent()
	{
		this.setBorder(new TitledBorder(SplashWindow.resources.getString("history.frame.view.range.title")));
		this.setLayout(new GridBagLayout());

		dateRangePanel = new DateRangePanel(horizontal, withTimeField);
		// Horizontal puts the panels in columns 0, 1 and 2 of row 0; vertical puts them in rows 0,
		// 1 and 2 of column 0. Equal weights of 1.0 let them share extra space evenly.
		if(horizontal)
		{
			int col =0;
			this.add(dateRangePanel,
							new GridBagConstraints(col++, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
			this.add(monitorPropertyPanel(),
							new GridBagConstraints(col++, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
			this.add(buttonPanel(),
							new GridBagConstraints(col++, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
		}
		else
		{
			int row =0;
			this.add(dateRangePanel,
							new GridBagConstraints(0, row++, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
			this.add(monitorPropertyPanel(),
							new GridBagConstraints(0, row++, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
			this.add(buttonPanel(),
							new GridBagConstraints(0, row++, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
		}
	}
	
	/**
	 * All three boxes are created before any of them is filled, because the monitor and location
	 * handlers read and refill the other boxes.
	 */
	protected JPanel monitorPropertyPanel()
	{
		JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(SplashWindow.resources.getString("MONITOR")));
		panel.setLayout(new GridBagLayout());
		monitorIDBox = new JComboBox();
		locationIDBox = new JComboBox();
		sensorBox = new JComboBox();
		// Filling before the listener is attached keeps this first fill, which selects "All", from
		// reaching monitorIDSelected.
		updateMonitorIDBox();
		monitorIDBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				monitorIDSelected();
			}
		});
		panel.add(new JLabel(SplashWindow.resources.getString("MONITOR ID")),
							new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
		panel.add(monitorIDBox,
							new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
		// Filled before its listener is attached, for the same reason as the monitor box.
		updateLocationIDBox();
		locationIDBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				locationIdChanged();
			}
		});
		panel.add(new JLabel(SplashWindow.resources.getString("LOCATION ID")),
							new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(locationIDBox,
							new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		// With no monitor or location chosen yet, the sensor box starts with the full sensor list.
		updateSensorListBox();
		panel.add(new JLabel(SplashWindow.resources.getString("SENSORS")),
							new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(sensorBox,
							new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		return panel;
	}

	protected JPanel buttonPanel()
	{
		JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(SplashWindow.resources.getString("FUNCTIONS")));
		panel.setLayout(new GridBagLayout());
			applyButton = new JButton(SplashWindow.resources.getString("APPLY"));
			applyButton.setToolTipText(SplashWindow.resources.getString("VIEW SELECETED VIEW SETTINGS DATA"));
			applyButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					// Apply always asks for a real query; fetchData with false would only clear
					// the view and show a progress window.
					fetchData(true);
				}
			});
		// Horizontal places the button at grid cell (0,1), vertical at (1,0), with wider side
		// insets in the horizontal case.
		if(horizontal)
		{
			panel.add(applyButton, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 15, 5, 15), 0, 0));
		}
		else
		{
			panel.add(applyButton, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
		}
		return panel;
	}
	
	/**
	 * "All" is added before the query, so if findLocationIDList throws, the box holds only "All"
	 * and the error is logged.
	 */
	protected void updateLocationIDBox()
	{
		try
		{
			locationIDBox.removeAllItems();
			locationIDBox.addItem("All");
			Vector list = AeroqualMainFrame.dbServerManager.findLocationIDList();
			for(int i=0;i<list.size();i++)
			{
				locationIDBox.addItem(list.elementAt(i));
			}
			locationIDBox.validate();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AeroqualMainFrame.logger.error(e);
		}
	}
	
	/**
	 * Index 0 is "All", as in the other boxes. The database list must hold Short values for the
	 * casts in the handlers.
	 */
	protected void updateMonitorIDBox()
	{
		try
		{
			monitorIDBox.removeAllItems();
			monitorIDBox.addItem("All");
			Vector list = AeroqualMainFrame.dbServerManager.findMonitorIDList();
			for(int i=0;i<list.size();i++)
			{
				monitorIDBox.addItem(list.elementAt(i));
			}
			monitorIDBox.validate();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AeroqualMainFrame.logger.error(e);
			// Unlike the other fill methods, a failure here is also shown to the user in a dialog.
			JOptionPane.showMessageDialog(parent, "You may using an old version database. If so, please update it.\n"+e.getMessage());
		}
	}
	
	/**
	 * The query runs before "All" is added, so a failed query leaves the box empty.
	 * getSelectedSensor then returns null and getSearchCategoryData skips every filter.
	 */
	protected void updateSensorListBox()
	{
		try
		{
			sensorBox.removeAllItems();
			Vector<SensorProperty> list = AeroqualMainFrame.dbServerManager.findSensorList();
			sensorBox.addItem(new SensorProperty("All"));
			for(int i=0;i<list.size();i++)
			{
				sensorBox.addItem(list.elementAt(i));
			}
			sensorBox.validate();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AeroqualMainFrame.logger.error(e);
		}
	}
	
	/**
	 * Index 0 restores the full location and sensor lists; any other index narrows both to that
	 * monitor's IDs.
	 */
	protected void monitorIDSelected()
	{
		if(monitorIDBox.getSelectedIndex() == 0)
		{
			updateLocationIDBox();
			updateSensorListBox();
		}
		else
		{
			// Index 0 holds the String "All", so only entries past it are cast to Short.
			short mid = ((Short)monitorIDBox.getSelectedItem()).shortValue();
			try
			{
				locationIDBox.removeAllItems();
				locationIDBox.addItem("All");
				Vector list = AeroqualMainFrame.dbServerManager.findLocationIDListByMid(mid);
				for(int i=0;i<list.size();i++)
				{
					locationIDBox.addItem(list.elementAt(i));
				}
				locationIDBox.validate();
			}
			catch(Exception e)
			{
				e.printStackTrace();
				AeroqualMainFrame.logger.error(e);
			}
			
			try
			{
				// As in updateSensorListBox, a failed query here leaves the sensor box empty
				// instead of holding "All".
				sensorBox.removeAllItems();
				Vector<SensorProperty> list = AeroqualMainFrame.dbServerManager.findSensorListByMonitorID(mid);
				sensorBox.addItem(new SensorProperty("All"));
				for(int i=0;i<list.size();i++)
				{
					sensorBox.addItem(list.elementAt(i));
				}
				sensorBox.validate();
			}
			catch(Exception e)
			{
				e.printStackTrace();
				AeroqualMainFrame.logger.error(e);
			}
		}
	}
	
	/**
	 * Picks the sensor query from the four combinations of monitor and location being "All" or a
	 * specific ID. Example: monitor 3 with location "All" uses findSensorListByMonitorID(3), while
	 * monitor 3 with location 7 uses findSensorListByMonitorIDLocationID(3, 7).
	 */
	protected void locationIdChanged()
	{
		// The location box can be empty while it is being refilled; there is nothing to filter by
		// then.
		if(locationIDBox.getSelectedItem() == null)
		{
			return;
		}
		// The case with both specific must be tested before the two single cases below, or one of
		// those would match it first.
		if(monitorIDBox.getSelectedIndex() == 0 && locationIDBox.getSelectedIndex() == 0)
		{
			updateSensorListBox();
		}
		else if(monitorIDBox.getSelectedIndex() != 0 && locationIDBox.getSelectedIndex() != 0)
		{
			// Both boxes are past index 0 here, so both items are Short values.
			short mid = ((Short)monitorIDBox.getSelectedItem()).shortValue();
			short lid = ((Short)locationIDBox.getSelectedItem()).shortValue();
			try
			{
				sensorBox.removeAllItems();
				Vector list = AeroqualMainFrame.dbServerManager.findSensorListByMonitorIDLocationID(mid, lid);
				sensorBox.addItem(new SensorProperty("All"));
				for(int i=0;i<list.size();i++)
				{
					sensorBox.addItem(list.elementAt(i));
				}
				sensorBox.validate();
			}
			catch(Exception e)
			{
				e.printStackTrace();
				AeroqualMainFrame.logger.error(e);
			}
		}
		else if(monitorIDBox.getSelectedIndex() != 0)
		{
			// Only the monitor is specific; the location is "All".
			short mid = ((Short)monitorIDBox.getSelectedItem()).shortValue();
			try
			{
				sensorBox.removeAllItems();
				Vector list = AeroqualMainFrame.dbServerManager.findSensorListByMonitorID(mid);
				sensorBox.addItem(new SensorProperty("All"));
				for(int i=0;i<list.size();i++)
				{
					sensorBox.addItem(list.elementAt(i));
				}
				sensorBox.validate();
			}
			catch(Exception e)
			{
				e.printStackTrace();
				AeroqualMainFrame.logger.error(e);
			}
		}
		else if(locationIDBox.getSelectedIndex() != 0)
		{
			// Only the location is specific; sensors come from every monitor at that location.
			short lid = ((Short)locationIDBox.getSelectedItem()).shortValue();
			try
			{
				sensorBox.removeAllItems();
				Vector list = AeroqualMainFrame.dbServerManager.findSensorListByLocationID(lid);
				sensorBox.addItem(new SensorProperty("All"));
				for(int i=0;i<list.size();i++)
				{
					sensorBox.addItem(list.elementAt(i));
				}
				sensorBox.validate();
			}
			catch(Exception e)
			{
				e.printStackTrace();
				AeroqualMainFrame.logger.error(e);
			}
		}
	}
	
	/**
	 * Does nothing until fetchData has created a window.
	 */
	public void closeProgressWin()
	{
		if(progressWin != null)
			progressWin.dispose();
	}
	
	public Date getFromDateTime()
	{
		return dateRangePanel.getFromDateTime();
	}
	/**
	 * Neither calendar may be null, since both are converted with getTime.
	 */
	public void setDateRange(Calendar from, Calendar to)
	{
		dateRangePanel.setDateRange(from.getTime(), to.getTime());
	}
	
	public Date getToDateTime()
	{
		return dateRangePanel.getToDateTime();
	}
	
	/**
	 * Returns null when the sensor box is empty, for example after a failed sensor query.
	 */
	public String getSelectedSensor()
	{
		Object selected = sensorBox.getSelectedItem();
		return selected == null ? null : ((SensorProperty)selected).getSensorName();
	}
	
	/**
	 * The time range is always set. The monitor, location and sensor filters are added only when
	 * all three boxes have a selection. The monitor and location filters are skipped for "All"
	 * (index 0).
	 */
	public SearchCategoryData getSearchCategoryData()
	{
		Date fromDate = dateRangePanel.getFromDateTime();
		Date toDate = dateRangePanel.getToDateTime();
		// Times are passed on as epoch milliseconds.
		long from = fromDate.getTime();
		long to = toDate.getTime();
		SearchCategoryData searchData = new SearchCategoryData();
		searchData.setFromTime( from);
		searchData.setToTime(to);
		if(monitorIDBox.getSelectedItem() == null || locationIDBox.getSelectedItem() == null || sensorBox.getSelectedItem() == null)
		{
			return searchData;
		}
		else
		{
			if(monitorIDBox.getSelectedIndex()  != 0)
				searchData.setMonitorId(((Short)monitorIDBox.getSelectedItem()).shortValue());
			short locid = 0;
			if(locationIDBox.getSelectedIndex()  != 0)
			{
				locid = ((Short)locationIDBox.getSelectedItem()).shortValue();
				searchData.setLocationId( locid);
			}
			if(sensorBox.getSelectedItem() != null)
			{
				// Unlike monitor and location, the sensor filter is set even when its "All" entry
				// is chosen, so the receiver gets that entry's name.
				String sensorName = ((SensorProperty)sensorBox.getSelectedItem()).getSensorName();
				searchData.setSensorName(sensorName);
			}
			return searchData;
		}
	}

	
	/**
	 * Turns every input on or off together, including the date range panel; applyButton gets a
	 * null check, the boxes do not.
	 */
	public void setFunctionEnabled(boolean able)
	{
		if(applyButton != null)
			applyButton.setEnabled(able);
		monitorIDBox.setEnabled(able);
		locationIDBox.setEnabled(able);
		sensorBox.setEnabled(able);
		dateRangePanel.setFunctionEnabled(able);
	}
	
	/**
	 * Clears the parent before anything else so old rows are not shown under new criteria. The
	 * progress window is opened for both values of condition.
	 */
	public void fetchData(boolean condition)
	{
		parent.clearData();
		progressWin = new ProgressBarWindow(parent.getMainFrame(), SplashWindow.resources.getString("LOADING DATA PLEASE WAIT"), true);

		// The criteria are built twice, once stored on the parent and once for the thread. Both
		// are built right after each other from the same current selection.
		if(condition)
		{
			((ExportFileFrame)parent).setSearchData(this.getSearchCategoryData());
			(new SelectDataThread(parent, getSearchCategoryData())).start();
		}
	}

	/**
	 * Only an explicit Yes deletes. After deleting, data is reloaded with the same criteria. If
	 * the delete throws, the error is logged and shown, and no reload happens.
	 */
	public void doDelete()
	{
		// The confirmation text shows the time range that will be deleted.
		String message = SplashWindow.resources.getString("history.table.frame.delete.option.message")+"\nFrom: "+dateRangePanel.getFromDateTime()+"\n"+SplashWindow.resources.getString("history.frame.view.range.to")+" "+dateRangePanel.getToDateTime();
		String title = SplashWindow.resources.getString("history.table.frame.delete.option.title");
		int option = JOptionPane.showConfirmDialog(this, message, title,JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		// A YES_NO dialog returns only Yes, No or Closed, so the else branch is reached only on
		// Yes.
		if (option == JOptionPane.NO_OPTION || option == JOptionPane.CLOSED_OPTION
				)
		{
			// No - do nothing
		}
		else
		{
			try
			{
				// Deletes with the same criteria a fetch would use: the shown time range plus any
				// monitor, location and sensor filters.
				AeroqualMainFrame.dbServerManager.removeReadings(getSearchCategoryData());
				fetchData(true);
			}
			catch(Exception e)
			{
				AeroqualMainFrame.logger.error(e);
				JOptionPane.showMessageDialog(parent, SplashWindow.resources.getString("EXCEPTION OCCURS")+e.getMessage());
			}
		}
	}

	

}
