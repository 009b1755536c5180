/*
 * Shows a small window owned by a frame, with a centered caption above a progress bar that either
 * animates endlessly or shows a percentage; the constructor sizes, places and displays it, after
 * which callers only change the bar's maximum and value.
 */
package com.braratec.app;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

public class ProgressBarWindow extends JWindow{
	
	/**
	 * The range stays 0 to 500000 until setProgressBarMaxValue changes the maximum.
	 */
	private JProgressBar progressBar = new JProgressBar(0,500000);	
	public ProgressBarWindow(JFrame parent,String lable,boolean indeterminate) {
		super(parent);
        
		JPanel p = new JPanel();
		p.setBackground(Color.lightGray);
		p.setBorder(new LineBorder(Color.black));
		p.setLayout(new GridBagLayout());
		JLabel label = new JLabel(lable);
		label.setHorizontalAlignment(SwingConstants.CENTER);
		
		p.add(label,new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(7,7,7,7),0,0));
		
		progressBar.setIndeterminate(indeterminate);		
		// Percentage text is painted only in determinate mode.
		progressBar.setStringPainted(!indeterminate);
		p.add(progressBar,new GridBagConstraints(0,1,1,1,1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(0,7,7,7),0,0));
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(p,BorderLayout.CENTER);
		
        setSize(300,55);
		// Placement follows setSize so the final size is known, and the window becomes visible
		// only after that.
		AeroqualMainFrame.setComponentLocation(this);
		setVisible(true);
	}
	
	public JProgressBar getProgressBar() {
		return progressBar;
	}
	
	public void setProgressBarMaxValue(int count) {
		this.progressBar.setMaximum(count);
		progressBar.validate();
		progressBar.repaint();
	}
	
	/**
	 * With a maximum of 200, a value of 50 paints as 25%.
	 */
	public void updateProgressCurrent(int value) {
		this.progressBar.setValue(value);
		progressBar.validate();
		progressBar.repaint();
	}

}
