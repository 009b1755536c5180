/*
 * Worker thread that deletes all stored daily data and rebuilds the daily analysis through the
 * main frame's database manager. It then closes the owning frame's progress window, whether or not
 * the rebuild failed.
 */
package com.braratec.app;

public class DailyViewCreator extends Thread
{
  private DailyViewFrame parent;

  public DailyViewCreator(DailyViewFrame parent)
  {
    this.parent = parent;
  }

  public DailyViewCreator(DailyViewFrame parent, String sensorName)
  {
	  this.parent = parent;
	  
  }

  public void run() 
  { 
    try
    {
      AeroqualMainFrame.dbServerManager.removeAllDailyData();
      AeroqualMainFrame.dbServerManager.createDailyAnalysis();
    }
    catch(Exception e)
    {
      e.printStackTrace();
      AeroqualMainFrame.logger.error(e);
    }
    // Runs after the catch, so the progress window closes on failure too; this call is made from
    // the worker thread, not the Swing event thread.
    parent.closeDailyProgress();
  }
}
