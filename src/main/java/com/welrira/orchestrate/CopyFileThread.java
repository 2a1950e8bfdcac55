package com.welrira.orchestrate;

import java.awt.EventQueue;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.swing.JOptionPane;

/**
 * Copies one file on its own thread so the caller does not wait for a large copy. Failures are
 * reported to the user only, not returned to the caller.
 */
public class CopyFileThread extends Thread
{
	private File sourcefile;

	private File destinationfile;

	public CopyFileThread(File sourcefile, File destinationfile)
	{
		this.sourcefile = sourcefile;
		this.destinationfile = destinationfile;

		// Lowest priority so the copy yields to the user interface thread.
		setPriority(Thread.MIN_PRIORITY);
	}

	public void run()
	{
		//FileOutputStream instance to hold the data to be stored in the destinationfile
		FileOutputStream fos = null;
		//a FileInputStream instance to read data from source file
		FileInputStream fis = null;

		try
		{
			//initialize the objects
			fis = new FileInputStream(sourcefile);
			fos = new FileOutputStream(destinationfile);

			//the byte currently being copied
			int data;
			//loop while all the data from the source file is not read i.e
			//data is not equal to -1
			while ((data = fis.read()) != -1)
			{
				//write the data to the destination file
				fos.write(data);
			}

			//flush all the buffered data
			fos.flush();

			//close all stream objects.
			fos.close();
			fis.close();
		}
		//if exception occurs i.e file not found, input output exception
		catch (Exception ex)
		{
			copyException(ex.getMessage(), "Error Copying File");
		}
	}
	
	private void copyException(final String exceptionMessage, final String exceptionTitle)
	{
		// The error dialog is posted to the event dispatch thread because Swing components must
		// not be shown from this thread.
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
			}
		});
	}
}
