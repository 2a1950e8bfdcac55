/*
 * File-chooser filter that passes folders, and files whose extension (from
 * FileManager.getFileExtension) matches one of five image extensions in any case.
 */
package com.welrira.utils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts folders and image files.
 */
public class ImageFileFilter extends FileFilter
{
	private static final String[] imageExtensions = { "jpg", "jpeg", "gif", "png", "bmp" };

	public boolean accept(File f)
	{
		if (f.isDirectory())
		{
			return true;
		}
		for (String extension : imageExtensions)
		{
			// For example, "photo.JPG" matches "jpg", while a name with no extension gives "" and
			// matches none of them.
			if (extension.equalsIgnoreCase(FileManager.getFileExtension(f)))
			{
				return true;
			}
		}
		return false;
	}

	public String getDescription()
	{
		return "Images (*.jpg, *.jpeg, *.gif, *.png, *.bmp)";
	}
}
