/*
 * Stand-in for Aspose.Words (not served by any registry reached here): a small replacement
 * with only the members Orchestrate's FileConverter calls. A document of a header, a body and a footer; save()
 * writes it as an HTML document, which word processors open (Word and LibreOffice open it
 * under a .doc name too).
 */
package com.aspose.words;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class Document {

    final PageSetup pageSetup = new PageSetup();
    // each part is a list of HTML strings and image paragraphs
    final List<Object> header = new ArrayList<Object>();
    final List<Object> body = new ArrayList<Object>();
    final List<Object> footer = new ArrayList<Object>();

    public void save(String fileName) throws IOException {
        String html = "<html><head><meta charset=\"UTF-8\"><style>" + pageSetup.toCss() + "</style></head><body>"
                + "<div class=\"header\">" + toHtml(header) + "</div>"
                + "<div class=\"body\">" + toHtml(body) + "</div>"
                + "<div class=\"footer\">" + toHtml(footer) + "</div>"
                + "</body></html>";
        Files.write(new File(fileName).toPath(), html.getBytes(StandardCharsets.UTF_8));
    }

    private static String toHtml(List<Object> part) {
        StringBuilder html = new StringBuilder();
        for (Object item : part) {
            html.append(item instanceof Paragraph ? ((Paragraph) item).toHtml() : item);
        }
        return html.toString();
    }
}
