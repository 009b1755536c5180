package com.braratec.app;

import com.braratec.app.util.SelectDataThread;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Range panel for the history graph. It supplies its own Apply/Close buttons and fills its filter
 * boxes from the database.
 */
public class GraphViewRangePanel extends ViewRangePanel{

	/**
	 * Constructor for GraphViewRangePanel.
	 */
	public GraphViewRangePanel(DataViewInternalFrame parent, boolean horiz) {
		super(parent, horiz);
	}
	
	public GraphViewRangePanel(DataViewInternalFrame parent, boolean horiz, boolean withTime) {		
		super(parent, horiz, withTime);
	}
	
	protected JPanel buttonPanel() {
		JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(SplashWindow.resources.getString("FUNCTIONS")));
		panel.setLayout(new GridBagLayout());
		
		JButton button = new JButton(SplashWindow.resources.getString("button.close"));
		button.setToolTipText(SplashWindow.resources.getString("button.close.tooltip"));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				parent.performClose();
			}
		});
		
		// Apply switches off view-all and fetches using the current filter selections.
		applyButton = new JButton(SplashWindow.resources.getString("APPLY"));
		applyButton.setToolTipText(SplashWindow.resources.getString("VIEW SELECETED VIEW SETTINGS DATA"));
		applyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				isViewAllData = false;
				fetchData(true);
			}
		});
		
		// Horizontal mode stacks Apply above Close in one column. Otherwise they sit side by side
		// with Apply on the left.
		if (horizontal) {

			panel.add(button, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(
							5, 15, 5, 15), 0, 0));
			panel.add(applyButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(
							5, 15, 5, 15), 0, 0));
		} else {
			panel.add(button, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(
							0, 5, 0, 0), 0, 0));
			panel.add(applyButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(
							0, 5, 0, 5), 0, 0));
		}
		return panel;
	}
	
	//------------------------------------------------------------
	//get the information from database
	protected void updateLocationIDBox() {
		try {
			locationIDBox.removeAllItems();
			Vector list = AeroqualMainFrame.dbServerManager.findLocationIDList();
			for (int i = 0; i<list.size(); i++) {
				locationIDBox.addItem(list.elementAt(i));
			}
			locationIDBox.validate();			
		} catch (Exception e) {
			e.printStackTrace();
			AeroqualMainFrame.logger.error(e);
		}
	}
	
	/**
	 * Unlike the other box loaders, a failure here shows the error and ends the application with
	 * status 0.
	 */
	protected void updateMonitorIDBox() {
		try {
			monitorIDBox.removeAllItems();
			Vector list = AeroqualMainFrame.dbServerManager.findMonitorIDList();
			for (int i = 0; i<list.size(); i++) {
				monitorIDBox.addItem(list.elementAt(i));
			}
			monitorIDBox.validate();
		} catch (Exception e) {
			e.printStackTrace();
			AeroqualMainFrame.logger.error(e);
			JOptionPane.showMessageDialog(parent, e.getMessage() + "\nThe software require restart!");
			System.exit(0);
		}
	}
	
	protected void updateSensorListBox() {
		try {
			sensorBox.removeAllItems();
			Vector list = AeroqualMainFrame.dbServerManager.findSensorNameList();
			for (int i=0; i<list.size(); i++) {
				sensorBox.addItem(list.elementAt(i));
			}
			sensorBox.validate();
		} catch (Exception e) {
			e.printStackTrace();
			AeroqualMainFrame.logger.error(e);
		}
	}
	protected void monitorIDSelected() {
		// Index 0 reloads the unfiltered location and sensor lists. Every other entry must be a
		// Short monitor ID.
		if (monitorIDBox.getSelectedIndex() == 0) {
			updateLocationIDBox();
			updateSensorListBox();
			
		} else {					
			// Location and sensor lists are loaded separately, so one failing still lets the other
			// refresh.
			short mid = ((Short)monitorIDBox.getSelectedItem()).shortValue();
			try {
				locationIDBox.removeAllItems();
				Vector list = AeroqualMainFrame.dbServerManager.findLocationIDListByMid(mid);
				for (int i = 0; i<list.size(); i++) {
					locationIDBox.addItem(list.elementAt(i));
				}				
				locationIDBox.validate();
			} catch (Exception e) {
				e.printStackTrace();
				AeroqualMainFrame.logger.error(e);
			}
			
			try {
				sensorBox.removeAllItems();
				Vector list = AeroqualMainFrame.dbServerManager.findSensorNameListByMonitorID(mid);
				for (int i=0; i<list.size(); i++) {					
					sensorBox.addItem(list.elementAt(i));
				}
				sensorBox.validate();
			} catch (Exception e) {
				e.printStackTrace();
				AeroqualMainFrame.logger.error(e);
			}
		}				
	}
	
	/**
	 * true fetches with the date range and box selections. false starts an unfiltered fetch.
	 * Either way the work runs on a SelectDataThread.
	 */
	public void fetchData(boolean condition) {
		progressWin = new ProgressWindow(parent.getMainFrame(), SplashWindow.resources.getString("LOADING DATA PLEASE WAIT"));
		if (condition) {
			Date dd = dateRangePanel.getFromDateTime();
			Date dd2 = dateRangePanel.getToDateTime();
			long from = dd.getTime();
			long to = dd2.getTime();
			// Without both a monitor and a location selected, no fetch thread is started.
			if (monitorIDBox.getSelectedItem() == null
				|| locationIDBox.getSelectedItem() == null)
				return; 
			short mid=0, locid=0;
			if (monitorIDBox.getSelectedItem() != null)
				mid = ((Short) monitorIDBox.getSelectedItem()).shortValue();
			
			if (locationIDBox.getSelectedItem() != null)
				locid = ((Short) locationIDBox.getSelectedItem()).shortValue();
			
			// The sensor may be null when the sensor box has no selection.
			String sensorName = (String) sensorBox.getSelectedItem();
			new SelectDataThread(parent, from, to, mid, locid, sensorName).start();
		} else {
			new SelectDataThread(parent).start();
		}		
	}	
}
