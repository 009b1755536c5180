/*
 * An internal frame that keeps a link to its Window menu radio item, so that selecting the frame
 * can mark that item too.
 */
package com.galtanex.scrollabledesktop;

import javax.swing.JInternalFrame;

public class BaseInternalFrame extends JInternalFrame {
   /**
    * Null until the desktop adds the frame, and null again once the desktop removes the frame's
    * menu item.
    */
   private BaseRadioButtonMenuItem associatedMenuButton;

   public
   BaseInternalFrame (String title, boolean resizable, boolean closable,
	boolean maximizable, boolean iconifiable) {
     super (title, resizable, closable, maximizable, iconifiable);
   }

   public void setAssociatedMenuButton (BaseRadioButtonMenuItem associatedMenuButton) {
     this.associatedMenuButton = associatedMenuButton;
   }

   public BaseRadioButtonMenuItem getAssociatedMenuButton() {
     return associatedMenuButton;
   }

   /**
    * Marks the frame's Window menu item; the frame itself is already selected by the caller.
    */
   public void
   selectFrameAndAssociatedButtons() {
     // Skips a frame that has no menu item.
     if (associatedMenuButton != null) {
	associatedMenuButton.setSelected (true);
     }
   }

}
