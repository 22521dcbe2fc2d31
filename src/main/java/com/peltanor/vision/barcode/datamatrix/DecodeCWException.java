/*
 * Checked exception that only carries a message string up to Exception.
 */
package com.peltanor.vision.barcode.datamatrix;

public class DecodeCWException extends Exception {
    public DecodeCWException(String m) {
        super(m);
    }
}
