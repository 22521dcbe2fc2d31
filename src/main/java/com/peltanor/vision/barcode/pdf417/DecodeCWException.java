package com.peltanor.vision.barcode.pdf417;

/**
 * Occurs if there have been errors decoding the codewords to actual data.
 */
public class DecodeCWException extends Exception {

	/**
	 * Constructor for DecodeCWException.
	 * @param m
	 */
	public DecodeCWException(String m) {
		// Passes the message to Exception, where getMessage returns it.
		super(m);
	}
}
