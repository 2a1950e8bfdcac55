package com.welrira.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes files into a zip archive.
 */
public class Zip
{
	/**
	 * @param zipFile       the archive to write
	 * @param files         the files to put in it
	 * @param includePaths  whether the entries keep the files' paths, or only their names
	 */
	public static void zipFiles(File zipFile, File[] files, boolean includePaths) throws IOException
	{
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
		try
		{
			for (File file : files)
			{
				String entryName = includePaths ? file.getPath().replace(File.separatorChar, '/') : file.getName();
				ZipEntry entry = new ZipEntry(entryName);
				entry.setTime(file.lastModified());
				out.putNextEntry(entry);
				Files.copy(file.toPath(), out);
				out.closeEntry();
			}
		}
		finally
		{
			out.close();
		}
	}
}
