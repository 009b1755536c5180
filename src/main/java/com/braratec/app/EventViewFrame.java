package com.braratec.app;

import com.braratec.app.util.ExcelFileFilter;
import com.braratec.app.util.TablePrintThread;
import com.braratec.app.util.TableSorter;
import com.braratec.app.util.TextFileFilter;
import com.braratec.db.RMILocalServer;
import com.braratec.util.EventData;
import com.braratec.util.SensorHeadProperty;
import com.galtanex.scrollabledesktop.BaseInternalFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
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
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JMenuItem;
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

/**
 *
 * This is the EventViewFrame class, which it is to show the event data table
 * for event data log.
 *
 */
public class EventViewFrame extends BaseInternalFrame implements Printable {
    /**
     * This field is the time (start) control field. The start date is one day
     * before the latest event date, or one day before now when there is none.
     */
    private JFormattedTextField fromDateField;

    /**
     * This field is the time (end) control field. The end date is the day after the start date.
     */
    private JFormattedTextField toDateField;

    /**
     * This field is the date formater to parse date data.
     */
    private SimpleDateFormat dateFormater;

    /**
     * This field is the file chooser for export data
     */
    private JFileChooser chooser;

    /**
     * This field is the JTalbe to show the data list.
     */
    private JTable dataTable;

    /**
     * This field is the data list for showing in the JTable.
     */
    private Vector dataList;

    /**
     * This filed is the table model to show the data list
     */
    private EventTableModel model;

    /**
     * This field is the sensor name list for form data query.
     */
    private JComboBox sensorBox;

    /**
     * This field is the local server used to query and delete event data.
     */
    private RMILocalServer localServer = AeroqualMainFrame.dbServerManager;

    /**
     * This field is a menu item.
     */
    private JMenuItem menuItem;

    /**
     * This is the button for show on the apply or export button.
     */
    private JButton applyButton;

    /**
     * This field is the parent frame of this frame.
     */
    private AeroqualMainFrame parent;

    /**
     * This field is the ozone unit name.
     */
    private String ozoneUnitName = "ppm";

    /**
     * This field is a simple date format for exporting data.
     */
    private SimpleDateFormat dateF = new SimpleDateFormat("dd MMM yyyy");

    /**
     * This field is a simple time format for exporting data.
     */
    private SimpleDateFormat timeF = new SimpleDateFormat("HH:mm");

    /**
     * This is the table name for print table
     */
    private String tableName = " Logged Event for ";

    /**
     * This is the sub-title input by user
     */
    private String subTitle = "";

    /**
     * This field is the sensor name
     */
    private String sensorName = "OZONE";

    /**
     * This field is a simple date format for printing the table.
     */
    private SimpleDateFormat df = new SimpleDateFormat("dd MMM yy HH:mm");

    /**
     * This field is a simple time format with seconds.
     */
    private SimpleDateFormat tf = new SimpleDateFormat("HH:mm:ss");

    /**
     * This field is the number format
     */
    private NumberFormat numberFormat = NumberFormat.getInstance();

    /**
     * This field is the printed row height in pixels.
     */
    private int gap = 15;


    /**
     * This is the constructor of the EventViewFrame class.
     */
    public EventViewFrame(AeroqualMainFrame parent, String unitName) {
        super("", true, true, true, true);
        this.parent = parent;
        this.ozoneUnitName = unitName;
        // These defaults come from the sensor head. The sensor box may replace sensorName and
        // tableName while the frame is built.
        sensorName = AeroqualMainFrame.SensorHead.getHeadName();
        numberFormat = AeroqualMainFrame.SensorHead.getSensor(0).getFormater();
        // The print title is the sensor name followed by the fixed label. doPrint then adds the
        // user's subtitle.
        tableName = sensorName + tableName;
        run();
    }

    /**
     * This method builds and shows the interface.
     */
    public void run() {
        try {
            // The components are built before the file chooser and before sizing. setSelected can
            // throw, and any failure here is only logged.
            initComponent();
            createFileChooser();
            setSize(660, 470);
            show();
            setSelected(true);
        } catch (Exception e) {
            AeroqualMainFrame.logger.error(e);
        }
    }

    /**
     * This method inits all GUI components.
     */
    private void initComponent() {
        dateFormater = new SimpleDateFormat("dd MMM yy");
        setTitle(SplashWindow.resources.getString("event.frame.title"));
        ImageIcon icon = new ImageIcon(getClass().getResource("/resources/event_16x16.gif"));
        setFrameIcon(icon);
        addInternalFrameListener(new InternalFrameAdapter() {
            public void internalFrameClosing(InternalFrameEvent e) {
                // Closing by the frame's own control also removes the window-menu entry.
                performClose();
            }

            public void internalFrameActivated(InternalFrameEvent e) {
                // Activating the frame also marks it selected.
                setFrameSelected(true);
            }
        });

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(buildTopPanel(), BorderLayout.NORTH);
        // buildTablePanel calls fetchData, which reads both date fields. The top panel must
        // therefore be built first.
        getContentPane().add(buildTablePanel(), BorderLayout.CENTER);
        getContentPane().add(buildButtonPanel(), BorderLayout.SOUTH);
        getRootPane().setDefaultButton(applyButton);

        pack();
    }

    /**
     * This method builds the top panel for user to choose time range.
     */
    private JPanel buildTopPanel() {
        // top panel to contain "from" and "to" panel
        JPanel panel = new JPanel();
        panel.setBorder(new TitledBorder(SplashWindow.resources.getString("history.frame.view.range.title")));
        panel.setLayout(new GridBagLayout());
        panel.add(buildSensorPanel(), new GridBagConstraints(2, 0, 1, 1, 1.0d, 1.0d
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        // The "to" field is built from the "from" field's value, so buildFromPanel must run before
        // buildToPanel.
        panel.add(buildFromPanel(), new GridBagConstraints(0, 0, 1, 1, 1.0d, 1.0d
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(buildToPanel(), new GridBagConstraints(1, 0, 1, 1, 1.0d, 1.0d
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        applyButton = new JButton("Apply");
        applyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fetchData();
            }
        });
        panel.add(applyButton, new GridBagConstraints(3, 0, 1, 1, 0d, 0d
                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        return panel;
    }

    /**
     * This method builds the panel for start time.
     */
    private JPanel buildFromPanel() {
        // from panel
        JPanel panel = new JPanel();
        panel.setBorder(new TitledBorder(SplashWindow.resources.getString("history.frame.view.range.from")));
        panel.setLayout(new GridBagLayout());
        fromDateField = new JFormattedTextField(dateFormater);
        fromDateField.setToolTipText(SplashWindow.resources.getString("history.frame.date.tooltip"));
        fromDateField.setColumns(10);
        long maxTime = 0;
        try {
            // If no latest date can be read, maxTime stays 0 and the default range falls back to
            // the current time.
            maxTime = localServer.findLatestEventDate(sensorName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Date date = Calendar.getInstance().getTime();
        if (maxTime == 0) {
            Calendar calend = Calendar.getInstance();
            // Minutes and seconds are cleared but the hour is kept. Only the day matters, because
            // getDateRange cuts the value to midnight before querying.
            calend.set(Calendar.MINUTE, 0);
            calend.set(Calendar.SECOND, 0);
            date = calend.getTime();
            // The start is moved back a fixed 86,400,000 ms, which is one day.
            date.setTime(date.getTime() - 24 * 3600000);
        } else {
            date = new Date(maxTime - 24 * 3600000);
        }
        fromDateField.setValue(date);
        panel.add(fromDateField, new GridBagConstraints(0, 0, 1, 1, 1.0d, 1.0d
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        return panel;
    }

    /**
     * This method builds the panel for end time, wich is the next day of the start date.
     */
    private JPanel buildToPanel() {
        // to panel
        JPanel panel = new JPanel();
        panel.setBorder(new TitledBorder(SplashWindow.resources.getString("history.frame.view.range.to")));
        panel.setLayout(new GridBagLayout());
        Date date = (Date) fromDateField.getValue();
        // The end date is one fixed day after the start date.
        date = new Date(date.getTime() + 24 * 3600000);
        toDateField = new JFormattedTextField(dateFormater);
        toDateField.setToolTipText(SplashWindow.resources.getString("history.frame.date.tooltip"));
        toDateField.setValue(date);
        toDateField.setColumns(10);
        panel.add(toDateField, new GridBagConstraints(0, 0, 1, 1, 1.0d, 1.0d
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        return panel;
    }

    /**
     * This method builds the panel for sensor names.
     */
    private JPanel buildSensorPanel() {
        JPanel panel = new JPanel();
        panel.setBorder(new TitledBorder("Sensor List"));
        panel.setLayout(new GridBagLayout());
        sensorBox = new JComboBox();
        sensorBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Adding the first item selects it, and that fires this listener while the frame
                // is still being built. At that point model is null, so sensorSelected only
                // updates sensorName and tableName and fetches nothing.
                sensorSelected();
            }
        });
        try {
            Vector list = localServer.findSensorList();
            for (int i = 0; i < list.size(); i++) {
                sensorBox.addItem(list.elementAt(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        panel.add(sensorBox, new GridBagConstraints(0, 0, 1, 1, 1.0d, 0d
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        return panel;
    }

    /**
     * This is called by the action listener of the sensor box.
     */
    private void sensorSelected() {
        sensorName = sensorBox.getSelectedItem().toString();
        tableName = sensorName + " Logged Data for ";
        if (model != null) {
            try {
                // A new sensor can have a different number format and convert factor. Both are
                // pushed into the model before the refetch so the new rows display correctly.
                SensorHeadProperty prop = localServer.findSensorHeadProperties(sensorName);
                numberFormat = prop.getSensor(0).getFormater();
                model.setNumberFormat(numberFormat);
                model.setFactor(prop.getSensor(0).getConvertFactor());
            } catch (Exception e) {
                AeroqualMainFrame.logger.error(e);
            }
            // The fetch happens only once the model exists, so selections made while the frame is
            // being built do not query.
            fetchData();
        }
    }

    /**
     * This method builds the button panel, which includes print, export and delete
     * buttons and a cancel button to close current frame
     */
    private JPanel buildButtonPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());

        JButton printButton = new JButton("Print...");
        printButton.setToolTipText("Print above data in table format");
        printButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doPrint();
            }
        });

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
                doDelete();
            }
        });

        JButton cancelButton = new JButton(SplashWindow.resources.getString("button.close"));
        cancelButton.setToolTipText(SplashWindow.resources.getString("button.close.tooltip"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The close button removes the menu entry itself before disposing.
                performClose();
                dispose();
            }
        });

        panel.add(printButton, new GridBagConstraints(0, 0, 1, 1, 0d, 0d
                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(applyButton, new GridBagConstraints(1, 0, 1, 1, 0d, 0d
                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(deleteButton, new GridBagConstraints(2, 0, 1, 1, 0d, 0d
                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(cancelButton, new GridBagConstraints(3, 0, 1, 1, 0d, 0d
                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        // This asks for focus on the close button when the frame is first shown.
        cancelButton.requestFocus();

        return panel;
    }

    /**
     * This method builds the center table panel for shwoing data list.
     */
    private JPanel buildTablePanel() {
        JPanel panel = new JPanel();
        panel.setBorder(new TitledBorder(SplashWindow.resources.getString("event.frame.talbe.title")));
        panel.setLayout(new BorderLayout());
        dataTable = new JTable();
        dataList = new Vector();
        // This must be off before setModel, so that only the columns added by hand below appear.
        // Otherwise the model's own columns would be created as well.
        dataTable.setAutoCreateColumnsFromModel(false);
        model = new EventTableModel(dataList, ozoneUnitName);
        TableSorter sorter = new TableSorter(model);
        sorter.addMouseListenerToHeaderInTable(dataTable);
        dataTable.setModel(sorter);
        final JScrollPane scrollPanel = new JScrollPane(dataTable);
        panel.add(scrollPanel, BorderLayout.CENTER);
        dataTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // k is the model column index given to each TableColumn. Column 0 is narrow, columns 2 to
        // 4 are right-aligned numbers, column 6 is wide, and the rest take the default of 60.
        for (int k = 0; k < model.getColumnCount(); k++) {
            DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
            int width = 60;
            if (k == 0) {
                width = 20;
                renderer.setHorizontalAlignment(SwingConstants.RIGHT);
            } else if (k == 1) {
                width = 86;
            } else if (k >= 2 && k <= 4) {
                width = 70;
                renderer.setHorizontalAlignment(SwingConstants.RIGHT);
            } else if (k == 6) {
                width = 150;
            }
            // No header value is passed, so the column heading comes from the table model through
            // the sorter.
            TableColumn column = new TableColumn(k, width, renderer, null);
            dataTable.addColumn(column);
        }
        JTableHeader header = dataTable.getTableHeader();
        header.setUpdateTableInRealTime(false);

        try {
            // The format of sensor 0 for the current sensor name is loaded before the first fetch.
            // On failure the format from the constructor stays.
            numberFormat = localServer.findSensorHeadProperties(sensorName).getSensor(0).getFormater();
            model.setNumberFormat(numberFormat);
        } catch (Exception e) {
            AeroqualMainFrame.logger.error(e);
        }
        fetchData();
        return panel;
    }

    /**
     * This method creates a file chooser for export talbe data.
     */
    private void createFileChooser() {
        chooser = new JFileChooser();
        chooser.setDialogTitle(SplashWindow.resources.getString("history.table.frame.export.dialog.title"));
        ExcelFileFilter exelFilter = new ExcelFileFilter();
        chooser.addChoosableFileFilter(exelFilter);
        chooser.addChoosableFileFilter(new TextFileFilter());
        chooser.setFileFilter(exelFilter);
    }

    /**
     * This method deletes the event data of the chosen date range after confirmation.
     */
    private void doDelete() {

        String message = SplashWindow.resources.getString("event.frame.delete.warning.message") + "\n"
                + SplashWindow.resources.getString("history.frame.view.range.from")
                + " " + fromDateField.getText()
                + SplashWindow.resources.getString("history.frame.view.range.to")
                + " " + toDateField.getText() + "?";
        String title = SplashWindow.resources.getString("history.table.frame.delete.option.title");
        int option = JOptionPane.showConfirmDialog(this, message, title,
                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

        // Only an explicit Yes continues. Closing the dialog counts as No.
        if (option == JOptionPane.NO_OPTION || option == JOptionPane.CLOSED_OPTION) {
            return;
        }

        Date d1 = getDateRange(fromDateField);
        Date d2 = getDateRange(toDateField);
        long from = d1.getTime();
        // The same whole-day range as fetchData is used, from midnight of the "from" day to
        // 23:59:59 of the "to" day. This way the delete removes exactly what the table shows for
        // the chosen sensor.
        long to = d2.getTime() + 24 * 3600 * 1000 - 1000;
        try {
            localServer.removeEventDataByDate(from, to, sensorName);
            // The table is refetched so it no longer lists the removed rows.
            fetchData();
        } catch (Exception e) {
            AeroqualMainFrame.logger.error(e);
        }
    }

    /**
     * This method export the Event to a file.
     */
    private void doExport() {
        try {
            int value = chooser.showSaveDialog(this);
            if (value == JFileChooser.APPROVE_OPTION) {
                File file = chooser.getSelectedFile();
                FileFilter filter = chooser.getFileFilter();
                if (filter instanceof ExcelFileFilter) {
                    // The extension follows the selected filter and is added only when it is
                    // missing. The overwrite check below then tests the name that will actually be
                    // written.
                    if (!file.getName().endsWith(".xls")) {
                        file = new File(file.getParentFile(), file.getName() + ".xls");
                    }
                } else if (filter instanceof TextFileFilter) {
                    if (!file.getName().endsWith(".txt")) {
                        file = new File(file.getParentFile(), file.getName() + ".txt");
                    }
                }
                if (file.exists()) {
                    String message = "Warning for overwriting existing file.\nWould you like overwrite the file?";
                    int op = JOptionPane.showConfirmDialog(this, message, "Warning",
                            JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                    // Declining or closing the overwrite prompt leaves the file alone and exports
                    // nothing.
                    if (op == JOptionPane.NO_OPTION || op == JOptionPane.CLOSED_OPTION) {
                        return;
                    }
                }
                // The written file is the chosen one, as the overwrite check tested it.
                String fileName = file.getPath();
                exportFile(fileName);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(parent, "Exception occurs: "
                    + e.getMessage(), "Warning", JOptionPane.WARNING_MESSAGE);
            AeroqualMainFrame.logger.error(e);
        }
    }

    /**
     * This method does the exporting job to export the table data to a tab separated XLS/TXT file.
     *
     * @param file the file name
     */
    private void exportFile(String file) {
        BufferedWriter out = null;
        try {
            String header = SplashWindow.resources.getString("label.date") + "\t"
                    + SplashWindow.resources.getString("label.time") + "\t"
                    + sensorName + " (" + ozoneUnitName + ")\t"
                    + SplashWindow.resources.getString("label.alarm.hi") + "(" + ozoneUnitName + ")\t"
                    + SplashWindow.resources.getString("label.alarm.low") + "(" + ozoneUnitName + ")\t"
                    + SplashWindow.resources.getString("label.staff") + "\t"
                    + SplashWindow.resources.getString("label.comments") + "\n";
            out = new BufferedWriter(new FileWriter(file));
            out.write(header);
            out.flush();
            for (int i = 0; i < dataList.size(); i++) {
                EventData data = (EventData) dataList.elementAt(i);
                float ozone = data.getCurrentOzone();
                // For mg/m3 the reading is multiplied by the convert factor of sensor 0 of the
                // sensor head. The other fields are written as stored.
                if (ozoneUnitName.equals("mg/m3")) {
                    ozone = ozone * AeroqualMainFrame.SensorHead.getSensor(0).getConvertFactor();
                }
                // Each row becomes one tab-separated line, with date and time in separate columns
                // to match the header line.
                String line = dateF.format(new Date(data.getTimeStamp())) + "\t"
                        + timeF.format(new Date(data.getTimeStamp())) + "\t"
                        + numberFormat.format(ozone) + "\t"
                        + numberFormat.format(data.getAlarmHigh()) + "\t"
                        + numberFormat.format(data.getAlarmLow()) + "\t"
                        + data.getStaff() + "\t" + data.getComments() + "\n";
                out.write(line);
                out.flush();
            }
            out.close();
        } catch (IOException e) {
            JOptionPane.showMessageDialog(parent, "Exception occurs: "
                    + e.getMessage(), "Warning", JOptionPane.WARNING_MESSAGE);
            AeroqualMainFrame.logger.error(e);
        } finally {
            // The writer is closed on the error paths too; closing it again after success does
            // nothing.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * This method gets the date without hour, minute and second information.
     */
    private Date getDateRange(JFormattedTextField field1) {
        Date d1 = (Date) field1.getValue();
        Calendar calend1 = Calendar.getInstance();
        calend1.setTime(d1);
        // Hour, minute and second are set to zero, giving midnight of that day in the default time
        // zone.
        calend1.set(Calendar.HOUR_OF_DAY, 0);
        calend1.set(Calendar.MINUTE, 0);
        calend1.set(Calendar.SECOND, 0);
        return calend1.getTime();
    }

    /**
     * This method fetches the event data of the chosen date range from the local server.
     */
    private void fetchData() {
        Date fromDate = getDateRange(fromDateField);
        Date toDate = getDateRange(toDateField);
        long from = fromDate.getTime();
        // The end bound is the last second of the "to" day: midnight plus 86,400,000 ms minus
        // 1,000 ms. For example, a "to" date of 05 Mar gives 05 Mar 23:59:59. The day is taken in
        // full even though the fields show only the date.
        long to = toDate.getTime() + 24 * 3600 * 1000 - 1000;
        // The bounds are computed before this check, so both date fields must already hold a Date
        // even when no fetch follows.
        if (model == null) {
            return;
        }
        try {
            // dataList is replaced here, not filled in place. Export and print read this field, so
            // they follow the server's order, not the order of the sorted view.
            dataList = localServer.findEventDataByDate(from, to, sensorName);
            model.setRenderData(dataList);
            model.fireTableDataChanged();
            dataTable.validate();
        } catch (Exception e) {
            AeroqualMainFrame.logger.error(e);
        }
    }

    /**
     * This method removes this frame from the window menu of the parent.
     */
    private void performClose() {
        parent.removeFrameFromWindowMenu(this);
    }

    /**
     * This method sets the frame is active.
     */
    public void setFrameSelected(boolean select) {
        try {
            // A refused selection change is ignored.
            setSelected(select);
        } catch (Exception e) {
        }
    }

    /**
     * This method does the printing job triggerred by the print button.
     */
    private void doPrint() {
        // The prompt shows tableName so the user sees what the typed subtitle will follow.
        subTitle = JOptionPane.showInputDialog(this, "Please input a title for the data table:\n" + tableName + "...");
        // A null result means the dialog was cancelled. An empty title still prints, with only
        // tableName as heading.
        if (subTitle == null) {
            return;
        }
        // Printing runs on its own thread so the dialog does not block the interface.
        new TablePrintThread(this, 0).start();
    }

    /**
     * The print method to print the event table to the page.
     *
     * @param g         the java Graphics to do the printing
     * @param pf        the PageFormat for things like printing imageable x and y
     * @param pageIndex the page number index
     * @return PageExists or NoSuchPage for page range
     */
    public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
        int pageH = (int) pf.getImageableHeight();
        // The time is taken on each call, so every page is stamped with the moment it was
        // rendered.
        Date date = Calendar.getInstance().getTime();
        // Pagination keeps one line of each page for the column headings, so lineNum - 1 data rows
        // fit per page. For example, an imageable height of 700 gives (700 - 80) / 15 = 41 lines
        // and 40 rows, and 95 rows then need 3 pages. An empty list gives 0 pages, so nothing is
        // printed.
        final int lineNum = (pageH - 80) / gap;
        double pp = (double) dataList.size() / (lineNum - 1);
        int pageNum = (int) pp;
        if (pp > pageNum) {
            pageNum++;
        }
        // pageIndex is 0-based. drawOzoneTable is given pageIndex + 1.
        if (pageIndex >= pageNum) {
            return NO_SUCH_PAGE;
        }
        Graphics2D g2 = (Graphics2D) g;
        // The print drawing is done in the page's imageable coordinates, so the table coordinates
        // that follow are relative to the printable area.
        g2.translate(pf.getImageableX(), pf.getImageableY());
        // draw the event data table
        drawOzoneTable(g2, pf, date, pageIndex + 1);
        return PAGE_EXISTS;
    }

    /**
     * This method is to draw the ozone table content.
     *
     * @param g        a java Graphc object referenceing on the Printing job
     * @param pf       a Printing page format information
     * @param date     current date
     * @param pageNum  current page number
     */
    private void drawOzoneTable(Graphics2D g, PageFormat pf, Date date, int pageNum) {
        g.setColor(Color.black);
        Font font = new Font("SansSerif", Font.BOLD, 16);
        // The font metrics come from this frame and are used only to measure text for centering
        // and right alignment.
        FontMetrics metrix = getFontMetrics(font);
        int width = metrix.stringWidth(tableName + subTitle);
        int pageW = (int) pf.getImageableWidth();
        int pageH = (int) pf.getImageableHeight();
        int lineNum = (pageH - 80) / gap;
        // draw the header
        g.setFont(font);
        // The title is centred on the page width using the width of the 16-point bold font.
        g.drawString(tableName + subTitle, (pageW - width) / 2, 20);
        // draw the date
        font = new Font("SansSerif", Font.PLAIN, 12);
        metrix = getFontMetrics(font);
        g.setFont(font);
        g.drawString(date.toString(), 5, 50);
        // draw data table and its header
        g.drawRect(5, 60, pageW - 10, lineNum * gap);
        for (int i = 1; i < 6; i++) {
            // The five vertical rules sit at multiples of pageW / 6 - 10. With pageW 500 they fall
            // at 73, 146, 219, 292 and 365, which leaves the last column, Comments, wider than the
            // others.
            g.drawLine((pageW / 6 - 10) * i, 60, (pageW / 6 - 10) * i, lineNum * gap + 60);
        }
        // draw header information
        String header = "Date and Time";
        int headW = metrix.stringWidth(header);
        int pos = ((pageW - 10) / 6 - 10 - headW) / 2;
        g.drawString(header, 5 + pos, 72);
        header = sensorName + "(" + ozoneUnitName + ")";
        headW = metrix.stringWidth(header);
        pos = ((pageW - 10) / 6 - 10 - headW) / 2;
        g.drawString(header, pageW / 6 - 10 + pos, 72);
        header = "Alarm Hi(" + ozoneUnitName + ")";
        headW = metrix.stringWidth(header);
        pos = ((pageW - 10) / 6 - 10 - headW) / 2;
        g.drawString(header, (pageW / 6 - 10) * 2 + pos, 72);
        header = "Alarm Lo(" + ozoneUnitName + ")";
        headW = metrix.stringWidth(header);
        pos = ((pageW - 10) / 6 - 10 - headW) / 2;
        g.drawString(header, (pageW / 6 - 10) * 3 + pos, 72);
        header = "Staff";
        headW = metrix.stringWidth(header);
        pos = ((pageW - 10) / 6 - 10 - headW) / 2;
        g.drawString(header, (pageW / 6 - 10) * 4 + pos, 72);
        header = "Comments";
        headW = metrix.stringWidth(header);
        // Comments is centred in what is left of the page after five column widths, not in a sixth
        // of the page.
        pos = (pageW - (pageW - 10) / 6 * 5 - headW) / 2;
        g.drawString(header, (pageW / 6 - 10) * 5 + pos, 72);

        // draw the data columns
        EventData data = null;
        for (int i = 0; i < lineNum - 1; i++) {
            g.drawLine(5, 75 + i * 15, pageW - 5, 75 + i * gap);
            // pageNum is 1-based here, so page 1 starts at row 0 and page 2 at row lineNum - 1.
            // Lines past the end of dataList are left blank but still ruled.
            int index = (pageNum - 1) * (lineNum - 1) + i;
            if (index < dataList.size()) {
                data = (EventData) dataList.elementAt(index);
                // Text baselines sit 12 points below each row's rule at 75 + i * 15.
                g.drawString(df.format(new Date(data.getTimeStamp())), 7, 87 + i * gap);
                float ozone = data.getCurrentOzone();
                // As in the export, a mg/m3 reading is multiplied by the convert factor of sensor 0.
                if (ozoneUnitName.equals("mg/m3")) {
                    ozone = ozone * AeroqualMainFrame.SensorHead.getSensor(0).getConvertFactor();
                }
                String text = numberFormat.format(ozone);
                int ow = metrix.stringWidth(text);
                // Numeric cells are right-aligned 5 points to the left of the next rule. The text
                // width is subtracted from that rule's x position.
                g.drawString(text, (pageW / 6 - 10) * 2 - 5 - ow, 87 + i * gap);
                text = numberFormat.format(data.getAlarmHigh());
                ow = metrix.stringWidth(text);
                g.drawString(text, (pageW / 6 - 10) * 3 - 5 - ow, 87 + i * gap);
                text = numberFormat.format(data.getAlarmLow());
                ow = metrix.stringWidth(text);
                g.drawString(text, (pageW / 6 - 10) * 4 - 5 - ow, 87 + i * gap);
                text = data.getStaff();
                g.drawString(text, (pageW / 6 - 10) * 4 + 5, 87 + i * gap);
                text = data.getComments();
                g.drawString(text, (pageW / 6 - 10) * 5 + 5, 87 + i * gap);
            }
        }
        // draw the bottom
        int pw = metrix.stringWidth("Page " + pageNum);
        // The page number is centred 5 points above the bottom of the imageable area.
        g.drawString("Page " + pageNum, (pageW - pw) / 2, pageH - 5);
    }
}
