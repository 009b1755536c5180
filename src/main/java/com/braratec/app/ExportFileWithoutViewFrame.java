/*
 * Lets the user set date and filter conditions and export the matching readings to a CSV or text
 * file without showing them in a table. The constructor builds the range panel and the button row,
 * then a save dialog with CSV and text filters. Pressing export runs doExport, which settles the
 * target file, asks before overwriting, disables the controls, shows a progress window and starts
 * a background thread with the path and the panel's search criteria. closeProgressWin disposes
 * that window and re-enables the controls, which stay disabled until it is called.
 */
package com.braratec.app;

import com.braratec.app.util.CSVFileFilter;
import com.braratec.app.util.TextFileFilter;
import com.braratec.util.SearchCategoryData;
import com.braratec.util.SearchedResultsData;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.filechooser.FileFilter;

public class ExportFileWithoutViewFrame extends DataViewInternalFrame {
	private JFileChooser chooser;

	// button panel components
	private JButton applyButton;
	private JButton cancelButton;
	private ExportRangePanel exportRangePanel;
	ProgressBarWindow exportProgress;
	// search data & result lists
	Vector timeList;
	SearchCategoryData searchData;

	/**
	 * Constructor
	 * 
	 * @param parent
	 */
	public ExportFileWithoutViewFrame(AeroqualMainFrame parent) {
		super(parent);
		// Setup errors are printed and logged rather than rethrown, so a failure here can leave a
		// partly built frame.
		try {
			initComponent();
			createFileChooser();
			show();
		} catch (Exception e) {
			e.printStackTrace();
			AeroqualMainFrame.logger.error(e);
		}
	}

	/**
	 * Initiate Component
	 */
	private void initComponent() {
		setTitle("Export File");
		ImageIcon icon = new ImageIcon(getClass().getResource(
				"/resources/table_16x16.png"));
		setFrameIcon(icon);
		// Closing from the title bar goes through performClose, and activating the frame marks it
		// selected.
		this.addInternalFrameListener(new InternalFrameAdapter() {
			public void internalFrameClosing(InternalFrameEvent e) {
				performClose();
			}

			public void internalFrameActivated(InternalFrameEvent e) {
				setFrameSelected(true);
			}
		});

		getContentPane().setLayout(new BorderLayout());

		// add export range panel
		exportRangePanel = new ExportRangePanel(this, true);
		getContentPane().add(exportRangePanel, "North");

		// add panel with two buttons - export and close
		getContentPane().add(buildButtonPanel(), "South");
		// Makes Enter anywhere in the frame start an export.
		getRootPane().setDefaultButton(applyButton);

		this.pack();

	}

	private JPanel buildButtonPanel() {
		final JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		applyButton = new JButton(SplashWindow.resources.getString("button.export"));
		applyButton
				.setToolTipText(SplashWindow.resources.getString("button.export.tooltip"));
		applyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doExport();
			}
		});

		cancelButton = new JButton(SplashWindow.resources.getString("button.close"));
		cancelButton.setToolTipText(SplashWindow.resources.getString("button.close.tooltip"));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The close button calls performClose and then disposes the frame, whereas the
				// title-bar path only calls performClose.
				performClose();
				dispose();
			}
		});

		// lay out button
		panel.add(applyButton, new GridBagConstraints(1, 0, 1, 1, 0, 0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5,
						5, 5, 5), 0, 0));
		panel.add(cancelButton, new GridBagConstraints(3, 0, 1, 1, 0, 0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5,
						5, 5, 5), 0, 0));

		return panel;
	}
	private void createFileChooser() {
		chooser = new JFileChooser();
		chooser
				.setDialogTitle(SplashWindow.resources.getString("history.table.frame.export.dialog.title"));
		CSVFileFilter filter = new CSVFileFilter();
		chooser.addChoosableFileFilter(filter);
		chooser.addChoosableFileFilter(new TextFileFilter());
		// The CSV filter is preselected, so unless the user switches filters the saved name gets
		// ".csv".
		chooser.setFileFilter(filter);		
	}

	private void doExport() {
		try {
			int value=chooser.showSaveDialog(this);
			if(value==JFileChooser.APPROVE_OPTION)
			{
				File file = chooser.getSelectedFile();
		        FileFilter filter = chooser.getFileFilter();
		        // The extension follows the selected filter, not the typed name. For example,
		        // "data.txt" saved under the CSV filter becomes "data.txt.csv", while under the
		        // chooser's accept-all filter the name is kept as typed.
		        if (filter instanceof CSVFileFilter) 
		        {
		            if( !file.getName().endsWith(".csv") )
		                file = new File(file.getParentFile(), file.getName() + ".csv");
		        }else if (filter instanceof TextFileFilter) 
		        {
		            if( !file.getName().endsWith(".txt") )
		                file = new File(file.getParentFile(), file.getName() + ".txt");
		        }
		        // This check runs after the extension is added, so it tests the file that will
		        // actually be written.
		        if( file.exists())
		        {
		        	String message = SplashWindow.resources
					.getString("WARNING FOR OVERWRITING EXISTING FILE");

			    	int op=JOptionPane.showConfirmDialog(this,message, SplashWindow.resources.getString("WARNING"), 
			    			JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
			    	// Only YES continues, and dismissing the dialog counts as no.
			    	if(op==JOptionPane.NO_OPTION||op==JOptionPane.CLOSED_OPTION)
			    		return;
		        }
				//create export file
		        String fileName = file.getPath();
		        // The target path is the chosen file with the extension added above, the file the
		        // overwrite check tested. For example, /home/exports/log gives /home/exports/log.csv.
		        String message="Exporting data to file, please wait...";
		        // Controls are turned off before the thread starts so a second export or a close
		        // cannot begin mid-export.
		        setFunctionEnabled(false);
		        this.exportProgress = new ProgressBarWindow(parent,message, true);
				ExportingDataThread thread = new ExportingDataThread(this,fileName,
						exportRangePanel.getSearchCategoryData());
		        thread.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
			AeroqualMainFrame.logger.error(e);
		}
	}

	public void closeProgressWin(){
		// The null check covers a call made before any export has created a progress window, and
		// the controls are re-enabled either way.
		if(this.exportProgress!=null)
			this.exportProgress.dispose();
		setFunctionEnabled(true);
	}

	private void setFunctionEnabled(boolean able) {
		applyButton.setEnabled(able);
		cancelButton.setEnabled(able);
		exportRangePanel.setFunctionEnabled(able);
	}

	/**
	 * This frame has no data view, so these view-update callbacks ignore what they receive.
	 */
	public void setViewData(SearchedResultsData data) {
	}

	public void clearData() {

	}

	public void fireTableStructureChanged(Vector nameList) {

	}

	public void fireDataChanged(Vector timeList,Vector list) {
	}

	/**
	 * Sets the internal frame selected
	 * 
	 * @param select
	 *            The new frameSelected value
	 */
	public void setFrameSelected(boolean select) {
		try {
			// setSelected may veto the change by throwing, and that failure is only printed.
			setSelected(select);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
