/*
 * Stand-in for Aspose.Words (not served by any registry reached here): a small replacement
 * with only the members Orchestrate's FileConverter calls. The format of a paragraph.
 */
package com.aspose.words;

public class ParagraphFormat {

    int alignment = ParagraphAlignment.LEFT;

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }
}
