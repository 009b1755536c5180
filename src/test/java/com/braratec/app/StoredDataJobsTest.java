/*
 * Drives the stored-data windows end to end on one shared main frame that is built and shown once.
 * Before each test the in-memory database is emptied and refilled with a head carrying an O3 and a
 * TEMP sensor and with monitors 1 and 2. Readings are then stored through the database server
 * object, and windows are opened by clicking their menu items. After every click, settle waits for
 * the query threads the windows start, so tables and graphs are complete before they are read.
 * File choosers and confirmation dialogs are answered by polling threads that are started before
 * the click that shows them. Results are checked from painted pixels, table cells, written files
 * and private fields read by reflection.
 */
package com.braratec.app;

import static com.braratec.app.TestSupport.all;
import static com.braratec.app.TestSupport.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.braratec.app.util.ExcelFileFilter;
import com.braratec.app.util.GraphConfigurePanel;
import com.braratec.app.util.GraphicsPanel;
import com.braratec.app.util.JPEGFileFilter;
import com.braratec.app.util.PreferenceData;
import com.braratec.app.util.SelectDailyDataThread;
import com.braratec.app.util.SelectDataThread;
import com.braratec.app.util.TextFileFilter;
import com.braratec.util.EventData;
import com.braratec.util.MonitorInfoData;
import com.braratec.util.ReadingData;
import com.braratec.util.SearchCategoryData;
import com.braratec.util.SensorHeadProperty;
import com.braratec.util.SensorProperty;

import java.awt.Color;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

import net.sourceforge.jdatepicker.impl.JDatePickerImpl;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The stored-data jobs (history graph, graph style, daily view, export) through the main frame's
 * menus and the frames' buttons, on readings stored through the program's own database methods.
 */
class StoredDataJobsTest {

	/**
	 * One hour in milliseconds, used to place readings relative to the current time.
	 */
	private static final long HOUR = 3600000L;
	/**
	 * Every window opened from this frame's menus lands in its content pane, which is where open
	 * looks for it.
	 */
	private static AeroqualMainFrame frame;
	/**
	 * Menu items and buttons are found by their text from this bundle, so a key missing here fails
	 * the lookup.
	 */
	private static ResourceBundle text;

	@BeforeAll
	static void start() throws Exception {
		// Loads the bundle if it is not loaded yet and sets a fresh server object before the frame
		// is built.
		TestSupport.emptyDatabase();
		text = SplashWindow.resources;
		// The program reads resources/configure.ini from the working directory. The shipped file
		// is copied over any earlier copy, because graphStyle saves line-and-point into it and its
		// shipped assertion would then fail on the next run.
		new File("resources").mkdirs();
		Files.copy(Path.of("../../resources/configure.ini"), Path.of("resources/configure.ini"), StandardCopyOption.REPLACE_EXISTING);
		// invokeAndWait ensures frame is assigned and showing before any test reads it.
		SwingUtilities.invokeAndWait(() -> {
			frame = new AeroqualMainFrame();
			frame.setVisible(true);
		});
	}

	/** A monitor search stored the head and monitors 1 and 2 (location = monitor id). */
	@BeforeEach
	void searchedMonitors() throws Exception {
		// The drop removes the head and monitors as well, so they are stored again for every test.
		TestSupport.emptyDatabase();
		SensorHeadProperty head = new SensorHeadProperty("H", (byte) 6, (byte) 2);
		// The 2f given to O3 is the factor the event view test expects, turning a 0.1 reading into
		// 0.200 in mg/m3.
		head.setSensor(0, new SensorProperty("H", "O3", (byte) 1, 2f, 0.5f));
		head.setSensor(1, new SensorProperty("H", "TEMP", (byte) 2, 1f, 100f));
		// Set on the static field as well as in the database, so code reading the running head
		// sees the same two sensors.
		AeroqualMainFrame.SensorHead = head;
		AeroqualMainFrame.dbServerManager.saveSensorHeadProperties(head);
		// Monitor id and location id are both id, which lets read pass one number for both.
		for (short id = 1; id <= 2; id++)
			AeroqualMainFrame.dbServerManager.createMonitorData(new MonitorInfoData(id, id, (short) 6, "M", 3), head);
	}

	@Test
	void historyGraphDrawsTheChosenSensorSavesAJpegAndOpensAgainAfterClose() throws Exception {
		// Twelve O3 readings five minutes apart, from two hours ago plus 5 min up to one hour ago,
		// with values 0.02 to 0.24.
		long now = System.currentTimeMillis();
		for (int i = 1; i <= 12; i++)
			read(1, "O3", now - 2 * HOUR + i * 300000L, 0.02f * i);
		HistoryGraphViewFrame history = open("main.frame.menu.view.log.graph", HistoryGraphViewFrame.class);
		GraphicsPanel graph = all(history, GraphicsPanel.class).get(0);
		// Before any query, no pixel is painted in the line colour.
		assertEquals(0, linePixels(graph));
		// the query thread built with a location only, then with a sensor name
		new SelectDataThread(history, now - 3 * HOUR, now, (short) 1).run();
		assertEquals("O3", graph.getGraphName());
		new SelectDataThread(history, now - 3 * HOUR, now, "TEMP").run();
		assertEquals("TEMP", graph.getGraphName());

		// The third combo box takes the sensor names, so APPLY queries O3 only.
		select(all(history, JComboBox.class).get(2), "O3");
		click(history, "APPLY");
		assertEquals("O3", graph.getGraphName());
		// More than 50 pixels in the line colour means a curve was drawn through the twelve
		// readings, not just a dot.
		assertTrue(linePixels(graph) > 50, "the curve is drawn");
		// Only the configuration changes here; pixels repaints the panel, so no APPLY is needed.
		graph.getConfigure().setShowAverage(true);
		assertTrue(pixels(graph, graph.getConfigure().getAverageLineColor()) > 50, "the average line is drawn");

		File dir = Files.createTempDirectory("jpeg").toFile();
		// The file is given without an extension and graph.jpg is read back, so the save relies on
		// the JPEG filter adding the extension.
		choose(new File(dir, "graph"), JPEGFileFilter.class);
		// A right-button press with popupTrigger set opens the graph's popup menu, and its save
		// item then opens the chooser answered above.
		SwingUtilities.invokeAndWait(() -> graph.dispatchEvent(new MouseEvent(graph, MouseEvent.MOUSE_PRESSED, 0,
				InputEvent.BUTTON3_DOWN_MASK, 60, 60, 1, true, MouseEvent.BUTTON3)));
		SwingUtilities.invokeAndWait(showing(text.getString("graph.popup.menuitem.saveas"))::doClick);
		BufferedImage jpeg = ImageIO.read(new File(dir, "graph.jpg"));
		// Matching the panel's width shows the image is the panel as painted.
		assertEquals(graph.getWidth(), jpeg.getWidth());

		// a minute of readings every 5 s, from 40 s past a step of 2^17 ms
		long t0 = (now - 3 * HOUR) / 131072 * 131072 + 40000;
		for (int i = 0; i <= 12; i++)
			read(1, "O3", t0 + i * 5000L, 0.01f * i);
		// Setting the day pickers and the two time spinners to t0 and t0 + 60 s makes APPLY plot
		// exactly that one minute.
		pickDay(history, t0);
		List<JSpinner> times = all(history, JSpinner.class);
		SwingUtilities.invokeAndWait(() -> {
			times.get(0).setValue(new Date(t0));
			times.get(1).setValue(new Date(t0 + 60000));
		});
		click(history, "APPLY");
		// X_LEFT and X_RIGHT are the pixel edges of the plot area, so the drag is placed as
		// fractions of its width.
		int left = (Integer) field(graph, "X_LEFT"), width = (Integer) field(graph, "X_RIGHT") - left;
		// a drag from 12.5 s to 47.5 s
		int[] drag = {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_DRAGGED, MouseEvent.MOUSE_RELEASED};
		for (int i = 0; i < 3; i++) {
			// The press is at 125/600 of the width and the drag and release at 475/600, which is
			// 12.5 s and 47.5 s on the 60 s axis. The y values run from 0 to the full height, so
			// every value in that stretch is caught.
			MouseEvent e = new MouseEvent(graph, drag[i], 0, InputEvent.BUTTON1_DOWN_MASK,
					left + width * (i == 0 ? 125 : 475) / 600, i == 0 ? 0 : graph.getHeight(), 1, false, MouseEvent.BUTTON1);
			SwingUtilities.invokeAndWait(() -> graph.dispatchEvent(e));
		}
		// Readings at 15 s to 45 s fall inside the drag, i = 3 to 9, giving 0.03 to 0.09 and an
		// average of 0.06, printed with three decimals.
		assertEquals(List.of("Min: 0.030", "Max: 0.090", "Average: 0.060"),
				List.of(field(graph, "minTemp"), field(graph, "maxTemp"), field(graph, "averTemp")));

		click(history, "button.close");
		// Closing disposes the internal frame, and the menu then builds a new one rather than
		// showing the closed one again.
		assertTrue(history.isClosed());
		HistoryGraphViewFrame again = open("main.frame.menu.view.log.graph", HistoryGraphViewFrame.class);
		assertNotSame(history, again);
		click(again, "button.close");
	}

	@Test
	void graphStyleOkSavesTheStyleAndRepaintsTheOpenGraph() throws Exception {
		HistoryGraphViewFrame history = open("main.frame.menu.view.log.graph", HistoryGraphViewFrame.class);
		GraphicsPanel graph = all(history, GraphicsPanel.class).get(0);
		// A new graph starts as lines only, matching the shipped ini that the next line reads.
		assertFalse(graph.getConfigure().isLineAndPointGraph());
		PreferenceData shipped = PreferenceDialog.loadPreference();
		assertTrue(shipped.isLineGraph() && !shipped.isLineAndPointGraph());
		PreferenceData minutes = shipped.myClone();
		minutes.setTimeUnit(60000);
		new GraphConfigurePanel().setConfiguration(minutes);

		// Started before the menu click, which only returns once the style dialog is closed. The
		// thread then ticks line-and-points and presses OK in that dialog.
		TestSupport.press(text.getString("graph.drawing.linespoints.label"), text.getString("button.ok"));
		SwingUtilities.invokeAndWait(TestSupport.item(frame, text.getString("main.frame.menu.setting.graph.style"))::doClick);

		Properties ini = new Properties();
		// The saved file is read back directly to check the key under which the style is stored.
		try (FileInputStream in = new FileInputStream("resources/configure.ini")) {
			ini.load(in);
		}
		assertEquals("true", ini.getProperty("graph-in-line-point"));
		// The graph that was already open picks up the new style without being reopened.
		assertTrue(graph.getConfigure().isLineAndPointGraph());
		assertTrue(PreferenceDialog.loadPreference().isLineAndPointGraph(), "what the next start reads");
		click(history, "button.close");
	}

	@Test
	void graphShowsItempInFahrenheitAndTheMinAndMaxOfTheReadingsAfterAClear() throws Exception {
		// With this status on the static head, the ITEMP graph is labelled in F, as the assertion
		// below shows.
		AeroqualMainFrame.SensorHead.setStatus((byte) 0x8);
		GraphicsPanel graph = new GraphicsPanel(frame, 10000, 0, 1000, 100f, 0f, 10f, 50f, 100f);
		graph.setDefaultConfig(AeroqualMainFrame.Parameter.myClone());
		graph.setSensorProperty(new SensorProperty("H", "ITEMP", (byte) 2, 1f, 100f));
		graph.refreshYLabelName();
		// Clearing first resets min and max, so they come only from the two points: 20 C is 68 F
		// and 30 C is 86 F.
		graph.clearGraphData();
		graph.addNewPoint(1000, 20f);
		graph.addNewPoint(2000, 30f);
		assertEquals(List.of("F", "Min: 68.00", "Max: 86.00"), List.of(graph.getYLabelName(), field(graph, "minTemp"), field(graph, "maxTemp")));
	}

	@Test
	void dailyViewSummarisesEachSensorAndDayFiltersAndExports() throws Exception {
		// Midnight two days ago and midnight yesterday in local time.
		long day1 = midnight(-2), day2 = midnight(-1);
		read(1, "O3", day1 + HOUR, 0.2f);
		// a summary an earlier daily view left behind, before more readings of that day came in
		AeroqualMainFrame.dbServerManager.createDailyAnalysis();
		// At this point the stored summary for day1 holds only 0.2. The expected min 0.200, max
		// 0.400 and average 0.300 prove the view counts this later reading too.
		read(1, "O3", day1 + 2 * HOUR, 0.4f);
		read(1, "O3", day2, 0.1f);
		read(1, "TEMP", day2 + HOUR, -4f);
		read(1, "TEMP", day2 + 2 * HOUR, -2f);
		DailyViewFrame daily = open("main.frame.menu.view.daily", DailyViewFrame.class);
		JTable table = all(daily, JTable.class).get(0);

		click(daily, "APPLY");
		SimpleDateFormat date = new SimpleDateFormat("EEE, dd MMM yyyy");
		// Every row starts with the formatted date, monitor 1 and location 1.
		String d1 = date.format(day1) + "\t1\t1\t", d2 = date.format(day2) + "\t1\t1\t";
		// rows drops the index column and sorts, so table order does not matter. TEMP shows two
		// decimals, where -4 and -2 average -3.00, while O3 shows three.
		assertEquals(List.of(d1 + "O3 (ppm)\t0.200\t0.400\t0.300", d2 + "O3 (ppm)\t0.100\t0.100\t0.100",
				d2 + "TEMP (C)\t-4.00\t-2.00\t-3.00"), rows(table));

		pickDay(daily, day2);
		select(all(daily, JComboBox.class).get(2), "TEMP");
		click(daily, "APPLY");
		// Narrowing to day2 and TEMP leaves a single row.
		assertEquals(List.of(d2 + "TEMP (C)\t-4.00\t-2.00\t-3.00"), rows(table));

		File dir = Files.createTempDirectory("daily").toFile();
		choose(new File(dir, "days"), TextFileFilter.class);
		// the user drags the No. column to the right of the date
		SwingUtilities.invokeAndWait(() -> table.moveColumn(0, 1));
		click(daily, "button.export");
		List<String> lines = Files.readAllLines(new File(dir, "days.txt").toPath());
		// A header line plus the single filtered row.
		assertEquals(2, lines.size());
		// The export follows the moved columns, so the row number 1 comes right after the date,
		// and every line ends with a tab.
		assertEquals(d2 + "1\tTEMP (C)\t-4.00\t-2.00\t-3.00\t", lines.get(1));
		exportIntoMissingFolder(daily, dir, "again.txt", TextFileFilter.class);
		click(daily, "button.close");
	}

	@Test
	void exportListsTheRangeWritesItAndDeletesOnlyOnYes() throws Exception {
		long now = System.currentTimeMillis();
		for (int i = 1; i <= 3; i++) {
			// Three hourly readings on each monitor, with monitor 2 a minute earlier and doubled:
			// 0.2, 0.4, 0.6.
			read(1, "O3", now - i * HOUR, 0.1f * i);
			read(2, "O3", now - i * HOUR - 60000, 0.2f * i);
		}
		// Ten days old, this reading falls outside the default range, which is why 6 rows appear,
		// not 7.
		read(1, "O3", now - 10 * 24 * HOUR, 0.9f);
		ExportFileFrame export = open("main.frame.menu.file.export", ExportFileFrame.class);
		JTable table = all(export, JTable.class).get(0);

		click(export, "APPLY");
		assertEquals(6, table.getRowCount(), "both monitors under All, within the range");
		// The first box takes monitor ids, and choosing 2 leaves its three readings.
		select(all(export, JComboBox.class).get(0), "2");
		click(export, "APPLY");
		assertEquals(3, table.getRowCount());

		File dir = Files.createTempDirectory("export").toFile();
		choose(new File(dir, "log"), ExcelFileFilter.class);
		// the user drags the O3 column to the left
		SwingUtilities.invokeAndWait(() -> table.moveColumn(4, 0));
		click(export, "button.export");
		List<String> lines = Files.readAllLines(new File(dir, "log.xls").toPath());
		// A header plus monitor 2's three rows.
		assertEquals(4, lines.size());
		assertTrue(lines.get(0).startsWith(table.getColumnName(0) + "\t" + table.getColumnName(1) + "\t"));
		// The row starting with 0.600 is monitor 2's reading 0.2 × 3, now first because O3 was
		// moved, and it ends with monitor 2 and location 2.
		assertTrue(lines.get(1).startsWith("0.600\t1\t") && lines.get(1).endsWith("\t2\t2\t"), lines.get(1));
		exportIntoMissingFolder(export, dir, "again.xls", ExcelFileFilter.class);

		TestSupport.press(UIManager.getString("OptionPane.noButtonText"));
		click(export, "button.delete");
		// Answering No deletes nothing: all 7 stored readings remain, the old one included.
		assertEquals(7, AeroqualMainFrame.dbServerManager.findDataByDate(1, now).size());
		TestSupport.press(UIManager.getString("OptionPane.yesButtonText"));
		click(export, "button.delete");
		// Yes deletes only the three rows shown for monitor 2, leaving 7 − 3 = 4, and the next
		// line checks they are all monitor 1 O3 readings.
		assertEquals(4, AeroqualMainFrame.dbServerManager.findDataByDate(1, now).size());
		assertEquals(4, AeroqualMainFrame.dbServerManager.findDataByDateMotIDLocIDSensorName(1, now, (short) 1, (short) 1, "O3").size());
		// The table is emptied along with the deleted rows.
		assertEquals(0, table.getRowCount());
		click(export, "button.close");
	}

	/** The event view is opened by no menu: built here as its constructor is written. */
	@Test
	void eventViewListsSensorsAndEventsPrintsAndExportsInMgPerM3() throws Exception {
		AeroqualMainFrame.dbServerManager.createEventData(new EventData(0, System.currentTimeMillis(), 0.1f, 0.5f, 0.05f, "A", "B", "O3"));
		EventViewFrame[] views = new EventViewFrame[2];
		// Both views are built on the event thread, one in ppm and one in mg/m3, over the same
		// single event.
		SwingUtilities.invokeAndWait(() -> {
			views[0] = new EventViewFrame(frame, "ppm");
			views[1] = new EventViewFrame(frame, "mg/m3");
		});
		EventViewFrame events = views[1];
		// The sensor box lists the stored head's two sensors.
		assertEquals(List.of("O3", "TEMP"), items(all(events, JComboBox.class).get(0)));
		assertEquals(1, all(events, JTable.class).get(0).getRowCount());
		// The same reading printed in both units paints different pixels, because O3's factor 2
		// applies in mg/m3.
		assertFalse(Arrays.equals(printedReading(views[0]), printedReading(events)), "O3 times its factor 2 in mg/m3");

		File dir = Files.createTempDirectory("events").toFile();
		choose(new File(dir, "events"), ExcelFileFilter.class);
		click(events, "button.export");
		// The event's 0.1 is written as 0.200 in mg/m3.
		assertTrue(Files.readAllLines(new File(dir, "events.xls").toPath()).get(1).contains("\t0.200\t"));
		exportIntoMissingFolder(events, dir, "again.xls", ExcelFileFilter.class);
	}

	/** The pixels of the first printed row's reading cell. */
	private static int[] printedReading(EventViewFrame view) throws Exception {
		PageFormat page = new PageFormat();
		// A page-sized image in the default format, so print has the whole page to paint.
		BufferedImage image = new BufferedImage((int) page.getWidth(), (int) page.getHeight(), BufferedImage.TYPE_INT_ARGB);
		view.print(image.createGraphics(), page, 0);
		// The strip starts w pixels into the imageable area and 76 pixels below its top, w wide
		// and 14 high. Both views are read at the same place and only compared with each other.
		int w = (int) page.getImageableWidth() / 6 - 10;
		return image.getRGB((int) page.getImageableX() + w, (int) page.getImageableY() + 76, w, 14, null, 0, w);
	}

	/** Exports into a folder that is not there: a warning, and no file in the folder the chooser was in. */
	private static void exportIntoMissingFolder(Container frame, File dir, String name, Class<? extends FileFilter> filter) throws Exception {
		// The chooser is pointed at a file inside a subfolder that does not exist.
		choose(new File(dir, "gone/" + name), filter);
		// Started before the click, which blocks until the warning is answered.
		Thread warned = TestSupport.press(UIManager.getString("OptionPane.okButtonText"));
		click(frame, "button.export");
		// If the thread is still alive after 5 s, no warning dialog showed up for it to answer.
		warned.join(5000);
		boolean unanswered = warned.isAlive();
		// Interrupting ends its polling, so it cannot press OK in some later dialog.
		warned.interrupt();
		assertFalse(unanswered || new File(dir, name).exists(), "a warning, and no " + name + " beside the last export");
	}

	@Test
	void rangePanelBoxesNarrowByMonitorAndLocationWithAllAtIndexZero() throws Exception {
		SensorHeadProperty o3 = new SensorHeadProperty("H", (byte) 6, (byte) 1);
		o3.setSensor(0, new SensorProperty("H", "O3", (byte) 1, 2f, 0.5f));
		// A third monitor, 3 at location 4, whose head has only O3.
		AeroqualMainFrame.dbServerManager.createMonitorData(new MonitorInfoData((short) 3, (short) 4, (short) 6, "M", 3), o3);
		read(1, "TEMP", 1000, 20f);
		AeroqualMainFrame.dbServerManager.createOzoneData(new ReadingData(0, (short) 3, (short) 4, 1000, 0.1f, "O3", "H"));
		ViewRangePanel panel = new ViewRangePanel(null, true);
		JComboBox monitor = panel.monitorIDBox, location = panel.locationIDBox, sensor = panel.sensorBox;
		// Monitor 2 has no readings and is not listed, so the box offers only monitors with stored
		// readings, after All at index 0.
		assertEquals(List.of("All", "1", "3"), items(monitor));
		assertEquals(List.of("All", "O3", "TEMP"), items(sensor));
		// With nothing chosen, All maps to monitor 0, location 0 and sensor All.
		assertCategory(0, 0, "All", panel.getSearchCategoryData());

		select(monitor, "3");
		// Choosing monitor 3 narrows the location box to 4 and the sensor box to O3.
		assertEquals(List.of("All", "4"), items(location));
		assertEquals(List.of("All", "O3"), items(sensor));
		select(location, "4");
		select(sensor, "O3");
		assertCategory(3, 4, "O3", panel.getSearchCategoryData());

		select(monitor, "All");
		select(location, "4");
		assertEquals(List.of("All", "O3"), items(sensor));
		// With monitor All, location 4 still narrows the sensors, and the monitor id stays 0.
		assertCategory(0, 4, "All", panel.getSearchCategoryData());

		Calendar from = Calendar.getInstance(), to = Calendar.getInstance();
		from.set(2020, 0, 1, 10, 30);
		to.set(2020, 0, 2, 11, 45);
		// Both calendars keep the current seconds and milliseconds from getInstance, and the exact
		// millisecond values must come back.
		panel.setDateRange(from, to);
		SearchCategoryData range = panel.getSearchCategoryData();
		assertEquals(List.of(from.getTimeInMillis(), to.getTimeInMillis()), List.of(range.getFromTime(), range.getToTime()));
		// The older range panel maps a sensor chosen with no monitor or location to 0, 0 and the
		// sensor name.
		ExportRangePanel_2 older = new ExportRangePanel_2(null, true);
		select(older.sensorBox, "O3");
		assertCategory(0, 0, "O3", older.getSearchCategoryData());
	}

	private static void assertCategory(int mid, int lid, String sensor, SearchCategoryData s) {
		// The ids are widened from short to int so they compare equal with the int arguments in
		// List.of.
		assertEquals(List.of(mid, lid, sensor), List.of((int) s.getMonitorId(), (int) s.getLocationId(), s.getSensorName()));
	}

	private static void read(int id, String sensor, long time, float conc) throws Exception {
		// The id is passed as both monitor id and location id, matching the monitors stored in
		// searchedMonitors.
		AeroqualMainFrame.dbServerManager.createOzoneData(new ReadingData(0, (short) id, (short) id, time, conc, sensor, "H"));
	}

	private static long midnight(int days) {
		Calendar c = Calendar.getInstance();
		// A lenient Calendar rolls an out-of-range day into the month before: on the 1st of a
		// month, days = -2 gives the second-to-last day of the previous month.
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH) + days, 0, 0, 0);
		// set with six fields leaves the milliseconds unchanged, so they are cleared separately.
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** Sets every date picker in the frame to the day of t. */
	private static void pickDay(Container frame, long t) throws Exception {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(t);
		for (JDatePickerImpl day : all(frame, JDatePickerImpl.class))
			SwingUtilities.invokeAndWait(() -> day.getModel().setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)));
	}

	/** Clicks the menu item and returns the internal frame of this type it shows. */
	private static <T extends JInternalFrame> T open(String key, Class<T> type) throws Exception {
		SwingUtilities.invokeAndWait(TestSupport.item(frame, text.getString(key))::doClick);
		// Waits for the query thread the window starts when it opens.
		settle();
		// The first frame of this type is taken; the previous test closed its own, so no stale one
		// should remain.
		return all(frame.getContentPane(), type).get(0);
	}

	private static void click(Container c, String key) throws Exception {
		// If no button has this text, find returns null and binding the method reference throws a
		// NullPointerException here.
		SwingUtilities.invokeAndWait(TestSupport.find(c, text.getString(key))::doClick);
		settle();
	}

	/** Waits for the program's query threads to end and the event queue to run. */
	private static void settle() throws Exception {
		// Joins every live query thread of the three types, waiting up to 20 s for each.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof SelectDataThread || t instanceof SelectDailyDataThread || t instanceof DailyViewCreator)
				t.join(20000);
		// An empty task run last lets any results those threads posted to the event queue be
		// applied first.
		SwingUtilities.invokeAndWait(() -> {});
	}

	private static void select(JComboBox box, String item) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Selects every matching item, so the last match wins; if nothing matches, the
			// selection stays as it was.
			for (int i = 0; i < box.getItemCount(); i++)
				if (String.valueOf(box.getItemAt(i)).equals(item))
					box.setSelectedIndex(i);
		});
	}

	private static List<String> items(JComboBox box) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < box.getItemCount(); i++)
			items.add(String.valueOf(box.getItemAt(i)));
		return items;
	}

	/** The table's rows without the index column, cells joined by tabs, sorted. */
	private static List<String> rows(JTable table) {
		List<String> rows = new ArrayList<String>();
		for (int r = 0; r < table.getRowCount(); r++) {
			List<String> cells = new ArrayList<String>();
			for (int c = 1; c < table.getColumnCount(); c++)
				cells.add(String.valueOf(table.getValueAt(r, c)));
			rows.add(String.join("\t", cells));
		}
		Collections.sort(rows);
		return rows;
	}

	private static int linePixels(GraphicsPanel graph) throws Exception {
		return pixels(graph, graph.getConfigure().getLineColor());
	}

	private static int pixels(GraphicsPanel graph, Color color) throws Exception {
		// The panel is painted into an image of its own size on the event thread.
		BufferedImage image = new BufferedImage(graph.getWidth(), graph.getHeight(), BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> graph.paint(image.createGraphics()));
		int line = color.getRGB(), count = 0;
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
				if (image.getRGB(x, y) == line)
					count++;
		return count;
	}

	/** The showing button with this text in any window. */
	private static AbstractButton showing(String label) {
		// Searches every window, because the popup menu may not be inside the frame's own window;
		// returns null if no showing button matches.
		for (Window w : Window.getWindows())
			for (AbstractButton b : all(w, AbstractButton.class))
				if (b.isShowing() && label.equals(b.getText()))
					return b;
		return null;
	}

	/** Answers the next file chooser with this file under the filter of this class. */
	private static void choose(File file, Class<? extends FileFilter> filter) {
		TestSupport.waitForDialog(dialog -> {
			List<JFileChooser> choosers = all(dialog, JFileChooser.class);
			// A dialog without a chooser is passed over, and polling continues.
			if (choosers.isEmpty())
				return false;
			JFileChooser chooser = choosers.get(0);
			// The chooser is driven on the event thread, because this runs on the polling thread.
			SwingUtilities.invokeLater(() -> {
				for (FileFilter f : chooser.getChoosableFileFilters())
					if (filter.isInstance(f))
						chooser.setFileFilter(f);
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			});
			return true;
		});
	}
}
