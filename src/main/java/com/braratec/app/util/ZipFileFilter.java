package com.braratec.app.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and .zip files in a file chooser.
 */
public class ZipFileFilter extends FileFilter {

	public boolean accept(File f) {
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".zip");
	}

	public String getDescription() {
		return "Zip files (*.zip)";
	}

	/**
	 * All instances are equal, so adding a new one to a chooser that has one adds nothing.
	 */
	public boolean equals(Object o) {
		return o instanceof ZipFileFilter;
	}

	public int hashCode() {
		return ZipFileFilter.class.hashCode();
	}
}
