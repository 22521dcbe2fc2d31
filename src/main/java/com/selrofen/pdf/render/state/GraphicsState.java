package com.selrofen.pdf.render.state;

/**
 * The graphics state text is drawn in.
 */
public class GraphicsState {
}
