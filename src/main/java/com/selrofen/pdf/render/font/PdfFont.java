/*
 * Turns a PDF font dictionary into a font that can be measured and drawn. The constructor reads
 * the subtype, base name, descriptor, embedded font program, encoding and widths, in that order.
 * When no program is embedded, it uses a standard font file or a synthesized multiple-master
 * instance whose weight and slant come from the descriptor. Static lookup tables, lazily loaded
 * static font programs and a static width cache are shared by every instance. Afterwards, getWidth
 * measures text through simple width maps, Type3 matrix-scaled widths or CID width arrays, and
 * createGlyphRun and getGlyphPath draw it.
 */
package com.selrofen.pdf.render.font;

import com.selrofen.pdf.render.GlyphRunCache;
import com.selrofen.pdf.render.PdfDocument;
import com.selrofen.pdf.render.PdfResource;
import com.selrofen.pdf.render.state.GraphicsState;
import com.selrofen.pdf.render.util.CMapRegistry;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfStream;

import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Each instance wraps one font resource object of a PdfDocument. Failures inside the constructor
 * are logged, not thrown, so a built instance may be only partly initialized.
 */
public class PdfFont extends PdfResource {
    /**
     * Style values are used as bits: computeWeight tests style & STYLE_BOLD, and STYLE_BOLD_ITALIC
     * (3) has that bit set as well.
     */
    private static final int STYLE_NORMAL = 0;
    private static final int STYLE_BOLD = 1;
    private static final int STYLE_ITALIC = 2;
    private static final int STYLE_BOLD_ITALIC = 3;
    /**
     * These are weight codes returned by computeWeight, next to the plain literals 1, 2 and the
     * default 3 used there.
     */
    private static final int WEIGHT_SEMIBOLD = 4;
    private static final int WEIGHT_BOLD = 5;
    private static final int WEIGHT_BLACK = 6;
    private static final int WEIGHT_EXTRA_BOLD = 7;
    /**
     * Bit masks tested against the descriptor Flags value. FLAG_BOLD_ITALIC_MASK is
     * FLAG_FORCE_BOLD plus FLAG_ITALIC (262144 + 64), so computeWeight's first test needs both
     * bits.
     */
    private static final int FLAG_FIXED_PITCH = 1;
    private static final int FLAG_SERIF = 2;
    private static final int FLAG_SYMBOLIC = 4;
    private static final int FLAG_SCRIPT = 8;
    private static final int FLAG_NONSYMBOLIC = 32;
    private static final int FLAG_ITALIC = 64;
    private static final int FLAG_ALL_CAP = 65536;
    private static final int FLAG_SMALL_CAP = 131072;
    private static final int FLAG_FORCE_BOLD = 262144;
    private static final int FLAG_BOLD_ITALIC_MASK = 262208;
    private static final int FONT_FLAG_ONE = 1;
    private static final int FONT_FLAG_TWO = 2;
    private static final String TRUE_TYPE = "TrueType";
    private static final String MM_TYPE1 = "MMType1";
    private static final String CHAR_PROCS = "CharProcs";
    private static final String TYPE0 = "Type0";
    private static final String TYPE1 = "Type1";
    private static final String TYPE2 = "Type2";
    private static final String TYPE3 = "Type3";
    private static final String ZAPF_DINGBATS = "ZapfDingbats";
    private static final String TIMES_ROMAN = "TimesRoman";
    private static final String COURIER = "Courier";
    private static final String HELVETICA = "Helvetica";
    private static final String SYMBOL = "Symbol";
    private static final String MONOTYPE_SORTS = "MonotypeSorts";
    private static int nameIndexA;
    private static int nameIndexB;
    /**
     * Maps a BaseFont name to a family key; the constructor replaces baseFontKey with the mapped
     * value, and names not listed keep their own text as key.
     */
    private static Dictionary ALIAS_MAP;
    /**
     * Maps exact BaseFont names to font program file names opened through FontLoader. Lookups are
     * exact string matches, so any name not listed yields null and loadStandardFontFile then
     * reports false.
     */
    private static Dictionary FILE_NAME_MAP;
    /**
     * Loaded from NIMBUS_MONO_FILE on first need and then reused by every instance; if loading
     * returns null, the next instance that needs it tries again.
     */
    private static FontProgram nimbusMonoFont;
    /**
     * Three values passed, together with a StemV and weight, to createInstance when a synthesized
     * instance of nimbusMonoFont is built.
     */
    private static short[] MONO_METRICS;
    private static short monoFontMetric;
    private static final String NIMBUS_MONO_NAME = "NimbusMonL";
    public static final String NIMBUS_MONO_FILE = "n021003l.pfb";
    /**
     * Same lazy, shared loading as nimbusMonoFont, but from NIMBUS_SANS_FILE, paired with
     * SANS_METRICS.
     */
    private static FontProgram nimbusSansFont;
    private static short[] SANS_METRICS;
    private static short sansFontMetric;
    private static final String NIMBUS_SANS_NAME = "NimbusSanL";
    public static final String NIMBUS_SANS_FILE = "n019003l.pfb";
    /**
     * Shared programs built with their own fixed encodings the first time a font with the matching
     * key needs them.
     */
    private static FontProgram symbolFont;
    private static FontProgram dingbatsFont;
    private static FontProgram sharedFont;
    /**
     * Only Type3 fonts fill this: the content stream bytes of each CharProc, keyed by the value
     * Encoding.glyphNameToCode gives for the glyph name.
     */
    private CMapRegistry glyphCache;
    private Encoding encoding;
    private double fontSize;
    private boolean sizeSet;
    private double[] dashArray;
    private boolean loaded;
    private double italicAngleDefault;
    private double italicAngle;
    private int writingMode;
    private boolean substituted;
    private String sourceName;
    private int defaultWidth;
    private String subtype;
    /**
     * Glyph widths keyed by the Unicode character the encoding gives for a code, not by the raw
     * code. The map object may be shared with other instances through metricsCache.
     */
    private CMapRegistry widths;
    /**
     * Lazily filled cache from CID code to width, so getCidWidth parses the W arrays only once per
     * code.
     */
    private CMapRegistry cidWidths;
    /**
     * Reverse map from a Unicode value assigned by a Differences array to the code it was assigned
     * to; loadWidths uses it to keep the right width when two codes give the same character.
     */
    private CMapRegistry differenceCodes;
    /**
     * FirstChar and LastChar bound which Widths entries are read; the constructor defaults them to
     * 0 and 1023.
     */
    private int firstChar;
    private int lastChar;
    private FontLoader fontLoader;
    private Encoding baseEncoding;
    /**
     * baseFontKey is BaseFont after ALIAS_MAP, used for family decisions; baseFontName keeps the
     * full decoded name for file lookups, weight guessing and the cache key.
     */
    private String baseFontKey;
    private String baseFontName;
    private PdfObject subtypeObject;
    private GlyphRunCache glyphRunCache;
    private String styleSuffix;
    private boolean synthesizedInstance;
    private double ascentScale;
    private double descentScale;
    private int fontFlags;
    private int avgWidth;
    private int missingWidth;
    private boolean builtinMetrics;
    private boolean cachedMetrics;
    private AffineTransform fontMatrix;
    private boolean fontFileEmbedded;
    /**
     * Per-descendant data from DescendantFonts, indexed by position and allocated lazily at the
     * number of descendants, so a slot for a descendant without the key stays 0 or null.
     */
    private short[] cidDefaultWidths;
    private PdfArray[] cidDW2Arrays;
    private PdfArray[] cidWArrays;
    private PdfArray[] cidVerticalArrays;
    private PdfDictionary charProcs;
    private Rectangle2D.Double fontBBox;
    private FontProgram fontFile;
    /**
     * These descriptive names feed toString. normalizeNames cleans baseFontFinal and fontFileName
     * once the constructor is done.
     */
    private String baseFontFinal;
    private String subtypeFinal;
    private String encodingName;
    private String fontFileName;
    private String fontKindName;
    /**
     * For CID fonts with a stream CIDToGIDMap: one char per CID, holding its 16-bit glyph id.
     */
    private StringBuffer cidToGidMap;
    /**
     * Width maps keyed by baseFontName + styleSuffix + encoding name, shared by all instances so
     * that fonts with the same key reuse one map.
     */
    private static Hashtable metricsCache;
    /**
     * Output buffer of findRangeValue; three slots, matching the most values (3) it is asked to
     * read.
     */
    private int[] scratchMetrics;
    /**
     * Outputs of the last CID metrics lookup. copyVerticalMetrics reads them, so it gives
     * meaningful values only after getCidWidthFor or lookupCidMetrics has run.
     */
    private int widthResult;
    private int yMetric;
    private int vxMetric;
    private int vyMetric;
    
    static {
        PdfFont.nameIndexA = 0;
        PdfFont.nameIndexB = 0;
        // Aliases reduce style variants and common equivalents to one family key; the style is
        // kept separately in styleSuffix and computeWeight.
        PdfFont.ALIAS_MAP = new Hashtable(32);
        PdfFont.ALIAS_MAP.put("Symbol", "Symbol");
        PdfFont.ALIAS_MAP.put("ZapfDingbats", "ZapfDingbats");
        PdfFont.ALIAS_MAP.put("Arial", "Helvetica");
        PdfFont.ALIAS_MAP.put("Arial,Bold", "Helvetica");
        PdfFont.ALIAS_MAP.put("Arial,BoldItalic", "Helvetica");
        PdfFont.ALIAS_MAP.put("Arial,Italic", "Helvetica");
        PdfFont.ALIAS_MAP.put("CourierNew", "Courier");
        PdfFont.ALIAS_MAP.put("CourierNew,Bold", "Courier");
        PdfFont.ALIAS_MAP.put("CourierNew,BoldItalic", "Courier");
        PdfFont.ALIAS_MAP.put("CourierNew,Italic", "Courier");
        PdfFont.ALIAS_MAP.put("TimesNewRoman", "TimesRoman");
        PdfFont.ALIAS_MAP.put("TimesNewRoman,Bold", "TimesRoman");
        PdfFont.ALIAS_MAP.put("TimesNewRoman,BoldItalic", "TimesRoman");
        PdfFont.ALIAS_MAP.put("TimesNewRoman,Italic", "TimesRoman");
        PdfFont.ALIAS_MAP.put("Helvetica-Bold", "Helvetica");
        PdfFont.ALIAS_MAP.put("Helvetica-BoldItalic", "Helvetica");
        PdfFont.ALIAS_MAP.put("Helvetica-BoldOblique", "Helvetica");
        PdfFont.ALIAS_MAP.put("Helvetica-Italic", "Helvetica");
        PdfFont.ALIAS_MAP.put("Helvetica-Oblique", "Helvetica");
        PdfFont.ALIAS_MAP.put("Courier-Bold", "Courier");
        PdfFont.ALIAS_MAP.put("Courier-BoldItalic", "Courier");
        PdfFont.ALIAS_MAP.put("Courier-BoldOblique", "Courier");
        PdfFont.ALIAS_MAP.put("Courier-Italic", "Courier");
        PdfFont.ALIAS_MAP.put("Courier-Oblique", "Courier");
        PdfFont.ALIAS_MAP.put("Times-Roman", "TimesRoman");
        PdfFont.ALIAS_MAP.put("Times", "TimesRoman");
        PdfFont.ALIAS_MAP.put("Times-Bold", "TimesRoman");
        PdfFont.ALIAS_MAP.put("Times-BoldItalic", "TimesRoman");
        PdfFont.ALIAS_MAP.put("Times-BoldOblique", "TimesRoman");
        PdfFont.ALIAS_MAP.put("Times-Italic", "TimesRoman");
        PdfFont.ALIAS_MAP.put("Times-Oblique", "TimesRoman");
        (PdfFont.FILE_NAME_MAP = new Hashtable(35)).put("Symbol", "s050000l.pfb");
        // Italic and oblique variants of one family map to the same file, as do a family's
        // aliases, so several names share one program file.
        PdfFont.FILE_NAME_MAP.put("ZapfDingbats", "d050000l.pfb");
        PdfFont.FILE_NAME_MAP.put("Arial", "n019003l.pfb");
        PdfFont.FILE_NAME_MAP.put("Arial,Bold", "n019004l.pfb");
        PdfFont.FILE_NAME_MAP.put("Arial,BoldItalic", "n019024l.pfb");
        PdfFont.FILE_NAME_MAP.put("Arial,Italic", "n019023l.pfb");
        PdfFont.FILE_NAME_MAP.put("Helvetica", "n019003l.pfb");
        PdfFont.FILE_NAME_MAP.put("Helvetica-Bold", "n019004l.pfb");
        PdfFont.FILE_NAME_MAP.put("Helvetica-BoldItalic", "n019024l.pfb");
        PdfFont.FILE_NAME_MAP.put("Helvetica-BoldOblique", "n019024l.pfb");
        PdfFont.FILE_NAME_MAP.put("Helvetica-Italic", "n019023l.pfb");
        PdfFont.FILE_NAME_MAP.put("Helvetica-Oblique", "n019023l.pfb");
        PdfFont.FILE_NAME_MAP.put("TimesNewRoman", "n021003l.pfb");
        PdfFont.FILE_NAME_MAP.put("TimesNewRoman,Bold", "n021004l.pfb");
        PdfFont.FILE_NAME_MAP.put("TimesNewRoman,BoldItalic", "n021024l.pfb");
        PdfFont.FILE_NAME_MAP.put("TimesNewRoman,Italic", "n021023l.pfb");
        PdfFont.FILE_NAME_MAP.put("Times-Roman", "n021003l.pfb");
        PdfFont.FILE_NAME_MAP.put("Times", "n021003l.pfb");
        PdfFont.FILE_NAME_MAP.put("Times-Bold", "n021004l.pfb");
        PdfFont.FILE_NAME_MAP.put("Times-BoldItalic", "n021024l.pfb");
        PdfFont.FILE_NAME_MAP.put("Times-BoldOblique", "n021024l.pfb");
        PdfFont.FILE_NAME_MAP.put("Times-Italic", "n021023l.pfb");
        PdfFont.FILE_NAME_MAP.put("Times-Oblique", "n021023l.pfb");
        PdfFont.FILE_NAME_MAP.put("Courier", "n022003l.pfb");
        PdfFont.FILE_NAME_MAP.put("CourierNew", "n022003l.pfb");
        PdfFont.FILE_NAME_MAP.put("Courier-Bold", "n022004l.pfb");
        PdfFont.FILE_NAME_MAP.put("CourierNew Bold", "n022004l.pfb");
        PdfFont.FILE_NAME_MAP.put("Courier-Oblique", "n022023l.pfb");
        PdfFont.FILE_NAME_MAP.put("CourierNew Oblique", "n022023l.pfb");
        PdfFont.FILE_NAME_MAP.put("Courier-BoldOblique", "n022024l.pfb");
        PdfFont.FILE_NAME_MAP.put("CourierNew BoldOblique", "n022024l.pfb");
        PdfFont.FILE_NAME_MAP.put("Courier-BoldItalic", "n022024l.pfb");
        PdfFont.FILE_NAME_MAP.put("CourierNew,BoldItalic", "n022024l.pfb");
        PdfFont.FILE_NAME_MAP.put("Courier-Italic", "n022023l.pfb");
        PdfFont.FILE_NAME_MAP.put("CourierNew,Italic", "n022023l.pfb");
        // These triples are passed to createInstance and are not interpreted anywhere in this
        // class.
        PdfFont.MONO_METRICS = new short[] { 40, 151, 260 };
        PdfFont.SANS_METRICS = new short[] { 22, 141, 246 };
        PdfFont.symbolFont = null;
        PdfFont.dingbatsFont = null;
        PdfFont.sharedFont = null;
        PdfFont.metricsCache = new Hashtable(15);
    }
    
    /**
     * The order of steps matters: encoding comes before widths because widths are keyed by the
     * encoding's Unicode, and the font matrix is read before the italic shear is applied to it.
     */
    public PdfFont(final PdfObject pdfObjectValue, final PdfDocument document) {
        super(pdfObjectValue, document);
        this.fontLoader = null;
        this.glyphRunCache = null;
        try {
            // Must run first: it creates the default font matrix, scratchMetrics and fontLoader,
            // which later steps use.
            this.initDefaults();
            PdfDictionary descriptor = null;
            boolean scaleToXHeight = false;
            int xHeight = 0;
            // The resource object must be a PdfDictionary; any other type fails this cast, and the
            // catch at the end logs it.
            PdfDictionary fontDictionary = (PdfDictionary)this.getPdfObjectValue();
            if (fontDictionary.contains(PdfName.BASEFONT)) {
                this.baseFontName = PdfName.decodeName(fontDictionary.get(PdfName.BASEFONT).toString());
                this.baseFontKey = this.baseFontName;
            }
            if (fontDictionary.contains(PdfName.SUBTYPE)) {
                // Type0 fonts are flagged substituted; getCidWidth passes this flag to the base
                // font parser when it maps codes.
                this.subtype = PdfName.decodeName(fontDictionary.get(PdfName.SUBTYPE).toString());
                this.setSubstituted(this.subtype.equals("Type0"));
            }
            this.firstChar = 0;
            if (fontDictionary.contains(PdfName.FIRSTCHAR)) {
                // With neither entry present, loadWidths reads up to 1024 entries, for codes 0
                // through 1023.
                this.firstChar = Integer.parseInt(fontDictionary.get(PdfName.FIRSTCHAR).toString());
            }
            this.lastChar = 1023;
            if (fontDictionary.contains(PdfName.LASTCHAR)) {
                this.lastChar = Integer.parseInt(fontDictionary.get(PdfName.LASTCHAR).toString());
            }
            // Without BaseFont, a Type3 font or a font with no Subtype falls back to the key
            // "Times". Any other subtype throws, which ends construction through the catch below.
            if (this.baseFontName == null) {
                if (this.subtype != null) {
                    if (!"Type3".equals(this.subtype)) {
                        throw new FontFormatException("Font Error");
                    }
                    this.baseFontKey = "Times";
                    this.baseFontName = "Times";
                }
                else {
                    this.baseFontKey = "Times";
                    this.baseFontName = "Times";
                    Logger.global.warning("Font error (BASEFONT must not be null for non Type3 Fonts).");
                }
            }
            // A font without Subtype is read as Type1.
            if (this.subtype == null) {
                this.subtype = "Type1";
            }
            // A name listed in ALIAS_MAP, such as a bold or italic variant, is reduced to its
            // family key. baseFontName still holds the full name.
            final String s = (String)PdfFont.ALIAS_MAP.get(this.baseFontKey);
            if (s != null) {
                this.baseFontKey = s;
            }
            // Starting values only; the loaders below overwrite fontFileName and fontKindName, and
            // normalizeNames trims baseFontFinal and fontFileName.
            this.baseFontFinal = this.baseFontName;
            this.fontFileName = this.baseFontKey;
            this.subtypeFinal = this.subtype;
            this.fontKindName = this.subtypeFinal;
            // Computed from the full name so the metricsCache key tells bold, italic and plain
            // variants of one family apart.
            this.styleSuffix = this.styleSuffix(this.baseFontName);
            // A Type1 dictionary without a descriptor is looked up in the built-in metrics table.
            // When it is found, applyBuiltinMetrics picks the program, encoding and widths, and
            // later steps skip the descriptor branch.
            if (this.subtype.equals("Type1") && !fontDictionary.contains(PdfName.FONTDESCRIPTOR)) {
                final FontMetricsEntry lookupBuiltinMetrics = this.lookupBuiltinMetrics(this.baseFontName);
                if (lookupBuiltinMetrics != null) {
                    this.applyBuiltinMetrics(fontDictionary, lookupBuiltinMetrics);
                }
            }
            // loadDescendantFont returns the first descendant's descriptor, so the descriptor
            // branch below reads Flags, MissingWidth and AvgWidth from it. For Type3, descriptor
            // is still null when passed, and only its own FontDescriptor entry is used below.
            if (this.subtype.equals("Type0")) {
                descriptor = this.loadDescendantFont(fontDictionary);
            }
            else if (this.subtype.equals("Type3")) {
                this.loadType3Font(fontDictionary, descriptor);
            }
            if (descriptor == null && fontDictionary.contains(PdfName.FONTDESCRIPTOR)) {
                descriptor = (PdfDictionary)PdfDocument.getPdfObject(fontDictionary.get(PdfName.FONTDESCRIPTOR));
            }
            if (descriptor != null) {
                int n = 700;
                if (descriptor.contains(PdfName.ASCENT)) {
                    n = Integer.parseInt(descriptor.get(PdfName.ASCENT).toString());
                }
                // This replaces any flags set by applyBuiltinMetrics or loadDescendantFont; a
                // missing entry means 0, which counts as proportional, non-serif and non-symbolic.
                if (descriptor.contains(PdfName.FLAGS)) {
                    this.fontFlags = Integer.parseInt(descriptor.get(PdfName.FLAGS).toString());
                }
                else {
                    this.fontFlags = 0;
                }
                if (descriptor.contains(new PdfName("XHeight"))) {
                    xHeight = Integer.parseInt(descriptor.get(new PdfName("XHeight")).toString());
                }
                if (descriptor.contains(new PdfName("MissingWidth"))) {
                    this.missingWidth = Integer.parseInt(descriptor.get(new PdfName("MissingWidth")).toString());
                }
                // These loaders set fontFile and fontFileEmbedded when the descriptor holds a
                // program stream; a TrueType descriptor without FontFile2 falls through to the
                // lookup by name below.
                if (this.subtype.equals("Type1") || this.subtype.equals("MMType1")) {
                    this.loadEmbeddedType1(descriptor);
                }
                else if (this.subtype.equals("TrueType") && descriptor.contains(PdfName.FONTFILE2)) {
                    this.loadEmbeddedTrueType(descriptor);
                }
                // Without an embedded program, the loader is asked for a file named after the full
                // BaseFont. A null stream leaves fontFile null for the small-cap and substitution
                // steps.
                if (this.fontFile == null) {
                    final InputStream a = this.fontLoader.openFont(this.baseFontName);
                    if (a != null) {
                        this.fontFile = new FontProgram(new PagedByteStream(a));
                    }
                }
                // Small-cap fonts without a font program are scaled by x-height relative to cap height
                if (this.fontFile == null && (this.fontFlags & PdfFont.FLAG_SMALL_CAP) != 0x0) {
                    // Example: CapHeight absent (700) and XHeight absent (400) give 1000 * 400 /
                    // 700 = 571 with integer division; the constructor later passes this to
                    // setFontSize.
                    int capHeight = 700;
                    if (descriptor.contains(PdfName.CAPHEIGHT)) {
                        capHeight = Integer.parseInt(descriptor.get(PdfName.CAPHEIGHT).toString());
                    }
                    if (xHeight == 0) {
                        xHeight = 400;
                    }
                    scaleToXHeight = true;
                    xHeight = 1000 * xHeight / capHeight;
                }
                if (descriptor.contains(new PdfName("AvgWidth"))) {
                    this.avgWidth = Integer.parseInt(descriptor.get(new PdfName("AvgWidth")).toString());
                }
                // The weight is computed before substitution because createInstance takes it as
                // its last argument.
                final byte computeWeight = this.computeWeight(descriptor);
                // Substitution happens only for non-Type0 fonts still lacking a program. A set
                // serif flag selects nimbusMonoFont, and anything else selects nimbusSansFont. If
                // the static program cannot be loaded, fontFile stays null but the names and
                // synthesizedInstance are still set.
                if (this.fontFile == null && !this.subtype.equals("Type0")) {
                    final double stemV = this.getStemV(descriptor);
                    if ((this.fontFlags & PdfFont.FLAG_SERIF) != 0x0) {
                        if (!this.fontFileEmbedded) {
                            if (PdfFont.nimbusMonoFont == null) {
                                PdfFont.nimbusMonoFont = this.loadFontFile("n021003l.pfb");
                            }
                            if (PdfFont.nimbusMonoFont != null) {
                                this.fontFile = PdfFont.nimbusMonoFont.createInstance((int)stemV, PdfFont.MONO_METRICS[0], PdfFont.MONO_METRICS[1], PdfFont.MONO_METRICS[2], 1.0, computeWeight);
                            }
                            this.fontFileName = "NimbusMonL";
                            this.fontKindName = "MMType1";
                            this.synthesizedInstance = true;
                        }
                    }
                    else if (!this.fontFileEmbedded) {
                        if (PdfFont.nimbusSansFont == null) {
                            PdfFont.nimbusSansFont = this.loadFontFile("n019003l.pfb");
                        }
                        if (PdfFont.nimbusSansFont != null) {
                            this.fontFile = PdfFont.nimbusSansFont.createInstance((int)stemV, PdfFont.SANS_METRICS[0], PdfFont.SANS_METRICS[1], PdfFont.SANS_METRICS[2], 1.0, computeWeight);
                        }
                        this.fontFileName = "NimbusSanL";
                        this.fontKindName = "MMType1";
                        this.synthesizedInstance = true;
                    }
                }
                // Only substituted (synthesizedInstance) fonts get an italic angle here, because only
                // they are sheared synthetically further down.
                if (this.synthesizedInstance) {
                    // ItalicAngle from the descriptor wins. Otherwise the italic flag gives -15
                    // degrees, and with neither the angle is 0, which later means no shear.
                    double italicAngle = 0.0;
                    if (descriptor.contains(PdfName.ITALICANGLE)) {
                        italicAngle = Double.parseDouble(descriptor.get(PdfName.ITALICANGLE).toString());
                    }
                    else if ((this.fontFlags & PdfFont.FLAG_ITALIC) != 0x0) {
                        italicAngle = -15.0;
                    }
                    this.setItalicAngle(italicAngle);
                }
            }
            // Resets italicAngleDefault to -1 and marks the font as loaded.
            this.markLoaded();
            if (this.fontFile != null) {
                // A program without a matrix gets the 1/1000 scale. Otherwise element 2 of
                // getMatrix, which is the x shear (m01) in AffineTransform's order {m00, m10, m01,
                // m11, m02, m12}, has its sign flipped.
                this.fontMatrix = this.fontFile.getFontMatrix();
                if (this.fontMatrix == null) {
                    this.fontMatrix = new AffineTransform(0.001, 0.0, 0.0, 0.001, 0.0, 0.0);
                }
                else {
                    final double[] array = new double[6];
                    this.fontMatrix.getMatrix(array);
                    array[2] = -array[2];
                    this.fontMatrix = new AffineTransform(array);
                }
            }
            final double italicAngle2 = this.getItalicAngle();
            // The shear is applied to the final program matrix, so it adds to any shear the
            // program already has; skewTransform shows a worked angle.
            if (this.synthesizedInstance && italicAngle2 != 0.0) {
                this.fontMatrix = this.skewTransform(this.fontMatrix, italicAngle2);
            }
            // Type3 fonts use a default width of 1 instead of the 1000 set by initDefaults.
            if (this.subtype.equals("Type3")) {
                this.setDefaultWidth(1);
            }
            if (scaleToXHeight) {
                this.setFontSize(xHeight);
            }
            // Skipped when applyBuiltinMetrics or loadType3Font already chose an encoding.
            if (this.encoding == null) {
                this.resolveEncoding(fontDictionary);
            }
            // Type0 fonts never get a name from resolveEncoding; they keep the CMap name set by
            // openFontStream, or get "Standard" here when that name was null.
            if (this.encodingName == null) {
                this.encodingName = "Standard";
            }
            // Must follow encoding resolution: loadWidths maps each code through this.encoding to
            // the Unicode key it stores.
            if (fontDictionary.contains(PdfName.WIDTHS)) {
                this.loadWidths(fontDictionary);
            }
            this.normalizeNames();
            // Done last so the program sees the final encoding, including any Differences, and can
            // call back into this font.
            if (this.fontFile != null) {
                this.fontFile.setEncoding(this.encoding);
                this.fontFile.setFont(this);
            }
        }
        catch (Exception ex) {
            // Any exception ends construction here with only a log entry; fields set before the
            // failure keep their values and the rest keep the initDefaults values.
            Logger.global.log(Level.SEVERE, "", ex);
        }
    }
    
    /**
     * Sets the values every later step assumes. The default matrix scales by 0.001, so a glyph
     * width of 500 units becomes 0.5 text-space units.
     */
    private void initDefaults() {
        this.italicAngleDefault = -1.0;
        this.italicAngle = 0.0;
        this.fontSize = 1.0;
        this.sizeSet = false;
        this.dashArray = null;
        this.substituted = false;
        this.defaultWidth = 1000;
        this.encoding = null;
        this.fontFile = null;
        this.baseFontKey = null;
        this.baseFontName = null;
        this.styleSuffix = null;
        this.synthesizedInstance = false;
        this.ascentScale = 1.0;
        this.descentScale = 1.0;
        this.missingWidth = 0;
        this.builtinMetrics = false;
        this.cachedMetrics = false;
        this.fontMatrix = new AffineTransform(0.001, 0.0, 0.0, 0.001, 0.0, 0.0);
        this.fontFileEmbedded = false;
        this.scratchMetrics = new int[3];
        this.fontLoader = FontLoader.getInstance();
        this.subtype = null;
    }
    
    /**
     * Returns the stored CharProc bytes for a Type3 code; glyphCache is only created by
     * loadType3Font, so this is meant for Type3 fonts.
     */
    public byte[] getGlyphData(final int n) {
        return (byte[])this.glyphCache.getObject(n);
    }
    
    /**
     * Reads the CID-keyed descendant fonts: collects width data from every descendant, loads the
     * embedded program and CMap from the first descendant's descriptor, and returns that
     * descriptor for the constructor's descriptor step.
     */
    private PdfDictionary loadDescendantFont(final PdfDictionary pdfDictionary) throws Exception {
        final PdfObject value = pdfDictionary.get(PdfName.DESCENDANTFONTS);
        PdfArray array2 = null;
        // DescendantFonts may be a direct array or an indirect reference to one.
        if (value.isArray()) {
            array2 = (PdfArray)value;
        }
        else {
            array2 = (PdfArray)PdfDocument.getPdfObject(value);
        }
        final ArrayList arrayList = array2.getArrayList();
        final int size = arrayList.size();
        PdfDictionary pdfDictionary2 = null;
        PdfDictionary pdfDictionary3 = null;
        for (int i = 0; i < size; ++i) {
            pdfDictionary2 = (PdfDictionary)PdfDocument.getPdfObject((PdfObject)arrayList.get(i));
            // Only the first descendant supplies the display name; later descendants only add
            // width data.
            if (i == 0 && pdfDictionary2.contains(PdfName.BASEFONT)) {
                this.baseFontFinal = PdfName.decodeName(pdfDictionary2.get(PdfName.BASEFONT).toString());
            }
            if (pdfDictionary2.contains(PdfName.DW)) {
                // Each per-descendant array is created only when some descendant has the key,
                // sized to the descendant count so index i matches descendant i.
                if (this.cidDefaultWidths == null) {
                    this.cidDefaultWidths = new short[size];
                }
                this.cidDefaultWidths[i] = Short.parseShort(pdfDictionary2.get(PdfName.DW).toString());
            }
            if (pdfDictionary2.contains(new PdfName("DW2"))) {
                if (this.cidDW2Arrays == null) {
                    this.cidDW2Arrays = new PdfArray[size];
                }
                this.cidDW2Arrays[i] = (PdfArray)pdfDictionary2.get(new PdfName("DW2"));
            }
            if (pdfDictionary2.contains(PdfName.W)) {
                if (this.cidWArrays == null) {
                    this.cidWArrays = new PdfArray[size];
                }
                this.cidWArrays[i] = (PdfArray)pdfDictionary2.get(PdfName.W);
            }
            if (pdfDictionary2.contains(PdfName.W2)) {
                if (this.cidVerticalArrays == null) {
                    this.cidVerticalArrays = new PdfArray[size];
                }
                this.cidVerticalArrays[i] = (PdfArray)pdfDictionary2.get(PdfName.W2);
            }
        }
        // The descriptor and program come from the first descendant only.
        pdfDictionary2 = (PdfDictionary)PdfDocument.getPdfObject((PdfObject)arrayList.get(0));
        if (pdfDictionary2.contains(PdfName.FONTDESCRIPTOR)) {
            pdfDictionary3 = (PdfDictionary)PdfDocument.getPdfObject(pdfDictionary2.get(PdfName.FONTDESCRIPTOR));
            double n = 125.0;
            if (pdfDictionary3.contains(PdfName.STEMV)) {
                n = Double.parseDouble(pdfDictionary3.get(PdfName.STEMV).toString());
                if (n > 1000.0 || n < 0.0) {
                    n = 125.0;
                }
            }
            if (pdfDictionary3.contains(PdfName.FLAGS)) {
                this.fontFlags = Integer.parseInt(pdfDictionary3.get(PdfName.FLAGS).toString());
            }
            else {
                this.fontFlags = 0;
            }
            // A name Encoding is treated as a CMap name that openFontStream opens through
            // fontLoader; any other value is resolved to a stream of embedded CMap bytes.
            final PdfObject pdfObject = pdfDictionary.get(PdfName.ENCODING);
            if (pdfObject.isName()) {
                final String decodeName = PdfName.decodeName(pdfObject.toString());
                // FontFile2 programs also read the CIDToGIDMap first. With neither FontFile2 nor
                // FontFile3, fontFile stays null and the constructor falls back to opening by
                // name.
                if (pdfDictionary3.contains(PdfName.FONTFILE2)) {
                    this.loadCidToGidMap(pdfDictionary3);
                    this.fontFile = this.loadFontFileStream(pdfDictionary3, decodeName, null, "FontFile2", "Length1");
                }
                else if (pdfDictionary3.contains(PdfName.FONTFILE3)) {
                    this.fontFile = this.loadFontFileStream(pdfDictionary3, decodeName, null, "FontFile3", "Length");
                }
            }
            else {
                final byte[] bytes = this.toBytes((PdfStream)PdfDocument.getPdfObject(pdfObject));
                final PagedByteStream pagedByteStream = new PagedByteStream(new ByteArrayInputStream(bytes));
                try {
                    if (pdfDictionary3.contains(PdfName.FONTFILE2)) {
                        this.loadCidToGidMap(pdfDictionary3);
                        this.fontFile = this.loadFontFileStream(pdfDictionary3, null, pagedByteStream, "FontFile2", "Length1");
                    }
                    else if (pdfDictionary3.contains(PdfName.FONTFILE3)) {
                        this.fontFile = this.loadFontFileStream(pdfDictionary3, null, pagedByteStream, "FontFile3", "Length");
                    }
                }
                finally {
                    // The CMap stream is closed whether or not building the program succeeds.
                    pagedByteStream.close();
                }
            }
            return pdfDictionary3;
        }
        // A descendant without a FontDescriptor aborts construction through the constructor's
        // catch.
        throw new Exception("Fontdescriptor not specified.");
    }
    
    /**
     * Sets up a font found in the built-in metrics table. For the three text families it finds or
     * synthesizes a program; for the symbol and dingbat keys it uses shared programs. It then
     * builds widths from the table and registers them in metricsCache.
     */
    private void applyBuiltinMetrics(final PdfDictionary pdfDictionary, final FontMetricsEntry fontMetricsEntry) throws Exception {
        this.fontKindName = "Type1";
        this.builtinMetrics = true;
        // A FirstChar in the dictionary wins over the table's value.
        if (pdfDictionary.contains(PdfName.FIRSTCHAR)) {
            this.firstChar = Integer.parseInt(pdfDictionary.get(PdfName.FIRSTCHAR).toString());
        }
        else {
            this.firstChar = fontMetricsEntry.firstChar;
        }
        // Flags, average and missing widths come from the table, since such a font has no
        // descriptor to supply them.
        this.fontFlags = fontMetricsEntry.flags;
        this.avgWidth = fontMetricsEntry.avgWidth;
        this.missingWidth = fontMetricsEntry.missingWidth;
        if (this.baseFontKey.equals("Helvetica") || this.baseFontKey.equals("Courier") || this.baseFontKey.equals("TimesRoman")) {
            FontProgram multipleMasterFont;
            short n;
            short n2;
            short n3;
            // The "TimesRoman" key pairs with nimbusMonoFont and MONO_METRICS; the other two keys
            // pair with nimbusSansFont and SANS_METRICS. A program's default weight is stored
            // once, when it is first loaded.
            if (this.baseFontKey.equals("TimesRoman")) {
                if (PdfFont.nimbusMonoFont == null) {
                    if ((PdfFont.nimbusMonoFont = this.loadFontFile("n021003l.pfb")) != null) {
                        PdfFont.monoFontMetric = (short)PdfFont.nimbusMonoFont.getDefaultWeight();
                    }
                }
                multipleMasterFont = PdfFont.nimbusMonoFont;
                n = PdfFont.MONO_METRICS[0];
                n2 = PdfFont.MONO_METRICS[1];
                n3 = PdfFont.MONO_METRICS[2];
                this.fontFileName = "NimbusMonL";
                this.fontKindName = "MMType1";
            }
            else {
                if (PdfFont.nimbusSansFont == null) {
                    if ((PdfFont.nimbusSansFont = this.loadFontFile("n019003l.pfb")) != null) {
                        PdfFont.sansFontMetric = (short)PdfFont.nimbusSansFont.getDefaultWeight();
                    }
                }
                multipleMasterFont = PdfFont.nimbusSansFont;
                n = PdfFont.SANS_METRICS[0];
                n2 = PdfFont.SANS_METRICS[1];
                n3 = PdfFont.SANS_METRICS[2];
                this.fontFileName = "NimbusSanL";
                this.fontKindName = "MMType1";
            }
            // Order of preference: a file found by the full BaseFont name, then the FILE_NAME_MAP
            // file for that name, then a synthesized instance built from the table's StemV with
            // weight 0.
            final InputStream a = this.fontLoader.openFont(this.baseFontName);
            if (a != null) {
                this.fontFile = new FontProgram(new PagedByteStream(a));
                this.fontFileName = this.fontFile.getFontName();
                this.fontKindName = "Type1-Standard";
            }
            else {
                if (!this.loadStandardFontFile((String)PdfFont.FILE_NAME_MAP.get(this.baseFontName))) {
                    if (multipleMasterFont != null) {
                        this.fontFile = multipleMasterFont.createInstance(fontMetricsEntry.stemV, n, n2, n3, 1.0, 0);
                    }
                    this.synthesizedInstance = true;
                    final double b = fontMetricsEntry.italicAngle;
                    // A synthesized instance has no real italic outlines, so the standard italic
                    // angle is applied as a shear instead, by the constructor once it has taken
                    // the font file's matrix.
                    this.setItalicAngle(b);
                }
            }
            // A name Encoding is applied first and StandardEncoding fills any gap; resolveEncoding
            // then handles dictionary encodings and Differences.
            this.applyEncodingName(pdfDictionary);
            if (this.encoding == null) {
                this.encoding = Encoding.forName("StandardEncoding");
            }
            this.resolveEncoding(pdfDictionary);
            if (!this.cachedMetrics) {
                this.registerCachedMetrics();
            }
        }
        else {
            // The symbol and dingbat programs are created once with their fixed encodings;
            // resolveEncoding then forces the matching encoding on this font.
            if (this.baseFontKey.equals("Symbol")) {
                if (PdfFont.symbolFont == null) {
                    final String s = (String)PdfFont.FILE_NAME_MAP.get("Symbol");
                    final InputStream a2 = this.fontLoader.openFont(s);
                    if (a2 != null) {
                        PdfFont.symbolFont = new FontProgram(new PagedByteStream(a2), Encoding.forName("Symbol"));
                    }
                }
                this.resolveEncoding(pdfDictionary);
                this.fontFile = PdfFont.symbolFont;
                this.fontFileName = "Symbol";
            }
            else if (this.baseFontKey.equals("ZapfDingbats") || this.baseFontKey.equals("MonotypeSorts")) {
                if (PdfFont.dingbatsFont == null) {
                    final String s2 = (String)PdfFont.FILE_NAME_MAP.get("ZapfDingbats");
                    final InputStream a3 = this.fontLoader.openFont(s2);
                    if (a3 != null) {
                        PdfFont.dingbatsFont = new FontProgram(new PagedByteStream(a3), Encoding.forName("ZapfDingbats"));
                    }
                }
                this.resolveEncoding(pdfDictionary);
                this.fontFile = PdfFont.dingbatsFont;
                this.fontFileName = "ZapfDingbats";
            }
            // The table is indexed by code, limited to 256 entries. When Differences exist, the
            // unmodified baseEncoding is used so that each table slot still pairs with its
            // original character. Example: if code 65 gives 'A', widths gets 'A' -> table[65].
            // Codes giving U+FFFD are kept only when their width is positive.
            if (!this.cachedMetrics) {
                if (this.encoding != null) {
                    final int min = Math.min(256, fontMetricsEntry.widths.length);
                    this.widths = CMapRegistry.newFloatMap(min);
                    Encoding encoding = this.encoding;
                    if (this.baseEncoding != null) {
                        encoding = this.baseEncoding;
                    }
                    int n5 = min;
                    while (n5-- > 0) {
                        final char c = encoding.getUnicode(n5);
                        if (c != '\ufffd' || fontMetricsEntry.widths[n5] > 0) {
                            this.widths.putFloat(c, fontMetricsEntry.widths[n5]);
                        }
                    }
                }
                // widths is already set here, so this stores the new map in metricsCache unless an
                // entry with the same key exists, in which case that shared map replaces it.
                this.registerCachedMetrics();
            }
        }
    }
    
    /**
     * Loads an embedded Type1 or MMType1 program. It marks the font as embedded and labels its
     * file name "Embedded".
     */
    private void loadEmbeddedType1(final PdfDictionary pdfDictionary) throws Exception {
        this.fontKindName = this.subtype;
        if (pdfDictionary.contains(PdfName.FONTFILE) || pdfDictionary.contains(PdfName.FONTFILE3)) {
            final PdfObject fontFile3 = pdfDictionary.get(PdfName.FONTFILE3);
            PdfObject value3 = null;
            // FontFile is preferred over FontFile3 when both are present.
            if (pdfDictionary.contains(PdfName.FONTFILE)) {
                value3 = pdfDictionary.get(PdfName.FONTFILE);
            }
            else {
                value3 = fontFile3;
            }
            final PdfStream pdfStream = (PdfStream)PdfDocument.getPdfObject(value3);
            this.fontFileEmbedded = true;
            int n;
            // The length is Length when present, else the sum of Length1, Length2 and Length3; for
            // example 1000 + 2000 + 500 gives 3500.
            if (pdfStream.contains(PdfName.LENGTH)) {
                n = Integer.parseInt(pdfStream.get(PdfName.LENGTH).toString());
            }
            else {
                n = 0;
                if (pdfStream.contains(PdfName.LENGTH1)) {
                    n = Integer.parseInt(pdfStream.get(PdfName.LENGTH1).toString());
                }
                if (pdfStream.contains(new PdfName("Length2"))) {
                    n += Integer.parseInt(pdfStream.get(new PdfName("Length2")).toString());
                }
                if (pdfStream.contains(new PdfName("Length3"))) {
                    n += Integer.parseInt(pdfStream.get(new PdfName("Length3")).toString());
                }
            }
            final byte[] bytes = this.toBytes(pdfStream);
            final PagedByteStream pagedByteStream = new PagedByteStream(new ByteArrayInputStream(bytes));
            try {
                // MMType1 programs are built with the family key and a true flag; others get twice
                // the computed length.
                if (this.subtype.equals("MMType1")) {
                    this.fontFile = new FontProgram(pagedByteStream, n, this.baseFontKey, true);
                }
                else {
                    this.fontFile = new FontProgram(pagedByteStream, 2 * n);
                }
                this.fontFileName = "Embedded";
            }
            finally {
                pagedByteStream.close();
            }
        }
    }
    
    /**
     * Reads a Type3 font, whose glyphs are content streams. It caches each named glyph's bytes,
     * sets the encoding and records the bounding box; the constructor ignores the second
     * argument's value, which is null when called.
     */
    private void loadType3Font(final PdfDictionary fontDictionary, final PdfDictionary pdfDictionary) throws Exception {
        // CharProcs may be a direct dictionary or an indirect reference to one.
        final PdfObject value = fontDictionary.get(new PdfName("CharProcs"));
        if (value.isDictionary()) {
            this.charProcs = (PdfDictionary)value;
        }
        else {
            this.charProcs = (PdfDictionary)PdfDocument.getPdfObject(value);
        }
        // The encoding is resolved in full first, then encodingName is forced to "custom",
        // replacing whatever name resolveEncoding set.
        this.applyEncodingName(fontDictionary);
        this.resolveEncoding(fontDictionary);
        this.fontKindName = "Type3";
        this.encodingName = "custom";
        // The four FontBBox numbers are passed directly as the rectangle's x, y, width and height.
        final ArrayList arrayList = ((PdfArray)fontDictionary.get(PdfName.FONTBBOX)).getArrayList();
        final double x = Double.parseDouble(arrayList.get(0).toString());
        final double y = Double.parseDouble(arrayList.get(1).toString());
        final double width = Double.parseDouble(arrayList.get(2).toString());
        final double height = Double.parseDouble(arrayList.get(3).toString());
        this.fontBBox = new Rectangle2D.Double(x, y, width, height);
        this.glyphCache = CMapRegistry.newObjectMap(this.charProcs.size());
        // Glyph names that Encoding does not recognize are skipped, so their procedures are never
        // cached and getGlyphData has nothing for them.
        for (final PdfName name : (Set<PdfName>)this.charProcs.getKeys()) {
            final int d = Encoding.glyphNameToCode(PdfName.decodeName(name.toString()));
            if (Encoding.isLastGlyphNameKnown()) {
                final byte[] bytes = this.toBytes((PdfStream)PdfDocument.getPdfObject(this.charProcs.get(name)));
                this.glyphCache.putObject(d, bytes);
            }
        }
    }
    
    /**
     * Loads an embedded TrueType program whose Length1 may be a direct number or an indirect
     * reference to one.
     */
    private void loadEmbeddedTrueType(final PdfDictionary pdfDictionary) throws Exception {
        final PdfStream pdfStream = (PdfStream)PdfDocument.getPdfObject(pdfDictionary.get(PdfName.FONTFILE2));
        final PdfObject value = pdfStream.get(new PdfName("Length1"));
        int intValue = 0;
        if (value.isNumber()) {
            intValue = ((PdfNumber)value).intValue();
        }
        else {
            intValue = ((PdfNumber)PdfDocument.getPdfObject(value)).intValue();
        }
        this.fontFileEmbedded = true;
        final byte[] bytes = this.toBytes(pdfStream);
        final PagedByteStream pagedByteStream = new PagedByteStream(new ByteArrayInputStream(bytes));
        try {
            this.fontFile = new FontProgram(pagedByteStream, intValue);
            this.fontKindName = "TrueType";
            this.fontFileName = "Embedded";
        }
        finally {
            pagedByteStream.close();
        }
    }
    
    /**
     * Returns ",BoldItalic", ",Italic", ",Bold" or "". Combined forms are tested first because
     * "-BoldItalic" also contains "-Bold"; for example, a name ending in "-BoldOblique" gives
     * ",BoldItalic".
     */
    private String styleSuffix(final String s) {
        String s2 = "";
        if (s.indexOf(",BoldItalic") >= 0 || s.indexOf("-BoldItalic") >= 0 || s.indexOf("-BoldOblique") >= 0) {
            s2 = ",BoldItalic";
        }
        else if (s.indexOf(",Italic") >= 0 || s.indexOf("-Italic") >= 0 || s.indexOf("-Oblique") >= 0) {
            s2 = ",Italic";
        }
        else if (s.indexOf(",Bold") >= 0 || s.indexOf("-Bold") >= 0) {
            s2 = ",Bold";
        }
        return s2;
    }
    
    /**
     * Returns the descriptor's StemV, or 0 when it is absent or outside 0 to 1000; 0 tells
     * computeWeight to guess the weight from the name.
     */
    private double getStemV(final PdfDictionary pdfDictionary) {
        double n = 0.0;
        if (pdfDictionary.contains(PdfName.STEMV)) {
            n = Double.parseDouble(pdfDictionary.get(PdfName.STEMV).toString());
            if (n > 1000.0 || n < 0.0) {
                n = 0.0;
            }
        }
        return n;
    }
    
    /**
     * Returns the weight passed to createInstance. With a valid StemV the result is always 3, and
     * only without one is it guessed from baseFontName. Example: a name with "Light" and no StemV
     * gives 2, and a name with "Semibold" gives WEIGHT_SEMIBOLD.
     */
    private byte computeWeight(final PdfDictionary pdfDictionary) throws Exception {
        byte weight = 3;
        String s = "";
        int style;
        // style is taken from the flags or from the aliased key; the bold test further down uses
        // both style and the full name.
        if ((this.fontFlags & PdfFont.FLAG_BOLD_ITALIC_MASK) == PdfFont.FLAG_BOLD_ITALIC_MASK || this.baseFontKey.indexOf("BoldItalic") >= 0) {
            style = PdfFont.STYLE_BOLD_ITALIC;
            s = String.valueOf(s) + ",BoldItalic";
        }
        else if ((this.fontFlags & PdfFont.FLAG_ITALIC) == PdfFont.FLAG_ITALIC || this.baseFontKey.indexOf("Italic") >= 0) {
            style = PdfFont.STYLE_ITALIC;
            s = String.valueOf(s) + ",Italic";
        }
        else {
            style = PdfFont.STYLE_NORMAL;
            if (this.baseFontKey.indexOf("Bold") >= 0) {
                style = PdfFont.STYLE_BOLD;
                s = String.valueOf(s) + ",Bold";
            }
        }
        final double stemV = this.getStemV(pdfDictionary);
        // Without a StemV entry the weight is guessed from the font name
        if (stemV == 0.0) {
            // The test order matters. "ExtraBold" must be checked before "Black" and "Bold", and
            // "ExtraLight" before "Light".
            if (this.baseFontName.indexOf("ExtraBold") >= 0 || this.baseFontName.indexOf("ExtraBlack") >= 0) {
                weight = PdfFont.WEIGHT_EXTRA_BOLD;
            }
            else if (this.baseFontName.indexOf("Black") >= 0) {
                weight = PdfFont.WEIGHT_BLACK;
            }
            else if (this.baseFontName.indexOf("Semibold") >= 0) {
                weight = PdfFont.WEIGHT_SEMIBOLD;
            }
            else if (this.baseFontName.indexOf("ExtraLight") >= 0) {
                weight = 1;
            }
            else if (this.baseFontName.indexOf("Light") >= 0) {
                weight = 2;
            }
            else if ((style & PdfFont.STYLE_BOLD) != 0x0 || this.baseFontName.indexOf("Bold") >= 0) {
                weight = PdfFont.WEIGHT_BOLD;
            }
        }
        return weight;
    }
    
    /**
     * Removes a subset prefix ending in '+' (character 43) and trailing underscores. For example,
     * "ABCDEF+Foo_" becomes "Foo", and removing a prefix from baseFontFinal also labels
     * fontFileName "EmbeddedSubset".
     */
    private void normalizeNames() {
        final int index = this.baseFontFinal.indexOf(43);
        // The '+' must be neither first nor last, so a name like "+Foo" or "Foo+" is left
        // unchanged.
        if (index > 0 && index < this.baseFontFinal.length() - 1) {
            this.baseFontFinal = this.baseFontFinal.substring(index + 1);
            this.fontFileName = "EmbeddedSubset";
        }
        while (this.baseFontFinal.charAt(this.baseFontFinal.length() - 1) == '_') {
            this.baseFontFinal = this.baseFontFinal.substring(0, this.baseFontFinal.length() - 1);
        }
        final int index2 = this.fontFileName.indexOf(43);
        if (index2 > 0 && index2 < this.fontFileName.length() - 1) {
            this.fontFileName = this.fontFileName.substring(index2 + 1);
        }
        while (this.fontFileName.charAt(this.fontFileName.length() - 1) == '_') {
            this.fontFileName = this.fontFileName.substring(0, this.fontFileName.length() - 1);
        }
    }
    
    /**
     * Returns true only when the file exists and a program was built from it; a null name or any
     * failure gives false, with failures also logged.
     */
    private boolean loadStandardFontFile(final String s) {
        boolean b = false;
        try {
            if (s != null) {
                final InputStream a = this.fontLoader.openFont(s);
                if (a != null) {
                    this.fontFile = new FontProgram(new PagedByteStream(a));
                    this.fontFileName = this.fontFile.getFontName();
                    this.fontKindName = "Type1 Standard";
                    b = true;
                }
            }
        }
        catch (Exception ex) {
            Logger.global.warning("Fontfile not found: " + ex.toString());
        }
        return b;
    }
    
    /**
     * Type3 runs share one GlyphRunCache per font, created on first use; all other fonts draw
     * outlines through OutlineGlyphRun.
     */
    public GlyphRun createGlyphRun(final GraphicsState state, final String s) {
        if (this.isType3()) {
            if (this.glyphRunCache == null) {
                this.glyphRunCache = new GlyphRunCache();
            }
            return new Type3GlyphRun(this, state, s, this.glyphRunCache);
        }
        return new OutlineGlyphRun(this, state, s);
    }
    
    /**
     * Reads the Type entry from the dictionary on every call.
     */
    public boolean isFontDictionary() {
        return ((PdfDictionary)this.getPdfObjectValue()).get(PdfName.TYPE).equals(PdfName.FONT);
    }
    
    /**
     * Reads BaseFont from the dictionary on every call, unlike baseFontName, which the constructor
     * may have set to a default.
     */
    public String getBaseFontName() {
        return PdfName.decodeName(((PdfDictionary)this.getPdfObjectValue()).get(PdfName.BASEFONT).toString());
    }
    
    @Override
    public int getResourceType() {
        return PdfResource.FONT;
    }
    
    private FontMetricsEntry lookupBuiltinMetrics(final String s) {
        return StandardFontMetrics.lookup(s);
    }
    
    /**
     * Chooses this.encoding: a fixed encoding for the symbol and dingbat keys, else the program's
     * built-in encoding or StandardEncoding. A dictionary Encoding entry then overrides it, and
     * symbolic fonts without one get identity. Type0 fonts are left alone.
     */
    private void resolveEncoding(final PdfDictionary pdfDictionary) throws Exception {
        boolean b = false;
        if (this.subtype.equals("Type0")) {
            return;
        }
        // b records that a fixed or built-in encoding was chosen; the symbolic identity fallback
        // at the end applies only when it is false.
        if (this.baseFontKey.equals("Symbol")) {
            this.encoding = Encoding.forName("Symbol");
            this.encodingName = "Symbol";
            b = true;
        }
        else if (this.baseFontKey.equals("ZapfDingbats") || this.baseFontKey.equals("MonotypeSorts")) {
            this.encoding = Encoding.forName("ZapfDingbats");
            this.encodingName = "ZapfDingbats";
            b = true;
        }
        else if (this.encoding == null) {
            if (this.fontFile != null) {
                final Encoding a = this.fontFile.getEncoding();
                if (a != null) {
                    this.encoding = a;
                    this.encodingName = this.fontFile.getEncodingName();
                    if (this.encodingName == null) {
                        this.encodingName = "built-in";
                    }
                    b = true;
                }
            }
            // Only reached when no encoding was set yet; keys containing "Exp" abort construction
            // through the constructor's catch.
            if (this.baseFontKey.indexOf("Exp") >= 0) {
                throw new FontFormatException("No Expert-Fonts supported!");
            }
            if (this.encoding == null) {
                this.encoding = Encoding.forName("StandardEncoding");
                this.encodingName = this.encoding.getName();
            }
        }
        // A name entry replaces the encoding outright, while a dictionary entry may set a base
        // encoding and then apply Differences to it.
        if (pdfDictionary.contains(PdfName.ENCODING)) {
            boolean b2 = false;
            final PdfObject value = pdfDictionary.get(PdfName.ENCODING);
            if (value.isName()) {
                this.encodingName = PdfName.decodeName(value.toString());
                if (this.encodingName.equals("MacExpertEncoding")) {
                    b2 = true;
                }
                this.encoding = Encoding.forName(this.encodingName);
            }
            else {
                final PdfObject pdfObject = PdfDocument.getPdfObject(value);
                if (pdfObject.isDictionary()) {
                    final PdfDictionary pdfDictionary2 = (PdfDictionary)pdfObject;
                    if (pdfDictionary2.contains(PdfName.BASEENCODING)) {
                        this.encodingName = PdfName.decodeName(pdfDictionary2.get(PdfName.BASEENCODING).toString());
                        if (this.encodingName.equals("MacExpertEncoding")) {
                            b2 = true;
                        }
                        this.encoding = Encoding.forName(this.encodingName);
                    }
                    // Without BaseEncoding, Differences apply over whatever encoding was already
                    // chosen. The unmodified encoding is kept in baseEncoding, and only a clone is
                    // changed.
                    if (pdfDictionary2.contains(PdfName.DIFFERENCES)) {
                        final PdfArray differences = (PdfArray)pdfDictionary2.get(PdfName.DIFFERENCES);
                        this.baseEncoding = this.encoding;
                        this.encoding = (Encoding)this.encoding.clone();
                        this.applyDifferences(this.encoding, differences);
                        // This replaces the "-Delta" name that applyDifferences set.
                        this.encodingName = "custom";
                    }
                }
            }
            // MacExpertEncoding is refused only when a program was loaded; without one the font
            // keeps that encoding.
            if (b2 && this.fontFile != null) {
                throw new FontFormatException("No Expert-Encoding supported!");
            }
        }
        else if ((this.fontFlags & PdfFont.FLAG_SYMBOLIC) != 0x0 && !b) {
            this.encoding = Encoding.forName("identity");
            this.encodingName = "custom";
        }
    }
    
    /**
     * Applies only the name form of Encoding; dictionary forms are left to resolveEncoding.
     */
    private void applyEncodingName(final PdfDictionary pdfDictionary) throws Exception {
        if (pdfDictionary.contains(PdfName.ENCODING)) {
            final PdfObject pdfObject = PdfDocument.getPdfObject(pdfDictionary.get(PdfName.ENCODING));
            if (pdfObject.isName()) {
                this.encoding = Encoding.forName(PdfName.decodeName(pdfObject.toString()));
            }
        }
    }
    
    /**
     * A number sets the current code, and each following name is assigned to it and to the next
     * codes. Example: [24 /breve /caron 96 /grave] sets codes 24, 25 and 96. The first element
     * must be a number, or the parse throws; an empty array changes nothing.
     */
    private void applyDifferences(final Encoding encoding, final PdfArray pdfArray) throws Exception {
        if (pdfArray.size() == 0) {
            return;
        }
        final ArrayList arrayList = pdfArray.getArrayList();
        this.differenceCodes = CMapRegistry.newIntMap(255);
        int i = Integer.parseInt(((PdfObject)arrayList.get(0)).toString());
        for (int j = 1; j < arrayList.size(); ++j) {
            final PdfObject pdfObject = (PdfObject)arrayList.get(j);
            if (pdfObject.isNumber()) {
                i = ((PdfNumber)pdfObject).intValue();
            }
            else {
                final String decodeName = PdfName.decodeName(pdfObject.toString());
                // Names not in the glyph list are parsed by Encoding.parseGlyphName instead.
                int d = Encoding.glyphNameToCode(decodeName);
                if (!Encoding.isLastGlyphNameKnown()) {
                    d = Encoding.parseGlyphName(decodeName);
                }
                encoding.setUnicode(i, (char)d);
                // If one character is assigned to two codes, the later code is kept.
                this.differenceCodes.putInt(d, i);
                ++i;
            }
        }
        encoding.setName(String.valueOf(encoding.getName()) + "-Delta");
        this.encodingName = encoding.getName();
    }
    
    /**
     * Fills widths from the Widths array, keyed by the Unicode character each code gives. Zero or
     * negative widths and codes giving U+FFFD are skipped; the return value is the map size.
     */
    private int loadWidths(final PdfDictionary pdfDictionary) throws Exception {
        final ArrayList arrayList = ((PdfArray)PdfDocument.getPdfObject(pdfDictionary.get(PdfName.WIDTHS))).getArrayList();
        int size = arrayList.size();
        // At most LastChar - FirstChar + 1 entries are read; with FirstChar 32 and LastChar 126
        // that is 95, even if the array is longer.
        if (size > this.lastChar - this.firstChar + 1) {
            size = this.lastChar - this.firstChar + 1;
        }
        this.widths = CMapRegistry.newFloatMap(size);
        if (this.subtype.equals("Type3")) {
            for (int i = 0; i < size; ++i) {
                final char c = this.encoding.getUnicode(i + this.firstChar);
                if (c != '\ufffd') {
                    final float float1 = Float.parseFloat(arrayList.get(i).toString());
                    if (float1 > 0.0f) {
                        this.widths.putFloat(c, float1);
                    }
                }
            }
            // Type3 widths are in glyph space, so the FontMatrix is read here for
            // getTransformedWidth. Without one, or with one of other than six numbers, the
            // identity is used.
            if (pdfDictionary.contains(new PdfName("FontMatrix"))) {
                final PdfObject pdfObject = pdfDictionary.get(new PdfName("FontMatrix"));
                final ArrayList arrayList2 = ((PdfArray)PdfDocument.getPdfObject(pdfObject)).getArrayList();
                if (arrayList2 != null && arrayList2.size() == 6) {
                    final double double1 = Double.parseDouble(arrayList2.get(0).toString());
                    final double double2 = Double.parseDouble(arrayList2.get(1).toString());
                    final double double3 = Double.parseDouble(arrayList2.get(2).toString());
                    final double double4 = Double.parseDouble(arrayList2.get(3).toString());
                    final double double5 = Double.parseDouble(arrayList2.get(4).toString());
                    final double double6 = Double.parseDouble(arrayList2.get(5).toString());
                    this.fontMatrix = new AffineTransform(double1, double2, double3, double4, double5, double6);
                }
                else {
                    this.fontMatrix = new AffineTransform();
                }
            }
            else {
                this.fontMatrix = new AffineTransform();
            }
        }
        else {
            for (int i = 0; i < size; ++i) {
                final char c = this.encoding.getUnicode(i + this.firstChar);
                if (c != '\ufffd') {
                    final float float2 = Float.parseFloat(arrayList.get(i).toString());
                    if (float2 > 0.0f) {
                        try {
                            // A character that Differences assigned keeps only the width at the
                            // code it was assigned to, so another code in the base encoding that
                            // gives the same character cannot overwrite it.
                            if (this.differenceCodes == null || !this.differenceCodes.containsKey(c)) {
                                this.widths.putFloat(c, float2);
                            }
                            else if (this.differenceCodes.getInt(c) == i + this.firstChar) {
                                this.widths.putFloat(c, float2);
                            }
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }
        return this.widths.size();
    }
    
    /**
     * Returns null when the loader cannot find the file.
     */
    private FontProgram loadFontFile(final String name) throws Exception {
        FontProgram fontProgram = null;
        final InputStream a = this.fontLoader.openFont(name);
        if (a != null) {
            fontProgram = new FontProgram(new PagedByteStream(a));
        }
        return fontProgram;
    }
    
    /**
     * Gets widths from metricsCache, or otherwise builds them from the built-in table when none
     * are set, then stores them. The key has the form baseFontName + styleSuffix + encoding name.
     */
    protected void registerCachedMetrics() throws Exception {
        final Object value = PdfFont.metricsCache.get(String.valueOf(this.baseFontName) + this.styleSuffix + this.encoding.getName());
        if (value != null) {
            this.widths = (CMapRegistry)value;
            return;
        }
        if (this.widths == null) {
            final FontMetricsEntry lookupBuiltinMetrics = this.lookupBuiltinMetrics(this.baseFontName);
            if (lookupBuiltinMetrics != null) {
                // Proportional fonts with more than one table width are keyed by the value of each
                // standard glyph name. Fixed-pitch or single-width tables store a single width
                // under key 0, which getWidth returns for every code.
                if ((this.fontFlags & PdfFont.FLAG_FIXED_PITCH) == 0x0 && lookupBuiltinMetrics.widths.length != 1) {
                    final String[] b = StandardFontMetrics.GLYPH_NAMES;
                    final int min = Math.min(b.length, lookupBuiltinMetrics.widths.length);
                    this.widths = CMapRegistry.newFloatMap(min);
                    int n = min;
                    while (n-- > 0) {
                        final int d = Encoding.glyphNameToCode(b[n]);
                        if (d != 65533 && lookupBuiltinMetrics.widths[n] > 0) {
                            this.widths.putFloat(d, lookupBuiltinMetrics.widths[n]);
                        }
                    }
                }
                else {
                    (this.widths = CMapRegistry.newFloatMap(1)).putFloat(0, lookupBuiltinMetrics.widths[0]);
                }
            }
        }
        // The map is stored even when it came from loadWidths or applyBuiltinMetrics, so later
        // fonts with the same key reuse it unchanged.
        PdfFont.metricsCache.put(String.valueOf(this.baseFontName) + this.styleSuffix + this.encoding.getName(), this.widths);
        this.cachedMetrics = true;
    }
    
    public float getWidth(final int n) throws Exception {
        // Fixed-pitch fonts and single-entry maps use the one stored width for every code, or
        // missingWidth when there is no map. Type3 fonts pass it through the font matrix.
        if ((this.fontFlags & PdfFont.FLAG_FIXED_PITCH) != 0x0 || (this.widths != null && this.widths.size() == 1)) {
            if (this.widths == null) {
                return this.missingWidth;
            }
            if (this.subtype.equals("Type3")) {
                return this.getTransformedWidth(this.widths.keyAt(0));
            }
            return this.widths.floatAt(0);
        }
        else {
            // For built-in non-symbolic fonts, widths are filled from the cache on the first call
            // if that has not been done yet.
            if (this.builtinMetrics && (this.fontFlags & PdfFont.FLAG_SYMBOLIC) == 0x0 && !this.cachedMetrics) {
                this.registerCachedMetrics();
            }
            // missingWidth is returned for any code without a width; Type0 codes always go through
            // the CID width lookup instead.
            float n2 = this.missingWidth;
            if (this.subtype.equals("Type0")) {
                n2 = (float)this.getCidWidth(n);
            }
            else if (this.widths != null && this.widths.containsKey(n)) {
                if (this.subtype.equals("Type3")) {
                    n2 = this.getTransformedWidth(n);
                }
                else {
                    n2 = this.widths.getFloat(n);
                }
            }
            return n2;
        }
    }
    
    /**
     * Only a stream CIDToGIDMap is read. A name entry or a string leaves cidToGidMap null.
     */
    private void loadCidToGidMap(final PdfDictionary pdfDictionary) throws Exception {
        if (pdfDictionary.contains(PdfName.CIDTOGIDMAP)) {
            final PdfObject value = pdfDictionary.get(PdfName.CIDTOGIDMAP);
            if (!value.isString()) {
                final PdfObject pdfObject = PdfDocument.getPdfObject(value);
                if (pdfObject.isStream()) {
                    final byte[] bytes = this.toBytes((PdfStream)pdfObject);
                    final InputStream inputStream = new ByteArrayInputStream(bytes);
                    this.cidToGidMap = new StringBuffer();
                    int read = 0;
                    int read2 = 0;
                    // Each glyph id is stored as two big-endian bytes
                    while (read != -1 && read2 != -1) {
                        read = inputStream.read();
                        read2 = inputStream.read();
                        // A final odd byte has no partner and is dropped; for example, bytes 0x01
                        // 0x02 give the glyph id 0x0102 (258).
                        if (read2 != -1) {
                            this.cidToGidMap.append((char)(read << 8 | read2));
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Builds a CID font program from the stream under key and a CMap from inputStream, or from the
     * CMap named cMapName when inputStream is null. It throws when the descriptor has no such
     * stream.
     */
    private FontProgram loadFontFileStream(final PdfDictionary pdfDictionary, String cMapName, InputStream inputStream, final String key, final String key2) throws Exception {
        FontProgram fontProgram = null;
        if (pdfDictionary.contains(new PdfName(key))) {
            final PdfStream pdfStream = (PdfStream)PdfDocument.getPdfObject(pdfDictionary.get(new PdfName(key)));
            this.fontFileEmbedded = true;
            if (pdfStream.contains(new PdfName(key2))) {
                Integer.parseInt(pdfStream.get(PdfName.LENGTH).toString());
            }
            else {
                int n = 0;
                if (pdfStream.contains(PdfName.LENGTH1)) {
                    n = Integer.parseInt(pdfStream.get(PdfName.LENGTH1).toString());
                }
                if (pdfStream.contains(new PdfName("Length2"))) {
                    n += Integer.parseInt(pdfStream.get(new PdfName("Length2")).toString());
                }
                if (pdfStream.contains(new PdfName("Length3"))) {
                    n += Integer.parseInt(pdfStream.get(new PdfName("Length3")).toString());
                }
            }
            final byte[] bytes = this.toBytes(pdfStream);
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
            final PagedByteStream pagedByteStream = new PagedByteStream(byteArrayInputStream);
            try {
                // When no embedded CMap stream was given, the CMap is opened by name, which also
                // sets encodingName to that name.
                if (inputStream == null) {
                    inputStream = this.openFontStream(cMapName);
                }
                fontProgram = createType1Font(pagedByteStream, 0, inputStream, false);
                this.fontFileName = "Embedded";
            }
            finally {
                pagedByteStream.close();
            }
        }
        if (fontProgram == null) {
            throw new FontFormatException("No font " + cMapName);
        }
        return fontProgram;
    }
    
    /**
     * Records the name as sourceName and as encodingName, then opens it through fontLoader. A null
     * name returns null, and a missing or failing file throws FontFormatException.
     */
    private InputStream openFontStream(final String s) throws Exception {
        PagedByteStream pagedByteStream = null;
        this.setSourceName(s);
        if (s != null) {
            try {
                final InputStream a = this.fontLoader.openFont(s);
                if (a == null) {
                    throw new FontFormatException("No font" + s);
                }
                pagedByteStream = new PagedByteStream(a);
                a.close();
            }
            catch (Exception ex) {
                throw new FontFormatException("No font" + s);
            }
        }
        this.encodingName = s;
        return pagedByteStream;
    }
    
    /**
     * Builds the program, then loads its CMap from the second stream; the CMap must be loaded
     * before the program is used for CID lookups.
     */
    public static FontProgram createType1Font(final InputStream inputStream, final int n, final InputStream cMapStream, final boolean adobe) throws Exception {
        final FontProgram fontProgram = new FontProgram(inputStream, n, adobe);
        fontProgram.loadCMap(cMapStream);
        return fontProgram;
    }
    
    /**
     * Maps the code through the program's base font parser when it has one, then looks up and
     * caches the width under the original code. A font with no program fails here with an
     * exception.
     */
    public double getCidWidth(final int n) throws Exception {
        if (this.cidWidths == null) {
            this.cidWidths = CMapRegistry.newFloatMap(100);
        }
        if (!this.cidWidths.containsKey(n)) {
            final BaseFontParser b = this.fontFile.getBaseFontParser();
            int a = n;
            if (b != null) {
                a = b.filterValue(n, this.isSubstituted());
            }
            final float n2 = (float)this.getCidWidthFor((char)a);
            this.cidWidths.putFloat(n, n2);
        }
        return this.cidWidths.getFloat(n);
    }
    
    /**
     * Finds the width for a CID in the W arrays, falling back to the first descendant's DW or 880
     * when no DW was given. It also sets the vertical fields read by copyVerticalMetrics and
     * returns widthResult.
     */
    public double getCidWidthFor(final char c) throws Exception {
        int n = 880;
        double n2 = 0.0;
        if (this.cidDefaultWidths != null) {
            n = this.cidDefaultWidths[0];
        }
        boolean b = false;
        if (this.cidWArrays != null && this.cidDefaultWidths != null) {
            // First pass, only when both DW and W exist: descendants are searched from last to
            // first, and the first match returns at once.
            for (int i = this.cidDefaultWidths.length; i-- > 0; ) {
                if (this.lookupCidMetrics(c, this.cidWArrays[i], (this.cidVerticalArrays == null) ? null : this.cidVerticalArrays[i])) {
                    b = true;
                    break;
                }
            }
            if (b) {
                n2 = this.widthResult;
                return n2;
            }
        }
        // Second pass: every W array is searched with no early exit, so a match in a later
        // descendant overrides an earlier one.
        if (this.cidWArrays != null && !b) {
            for (int j = 0; j < this.cidWArrays.length; ++j) {
                if (this.findRangeValue(this.cidWArrays[j], c, 1)) {
                    b = true;
                    n = this.scratchMetrics[0];
                }
            }
        }
        // In vertical mode a DW2 entry [vy w1y] of the first descendant replaces the vertical
        // defaults below; horizontal widths do not use it.
        if (this.cidDW2Arrays != null && this.getWritingMode() != 0) {
            // Example: with DW2 [880 -1000] and a width of 1000, vx is 500, vy is -1000, y is 880,
            // and the return value is 0.
            final ArrayList arrayList = this.cidDW2Arrays[0].getArrayList();
            this.vxMetric = n / 2;
            this.vyMetric = Integer.parseInt(arrayList.get(1).toString());
            this.widthResult = 0;
            this.yMetric = Integer.parseInt(arrayList.get(0).toString());
        }
        else if (this.getWritingMode() == 0) {
            // Horizontal mode returns the found width and zeroes every vertical field.
            this.vxMetric = 0;
            this.vyMetric = 0;
            this.widthResult = n;
            this.yMetric = 0;
        }
        else {
            // Vertical mode without DW2 defaults, for example with width 1000: vx -500, vy -1000,
            // y 1000, and a return of 0.
            this.vxMetric = -n / 2;
            this.vyMetric = -1000;
            this.widthResult = 0;
            this.yMetric = n;
        }
        return this.widthResult;
    }
    
    /**
     * In horizontal mode it returns true with the W width. In vertical mode it returns true only
     * when W2 covers the CID, taking the advance from W or DW and three values from W2.
     */
    private boolean lookupCidMetrics(final int n, final PdfArray pdfArray, final PdfArray pdfArray2) throws Exception {
        if (this.getWritingMode() == 0) {
            this.vyMetric = (this.vxMetric = (this.yMetric = 0));
            if (this.findRangeValue(pdfArray, n, 1)) {
                this.widthResult = this.scratchMetrics[0];
                return true;
            }
        }
        else {
            int n2;
            if (this.findRangeValue(pdfArray, n, 1)) {
                n2 = this.scratchMetrics[0];
            }
            else {
                n2 = this.cidDefaultWidths[0];
            }
            // The three W2 values go to vyMetric, widthResult and yMetric in that order, and
            // vxMetric is half the horizontal width.
            if (pdfArray2 != null && this.findRangeValue(pdfArray2, n, 3)) {
                final int n3 = this.scratchMetrics[0];
                final int n4 = this.scratchMetrics[1];
                final int n5 = this.scratchMetrics[2];
                this.vxMetric = n2 / 2;
                this.vyMetric = n3;
                this.widthResult = n4;
                this.yMetric = n5;
                return true;
            }
        }
        return false;
    }
    
    // Searches a CID metrics array made of "c [v ...]" and "cFirst cLast v..." entries;
    // the values found are stored in scratchMetrics.
    private boolean findRangeValue(final PdfArray pdfArray, final int n, final int n2) throws Exception {
        // Example with n2 = 1 and the array [120 [400 500 600] 200 210 700]: CID 121 matches the
        // first entry at index 1, giving 500; CID 205 falls in the range 200 to 210, giving 700.
        final ArrayList arrayList = pdfArray.getArrayList();
        final int size = arrayList.size();
        int i = 0;
        while (i < size) {
            final PdfObject pdfObject = (PdfObject)arrayList.get(i);
            final PdfObject pdfObject2 = (PdfObject)arrayList.get(i + 1);
            final int int1 = Integer.parseInt(pdfObject.toString());
            if (pdfObject2.isArray()) {
                final ArrayList arrayList2 = ((PdfArray)pdfObject2).getArrayList();
                if (n >= int1 && n < int1 + arrayList2.size()) {
                    this.scratchMetrics[0] = Integer.parseInt(arrayList2.get(n - int1).toString());
                    return true;
                }
                // An array entry takes two elements when n2 is 1; a range entry takes the two
                // bounds plus n2 values.
                i += 1 + n2;
            }
            else {
                final int int2 = Integer.parseInt(pdfObject2.toString());
                if (n >= int1 && n <= int2) {
                    for (int j = 0; j < n2; ++j) {
                        this.scratchMetrics[j] = Integer.parseInt(arrayList.get(i + j + 2).toString());
                    }
                    return true;
                }
                i += 2 + n2;
            }
        }
        return false;
    }
    
    /**
     * Writes the last lookup's width, y, vx and vy into array[n] through array[n + 3]; the caller
     * must provide four free slots.
     */
    private void copyVerticalMetrics(final double[] array, final int n) {
        array[n] = this.widthResult;
        array[n + 1] = this.yMetric;
        array[n + 2] = this.vxMetric;
        array[n + 3] = this.vyMetric;
    }
    
    /**
     * Type3 widths are transformed by the font matrix and scaled by 1000, then truncated. For
     * example, width 10 with a matrix scale of 0.1 gives 1000; vertical mode takes the y component
     * instead.
     */
    private float getTransformedWidth(final int n) {
        if (this.subtype.equals("Type3")) {
            Point2D.Double double1;
            if (this.getWritingMode() == 0) {
                double1 = new Point2D.Double(this.widths.getFloat(n), 0.0);
            }
            else {
                double1 = new Point2D.Double(0.0, this.widths.getFloat(n));
            }
            this.fontMatrix.transform(double1, double1);
            if (this.getWritingMode() == 0) {
                return (int)(double1.getX() * 1000.0);
            }
            return (int)(double1.getY() * 1000.0);
        }
        else {
            return this.widths.getFloat(n);
        }
    }
    
    public boolean isType3() {
        return this.subtype.equals("Type3");
    }
    
    // Shears the matrix horizontally by the given angle in degrees.
    protected AffineTransform skewTransform(final AffineTransform affineTransform, final double n) {
        // Returns the same object when the angle is 0. Otherwise sin(angle) times scaleX is added
        // to the x shear; for example, -15 degrees with scaleX 0.001 adds about -0.000259.
        if (n == 0.0) {
            return affineTransform;
        }
        final double scaleX = affineTransform.getScaleX();
        final double shearY = affineTransform.getShearY();
        final double shearX = affineTransform.getShearX();
        final double scaleY = affineTransform.getScaleY();
        final double translateX = affineTransform.getTranslateX();
        final double translateY = affineTransform.getTranslateY();
        final double sin = Math.sin(0.017453292519943295 * n);
        return new AffineTransform(scaleX, shearY, sin * scaleX + shearX, scaleY, translateX, translateY);
    }
    
    public GeneralPath getGlyphPath(final int n) {
        GeneralPath a = null;
        try {
            final float width = this.getWidth(n);
            // The width is passed so the program can fit the outline to it; any failure is logged
            // and returns null.
            a = this.fontFile.getGlyphPath(n, width);
        }
        catch (Exception ex) {
            Logger.global.info("Problem with character width.");
        }
        return a;
    }
    
    @Override
    public String toString() {
        // Debug description built from the kind, key, file name, subtype and encoding name.
        return String.valueOf(this.fontKindName) + "--" + this.baseFontKey + " (" + this.fontFileName + "),  Subtype: " + this.subtype + "(" + this.fontKindName + ")" + "  Encoding: " + this.encodingName;
    }
    
    public boolean isSubstituted() {
        return this.substituted;
    }
    
    /**
     * True when the descriptor or table flags have the symbolic bit set.
     */
    public boolean isSymbolic() {
        boolean b = false;
        if ((this.fontFlags & PdfFont.FLAG_SYMBOLIC) == PdfFont.FLAG_SYMBOLIC) {
            b = true;
        }
        return b;
    }
    
    public void setSourceName(final String sourceName) {
        this.sourceName = sourceName;
    }
    
    public void setSubstituted(final boolean substituted) {
        this.substituted = substituted;
    }
    
    public void setItalicAngle(final double italicAngle) {
        this.italicAngle = italicAngle;
    }
    
    /**
     * Always 1.0 for this class.
     */
    public double getUnitScale() {
        return 1.0;
    }
    
    public double getItalicAngle() {
        return this.italicAngle;
    }
    
    public int getWritingMode() {
        return this.writingMode;
    }
    
    public void markLoaded() {
        this.loaded = true;
        this.italicAngleDefault = -1.0;
    }
    
    public boolean hasCustomSize() {
        return this.sizeSet;
    }
    
    /**
     * Records that a size was set and tells the program its size was adjusted; the constructor
     * uses this for small-cap fonts.
     */
    public void setFontSize(final double fontSize) {
        this.fontSize = fontSize;
        this.sizeSet = true;
        if (this.fontFile != null) {
            this.fontFile.setSizeAdjusted(true);
        }
    }
    
    public void setDefaultWidth(final int defaultWidth) {
        this.defaultWidth = defaultWidth;
    }
    
    public AffineTransform getFontMatrix() {
        return this.fontMatrix;
    }
    
    public void setFontMatrix(final AffineTransform fontMatrix) {
        this.fontMatrix = fontMatrix;
    }
    
    /**
     * Maps character codes to Unicode through the resolved encoding; without one, or when the
     * mapping throws a runtime exception, the input string is returned unchanged.
     */
    public String toUnicode(final String s) {
        String s2 = s;
        try {
            if (this.encoding != null) {
                s2 = this.encoding.toUnicode(s);
            }
        }
        catch (RuntimeException ex) {
            Logger.global.log(Level.SEVERE, "Error in native to Unicode String encoding", ex);
        }
        return s2;
    }
}
