/*
 * Tree node contract adding refresh, access to its OutlookFolder, and creation of child nodes.
 */
package com.welrira.orchestrate;

import com.moyosoft.connector.ms.outlook.folder.OutlookFolder;

import javax.swing.tree.MutableTreeNode;

public interface FolderTreeNode extends MutableTreeNode {
	public void refresh();
	public OutlookFolder getFolder();
	public void createChildrens();
}
