/*
 * Wraps an embedded HTML editor component in a panel, with its file, view, tools, window and help
 * menus and several toolbar buttons removed. Calls for focus, size, visibility, editing, caret and
 * key listeners are forwarded to that component or its inner editor pane, so callers can treat the
 * wrapper like a text area.
 */
package com.welrira.orchestrate;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyListener;

import javax.swing.JFrame;
import javax.swing.JPanel;

class HTMLEditor extends JPanel
{
  private JFrame dialog;			
  private sferyx.administration.editors.HTMLEditor editPanel = 
     new sferyx.administration.editors.HTMLEditor();
  HTMLEditor(JFrame dialog)
  {
    editPanel.setRemovedMenus("menuFile,menuView,menuTools,menuWindow,menuHelp");
    editPanel.setRemovedToolbarItems("newFileButton,openFileButton,saveFileButton," +
	                                 "printFileButton,saveToolbarSeparator,printToolbarSeparator," +
	                                 "imageMapRectButton,imageMapCircleButton,imageMapPolyButton," +
	                                 "styleClasses");
    editPanel.setStatusBarVisible(false);
    editPanel.setBrowsingInPreviewEnabled(true);	
    setLayout(new BorderLayout());
    add(editPanel, BorderLayout.CENTER);
  }
  public void requestFocus()
  {
    editPanel.getInternalJEditorPane().requestFocus();
  }
  /**
   * Sizes the inner editor; the BorderLayout then takes the wrapper's preferred size from that
   * component.
   */
  public void setPreferredSize(Dimension d)
  {
    editPanel.setPreferredSize(d);
  }
  public void setEditable(boolean editable)
  {
    editPanel.getInternalJEditorPane().setEditable(editable);
  }
  /**
   * Only the inner editor is hidden or shown; the wrapper panel keeps its own visibility.
   */
  public void setVisible(boolean visible)
  {
    editPanel.setVisible(visible);	
  }
  public void addKeyListener(KeyListener l)
  {
    editPanel.addKeyListener(l);
  }
  public int getCaretPosition()
  {
    return editPanel.getInternalJEditorPane().getCaretPosition();
  }
  public void setCaretPosition(int pos)
  {
    editPanel.getInternalJEditorPane().setCaretPosition(pos);
  }
  public void setText(String text)
  {
    editPanel.setContent(text);
  }
  public String getText()
  {
    return editPanel.getContent();
  }
  public String getBodyText()
  {
    return editPanel.getBodyContent();
  }
  /**
   * Inserts str through the editor, then returns focus to the text so typing can continue.
   */
  public void insertString(String str) throws Exception
  {
    editPanel.insertContent(str);
    requestFocus();
  }
  public void print()
  {
    editPanel.printFile();
  }
}
