package com.galtanex.scrollabledesktop;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JInternalFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A desktop in a scroll pane. Every frame added must be a BaseInternalFrame.
 */
public class JScrollableDesktopPane extends JPanel {
   private BaseDesktopPane desktopPane = new BaseDesktopPane();

   public
   JScrollableDesktopPane() {
     super (new BorderLayout());
     add (new JScrollPane (desktopPane), BorderLayout.CENTER);
   }

   /**
    * Adds the Window menu, which lists the open frames, to the end of the menu bar.
    */
   public void registerMenuBar (JMenuBar menuBar) {
     menuBar.add (desktopPane.getWindowMenu());
   }

   public void setDesktopBackground (Color color) {
     desktopPane.setBackground (color);
   }

   public void add (JInternalFrame frame) {
     desktopPane.addFrame ((BaseInternalFrame) frame);
   }

   /**
    * Removes the frame and its menu item. A frame not yet closed is disposed, so that isClosed()
    * is true afterwards. Calling it again does nothing more.
    */
   public void
   remove (JInternalFrame frame) {
     if (!frame.isClosed()) {
	frame.dispose();
     }
     desktopPane.remove (frame);
     desktopPane.removeAssociatedComponents ((BaseInternalFrame) frame);
     desktopPane.resizeDesktop();
   }

}
