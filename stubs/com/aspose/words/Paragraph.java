/*
 * Stand-in for Aspose.Words (not served by any registry reached here): a small replacement
 * with only the members Orchestrate's FileConverter calls. A paragraph holding an image.
 */
package com.aspose.words;

public class Paragraph {

    private final ParagraphFormat paragraphFormat = new ParagraphFormat();
    private final Shape shape;

    Paragraph(Shape shape) {
        this.shape = shape;
    }

    public ParagraphFormat getParagraphFormat() {
        return paragraphFormat;
    }

    String toHtml() {
        return "<p align=\"" + ParagraphAlignment.name(paragraphFormat.alignment) + "\">" + shape.toHtml() + "</p>";
    }
}
