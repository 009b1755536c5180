/*
 * Shows a small borderless window with a single centred message, built and made visible as soon as
 * it is constructed. The constructor stores the text, and then initComp lays out a grey bordered
 * panel holding the label, sizes the window and centres it on screen. Any failure during this is
 * logged rather than thrown.
 */
package com.braratec.app;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.LineBorder;

public class ProgressWindow extends JWindow
{
	private String message;
	
	public ProgressWindow(JFrame parent, String message)
	{
		super(parent);
		this.message = message;
		// build the main GUI element frame objects
		try
		{
			initComp();
		}
		catch (Exception e)
		{
			AeroqualMainFrame.logger.error(e.getMessage() );
		}
	}
	
	
	/**
	 * init components of the progress window
	 *
	 * @throws Exception
	 */
	private void initComp() throws Exception
	{
		JPanel panel = new JPanel();
		panel.setBackground(Color.lightGray);
		panel.setBorder(new LineBorder(Color.black));
		panel.setLayout(new GridBagLayout());
		
		getContentPane().setLayout(new BorderLayout());
		JLabel messageLabel = new JLabel();
		messageLabel.setText(message);
		messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
		messageLabel.setBackground(Color.green);
		messageLabel.setBorder(new BevelBorder(BevelBorder.RAISED));
		
		panel.add(messageLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
		getContentPane().add(panel, BorderLayout.CENTER);
		// The size must be set before centring, because centerWindow reads it.
		setSize(280, 80);
		centerWindow(); //place the window in the middle
		setVisible(true);
	}
	
	
	/**
	 * place the window in the center of the screen
	 */
	private void centerWindow()
	{
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = this.getSize();
		
		// On a 1920 by 1080 screen this gives x = (1920 - 280) / 2 = 820 and y = (1080 - 80) / 2 =
		// 500.
		this.setLocation( (screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
	}
}
