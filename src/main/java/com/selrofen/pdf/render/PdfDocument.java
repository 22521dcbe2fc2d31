package com.selrofen.pdf.render;

import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfReader;

/**
 * The PDF document the resources of a page come from.
 */
public class PdfDocument {

    /**
     * Resolves an indirect reference to the object it points to; direct objects are returned as
     * they are.
     */
    public static PdfObject getPdfObject(final PdfObject pdfObject) {
        // Delegates to iText's reader, which follows indirect references until it reaches a direct
        // object.
        return PdfReader.getPdfObject(pdfObject);
    }
}
