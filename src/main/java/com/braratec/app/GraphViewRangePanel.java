/*
 * Replaces the range panel's buttons with Close and Apply, and loads readings on a background
 * SelectDataThread. Apply clears the view-all flag and fetches data limited to the panel's current
 * search settings, while fetchData(false) fetches without them. The Apply button is stored in the
 * inherited applyButton field, which the graph frame makes its default button.
 */
package com.braratec.app;

import com.braratec.app.util.SelectDataThread;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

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
		
		applyButton = new JButton(SplashWindow.resources.getString("APPLY"));
		applyButton.setToolTipText(SplashWindow.resources.getString("VIEW SELECETED VIEW SETTINGS DATA"));
		applyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				isViewAllData = false;
				fetchData(true);
			}
		});
		
		// With horizontal true the buttons stack in one column, Apply above Close; otherwise they
		// sit in one row, Apply left of Close.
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
	
	public void fetchData(boolean condition) {
		// Every call replaces progressWin with a new progress window before the thread starts.
		progressWin = new ProgressWindow(parent.getMainFrame(), SplashWindow.resources.getString("LOADING DATA PLEASE WAIT"));
		if (condition) {
			new SelectDataThread(parent, getSearchCategoryData()).start();
		} else {
			new SelectDataThread(parent).start();
		}		
	}	
}
