/*
 * A background thread exports readings that match a SearchCategoryData to a text file with
 * comma-separated columns. run opens the file, writes a header built from the sensor list for the
 * search, and then calls writingFileFinish in a loop, pausing 1 ms between calls, until it returns
 * true. Each call fetches one batch, writes one line per reading, and moves the search's from time
 * up to the last reading written. It stops on an empty batch or once Max_Line_Number data lines
 * have been written. The SearchCategoryData passed in is changed in place by this thread.
 */
package com.braratec.app;

import com.braratec.db.DataManager;
import com.braratec.util.ExportingData;
import com.braratec.util.SearchCategoryData;
import com.braratec.util.SearchedResultsData;
import com.braratec.util.SensorProperty;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.JOptionPane;

class ExportingDataThread extends Thread {

    /**
     * Counts data lines only, not the header. Starting from fileIndex 1, the check after row n
     * compares n with this value, so the 500000th row triggers the stop and the file holds 500000
     * data lines plus one header line.
     */
    public static int Max_Line_Number = 500000;

    private ExportFileWithoutViewFrame parent;
    private String file;
    SearchCategoryData searchData;
    long toTime;

    BufferedWriter out;
    boolean showMessage = true;
    /**
     * Times are written to the minute; seconds and milliseconds are not shown.
     */
    SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy HH:mm");

    /**
     * Fixed once in run, and sets the column order for every line written.
     */
    Vector<SensorProperty> sensorList = new Vector<SensorProperty>();

    private int fileIndex = 1;

    public ExportingDataThread(ExportFileWithoutViewFrame parent, String file,
            SearchCategoryData searchData) {
        this.parent = parent;
        this.file = file;
        this.searchData = searchData;

        // The end of the range is saved here because each batch resets the search's to time from
        // this value.
        this.toTime = searchData.getToTime();
        // Each batch starts after its from time, so the first one starts 1 ms before the range.
        searchData.setFromTime(searchData.getFromTime() - 1);
        AeroqualMainFrame.logger.info("Export to time: " + this.toTime);
    }

    @Override
    public void run() {

        try {
            out = new BufferedWriter(new FileWriter(file));

            sensorList = AeroqualMainFrame.dbServerManager.findSearchDataSensorList(searchData);

            String line = ExportingData.getHeaders(sensorList);
            out.write(line);
            out.newLine();
            out.flush();

        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(parent,
                    "There is an error happened, when open file.", "Warning",
                    JOptionPane.WARNING_MESSAGE);
        }

        try {

            // Each pass writes one batch. Any exception from a batch ends the export and is
            // reported by one of the handlers below.
            while (true) {
                if (writingFileFinish()) {
                    break;
                } else {
                    Thread.sleep(1);
                }
            }

        } catch (SQLException se) {
            se.printStackTrace();
            parent.closeProgressWin();
            JOptionPane.showMessageDialog(parent,
            		SplashWindow.resources.getString("EXCEPTION OCCURS") + se.getMessage(),
                    "Warning", JOptionPane.WARNING_MESSAGE);
            AeroqualMainFrame.logger.error(se);
        } catch (IOException e) {
            parent.closeProgressWin();
            JOptionPane.showMessageDialog(parent,
            		SplashWindow.resources.getString("EXCEPTION OCCURS") + e.getMessage(),
                    "Warning", JOptionPane.WARNING_MESSAGE);
            AeroqualMainFrame.logger.error(e);

        } catch (Exception e) {
            e.printStackTrace();
            parent.closeProgressWin();
            JOptionPane.showMessageDialog(parent,
            		SplashWindow.resources.getString("EXCEPTION OCCURS") + e.getMessage(),
                    "Warning", JOptionPane.WARNING_MESSAGE);
            AeroqualMainFrame.logger.error(e);
        } finally {
            // The writer is closed on the error paths too; closing it again after the last batch
            // does nothing.
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
            }
        }

    }

    /**
     * Returns true when the export is done, either because the batch was empty or because the line
     * limit was reached. It returns false when more batches may follow.
     */
    private boolean writingFileFinish() throws Exception {
        System.out.println("Start exporting data..."
                + Calendar.getInstance().getTime());
        SearchedResultsData data = AeroqualMainFrame.dbServerManager
                .findReadingBySearchCategory(searchData);

        System.out.println("DataList:" + data.getDataList().size() + ","
                + Calendar.getInstance().getTime());

        if (data.getDataList().isEmpty()) {
            parent.closeProgressWin();
            out.close();

            System.out.println("Finished export at:"
                    + Calendar.getInstance().getTime());

            // showMessage is cleared once any batch has rows, so this warning appears only when
            // nothing at all was exported.
            if (showMessage) {
                JOptionPane.showMessageDialog(parent,
                        "There is no data find in the period.", "Warning",
                        JOptionPane.WARNING_MESSAGE);

            }
            return true;
        }

        showMessage = false;
        String line = "";

        for (int rowIndex = 0; rowIndex < data.getDataList().size(); rowIndex++) {
            ExportingData row = data.getDataList().elementAt(rowIndex);

            line = df.format(new Date(row.getDateTime())) + ",";
            line += row.getMonitorID() + ",";
            line += row.getLocationID();
            // Each header sensor is matched by name, ignoring case, against this batch's own
            // sensor list. For example, with header [O3, NO2] and batch sensors [NO2], a row gives
            // "time,mid,lid, ,value": O3 finds no match and gets a blank cell.
            for (int j = 0; j < sensorList.size(); j++) {
                boolean filled = false;
                for (int i = 0; i < row.getConcentrations().length; i++)
                    if (sensorList.elementAt(j).getSensorName().equalsIgnoreCase(
                            data.getSensorList().elementAt(i).getSensorName())) {

                        // A Null_Reading value is written as a blank cell. Other values use that
                        // sensor's formatter.
                        if (row.getConcentrations()[i] == DataManager.Null_Reading) {
                            line += ", ";
                        } else {
                            line += ","
                                    + data.getSensorList().elementAt(i).getFormater().format(
                                            row.getConcentrations()[i]);
                        }
                        filled = true;
                        break;// matching sensor found, move on to the next sensor column
                    }
                if (!filled) {
                    line += ", ";
                }
            }
            out.write(line);
            out.newLine();
            out.flush();

            if (fileIndex++ >= Max_Line_Number) {
                parent.closeProgressWin();
                out.close();
                String message = "File exceed max line number of "
                        + Max_Line_Number + "\nLast data date time: "
                        + df.format(new Date(row.getDateTime()));
                JOptionPane.showMessageDialog(parent, message, "Warning",
                        JOptionPane.WARNING_MESSAGE);
                return true;
            }
        }

        // next batch starts at the time of the last exported reading
        searchData.setFromTime(data.getDataList().elementAt(
                data.getDataList().size() - 1).getDateTime());
        searchData.setToTime(toTime);
        // The batch is cleared before returning, so its rows are not kept while the next one is
        // fetched.
        data.clear();
        if (fileIndex > Max_Line_Number) {
            parent.closeProgressWin();

            out.close();

            return true;
        }

        return false;
    }

}
