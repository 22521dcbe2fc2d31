package com.selrofen.pdf.render.font;

import com.selrofen.pdf.render.state.GraphicsState;

/**
 * A glyph run drawn from the glyph outlines of the font program.
 */
public class OutlineGlyphRun extends GlyphRun {

    /**
     * createGlyphRun returns this type for every font that is not Type3.
     */
    public OutlineGlyphRun(final PdfFont font, final GraphicsState state, final String text) {
        super(font, state, text);
    }
}
