/*
 * Sends the settings in a PreferenceData to the monitor over the main frame's shared serial port.
 * The frame layout is chosen from the protocol version in AeroqualMainFrame.monitorInfo, and any
 * other version sends nothing. Both layouts hold two header bytes, five 4-byte floats (upper and
 * lower limit, sample rate, external alarm high and low), some single bytes and a final checksum.
 * Each upload calls hangOnReceiver, drains input, then up to twice writes the upload command
 * followed by the frame, waits 100 ms and checks the reply with isUploadSuccess.
 */
package com.braratec.app;

import com.braratec.app.util.MonitorCommand;
import com.braratec.app.util.PreferenceData;
import com.braratec.util.MonitorInfoData;

import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JOptionPane;

class 
UploadParameterThread extends Thread
{
	private PreferenceDialog parent;
	private PreferenceData config;
	
	public 
	UploadParameterThread(PreferenceDialog parent, PreferenceData config)
	{
		super();
		this.parent = parent;
		this.config = config;
	}
	
	public void
	run()
	{
		switch(AeroqualMainFrame.monitorInfo.getS500Protocal())
		{
			case MonitorInfoData.S500_V5_x:
				upload_S500_V5_Params();
				break;
				
			case MonitorInfoData.S500_V6_x:
				upload_S500_V6_Params();
				break;
				
			default:
				break;
		}
	}

	private void
	upload_S500_V5_Params()
	{
		try
		{
			// 2 + 5×4 + 1 + 1 = 24 bytes: the floats sit at offsets 2, 6, 10, 14 and 18, the
			// status byte at 22 and the checksum at 23.
			int paramLen = 2 + Float.SIZE/8 + Float.SIZE/8 + Float.SIZE/8 + Float.SIZE/8 + Float.SIZE/8 + 1 + 1;

			byte[] param = new byte[paramLen];
			param[0] = MonitorCommand.BASE;
			param[1] = MonitorCommand.PARAMETERS_UPLOAD;
			
			byte[] high = MonitorCommand.toByteArray(config.getUpLimited());
			byte[] low = MonitorCommand.toByteArray(config.getBottomLimited());
	
			// Only the first four bytes of each converted float are copied into the frame.
			System.arraycopy(high, 0, param, 2, 4);
			System.arraycopy(low, 0, param, 6, 4);
	
			float rate = config.getSampleRate();
			byte[] srate = MonitorCommand.toByteArray(rate);
			System.arraycopy(srate, 0, param, 10, 4);
			
			high = MonitorCommand.toByteArray(config.getExtAlarmHi());
			low = MonitorCommand.toByteArray(config.getExtAlarmLo());
			
			System.arraycopy(high, 0, param, 14, 4);
			System.arraycopy(low, 0, param, 18, 4);
			
			param[paramLen-2] = config.getStatusByte();
			
			// The checksum covers the whole frame, with its own slot still zero.
			param[paramLen-1] = MonitorCommand.getCheckSum(param);

			AeroqualMainFrame.CommPort.hangOnReceiver(); 

			InputStream in = AeroqualMainFrame.CommPort.getInputStream();
			OutputStream out = AeroqualMainFrame.CommPort.getOutputStream();
			
			byte[] reply = new byte[4];			
			// Stale input is drained once, before the first attempt.
			in.skip(in.available());
			boolean success = false;
			// At most two attempts are made. A reply is read only if some input arrived within the
			// 100 ms pause.
			for(int count = 0; count < 2; count ++)
			{
				out.flush();
				out.write(MonitorCommand.getUploadParamCmd());
				
				out.flush();
				out.write(param);
				out.flush();
				
				try
				{
					Thread.sleep(100);
				}
				catch(Exception e){}
				
				if(in.available() > 0)
				{
					in.read(reply);
					if(isUploadSuccess(reply))
					{
						parent.setParamUploadConfirm();
						success = true;
						break;
					}
				}
				
				if(success)
					break;
			}

			// The receiver is resumed while logging runs, on success and on failure, before any
			// message is shown.
			if(AeroqualMainFrame.isDataLoggingStarted())
				AeroqualMainFrame.CommPort.contReceiver();
			
			// With no input left, the plain failure message is shown; if unread bytes remain, the
			// try-again message is shown instead.
			if(success)
				return;
			else if(in.available() == 0)
				JOptionPane.showMessageDialog(parent, 
					SplashWindow.resources.getString("PARAMETERS UPLOAD FAILED_MESSAGE"));
			else
				JOptionPane.showMessageDialog(parent, 
					SplashWindow.resources.getString("PARAMETERS UPLOAD FAILED_TRY_MESSAGE"));
		}
		catch(Exception e)
		{
			AeroqualMainFrame.logger.error(e.getMessage());
			if(AeroqualMainFrame.isDataLoggingStarted())
				AeroqualMainFrame.CommPort.contReceiver();
			JOptionPane.showMessageDialog(parent, 
				SplashWindow.resources.getString("PARAMETERS UPLOAD FAILED_MESSAGE"));
		}
	}

	private void
	upload_S500_V6_Params()
	{
		try
		{
			// 2 + 5×4 + 5 = 27 bytes: floats at offsets 2 to 21, then monitor ID 22, location ID
			// 23, status 24, output sensor index 25 and checksum 26.
			int paramLen = 2 + Float.SIZE/8 + Float.SIZE/8 + Float.SIZE/8 + Float.SIZE/8 + Float.SIZE/8 + 1 + 1 + 1 + 1 + 1;

			byte[] param = new byte[paramLen];
			param[0] = MonitorCommand.BASE;
			param[1] = MonitorCommand.PARAMETERS_UPLOAD;
			
			byte[] high = MonitorCommand.toByteArray(config.getUpLimited());
			byte[] low = MonitorCommand.toByteArray(config.getBottomLimited());
	
			System.arraycopy(high, 0, param, 2, 4);
			System.arraycopy(low, 0, param, 6, 4);
	
			float rate = config.getSampleRate();
			byte[] srate = MonitorCommand.toByteArray(rate);
			System.arraycopy(srate, 0, param, 10, 4);
			
			high = MonitorCommand.toByteArray(config.getExtAlarmHi());
			low = MonitorCommand.toByteArray(config.getExtAlarmLo());
			
			System.arraycopy(high, 0, param, 14, 4);
			System.arraycopy(low, 0, param, 18, 4);
			
			// The byte cast keeps only the low 8 bits, so an ID of 300 is sent as 44.
			param[paramLen-5] = (byte)config.getMonitorID();
			
			param[paramLen-4] = (byte)config.getLocationID();
			
			param[paramLen-3] = config.getStatusByte();

			param[paramLen-2] = config.getOutputSensorIndex();
			
			param[paramLen-1] = MonitorCommand.getCheckSum(param);

			// The finished frame is logged in hex before it is sent.
			AeroqualMainFrame.logger.info("Params uploaded:\n" + MonitorCommand.convertToHexString(param, param.length));
			
			AeroqualMainFrame.CommPort.hangOnReceiver(); 

			InputStream in = AeroqualMainFrame.CommPort.getInputStream();
			OutputStream out = AeroqualMainFrame.CommPort.getOutputStream();
			
			byte[] reply = new byte[4];			
			in.skip(in.available());
			boolean success = false;
			for(int count = 0; count < 2; count ++)
			{
				out.flush();
				out.write(MonitorCommand.getUploadParamCmd());
				
				out.flush();
				out.write(param);
				out.flush();
				
				try
				{
					Thread.sleep(100);
				}
				catch(Exception e){}
				
				if(in.available() > 0)
				{
					in.read(reply);
					if(isUploadSuccess(reply))
					{
						parent.setParamUploadConfirm();
						success = true;
						break;
					}
				}
				
				if(success)
					break;
			}
			
			if(AeroqualMainFrame.isDataLoggingStarted())
				AeroqualMainFrame.CommPort.contReceiver();

			if(success)
				return;
			else if(in.available() == 0)
				JOptionPane.showMessageDialog(parent, 
					SplashWindow.resources.getString("PARAMETERS UPLOAD FAILED_MESSAGE"));
			else
				JOptionPane.showMessageDialog(parent, 
					SplashWindow.resources.getString("PARAMETERS UPLOAD FAILED_TRY_MESSAGE"));

		}
		catch(Exception e)
		{
			// Unlike the V5 path, this logs the exception itself and prints its trace.
			e.printStackTrace();
			AeroqualMainFrame.logger.error(e);
			if(AeroqualMainFrame.isDataLoggingStarted())
				AeroqualMainFrame.CommPort.contReceiver();
			JOptionPane.showMessageDialog(parent, 
				SplashWindow.resources.getString("PARAMETERS UPLOAD FAILED_MESSAGE"));
		}
	}

	/**
	 * A reply is accepted only when its first byte is SENSOR, its second is PARAMETERS_UPLOAD and
	 * its checksum passes.
	 */
	private boolean
	isUploadSuccess(byte[] reply)
	{
		if(reply[0] == MonitorCommand.SENSOR && reply[1] == MonitorCommand.PARAMETERS_UPLOAD && MonitorCommand.checkSumCorrect(reply))
			return true;
		else
			return false;
	}
}
