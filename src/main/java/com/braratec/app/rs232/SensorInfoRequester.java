/*
 * A background thread that asks the connected monitor for its sensor head information over the
 * shared serial port and, in download mode, also starts a download of logged data. run pauses the
 * port's receiver, discards pending input, sends the sensor version command and passes the 16-byte
 * reply to SearchMonitorThread, which parses it and may read further sensor properties. It then
 * resumes the receiver if data logging is running, shows the properties dialog unless downloading,
 * and refreshes the main view. In download mode it next requests logging info, sets the progress
 * maximum from the record count and sends the download command, while makePropertiesPanel builds
 * the dialog from the sensor head state held on AeroqualMainFrame.
 */
package com.braratec.app.rs232;

import com.braratec.app.AeroqualMainFrame;
import com.braratec.app.SplashWindow;
import com.braratec.app.util.MonitorCommand;
import com.braratec.util.CommData;
import com.braratec.util.MonitorInfoData;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.InputStream;
import java.text.NumberFormat;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SensorInfoRequester extends Thread {
    private AeroqualMainFrame parent;
    private boolean first = true; // first request, errors are not shown to the user
    private boolean download = false; // download logged data.

    /**
     * Creates a requester that only reads and shows the sensor info and never starts a download.
     */
    public SensorInfoRequester(AeroqualMainFrame parent, boolean first) {
        this(parent, first, false);
    }

    public SensorInfoRequester(AeroqualMainFrame parent, boolean first, boolean download) {
        this.parent = parent;
        this.first = first;
        this.download = download;
    }

    public void run() {
        try {
            // Looked up before the port check but used only when the port has not been created.
            String message = SplashWindow.resources.getString("serialport.beenused.message");
            // If CommPort has not been created, return, else show according message
            if (!parent.commPortCreated) {
                // Unlike the timeout branch below, this check ignores the download flag, so a
                // first request stays silent here even in download mode.
                if (!first) {
                    JOptionPane.showMessageDialog(parent, message);
                }
                return;
            }

            // hang up receiver and clean up the input stream
            AeroqualMainFrame.CommPort.hangOnReceiver();
            InputStream in = AeroqualMainFrame.CommPort.getInputStream();
            // Discards bytes already buffered so that stale receiver data is not read as the reply
            // to the command sent next.
            in.skip(in.available());

            // Send read sensor info command
            MonitorCommand.sendCommand(MonitorCommand.SENSOR_VERSION, AeroqualMainFrame.CommPort.getOutputStream());

            try {
                // A fixed 500 ms pause gives the monitor time to answer before the reply is read;
                // an interrupt only shortens the wait.
                Thread.sleep(500);
            } catch (Exception e) {}

            // Reads a 16-byte reply; a monitor that stays silent is reported through isTimeOut
            // rather than by an exception.
            CommData commData = RS232Receiver.getCommData(in, 16);

            // If the monitor does not reply, then show error message.
            if (commData.isTimeOut()) {
                // In download mode the error is shown even on a first request, because the
                // progress window has to be closed and the monitor functions enabled again.
                if (!first || download) {
                    parent.closeProgressWindow();
                    JOptionPane.showMessageDialog(parent, SplashWindow.resources.getString("MONITOR NOT REPLY PLEASE CHECK CONNECTION"));
                    parent.setMonitorFunctions(true);
                }
                // The receiver is resumed only while data logging runs; otherwise it stays paused
                // after this request.
                if (AeroqualMainFrame.isDataLoggingStarted()) {
                    AeroqualMainFrame.CommPort.contReceiver();
                }
                return;
            }
            byte[] rep = commData.getBuffer();
            // If monitor reply correctly, it sets sensors parameters.
            if (SearchMonitorThread.processSensorInfoData(rep)) {
                SearchMonitorThread.processSensorProperties(AeroqualMainFrame.CommPort.getInputStream(), AeroqualMainFrame.CommPort.getOutputStream());
            }

            // re-activate receiver
            if (AeroqualMainFrame.isDataLoggingStarted()) {
                AeroqualMainFrame.CommPort.contReceiver();
            }
            // show sensor info and properies of monitor
            if (!download) {
                String title = SplashWindow.resources.getString("sensor.title");
                JOptionPane.showMessageDialog(parent, makePropertiesPanel(), title, JOptionPane.INFORMATION_MESSAGE);
            }
            parent.refreshRealView();

            // If download is requested, retrieve logging info and start downloading.
            try {
                if (download) {
                    // Paused again because the receiver may have been resumed a few lines above.
                    AeroqualMainFrame.CommPort.hangOnReceiver();
                    AeroqualMainFrame.CommPort.getInputStream().skip(AeroqualMainFrame.CommPort.getInputStream().available());

                    MonitorCommand.sendCommand(MonitorCommand.LOGGING_INFO, AeroqualMainFrame.CommPort.getOutputStream());
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {}

                    // If nothing has arrived after 500 ms, the logging info is skipped and the
                    // download still starts, with the progress maximum left as it was.
                    if (in.available() > 0) {
                        commData = RS232Receiver.getCommData(in, 16);
                        rep = commData.getBuffer();
                        if (!commData.isTimeOut()) {
                            AeroqualMainFrame.logger.info("Logging info:" + MonitorCommand.convertToHexString(rep, 16));
                            // V6_x monitors send 4-byte fields at indexes 2, 6 and 10; every other
                            // protocol sends 2-byte fields at indexes 2, 4 and 6.
                            if (AeroqualMainFrame.monitorInfo.getS500Protocal() == MonitorInfoData.S500_V6_x) {
                                // The second byte must echo the LOGGING_INFO command; any other
                                // reply leaves the progress maximum unset.
                                if (rep[1] == MonitorCommand.LOGGING_INFO) {
                                    // pointers and record count are 4 bytes each, little endian
                                    int data = 0;
                                    // Masking with 0xFF stops sign extension: a byte 0xF0 would
                                    // otherwise become -16 and set all the high bits. Example:
                                    // rep[2..5] = 0x10 0x27 0x00 0x00 builds 0x00002710, which is
                                    // 10000.
                                    data |= 0xFF & rep[5];
                                    data <<= 8;
                                    data |= 0xFF & rep[4];
                                    data <<= 8;
                                    data |= 0xFF & rep[3];
                                    data <<= 8;
                                    data |= 0xFF & rep[2];
                                    AeroqualMainFrame.logger.info("Write pointer: " + data);
                                    data = 0;
                                    data |= 0xFF & rep[9];
                                    data <<= 8;
                                    data |= 0xFF & rep[8];
                                    data <<= 8;
                                    data |= 0xFF & rep[7];
                                    data <<= 8;
                                    data |= 0xFF & rep[6];
                                    AeroqualMainFrame.logger.info("Read Pointer: " + data);
                                    data = 0;
                                    data |= 0xff & rep[13];
                                    data <<= 8;
                                    data |= 0xff & rep[12];
                                    data <<= 8;
                                    data |= 0xff & rep[11];
                                    data <<= 8;
                                    data |= 0xff & rep[10];
                                    AeroqualMainFrame.logger.info("Logging record count: " + data);
                                    // The record count becomes the maximum of the download
                                    // progress bar.
                                    parent.setDownloadProgressMaxvalue(data);
                                }
                            } else {
                                // Two bytes each, low byte first; for example rep[6] = 0xE8 and
                                // rep[7] = 0x03 give a record count of 0x03E8, which is 1000.
                                int data = 0;
                                data |= 0xFF & rep[3];
                                data <<= 8;
                                data |= 0xFF & rep[2];
                                AeroqualMainFrame.logger.info("Write pointer: " + data);
                                data = 0;
                                data |= 0xFF & rep[5];
                                data <<= 8;
                                data |= 0xFF & rep[4];
                                AeroqualMainFrame.logger.info("Read Pointer: " + data);
                                data = 0;
                                data |= 0xff & rep[7];
                                data <<= 8;
                                data |= 0xff & rep[6];
                                AeroqualMainFrame.logger.info("Logging record count: " + data);
                                parent.setDownloadProgressMaxvalue(data);
                            }
                        }
                    }

                    // Drops any bytes left over from the logging info reply so they are not taken
                    // as download data.
                    AeroqualMainFrame.CommPort.getInputStream().skip(AeroqualMainFrame.CommPort.getInputStream().available());
                    // flag it's in download status
                    AeroqualMainFrame.CommPort.startDownload();

                    // send download command
                    MonitorCommand.sendCommand(MonitorCommand.DATA_DOWNLOAD, AeroqualMainFrame.CommPort.getOutputStream());
                }
            } catch (Exception e) {
                // Errors in the download step are shown to the user, after the progress window is
                // closed and the monitor functions are enabled again.
                AeroqualMainFrame.logger.error(e);
                parent.closeProgressWindow();
                JOptionPane.showMessageDialog(parent, "Serial port exception occured, please check serial port.\n" + e.getMessage());
                parent.setMonitorFunctions(true);
            }
        } catch (Exception e) {
            // Reached when a failure happens before the download step, which has its own handler
            // above.
            e.printStackTrace();
            AeroqualMainFrame.logger.error(e, e);
            // Cleaned up as when the monitor does not reply.
            if (!first || download) {
                parent.closeProgressWindow();
                JOptionPane.showMessageDialog(parent, "Serial port exception occured, please check serial port.\n" + e.getMessage());
                parent.setMonitorFunctions(true);
            }
            if (AeroqualMainFrame.isDataLoggingStarted()) {
                AeroqualMainFrame.CommPort.contReceiver();
            }
        }
    }

    /**
     * A default-locale formatter shared by all calls; makePropertiesPanel sets its minimum
     * fraction digits to 1 each time it runs.
     */
    static NumberFormat nf = NumberFormat.getInstance();

    /**
     * Builds a panel showing the sensor head properties.
     *
     * @return JPanel
     */
    public static JPanel makePropertiesPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        // The panel is a two-column grid: labels in column 0 and read-only fields in column 1, on
        // rows 0 to 4, each with a 5-pixel margin.
        JLabel label = new JLabel(SplashWindow.resources.getString("sensor.type"));
        JTextField field = new JTextField();
        field.setColumns(9);
        field.setEditable(false);
        field.setText(AeroqualMainFrame.SensorHead.getHeadName());
        panel.add(label, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(field, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        label = new JLabel(SplashWindow.resources.getString("sensor.version"));
        field = new JTextField();
        field.setColumns(5);
        field.setEditable(false);
        nf.setMinimumFractionDigits(1);
        // The version is kept in tenths and always shown with at least one decimal; for example 23
        // shows as 2.3 and 20 as 2.0, with the decimal separator of the default locale.
        field.setText(nf.format((double) AeroqualMainFrame.SensorHead.getVersion() / (double) 10));
        panel.add(label, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(field, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        // Since && binds tighter than ||, the extra rows appear when there is one sensor, or three
        // sensors with a temperature and humidity sensor, and they describe sensor 0 only.
        if (AeroqualMainFrame.SensorHead.getSensorNum() == 1 || (AeroqualMainFrame.SensorHead.getSensorNum() == 3) && AeroqualMainFrame.SensorHead.hasTempRHSensor()) {
            label = new JLabel(SplashWindow.resources.getString("sensor.conversion"));
            field = new JTextField();
            field.setColumns(5);
            field.setEditable(false);
            field.setText("" + AeroqualMainFrame.SensorHead.getSensor(0).getConvertFactor());
            panel.add(label, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
            panel.add(field, new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
            label = new JLabel(SplashWindow.resources.getString("sensor.display"));
            field = new JTextField();
            field.setColumns(6);
            field.setEditable(false);
            String range = "";
            // The display type picks how many decimals the reading shows; any value other than 1
            // to 4 leaves the field empty.
            switch (AeroqualMainFrame.SensorHead.getSensor(0).getDisplayType()) {
            case 1:
                range = "0.000-9.999";
                break;
            case 2:
                range = "0.00-99.99";
                break;
            case 3:
                range = "0.0-999.9";
                break;
            case 4:
                range = "0-9999";
                break;
            default:
            }
            field.setText(range);
            panel.add(label, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
            panel.add(field, new GridBagConstraints(1, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
            field.setText(range);

            label = new JLabel(SplashWindow.resources.getString("sensor.range"));
            // The column count passed to the constructor has the same effect as setColumns(6)
            // above.
            field = new JTextField(6);
            field.setEditable(false);
            field.setText("" + AeroqualMainFrame.SensorHead.getSensor(0).getGraphScale());
            panel.add(label, new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
            panel.add(field, new GridBagConstraints(1, 4, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        }
        return panel;
    }
}
