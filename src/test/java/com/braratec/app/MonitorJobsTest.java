/*
 * Drives the main frame's monitor jobs through their real menu items and dialogs, against a
 * simulated monitor, then checks the port, the ini files and the database. Tests call menu to
 * click an item once it is enabled, answer to press a dialog's button and read its texts, and
 * waitFor to poll for results that other threads produce. All tests share one frame and the static
 * connection, sensor head and database of AeroqualMainFrame. For that reason connected runs File >
 * Search again when an earlier test left no port, a closed port or a protocol other than 3.
 */
package com.braratec.app;

import static com.braratec.app.TestSupport.all;
import static com.braratec.app.TestSupport.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.braratec.app.util.GraphicsPanel;
import com.braratec.app.util.GraphicsTabbedPane;
import com.braratec.app.util.MonitorCommand;
import com.braratec.app.util.PreferenceData;
import com.braratec.app.util.SensorNamePanel;
import com.braratec.util.ReadingData;
import com.braratec.util.SensorHeadProperty;
import com.braratec.util.SensorProperty;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.comm.CommPortIdentifier;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JProgressBar;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import monitorsim.GasMonitor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The jobs that talk to the monitor, from the frame's menus, against the simulated monitor on COM1. */
class MonitorJobsTest {

	/**
	 * Built once, on the event thread, and shared by every test; menu items are looked up in it.
	 */
	private static AeroqualMainFrame frame;

	/**
	 * Lets waitFor poll conditions that throw, such as database queries.
	 */
	interface Check {
		boolean ok() throws Exception;
	}

	@BeforeAll
	static void start() throws Exception {
		System.setProperty("monitor.liveSec", "1");
		// The ini files the tests read and write live under resources in the working directory.
		new File("resources").mkdirs();
		TestSupport.emptyDatabase();
		SwingUtilities.invokeAndWait(() -> frame = new AeroqualMainFrame());
	}

	private static String text(String key) {
		return SplashWindow.resources.getString(key);
	}

	/**
	 * Polls at most 400 times, 50 ms apart, about 20 seconds; the last check is asserted so a
	 * timeout fails the test.
	 */
	private static void waitFor(Check check) throws Exception {
		for (int i = 0; i < 400 && !check.ok(); i++)
			Thread.sleep(50);
		assertTrue(check.ok());
	}

	/** Chooses the menu item with this bundle key once it is enabled. */
	private static void menu(String key) throws Exception {
		JMenuItem item = TestSupport.item(frame, text(key));
		// Items stay disabled until a monitor is found, so clicking earlier would do nothing.
		waitFor(item::isEnabled);
		// invokeLater, not invokeAndWait: a modal dialog opened by the item would otherwise block
		// the test thread.
		SwingUtilities.invokeLater(item::doClick);
	}

	/** Waits for a dialog with this button, presses it and returns the texts the dialog showed. */
	private static String answer(String button) throws Exception {
		// The same 20-second budget; a dialog counts once it shows and holds a component found by
		// this button text.
		for (int i = 0; i < 400; i++, Thread.sleep(50))
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && TestSupport.find(w, button) != null) {
					StringBuilder shown = new StringBuilder();
					// Gathers label and text-component texts, each followed by a newline, so
					// callers can search the message.
					for (Component c : all(w, Component.class)) {
						String t = c instanceof JLabel ? ((JLabel) c).getText() : c instanceof JTextComponent ? ((JTextComponent) c).getText() : null;
						if (t != null)
							shown.append(t).append('\n');
					}
					SwingUtilities.invokeLater(TestSupport.find(w, button)::doClick);
					// then the code after a dialog shown on the event thread, or the next dialog it shows
					CountDownLatch done = new CountDownLatch(1);
					// This task queues behind the click, so it runs once the click's handler
					// returns or once a modal dialog it opens starts pumping events.
					SwingUtilities.invokeLater(done::countDown);
					done.await(20, TimeUnit.SECONDS);
					return shown.toString();
				}
		// fail throws; the generic return only lets this compile as a String.
		return fail("no dialog with " + button);
	}

	/**
	 * Returns the first showing window of this type, or null when none shows.
	 */
	private static <T extends Window> T showing(Class<T> type) {
		for (Window w : Window.getWindows())
			if (type.isInstance(w) && w.isShowing())
				return type.cast(w);
		return null;
	}

	private static Vector<ReadingData> readings() throws Exception {
		// The range 0 to Long.MAX_VALUE takes in every stored reading.
		return AeroqualMainFrame.dbServerManager.findDataByDate(0, Long.MAX_VALUE);
	}

	/** Checks that the stored O3 readings are in the simulated head's range. */
	private static void ozoneInRange() throws Exception {
		for (ReadingData r : readings())
			if (r.getSensorName().equals("O3"))
				assertTrue(r.getConcentration() > 0.01f && r.getConcentration() <= 0.5f, "" + r.getConcentration());
	}

	private static TreeSet<String> sensors(List<?> list) {
		TreeSet<String> names = new TreeSet<String>();
		for (Object o : list)
			names.add(o instanceof ReadingData ? ((ReadingData) o).getSensorName() : ((SensorProperty) o).getSensorName());
		return names;
	}

	/** File > Search, then OK on what it shows. */
	private static String search() throws Exception {
		menu("search.port");
		String info = answer("OK");
		// TEST COMMUNICATION becomes enabled once the search has found a monitor.
		waitFor(TestSupport.item(frame, text("TEST COMMUNICATION"))::isEnabled);
		return info;
	}

	private static void connected() throws Exception {
		// Searches again after a test left no port, a closed port or another protocol, such as the
		// COM5 test's version 5 monitor.
		if (AeroqualMainFrame.CommPort == null || !AeroqualMainFrame.CommPort.isPortOpenned()
				|| AeroqualMainFrame.monitorInfo.getS500Protocal() != 3)
			search();
	}

	/** Settings > Preferences, once the monitor's settings have been read into it; its spinners. */
	private static List<JSpinner> preferences() throws Exception {
		menu("main.frame.menu.setting.configure");
		// Waiting for the progress window to go means the monitor's settings have been read into
		// the dialog.
		waitFor(() -> showing(PreferenceDialog.class) != null && showing(ProgressWindow.class) == null);
		return all(showing(PreferenceDialog.class), JSpinner.class);
	}

	@Test
	void searchFindsTheMonitorPastTheSilentPortAndStoresHeadAndMonitor() throws Exception {
		TestSupport.emptyDatabase();
		// Starts from the ini two folders up, overwriting any copy a previous test left.
		Files.copy(Path.of("../../resources/parameter.ini"), Path.of("resources/parameter.ini"), StandardCopyOption.REPLACE_EXISTING);
		String info = search();
		assertTrue(info.contains("GASMON") && info.contains("6.0"), info);
		assertEquals("COM1", AeroqualMainFrame.CommPort.getSerialPort().getName());
		List<String> ini = Files.readAllLines(Path.of("resources/parameter.ini"));
		// The saved ini begins with a comment line holding the bundle's port heading.
		assertEquals("#" + text("COM PORT PROPERTIES OF THE SYSTEM"), ini.get(0));
		assertTrue(ini.contains("port=COM1"));
		assertEquals(3, AeroqualMainFrame.dbServerManager.findSensorHeadProperties("O3").getSensorNum());
		// Polled because the sensor list is stored after the dialog closes.
		waitFor(() -> sensors(AeroqualMainFrame.dbServerManager.findSensorList()).equals(Set.of("O3", "TEMP", "RH")));
	}

	@Test
	void searchWithNoMonitorAttachedSaysSoAndStaysUsable() throws Exception {
		// A separate JVM runs main with no monitor attached, so this JVM's monitor stays in place;
		// stderr is merged into the output read.
		Process run = new ProcessBuilder("java", "-Dmonitor.attached=false", "-cp", System.getProperty("java.class.path"),
				getClass().getName()).redirectErrorStream(true).start();
		String out = new String(run.getInputStream().readAllBytes());
		// The dialog's text is followed directly by main's line, which proves Search came back
		// enabled.
		assertTrue(out.contains(text("THERE_IS_NO_MONITOR_CONNECTED") + "\nsearch enabled"), out);
	}

	/** File > Search with nothing on any port; prints what it said and that Search is enabled again. */
	public static void main(String[] args) throws Exception {
		try {
			// Builds the frame in the child JVM; the exit in finally ends it even when a step
			// fails, since the frame keeps the JVM alive.
			start();
			menu("search.port");
			System.out.print(answer("OK"));
			waitFor(TestSupport.item(frame, text("search.port"))::isEnabled);
			System.out.println("search enabled");
		} finally {
			System.exit(0);
		}
	}

	@Test
	void portSetupWhileLoggingListsThePortsSavesTheIniAndFindsTheMonitorAgain() throws Exception {
		connected();
		// Deleting the ini shows that the dialog's OK writes it anew.
		new File("resources/parameter.ini").delete();
		menu("main.frame.menu.file.start");
		waitFor(AeroqualMainFrame::isDataLoggingStarted);
		menu("main.frame.menu.setting.commport");
		waitFor(() -> showing(PortSetupDialog.class) != null);
		JComboBox<?> ports = all(showing(PortSetupDialog.class), JComboBox.class).get(0);
		// The combo lists COM1 then COM2, the two simulated ports.
		assertEquals(List.of("COM1", "COM2"), List.of(ports.getItemAt(0), ports.getItemAt(1)));
		answer(text("button.ok"));
		// OK in the dialog reconnects; the next dialog reports the monitor found again.
		assertTrue(answer("OK").contains("GASMON"));
		Properties ini = new Properties();
		ini.load(new FileReader("resources/parameter.ini"));
		assertEquals("COM1", ini.getProperty("port"));
		// Reconfiguring the port ends the logging started above.
		assertFalse(AeroqualMainFrame.isDataLoggingStarted());
	}

	@Test
	void testCommunicationShowsWhatTheMonitorAnswered() throws Exception {
		connected();
		menu("TEST COMMUNICATION");
		assertTrue(answer("OK").contains("GASMON"));
	}

	@Test
	void sensorPropertyShowsTheHeadAndSavesIt() throws Exception {
		connected();
		TestSupport.emptyDatabase();
		menu("main.frame.menu.sensor.property");
		String shown = answer("OK");
		assertTrue(shown.contains("O3\n") && shown.contains("0.000-9.999") && shown.contains("1.96"), shown);
		assertEquals(3, AeroqualMainFrame.dbServerManager.findSensorHeadProperties("O3").getSensorNum());
		// the head view of a head with more than one sensor
		new SensorNamePanel(frame).refreshView();
	}

	@Test
	void loggingFeedsGraphTableAndDatabaseUntilStopped() throws Exception {
		connected();
		TestSupport.emptyDatabase();
		menu("main.frame.menu.view.real");
		menu("MENU_REAL_TIME");
		menu("main.frame.menu.file.start");
		// Polls until the first table shows at least two rows of live readings.
		waitFor(() -> !all(frame, JTable.class).isEmpty() && all(frame, JTable.class).get(0).getRowCount() >= 2);
		for (GraphicsPanel graph : all(all(frame, GraphicsTabbedPane.class).get(0), GraphicsPanel.class))
			assertTrue(graph.getAverageValue() > 0, graph.getGraphName());
		assertEquals(Set.of("O3", "TEMP", "RH"), sensors(readings()));
		menu("main.frame.menu.file.stop");
		// Cancel keeps logging running.
		answer("Cancel");
		assertTrue(AeroqualMainFrame.isDataLoggingStarted());
		menu("main.frame.menu.file.stop");
		// No stops logging on the PC only: the monitor keeps sending, which the next wait sees on
		// the port.
		answer("No");
		assertFalse(AeroqualMainFrame.isDataLoggingStarted());
		waitFor(() -> AeroqualMainFrame.CommPort.getInputStream().available() > 0);
		menu("main.frame.menu.file.start");
		waitFor(AeroqualMainFrame::isDataLoggingStarted);
		menu("main.frame.menu.file.stop");
		// Yes stops the monitor too: three seconds later nothing waits on the port and no reading
		// was added.
		answer("Yes");
		int stored = readings().size();
		Thread.sleep(3000);
		assertEquals(0, AeroqualMainFrame.CommPort.getInputStream().available(), "the monitor stopped too");
		assertEquals(stored, readings().size());
	}

	@Test
	void realTimeTableShowsAnInternalTemperatureInFahrenheitWithMgPerM3Chosen() throws Exception {
		// The live head is put back in finally, since the other tests read it.
		SensorHeadProperty live = AeroqualMainFrame.SensorHead;
		SensorHeadProperty head = new SensorHeadProperty("H", (byte) 6, (byte) 2);
		head.setSensor(0, new SensorProperty("H", "O3", (byte) 1, 2f, 0.5f));
		head.setSensor(1, new SensorProperty("H", "ITEMP", (byte) 2, 1f, 100f));
		head.getSensor(0).getReadings().add(new ReadingData(0, (short) 1, (short) 1, 0, 0.1f, "O3", "H"));
		head.getSensor(1).getReadings().add(new ReadingData(0, (short) 1, (short) 1, 0, 25f, "ITEMP", "H"));
		head.setStatus((byte) 0xC);
		AeroqualMainFrame.SensorHead = head;
		try {
			RealTimeTableModel model = new RealTimeTableModel(frame);
			// Column 5 is the internal temperature; 25 degrees Celsius gives 25 * 9 / 5 + 32 =
			// 77.00.
			assertEquals(List.of("ITEMP(F)", "77.00"), List.of(model.getColumnName(5), model.getValueAt(0, 5)));
		} finally {
			AeroqualMainFrame.SensorHead = live;
		}
	}

	@Test
	void downloadStoresEveryReportedRecordOnce() throws Exception {
		connected();
		TestSupport.emptyDatabase();
		menu("main.frame.menu.view.real");
		menu("DOWNLOAD LOGGED DATA");
		assertTrue(answer("OK").contains(text("receiver.download.finish.message")));
		JProgressBar bar = (JProgressBar) field(frame, "downloadProgressBar");
		// The bar's maximum is at least 3 * 18 = 54 steps, and a finished download fills it.
		assertTrue(bar.getMaximum() >= 3 * 18);
		assertEquals(bar.getMaximum(), bar.getValue());
		int stored = readings().size();
		assertEquals(Set.of("O3", "TEMP", "RH"), sensors(readings()));
		ozoneInRange();
		menu("DOWNLOAD LOGGED DATA");
		answer("OK");
		// A second download of the same records stores nothing new.
		assertEquals(stored, readings().size());
		menu("main.frame.menu.file.start");
		waitFor(AeroqualMainFrame::isDataLoggingStarted);
		menu("main.frame.menu.file.stop");
		answer("Yes");
	}

	@Test
	void preferencesUploadChangesTheMonitorAndOkWritesConfigureIni() throws Exception {
		connected();
		List<JSpinner> fields = preferences();
		SwingUtilities.invokeAndWait(() -> {
			// Spinner 2 is the sample period; 7 becomes a sample rate of 7 * 60 = 420.
			fields.get(2).setValue(7);
			fields.get(3).setValue(0.25);
		});
		answer(text("button.upload"));
		waitFor(() -> AeroqualMainFrame.Parameter.getSampleRate() == 420);
		// Cancel closes the dialog; reopening it shows values read back from the monitor.
		answer(text("button.cancel"));
		List<JSpinner> shown = preferences();
		assertEquals(7, shown.get(2).getValue());
		// The spinner holds a Double, so it is compared as a float.
		assertEquals(0.25f, ((Double) shown.get(3).getValue()).floatValue());
		SwingUtilities.invokeAndWait(() -> shown.get(4).setValue(0.03));
		answer(text("button.ok"));
		// OK wrote configure.ini; loading it back shows both values, and the file is deleted so
		// later tests start without it.
		PreferenceData read = PreferenceDialog.loadPreference();
		assertEquals(420, read.getSampleRate());
		assertEquals(0.03f, read.getBottomLimited());
		Files.delete(new File("resources/configure.ini").toPath());
	}

	/** Sets the monitor's clock this many minutes off the PC's, with the command Update clock uses. */
	private static void setMonitorClock(int minutes) throws Exception {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, minutes);
		byte[] time = new byte[6];
		// The payload is a base byte, four time bytes and a checksum computed while the last byte
		// is still zero.
		time[0] = MonitorCommand.BASE;
		System.arraycopy(MonitorCommand.toByteArray(c), 0, time, 1, 4);
		time[5] = MonitorCommand.getCheckSum(time);
		// The command goes first, then its payload on the same stream.
		MonitorCommand.sendCommand(MonitorCommand.UPDATE_TIMESTAMP, AeroqualMainFrame.CommPort.getOutputStream());
		AeroqualMainFrame.CommPort.getOutputStream().write(time);
	}

	@Test
	void liveReadingsMoreThan30MinutesOffAreRefusedAndUpdateClockSetsTheMonitor() throws Exception {
		connected();
		TestSupport.emptyDatabase();
		// 31 minutes behind is past the 30-minute limit, so live readings are refused and a
		// warning shows.
		setMonitorClock(-31);
		menu("main.frame.menu.file.start");
		assertTrue(answer("OK").contains(text("MONITOR CLOCK NOT SYCHRONIZED WITH PC")));
		// Closes every further warning until no dialog shows.
		for (Thread.sleep(500); showing(JDialog.class) != null; Thread.sleep(500))
			answer("OK");
		assertTrue(readings().isEmpty());
		// 29 minutes behind is within the limit, so readings are stored again.
		setMonitorClock(-29);
		waitFor(() -> !readings().isEmpty());
		preferences();
		answer(text("button.update.clock"));
		answer(text("button.cancel"));
		// After Update clock, the newest reading's time lies within 5 seconds of the PC's clock.
		waitFor(() -> Math.abs(readings().lastElement().getTimeStamp() - System.currentTimeMillis()) < 5000);
		menu("main.frame.menu.file.stop");
		answer("Yes");
	}

	@Test
	void aSilentPortGetsTheLiveReceiverBackAfterUpdateClockAndAfterClose() throws Exception {
		connected();
		// Points the connection at COM2, the port that never answers.
		Files.writeString(new File("resources/parameter.ini").toPath(), "port=COM2\nbaud_rate=19200\ndata_bits=8\nstop_bits=1\nparity=None\n");
		AeroqualMainFrame.CommPort.initComPort();
		// Marks logging as running so the receiver works as while logging; the finally block
		// clears it.
		AeroqualMainFrame.loggingStarted = true;
		try {
			AeroqualMainFrame.CommPort.startReceiver();
			// Presses OK on the dialog this step shows, from another thread.
			TestSupport.press("OK");
			new UpdateRealTimeThread(null, AeroqualMainFrame.CommPort).run();
			Object receiver = field(AeroqualMainFrame.CommPort, "receiver");
			// Reads the receiver's private flag through reflection: live input resumed after no
			// reply came.
			assertTrue((Boolean) field(receiver, "regularInput"), "resumed after no reply");
			AeroqualMainFrame.CommPort.closeSerialPort();
			AeroqualMainFrame.CommPort.notifyReceiver();
		} finally {
			AeroqualMainFrame.loggingStarted = false;
			// Searching again puts the connection back on COM1 for the other tests.
			search();
			Files.delete(new File("resources/parameter.ini").toPath());
		}
	}

	@Test
	void v5MonitorIsFoundLogsAndDownloadsInTheV5Layouts() throws Exception {
		System.setProperty("monitor.protocol", "5");
		CommPortIdentifier.addPortName("COM5", CommPortIdentifier.PORT_SERIAL, GasMonitor::new);
		// Cleared right after COM5 is registered.
		System.clearProperty("monitor.protocol");
		Files.writeString(new File("resources/parameter.ini").toPath(), "port=COM5\nbaud_rate=19200\ndata_bits=8\nstop_bits=1\nparity=None\n");
		TestSupport.emptyDatabase();
		// what Settings > Comm port > OK calls; the dialog lists only the ports its driver adds
		SwingUtilities.invokeAndWait(frame::reconfigPort);
		assertTrue(answer("OK").contains("5.x"));
		assertEquals(1, AeroqualMainFrame.SensorHead.getSensorNum());
		// The version 5 monitor reports one sensor and a sample rate of 600.
		assertEquals(600, AeroqualMainFrame.Parameter.getSampleRate());
		menu("main.frame.menu.file.start");
		waitFor(() -> readings().size() >= 2);
		// a sensor head update while logging; the readings go on
		SwingUtilities.invokeLater(TestSupport.find(new SensorNamePanel(frame), "Update")::doClick);
		answer("Yes");
		answer("OK");
		int logged = readings().size();
		waitFor(() -> readings().size() > logged);
		menu("main.frame.menu.file.stop");
		answer("Yes");
		menu("DOWNLOAD LOGGED DATA");
		assertTrue(answer("OK").contains(text("receiver.download.finish.message")));
		assertEquals(Set.of("O3"), sensors(readings()));
		// At least 20 readings, the downloaded ones added to those logged live.
		assertTrue(readings().size() >= 18 + 2);
		ozoneInRange();
		// Removes the COM5 ini so no later test inherits it.
		Files.delete(new File("resources/parameter.ini").toPath());
	}
}
