/*
 * Acts as the folder tree's root: it keeps the folders collection it was built with, makes child
 * nodes from it on demand, and stands for no single folder.
 */
package com.welrira.orchestrate;

import com.moyosoft.connector.ms.outlook.folder.FoldersCollection;
import com.moyosoft.connector.ms.outlook.folder.OutlookFolder;

/**
 * Root node for displaying the outlook folder hierarchy.
 *
 */
class OutlookFolderRootNode extends
		AbstractFolderTreeNode {

	private FoldersCollection mFolders;
	
	public OutlookFolderRootNode(FoldersCollection folders) {
		super("");
		mFolders = folders;
	}
	
	public void createChildrens() {
		createChildrens(mFolders);
	}
	
	/**
	 * Never a leaf, even before any children exist.
	 */
	public boolean isLeaf() {
		return false;
	}

	public OutlookFolder getFolder() {
		return null;
	}
}
