package com.braratec.app;

import com.braratec.app.util.AeroqualSplashPanel;
import com.braratec.app.util.ComponentHelper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JWindow;

public class SplashWindow extends JWindow 
{
	/**
	 * Stays null until a SplashWindow is constructed.
	 */
	public static ResourceBundle resources;
	public static boolean KanomaxSoftware = true;
	public static ImageIcon image = null;
	
    public SplashWindow() 
    {
        try 
        {
            // True selects the first bundle and image pair, false the second.
            if(KanomaxSoftware)
            {
            	resources = ComponentHelper.loadResourceBundle("resources.Kanomaxbundles", Locale.getDefault());
            	image = new ImageIcon(getClass().getResource("/resources/Gasmaster_startup.jpg"));
            }
            else
            {
            	resources = ComponentHelper.loadResourceBundle("resources.S500bundles", Locale.getDefault());
            	image =  new ImageIcon(getClass().getResource("/resources/Aeroqual_startup.jpg"));
            }
            
            // All three keys must be in the loaded bundle. A missing key throws, the exception is
            // caught below and printed, and the window is left without its panel.
            String version = resources.getString("version");
            String right = resources.getString("copyright");
            String web = resources.getString("website");
            
            getContentPane().setLayout( new BorderLayout() );
            getContentPane().add( new AeroqualSplashPanel( image, version, right, web ), BorderLayout.CENTER );
            pack();
            centerWindow();
        }
        catch (Exception e) 
        {
            e.printStackTrace();
        }
    }

    private void centerWindow() 
    {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = getSize();
        // A 1280x1024 screen and a 400x300 window give a location of (440, 362).
        setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
    }
}
