package com.braratec.app.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and .xls files in a file chooser.
 */
public class ExcelFileFilter extends FileFilter {

	public boolean accept(File f) {
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".xls");
	}

	public String getDescription() {
		return "Excel files (*.xls)";
	}
}
