package com.braratec.app.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Static helpers for bundles, ini files and window placement.
 */
public class ComponentHelper {

	public static ResourceBundle loadResourceBundle(String baseName, Locale locale) {
		return ResourceBundle.getBundle(baseName, locale);
	}

	/**
	 * Reads resources/fileName under the working directory; throws when the file is missing.
	 */
	public static Properties loadProperty(String fileName) throws Exception {
		Properties prop = new Properties();
		FileInputStream in = new FileInputStream(new File("resources", fileName));
		prop.load(in);
		in.close();
		return prop;
	}

	/**
	 * Centres the component on the screen and shows it. For a modal dialog this returns only
	 * after the dialog has closed.
	 */
	public static void setComponentLocation(Component comp) {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension size = comp.getSize();
		comp.setLocation(Math.max(0, (screen.width - size.width) / 2),
				Math.max(0, (screen.height - size.height) / 2));
		comp.setVisible(true);
	}

	/**
	 * Gives every component the largest preferred size among them, as preferred, minimum and
	 * maximum size.
	 */
	public static void equalizeComponentSizes(Vector components) {
		Dimension max = new Dimension(0, 0);
		for (int i = 0; i < components.size(); i++) {
			Dimension d = ((Component) components.elementAt(i)).getPreferredSize();
			max.width = Math.max(max.width, d.width);
			max.height = Math.max(max.height, d.height);
		}
		for (int i = 0; i < components.size(); i++) {
			Component c = (Component) components.elementAt(i);
			c.setPreferredSize(max);
			c.setMinimumSize(max);
			c.setMaximumSize(max);
		}
	}
}
