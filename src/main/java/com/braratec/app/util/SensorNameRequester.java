/*
 * Background thread that reads the connected sensor head over the serial port and stores what it
 * learns in AeroqualMainFrame.SensorHead. It pauses the port's receiver, drops pending input,
 * sends SENSOR_VERSION and reads a 16-byte reply for name, version, display type and sensor count.
 * It then sends SENSOR_FACTOR_REQUEST and reads the conversion factor. Each exit path resumes the
 * receiver when data logging is running; failures end with a message dialog and success with the
 * panel's refreshView.
 */
package com.braratec.app.util;

import com.braratec.app.AeroqualMainFrame;
import com.braratec.app.rs232.CommPortCreator;

import java.io.InputStream;

import javax.swing.JOptionPane;

class SensorNameRequester extends Thread {
  private SensorNamePanel parent;
  private CommPortCreator commPort;

  public SensorNameRequester(SensorNamePanel parent, CommPortCreator commPort) {
    this.parent = parent;
    this.commPort = commPort;
  }

  public void run() {
    try {
      commPort.hangOnReceiver();
      InputStream in = commPort.getInputStream();
      // Discarding stale bytes makes the reply start at index 0 of the buffer.
      in.skip(in.available());
      //Command for sensor name.
      MonitorCommand.sendCommand(MonitorCommand.SENSOR_VERSION, commPort.getOutputStream());
      try {
        Thread.sleep(500);
      }
      catch (Exception e) {}

      // After the 500 ms wait, an empty input counts as no reply.
      if (in.available() <= 0) {
        // no data
        if (AeroqualMainFrame.isDataLoggingStarted()) {
          commPort.contReceiver();
        }
        String message = "Monitor not replied or not connected.\nPlease check connections, try again later!!";
        JOptionPane.showMessageDialog(parent, message);
        return;
      }
      else { //data is replied, so read and check the buffer.
        byte[] rep = new byte[16];
        int bytes = 0;
        //Wait enough time to read 16 bytes.
        for (int counter = 0; (bytes += in.read(rep, bytes, 16 - bytes)) < 16 && counter < 10; counter++) {
          try {
            Thread.sleep(50);
          }
          catch (Exception e) {}
        }
        // Byte 1 must echo the command code and the checksum must match; otherwise nothing in
        // SensorHead is changed.
        if (rep[1] != MonitorCommand.SENSOR_VERSION || !MonitorCommand.checkSumCorrect(rep)) {
          if (AeroqualMainFrame.isDataLoggingStarted()) {
            commPort.contReceiver();
          }
          JOptionPane.showMessageDialog(parent, "Communication error occur, please try again later.");
          return;
        }
        //get the sensor name and version.
        String sensorName = new String(rep, 5, rep[4]);
        byte version = rep[2];
        AeroqualMainFrame.SensorHead.setHeadName(sensorName);
        AeroqualMainFrame.SensorHead.getSensor(0).setDisplayType(rep[3]);
        AeroqualMainFrame.SensorHead.setVersion(version);
        AeroqualMainFrame.SensorHead.setSensorNum(rep[12]);
        //Send conversion factor command.
        MonitorCommand.sendCommand(MonitorCommand.SENSOR_FACTOR_REQUEST, commPort.getOutputStream());
        try {
          Thread.sleep(500);
        }
        catch (Exception e) {}
        if (in.available() > 0) {
          // The 16-byte reply may come in more than one piece.
          bytes = 0;
          for (int counter = 0; bytes < 16 && counter < 10; counter++) {
            bytes += in.read(rep, bytes, 16 - bytes);
          }
          // The factor is decoded by convertToValue from bytes 1 up to 5 of the second reply.
          AeroqualMainFrame.SensorHead.getSensor(0).setConvertFactor(MonitorCommand.convertToValue(rep, 1, 5));
          MonitorCommand.convertToValue(rep, 5, 9);
        }
        else {
          if (AeroqualMainFrame.isDataLoggingStarted()) {
            commPort.contReceiver();
          }
          JOptionPane.showMessageDialog(parent, "Monitor not replied or not connected.\nPlease check connections, try again later!!");
          return;
        }
        if (AeroqualMainFrame.isDataLoggingStarted()) {
          commPort.contReceiver();
        }
        parent.refreshView();
      }
    }
    catch (Exception e) {
      // The message is logged and the receiver resumed; the view is not refreshed.
      AeroqualMainFrame.logger.error(e.getMessage());
      if (AeroqualMainFrame.isDataLoggingStarted()) {
        commPort.contReceiver();
      }
      JOptionPane.showMessageDialog(parent, "Communication error occur, please try again later.");
    }

  }
}
