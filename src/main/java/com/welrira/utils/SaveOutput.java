package com.welrira.utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Copies everything written to the console (System.out and System.err) to a log file.
 */
public class SaveOutput extends PrintStream
{
	private static PrintStream oldStdout = null;
	private static PrintStream oldStderr = null;
	private static PrintStream logFile = null;

	private SaveOutput(PrintStream console)
	{
		super(console);
	}

	// Starts copying the console output to the file
	public static void start(String fileName) throws IOException
	{
		stop();
		oldStdout = System.out;
		oldStderr = System.err;
		logFile = new PrintStream(new FileOutputStream(fileName, true), true);
		System.setOut(new SaveOutput(oldStdout));
		System.setErr(new SaveOutput(oldStderr));
	}

	// Restores the console and closes the file
	public static void stop()
	{
		if (logFile != null)
		{
			System.setOut(oldStdout);
			System.setErr(oldStderr);
			logFile.close();
			logFile = null;
		}
	}

	public void write(int b)
	{
		logFile.write(b);
		super.write(b);
	}

	public void write(byte[] buf, int off, int len)
	{
		logFile.write(buf, off, len);
		super.write(buf, off, len);
	}
}
