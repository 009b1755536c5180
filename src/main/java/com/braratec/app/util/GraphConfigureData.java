package com.braratec.app.util;

import java.awt.Color;

/**
 * The <code>GraphConfigureData</code> holds the graphic configure within one class for Graphic.
 * It can get the private min and max, change the line color, back color, etc.
 */
public class GraphConfigureData {
	/**
	 * The maximum scale of this graphic 
	 */
	private float scaleMax;
	/**
	 * the minimum scale of this graphic
	 */
	private float scaleMin;
	/**
	 * color of this graphic 
	 */
	private Color color;
	/**
	 * external alarm color of this graphic 
	 */
	private Color extAlarmColor = Color.orange;
	/**
	 * unit name of this graphic 
	 */
	private String unitName;
	/**
	 * unit value of y axis for this graphic 
	 */
	private float unit;
	/**
	 * unit time of this graphic 
	 */
	private int timeUnit;	
	/**
	 * the display mode of this grahpic
	 */
	private boolean line = true;

	/**
	 * the display mode of this grahpic showing line and points 
	 */
	private boolean lineAndPoints = false;
	
	/**
	 * to show average in this graphic or not 
	 */
	private boolean showAverage = false;
	/**
	 * the average line color of this graphic 
	 */
	private Color avLineColor = Color.green;
	/**
	 * the line color of this graphic 
	 */
	private Color lineColor = Color.blue;
	
	/**
	 * the back color of this graphic 
	 */
	private Color backColor = Color.lightGray;

	/**
	 * this graphic should show the external alarm or not 
	 */
	private boolean showAlarm = true;
	
	/**
	 * this graphic should show the control threshold or not 
	 */
	private boolean showControl = false;
	
	/**
	 * Constructor, set up the GraphConfigureData
	 * 
	 * @param xmax - maximum scale of the graphic
	 * @param xmin - minimum scale of the graphic
	 * @param color - color of the graphic
	 */
	public GraphConfigureData (float xmax, float xmin, Color color){
		// Only the scale and the limit color are set here. The other fields keep their defaults:
		// line drawing on, points off, average off, alarm shown, control hidden, and unit and
		// timeUnit at 0. Nothing checks that xmin is below xmax.
		scaleMax = xmax;
		scaleMin = xmin;
		this.color = color;
	}
	
	/**
	 * Set the minimum scale of this graphic
	 * 
	 * @param min - minimum scale of this graphic
	 */
	public void setScaleMin(float min){
		// There is no check against scaleMax, so callers changing both must keep min below max
		// themselves.
		scaleMin = min;
	}
	
	/**
	 * Get the minimum scale of this graphic
	 * 
	 * @return min - minimum scale of this graphic
	 */
	public float getScaleMin(){
		return scaleMin;
	}
	
	/** 
	 * Get the maximum scale of this graphic
	 * 
	 * @return max - maximum scale of this graphic
	 */
	public float getScaleMax(){
		return scaleMax;
	}
	
	/**
	 * Set the maximum scale of this graphic
	 * 
	 * @param max - maximum scale of this graphic
	 */
	public void setScaleMax(float max){
		scaleMax = max;
	}
	
	/**
	 * Get the color of this graphic
	 * 
	 * @return c - color of this graphic
	 */
	public Color getLimitColor(){
		// This returns the constructor's color, not lineColor.
		return color;
	}
	
	/**
	 * Set the color for this graphic
	 * 
	 * @param c - color of this graphic being set
	 */
	public void setLimitColor(Color c){
		color = c;
	}

	/**
	 * Set the graphic in line style or not
	 * 
	 * @param line - Show in line style or not 
	 */
	public void setGraphInLine(boolean line){
		// line and lineAndPoints are separate flags. Nothing here stops both from being true or
		// both false.
		this.line = line;
	}
	
	/**
	 * Get the graphic should be shown in line style
	 * 
	 * @return line - show in line style or not
	 */
	public boolean getGraphInLine(){
		return line;
	}

	/**
	 * Set the graphic in line and point style or not
	 * 
	 * @param linePoint - Show in line and point style or not 
	 */
	public void setLineAndPointGraph(boolean linePoint ){
		lineAndPoints  = linePoint ;
	}
	
	/**
	 * Get the graphic should be shown in line and point style
	 * 
	 * @return linePoint - show in line and point style or not
	 */
	public boolean isLineAndPointGraph(){
		return lineAndPoints;
	}

	/**
	 * Set show average of this graphic or not
	 * 
	 * @param show - show average or not
	 */
	public void setShowAverage(boolean show){
		showAverage = show;
	}
	
	/**
	 * Get if show average for this graphic
	 * 
	 * @return show - show average or not
	 */
	public boolean getShowAverage(){
		return showAverage;
	}
	
	/**
	 * Set average line color for this graphic
	 * 
	 * @param color - average line color of this graphic
	 */
	public void setAverageLineColor(Color color){
		avLineColor = color;
	}

	/**
	 * Get average line color of this graphic
	 * 
	 * @return avLineColor - average line color of this graphic
	 */
	public Color getAverageLineColor(){
		return avLineColor;
	}
	
	/**
	 * Set line color for this graphic
	 * 
	 * @param lineC - line color of this graphic
	 */
	public void setLineColor(Color lineC){
		lineColor = lineC;
	}
	
	/**
	 * Get line color of this graphic
	 * 
	 * @return lineColor - line color of this graphic
	 */
	public Color getLineColor(){
		return lineColor;
	}
	
	/**
	 * Set back out color for this graphic
	 * 
	 * @param c - back out color of this graphic
	 */
	public void setBackColor(Color c){
		backColor = c;
	}
	
	/**
	 * Get back out color of this graphic
	 * 
	 * @return backColor - back out color of this graphic
	 */	
	public Color getBackColor(){
		return backColor;
	}
	
	/**
	 * Set the unit of values on y axis 
	 *  
	 * @param unit - value unit of y axis
	 */
	public void setUnit(float unit) {
		// The unit stays 0 until set, because the constructor leaves it unassigned.
		this.unit = unit;		
	}
	
	/**
	 * Get the unit of values on y axis 
	 * 
	 * @return unit - value unit of y axis
	 */
	public float getUnit() {
		return unit;		
	}
	
	/**
	 * Set the time unit of displaying on x axis 
	 * 
	 * @param timeU - time unit of displaying on x axis
	 */
	public void setTimeUnit(int timeU) {
		timeUnit = timeU;
	}

	/**
	 * Get the time unit of displaying on x axis 
	 * 
	 * @return timeUnit - time unit of displaying on x axis
	 */
	public int getTimeUnit() {
		return timeUnit;
	}
	
	/**
	 * Set the color of external alarm 
	 * 
	 * @param extColor - external alarm color
	 */
	public void setExtAlarmColor(Color extColor){
		extAlarmColor = extColor;
	}
	
	/**
	 * Get the color of external alarm 
	 * 
	 * @return extAlarmColor - external alarm color
	 */
	public Color getExtAlarmColor(){
		return extAlarmColor;
	}
	
	/**
	 * Check if showing the external alarm
	 * 
	 * @return showAlarm - if showing the external alarm 
	 */
	public boolean isShowAlarm() {
		return showAlarm;
	}
	/**
	 * Set if showing the external alarm
	 * 
	 * @param show - if showing the external alarm
	 */
	public void setShowAlarm(boolean show) {
		showAlarm = show;
	}
	
	/**
	 * Check if showing the control threshold
	 * 
	 * @return showControl - if showing the control threshold 
	 */
	public boolean isShowControl() {
		return showControl;
	}
	/**
	 * Set if showing the control threshold
	 * 
	 * @param show - if showing the control threshold
	 */
	public void setShowControl(boolean show) {
		showControl = show;
	}
	
	/**
	 * Create a cloned copy of this parameter
	 * @return newPara  - the cloned copy of the current parameter
	 */
	public GraphConfigureData myClone() {
		// The argument order is max, then min, to match the constructor. java.awt.Color is
		// immutable, so sharing the same Color references still yields an independent copy.
		GraphConfigureData newPara = new GraphConfigureData(scaleMax, scaleMin, color);
		newPara.setAverageLineColor(avLineColor);
		newPara.setShowAverage(showAverage);
		newPara.setBackColor(backColor);
		newPara.setLineAndPointGraph(lineAndPoints);
		newPara.setLineColor(lineColor);
		newPara.setGraphInLine(line);
		newPara.setTimeUnit(timeUnit);
		newPara.setUnit(unit);
		newPara.setExtAlarmColor(extAlarmColor);
		newPara.setShowAlarm(showAlarm);
		newPara.setShowControl(showControl);
		return newPara;
	}
	
} // end of class GraphConfigureData
