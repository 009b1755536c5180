package com.braratec.app.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and .jpg and .jpeg files in a file chooser.
 */
public class JPEGFileFilter extends FileFilter {

	public boolean accept(File f) {
		String name = f.getName().toLowerCase();
		return f.isDirectory() || name.endsWith(".jpg") || name.endsWith(".jpeg");
	}

	public String getDescription() {
		return "JPEG images (*.jpg, *.jpeg)";
	}
}
