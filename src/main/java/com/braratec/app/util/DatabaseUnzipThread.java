package com.braratec.app.util;

import com.braratec.app.AeroqualMainFrame;
import com.braratec.app.SplashWindow;

import java.io.File;

import javax.swing.JOptionPane;

/**
 * This thread is used to unzip database file when restoring database.
 */
public class DatabaseUnzipThread 
    extends Thread
{
    AeroqualMainFrame parent;
    File file;
    
    public DatabaseUnzipThread(AeroqualMainFrame parent, File file)
    {
        this.parent = parent;
       this.file = file; 
    }
    
    public void run()
    {
        try
        {
            // The database server is shut down before its files are overwritten by the extracted
            // entries.
            parent.dbServerManager.shutdown();
            FileZipTools.upzip(file, "");
            parent.closeExportProgress();
            String message = SplashWindow.resources.getString("main.frame.restore.finish.message");
            String title = SplashWindow.resources.getString("main.frame.restore.finish.title");
            JOptionPane.showMessageDialog(parent, message);
            parent.logger.info(message);
            // The process exits after restoring, so the restored database is only opened on the
            // next start.
            System.exit(0);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            parent.logger.error(e);
            // As after a restore, the progress closes and so does the software, whose server is down.
            parent.closeExportProgress();
            JOptionPane.showMessageDialog(parent, SplashWindow.resources.getString("EXCEPTION OCCURS") + e.getMessage());
            System.exit(0);
        }
    }
    
}
