package com.braratec.app;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.braratec.app.util.FileZipTools;

import java.io.File;
import java.nio.file.Files;
import java.util.ResourceBundle;
import java.util.concurrent.TimeUnit;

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
		File dir = Files.createTempDirectory("exit").toFile();
		Process run = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), getClass().getName())
				.directory(dir).inheritIO().start();
		assertTrue(run.waitFor(120, TimeUnit.SECONDS));
		assertEquals(0, run.exitValue());
		assertFalse(new File(dir, "db/LocalServerDB.lck").exists());
		assertTrue(Files.readString(new File(dir, "db/LocalServerDB.properties").toPath()).contains("modified=no"));
	}

	/** The program as a user starts it, then File > Exit. */
	public static void main(String[] args) throws Exception {
		AeroqualMainFrame.main(args);
		for (java.awt.Frame f : java.awt.Frame.getFrames())
			if (f instanceof AeroqualMainFrame)
				SwingUtilities.invokeLater(TestSupport.item((AeroqualMainFrame) f,
						SplashWindow.resources.getString("main.frame.menu.file.exit"))::doClick);
	}

	@Test
	void backupThenRestoreBringsTheDatabaseFilesBack() throws Exception {
		// the same paths as doBackupData and doRestoreData, relative to the working directory
		File db = new File("db");
		db.mkdirs();
		File script = new File(db, "LocalServerDB.script");
		Files.writeString(script.toPath(), "old");
		File zip = File.createTempFile("backup", ".zip");
		FileZipTools.zip(new File(".").getPath() + File.separator + "db", zip.getPath());
		Files.writeString(script.toPath(), "newer");
		FileZipTools.upzip(zip, "");
		assertEquals("old", Files.readString(script.toPath()));
	}
}
