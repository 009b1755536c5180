/*
 * Sends internal-frame events back to the owning BaseDesktopPane. Maximizing fills the pane's
 * scroll-pane rectangle, activation also selects the frame's associated buttons, and closing
 * removes those components before the desktop is resized. Each cast expects a BaseInternalFrame;
 * any other frame type throws ClassCastException.
 */
package com.galtanex.scrollabledesktop;

import java.awt.Rectangle;
import java.beans.PropertyVetoException;

import javax.swing.DefaultDesktopManager;
import javax.swing.JInternalFrame;

public class BaseDesktopManager extends DefaultDesktopManager {
   private BaseDesktopPane desktopPane;

   public
   BaseDesktopManager (BaseDesktopPane desktopPane) {
 	  this.desktopPane = desktopPane;
   }

   public void
   maximizeFrame (JInternalFrame frame) {
     Rectangle r = desktopPane.getScrollPaneRectangle();
     // Saves the current bounds first so restoring returns the frame to its earlier size.
     frame.setNormalBounds (frame.getBounds());
     setBoundsForFrame (frame, r.x, r.y, r.width, r.height);

     try {
    	frame.setSelected (true);
     }
     catch (PropertyVetoException pve) {
 	  // A veto only prints its message; the frame stays maximized anyway.
 	  System.out.println (pve.getMessage());
     }

     removeIconFor (frame);
   }

   public void
   activateFrame (JInternalFrame frame) {
     super.activateFrame (frame);
     ((BaseInternalFrame) frame).selectFrameAndAssociatedButtons();
   }

   public void
   closeFrame (JInternalFrame frame) {
     // The base close runs first, so associated components are removed and the size recomputed
     // only after the frame has left the desktop.
     super.closeFrame (frame);
     desktopPane.removeAssociatedComponents ((BaseInternalFrame)frame);
     desktopPane.resizeDesktop();
   }

}
