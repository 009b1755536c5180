/*
 * Keeps one table that ties sensor names to monitor and location ids, and answers lookups over it.
 * An insert first checks whether the row already exists and skips it if so. Every query is built
 * as an SQL string and run through the SQLConnection singleton. Sensor names have their single
 * quotes doubled before they go into SQL, while short and numeric ids are appended as they are.
 * Read methods return Vectors of boxed Short ids, or of SensorProperty objects looked up by name
 * from RMILocalServerImp.sensorManger.
 */
package com.braratec.db;

import com.braratec.util.MonitorInfoData;
import com.braratec.util.SensorHeadProperty;
import com.braratec.util.SensorProperty;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class MonitorDataManager
{
	/**
	 * Every query in this class reads or writes this table.
	 */
	String table = "Monitor_Table";

	/*
	 * Doubles single quotes so a value can be placed inside a quoted SQL
	 * string literal
	 */
	private static String escapeSql(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}

	public void insertMonitorData(MonitorInfoData data,
			SensorHeadProperty head) throws SQLException
	{
		// Each sensor of the head is checked and inserted on its own. For example, a head with
		// three sensors, one already stored for this monitor and location, adds two rows.
		for (int i = 0; i < head.getSensorNum(); i++)
		{
			// The version is not part of the existence check, so a stored row is kept with its old
			// version and never updated here.
			if (!monitorInfoExist(data, head.getSensor(i).getSensorName()))
			{
				String query = "INSERT INTO "
						+ table
						+ " (monitor_id, location_id, sensor_name, version) "
						+ "VALUES(" + data.getMonitorID() + ","
						+ data.getLocationID() + "," + "'"
						+ escapeSql(head.getSensor(i).getSensorName()) + "',"
						+ data.getMonitorVersion() + ")";
				SQLConnection.getInstance().execute(query);
			}
		}
	}

	public boolean monitorInfoExist(MonitorInfoData data, String sensorName)
			throws SQLException
	{
		String query = "Select * FROM " + table + " WHERE monitor_id = "
				+ data.getMonitorID() + " AND location_id = "
				+ data.getLocationID() + " AND sensor_name ='" + escapeSql(sensorName)
				+ "'";
		ResultSet rs = SQLConnection.getInstance().executeQuery(query);
		// Returns true as soon as one matching row exists. The remaining rows are not read.
		return rs.next();
	}

	public Vector selectMonitorIDList() throws SQLException
	{
		String query = "SELECT DISTINCT monitor_id FROM " + table;
		ResultSet rs = SQLConnection.getInstance().executeQuery(query);
		Vector result = new Vector();

		// DISTINCT gives each id once, and an empty table yields an empty Vector.
		while (rs.next())
		{
			result.addElement(new Short(rs.getShort("monitor_id")));
		}
		return result;
	}

	public Vector selectLocationIDList() throws SQLException
	{
		String query = "SELECT DISTINCT location_id FROM " + table;
		ResultSet rs = SQLConnection.getInstance().executeQuery(query);
		Vector result = new Vector();
		while (rs.next())
		{
			result.addElement(new Short(rs.getShort("location_id")));
		}
		return result;
	}

	/**
	 * Same as selectLocationIDList, but limited to rows whose monitor_id equals mid.
	 */
	public Vector selectLocationIDListByMid(short mid) throws SQLException
	{
		String query = "SELECT DISTINCT location_id FROM " + table
				+ " WHERE monitor_id = " + mid;
		ResultSet rs = SQLConnection.getInstance().executeQuery(query);
		Vector result = new Vector();

		while (rs.next())
		{
			result.addElement(new Short(rs.getShort("location_id")));
		}
		return result;
	}

	public Vector<SensorProperty> selectSensorList() throws SQLException
	{
		String query = "SELECT DISTINCT sensor_name FROM " + table;
		ResultSet rs = SQLConnection.getInstance().executeQuery(query);
		Vector<SensorProperty> result = new Vector();

		while (rs.next())
		{
			// Turns the stored name into a full SensorProperty. A null result means the manager
			// does not know the name, so that row is skipped and the Vector can be shorter than
			// the number of distinct names.
			SensorProperty sensor = RMILocalServerImp.sensorManger
					.selectSensorProperty(rs.getString("sensor_name"));

			if (sensor == null)
			{
				continue;
			}
			result.addElement(sensor);
		}
		return result;
	}

	public Vector<SensorProperty> selectSensorByMid(short mid)
			throws SQLException
	{
		// Limits the names to those stored for monitor mid. Unknown names are dropped as in
		// selectSensorList.
		String query = "SELECT DISTINCT sensor_name FROM " + table
				+ " WHERE monitor_id = " + mid;
		ResultSet rs = SQLConnection.getInstance().executeQuery(query);
		Vector result = new Vector();

		while (rs.next())
		{
			SensorProperty sensor = RMILocalServerImp.sensorManger
					.selectSensorProperty(rs.getString("sensor_name"));

			if (sensor == null)
			{
				continue;
			}
			result.addElement(sensor);
		}
		return result;
	}

	public Vector<SensorProperty> selectSensorByLid(short lid)
			throws SQLException
	{
		// Limits the names to those stored for location lid.
		String query = "SELECT DISTINCT sensor_name FROM " + table
				+ " WHERE location_id = " + lid;
		ResultSet rs = SQLConnection.getInstance().executeQuery(query);
		Vector<SensorProperty> result = new Vector();

		while (rs.next())
		{
			SensorProperty sensor = RMILocalServerImp.sensorManger
					.selectSensorProperty(rs.getString("sensor_name"));

			if (sensor == null)
			{
				continue;
			}
			result.addElement(sensor);
		}
		return result;
	}

	public Vector<SensorProperty> selectSensorByMidLid(short mid, short lid)
			throws SQLException
	{
		// Both ids must match, so only sensors recorded for that exact monitor and location pair
		// are returned.
		String query = "SELECT DISTINCT sensor_name FROM " + table
				+ " WHERE monitor_id = " + mid + " AND location_id = " + lid;
		ResultSet rs = SQLConnection.getInstance().executeQuery(query);
		Vector<SensorProperty> result = new Vector();

		while (rs.next())
		{
			SensorProperty sensor = RMILocalServerImp.sensorManger
					.selectSensorProperty(rs.getString("sensor_name"));

			if (sensor == null)
			{
				continue;
			}
			result.addElement(sensor);
		}
		return result;
	}

}
