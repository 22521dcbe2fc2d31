package com.peltanor.vision.barcode.pdf417;

import com.peltanor.vision.recognition.Line;

/**
 * Defines an active area of the PDF417 to be decoded.
 */
public class PDF417Area {

    /**
    * The bar where the active area of the PDF417 starts
    */
    public Line startBar;

    /**
    * The bar where the active area of the PDF417 ends
    */
    public Line endBar;

    /**
     * Indicates if area to search is left or right from center (false=right)
     */
    boolean reverse = false;
    
    
    /**
     * Stored and carried with the area; nothing in this class applies it.
     */
    public double barcodeWidthCorrection=0;
    

    /**
     * Constructor for PDF417Area.
     * @param start The bar where we start to search PDF417
     * @param end The bar where we finish to search PDF417
     */
    public PDF417Area(Line start, Line end, boolean rev, double correction) {
        // Both bars are held by reference, not copied.
        startBar = start;
        endBar = end;
        reverse = rev;
        
        barcodeWidthCorrection=correction;
    }
}
