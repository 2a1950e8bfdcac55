/*
 * Converts documents for export. HTML text becomes a Word file built with Aspose.Words, with
 * optional header and footer images whose paths come from Params. A Word file becomes a PDF
 * through a COM component called with JACOB. The two static methods share no state and can be
 * called independently.
 */
package com.welrira.orchestrate;

import com.aspose.words.Document;
import com.aspose.words.DocumentBuilder;
import com.aspose.words.Shape;
import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.ComThread;
import com.jacob.com.Dispatch;

import java.io.File;

public class FileConverter {
	/**
	 * Convert HTML text to a Word document file
	 * @param htmlText
	 * @param docFile
	 * @throws Exception 
	 */
	public static void convertHTMLToDoc(String htmlText, File docFile, boolean includeHeaderAndFooter) throws Exception {
		com.aspose.words.License license = new com.aspose.words.License();
	    license.setLicense("Aspose.Words.lic");
	    
	    // Create an empty document
	    Document doc = new Document();

		// Create a document builder to build on the document
		DocumentBuilder builder = new DocumentBuilder(doc);
	    
		builder.getPageSetup().setPaperSize(1);
		builder.getPageSetup().setLeftMargin(71);
		builder.getPageSetup().setRightMargin(71);
		builder.getFont().setName("Arial");
		builder.getFont().setSize(11);
		
		// With both options off, the primary header and footer written below are used on every
		// page.
		builder.getPageSetup().setDifferentFirstPageHeaderFooter(false);
		builder.getPageSetup().setOddAndEvenPagesHeaderFooter(false);
	    
	    // The header is added only when it is requested, configured and present on disk; a missing
	    // image file is skipped without error.
	    if (includeHeaderAndFooter && Params.wordFileHeaderFilename != null) {
	    	File headerImage = new File(Params.wordFileHeaderFilename);
	    	if (headerImage.exists()) {
				builder.moveToHeaderFooter(com.aspose.words.HeaderFooterType.HEADER_PRIMARY);
				builder.getFont().setName("Arial");
				builder.getFont().setSize(11);
				String imageFileName = headerImage.getPath();
				// Create the header.
				Shape shape = builder.insertImage(imageFileName);
				shape.setWrapType(0);
				shape.getParentParagraph().getParagraphFormat()
				.setAlignment(com.aspose.words.ParagraphAlignment.CENTER);
	    	}
	    }
		
		// moveToHeaderFooter left the cursor in the header, so it is moved back to the body before
		// the HTML is inserted, and the font is set again for that text.
		builder.moveToDocumentStart();
		builder.getFont().setName("Arial");
		builder.getFont().setSize(11);
		builder.insertHtml(htmlText);
		
	    if (includeHeaderAndFooter && Params.wordFileFooterFilename != null) {
	    	File footerImage = new File(Params.wordFileFooterFilename);
	    	if (footerImage.exists()) {
				builder.moveToHeaderFooter(com.aspose.words.HeaderFooterType.FOOTER_PRIMARY);
				builder.getFont().setName("Arial");
				builder.getFont().setSize(11);
				String imageFileName = footerImage.getPath();
				// Create the footer.
				Shape shape = builder.insertImage(imageFileName);
				// Unlike the header image, the footer image is forced to 450 by 30 points.
				shape.setWidth(450.0);
				shape.setHeight(30.0);
				shape.setWrapType(0);
				shape.getParentParagraph().getParagraphFormat()
				.setAlignment(com.aspose.words.ParagraphAlignment.CENTER);
	    	}
	    }
	    
		// The output format follows the extension of docFile's path.
		doc.save(docFile.getPath());
	}
	
	/**
	 * Save doc file as pdf
	 * @param docFile
	 * @param pdfFile
	 * @throws Exception 
	 */
	public static void convertDocToPDF(File docFile, File pdfFile) throws Exception {
        // COM is initialised on the calling thread before any COM object is made, and the finally
        // block releases it even when the call fails.
        ComThread.InitSTA();
  
        try {
        	// Convert through the DocConverter COM component
            ActiveXComponent convertCOM = new ActiveXComponent("DocConverter.DocConverterX");
            Dispatch convert = convertCOM.getObject();
            // Calls the component's Convert method with the input path, the output path and an
            // option string.
            Dispatch.call(convert, "Convert", docFile.getPath(), pdfFile.getPath(), "-c PDF");
        }
        catch (Exception ex) {
            throw ex;
        } finally {
        	ComThread.Release();
        }
	}
}
