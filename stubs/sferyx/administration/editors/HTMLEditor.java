/*
 * Stand-in for the Sferyx HTML editor (not served by any registry reached here): a small
 * working HTML editor on Swing's JEditorPane and HTMLEditorKit, with only the members
 * Orchestrate calls. It has a formatting tool bar (bold, italic, underline) above the
 * editing pane; it has no main menu, main tool bar, status bar or source editor, so the
 * switches for those take no effect. printFile() prints the pane on the default printer.
 */
package sferyx.administration.editors;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.print.PrinterException;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

public class HTMLEditor extends JPanel {

    private final JEditorPane editorPane = new JEditorPane();
    private final HTMLEditorKit editorKit = new HTMLEditorKit();
    private final JToolBar formattingToolBar = new JToolBar();
    private boolean browsingInPreviewEnabled = false;

    public HTMLEditor() {
        editorPane.setEditorKit(editorKit);
        editorPane.setContentType("text/html");
        editorPane.addHyperlinkListener(new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent e) {
                if (browsingInPreviewEnabled && e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null) {
                    try {
                        editorPane.setPage(e.getURL());
                    } catch (IOException ex) {
                        editorPane.setText("<html><body>" + ex.getMessage() + "</body></html>");
                    }
                }
            }
        });

        addFormattingButton("boldButton", "B", new StyledEditorKit.BoldAction());
        addFormattingButton("italicButton", "I", new StyledEditorKit.ItalicAction());
        addFormattingButton("underlineButton", "U", new StyledEditorKit.UnderlineAction());
        formattingToolBar.setFloatable(false);

        setLayout(new BorderLayout());
        add(formattingToolBar, BorderLayout.NORTH);
        add(new JScrollPane(editorPane), BorderLayout.CENTER);
    }

    private void addFormattingButton(String name, String text, StyledEditorKit.StyledTextAction action) {
        JButton button = new JButton(action);
        button.setText(text);
        button.setName(name);
        button.setFocusable(false);
        formattingToolBar.add(button);
    }

    public JEditorPane getInternalJEditorPane() {
        return editorPane;
    }

    public void setContent(String content) {
        editorPane.setText(content);
    }

    public String getContent() {
        return editorPane.getText();
    }

    // The HTML inside the body element
    public String getBodyContent() {
        String content = getContent();
        int start = content.toLowerCase().indexOf("<body");
        int end = content.toLowerCase().lastIndexOf("</body>");
        if (start < 0 || end < 0) {
            return content;
        }
        return content.substring(content.indexOf('>', start) + 1, end).trim();
    }

    // Inserts text, or HTML, at the caret
    public void insertContent(String content) {
        HTMLDocument document = (HTMLDocument) editorPane.getDocument();
        editorPane.replaceSelection("");
        int position = editorPane.getCaretPosition();
        try {
            if (content.indexOf('<') < 0) {
                document.insertString(position, content, editorKit.getInputAttributes());
            } else {
                Matcher firstTag = Pattern.compile("^\\s*<([a-zA-Z0-9]+)").matcher(content);
                HTML.Tag tag = firstTag.find() ? HTML.getTag(firstTag.group(1).toLowerCase()) : null;
                editorKit.insertHTML(document, position, content, 0, 0, tag);
            }
        } catch (BadLocationException | IOException e) {
            throw new IllegalStateException("Unable to insert the content: " + e.getMessage());
        }
    }

    public void printFile() {
        try {
            editorPane.print(null, null, false, null, null, false);
        } catch (PrinterException e) {
            throw new IllegalStateException("Unable to print: " + e.getMessage());
        }
    }

    public void setFormattingToolbarVisible(boolean visible) {
        formattingToolBar.setVisible(visible);
    }

    // Removes the tool bar items of these names (comma-separated)
    public void setRemovedToolbarItems(String items) {
        List<String> names = Arrays.asList(items.split("\\s*,\\s*"));
        for (Component item : formattingToolBar.getComponents()) {
            if (names.contains(item.getName())) {
                formattingToolBar.remove(item);
            }
        }
    }

    public void setBrowsingInPreviewEnabled(boolean enabled) {
        browsingInPreviewEnabled = enabled;
    }

    // This editor has no main menu, main tool bar, status bar or source editor
    public void setRemovedMenus(String menus) {
    }

    public void setMainMenuVisible(boolean visible) {
    }

    public void setToolBarVisible(boolean visible) {
    }

    public void setStatusBarVisible(boolean visible) {
    }

    public void setSourceEditorVisible(boolean visible) {
    }
}
