/*
 * Shows a shutdown progress window when run, owned by a fresh, never-shown JFrame.
 */
package com.braratec.app;

import javax.swing.JFrame;

class ShuttingDownWindowsThread
	extends Thread
{
	public ShuttingDownWindowsThread()
	{
	}
	
	public void run()
	{
		ProgressWindow progressWin = new ProgressWindow(new JFrame(), "Shutting down software now, please wait...");
		progressWin.setVisible(true);
	}

}
