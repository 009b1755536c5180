package com.galtanex.scrollabledesktop;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyVetoException;

import javax.swing.ButtonGroup;
import javax.swing.JDesktopPane;
import javax.swing.JMenu;

/**
 * The desktop inside the scroll pane. It keeps the Window menu, one radio item per frame, and
 * grows its preferred size to the frames' bounds so the scroll bars follow them.
 */
public class BaseDesktopPane extends JDesktopPane implements ActionListener, DesktopConstants {
   private JMenu windowMenu = new JMenu ("Window");
   private ButtonGroup frameGroup = new ButtonGroup();
   private ComponentAdapter boundsListener = new ComponentAdapter() {
     public void componentMoved (ComponentEvent e) {
	resizeDesktop();
     }
     public void componentResized (ComponentEvent e) {
	resizeDesktop();
     }
   };

   public
   BaseDesktopPane() {
     setDesktopManager (new BaseDesktopManager (this));
   }

   public JMenu getWindowMenu() {
     return windowMenu;
   }

   /**
    * The part of the desktop that the scroll pane shows, in desktop coordinates.
    */
   public Rectangle getScrollPaneRectangle() {
     return getVisibleRect();
   }

   /**
    * Cascades the frame from the visible corner, adds its menu item and selects it.
    */
   public void
   addFrame (BaseInternalFrame frame) {
     Rectangle r = getScrollPaneRectangle();
     int i = getAllFrames().length % MAX_FRAMES;
     frame.setLocation (r.x + i * X_OFFSET, r.y + i * Y_OFFSET);
     add (frame);

     BaseRadioButtonMenuItem item =
	new BaseRadioButtonMenuItem (this, frame.getTitle(), 0, -1, false, frame);
     frameGroup.add (item);
     windowMenu.add (item);
     frame.setAssociatedMenuButton (item);
     frame.addComponentListener (boundsListener);

     frame.setVisible (true);
     selectFrame (frame);
     resizeDesktop();
   }

   public void
   actionPerformed (ActionEvent e) {
     selectFrame (((BaseRadioButtonMenuItem) e.getSource()).getAssociatedFrame());
   }

   private void
   selectFrame (BaseInternalFrame frame) {
     try {
	if (frame.isIcon()) {
	   frame.setIcon (false);
	}
	frame.setSelected (true);
     }
     catch (PropertyVetoException pve) {
	System.out.println (pve.getMessage());
     }
     scrollRectToVisible (frame.getBounds());
   }

   /**
    * Removes the frame's menu item. Safe to call again for a frame already removed.
    */
   public void
   removeAssociatedComponents (BaseInternalFrame frame) {
     BaseRadioButtonMenuItem item = frame.getAssociatedMenuButton();
     if (item != null) {
	windowMenu.remove (item);
	frameGroup.remove (item);
	frame.setAssociatedMenuButton (null);
	frame.removeComponentListener (boundsListener);
     }
   }

   public void
   resizeDesktop() {
     int width = 0, height = 0;
     Component[] comps = getComponents();
     for (int i = 0; i < comps.length; i++) {
	Component c = comps[i];
	if (c.isVisible()) {
	   width = Math.max (width, c.getX() + c.getWidth());
	   height = Math.max (height, c.getY() + c.getHeight());
	}
     }
     setPreferredSize (new Dimension (width, height));
     revalidate();
     repaint();
   }

}
