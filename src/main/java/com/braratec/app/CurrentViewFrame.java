/*
 * Non-resizable internal frame that holds one GraphicsTabbedPane plotting live readings. The main
 * frame pushes each reading in through addNewPointToGraph and reapplies its shared Parameter
 * settings through updatePreferenceData. Building the frame enables the main frame's Save As item.
 * Closing the frame asks the main frame to drop it from its window menu. Errors during
 * construction are printed and logged, not thrown.
 */
package com.braratec.app;

import com.braratec.app.util.GraphicsTabbedPane;
import com.braratec.util.ReadingData;
import com.galtanex.scrollabledesktop.BaseInternalFrame;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

public class CurrentViewFrame extends BaseInternalFrame
{
  private GraphicsTabbedPane graphPanel;
  /**
   * Next free GridBag row; only the graph panel is added, so it takes row 0.
   */
  private int rows = 0;
  private AeroqualMainFrame parent;

  public CurrentViewFrame(AeroqualMainFrame parent)
  {
    super("",false, true, false, true);

    try
    {
      this.parent = parent;
      initComponents();
      setResizable(false);
      pack();
      show();
    }catch(Exception e)
    {
      e.printStackTrace();
      AeroqualMainFrame.logger.error(e.getMessage());
    }
  }

  private void initComponents()
  {
    setTitle(SplashWindow.resources.getString("real.frame.title"));

    parent.setSaveAsMenuItemEnabled(true);

    // If the icon resource is missing, getResource returns null and the ImageIcon constructor
    // throws a NullPointerException, which the constructor's catch logs.
    ImageIcon icon = new ImageIcon(getClass().getResource("/resources/graph_16x16.gif"));
    setFrameIcon(icon);

    addInternalFrameListener(new InternalFrameAdapter()
        {
          public void internalFrameClosing(InternalFrameEvent e)
          {
            performClose();
          }

          public void internalFrameActivated(InternalFrameEvent e)
          {
            // setSelected can be vetoed; setFrameSelected catches that exception and only prints
            // it.
            setFrameSelected(true);
          }
        });

    getContentPane().setLayout(new GridBagLayout());

    graphPanel = new GraphicsTabbedPane(parent); 
    getContentPane().add(graphPanel, new GridBagConstraints(0, rows++, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5,5,5,5), 0, 0));
  }  
  
  public void addNewPointToGraph(ReadingData data)
  {
    graphPanel.addNewPoint(data);
  }

  public void updatePreferenceData()
  {
    // Reads the main frame's static Parameter object at call time, so the graph picks up whatever
    // settings it holds then.
    graphPanel.setPreference(AeroqualMainFrame.Parameter);
  }

  public void performClose()
  {
   // Only removes the menu entry; the frame's own closable behaviour does the actual closing.
   parent.removeFrameFromWindowMenu(this);
  }

  public void setFrameSelected(boolean select)
  {
    try
    {
      setSelected(select);
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }
}
