/*
 * Builds a radio-button menu item with a mnemonic, an optional Alt-key accelerator and a shared
 * listener, and can link it to a BaseInternalFrame. The five-argument constructor leaves the frame
 * null until setAssociatedFrame is called.
 */
package com.galtanex.scrollabledesktop;

import java.awt.Event;
import java.awt.event.ActionListener;

import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;

public class BaseRadioButtonMenuItem extends JRadioButtonMenuItem implements FrameAccessorInterface {
   private BaseInternalFrame associatedFrame;

   public
   BaseRadioButtonMenuItem (
	ActionListener listener,
	String caption,
	int mnemonic,
	int acceleratorKey,
	boolean isSelected,
	BaseInternalFrame associatedFrame
	) {
     // Does all the setup through the shorter constructor, then links the frame.
     this (listener, caption, mnemonic, acceleratorKey, isSelected);
     this.associatedFrame = associatedFrame;
   }

   public
   BaseRadioButtonMenuItem (
	ActionListener listener,
	String caption,
	int mnemonic,
	int acceleratorKey,
	boolean isSelected
	) {
     super (caption, isSelected);

     setMnemonic (mnemonic);
     // -1 means no accelerator; any other key code becomes Alt plus that key.
     if (acceleratorKey != -1) {
   	setAccelerator (
	   KeyStroke.getKeyStroke (
		acceleratorKey,
		Event.ALT_MASK
	   )
	);
     }
     // Suffixing the caption lets one listener tell these items apart, so a caption "Chart" gives
     // command "ChartRadio".
     setActionCommand (caption + "Radio");
     addActionListener (listener);
   }

   public void setAssociatedFrame (BaseInternalFrame associatedFrame) {
     this.associatedFrame = associatedFrame;
   }

   public BaseInternalFrame getAssociatedFrame() {
     return associatedFrame;
   }

}
