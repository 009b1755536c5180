/*
 * Backs up the database on a separate thread. It shuts down the database server, zips the given
 * directory into the named file, closes the parent's export progress and shows a result dialog.
 * Whether the zip succeeds or fails, the program then ends with exit status zero.
 */
package com.braratec.app.util;

import com.braratec.app.AeroqualMainFrame;
import com.braratec.app.SplashWindow;

import javax.swing.JOptionPane;

/**
 * This thread is used to zip the database file when backuping database.
 */
public class DatabaseZipThread 
    extends Thread
{
    AeroqualMainFrame parent;
    String fileName;
    String dir;
    
    public DatabaseZipThread(AeroqualMainFrame parent, String file, String dir)
    {
        this.parent = parent;
        this.fileName = file;
        this.dir = dir;
    }
    
    public void run()
    {
        try
        {
            parent.dbServerManager.shutdown();
            // The directory goes first and the target file name second, which is the reverse of
            // the constructor's argument order.
            FileZipTools.zip(dir, fileName);
            parent.closeExportProgress();
            String message = "Zipped database file created successful. The software will close.";
            String title = SplashWindow.resources.getString("main.frame.backup.option.title");
            JOptionPane.showMessageDialog(parent, message, title, JOptionPane.INFORMATION_MESSAGE);
            System.exit(0);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            parent.logger.error(e);
            // As after a backup, the progress closes and so does the software, whose server is down.
            parent.closeExportProgress();
            String title = SplashWindow.resources.getString("main.frame.backup.option.title");
            JOptionPane.showMessageDialog(parent, SplashWindow.resources.getString("EXCEPTION OCCURS") + e.getMessage(), title, JOptionPane.WARNING_MESSAGE);
            System.exit(0);
        }
    }

}
