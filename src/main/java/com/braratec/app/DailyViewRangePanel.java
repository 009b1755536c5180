/*
 * Range panel for daily data. fetchData opens a progress window and starts SelectDailyDataThread,
 * either with the date range, monitor, location and sensor filters or with no filters. doDelete
 * asks for confirmation, then deletes every daily row or only those matching the same filters, and
 * reloads using those filters. It relies on state inherited from ViewRangePanel: dateRangePanel,
 * monitorIDBox, locationIDBox, progressWin, isViewAllData and parent.
 */
package com.braratec.app;

import com.braratec.app.util.SelectDailyDataThread;

import java.util.Date;

import javax.swing.JOptionPane;

public class DailyViewRangePanel extends ViewRangePanel
{
  public DailyViewRangePanel(DataViewInternalFrame parent, boolean horiz)
  {
    super(parent, horiz);
  }

  public DailyViewRangePanel(DataViewInternalFrame parent, boolean horiz, boolean withTime)
  {
    super(parent, horiz, withTime);
  }

  public void fetchData(boolean condition)
  {
    if (condition)
    {
      Date fromDate = dateRangePanel.getFromDateTime();
      Date toDate = dateRangePanel.getToDateTime();
      long from = fromDate.getTime();
      long to = toDate.getTime();

      // Returns before any progress window is created, so an empty selection leaves no window
      // open.
      if (monitorIDBox.getSelectedItem() == null || locationIDBox.getSelectedItem() == null)
        return;
      progressWin = new ProgressWindow(parent.getMainFrame(),SplashWindow.resources.getString("LOADING DATA"));

      // Index 0 in either box counts as no filter and is sent as 0; any other selected item must
      // be a Short for the cast to work.
      short mid = 0;
      if (monitorIDBox.getSelectedIndex() != 0)
        mid = ((Short)monitorIDBox.getSelectedItem()).shortValue();
      short locid = 0;
      if (locationIDBox.getSelectedIndex() != 0)
        locid = ((Short)locationIDBox.getSelectedItem()).shortValue();
      String sensorName = getSelectedSensor();

      new SelectDailyDataThread(parent, from, to, mid, locid, sensorName).start();
    }else
    {
      progressWin = new ProgressWindow(parent.getMainFrame(),SplashWindow.resources.getString("LOADING DATA"));
      new SelectDailyDataThread(parent).start();
    }
  }

  public void doDelete()
  {
    String message = SplashWindow.resources.getString("history.table.frame.delete.option.message");
    String title = SplashWindow.resources.getString("history.table.frame.delete.option.title");
    int option = JOptionPane.showConfirmDialog(this, message, title,
                                               JOptionPane.YES_NO_OPTION,
                                               JOptionPane.WARNING_MESSAGE
                                              );
    // Only an explicit Yes continues; No or closing the dialog leaves the data untouched.
    if (option == JOptionPane.NO_OPTION || option == JOptionPane.CLOSED_OPTION)
    {
      return;
    }

    Date d1 = dateRangePanel.getFromDateTime();
    Date d2 = dateRangePanel.getToDateTime();
    long from = d1.getTime();
    long to = d2.getTime(); 

    short mid = 0;
    if(monitorIDBox.getSelectedIndex() != 0)
      mid = ((Short)monitorIDBox.getSelectedItem()).shortValue();
    short locid = 0;
    if(locationIDBox.getSelectedIndex() != 0)
      locid = ((Short)locationIDBox.getSelectedItem()).shortValue();
    String sensorName = getSelectedSensor();

    try
    {
      // View-all mode deletes every daily row and ignores the date, monitor, location and sensor
      // filters.
      if (isViewAllData)
      {
        AeroqualMainFrame.dbServerManager.removeAllDailyData();
      }
      else
      {
        // The "All" entry is passed as a null sensor name; any other entry filters on that name.
        if (sensorName.equals("All"))
          AeroqualMainFrame.dbServerManager.removeDailyDataByDateMidLidSName(from, to,  mid, locid, null);
        else
          AeroqualMainFrame.dbServerManager.removeDailyDataByDateMidLidSName(from, to,  mid, locid, sensorName);  
      }
      // Always reloads with the filters, even after a view-all deletion.
      fetchData(true);
    } catch(Exception e)
    {
      AeroqualMainFrame.logger.error(e);
      // Errors are both logged and shown to the user, followed by the exception message.
      JOptionPane.showMessageDialog(this, SplashWindow.resources.getString("EXCEPTION OCCURS") + e.getMessage());
    }
  }
}
