package com.braratec.app.util;

import com.braratec.app.SplashWindow;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * The <code>AeroqualSplashPanel</code> is the main panel for the showing the splash screen
 * image.
 * <code>AeroqualSplashPanel</code> extends from JPanel
 * <br>A <code>AeroqualSplashPanel</code> contains an ImageIcon and three Strings
 * (software name, copyright and website) drawn near the bottom of the splash screen.</br>
 * <br>
 */
public class AeroqualSplashPanel extends JPanel {	
	/** 
	 * <code>ImageIcon</code> of the splash screen image.
	 */
	protected ImageIcon image;
	/** 
	 * <code>String</code> of the splash screen title to be shown.
	 */
	protected String softwareName;
	/** 
	 * <code>String</code> of the splash screen copyright to be shown.
	 */
	protected String copyright;
	/** 
	 * <code>String</code> of the splash screen website to be shown.
	 */
	protected String website;
	/** 
	 * <code>int</code> is the gap to be separated between 
	 * <br>the lines of the three <code>String</code></br>
	 */
	protected int lineGap = 15;
			
	/**
	 * @param image - <code>ImageIcon</code> of the splash screen image.
	 * @param name - <code>String</code> of the splash screen title of the software.
	 * @param copy - <code>String</code> of the splash screen copyright.
	 * @param web - <code>String</code> of the splash screen website.
	 * 
	 * AeroqualSplashPanel constructor.
	 * Creates the border of the panel and sets its size.  
	 */
	public AeroqualSplashPanel(ImageIcon image, String name, String copy, String web) {
		this.image = image;
		softwareName = name;
		copyright = copy;
		website = web;
		setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
		// Preferred, maximum and minimum sizes all match the icon, so layouts keep the panel
		// exactly image-sized. The image must be non-null here.
		setPreferredSize(new Dimension(image.getIconWidth(), image.getIconHeight()));
		setMaximumSize(new Dimension(image.getIconWidth(), image.getIconHeight()));
		setMinimumSize(new Dimension(image.getIconWidth(), image.getIconHeight()));
	}

	/** 
	* @param graphics - <code>Graphics</code> context to paint the splash screen on.
	*
	* <code>paintComponent</code>
	* Draws the image and the three <code>String</code> near the bottom of the  
	* <code>AeroqualSplashPanel</code>: left aligned for Kanomax software,
	* right aligned otherwise.
	*/
    @Override
    protected void paintComponent(Graphics graphics) {
        // The background is painted first, then the image and text are drawn over it.
        super.paintComponent(graphics);
        
        Graphics2D g = (Graphics2D)graphics;
        
        Font font = new Font("Ebrima", Font.PLAIN, 10);
		FontMetrics metrix = getFontMetrics(font);
		// Width is measured with the same font later set on g, so the right-aligned x ends each
		// string 30 px (2*lineGap) from the right edge. With a 400 px panel and a 120 px string, x
		// = 400-120-30 = 250.
		int width = metrix.stringWidth(softwareName);
		
        g.drawImage(image.getImage(), 0, 0, image.getImageObserver());
        
        g.setColor(Color.white);
        g.setFont(font);
        
        if ( SplashWindow.KanomaxSoftware ) 
        {
			// Left aligned at x = 30. Baselines are at height-45, -30 and -15, so with lineGap 15
			// the website line sits 15 px above the bottom.
			g.drawString(softwareName, (2*lineGap), getHeight()-(3*lineGap));
			
			width = metrix.stringWidth(copyright);
			//Draw the copyright
			g.drawString(copyright, (2*lineGap), getHeight()-(2*lineGap));
			
			width = metrix.stringWidth(website);
			//Draw the website
			g.drawString(website, (2*lineGap), getHeight()-lineGap);
        }
        else
        {
			// The right-aligned block sits one line higher than the left one, with baselines at
			// height-60, -45 and -30.
			g.drawString(softwareName, getWidth()-width-(2*lineGap), getHeight()-(4*lineGap));
			
			width = metrix.stringWidth(copyright);
			//Draw the copyright
			g.drawString(copyright, getWidth()-width-(2*lineGap), getHeight()-(3*lineGap));
			
			width = metrix.stringWidth(website);
			//Draw the website
			g.drawString(website, getWidth()-width-(2*lineGap), getHeight()-(2*lineGap));
        }
    }

}   // end of class AeroqualSplashPanel
