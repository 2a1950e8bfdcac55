/*
 * Builds the application's main window parts and drives navigation between its screens. The
 * constructor loads icons, creates one shared action object per command, registers each screen
 * object in a table keyed by screen name, builds the menu bar, tool bar and status bar, adds every
 * screen as a card under its name and then shows the Title card. Moving to a screen goes through
 * navigateTo, which clears the current screen (optionally asking to save), calls showScreen to
 * enable that screen's actions, retitle the frame, record the current screen and push the previous
 * name, and then calls the new screen's init. Each command is dispatched by reflection to a public
 * method of the same name on the current screen object; a missing method is mostly ignored, while
 * save and delete also commit or roll back the Params.db transaction. Configurable menu items
 * record their accelerator, access and help details into three public vectors as the menus are
 * built.
 */
package com.welrira.orchestrate;

import com.welrira.textfields.TextField;
import com.welrira.utils.ClearAllAction;
import com.welrira.utils.CopyAction;
import com.welrira.utils.CutAction;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.PasteAction;
import com.welrira.utils.SaveOutput;
import com.welrira.utils.SelectAllAction;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;

/**
 * A single instance owns all navigation state: the card panel, the current screen object and its
 * name, and the stack of parent screen names used by Close. Nothing here is synchronised; the
 * state is read and written by the navigation and action methods below.
 */
public class Navigation
{
   /**
    * Card container with one component per registered screen; each card is added under its screen
    * name, so every name passed to showScreen must match a key of applicationScreens.
    */
   private JPanel navigationPanel = new JPanel();
   private JMenuBar menuBar = null;
   private JToolBar toolBar = null;
   private JToolBar statusBar = null;
   /**
    * Shows one card at a time; showScreen switches cards by name, while the screen objects
    * themselves are created once in applicationScreens and reused on every visit.
    */
   private CardLayout navigationLayout = new CardLayout();
   /**
    * The screen object that every reflective action is invoked on; it is null until the
    * constructor's first navigation, which is why each action method checks it first.
    */
   private Object currentScreen;
   /**
    * Registration record of the shown screen, kept next to currentScreen so actionClose can reach
    * the Event Details object through getScreenObject.
    */
   private ApplicationScreen currentApplicationScreen;
   /**
    * Name key of the screen now shown; showScreen pushes the old value onto screenStack before
    * overwriting it, and screenHelpAction and refreshEnabledActions read it at call time. It is
    * null until the first showScreen call.
    */
   private String thisScreen;
   /**
    * Stack of parent screen names with the top at the end; actionClose pops the last entry and
    * navigates to it. Menu navigation resets it to just Title, and showEvent or addEvent push the
    * screen they were opened from. For example, Events reached from a menu gives [Title]; opening
    * an event gives [Title, Events]; closing that event pops Events and leaves [Title].
    */
   private Vector<String> screenStack = new Vector<String>();
   /**
    * Registry of screens keyed by the name used for cards, navigation and help lookups; each value
    * carries the screen object, the frame title suffix, the help page and the actions the screen
    * enables. Hashtable takes no null keys or values, and get returns null for a name not
    * registered, so callers must use the exact keys put in applicationScreens.
    */
   private Hashtable<String,ApplicationScreen> applicationScreens = 
                              new Hashtable<String,ApplicationScreen>();
   /**
    * Shared action objects: the menu item and tool bar button built from the same action follow
    * its enabled flag, so setEnabledActions switches both together whenever the screen changes.
    */
   public AbstractAction closeAction;
   public AbstractAction clearAction;
   public AbstractAction clearFilterAction;
   public AbstractAction findAction;
   public AbstractAction saveAction;
   public AbstractAction printAction;
   public AbstractAction printPreviewAction;
   public AbstractAction addAction;
   public AbstractAction deleteAction;
   public AbstractAction helpContentsAction;
   public AbstractAction screenHelpAction;
   public AbstractAction exportToExcelAction;
   public AbstractAction chartAction;
   public AbstractAction emailAction;
   /**
    * These five editing actions come from the utils package and setEnabledActions never changes
    * them, so their enabled state does not follow the current screen.
    */
   public ClearAllAction clearAllAction;
   public SelectAllAction selectAllAction;
   public CutAction cutAction;
   public CopyAction copyAction;
   public PasteAction pasteAction;
   /**
    * Status bar fields are created with the instance so they exist before createStatusBar styles
    * them; within this class only statusMessage is written, through setStatus.
    */
   public TextField statusMessage = new TextField();
   public TextField userId = new TextField();
   public TextField userType = new TextField();
   public TextField environment = new TextField();
   /**
    * Created in createToolBar, so it stays null until the constructor reaches that step.
    */
   public JLabel licensedToLabel;
   /**
    * Kept as a field so the security listener can read and reset its tick; it starts unticked and
    * createSecurityMenu seeds it from Params.securityEnabled.
    */
   public JCheckBoxMenuItem securityEnabledMenuOption = 
                               new JCheckBoxMenuItem("Enable security",false);
   /**
    * One entry per menu item passed through setMenuItemAccelerator, each a three-element vector of
    * path, menu name and item name; createMenuBar replaces the vector before building so a rebuild
    * does not duplicate entries.
    */
   public Vector<Object> configurableAcceleratorMenuItems = null;
   /**
    * Same path, menu name, item name layout as the accelerator list, with one entry per item
    * passed through setMenuItemAccess.
    */
   public Vector<Vector> configurableAccessMenuItems = null;
   /**
    * One MenuItemHelpTopic per item passed through setMenuItemHelp, pairing the help page with the
    * item's menu path.
    */
   public Vector<MenuItemHelpTopic> menuItemHelpTopics = null;
   
   /**
    * The steps run in this order because each depends on the previous one: createActions reads
    * icons from Images, applicationScreens copies the action fields into each screen's action
    * array (they would still be null if actions came later), createMenuBar looks up help pages in
    * the screen table, and createNavigationPanel adds the registered screens as cards. navigateTo
    * runs last because it clears and shows a card, which needs the panel, actions and status field
    * in place.
    */
   public Navigation()
   {
   // Load images
   Images.loadImages();
   // Create the AbstractAction variables
   createActions();
   // Create the application screen objects
   applicationScreens();
   // Create the menu bar
   createMenuBar();
   // Create the tool bar
   createToolBar();
   // Create the status bar
   createStatusBar();
   // Create the navigation panel
   createNavigationPanel();
   // Navigate to the title screen
   navigateTo("Title",false);
   }
   
   /**
    * Adds every registered screen object to the card panel under its key; Hashtable key order is
    * unspecified, which does not matter because cards are only ever selected by name.
    */
   private void createNavigationPanel()
   {
   Component screen;
   ApplicationScreen applicationScreen;

   // Set the layout of the display panel
   navigationPanel.setLayout(navigationLayout);
   
   // Raw Enumeration of keys, hence the String cast on each element below.
   Enumeration screens = applicationScreens.keys();
   while (screens.hasMoreElements())
   {
   String screenName = (String)screens.nextElement();
   applicationScreen = applicationScreens.get(screenName);
   // The stored screen object is typed Object, so it is cast here; a registered object that is not
   // a Component would make this cast throw during construction.
   screen = (Component)applicationScreen.getScreenObject(); 
   navigationPanel.add(screen,screenName);
   }
   }

   // This method sets up the title screen
   private JPanel setupTitleScreen() 
   {
   // Create panel for the screen and set the layout
   JPanel titlePanel = new JPanel();
   // BorderLayout lets the centred title label fill the space below the top border.
   titlePanel.setLayout(new BorderLayout());
   // Light grey background, 191 in each of red, green and blue.
   titlePanel.setBackground(new Color(0xBF,0xBF,0xBF));
   // Add panel containing the title image to center of the panel
   titlePanel.add(new JLabel(Images.titleIcon), BorderLayout.CENTER);
   // Set the border of the panel
   titlePanel.setBorder(new EmptyBorder(20,0,0,0));
   // Returned to applicationScreens, which wraps it as the Title screen object.
   return titlePanel;
   }

   // Method to create the application screen objects
   private void applicationScreens()
   {
   // Create the Title screen
   JPanel titlePanel = setupTitleScreen();
   // Title has a null help page and an empty action array, so showing it leaves every per-screen
   // action disabled, including Close, Clear and screen help, while help contents stays enabled;
   // Close is therefore unavailable while Title is shown.
   ApplicationScreen titleScreen = new ApplicationScreen(
                                       titlePanel,
                                       "Orchestrate",null,
                                       new AbstractAction[]
                                          { } );
   // The key "Title" is the card name used by the constructor, closeAll and the stack reset in
   // navigateTo.
   applicationScreens.put("Title",titleScreen);
   
   // Create the Menu Accelerators screen
   ApplicationScreen menuAcceleratorsScreen = 
                        new ApplicationScreen(new MenuAccelerators(), 
                                              "Menu Accelerators" ,
                                              "MenuAccelerators.html" ,
                              new AbstractAction[] { closeAction, saveAction, 
                                                     screenHelpAction } );
   // Each registration passes the screen object, the frame title suffix, the help page and the
   // actions to enable; the key given to put is what menus and navigateTo use, and it can differ
   // from the title.
   applicationScreens.put("Menu Accelerators",menuAcceleratorsScreen);
   
   // Create the User Type screen
   ApplicationScreen userTypeScreen = new ApplicationScreen(
                                             new UserType(),
                                             "User Types" ,
                                             "UserType.html",
                                 new AbstractAction[] { closeAction, 
                                                        clearAction, 
                                                        findAction, 
                                                        saveAction,
                                                        addAction,
                                                        deleteAction,
                                                        screenHelpAction } );
   // Here key and title match; the next registration shows a case where they differ.
   applicationScreens.put("User Types",userTypeScreen);
   
   // Create the User Details screen
   ApplicationScreen userDetailsScreen = new ApplicationScreen(
                                            new UserDetails(),
                                            "System Users",
                                            "UserDetails.html",
                                new AbstractAction[] { closeAction, 
                                                       clearAction, 
                                                       clearFilterAction, 
                                                       findAction, 
                                                       saveAction,
                                                       addAction, 
                                                       deleteAction,
                                                       screenHelpAction } );
   // Registered under "User Details" while the frame shows "System Users"; the Security menu item
   // navigates by this key, not by the title.
   applicationScreens.put("User Details",userDetailsScreen);
   
   // Create the Menu Access screen
   ApplicationScreen menuAccessScreen = new ApplicationScreen(
                                               new MenuAccess(), 
                                               "Menu Access" ,
                                               "MenuAccess.html",
                                  new AbstractAction[] { closeAction, 
                                                         clearAction, 
                                                         findAction, 
                                                         saveAction,
                                                         addAction, 
                                                         deleteAction,
                                                         screenHelpAction } );
   applicationScreens.put("Menu Access",menuAccessScreen);
   
   // Create the Logged On Users screen
   ApplicationScreen loggedOnUsersScreen = new ApplicationScreen(
                                                  new LoggedOnUsers(), 
                                                  "Logged On Users",
                                                  "LoggedOnUsers.html",
                                    new AbstractAction[] { closeAction, 
                                                           clearAction, 
                                                           findAction, 
                                                           deleteAction,
                                                           screenHelpAction } );
   // Logged On Users lists no save or add action, so those buttons and menu items are disabled
   // while it is shown.
   applicationScreens.put("Logged On Users",loggedOnUsersScreen);
   
   // Create the Parameter Details screen
   ApplicationScreen parameterDetailsScreen = 
                        new ApplicationScreen(new ParameterDetails(), 
                                              "System Parameters" ,
                                              "SystemParameters.html",
                        new AbstractAction[] { closeAction, saveAction, 
                                               screenHelpAction } );
   // Key "Parameter Details" with title "System Parameters"; only close, save and screen help are
   // enabled.
   applicationScreens.put("Parameter Details",parameterDetailsScreen);
   
   // Create the Event Manager screen
   ApplicationScreen eventManagerScreen = new ApplicationScreen(
                                                 new EventManager(),
                                                 "Event Managers",
                                                 "EventManager.html",
                                    new AbstractAction[] { closeAction, clearAction, 
                                                           findAction, saveAction,
                                                           addAction, deleteAction,
                                                           screenHelpAction } );
   applicationScreens.put("Event Managers",eventManagerScreen);
   
   // Create the Event Status screen
   ApplicationScreen eventStatusScreen = new ApplicationScreen(
                                                new EventStatus(),
                                                "Event Status",
                                                "EventStatus.html",
                                     new AbstractAction[] { closeAction, clearAction, 
                                                            findAction, saveAction, 
                                                            addAction, deleteAction,
                                                            screenHelpAction } );
   applicationScreens.put("Event Status",eventStatusScreen);
   
   // Create the Style screen
   ApplicationScreen styleScreen = new ApplicationScreen(new Style() ,
                                                         "Styles",
                                                         "Style.html",
                                    new AbstractAction[] { closeAction, clearAction, 
                                                           findAction, saveAction, 
                                                           addAction, deleteAction,
                                                           screenHelpAction } );
   applicationScreens.put("Styles",styleScreen);
   
   // Create the DressCode screen
   ApplicationScreen dressCodeScreen = new ApplicationScreen(new DressCode(),
                                                             "Dress Codes",
                                                             "DressCode.html",
                                        new AbstractAction[] { closeAction, clearAction, 
                                                               findAction, saveAction, 
                                                               addAction, deleteAction,
                                                               screenHelpAction } );
   applicationScreens.put("Dress Codes",dressCodeScreen);
   
   // Create the Budget screen
   ApplicationScreen budgetScreen = new ApplicationScreen(new Budget() ,
                                                          "Budgets",
                                                          "Budget.html",
                                     new AbstractAction[] { closeAction, clearAction, 
                                                            findAction, saveAction, 
                                                            addAction, deleteAction,
                                                            screenHelpAction } );
   applicationScreens.put("Budgets",budgetScreen);
   
   // Create the Commission Entity screen
   ApplicationScreen commissionEntityScreen = new ApplicationScreen(
                                                     new CommissionEntity(),
                                                     "Commission Entities",
                                                     "CommissionEntity.html",
                                        new AbstractAction[] { closeAction, clearAction, 
                                                               findAction, saveAction, 
                                                               addAction, deleteAction,
                                                               screenHelpAction } );
   applicationScreens.put("Commission Entities",commissionEntityScreen);
   
   // Create the Occasion screen
   ApplicationScreen occasionScreen = new ApplicationScreen(new Occasion() ,
                                                            "Occasions",
                                                            "Occasion.html",
                                       new AbstractAction[] { closeAction, clearAction, 
                                                              findAction, saveAction, 
                                                              addAction, deleteAction,
                                                              screenHelpAction } );
   applicationScreens.put("Occasions",occasionScreen);
   
   // Create the VenueType screen
   ApplicationScreen venueTypeScreen = 
                        new ApplicationScreen(new VenueType(), "Venue Types" ,
                                              "VenueType.html",
                          new AbstractAction[] { closeAction, clearAction, 
                                                 findAction, saveAction, 
                                                 addAction, deleteAction,
                                                 screenHelpAction } );
   applicationScreens.put("Venue Types",venueTypeScreen);
   
   // Create the RoomUsage screen
   ApplicationScreen roomUsageScreen = 
                            new ApplicationScreen(new RoomUsage() ,
                                                  "Room Usages" ,
                                                  "RoomUsage.html",
                              new AbstractAction[] { closeAction, clearAction, 
                                                     findAction, saveAction, 
                                                     addAction, deleteAction,
                                                     screenHelpAction } );
   applicationScreens.put("Room Usages",roomUsageScreen);
   
   // Create the OutdoorSpace screen
   ApplicationScreen outdoorSpaceScreen = 
                          new ApplicationScreen(new OutdoorSpace() ,
                                                "Outdoor Spaces" ,
                                                "OutdoorSpace.html",
                            new AbstractAction[] { closeAction, clearAction, 
                                                   findAction, saveAction, 
                                                   addAction, deleteAction,
                                                   screenHelpAction } );
   applicationScreens.put("Outdoor Spaces",outdoorSpaceScreen);
   
   // Create the ContactCategory screen
   ApplicationScreen contactCategoryScreen = 
                         new ApplicationScreen(new ContactCategory() , 
                                               "Contact Categories" ,
                                               "ContactCategory.html",
                          new AbstractAction[] { closeAction, clearAction, 
                                                 findAction, saveAction, 
                                                 addAction, deleteAction,
                                                 screenHelpAction } );
   // Registered as "Contact Categories" and opened by the Setup menu item "Supplier categories",
   // so the item text and the screen key differ.
   applicationScreens.put("Contact Categories",contactCategoryScreen);
   
   // Create the SupplierQuoteStatus screen
   ApplicationScreen supplierQuoteStatusScreen = 
                       new ApplicationScreen(new SupplierQuoteStatus(), 
                                             "Supplier Quote Status" ,
                                             "SupplierQuoteStatus.html",
                         new AbstractAction[] { closeAction, clearAction, 
                                                findAction, saveAction, 
                                                addAction, deleteAction,
                                                screenHelpAction } );
   applicationScreens.put("Supplier Quote Status",supplierQuoteStatusScreen);
   
   // Create the Standard Letter screen
   ApplicationScreen standardLetterScreen = 
                      new ApplicationScreen(new StandardLetter(), 
                                            "Standard Letters" ,
                                            "StandardLetter.html",
                        new AbstractAction[] { closeAction, clearAction, 
                                               findAction, addAction, 
                                               deleteAction,
                                               screenHelpAction } );
   // Standard Letters enables add and delete but not save, so the Save command stays disabled
   // there.
   applicationScreens.put("Standard Letters",standardLetterScreen);
   
   // Create the Events screen
   ApplicationScreen eventsScreen = new ApplicationScreen(new Events(), 
                                                          "Events" ,
                                                          "Events.html",
                                       new AbstractAction[] { closeAction, clearAction, 
                                                              clearFilterAction, 
                                                              findAction, addAction, 
                                                              deleteAction,
                                                              screenHelpAction } );
   // Events, Venues and Suppliers enable Clear filter but not Save; System Users is the only other
   // registration that enables Clear filter.
   applicationScreens.put("Events",eventsScreen);
   
   // Create the Event Details screen
   ApplicationScreen eventDetailsScreen = 
                    new ApplicationScreen( new EventDetails(), "Event Details" ,
                                           "EventDetails.html",
                      new AbstractAction[] { closeAction, saveAction,
                                             addAction, deleteAction,
                                             screenHelpAction } );
   // Event Details has no clear or find; it is reached through showEvent or addEvent, which push
   // the calling screen, and its Close hands added events back to that screen.
   applicationScreens.put("Event Details",eventDetailsScreen);
   
   // Create the Venues screen
   ApplicationScreen venuesScreen = new ApplicationScreen(new Venues(), 
                                                          "Venues" ,
                                                          "Venues.html",
                                       new AbstractAction[] { closeAction, clearAction, 
                                                              clearFilterAction, 
                                                              findAction, addAction, 
                                                              deleteAction,
                                                              screenHelpAction } );
   applicationScreens.put("Venues",venuesScreen);
   
   // Create the Suppliers screen
   ApplicationScreen suppliersScreen = new ApplicationScreen(new Suppliers(),
                                                             "Suppliers" ,
                                                             "Suppliers.html",
                                        new AbstractAction[] { closeAction, clearAction, 
                                                               clearFilterAction, 
                                                               findAction, addAction, 
                                                               deleteAction,
                                                               screenHelpAction } );
   // Print, print preview, export, email and chart appear in none of these arrays, so
   // setEnabledActions leaves them disabled on every registered screen.
   applicationScreens.put("Suppliers",suppliersScreen);
   }
   
   // Create the AbstractAction variables
   private void createActions()
   {
   // Create the Close action
   closeAction = new AbstractAction("Close", Images.closeIcon)
     {
     // Each anonymous action only forwards to an action method below, so the behaviour lives there
     // and the action object carries just the label, icon and enabled flag.
     public void actionPerformed(ActionEvent e)
     {
     actionClose();
     }
     };
    
   // Create the Clear action
   clearAction = new AbstractAction("Clear", Images.clearIcon)
     { 
     public void actionPerformed(ActionEvent e)
     {
     // The UI Clear passes true so unsaved changes are offered for saving first; navigateTo calls
     // actionClear with false when the check has already been made.
     actionClear(true);
     }
     };
    
   // Create the Clear Filter action
   clearFilterAction = new AbstractAction("Clear filter", 
                                          Images.clearFilterIcon)
     { 
     public void actionPerformed(ActionEvent e)
     {
     // Clear filter does not ask about unsaved changes, unlike Clear and Find.
     actionClearFilter();
     }
     };
    
   // Create the Find action
   findAction = new AbstractAction("Find", Images.findIcon)
     {
     public void actionPerformed(ActionEvent e)
     {
     // Calls the no-argument find overload, which also offers to save changes first.
     actionFind();
     }
     };
    
   // Create the Save action
   saveAction = new AbstractAction("Save", Images.saveIcon)
     {
     public void actionPerformed(ActionEvent e)
     {
     // The boolean result of actionSave is dropped here; it matters only when checkModifications
     // calls actionSave directly.
     actionSave();
     }
     };
    
   // Create the Print action
   printAction = new AbstractAction("Print", Images.printIcon)
     {
     public void actionPerformed(ActionEvent e)
     {
     actionPrint();
     }
     };

   // Create the Print Preview action
   printPreviewAction = new AbstractAction("Print preview", 
                                           Images.previewIcon)
     {
     public void actionPerformed(ActionEvent e)
     {
     actionPrintPreview();
     }
     };

   // Create Add action
   addAction = new AbstractAction("Add record", Images.addIcon)
     {
     public void actionPerformed(ActionEvent e)
     {
     actionAdd();
     }
     };
    
   // Create Delete action
   deleteAction = new AbstractAction("Delete record", Images.deleteIcon)
     {
     public void actionPerformed(ActionEvent e)
     {
     // The confirmation prompt for deletion is asked inside actionDelete, not here.
     actionDelete();
     }
     };
    
   // Create Help Contents action
   helpContentsAction = new AbstractAction("Help topics", 
                                           Images.helpContentsIcon)
     {
     public void actionPerformed(ActionEvent e)
     {
     // "Contents" is a reserved name handled specially by actionHelp rather than a screen key.
     actionHelp("Contents");
     }
     };

   // Create the Screen Help action
   screenHelpAction = new AbstractAction("Help using this screen", 
                                         Images.screenHelpIcon)
        {
        public void actionPerformed(ActionEvent e)
        {
        // thisScreen is read when the action fires, not when it is created, so the help follows
        // whichever screen is shown at that moment.
        actionHelp(thisScreen);
        }
        };

   // Create the Export to Excel action
   exportToExcelAction = new AbstractAction("Export to Excel", Images.excelIcon)
        {
        public void actionPerformed(ActionEvent e)
        {
        actionExportToExcel();
        }
        };

   // Create the Chart action
   chartAction = new AbstractAction("Chart", Images.chartIcon)
        {
        public void actionPerformed(ActionEvent e)
        {
        actionChart();
        }
        };
    
   // Create the Email action
   emailAction = new AbstractAction("Email", Images.emailIcon)
     {
     public void actionPerformed(ActionEvent e)
     {
     actionEmail();
     }
     };
    
   // Create the Cut, Copy, Paste, Clear All and Select All actions
   cutAction = new CutAction(Images.cutIcon);
   copyAction = new CopyAction(Images.copyIcon);
   pasteAction = new PasteAction(Images.pasteIcon);
   clearAllAction = new ClearAllAction();
   selectAllAction = new SelectAllAction();
   }
   
   // Method to create the menu bar
   public void createMenuBar()
   {
   JMenuItem menuItem = null;
   
   // The vector is recreated before any submenu is built because setMenuItemAccelerator appends to
   // it; Params.setupMenuItemAccelerators runs next, ahead of the builders whose helper calls read
   // Params.menuItemAccelerators.
   configurableAcceleratorMenuItems = new Vector<Object>();
   Params.setupMenuItemAccelerators();
   // Same order for access: the vector exists and Params.setupMenuItemAccess has run before
   // setMenuItemAccess reads Params.menuItemAccess.
   configurableAccessMenuItems = new Vector<Vector>();
   Params.setupMenuItemAccess();
   // Help topics are collected fresh on each build, so a rebuild does not duplicate entries.
   menuItemHelpTopics = new Vector<MenuItemHelpTopic>();
   // A new bar replaces any earlier one; getMenuBar returns this field.
   menuBar = new JMenuBar();
   // Create the File menu
   JMenu fileMenu = createFileMenu();
   
   // Create the Edit menu
   JMenu editMenu = createEditMenu();

   // Create the View menu
   JMenu viewMenu = createViewMenu();

   // Create the Setup menu
   JMenu setupMenu = createSetupMenu();

   // Create the Events menu
   JMenu eventsMenu = createEventsMenu();

   // Create the Venues and Suppliers menu
   JMenu venuesAndSuppliersMenu = createVenuesAndSuppliersMenu();

   // Create the Reports menu
   JMenu reportsMenu = createReportsMenu();

   // Create the Help menu
   JMenu helpMenu = createHelpMenu();

   // Give the menus the panel background colour
   // for this operating system and look and feel setting
   if (Params.opSystem == 5 && 
           Params.applicationLF == 1)
       {
       // A throwaway JPanel supplies the current look and feel's panel background, which is copied
       // onto the bar and each top-level menu so they match the screens.
       Color menuColour = new JPanel().getBackground();
       menuBar.setBackground(menuColour);
       fileMenu.setBackground(menuColour);
       editMenu.setBackground(menuColour);
       viewMenu.setBackground(menuColour);
       setupMenu.setBackground(menuColour);
       eventsMenu.setBackground(menuColour);
       venuesAndSuppliersMenu.setBackground(menuColour);
       reportsMenu.setBackground(menuColour);
       helpMenu.setBackground(menuColour);
       }

   // Add menus to the menu bar
   menuBar.add(fileMenu);
   // Menus appear left to right in the order they are added, starting with File.
   menuBar.add(editMenu);
   menuBar.add(viewMenu);
   menuBar.add(setupMenu);
   menuBar.add(eventsMenu);
   menuBar.add(venuesAndSuppliersMenu);
   menuBar.add(reportsMenu);
   menuBar.add(helpMenu);
   }

   // Method to create the File menu
   private JMenu createFileMenu()
   {
   JMenuItem menuItem = null;
   
   // Create the File menu
   JMenu fileMenu = new JMenu("File");
   // Alt+F opens the File menu.
   fileMenu.setMnemonic(KeyEvent.VK_F);
    
   // Add the File menu items
   menuItem = fileMenu.add(clearAction);
   // Items built from shared actions get fixed accelerators here and skip setMenuItemAccelerator
   // and setMenuItemAccess, so they are neither user-configurable nor subject to menu access;
   // their enabled state follows the action. Ctrl+L runs Clear.
   menuItem.setMnemonic(KeyEvent.VK_L);
   menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L,
                                                  KeyEvent.CTRL_MASK));
   menuItem = fileMenu.add(clearFilterAction);
   menuItem.setMnemonic(KeyEvent.VK_T);
   menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, 
                                                  KeyEvent.CTRL_MASK));
   menuItem = fileMenu.add(findAction);
   menuItem.setMnemonic(KeyEvent.VK_F);
   menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F,
                                                  KeyEvent.CTRL_MASK));
   menuItem = fileMenu.add(closeAction);
   menuItem.setMnemonic(KeyEvent.VK_C);
   // Close is bound to Shift+Escape rather than a Ctrl combination.
   menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,
                                                  KeyEvent.SHIFT_MASK));
   fileMenu.add(new JSeparator());
   menuItem = fileMenu.add(saveAction);
   menuItem.setMnemonic(KeyEvent.VK_S);
   menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, 
                                                  KeyEvent.CTRL_MASK));
   menuItem = fileMenu.add(printAction);
   menuItem.setMnemonic(KeyEvent.VK_P);
   menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, 
                                                  KeyEvent.CTRL_MASK));
   menuItem = fileMenu.add(printPreviewAction);
   menuItem.setMnemonic(KeyEvent.VK_W);
   menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, 
                                                  KeyEvent.CTRL_MASK));
   menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, 
                                                  KeyEvent.CTRL_MASK));
   fileMenu.add(new JSeparator());
   // The Database submenu is built with "File" as its parent, so its recorded paths read like
   // "File|Database|Export database".
   menuItem = fileMenu.add(createDatabaseMenu(fileMenu.getText()));
   // Adding a JMenu returns it as a JMenuItem reference, which is how the submenu gets its icon
   // here.
   menuItem.setIcon(Images.databaseIcon);
   fileMenu.add(new JSeparator());
   // Exit is a plain item with no action object, so neither setEnabledActions nor the access rules
   // disable it.
   menuItem = fileMenu.add("Exit");
   menuItem.setMnemonic(KeyEvent.VK_X);
   // Alt+F4 triggers Exit, routing it through AppExit's save prompt and cleanup.
   menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4,
                                                  KeyEvent.ALT_MASK));
   menuItem.addActionListener(new ActionListener() 
                              {
                       public void actionPerformed(ActionEvent e)
                              {
                                      AppExit();
                                 }
                          });
   
   return fileMenu;
   }
   
   // Method to create the File|Database menu
   private JMenu createDatabaseMenu(String parentMenu)
   {
   JMenuItem menuItem = null;
      
   // Create the File|Database menu
   JMenu databaseMenu = new JMenu("Database");
   databaseMenu.setMnemonic(KeyEvent.VK_D);
    
   // Add the File|Database menu items
   menuItem = databaseMenu.add("Export database");
   menuItem.setMnemonic(KeyEvent.VK_E);
   // Each configurable item passes through the same three helpers in this order: a stored
   // accelerator if one matches, then access, which can disable the item, then the help topic.
   setMenuItemAccelerator(menuItem,databaseMenu.getText(),
                          menuItem.getText(),parentMenu);
   setMenuItemAccess(menuItem,databaseMenu.getText(),
                     menuItem.getText(),parentMenu);
   // The help page is given literally because no registered screen backs this dialog.
   setMenuItemHelp("ExportDatabase.html",databaseMenu.getText(),
                   menuItem.getText(),parentMenu);
   menuItem.addActionListener(new ActionListener() 
                              {
                       public void actionPerformed(ActionEvent e)
                              {
                                   // The dialog is constructed and no reference to it is kept
                                   // here.
                                   new ExportDatabaseDialog();
                          }
                          });
   menuItem = databaseMenu.add("Import database");
   menuItem.setMnemonic(KeyEvent.VK_I);
   setMenuItemAccelerator(menuItem,databaseMenu.getText(),
                          menuItem.getText(),parentMenu);
   setMenuItemAccess(menuItem,databaseMenu.getText(),
                     menuItem.getText(),parentMenu);
   setMenuItemHelp("ImportDatabase.html",databaseMenu.getText(),
                   menuItem.getText(),parentMenu);
   menuItem.addActionListener(new ActionListener() 
                              {
                       public void actionPerformed(ActionEvent e)
                              {
                                   new ImportDatabaseDialog();
                          }
                          });
   // A separator sets the clear-down item apart from the export and import items.
   databaseMenu.add(new JSeparator());
   menuItem = databaseMenu.add("Clear down database");
   menuItem.setMnemonic(KeyEvent.VK_C);
   setMenuItemAccelerator(menuItem,databaseMenu.getText(),
                          menuItem.getText(),parentMenu);
   setMenuItemAccess(menuItem,databaseMenu.getText(),
                     menuItem.getText(),parentMenu);
   setMenuItemHelp("DeleteDatabase.html",databaseMenu.getText(),
                   menuItem.getText(),parentMenu);
   menuItem.addActionListener(new ActionListener() 
                              {
                       public void actionPerformed(ActionEvent e)
                              {
                                   new DeleteDatabaseDialog();
                          }
                          });
   
   return databaseMenu;
   }
   
   // Method to create the Edit menu
   private JMenu createEditMenu()
   {
   JMenuItem menuItem = null;
   
   // Create the Edit menu
   JMenu editMenu = new JMenu("Edit");
   editMenu.setMnemonic(KeyEvent.VK_D);
    
   // Add the Edit menu items
   menuItem = editMenu.add(addAction);
   // Ctrl+D adds a record and Ctrl+E deletes one, through the shared actions.
   menuItem.setMnemonic(KeyEvent.VK_D);
   menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, 
                                                  KeyEvent.CTRL_MASK));
   menuItem = editMenu.add(deleteAction);
   menuItem.setMnemonic(KeyEvent.VK_E);
   menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E,
                                                  KeyEvent.CTRL_MASK));
   editMenu.add(new JSeparator());
   // Clear all and select all get mnemonics but no accelerators.
   menuItem = editMenu.add(clearAllAction);
   menuItem.setMnemonic(KeyEvent.VK_L);
   menuItem = editMenu.add(selectAllAction);
   menuItem.setMnemonic(KeyEvent.VK_A);
   editMenu.add(new JSeparator());
   menuItem = editMenu.add(cutAction);
   menuItem.setMnemonic(KeyEvent.VK_T);
   menuItem = editMenu.add(copyAction);
   menuItem.setMnemonic(KeyEvent.VK_C);
   menuItem = editMenu.add(pasteAction);
   menuItem.setMnemonic(KeyEvent.VK_P);
   editMenu.add(new JSeparator());
   // No setMenuItemAccess call here, so Menu shortcuts stays enabled for every user, while its
   // accelerator and help are still configurable and recorded.
   menuItem = editMenu.add("Menu shortcuts");
   menuItem.setMnemonic(KeyEvent.VK_M);
   setMenuItemAccelerator(menuItem,editMenu.getText(),
                          menuItem.getText(),null);
   // Using getScreenHelpURL keeps this item's help page the same as the Menu Accelerators screen's
   // own help.
   setMenuItemHelp(getScreenHelpURL("Menu Accelerators"),
                   editMenu.getText(),menuItem.getText(),null);
   menuItem.addActionListener(new ActionListener() 
                              {
                       public void actionPerformed(ActionEvent e)
                              {
                                      // addToStack true: menu navigation resets the parent stack
                                      // to just Title.
                                      navigateTo("Menu Accelerators",true);
                                }
                          });
   // Decided once when the menu is built: Change password exists only if security is already on
   // and the user is not SYSTEM, so toggling security later does not add or remove it until
   // createMenuBar runs again.
   if (Params.securityEnabled && !Params.userID.equals("SYSTEM"))
      {
      // Add menu item to handle user changing their password
      menuItem = editMenu.add("Change password");
      menuItem.setMnemonic(KeyEvent.VK_P);
      setMenuItemAccelerator(menuItem,editMenu.getText(),
                             menuItem.getText(),null);
      setMenuItemHelp("ChangePassword.html",editMenu.getText(),
                      menuItem.getText(),null);
      menuItem.addActionListener(new ActionListener() 
                                 {
                          public void actionPerformed(ActionEvent e)
                                 {
                                   changePassword();
                             }
                             });
      }
   
   return editMenu;
   }
   
   // Method to create the View menu
   private JMenu createViewMenu()
   {
   JMenuItem menuItem = null;
   
   // Create the View menu
   JMenu viewMenu = new JMenu("View");
   viewMenu.setMnemonic(KeyEvent.VK_V);
    
   // Add the View menu items
   menuItem = viewMenu.add("Refresh");
   menuItem.setMnemonic(KeyEvent.VK_F);
   menuItem.addActionListener(new ActionListener() 
                              {
                       public void actionPerformed(ActionEvent e)
                              {
                                      Params.frame.repaint();
                                }
                          });
   
   return viewMenu;
   }
   
   // Method to create the Setup menu
   private JMenu createSetupMenu()
   {
   JMenuItem menuItem = null;
   
   // Create the Setup menu
   JMenu setupMenu = new JMenu("Setup");
   setupMenu.setMnemonic(KeyEvent.VK_S);
    
   // Add the Setup menu items
   menuItem = setupMenu.add(createSecurityMenu(setupMenu.getText()));
   setupMenu.add(new JSeparator());
   // Each Setup item follows the same pattern: mnemonic, configurable accelerator, access check,
   // help page from the target screen's registration, and a listener that navigates by screen key
   // with the stack reset.
   menuItem = setupMenu.add("System configuration");
   menuItem.setMnemonic(KeyEvent.VK_C);
   setMenuItemAccelerator(menuItem,setupMenu.getText(),
                          menuItem.getText(),null);
   setMenuItemAccess(menuItem,setupMenu.getText(),menuItem.getText(),null);
   setMenuItemHelp(getScreenHelpURL("Parameter Details"),
                   setupMenu.getText(),menuItem.getText(),null);
   menuItem.addActionListener(new ActionListener() 
                              {
                       public void actionPerformed(ActionEvent e)
                              {
                                   navigateTo("Parameter Details",true);
                          }
                          });
   setupMenu.add(new JSeparator());
   menuItem = setupMenu.add("Event managers");
   menuItem.setMnemonic(KeyEvent.VK_M);
   setMenuItemAccelerator(menuItem,setupMenu.getText(),
                          menuItem.getText(),null);
   setMenuItemAccess(menuItem,setupMenu.getText(),menuItem.getText(),null);
   setMenuItemHelp(getScreenHelpURL("Event Managers"),
                   setupMenu.getText(),menuItem.getText(),null);
   menuItem.addActionListener(new ActionListener() 
                              {
                       public void actionPerformed(ActionEvent e)
                              {
                                   navigateTo("Event Managers",true);
                          }
                          });
   menuItem = setupMenu.add("Event status");
   menuItem.setMnemonic(KeyEvent.VK_T);
   setMenuItemAccelerator(menuItem,setupMenu.getText(),
                          menuItem.getText(),null);
   setMenuItemAccess(menuItem,setupMenu.getText(),menuItem.getText(),null);
   setMenuItemHelp(getScreenHelpURL("Event Status"),
                   setupMenu.getText(),menuItem.getText(),null);
   menuItem.addActionListener(new ActionListener() 
                              {
                       public void actionPerformed(ActionEvent e)
                              {
                                   navigateTo("Event Status",true);
                          }
                          });
   menuItem = setupMenu.add("Occasions");
   menuItem.setMnemonic(KeyEvent.VK_O);
   setMenuItemAccelerator(menuItem,setupMenu.getText(),
                          menuItem.getText(),null);
   setMenuItemAccess(menuItem,setupMenu.getText(),menuItem.getText(),null);
   setMenuItemHelp(getScreenHelpURL("Occasions"),setupMenu.getText(),
                   menuItem.getText(),null);
   menuItem.addActionListener(new ActionListener() 
                              {
                       public void actionPerformed(ActionEvent e)
                              {
                                   navigateTo("Occasions",true);
                          }
                          });
   menuItem = setupMenu.add("Styles");
   menuItem.setMnemonic(KeyEvent.VK_Y);
   setMenuItemAccelerator(menuItem,setupMenu.getText(),
                          menuItem.getText(),null);
   setMenuItemAccess(menuItem,setupMenu.getText(),menuItem.getText(),null);
   setMenuItemHelp(getScreenHelpURL("Styles"),setupMenu.getText(),
                   menuItem.getText(),null);
   menuItem.addActionListener(new ActionListener() 
                              {
                       public void actionPerformed(ActionEvent e)
                              {
                                   navigateTo("Styles",true);
                          }
                          });
   menuItem = setupMenu.add("Dress codes");
   menuItem.setMnemonic(KeyEvent.VK_D);
   setMenuItemAccelerator(menuItem,setupMenu.getText(),
                          menuItem.getText(),null);
   setMenuItemAccess(menuItem,setupMenu.getText(),menuItem.getText(),null);
   setMenuItemHelp(getScreenHelpURL("Dress Codes"),setupMenu.getText(),
                   menuItem.getText(),null);
   menuItem.addActionListener(new ActionListener() 
                              {
                       public void actionPerformed(ActionEvent e)
                              {
                                   navigateTo("Dress Codes",true);
                          }
                          });
   menuItem = setupMenu.add("Budgets");
   menuItem.setMnemonic(KeyEvent.VK_B);
   setMenuItemAccelerator(menuItem,setupMenu.getText(),
                          menuItem.getText(),null);
   setMenuItemAccess(menuItem,setupMenu.getText(),menuItem.getText(),null);
   setMenuItemHelp(getScreenHelpURL("Budgets"),setupMenu.getText(),
                   menuItem.getText(),null);
   menuItem.addActionListener(new ActionListener() 
                              {
                       public void actionPerformed(ActionEvent e)
                              {
                                   navigateTo("Budgets",true);
                          }
                          });
   menuItem = setupMenu.add("Commission entities");
   menuItem.setMnemonic(KeyEvent.VK_I);
   setMenuItemAccelerator(menuItem,setupMenu.getText(),
                          menuItem.getText(),null);
   setMenuItemAccess(menuItem,setupMenu.getText(),menuItem.getText(),null);
   setMenuItemHelp(getScreenHelpURL("Commission Entities"),
                   setupMenu.getText(),menuItem.getText(),null);
   menuItem.addActionListener(new ActionListener() 
                              {
                       public void actionPerformed(ActionEvent e)
                              {
                                   navigateTo("Commission Entities",true);
                          }
                          });
   menuItem = setupMenu.add("Venue types");
   menuItem.setMnemonic(KeyEvent.VK_V);
   setMenuItemAccelerator(menuItem,setupMenu.getText(),
                          menuItem.getText(),null);
   setMenuItemAccess(menuItem,setupMenu.getText(),menuItem.getText(),null);
   setMenuItemHelp(getScreenHelpURL("Venue Types"),
                   setupMenu.getText(),menuItem.getText(),null);
   menuItem.addActionListener(new ActionListener() 
                              {
                       public void actionPerformed(ActionEvent e)
                              {
                                   navigateTo("Venue Types",true);
                          }
                          });
   menuItem = setupMenu.add("Room usages");
   menuItem.setMnemonic(KeyEvent.VK_R);
   setMenuItemAccelerator(menuItem,setupMenu.getText(),
                          menuItem.getText(),null);
   setMenuItemAccess(menuItem,setupMenu.getText(),menuItem.getText(),null);
   setMenuItemHelp(getScreenHelpURL("Room Usages"),
                   setupMenu.getText(),menuItem.getText(),null);
   menuItem.addActionListener(new ActionListener() 
                              {
                       public void actionPerformed(ActionEvent e)
                              {
                                   navigateTo("Room Usages",true);
                          }
                          });
   menuItem = setupMenu.add("Outdoor spaces");
   menuItem.setMnemonic(KeyEvent.VK_O);
   setMenuItemAccelerator(menuItem,setupMenu.getText(),
                          menuItem.getText(),null);
   setMenuItemAccess(menuItem,setupMenu.getText(),menuItem.getText(),null);
   setMenuItemHelp(getScreenHelpURL("Outdoor Spaces"),
                   setupMenu.getText(),menuItem.getText(),null);
   menuItem.addActionListener(new ActionListener() 
                              {
                       public void actionPerformed(ActionEvent e)
                              {
                                   navigateTo("Outdoor Spaces",true);
                          }
                          });
   // Stored accelerator and access entries must match the item text "Supplier categories", while
   // navigation uses the key "Contact Categories".
   menuItem = setupMenu.add("Supplier categories");
   menuItem.setMnemonic(KeyEvent.VK_G);
   setMenuItemAccelerator(menuItem,setupMenu.getText(),
                          menuItem.getText(),null);
   setMenuItemAccess(menuItem,setupMenu.getText(),menuItem.getText(),null);
   setMenuItemHelp(getScreenHelpURL("Contact Categories"),
                   setupMenu.getText(),menuItem.getText(),null);
   menuItem.addActionListener(new ActionListener() 
                              {
                       public void actionPerformed(ActionEvent e)
                              {
                                   navigateTo("Contact Categories",true);
                          }
                          });
   menuItem = setupMenu.add("Supplier quote status");
   menuItem.setMnemonic(KeyEvent.VK_Q);
   setMenuItemAccelerator(menuItem,setupMenu.getText(),
                          menuItem.getText(),null);
   setMenuItemAccess(menuItem,setupMenu.getText(),menuItem.getText(),null);
   setMenuItemHelp(getScreenHelpURL("Supplier Quote Status"),
                   setupMenu.getText(),menuItem.getText(),null);
   menuItem.addActionListener(new ActionListener() 
                              {
                       public void actionPerformed(ActionEvent e)
                              {
                                   navigateTo("Supplier Quote Status",true);
                          }
                          });
   menuItem = setupMenu.add("Standard letters");
   menuItem.setMnemonic(KeyEvent.VK_L);
   setMenuItemAccelerator(menuItem,setupMenu.getText(),
                          menuItem.getText(),null);
   setMenuItemAccess(menuItem,setupMenu.getText(),menuItem.getText(),null);
   setMenuItemHelp(getScreenHelpURL("Standard Letters"),
                   setupMenu.getText(),menuItem.getText(),null);
   menuItem.addActionListener(new ActionListener() 
                              {
                       public void actionPerformed(ActionEvent e)
                              {
                                   navigateTo("Standard Letters",true);
                          }
                          });
   
   return setupMenu;
   }
   
   // Method to create the Setup|Security menu
   private JMenu createSecurityMenu(String parentMenu)
   {
   JMenuItem menuItem = null;
   
   // Create the Setup|Security menu
   JMenu securityMenu = new JMenu("Security");
   securityMenu.setMnemonic(KeyEvent.VK_S);
    
   // Add the Setup|Security menu items
   securityEnabledMenuOption.setState(Params.securityEnabled);
   securityMenu.add(securityEnabledMenuOption);
   // The checkbox goes through the same accelerator, access and help helpers as ordinary items, so
   // its access can be restricted like any other item.
   setMenuItemAccelerator(securityEnabledMenuOption,
                          securityMenu.getText(),
                          securityEnabledMenuOption.getText(),
                          parentMenu);
   setMenuItemAccess(securityEnabledMenuOption,securityMenu.getText(),
                     securityEnabledMenuOption.getText(),parentMenu);
   setMenuItemHelp("EnableSecurity.html",securityMenu.getText(),
                   securityEnabledMenuOption.getText(),parentMenu);
   securityEnabledMenuOption.addActionListener(new ActionListener() 
                                               {
                                      public void actionPerformed(ActionEvent e)
                                             {
                   // Only turning security on is checked; turning it off goes straight to
                   // Params.setSecurityEnabled.
                   if (securityEnabledMenuOption.getState())
                      {
                      boolean usersExist = false;
                      // The query selects a constant per user row, so only whether a first row
                      // exists matters.
                      String users = " select 0 from\t tblUser"; 
                   
                      try
                         {
                         ResultSet resultSet = 
                                      Params.db_statement.executeQuery(users);
                         // One row is enough to allow enabling; the result set is closed straight
                         // after.
                         if (resultSet.next())
                            {
                            usersExist = true;
                            }
                         resultSet.close();
                         }
                      catch (SQLException ex)
                         {
                         JOptionPane.showMessageDialog(Params.frame,
                                                       ex.getMessage() + 
                                                       " [" + 
                                                       ex.getSQLState() + 
                                                       "] Database error code:" + 
                                                       ex.getErrorCode(),
                                                       "Error",
                                                       JOptionPane.ERROR_MESSAGE);
                         // On a database error the listener returns before
                         // Params.setSecurityEnabled is called, so the stored setting is
                         // unchanged.
                         return;
                         }
                      
                      if (!usersExist)
                         {
                         JOptionPane.showMessageDialog(Params.frame,
                                                       "No users have been setup",
                                                       "Error",
                                                       JOptionPane.ERROR_MESSAGE);
                         // Clearing the tick brings the checkbox back in line with the setting,
                         // which was not changed.
                         securityEnabledMenuOption.setState(false);
                         return;
                         }
                      }

                   try
                      {
                      // Passes the checkbox state, so this one call handles both turning on, after
                      // the user check, and turning off.
                      Params.setSecurityEnabled(securityEnabledMenuOption.getState());
                      }
                   catch (Exception ex)
                      {
                      JOptionPane.showMessageDialog(Params.frame,
                                                    ex.getMessage(),
                                                    "Error",
                                                    JOptionPane.ERROR_MESSAGE);
                      }
                              }
                                          });
   menuItem = securityMenu.add("User types");
   menuItem.setMnemonic(KeyEvent.VK_T);
   setMenuItemAccelerator(menuItem,securityMenu.getText(),
                          menuItem.getText(),parentMenu);
   setMenuItemAccess(menuItem,securityMenu.getText(),
                     menuItem.getText(),parentMenu);
   setMenuItemHelp(getScreenHelpURL("User Types"),securityMenu.getText(),
                   menuItem.getText(),parentMenu);
   menuItem.addActionListener(new ActionListener() 
                              {
                       public void actionPerformed(ActionEvent e)
                              {
                                   navigateTo("User Types",true);
                          }
                          });
   menuItem = securityMenu.add("System users");
   menuItem.setMnemonic(KeyEvent.VK_U);
   setMenuItemAccelerator(menuItem,securityMenu.getText(),
                          menuItem.getText(),parentMenu);
   setMenuItemAccess(menuItem,securityMenu.getText(),
                     menuItem.getText(),parentMenu);
   setMenuItemHelp(getScreenHelpURL("User Details"),securityMenu.getText(),
                   menuItem.getText(),parentMenu);
   menuItem.addActionListener(new ActionListener() 
                              {
                       public void actionPerformed(ActionEvent e)
                              {
                                   navigateTo("User Details",true);
                          }
                          });
   menuItem = securityMenu.add("Menu access");
   menuItem.setMnemonic(KeyEvent.VK_A);
   setMenuItemAccelerator(menuItem,securityMenu.getText(),
                          menuItem.getText(),parentMenu);
   setMenuItemAccess(menuItem,securityMenu.getText(),
                     menuItem.getText(),parentMenu);
   setMenuItemHelp(getScreenHelpURL("Menu Access"),securityMenu.getText(),
                   menuItem.getText(),parentMenu);
   menuItem.addActionListener(new ActionListener() 
                              {
                       public void actionPerformed(ActionEvent e)
                              {
                                   navigateTo("Menu Access",true);
                          }
                          });
   securityMenu.add(new JSeparator());
   menuItem = securityMenu.add("Logged on users");
   menuItem.setMnemonic(KeyEvent.VK_L);
   setMenuItemAccelerator(menuItem,securityMenu.getText(),
                          menuItem.getText(),parentMenu);
   setMenuItemAccess(menuItem,securityMenu.getText(),
                     menuItem.getText(),parentMenu);
   setMenuItemHelp(getScreenHelpURL("Logged On Users"),
                   securityMenu.getText(),menuItem.getText(),parentMenu);
   menuItem.addActionListener(new ActionListener() 
                              {
                       public void actionPerformed(ActionEvent e)
                              {
                                   navigateTo("Logged On Users",true);
                          }
                          });
   
   return securityMenu;
   }
   
   // Method to create the Events menu
   private JMenu createEventsMenu()
   {
   JMenuItem menuItem = null;
   
   // Create the Events menu
   JMenu eventsMenu = new JMenu("Events");
   eventsMenu.setMnemonic(KeyEvent.VK_E);
    
   // Add the Events menu items
   menuItem = eventsMenu.add("Events");
   menuItem.setMnemonic(KeyEvent.VK_E);
   setMenuItemAccelerator(menuItem,eventsMenu.getText(),
                          menuItem.getText(),null);
   setMenuItemAccess(menuItem,eventsMenu.getText(),menuItem.getText(),null);
   setMenuItemHelp(getScreenHelpURL("Events"),eventsMenu.getText(),
                   menuItem.getText(),null);
   menuItem.addActionListener(new ActionListener() 
                              {
                       public void actionPerformed(ActionEvent e)
                              {
                                   navigateTo("Events",true);
                          }
                          });
   
   return eventsMenu;
   }
   
   // Method to create the Venues and Suppliers menu
   private JMenu createVenuesAndSuppliersMenu()
   {
   JMenuItem menuItem = null;
   
   // Create the Venues and Suppliers menu
   JMenu venuesAndSuppliersMenu = new JMenu("Venues & Suppliers");
   venuesAndSuppliersMenu.setMnemonic(KeyEvent.VK_N);
    
   // Add the Venues and Suppliers menu items
   menuItem = venuesAndSuppliersMenu.add("Venues");
   menuItem.setMnemonic(KeyEvent.VK_V);
   setMenuItemAccelerator(menuItem,venuesAndSuppliersMenu.getText(),
                          menuItem.getText(),null);
   setMenuItemAccess(menuItem,venuesAndSuppliersMenu.getText(),
                     menuItem.getText(),null);
   setMenuItemHelp(getScreenHelpURL("Venues"),
                   venuesAndSuppliersMenu.getText(),menuItem.getText(),null);
   menuItem.addActionListener(new ActionListener() 
                              {
                       public void actionPerformed(ActionEvent e)
                              {
                                  navigateTo("Venues",true);
                          }
                          });
   menuItem = venuesAndSuppliersMenu.add("Suppliers");
   menuItem.setMnemonic(KeyEvent.VK_S);
   setMenuItemAccelerator(menuItem,venuesAndSuppliersMenu.getText(),
                          menuItem.getText(),null);
   setMenuItemAccess(menuItem,venuesAndSuppliersMenu.getText(),
                     menuItem.getText(),null);
   setMenuItemHelp(getScreenHelpURL("Suppliers"),
                   venuesAndSuppliersMenu.getText(),menuItem.getText(),null);
   menuItem.addActionListener(new ActionListener() 
                              {
                       public void actionPerformed(ActionEvent e)
                              {
                                   navigateTo("Suppliers",true);
                          }
                          });
   venuesAndSuppliersMenu.add(new JSeparator());
   // The two import items construct dialogs rather than navigating, so they pass literal help page
   // names and leave the screen stack alone.
   menuItem = venuesAndSuppliersMenu.add("Import suppliers from Outlook");
   menuItem.setMnemonic(KeyEvent.VK_I);
   setMenuItemAccelerator(menuItem,venuesAndSuppliersMenu.getText(),
                          menuItem.getText(),null);
   setMenuItemAccess(menuItem,venuesAndSuppliersMenu.getText(),
                     menuItem.getText(),null);
   setMenuItemHelp("ImportSuppliersFromOutlook.html",
                   venuesAndSuppliersMenu.getText(),
                   menuItem.getText(),null);
   menuItem.addActionListener(new ActionListener() 
                              {
                       public void actionPerformed(ActionEvent e)
                              {
                                   new ImportOutlookContacts();
                          }
                          });
   menuItem = venuesAndSuppliersMenu.add("Import suppliers from Excel");
   menuItem.setMnemonic(KeyEvent.VK_X);
   setMenuItemAccelerator(menuItem,venuesAndSuppliersMenu.getText(),
                          menuItem.getText(),null);
   setMenuItemAccess(menuItem,venuesAndSuppliersMenu.getText(),
                     menuItem.getText(),null);
   setMenuItemHelp("ImportSuppliersFromExcel.html",
                   venuesAndSuppliersMenu.getText(),
                   menuItem.getText(),null);
   menuItem.addActionListener(new ActionListener() 
                              {
                       public void actionPerformed(ActionEvent e)
                              {
                                   new ImportSuppliersFromExcelDialog();
                          }
                          });
   
   return venuesAndSuppliersMenu;
   }
   
   // Method to create the Reports menu
   private JMenu createReportsMenu()
   {
   JMenuItem menuItem = null;
   
   // Create the Reports menu
   JMenu reportsMenu = new JMenu("Reports");
   reportsMenu.setMnemonic(KeyEvent.VK_R);
    
   // Add the Reports menu items
   menuItem = reportsMenu.add("Supplier dates");
   menuItem.setMnemonic(KeyEvent.VK_D);
   setMenuItemAccelerator(menuItem,reportsMenu.getText(),
                          menuItem.getText(),null);
   setMenuItemAccess(menuItem,reportsMenu.getText(),
                     menuItem.getText(),null);
   setMenuItemHelp("ExportSupplierDatesToExcel.html",
                   reportsMenu.getText(),
                   menuItem.getText(),null);
   menuItem.addActionListener(new ActionListener() 
                              {
                       public void actionPerformed(ActionEvent e)
                              {
                                   new ExportSupplierDatesToExcel();
                          }
                          });
   menuItem = reportsMenu.add("Event summary");
   menuItem.setMnemonic(KeyEvent.VK_S);
   setMenuItemAccelerator(menuItem,reportsMenu.getText(),
                          menuItem.getText(),null);
   setMenuItemAccess(menuItem,reportsMenu.getText(),
                     menuItem.getText(),null);
   setMenuItemHelp("ExportEventSummaryToExcel.html",
                   reportsMenu.getText(),
                   menuItem.getText(),null);
   menuItem.addActionListener(new ActionListener() 
                              {
                       public void actionPerformed(ActionEvent e)
                              {
                                   new ExportEventSummaryToExcel();
                          }
                          });
   menuItem = reportsMenu.add("Supplier directory");
   menuItem.setMnemonic(KeyEvent.VK_I);
   setMenuItemAccelerator(menuItem,reportsMenu.getText(),
                          menuItem.getText(),null);
   setMenuItemAccess(menuItem,reportsMenu.getText(),
                     menuItem.getText(),null);
   setMenuItemHelp("ExportSupplierDirectoryToExcel.html",
                   reportsMenu.getText(),
                   menuItem.getText(),null);
   menuItem.addActionListener(new ActionListener() 
                              {
                       public void actionPerformed(ActionEvent e)
                              {
                                   new ExportSupplierDirectoryToExcel();
                          }
                          });

   return reportsMenu;
   }
   
   // Method to create the Help menu
   private JMenu createHelpMenu()
   {
   JMenuItem menuItem = null;
   
   // Create the Help menu
   JMenu helpMenu = new JMenu("Help");
   helpMenu.setMnemonic(KeyEvent.VK_H);
   
   // Add the Help menu items
   menuItem = helpMenu.add(helpContentsAction);
   menuItem.setMnemonic(KeyEvent.VK_T);
   // F1 with no modifier opens help contents; Alt+F1 opens help for the shown screen.
   menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1,0));
   menuItem = helpMenu.add(screenHelpAction);
   menuItem.setMnemonic(KeyEvent.VK_S);
   menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1,
                                                  KeyEvent.ALT_MASK));
   helpMenu.add(new JSeparator());
   // License and About are plain items with no accelerator or access check.
   menuItem = helpMenu.add("License");
   menuItem.setMnemonic(KeyEvent.VK_L);
   menuItem.setIcon(Images.licenseIcon);
   menuItem.addActionListener(new ActionListener() 
                              {
                       public void actionPerformed(ActionEvent e)
                              {
                           // invokeLater defers showing the license until the current event has
                           // been handled; any exception it throws is caught inside the runnable
                           // and shown as an error dialog.
                           EventQueue.invokeLater(new Runnable() 
                                                       {
                                                   public void run()
                                                          {
                                  try
                                     {
                                     License.showLicense();
                                     }
                                  catch (Exception ex)
                                     {
                                     JOptionPane.showMessageDialog(Params.frame,
                                                                   ex.getMessage(),
                                                                   "Error",
                                                                   JOptionPane.ERROR_MESSAGE);
                                     }
                                               }
                                      });
                                   }
                          });
   menuItem = helpMenu.add("About Orchestrate...");
   menuItem.setMnemonic(KeyEvent.VK_A);
   menuItem.setIcon(Images.smallAboutIcon);
   menuItem.addActionListener(new ActionListener() 
                              {
                       public void actionPerformed(ActionEvent e)
                              {
                                   // About is given Params.frame as its owner.
                                   new About(Params.frame);
                          }
                          });
   
   return helpMenu;
   }
   
   // Method to create the tool bar
   private void createToolBar()
   {
   JButton button = null;
   
   // Create the tool bar
   toolBar = new JToolBar();

   // Add the separator
   toolBar.addSeparator(new Dimension(5,0));
    
   // Add the Clear button
   button = toolBar.add(clearAction);
   // The label text is blanked so only the icon shows, the size is fixed at 22 by 22 pixels, and
   // the tooltip gives back the name; the same four steps repeat for each button.
   button.setText("");
   button.setPreferredSize(new Dimension(22,22));
   button.setMaximumSize(new Dimension(22,22));
   button.setToolTipText("Clear");

   // Add the Find button
   button = toolBar.add(findAction);
   button.setText("");
   button.setPreferredSize(new Dimension(22,22));
   button.setMaximumSize(new Dimension(22,22));
   button.setToolTipText("Find");

   // Add the Close button
   button = toolBar.add(closeAction);
   button.setText("");
   button.setPreferredSize(new Dimension(22,22));
   button.setMaximumSize(new Dimension(22,22));
   button.setToolTipText("Close");

   // Add the separator
   toolBar.addSeparator(new Dimension(10,0));

   // Add the Save button
   button = toolBar.add(saveAction);
   button.setText("");
   button.setPreferredSize(new Dimension(22,22));
   button.setMaximumSize(new Dimension(22,22));
   button.setToolTipText("Save");

   // Add the Print button
   button = toolBar.add(printAction);
   button.setText("");
   button.setPreferredSize(new Dimension(22,22));
   button.setMaximumSize(new Dimension(22,22));
   button.setToolTipText("Print");
    
   // Add the Print Preview button
   button = toolBar.add(printPreviewAction);
   button.setText("");
   button.setPreferredSize(new Dimension(22,22));
   button.setMaximumSize(new Dimension(22,22));
   button.setToolTipText("Print preview");

   // Add the separator
   toolBar.addSeparator(new Dimension(10,0));

   // Add the Add button
   button = toolBar.add(addAction);
   button.setText("");
   button.setPreferredSize(new Dimension(22,22));
   button.setMaximumSize(new Dimension(22,22));
   button.setToolTipText("Add record");
    
   // Add the Delete button
   button = toolBar.add(deleteAction);
   button.setText("");
   button.setPreferredSize(new Dimension(22,22));
   button.setMaximumSize(new Dimension(22,22));
   button.setToolTipText("Delete record");

   // Add the separator
   toolBar.addSeparator(new Dimension(10,0));

   // Add the Clear filter button
   button = toolBar.add(clearFilterAction);
   button.setText("");
   button.setPreferredSize(new Dimension(22,22));
   button.setMaximumSize(new Dimension(22,22));
   button.setToolTipText("Clear filter");

   // Add a separator
   toolBar.addSeparator(new Dimension(20,0));

   // Add the Screen Help button
   button = toolBar.add(screenHelpAction);
   button.setText("");
   button.setPreferredSize(new Dimension(22,22));
   button.setMaximumSize(new Dimension(22,22));
   button.setToolTipText("Help using this screen");

   // Add a separator
   toolBar.addSeparator(new Dimension(50,0));
   
   // Add the Licensed to label
   licensedToLabel = new JLabel(Params.licensedToName);
   // The licensee label uses an 11-point version of its default font.
   licensedToLabel.setFont(licensedToLabel.getFont().deriveFont((float)11));
   licensedToLabel.setToolTipText("This product is licensed to " + 
                                  Params.licensedToName);
   JPanel licensedToPanel = new JPanel();
   // A right-aligned flow layout with 10 pixel horizontal and 3 pixel vertical gaps keeps the name
   // at the right end of its panel.
   licensedToPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,10,3));
   licensedToPanel.add(licensedToLabel);
   toolBar.add(licensedToPanel);
    
   // Set the border of the toolbar
   toolBar.setBorder(new BevelBorder(BevelBorder.RAISED));

   // Set the toolbar to immovable
   toolBar.setFloatable(false);
   }
   
   // Method to create the status bar
   private void createStatusBar()
   {
   // Create the status bar
   statusBar = new JToolBar();

   // Add the separator
   statusBar.addSeparator(new Dimension(5,0));
   
   // Set the font and size of the fields in the status bar
   statusMessage.setFont(new Font("CourierNew",Font.PLAIN,11));
   // All four status fields share a plain 11-point font.
   userId.setFont(new Font("CourierNew",Font.PLAIN,11));
   userType.setFont(new Font("CourierNew",Font.PLAIN,11));
   environment.setFont(new Font("CourierNew",Font.PLAIN,11));
   // The environment field is drawn in red so it stands out from the other fields.
   environment.setForeground(Color.red);
   // Maximum widths of 720, 80, 75 and 90 pixels at 20 pixels high stop the tool bar's box layout
   // from stretching the fields past those sizes.
   statusMessage.setMaximumSize(new Dimension(720,20));
   userId.setMaximumSize(new Dimension(80,20));
   userType.setMaximumSize(new Dimension(75,20));
   environment.setMaximumSize(new Dimension(90,20));
   // The fields are read-only; they display state rather than take input.
   statusMessage.setEditable(false);
   userId.setEditable(false);
   userType.setEditable(false);
   environment.setEditable(false);
   statusMessage.setBorder(new BevelBorder(BevelBorder.LOWERED));
   userId.setBorder(new BevelBorder(BevelBorder.LOWERED));
   userType.setBorder(new BevelBorder(BevelBorder.LOWERED));
   environment.setBorder(new BevelBorder(BevelBorder.LOWERED));
   statusMessage.setToolTipText("Status message");
   userId.setToolTipText("User ID");
   userType.setToolTipText("User type");
   environment.setToolTipText("Environment");
   
   // Add the fields to the status bar
   statusBar.add(statusMessage);
   // Separators of 4 and 2 pixels space the fields apart.
   statusBar.addSeparator(new Dimension(4,0));
   statusBar.add(userId);
   statusBar.addSeparator(new Dimension(2,0));
   statusBar.add(userType);
   statusBar.addSeparator(new Dimension(2,0));
   statusBar.add(environment);
    
   // Set the border of the status bar
   statusBar.setBorder(new SoftBevelBorder(BevelBorder.RAISED));

   // Set the status bar to immovable
   statusBar.setFloatable(false);
   }
   
   // Method to set the configurable menu accelerator details
   private void setMenuItemAccelerator(JMenuItem menuItem,
                                       String menuName,String menuItemName,
                                       String parentMenuName)
   {
   // Linear search of Params.menuItemAccelerators; the first entry whose menu name and item name
   // both match sets the accelerator and ends the search, and the parent name plays no part in the
   // match.
   MenuItemAccelerator menuItemAccelerator = null;
   for (int i = 0; i < Params.menuItemAccelerators.size(); i++)
       {
       menuItemAccelerator = Params.menuItemAccelerators.elementAt(i);
       if (menuItemAccelerator.getMenuName().equals(menuName) &&
           menuItemAccelerator.getMenuItemName().equals(menuItemName))
           {
           // Without a match the item keeps no accelerator, since this class sets none on these
           // items elsewhere.
           menuItem.setAccelerator(menuItemAccelerator.getKeyStroke());
           break;
           }
       }
   
   // The path prefixes the parent when there is one: ("File", "Database", "Export database") gives
   // "File|Database|Export database", while ("Events", "Events") with no parent gives
   // "Events|Events".
   String menuItemPath = "";
   if (parentMenuName != null)
      {
      menuItemPath = menuItemPath + parentMenuName + "|";
      }
   menuItemPath = menuItemPath + menuName + "|" + menuItemName;
   // The item is recorded whether or not a stored accelerator matched, so the list holds every
   // configurable item.
   Vector<Object> configurableAcceleratorMenuItem = new Vector<Object>();
   configurableAcceleratorMenuItem.addElement(menuItemPath);
   configurableAcceleratorMenuItem.addElement(menuName);
   configurableAcceleratorMenuItem.addElement(menuItemName);
   configurableAcceleratorMenuItems.addElement(configurableAcceleratorMenuItem);
   }
   
   // Method to set the configurable menu access details
   private void setMenuItemAccess(JMenuItem menuItem,String menuName,
                                  String menuItemName,String parentMenuName)
   {
   MenuItemAccess menuItemAccess = null;
   // The SYSTEM user gets every item enabled; any other user starts with the item disabled and
   // gets it enabled only when Params.menuItemAccess has an entry with the same menu and item
   // names.
   if (!Params.userID.equals("SYSTEM"))
      {
      menuItem.setEnabled(false);
      for (int i = 0; i < Params.menuItemAccess.size(); i++)
          {
          menuItemAccess = Params.menuItemAccess.elementAt(i);
          if (menuItemAccess.getMenuName().equals(menuName) &&
              menuItemAccess.getMenuItemName().equals(menuItemName))
              {
              // One match is enough; the break stops the search.
              menuItem.setEnabled(true);
              break;
              }
          }
      }
   else
      {
      menuItem.setEnabled(true);
      }
   
   // Same path format as the accelerator list, recorded for every item whether or not it ended up
   // enabled.
   String menuItemPath = "";
   if (parentMenuName != null)
      {
      menuItemPath = menuItemPath + parentMenuName + "|";
      }
   menuItemPath = menuItemPath + menuName + "|" + menuItemName;
   Vector<Object> configurableAccessMenuItem = new Vector<Object>();
   configurableAccessMenuItem.addElement(menuItemPath);
   configurableAccessMenuItem.addElement(menuName);
   configurableAccessMenuItem.addElement(menuItemName);
   configurableAccessMenuItems.addElement(configurableAccessMenuItem);
   }
   
   // Method to set the menu item help details
   private void setMenuItemHelp(String helpURL,String menuName,
                                String menuItemName,String parentMenuName)
   {
   MenuItemHelpTopic menuItemHelpTopic = null;

   // Same path format as the other two lists; helpURL is whatever the caller passed, either a
   // literal page or a screen's registered page.
   String menuItemPath = "";
   if (parentMenuName != null)
      {
      menuItemPath = menuItemPath + parentMenuName + "|";
      }
   menuItemPath = menuItemPath + menuName + "|" + menuItemName;   
   menuItemHelpTopic = new MenuItemHelpTopic(helpURL,menuName,menuItemName,
                                             menuItemPath);
   menuItemHelpTopics.addElement(menuItemHelpTopic);
   }

   // Method to prompt the user to save modified data when leaving the screen
   private boolean checkModifications(boolean cancelAllowed)
   {
   int option = 0;

   // With cancelAllowed the dialog offers Yes, No and Cancel; otherwise only Yes and No.
   if (cancelAllowed)
      {
      option = JOptionPane.showConfirmDialog(Params.frame,
                                             "Do you want to save the changes made",
                                             "Save Changes",
                                             JOptionPane.YES_NO_CANCEL_OPTION,
                                             JOptionPane.QUESTION_MESSAGE);
      }
   else
      {
      option = JOptionPane.showConfirmDialog(Params.frame,
                                             "Do you want to save the changes made",
                                             "Save Changes",
                                             JOptionPane.YES_NO_OPTION,
                                             JOptionPane.QUESTION_MESSAGE);
      }
      
   // Cancel returns false so the caller stays on the screen; Yes returns actionSave's result, so a
   // failed save also keeps the user there; No and closing the dialog, which gives CLOSED_OPTION,
   // return true and the caller carries on without saving.
   if (option == JOptionPane.CANCEL_OPTION)
      return false;
   else if (option == JOptionPane.YES_OPTION)
           return actionSave();
        else
           return true;
   }

   // Method to save any modifications when navigating from the screen
   //  - called from actionClear, actionFind and actionClose
   public boolean saveModifications()
   {
   // A true result means the caller may go on; false means stay on the current screen.
   if (currentScreen == null) 
      return true;
   
   try
      {
      // Null parameter types and arguments look up and call the no-argument modified method;
      // getMethod finds only public methods, inherited ones included.
      Class[] parameterTypes = null;
      Object[] arguments = null;
      Method modifiedMethod = currentScreen.getClass().getMethod("modified",
                                                                parameterTypes);
      // invoke boxes a primitive boolean return, so modified must return boolean or Boolean for
      // this cast to work.
      boolean returnValue = ((Boolean)modifiedMethod.invoke(currentScreen,
                                                            arguments)).booleanValue();
      // An unmodified screen needs no prompt.
      if (!returnValue) return true;
      
      return checkModifications(true);
      }
   catch (NoSuchMethodException e)
      {
      // A screen without a public modified method is treated as having nothing to save.
      return true;
      }
   catch (IllegalAccessException e)
      {
      JOptionPane.showMessageDialog(Params.frame,
                                    "Could not access the modified method of " +
                                    currentScreen.getClass().getName() + "\n" +
                                    e.getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
      // Reflection failures return false so the caller stops rather than discarding changes it
      // could not check.
      return false;
      }
   catch (InvocationTargetException e)
      {
      JOptionPane.showMessageDialog(Params.frame,
                                    e.getTargetException().getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
      return false;
      }
   }

   // Method to save any modifications when closing application
   public boolean saveModifications(boolean cancelAllowed)
   {
   // Same check as the no-argument overload, but the caller chooses whether Cancel is offered;
   // AppExit passes false.
   if (currentScreen == null) 
      return true;
      
   try
      {
      Class[] parameterTypes = null;
      Object[] arguments = null;
      Method modifiedMethod = currentScreen.getClass().getMethod("modified", 
                                                                parameterTypes);
      boolean returnValue = ((Boolean)modifiedMethod.invoke(currentScreen, 
                                                            arguments)).booleanValue();
      if (!returnValue)
         return true;
      
      return checkModifications(cancelAllowed);
      }
   catch (NoSuchMethodException e)
      {
      return true;
      }
   catch (IllegalAccessException e)
      {
      JOptionPane.showMessageDialog(Params.frame,
                           "Could not access the modified method of " +
                           currentScreen.getClass().getName() + "\n" +
                           e.getMessage(),
                           "Error",
                           JOptionPane.ERROR_MESSAGE);
      return false;
      }
   catch (InvocationTargetException e)
      {
      JOptionPane.showMessageDialog(Params.frame,
                           e.getTargetException().getMessage(),
                           "Error",
                           JOptionPane.ERROR_MESSAGE);
      return false;
      }
   }
   
   // Method to close the screen
   public void actionClose()
   {
   // Check for modifications
   if (!saveModifications()) return;
   
   // If the current screen is the Event Details screen the events added are retrieved
   // so that they can be displayed on the parent screen
   if (currentScreen instanceof EventDetails)
      {
      // The added events are taken from the Event Details object before navigating away, because
      // the navigation below runs actionClear on that screen, which invokes its clear method.
      Vector<Long> addedEvents = 
            ((EventDetails)currentApplicationScreen.getScreenObject()).getAddedEvents();
      // Navigate back to the parent screen
      int lastScreenId = screenStack.size() - 1;
      // Pops the top of the stack: with [Title, Events], lastScreenId is 1, the target is Events
      // and the stack becomes [Title].
      String lastScreenName = (String)screenStack.elementAt(lastScreenId);
      screenStack.removeElementAt(lastScreenId);
      // The third argument false skips a second save prompt, since saveModifications already ran
      // above; addToStack false leaves the remaining stack as it is.
      navigateTo(lastScreenName,false,false);
      // The events added are passed to the parent screen so that they can be shown
      try
         {
         // After navigation currentScreen is the parent, so eventsAdded is invoked on it; a
         // failure there is shown but does not undo the navigation.
         actionEventsAdded(addedEvents);
         }
      catch (Exception ex)
         {
         JOptionPane.showMessageDialog(Params.frame,
                                       ex.getMessage(),
                                       "Error",
                                       JOptionPane.ERROR_MESSAGE);
         }
      }
   else
      {
      // Navigate back to the parent screen
      int lastScreenId = screenStack.size() - 1;
      // Other screens just pop and return without passing anything back to the parent.
      String lastScreenName = (String)screenStack.elementAt(lastScreenId);
      screenStack.removeElementAt(lastScreenId);
      navigateTo(lastScreenName,false,false);
      }
   }

   // Method to initialise the screen
   public void actionInit()
   {
   // The status message is cleared before the screen's init runs, so a status set by init stays
   // visible.
   setStatus("");

   if (currentScreen == null) 
      return;

   try
      {
      Class[] parameterTypes = null;
      Object[] arguments = null;
      // A screen without a public init is shown as it is, with no message.
      Method initMethod = currentScreen.getClass().getMethod("init", parameterTypes);
      initMethod.invoke(currentScreen, arguments);
      }
   catch (NoSuchMethodException e)
      {
      return;
      }
   catch (IllegalAccessException e)
      {
      JOptionPane.showMessageDialog(Params.frame,
                                    "Could not access the init method of " +
                                    currentScreen.getClass().getName() + "\n" +
                                    e.getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
      return;
      }
   catch (InvocationTargetException e)
      {
      JOptionPane.showMessageDialog(Params.frame,
                                    e.getTargetException().getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
      return;
      }
   }

   // Method to initialise a menu select screen
   public void actionMenuInit()
   {
   // Same pattern as actionInit but calls the screen's menuInit method.
   setStatus("");

   if (currentScreen == null) 
      return;

   try
      {
      Class[] parameterTypes = null;
      Object[] arguments = null;
      Method menuInitMethod = currentScreen.getClass().getMethod("menuInit", 
                                                                 parameterTypes);
      menuInitMethod.invoke(currentScreen, arguments);
      }
   catch (NoSuchMethodException e)
      {
      return;
      }
   catch (IllegalAccessException e)
      {
      JOptionPane.showMessageDialog(Params.frame,
                                    "Could not access the menuInit method of " +
                                    currentScreen.getClass().getName() + "\n" +
                                    e.getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
      return;
      }
   catch (InvocationTargetException e)
      {
      JOptionPane.showMessageDialog(Params.frame,
                                    e.getTargetException().getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
      return;
      }
   }

   // Method to clear the screen
   public boolean actionClear(boolean saveMods)
   {
   setStatus("");

   // With no current screen there is nothing to clear, which counts as success.
   if (currentScreen == null) 
      return true;
   
   // Check for modifications
   if (saveMods && !saveModifications()) return false;

   // Returns true when the screen cleared or has no public clear method, and false on a reflection
   // failure or a cancelled save prompt; navigateTo uses false to stay on the current screen.
   try
      {
      Class[] parameterTypes = null;
      Object[] arguments = null;
      Method clearMethod = currentScreen.getClass().getMethod("clear", 
                                                              parameterTypes);
      clearMethod.invoke(currentScreen, arguments);
      return true;
      }
   catch (NoSuchMethodException e)
      {
      return true;
      }
   catch (IllegalAccessException e)
      {
      JOptionPane.showMessageDialog(Params.frame,
                                    "Could not access the clear method of " +
                                    currentScreen.getClass().getName() + "\n" +
                                    e.getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
      return false;
      }
   catch (InvocationTargetException e)
      {
      JOptionPane.showMessageDialog(Params.frame,
                                    e.getTargetException().getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
      return false;
      }
   }

   // Method to clear the filter
   public void actionClearFilter()
   {
   // Unlike most actions this one neither resets the status message nor offers to save changes.
   if (currentScreen == null) 
      return;

   try
      {
      Class[] parameterTypes = null;
      Object[] arguments = null;
      Method clearFilterMethod = currentScreen.getClass().getMethod("clearFilter", 
                                                                    parameterTypes);
      clearFilterMethod.invoke(currentScreen, arguments);
      }
   catch (NoSuchMethodException e)
      {
      return;
      }
   catch (IllegalAccessException e)
      {
      JOptionPane.showMessageDialog(Params.frame,
                                    "Could not access the clearFilter method of " +
                                    currentScreen.getClass().getName() + "\n" +
                                    e.getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
      return;
      }
   catch (InvocationTargetException e)
      {
      JOptionPane.showMessageDialog(Params.frame,
                                    e.getTargetException().getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
      return;
      }
   }
   
   // Method to find/query records
   public boolean actionFind()
   {
   // The status is reset and unsaved changes are checked before the wait cursor is set, so the
   // cursor is not busy while the prompt is open.
   setStatus("");

   if (currentScreen == null) 
      return true;
   
   // Check for modifications
   if (!saveModifications()) return false;

   // The wait cursor is put back on every exit path below, including each catch branch.
   Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
   try
      {
      Class[] parameterTypes = null;
      Object[] arguments = null;
      Method findMethod = currentScreen.getClass().getMethod("find", 
                                                             parameterTypes);
      findMethod.invoke(currentScreen, arguments);
      }
   catch (NoSuchMethodException e)
      {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      return true;
      }
   catch (IllegalAccessException e)
      {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame,
                                    "Could not access the find method of " +
                                    currentScreen.getClass().getName() + "\n" +
                                    e.getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
      return false;
      }
   catch (InvocationTargetException e)
      {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame,
                                    e.getTargetException().getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
      return false;
      }
   Params.frame.setCursor(Cursor.getDefaultCursor());
   return true;
   }
   
   // Method to find/query records for specific parameter
   public boolean actionFind(String paramValue)
      throws Exception
   {
   // No status reset and no save prompt in this overload.
   if (currentScreen == null) 
      return true;
   
   Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
   try
      {
      // The screen must declare a public find taking exactly one String; getMethod matches
      // parameter types exactly.
      Class[] parameterTypes = {String.class};
      Object[] arguments = {paramValue};
      
      Method findMethod = currentScreen.getClass().getMethod("find", 
                                                             parameterTypes);
      findMethod.invoke(currentScreen, arguments);
      }
   catch (NoSuchMethodException e)
      {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      return true;
      }
   catch (IllegalAccessException e)
      {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame,
                                    "Could not access the find method of " +
                                    currentScreen.getClass().getName() + "\n" +
                                    e.getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
      return false;
      }
   catch (InvocationTargetException e)
      {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      // Unlike the other overloads, an exception thrown inside find is rethrown as the
      // InvocationTargetException after the cursor reset, so the caller must unwrap and report it.
      throw e;
      }
   Params.frame.setCursor(Cursor.getDefaultCursor());
   return true;
   }
   
   // Method to find/query records for specific parameters
   public boolean actionFind(String param1,String param2)
   {
   // Two-string variant: same lookup with (String, String), but an exception inside find is shown
   // in a dialog and false is returned instead of being rethrown.
   if (currentScreen == null) 
      return true;
   
   Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
   try
      {
      Class[] parameterTypes = {String.class,String.class};
      Object[] arguments = {param1,param2};
      
      Method findMethod = currentScreen.getClass().getMethod("find", 
                                                             parameterTypes);
      findMethod.invoke(currentScreen, arguments);
      }
   catch (NoSuchMethodException e)
      {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      return true;
      }
   catch (IllegalAccessException e)
      {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame,
                                    "Could not access the find method of " +
                                    currentScreen.getClass().getName() + "\n" +
                                    e.getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
      return false;
      }
   catch (InvocationTargetException e)
      {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame,
                                    e.getTargetException().getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
      return false;
      }
   Params.frame.setCursor(Cursor.getDefaultCursor());
   return true;
   }
   
   // Method to save the screen
   public boolean actionSave()
   {
   // No current screen counts as saved, so checkModifications can go on.
   if (currentScreen == null) 
      return true;
   
   Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
   try
      {
      Class[] parameterTypes = null;
      Object[] arguments = null;
      Method saveMethod = currentScreen.getClass().getMethod("save", 
                                                             parameterTypes);
      // The screen's save runs inside the open transaction on Params.db; the commit below happens
      // only after it returns normally.
      saveMethod.invoke(currentScreen, arguments);
      }
   catch (NoSuchMethodException e)
      {
      // A screen without a public save returns true and nothing is committed.
      Params.frame.setCursor(Cursor.getDefaultCursor());
      return true;
      }
   catch (IllegalAccessException e)
      {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame,
                                    "Could not access the save method of " +
                                    currentScreen.getClass().getName() + "\n" +
                                    e.getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
      return false;
      }
   catch (InvocationTargetException e)
      {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame,
                                    e.getTargetException().getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
      // After a failed save the transaction is rolled back so partial writes are not left pending;
      // a rollback failure gets its own dialog and the method still returns false.
      try
         {
         // Rollback the changes
         Params.db.rollback();
         }
      catch (Exception re)
         {
         JOptionPane.showMessageDialog(Params.frame,
                                       "Could not rollback the transaction\n" +
                                       re.getMessage(),
                                       "Error",
                                       JOptionPane.ERROR_MESSAGE);
         }
      return false;
      }

   try
      {
      Params.db.commit();
      }
   catch (Exception ce)
      {
      // A failed commit returns false and leaves the status message unchanged.
      Params.frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame,
                                    "Could not commit the transaction\n" +
                                    ce.getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
      return false;
      }

   Params.frame.setCursor(Cursor.getDefaultCursor());
   // The success message is set only after the commit went through.
   setStatus("Details saved");
   return true;
   }
   
   // Method to delete the current screen
   public boolean actionDelete()
   {
   if (currentScreen == null) 
      return true;

   // Prompt user to check if they want to delete
   int option = JOptionPane.showConfirmDialog(Params.frame,
                                          "Delete the selected record(s)",
                                          "Delete",
                                          JOptionPane.YES_NO_OPTION,
                                          JOptionPane.QUESTION_MESSAGE);
   // Any answer except Yes, including closing the dialog, returns true without touching the screen
   // or the database.
   if (option != JOptionPane.YES_OPTION)
      {
      return true;
      }
   
   Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

   try
      {
      Class[] parameterTypes = null;
      Object[] arguments = null;
      Method deleteMethod = currentScreen.getClass().getMethod("delete", 
                                                               parameterTypes);
      deleteMethod.invoke(currentScreen, arguments);
      }
   catch (NoSuchMethodException e)
      {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      return true;
      }
   catch (IllegalAccessException e)
      {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame,
                                    "Could not access the delete method of " +
                                    currentScreen.getClass().getName() + "\n" +
                                    e.getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
      return false;
      }
   catch (InvocationTargetException e)
      {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      // A screen can throw an exception with the message "DELETE ABORTED" to stop quietly: no
      // error dialog is shown, but the transaction is still rolled back and false returned; any
      // other message is shown first.
      if (!"DELETE ABORTED".equals(e.getTargetException().getMessage()))
         {
         JOptionPane.showMessageDialog(Params.frame,
                                       e.getTargetException().getMessage(),
                                       "Error",
                                       JOptionPane.ERROR_MESSAGE);
         }
      try
         {
         // Rollback the changes
         Params.db.rollback();
         }
      catch (Exception re)
         {
         JOptionPane.showMessageDialog(Params.frame,
                                       "Could not rollback the transaction\n" +
                                       re.getMessage(),
                                       "Error",
                                       JOptionPane.ERROR_MESSAGE);
         }
      return false;
      }
   
   try
      {
      Params.db.commit();
      }
   catch (Exception ce)
      {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame,
                                    "Could not commit the transaction\n" +
                                    ce.getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
      return false;
      }
   
   Params.frame.setCursor(Cursor.getDefaultCursor());
   setStatus("Details deleted");
   return true;
   }

   // Method to enable the user to add details
   public void actionAdd()
   {
   // No commit or rollback follows add here, unlike save and delete.
   if (currentScreen == null) 
      return;
   
   Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
   try
      {
      Class[] parameterTypes = null;
      Object[] arguments = null;
      Method addMethod = currentScreen.getClass().getMethod("add", 
                                                             parameterTypes);
      addMethod.invoke(currentScreen, arguments);
      }
   catch (NoSuchMethodException e)
      {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      return;
      }
   catch (IllegalAccessException e)
      {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame,
                                    "Could not access the add method of " +
                                    currentScreen.getClass().getName() + "\n" +
                                    e.getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
      return;
      }
   catch (InvocationTargetException e)
      {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame,
                                    e.getTargetException().getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
      return;
      }
   Params.frame.setCursor(Cursor.getDefaultCursor());
   }

   // Method to print details
   public void actionPrint()
   {
   // Print and print preview follow the same wait-cursor pattern, with no transaction handling.
   if (currentScreen == null) 
      return;
   
   Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
   try
      {
      Class[] parameterTypes = null;
      Object[] arguments = null;
      Method printMethod = currentScreen.getClass().getMethod("print", 
                                                             parameterTypes);
      printMethod.invoke(currentScreen, arguments);
      }
   catch (NoSuchMethodException e)
      {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      return;
      }
   catch (IllegalAccessException e)
      {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame,
                                    "Could not access the print method of " +
                                    currentScreen.getClass().getName() + "\n" +
                                    e.getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
      return;
      }
   catch (InvocationTargetException e)
      {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame,
                                    e.getTargetException().getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
      return;
      }
   Params.frame.setCursor(Cursor.getDefaultCursor());
   }
   
   // Method to preview the print details
   public void actionPrintPreview()
   {
   if (currentScreen == null) 
      return;
   
   Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
   try
      {
      Class[] parameterTypes = null;
      Object[] arguments = null;
      Method printPreviewMethod = currentScreen.getClass().getMethod("printPreview", 
                                                                     parameterTypes);
      printPreviewMethod.invoke(currentScreen, arguments);
      }
   catch (NoSuchMethodException e)
      {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      return;
      }
   catch (IllegalAccessException e)
      {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame,
                                    "Could not access the printPreview method of " +
                                    currentScreen.getClass().getName() + "\n" +
                                    e.getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
      return;
      }
   catch (InvocationTargetException e)
      {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame,
                                    e.getTargetException().getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
      return;
      }
   Params.frame.setCursor(Cursor.getDefaultCursor());
   }

   // Method to enable the user to export details to Excel
   public void actionExportToExcel()
   {
   // Export runs without a wait cursor.
   if (currentScreen == null) 
      return;
   
   try
      {
      Class[] parameterTypes = null;
      Object[] arguments = null;
      Method exportToExcelMethod = currentScreen.getClass().getMethod("exportToExcel", 
                                                                      parameterTypes);
      exportToExcelMethod.invoke(currentScreen, arguments);
      }
   catch (NoSuchMethodException e)
      {
      return;
      }
   catch (IllegalAccessException e)
      {
      JOptionPane.showMessageDialog(Params.frame,
                                    "Could not access the exportToExcel method of " +
                                    currentScreen.getClass().getName() + "\n" +
                                    e.getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
      return;
      }
   catch (InvocationTargetException e)
      {
      JOptionPane.showMessageDialog(Params.frame,
                                    e.getTargetException().getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
      return;
      }
   }

   // Method to chart details
   public void actionChart()
   {
   // In the error branches the cursor is reset only after the error dialog is dismissed.
   if (currentScreen == null) 
      return;
   
   Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
   try
      {
      Class[] parameterTypes = null;
      Object[] arguments = null;
      Method chartMethod = currentScreen.getClass().getMethod("chart", 
                                                              parameterTypes);
      chartMethod.invoke(currentScreen, arguments);
      }
   catch (NoSuchMethodException e)
      {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      return;
      }
   catch (IllegalAccessException e)
      {
      JOptionPane.showMessageDialog(Params.frame,
                                    "Could not access the chart method of " +
                                    currentScreen.getClass().getName() + "\n" +
                                    e.getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
      Params.frame.setCursor(Cursor.getDefaultCursor());
      return;
      }
   catch (InvocationTargetException e)
      {
      JOptionPane.showMessageDialog(Params.frame,
                                    e.getTargetException().getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
      Params.frame.setCursor(Cursor.getDefaultCursor());
      return;
      }
   Params.frame.setCursor(Cursor.getDefaultCursor());
   }

   // Method to enable the user to email details
   public void actionEmail()
   {
   // Email, like export, runs without a wait cursor.
   if (currentScreen == null) 
      return;
   
   try
      {
      Class[] parameterTypes = null;
      Object[] arguments = null;
      Method emailMethod = currentScreen.getClass().getMethod("email", 
                                                              parameterTypes);
      emailMethod.invoke(currentScreen, arguments);
      }
   catch (NoSuchMethodException e)
      {
      return;
      }
   catch (IllegalAccessException e)
      {
      JOptionPane.showMessageDialog(Params.frame,
                                    "Could not access the email method of " +
                                    currentScreen.getClass().getName() + "\n" +
                                    e.getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
      return;
      }
   catch (InvocationTargetException e)
      {
      JOptionPane.showMessageDialog(Params.frame,
                                    e.getTargetException().getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
      return;
      }
   }

   // Method to allow the screen to position the user at a particular record
   public void actionGoTo()
   {
   // No action object or menu item in this class calls goTo; it is reached only through this
   // public method.
   if (currentScreen == null) 
      return;
   
   try
      {
      Class[] parameterTypes = null;
      Object[] arguments = null;
      Method goToMethod = currentScreen.getClass().getMethod("goTo", 
                                                              parameterTypes);
      goToMethod.invoke(currentScreen, arguments);
      }
   catch (NoSuchMethodException e)
      {
      return;
      }
   catch (IllegalAccessException e)
      {
      JOptionPane.showMessageDialog(Params.frame,
                                    "Could not access the goTo method of " +
                                    currentScreen.getClass().getName() + "\n" +
                                    e.getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
      return;
      }
   catch (InvocationTargetException e)
      {
      JOptionPane.showMessageDialog(Params.frame,
                                    e.getTargetException().getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
      return;
      }
   }

   // Method to display the help page of a particular screen
   public void actionHelp(String screen)
   {
   // The Event Details screen is a sub-screen of the Events screen,
   // so the Events help page is shown with a link to the Event Details page
   if (screen.equals("Event Details"))
      {
      // Event Details help opens the Events page and then points the help window at the Event
      // Details page.
      ApplicationScreen parentScreen = applicationScreens.get("Events");
      ApplicationScreen appScreen = (ApplicationScreen)applicationScreens.get(screen);
      String helpURL = parentScreen.getHelpURL();
      String linkURL = appScreen.getHelpURL();
      // The help window is owned by Params.frame.
      showHelpPageLink(Params.frame,helpURL,linkURL);
      return;
      }

   String helpURL = null;
   if (screen.equals("Contents"))
      {
      // For "Contents" the Help window is given a null page.
      new Help(Params.frame,helpURL);
      }
   else
      {
      // Any other name is looked up in the screen table to get its help page.
      ApplicationScreen appScreen = 
          (ApplicationScreen)applicationScreens.get(screen);
      helpURL = appScreen.getHelpURL();
      try
         {
         Class[] parameterTypes = {String.class};
         Object[] arguments = {helpURL};
         // The screen's own public help(String) is preferred when it exists and receives the page;
         // otherwise the NoSuchMethodException branch opens a Help window on that page. The method
         // is looked up on currentScreen while the page comes from the named screen, so the two
         // belong together when the name is the shown screen, as screenHelpAction passes.
         Method helpMethod = currentScreen.getClass().getMethod("help", 
                                                                parameterTypes);
         helpMethod.invoke(currentScreen, arguments);
         }
      catch (NoSuchMethodException e)
         {
         new Help(Params.frame,helpURL);
         }
      catch (IllegalAccessException e)
         {
         JOptionPane.showMessageDialog(Params.frame,
                                       "Could not access the help method of " +
                                       currentScreen.getClass().getName() + "\n" +
                                       e.getMessage(),
                                       "Error",
                                       JOptionPane.ERROR_MESSAGE);
         }
      catch (InvocationTargetException e)
         {
         JOptionPane.showMessageDialog(Params.frame,
                                       e.getTargetException().getMessage(),
                                       "Error",
                                       JOptionPane.ERROR_MESSAGE);
         }
      }
   }

   // Method to display the help for a screen shown as an EscapeDialog
   public void showHelpPage(EscapeDialog dialog,String helpURL)
   {
   // The wait cursor covers only the construction of the Help window owned by the dialog.
   Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
   new Help(dialog,helpURL);
   Params.frame.setCursor(Cursor.getDefaultCursor());
   }

   // Method to display a linked help page for a screen shown as an EscapeDialog
   public void showHelpPageLink(EscapeDialog dialog,String helpURL,String linkURL)
   {
   Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
   // The window opens on the parent page and is then moved to the linked page through setHelpURL.
   Help help = new Help(dialog,helpURL);
   help.setHelpURL(linkURL);
   Params.frame.setCursor(Cursor.getDefaultCursor());
   }

   // Method to display the help for a JFrame screen
   public void showHelpPage(JFrame frame,String helpURL)
   {
   // Frame-owned variant with the same wait-cursor handling.
   Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
   new Help(frame,helpURL);
   Params.frame.setCursor(Cursor.getDefaultCursor());
   }

   // Method to display a linked help page for a JFrame screen
   public void showHelpPageLink(JFrame frame,String helpURL,String linkURL)
   {
   Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
   Help help = new Help(frame,helpURL);
   help.setHelpURL(linkURL);
   Params.frame.setCursor(Cursor.getDefaultCursor());
   }

   // Method to refresh the enabled actions for the current screen
   public void refreshEnabledActions()
   {
   // Re-applies the shown screen's action set, overwriting any enabled flags changed since that
   // screen was shown.
   setEnabledActions(thisScreen);
   }

   // Method to set the enabled actions for a screen
   private void setEnabledActions(String screen)
   {
   // Every screen-dependent action is switched off first so nothing stays enabled from the
   // previous screen; help contents is the one action switched on for every screen.
   closeAction.setEnabled(false);
   clearAction.setEnabled(false);
   clearFilterAction.setEnabled(false);
   findAction.setEnabled(false);
   saveAction.setEnabled(false);
   addAction.setEnabled(false);
   deleteAction.setEnabled(false);
   printAction.setEnabled(false);
   printPreviewAction.setEnabled(false);
   helpContentsAction.setEnabled(true);
   screenHelpAction.setEnabled(false);
   exportToExcelAction.setEnabled(false);
   emailAction.setEnabled(false);
   chartAction.setEnabled(false);
   ApplicationScreen appScreen = (ApplicationScreen)applicationScreens.get(screen);
   
   // Enable the actions that apply to that screen
   AbstractAction[] enabledActions = appScreen.getEnabledActions();
   // Then only the actions in the screen's array are turned on: for Logged On Users that is close,
   // clear, find, delete and screen help, leaving save and add off.
   for (int i = 0; i < enabledActions.length; i++)
       {
       enabledActions[i].setEnabled(true);
       }
   }
   
   // Method to retrieve the help page URL of a particular screen
   private String getScreenHelpURL(String screen)
   {
   String helpURL = null;
   // Called while the menus are built, so the screen table must already be filled and the name
   // must be a registered key.
   ApplicationScreen appScreen = (ApplicationScreen)applicationScreens.get(screen);
   helpURL = appScreen.getHelpURL();
   return helpURL;
   }
   
   // Method to navigate to a screen
   private void navigateTo(String screen,boolean addToStack)
   {
   // The two-argument form always checks for unsaved changes before leaving.
   navigateTo(screen,addToStack,true);
   }
   
   private void navigateTo(String screen,boolean addToStack,boolean saveModifications)
   {
   // The current screen is cleared before switching; if the save prompt is cancelled or the clear
   // fails, the method returns and the current screen stays shown.
   if (!actionClear(saveModifications)) return;
   
   // Show screen
   showScreen(screen,addToStack);

   // Empty stack if required
   //  - this would be the case if navigating from the menu
   //  - the stack is only used for navigating back to parent screen
   //  - when using the Close button
   if (addToStack)
      {
      // showScreen has already pushed the previous screen; the reset discards it so menu
      // navigation starts fresh. For example, on Events with [Title], choosing Styles pushes
      // Events, and the reset leaves [Title].
      screenStack.removeAllElements();
      // The initial screen is always the Title screen
      screenStack.addElement("Title");
      }

   // init runs after showScreen, so it reaches the new screen rather than the old one.
   actionInit();
   }

   // Method to navigate to a specific screen
   public void showScreen(String screen,boolean addToStack)
   {
   // Set the actions that are enabled for the screen
   setEnabledActions(screen);
   // Set the title of the application frame with the name of the screen
   ApplicationScreen appScreen = (ApplicationScreen)applicationScreens.get(screen);
   // showScreen neither clears nor initialises; callers such as navigateTo and showEvent do that.
   // Title shows the bare application title, and any other screen appends " - " and its registered
   // title, so key "User Details" shows " - System Users".
   if (screen.equals("Title"))
      Params.frame.setTitle(Params.licensedApplicationTitle);
   else
      Params.frame.setTitle(Params.licensedApplicationTitle + " - " + 
                            appScreen.getScreenTitle());
   // Store the details of the current application screen
   currentApplicationScreen = appScreen;
   // Display the screen
   //  - note that with use of the CardLayout the screen uses the object
   //    which has been prepared when the application was started
   currentScreen = (Object)appScreen.getScreenObject();
   // Add the screen to the screen stack if required
   if (addToStack)
      screenStack.addElement(thisScreen);
   // Save the new screen
   thisScreen = screen;
   // Show the screen
   navigationLayout.show(navigationPanel,screen);
   }

   public JPanel getNavigationPanel()
   {
   return navigationPanel;
   }

   public JMenuBar getMenuBar()
   {
   return menuBar;
   }

   public JToolBar getToolBar()
   {
   return toolBar;
   }
   
   public JToolBar getStatusBar()
   {
   return statusBar;
   }
   
   // Method to return the details of the current application screen
   public ApplicationScreen getCurrentApplicationScreen()
   {
   // Null only before the first showScreen; after construction it holds the Title registration.
   return currentApplicationScreen;
   }

   // Method to set the status message
   public void setStatus(String statusMessage)
   {
   // A leading space separates the text from the field's bevel: setStatus("Details saved") shows "
   // Details saved", and an empty string leaves one space.
   this.statusMessage.setText(" " + statusMessage);
   }
   
   // Method to change the password of the logged on user
   public void changePassword()
   {
   // Delegates to the logon object for the current user ID.
   Params.userLogon.changePassword(Params.userID);
   }

   // Application exit
   public void AppExit()
   {
   boolean messageGiven = false;

   // Check for modifications
   saveModifications(false);

   // Check if any attachment files are being written
   Thread.currentThread();
   // The active thread count is an estimate; enumerate copies at most that many threads of the
   // current thread's group, and unused slots stay null and fail the instanceof test below.
   int acticeThreadCount = Thread.activeCount();
   Thread[] activeThreads = new Thread[acticeThreadCount];
   Thread.currentThread();
   Thread.enumerate(activeThreads);
   for (int i = 0; i < acticeThreadCount; i++)
       {
       // Each CopyFileThread is joined so pending files finish before the temporary files are
       // deleted below; the warning and wait cursor appear once, on the first such thread.
       if (activeThreads[i] instanceof CopyFileThread)
          {
          if (!messageGiven)
             {
             JOptionPane.showMessageDialog(Params.frame,
                                           "Email attachments files are still being written, please wait",
                                           "Files Are Being Written",
                                           JOptionPane.WARNING_MESSAGE);
             messageGiven = true;
             Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
             }
          try
             {
             // An interruption or other failure while waiting is ignored and the loop moves on.
             activeThreads[i].join();
             }
          catch (Exception e)
             {
             }
          }
       }
   
   // A failed logout is ignored so the exit continues.
   try
      {
      // Log out the user session
      Params.userLogon.logoutUser(Params.userID);
      }
   catch (Exception e)
      {
      }
      
   // Database connections are closed only after the logout attempt.
   Params.CloseDBConnections();
      
   // Captured log output is stopped only when file logging is on.
   if (Params.logFile)
       SaveOutput.stop();
      
   // Delete the temporary files used for the attachments
   for (int file = 0; file < Params.tempFiles.size(); file++)
       {
       // Every file collected in Params.tempFiles is deleted; File.delete's false result is
       // ignored.
       File tempFile = (File)Params.tempFiles.elementAt(file);
       tempFile.delete();
       }

   // Exits with status 0 whatever happened above.
   System.exit(0);
   }

   // Method called to close all open screens and return to the title screen
   public void closeAll()
   {
   // Navigate to the title screen
   navigateTo("Title",false);
   }
   
   // Method called when showing a specific event
   public void showEvent(long eventID)
      throws Exception
   {
   // Calls showScreen directly with addToStack true, so the calling screen, such as Events, is
   // pushed for Close to return to; unlike navigateTo, the calling screen is not cleared and no
   // save prompt is shown.
   showScreen("Event Details",true);
   // init runs on Event Details before the event is loaded into it.
   actionInit();

   try
      {
      // Any exception from showing the event goes to the caller unchanged.
      actionShowEvent(eventID);
      }
   catch (Exception e)
      {
      throw e;
      }
   }

   // Method called when adding a new event
   public void addEvent()
      throws Exception
   {
   // Same entry as showEvent: the calling screen is pushed and Event Details initialised.
   showScreen("Event Details",true);
   actionInit();

   // actionAdd then starts a new record on Event Details instead of loading an existing one.
   actionAdd();
   }

   // Method called when deleting an event
   public void deleteEvent()
      throws Exception
   {
   // Close the event details
   actionClose();
   // Notify the parent screen so that it removes the event from its display
   actionEventDeleted();
   }

   // Method to show a specific event
   public void actionShowEvent(long eventID)
      throws Exception
   {
   if (currentScreen == null) 
      return;

   Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
   try
      {
      // The screen must declare a public showEvent taking a Long wrapper; getMethod matches exact
      // types, so a method taking a primitive long would not be found.
      Class[] parameterTypes = {Long.class};
      // The primitive ID is boxed to match that Long parameter.
      Object[] arguments = {new Long(eventID)};
      Method showEventMethod = currentScreen.getClass().getMethod("showEvent", 
                                                                  parameterTypes);
      showEventMethod.invoke(currentScreen, arguments);
      }
   catch (NoSuchMethodException e)
      {
      // Here a missing method is an error shown to the user, not skipped quietly as in the general
      // actions.
      Params.frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame,
                                    currentScreen.getClass().getName() + 
                                    " does not have a showEvent method\n" +
                                    e.getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
      }
   catch (IllegalAccessException e)
      {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame,
                                    "Could not access the showEvent method of " +
                                    currentScreen.getClass().getName() + "\n" +
                                    e.getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
      }
   catch (InvocationTargetException e)
      {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      // Exceptions inside showEvent are rethrown to the caller after the cursor reset.
      throw e;
      }
   Params.frame.setCursor(Cursor.getDefaultCursor());
   }
   
   // Method to notify a screen that events have been added
   public void actionEventsAdded(Vector<Long> addedEvents)
      throws Exception
   {
   if (currentScreen == null) 
      return;

   try
      {
      // The parameter type is exactly Vector, so the screen's eventsAdded must declare a Vector
      // parameter; generic type arguments are erased and do not take part in the match.
      Class[] parameterTypes = {Vector.class};
      Object[] arguments = {addedEvents};
      Method eventsAddedMethod = currentScreen.getClass().getMethod("eventsAdded", 
                                                                    parameterTypes);
      eventsAddedMethod.invoke(currentScreen, arguments);
      }
   catch (NoSuchMethodException e)
      {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame,
                                    currentScreen.getClass().getName() + 
                                    " does not have a eventsAdded method\n" +
                                    e.getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
      }
   catch (IllegalAccessException e)
      {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame,
                                    "Could not access the eventsAdded method of " +
                                    currentScreen.getClass().getName() + "\n" +
                                    e.getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
      }
   catch (InvocationTargetException e)
      {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      // Exceptions inside eventsAdded go back to the caller; actionClose catches them and shows
      // them.
      throw e;
      }
   }

   // Method called when an event has been deleted
   public void actionEventDeleted()
      throws Exception
   {
   if (currentScreen == null) 
      return;

   try
      {
      Class[] parameterTypes = null;
      Object[] arguments = null;
      // deleteEvent calls this after actionClose, so currentScreen is then the parent screen,
      // which receives eventDeleted.
      Method eventDeletedMethod = currentScreen.getClass().getMethod("eventDeleted", 
                                                                     parameterTypes);
      eventDeletedMethod.invoke(currentScreen, arguments);
      }
   catch (NoSuchMethodException e)
      {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame,
                                    currentScreen.getClass().getName() + 
                                    " does not have a eventDeleted method\n" +
                                    e.getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
      }
   catch (IllegalAccessException e)
      {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame,
                                    "Could not access the eventDeleted method of " +
                                    currentScreen.getClass().getName() + "\n" +
                                    e.getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
      }
   catch (InvocationTargetException e)
      {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      throw e;
      }
   }
}
