package com.braratec.app.util;

import com.braratec.app.AeroqualMainFrame;
import com.braratec.app.PreferenceDialog;
import com.braratec.app.SplashWindow;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * The <code>GraphConfigureDialog</code> is a JDialog for the GraphicsPanel, saving the data from the 
 * graph configuration panel either to the graphics panel or as default preference, and update the parent frame.
 */

public class GraphConfigureDialog extends JDialog{
	/**
	 * the graphics which the graph configure panel later will do changes. This can be null
	 */
	private GraphicsPanel graph;
	/**
	 * the graph configure panel which will do the actual work 
	 */
	private GraphConfigurePanel gPanel;
	/**
	 * the parent frame whose graph panel will be changed. 
	 */
	private AeroqualMainFrame parent;
	
	/**
	 * Constructor, make the graph configure dialog
	 * 
	 * @param owner - the parent frame for this dialog
	 * @param graph - the graph panel which will be changed
	 */
	public GraphConfigureDialog(JFrame owner, GraphicsPanel graph) {
		super(owner, true);
		// The owner must be an AeroqualMainFrame, or this cast throws ClassCastException.
		parent = (AeroqualMainFrame)owner;
		this.graph = graph;
		
		// Initialize components of the dialog
		initComponent();
		
		// pack runs after initComponent, so the dialog is sized to the components already added.
		pack();
	}

	/**
	 * Initialize the components of the dialog, create the graph configure panel, 
	 * and add the button panel. Also check if the graph panel exist
	 * or not. 
	 */
	private void initComponent() {
		setTitle(SplashWindow.resources.getString("graph.configuration.title"));
		getContentPane().setLayout(new GridBagLayout());	
		
		gPanel = new GraphConfigurePanel();
		getContentPane().add(gPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));		
		
		getContentPane().add(makeButtonPanel(), new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
									 GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		
		// A null graph means the dialog edits the default preference instead of one panel. If
		// loading fails, it is only logged and the panel keeps its initial values.
		if(graph != null) 
			gPanel.setConfiguration(graph.getConfigure());
		else
		{
			try {
				gPanel.setConfiguration(PreferenceDialog.loadPreference());
			} catch (Exception e) {
		    	AeroqualMainFrame.logger.error(e.getMessage());
			}
		}
		
	}
	
	/**
	 * Make the buttons panel, include ok, save default and cancel button. 
	 * Set the same size for the ok and cancel buttons. 
	 * 
	 * @return panel - button panel 
	 */
	private JPanel makeButtonPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		int col = 0;
		
		JButton okButton = new JButton();
		okButton.setText(SplashWindow.resources.getString("button.ok"));
		okButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					okButtonPerformed();
				}
			}
		);
		
		panel.add(okButton, new GridBagConstraints(col++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
												 GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		
		// save default button
		JButton saveAsButton = new JButton(SplashWindow.resources.getString("main.frame.menu.setting.graph.save"));
		saveAsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveDefault();
			}

		});

		// only add the 'Save Default' button when this is for GraphicsPanel
		if(graph != null)
			panel.add(saveAsButton, new GridBagConstraints(col++, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		
		
		JButton cancelButton = new JButton();
		cancelButton.setText(SplashWindow.resources.getString("button.cancel"));
		cancelButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					// Cancel disposes without calling updateConfiguration, so edits are dropped.
					dispose();
				}
			}
		);
		
		panel.add(cancelButton, new GridBagConstraints(col++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));		
		
		// equalize the buttons
		Vector blist = new Vector(3);
		blist.addElement(okButton);
		blist.addElement(cancelButton);
		// Only OK and Cancel are equalized, so the Save Default button keeps its own width.
		ComponentHelper.equalizeComponentSizes(blist);
		
		return panel;
	}

	/**
	 * If ok button is performed, the related panel data will be saved 
	 * and the graph display will be change. Also the dialog will be disposed. 
	 */
	private void okButtonPerformed() {
		// The panel is updated first, so both branches below act on the edited values.
		gPanel.updateConfiguration();
		//update the parent panel
		if(graph != null) {
			graph.setConfigure(AeroqualMainFrame.Parameter);
		}
		else {
			// With no graph, the defaults are stored and the parent refreshes all graph panels.
			PreferenceDialog.storeConfig();	
			// inform the parent frame to update all the graphics panels with new 
			// parameters
			parent.updatePreferenceData();
		}
		dispose();
	}
	
	/**
	 * If save default button is performed, the current settings of this dialog will be 
	 * saved as default and also update the graphic panel. 
	 */
	private void saveDefault() {
		gPanel.updateConfiguration();
		// save the preference data
		PreferenceDialog.storeConfig();	
		// inform the parent frame to update all the graphics panels with new 
		// parameters
		parent.updatePreferenceData();
		// graph is never null here, because the Save Default button is only added when graph is
		// set. The dialog stays open afterwards.
		graph.setDefaultConfig(AeroqualMainFrame.Parameter);
	}

} // end of class GraphConfigureDialog
