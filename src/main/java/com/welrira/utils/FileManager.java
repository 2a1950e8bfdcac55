/*
 * Static helpers that keep no state. getFileExtension is also what the Excel and image file
 * filters use to match names.
 */
package com.welrira.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.DecimalFormat;

/**
 * File helpers: copy a file, create a folder, get or change a file's extension
 * and the size of a file for display.
 */
public class FileManager
{
	public static void copyFile(File source, File destination) throws IOException
	{
		// REPLACE_EXISTING overwrites a destination that already exists instead of failing.
		Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	public static void createDirectory(File directory) throws IOException
	{
		// An existing folder is accepted as it is. mkdirs also creates missing parent folders, and
		// a false result from it is turned into an IOException.
		if (!directory.isDirectory() && !directory.mkdirs())
		{
			throw new IOException("Unable to create the directory " + directory.getPath());
		}
	}

	public static String getFileExtension(File file)
	{
		String name = file.getName();
		int pos = name.lastIndexOf('.');
		// A dot at the start (".profile") or at the end ("a.") gives no extension, while
		// "a.tar.gz" gives "gz".
		if (pos <= 0 || pos == name.length() - 1)
		{
			return "";
		}
		return name.substring(pos + 1);
	}

	public static File changeFileExtension(File file, String extension)
	{
		String name = file.getName();
		int pos = name.lastIndexOf('.');
		// pos > 0 keeps a name that starts with a dot whole, so ".profile" with "txt" becomes
		// ".profile.txt", and "a.tar.gz" becomes "a.tar.txt".
		if (pos > 0)
		{
			name = name.substring(0, pos);
		}
		return new File(file.getParentFile(), name + "." + extension);
	}

	public static String getSize(File file) throws IOException
	{
		if (!file.exists())
		{
			throw new IOException("The file " + file.getPath() + " could not be found");
		}
		long size = file.length();
		if (size < 1024)
		{
			return size + " bytes";
		}
		if (size < 1024 * 1024)
		{
			// Rounds up to whole kilobytes, so 1025 bytes gives (1025 + 1023) / 1024 = 2 KB.
			return ((size + 1023) / 1024) + " KB";
		}
		// For example, 1,572,864 bytes gives "1.5 MB".
		return new DecimalFormat("#,##0.0").format(size / (1024.0 * 1024.0)) + " MB";
	}
}
