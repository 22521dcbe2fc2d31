package com.selrofen.pdf.render.font;

/**
 * The built-in metrics of one standard font, in thousandths of the font size.
 */
public class FontMetricsEntry {
    public int firstChar;
    /** FontDescriptor flags (fixed pitch 1, serif 2, symbolic 4, nonsymbolic 32, italic 64) */
    public int flags;
    public int avgWidth;
    public int missingWidth;
    public int stemV;
    public double italicAngle;
    /** by StandardFontMetrics.GLYPH_NAMES for the Latin fonts, by code for Symbol and ZapfDingbats */
    public int[] widths;
}
