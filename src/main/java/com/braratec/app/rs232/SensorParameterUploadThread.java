/*
 * Sends a new set of sensor parameters to the monitor and checks its acknowledgement. After
 * pausing the receiver it sends the upload command and then a 51-byte frame with the parameter
 * bytes and a checksum. It then waits up to about 2 seconds for a reply and reads up to 4 bytes.
 * The upload counts as a success only when the first two bytes are SENSOR and the upload command;
 * every failure or exception shows the same message. The receiver is resumed only while data
 * logging runs.
 */
package com.braratec.app.rs232;

import com.braratec.app.AeroqualMainFrame;
import com.braratec.app.SplashWindow;
import com.braratec.app.util.MonitorCommand;
import com.braratec.util.SensorParameters;

import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JOptionPane;

public class SensorParameterUploadThread extends Thread {
    private AeroqualMainFrame parent;
    private SensorParameters param;
    public SensorParameterUploadThread(AeroqualMainFrame parent, SensorParameters param) {
        this.parent = parent;
        this.param = param;
    }

    public void run() {
        try {
            AeroqualMainFrame.CommPort.hangOnReceiver();
            InputStream in = AeroqualMainFrame.CommPort.getInputStream();
            OutputStream out = AeroqualMainFrame.CommPort.getOutputStream();
            MonitorCommand.sendCommand(MonitorCommand.SENSOR_PARAMETERS_UPLOAD, out);
            int dataLength = 4 * 12 + 3;
            byte[] paramStream = new byte[dataLength];
            // The frame opens with BASE and the upload command, so the parameter bytes start at
            // index 2.
            paramStream[0] = MonitorCommand.BASE;
            paramStream[1] = MonitorCommand.SENSOR_PARAMETERS_UPLOAD;
            byte[] arrays = param.toByteArray();
            // The parameter bytes fill indexes 2 to 49; a 49th byte would be overwritten by the
            // checksum at index 50, and more than 49 throw, which the outer catch reports as a
            // failed upload.
            for (int i = 0; i < arrays.length; i++) {
                paramStream[2 + i] = arrays[i];
            }
            // The checksum is computed while the last byte is still 0, and then written into that
            // byte.
            paramStream[dataLength - 1] = MonitorCommand.getCheckSum(paramStream);
            out.write(paramStream);
            out.flush();
            AeroqualMainFrame.logger.info("upload params: " + MonitorCommand.convertToHexString(paramStream, paramStream.length));
            //Waiting for monitor's reply.
            int count = 0;
            // At most 10 waits of 200 ms for the first byte of the acknowledgement.
            while (in.available() == 0 && count++ < 10) {
                try {
                    Thread.sleep(200);
                } catch (Exception e) {}
            }

            if (in.available() > 0) {
                // monitor replied.
                byte[] cmd = new byte[4];
                int length = 0;
                count = 0;
                // Up to 20 passes 100 ms apart; a short reply leaves the remaining bytes 0, and
                // only the first two bytes are checked.
                while (length < cmd.length && count++ < 20) {
                    if (in.available() > 0) {
                        length += in.read(cmd, length, cmd.length - length);
                    }
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {}
                }
                if (cmd[0] == MonitorCommand.SENSOR && cmd[1] == MonitorCommand.SENSOR_PARAMETERS_UPLOAD) {
                    AeroqualMainFrame.logger.info("Param upload success." + MonitorCommand.convertToHexString(cmd, 4));
                } else {
                    JOptionPane.showMessageDialog(parent, SplashWindow.resources.getString("CHANGE SENSOR GAIN FAILED PLEASE TRY LATER"));
                }
            } else { // monitor did not reply
                AeroqualMainFrame.logger.info("Upload failed, please try later.");
                JOptionPane.showMessageDialog(parent, SplashWindow.resources.getString("CHANGE SENSOR GAIN FAILED PLEASE TRY LATER"));
            }

            if (AeroqualMainFrame.isDataLoggingStarted()) {
                AeroqualMainFrame.CommPort.contReceiver();
            }

        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(parent, SplashWindow.resources.getString("CHANGE SENSOR GAIN FAILED PLEASE TRY LATER"));
            if (AeroqualMainFrame.isDataLoggingStarted()) {
                AeroqualMainFrame.CommPort.contReceiver();
            }
        }
    }

}
