package com.selrofen.pdf.render.font;

import com.lowagie.text.pdf.GlyphList;
import org.apache.fontbox.FontBoxFont;
import org.apache.fontbox.cff.CFFFont;
import org.apache.fontbox.cff.CFFParser;
import org.apache.fontbox.cff.CFFType1Font;
import org.apache.fontbox.cff.Type1CharString;
import org.apache.fontbox.cmap.CMap;
import org.apache.fontbox.cmap.CMapParser;
import org.apache.fontbox.ttf.GlyphData;
import org.apache.fontbox.ttf.TTFParser;
import org.apache.fontbox.ttf.TrueTypeFont;

import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * One font program: a Type 1 font read by Type1FontParser, or the outlines of a TrueType
 * (FontFile2) or CFF (FontFile3) program read by fontbox. The kind is told by the first bytes
 * of the data; the length arguments of the PDF's font file entries are not needed for that,
 * since the stream holds the whole program.
 */
public class FontProgram {
    /**
     * Exactly one of font and outlineFont is set: font for Type 1, outlineFont for TrueType and
     * CFF.
     */
    private BaseFontParser font;
    private FontBoxFont outlineFont;
    /**
     * Set only by loadCMap. It maps codes to CIDs, and for TrueType the CID is used as the glyph
     * id.
     */
    private CMap cMap;
    private Encoding encoding;
    private PdfFont pdfFont;
    private boolean sizeAdjusted;

    private FontProgram() {
    }

    /** A Type 1 font file (.pfb or .pfa/.t1) as FontLoader opens it. */
    public FontProgram(final InputStream in) throws Exception {
        // The length is ignored, so 0 is enough here.
        this(in, 0);
    }

    /** A Type 1 font file drawn with its own encoding (Symbol, ZapfDingbats). */
    public FontProgram(final InputStream in, final Encoding encoding) throws Exception {
        this(in, 0);
        this.encoding = encoding;
    }

    /** A multiple master Type 1 font. */
    public FontProgram(final InputStream in, final int length, final String fontName, final boolean multipleMaster) throws Exception {
        this(in, length);
    }

    /** The font program of a CIDFont. */
    public FontProgram(final InputStream in, final int length, final boolean adobe) throws Exception {
        this(in, length);
    }

    /** An embedded font program: Type 1, TrueType or CFF. */
    public FontProgram(final InputStream in, final int length) throws Exception {
        // Needs a stream that supports mark. reset puts the first byte back, so the parser sees
        // the whole program.
        in.mark(2);
        final int first = in.read();
        in.reset();
        // 0x80 starts a PFB segment and '%' starts a PFA text such as "%!". The flag tells the
        // parser which of the two it has.
        if (first == 0x80 || first == '%') {
            this.font = new Type1FontParser(in, first == 0x80);
        }
        else if (first == 1) {
            // CFF header: major version 1
            this.outlineFont = new CFFParser().parse(in.readAllBytes()).get(0);
        }
        else {
            // Every other first byte, including the 0x00 of a TrueType version 0x00010000 header,
            // is parsed as TrueType.
            this.outlineFont = new TTFParser(true).parseEmbedded(in);
        }
    }

    /**
     * An instance of this multiple master font for a stem width (or, when 0, a weight class 1 to
     * 7) between the given stem widths of the masters.
     */
    public FontProgram createInstance(final int stemV, final int minStemV, final int midStemV, final int maxStemV, final double scale, final int weight) throws Exception {
        // Only for Type 1 programs; for others font is null. Cloning leaves the master font
        // unchanged.
        final CharStringFont instance = (CharStringFont)((CharStringFont)this.font).clone();
        instance.setInstance(stemV, minStemV, midStemV, maxStemV, scale, weight);
        final FontProgram fontProgram = new FontProgram();
        // Encoding and cMap are not copied, so the instance falls back to the font's own encoding.
        fontProgram.font = instance;
        return fontProgram;
    }

    public int getDefaultWeight() {
        return ((CharStringFont)this.font).getDefaultWidth();
    }

    /** The matrix from glyph space (the units of getGlyphPath) to text space. */
    public AffineTransform getFontMatrix() throws IOException {
        if (this.font != null) {
            return this.font.fontMatrix;
        }
        // fontbox gives six numbers a, b, c, d, e, f. A 1000-unit font has 0.001, 0, 0, 0.001, 0,
        // 0.
        final List m = this.outlineFont.getFontMatrix();
        return new AffineTransform(((Number)m.get(0)).doubleValue(), ((Number)m.get(1)).doubleValue(), ((Number)m.get(2)).doubleValue(), ((Number)m.get(3)).doubleValue(), ((Number)m.get(4)).doubleValue(), ((Number)m.get(5)).doubleValue());
    }

    public String getFontName() throws IOException {
        if (this.font != null) {
            return this.font.getName();
        }
        return this.outlineFont.getName();
    }

    /** The font's own encoding, or the one set. */
    public Encoding getEncoding() throws IOException {
        if (this.encoding == null && this.font != null) {
            // Read from the font on every call when no encoding is set; the result is not kept.
            return ((CharStringFont)this.font).readEncoding();
        }
        return this.encoding;
    }

    public String getEncodingName() {
        if (this.font != null) {
            // Null for TrueType and CFF programs.
            return ((CharStringFont)this.font).encodingName;
        }
        return null;
    }

    public void setEncoding(final Encoding encoding) {
        this.encoding = encoding;
    }

    public void setFont(final PdfFont pdfFont) {
        this.pdfFont = pdfFont;
    }

    public BaseFontParser getFont() {
        return this.font;
    }

    public BaseFontParser getBaseFontParser() {
        return this.font;
    }

    public void setSizeAdjusted(final boolean sizeAdjusted) {
        this.sizeAdjusted = sizeAdjusted;
    }

    /** Reads the CMap that maps the codes of a CIDFont to CIDs. */
    public void loadCMap(final InputStream cMapStream) throws IOException {
        if (cMapStream != null) {
            this.cMap = new CMapParser().parse(cMapStream);
        }
    }

    /**
     * The outline of the glyph for a character (a CID with a CMap), in glyph space, scaled
     * horizontally so that its advance is the given width in thousandths of text space.
     */
    public GeneralPath getGlyphPath(final int code, final float width) throws IOException {
        GeneralPath path;
        double advance;
        if (this.font != null) {
            final GlyphShape glyph = this.font.getGlyph(code);
            path = glyph.getPath();
            advance = glyph.getWidth();
        }
        else if (this.outlineFont instanceof TrueTypeFont) {
            final TrueTypeFont trueType = (TrueTypeFont)this.outlineFont;
            // With a CMap the CID is used directly as the glyph id; without one the code is looked
            // up as Unicode in the font's cmap.
            final int gid = (this.cMap != null) ? this.cMap.toCID(code) : trueType.getUnicodeCmapLookup().getGlyphId(code);
            final GlyphData glyph = trueType.getGlyph().getGlyph(gid);
            // A glyph with no outline gives an empty path, but its advance still counts.
            path = (glyph == null) ? new GeneralPath() : glyph.getPath();
            advance = trueType.getAdvanceWidth(gid);
        }
        else {
            final CFFFont cff = (CFFFont)this.outlineFont;
            Type1CharString charString;
            if (this.cMap == null && cff instanceof CFFType1Font) {
                // Without a CMap, a name-keyed CFF font takes the code as Unicode and looks up the
                // glyph by its glyph list name.
                charString = ((CFFType1Font)cff).getType1CharString(GlyphList.unicodeToName(code));
            }
            else {
                charString = cff.getType2CharString((this.cMap != null) ? this.cMap.toCID(code) : code);
            }
            path = charString.getPath();
            advance = charString.getWidth();
        }
        // For example, an advance of 500 units at scale 0.001 gives 500 thousandths. A requested
        // width of 600 then stretches the path by 1.2.
        advance *= this.getFontMatrix().getScaleX() * 1000.0;
        // A zero width or advance leaves the path unscaled and avoids dividing by zero.
        if (width > 0.0f && advance > 0.0) {
            path.transform(AffineTransform.getScaleInstance(width / advance, 1.0));
        }
        return path;
    }
}
