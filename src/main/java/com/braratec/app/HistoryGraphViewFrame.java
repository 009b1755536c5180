/*
 * Plots the readings of one sensor against time in an internal frame, with the range panel on the
 * right and the graph filling the rest. fireTableStructureChanged takes the first sensor from its
 * list and resets the X range to the panel's from and to times. fireDataChanged plots the first
 * reading list as timestamp against concentration. updatePreferenceData copies the main frame's
 * current colours and graph style into the graph.
 */
package com.braratec.app;

import com.braratec.app.util.GraphicsPanel;
import com.braratec.app.util.PreferenceData;
import com.braratec.util.ReadingData;
import com.braratec.util.SensorProperty;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

public class HistoryGraphViewFrame extends DataViewInternalFrame {	
	private GraphicsPanel graphPanel;
	
	public HistoryGraphViewFrame(AeroqualMainFrame parent) {
		super(parent);
		try {
			initComponent();
			this.show();			
			// setSelected may throw a veto exception, which is caught below along with any error
			// from building.
			this.setSelected(true);
		} catch (Exception e) {
			e.printStackTrace();
			AeroqualMainFrame.logger.error(e);
		}		
	}

	private void initComponent() {
		this.setTitle(SplashWindow.resources.getString("history.graph.frame.title"));
		ImageIcon icon = new ImageIcon(this.getClass().getResource(
				"/resources/History16.gif"));
		this.setFrameIcon(icon);
		this.addInternalFrameListener(new InternalFrameAdapter() {
			public void internalFrameClosing(InternalFrameEvent e) {				
				performClose();
			}

			public void internalFrameActivated(InternalFrameEvent e) {
				setFrameSelected(true);
			}
		});

		this.getContentPane().setLayout(new GridBagLayout());		
		// The range panel must exist before buildGraphPanel runs, because the graph's first X
		// range is read from the panel's from and to times.
		viewPanel = new GraphViewRangePanel(this, false);
		this.getContentPane().add(viewPanel,
				new GridBagConstraints(1, 0, 1, 2, 0.0, 1.0,
						GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(5,
								5, 5, 5), 0, 0));
		this.getContentPane().add(buildGraphPanel(),
				new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5),
						0, 0));
		getRootPane().setDefaultButton(viewPanel.applyButton);
		this.pack();
	}
	
	private JPanel buildGraphPanel() {
		long timeMin = viewPanel.getFromDateTime().getTime();
		long timeMax = viewPanel.getToDateTime().getTime();
		// X values are in milliseconds, so the minor X step of 60 * 60 * 1000 = 3,600,000 is one
		// hour; Y runs from 0 to 100 in minor steps of 10.
		graphPanel = new GraphicsPanel (parent,
		                            timeMax, //MaxX
		                            timeMin, //MinX
		                            60 * 60 * 1000L,  //minor distance
		                            100, //MaxY
		                            0,  //MinY
		                            10, //minorY
		                            100, //major distance
		                            50 );
		graphPanel.setAlarmEnabled(false);
		graphPanel.setUpLimited(100000);
		graphPanel.setLoLimited(100000);
				
		graphPanel.setBorder(new BevelBorder(BevelBorder.LOWERED));
		PreferenceData data = AeroqualMainFrame.Parameter.myClone();
		// The scale maximum of 100 is the same as the MaxY passed to the graph above.
		data.setScaleMax(100);		
		graphPanel.setDefaultConfig(data);
		graphPanel.refreshYLabelName();
		
		return graphPanel;
	}
	public void updatePreferenceData() {
		// Only these four settings come from the global preferences; the rest of defaultConfig
		// keeps what buildGraphPanel set, and setConfigure then applies the whole config.
		graphPanel.defaultConfig.setBackColor(AeroqualMainFrame.Parameter.getBackColor());
		graphPanel.defaultConfig.setLineColor(AeroqualMainFrame.Parameter.getLineColor());
		graphPanel.defaultConfig.setLineAndPointGraph(AeroqualMainFrame.Parameter.isLineAndPointGraph());
		graphPanel.defaultConfig.setGraphInLine(AeroqualMainFrame.Parameter.isLineGraph());
		
		graphPanel.setConfigure(graphPanel.defaultConfig);
	}

	public void setFrameSelected(boolean select) {
		try {
			this.setSelected(select);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void fireTableStructureChanged(Vector nameList) {
		// With an empty list the sensor shown before stays, while the X range below is still
		// reset.
		if (!nameList.isEmpty())
			graphPanel.setSensorProperty((SensorProperty)nameList.elementAt(0));
		long timeMin = viewPanel.getFromDateTime().getTime();
		long timeMax = viewPanel.getToDateTime().getTime();
		graphPanel.setMaxX(timeMax);
		graphPanel.setMinX(timeMin);
		graphPanel.refreshYLabelName();
		graphPanel.autoSetXLabelName();
	}	
	
	/**
	 * The first vector in list supplies the readings, each plotted at its own timestamp.
	 */
	public void fireDataChanged(Vector timeList, Vector list) {
		Vector xvalue = new Vector();
		Vector yvalue = new Vector();
		Vector readingList = new Vector();
		if (!list.isEmpty())
			readingList = (Vector)list.elementAt(0);
		
		// Each reading becomes one point: a reading at timestamp t with concentration 12.5 adds x
		// = t and y = 12.5. With an empty list, empty vectors are passed to the graph.
		for (int i = 0; i< readingList.size(); i++) {
			ReadingData data = (ReadingData)readingList.elementAt(i);
			xvalue.addElement(new Long(data.getTimeStamp()));
			float reading = data.getConcentration();
			yvalue.addElement(new Float(reading));
		}		
		// x and y stay index-aligned because both vectors grow once per reading.
		graphPanel.setXYValues(xvalue, yvalue);
		graphPanel.repaint();		
	}	
}
