/*
 * Writes every key of the current Swing UI defaults, each with its value, to lookandfeel.txt in
 * the working directory as a standalone program, one tab-separated line per key.
 */
package com.welrira.utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.swing.UIDefaults;
import javax.swing.UIManager;

class LookAndFeel
{
	public static void main(String[] args)
	{
		File lookAndFeelFile = null;
		PrintWriter lookAndFeelFileWriter = null;

		try
		{
			lookAndFeelFile = new File("lookandfeel.txt");
			// FileWriter replaces any existing file of that name.
			lookAndFeelFileWriter = new PrintWriter(new BufferedWriter(new FileWriter(lookAndFeelFile)));
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		UIDefaults def = UIManager.getDefaults();
		Enumeration e = def.keys();
		while(e.hasMoreElements())
		{
			String key = (String)e.nextElement();
			lookAndFeelFileWriter.println(key + "\t:\t" + def.get(key));
		}
		if(lookAndFeelFileWriter != null)
		{
			// Closing flushes the buffered writer, so the last lines reach the file.
			lookAndFeelFileWriter.close();
		}
	}
}
