/*
 * Swing panel holding an email's attachment files in a three-row scrolling list whose model stores
 * File objects. Files are added without duplicates, removed by selection, and returned in list
 * order; key listeners are attached to the inner list rather than the panel.
 */
package com.welrira.orchestrate;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The list of files attached to an email
 */
public class EmailMessageAttachments extends JPanel
{
	private DefaultListModel attachmentsModel = new DefaultListModel();
	private JList attachmentsList = new JList(attachmentsModel);

	public EmailMessageAttachments()
	{
		// Show each file by its name, with its path as the tool tip
		attachmentsList.setCellRenderer(new DefaultListCellRenderer()
		{
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
			{
				// The model must hold only File objects, since each value is cast to File to show
				// its name and path.
				super.getListCellRendererComponent(list, ((File)value).getName(), index, isSelected, cellHasFocus);
				setToolTipText(((File)value).getPath());
				return this;
			}
		});
		attachmentsList.setVisibleRowCount(3);

		JScrollPane attachmentsScrollPane = new JScrollPane(attachmentsList);
		attachmentsScrollPane.setPreferredSize(new Dimension(300, 60));

		setLayout(new BorderLayout());
		add(attachmentsScrollPane, BorderLayout.CENTER);
	}

	public void addAttachments(File[] files)
	{
		for (int i = 0; i < files.length; i++)
		{
			// File equality compares path names, so one file reached by two different paths
			// appears twice.
			if (!attachmentsModel.contains(files[i]))
				attachmentsModel.addElement(files[i]);
		}
	}

	public void addAttachments(Vector<File> files)
	{
		addAttachments(files.toArray(new File[files.size()]));
	}

	// Remove the selected attachments
	public void delete() throws Exception
	{
		int[] selected = attachmentsList.getSelectedIndices();
		if (selected.length == 0)
			throw new Exception("Select the attachment(s) to delete");

		// Indices come in ascending order, so removing from the last keeps the earlier ones valid:
		// with {1, 3}, removing 1 first would shift the item at 3 to 2.
		for (int i = selected.length - 1; i >= 0; i--)
			attachmentsModel.removeElementAt(selected[i]);
	}

	public Vector<File> getAttachments()
	{
		Vector<File> files = new Vector<File>();
		for (int i = 0; i < attachmentsModel.size(); i++)
			files.addElement((File)attachmentsModel.elementAt(i));
		return files;
	}

	public void addKeyListener(KeyListener l)
	{
		attachmentsList.addKeyListener(l);
	}
}
