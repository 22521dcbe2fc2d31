package com.selrofen.pdf.render;

import java.util.Hashtable;

/**
 * The drawn glyphs shared by the glyph runs of one Type 3 font.
 */
public class GlyphRunCache extends Hashtable {
}
