/*
 * File-chooser filter that passes folders, and files whose extension is xls in any case, so
 * "a.XLS" passes and "a.xlsx" does not.
 */
package com.welrira.utils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts folders and Excel (.xls) files.
 */
public class ExcelFileFilter extends FileFilter
{
	public boolean accept(File f)
	{
		return f.isDirectory() || "xls".equalsIgnoreCase(FileManager.getFileExtension(f));
	}

	public String getDescription()
	{
		return "Excel files (*.xls)";
	}
}
