/*
 * Builds one graph tab per sensor in AeroqualMainFrame.SensorHead, in sensor order, each titled
 * with the sensor name. addNewPoint routes a reading to the first panel that accepts its sensor
 * name. setPreference pushes the shared colours and drawing style into each panel's defaultConfig
 * and reapplies it.
 */
package com.braratec.app.util;

import com.braratec.app.AeroqualMainFrame;
import com.braratec.util.ReadingData;
import com.braratec.util.SensorProperty;

import java.util.Calendar;
import java.util.Vector;

import javax.swing.JTabbedPane;

public class GraphicsTabbedPane extends JTabbedPane {
	private Vector<GraphicsPanel> graphPanelList;
	private AeroqualMainFrame parent;
	public GraphicsTabbedPane(AeroqualMainFrame parent) {
		try {
			this.parent = parent;
			initComp();
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}

	private void initComp() throws Exception {
		graphPanelList = new Vector<GraphicsPanel>();
		for(int i=0;i< AeroqualMainFrame.SensorHead.getSensorNum();i++){
			SensorProperty sensor = AeroqualMainFrame.SensorHead.getSensor(i);
			GraphicsPanel panel = buildGasPanel(sensor);
			graphPanelList.add(panel);
			this.add(sensor.getSensorName(),panel);
		}
	}

	private GraphicsPanel buildGasPanel(SensorProperty sensor) {
		Calendar calend = Calendar.getInstance();
		// Minutes and milliseconds are cleared but seconds are kept, so 14:37:12 becomes 14:00:12.
		calend.set(Calendar.MINUTE, 0);
		calend.set(Calendar.MILLISECOND, 0);
		long timeStamp = calend.getTimeInMillis();
 
		// The window runs from that time to 8 hours later (28,800,000 ms) with one-hour steps
		// (3,600,000 ms); for example, 14:00:12 to 22:00:12.
		GraphicsPanel graph = new GraphicsPanel(parent, timeStamp + 28800000L, timeStamp, 3600000L,
				200.0F, 0.0F, 50.0F, 50.0F, 100.0F);
		// Scale settings come from the sensor: the maximum is its graph scale and the unit is a
		// tenth of it, so a scale of 50 gives a unit of 5.
		PreferenceData preference = AeroqualMainFrame.Parameter.myClone();
		preference.setScaleMax(sensor.getGraphScale());
		preference.setUnit(sensor.getGraphScale()/10f);
		graph.setDefaultConfig(preference);
		graph.setSensorProperty(sensor);
		graph.setConvertFactor(sensor.getConvertFactor());
		graph.refreshYLabelName();
		return graph;
	}

	public void addNewPoint(ReadingData rd) {
		float conc = rd.getConcentration();
		for(int i=0;i<this.graphPanelList.size();i++){
			GraphicsPanel graph = this.graphPanelList.elementAt(i);
			// The break means only the first matching panel gets the point, and a reading with no
			// matching panel is dropped.
			if(graph.isThisSensorData(rd.getSensorName())){
				graph.addNewPoint(rd.getTimeStamp(),conc);
				break;
			}
		}
	}
	
	/**
	 * Only background, line colour and drawing style are copied, so each panel keeps its own
	 * sensor-derived scale and unit.
	 */
	public void setPreference(PreferenceData preference) {
		for(int i=0;i<this.graphPanelList.size();i++){
			GraphicsPanel graph = this.graphPanelList.elementAt(i);
			graph.refreshYLabelName();
			graph.defaultConfig.setBackColor(preference.getBackColor());
			graph.defaultConfig.setLineColor(preference.getLineColor());
			graph.defaultConfig.setLineAndPointGraph(preference.isLineAndPointGraph());
			graph.defaultConfig.setGraphInLine(preference.isLineGraph());
			graph.setConfigure(graph.defaultConfig.myClone());
		}
	}
}
