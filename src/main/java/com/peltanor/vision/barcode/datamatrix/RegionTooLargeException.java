/*
 * Checked exception with no fields, message or declared constructors.
 */
package com.peltanor.vision.barcode.datamatrix;

public class RegionTooLargeException extends Exception {
}
