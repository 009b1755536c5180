/*
 * A Swing panel that collects a date range plus monitor ID, location ID and sensor filters, and
 * starts a SelectDataThread that loads the matching readings for the parent frame. The three combo
 * boxes are filled from AeroqualMainFrame.dbServerManager. Choosing a monitor narrows the location
 * and sensor lists, and choosing a location narrows the sensor list further. The "View all" and
 * "Apply" buttons both go through fetchData and record the choice in isViewAllData, which doDelete
 * later reads to decide between deleting every reading and deleting only the filtered ones. The
 * progress window that fetchData opens is kept in a field so that closeProgressWin can dispose of
 * it later.
 */
package com.braratec.app;

import com.braratec.app.util.SelectDataThread;
import com.braratec.util.SearchCategoryData;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class ExportRangePanel_2 extends JPanel {
    protected DataViewInternalFrame parent;
    protected boolean horizontal;
    /**
     * The two-argument constructor leaves this true, so its date panel includes time fields.
     */
    protected boolean withTimeField = true;
    /**
     * Set by the two buttons before each fetch. doDelete reads it to decide whether the last view
     * covered the whole database.
     */
    protected boolean isViewAllData = false;

    protected DateRangePanel dateRangePanel;

    protected JComboBox locationIDBox;
    protected JComboBox monitorIDBox;
    protected JComboBox sensorBox;
    protected JButton applyButton;

    /**
     * Replaced on every fetchData call. It stays null until the first fetch, which is why
     * closeProgressWin checks it.
     */
    protected ProgressWindow progressWin;

    public ExportRangePanel_2(DataViewInternalFrame parent, boolean horiz) {
        this.parent = parent;
        horizontal = horiz;
        initComponent();
    }

    public ExportRangePanel_2(DataViewInternalFrame parent, boolean horiz,
            boolean withTime) {

        this.parent = parent;
        horizontal = horiz;
        withTimeField = withTime;
        initComponent();
    }

    protected void initComponent() {
        setBorder(new TitledBorder(SplashWindow.resources
                .getString("history.frame.view.range.title")));
        setLayout(new GridBagLayout());
        // The getters, getSearchCategoryData and doDelete all dereference this panel. Both
        // constructors call initComponent first, so it exists before any of them can run.
        dateRangePanel = new DateRangePanel(horizontal, withTimeField);
        // When horizontal, the date, filter and button panels sit side by side in row 0, with
        // col++ giving columns 0, 1 and 2. Otherwise row++ stacks them in column 0, rows 0 to 2.
        // Each cell has weight 1, so extra space is shared equally.
        if (horizontal) {
            int col = 0;
            add(dateRangePanel, new GridBagConstraints(col++, 0, 1, 1, 1, 1,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 5, 5, 5), 0, 0));
            add(monitorPropertyPanel(), new GridBagConstraints(col++, 0, 1, 1,
                    1, 1, GridBagConstraints.CENTER,
                    GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
            add(buttonPanel(), new GridBagConstraints(col++, 0, 1, 1, 1, 1,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 5, 5, 5), 0, 0));
        } else {
            int row = 0;
            add(dateRangePanel, new GridBagConstraints(0, row++, 1, 1, 1, 1,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 0, 5, 0), 0, 0));
            add(monitorPropertyPanel(), new GridBagConstraints(0, row++, 1, 1,
                    1, 1, GridBagConstraints.CENTER,
                    GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
            add(buttonPanel(), new GridBagConstraints(0, row++, 1, 1, 1, 1,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 0, 5, 0), 0, 0));
        }
    }

    /**
     * Every combo box here reserves index 0 for "All". Other entries are cast to Short for monitor
     * and location IDs, so the manager's lists must hold that type; sensors are read by name.
     */
    protected JPanel monitorPropertyPanel() {
        JPanel panel = new JPanel();
        panel.setBorder(new TitledBorder(SplashWindow.resources
                .getString("MONITOR")));
        panel.setLayout(new GridBagLayout());

        monitorIDBox = new JComboBox();
        locationIDBox = new JComboBox();
        sensorBox = new JComboBox();

        // The monitor box is filled before its listener is attached, so filling it does not
        // trigger monitorIDSelected and the location and sensor boxes are not filtered yet.
        updateMonitorIDBox();
        monitorIDBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                monitorIDSelected();

            }

        });
        panel.add(
                new JLabel(SplashWindow.resources.getString("MONITOR ID")),
                new GridBagConstraints(0, 0, 1, 1, 0, 0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(0, 5, 5, 5), 0, 0));
        panel.add(monitorIDBox, new GridBagConstraints(1, 0, 1, 1, 1, 0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(0, 5, 5, 5), 0, 0));

        // The location list is filled before locationIdChanged is attached, so the sensor box does
        // not get narrowed here. The full sensor list is loaded just below.
        updateLocationIDBox();
        locationIDBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                locationIdChanged();

            }

        });

        panel.add(new JLabel(SplashWindow.resources.getString("LOCATION ID")),
                new GridBagConstraints(0, 1, 1, 1, 0, 0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(5, 5, 5, 5), 0, 0));
        panel.add(locationIDBox, new GridBagConstraints(1, 1, 1, 1, 1, 0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));

        // The sensor box has no listener; its selection is only read through getSelectedSensor.
        updateSensorListBox();
        panel.add(new JLabel(SplashWindow.resources.getString("SENSORS")),
                new GridBagConstraints(0, 2, 1, 1, 0, 0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(5, 5, 5, 5), 0, 0));
        panel.add(sensorBox, new GridBagConstraints(1, 2, 1, 1, 1, 0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));
        return panel;
    }

    /**
     * Uses the opposite arrangement to the outer panel. In the horizontal layout the two buttons
     * stack in one column; in the vertical layout they share one row.
     */
    protected JPanel buttonPanel() {
        JPanel panel = new JPanel();
        panel.setBorder(new TitledBorder(SplashWindow.resources
                .getString("FUNCTIONS")));
        panel.setLayout(new GridBagLayout());

        JButton button = new JButton(
                SplashWindow.resources.getString("VIEW ALL"));
        button.setToolTipText(SplashWindow.resources
                .getString("VIEW ALL DATA IN THE DATABASE"));
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                // The flag is set before fetchData, so a delete made after this view removes all
                // data rather than a filtered range.
                isViewAllData = true;
                fetchData(false);
            }
        });

        applyButton = new JButton(
                SplashWindow.resources.getString("APPLY"));
        applyButton.setToolTipText(SplashWindow.resources
                .getString("VIEW SELECETED VIEW SETTINGS DATA"));
        applyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                // The flag is cleared, so a later delete removes only readings that match the
                // current filters.
                isViewAllData = false;
                fetchData(true);
            }
        });

        if (horizontal) {
            panel.add(button, new GridBagConstraints(0, 0, 1, 1, 1, 0,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                    new Insets(5, 15, 5, 15), 0, 0));
            panel.add(applyButton, new GridBagConstraints(0, 1, 1, 1, 1, 0,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                    new Insets(5, 15, 5, 15), 0, 0));
        } else {
            panel.add(button, new GridBagConstraints(0, 0, 1, 1, 1, 0,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                    new Insets(0, 5, 0, 0), 0, 0));
            panel.add(applyButton, new GridBagConstraints(1, 0, 1, 1, 1, 0,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                    new Insets(0, 5, 0, 5), 0, 0));
        }
        return panel;
    }

    /**
     * "All" is added before the lookup, so if findLocationIDList throws, the box is left holding
     * just "All" and the error is only printed and logged.
     */
    protected void updateLocationIDBox() {
        try {
            locationIDBox.removeAllItems();
            locationIDBox.addItem("All");
            Vector list = AeroqualMainFrame.dbServerManager
                    .findLocationIDList();
            for (int i = 0; i < list.size(); i++) {
                locationIDBox.addItem(list.elementAt(i));
            }
            locationIDBox.validate();
        } catch (Exception e) {
            e.printStackTrace();
            AeroqualMainFrame.logger.error(e);
        }
    }

    /**
     * Here the lookup runs before "All" is added. On failure the user sees the message, and
     * System.exit(0) then ends the whole application.
     */
    protected void updateMonitorIDBox() {
        try {
            monitorIDBox.removeAllItems();
            Vector list = AeroqualMainFrame.dbServerManager.findMonitorIDList();
            monitorIDBox.addItem("All");
            for (int i = 0; i < list.size(); i++) {
                monitorIDBox.addItem(list.elementAt(i));
            }
            monitorIDBox.validate();
        } catch (Exception e) {
            e.printStackTrace();
            AeroqualMainFrame.logger.error(e);
            JOptionPane.showMessageDialog(parent, e.getMessage()
                    + "\nThe software require restart!");
            System.exit(0);
        }
    }

    /**
     * The lookup runs before "All" is added, so a failure leaves the box empty. getSelectedSensor
     * then returns null.
     */
    protected void updateSensorListBox() {
        try {
            sensorBox.removeAllItems();
            Vector list = AeroqualMainFrame.dbServerManager.findSensorList();
            sensorBox.addItem("All");
            for (int i = 0; i < list.size(); i++) {
                sensorBox.addItem(list.elementAt(i));
            }
            sensorBox.validate();
        } catch (Exception e) {
            e.printStackTrace();
            AeroqualMainFrame.logger.error(e);
        }
    }

    /**
     * Index 0 ("All") restores the unfiltered location and sensor lists. Any other index is cast
     * to Short and used to narrow both lists. For example, with items [All, 3, 7], picking index 2
     * loads the locations and sensors of monitor 7.
     */
    protected void monitorIDSelected() {
        if (monitorIDBox.getSelectedIndex() == 0) {
            updateLocationIDBox();
            updateSensorListBox();

        } else {
            short mid = (Short) monitorIDBox.getSelectedItem();
            try {
                // Rebuilding the location box fires locationIdChanged while the list is still
                // being refilled. The sensor box is then rebuilt below from the monitor alone, so
                // it ends up matching the monitor with location "All".
                locationIDBox.removeAllItems();
                locationIDBox.addItem("All");
                Vector list = AeroqualMainFrame.dbServerManager
                        .findLocationIDListByMid(mid);
                for (int i = 0; i < list.size(); i++) {
                    locationIDBox.addItem(list.elementAt(i));
                }
                locationIDBox.validate();
            } catch (Exception e) {
                e.printStackTrace();
                AeroqualMainFrame.logger.error(e);
            }

            try {
                sensorBox.removeAllItems();

                Vector list = AeroqualMainFrame.dbServerManager
                        .findSensorListByMonitorID(mid);
                sensorBox.addItem("All");
                for (int i = 0; i < list.size(); i++) {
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
     * removeAllItems clears the selection and fires an action event, so this listener can run with
     * nothing selected. In that case it returns and leaves the sensor list as it is.
     */
    protected void locationIdChanged() {
        if (locationIDBox.getSelectedItem() == null) {
            return;
        }

        // Four cases follow. Both "All" gives the full sensor list. Both specific narrows by
        // monitor and location. Only a monitor narrows by monitor. Only a location narrows by
        // location. In each case "All" goes back at index 0.
        if (monitorIDBox.getSelectedIndex() == 0
                && locationIDBox.getSelectedIndex() == 0) {
            updateSensorListBox();
        } else if (monitorIDBox.getSelectedIndex() != 0
                && locationIDBox.getSelectedIndex() != 0) {

            short mid = (Short) monitorIDBox.getSelectedItem();
            short lid = (Short) locationIDBox.getSelectedItem();

            try {
                sensorBox.removeAllItems();

                Vector list = AeroqualMainFrame.dbServerManager
                        .findSensorListByMonitorIDLocationID(mid, lid);
                sensorBox.addItem("All");
                for (int i = 0; i < list.size(); i++) {
                    sensorBox.addItem(list.elementAt(i));
                }
                sensorBox.validate();
            } catch (Exception e) {
                e.printStackTrace();
                AeroqualMainFrame.logger.error(e);
            }

        } else if (monitorIDBox.getSelectedIndex() != 0) {
            short mid = (Short) monitorIDBox.getSelectedItem();
            try {
                sensorBox.removeAllItems();

                Vector list = AeroqualMainFrame.dbServerManager
                        .findSensorListByMonitorID(mid);
                sensorBox.addItem("All");
                for (int i = 0; i < list.size(); i++) {
                    sensorBox.addItem(list.elementAt(i));
                }
                sensorBox.validate();
            } catch (Exception e) {
                e.printStackTrace();
                AeroqualMainFrame.logger.error(e);
            }

        } else if (locationIDBox.getSelectedIndex() != 0) {
            short lid = (Short) locationIDBox.getSelectedItem();
            try {
                sensorBox.removeAllItems();

                Vector list = AeroqualMainFrame.dbServerManager
                        .findSensorListByLocationID(lid);
                sensorBox.addItem("All");
                for (int i = 0; i < list.size(); i++) {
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
     * Safe to call before any fetch, because of the null check. Calling it again after the window
     * is gone only disposes it again.
     */
    public void closeProgressWin() {
        if (progressWin != null) {
            progressWin.dispose();
        }
    }

    public Date getFromDateTime() {
        return dateRangePanel.getFromDateTime();
    }

    public Date getToDateTime() {
        return dateRangePanel.getToDateTime();
    }

    /**
     * Returns the string "All" when index 0 is selected, and null when the box is empty.
     */
    public String getSelectedSensor() {
        Object selected = sensorBox.getSelectedItem();
        return selected == null ? null : selected.toString();
    }

    /**
     * A specific selection becomes an ID and "All" becomes 0. For example, monitor index 0 and
     * location item 4 give mid 0 and locid 4. The sensor is passed on by name, which may be "All".
     */
    public SearchCategoryData getSearchCategoryData() {
        Date fromDate = dateRangePanel.getFromDateTime();
        Date toDate = dateRangePanel.getToDateTime();
        long from = fromDate.getTime();
        long to = toDate.getTime();
        // If either box has no selection, the date range and sensor are dropped and the
        // default-constructed criteria are returned, the same ones "View all" uses.
        if (monitorIDBox.getSelectedItem() == null
                || locationIDBox.getSelectedItem() == null) {
            return new SearchCategoryData();
        }
        short mid = 0;
        if (monitorIDBox.getSelectedIndex() != 0) {
            mid = (Short) monitorIDBox.getSelectedItem();
        }
        short locid = 0;
        if (locationIDBox.getSelectedIndex() != 0) {
            locid = (Short) locationIDBox.getSelectedItem();
        }
        String sensorName = getSelectedSensor();
        return new SearchCategoryData(from, to, mid,
                locid, sensorName);
    }

    /**
     * When condition is true, the current filter values are passed on; when false, default
     * SearchCategoryData is passed. The loading itself runs on the SelectDataThread, so the event
     * thread does not wait for it.
     */
    public void fetchData(boolean condition) {
        progressWin = new ProgressWindow(parent.getMainFrame(),
        		SplashWindow.resources.getString("LOADING DATA PLEASE WAIT"));
        if (condition) {
            new SelectDataThread(parent, getSearchCategoryData()).start();
        } else {
            new SelectDataThread(parent, new SearchCategoryData()).start();
        }
    }

    public void doDelete() {
        String message = SplashWindow.resources
                .getString("history.table.frame.delete.option.message");
        String title = SplashWindow.resources
                .getString("history.table.frame.delete.option.title");
        int option = JOptionPane.showConfirmDialog(this, message, title,
                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        // Only NO or closing the dialog cancels. YES goes on to the delete.
        if (option == JOptionPane.NO_OPTION
                || option == JOptionPane.CLOSED_OPTION) {
            return;
        }

        Date d1 = dateRangePanel.getFromDateTime();
        Date d2 = dateRangePanel.getToDateTime();
        long from = d1.getTime();
        long to = d2.getTime();
        short mid = 0;
        if (monitorIDBox.getSelectedIndex() != 0) {
            mid = (Short) monitorIDBox.getSelectedItem();
        }
        short locid = 0;
        if (locationIDBox.getSelectedIndex() != 0) {
            locid = (Short) locationIDBox.getSelectedItem();
        }
        String sensorName = getSelectedSensor();
        try {
            // After "View all", every reading is removed. Otherwise only the readings matching the
            // current date range, IDs and sensor are removed.
            if (isViewAllData) {
                AeroqualMainFrame.dbServerManager.removeAllData();
            } else {
                AeroqualMainFrame.dbServerManager
                        .removeReadings(getSearchCategoryData());
            }
            // The view is reloaded with the current filters whichever delete ran, and
            // isViewAllData keeps its value.
            fetchData(true);

        } catch (Exception e) {
            // A failed delete is logged and shown; the view still holds the readings, so it is not
            // refreshed.
            AeroqualMainFrame.logger.error(e);
            JOptionPane.showMessageDialog(parent, SplashWindow.resources
                    .getString("EXCEPTION OCCURS") + e.getMessage());
        }
    }

}
