/*
 * Finds a connected monitor over RS232 and loads its monitor and sensor-head details into the
 * shared static state on AeroqualMainFrame (monitorInfo, SensorHead, CommPort). run calls
 * searchMonitor, which sends a monitor-info command and then a sensor-version command, and decodes
 * the replies with processMonitorInfoData and processSensorInfoData. processSensorProperties then
 * downloads per-sensor names and factors. With no port given, searchMonitor scans serial ports and
 * saves the working port name. On success, run opens a fresh CommPortCreator, downloads the
 * monitor settings, shows the monitor details and stores them in the database. The static
 * stopSearching flag, set by stopSearch, lets another thread cut the scan short between steps.
 */
package com.braratec.app.rs232;

import com.braratec.app.AeroqualMainFrame;
import com.braratec.app.SplashWindow;
import com.braratec.app.util.MonitorCommand;
import com.braratec.util.CommData;
import com.braratec.util.MonitorInfoData;
import com.braratec.util.SensorProperty;
import com.sun.comm.Win32Driver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class SearchMonitorThread extends Thread {

  private AeroqualMainFrame parent;
  private CommPortCreator searchPort;
  /**
   * Static, so a stop request reaches whichever instance is searching. It is cleared only in run's
   * failure branch, so a stop that arrives after a successful search stays set for the next
   * search.
   */
  private static boolean stopSearching = false;
  /**
   * Initialised inside searchMonitor after the current ports are listed, so the scan can compare
   * the port list before and after initialisation.
   */
  public static Win32Driver ms_driver = new Win32Driver();

  public SearchMonitorThread(AeroqualMainFrame parent) {
    this.parent = parent;
  }

  /**
   * With a port given, searchMonitor probes only that port, and a failure message from run names
   * it.
   */
  public SearchMonitorThread(AeroqualMainFrame parent, CommPortCreator port) {
    this.parent = parent;
    this.searchPort = port;
  }

  public void run() {
	  // Before a full scan, the main frame's open port is closed and cleared so it is not held
	  // while serial ports are opened for probing.
	  if(searchPort == null && AeroqualMainFrame.CommPort != null && AeroqualMainFrame.CommPort.isPortOpenned()){
		  AeroqualMainFrame.CommPort.closeSerialPort();
		  AeroqualMainFrame.CommPort = null;
	  }
	  
	  boolean success = searchMonitor(searchPort);
	  if (success) {
		  // searchMonitor has closed the port it probed, so a new CommPortCreator is created and
		  // given one second before its streams are used for the settings download.
		  AeroqualMainFrame.CommPort = new CommPortCreator(parent);
		  
		  try {
			Thread.sleep(1000);
		} catch (Exception e) {
		}
		
		  String message = "";
		  success = false;
		  // The protocol was set by processMonitorInfoData, or set to V5 when the monitor-info
		  // request timed out. For V5 the message uses fixed text, version 5.x and ID 1. For V6 it
		  // uses the downloaded values, with the version divided by ten, so 60 shows as 6.0. Any
		  // other protocol value leaves success false and the message empty.
		  switch(AeroqualMainFrame.monitorInfo.getS500Protocal()){
		  case MonitorInfoData.S500_V5_x: //S500 V5 protocol
			  success = MonitorSettingsDownloadThread.get_S500_V5_MonitorSettings(AeroqualMainFrame.CommPort.getInputStream(), AeroqualMainFrame.CommPort.getOutputStream());
			  message = SplashWindow.resources.getString(" MONITOR NAME") + "S500"+ 
			  SplashWindow.resources.getString("MONITOR VERSION") + "5.x" +"\n " + 
			  SplashWindow.resources.getString("MONITOR_ID")  + ": " + "1";
			  break;
		  case MonitorInfoData.S500_V6_x: //S500 V6 protocol
			  success = MonitorSettingsDownloadThread.get_S500_V6_MonitorSettings(AeroqualMainFrame.CommPort.getInputStream(), AeroqualMainFrame.CommPort.getOutputStream());
			  message = SplashWindow.resources.getString(" MONITOR NAME") + AeroqualMainFrame.monitorInfo.getMonitorName()+ 
			  SplashWindow.resources.getString("MONITOR VERSION") + (float)AeroqualMainFrame.monitorInfo.getMonitorVersion()/10f +"\n " + 
			  SplashWindow.resources.getString("MONITOR_ID")  + ": " + AeroqualMainFrame.monitorInfo.getMonitorID();
			  break;
		 }
		  
		  // The progress window is closed on both branches before any dialog appears.
		  parent.closeProgressWindow();
		  
		  if(success){
			parent.updatePreferenceData();
			String title = SplashWindow.resources.getString("MONITOR INFO");			
			JOptionPane.showMessageDialog(parent, message, title, JOptionPane.INFORMATION_MESSAGE);
		  }
		  
		  // Monitor functions are enabled and the database record is created even if the settings
		  // download failed; a database error is only printed.
		  parent.setMonitorFunctions(true);
		  
		  try{
			  AeroqualMainFrame.dbServerManager.createMonitorData(AeroqualMainFrame.monitorInfo, AeroqualMainFrame.SensorHead);
		  }catch(Exception ie) {
			  ie.printStackTrace();
		  }
	  }
	  else {
		  parent.closeProgressWindow();
		  // A user-cancelled search ends quietly: the flag is reset and no "no monitor" dialog is
		  // shown.
		  if(stopSearching) {
			  stopSearching = false;
			  return;
		  }
		  
		  String message = SplashWindow.resources.getString("THERE_IS_NO_MONITOR_CONNECTED");
		  if(searchPort != null){
			  message = SplashWindow.resources.getString("THERE_IS_NO_MONITOR_CONNECTED_TO_SERIAL_PORT") + searchPort.getSerialPort().getName();
		  }
		  
		  JOptionPane.showMessageDialog(parent,	message);
	  }
  }
  
  @SuppressWarnings("unchecked")
public static boolean searchMonitor(CommPortCreator searchPort) {
		try {
			if(searchPort != null) {
				InputStream in = searchPort.getInputStream();
				OutputStream out = searchPort.getOutputStream();
				
				System.out.println("The comm port has been created. Will use it to communicate.");
				
				MonitorCommand.sendCommand(MonitorCommand.MONITOR_INFO, out); //send monitor info command
				try {
					Thread.sleep(500);
				} catch (Exception b) {
				}
				CommData commData = RS232Receiver.getCommData(in, 16);
				// No reply to the monitor-info command is treated as a V5 base, and monitorInfo
				// gets fixed defaults (ID 1, location 1, name S500).
				if(commData.isTimeOut()) {
					AeroqualMainFrame.logger.info("If sensor info 0xFB command not replied, the base is S500 V5.4 or below");
					AeroqualMainFrame.monitorInfo = new MonitorInfoData((short)1, (short)1, (short)0x32,"S500", MonitorInfoData.S500_V5_x);
				}
				else {
					byte[] reply = commData.getBuffer();
					AeroqualMainFrame.logger.info("Monitor info:" + MonitorCommand.convertToHexString(reply, 16));
					
					// A reply that is present but invalid aborts at once, without trying the
					// sensor-version command.
					if(!processMonitorInfoData(reply))
						return false;
				}
				
				//Send 0xFB command to get sensor head version
				MonitorCommand.sendCommand(MonitorCommand.SENSOR_VERSION, out);
				try {
					Thread.sleep(500);
				} catch (Exception b) {
				}
				commData = RS232Receiver.getCommData(in, 16);

				// On the given port, a sensor-version timeout means failure, because there is no
				// other port to try.
				if(commData.isTimeOut()) {
					return false;
				}
				else {
					if(!processSensorInfoData(commData.getBuffer())) {
						return false;
					}
				}
				
				AeroqualMainFrame.logger.info("Sensor info 0xFB replied:" + MonitorCommand.convertToHexString(commData.getBuffer(), 16));
				
				// Must run after processSensorInfoData, since it relies on the sensor count and
				// head name set there. Its exceptions fall through to the outer catch.
				processSensorProperties(in, out);
				
				AeroqualMainFrame.CommPort.closeSerialPort();
				return true;
				
			}
			else {
				// Snapshot of the ports known before the driver is initialised; it is used to
				// filter the list taken afterwards.
				Enumeration originPortList = CommPortIdentifier.getPortIdentifiers();
				List<CommPortIdentifier> originPorts = new ArrayList<CommPortIdentifier>();
				while(originPortList.hasMoreElements()){
					originPorts.add((CommPortIdentifier)originPortList.nextElement());
				}
						
				ms_driver.initialize();
				
				//Only probe the ports that appeared after the driver was initialized
				Vector<CommPortIdentifier> ports = new Vector<CommPortIdentifier>();
				Enumeration coms = CommPortIdentifier.getPortIdentifiers();
				while (coms.hasMoreElements()) {
						ports.addElement((CommPortIdentifier)coms.nextElement());
				}								
				ports.removeAll(originPorts);
						
				// Ports are tried from the end of the list backwards, and the stop flag is checked
				// before each one.
				for(int i=ports.size()-1; i>=0; i--) {					
						if(stopSearching) return false;
						
						CommPortIdentifier port = ports.elementAt(i);										
					// Only serial ports are probed; other port types are skipped without logging.
					if(port.getPortType() == CommPortIdentifier.PORT_SERIAL) {
						AeroqualMainFrame.logger.info("The computer has Serial Port:" + port.getName());
						SerialPort serialPort = null;
						try {
							CommPortIdentifier portID = CommPortIdentifier.getPortIdentifier(port.getName());
							// The open waits up to 5000 ms for the port. Each stop check below
							// closes the port before returning, so a cancelled scan leaves no port
							// open.
							serialPort = (SerialPort) portID.open(port.getName(), 5000);
							
							if(stopSearching) {
								serialPort.close();
								return false;
							}
							
							// The monitor is addressed at 19200 baud, 8 data bits, 1 stop bit, no
							// parity.
							serialPort.setSerialPortParams(19200, SerialPort.DATABITS_8,
									SerialPort.STOPBITS_1,
									SerialPort.PARITY_NONE);
							
							InputStream in = serialPort.getInputStream();
							OutputStream out = serialPort.getOutputStream();
							MonitorCommand.sendCommand(MonitorCommand.MONITOR_INFO, out);
							try {
								Thread.sleep(500);
							} catch (Exception b) {
							}
							
							if(stopSearching) {
								serialPort.close();
								return false;
							}
							
							//Get monitor info
							CommData commData = RS232Receiver.getCommData(in, 16);
							// As on the given-port path, a silent port is assumed to be a V5 base,
							// and probing goes on to the sensor-version command.
							if(commData.isTimeOut()) {
								AeroqualMainFrame.logger.info("If sensor info 0xFB command replied, the base is S500 V5.4 or below");
								AeroqualMainFrame.monitorInfo = new MonitorInfoData((short)1, (short)1, (short)0x32,"S500", MonitorInfoData.S500_V5_x);
							}
							else {
								byte[] reply = commData.getBuffer();
								AeroqualMainFrame.logger.info("Monitor info:" + MonitorCommand.convertToHexString(reply, 16));
								// An invalid monitor-info reply ends the whole scan with false
								// rather than moving on to the next port.
								if(!processMonitorInfoData(reply)) {
									serialPort.close();
									return false;
								}
							}
							
							//Send 0xFB command to get sensor head version
							MonitorCommand.sendCommand(MonitorCommand.SENSOR_VERSION, out);
							try {
								Thread.sleep(500);
							} catch (Exception b) {
							}
							
							if(stopSearching) {
								serialPort.close();
								return false;
							}
							
							commData = RS232Receiver.getCommData(in, 16);

							// No sensor-version reply means no monitor on this port, so the port
							// is closed and the next one is tried.
							if(commData.isTimeOut()) {
								serialPort.close();
								continue;
							}
							
							// A reply that fails validation skips this block; the port is then
							// closed after it and the loop moves on.
							if(processSensorInfoData(commData.getBuffer())) {
								AeroqualMainFrame.logger.info("Sensor info 0xFB replied:" + MonitorCommand.convertToHexString(commData.getBuffer(), 16));
								
								AeroqualMainFrame.logger.info("THE WORKING SERIAL PORT:" + port.getName());
								
								processSensorProperties(in, out);
								
								// The working port name is stored under "port" in
								// resources/parameter.ini. The file must already exist to be
								// loaded; any error is only logged and the search still succeeds.
								try {
									Properties prop = new Properties();
									File file = new File(".");
									String dir = file.getAbsolutePath() + "/resources/";
						  			FileInputStream fin = new FileInputStream(dir + "parameter.ini");
						  			
						  			prop.load(fin);
									fin.close();
									//set the success port
									prop.put("port", port.getName());
																	
									FileOutputStream fout = new FileOutputStream(dir + "parameter.ini");
									prop.store(fout, SplashWindow.resources.getString("COM PORT PROPERTIES OF THE SYSTEM"));
									fout.close();
								}catch(Exception e) {
									AeroqualMainFrame.logger.error(e.getMessage());
								}
								
								// The probe port is closed before returning so that run can reopen
								// it through CommPortCreator; there is a short pause after
								// closing.
								serialPort.close();
								try {
									Thread.sleep(200);
								} catch (Exception et) {}
								
								return true;
							}
															
							serialPort.close();
						} catch (NoSuchPortException ne) {
							AeroqualMainFrame.logger.fatal(ne.getMessage()+SplashWindow.resources.getString(" NO SUCH COMM PORT"));
						} catch (PortInUseException ps) {
							AeroqualMainFrame.logger.warn(ps.getMessage());
						} catch (UnsupportedCommOperationException ue) {
							// For setup or I/O errors, the already opened port is closed and the
							// next port is tried.
							serialPort.close();
							AeroqualMainFrame.logger.error(ue.getMessage());
						} catch (IOException ie) {
							serialPort.close();
							AeroqualMainFrame.logger.error(ie.getMessage());
						} catch (Exception e) {
							// Any other failure still ends the scan below, with the port released.
							if(serialPort != null)
								serialPort.close();
							throw e;
						}
					}
					}
				}
			}
	  catch(Exception e) {
			// Outer handler for anything thrown above, including rethrown per-port errors and
			// failures in processSensorProperties.
			AeroqualMainFrame.logger.error(e.getMessage());
			JOptionPane.showMessageDialog(new JFrame(), 
					"Serial port exception occured, please check serial port.\n" + e.getMessage()
					);
			return false;
		}
	  
		// Reached when every new serial port has been tried without an accepted reply.
		return false;
	}
	
	 /**
	  * Accepts a reply only if byte 0 is SENSOR, byte 1 echoes MONITOR_INFO, and the checksum
	  * holds. Byte 2 is the version. Versions below 0x3C, outside Kanomax builds, use the V5
	  * layout: name length at byte 3 and the name from byte 4. Otherwise the V6 layout applies: ID
	  * at byte 3, location at byte 4, name length at byte 5, and the name from byte 6. For
	  * example, reply[5]=4 takes the name from bytes 6 to 9.
	  */
	 public static boolean processMonitorInfoData(byte[] reply) {
		if(reply[0] == MonitorCommand.SENSOR && reply[1] == MonitorCommand.MONITOR_INFO && MonitorCommand.checkSumCorrect(reply)) {
			//Get monitor info correctly, get monitor name, ID, location 
			byte version = reply[2];
			byte monitorID = 1;
			byte locationID = 1;
			String monitorName = "";
			
			int protocal = MonitorInfoData.S500_V6_x;
			if(version < 0x3C && !SplashWindow.KanomaxSoftware){				
				AeroqualMainFrame.logger.info("S500 V5.5 Monitor version:" + (float)reply[2]/(float)10);
				protocal = MonitorInfoData.S500_V5_x;
				monitorName = new String(reply, 4, reply[3]);
			}
			else {
				if(SplashWindow.KanomaxSoftware)
					AeroqualMainFrame.logger.info("S500 V1.0 or above version:" + (float)reply[2]/(float)10);
				else
					AeroqualMainFrame.logger.info("S500 V6.0 or above version:" + (float)reply[2]/(float)10);
				
				monitorID = reply[3];
				locationID = reply[4];
				monitorName = new String(reply, 6, reply[5]);
			}
			
			AeroqualMainFrame.logger.info("Monitor ID:" + monitorID + ", Location ID:" + locationID + ", Monitor name: " + monitorName);
			// monitorInfo is replaced only for a valid reply; its protocol then decides the
			// branches in processSensorInfoData and run.
			AeroqualMainFrame.monitorInfo = new MonitorInfoData((short)monitorID, (short)locationID, (short)version, monitorName, protocal);
		}			
		else {
			return false;
		}
		
		return true;
	}
	 
	 /**
	  * Needs monitorInfo to be set first, because the Temp/Rh decision depends on its protocol.
	  * Layout: byte 2 version, byte 3 display type, byte 4 name length, name from byte 5
	  * (trimmed), byte 12 sensor flags, byte 13 status (V6 only).
	  */
	 public static boolean processSensorInfoData(byte[] reply) {
		if((reply[0] == MonitorCommand.SENSOR) && (reply[1] == MonitorCommand.SENSOR_VERSION) && (MonitorCommand.checkSumCorrect(reply))) {
			String sensorHeadName = new String(reply, 5, reply[4]).trim();
			byte version = (byte)(reply[2] & 0xFF);
			
			AeroqualMainFrame.logger.info("Version info:" + MonitorCommand.convertToHexString(reply, 16));
			
			AeroqualMainFrame.SensorHead.setHeadName(sensorHeadName);
			AeroqualMainFrame.SensorHead.setDispType(reply[3]);
			AeroqualMainFrame.SensorHead.setVersion(version);
			
			AeroqualMainFrame.SensorHead.setSensorNum((byte)(reply[12] & 0xF)); //Low nibble of byte 12 is the sensor count, bit 0x20 flags a Temp/Rh sensor
			if(AeroqualMainFrame.monitorInfo.getS500Protocal() == MonitorInfoData.S500_V6_x) {
				AeroqualMainFrame.SensorHead.setHasTempRhSensor((reply[12] & 0x20) == 0x20);	
				AeroqualMainFrame.SensorHead.setStatus(reply[13]);
			}
			else {
				// V5 replies carry no Temp/Rh flag, so the saved S505-base parameter decides it.
				AeroqualMainFrame.SensorHead.setHasTempRhSensor(AeroqualMainFrame.Parameter.isS505Base());
			}
			AeroqualMainFrame.logger.info("Sensor head name: " + sensorHeadName + ", with Temp/Rh sensor:" + AeroqualMainFrame.SensorHead.hasTempRHSensor());
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Builds the SensorHead's sensor list. One sensor comes from the head name plus a factor
	 * request; several sensors come from the property and factor downloads. The result is then
	 * saved to the database if one is available.
	 */
	public static void processSensorProperties(InputStream in, OutputStream out) throws Exception{
		//Single sensor head: the sensor name is taken from the head name
		if(AeroqualMainFrame.SensorHead.getSensorNum() == 1) {
			String sensorName = AeroqualMainFrame.SensorHead.getHeadName();
			// The sensor name is the head name up to its first space, so "O3 0-0.5" gives "O3". A
			// name with no space, or one that starts with a space, is used whole.
			if(AeroqualMainFrame.SensorHead.getHeadName().indexOf(' ') > 0) {
				sensorName = AeroqualMainFrame.SensorHead.getHeadName().substring(0, AeroqualMainFrame.SensorHead.getHeadName().indexOf(' '));
			}
			
			SensorProperty sensor = new SensorProperty(AeroqualMainFrame.SensorHead.getHeadName(), sensorName, AeroqualMainFrame.SensorHead.getDispType(), 1f, 0.5f);
			AeroqualMainFrame.SensorHead.setSensor(0, sensor);
			
			// A Temp/Rh head adds TEMP and RH as sensors 1 and 2 and raises the count to 3.
			if(AeroqualMainFrame.SensorHead.hasTempRHSensor()) {
				AeroqualMainFrame.SensorHead.setSensorNum((byte)3);
				AeroqualMainFrame.SensorHead.setSensor(1, new SensorProperty(AeroqualMainFrame.SensorHead.getHeadName(), "TEMP", (byte)0x2, 1f, 100f));
				AeroqualMainFrame.SensorHead.setSensor(2, new SensorProperty(AeroqualMainFrame.SensorHead.getHeadName(), "RH", (byte)0x2, 1f, 100f));
			}
			
			//Get sensor factors and graph scale factors
			MonitorCommand.sendCommand(MonitorCommand.SENSOR_FACTOR_REQUEST, out); 
			try {
				Thread.sleep(500);
			} catch (Exception b) {
			}
			CommData commData = RS232Receiver.getCommData(in, 16);
			byte[] reply = commData.getBuffer();
			// The factor is decoded from bytes 1 to 5 and the graph scale from bytes 5 to 9. An
			// invalid reply leaves sensor 0 as constructed.
			if(reply[0] == MonitorCommand.SENSOR && 
					reply[1] == MonitorCommand.SENSOR_FACTOR_REQUEST && MonitorCommand.checkSumCorrect(reply)) {	
				AeroqualMainFrame.SensorHead.getSensor(0).setConvertFactor(MonitorCommand.convertToValue(reply, 1, 5));
				AeroqualMainFrame.SensorHead.getSensor(0).setGraphScale(MonitorCommand.convertToValue(reply, 5, 9));
			}
		}
		else{
			//Get sensor property
			MonitorCommand.sendCommand(MonitorCommand.SENSOR_PROPERTIES, out);
			try {
				Thread.sleep(500);
			} catch (Exception b) {
			}
			// A 38-byte property reply is expected. On timeout, or if the header or checksum fail,
			// the sensors keep whatever was set before.
			CommData commData = RS232Receiver.getCommData(in, 38);
			byte[] buffer = commData.getBuffer();
			
			if(commData.isTimeOut()) {
				AeroqualMainFrame.logger.info("Download sensor property failed...");
			}
			else {
				if(buffer[0] == MonitorCommand.SENSOR && 
						MonitorCommand.checkSumCorrect(buffer)) {							
				    for(int i=0; i<AeroqualMainFrame.SensorHead.getSensorNum(); i++) {
				    	//7-byte record per sensor from offset 2: name length, name, type byte
				    	String name = new String(buffer, 3+i*7, buffer[2+i*7]).trim();
				    	SensorProperty sensor = new SensorProperty(name, buffer[8+i*7], (float)1, (float)0.5);
				    	sensor.setHeadName(AeroqualMainFrame.SensorHead.getHeadName());
				    	AeroqualMainFrame.SensorHead.setSensor(i, sensor);
				    }
				}
			}
			
			//Get sensor factors and graph scale factors
			MonitorCommand.sendCommand(MonitorCommand.SENSOR_FACTORS, out); 
			try {
				Thread.sleep(500);
			} catch (Exception b) {
			}
			// The 43-byte factor reply is requested once more if the first request times out.
			// Sensor i has its factor in bytes 1+8i to 5+8i and its scale in bytes 5+8i to 9+8i;
			// for i=2 that is 17–21 and 21–25.
			commData = RS232Receiver.getCommData(in, 43);
			if(commData.isTimeOut()) {
				MonitorCommand.sendCommand(MonitorCommand.SENSOR_FACTORS, out); 
				try {
					Thread.sleep(500);
				} catch (Exception b) {
				}
				commData = RS232Receiver.getCommData(in, 43);
			}
			if(!commData.isTimeOut()) {
				buffer = commData.getBuffer();
				for(int i=0; i<AeroqualMainFrame.SensorHead.getSensorNum(); i++) {
					float factor = MonitorCommand.convertToValue(buffer, 1+i*8, 5+i*8);
					float scale = MonitorCommand.convertToValue(buffer, 5+i*8, 9+i*8);
					AeroqualMainFrame.SensorHead.getSensor(i).setConvertFactor(factor);
					AeroqualMainFrame.SensorHead.getSensor(i).setGraphScale(scale);
				}
			}
		}
		
		//save to database
		try {
			// The save is skipped when there is no database manager; save errors are logged and
			// not thrown.
			if(AeroqualMainFrame.dbServerManager != null) {
				AeroqualMainFrame.dbServerManager.saveSensorHeadProperties(AeroqualMainFrame.SensorHead);
			}
		}catch(Exception e) {
			AeroqualMainFrame.logger.error(e);
		}
	}
	/**
	 * Only raises the shared flag. The scan notices it at its next check (before each port, after
	 * opening, or after each command wait) and returns false, and run then resets the flag.
	 */
	public void stopSearch() {
		stopSearching = true;
	}
}
