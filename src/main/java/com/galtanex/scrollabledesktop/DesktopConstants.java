package com.galtanex.scrollabledesktop;

import java.awt.Color;

public interface DesktopConstants {

   /**
    * Frame-count cap. The offsets below are in pixels, so each cascaded frame sits 30 px right of
    * and below the previous one.
    */
   public static final int MAX_FRAMES = 30;

   // horizontal offset between cascaded frames
   public static final int X_OFFSET = 30;

   // vertical offset between cascaded frames
   public static final int Y_OFFSET = 30;

   // minimum button width in pixels
   public static final int MINIMUM_BUTTON_WIDTH = 30;

   // maximum button width in pixels
   public static final int MAXIMUM_BUTTON_WIDTH = 80;

   // the color of the text when the contents of an internal frame have
   // changed since the frame was activated
   public static final java.awt.Color CONTENTS_CHANGED_COLOR = java.awt.Color.red;

}
