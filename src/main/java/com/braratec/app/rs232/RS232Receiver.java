/*
 * Reads fixed-length frames from a serial port on a background thread and treats them as live
 * readings or as logged records being downloaded, depending on two volatile mode flags set through
 * setRegularInput and setDownloading. run polls while the port is open, and readData finds each
 * frame by scanning for the SENSOR header byte. processingData then validates the frame and sends
 * it to a V5 or V6 handler according to the monitor's protocol. The handlers decode the name, the
 * packed timestamp and the values, pass them to the parent frame, and acknowledge each frame so
 * the monitor sends the next one. A download requests records one at a time and ends through
 * finishDownload on the completion bit or an error, or through cancelDownload after repeated
 * silence.
 */
package com.braratec.app.rs232;

import com.braratec.app.AeroqualMainFrame;
import com.braratec.app.SplashWindow;
import com.braratec.app.util.MonitorCommand;
import com.braratec.util.CommData;
import com.braratec.util.MonitorInfoData;
import com.braratec.util.ReadingData;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.Calendar;

import javax.swing.JOptionPane;

public class RS232Receiver implements Runnable
{
	/**
	 * Both flags are volatile so the run thread sees changes that the public setters make from
	 * other threads.
	 */
	private volatile boolean regularInput = false;
	private volatile boolean downloading = false;
	/**
	 * The port is static so the static send helpers can reach it, which means each new receiver
	 * replaces the port for every instance.
	 */
	private static CommPortCreator commPort;
	private AeroqualMainFrame parent;
	
	/**
	 * Frame length in bytes: status bytes are addressed from the end (dataLength-2, -3, -4), and
	 * every buffer and read here is sized by it.
	 */
	private int dataLength = 23;
	
	/**
	 * No thread is started here; run must be executed by a Thread created by the caller.
	 */
	public RS232Receiver(AeroqualMainFrame parent, CommPortCreator port)
	{	
		commPort = port;
		this.parent = parent;
	}
	
	public void run()
	{
		while(commPort.isPortOpenned())
		{
			try
			{	
				int sleepCount = 0;
				int loopCount = 0;
				// Each pass waits up to 50 x 10 ms for input, and sleepCount resets only when
				// bytes arrive; once ten passes (about 5 s) have stayed idle, the eleventh cancels
				// the download, and the cleared flag ends this loop.
				while(downloading)
				{
					if(++sleepCount > 10)
					{
						timer.stopTimer();
						cancelDownload();
					}
						
					loopCount = 0;
					while(commPort.getInputStream().available() <= 0 && loopCount < 50)
					{
						try
						{
							Thread.sleep(10);
						}
						catch(Exception ite)
						{}
						loopCount++;
					}
					
					if(commPort.getInputStream().available() > 0)
					{
						readData();
						sleepCount = 0;
					}
						
				}
					
				// Regular input is read only after any download loop has exited, so downloading
				// takes precedence.
				if(regularInput)
				{
					readData();
				}
					
			}
			catch (Exception e)
			{
				// Any failure is logged and the outer loop keeps polling while the port stays
				// open.
				AeroqualMainFrame.logger.error(e.getMessage());
			}
			
			try 
			{
				// The lock is required for wait; a notify on this object ends the one-second pause
				// early, and otherwise the loop rechecks the flags each second.
				synchronized(this)
				{
				   wait(1000);
				}
			} 
			catch (InterruptedException e) 
			{
				//do nothing
			}
			
		}
	}
	
	/**
	 * Drains the input while bytes remain and a mode is active, so clearing both flags stops it
	 * between frames. Bytes before a SENSOR header are discarded one at a time, which
	 * resynchronises after a partial frame.
	 */
	public void readData()
	{
		byte[] buffer = new byte[this.dataLength];
		byte[] command = new byte[1];
		int bytes = 0;
		int loopCnt = 0;
		try
		{
			while(commPort.getInputStream().available() > 0 && (regularInput || downloading))
			{
				bytes = commPort.getInputStream().read(command);
				if(command[0] == MonitorCommand.SENSOR)
				{
					buffer[0] = command[0];
					loopCnt = 0;
					// The header already counts as one byte, so assembly resumes at offset 1 and
					// gives up after ten empty checks of 10 ms (about 100 ms of silence).
					while(loopCnt < 10 && bytes < buffer.length)
					{
						if(commPort.getInputStream().available() > 0)
						{
							// Only the bytes still missing are requested, so a read never spills
							// into the following frame.
							bytes += commPort.getInputStream().read(buffer, bytes, this.dataLength - bytes);
						}
						else
						{
							loopCnt++;
							try
							{
								Thread.sleep(10);
							}
							catch(InterruptedException ite)
							{}							
						}
					}
							
					// A short frame is dropped, and scanning resumes at the next SENSOR byte,
					// which may fall inside a frame.
					if(bytes == buffer.length)
					{
						processingData(buffer);
					}
					
					int sleepTime =10;
					try
					{
						Thread.sleep(sleepTime);
					}
					catch(InterruptedException ite)
					{}
				}
			}	
		}
		catch (java.io.IOException ex)
		{
			AeroqualMainFrame.logger.error(ex.toString());	
		}
		catch (Exception e)
		{
			AeroqualMainFrame.logger.error(e.toString());
		}
	}

	/**
	 * If both flags are set, a frame that fails isCorrectData falls through to the download
	 * branch.
	 */
	private void processingData(byte[] buffer) throws Exception
	{
		if(regularInput && isCorrectData(buffer))
		{
			// Any protocol value other than the two handled cases is ignored, and no
			// acknowledgement is sent.
			switch (AeroqualMainFrame.monitorInfo.getS500Protocal())
			{
				case MonitorInfoData.S500_V5_x:
					handle_S500_V5_RegularData(buffer);
					break;
				case MonitorInfoData.S500_V6_x:
					handle_S500_V6_RegularData(buffer);
					break;

			}
		}
		else if(downloading)
		{
			// The timer flag is cleared for every download frame, valid or not, and set again only
			// once the next record has been requested.
			timer.setTimeOut(false);
            if(isCorrectDownloadData(buffer))
            {
            	switch (AeroqualMainFrame.monitorInfo.getS500Protocal())
    			{
            		case MonitorInfoData.S500_V5_x:
    					handle_S500_V5_DownloadData(buffer);
    					break;
    				case MonitorInfoData.S500_V6_x:
    					handle_S500_V6_DownloadData(buffer);
    					break;

    			}	
            }
        	// The next record is requested even when this frame was rejected, so a bad checksum is
        	// skipped rather than retried; not when a handler above has ended the download.
        	if(downloading && !isDownloadComplete(buffer))
        	{
        		sendDownloadCMD();
        		timer.setTimeOut(true);
        	}
        	
		}
        
		// Runs for every frame, including ones rejected above, because isCorrectDownloadData
		// requires bit 6 to be clear and so a completion frame never reaches a handler. The
		// downloading check prevents a second finish when a handler has already ended the
		// download.
		if(isDownloadComplete(buffer) && downloading)
		{
			finishDownload(buffer);
		}
	}
	
	/**
	 * V5 layout used here: value from offset 1, temperature at 6, RH at 8, timestamp at 10, name
	 * at 14, status at dataLength-2.
	 */
	private void handle_S500_V5_RegularData(byte[] buffer)
	{
		try
		{
			// A sensor failure only raises a warning; the reading is still processed. The modal
			// dialog blocks this reader thread until it is dismissed.
			if((buffer[dataLength-2] & 0x20) == 0x20)
			{
				JOptionPane.showMessageDialog(parent, "Monitor Sensor failure, please replace sensor!!.");
				AeroqualMainFrame.logger.info("Monitor Sensor failure, please replace sensor!!.");
			}

			String sensorName =get_S500_V5_SensorName(buffer);
			long timestamp =getTimeStamp(buffer,10);
			
			// Readings are accepted within 30 minutes either side of the PC clock: at 12:00 the
			// window is 11:30 to 12:30. A rejected reading returns before the acknowledgement is
			// sent.
			long realTime = Calendar.getInstance().getTimeInMillis() + 1800000;
			long time = realTime - 3600000;
			
			if(timestamp > realTime|| timestamp < time)
			{
				JOptionPane.showMessageDialog(parent, "Monitor clock not sychronized with PC\nPlease synchronize it via Monitor->Setup.");
				AeroqualMainFrame.logger.info("Monitor clock not sychronized with PC. Please synchronize it.");
				return;
			}

			float ozone = MonitorCommand.convertToValue(buffer, 1, 5);
			parent.addNewPointToGraph(new ReadingData(0, timestamp, ozone, sensorName.trim()));

			if(AeroqualMainFrame.SensorHead.hasTempRHSensor())
			{
				// Temperature and RH arrive in tenths, so a raw value of 235 becomes 23.5.
				float temp = MonitorCommand.byteArrayToIntValue(buffer, 6)/10.0f;
				float rh = MonitorCommand.byteArrayToIntValue(buffer, 8)/10.0f;

				AeroqualMainFrame.logger.info("Temp: " + temp + "C, RH: " + rh);
				parent.addNewPointToGraph(new ReadingData(0, timestamp, temp, "TEMP"));
				parent.addNewPointToGraph(new ReadingData(0, timestamp, rh, "RH"));
			}
			
			//IMPORTANT!!! Must send Ack CMD to S500 to make receive next regular data.
			sendReceiveAck();
		}
		catch(SQLException e)
		{
			// Unlike the NumberFormatException path below, this path sends no acknowledgement.
			String message = SplashWindow.resources.getString("receiver.server.exception.message");
			String title = SplashWindow.resources.getString("title.warning");
			JOptionPane.showMessageDialog(parent, message, title, JOptionPane.WARNING_MESSAGE);
			AeroqualMainFrame.logger.fatal(e.toString());
			
		}
		catch(NumberFormatException e)
		{
			sendReceiveAck();
			String message = SplashWindow.resources.getString("receiver.data.format.exception.message");
			String title = SplashWindow.resources.getString("title.warning");
			JOptionPane.showMessageDialog(parent, message, title, JOptionPane.WARNING_MESSAGE);
			AeroqualMainFrame.logger.error(e.toString());
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AeroqualMainFrame.logger.error(e);
		}
		
	}
	
	private void handle_S500_V6_RegularData(byte[] buffer)
	{
		try
		{
			// In V6 the status byte is at dataLength-3, and either of its low two bits signals a
			// sensor failure.
			if((buffer[dataLength-3] & 0x03) != 0)
			{
				JOptionPane.showMessageDialog(parent, SplashWindow.resources.getString("MONITOR SENSOR FAILURE PLEASE REPLACE SENSOR"));
				AeroqualMainFrame.logger.info(SplashWindow.resources.getString("MONITOR SENSOR FAILURE PLEASE REPLACE SENSOR"));
			}
			
			// Masking with 0xff keeps IDs in 0..255 instead of sign-extending bytes above 0x7F to
			// negatives.
			short locationID = (short)(buffer[17]& 0xff);
			short monitorID = (short)(buffer[dataLength-4]& 0xff);
			String sensorName =get_S500_V6_SensorName(buffer);
			AeroqualMainFrame.logger.info(SplashWindow.resources.getString("SENSOR NAME") + sensorName + ":");
			long timestamp =getTimeStamp(buffer,9);
			
			// Same 30-minute window as V5; an out-of-window reading is dropped without an
			// acknowledgement.
			long realTime = Calendar.getInstance().getTimeInMillis() + 1800000;
			long time = realTime - 3600000;
			
			if(timestamp > realTime|| timestamp < time)
			{
				JOptionPane.showMessageDialog(parent, SplashWindow.resources.getString("MONITOR CLOCK NOT SYCHRONIZED WITH PC"));
				AeroqualMainFrame.logger.info(SplashWindow.resources.getString("MONITOR CLOCK NOT SYCHRONIZED WITH PC"));
				return;
			}
			
			float ozone = MonitorCommand.convertToValue(buffer, 12, 16);
			ReadingData data = new ReadingData(0, timestamp, ozone, sensorName.trim(),
					   AeroqualMainFrame.SensorHead.getHeadName().trim());
			data.setLocationID(locationID);
			data.setMonitorID(monitorID);
			parent.addNewPointToGraph(data);
			//IMPORTANT!!! Must send Ack CMD to S500 to make receive next regular data.
			sendReceiveAck();
		}
		catch(SQLException e)
		{
			String message = SplashWindow.resources.getString("receiver.server.exception.message");
			String title = SplashWindow.resources.getString("title.warning");
			JOptionPane.showMessageDialog(parent, message, title, JOptionPane.WARNING_MESSAGE);
			AeroqualMainFrame.logger.fatal(e.toString());
		}
		catch(NumberFormatException e)
		{
			sendReceiveAck();
			String message = SplashWindow.resources.getString("receiver.data.format.exception.message");
			String title = SplashWindow.resources.getString("title.warning");
			JOptionPane.showMessageDialog(parent, message, title, JOptionPane.WARNING_MESSAGE);
			AeroqualMainFrame.logger.error(e.toString());
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AeroqualMainFrame.logger.error(e);
		}
	}
	
	/**
	 * downloadCount counts records stored in the current download and is reset by setDownloading.
	 * factoryMinTimeStamp is the lower bound for record times. oldTimestamp holds the time of the
	 * last stored record.
	 */
	int downloadCount = 0;
	private long factoryMinTimeStamp = 0;
	private long oldTimestamp = 0;
	private long newTimestamp = 0;
	private TimeOutTimer timer;
	private void handle_S500_V5_DownloadData(byte[] buffer)
	{
		try
		{
			String sensorName = get_S500_V5_SensorName(buffer);
			AeroqualMainFrame.logger.info("Sensor name: " + sensorName + ":");

			// The V5 name reader returns null only when it throws. The record is still
			// acknowledged so the monitor moves on instead of resending it.
			if(sensorName == null)
			{
				sendDownloadReceiveAck();
				try
				{
					Thread.sleep(50);
				}
				catch(InterruptedException ite)
				{}
				return;
			}
			newTimestamp = getTimeStamp(buffer, 10);

			// Records stamped more than a day ahead of the PC clock, or earlier than the factory
			// minimum, are acknowledged and skipped, and are not counted.
			long currentTime = Calendar.getInstance().getTimeInMillis() + 86400000;
			float ozone = MonitorCommand.convertToValue(buffer, 1, 5);
			if(newTimestamp > currentTime || newTimestamp < factoryMinTimeStamp)
			{
				sendDownloadReceiveAck();
				try
				{
					Thread.sleep(5);
				}
				catch(InterruptedException ite)
				{}
				return;
			}

			downloadCount++;
			parent.updateDownloadProgress(downloadCount);
			parent.storeDownloadedData(new ReadingData(0, newTimestamp, ozone, sensorName.trim()));

			if(AeroqualMainFrame.SensorHead.hasTempRHSensor())
			{
			    float temp = MonitorCommand.byteArrayToIntValue(buffer, 6)/10.0f;
			    float rh = MonitorCommand.byteArrayToIntValue(buffer, 8)/10.0f;
			    AeroqualMainFrame.logger.info("Temp: " + temp + "C, RH: " + rh);
			    parent.storeDownloadedData(new ReadingData(0, newTimestamp, temp, "TEMP"));
			    parent.storeDownloadedData(new ReadingData(0, newTimestamp, rh, "RH"));
			}

			// The acknowledgement follows storage, so a record that fails to store goes to the
			// catches below without being acknowledged.
			sendDownloadReceiveAck();
			oldTimestamp = newTimestamp;
			try
			{
				Thread.sleep(5);
			}
			catch(InterruptedException ite)
			{}
		}
		catch(SQLException se)
		{
			String message = SplashWindow.resources.getString("receiver.server.exception.message");
			String title = SplashWindow.resources.getString("title.warning");
			JOptionPane.showMessageDialog(parent, message, title, JOptionPane.WARNING_MESSAGE);
			finishDownload(buffer);
			AeroqualMainFrame.logger.error(se.getMessage());
		}
		catch(NumberFormatException e)
		{
			String message = SplashWindow.resources.getString("receiver.download.data.exception.message");
			String[] button = new String[] {SplashWindow.resources.getString("Download Later"), SplashWindow.resources.getString("Skip Continue")};
			String title = SplashWindow.resources.getString("title.warning");
			
			int option = JOptionPane.showOptionDialog(parent, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
				null, button, button[0]);
            
			// Option 0 is the first button and ends the download. The second button, or closing
			// the dialog (which returns -1), acknowledges and continues. The progress window
			// closes in both cases.
			if(option == 0)
			{
				finishDownload(buffer);
			}
			else
		    {
				sendDownloadReceiveAck();
		    }
	            
			parent.closeProgressWindow();
			AeroqualMainFrame.logger.error(e.getMessage());
		}
		catch(Exception e)
		{
			e.printStackTrace();
			finishDownload(buffer);
			AeroqualMainFrame.logger.error(e.getMessage());
		}
	}
	
	private void handle_S500_V6_DownloadData(byte[] buffer)
	{
		try
		{
			String sensorName = get_S500_V6_SensorName(buffer);
			AeroqualMainFrame.logger.info(SplashWindow.resources.getString("SENSOR NAME") + sensorName + ":");
			
			// Unlike V5, an empty name also marks a record as unusable and causes it to be
			// skipped.
			if(sensorName == null || sensorName.equals(""))
			{
				sendDownloadReceiveAck();
				try
				{
					Thread.sleep(5);
				}
				catch(InterruptedException ite)
				{}
				return;
			}
			
			short locationID = (short)(buffer[17]& 0xff);
			short monitorID = (short)(buffer[dataLength-4]& 0xff);
			newTimestamp = getTimeStamp(buffer, 9);

			long currentTime = Calendar.getInstance().getTimeInMillis() + 86400000;
			float ozone = MonitorCommand.convertToValue(buffer, 12, 16);
			if(newTimestamp > currentTime || newTimestamp < factoryMinTimeStamp)
			{
				sendDownloadReceiveAck();
				try
				{
					Thread.sleep(5);
				}
				catch(InterruptedException ite)
				{}
				return;
			}

			downloadCount++;
			parent.updateDownloadProgress(downloadCount);
			ReadingData data = new ReadingData(0, newTimestamp, ozone, sensorName.trim(),
					AeroqualMainFrame.SensorHead.getHeadName());
			data.setLocationID(locationID);
			data.setMonitorID(monitorID);
			parent.storeDownloadedData(data);

			sendDownloadReceiveAck();
			oldTimestamp = newTimestamp;
			try
			{
				Thread.sleep(5);
			}
			catch(InterruptedException ite)
			{}
		}
		catch(SQLException se)
		{
			se.printStackTrace();
			String message = SplashWindow.resources.getString("receiver.server.exception.message");
			String title = SplashWindow.resources.getString("title.warning");
			JOptionPane.showMessageDialog(parent, message, title, JOptionPane.WARNING_MESSAGE);
			finishDownload(buffer);
			AeroqualMainFrame.logger.error(se.getMessage());
		}
		catch(NumberFormatException e)
		{
			String message = SplashWindow.resources.getString("receiver.download.data.exception.message");
			String[] button = new String[] {SplashWindow.resources.getString("Download Later"), SplashWindow.resources.getString("Skip Continue")};
			String title = SplashWindow.resources.getString("title.warning");
			
			int option = JOptionPane.showOptionDialog(parent, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
				null, button, button[0]);
            
			if(option == 0)
			{
				finishDownload(buffer);
			}
			else
		    {
				sendDownloadReceiveAck();
		    }
	            
			parent.closeProgressWindow();
			AeroqualMainFrame.logger.error(e.getMessage());
		}
		catch(Exception e)
		{
			e.printStackTrace();
			finishDownload(buffer);
			AeroqualMainFrame.logger.error(e.getMessage());
		}
	}

	/**
	 * Also reached from the handlers' error paths, where the status bit is usually clear, so the
	 * user sees the not-finished message; it ends by re-enabling the monitor functions.
	 */
	private void finishDownload(byte[] buffer)
	{
		AeroqualMainFrame.logger.info("Data download Finished at:" + Calendar.getInstance().getTime());
		timer.stopTimer();
		//indicate download finished, remove progress window
		parent.closeProgressWindow();
		downloading = false;
		String title = SplashWindow.resources.getString("receiver.downloading.label");
		String message = "";
		if(isDownloadComplete(buffer))
		{
			message = SplashWindow.resources.getString("receiver.download.finish.message");

			message += " " + SplashWindow.resources.getString("MONITOR DATA LOGGING STOPPED");
			JOptionPane.showMessageDialog(parent, message);
		}
		else
		{
			message = SplashWindow.resources.getString("receiver.download.not.finish.message");
			JOptionPane.showMessageDialog(parent, message, title, JOptionPane.INFORMATION_MESSAGE);
		}

		parent.setMonitorFunctions(true);
	}
	
	//Cancel download and do clean up.
	public void cancelDownload()
	{
		//indicate download finished, remove progress window
		parent.closeProgressWindow();
		downloading = false;	

		String message = SplashWindow.resources.getString("receiver.cancel.download.message");
		String title = SplashWindow.resources.getString("title.warning");
		JOptionPane.showMessageDialog(parent, message, title, JOptionPane.WARNING_MESSAGE);
		AeroqualMainFrame.logger.info("Download finished...download RevAck send: " + downloadCount);
	}
	
	/**
	 * Takes seven characters from offsets 14..20. Any byte that is not a letter, digit or space
	 * leaves a NUL in its slot. The result is not trimmed, so callers trim it. A buffer shorter
	 * than 21 bytes yields null.
	 */
	public String get_S500_V5_SensorName(byte[] buffer)
	{
		char[] nameArray;
		nameArray = new char[7];
		try
		{
			for(int i=0; i<7; i++)
			{
				if(Character.isLetterOrDigit(buffer[14+i]) ||
						Character.isSpaceChar(buffer[14+i]))
				{
					nameArray[i] = (char)buffer[14+i];
				}
			}
		}
		catch(Exception e)
		{
			AeroqualMainFrame.logger.error(e);
			return null;
		}
		return new String(nameArray);
	}
	
	private boolean isDownloadComplete(byte[] data)
	{
		// Isolates bit 6 of the status byte: 0x40 shifts to 0x01, and 0xC0 (a negative byte)
		// shifts to -1, and masking with 0x01 still gives 1.
		byte status = data[data.length-2];
		status = (byte)(status >> 6);
		status = (byte)(status & 0x01);
		if(status == 0x01)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Reads offsets 2..8, accepts '.' as well, and trims, so padding NULs at either end are
	 * removed and an all-invalid name becomes empty.
	 */
	public String get_S500_V6_SensorName(byte[] buffer)
	{
		char[] nameArray;
		nameArray = new char[7];
		try
		{
			for(int i=0; i<7; i++)
			{
				if(Character.isLetterOrDigit(buffer[2 + i]) || Character.isSpaceChar(buffer[2 + i])
						|| (char)buffer[2 + i] == '.')
				{
					nameArray[i] = (char)buffer[2 + i];
				}
			}
		}
		catch(Exception e)
		{
			AeroqualMainFrame.logger.error(e);
			return null;
		}
		String name = new String(nameArray);
		return name.trim();
	}
	
	public static boolean isCorrectData(byte[] buffer)
	{
		if(buffer[0] == MonitorCommand.SENSOR &&
		   buffer[1] == MonitorCommand.DATA_REPORT &&
		   MonitorCommand.checkSumCorrect(buffer))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Mask 0x50 requires bits 4 and 6 of the status byte to be clear. Bit 6 is the completion bit,
	 * so the final frame is never stored as a record.
	 */
	public static boolean isCorrectDownloadData(byte[] buffer)
	{
		if(buffer[0] == MonitorCommand.SENSOR &&
		   buffer[1] == MonitorCommand.DATA_DOWNLOAD &&
		   MonitorCommand.checkSumCorrect(buffer) && 
		   (buffer[buffer.length - 2] & 0x50) == 0)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Write failures are only printed; the caller is not told, and the monitor may then hold back
	 * its next reading.
	 */
	public static void sendReceiveAck()
	{
		byte[] received = MonitorCommand.getReceiveAckCmd();
		OutputStream out = commPort.getOutputStream();
		try
		{
			out.write(received);
			out.flush();
		}catch(IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Requests the next download record; processingData calls it after each download frame that is
	 * not the completion frame.
	 */
	public static void sendDownloadCMD()
	{
		try
		{
			MonitorCommand.sendCommand(MonitorCommand.DATA_DOWNLOAD, commPort.getOutputStream());
		}
		catch(Exception e)
		{
			AeroqualMainFrame.logger.error(e.getMessage());	
		}
	}
	
	public static void sendDownloadReceiveAck()
	{
		byte[] received = MonitorCommand.getDownloadReceiveAckCmd();
		OutputStream out = commPort.getOutputStream();
		try
		{
			out.write(received);
			out.flush();
		}catch(IOException e)
		{
			AeroqualMainFrame.logger.error(e.getMessage());
		}
		
	}
	
	/**
	 * The four bytes are reversed before hex parsing: bytes 78 56 34 12 give "12345678", which
	 * parses to 0x12345678. Bits are then split into fields by getFieldValue. An unparsable string
	 * throws NumberFormatException to the handler's catch.
	 */
	private long getTimeStamp(byte[] buffer, int start) throws NumberFormatException
	{
		Calendar calend = Calendar.getInstance();
		byte[] time = new byte[4];
		for(int i=0; i<4; i++)
		{
			time[i] = buffer[start + 3 - i];
		}
		String timeString = MonitorCommand.convertToHexStringNoBlank(time, 4);
		long timestamp = Long.parseLong(timeString,16);

		int year = MonitorCommand.getFieldValue(timestamp, MonitorCommand.YEAR) + 2000;
		int month = MonitorCommand.getFieldValue(timestamp, MonitorCommand.MONTH);
		int day = MonitorCommand.getFieldValue(timestamp, MonitorCommand.DAY);
		int hour = MonitorCommand.getFieldValue(timestamp, MonitorCommand.HOURS);
		int minutes = MonitorCommand.getFieldValue(timestamp, MonitorCommand.MINUTES);
		int seconds = MonitorCommand.getFieldValue(timestamp, MonitorCommand.SECONDS);
		AeroqualMainFrame.logger.info(year + ", " + month + ", " + day + " " + hour + ":" + minutes + ":" + seconds);
        // Month is converted to Calendar's zero-based form, and milliseconds are cleared so equal
        // frames give equal times. The result is in the default time zone, and the lenient
        // Calendar rolls over out-of-range fields instead of throwing.
        calend.set(year, month - 1, day, hour, minutes, seconds);
        calend.set(Calendar.MILLISECOND, 0);
		return calend.getTimeInMillis();		
	}
	
	/**
	 * A fixed midnight in local time; any record stamped earlier is treated as invalid and
	 * skipped.
	 */
	private long getFactoryMinTimestamp()
	{
		Calendar calend = Calendar.getInstance();
        calend.set(2007, 0, 1, 0, 0, 0);
        calend.set(Calendar.MILLISECOND, 0);
		return calend.getTimeInMillis();		
	}
		
	public void setRegularInput(boolean regular)
    {
    	try
		{
    		// Discards whatever is already buffered so earlier bytes are not parsed under the new
    		// mode. If skip throws, the flag is left unchanged.
    		commPort.getInputStream().skip(commPort.getInputStream().available());
    		this.regularInput = regular;
		}
    	catch (IOException e)
		{
	      AeroqualMainFrame.logger.error(e.getMessage());
		}

    }

    /**
     * Each call, even with false, resets the count and the lower bound and creates and starts a
     * new timer. No first download request is sent here.
     */
    public void setDownloading(boolean download)
    {
    	try
		{
    		commPort.getInputStream().skip(commPort.getInputStream().available());
    		this.downloading = download;
    		factoryMinTimeStamp = getFactoryMinTimestamp();
    		downloadCount =0;
    		timer = new TimeOutTimer(this, commPort);
    		timer.start();
		}
    	catch (IOException e)
		{
	      AeroqualMainFrame.logger.error(e.getMessage());
		}

    }

	/**
	 * Checks whether the USB serial driver has reported an error
	 * in the input stream.
     * @param in the InputStream to read from
     * @return true if more than 25 bytes are waiting and the first 25 contain "Error 5", false otherwise
	 * @throws Exception 
	 */
	public static boolean isUSBDriverCrashed(InputStream in) throws Exception
	{
		boolean crashed = false;
		
		//only inspect the stream when more than 25 characters are waiting
		if(in.available() > 25){
			// Reading consumes these 25 bytes whether or not the text is found, so they are lost
			// to later frame parsing. With exactly 25 bytes waiting, nothing is inspected.
			byte[] buffer = new byte[25];
			in.read(buffer);
			String results = new String(buffer);
			
			return results.contains("Error 5") ? true : crashed;
		}
		return crashed;
	}
	
    /**
     * Examines at most five candidate header bytes, then waits up to 50 x 10 ms for the rest of a
     * frame of the caller's length. A complete frame comes back with timeout false, and anything
     * else yields the no-argument CommData.
     */
    public static CommData getCommData(InputStream in, int length) throws Exception
    {
    	byte[] buffer = new byte[length];
		byte[] command = new byte[1];
		int bytes = 0;
		int loop = 0;
		int loopCnt = 0;
		int sleepTime = 10;
		boolean timeout = true;
		while(in.available() > 0 && loop++ < 5)
		{
			bytes = in.read(command);
			if(command[0] == MonitorCommand.SENSOR)
			{
				buffer[0] = command[0];
				loopCnt = 0;
				while(loopCnt < 50 && bytes < buffer.length)
				{
					if(in.available() > 0)
					{
						bytes += in.read(buffer, bytes, length - bytes);
					}
					else
					{
						loopCnt++;
						try
						{
							Thread.sleep(sleepTime);
						}
						catch(InterruptedException ite)
						{}							
					}
				}
				// Logs whatever arrived, complete or partial, before the length check.
				AeroqualMainFrame.logger.info(MonitorCommand.convertToHexString(buffer, bytes));
				if(bytes == buffer.length)
				{
					timeout = false;
					return new CommData(buffer, timeout);
				}
			
				try
				{
					Thread.sleep(sleepTime);
				}
				catch(InterruptedException ite)
				{}
			}
		}
		return new CommData();
	}
}
