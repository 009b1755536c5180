package com.braratec.db;

import com.braratec.util.ExportingData;
import com.braratec.util.ReadingData;
import com.braratec.util.SensorProperty;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Vector;

/**
 * DataManager is responsible for managing reading data, it is an interface
 * between aql server and Database. This class have functions to perform CRUD
 * operations of reading data. Database errors are passed on to the caller as
 * SQLException.
 */
public class DataManager {

	/**
	 * Every query in this class targets this table name.
	 */
	private String table = "LocalServerLog";

	/**
	 * Marks a sensor without a reading in an ExportingData row.
	 */
	public static final float Null_Reading = -Float.MAX_VALUE;

	/**
	 * The only state is the table name; each call fetches the shared SQLConnection instance
	 * itself.
	 */
	public DataManager() {

	}

	/**
	 * Doubles single quotes so the value can be embedded in an SQL string
	 * literal.
	 * 
	 * @param value
	 *            text value
	 * @return value with quotes doubled, or null if value is null
	 */
	private static String escapeLiteral(String value) {
		// A null result concatenated into a query becomes the four letters null inside quotes. The
		// filter then compares against that text, not against SQL NULL.
		if (value == null) {
			return null;
		}
		// Example: sensor's becomes sensor''s, which the database reads back as sensor's inside
		// '...'. Only text values pass through here; ids, timestamps and concentration are
		// appended as bare numbers.
		return value.replace("'", "''");
	}

	/**
	 * Insert ozone data to database
	 * 
	 * @param data
	 *            reading data
	 * @throws SQLException
	 *             database exception
	 */
	public void insertOzoneData(ReadingData data) throws SQLException {

		// check same data exists
		if (selectSameData(data)) {
			// A reading counts as a duplicate when timestamp, sensor name, monitor id and location
			// id all match. Head name and concentration are not compared, so a second reading
			// differing only in those is dropped without any signal to the caller.
			return;
		}

		// log_id is the current maximum plus one, read just before the insert. Example: a largest
		// stored id of 41 gives 42. On an empty table, max(log_id) is SQL NULL, getLong returns 0,
		// and the first row gets id 1.
		String query = "INSERT INTO " + table + " (log_id, monitor_id, "
				+ "location_id, head_name, sensor_name, " + "timestamp, conc) "
				+ "VALUES(" + (selectMaxId() + 1) + ","
				+ data.getMonitorID() + "," + data.getLocationID() + "," + "'"
				+ escapeLiteral(data.getSensorHeadName()) + "'," + "'"
				+ escapeLiteral(data.getSensorName()) + "'," + data.getTimeStamp() + ","
				+ data.getConcentration() + ")";

		SQLConnection.getInstance().execute(query);
	}

	/**
	 * check if data is already exists
	 * 
	 * @param data
	 *            reading data
	 * @return true if data exists, otherwise false
	 * @throws SQLException
	 */
	public boolean selectSameData(ReadingData data) throws SQLException {
		String query = "SELECT * FROM " + table + " WHERE (timestamp = "
				+ data.getTimeStamp() + ")" + " AND (sensor_name = '"
				+ escapeLiteral(data.getSensorName()) + "')" + " AND monitor_id = "
				+ data.getMonitorID() + " AND location_id = "
				+ data.getLocationID();

		ResultSet rs = SQLConnection.getInstance().executeQuery(query);

		// One matching row is enough to report the reading as present.
		if (rs.next()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * get latest id of ozone data from Database
	 * 
	 * @return latest id of ozone data from Database
	 * @throws SQLException
	 */
	public long selectMaxId() throws SQLException {

		String query = "SELECT max(log_id) FROM " + table;

		ResultSet rs = SQLConnection.getInstance().executeQuery(query);

		long id = 0;
		// The aggregate returns one row even on an empty table, and the NULL maximum reads as 0.
		if (rs.next()) {
			id = rs.getLong(1);
		}

		return id;
	}

	/**
	 * get ozone data from database
	 * 
	 * @param from
	 *            starting timestamp
	 * @param to
	 *            ending timestamp
	 * @return ozone data vector from database
	 * @throws SQLException
	 *             database exception
	 */
	public Vector selectByDate(long from, long to) throws SQLException {
		// Both bounds are inclusive. Example: from 100 and to 200 keep rows stamped 100 and 200.
		String query = "SELECT * FROM " + table + " WHERE (timestamp >= "
				+ from + ") AND (timestamp <= " + to + ") ORDER BY "
				+ "timestamp ASC";
		ResultSet rs = SQLConnection.getInstance().executeQuery(query);
		Vector result = new Vector();

		while (rs.next()) {

			// Columns are read by position, in the order log_id, monitor_id, location_id,
			// head_name, sensor_name, timestamp, conc, the same order as the INSERT column list.
			// SELECT * therefore depends on the table keeping exactly that column order.
			int i = 1;
			long id = rs.getLong(i++);
			short mid = rs.getShort(i++);
			short lid = rs.getShort(i++);
			String headName = rs.getString(i++);
			String name = rs.getString(i++);
			long time = rs.getLong(i++);
			float ozone = rs.getFloat(i++);

			// The constructor takes time and concentration before sensor name and head name, which
			// differs from the column order read above.
			result.addElement(new ReadingData(id, mid, lid, time, ozone, name,
					headName));
		}

		return result;
	}

	/**
	 * get filtered data from Database
	 * 
	 * @param sensorName
	 *            sensor name
	 * @return filtered data from Database
	 * @throws SQLException
	 *             database exception
	 */
	public Vector selectBySensorName(String sensorName) throws SQLException {

		String query = "SELECT * FROM " + table + " WHERE (sensor_name = '"
				+ escapeLiteral(sensorName) + "')" + " ORDER BY timestamp ASC";

		ResultSet rs = SQLConnection.getInstance().executeQuery(query);

		Vector result = new Vector();

		while (rs.next()) {
			int i = 1;
			long id = rs.getLong(i++);
			short mid = rs.getShort(i++);
			short lid = rs.getShort(i++);
			String headName = rs.getString(i++);
			String name = rs.getString(i++);
			long time = rs.getLong(i++);
			float ozone = rs.getFloat(i++);

			result.addElement(new ReadingData(id, mid, lid, time, ozone, name,
					headName));
		}

		return result;
	}

	/**
	 * get reading data by date and sensor name
	 * 
	 * @param from
	 *            start timestamp
	 * @param to
	 *            end timestamp
	 * @param sensorName
	 *            name of sensor
	 * @return reading data from database
	 * @throws SQLException
	 *             database exception
	 */
	public Vector selectByDateSensorName(long from, long to, String sensorName)
			throws SQLException {
		String query = "SELECT * FROM " + table + " WHERE (timestamp >= "
				+ from + ") AND (timestamp <= " + to + ") AND "
				+ "(sensor_name = '" + escapeLiteral(sensorName) + "')"
				+ " ORDER BY timestamp ASC";

		ResultSet rs = SQLConnection.getInstance().executeQuery(query);

		Vector result = new Vector();

		while (rs.next()) {
			int i = 1;
			long id = rs.getLong(i++);
			short mid = rs.getShort(i++);
			short lid = rs.getShort(i++);
			String headName = rs.getString(i++);
			String name = rs.getString(i++);
			long time = rs.getLong(i++);
			float ozone = rs.getFloat(i++);

			result.addElement(new ReadingData(id, mid, lid, time, ozone, name,
					headName));
		}

		return result;
	}

	/**
	 * get one reading for each distinct timestamp, optionally filtered by
	 * date, monitor id, location id and sensor name
	 * 
	 * @param from
	 *            start timestamp, 0 for no date filter
	 * @param to
	 *            end timestamp, 0 for no date filter
	 * @param mid
	 *            monitor id, 0 for any
	 * @param lid
	 *            location id, 0 for any
	 * @param sensorName
	 *            name of sensor, null for any
	 * @return reading data from database
	 * @throws SQLException
	 *             database exception
	 */
	public Vector selectTimeRange(long from, long to, short mid, short lid,
			String sensorName) throws SQLException {

		String query = "SELECT DISTINCT(TimeStamp) FROM " + table;
		// The monitor, location and sensor conditions, kept for the lookup of each timestamp below.
		String filter = "";

		// The date bounds only apply when both are non-zero. With from 0 and to 500 every
		// timestamp passes, and mid, lid and sensorName still filter.
		if (from != 0 && to != 0) {

			query += " WHERE (timestamp >= " + from + ") AND (timestamp <= "
					+ to + ")";
		} else {
			query += " WHERE (timestamp IS NOT NULL)";
		}

		if (mid != 0) {
			filter = filter + " AND (monitor_id = " + mid + ")";
		}

		if (lid != 0) {
			filter = filter + " AND (location_id = " + lid + ")";
		}

		if (sensorName != null) {
			filter = filter + " AND (sensor_name = '" + escapeLiteral(sensorName) + "')";
		}

		// ORDER BY is appended after the WHERE so it always ends the statement.
		query += filter + " ORDER BY timestamp ASC";

		ResultSet rs = SQLConnection.getInstance().executeQuery(query);

		Vector result = new Vector();

		while (rs.next()) {

			// i stays 1 for the single DISTINCT column and is then reused as the column index for
			// the full-row lookup below.
			int i = 1;

			long time = rs.getLong(i);

			// This lookup reuses query. The filtered statement has already been executed, so
			// overwriting it does not affect the outer result set. The same filter keeps the row
			// to the asked monitor, location and sensor.
			query = "SELECT * FROM " + table + " WHERE timestamp = " + time + filter;

			ResultSet rs2 = SQLConnection.getInstance().executeQuery(query);

			// Only the first row found for each timestamp is added, so the result holds at most
			// one reading per distinct timestamp.
			if (rs2.next()) {

				long id = rs2.getLong(i++);
				// mid and lid are overwritten here only after the filter query has been built from
				// them.
				mid = rs2.getShort(i++);
				lid = rs2.getShort(i++);
				String headName = rs2.getString(i++);
				String name = rs2.getString(i++);
				time = rs2.getLong(i++);
				float ozone = rs2.getFloat(i++);

				result.addElement(new ReadingData(id, mid, lid, time, ozone,
						name, headName));
			}

		}

		return result;
	}

	/**
	 * get reading data by date , sensor name, location id
	 * 
	 * @param from
	 *            start timestamp
	 * @param to
	 *            end timestamp
	 * @param sensorName
	 *            name of sensor
	 * @param locid
	 *            location id
	 * @return reading data from database
	 * @throws SQLException
	 *             database exception
	 */
	public Vector selectByDateSNameLocID(long from, long to, String sensorName,
			short locid) throws SQLException {
		String query = "SELECT * FROM " + table + " WHERE (timestamp >= "
				+ from + ")" + " AND (timestamp <= " + to + ")"
				+ " AND (sensor_name = '" + escapeLiteral(sensorName) + "')";

		// A location id of 0 acts as "any location"; the sensor name filter always applies.
		if (locid != 0) {
			query = query + " AND (location_id = " + locid + ")";
		}

		query = query + " ORDER BY timestamp ASC";

		ResultSet rs = SQLConnection.getInstance().executeQuery(query);

		Vector result = new Vector();

		while (rs.next()) {
			int i = 1;
			long id = rs.getLong(i++);
			short mid = rs.getShort(i++);
			short lid = rs.getShort(i++);
			String headName = rs.getString(i++);
			String name = rs.getString(i++);
			long time = rs.getLong(i++);
			float ozone = rs.getFloat(i++);

			result.addElement(new ReadingData(id, mid, lid, time, ozone, name,
					headName));
		}

		return result;
	}

	/**
	 * get reading data by date , sensor name, monitor id, location id
	 * 
	 * @param from
	 *            start timestamp
	 * @param to
	 *            end timestamp
	 * @param sensorName
	 *            name of sensor
	 * @param mid
	 *            monitor id
	 * @param locid
	 *            location id
	 * @return reading data from database
	 * @throws SQLException
	 *             database exception
	 */
	public Vector selectByDateSNameMotIDLocID(long from, long to,
			String sensorName, short mid, short locid) throws SQLException {
		String query = "SELECT * FROM " + table + " WHERE (timestamp >= "
				+ from + ")" + " AND (timestamp <= " + to + ")"
				+ " AND (sensor_name = '" + escapeLiteral(sensorName) + "')";

		// A monitor or location id of 0 leaves that column unfiltered.
		if (mid != 0) {
			query = query + " AND (monitor_id = " + mid + ")";
		}

		if (locid != 0) {
			query = query + " AND (location_id = " + locid + ")";
		}

		query = query + " ORDER BY timestamp ASC";

		ResultSet rs = SQLConnection.getInstance().executeQuery(query);

		Vector result = new Vector();

		while (rs.next()) {
			int i = 1;
			long id = rs.getLong(i++);
			// The parameter mid is reused to hold each row's monitor id. This is safe only because
			// the query string is complete before the loop.
			mid = rs.getShort(i++);
			short lid = rs.getShort(i++);
			String headName = rs.getString(i++);
			String name = rs.getString(i++);
			long time = rs.getLong(i++);
			float ozone = rs.getFloat(i++);

			result.addElement(new ReadingData(id, mid, lid, time, ozone, name,
					headName));
		}

		return result;
	}

	/**
	 * get reading data by date and monitor id.
	 * 
	 * @param from
	 *            start timestamp
	 * @param to
	 *            end timestamp
	 * @param monitorID
	 *            monitor id
	 * @return reading data from database
	 * @throws SQLException
	 *             database exception
	 */
	public Vector selectReadingByMonitorID(long from, long to, short monitorID)
			throws SQLException {
		String query = "SELECT * FROM " + table + " WHERE (timestamp >= "
				+ from + ")" + " AND (timestamp <= " + to + ")";

		// A monitor id of 0 returns readings from every monitor in the range.
		if (monitorID != 0) {
			query = query + " AND (monitor_id = " + monitorID + ")";
		}

		query = query + " ORDER BY timestamp ASC";

		ResultSet rs = SQLConnection.getInstance().executeQuery(query);

		Vector result = new Vector();

		while (rs.next()) {
			int i = 1;
			long id = rs.getLong(i++);
			short mid = rs.getShort(i++);
			short lid = rs.getShort(i++);
			String headName = rs.getString(i++);
			String name = rs.getString(i++);
			long time = rs.getLong(i++);
			float ozone = rs.getFloat(i++);

			result.addElement(new ReadingData(id, mid, lid, time, ozone, name,
					headName));
		}

		return result;
	}

	/**
	 * get the reading data from the given time period and location.
	 * 
	 * @param from
	 *            start timestamp
	 * @param to
	 *            end timestamp
	 * @param locationID
	 *            location id
	 * @return reading data from database
	 * @throws SQLException
	 *             database exception
	 */
	public Vector selectByDateLocationID(long from, long to, short locationID)
			throws SQLException {
		// Here location id 0 is not a wildcard; it matches only rows whose location_id is 0.
		String query = "SELECT * FROM " + table + " WHERE "
				+ "(timestamp >= " + from + ")" + " AND "
				+ "(timestamp <= " + to + ")" + " AND "
				+ "(location_id = " + locationID + ")"
				+ " ORDER BY timestamp ASC";

		ResultSet rs = SQLConnection.getInstance().executeQuery(query);

		Vector result = new Vector();

		while (rs.next()) {
			int i = 1;
			long id = rs.getLong(i++);
			short mid = rs.getShort(i++);
			short lid = rs.getShort(i++);
			String headName = rs.getString(i++);
			String name = rs.getString(i++);
			long time = rs.getLong(i++);
			float ozone = rs.getFloat(i++);

			result.addElement(new ReadingData(id, mid, lid, time, ozone, name,
					headName));
		}

		return result;
	}

	/**
	 * get the reading data from the given time period, monitor and location.
	 * 
	 * @param from
	 *            start timestamp
	 * @param to
	 *            end timestamp
	 * @param mid
	 *            monitor id
	 * @param locid
	 *            location id
	 * @return reading data from database
	 * @throws SQLException
	 *             database exception
	 */
	public Vector selectByDateMotIDLocID(long from, long to, short mid,
			short locid) throws SQLException {
		String query = "SELECT * FROM " + table + " WHERE (timestamp >= "
				+ from + ")" + " AND (timestamp <= " + to + ")";

		if (mid != 0) {
			query = query + " AND (monitor_id = " + mid + ")";
		}

		if (locid != 0) {
			query = query + " AND (location_id = " + locid + ")";
		}

		query = query + " ORDER BY timestamp ASC";

		ResultSet rs = SQLConnection.getInstance().executeQuery(query);

		Vector result = new Vector();

		while (rs.next()) {
			int i = 1;
			long id = rs.getLong(i++);
			mid = rs.getShort(i++);
			short lid = rs.getShort(i++);
			String headName = rs.getString(i++);
			String name = rs.getString(i++);
			long time = rs.getLong(i++);
			float ozone = rs.getFloat(i++);

			result.addElement(new ReadingData(id, mid, lid, time, ozone, name,
					headName));
		}

		return result;
	}

	/**
	 * get the reading data from the given time period, location, sensor name.
	 * 
	 * @param from
	 *            start timestamp
	 * @param to
	 *            end timestamp
	 * @param lid
	 *            location id
	 * @param name
	 *            name of sensor
	 * @return reading data from database
	 * @throws SQLException
	 *             database exception
	 */
	public Vector selectByDateLocIDSensorName(long from, long to, short lid,
			String name) throws SQLException {
		String query = "SELECT * FROM " + table + " WHERE (timestamp >= "
				+ from + ")" + " AND (timestamp <= " + to + ")";

		if (lid != 0) {
			query = query + " AND (location_id = " + lid + ")";
		}

		// The sensor name clause is appended after the optional location clause and before ORDER
		// BY, so it is always present.
		query = query + " AND (sensor_name = '" + escapeLiteral(name) + "')"
				+ " ORDER BY timestamp ASC";

		ResultSet rs = SQLConnection.getInstance().executeQuery(query);

		Vector result = new Vector();

		while (rs.next()) {
			int i = 1;
			long id = rs.getLong(i++);
			short mid = rs.getShort(i++);
			lid = rs.getShort(i++);
			String headName = rs.getString(i++);
			name = rs.getString(i++);
			long time = rs.getLong(i++);
			float ozone = rs.getFloat(i++);

			result.addElement(new ReadingData(id, mid, lid, time, ozone, name,
					headName));
		}

		return result;
	}

	/**
	 * get the reading data from the given time period, monitor id, location id,
	 * sensor name.
	 * 
	 * @param from
	 *            start timestamp
	 * @param to
	 *            end timestamp
	 * @param mid
	 *            monitor id
	 * @param lid
	 *            location id
	 * @param name
	 *            name of sensor
	 * @return reading data from database
	 * @throws SQLException
	 *             database exception
	 */
	public Vector selectByDateMotIDLocIDSensorName(long from, long to,
			short mid, short lid, String name) throws SQLException {
		String query = "SELECT * FROM " + table + " WHERE (timestamp >= "
				+ from + ")" + " AND (timestamp <= " + to + ")";
		// Zero for mid or lid drops that filter, while the sensor name must still match exactly.
		if (mid != 0) {
			query = query + " AND (monitor_id = " + mid + ")";
		}

		if (lid != 0) {
			query = query + " AND (location_id = " + lid + ")";
		}

		query = query + " AND (sensor_name = '" + escapeLiteral(name) + "')"
				+ " ORDER BY timestamp ASC";

		ResultSet rs = SQLConnection.getInstance().executeQuery(query);

		Vector result = new Vector();

		while (rs.next()) {
			int i = 1;
			long id = rs.getLong(i++);
			mid = rs.getShort(i++);
			// rowLid keeps the row's location apart from the lid parameter that built the query.
			short rowLid = rs.getShort(i++);
			String headName = rs.getString(i++);
			name = rs.getString(i++);
			long time = rs.getLong(i++);
			float reading = rs.getFloat(i++);

			result.addElement(new ReadingData(id, mid, rowLid, time, reading, name,
					headName));
		}

		return result;
	}

	/**
	 * get reading data by sensor head name, start and end timestamps
	 * 
	 * @param from
	 *            start timestamp
	 * @param to
	 *            end timestamp
	 * @param headName
	 *            name of sensor head
	 * @return reading data from database
	 * @throws SQLException
	 *             database exception
	 */
	public Vector selectReadingByHeadName(long from, long to, String headName)
			throws SQLException {
		// Head name is matched exactly, after quote doubling, with the time bounds inclusive.
		String query = "SELECT * FROM " + table + " WHERE (timestamp >= "
				+ from + ") AND (timestamp <= " + to + ") AND (head_name = '"
				+ escapeLiteral(headName) + "')" + " ORDER BY timestamp ASC";

		ResultSet rs = SQLConnection.getInstance().executeQuery(query);

		Vector result = new Vector();

		while (rs.next()) {
			int i = 1;
			long id = rs.getLong(i++);
			short mid = rs.getShort(i++);
			short lid = rs.getShort(i++);
			headName = rs.getString(i++);
			String name = rs.getString(i++);
			long time = rs.getLong(i++);
			float ozone = rs.getFloat(i++);

			result.addElement(new ReadingData(id, mid, lid, time, ozone, name,
					headName));
		}

		return result;
	}

	/**
	 * get reading data by sensor head name, start and end timestamps and sensor
	 * name
	 * 
	 * @param from
	 *            start timestamp
	 * @param to
	 *            end timestamp
	 * @param headName
	 *            name of sensor head
	 * @param sensorName
	 *            name of sensor
	 * @return reading data from database
	 * @throws SQLException
	 *             database exception
	 */
	public Vector selectByHeadNameSensorName(long from, long to,
			String headName, String sensorName) throws SQLException {
		String query = "SELECT * FROM " + table + " WHERE (timestamp >= "
				+ from + ") AND (timestamp <= " + to + ") AND (head_name = '"
				+ escapeLiteral(headName) + "')" + " AND (sensor_name = '"
				+ escapeLiteral(sensorName) + "')"
				+ " ORDER BY timestamp ASC";

		ResultSet rs = SQLConnection.getInstance().executeQuery(query);

		Vector result = new Vector();

		while (rs.next()) {
			int i = 1;
			long id = rs.getLong(i++);
			short mid = rs.getShort(i++);
			short lid = rs.getShort(i++);
			headName = rs.getString(i++);
			String name = rs.getString(i++);
			long time = rs.getLong(i++);
			float ozone = rs.getFloat(i++);

			result.addElement(new ReadingData(id, mid, lid, time, ozone, name,
					headName));
		}

		return result;
	}

	/**
	 * get sensor name list by date and location id
	 * 
	 * @param from
	 *            start timestamp
	 * @param to
	 *            end timestamp
	 * @param locid
	 *            location id
	 * @return sensor name list by date and location id
	 * @throws SQLException
	 *             database exception
	 */
	public Vector selectSensorNameListByDateLocID(long from, long to,
			short locid) throws SQLException {
		// DISTINCT yields each sensor name once. Without ORDER BY, the order of names is whatever
		// the database returns.
		String query = "SELECT DISTINCT sensor_name FROM " + table
				+ " WHERE (timestamp >= " + from + ")" + " AND "
				+ "(timestamp <= " + to + ")";

		if (locid != 0) {
			query = query + " AND (location_id = " + locid + ")";
		}

		ResultSet rs = SQLConnection.getInstance().executeQuery(query);

		Vector result = new Vector();
		while (rs.next()) {
			result.addElement(rs.getString("sensor_name"));
		}

		return result;
	}

	/**
	 * get sensor name list by monitor id
	 * 
	 * @param mid
	 *            monitor id
	 * @return sensor name list by monitor id
	 * @throws SQLException
	 *             database exception
	 */
	public Vector selectSensorNameListByMotID(short mid) throws SQLException {
		String query = "SELECT DISTINCT sensor_name FROM " + table;

		// A monitor id of 0 returns every sensor name in the table.
		if (mid != 0) {
			query = query + " WHERE (monitor_id = " + mid + ")";
		}

		ResultSet rs = SQLConnection.getInstance().executeQuery(query);

		Vector result = new Vector();
		while (rs.next()) {
			result.addElement(rs.getString("sensor_name"));
		}

		return result;
	}

	/**
	 * get sensor name list by date, mid and locid
	 * 
	 * @param from
	 *            long
	 * @param to
	 *            long
	 * @param mid
	 *            short
	 * @param locid
	 *            short
	 * @return Vector
	 * @throws SQLException
	 */
	public Vector selectSensorNameListByDateMotIDLocID(long from, long to,
			short mid, short locid) throws SQLException {

		String query = "SELECT DISTINCT sensor_name FROM " + table
				+ " WHERE (timestamp >= " + from + ")" + " AND "
				+ "(timestamp <= " + to + ")";

		if (mid != 0) {
			query = query + " AND (monitor_id = " + mid + ")";
		}

		if (locid != 0) {
			query = query + " AND (location_id = " + locid + ")";
		}

		ResultSet rs = SQLConnection.getInstance().executeQuery(query);

		Vector result = new Vector();

		while (rs.next()) {
			result.addElement(rs.getString("sensor_name"));
		}

		return result;
	}

	/**
	 * get sensor name list by date
	 * 
	 * @param from
	 *            start timestamp
	 * @param to
	 *            end timestamp
	 * @return sensor name list by date
	 * @throws SQLException
	 *             database exception
	 */
	public Vector selectSensorNameListByDate(long from, long to)
			throws SQLException {
		String query = "SELECT DISTINCT sensor_name FROM " + table
				+ " WHERE (timestamp >= " + from + ")" + " AND "
				+ "(timestamp <= " + to + ")";

		ResultSet rs = SQLConnection.getInstance().executeQuery(query);

		Vector result = new Vector();
		while (rs.next()) {
			result.addElement(rs.getString("sensor_name"));
		}

		return result;

	}

	/**
	 * get sensor name list from database
	 * 
	 * @return sensor name list from database
	 * @throws SQLException
	 *             database exception
	 */
	public Vector selectSensorNameList() throws SQLException {
		String query = "SELECT DISTINCT sensor_name FROM " + table;

		ResultSet rs = SQLConnection.getInstance().executeQuery(query);

		Vector result = new Vector();
		while (rs.next()) {
			result.addElement(rs.getString("sensor_name"));
		}

		return result;
	}

	/**
	 * get monitor id list
	 * 
	 * @return monitor id list
	 * @throws SQLException
	 *             database exception
	 */
	public Vector selectMonitorIDList() throws SQLException {
		String query = "SELECT DISTINCT monitor_id FROM " + table;
		ResultSet rs = SQLConnection.getInstance().executeQuery(query);

		Vector result = new Vector();
		while (rs.next()) {
			// Ids are boxed as Short, so callers read the elements as Short rather than Integer.
			result.addElement(new Short(rs.getShort("monitor_id")));
		}

		return result;
	}

	/**
	 * get location id list
	 * 
	 * @return location id list
	 * @throws SQLException
	 *             database exception
	 */
	public Vector selectLocationIDList() throws SQLException {
		String query = "SELECT DISTINCT location_id FROM " + table;

		ResultSet rs = SQLConnection.getInstance().executeQuery(query);

		Vector result = new Vector();
		while (rs.next()) {
			result.addElement(new Short(rs.getShort("location_id")));
		}

		return result;
	}

	/**
	 * get location id list by Mid
	 * 
	 * @param mid
	 *            short
	 * @return location id list
	 * @throws SQLException
	 *             database exception
	 */
	public Vector selectLocationIDListByMid(short mid) throws SQLException {
		// No wildcard here; mid 0 matches only rows stored with monitor id 0.
		String query = "SELECT DISTINCT location_id FROM " + table
				+ " WHERE monitor_id = " + mid;

		ResultSet rs = SQLConnection.getInstance().executeQuery(query);

		Vector result = new Vector();
		while (rs.next()) {
			result.addElement(new Short(rs.getShort("location_id")));
		}

		return result;
	}

	/**
	 * get latest data from database
	 * 
	 * @param sensorName
	 *            name of sensor
	 * 
	 * @return record of reading from database
	 * @throws SQLException
	 *             database exception
	 */
	public ReadingData selectLatestReadingData(String sensorName)
			throws SQLException {
		// An aggregate query always returns one row, so the outer else branch is reached only if
		// the driver returns none. When the sensor has no rows, max is NULL, getLong gives 0, and
		// the second query looks for timestamp 0.
		String query = "SELECT max(timestamp) FROM " + table
				+ " WHERE sensor_name = '" + escapeLiteral(sensorName) + "'";

		ResultSet rs = SQLConnection.getInstance().executeQuery(query);

		if (rs.next()) {

			// Several rows can share the latest timestamp for one sensor, for example from
			// different monitors; only the first one returned is used.
			query = "SELECT * FROM " + table + " WHERE timestamp = "
					+ rs.getLong(1) + " AND sensor_name = '"
					+ escapeLiteral(sensorName) + "'";
			rs = SQLConnection.getInstance().executeQuery(query);

			if (rs.next()) {
				int i = 1;
				long id = rs.getLong(i++);
				short mid = rs.getShort(i++);
				short lid = rs.getShort(i++);
				String headname = rs.getString(i++);
				String name = rs.getString(i++);
				long time = rs.getLong(i++);
				float ozone = rs.getFloat(i++);

				return new ReadingData(id, mid, lid, time, ozone, name,
						headname);
			} else {
				// null means no row of this sensor exists at the latest timestamp found above.
				return null;
			}

		} else {
			return null;
		}

	}

	/**
	 * Returns the minimum timestamp
	 * 
	 * @return timestamp of type long
	 * @throws SQLException
	 *             database exception
	 */
	protected long selectMinTimestamp() throws SQLException {
		// On an empty table min(timestamp) is NULL and getLong returns 0, so 0 stands for "no
		// records" as well as for a stored timestamp of 0.
		String query = "SELECT min(timestamp) FROM " + table;
		ResultSet rs = SQLConnection.getInstance().executeQuery(query);
		if (rs.next()) {
			return rs.getLong(1);
		}
		return 0;
	}

	/**
	 * Check whether any record exists at or after the given timestamp
	 * 
	 * @param to
	 *            long timestamp
	 * @return boolean true if a record exists at or after the timestamp,
	 *         otherwise false
	 * @throws SQLException
	 *             database exception
	 */
	protected boolean endOfRecord(long to) throws SQLException {
		String query = "select * from " + table + " where timestamp >= " + to;
		ResultSet rs = SQLConnection.getInstance().executeQuery(query);
		// Only whether one row exists matters; no row data is read.
		return rs.next();
	}

	/**
	 * Check whether any record of the sensor exists at or after the given
	 * timestamp
	 * 
	 * @param to
	 *            long timestamp
	 * @param sensorName
	 *            String name of sensor
	 * @return boolean true if a record of the sensor exists at or after the
	 *         timestamp, otherwise false
	 * @throws SQLException
	 *             database exception
	 */
	protected boolean endOfRecord(long to, String sensorName)
			throws SQLException {
		// The bound is inclusive: a record stamped exactly at to counts.
		String query = "select * from " + table + " where timestamp >= " + to
				+ " AND sensor_name = '" + escapeLiteral(sensorName) + "'";
		ResultSet rs = SQLConnection.getInstance().executeQuery(query);
		return rs.next();
	}

	/**
	 * get reading data by ozone ID
	 * 
	 * @param oid
	 *            id of ozone
	 * @return ozone data
	 * @throws SQLException
	 *             database exception
	 */
	public ReadingData selectOzoneById(long oid) throws SQLException {
		String query = "SELECT * FROM " + table + " WHERE log_id = " + oid;

		ResultSet rs = SQLConnection.getInstance().executeQuery(query);

		if (rs.next()) {
			int i = 1;
			long id = rs.getLong(i++);
			// These three reads only advance i past monitor_id, location_id and head_name. Their
			// values are dropped, and the shorter constructor carries only id, time, concentration
			// and sensor name.
			rs.getShort(i++);
			rs.getShort(i++);
			rs.getString(i++);
			String name = rs.getString(i++);

			long time = rs.getLong(i++);
			float ozone = rs.getFloat(i++);
			return new ReadingData(id, time, ozone, name);
		} else {
			return null;
		}
	}

	/**
	 * Deletes readings for one location within an inclusive time range. Location id 0 is matched
	 * literally, not treated as "any".
	 */
	public void deleteByDateLocID(long from, long to, short locid)
			throws SQLException {

		String query = "DELETE FROM " + table + " WHERE (timestamp >= " + from
				+ ")" + " AND (timestamp <= " + to + ")" + " AND (location_id = "
				+ locid + ")";

		SQLConnection.getInstance().execute(query);

	}

	/**
	 * delete reading data of selected date, monitor id and location id
	 * 
	 * @param from
	 *            start timestamp
	 * @param to
	 *            end timestamp
	 * @param mid
	 *            Monitor id
	 * @param locid
	 *            location id
	 * @throws SQLException
	 *             database exception
	 */
	public void deleteByDateMotIDLocID(long from, long to, short mid, short locid)
			throws SQLException {
		String query = "DELETE FROM " + table + " WHERE (timestamp >= " + from
				+ ")" + " AND (timestamp <= " + to + ")";
		// With mid and locid both 0, every reading in the time range is deleted, whatever its
		// monitor or location.
		if (mid != 0) {
			query = query + " AND (monitor_id = " + mid + ")";
		}
		if (locid != 0) {
			query = query + " AND (location_id = " + locid + ")";
		}

		SQLConnection.getInstance().execute(query);
	}

	/**
	 * delete reading data of selected date, monitor id, location id and sensor name
	 * 
	 * @param from
	 *            start timestamp
	 * @param to
	 *            end timestamp
	 * @param mid
	 *            monitor id, 0 for any
	 * @param locid
	 *            location id, 0 for any
	 * @param sensorName
	 *            name of sensor
	 * @throws SQLException
	 *             database exception
	 */
	public void deleteByDateMotIDLocIDSensorName(long from, long to, short mid,
			short locid, String sensorName) throws SQLException {
		PreparedStatement ps = prepareFilter("DELETE FROM " + table, "", from,
				to, mid, locid, sensorName);
		ps.executeUpdate();
		ps.close();
	}

	/**
	 * get the export rows of the given time period, monitor id, location id and sensor name:
	 * one row per timestamp, monitor and location, each concentration at its sensor's index in
	 * sensors, Null_Reading where none.
	 * 
	 * @param from
	 *            start timestamp, not included
	 * @param to
	 *            end timestamp
	 * @param mid
	 *            monitor id, 0 for any
	 * @param locid
	 *            location id, 0 for any
	 * @param sensorName
	 *            name of sensor, "All" for any
	 * @param sensors
	 *            the sensors of the columns
	 * @return export rows from database
	 * @throws SQLException
	 *             database exception
	 */
	public Vector<ExportingData> selectExportingData(long from, long to, short mid,
			short locid, String sensorName, Vector<SensorProperty> sensors)
			throws SQLException {
		PreparedStatement ps = prepareFilter("SELECT timestamp, monitor_id, location_id, "
				+ "sensor_name, conc FROM " + table,
				" ORDER BY timestamp, monitor_id, location_id", from + 1, to, mid,
				locid, sensorName);
		ResultSet rs = ps.executeQuery();
		Vector<ExportingData> result = new Vector<ExportingData>();
		ExportingData row = null;
		while (rs.next()) {
			if (row == null || row.getDateTime() != rs.getLong(1)
					|| row.getMonitorID() != rs.getShort(2)
					|| row.getLocationID() != rs.getShort(3)) {
				float[] conc = new float[sensors.size()];
				Arrays.fill(conc, Null_Reading);
				row = new ExportingData(rs.getLong(1), rs.getShort(2), rs.getShort(3), conc);
				result.addElement(row);
			}
			for (int i = 0; i < sensors.size(); i++)
				if (sensors.elementAt(i).getSensorName().equals(rs.getString(4)))
					row.getConcentrations()[i] = rs.getFloat(5);
		}
		ps.close();
		return result;
	}

	/**
	 * prepare the statement head + filter + tail, with the values bound as parameters
	 * 
	 * @param head
	 *            statement before the WHERE clause
	 * @param tail
	 *            statement after the WHERE clause
	 * @param from
	 *            start timestamp
	 * @param to
	 *            end timestamp
	 * @param mid
	 *            monitor id, 0 for any
	 * @param locid
	 *            location id, 0 for any
	 * @param sensorName
	 *            name of sensor, "All" for any
	 * @return the prepared statement
	 * @throws SQLException
	 *             database exception
	 */
	private PreparedStatement prepareFilter(String head, String tail, long from,
			long to, short mid, short locid, String sensorName) throws SQLException {
		String query = head + " WHERE (timestamp >= ?) AND (timestamp <= ?)";
		if (mid != 0) {
			query = query + " AND (monitor_id = ?)";
		}
		if (locid != 0) {
			query = query + " AND (location_id = ?)";
		}
		if (!sensorName.equals("All")) {
			query = query + " AND (sensor_name = ?)";
		}
		PreparedStatement ps = SQLConnection.getInstance().prepareStatement(query + tail);
		int i = 1;
		ps.setLong(i++, from);
		ps.setLong(i++, to);
		if (mid != 0) {
			ps.setShort(i++, mid);
		}
		if (locid != 0) {
			ps.setShort(i++, locid);
		}
		if (!sensorName.equals("All")) {
			ps.setString(i++, sensorName);
		}
		return ps;
	}

	/**
	 * Delete manually specified range of ozone data from database
	 * 
	 * @param from
	 *            ozone data start record to be deleted
	 * @param to
	 *            last ozone data record to be deleted
	 * @param sensorName
	 *            String name of sensor
	 * 
	 * @throws SQLException
	 *             database exception
	 */
	public void deleteReadingByDate(long from, long to, String sensorName)
			throws SQLException {
		// Bounds are inclusive and the sensor name must match exactly after quote doubling.
		String query = "DELETE FROM " + table + " WHERE timestamp >= " + from
				+ " AND timestamp <= " + to + " AND sensor_name = '"
				+ escapeLiteral(sensorName) + "'";

		SQLConnection.getInstance().execute(query);
	}

	/**
	 * Delete the records of the corresponding head within the given time range
	 * from the database.
	 * 
	 * @param from
	 *            start timestamp
	 * @param to
	 *            end timestamp
	 * @param headName
	 *            name of sensor head
	 * @throws SQLException
	 *             database exception
	 */
	public void deleteReadingByHeadName(long from, long to,
			String headName) throws SQLException {
		String query = "DELETE FROM " + table + " WHERE timestamp >= " + from
				+ " AND timestamp <= " + to + " AND head_name = '"
				+ escapeLiteral(headName) + "'";
		SQLConnection.getInstance().execute(query);
	}

	/**
	 * delete all readings from database
	 * 
	 * @throws SQLException
	 *             database exception
	 */
	public void deleteAllReadings() throws SQLException {
		// After this, selectMaxId returns 0, so the next insert restarts log_id at 1.
		String query = "DELETE FROM " + table;
		SQLConnection.getInstance().execute(query);
	}
}
