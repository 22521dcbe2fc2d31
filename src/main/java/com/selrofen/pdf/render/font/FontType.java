package com.selrofen.pdf.render.font;

/**
 * Kinds of font programs.
 */
public class FontType {

	/** Type 1 font program: charstrings in the Type 1 format. */
	public static final int TYPE1 = 1;
}
