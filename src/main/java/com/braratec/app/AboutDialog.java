package com.braratec.app;

import com.braratec.app.util.AeroqualSplashPanel;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class AboutDialog extends JDialog
{
  public AboutDialog(JFrame parent, boolean modal)
  {
    super(parent, modal);

    try
    {
      // pack() runs after every component is added, so the dialog is sized from their preferred
      // sizes.
      initComponents();
      pack();
    }
    catch(Exception e)
    {
      AeroqualMainFrame.logger.error(e.getMessage());
    }
  }

  private void initComponents()
  {
    // pack() in the constructor runs after this and resizes the dialog, so these 180x300 pixels do
    // not decide the final size.
    setSize(new Dimension(180, 300));

    Container contents = getContentPane();
    contents.setLayout(new GridBagLayout());

    setTitle(SplashWindow.resources.getString("main.frame.title"));

    addWindowListener(new WindowAdapter()
        {
          public void windowClosing(WindowEvent e)
          {
            dispose();
          }
        });

    String version = SplashWindow.resources.getString("version");
    String right = SplashWindow.resources.getString("copyright");
    String web = SplashWindow.resources.getString("website");

    JPanel panel = new AeroqualSplashPanel(SplashWindow.image, version, right, web);

    GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridx = 0;
    constraints.gridy = 0;
    constraints.anchor = GridBagConstraints.CENTER;
    constraints.insets = new Insets(0, 0, 0, 0);
    contents.add(panel, constraints); 

    JButton closeButton = new JButton();
    closeButton.setText(SplashWindow.resources.getString("button.close"));
    closeButton.setToolTipText(SplashWindow.resources.getString("button.close.tooltip"));
    closeButton.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e)
        {
          dispose();
        }
      });

    constraints = new GridBagConstraints();
    constraints.gridx = 0;
    // Row 1 holds nothing, and GridBagLayout gives an empty row no height, so the button sits
    // directly under the panel.
    constraints.gridy = 2;
    constraints.gridwidth = 1;
    constraints.anchor = GridBagConstraints.EAST;
    constraints.insets = new Insets(10, 10, 10, 10);
    contents.add(closeButton, constraints);

    // Pressing Enter anywhere in the dialog fires the close button and disposes the dialog.
    getRootPane().setDefaultButton(closeButton);
  }
}
