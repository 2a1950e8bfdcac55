package com.welrira.orchestrate;

import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

/**
 * Non-modal dialog for removing the shortcut named by assignKeyText, or assigning it to a leaf
 * menu item. On Ok it calls the parent's keyAssigned, and the parent then reads the choice through
 * the getters.
 */
class MenuAcceleratorAssignment implements KeyListener
{
  /**
   * Must have a public no-argument method named keyAssigned, because it is looked up by
   * reflection.
   */
  private Object           parent;
  private EscapeDialog     dialog;

  private ButtonGroup assignmentGroup = new ButtonGroup();
  private JRadioButton removeAssignment = new JRadioButton(" Remove current assignment", false);
  /**
   * Selected at start so that the tree starts enabled.
   */
  private JRadioButton makeAssignment = new JRadioButton(" Set new assignment", true);

  private JButton okayButton;
  private JButton cancelButton;

  private JTree menuAssignmentTree;
  private DefaultMutableTreeNode rootNode;
  private DefaultTreeModel menuAssignmentTreeModel;

  private String assignKeyText;

  private String menuName;
  private String menuItemName;
  private String menuItemPath;

  /**
   * Constructor for MenuAcceleratorAssignment
   */
  MenuAcceleratorAssignment(Object parent, String assignKeyText)
  {
    // keep details

    this.parent = parent;
    this.assignKeyText = assignKeyText;

    // The dialog is shown here. Being non-modal, the constructor returns while it is still open.
    createDialog();
  }

  /**
   * Method to create the dialog
   */
  private void createDialog()
  {
    dialog = new EscapeDialog(Params.frame, "Orchestrate - Menu Shortcut Assignment", false);

    JPanel assignmentPanel = createAssignmentPanel();
    JPanel controlPanel = createControlPanel();

    dialog.getContentPane().add(assignmentPanel, BorderLayout.CENTER);
    dialog.getContentPane().add(controlPanel, BorderLayout.SOUTH);

    // Packed before its size is read for centring.
    dialog.pack();

    Point point = Params.frame.getLocation();

    int frameHeight = Params.frame.getHeight();
    int frameWidth = Params.frame.getWidth();

    int dialogHeight = dialog.getHeight();
    int dialogWidth = dialog.getWidth();

    // Centres the dialog on the frame. A 1000x800 frame at (100,50) with a 400x300 dialog gives
    // offsets 300,250, placing the dialog at (400,300).
    int translateX = frameWidth/2 - dialogWidth/2;
    int translateY = frameHeight/2 - dialogHeight/2;

    point.translate(translateX, translateY);

    dialog.setLocation(point);
    dialog.setVisible(true);
  }

  /**
   * Method to create the panel showing the assignment options and menu to assign to
   *
   * @return          assignment panel
   */
  private JPanel createAssignmentPanel()
  {
    // define and register listeners

    assignmentGroup.add(removeAssignment);
    assignmentGroup.add(makeAssignment);

    removeAssignment.setMnemonic('R');
    makeAssignment.setMnemonic('S');

    removeAssignment.addActionListener(new java.awt.event.ActionListener()
      {

        public void actionPerformed(ActionEvent e)
         {
          // Only disables the tree; any earlier selection and the menu names taken from it are
          // kept.
          menuAssignmentTree.setEnabled(false);
         }
      }
    );

    makeAssignment.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          menuAssignmentTree.setEnabled(true);
        }
      }
    );

    removeAssignment.addKeyListener(this);
    makeAssignment.addKeyListener(this);

    JLabel assignKeyLabel = new JLabel(assignKeyText);
    assignKeyLabel.setFont(assignKeyLabel.getFont().deriveFont(16.0F));

    JPanel selectionPanel = new JPanel();
    selectionPanel.setLayout(new GridLayout(3, 0, 0, 0));
    selectionPanel.add(assignKeyLabel);
    selectionPanel.add(removeAssignment);
    selectionPanel.add(makeAssignment);

    JPanel menuAssignmentTreePanel = setupMenuAssignmentTree();

    JPanel assignmentPanel = new JPanel();

    GridBagLayout assignmentLayout = new GridBagLayout();
    GridBagConstraints assignmentConstraints = new GridBagConstraints();

    assignmentPanel.setLayout(assignmentLayout);

    // RELATIVE then REMAINDER puts the options and the tree side by side in one row.
    assignmentConstraints.gridwidth = GridBagConstraints.RELATIVE;
    assignmentConstraints.anchor = GridBagConstraints.NORTHWEST;
    assignmentConstraints.insets = new Insets(0, 5, 0, 0);

    assignmentLayout.setConstraints(selectionPanel, assignmentConstraints);
    assignmentPanel.add(selectionPanel);

    assignmentConstraints.gridwidth = GridBagConstraints.REMAINDER;
    assignmentConstraints.anchor = GridBagConstraints.NORTHWEST;

    assignmentLayout.setConstraints(menuAssignmentTreePanel, assignmentConstraints);
    assignmentPanel.add(menuAssignmentTreePanel);

    return assignmentPanel;
  }

  /**
   * Method to setup the menu assignment tree
   * 
   * @return          panel containing scroller/tree
   */
  private JPanel setupMenuAssignmentTree()
  {
    rootNode = new DefaultMutableTreeNode("Orchestrate");
    menuAssignmentTreeModel = new DefaultTreeModel(rootNode);

    menuAssignmentTree = new JTree(menuAssignmentTreeModel);

    // setup properties

    menuAssignmentTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    menuAssignmentTree.setShowsRootHandles(true);

    menuAssignmentTree.putClientProperty("JTree.lineStyle", "Angled");
    menuAssignmentTree.setEditable(false);

    menuAssignmentTree.addKeyListener(this);

    // setup renderer

    DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();

    renderer.setLeafIcon(null);
    renderer.setOpenIcon(null);
    renderer.setClosedIcon(null);

    menuAssignmentTree.setCellRenderer(renderer);

    // setup selection listener

    menuAssignmentTree.addTreeSelectionListener(new TreeSelectionListener(){
      public void valueChanged(TreeSelectionEvent e)
      {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)menuAssignmentTree.getLastSelectedPathComponent();
        if (node == null) return;

        // Only leaves stand for menu items. Selecting a menu node leaves the previous item details
        // unchanged.
        if (node.isLeaf())
        {
          getMenuItem(node);
        }
      }});

    // Nodes must exist before row 0 is expanded, or the root would open empty.
    createNodes();

    // expand parent node

    menuAssignmentTree.expandRow(0);

    // setup scroll pane

    JScrollPane treeScroll = new JScrollPane(menuAssignmentTree);
    treeScroll.setPreferredSize(new Dimension(400, 300));

    JPanel treePanel = new JPanel();
    treePanel.add(treeScroll);

    return treePanel;
  }

  /**
   * Method to create nodes for the menu navigation tree
   */
  private void createNodes()
  {
    // Parallel vectors: the node at index i is the menu whose "|"-joined path is at index i. Each
    // shared menu prefix is added only once.
    Vector<String> menuPaths = new Vector<String>();
    Vector<DefaultMutableTreeNode> menuNodes = new Vector<DefaultMutableTreeNode>();

    for (int i = 0; i < Params.navigation.configurableAcceleratorMenuItems.size(); i++)
    {
      // Element 0 is the "|"-separated path, element 1 the menu name and element 2 the item name.
      Vector configurableAcceleratorMenuItem = (Vector)Params.navigation.configurableAcceleratorMenuItems.elementAt(i);

      String menuItemPath = (String)configurableAcceleratorMenuItem.elementAt(0);

      // create a tokenizer for the menuItemPath

      StringTokenizer menuItemPathTokenizer = new StringTokenizer(menuItemPath, "|");

      // Every token but the last is a menu level, and the last is the item. "File|Export|CSV" puts
      // File under the root, Export under File, and a CSV leaf under Export.
      int numMenuLevels = menuItemPathTokenizer.countTokens();
      int menuLevel = 0;

      String previousPath = "";
      String currentPath = "";

      while (menuItemPathTokenizer.hasMoreTokens())
      {
        String menuItemPart = menuItemPathTokenizer.nextToken();
        menuLevel ++;

        if (menuLevel < numMenuLevels)
        {
          // create new menu node

          DefaultMutableTreeNode menuNode = new DefaultMutableTreeNode(menuItemPart);

          // setup the menu path

          previousPath = currentPath;

          if (!currentPath.equals("")) currentPath += "|";
          currentPath += menuItemPart;

          if (!menuPaths.contains(currentPath))
          {
            if (menuLevel == 1)
            {
              rootNode.add(menuNode);
            }
            else
            {
              // The parent path was registered by the previous token of this same path, either
              // just now or by an earlier entry.
              int menu = menuPaths.indexOf(previousPath);
              DefaultMutableTreeNode parentMenuNode = (DefaultMutableTreeNode)menuNodes.elementAt(menu);
              parentMenuNode.add(menuNode);
            }

            menuNodes.addElement(menuNode);
            menuPaths.addElement(currentPath);
          }
        }
        else
        {
          DefaultMutableTreeNode menuItemNode = new DefaultMutableTreeNode(menuItemPart);

          // currentPath names a registered menu only when the path has at least one menu level
          // before the item.
          int menu = menuPaths.indexOf(currentPath);
          DefaultMutableTreeNode menuNode = (DefaultMutableTreeNode)menuNodes.elementAt(menu);

          menuNode.add(menuItemNode);
        }
      }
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
        // The parent is notified only when access is granted; otherwise the dialog stays open.
        if (checkMenuItemAccess())
        {
          keyAssigned();

          dialog.dispose();
        }
        else
        {
          JOptionPane.showMessageDialog(Params.frame, "You do not have access to this menu item", "Error", JOptionPane.ERROR_MESSAGE);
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
   * Method to check whether the user has access to the menu item for which an accelerator is being assigned
   */
  private boolean checkMenuItemAccess()
  {
    // if running as the system administrator, allow all menu items to be selected

    if (Params.userID.equals("SYSTEM")) return true;

    boolean menuItemEnabled = false;

    // With no leaf chosen yet, access is granted, so Ok proceeds, for example when removing an
    // assignment.
    if (menuItemName == null) return true;

    MenuItemAccess menuItemAccess = null;

    for (int i = 0; i < Params.menuItemAccess.size(); i++)
    {
      menuItemAccess = (MenuItemAccess)Params.menuItemAccess.elementAt(i);

      // Access means a matching entry for both the menu name and the item name.
      if (menuItemAccess.getMenuName().equals(menuName) &&
          menuItemAccess.getMenuItemName().equals(menuItemName))
      {
        menuItemEnabled = true;
        break;
      }
    }

    return menuItemEnabled;
  }

  /**
   * Method to call the parent to notify them an accelerator key has been assigned
   */
  private void keyAssigned()
  {
    try
    {
      // Null parameter types and arguments select and call the no-argument method.
      Class[] parameterTypes = null;
      Object[] arguments = null;

      Method cancelMenuAcceleratorMethod = parent.getClass().getMethod("keyAssigned", parameterTypes);
      cancelMenuAcceleratorMethod.invoke(parent, arguments);
    }
    catch (NoSuchMethodException e)
    {
      // Reflection failures are only printed; the Ok handler still disposes the dialog.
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
   * Method to get the menu name and menu item name for a selected menu item in the selection tree
   */
  private void getMenuItem(DefaultMutableTreeNode node)
  {
    // build the menu item path determined from the selected node

    String menuItemPath = "";

    // Starts at 1 to skip the root label. Root, File, Export, CSV gives "File|Export|CSV", the
    // form used in the configured paths.
    for (int i = 1; i < node.getUserObjectPath().length; i ++)
    {
      if (!menuItemPath.equals("")) menuItemPath += "|";
      menuItemPath += (String)node.getUserObjectPath()[i];
    }

    // locate the matching menu item in the configurable accelerator menu items

    for (int i = 0; i < Params.navigation.configurableAcceleratorMenuItems.size(); i++)
    {
      Vector configurableAcceleratorMenuItem = (Vector)Params.navigation.configurableAcceleratorMenuItems.elementAt(i);

      // The first exact match wins. With no match, the earlier item details stay.
      if (((String)configurableAcceleratorMenuItem.elementAt(0)).equals(menuItemPath))
      {
        this.menuItemPath = (String)configurableAcceleratorMenuItem.elementAt(0);
        menuName  = (String)configurableAcceleratorMenuItem.elementAt(1);
        menuItemName = (String)configurableAcceleratorMenuItem.elementAt(2);

        return;
      }
    }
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

      Params.navigation.showHelpPage(dialog, "MenuAccelerators.html");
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

  /**
   * Method to return the assignment type selected
   * 
   * @return assignment type (0 none, 1 remove, 2 assign)
   */
  public int getAssignmentType()
  {
    // The buttons share a ButtonGroup, so 0 is returned only if neither button is selected.
    int assignmentType = 0;

    if (removeAssignment.isSelected()) assignmentType = 1;

    if (makeAssignment.isSelected()) assignmentType = 2;

    return assignmentType;
  }

  /**
   * Method to get the menu name to which the accelerator relates
   *
   * @return  menu name
   */
  public String getMenuName()
  {
    return menuName;
  }

  /**
   * Method to get the menu item name within the menu to which the accelerator relates
   *
   * @return  menu item name
   */
  public String getMenuItemName()
  {
    return menuItemName;
  }

  /**
   * Method to get the menu item path within the menu structure to which the accelerator relates
   *
   * @return  menu item path
   */
  public String getMenuItemPath()
  {
    return menuItemPath;
  }

  /**
   * Method to close the dialog
   */
  public void close()
  {
    if (dialog != null) dialog.dispose();
  }
}
