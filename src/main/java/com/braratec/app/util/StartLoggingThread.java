/*
 * Sends the start data logging command on the serial port, waits for a four-byte reply, and on a
 * valid one hands control to the main frame's startLogging; after three failed tries it tells the
 * user the monitor is not connected, and any exception shows a serial port error.
 */
package com.braratec.app.util;

import com.braratec.app.AeroqualMainFrame;
import com.braratec.app.rs232.CommPortCreator;

import java.io.InputStream;

import javax.swing.JOptionPane;

/**
 *     This thread sends the start data logging command to the monitor
 *     up to three times and starts logging in the main frame once a
 *     valid reply arrives.
 */
public class StartLoggingThread extends Thread {
	private CommPortCreator commPort;
	private AeroqualMainFrame parent;

	public StartLoggingThread() {
		super();
	}

	public StartLoggingThread(AeroqualMainFrame parent, CommPortCreator commPort) {
		this.parent = parent;
		this.commPort = commPort;
	}
	/**
	 * override run method for new Thread
	 */
	public void run() {
		try {
			System.out.println("StartLoggingThread HEAD............");
			boolean monitorStarted = false;
			byte[] loggingCMD = new byte[4];

			InputStream is = commPort.getInputStream();
			int send = 0;
			// The check runs before the increment, so send takes 0, 1, 2 and the command goes out
			// at most three times.
			while (!monitorStarted && send++ < 3) {
				System.out.println("StartLoggingThread LOOP............");
				// Drops stale input so the bytes read next come from this command's reply.
				is.skip(is.available());
				MonitorCommand.sendStartDataLoggingCMD(commPort.getOutputStream());
				try {
					Thread.sleep(500);
				} catch (Exception ite) {
				}

				if (is.available() > 0) {
					int totalByte = is.read(loggingCMD);
					System.out.println("Start data loging reply command"+MonitorCommand.convertToHexString(loggingCMD,
							4)+ "\nRead Bytes:"+totalByte);
					// A short read of fewer than four bytes counts as a failed try and leads to a
					// resend.
					if (totalByte == 4
							&& monitorStarted(loggingCMD)) {
						monitorStarted = true;
						parent.startLogging();
						break;
					}
				}
			}
			if (!monitorStarted) {
				String message = "Monitor not connected. Please connect monitor, try again.";
				JOptionPane.showMessageDialog(parent, message);
			}

		} catch (Exception e) {
			AeroqualMainFrame.logger.error(e.getMessage());
			JOptionPane.showMessageDialog(parent,"Serial port exception occured, please check serial port.\n"+e.getMessage());
		}
	}

	private boolean monitorStarted(byte[] loggingCMD) {
		if (loggingCMD[0] == MonitorCommand.SENSOR
				&& loggingCMD[1] == MonitorCommand.START_DATA_LOGGING
				&& MonitorCommand.checkSumCorrect(loggingCMD))
			return true;
		else
			return false;
	}
}
