package com.selrofen.pdf.render.font;

import com.selrofen.pdf.render.GlyphRunCache;
import com.selrofen.pdf.render.state.GraphicsState;

/**
 * A glyph run of a Type 3 font, drawn from the font's glyph procedures.
 */
public class Type3GlyphRun extends GlyphRun {
    public GlyphRunCache cache;

    /**
     * The cache is stored exactly as passed; a null cache is accepted unchecked.
     */
    public Type3GlyphRun(final PdfFont font, final GraphicsState state, final String text, final GlyphRunCache cache) {
        super(font, state, text);
        this.cache = cache;
    }
}
