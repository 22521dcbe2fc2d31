package com.selrofen.pdf.render.font;

import com.selrofen.pdf.render.state.GraphicsState;

/**
 * A string shown with one font in one graphics state.
 */
public class GlyphRun {
    public PdfFont font;
    public GraphicsState state;
    public String text;

    /**
     * Keeps the three references as given; nothing here checks them for null.
     */
    public GlyphRun(final PdfFont font, final GraphicsState state, final String text) {
        this.font = font;
        this.state = state;
        this.text = text;
    }
}
