/*
 * Describes one sensor head: its name, version, display type, status byte and a five-slot array of
 * sensor properties. Only the first sensorNumber slots are searched by name. The first two
 * constructors fill every slot with a fresh SensorProperty, and the third adopts the caller's
 * array as given. Replacing a slot through setSensor carries over any readings already collected.
 */
package com.braratec.util;

public class SensorHeadProperty {
	private String headName = "O3";
	private byte sensorNumber = 1;
	private byte version = 10;
	private SensorProperty[] sensors;
	private byte dispType = 1;
	private byte status = 0;
	private boolean hasTempRhSensor = false;

	public SensorHeadProperty()
	{
		sensors = new SensorProperty[5];
		for (int i = 0; i < 5; i++) // for multi sensor support
		{
			sensors[i] = new SensorProperty();
		}
	}

	public SensorHeadProperty(String name, byte version, byte sensorNum) {
		this.headName = name;
		this.version = version;

		this.sensorNumber = sensorNum;

		sensors = new SensorProperty[5];
		for (int i = 0; i < 5; i++) // for multi sensor support
		{
			sensors[i] = new SensorProperty();
		}
	}

	public SensorHeadProperty(String name, byte version, byte sensorNum,
			SensorProperty[] sensors) {
		headName = name;
		this.version = version;

		this.sensors = sensors;
		this.sensorNumber = sensorNum;
	}

	public String getHeadName() {
		return headName;
	}

	public void setHeadName(String name) {
		headName = name;
	}

	public void setDispType(byte type) {
		dispType = type;
	}

	public byte getDispType() {
		return dispType;
	}

	/**
	 * Scans indices below sensorNumber and returns null when no name matches.
	 */
	public SensorProperty getSensor(String name) {
		for (int i = 0; i < sensorNumber; i++) {
			if (sensors[i].getSensorName().equals(name))
				return sensors[i];
		}
		return null;
	}

	public SensorProperty getSensor(int index) {
		return sensors[index];
	}

	/**
	 * When the old slot has readings, the new sensor takes over that same Vector in place of its
	 * own, so the collected history survives a property refresh. The old slot must not be null.
	 */
	public void setSensor(int index, SensorProperty sensor) {
		if (sensors[index].getReadings().isEmpty())
			sensors[index] = sensor;
		else {
			sensor.setReadings(sensors[index].getReadings());
			sensors[index] = sensor;
		}
	}

	public byte getSensorNum() {
		return sensorNumber;
	}

	public void setSensorNum(byte num) {
		sensorNumber = num;
	}

	public byte getVersion() {
		return version;
	}

	public void setVersion(byte version) {
		this.version = version;
	}

	// Status bits: 0x4 clear = PPM units, 0x8 clear = Celsius temperature
	public void setStatus(byte st) {
		this.status = st;
	}

	public byte getStatus() {
		return status;
	}

	public boolean hasTempRHSensor() {
		return hasTempRhSensor;
	}

	public void setHasTempRhSensor(boolean has) {
		this.hasTempRhSensor = has;
	}

	/**
	 * Example: status 0x04 gives false here, while status 0x08 gives true here but false from
	 * isCelsiusTemp.
	 */
	public boolean isUnitPPM() {
		return ((status & 0x4) == 0);
	}

	public boolean isCelsiusTemp() {
		return ((status & 0x8) == 0);
	}

	public String toString() {
		return headName;
	}
}
