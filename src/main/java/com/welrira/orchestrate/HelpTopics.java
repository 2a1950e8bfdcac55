/*
 * Builds the help topic tree shown beside the help page, and maps topic nodes to help file names
 * through the helpTopicNodes list. The "Getting help" topics are fixed, while the "Menus" branch
 * is built from the menu-item help topics held in Params.navigation. Selecting a node looks up its
 * file name and passes it to the parent's public setHelpURL method, found by reflection, so the
 * parent may be any object offering that method. The showHelpPage flag lets callers move the
 * selection without the listener loading a page: showHelpTopic selects a topic so its page loads,
 * while highlightHelpTopic only marks a page already shown.
 */
package com.welrira.orchestrate;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

@SuppressWarnings("serial")
class HelpTopics extends JPanel {
	
	/**
	 * Used only by reflection; it needs a public setHelpURL(String) method, or the lookup fails
	 * and only a stack trace is printed.
	 */
	private Object parent;

	private JTree helpTopicTree;
	
	private DefaultMutableTreeNode rootNode;
	private DefaultTreeModel helpTopicTreeModel;
	
	/**
	 * Searched in both directions: node to file name when a node is selected, and file name to
	 * node when a page is shown elsewhere. The first match wins, so a file name listed twice
	 * highlights only its earliest node.
	 */
	private Vector<HelpTopicNode> helpTopicNodes = new Vector<HelpTopicNode>();
	
	private boolean showHelpPage = true;

	HelpTopics(Object parent) {
		this.parent = parent;
		add(setupPanel(), BorderLayout.CENTER);
	}

	private JPanel setupPanel() {
		rootNode = new DefaultMutableTreeNode("Help Topics");
		helpTopicTreeModel = new DefaultTreeModel(rootNode);
		
		// The root maps to the index page, so selecting "Help Topics" shows that page.
		helpTopicNodes.add(new HelpTopicNode(rootNode, "index.html"));
		
		// create the help topics tree ...
		helpTopicTree = new JTree(helpTopicTreeModel);

		// Discontiguous mode makes addSelectionPath add to the selection, which is why the show
		// and highlight methods clear it first.
		helpTopicTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		helpTopicTree.setShowsRootHandles(true);
		helpTopicTree.putClientProperty("JTree.lineStyle", "Angled");
		helpTopicTree.setEditable(false);

		DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
		renderer.setLeafIcon(Images.helpTopicIcon);
		renderer.setOpenIcon(Images.openHelpTopicsIcon);
		renderer.setClosedIcon(Images.closedHelpTopicsIcon);
		helpTopicTree.setCellRenderer(renderer);

		helpTopicTree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) helpTopicTree.getLastSelectedPathComponent();
				// When the user clears the selection the node is null, which matches no entry and
				// blanks the page.
				if (showHelpPage) showHelpURL(selectedNode);
			}
		});

		createNodes();

		// Row 0 is the root, so expanding it shows its two branches, still collapsed.
		helpTopicTree.expandRow(0);

		JScrollPane treeScroll = new JScrollPane(helpTopicTree);
		treeScroll.setPreferredSize(new Dimension(320, 420));
		
		JPanel treePanel = new JPanel();
		treePanel.add(treeScroll);

		return treePanel;
	}
	
	private void createNodes() {
		DefaultMutableTreeNode topicNode = null;
		
		topicNode = new DefaultMutableTreeNode("Getting help");
		rootNode.add(topicNode);
		createGettingHelpNodes(topicNode);
		
		topicNode = new DefaultMutableTreeNode("Menus");
		rootNode.add(topicNode);
		createMenuNodes(topicNode);
		
	}

	private void createGettingHelpNodes(DefaultMutableTreeNode parentNode) {

		DefaultMutableTreeNode topicNode = null;
		
		topicNode = new DefaultMutableTreeNode("Getting help while you work");
		helpTopicNodes.add(new HelpTopicNode(topicNode, "GettingHelp.html"));
		parentNode.add(topicNode);
		
		topicNode = new DefaultMutableTreeNode("Using tables");
		helpTopicNodes.add(new HelpTopicNode(topicNode, "TableHelp.html"));
		parentNode.add(topicNode);
		
		topicNode = new DefaultMutableTreeNode("Editing data");
		helpTopicNodes.add(new HelpTopicNode(topicNode, "EditingDataHelp.html"));
		parentNode.add(topicNode);

	}

	private void createMenuNodes(DefaultMutableTreeNode parentNode) {
		
		Vector<String>menuPaths = new Vector<String>();
		Vector<DefaultMutableTreeNode>menuNodes = new Vector<DefaultMutableTreeNode>();
		
		// Each menu path is a "|"-separated list whose last part is the item and whose earlier
		// parts are menus. menuPaths and menuNodes run in parallel, with index i holding a menu's
		// full path and its node, so a menu shared by several items is built once. For example
		// "File|Export|CSV" puts menu "File" under the Menus branch, "Export" under "File", and
		// leaf "CSV" under "Export", mapped to that item's help URL.
		for (int i=0; i<Params.navigation.menuItemHelpTopics.size(); i++) {
			
			MenuItemHelpTopic menuItemHelpTopic = Params.navigation.menuItemHelpTopics.elementAt(i);
			
			String menuItemPath = menuItemHelpTopic.getMenuItemPath();
			String helpURL = menuItemHelpTopic.getHelpURL();
			
			// Split to get the tree path as component parts...
			StringTokenizer menuItemPathTokenizer = new StringTokenizer(menuItemPath, "|");
			int numMenuLevels = menuItemPathTokenizer.countTokens();
			int menuLevel = 0;
			String previousPath = "";
			String currentPath = "";
			while (menuItemPathTokenizer.hasMoreTokens()) {
				
				String menuItemPart = menuItemPathTokenizer.nextToken();
				menuLevel++;
				
				if (menuLevel<numMenuLevels) {
					// This is a menu...
					DefaultMutableTreeNode menuNode = new DefaultMutableTreeNode(menuItemPart);
					previousPath = currentPath;
					if (!currentPath.equals("")) currentPath+="|";
					currentPath+=menuItemPart;
					// A menu path seen before reuses its existing node, and the node built above
					// is dropped.
					if (!menuPaths.contains(currentPath)) {
						if (menuLevel==1) {
							parentNode.add(menuNode);
						} else {
							int menu = menuPaths.indexOf(previousPath);
							DefaultMutableTreeNode parentMenuNode = menuNodes.elementAt(menu); 
							parentMenuNode.add(menuNode);
						}
						menuNodes.addElement(menuNode);
						menuPaths.addElement(currentPath);
					}
				} else {
					// This is a menu item...
					DefaultMutableTreeNode menuItemNode = new DefaultMutableTreeNode(menuItemPart);
					helpTopicNodes.add(new HelpTopicNode(menuItemNode, helpURL));
					// The item hangs from the node of its enclosing menu path, so each path needs
					// at least one menu part before the item.
					int menu = menuPaths.indexOf(currentPath);
					DefaultMutableTreeNode menuNode = menuNodes.elementAt(menu);
					menuNode.add(menuItemNode);
				}
			}
		}
	}
		
	private void showHelpURL(DefaultMutableTreeNode node) {
		// Get the URL associated with the node...
		for (int i=0; i<helpTopicNodes.size(); i++) {
			HelpTopicNode helpTopicNode = helpTopicNodes.elementAt(i);
			// Nodes match by identity, since DefaultMutableTreeNode does not override equals; a
			// folder node has no entry and so blanks the page.
			if (helpTopicNode.getNode().equals(node)) {
				
				String helpURL = helpTopicNode.getHelpURL();
				
				setHelpURL(helpURL);
				return;
			}
		}
		setHelpURL(null);
	}
	
	@SuppressWarnings("unchecked")
	private void setHelpURL(String helpURL) {
		try {
			Class [] parameterTypes = {String.class};
			Object[] arguments = {helpURL};
			// getMethod finds public methods only, inherited ones included; lookup or call
			// failures are printed and otherwise ignored, and the page stays unchanged.
			Method setHelpURLMethod = parent.getClass().getMethod("setHelpURL", parameterTypes);
			setHelpURLMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	public void showHelpTopic(String helpURL) {
		for (int i=0; i<helpTopicNodes.size(); i++) {
			HelpTopicNode helpTopicNode = helpTopicNodes.elementAt(i);
			if (helpTopicNode.getHelpURL().equals(helpURL)) {
				
				DefaultMutableTreeNode node = helpTopicNode.getNode();
				helpTopicTree.makeVisible(new TreePath(node.getPath()));
				// The listener is turned off only for the clear, which would otherwise pass a null
				// node and blank the page. It is on again for the add, so that selection loads the
				// topic's page.
				showHelpPage = false;
				helpTopicTree.clearSelection();
				showHelpPage = true;
			    helpTopicTree.addSelectionPath(new TreePath(node.getPath()));
			    
		        return;
			}
		}
		// a page that is not a topic of the tree (the help of a dialog)
		setHelpURL(helpURL);
	}
	
	public void highlightHelpTopic(String helpURL) {
		for (int i=0; i<helpTopicNodes.size(); i++) {
			HelpTopicNode helpTopicNode = helpTopicNodes.elementAt(i);
			if (helpTopicNode.getHelpURL().equals(helpURL)) {
				
				DefaultMutableTreeNode node = helpTopicNode.getNode();
				// The flag stays off across the whole change, so the tree marks the page without
				// loading it again; a name with no topic leaves the selection as it was.
				showHelpPage = false;
				helpTopicTree.makeVisible(new TreePath(node.getPath()));
				helpTopicTree.clearSelection();
			    helpTopicTree.addSelectionPath(new TreePath(node.getPath()));
			    showHelpPage = true;
			    
		        break;
			}
		}
	}

	/**
	 * Pairs a tree node with the help file name that selecting it loads.
	 */
	class HelpTopicNode {
		DefaultMutableTreeNode node;
		String helpURL;

		HelpTopicNode(DefaultMutableTreeNode node, String helpURL) {
			this.node = node;
			this.helpURL = helpURL;
		}

		public DefaultMutableTreeNode getNode() {
			return node;
		}

		public String getHelpURL() {
			return helpURL;
		}
	}
}
