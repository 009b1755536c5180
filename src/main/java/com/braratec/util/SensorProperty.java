/*
 * Holds one sensor's display settings (head and sensor names, conversion factor, graph scale,
 * display type) together with its collected readings and its graph layout. The display type sets
 * both the formatter's fraction digits and getStep: 1 gives 3 digits and 0.001, 2 gives 2 and
 * 0.01, 3 gives 1 and 0.1, 4 gives 0 and 1, and any other value is treated as 1. The label and
 * scale rectangles are filled through setLabelBounds and setScaleBounds and then used to test
 * which part a click hit.
 */
package com.braratec.util;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.text.NumberFormat;
import java.util.Vector;

public class SensorProperty
{
	/**
	 * Uses the default locale. getFormater returns this same object, so a later findFormat call
	 * also changes the digits seen by holders of an earlier reference.
	 */
	private NumberFormat displayFormater = NumberFormat.getInstance();
	private float convertFactor = 1.f;
	private float scale = 0.5f;
	private byte displayType = 1;
	private String sensorName = "O3";
	private String headName = "O3";
	private Vector readings = new Vector();

	/**
	 * Each instance gets a random colour, with each RGB component in the range 0 to 1.
	 */
	private Color graphColor = new Color((float) Math.random(), (float) Math
		.random(), (float) Math.random());
	private Rectangle labelBound = new Rectangle();
	private Rectangle scaleBound = new Rectangle();

	public SensorProperty()
	{
		displayFormater.setMaximumFractionDigits(3);
		displayFormater.setMinimumFractionDigits(3);
	}

	/**
	 * The head name copies the sensor name, and the scale is 100 rather than the field default of
	 * 0.5.
	 */
	public SensorProperty(String sensorName)
	{
		this.sensorName = sensorName;
		headName = sensorName;
		convertFactor = 1.f;
		scale = 100.0f;

		displayFormater.setMaximumFractionDigits(3);
		displayFormater.setMinimumFractionDigits(3);
	}

	public SensorProperty(String headName, String sensorName, byte display,
		float factor, float scale)
	{
		this.headName = headName;
		this.sensorName = sensorName;
		displayType = display;
		convertFactor = factor;
		this.scale = scale;

		findFormat(this.displayType);
	}

	/**
	 * The head name keeps its default, "O3".
	 */
	public SensorProperty(String sensorName, byte display, float factor,
		float scale)
	{
		this.sensorName = sensorName;
		displayType = display;
		convertFactor = factor;
		this.scale = scale;

		findFormat(this.displayType);
	}

	/**
	 * Minimum and maximum digits are set equal so values always show a fixed count. Example: type
	 * 2 formats 1.5 with two decimals, as 1.50.
	 */
	private void findFormat(byte displayType)
	{
		switch (displayType)
		{
		case 1:
			displayFormater.setMaximumFractionDigits(3);
			displayFormater.setMinimumFractionDigits(3);
			break;
		case 2:
			displayFormater.setMaximumFractionDigits(2);
			displayFormater.setMinimumFractionDigits(2);
			break;
		case 3:
			displayFormater.setMaximumFractionDigits(1);
			displayFormater.setMinimumFractionDigits(1);
			break;
		case 4:
			displayFormater.setMaximumFractionDigits(0);
			displayFormater.setMinimumFractionDigits(0);
			break;
		default:
			displayFormater.setMaximumFractionDigits(3);
			displayFormater.setMinimumFractionDigits(3);
			break;
		}
	}

	public String getHeadName()
	{
		return headName;
	}

	public void setHeadName(String name)
	{
		headName = name;
	}

	public String getSensorName()
	{
		return sensorName;
	}

	public void setSensorName(String name)
	{
		sensorName = name;
	}

	public byte getDisplayType()
	{
		return displayType;
	}

	public void setDisplayType(byte displayType)
	{
		// The formatter must be updated together with the type, or the digits would stay at the
		// old setting.
		this.displayType = displayType;
		findFormat(this.displayType);
	}

	public float getConvertFactor()
	{
		return convertFactor;
	}

	public void setConvertFactor(float factor)
	{
		convertFactor = factor;
	}

	public float getGraphScale()
	{
		return scale;
	}

	public void setGraphScale(float range)
	{
		scale = range;
	}

	public NumberFormat getFormater()
	{
		return displayFormater;
	}

	/**
	 * The step matches the formatter's last decimal place, e.g. type 3 shows one decimal and steps
	 * by 0.1.
	 */
	public double getStep()
	{
		switch (displayType)
		{
		case 1:
			return 0.001;
		case 2:
			return 0.01;
		case 3:
			return 0.1;
		case 4:
			return 1;
		default:
			return 0.001;
		}
	}

	public void addReading(ReadingData data)
	{
		readings.addElement(data);
	}

	public void setReadings(Vector list)
	{
		// Adopts the given Vector itself, which SensorHeadProperty.setSensor relies on to share
		// readings.
		readings = list;
	}

	public Vector getReadings()
	{
		return readings;
	}

	public String toString()
	{
		return sensorName;
	}

	public Color getGraphColor()
	{
		return graphColor;
	}

	public void setGraphColor(Color color)
	{
		graphColor = color;
	}

	public void setLabelBounds(int x, int y, int width, int height)
	{
		labelBound.setBounds(x, y, width, height);
	}

	public void setScaleBounds(int x, int y, int width, int height)
	{
		scaleBound.setBounds(x, y, width, height);
	}

	public boolean isChooseLabelColor(Point clickPoint)
	{
		return (labelBound.contains(clickPoint));
	}

	public boolean isChooseScale(Point clickPoint)
	{
		return (scaleBound.contains(clickPoint));
	}

	public String getScaleString(String unit)
	{
		// The unit is not used. Example: a scale of 100 gives "100.0".
		return "" + scale;
	}

	public String toScaleString(String unit)
	{
		// Returns only the unit suffix with a closing parenthesis: TEMP and ITEMP give " C)", RH
		// gives " %)", and otherwise the given unit is used, e.g. "ppm" gives " ppm)".
		String scaleString = "";

		if ((sensorName.equals("TEMP")) || (sensorName.equals("ITEMP")))
		{
			scaleString = " C)";
		}
		else if (sensorName.equals("RH"))
		{
			scaleString = " %)";
		}
		else
		{
			scaleString = " " + unit + ")";
		}

		return scaleString;
	}

	public boolean isSensorNameSame(String sensorName)
	{
		// When either name is longer than five characters, the shorter name is compared as a
		// prefix of the longer. For example, "OZONE" against "OZONE1" is true. Names of five
		// characters or fewer must match exactly, so "O3" against "O3A" is false. A null argument
		// throws.
		if ((sensorName.length() > 5) || (this.sensorName.length() > 5))
		{
			// longer names are compared by their common prefix
			if (sensorName.length() < this.sensorName.length())
			{
				return sensorName.equals(this.sensorName.substring(0,
					sensorName.length()));
			}
			else
			{
				return sensorName.substring(0, this.sensorName.length())
					.equals(this.sensorName);
			}
		}
		else
			return sensorName.equals(this.sensorName);
	}
}
