/*
 * Checks, off the calling thread, whether the database schema is current by running a monitor ID
 * lookup and, if that lookup throws, updating the structure. The parent's export progress is
 * closed whether the check passes, the update runs or an error occurs.
 */
package com.braratec.app.util;

import com.braratec.app.AeroqualMainFrame;

import javax.swing.JOptionPane;

/**
 * This thread is used to check database version.
 */
public class DatabaseUpdateThread 
    extends Thread
{
    
    AeroqualMainFrame parent;
    public DatabaseUpdateThread(AeroqualMainFrame parent)
    {
       this.parent = parent;
    }
    
    public void run()
    {
        try
        {
            try
            {
                parent.dbServerManager.findMonitorIDList();
				parent.closeExportProgress();
				JOptionPane.showMessageDialog(parent, "Your database is latest version.");
            }
            catch(Exception e)
            {
                parent.logger.error(e);
                // A failed lookup is taken to mean an outdated schema; if the update itself
                // throws, the outer handler logs it and shows the error dialog.
                parent.dbServerManager.updateDatabaseStructure();
                parent.closeExportProgress();
            }
        } 
        catch(Exception e)
        {
            e.printStackTrace();
            parent.closeExportProgress();
            parent.logger.error(e);
            JOptionPane.showMessageDialog(parent, "When updating database exception occured." + e.getMessage());
        }
    }
}
