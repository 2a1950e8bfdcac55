package com.welrira.orchestrate;

import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

class MenuAccessAssignment implements KeyListener
{
  private Object           parent;
  private EscapeDialog     dialog;

  private JButton okayButton;
  private JButton cancelButton;

  private JTree menuAccessTree;
  private DefaultMutableTreeNode rootNode;

  // The configurable access menu items of each tree node (by node)
  private Hashtable<DefaultMutableTreeNode, Vector> menuItems = new Hashtable<DefaultMutableTreeNode, Vector>();

  private Vector<Vector> menuAssignments = new Vector<Vector>();

  /**
   * Constructor for MenuAccessAssignment
   */
  MenuAccessAssignment(Object parent)
  {
    // keep details

    this.parent = parent;

    createDialog();
  }

  /**
   * Method to create the dialog
   */
  private void createDialog()
  {
    dialog = new EscapeDialog(Params.frame, "Orchestrate - Menu Access Assignment", false);

    JLabel selectLabel = new JLabel(" Select the menus and menu items the user type may use:");

    dialog.getContentPane().add(selectLabel, BorderLayout.NORTH);
    dialog.getContentPane().add(setupMenuAccessTree(), BorderLayout.CENTER);
    dialog.getContentPane().add(createControlPanel(), BorderLayout.SOUTH);

    dialog.pack();

    Point point = Params.frame.getLocation();

    int translateX = Params.frame.getWidth()/2 - dialog.getWidth()/2;
    int translateY = Params.frame.getHeight()/2 - dialog.getHeight()/2;

    point.translate(translateX, translateY);

    dialog.setLocation(point);
    dialog.setVisible(true);
  }

  /**
   * Method to setup the menu access tree
   *
   * @return          panel containing scroller/tree
   */
  private JPanel setupMenuAccessTree()
  {
    rootNode = new DefaultMutableTreeNode("Orchestrate");

    menuAccessTree = new JTree(new DefaultTreeModel(rootNode));

    // setup properties

    menuAccessTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
    menuAccessTree.setShowsRootHandles(true);

    menuAccessTree.putClientProperty("JTree.lineStyle", "Angled");
    menuAccessTree.setEditable(false);

    menuAccessTree.addKeyListener(this);

    // setup renderer

    DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();

    renderer.setLeafIcon(null);
    renderer.setOpenIcon(null);
    renderer.setClosedIcon(null);

    menuAccessTree.setCellRenderer(renderer);

    createNodes();

    // expand parent node

    menuAccessTree.expandRow(0);

    // setup scroll pane

    JScrollPane treeScroll = new JScrollPane(menuAccessTree);
    treeScroll.setPreferredSize(new Dimension(400, 300));

    JPanel treePanel = new JPanel();
    treePanel.add(treeScroll);

    return treePanel;
  }

  /**
   * Method to create a node for each menu and menu item of the configurable access menu items,
   * whose paths are of the form menu|sub-menu|menu item
   */
  private void createNodes()
  {
    Hashtable<String, DefaultMutableTreeNode> menuNodes = new Hashtable<String, DefaultMutableTreeNode>();

    for (int i = 0; i < Params.navigation.configurableAccessMenuItems.size(); i++)
    {
      Vector configurableAccessMenuItem = (Vector)Params.navigation.configurableAccessMenuItems.elementAt(i);

      String[] menuItemPath = ((String)configurableAccessMenuItem.elementAt(0)).split("\\|");

      DefaultMutableTreeNode parentNode = rootNode;
      String currentPath = "";

      for (int level = 0; level < menuItemPath.length - 1; level++)
      {
        currentPath += "|" + menuItemPath[level];

        DefaultMutableTreeNode menuNode = menuNodes.get(currentPath);
        if (menuNode == null)
        {
          menuNode = new DefaultMutableTreeNode(menuItemPath[level]);
          parentNode.add(menuNode);
          menuNodes.put(currentPath, menuNode);
        }
        parentNode = menuNode;
      }

      DefaultMutableTreeNode menuItemNode = new DefaultMutableTreeNode(menuItemPath[menuItemPath.length - 1]);
      parentNode.add(menuItemNode);
      menuItems.put(menuItemNode, configurableAccessMenuItem);
    }
  }

  /**
   * Method to create the control panel
   *
   * @return          control panel
   */
  private JPanel createControlPanel()
  {
    // create buttons

    okayButton = new JButton("Ok");
    okayButton.setMnemonic('O');
    okayButton.setMaximumSize(new Dimension(75, 25));
    okayButton.setPreferredSize(new Dimension(75, 25));

    cancelButton = new JButton("Cancel");
    cancelButton.setMnemonic('C');
    cancelButton.setMaximumSize(new Dimension(75, 25));
    cancelButton.setPreferredSize(new Dimension(75, 25));

    // register listeners

    okayButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        getSelectedMenuItems();

        if (menuAssignments.size() > 0)
        {
          accessAssigned();

          dialog.dispose();
        }
        else
        {
          JOptionPane.showMessageDialog(dialog, "Select a menu or menu item", "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    cancelButton.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          dialog.dispose();
        }
      }
    );

    okayButton.addKeyListener(this);
    cancelButton.addKeyListener(this);

    // place buttons in control panel

    JPanel controlPanel = new JPanel();
    controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 15, 0));
    controlPanel.add(okayButton);
    controlPanel.add(cancelButton);

    return controlPanel;
  }

  /**
   * Method to collect the menu items selected: a selected menu stands for all the items below it
   */
  private void getSelectedMenuItems()
  {
    menuAssignments = new Vector<Vector>();

    TreePath[] selectedPaths = menuAccessTree.getSelectionPaths();
    if (selectedPaths == null) return;

    for (int i = 0; i < selectedPaths.length; i++)
    {
      DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)selectedPaths[i].getLastPathComponent();

      Enumeration nodes = selectedNode.depthFirstEnumeration();
      while (nodes.hasMoreElements())
      {
        Vector configurableAccessMenuItem = menuItems.get(nodes.nextElement());
        if (configurableAccessMenuItem == null) continue;

        // menu name, menu item name, menu item path
        Vector<String> menuAssignment = new Vector<String>();
        menuAssignment.addElement((String)configurableAccessMenuItem.elementAt(1));
        menuAssignment.addElement((String)configurableAccessMenuItem.elementAt(2));
        menuAssignment.addElement((String)configurableAccessMenuItem.elementAt(0));

        if (!menuAssignments.contains(menuAssignment)) menuAssignments.addElement(menuAssignment);
      }
    }
  }

  /**
   * Method to call the parent to notify them menu access has been assigned
   */
  private void accessAssigned()
  {
    try
    {
      Class[] parameterTypes = null;
      Object[] arguments = null;

      Method accessAssignedMethod = parent.getClass().getMethod("accessAssigned", parameterTypes);
      accessAssignedMethod.invoke(parent, arguments);
    }
    catch (NoSuchMethodException e)
    {
      e.printStackTrace();
    }
    catch (IllegalAccessException e)
    {
      e.printStackTrace();
    }
    catch (InvocationTargetException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Method to get the menu items assigned
   *
   * @return  Vector of Vectors of menu name, menu item name and menu item path
   */
  public Vector getMenuAssignments()
  {
    return menuAssignments;
  }

  /**
   * Method to close the dialog
   */
  public void close()
  {
    dialog.dispose();
  }

  /**
   * Method required by the KeyListener interface
   */
  public void keyPressed(KeyEvent ke)
  {
    // get key stroke object

    KeyStroke keyStroke = KeyStroke.getKeyStroke(ke.getKeyCode(), ke.getModifiers());
    KeyStroke altF1 = KeyStroke.getKeyStroke(KeyEvent.VK_F1, InputEvent.ALT_MASK);

    // check if the help key has been pressed

    if (keyStroke.equals(altF1))
    {
      // show help page

      Params.navigation.showHelpPage(dialog, "MenuAccess.html");
    }
  }

  /**
   * Method required by the KeyListener interface
   */
  public void keyReleased(KeyEvent ke){}

  /**
   * Method required by the KeyListener interface
   */
  public void keyTyped(KeyEvent ke){}
}
