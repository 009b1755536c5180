/*
 * Holds twelve float parameters and packs them into 48 bytes, four per value in index order, using
 * MonitorCommand.toByteArray. The default constructor sets indices 0, 9, 10 and 11.
 */
package com.braratec.util;

import com.braratec.app.util.MonitorCommand;

public class SensorParameters
{
	private float[] parameters = new float[12];

	public SensorParameters()
	{
		parameters[0] = 16;
		parameters[9] = 160.0f;
		parameters[10] = 160.0f;
		parameters[11] = 1.f;
	}

	public SensorParameters(float[] values)
	{
		parameters = values;
	}

	public float[] getParameters()
	{
		return parameters;
	}

	public void setFieldValue(int index, float value)
	{
		// An index past the end is ignored, while a negative index throws.
		if (index < parameters.length)
			parameters[index] = value;
	}

	public byte[] toByteArray()
	{
		byte[] arrays = new byte[48];
		for (int i = 0; i < 12; i++)
		{
			byte[] value = MonitorCommand.toByteArray(parameters[i]);
			for (int j = 0; j < 4; j++)
			{
				arrays[4 * i + j] = value[j];
			}
		}
		return arrays;
	}
}
