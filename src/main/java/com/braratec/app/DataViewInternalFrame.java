/*
 * Base class for the data-view internal frames. It keeps the main frame and an optional
 * ViewRangePanel, forwards closeProgressWin to that panel, and removes itself from the main
 * frame's window menu on close. Subclasses must implement the two table-update methods; clearData
 * and setViewData do nothing unless overridden.
 */
package com.braratec.app;

import com.galtanex.scrollabledesktop.BaseInternalFrame;

import com.braratec.util.SearchedResultsData;

import java.util.Vector;

public abstract class DataViewInternalFrame extends BaseInternalFrame
{
  protected AeroqualMainFrame parent;
  protected ViewRangePanel viewPanel;

  public DataViewInternalFrame(AeroqualMainFrame parent)
  {
    super("", true, true, true, true);
    this.parent = parent;
  }

  public AeroqualMainFrame getMainFrame()
  {
    return parent;
  }

  public void closeProgressWin() 
  {
    // viewPanel stays null until a subclass assigns it, so the call is skipped for frames without
    // a range panel.
    if (viewPanel != null)
      viewPanel.closeProgressWin();
  }

  public void clearData()
  {
  }

  public void setViewData(SearchedResultsData data)
  {
  }

  public abstract void fireTableStructureChanged(Vector nameList);
  public abstract void fireDataChanged(Vector timeList, Vector list);

  public void performClose()
  {
    parent.removeFrameFromWindowMenu(this);
  }
}
