/*
 * Stand-in for Aspose.Words (not served by any registry reached here): a small replacement
 * with only the members Orchestrate's FileConverter calls. Writes text, HTML and images into a document,
 * at the start of its body or in its header or footer.
 */
package com.aspose.words;

import java.util.List;

/**
 * Types other than FOOTER_PRIMARY all share one header here, unlike Aspose.
 */
public class DocumentBuilder {

    private final Document document;
    private final Font font = new Font();
    private List<Object> story;
    private int position = 0;

    public DocumentBuilder(Document document) {
        this.document = document;
        this.story = document.body;
    }

    public Font getFont() {
        return font;
    }

    public PageSetup getPageSetup() {
        return document.pageSetup;
    }

    public void moveToDocumentStart() {
        story = document.body;
        position = 0;
    }

    public void moveToHeaderFooter(int headerFooterType) {
        story = headerFooterType == HeaderFooterType.FOOTER_PRIMARY ? document.footer : document.header;
        position = story.size();
    }

    public void insertHtml(String html) {
        story.add(position++, "<div style=\"" + font.toCss() + "\">" + html + "</div>");
    }

    public Shape insertImage(String fileName) {
        Shape shape = new Shape(fileName);
        story.add(position++, shape.getParentParagraph());
        return shape;
    }
}
