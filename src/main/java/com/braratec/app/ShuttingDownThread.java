/*
 * Closes the main frame's windows, shuts the database manager, closes the serial port if one
 * exists, logs the close time, then exits the JVM.
 */
package com.braratec.app;

import java.util.Calendar;

class ShuttingDownThread
	extends Thread
{
	AeroqualMainFrame parent;
	
	public ShuttingDownThread(AeroqualMainFrame parent)
	{
		this.parent = parent;
	}
	
	public void run()
	{
		try
		{
			parent.closeAllFrames();
			AeroqualMainFrame.dbServerManager.shutdown();
			if(AeroqualMainFrame.CommPort != null)
				AeroqualMainFrame.CommPort.closeSerialPort();
			AeroqualMainFrame.logger.info("S500 software Closed at: "+Calendar.getInstance().getTime());
			System.exit(0);
		}
		catch(Exception e)
		{
			// A failing step skips the rest but still exits with status 0.
			AeroqualMainFrame.logger.error(e);
			AeroqualMainFrame.logger.info("S500 software Closed at: "+Calendar.getInstance().getTime());
			System.exit(0);
		}
	}

}
