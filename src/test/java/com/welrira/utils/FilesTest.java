/*
 * Exercises the file utilities on files written into a per-test temporary folder. A zip of two
 * files is read back entry by entry, and folder creation, copying, extensions and sizes are
 * checked, including the IOException for a missing file. Text with a non-ASCII character is passed
 * through StripControl.main.
 */
package com.welrira.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FilesTest
{
	/**
	 * JUnit creates a fresh folder for each test and removes it afterwards.
	 */
	@TempDir
	Path dir;

	/**
	 * Writes the text as UTF-8 bytes into the temporary folder and returns the file, so sizes and
	 * contents below are byte-exact.
	 */
	private File file(String name, String text) throws IOException
	{
		File file = dir.resolve(name).toFile();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	@Test
	void zipMakesAnArchiveThatUnpacksToTheSameFiles() throws Exception
	{
		File export = file("DatabaseExport.xml", "<database>rows</database>");
		File notes = file("notes.txt", "second file");
		File archive = dir.resolve("DatabaseExport.zip").toFile();

		// The archive is expected to hold the entries in the order given, under their bare file
		// names, with contents unchanged.
		Zip.zipFiles(archive, new File[] { export, notes }, false);

		ZipInputStream in = new ZipInputStream(new FileInputStream(archive));
		ZipEntry entry = in.getNextEntry();
		assertEquals("DatabaseExport.xml", entry.getName());
		assertArrayEquals(Files.readAllBytes(export.toPath()), in.readAllBytes());
		entry = in.getNextEntry();
		assertEquals("notes.txt", entry.getName());
		assertArrayEquals(Files.readAllBytes(notes.toPath()), in.readAllBytes());
		// A null third entry proves nothing beyond the two files was added.
		assertNull(in.getNextEntry());
		in.close();
	}

	@Test
	void fileManagerCopiesCreatesFoldersAndHandlesExtensions() throws Exception
	{
		File source = file("letter.doc", "Dear supplier");
		// A nested path whose parent does not yet exist, so createDirectory must create both
		// levels.
		File folder = dir.resolve("Email Attachments/12").toFile();
		FileManager.createDirectory(folder);
		assertTrue(folder.isDirectory());

		File copy = new File(folder, "letter.doc");
		FileManager.copyFile(source, copy);
		assertEquals("Dear supplier", new String(Files.readAllBytes(copy.toPath()), "UTF-8"));

		assertEquals("doc", FileManager.getFileExtension(copy));
		// A name with no dot has an empty extension.
		assertEquals("", FileManager.getFileExtension(new File("export")));
		assertEquals(new File(folder, "letter.xml"), FileManager.changeFileExtension(copy, "xml"));
		// "Dear supplier" is 13 ASCII characters, which is 13 bytes in UTF-8.
		assertEquals("13 bytes", FileManager.getSize(copy));
		assertThrows(IOException.class, () -> FileManager.getSize(new File(folder, "none.doc")));
		assertThrows(IOException.class, () -> FileManager.copyFile(new File(folder, "none.doc"), source));
	}

	@Test
	void stripControlWritesNonAsciiCharactersAsReferences() throws Exception
	{
		File source = file("in.xml", "<a>Caf\u00e9</a>");
		File dest = dir.resolve("out.xml").toFile();
		StripControl.main(new String[] { source.getPath(), dest.getPath() });
		// The é (U+00E9) is written as a hexadecimal character reference, and the ASCII text
		// around it is kept as is.
		assertEquals("<a>Caf&#xe9;</a>", new String(Files.readAllBytes(dest.toPath()), "UTF-8"));
	}
}
