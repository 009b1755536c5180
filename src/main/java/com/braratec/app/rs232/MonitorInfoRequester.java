/*
 * Runs one monitor identification on its own thread: it pauses the receiver's regular input,
 * clears stale input and sends the monitor-info command. It then reads a 16-byte reply and shows
 * the parsed name, version and ID. When processMonitorInfoData rejects that reply, it sends the
 * sensor-version command and parses that reply instead. Before returning, regular input is
 * switched back on when data logging is running, on the success, timeout and exception paths
 * alike.
 */
package com.braratec.app.rs232;

import com.braratec.app.AeroqualMainFrame;
import com.braratec.app.SplashWindow;
import com.braratec.app.util.MonitorCommand;
import com.braratec.util.CommData;

import java.io.InputStream;

import javax.swing.JOptionPane;

public class MonitorInfoRequester extends Thread{
	
	private AeroqualMainFrame parent;
	private CommPortCreator commPort;
	
	public MonitorInfoRequester(AeroqualMainFrame parent){
		
		this.parent = parent;
		this.commPort = AeroqualMainFrame.CommPort;
	}
	
	public void run (){
		try{
			// Returns before pausing the receiver, so there is nothing to resume here.
			if(!parent.commPortCreated){
				return;
			}
			
			commPort.hangOnReceiver();
			
			String message = "";
			InputStream in =  commPort.getInputStream();
			// Drops bytes already buffered so the next read starts with the reply to this command.
			in.skip(in.available());//skip wrong data if any
			MonitorCommand.sendCommand(MonitorCommand.MONITOR_INFO,commPort.getOutputStream());
			try{
				// Gives the monitor 500 ms to answer before the read begins.
				Thread.sleep(500);
			}catch(Exception e){}
			
			String errorMsg = "";
			byte[] rep = null;
	    	int repLength = 16;
	    	CommData commData = RS232Receiver.getCommData(in, repLength);
	    	
	    	if(commData.isTimeOut()){
	    		errorMsg = SplashWindow.resources.getString("MONITOR DID NOT REPLY PLEASE TRY LATER");
	    		JOptionPane.showMessageDialog(parent, errorMsg);
	    		if(AeroqualMainFrame.isDataLoggingStarted()){
    				AeroqualMainFrame.CommPort.contReceiver();
    			}
	    		return;
	    	}
	    	
	    	rep = commData.getBuffer();
	    	AeroqualMainFrame.logger.info("Monitor info:" + MonitorCommand.convertToHexString(rep, repLength));
	    	
	    	if(SearchMonitorThread.processMonitorInfoData(rep)){
				String title = SplashWindow.resources.getString("MONITOR INFO");
				message = SplashWindow.resources.getString(" MONITOR NAME") +
						  AeroqualMainFrame.monitorInfo.getMonitorName() +
						  SplashWindow.resources.getString("MONITOR VERSION") +
						  AeroqualMainFrame.monitorInfo.getMonitorVersion()/10.0F + "\n " +
						  SplashWindow.resources.getString("MONITOR_ID") + ": " +
						  AeroqualMainFrame.monitorInfo.getMonitorID();
				JOptionPane.showMessageDialog(parent, message, title, JOptionPane.INFORMATION_MESSAGE);
				parent.setMonitorFunctions(true);
				
				
			}else{
				// Fallback when the info reply does not parse: the same stream is reused for the
				// sensor-version reply, which is also read as 16 bytes.
				MonitorCommand.sendCommand(MonitorCommand.SENSOR_VERSION,commPort.getOutputStream());
				try{
					Thread.sleep(500);
				}catch(Exception e){}
				
				commData = RS232Receiver.getCommData(in, repLength);
				
				if(commData.isTimeOut()){
					parent.setMonitorFunctions(false);
					message = SplashWindow.resources.getString("MONITOR REPLIED DATA CORRUPTED PLEASE TRY LATER");
					JOptionPane.showMessageDialog(parent, message);
				}else{
					SearchMonitorThread.processSensorInfoData(commData.getBuffer());
					parent.setMonitorFunctions(true);
				}
			}
			
			if(AeroqualMainFrame.isDataLoggingStarted()){    
				commPort.contReceiver();
			}
			
		}catch(Exception e){
			AeroqualMainFrame.logger.error(e);
			JOptionPane.showMessageDialog(parent, "Exception occured, please check serial port.\n" + e.getMessage());
			if(AeroqualMainFrame.isDataLoggingStarted()){
				commPort.contReceiver();
			}
		}
	}

}
