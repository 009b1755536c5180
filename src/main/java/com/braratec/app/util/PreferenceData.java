/*
 * Holds one chart's display and alarm settings: alarm limits, axis scale, colors, unit names,
 * graph style and alarm flags, plus monitor, location and output sensor IDs. The constructor fixes
 * the limits, scale and limit color. Everything else starts at its field default and is changed
 * through setters. myClone builds a new instance carrying most settings across, and getStatusByte
 * packs the alarm, unit and key-mute flags into one byte.
 */
package com.braratec.app.util;

import java.awt.Color;

public class PreferenceData {
  /**
   * Monitor and location IDs start at 1, and myClone does not copy them, so a clone has 1 and 1
   * again.
   */
  private short monitorID = 1;
  private short locationID = 1;
  /**
   * Set through setOuptSensorIndex; myClone does not copy it, so a clone returns to 0.
   */
  private byte outputSensorIndex = 0;

  private float upLimited;
  private float bottomLimited;
  private float extAlarmHi;
  private float extAlarmLo;
  private float scaleMax;
  private float scaleMin;
  private Color color;
  private Color extAlarmColor = Color.orange;
  /**
   * Has no default and stays null until setUnitName is called, yet getStatusByte dereferences it.
   */
  private String unitName;
  /**
   * Only "F", in any case, sets the ambient-unit bit in getStatusByte; the default "C" leaves it
   * clear.
   */
  private String tempUnitName = "C";
  private float unit;
  private int timeUnit;
  private int rate;

  /**
   * Line and line-with-points are separate flags; no setter here clears one when the other is set.
   */
  private boolean line = true;
  private boolean lineAndPoints = false;

  private boolean showAverage = false;
  private boolean showAlarm = true;
  private boolean showControl = false;

  private boolean isS505 = false;

  private Color avLineColor = Color.green;
  private Color lineColor = Color.blue;
  private Color backColor = Color.lightGray;

  /**
   * Read by getStatusByte for bit 4 but not copied by myClone, so a clone starts unmuted.
   */
  private boolean key_Muted = false;

  private boolean alarmOn = true;

  private byte status = 0;


  /**
   * Arguments are the upper and lower limit, the scale top and bottom, and the limit color later
   * returned by getLimitColor.
   */
  public PreferenceData(float upL, float lowL, float ymax, float ymin, Color c) {
    upLimited = upL;
    bottomLimited = lowL;
    scaleMax = ymax;
    scaleMin = ymin;
    color = c;
  }

  public short getMonitorID() {
    return this.monitorID;
  }

  public void setMonitorID(short id) {
    this.monitorID = id;
  }

  public short getLocationID() {
    return this.locationID;
  }

  public void setLocationID(short id) {
    this.locationID = id;
  }

  public void setOuptSensorIndex(byte index) {
    outputSensorIndex = index;
  }

  public byte getOutputSensorIndex() {
    return this.outputSensorIndex;
  }

  public float getUpLimited() {
    return upLimited;
  }

  public void setUpLimited(float upL) {
    upLimited = upL;
  }

  public float getBottomLimited() {
    return bottomLimited;
  }

  public void setBottomLimited(float loL) {
    bottomLimited = loL;
  }

  public void setScaleMin(float min) {
    this.scaleMin = min;
  }

  public float getScaleMin() {
    return scaleMin;
  }

  public float getScaleMax() {
    return scaleMax;
  }

  public void setScaleMax(float max) {
    this.scaleMax = max;
  }

  public Color getLimitColor() {
    return color;
  }

  public void setLimitColor(Color c) {
    color = c;
  }

  public void setUnitName(String unit) {
    this.unitName = unit;
  }

  public String getUnitName() {
    return this.unitName;
  }

  public void setTempUnit(String unit) {
    this.tempUnitName = unit;
  }

  public String getTempUnit() {
    return this.tempUnitName;
  }

  public void setGraphInLine(boolean line) {
    this.line = line;
  }

  public boolean isLineGraph() {
    return line;
  }

  public void setLineAndPointGraph(boolean linePoint) {
    this.lineAndPoints = linePoint;
  }

  public boolean isLineAndPointGraph() {
    return lineAndPoints;
  }

  public void setShowAverage(boolean show) {
    this.showAverage = show;
  }

  public boolean getShowAverage() {
    return showAverage;
  }

  public void setAverageLineColor(Color color) {
    this.avLineColor = color;
  }

  public Color getAverageLineColor() {
    return avLineColor;
  }

  public void setLineColor(Color lineC) {
    this.lineColor = lineC;
  }

  public Color getLineColor() {
    return lineColor;
  }

  public void setBackColor(Color c) {
    this.backColor = c;
  }

  public Color getBackColor() {
    return backColor;
  }

  public void setUnit(float unit) {
    this.unit = unit;
  }

  public float getUnit() {
    return unit;
  }

  public void setTimeUnit(int timeU) {
    timeUnit = timeU;
  }

  public int getTimeUnit() {
    return timeUnit;
  }

  public void setSampleRate(int rate) {
    this.rate = rate;
  }

  public int getSampleRate() {
    return rate;
  }

  public void setAlarmOn(boolean on) {
    alarmOn = on;
  }

  public boolean getAlarmOn() {
    return alarmOn;
  }

  public void setExtAlarmHi(float hi) {
    extAlarmHi = hi;
  }
  
  public void setKeyMuted(boolean mute){
  	key_Muted = mute;
  }
  
  public boolean isKeyMuted(){
  	return key_Muted;
  }

  public float getExtAlarmHi() {
    return extAlarmHi;
  }

  public void setExtAlarmLo(float lo) {
    extAlarmLo = lo;
  }

  public float getExtAlarmLo() {
    return extAlarmLo;
  }

  public void setExtAlarmColor(Color extColor) {
    extAlarmColor = extColor;
  }

  public Color getExtAlarmColor() {
    return extAlarmColor;
  }

  public boolean isShowAlarm() {
    return showAlarm;
  }

  public void setShowAlarm(boolean show) {
    showAlarm = show;
  }

  public boolean isShowControl() {
    return showControl;
  }

  public void setShowControl(boolean show) {
    showControl = show;
  }


  public boolean isS505Base() {
    return isS505;
  }

  public void setS505Base(boolean is) {
    isS505 = is;
  }

  /**
   * Colors are passed by reference, which is harmless because java.awt.Color is immutable. The
   * fields not set here (the IDs, output sensor index and key mute) keep their defaults in the
   * copy.
   */
  public PreferenceData myClone() {
    PreferenceData data = new PreferenceData(upLimited, bottomLimited, getScaleMax(), getScaleMin(), color);
    data.setAverageLineColor(avLineColor);
    data.setSampleRate(rate);
    data.setShowAverage(showAverage);
    data.setBackColor(backColor);
    data.setLineAndPointGraph(lineAndPoints);
    data.setLineColor(lineColor);
    data.setGraphInLine(line);
    data.setTimeUnit(timeUnit);
    data.setUnit(unit);
    data.setUnitName(unitName);
    data.setTempUnit(tempUnitName);
    data.setExtAlarmHi(extAlarmHi);
    data.setExtAlarmLo(extAlarmLo);
    data.setExtAlarmColor(extAlarmColor);
    data.setAlarmOn(this.alarmOn);
    data.setShowAlarm(this.showAlarm);
    data.setShowControl(showControl);
    data.setS505Base(isS505);
    return data;
  }


  /**
   * Bit 0 means alarm on, bit 2 a mg/m3 contaminant unit, bit 3 a Fahrenheit ambient unit and bit
   * 4 keys muted; bit 1 and bits 5 to 7 stay zero. Example: alarm on, unit "MG/M3", temperature
   * "C" and not muted gives 1 | 4 = 5. The local status hides the field of the same name, which is
   * left untouched.
   */
  public byte getStatusByte() {
    byte status = 0;
    if (this.getAlarmOn()) {
      status |= 1; //set the first bit.
    }

    // Throws NullPointerException if setUnitName was never called, since unitName starts null; the
    // comparison ignores case.
    if (this.unitName.equalsIgnoreCase("mg/m3")) {
      status |= 1 << 2; //set the contaminant unit.
    }

    if (this.tempUnitName.equalsIgnoreCase("F")) {
      status |= 1 << 3; //set the ambient unit.
    }

    if (this.isKeyMuted()) {
      status |= 1 << 4;
    }

    return status;
  }


}
