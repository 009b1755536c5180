package com.braratec.app.util;

/**
 *     Holds sensor settings, upper limited, general alarm on
 * external alarm, sample rate and some monitors have upper and
 * lower limited value
 */

public class SensorSettingData {
	 /**
	  * Upper limit of the sensor range. The constructor does not check that it is at least
	  * bottomLimited.
	  */
	 private float upLimited;
	 private float bottomLimited;
     /**
      * Stays null until setUnitName is called.
      */
     private String unitName;
     /**
      * Alarm is on by default, so a new instance reports alarms until setAlarmOn(false) is called.
      */
     private boolean alarmOn = true;
     private float extAlarmHi;
     private float extAlarmLo;
     /**
      * Stays 0 until setSampleRate is called. The accessors are named SampleRate, not Rate.
      */
     private int rate;
	/**
	 * sets both upper and lower limited value
	 * @param upL
	 * @param loL
	 */
     public SensorSettingData(float upL, float loL){
		upLimited = upL;
		bottomLimited = loL;
	}
	/**
	 * sets upper limited value
	 * @param upL
	 */
	public void setUpLimited(float upL){
		upLimited = upL;
	}
	/**
	 * returns upper limited value
	 * @return
	 */
	public float getUpLimited(){
		return upLimited;
	}
	/**
	 * sets lower limited value
	 * @param loL
	 */
	 public void setBottomLimited(float loL){
		bottomLimited = loL;
	}
	/**
	 * returns lower limited value
	 * @return
	 */
	 public float getBottomLimited(){
	   return bottomLimited;
	}
	/**
	 * sets unit Name
	 * @param unit
	 */
	public void setUnitName(String unit){
		unitName = unit;
	}
	/**
	 * returns Unit Name
	 * @return
	 */
	public String getUnitName(){
	    return unitName;
	}
	/**
	 * sets alarm on
	 * @param on
	 */
	public void setAlarmOn(boolean on){
	     alarmOn = on;
	}
	/**
	 * returns alarm on
	 * @return
	 */
	public boolean getAlarmOn(){
	     return alarmOn;
	}
	/**
	 * sets alarm hi value
	 * @param hi
	 */	
	public void setExtAlarmHi(float hi){
	     extAlarmHi = hi;
	}
	/**
	 * returns alaram hi value
	 * @return
	 */
	public float getExtAlarmHi(){
	     return extAlarmHi;
	}
	/**
	 * sets alarm lo value
	 * @param lo
	 */
    public void setExtAlarmLo(float lo){
	     extAlarmLo = lo;
	}
	/**
	 * returns alarm lo value
	 * @return
	 */
	public float getExtAlarmLo(){
	     return extAlarmLo;
	}
    /**
	 * sets sample rate
	 * @param rte
	 */
	public void setSampleRate(int rte){
	     rate = rte;
	}
	/**
	 * returns sample rate
	 * @return
	 */
	public int getSampleRate(){
	     return rate;
	}
    /**
	 * clones itself
	 * @return
	 */
	public SensorSettingData myClone(){
	    // Builds a new object, so changing the copy leaves this instance unchanged. The String
	    // unit name is shared, which is harmless because strings are immutable.
	    SensorSettingData settingData = new SensorSettingData(upLimited, bottomLimited);
	    settingData.setSampleRate(rate);
	    settingData.setUnitName(unitName);
	    settingData.setExtAlarmHi(extAlarmHi);
	    settingData.setExtAlarmLo(extAlarmLo);
	    settingData.setAlarmOn(alarmOn);
	   
	    return settingData;
	 }
 }
