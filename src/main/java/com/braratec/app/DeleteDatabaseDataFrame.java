/*
 * Builds an internal frame for deleting stored readings, either those in the range chosen on an
 * ExportRangePanel or, through deleteAll, every record in the database. A range delete asks for
 * confirmation and then calls removeReadings on the calling thread. A full clear asks for
 * confirmation, opens a ProgressBarWindow and starts a DeleteAllDataThread, which calls
 * closeProgressWin when it finishes or fails. Closing through the title bar or the Close button
 * runs performClose. The table-data callbacks inherited from DataViewInternalFrame are left empty.
 */
package com.braratec.app;

import com.braratec.util.SearchCategoryData;
import com.braratec.util.SearchedResultsData;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

@SuppressWarnings("serial")
public class DeleteDatabaseDataFrame extends DataViewInternalFrame {

	private JButton deleteAllButton;
	private JButton deleteButton;
	private JButton cancelButton;
	private ExportRangePanel exportRangePanel;

	/**
	 * Set only by deleteAll and disposed in closeProgressWin, so it stays null until a clear has
	 * started.
	 */
	ProgressBarWindow clearProgress;

	Vector timeList;
	SearchCategoryData searchData;

	/**
	 * If building fails, the exception is only logged, and show may not have been reached, so the
	 * frame can stay hidden.
	 */
	public DeleteDatabaseDataFrame(AeroqualMainFrame parent) {
		super(parent);
		try {
			initComponent();
			show();
		} catch (Exception e) {
			e.printStackTrace();
			AeroqualMainFrame.logger.error(e);
		}

	}

	private void initComponent() {
		setTitle("Delete Data");
		ImageIcon icon = new ImageIcon(getClass().getResource("/resources/table_16x16.png"));
		setFrameIcon(icon);
		addInternalFrameListener(new InternalFrameAdapter() {

			@Override
			public void internalFrameClosing(InternalFrameEvent e) {
				performClose();
			}

			@Override
			public void internalFrameActivated(InternalFrameEvent e) {
				setFrameSelected(true);

			}
		});

		getContentPane().setLayout(new BorderLayout());

		// The panel supplies the from and to times and the search data that doDelete reads.
		exportRangePanel = new ExportRangePanel(this, true);

		getContentPane().add(exportRangePanel, BorderLayout.NORTH);
		getContentPane().add(buildButtonPanel(), BorderLayout.SOUTH);
		// With Close as the default button, pressing Enter closes the frame rather than deleting
		// anything.
		getRootPane().setDefaultButton(cancelButton);

		pack();

	}

	private JPanel buildButtonPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		// created but not placed on the panel
		deleteAllButton = new JButton("Clear Database");
		deleteAllButton.setToolTipText("This will delete all data in the database");
		deleteAllButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				deleteAll();
			}
		});

		deleteButton = new JButton(SplashWindow.resources.getString("button.delete"));
		deleteButton.setToolTipText(SplashWindow.resources.getString("button.delete.tooltip"));
		deleteButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The Delete button hands off to the panel rather than calling doDelete on this
				// frame directly.
				exportRangePanel.doDelete();
			}
		});

		cancelButton = new JButton(SplashWindow.resources.getString("button.close"));
		cancelButton.setToolTipText(SplashWindow.resources.getString("button.close.tooltip"));
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				performClose();
				// performClose runs before dispose; closing from the title bar reaches
				// performClose through internalFrameClosing instead.
				dispose();
			}
		});

		panel.add(deleteButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(cancelButton, new GridBagConstraints(3, 0, 1, 1, 0.0, 0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		return panel;
	}

	private void deleteAll() {
		String message = "Are you sure you want clear the database, remove all data?";
		String title = SplashWindow.resources.getString("history.table.frame.delete.option.title");

		int option = JOptionPane.showConfirmDialog(this, message, title, JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE);
		// Only a Yes answer continues; No or dismissing the dialog returns with nothing removed.
		if (option == JOptionPane.NO_OPTION || option == JOptionPane.CLOSED_OPTION)
			return;

		message = "Clearing database, please wait...";
		// The window is created before the thread starts so that closeProgressWin, called by the
		// thread, finds it to dispose.
		clearProgress = new ProgressBarWindow(parent, message, true);
		new DeleteAllDataThread(this).start();

	}

	/**
	 * The confirmation text shows the panel's current from and to values, the same range the
	 * delete then uses through getSearchCategoryData.
	 */
	public void doDelete() {
		String message = SplashWindow.resources.getString("history.table.frame.delete.option.message") + "\n" + "From: "
				+ exportRangePanel.getFromDateTime() + "\n" + SplashWindow.resources.getString("history.frame.view.range.to")
				+ " " + exportRangePanel.getToDateTime();
		message = message + "\n";
		String title = SplashWindow.resources.getString("history.table.frame.delete.option.title");

		int option = JOptionPane.showConfirmDialog(this, message, title, JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE);
		if (option == JOptionPane.NO_OPTION || option == JOptionPane.CLOSED_OPTION)
			return;
		try {
			// Runs on the caller's thread, which is the event thread when Delete is pressed, so
			// the UI waits. A failure is logged and shown.
			AeroqualMainFrame.dbServerManager.removeReadings(exportRangePanel.getSearchCategoryData());
		} catch (Exception e) {
			AeroqualMainFrame.logger.error(e);
			JOptionPane.showMessageDialog(this, SplashWindow.resources.getString("EXCEPTION OCCURS") + e.getMessage());

		} 

	}

	@Override
	public void closeProgressWin()
	{
		// Null when no clear was started, so this only re-enables the controls.
		if(clearProgress != null)
			clearProgress.dispose();
		setFunctionEnabled(true);
	}

	/**
	 * Switches the Delete and Close buttons and the range panel's controls together; the Clear
	 * Database button is not included.
	 */
	private void setFunctionEnabled(boolean able)
	{
		deleteButton.setEnabled(able);
		cancelButton.setEnabled(able);
		exportRangePanel.setFunctionEnabled(able);
	}

	/**
	 * Left empty because this frame shows no table of readings.
	 */
	@Override
	public void fireTableStructureChanged(Vector nameList) {

	}

	@Override
	public void fireDataChanged(Vector timeList, Vector list) {

	}

	@Override
	public void clearData() {

	}

	@Override
	public void setViewData(SearchedResultsData data) {

	}

	/**
	 * Called when the frame is activated; a failure from setSelected, such as a vetoed selection,
	 * is printed and otherwise ignored.
	 */
	public void setFrameSelected(boolean select) {
		try {
			setSelected(select);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
