package com.peltanor.vision.barcode.pdf417;

/**
 * Occurs if there have been comunications errors when extracting the codewords
 * from the line, or in the definition of the codeword sequence itself.
 */
public class InvalidCWException extends Exception {

    /**
     * Constructor for InvalidCWException.
     * @param m
     */
    public InvalidCWException(String m) {
        // Passes the message to Exception, where getMessage returns it unchanged.
        super(m);
    }
}
