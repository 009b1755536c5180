/*
 * A background thread that reads twelve sensor parameters from the monitor over the shared serial
 * port and hands them to the main frame. It pauses the receiver, discards pending input, sends the
 * download command and collects a 51-byte reply. A complete reply that starts with SENSOR and
 * passes the checksum is turned into floats and stored with setSensorParams, and anything else
 * shows a failure message. downloadFinish runs on every path, and the receiver is resumed only
 * while data logging runs.
 */
package com.braratec.app.rs232;

import com.braratec.app.AeroqualMainFrame;
import com.braratec.app.SplashWindow;
import com.braratec.app.util.MonitorCommand;
import com.braratec.util.SensorParameters;

import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JOptionPane;

public class SensorParameterDownloadThread extends Thread {
    private AeroqualMainFrame parent;

    public SensorParameterDownloadThread(AeroqualMainFrame parent) {
        this.parent = parent;
    }

    public void run() {
        try {
            AeroqualMainFrame.CommPort.hangOnReceiver();
            try {
                Thread.sleep(500);
            } catch (Exception e) {}
            InputStream in = AeroqualMainFrame.CommPort.getInputStream();
            OutputStream out = AeroqualMainFrame.CommPort.getOutputStream();
            in.skip(in.available());
            MonitorCommand.sendCommand(MonitorCommand.SENSOR_PARAMETERS_DOWNLOAD, out);
            int count = 0;
            int length = 0;
            // wait for the monitor to start replying
            while (in.available() == 0 && count++ < 10) {
                try {
                    Thread.sleep(200);
                } catch (Exception e) {}
            }
            // Now downloading the parameters from monitor.
            count = 0;
            // 51 bytes: a leading SENSOR byte, twelve 4-byte values from index 1, and two trailing
            // bytes.
            int dataLength = 4 * 12 + 3;
            byte[] param = new byte[dataLength];
            if (in.available() > 0) {
                // Each read appends at offset length; at most 20 passes 100 ms apart, so a reply
                // still short after about 2 seconds fails the length check below.
                while (length < dataLength && count++ < 20) {
                    if (in.available() > 0) {
                        length += in.read(param, length, dataLength - length);
                    }
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {}
                } // while

                parent.downloadFinish();

                if ((length == dataLength) && (param[0] == MonitorCommand.SENSOR) && (MonitorCommand.checkSumCorrect(param))) {
                    AeroqualMainFrame.logger.info("Param download success." + MonitorCommand.convertToHexString(param, param.length));
                    SensorParameters params = new SensorParameters(toParamValue(param));
                    parent.setSensorParams(params);
                } else {
                    AeroqualMainFrame.logger.info("Param download failed, replied data corrupted.");
                    JOptionPane.showMessageDialog(parent, SplashWindow.resources.getString("GET SENSOR GAIN FAILED PLEASE TRY LATER"));
                }
            } else {
                // did not reply
                parent.downloadFinish();
                AeroqualMainFrame.logger.info("Monitor not reply, please try later.");
                JOptionPane.showMessageDialog(parent, SplashWindow.resources.getString("MONITOR DID NOT REPLY, PLEASE TRY LATER."));
            }

            if (AeroqualMainFrame.isDataLoggingStarted()) {
                AeroqualMainFrame.CommPort.contReceiver();
            }

        } catch (Exception e) {
            e.printStackTrace();
            parent.downloadFinish();
            JOptionPane.showMessageDialog(parent, SplashWindow.resources.getString("GET SENSOR GAIN FAILED PLEASE TRY LATER"));
            if (AeroqualMainFrame.isDataLoggingStarted()) {
                AeroqualMainFrame.CommPort.contReceiver();
            }
        }
    }


    /**
     * Value i comes from the bytes between offsets 1 + 4i and 5 + 4i, for example 45 and 49 for
     * the last one; a value that fails to convert stays 0.0.
     */
    private float[] toParamValue(byte[] param) {
        float[] value = new float[12];
        for (int i = 0; i < 12; i++) {
            try {
                value[i] = MonitorCommand.convertToValue(param, 1 + i * 4, 5 + i * 4);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }
}
