package com.braratec.app;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.braratec.app.util.FileZipTools;
import com.braratec.util.ReadingData;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AeroqualMainFrameTest {

	private static AeroqualMainFrame frame;
	private static ResourceBundle text;

	@BeforeAll
	static void start() throws Exception {
		TestSupport.emptyDatabase();
		text = SplashWindow.resources;
		SwingUtilities.invokeAndWait(() -> frame = new AeroqualMainFrame());
	}

	@Test
	void startShowsTheMenusWithOnlySearchEnabled() throws Exception {
		JMenuBar bar = frame.getJMenuBar();
		String[] menus = new String[bar.getMenuCount()];
		for (int i = 0; i < menus.length; i++)
			menus[i] = bar.getMenu(i).getText();
		assertArrayEquals(new String[] {text.getString("main.frame.menu.file"), text.getString("main.frame.menu.setting"),
				text.getString("main.frame.menu.view"), "Window", text.getString("main.frame.menu.help")}, menus);
		assertTrue(TestSupport.item(frame, text.getString("search.port")).isEnabled());
		for (String key : new String[] {"TEST COMMUNICATION", "main.frame.menu.file.start", "DOWNLOAD LOGGED DATA",
				"main.frame.menu.setting.configure"})
			assertFalse(TestSupport.item(frame, text.getString(key)).isEnabled(), key);
		// the tables exist: the range panels' first query answers
		assertTrue(AeroqualMainFrame.dbServerManager.findMonitorIDList().isEmpty());
	}

	@Test
	void aboutShowsItsDialogUntilClose() throws Exception {
		Thread closer = TestSupport.press(text.getString("button.close"));
		SwingUtilities.invokeAndWait(TestSupport.item(frame, text.getString("main.frame.menu.help.about"))::doClick);
		assertFalse(closer.isAlive(), "the About dialog was shown and closed");
	}

	@Test
	void exitShutsTheDatabaseDownAndEnds() throws Exception {
		// "laf": a system look and feel that is not there, so the frame cannot be built
		for (String step : new String[] {"exit", "laf"}) {
			File dir = Files.createTempDirectory(step).toFile();
			child(dir, step);
			assertFalse(new File(dir, "db/LocalServerDB.lck").exists(), step);
			assertTrue(Files.readString(new File(dir, "db/LocalServerDB.properties").toPath()).contains("modified=no"), step);
		}
	}

	/** Runs main with this step in a child JVM in dir; it must end with 0. */
	private void child(File dir, String step) throws Exception {
		Process run = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), getClass().getName(), step)
				.directory(dir).inheritIO().start();
		assertTrue(run.waitFor(120, TimeUnit.SECONDS));
		assertEquals(0, run.exitValue(), step);
	}

	/**
	 * The program as a user starts it, then File > Exit; "backup" first stores, backs up, stores
	 * and restores; "read" first writes the stored readings' times to readings; "bad" restores a
	 * text file and writes the number of dialogs seen, then does what "read" does; "laf" starts it
	 * with a missing look and feel; "gone" backs up into a missing folder.
	 */
	public static void main(String[] args) throws Exception {
		String step = args[0];
		Set<JDialog> seen = new HashSet<JDialog>();
		TestSupport.waitForDialog(d -> {
			if (seen.add(d))
				SwingUtilities.invokeLater(() -> {
					if (d.getContentPane().getComponent(0) instanceof JFileChooser chooser) {
						chooser.setCurrentDirectory(new File("").getAbsoluteFile());
						chooser.setSelectedFile(new File(step.equals("gone") ? "gone/backup" : "backup.zip").getAbsoluteFile());
						chooser.approveSelection();
					} else
						TestSupport.find(d, "OK").doClick();
				});
			return false;
		});
		if (step.equals("laf"))
			System.setProperty("swing.systemlaf", "no.such.LookAndFeel");
		AeroqualMainFrame.main(new String[0]);
		AeroqualMainFrame frame = null;
		for (java.awt.Frame f : java.awt.Frame.getFrames())
			if (f instanceof AeroqualMainFrame)
				frame = (AeroqualMainFrame) f;
		text = SplashWindow.resources;
		String[] jobs = {"main.frame.menu.tools.zip", "main.frame.menu.tools.unzip"};
		if (step.equals("gone"))
			SwingUtilities.invokeAndWait(TestSupport.item(frame, text.getString(jobs[0]))::doClick);
		for (int i = 0; i < jobs.length && step.equals("backup"); i++) {
			AeroqualMainFrame.dbServerManager.createOzoneData(new ReadingData(0, (short) 1, (short) 1, i + 1, 0.5f, "O3", "H"));
			Thread.sleep(1000); // a user's pause: the database writes its log within half a second
			SwingUtilities.invokeAndWait(TestSupport.item(frame, text.getString(jobs[i]))::doClick);
		}
		if (step.equals("bad")) { // a text file named .zip
			Files.writeString(Path.of("backup.zip"), "text");
			SwingUtilities.invokeAndWait(TestSupport.item(frame, text.getString(jobs[1]))::doClick);
			Files.writeString(Path.of("dialogs"), String.valueOf(seen.size()));
		}
		if (step.equals("read") || step.equals("bad"))
			Files.writeString(Path.of("readings"), String.valueOf(AeroqualMainFrame.dbServerManager.findDataByDate(0, 9)
					.stream().map(r -> ((ReadingData) r).getTimeStamp()).toList()));
		SwingUtilities.invokeLater(TestSupport.item(frame, text.getString("main.frame.menu.file.exit"))::doClick);
	}

	@Test
	void backupThenRestoreBringsTheDatabaseFilesBack() throws Exception {
		File dir = Files.createTempDirectory("backup").toFile();
		child(dir, "gone");
		assertFalse(new File(dir, "backup.zip").exists(), "a backup into a missing folder writes nothing");
		child(dir, "backup");
		child(dir, "read");
		try (ZipFile zip = new ZipFile(new File(dir, "backup.zip"))) {
			for (String file : new String[] {"script", "properties"})
				assertNotNull(zip.getEntry("./db/LocalServerDB." + file), file);
		}
		// the reading stored before the backup (time 1), not the one stored after it (time 2)
		assertEquals("[1]", Files.readString(new File(dir, "readings").toPath()));
	}

	@Test
	void restoreOfABadZipFailsAndTheProgramGoesOn() throws Exception {
		File dir = Files.createTempDirectory("bad").toFile();
		child(dir, "bad");
		// the warning, the file chooser and the error message; the database as it was
		assertEquals("3", Files.readString(new File(dir, "dialogs").toPath()));
		assertEquals("[]", Files.readString(new File(dir, "readings").toPath()));
	}

	@Test
	void unzipWritesEachEntryUnchangedUnderThePath() throws Exception {
		File dir = Files.createTempDirectory("unzip").toFile();
		File zip = new File(dir, "a.zip");
		byte[] bytes = {0, 13, 10, 13, (byte) 0xff, 10};
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("tmp/"));
			out.putNextEntry(new ZipEntry("db/x.data"));
			out.write(bytes);
		}
		FileZipTools.upzip(zip, dir + "/up/");
		FileZipTools.unzip(zip.getPath(), dir + "/un/");
		for (String to : new String[] {"up", "un"})
			assertArrayEquals(bytes, Files.readAllBytes(new File(dir, to + "/db/x.data").toPath()), to);
	}
}
