package com.selrofen.pdf.render.font;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base of the font program parsers: the font's name, matrix and bounding box, and its glyphs
 * by character code.
 */
public abstract class BaseFontParser implements Cloneable {

	/** Glyphs are charstring programs. */
	public static final int FORMAT_CHARSTRING = 1;

	/** Fresh parser: no font program read yet. */
	public static final int FONT_TYPE_DEFAULT = 0;

	/** Glyph offsets refer to the raw, not yet decoded charstrings. */
	public static final int FONT_TYPE_RAW = 3;

	/** Whether the font file starts with a PFB segment header. */
	protected boolean pfbHeader;

	protected int unitsPerEm;

	protected AffineTransform fontMatrix;

	/** Font bounding box in glyph units. */
	protected Rectangle bbox;

	protected int yOffset;

	/** 0 horizontal, 1 vertical (WMode). */
	protected int writingMode;

	/**
	 * The stream is not read here; subclasses read the font program themselves.
	 */
	public BaseFontParser(InputStream is) {
	}

	/** Resets the parser's state before a font program is read. */
	protected abstract void initialize();

	/** Maps a character code to the key the glyphs are stored under. */
	public abstract int filterValue(int charKey, boolean isLetter) throws IOException;

	/** The glyph for a key, or null when it cannot be drawn. */
	public abstract GlyphShape getGlyph(int charKey) throws IOException;

	/**
	 * One of the FORMAT_ constants, telling callers how the glyphs are encoded.
	 */
	public abstract int getFormat();

	public abstract String getName();
}
