/*
 * Internal frame that lists daily summary rows in a sortable table, with a range panel above and
 * Export and Close buttons below. The constructor builds and shows the UI, then opens a
 * ProgressWindow and starts DailyViewCreator. The creator rebuilds the daily data and calls
 * closeDailyProgress. The table gets rows from refreshTable while the UI is built, and later from
 * fireDataChanged, which replaces the model's Vector. Closing through the title bar deletes all
 * daily data. Export writes the rows as tab-separated lines with CRLF endings.
 */
package com.braratec.app;

import com.braratec.app.util.ExcelFileFilter;
import com.braratec.app.util.TableSorter;
import com.braratec.app.util.TextFileFilter;
import com.braratec.util.SensorHeadProperty;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

public class DailyViewFrame extends DataViewInternalFrame
{
  private JFileChooser chooser;
  private Vector dataList;
  private AeroqualDailyTableModel model;
  private JButton applyButton;
  private JTable dailyTable;
  private TableColumn[] tableColumn;
  private SimpleDateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy");
  private NumberFormat numberFormat = NumberFormat.getInstance();
  /**
   * Sets the viewport height in rows: 15 times the table's row height, for example 15 x 16 = 240
   * pixels at a 16-pixel row height.
   */
  private int visibleRowCount = 15;
  /**
   * Overwritten in the constructor with the sensor head name, which is then used for the model and
   * the head-property lookup.
   */
  private String sensorName = "OZONE";
  private ProgressWindow dailyCreateProgress;

  public DailyViewFrame(AeroqualMainFrame parent)
  {
    super(parent);
    this.parent = parent;
    sensorName = AeroqualMainFrame.SensorHead.getHeadName();
    // A starting format taken from the head's first sensor; buildTablePane replaces it if the
    // database finds the head.
    numberFormat = AeroqualMainFrame.SensorHead.getSensor(0).getFormater();
    try
    {
      initComponent();
    }
    catch(Exception e)
    {
      AeroqualMainFrame.logger.error(e);
    }
    // Called after initComponent, so the frame is already shown when the progress window opens; it
    // also runs if initComponent threw.
    doCreateDailyView();
  }

  private void initComponent() throws Exception
  {
    setTitle(SplashWindow.resources.getString("daily.frame.title"));

    ImageIcon icon = new ImageIcon(getClass().getResource("/resources/data_set_16x16.gif"));
    setFrameIcon(icon);

    createFileChooser();

    addInternalFrameListener(new InternalFrameAdapter()
        {
          public void internalFrameClosing(InternalFrameEvent e)
          {
            performClose();

	          // Only the title-bar close path reaches this listener; dispose() fires a closed
	          // event, not a closing one, so the Close button does not delete daily data.
	          try
	          {
	            AeroqualMainFrame.dbServerManager.removeAllDailyData();
	          }
	          catch(Exception ex)
	          {
	            ex.printStackTrace();
	            AeroqualMainFrame.logger.error(ex);
	          }
          }

          public void internalFrameActivated(InternalFrameEvent e)
          {
            setFrameSelected(true);
          }
        });


    getContentPane().setLayout(new BorderLayout());

    // The viewPanel field comes from DataViewInternalFrame; closeProgressWin in the base class
    // forwards to it.
    viewPanel = new DailyViewRangePanel(this, true, false); 

    getContentPane().add(viewPanel, BorderLayout.NORTH);
    getContentPane().add(buildTablePane(), BorderLayout.CENTER);
    getContentPane().add(buildButtonPanel(), BorderLayout.SOUTH);
    // Pressing Enter starts an export.
    getRootPane().setDefaultButton(applyButton);

    setSize(600, 650); 
    show();
  }

  private JPanel buildTablePane() throws Exception
  {
		JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout());
    panel.setBorder(new TitledBorder(SplashWindow.resources.getString("DAILY DATA")));

    dailyTable = new JTable();
    dataList = new Vector();
    // Columns are added by hand below, so automatic creation is turned off; otherwise setModel
    // would build a second default set of columns.
    dailyTable.setAutoCreateColumnsFromModel(false);
 
    model = new AeroqualDailyTableModel(dataList, sensorName);

    // The table sees rows through the sorter, while the model keeps its own order; exportFile
    // reads the model directly.
    TableSorter sorter = new TableSorter(model);
    sorter.addMouseListenerToHeaderInTable(dailyTable);
    dailyTable.setModel(sorter);

    panel.add(new JScrollPane(dailyTable), BorderLayout.CENTER);

    dailyTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
 
    tableColumn = new TableColumn[model.getColumnCount()];
    for (int k = 0; k < model.getColumnCount(); k++)
    {
    	DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
      int width = 90;

      // Widths: index column 50, date 120, all others 90. The sensor-label column is left-aligned
      // and every other column right-aligned.
      if (k == 0)
        width = 50;
      else if (k == 1)
        width = 120;

			if (k == 4)
				renderer.setHorizontalAlignment(SwingConstants.LEFT);
			else
				renderer.setHorizontalAlignment(SwingConstants.RIGHT);

      // k is the model column index, so each view column maps to the model column at the same
      // position until the user drags columns.
      tableColumn[k] = new TableColumn(k, width, renderer, null);
      dailyTable.addColumn(tableColumn[k]);
    }

    dailyTable.setPreferredScrollableViewportSize(new Dimension(dailyTable.getWidth(), dailyTable.getRowHeight() * visibleRowCount));

    JTableHeader tableHeader = dailyTable.getTableHeader();
    tableHeader.setUpdateTableInRealTime(false);
    try 
    {
      // The head is looked up by the head name; when found, its first sensor's format becomes the
      // model's fallback format for rows whose own sensor lookup fails.
      SensorHeadProperty head = AeroqualMainFrame.dbServerManager.findSensorHeadProperties(sensorName);

      if (head != null)
      {
        numberFormat = head.getSensor(0).getFormater();
        model.setNumberFormat(numberFormat);
      }
    } catch(Exception e)
    {
    	e.printStackTrace();
    	AeroqualMainFrame.logger.error(e);
    }
    // Runs while the UI is built, before doCreateDailyView starts the rebuild thread, so it shows
    // whatever daily data is stored at that moment.
    refreshTable();
    return panel;
  }

  private void doCreateDailyView()
  {
    String message = SplashWindow.resources.getString("main.frame.create.dailyinfo.message");
    dailyCreateProgress = new ProgressWindow(parent, message);
    new DailyViewCreator(this).start();
  }
  
  public void closeDailyProgress()
  {
    // dailyCreateProgress is assigned before the creator thread starts, so it is set when the
    // thread calls this.
    dailyCreateProgress.dispose();
  }
  
  private void createFileChooser()
  {
    chooser = new JFileChooser();
    chooser.setDialogTitle(SplashWindow.resources.getString("history.table.frame.export.dialog.title"));
    // The Excel filter is the default choice; either filter only decides the file extension, and
    // the content is tab-separated text in both cases.
    ExcelFileFilter exelFilter = new ExcelFileFilter(); 
    chooser.addChoosableFileFilter(exelFilter); 
    chooser.addChoosableFileFilter(new TextFileFilter());
    chooser.setFileFilter(exelFilter);
  }

  private JPanel buildButtonPanel()
  {
		JPanel panel = new JPanel();
    panel.setLayout(new GridBagLayout());
  
    applyButton = new JButton(SplashWindow.resources.getString("button.export"));
    applyButton.setToolTipText(SplashWindow.resources.getString("button.export.tooltip"));
    applyButton.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            doExport();
          }
        });

    JButton cancelButton = new JButton(SplashWindow.resources.getString("button.close"));
    cancelButton.setToolTipText(SplashWindow.resources.getString("button.close.tooltip"));
    cancelButton.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            // dispose() does not fire the closing listener, so only the menu removal done here
            // takes effect, not the daily-data deletion.
            performClose();
            dispose();
          }
        });

    panel.add(applyButton, new GridBagConstraints(1,0,1,1,0.0,0.0,GridBagConstraints.CENTER, 
              GridBagConstraints.NONE, new Insets(10,5,5,5), 0, 0));
    panel.add(cancelButton, new GridBagConstraints(3,0,1,1,0.0,0.0,GridBagConstraints.CENTER, 
              GridBagConstraints.NONE, new Insets(10,5,5,5), 0, 0));

    return panel;
  }

  private void refreshTable() 
  {
    try 
    {
      // Both dates are the current time, so the query covers one second. Example: at time T it
      // asks for rows from T to T+1000 milliseconds.
      Date d1 = Calendar.getInstance().getTime();
      Date d2 = Calendar.getInstance().getTime();
      long from = d1.getTime();
      long to = d2.getTime();
      // The field now points to the Vector returned by the query, and the model is given the same
      // reference.
      dataList = AeroqualMainFrame.dbServerManager.findDailyDataByDate(from, to + 1000);
      model.setRenderData(dataList);
      model.fireTableDataChanged();
    } catch(Exception e)
    {
      AeroqualMainFrame.logger.error(e);
    }
  }

  private void doExport()
  {
    try
    {
      int value = chooser.showSaveDialog(this);

      if (value == JFileChooser.APPROVE_OPTION)
      {
        File file = chooser.getSelectedFile();
        FileFilter filter = chooser.getFileFilter();
        // keep the chosen directory so the overwrite check looks at the real target
        if (filter instanceof ExcelFileFilter && !file.getName().endsWith(".xls"))
          file = new File(file.getParent(), file.getName() + ".xls");
        else if (filter instanceof TextFileFilter && !file.getName().endsWith(".txt"))
          file = new File(file.getParent(), file.getName() + ".txt");

        if (file.exists())
        {
          String message = SplashWindow.resources.getString("WARNING FOR OVERWRITING EXISTING FILE");
          int op = JOptionPane.showConfirmDialog(this, message, SplashWindow.resources.getString("WARNING"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
          // Only a Yes answer goes on to overwrite the file.
          if (op == JOptionPane.NO_OPTION || op == JOptionPane.CLOSED_OPTION)
          {
            return; 
          }
        }

          // The written path is the chosen file, as the overwrite check tested it.
          String fileName = file.getPath();
        exportFile(fileName);
      }
    } catch(Exception e)
    {
      AeroqualMainFrame.logger.error(e);
    }
  }

  private void exportFile(String file)
  {
    BufferedWriter out = null;
    try
    {
      out = new BufferedWriter(new FileWriter(file));

      String header = ""; 

      // Header names follow the table's current column order, so the header matches the order of
      // the cells written below.
      for (int i=0; i< dailyTable.getColumnCount(); i++)
      {
        header = header + dailyTable.getColumnName(i) + "\t" ;
      }
      header = header + "\r\n"; 
      out.write(header);
      out.flush();

      // The sorter has as many rows as the model, so this loop covers every model row once.
      for (int i=0; i< dailyTable.getRowCount(); i++)
      {
        String line = "";
        for (int j=0; j< dailyTable.getColumnCount(); j++)
        {
          // Cells are read from the unsorted model, so the file keeps model row order whatever sort
          // the header shows. Columns follow the table's order, as the header line does.
          line = line + model.getValueAt(i, dailyTable.convertColumnIndexToModel(j)) + "\t" ;
        }
        line = line + "\r\n"; 
        out.write(line);
        out.flush();
      } 

      out.close();
    }catch(IOException e)
    {
			// Only IOException is reported to the user; any other exception propagates to
			// doExport, which only logs it.
			JOptionPane.showMessageDialog(parent, SplashWindow.resources.getString("EXCEPTION OCCURS") + e.getMessage(), "Warning", JOptionPane.WARNING_MESSAGE);
      AeroqualMainFrame.logger.error(e);
    }
    finally
    {
      // The writer is closed on the error paths too; closing it again after success does nothing.
      try
      {
        if (out != null)
          out.close();
      }
      catch(IOException e)
      {
      }
    }
  }

  public void setFrameSelected(boolean select)
  {
    try
    {
      setSelected(select);
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * The column set is fixed, so a structure change needs no work here.
   */
  public void fireTableStructureChanged(Vector nameList)
  {
  }

  /**
   * Only list is used: it replaces the model's rows, and the table repaints from the change event.
   */
  public void fireDataChanged(Vector timeList, Vector list)
  {
    model.setRenderData(list);
    model.fireTableDataChanged();
  }
}
