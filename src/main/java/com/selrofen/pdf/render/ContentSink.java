package com.selrofen.pdf.render;

/**
 * Receives the operators of a content stream, in source order,
 * as the <code>PdfStreamParser</code> reduces them.
 */
public interface ContentSink {

    /** Takes the next operator of the stream. */
    void addOperator(ContentOperator op);
}
