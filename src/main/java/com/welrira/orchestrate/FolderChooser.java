/*
 * Shows the Outlook folder hierarchy in a single-selection tree inside a dialog and hands back the
 * folder picked. open builds the chooser, shows the dialog and then reads chosenFolder. Only
 * okayAction sets chosenFolder, from the node on the selected tree path, before it disposes the
 * dialog; Cancel disposes without setting it, and a double click goes through okayAction. The
 * result is null unless a folder was confirmed.
 */
package com.welrira.orchestrate;

import com.moyosoft.connector.ms.outlook.folder.FoldersCollection;
import com.moyosoft.connector.ms.outlook.folder.OutlookFolder;
import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.TreeSelectionModel;

/**
 * Dialog to choose an Outlook folder from the folder hierarchy.
 *
 */
class FolderChooser {

	private EscapeDialog dialog;

	private JTree folderTree;

	/**
	 * Stays null when the dialog is closed by Cancel or any way other than okayAction, which is
	 * how open reports that nothing was chosen.
	 */
	private OutlookFolder chosenFolder = null;

	private FolderChooser(Frame parent, FoldersCollection folders) {
		dialog = new EscapeDialog(parent, "Choose An Outlook Folder", true);

		folderTree = new JTree(new OutlookFolderRootNode(folders));
		// The root node is hidden, so the top-level folders appear as the first level, each with
		// its own expand handle.
		folderTree.setRootVisible(false);
		folderTree.setShowsRootHandles(true);
		folderTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		folderTree.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A double click confirms whatever row is selected at that moment, which is
				// normally the row just clicked, since the first click selects it.
				if (e.getClickCount() == 2 && folderTree.getSelectionPath() != null) {
					okayAction();
				}
			}
		});

		JScrollPane treeScrollPane = new JScrollPane(folderTree);
		treeScrollPane.setPreferredSize(new Dimension(300, 300));

		JButton okay = new JButton("Ok");
		okay.setMnemonic('O');
		okay.setPreferredSize(new Dimension(80, 25));
		okay.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okayAction();
			}
		});

		JButton cancel = new JButton("Cancel");
		cancel.setMnemonic('C');
		cancel.setPreferredSize(new Dimension(80, 25));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		});

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 5));
		buttonPanel.add(okay);
		buttonPanel.add(cancel);

		dialog.getContentPane().add(treeScrollPane, BorderLayout.CENTER);
		dialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		dialog.pack();

		Point point = parent.getLocation();
		// Centres the dialog over the parent: a parent at (100, 50) sized 800 by 600 and a dialog
		// packed to 320 by 360 give (100 + 400 - 160, 50 + 300 - 180) = (340, 170).
		point.translate(parent.getWidth() / 2 - dialog.getWidth() / 2, parent.getHeight() / 2 - dialog.getHeight() / 2);
		dialog.setLocation(point);
	}

	private void okayAction() {
		if (folderTree.getSelectionPath() == null) {
			JOptionPane.showMessageDialog(dialog, "Choose a folder", "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// The selected node is taken to be a FolderTreeNode, and its folder becomes the result.
		chosenFolder = ((FolderTreeNode) folderTree.getSelectionPath().getLastPathComponent()).getFolder();
		dialog.dispose();
	}

	/**
	 * Shows the Outlook folders and returns the folder chosen, or null if none was.
	 */
	public static OutlookFolder open(Frame parent, FoldersCollection folders) {
		FolderChooser chooser = new FolderChooser(parent, folders);
		// open reads chosenFolder straight after setVisible returns, so the result reflects the
		// user's choice only when showing the dialog waits until it is disposed.
		chooser.dialog.setVisible(true);
		return chooser.chosenFolder;
	}
}
