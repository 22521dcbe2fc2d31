package com.selrofen.pdf.render.font;

/**
 * Thrown when a font program or font dictionary cannot be read.
 */
public class FontFormatException extends Exception {

	/**
	 * This is a checked exception, so callers must catch or declare it.
	 */
	public FontFormatException(String message) {
		super(message);
	}
}
