/*
 * Downloads the monitor's current settings on a thread started from the preference dialog and
 * stores them in the shared Parameter object. The reader is chosen by the protocol value in the
 * monitor info; any other value leaves success false and takes the failure path. Both readers send
 * the same command and wait about 2 s for a first byte. They then frame a fixed-length reply
 * starting at the SENSOR byte, check the command byte and checksum, and decode value fields and
 * status bits. On success the dialog is refreshed and its download window closed; on failure a
 * message is shown and the dialog disposed.
 */
package com.braratec.app.rs232;

import com.braratec.app.AeroqualMainFrame;
import com.braratec.app.PreferenceDialog;
import com.braratec.app.SplashWindow;
import com.braratec.app.util.MonitorCommand;
import com.braratec.util.MonitorInfoData;

import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JOptionPane;

public class MonitorSettingsDownloadThread extends Thread {
	
	private PreferenceDialog parent;
	private boolean stop = false;
	
	public MonitorSettingsDownloadThread(PreferenceDialog parent) {
		this.parent = parent;
	}
	
	@Override
	public void run(){
		boolean sucess = false;
		
		// protocol 1: S500 V5, protocol 3: S500 V6
		switch(AeroqualMainFrame.monitorInfo.getS500Protocal()){
			case MonitorInfoData.S500_V5_x:
				sucess = get_S500_V5_MonitorSettings(
							AeroqualMainFrame.CommPort.getInputStream(),
							AeroqualMainFrame.CommPort.getOutputStream());
				break;
			case MonitorInfoData.S500_V6_x:
				sucess = get_S500_V6_MonitorSettings(
							AeroqualMainFrame.CommPort.getInputStream(),
							AeroqualMainFrame.CommPort.getOutputStream());
				break;
			default:
				break;
		}
		
		// UpdatePreference runs before the download window closes, so the dialog already shows the
		// new values.
		if(sucess){
			parent.UpdatePreference();
			parent.closeDownloadWindow();
		}else{
			parent.closeDownloadWindow();
			JOptionPane.showMessageDialog(parent, 
										SplashWindow.resources.getString("PARAMETERS DOWNLOAD FAILED"));
			parent.dispose();
		}
	}
	
	/**
	 * Gets the current settings from the monitor.
	 * 
	 * @param in Input stream of the serial port
	 * @param out Output stream of the serial port
	 * @return true if a valid settings reply was received and applied
	 */
	public static boolean get_S500_V5_MonitorSettings(InputStream in, OutputStream out){
		
		try{
			// Pauses regular input only while logging, so the receiver thread does not consume the
			// reply bytes.
			if(AeroqualMainFrame.isDataLoggingStarted()){
				AeroqualMainFrame.CommPort.hangOnReceiver();
			}
			
			in.skip(in.available());// skip wrong data if any
			MonitorCommand.sendCommand(MonitorCommand.PARAMETERS_DOWNLOAD, out);
			// Counts 100 ms waits for the first reply byte; the 21st wait returns false, about 2 s
			// in all.
			int sleepCount = 0;
			
			while(true){
				if(in.available() != 0){
					// A V5 settings reply is 24 bytes.
					int paramLen = 24;
					byte[] param = new byte[paramLen];
					int count = 0; 
					int replyBytes = 0;
					boolean success = false;
					
					// Up to 10 rounds, 50 ms apart, to collect a complete frame.
					while(count < 10){
						while(in.available() > 0) {
							// Reads single bytes until the SENSOR start byte arrives; each other
							// byte is dropped and logged.
							replyBytes = in.read(param,0,1);
							
							if(param[0] != MonitorCommand.SENSOR) {
								AeroqualMainFrame.logger.info("Communication not Synchronised...");
								continue;
							}
							
							// Fills the rest of the frame while bytes keep arriving, sleeping 50
							// ms after each read to let more arrive. If the stream empties first,
							// the loop goes back to hunting for a start byte.
							while(replyBytes < param.length && in.available() > 0) {	
								replyBytes += in.read(param, replyBytes, (param.length-replyBytes));
								try {
									Thread.sleep(50);
								}catch(Exception e) {}
							}
							
							System.out.println("Monitor param download reply: " + MonitorCommand.convertToHexString(param,replyBytes) +
									" The data length got:" + replyBytes +" bytes");
							if (replyBytes == param.length){
								success = true;
								break;
							}
						}
						
						if (success){		
							break;
						}else{
							count++;
							try{
								Thread.sleep(50);
							}catch (Exception e){}
						}
					}
					
					if (!success){
						return false;
					}
					
			    	if((param[0] == MonitorCommand.SENSOR )
			    	 &&(param[1] == MonitorCommand.PARAMETERS_STRING)
			    	 && MonitorCommand.checkSumCorrect(param)){
			    		
			    		// Fields are taken as the index ranges 1–5, 5–9, 9–13, 13–17 and 17–21
			    		// passed to convertToValue; the rate is truncated to int.
			    		float upLim = MonitorCommand.convertToValue(param,1,5);
			    		float loLim = MonitorCommand.convertToValue(param,5,9);
			    		
			    		AeroqualMainFrame.Parameter.setUpLimited(upLim);
			    		AeroqualMainFrame.Parameter.setBottomLimited(loLim);
			    		
			    		int rate =(int)MonitorCommand.convertToValue(param,9,13);
			    		AeroqualMainFrame.Parameter.setSampleRate(rate);
			    		
			    		float extHigh = MonitorCommand.convertToValue(param,13,17);
			    		float extLow = MonitorCommand.convertToValue(param,17,21);
			    		
			    		AeroqualMainFrame.Parameter.setExtAlarmHi(extHigh);
			    		AeroqualMainFrame.Parameter.setExtAlarmLo(extLow);
			    		
			    		// The status byte is at index 22 of 24: bit 0 is the alarm, bit 2 the unit
			    		// and bit 3 the temperature unit, and the whole byte also becomes the
			    		// sensor head status.
			    		AeroqualMainFrame.Parameter.setUnitName(extractUnitName(param[paramLen-2]));
			    		AeroqualMainFrame.Parameter.setTempUnit(extractTempUnit(param[paramLen-2]));
			    		AeroqualMainFrame.Parameter.setAlarmOn(isAlarmOn(param[paramLen -2]));
			    		
			    		AeroqualMainFrame.SensorHead.setStatus(param[paramLen-2]);
			    		
			    		return true;
			    		
			    	}else{
			    		return false;
			    	}
			    	
				}else{	
					try{
						Thread.sleep(100);
					}catch(Exception e){}
					
					if((++sleepCount) > 20){
						return false;
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			AeroqualMainFrame.logger.error(e.getMessage());
	    	return false;
		}
	}
	
	/**
	 * Gets the current settings from the monitor.
	 * 
	 * @param in Input stream of the serial port
	 * @param out Output stream of the serial port
	 * @return true if a valid settings reply was received and applied
	 */
	public static boolean get_S500_V6_MonitorSettings(InputStream in, OutputStream out){
		
		try{
			if(AeroqualMainFrame.isDataLoggingStarted()){
				AeroqualMainFrame.CommPort.hangOnReceiver();
			}
			
			in.skip(in.available());// skip wrong data if any
			MonitorCommand.sendCommand(MonitorCommand.PARAMETERS_DOWNLOAD, out);
			int sleepCount = 0;
			
			while(true){
				if(in.available() != 0){
					// A V6 reply is 27 bytes, three more than V5, to carry monitor ID, location ID
					// and an output sensor index.
					int paramLen = 27;
					byte[] param = new byte[paramLen];
					int count = 0; 
					int replyBytes = 0;
					
					boolean success = false;
					while(count < 10){
						while(in.available()>0) {
							replyBytes = in.read(param,0,1);
							if(param[0] != MonitorCommand.SENSOR) {
								AeroqualMainFrame.logger.info("Communication not Synchronised...");
								continue;
							}
							
							while(replyBytes < param.length && in.available()>0) {	
								replyBytes += in.read(param, replyBytes, (param.length-replyBytes));
								try {
									Thread.sleep(50);
								}catch(Exception e) {}
							}
							
							AeroqualMainFrame.logger.info("Monitor param download reply: " + MonitorCommand.convertToHexString(param,replyBytes) + " The data length got:"+ replyBytes+" bytes");
							if (replyBytes == param.length){
								success = true;
								break;
							}
						}
						
						if (success){
							break;
						}else{
							count ++;
							try{
								Thread.sleep(50);
							}catch (Exception e){}
						}
					}
					
					if (!success){
						return false;
					}
			    				    	
			    	if((param[0]== MonitorCommand.SENSOR )
		    		 &&(param[1] == MonitorCommand.PARAMETERS_STRING)
		    		 && MonitorCommand.checkSumCorrect(param)){
		    		
		    		float upLim = MonitorCommand.convertToValue(param,1,5);
		    		float loLim = MonitorCommand.convertToValue(param,5,9);
		    		
		    		AeroqualMainFrame.Parameter.setUpLimited(upLim);
		    		AeroqualMainFrame.Parameter.setBottomLimited(loLim);
		    		
		    		int rate =(int)MonitorCommand.convertToValue(param,9,13);
		    		AeroqualMainFrame.Parameter.setSampleRate(rate);
		    		
		    		float extHigh = MonitorCommand.convertToValue(param,13,17);
		    		float extLow = MonitorCommand.convertToValue(param,17,21);

		    		AeroqualMainFrame.Parameter.setExtAlarmHi(extHigh);
		    		AeroqualMainFrame.Parameter.setExtAlarmLo(extLow);
		    		
		    		// Indices 22 and 23 of the 27 bytes; masking with 0xff turns byte values
		    		// 128–255 into positive shorts instead of negative ones.
		    		AeroqualMainFrame.Parameter.setMonitorID((short)(param[paramLen - 5] & 0x00ff));
		    		AeroqualMainFrame.Parameter.setLocationID((short)(param[paramLen -4] & 0x00ff));
		    		
		    		// The status byte is at index 24; its bit 4 adds key muting, and index 25
		    		// holds the output sensor index.
		    		AeroqualMainFrame.Parameter.setUnitName(extractUnitName(param[paramLen - 3]));
		    		AeroqualMainFrame.Parameter.setTempUnit(extractTempUnit(param[paramLen - 3]));
		    		AeroqualMainFrame.Parameter.setAlarmOn(isAlarmOn(param[paramLen -3]));
		    		AeroqualMainFrame.Parameter.setKeyMuted(((param[paramLen -3] & 0x10) == 0x10));	    		
		    		AeroqualMainFrame.Parameter.setOuptSensorIndex(param[paramLen -2]);
		    		
		    		return true;
		    		
		    	}else {
			    	return false;
			    }
				    	
				}else{
					try{
						Thread.sleep(100);
					}catch(Exception e){}
					if((++sleepCount)>20){
						return false;
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			AeroqualMainFrame.logger.error(e);
			return false;
		}
	}
	
	/**
	 * Tests bit 0 only: e.g. 0x05 gives true and 0x04 gives false.
	 */
	private static boolean isAlarmOn(byte status){
		byte on = (byte)(status & (byte)0x01);
	
		if (on == (byte)1){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Shifts right by two and tests bit 0, which is bit 2 of the status: 0x04 gives mg/m3 and 0x00
	 * gives ppm. Sign extension on the shift does not reach bit 0.
	 */
	private static String extractUnitName(byte st){
    	String unitName = "ppm";
    	byte status = st;
    	status = (byte) (status >> 2);
    	if((status & (byte) 0x01) == (byte) 1){
    		unitName = "mg/m3";
    	}
    	return unitName;
 	}
	
	/**
	 * Tests bit 3 the same way: 0x08 gives F, and 0x00 gives C.
	 */
	private static String extractTempUnit(byte st){
    	String unitName = "C";
    	byte status = st;
    	status = (byte) (status >> 3);
    	if((status & (byte) 0x01) == (byte) 1){
    		unitName = "F";
    	}
    	return unitName;
 	}

	public void setStop(boolean stop) {
		this.stop = stop;
	}
}
