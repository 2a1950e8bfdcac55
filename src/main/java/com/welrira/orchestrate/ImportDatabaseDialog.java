/*
 * Runs a dialog that loads a database export file into the database. Start checks the chosen file
 * and launches an ImportDatabase thread. That thread extracts the XML from a zip file when needed
 * and parses it with ImportParser into DataRecords. It then updates or inserts one row per record,
 * committing only if every record went through without a cancel. The thread reports back through
 * setProgressLabel, setProgress and processEnded, which pass their work to the event dispatch
 * thread. The Stop button and closing the window both end the thread through cancel.
 */
package com.welrira.orchestrate;

import com.welrira.extranet.dataxfer.GenericParser;
import com.welrira.orchestrate.dataxfer.DataRecord;
import com.welrira.orchestrate.dataxfer.DataRecordColumn;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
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
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Imports a database export (the XML file, or the zip file holding it, that
 * ExportDatabase writes) into the database: each record replaces the row with
 * the same keys, or is added.
 *
 */
class ImportDatabaseDialog
{

	/**
	 * Built by createDialog before init runs, since init and the listeners use its components.
	 */
	private EscapeDialog	importDialog;

	private TextField		importFilename		= new TextField(30);

	private JButton			getImportFilename	= new JButton(Images.moreIcon);

	private JButton			startImport, cancelImport;

	private JProgressBar	progressBar;

	private JLabel			progressLabel;

	/**
	 * Null until Start is pressed; closing the window and the Stop button both cancel through it.
	 */
	private ImportDatabase	importDatabase		= null;



	/**
	 * Class constructor; it creates an ImportDatabaseDialog instance.
	 */
	ImportDatabaseDialog()
	{
		// The dialog is shown last, so the default filename and zero progress are already set when
		// it appears.
		createDialog();
		init();
		importDialog.setVisible(true);
	}



	// ---------------------------------------------------
	// Method to create the Import Database Dialog
	// ---------------------------------------------------
	private void createDialog()
	{
		importDialog = new EscapeDialog(Params.frame,
				"Orchestrate - Import Database", true);
		importDialog.addWindowListener(new WindowAdapter()
		{
			public void windowOpened(WindowEvent e)
			{
				importFilename.requestFocus();
			}



			// Closing the window stops a running import; its loop then rolls back instead of
			// committing.
			public void windowClosed(WindowEvent e)
			{
				if (importDatabase != null)
				{
					importDatabase.cancel();
				}
			}
		});

		getImportFilename.setPreferredSize(new Dimension(25, 22));
		getImportFilename.setToolTipText("Select an import file");
		getImportFilename.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				chooseFilename();
			}
		});

		startImport = new JButton("Start");
		startImport.setPreferredSize(new Dimension(75, 25));
		startImport.setToolTipText("Import the database");
		startImport.setMnemonic('A');
		startImport.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				startProcess();
			}
		});

		cancelImport = new JButton("Stop");
		cancelImport.setPreferredSize(new Dimension(75, 25));
		cancelImport.setToolTipText("Cancel the import of the database");
		cancelImport.setMnemonic('O');
		// Disabled until startProcess creates importDatabase, so the Stop handler always has a
		// thread to cancel.
		cancelImport.setEnabled(false);
		cancelImport.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				importDatabase.cancel();
			}
		});

		// Horizontal orientation (0), with a range of 0 to 100 to match the percentage setProgress
		// computes.
		progressBar = new JProgressBar(0, 0, 100);
		progressBar.setPreferredSize(new Dimension(422, 25));
		progressBar.setStringPainted(true);
		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
		progressLabel.setForeground(Color.black);

		JPanel importFilePanel = new JPanel();
		importFilePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		importFilePanel.add(new JLabel("Filename" + ": "));
		importFilePanel.add(importFilename);
		importFilePanel.add(getImportFilename);

		JPanel progressPanel = new JPanel();
		progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		progressPanel.add(progressBar);

		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		labelPanel.add(progressLabel);

		Box panelBox = Box.createHorizontalBox();
		Box buttonBox = Box.createVerticalBox();
		Box detailBox = Box.createVerticalBox();
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(importFilePanel);
		detailBox.add(Box.createVerticalStrut(5));
		detailBox.add(progressPanel);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(labelPanel);
		buttonBox.add(startImport);
		buttonBox.add(Box.createVerticalStrut(11));
		buttonBox.add(cancelImport);
		panelBox.add(detailBox);
		panelBox.add(Box.createHorizontalStrut(10));
		panelBox.add(buttonBox);
		JPanel detailPanel = new JPanel();
		detailPanel.add(panelBox);

		importDialog.getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		importDialog.getContentPane().add(detailPanel);
		importDialog.pack();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = importDialog.getSize();
		// Centres the dialog; for example a 1920-wide screen and a 600-wide dialog give x = 660.
		importDialog.setLocation((screenSize.width - dialogSize.width) / 2,
				(screenSize.height - dialogSize.height) / 2);
	}



	private void chooseFilename()
	{
		JFileChooser fc = new JFileChooser();
		fc.setDialogTitle("Choose An Import File");
		fc.setApproveButtonMnemonic('O');
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setMultiSelectionEnabled(false);
		fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
		if (fc.showDialog(importDialog, "Ok") == JFileChooser.APPROVE_OPTION)
		{
			importFilename.setText(fc.getSelectedFile().getPath());
		}
	}



	private void init()
	{
		progressBar.setValue(0);
		// The default is DatabaseExport.zip in the working directory.
		importFilename.setText(new File(System.getProperty("user.dir"), "DatabaseExport.zip").getPath());
	}



	private void startProcess()
	{
		File importFile = new File(importFilename.getText());
		// An empty name or a path that is not an existing regular file keeps the dialog open with
		// focus back on the field.
		if (importFilename.getText().equals("") || !importFile.isFile())
		{
			JOptionPane.showMessageDialog(importDialog, "Enter the name of an export file",
					"Orchestrate - Import Database", JOptionPane.ERROR_MESSAGE);
			importFilename.requestFocus();
			return;
		}
		// Start stays disabled, so only one import thread can be started per dialog.
		startImport.setEnabled(false);
		cancelImport.setEnabled(true);
		importDatabase = new ImportDatabase(importFile);
		// The import runs on its own thread, off the event dispatch thread, so the dialog keeps
		// painting and Stop can be pressed.
		importDatabase.start();
	}



	/**
	 * Sets the progress label on the dialog.
	 */
	public void setProgressLabel(final String text)
	{
		// The import thread calls this, so the label change is queued onto the event dispatch
		// thread.
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				progressLabel.setText(text);
			}
		});
	}



	/**
	 * Sets the progress made.
	 */
	public void setProgress(Long itemCountParam, Long numberOfItemsParam)
	{
		// Gives a rounded percentage; for example, 3 of 8 items gives 0.375 × 100 = 37.5, which
		// rounds to 38. Math.max keeps a total of 0 from being used as the divisor.
		final int progress = (int) Math.round((double) itemCountParam.longValue()
				/ Math.max(1, numberOfItemsParam.longValue()) * 100);
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				progressBar.setValue(progress);
				progressBar.setString(progress + "%");
			}
		});
	}



	/**
	 * Shows how the import ended, and closes the dialog.
	 */
	private void processEnded(final String message, final int messageType)
	{
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				JOptionPane.showMessageDialog(Params.frame, message,
						"Orchestrate - Import Database", messageType);
				// Disposing the dialog fires windowClosed, which calls cancel on the thread that
				// has already finished its loop.
				importDialog.dispose();
			}
		});
	}



	/**
	 * Reads the records of an export file.
	 */
	private static class ImportParser extends GenericParser
	{
		/**
		 * Created in documentNode and read by run straight after construction, so it holds records
		 * only once the document node has been processed.
		 */
		private Vector<DataRecord>	records;

		/**
		 * The latest rec element; each following key and fld attaches to it, so they must come
		 * after a rec.
		 */
		private DataRecord			record;

		ImportParser(String xmlFile) throws IOException, SAXException
		{
			super(xmlFile);
		}

		public void documentNode(Node node) throws IOException
		{
			records = new Vector<DataRecord>();
			processChildren(node);
		}

		public void elementNode(Node node) throws IOException
		{
			String nodeName = node.getNodeName();
			if (nodeName.equals("rec"))
			{
				// Records are numbered 1, 2, 3 in document order; the table name comes from the
				// tbl attribute.
				record = new DataRecord(String.valueOf(records.size() + 1),
						node.getAttributes().getNamedItem("tbl").getNodeValue(), "");
				records.addElement(record);
			}
			else if (nodeName.equals("key") || nodeName.equals("fld"))
			{
				// Each column takes its name, data type code and value from the nam, typ and val
				// attributes.
				DataRecordColumn column = new DataRecordColumn(
						node.getAttributes().getNamedItem("nam").getNodeValue(),
						node.getAttributes().getNamedItem("typ").getNodeValue(),
						node.getAttributes().getNamedItem("val").getNodeValue());
				if (nodeName.equals("key"))
					record.addDataRecordKeyColumn(column);
				else
					record.addDataRecordFieldColumn(column);
			}
			// Recurses for every element so columns nested inside rec elements are reached.
			processChildren(node);
		}

		/**
		 * Values come only from attributes, so text and the other node types are ignored.
		 */
		public void textNode(Node node)
		{
		}

		public void cdatasectionNode(Node node)
		{
		}

		public void commentNode(Node node)
		{
		}

		public void processinstructionNode(Node node)
		{
		}

		public void entityreferenceNode(Node node)
		{
		}

		public void documenttypeNode(Node node)
		{
		}

		public void attributeNode(Node elementNode, Node node)
		{
		}
	}



	/**
	 * The thread that imports the records.
	 */
	private class ImportDatabase extends Thread
	{
		private File				importFile;

		/**
		 * Cleared by cancel and checked before each record.
		 */
		private boolean				keepRunning			= true;

		private LightDateField		columnValueDate		= new LightDateField();

		private LightDateTimeField	columnValueDateTime	= new LightDateTimeField();

		// The SQL type of each data type (Params.DataType_INTEGER to DataType_DATETIME)
		private final int[]			sqlTypes			= { Types.INTEGER, Types.NUMERIC, Types.VARCHAR,
				Types.DOUBLE, Types.DATE, Types.TIMESTAMP };

		ImportDatabase(File importFile)
		{
			this.importFile = importFile;
			// The formats the export writes dates and times in
			columnValueDate.setDisplayFormat((byte) 5);
			columnValueDateTime.setDisplayFormat((byte) 11);
		}

		public void cancel()
		{
			keepRunning = false;
		}

		public void run()
		{
			Connection dbImport = null;
			File xmlFile = importFile;
			try
			{
				setProgressLabel("Reading the export file ...");
				if (FileManager.getFileExtension(importFile).equalsIgnoreCase("zip"))
				{
					xmlFile = unzip(importFile);
				}
				// All records are parsed into memory before any database work starts.
				Vector<DataRecord> records = new ImportParser(xmlFile.getPath()).records;

				dbImport = Params.getDBConnection();
				Statement statement = Params.getDBStatement(dbImport);
				for (int i = 0; i < records.size() && keepRunning; i++)
				{
					DataRecord record = records.elementAt(i);
					setProgressLabel("Importing " + record.getTableName());
					importRecord(dbImport, statement, record);
					setProgress(new Long(i + 1), new Long(records.size()));
				}
				// Commit happens only when the loop ran to the end uncancelled; a cancel rolls
				// back whatever had been written.
				if (keepRunning)
				{
					dbImport.commit();
					processEnded(records.size() + " records have been imported",
							JOptionPane.INFORMATION_MESSAGE);
				}
				else
				{
					dbImport.rollback();
					processEnded("Process aborted", JOptionPane.INFORMATION_MESSAGE);
				}
			}
			catch (Exception e)
			{
				// A failing rollback is swallowed so the user sees the original error.
				try
				{
					if (dbImport != null)
						dbImport.rollback();
				}
				catch (SQLException re)
				{
				}
				processEnded(e.getMessage(), JOptionPane.ERROR_MESSAGE);
			}
			finally
			{
				try
				{
					if (dbImport != null)
						dbImport.close();
				}
				catch (SQLException ce)
				{
				}
				// Only a file extracted from a zip is a different object from importFile, so the
				// file the user chose is never deleted.
				if (xmlFile != importFile)
					xmlFile.delete();
			}
		}

		// Extract the export XML file from the zip file
		private File unzip(File zipFile) throws IOException
		{
			ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
			try
			{
				ZipEntry entry;
				while ((entry = in.getNextEntry()) != null)
				{
					// The first entry whose name ends in .xml, in any case, is taken; any later
					// ones are ignored.
					if (entry.getName().toLowerCase().endsWith(".xml"))
					{
						File xmlFile = File.createTempFile("import", ".xml");
						// Copies from the stream's current position to the end of this entry only;
						// the stream is then closed by the finally block even though the method
						// returns here.
						Files.copy(in, xmlFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
						return xmlFile;
					}
				}
			}
			finally
			{
				in.close();
			}
			// Reached when no entry ends in .xml, which aborts the import with this message.
			throw new IOException("The file " + zipFile.getPath() + " holds no database export");
		}

		// Replace the row with the record's keys, or add it
		private void importRecord(Connection dbImport, Statement statement, DataRecord record)
				throws Exception
		{
			Vector<DataRecordColumn> keys = columns(record.getDataRecordKeyColumns().elements());
			Vector<DataRecordColumn> fields = columns(record.getDataRecordFieldColumns().elements());
			// Each name is checked before any SQL is built, because table and column names go into
			// the SQL text itself; a bad name throws and the import rolls back.
			checkName(record.getTableName());
			for (int i = 0; i < keys.size(); i++)
			{
				checkName(keys.elementAt(i).getColumnName());
			}
			for (int i = 0; i < fields.size(); i++)
			{
				checkName(fields.elementAt(i).getColumnName());
			}
			String where = "";
			// For keys ID and Code this gives " where  ID = ? and    Code = ?"; with no keys it
			// stays empty, so the select matches any row of the table.
			for (int i = 0; i < keys.size(); i++)
			{
				where += (i == 0 ? " where  " : " and    ") + keys.elementAt(i).getColumnName() + " = ?";
			}

			String sql;
			Vector<DataRecordColumn> parameters = new Vector<DataRecordColumn>();
			PreparedStatement select = dbImport.prepareStatement(" select 0 from\t " + record.getTableName() + where);
			setParameters(select, keys);
			ResultSet resultSet = select.executeQuery();
			boolean exists = resultSet.next();
			resultSet.close();
			select.close();
			if (exists)
			{
				// An existing row with no non-key fields has nothing to update.
				if (fields.isEmpty())
					return;
				sql = " update " + record.getTableName() + " set";
				for (int i = 0; i < fields.size(); i++)
				{
					sql += (i == 0 ? " " : ", ") + fields.elementAt(i).getColumnName() + " = ?";
				}
				sql += where;
				// The order must follow the placeholders: set fields first, then the where keys.
				// Keys ID and field Name give "set Name = ? where ID = ?" with parameters [Name,
				// ID].
				parameters.addAll(fields);
				parameters.addAll(keys);
			}
			else
			{
				parameters.addAll(keys);
				parameters.addAll(fields);
				String names = "";
				String values = "";
				for (int i = 0; i < parameters.size(); i++)
				{
					names += (i == 0 ? "" : ", ") + parameters.elementAt(i).getColumnName();
					values += (i == 0 ? "?" : ", ?");
				}
				// Here the keys come first, so the same record gives "(ID, Name) values (?, ?)"
				// with parameters [ID, Name].
				sql = " insert into " + record.getTableName() + " (" + names + ") values (" + values + ")";
			}
			try
			{
				PreparedStatement update = dbImport.prepareStatement(sql);
				setParameters(update, parameters);
				update.executeUpdate();
				update.close();
			}
			catch (SQLException ex)
			{
				// The table name is prefixed so the error dialog shows which table failed.
				throw new Exception("Table:" + record.getTableName() + "\n" + ex.getMessage() + " ["
						+ ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}

		/**
		 * Copies the enumeration into a Vector so the columns can be indexed and traversed more
		 * than once.
		 */
		private Vector<DataRecordColumn> columns(Enumeration e)
		{
			Vector<DataRecordColumn> columns = new Vector<DataRecordColumn>();
			while (e.hasMoreElements())
			{
				columns.addElement((DataRecordColumn) e.nextElement());
			}
			return columns;
		}

		// A table or column name must be a plain identifier
		private void checkName(String name) throws Exception
		{
			// Accepts only word characters, $, # and dots, so a qualified name such as
			// schema.table passes; a null name is rejected.
			if (name == null || !name.matches("[\\w$#.]+"))
				throw new Exception("Invalid table or column name in the export file: " + name);
		}

		// Set each column's value as its data type (Params.DataType_*) says
		private void setParameters(PreparedStatement statement, Vector<DataRecordColumn> columns)
				throws Exception
		{
			for (int i = 0; i < columns.size(); i++)
			{
				String type = columns.elementAt(i).getColumnDataType();
				String value = columns.elementAt(i).getColumnValue();
				int index = i + 1;
				// the export writes an empty date as an empty value
				if (value.equals("NULL") || (value.equals("") && (type.equals(Params.DataType_DATE) || type.equals(Params.DataType_DATETIME))))
				{
					// The literal value NULL, or an empty value for a date or date-time column, is
					// bound as SQL NULL of the matching type.
					statement.setNull(index, sqlTypes[Integer.parseInt(type)]);
				}
				else if (type.equals(Params.DataType_INTEGER))
				{
					// An unparsable number throws here and aborts the whole import.
					statement.setInt(index, Integer.parseInt(value));
				}
				else if (type.equals(Params.DataType_LONG))
				{
					statement.setLong(index, Long.parseLong(value));
				}
				else if (type.equals(Params.DataType_DOUBLE))
				{
					statement.setDouble(index, Double.parseDouble(value));
				}
				else if (type.equals(Params.DataType_DATE))
				{
					columnValueDate.setDate(value);
					statement.setDate(index, new java.sql.Date(columnValueDate.getDate().getTimeInMillis()));
				}
				else if (type.equals(Params.DataType_DATETIME))
				{
					columnValueDateTime.setDateTime(value);
					// Milliseconds are zeroed, so the stored timestamp has whole seconds.
					columnValueDateTime.getDateTime().set(java.util.Calendar.MILLISECOND, 0);
					statement.setTimestamp(index, new Timestamp(columnValueDateTime.getDateTime().getTimeInMillis()));
				}
				else
				{
					// Every other type code is bound as a string, empty values included.
					statement.setString(index, value);
				}
			}
		}
	}
}
