/*
 * Opens and configures a serial port from resources/parameter.ini, falling back to fixed defaults
 * when the file or a value cannot be read, and hands out the port and its streams to the rest of
 * the application. It listens for port events and forwards only data-available events to an
 * RS232Receiver thread. That thread is created lazily and switched between regular input, paused
 * and download modes. It also listens for ownership changes: when an open failed because another
 * owner held the port, the waiting flag makes a later PORT_UNOWNED event rerun the whole
 * initialisation. The openned flag makes closing and pausing do nothing until an open has fully
 * succeeded.
 */
package com.braratec.app.rs232;

import com.braratec.app.AeroqualMainFrame;
import com.braratec.app.SplashWindow;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.TooManyListenersException;

import javax.comm.CommPortIdentifier;
import javax.comm.CommPortOwnershipListener;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.comm.UnsupportedCommOperationException;
import javax.swing.JOptionPane;

public class CommPortCreator implements SerialPortEventListener , CommPortOwnershipListener{
	
	private AeroqualMainFrame parent;
	private Properties property;
	/**
	 * Set true only when open hits PortInUseException; ownershipChange reads it to retry
	 * initComPort once the other owner releases the port.
	 */
	private boolean waiting = false;
    /**
     * True only after createComPort completes every step; closeSerialPort clears it.
     */
    private boolean openned = false;
    private Thread receivThread = null;
    private RS232Receiver receiver;
    private CommPortIdentifier portID;
    private SerialPort serialPort;
    private InputStream in;
    private OutputStream out;
    
    public CommPortCreator(AeroqualMainFrame parent){
    	this.parent = parent;
    	property = new Properties();
    	initComPort();
    }
    
    /**
     * Rereads the file on every call, so it can be called again to reopen with changed settings,
     * closing an open port first. A missing file, a missing key or a non-numeric value throws into
     * the catch below.
     */
    public void initComPort(){
		try {
			File file = new File(".");
			// The path is resolved against the working directory, not the class location.
			String dir = file.getAbsolutePath() + "/resources/";
			FileInputStream fin = new FileInputStream(dir + "parameter.ini");
			property.load(fin);
			fin.close();
			
			String port = property.getProperty("port");
			// Integer.parseInt throws NumberFormatException on a missing (null) or non-numeric
			// value, which leads to the fallback port.
			int baudRate = Integer.parseInt(property.getProperty("baud_rate"));
			int dataBits = Integer.parseInt(property.getProperty("data_bits"));
			String sb = property.getProperty("stop_bits").trim();
			int stopBits = getStopBitValue(sb);
			String parity = property.getProperty("parity");
			// Parity text is matched against the localised resource strings, so the file must hold
			// the same text as those items.
			int par = getParityValue(parity);
			
			AeroqualMainFrame.logger.info("port: " + port + ", baud rate: " + baudRate +
					   ", data bits: " + dataBits + ", stop bits: " + stopBits +
					   ", parity: " + parity);
			
			if (openned)
				closeSerialPort();	
			
			createComPort(port, baudRate, dataBits, stopBits, par);
		} catch (Exception e) {
			AeroqualMainFrame.logger.error(e);
			// Fallback settings: COM1, 9600 baud, 8 data bits, 1 stop bit, no parity.
			createComPort("COM1", 9600, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
		}	
	}
	
	private void createComPort(String port, int baud, int dataBits, int stopBits, int parity){
		try{
			// Throws NoSuchPortException when the platform knows no port by this name.
			portID = CommPortIdentifier.getPortIdentifier(port);
			// Registered before open() so this object also receives the PORT_OWNED event for its
			// own open, which marks the port as created in the main frame. Removed first, so a
			// retry after PortInUseException never registers it twice.
			portID.removePortOwnershipListener(this);
			portID.addPortOwnershipListener(this);
			String portName = SplashWindow.resources.getString("serial.port.name");
			// Waits up to 5000 ms for the current owner to give the port up before throwing
			// PortInUseException; the resource string is the owner name this application records.
			serialPort = (SerialPort)portID.open(portName, 5000);
			
			// Throws UnsupportedCommOperationException when the driver rejects this combination of
			// settings.
			serialPort.setSerialPortParams(baud, dataBits, stopBits, parity);
			
			in = serialPort.getInputStream();
			out = serialPort.getOutputStream();
			
			try{
				// javax.comm allows one listener per port, so a second registration throws.
				serialPort.addEventListener(this);
			}catch(TooManyListenersException tmle){
				tmle.printStackTrace();
			}
			
			serialPort.notifyOnCTS(true);
			serialPort.notifyOnDSR(true);
			serialPort.notifyOnRingIndicator(true);
			serialPort.notifyOnCarrierDetect(true);
			serialPort.notifyOnOverrunError(true);
			serialPort.notifyOnParityError(true);
			serialPort.notifyOnFramingError(true);
			serialPort.notifyOnBreakInterrupt(true);
			// All these notifications are enabled, but serialEvent acts only on data-available.
			serialPort.notifyOnDataAvailable(true);
			serialPort.notifyOnOutputEmpty(true);
			
			// Reached only when every step above succeeded; any exception leaves openned false, and
			// a port opened above is then released again.
			openned = true;
			waiting = false;
			
		}catch(NoSuchPortException ne){
			JOptionPane.showMessageDialog(parent, port + 
					SplashWindow.resources.getString(" PORT IS NOT EXIS_MESSAGE"), 
					SplashWindow.resources.getString("WARNING"),
					JOptionPane.WARNING_MESSAGE);
			AeroqualMainFrame.logger.fatal(ne.getMessage() + SplashWindow.resources.getString(" NO SUCH COMM PORT"));
		}catch(PortInUseException ps){
			String title = SplashWindow.resources.getString("title.warning");
			JOptionPane.showMessageDialog(parent, portID.getName() + " " + ps.getMessage(),
										  title, JOptionPane.WARNING_MESSAGE);
			// Marks the open for a retry, which ownershipChange performs on the next PORT_UNOWNED
			// event.
			waiting = true;
			AeroqualMainFrame.logger.warn(ps.getMessage());
		}catch(UnsupportedCommOperationException ue){
			portID.removePortOwnershipListener(this);
			// These exceptions can only come after open succeeded, so the port is closed here to
			// give up ownership.
			serialPort.close();
			AeroqualMainFrame.logger.error(ue.getMessage());
		}catch(IOException ie){
			portID.removePortOwnershipListener(this);
			serialPort.close();
			AeroqualMainFrame.logger.error(ie.getMessage());
		}
	}
	
	/**
	 * Maps the text to javax.comm stop-bit codes: "1" gives 1 (STOPBITS_1), "1.5" gives 3
	 * (STOPBITS_1_5), and anything else, including "2", gives 2.
	 */
	private int getStopBitValue(String stop){
		int value = 0;
		if(stop.equals("1")){
			value = 1;
		}else if(stop.equals("1.5")){
			value = 3;
		}else{
			value = 2;
		}
		return value;
	}
	
	/**
	 * Items 0, 1 and 2 give 0, 1 and 2 (none, odd, even in javax.comm); unrecognised text falls
	 * back to 0.
	 */
	private int getParityValue(String parity){
		int value = 0;
		if(parity.equals(SplashWindow.resources.getString("comm.port.parity.item0"))){
			value = 0;
		}else if(parity.equals(SplashWindow.resources.getString("comm.port.parity.item1"))){
			value = 1;
		}else if(parity.equals(SplashWindow.resources.getString("comm.port.parity.item2"))){
			value = 2;
		}
		return value;
	}
	
	/**
	 * Creates the receiver and its thread once; later calls only turn regular input back on.
	 * portID must already be set by a successful port lookup.
	 */
	public void startReceiver(){
		if (receivThread == null && receiver == null) {
			receiver = new RS232Receiver(parent, this);
			receiver.setRegularInput(true);
			receivThread = new Thread(receiver, "OzeoneReceiver: " + portID.getName());
        	receivThread.start();
        }else{
        	receiver.setRegularInput(true);
        }
	}
	
	//return the serial port
	public SerialPort getSerialPort(){
		return serialPort;
	}
	
	//return the serial port - inputstream
	public InputStream getInputStream(){
		return in;
	}
	
	//return the serial port - outPutSteam
	public OutputStream getOutputStream(){
		return out;
	}
	
	//return true or false for port already openned or not
	public boolean isPortOpenned() {
		return openned;
	}
	
	/**
	 * Clearing openned first makes a repeated call return at once. The receiver object is kept, so
	 * notifyReceiver can later start a new thread for it.
	 */
	public void closeSerialPort(){
		if (!openned)
            return;
		
		openned = false;
		
		if (receivThread != null) {
            receivThread.interrupt();
            receivThread = null;
        }
		
		serialPort.removeEventListener();
        portID.removePortOwnershipListener(this);
        serialPort.close();
        serialPort = null;
	}
	
	/**
	 * Wakes a receiver waiting on its own monitor. If closeSerialPort dropped the thread but the
	 * receiver remains, a fresh thread is started for it instead. With no receiver, nothing
	 * happens.
	 */
	public void notifyReceiver(){
		if (receivThread != null && receiver != null) {
            synchronized (receiver) {
                receiver.notify();
            }
        } else if (receiver != null) {
        	receivThread = new Thread(receiver,
                    "OzoneReceiver: " + portID.getName());
        	receivThread.start();
        }
	}
	
	//run when trying to send command to monitor
	public void hangOnReceiver(){
		if (!openned)
            return;

        if (receiver != null) {
            receiver.setRegularInput(false);
        }
	}
	//continue receiver thread when get reply from monitor
	public void contReceiver(){
		if (receiver != null)
            receiver.setRegularInput(true);
	}
	
	/**
	 * An existing receiver only gets the download flag. The final notifyReceiver wakes the
	 * receiver so the download starts without waiting for a data event.
	 */
	public void startDownload(){
		if (receiver != null) {
			receiver.setDownloading(true);
        } else if (receivThread == null) {
        	receiver = new RS232Receiver(parent, this);
        	receiver.setDownloading(true);
        	receivThread = new Thread(receiver,
                    "OzeoneReceiver: " + portID.getName());
        	receivThread.start();
        }

        notifyReceiver();
	}
	
	/**
	 * The driver calls this on its own thread; serialPort is null after closeSerialPort, so late
	 * events are dropped.
	 */
	public void serialEvent(SerialPortEvent ev) {
		if (serialPort == null)
            return;
		
		 switch (ev.getEventType()) {
         case SerialPortEvent.BI:
             break;
         case SerialPortEvent.OE:
             break;
         case SerialPortEvent.FE:
             break;
         case SerialPortEvent.PE:
             break;
         case SerialPortEvent.CD:
             break;
         case SerialPortEvent.CTS:
             break;
         case SerialPortEvent.DSR:
             break;
         case SerialPortEvent.RI:
             break;
         case SerialPortEvent.OUTPUT_BUFFER_EMPTY:
             break;
         case SerialPortEvent.DATA_AVAILABLE:
        	 notifyReceiver();
             break;
         default:
		 }
	}
	
	public void ownershipChange(int type) {
		switch (type) {

        case CommPortOwnershipListener.PORT_OWNED:
            AeroqualMainFrame.logger.info(portID.getName() + ": PORT_OWNED");
            // Also fires for this object's own open, because the listener is registered before
            // open.
            parent.setCommPortCreated(true);
            break;

        case CommPortOwnershipListener.PORT_UNOWNED:
        	AeroqualMainFrame.logger.info(portID.getName() + ": PORT_UNOWNED");
            // Retries only when an earlier open failed with the port in use.
            if (waiting)
                initComPort();

            break;

        case CommPortOwnershipListener.PORT_OWNERSHIP_REQUESTED:
            AeroqualMainFrame.logger.info(portID.getName() + ": PORT_OWNERSHIP_REQUESTED");
            break;

        default:
            break;
    }
	}
}
