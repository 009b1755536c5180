/*
 * Stores and reads sensor display settings (head name, sensor name, display type, conversion
 * factor and graph range) in one SQL table, through the shared connection from
 * SQLConnection.getInstance(). Each method builds its SQL text by concatenation and passes text
 * values through escape. Readers map result columns by position in the order sensor_id, head_name,
 * sensor_name, display_type, factor, range, and turn each row into a SensorProperty. Insert ids
 * come from selectMaxId plus one, so this code assigns the key itself. Single-row lookups return
 * null when nothing matches, and list lookups return an empty Vector.
 */
package com.braratec.db;

import com.braratec.util.SensorProperty;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class SensorPropertyManager
{
	/**
	 * Table name shared by every query built in this class.
	 */
	String table = "SensorPropertyTable";

	public SensorPropertyManager()
	{

	}

	// Doubles single quotes so values can be embedded in SQL string literals
	private static String escape(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}

	public void insertProperty(SensorProperty data) throws SQLException
	{
		// The new sensor_id is the current maximum plus one; on an empty table selectMaxId gives
		// 0, so the first row gets id 1. Numeric fields are appended unquoted in their Java string
		// form, e.g. factor 1.5 becomes 1.5.
		String query = "INSERT INTO "
			+ table
			+ " (sensor_id, head_name, sensor_name, display_type, factor, range) "
			+ "VALUES("
			+ (selectMaxId() + 1)
			+ ","
			+ "'"
			+ escape(data.getHeadName())
			+ "',"
			+ "'"
			+ escape(data.getSensorName())
			+ "',"
			+ data.getDisplayType()
			+ ","
			+ data.getConvertFactor()
			+ ","
			+ data.getGraphScale()
			+ ")";

		SQLConnection.getInstance().execute(query);
	}

	public int selectMaxId() throws SQLException
	{
		// MAX over no rows still yields one row holding SQL NULL, which getInt reads as 0, so an
		// empty table returns 0.
		String query = "SELECT max(sensor_id) FROM " + table;
		ResultSet rs = SQLConnection.getInstance().executeQuery(query);

		int id = 0;
		if (rs.next())
		{
			id = rs.getInt(1);
		}
		return id;
	}

	/**
	 * Takes the first row whose sensor_name matches, then replaces its graph scale with the
	 * largest range and its display type with the smallest display_type over all rows of that
	 * name, whatever their head. The result keeps the caller's untrimmed sensorName. A null
	 * sensorName throws NullPointerException from trim.
	 */
	public SensorProperty selectSensorProperty(String sensorName)
		throws SQLException
	{
		int i = 1;
		String query = "SELECT * FROM " + table + " WHERE sensor_name = '"
				+ escape(sensorName.trim()) + "'";

		ResultSet rs = SQLConnection.getInstance().executeQuery(query);
		if (rs.next())
		{
			// Columns 1 (sensor_id) and 3 (sensor_name) are read and discarded; only the counter i
			// moves past them.
			rs.getInt(i++);
			String headName = rs.getString(i++);
			rs.getString(i++);
			byte type = rs.getByte(i++);
			float factor = rs.getFloat(i++);
			float range = rs.getFloat(i++);
			SensorProperty prop = new SensorProperty(headName, sensorName,
					type, factor, range);
			// Example: rows of this name with ranges 50 and 200 give a graph scale of 200.
			query = "SELECT MAX(range) FROM " + table + " WHERE sensor_name = '"
					+ escape(sensorName.trim()) + "'";

			rs = SQLConnection.getInstance().executeQuery(query);
			if (rs.next())
			{
				range = rs.getFloat(1);
				prop.setGraphScale(range);
			}
			// Example: display types 3 and 1 give 1. setDisplayType also resets the number format,
			// here to three decimals.
			query = "SELECT MIN(display_type) FROM " + table
					+ " WHERE sensor_name = '" + escape(sensorName.trim()) + "'";

			rs = SQLConnection.getInstance().executeQuery(query);
			if (rs.next())
			{
				type = rs.getByte(1);
				prop.setDisplayType(type);
			}

			return prop;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Matches on both trimmed names and returns the stored names with that row's own type, factor
	 * and range, without the aggregation done by the one-argument version.
	 */
	public SensorProperty selectSensorProperty(String headName,
		String sensorName) throws SQLException
	{
		int i = 1;
		String query = "SELECT * FROM " + table + " WHERE head_name = '"
				+ escape(headName.trim()) + "'" + " AND sensor_name = '"
				+ escape(sensorName.trim()) + "'";

		ResultSet rs = SQLConnection.getInstance().executeQuery(query);
		if (rs.next())
		{
			rs.getInt(i++);
			headName = rs.getString(i++);
			sensorName = rs.getString(i++);
			byte type = rs.getByte(i++);
			float factor = rs.getFloat(i++);
			float range = rs.getFloat(i++);
			return new SensorProperty(headName, sensorName,
					type, factor, range);
		}
		else
		{
			return null;
		}
	}

	public Vector selectHeadSensors(String headName) throws SQLException
	{
		int i = 1;
		String query = "SELECT * FROM " + table + " WHERE head_name = '"
				+ escape(headName.trim()) + "'";

		ResultSet rs = SQLConnection.getInstance().executeQuery(query);

		Vector results = new Vector();
		while (rs.next())
		{
			// The counter must restart at column 1 for each row.
			i = 1;
			rs.getInt(i++);
			String hName = rs.getString(i++);
			String sName = rs.getString(i++);
			byte type = rs.getByte(i++);
			float factor = rs.getFloat(i++);
			float range = rs.getFloat(i++);
			SensorProperty prop = new SensorProperty(hName, sName, type,
					factor, range);
			results.addElement(prop);
		}

		return results;
	}

	/**
	 * Changes only rows that match both names exactly. The names are not trimmed here, unlike in
	 * the select methods.
	 */
	public void updateSensorProperty(SensorProperty data) throws SQLException
	{
		String query = "UPDATE " + table + " SET " + "display_type ="
				+ data.getDisplayType() + "," + "factor = "
				+ data.getConvertFactor() + "," + "range = "
				+ data.getGraphScale() + " WHERE sensor_name = " + "'"
				+ escape(data.getSensorName()) + "'" + "AND head_name = " + "'"
				+ escape(data.getHeadName()) + "'";

		SQLConnection.getInstance().executeUpdate(query);
	}

	public Vector selectSensorList() throws SQLException
	{
		// The starting value is not used because the loop sets i to 2 for each row.
		int i = 0;

		// One row per sensor name: the first one stored for it
		String query = "SELECT * FROM " + table
				+ " WHERE sensor_id IN (Select MIN(sensor_id) from "
				+ table + " GROUP BY sensor_name)";

		ResultSet rs = SQLConnection.getInstance().executeQuery(query);

		Vector result = new Vector();
		String head_name;
		String sensor_name;
		byte display_type;
		float factor;
		float range;

		while (rs.next())
		{
			// column 1 is sensor_id, which is skipped
			i = 2;
			head_name = rs.getString(i++);
			sensor_name = rs.getString(i++);
			display_type = rs.getByte(i++);
			factor = rs.getFloat(i++);
			range = rs.getFloat(i++);

			result.addElement(new SensorProperty(head_name, sensor_name,
				display_type, factor, range));
		}

		return result;
	}

	/**
	 * Removes every sensor row of the head. headName is not trimmed here, unlike in
	 * selectHeadSensors.
	 */
	public void deleteSensorProperty(String headName) throws SQLException
	{
		String query = "DELETE FROM " + table + " WHERE head_name = '"
				+ escape(headName) + "'";

		SQLConnection.getInstance().execute(query);
	}
}
