/*
 * Stand-in for Aspose.Words (not served by any registry reached here): a small replacement
 * with only the members Orchestrate's FileConverter calls. An image in a document, sized in points.
 */
package com.aspose.words;

import java.io.File;

public class Shape {

    private final String imageFileName;
    private final Paragraph parentParagraph = new Paragraph(this);
    private double width = 0;
    private double height = 0;

    Shape(String imageFileName) {
        this.imageFileName = imageFileName;
    }

    public Paragraph getParentParagraph() {
        return parentParagraph;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    // Inline (0) is the only wrapping this document has
    public void setWrapType(int wrapType) {
    }

    String toHtml() {
        String size = (width > 0 ? " width:" + width + "pt;" : "") + (height > 0 ? " height:" + height + "pt;" : "");
        return "<img src=\"" + new File(imageFileName).toURI() + "\" style=\"" + size.trim() + "\">";
    }
}
