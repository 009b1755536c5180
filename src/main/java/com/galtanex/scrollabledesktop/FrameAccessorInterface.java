/*
 * Ties a component, such as a Window menu item, to its internal frame.
 */
package com.galtanex.scrollabledesktop;

public interface FrameAccessorInterface {

   public BaseInternalFrame getAssociatedFrame();

   public void setAssociatedFrame (BaseInternalFrame associatedFrame);

}
