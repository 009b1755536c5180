/*
 * Checks RMILocalServerImp against an in-memory HSQLDB that is emptied before each test. Readings
 * are stored through createOzoneData, then the find, remove and daily-analysis methods are checked
 * against their filters, time bounds and day boundaries. The shared SQLConnection is also checked
 * to close query statements and to connect again after disconnecting.
 */
package com.braratec.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.braratec.util.DailyData;
import com.braratec.util.EventData;
import com.braratec.util.MonitorInfoData;
import com.braratec.util.ReadingData;
import com.braratec.util.SearchCategoryData;
import com.braratec.util.SensorHeadProperty;
import com.braratec.util.SensorProperty;

import java.sql.ResultSet;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs against an in-memory HSQLDB: SQLConnection is connected to it first, so the
 * RMILocalServerImp constructor finds the connection made and starts no server.
 */
class RMILocalServerImpTest {

	/**
	 * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
	 */
	private static final long DAY = 86400000L;

	private RMILocalServerImp server;

	@BeforeEach
	void emptyDatabase() throws Exception {
		SQLConnection.getInstance().connect("jdbc:hsqldb:mem:dbtest", 0, "sa", "");
		// The named in-memory database lives as long as the JVM, so dropping the schema clears the
		// tables and rows an earlier test left behind.
		SQLConnection.getInstance().execute("DROP SCHEMA PUBLIC CASCADE");
		server = new RMILocalServerImp();
	}

	/**
	 * Stores one reading with id 0 on sensor head "H"; mid and lid are narrowed to short.
	 */
	private void read(int mid, int lid, String sensor, long time, float conc) throws Exception {
		server.createOzoneData(new ReadingData(0, (short) mid, (short) lid, time, conc, sensor, "H"));
	}

	@Test
	void updateDatabaseStructureMakesUsableTablesAndKeepsTheirData() throws Exception {
		read(1, 1, "O3", 1000, 0.5f);
		SensorHeadProperty head = new SensorHeadProperty("H", (byte) 6, (byte) 1);
		head.setSensor(0, new SensorProperty("H", "O3", (byte) 1, 1f, 10f));
		server.saveSensorHeadProperties(head);
		server.createMonitorData(new MonitorInfoData((short) 1, (short) 1, (short) 6, "M", 3), head);
		server.createEventData(new EventData(0, 1000, 0.5f, 1f, 0f, "staff", "note", "O3"));
		server.createDailyAnalysis();

		// Every table already holds a row here, so the checks below show the restructure kept the
		// data.
		server.updateDatabaseStructure();

		assertEquals(1, server.findDataByDate(0, 2000).size());
		assertEquals(1, server.findDailyDataByDate(0, 0).size());
		assertEquals(1, server.findEventDataByDate(0, 2000, "O3").size());
		assertEquals("O3", server.findSensorHeadProperties("H").getSensor(0).getSensorName());
		assertEquals("O3", server.findSensorList().firstElement().getSensorName());
	}

	@Test
	void removeReadingsDeletesMatchesWithinInclusiveBounds() throws Exception {
		for (long t = 1000; t <= 4000; t += 1000) {
			read(1, 1, "O3", t, 1f);
			read(1, 1, "NO2", t, 1f);
			read(2, 1, "O3", t, 1f);
		}
		// Inclusive bounds 2000..3000 remove the monitor 1 O3 rows at 2000 and 3000, leaving 2 of
		// 4; 12 - 2 = 10 rows remain.
		server.removeReadings(new SearchCategoryData(2000, 3000, (short) 1, (short) 1, "O3"));
		assertEquals(2, server.findDataByDateMotIDLocIDSensorName(0, 9999, (short) 1, (short) 1, "O3").size());
		assertEquals(10, server.findDataByDate(0, 9999).size());

		// Monitor and location 0 match any monitor. Only monitor 2's O3 row at 2000 is left to
		// match, so it drops to 3, and the total to 9; NO2 is untouched.
		server.removeReadings(new SearchCategoryData(2000, 2000, (short) 0, (short) 0, "O3"));
		assertEquals(3, server.findDataByDateMotIDLocIDSensorName(0, 9999, (short) 2, (short) 1, "O3").size());
		assertEquals(9, server.findDataByDate(0, 9999).size());
	}

	@Test
	void listsKeepToTheirFilters() throws Exception {
		read(2, 1, "O3", 1000, 1f);
		read(1, 1, "O3", 1000, 2f);
		read(1, 1, "NO2", 2000, 3f);
		// Monitor 1 with location 0 and a null sensor keeps out the monitor 2 row stored first.
		assertEquals(1, ((ReadingData) server.findTimeRangeRecord(500, 3000, (short) 1, (short) 0, null).firstElement()).getMonitorID());
		// Bounds 0..0 still find the NO2 reading at 2000, so zero bounds here do not restrict
		// time.
		assertEquals(1, server.findTimeRangeRecord(0, 0, (short) 0, (short) 0, "NO2").size());

		for (String name : new String[] {"H", "H2"}) {
			SensorHeadProperty head = new SensorHeadProperty(name, (byte) 6, (byte) 1);
			head.setSensor(0, new SensorProperty(name, "O3", (byte) 1, 1f, 10f));
			server.saveSensorHeadProperties(head);
		}
		// Both heads name the sensor O3, yet the list has one entry, so sensor names are not
		// repeated.
		assertEquals(1, server.findSensorsList().size());
	}

	@Test
	void sharedConnectionClosesQueriesAndConnectsAgain() throws Exception {
		String sql = "SELECT COUNT(*) FROM INFORMATION_SCHEMA.SYSTEM_TABLES";
		ResultSet rs = SQLConnection.getInstance().executeQuery(sql);
		// The statement behind the result set must already be closed, or absent.
		assertTrue(rs.getStatement() == null || rs.getStatement().isClosed());
		SQLConnection.getInstance().disconnect();
		SQLConnection.getInstance().connect("jdbc:hsqldb:mem:dbtest", 0, "sa", "");
		assertTrue(SQLConnection.getInstance().executeQuery(sql).next());
	}

	@Test
	void dailyAnalysisCountsAMidnightReadingInItsOwnDayOnly() throws Exception {
		// Local midnight; the readings below fall at 6 h, 12 h and exactly the next midnight.
		long day = new GregorianCalendar(2024, Calendar.MARCH, 1).getTimeInMillis();
		read(1, 1, "O3", day + DAY / 4, 0.2f);
		read(1, 1, "O3", day + DAY / 2, 0.4f);
		read(1, 1, "O3", day + DAY, 0.9f);

		server.createDailyAnalysis();

		DailyData first = (DailyData) server.findDailyDataByDate(day, day).firstElement();
		DailyData second = (DailyData) server.findDailyDataByDate(day + DAY, day + DAY).firstElement();
		// The first day takes 0.2 and 0.4 only, giving an average of (0.2 + 0.4) / 2 = 0.3.
		assertEquals(List.of(0.2f, 0.4f), List.of(first.getMinOzone(), first.getMaxOzone()));
		assertEquals(0.3f, first.getAverageOzone(), 1e-6f);
		// The midnight reading alone makes up the second day, so its minimum, maximum and average
		// are all 0.9.
		assertEquals(List.of(0.9f, 0.9f, 0.9f), List.of(second.getMinOzone(), second.getMaxOzone(), second.getAverageOzone()));
	}
}
