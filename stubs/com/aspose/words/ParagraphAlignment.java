/*
 * Stand-in for Aspose.Words (not served by any registry reached here): a small replacement
 * with only the members Orchestrate's FileConverter calls. Paragraph alignments.
 */
package com.aspose.words;

public class ParagraphAlignment {
    public static final int LEFT = 0;
    public static final int CENTER = 1;

    static String name(int alignment) {
        return alignment == CENTER ? "center" : "left";
    }
}
