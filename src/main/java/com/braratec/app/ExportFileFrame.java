/*
 * Shows logged readings in a read-only table and writes that table to a tab-separated text file.
 * The constructor builds the range panel, the table and the buttons, then the file chooser that
 * Export later uses. Data arrives through fireTableStructureChanged, which sets the sensor
 * columns, and fireDataChanged, which fills the rows. Export asks for a target, adds the extension
 * of the chosen filter, confirms any overwrite and then copies the column names and every cell to
 * the file. The Excel and text filters differ only in the extension: both write the same
 * tab-separated text with CRLF line ends.
 */
package com.braratec.app;

import com.braratec.app.util.ExcelFileFilter;
import com.braratec.app.util.TextFileFilter;
import com.braratec.util.SearchCategoryData;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.JTableHeader;

public class ExportFileFrame extends DataViewInternalFrame {

	/**
	 * Built once in createFileChooser and reused for every export, so the chooser keeps its last
	 * directory and filter between exports.
	 */
	private JFileChooser chooser;

	private JTable dataTable;

	private LoggedDataTableModel model;
	private SearchCategoryData searchData;
	private JButton applyButton;
	
	public ExportFileFrame(AeroqualMainFrame parent) {
		super(parent);		
		try {
			initComponent();

			// doExport calls the chooser without a null check, so the chooser must exist before
			// the Export button can be pressed.
			createFileChooser();

			this.show();
			// Runs only when building and showing succeed, because an exception above skips
			// straight to the catch.
			parent.closeExportProgress();
		} catch (Exception e) {
			e.printStackTrace();
			AeroqualMainFrame.logger.error(e);
		}		
	}

	private void initComponent() {
		this.setTitle(SplashWindow.resources.getString("history.table.frame.title"));
		ImageIcon icon = new ImageIcon(this.getClass().getResource(
				"/resources/table_16x16.png"));
		this.setFrameIcon(icon);
		this.addInternalFrameListener(new InternalFrameAdapter() {
			public void internalFrameClosing(InternalFrameEvent e) {					
				performClose();
			}

			public void internalFrameActivated(InternalFrameEvent e) {
				setFrameSelected(true);
			}
		});

		this.getContentPane().setLayout(new BorderLayout());

		viewPanel = new ViewRangePanel(this, true);
		
		this.getContentPane().add(viewPanel, BorderLayout.NORTH);
		this.getContentPane().add(buildTablePanel(), BorderLayout.CENTER);
		this.getContentPane().add(buildButtonPanel(), BorderLayout.SOUTH);
		// applyButton is created inside buildButtonPanel, so the default button can only be set
		// after that call; pressing Enter in the frame then starts an export.
		getRootPane().setDefaultButton(applyButton);
		this.pack();
	}
	
	private JPanel buildButtonPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		applyButton = new JButton(SplashWindow.resources.getString("button.export"));
		applyButton.setToolTipText(SplashWindow.resources.getString("button.export.tooltip"));
		applyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doExport();
			}
		});
		
		JButton deleteButton = new JButton(SplashWindow.resources.getString("button.delete"));
		deleteButton.setToolTipText(SplashWindow.resources.getString("button.delete.tooltip"));
		deleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewPanel.doDelete();
			}
		});
		
		JButton cancelButton = new JButton(SplashWindow.resources.getString("button.close"));
		cancelButton.setToolTipText(SplashWindow.resources.getString("button.close.tooltip"));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// performClose runs before dispose removes the frame; closing from the title bar
				// runs performClose through the frame listener instead.
				performClose();			
				dispose();
			}
		});		
		
		panel.add(applyButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(
						5, 5, 5, 5), 0, 0));
		panel.add(deleteButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(
						5, 5, 5, 5), 0, 0));
		panel.add(cancelButton, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(
						5, 5, 5, 5), 0, 0));
		return panel;
	}
	private JPanel buildTablePanel() {
		JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(SplashWindow.resources.getString("main.frame.menu.view.log")));
		panel.setLayout(new BorderLayout());
		dataTable = new JTable();
				
		Vector dataList = new Vector();
		Vector sensorList = new Vector();		
		// The model starts with empty lists, so the table shows only the four fixed columns and no
		// rows until fireTableStructureChanged and fireDataChanged supply data.
		model = new LoggedDataTableModel(dataList, parent, sensorList);

		dataTable.setModel(model);
		
		panel.add(new JScrollPane(dataTable), BorderLayout.CENTER);
		
		JTableHeader header = dataTable.getTableHeader();
		header.setUpdateTableInRealTime(true);
		return panel;
	}
	
	private void createFileChooser() {
		chooser = new JFileChooser();
		chooser.setDialogTitle(SplashWindow.resources.getString("history.table.frame.export.dialog.title"));
		ExcelFileFilter filter = new ExcelFileFilter();
		chooser.addChoosableFileFilter(filter);
		chooser.addChoosableFileFilter(new TextFileFilter());	
		chooser.setFileFilter(filter);
	}
	
	private void doExport() {
		try {
			int value = chooser.showSaveDialog(this);
			if (value == JFileChooser.APPROVE_OPTION) {
				File file = chooser.getSelectedFile();
				FileFilter filter = chooser.getFileFilter();

				// keep the chosen directory so the overwrite check looks at the real target
				if (filter instanceof ExcelFileFilter) {
					// endsWith is case-sensitive: with the Excel filter, "data" becomes
					// "data.xls", "data.xls" stays the same and "DATA.XLS" becomes "DATA.XLS.xls".
					// Any other filter, such as the chooser's accept-all filter, leaves the name
					// unchanged.
					if (!file.getName().endsWith(".xls") )
					file = new File(file.getParentFile(), file.getName() + ".xls");
				} else if (filter instanceof TextFileFilter) {
					if (!file.getName().endsWith(".txt") )
					file = new File(file.getParentFile(), file.getName()+ ".txt");
				}
				
				if (file.exists()) {
	                   String message = SplashWindow.resources.getString("WARNING FOR OVERWRITING EXISTING FILE");
	                   int op = JOptionPane.showConfirmDialog(this, message, SplashWindow.resources.getString("WARNING"),
                       JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

	                   // Only an explicit Yes goes on to write; choosing No or closing the dialog
	                   // leaves the existing file untouched.
	                   if (op == JOptionPane.NO_OPTION ||  op == JOptionPane.CLOSED_OPTION)
	                       return;
	            }
				
				// The written path is the chosen file with the appended extension, as the overwrite
				// check tested it.
				String fileName = file.getPath();
				exportFile(fileName);
			}
		} catch (Exception e) {
			// Failures here are only logged and the user sees no message, unlike write errors in
			// exportFile, which show a dialog.
			AeroqualMainFrame.logger.error(e);
		}		
	} 
	 private void exportFile(String file) {
		 BufferedWriter out = null;
		 try {
			 out = new BufferedWriter(new FileWriter(file));
			 String header = "";
			 // Every column name is followed by a tab, including the last one, so columns A and B
			 // give the header A, tab, B, tab, then CRLF.
			 for (int i = 0; i < dataTable.getColumnCount(); i++) {
				 header += dataTable.getColumnName(i) + "\t";
			 }
			 header += "\r\n";
			 out.write(header);
			 out.flush();
			 for (int i = 0; i < dataTable.getRowCount(); i++) {
				 String line = "";
				 for (int j = 0; j < dataTable.getColumnCount(); j++) {
					 // Cells come from the table in its column order, so they match the header line.
					 line += (dataTable.getValueAt(i, j)) + "\t";
				 }
				 line += "\r\n";
				 out.write(line);
				 // Each line is flushed as soon as it is written, so a failure partway through
				 // leaves the earlier lines in the file.
				 out.flush();
			 }
			 out.close();
		 } catch (IOException e) {
			 // The error message is shown and logged, and the finally block still closes the
			 // writer.
			 JOptionPane.showMessageDialog(parent, SplashWindow.resources.getString("EXCEPTION OCCURS")+e
					 .getMessage(), "Warning", JOptionPane.WARNING_MESSAGE);
			 AeroqualMainFrame.logger.error(e);
			 return;
		 } finally {
			 // The writer is closed on the error paths too; closing it again after success does
			 // nothing.
			 try {
				 if (out != null)
					 out.close();
			 } catch (IOException e) {
			 }
		 }
	 }
	public void setSearchData(SearchCategoryData data) {
		searchData = data;
	}

	public void clearData() {
		// With empty lists the model reports zero rows, so the table empties while its columns
		// stay as they were.
		fireDataChanged(new Vector(), new Vector());
	}

	public void fireTableStructureChanged(Vector nameList) {
		try {
			// setSensorList rebuilds the column names and resets the model's search offset, and
			// the structure event makes the table rebuild its columns; column 4+n reads reading
			// list n, so this must match the data passed to fireDataChanged.
			model.setSensorList(nameList);
			model.fireTableStructureChanged();
			dataTable.validate();
			dataTable.repaint();
		} catch (Exception e) {
			e.printStackTrace();
			AeroqualMainFrame.logger.error(e);
		}
		
	}
	public void fireDataChanged(Vector timeList, Vector list) {
		try {
			// timeList gives one row per entry, and list must hold one reading list per sensor, in
			// the same order as the sensor list.
			model.setRowDataList(timeList, list);		
			model.fireTableDataChanged();
			dataTable.validate();
			dataTable.repaint();
		} catch (Exception e) {
			e.printStackTrace();
			AeroqualMainFrame.logger.error(e);
		}		
	}
 	
	/**
	 * setSelected can be vetoed; the exception is printed and the frame keeps its current
	 * selection state.
	 */
	public void setFrameSelected(boolean select) {
		try {
			this.setSelected(select);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
}
