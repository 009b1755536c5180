package com.braratec.app;

import com.braratec.db.RMILocalServerImp;
import com.braratec.db.SQLConnection;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * Shared by the tests: the bundle and an empty in-memory database, set up the way the program's
 * start sets them up, and a hand that presses a button in the next dialog that shows.
 */
public class TestSupport {

	/** Loads the bundle, empties the database and makes the server object on it. */
	public static void emptyDatabase() throws Exception {
		if (SplashWindow.resources == null)
			new SplashWindow().dispose();
		SQLConnection.getInstance().connect("jdbc:hsqldb:mem:tests", 0, "sa", "");
		SQLConnection.getInstance().execute("DROP SCHEMA PUBLIC CASCADE");
		AeroqualMainFrame.dbServerManager = new RMILocalServerImp();
	}

	/** Presses these buttons in turn in the next dialog that shows the first, within 20 s. */
	public static Thread press(String... texts) {
		return waitForDialog(dialog -> {
			if (find(dialog, texts[0]) == null)
				return false;
			SwingUtilities.invokeLater(() -> {
				for (String text : texts)
					find(dialog, text).doClick();
			});
			return true;
		});
	}

	/** Hands each dialog that shows from now on to handled until it takes one, for 20 s. */
	public static Thread waitForDialog(Predicate<JDialog> handled) {
		List<Window> before = new ArrayList<Window>();
		for (Window w : Window.getWindows())
			if (w.isShowing())
				before.add(w);
		Thread t = new Thread(() -> {
			for (int i = 0; i < 400; i++) {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing() && !before.contains(w) && handled.test((JDialog) w))
						return;
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		t.setDaemon(true);
		t.start();
		return t;
	}

	/** The menu item with this text in the frame's menus, or null. */
	public static JMenuItem item(JFrame frame, String text) {
		for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
			JMenuItem found = item(frame.getJMenuBar().getMenu(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	private static JMenuItem item(JMenu menu, String text) {
		for (Component c : menu.getMenuComponents()) {
			if (c instanceof JMenu) {
				JMenuItem found = item((JMenu) c, text);
				if (found != null)
					return found;
			}
			if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()))
				return (JMenuItem) c;
		}
		return null;
	}

	/** The value of the owner's private field of this name, declared by the owner's own class. */
	public static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** The components of this type anywhere inside the container. */
	public static <T> List<T> all(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(all((Container) child, type));
		}
		return found;
	}

	/** The button with this text anywhere inside the container, or null. */
	public static AbstractButton find(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
				return (AbstractButton) child;
			if (child instanceof Container) {
				AbstractButton b = find((Container) child, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}
}
