package com.selrofen.pdf.render.font;

/**
 * One font program and the parser that reads it.
 */
public class FontProgram {

	protected BaseFontParser font;

	public BaseFontParser getFont() {
		return font;
	}
}
