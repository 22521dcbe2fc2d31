package com.selrofen.pdf.render;

import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStream;

import java.io.IOException;

/**
 * A resource of a page (a font, ...) read from its PDF object.
 */
public abstract class PdfResource {
    public static final int FONT = 1;
    private PdfObject pdfObjectValue;

    public PdfResource(final PdfObject pdfObjectValue, final PdfDocument document) {
        // The object is resolved once here, so getPdfObjectValue never returns an indirect
        // reference. The document argument is not kept.
        this.pdfObjectValue = PdfDocument.getPdfObject(pdfObjectValue);
    }

    public PdfObject getPdfObjectValue() {
        return this.pdfObjectValue;
    }

    public abstract int getResourceType();

    /**
     * The decoded data of a stream of the document.
     */
    protected byte[] toBytes(final PdfStream pdfStream) throws IOException {
        // The cast needs a stream read through a PdfReader; any other PdfStream fails with a
        // ClassCastException.
        return PdfReader.getStreamBytes((PRStream)pdfStream);
    }
}
