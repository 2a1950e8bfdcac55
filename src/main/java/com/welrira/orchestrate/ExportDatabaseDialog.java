/*
 * Runs a dialog where the user picks an export path, starts an ExportDatabase worker thread and
 * receives its callbacks. The worker finds the public methods setProgressLabel, setProgress,
 * processAborted, processCompleted and exportDatabaseException by reflection, using their names
 * and parameter types, so renaming them or changing their signatures would silently stop the
 * updates. Start builds a .xml path and a matching .zip path, then launches the worker. Stop and
 * closing the window only set the worker's cancel flag. The worker then reports back through
 * processAborted, processCompleted or exportDatabaseException, and each of these disposes the
 * dialog.
 */
package com.welrira.orchestrate;

import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.FileManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Displays the progress of exporting the data sets.
 *
 */
class ExportDatabaseDialog
{

	private EscapeDialog	exportDialog;

	private TextField		exportFilename		= new TextField(30);

	private JButton			getExportFilename	= new JButton(
														Images.moreIcon);

	private JButton			startExport, cancelExport;

	private JProgressBar	progressBar;

	private JLabel			progressLabel;

	private ExportDatabase	exportDatabase		= null;

	private File			compressedExportFile;



	/**
	 * Class constructor; it creates an ExportDatabaseDialog instance.
	 */
	ExportDatabaseDialog()
	{
		// createDialog has to come before init, because init sets the progress bar that setupPanel
		// creates. The constructor ends by showing the dialog, so every component must already be
		// in place.
		createDialog();
		init();
		exportDialog.setVisible(true);
	}



	// ---------------------------------------------------
	// Method to create to Export Database Dialog
	// ---------------------------------------------------
	private void createDialog()
	{
		exportDialog = new EscapeDialog(Params.frame,
				"Orchestrate - Export Database", true);
		exportDialog.addWindowListener(new WindowAdapter()
		{
			public void windowOpened(WindowEvent e)
			{
				exportFilename.requestFocus();
			}



			// Cancelling only clears the worker's keepRunning flag. The worker checks it after
			// each row and each table, then calls processAborted, which disposes this dialog.
			public void windowClosing(WindowEvent e)
			{
				if (exportDatabase != null)
				{
					exportDatabase.cancel();
				}
			}



			// This also fires after processCompleted disposes the dialog. By then the worker has
			// finished its last step and no longer reads the flag.
			public void windowClosed(WindowEvent e)
			{
				if (exportDatabase != null)
				{
					exportDatabase.cancel();
				}
			}
		});

		exportDialog.getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		exportDialog.getContentPane().add(setupPanel());
		exportDialog.pack();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = exportDialog.getSize();
		// Only the location is computed from the adjusted size; the dialog itself is not resized.
		// For example, a 500x150 dialog on a 1920x1080 screen is placed at (710, 465).
		if (dialogSize.height > screenSize.height)
		{
			dialogSize.height = screenSize.height / 2;
		}
		if (dialogSize.width > screenSize.width)
		{
			dialogSize.width = screenSize.width;
		}
		exportDialog.setLocation((screenSize.width - dialogSize.width) / 2,
				(screenSize.height - dialogSize.height) / 2);
	}



	private JPanel setupPanel()
	{
		getExportFilename.setPreferredSize(new Dimension(25, 22));
		getExportFilename.setToolTipText("Select an export file");
		getExportFilename.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				chooseFilename(exportFilename);
			}
		});

		startExport = new JButton("Start");
		startExport.setPreferredSize(new Dimension(75, 25));
		startExport.setToolTipText("Export the database");
		startExport.setMnemonic('A');
		startExport.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				startProcess();
			}
		});

		cancelExport = new JButton("Stop");
		cancelExport.setPreferredSize(new Dimension(75, 25));
		cancelExport.setToolTipText("Cancel the export of the database");
		cancelExport.setMnemonic('O');
		cancelExport.setEnabled(false);
		cancelExport.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				stopProcess();
			}
		});

		// The first argument, 0, is horizontal orientation, and the range 0 to 100 matches the
		// percentages that setProgress supplies.
		progressBar = new JProgressBar(0, 0, 100);
		progressBar.setPreferredSize(new Dimension(422, 25));
		progressBar.setStringPainted(true); // We want it to have number labels
		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
		progressLabel.setForeground(Color.black);

		JPanel exportFilePanel = new JPanel();
		exportFilePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		exportFilePanel.add(new JLabel("Filename" + ": "));
		exportFilePanel.add(exportFilename);
		exportFilePanel.add(getExportFilename);

		JPanel progressPanel = new JPanel();
		progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		progressPanel.add(progressBar);

		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		labelPanel.add(progressLabel);

		Box panelBox = Box.createHorizontalBox();
		Box buttonBox = Box.createVerticalBox();
		Box detailBox = Box.createVerticalBox();
		Box exportFileBox = Box.createHorizontalBox();
		Box progressBox = Box.createHorizontalBox();
		Box labelBox = Box.createHorizontalBox();
		exportFileBox.add(exportFilePanel);
		progressBox.add(progressPanel);
		labelBox.add(labelPanel);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(exportFileBox);
		detailBox.add(Box.createVerticalStrut(5));
		detailBox.add(progressBox);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(labelBox);
		buttonBox.add(startExport);
		buttonBox.add(Box.createVerticalStrut(11));
		buttonBox.add(cancelExport);

		panelBox.add(detailBox);
		panelBox.add(Box.createHorizontalStrut(10));
		panelBox.add(buttonBox);
		JPanel detailPanel = new JPanel();
		detailPanel.add(panelBox);
		return detailPanel;
	}



	private void chooseFilename(TextField fileName)
	{
		JFileChooser fc = new JFileChooser();
		fc.setDialogTitle("Enter An Export File");
		fc.setApproveButtonMnemonic('O');
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setMultiSelectionEnabled(false);
		fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
		int returnVal = fc.showDialog(exportDialog, "Ok");
		if (returnVal == JFileChooser.APPROVE_OPTION)
		{
			fileName.setText(fc.getSelectedFile().getPath());
		}
	}



	private void init()
	{
		progressBar.setValue(0);
		// The default target is DatabaseExport.xml in the JVM's working directory, so Start works
		// without a file being chosen.
		File exportFile = new File(System.getProperty("user.dir"), "DatabaseExport.xml");
		exportFilename.setText(exportFile.getPath());

	}



	private void startProcess()
	{
		// --------------------------------------------------
		// Check that there is a path for exporting the
		// database to
		// --------------------------------------------------
		if (exportFilename.getText().equals(""))
		{
			// Only an empty field is rejected. A path made only of spaces gets past this check.
			JOptionPane.showMessageDialog(Params.frame, "Enter an export filename",
					"Orchestrate - Export Database", JOptionPane.ERROR_MESSAGE);
			exportFilename.requestFocus();
			return;
		}

		File exportFile;
		File f = new File(exportFilename.getText());
		// The export file always ends up with an xml extension. For example, "out" becomes
		// "out.xml", "out.txt" is passed to FileManager.changeFileExtension with "xml", and
		// "out.XML" is kept exactly as typed.
		String extension = FileManager.getFileExtension(f);
		if (extension == null || extension.equals(""))
		{
			exportFile = new File(exportFilename.getText() + "." + "xml");
		}
		else
		{
			if (!extension.equalsIgnoreCase("xml"))
			{
				exportFile = FileManager.changeFileExtension(f, "xml");
			}
			else
			{
				exportFile = new File(exportFilename.getText());
			}
		}
		// The last dot is the one before the extension the previous step ensured, so directories
		// with dots in their names are not cut. For example, "/a.b/out.xml" gives "/a.b/out.zip".
		int i = exportFile.getPath().lastIndexOf('.');
		String compressedFilename = exportFile.getPath().substring(0, i) + ".zip";
		compressedExportFile = new File(compressedFilename);
		startExport.setEnabled(false);
		cancelExport.setEnabled(true);
		// The three-argument constructor turns compression on. The worker deletes the XML file
		// after zipping it, so only the .zip file remains, and that is the file processCompleted
		// hands on.
		exportDatabase = new ExportDatabase(this, exportFile, compressedExportFile);
		exportDatabase.start(); // Invokes the run method within
		// ExportDatabase to run in a new thread
	}



	private void stopProcess()
	{
		// Stop is enabled only by startProcess, so by this point exportDatabase has been assigned.
		exportDatabase.cancel();
	}



	/**
	 * Sets the progress label on the dialog.
	 *
	 * @param text
	 *            - the text for the progress label
	 */
	public void setProgressLabel(String text)
	{
		// Called from the worker thread through reflection, so the label changes without passing
		// through the event queue.
		progressLabel.setText(text);
	}



	/**
	 * Sets the progress required.
	 *
	 * @param itemCountParam
	 *            - the number records processed so far
	 * @param numberOfItemsParam
	 *            - the number of records to process
	 */
	public void setProgress(Long itemCountParam, Long numberOfItemsParam)
	{
		long itemCount = itemCountParam.longValue();
		long numberOfItems = numberOfItemsParam.longValue();
		// The percentage is rounded to the nearest whole number. For example, 37 of 150 records
		// gives 24.67, which shows as 25%.
		Double progressPct = new Double(Math
				.round((double) itemCount / numberOfItems * 100));
		int progress = progressPct.intValue();
		progressBar.setValue(progress);
		progressBar.setString(progress + "%");
	}



	/**
	 * Interface method - invoked when the export database process has been aborted.
	 */
	public void processAborted()
	{
		// The message is queued on the event thread while the dialog is disposed at once, so the
		// information box appears after the dialog has closed.
		exportDatabaseMessage("Process aborted", "Orchestrate - Export Database");
		exportDialog.dispose();
	}



	/**
	 * Interface method - invoked when the export database process has completed.
	 */
	public void processCompleted()
	{
		exportDialog.dispose();
		// The list is given the zip file because the worker always compresses and deletes the XML
		// file in this dialog's flow.
		new ExportedFileList(compressedExportFile);
	}



	/**
	 * Interface method - invoked when an exception occurs during exporting the database.
	 *
	 * @param exceptionMessage
	 *            - a description of the exception
	 * @param exceptionTitle
	 *            - the title of the exception message
	 */
	public void exportDatabaseException(String exceptionMessage, String exceptionTitle)
	{
		final String emsg = exceptionMessage;
		final String etitle = exceptionTitle;
		// The worker thread calls this method, so the error box and the dispose are handed to the
		// event dispatch thread to run in order there.
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				JOptionPane.showMessageDialog(Params.frame, emsg, etitle,
						JOptionPane.ERROR_MESSAGE);
				exportDialog.dispose();
			}
		});

	}



	/**
	 * Displays an information message.
	 *
	 * @param messageText
	 *            - the text of the message
	 * @param messageTitle
	 *            - the title of the message
	 */
	public void exportDatabaseMessage(String messageText, String messageTitle)
	{
		final String emsg = messageText;
		final String etitle = messageTitle;
		// Deferred in the same way as the error path, so calls from the worker thread show the box
		// on the event dispatch thread.
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				JOptionPane.showMessageDialog(Params.frame, emsg, etitle,
						JOptionPane.INFORMATION_MESSAGE);
			}
		});

	}
}
