/*
 * Runs on its own thread to set the monitor's clock from the PC's current time over the given
 * serial port. It calls hangOnReceiver, discards stale input, writes a command frame and then a
 * frame carrying the time, and waits for any reply. It then scans the reply for a four-byte frame
 * whose first byte is MonitorCommand.SENSOR. On success it tells the dialog through
 * clockUpdateSucess; otherwise it shows an error. Each failure path calls contReceiver when data
 * logging is running.
 */
package com.braratec.app;

import com.braratec.app.rs232.CommPortCreator;
import com.braratec.app.util.MonitorCommand;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

import javax.swing.JOptionPane;

class UpdateRealTimeThread extends Thread
{
    private PreferenceDialog parent;
    private CommPortCreator commPort;
	
	public 
	UpdateRealTimeThread(PreferenceDialog parent, CommPortCreator commPort)
	{
		super();
		this.parent = parent;
		this.commPort = commPort;
	}
	
	public void 
	run()
	{
		try
		{	
			commPort.hangOnReceiver(); 

			InputStream in = commPort.getInputStream();
			OutputStream out = commPort.getOutputStream();
	
			// Bytes already buffered are thrown away so they cannot be taken for the reply.
			in.skip(in.available());
			
			int sleepCount = 0;
			
			byte[] cmd = new byte[4];
			cmd[0] = MonitorCommand.BASE;
			cmd[1] = MonitorCommand.UPDATE_TIMESTAMP;
			cmd[3] = MonitorCommand.getCheckSum(cmd);
			
			// Integer.SIZE/8 is 4, so the frame is 6 bytes: a lead byte, four time bytes and a
			// checksum.
			byte[] time = new byte[1+Integer.SIZE/8+1];
			time[0] = MonitorCommand.BASE;
			byte[] calend = MonitorCommand.toByteArray(Calendar.getInstance());
			System.arraycopy(calend, 0, time, 1, 4);
			// The checksum is computed while its own slot still holds zero.
			time[time.length-1] = MonitorCommand.getCheckSum(time);
			
			out.flush();
			out.write(cmd);
			out.flush();
			out.write(time);
			out.flush();
			
			// wait for the monitor to start replying
			while(true)
			{
				// Each empty pass sleeps 100 ms, and the sixth one pushes sleepCount to 6, so the
				// monitor has about 600 ms to start answering.
				if(in.available() != 0)
					break;
				try
				{
					Thread.sleep(100);
				}
				catch(Exception e){}
				
				if(++sleepCount > 5)
				{
					JOptionPane.showMessageDialog(parent, 
						SplashWindow.resources.getString("AQL MONITOR NOT CONNECTED"));
					if(AeroqualMainFrame.isDataLoggingStarted())
						commPort.contReceiver();
					return;
				}
			}
			
			byte[] reply = new byte[4];
			
			int count = 0;
			int replyBytes = 0;
			boolean success = false;
			// Makes up to five rounds 50 ms apart. Bytes are read one at a time until one equals
			// SENSOR, and any other byte is discarded.
			while(count < 5)
			{
				while(in.available() > 0)
				{
					replyBytes = in.read(reply, 0, 1);

					if(reply[0] == MonitorCommand.SENSOR)
					{
						// replyBytes already counts the lead byte. The remaining three are read
						// while input is available, with a 50 ms pause after each read.
						while(replyBytes < reply.length && in.available() > 0)
						{
							replyBytes += in.read(reply, replyBytes, reply.length - replyBytes);
							
							try
							{
								Thread.sleep(50);
							}
							catch(Exception e){}
						}
						
						// Only a complete four-byte frame counts. A partial one lets scanning go
						// on with the next byte.
						if(replyBytes == reply.length)
						{
							success = true;
							break;
						}
					}
				}
				
				if(success)
				{
					break;
				}
				else
				{
					count ++;
				}
				
				try
				{
					Thread.sleep(50);
				}
				catch(Exception e){}
			}
			
			if(!success)
			{
				JOptionPane.showMessageDialog(parent, 
					SplashWindow.resources.getString("CLOCK UPDATE FAILED_PLEASE TRY LATER"));
				if(AeroqualMainFrame.isDataLoggingStarted())
					commPort.contReceiver();
				return;
			}
			
			parent.clockUpdateSucess();
		}
		catch(Exception e)
		{
			// An I/O error ends in the same message as an unanswered clock update.
			AeroqualMainFrame.logger.error(e.getMessage());
			JOptionPane.showMessageDialog(parent, 
				SplashWindow.resources.getString("CLOCK UPDATE FAILED_PLEASE TRY LATER"));
			if(AeroqualMainFrame.isDataLoggingStarted())
				commPort.contReceiver();
		}
	}
}
