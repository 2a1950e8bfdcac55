package com.welrira.orchestrate;

import com.moyosoft.connector.ms.outlook.folder.FoldersCollection;
import com.moyosoft.connector.ms.outlook.folder.OutlookFolder;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Node of the Outlook folder hierarchy; the children of a node (its sub-folders)
 * are created when they are first asked for.
 *
 */
public abstract class AbstractFolderTreeNode extends
		DefaultMutableTreeNode implements FolderTreeNode {

	private boolean childrenCreated = false;

	public AbstractFolderTreeNode(String name) {
		super(name);
	}

	public int getChildCount() {
		if (!childrenCreated) {
			childrenCreated = true;
			createChildrens();
		}
		return super.getChildCount();
	}

	public void refresh() {
		removeAllChildren();
		childrenCreated = false;
	}

	protected void createChildrens(FoldersCollection folders) {
		for (OutlookFolder folder : folders) {
			add(new OutlookFolderNode(folder));
		}
	}

	/**
	 * Node of an Outlook folder
	 */
	static class OutlookFolderNode extends AbstractFolderTreeNode {

		private OutlookFolder mFolder;

		OutlookFolderNode(OutlookFolder folder) {
			super(folder.getName());
			mFolder = folder;
		}

		public void createChildrens() {
			createChildrens(mFolder.getFolders());
		}

		public OutlookFolder getFolder() {
			return mFolder;
		}
	}
}
