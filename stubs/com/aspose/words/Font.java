/*
 * Stand-in for Aspose.Words (not served by any registry reached here): a small replacement
 * with only the members Orchestrate's FileConverter calls. The font of the text a DocumentBuilder inserts.
 */
package com.aspose.words;

public class Font {

    private String name = "Times New Roman";
    private double size = 12;

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(double size) {
        this.size = size;
    }

    String toCss() {
        return "font-family:'" + name + "'; font-size:" + size + "pt";
    }
}
