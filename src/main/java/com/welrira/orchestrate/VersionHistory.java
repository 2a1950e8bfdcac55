/*
 * Shows a non-modal dialog that displays HTML pages in a read-only editor, switching between a
 * version history page and a bug list page with two radio buttons and following any link the user
 * activates. The constructor stores the parent and URL and then calls createDialog, which wires
 * the listeners, loads the version history page, lays out and centres the window and makes it
 * visible, so building an instance is enough to display it. Each page load that throws IOException
 * shows the exception message in an error box over the dialog.
 */
package com.welrira.orchestrate;

import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.ButtonGroup;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/** VersionHistory
    Displays the 'Version History' browser window.
*/
public class VersionHistory implements javax.swing.event.HyperlinkListener
{
  private EscapeDialog parent;
  private String versionHistoryURL;
  /**
   * Built once, when the class is initialised, from the help directory in Params, so a later
   * change to that directory is not seen here.
   */
  private static String bugListURL=
      "file:"+Params.helpDirectory+"/"+"BugList.html";

  private EscapeDialog dialog;
  /**
   * Grouping the two buttons means selecting one deselects the other.
   */
  private ButtonGroup versionGroup= new ButtonGroup();
  /**
   * Starts selected because the version history page is the one loaded when the dialog opens.
   */
  private JRadioButton versionHistory= new JRadioButton("Version history",true);
  private JRadioButton bugList= new JRadioButton("Bug list",false);
  private JEditorPane versionEditor= new JEditorPane();

  /** VersionHistory
  Creator for Version History.
  @param parent  a component to base the dialog offset and heritage on
  @param versionHistoryURL  URL of the version history list to be displayed
   */
  VersionHistory(EscapeDialog parent, String versionHistoryURL)
  {
    this.parent=parent;
    this.versionHistoryURL=versionHistoryURL;
    createDialog();
  }

  /** createDialog
  Create & define the Version History dialog window with necessary behaviour.
   */
  private void createDialog()
  {
    // Created without modality, so the parent stays usable while this window is open.
    dialog=new EscapeDialog(parent,
                            "Orchestrate - Version History",
                        /* modal= */ false);
    versionHistory.setForeground(Params.labelColour);
    bugList.setForeground(Params.labelColour);
    versionGroup.add(versionHistory);
    versionGroup.add(bugList);
    // Links work only while the editor is not editable, which setEditable(false) below ensures.
    versionEditor.addHyperlinkListener(this);
    versionHistory.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        // The action event also fires when the button that is already selected is clicked again,
        // so that click reloads the same page.
        if (versionHistory.isSelected())
        {
          try
          {
            versionEditor.setPage(versionHistoryURL);
          }
          catch (IOException e)
          {
            JOptionPane.showMessageDialog
                           (dialog,
                            e.getMessage(),
                            "Error",
                            JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    });
    bugList.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        if (bugList.isSelected())
        {
          try
          {
            versionEditor.setPage(bugListURL);
          }
          catch (IOException e)
          {
            JOptionPane.showMessageDialog
                           (dialog,
                            e.getMessage(),
                            "Error",
                            JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    });
    // Read-only mode is what makes the editor report hyperlink events to hyperlinkUpdate.
    versionEditor.setEditable(false);
    versionEditor.setContentType("text/html");
    versionEditor.setBackground(Color.lightGray);
    try
    {
      // Loads the first page before layout, so pack() can size the window around the page already
      // in the editor.
      versionEditor.setPage(versionHistoryURL);
    }
    catch (IOException e)
    {
      JOptionPane.showMessageDialog
                     (dialog,
                      e.getMessage(),
                      "Error",
                      JOptionPane.ERROR_MESSAGE);
    }
    JPanel filterPanel= new JPanel();
    filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT,20,0));
    filterPanel.add(versionHistory);
    filterPanel.add(bugList);
    JScrollPane versionPane= new JScrollPane(versionEditor);
    versionPane.setBackground(Color.lightGray);
    // Fixes the scroll area size, so pack() sizes the dialog from this area and the filter row,
    // not from the page length.
    versionPane.setPreferredSize(new Dimension(750,400));
    dialog.getContentPane().add(filterPanel,BorderLayout.NORTH);
    dialog.getContentPane().add(versionPane,BorderLayout.CENTER);
    // pack() must come before the centring, because the dialog's width and height are read from
    // it.
    dialog.pack();
    // centre the dialog over its parent
    Point point=parent.getLocation();
    int parentHeight=parent.getHeight();
    int parentWidth=parent.getWidth();
    int dialogHeight=dialog.getHeight();
    int dialogWidth=dialog.getWidth();
    // Integer halves: a 1000x800 parent and a 770x450 dialog give offsets 500-385=115 and
    // 400-225=175; a dialog larger than its parent gets negative offsets and extends past the
    // parent's left or top edge.
    int translateX=parentWidth/2-dialogWidth/2;
    int translateY=parentHeight/2-dialogHeight/2;
    point.translate(translateX,translateY);
    dialog.setLocation(point);
    dialog.setVisible(true);
  }

  /** hyperlinkUpdate
  OVERRIDE hyperlinkUpdate from HyperlinkListener.
   */
  public void hyperlinkUpdate(HyperlinkEvent le)
  {
    URL linkURL=le.getURL();
    // Hover events (ENTERED, EXITED) also reach here, and only ACTIVATED, a click, loads a page.
    if (le.getEventType()==HyperlinkEvent.EventType.ACTIVATED)
    {
      try
      {
        // The page replaces whichever page was showing, and the radio buttons are left as they
        // were.
        versionEditor.setPage(linkURL);
      }
      catch (IOException e)
      {
        JOptionPane.showMessageDialog
                       (dialog,
                        e.getMessage(),
                        "Error",
                        JOptionPane.ERROR_MESSAGE);
      }
    }
  }
}
