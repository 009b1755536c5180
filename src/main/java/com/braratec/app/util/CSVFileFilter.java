package com.braratec.app.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and .csv files in a file chooser.
 */
public class CSVFileFilter extends FileFilter {

	public boolean accept(File f) {
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".csv");
	}

	public String getDescription() {
		return "CSV files (*.csv)";
	}
}
