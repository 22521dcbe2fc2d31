package com.selrofen.pdf.render.font;

import java.awt.geom.GeneralPath;

/**
 * The outline of one glyph in glyph space, with its left side bearing and advance width.
 */
public class GlyphShape {

	private GeneralPath path;

	/**
	 * This field can only be set: the class has no getter for it, so only the path and width are
	 * read back.
	 */
	private short sideBearing;

	private short width;

	public GeneralPath getPath() {
		return path;
	}

	public void setPath(GeneralPath path) {
		this.path = path;
	}

	public void setSideBearing(short sideBearing) {
		this.sideBearing = sideBearing;
	}

	public short getWidth() {
		return width;
	}

	public void setWidth(short width) {
		this.width = width;
	}
}
