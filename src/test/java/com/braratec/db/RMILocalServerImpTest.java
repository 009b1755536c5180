package com.braratec.db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.braratec.util.DailyData;
import com.braratec.util.EventData;
import com.braratec.util.MonitorInfoData;
import com.braratec.util.ReadingData;
import com.braratec.util.SearchCategoryData;
import com.braratec.util.SensorHeadProperty;
import com.braratec.util.SensorProperty;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs against an in-memory HSQLDB: SQLConnection is connected to it first, so the
 * RMILocalServerImp constructor finds the connection made and starts no server.
 */
class RMILocalServerImpTest {

	private static final long DAY = 86400000L;

	private RMILocalServerImp server;

	@BeforeEach
	void emptyDatabase() throws Exception {
		SQLConnection.getInstance().connect("jdbc:hsqldb:mem:dbtest", 0, "sa", "");
		SQLConnection.getInstance().execute("DROP SCHEMA PUBLIC CASCADE");
		server = new RMILocalServerImp();
	}

	private void read(int mid, int lid, String sensor, long time, float conc) throws Exception {
		server.createOzoneData(new ReadingData(0, (short) mid, (short) lid, time, conc, sensor, "H"));
	}

	private static SensorHeadProperty head(String name, String... sensors) {
		SensorHeadProperty head = new SensorHeadProperty(name, (byte) 6, (byte) sensors.length);
		for (int i = 0; i < sensors.length; i++)
			head.setSensor(i, new SensorProperty(name, sensors[i], (byte) 1, 1f, 10f));
		return head;
	}

	private static List<String> names(Vector<SensorProperty> sensors) {
		List<String> names = new ArrayList<String>();
		for (SensorProperty sensor : sensors)
			names.add(sensor.getSensorName());
		Collections.sort(names);
		return names;
	}

	private static long midnight() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2024, Calendar.MARCH, 1);
		return c.getTimeInMillis();
	}

	@Test
	void updateDatabaseStructureMakesUsableTablesAndKeepsTheirData() throws Exception {
		read(1, 1, "O3", 1000, 0.5f);
		server.saveSensorHeadProperties(head("H", "O3"));
		server.createMonitorData(new MonitorInfoData((short) 1, (short) 1, (short) 6, "M", 3), head("H", "O3"));
		server.createEventData(new EventData(0, 1000, 0.5f, 1f, 0f, "staff", "note", "O3"));
		server.createDailyAnalysis();

		server.updateDatabaseStructure();

		assertEquals(1, server.findDataByDate(0, 2000).size());
		assertEquals(1, server.findDailyDataByDate(0, 0).size());
		assertEquals(1, server.findEventDataByDate(0, 2000, "O3").size());
		assertEquals("O3", server.findSensorHeadProperties("H").getSensor(0).getSensorName());
		assertEquals(List.of("O3"), names(server.findSensorList()));
	}

	@Test
	void updateDatabaseStructureAddsMissingColumnsInReadOrder() throws Exception {
		SQLConnection.getInstance().execute("DROP TABLE LocalServerLog");
		SQLConnection.getInstance().execute(
				"CREATE TABLE LocalServerLog (log_id BIGINT, sensor_name VARCHAR(64), timestamp BIGINT, conc REAL)");
		SQLConnection.getInstance().execute("INSERT INTO LocalServerLog VALUES (1, 'O3', 1000, 0.5)");

		server.updateDatabaseStructure();

		ReadingData r = (ReadingData) server.findDataByDate(0, 2000).firstElement();
		assertEquals(List.of(1, 1, "O3", 1000L, 0.5f),
				List.of((int) r.getMonitorID(), (int) r.getLocationID(), r.getSensorName(), r.getTimeStamp(), r.getConcentration()));
	}

	@Test
	void removeReadingsDeletesMatchesWithinInclusiveBounds() throws Exception {
		for (long t = 1000; t <= 4000; t += 1000) {
			read(1, 1, "O3", t, 1f);
			read(1, 1, "NO2", t, 1f);
			read(2, 1, "O3", t, 1f);
		}
		server.removeReadings(new SearchCategoryData(2000, 3000, (short) 1, (short) 1, "O3"));
		assertEquals(2, server.findDataByDateMotIDLocIDSensorName(0, 9999, (short) 1, (short) 1, "O3").size());
		assertEquals(10, server.findDataByDate(0, 9999).size());

		server.removeReadings(new SearchCategoryData(2000, 2000, (short) 0, (short) 0, "O3"));
		assertEquals(3, server.findDataByDateMotIDLocIDSensorName(0, 9999, (short) 2, (short) 1, "O3").size());
		assertEquals(9, server.findDataByDate(0, 9999).size());
	}

	@Test
	void removeReadingsTreatsAllNullAndEmptySensorAsAny() throws Exception {
		for (long t = 1000; t <= 3000; t += 1000) {
			read(1, 1, "O3", t, 1f);
			read(2, 2, "NO2", t, 1f);
		}
		server.removeReadings(new SearchCategoryData(1000, 1000, (short) 0, (short) 0, "All"));
		server.removeReadings(new SearchCategoryData(2000, 2000, (short) 0, (short) 0, null));
		assertEquals(2, server.findDataByDate(0, 9999).size());

		server.removeReadings(new SearchCategoryData(3000, 3000, (short) 2, (short) 0, ""));
		assertEquals(List.of("O3"), List.copyOf(server.findSensorNameList()));
	}

	@Test
	void dailyAnalysisCountsAMidnightReadingInItsOwnDayOnly() throws Exception {
		long day = midnight();
		read(1, 1, "O3", day + DAY / 4, 0.2f);
		read(1, 1, "O3", day + DAY / 2, 0.4f);
		read(1, 1, "O3", day + DAY, 0.9f);

		server.createDailyAnalysis();

		DailyData first = (DailyData) server.findDailyDataByDate(day, day).firstElement();
		DailyData second = (DailyData) server.findDailyDataByDate(day + DAY, day + DAY).firstElement();
		assertEquals(List.of(0.2f, 0.4f), List.of(first.getMinOzone(), first.getMaxOzone()));
		assertEquals(0.3f, first.getAverageOzone(), 1e-6f);
		assertEquals(List.of(0.9f, 0.9f, 0.9f), List.of(second.getMinOzone(), second.getMaxOzone(), second.getAverageOzone()));
	}

	@Test
	void dailyAnalysisKeepsTheMaximumOfAnAllNegativeDay() throws Exception {
		long day = midnight();
		read(1, 1, "TEMP", day + DAY / 4, -5f);
		read(1, 1, "TEMP", day + DAY / 2, -3f);

		server.createDailyAnalysis();

		DailyData d = (DailyData) server.findDailyDataByDate(day, day).firstElement();
		assertEquals(List.of(-5f, -3f, -4f), List.of(d.getMinOzone(), d.getMaxOzone(), d.getAverageOzone()));
	}

	@Test
	void createMonitorDataListsSensorsByMonitorAndLocation() throws Exception {
		SensorHeadProperty head = head("H", "O3", "NO2");
		server.saveSensorHeadProperties(head);
		server.createMonitorData(new MonitorInfoData((short) 3, (short) 4, (short) 6, "M", 3), head);
		server.createMonitorData(new MonitorInfoData((short) 3, (short) 4, (short) 6, "M", 3), head);
		server.createMonitorData(new MonitorInfoData((short) 5, (short) 6, (short) 6, "M", 3), head("H", "O3"));

		assertEquals(List.of("NO2", "O3"), names(server.findSensorList()));
		assertEquals(List.of("NO2", "O3"), names(server.findSensorListByMonitorID((short) 3)));
		assertEquals(List.of("O3"), names(server.findSensorListByMonitorID((short) 5)));
		assertEquals(List.of("NO2", "O3"), names(server.findSensorListByLocationID((short) 4)));
		assertEquals(List.of("O3"), names(server.findSensorListByLocationID((short) 6)));
		assertEquals(List.of("NO2", "O3"), names(server.findSensorListByMonitorIDLocationID((short) 3, (short) 4)));
		assertEquals(List.of(), names(server.findSensorListByMonitorIDLocationID((short) 3, (short) 6)));
	}
}
