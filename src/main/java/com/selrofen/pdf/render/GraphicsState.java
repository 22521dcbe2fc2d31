package com.selrofen.pdf.render;

/**
 * The graphics state of a page, as the content-stream parser sees it:
 * it makes the operators that the parser hands to the <code>ContentSink</code>.
 */
public class GraphicsState {

    /** Creates the operator of the given name. */
    public ContentOperator createOperator(String name) {
        // Each call returns a new operator whose operands are not set yet.
        return new ContentOperator(name);
    }
}
