/*
 * Stand-in for Aspose.Words (not served by any registry reached here): a small replacement
 * with only the members Orchestrate's FileConverter calls. The parts of a page a DocumentBuilder writes in.
 */
package com.aspose.words;

public class HeaderFooterType {
    public static final int HEADER_PRIMARY = 1;
    public static final int FOOTER_PRIMARY = 3;
}
