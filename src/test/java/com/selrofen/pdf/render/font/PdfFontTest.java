package com.selrofen.pdf.render.font;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.Type3Font;
import com.selrofen.pdf.render.PdfDocument;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.apache.fontbox.ttf.TTFParser;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Fonts of a page written by iText, read back through PdfFont. */
class PdfFontTest {
    static final String URW_AFM = "/usr/share/fonts/type1/urw-base35/";
    static BaseFont helvetica, differences, type1, trueType, identity;
    static PdfDictionary fonts;

    @BeforeAll
    static void writePage() throws Exception {
        helvetica = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.WINANSI, BaseFont.NOT_EMBEDDED);
        differences = BaseFont.createFont(BaseFont.HELVETICA, "# simple 1 0041 00e9 0020", BaseFont.NOT_EMBEDDED);
        type1 = BaseFont.createFont("NimbusRoman-Regular.afm", BaseFont.WINANSI, BaseFont.EMBEDDED, false,
                Files.readAllBytes(Paths.get(URW_AFM + "NimbusRoman-Regular.afm")),
                Files.readAllBytes(Paths.get("/usr/share/fonts/X11/Type1/NimbusRoman-Regular.pfb")));
        trueType = BaseFont.createFont("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf", BaseFont.WINANSI, BaseFont.EMBEDDED);
        BaseFont symbol = BaseFont.createFont(BaseFont.SYMBOL, BaseFont.WINANSI, BaseFont.NOT_EMBEDDED);
        BaseFont dingbats = BaseFont.createFont(BaseFont.ZAPFDINGBATS, BaseFont.WINANSI, BaseFont.NOT_EMBEDDED);
        identity = BaseFont.createFont("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf", BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
        Document document = new Document(PageSize.A6);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PdfWriter writer = PdfWriter.getInstance(document, out);
        document.open();
        Type3Font type3 = new Type3Font(writer, new char[] {'a', 'b'}, false);
        type3.defineGlyph('a', 500, 0, 0, 400, 400).rectangle(0, 0, 400, 400);
        type3.defineGlyph('b', 700, 0, 0, 600, 300).rectangle(0, 0, 600, 300);
        PdfContentByte text = writer.getDirectContent();
        text.beginText();
        BaseFont[] shown = {helvetica, differences, type1, trueType, type3, symbol, dingbats, identity};
        String[] strings = {"Hello", "A\u00e9 ", "Ag\u00e9", "Ag\u00e9", "ab", "ab", "34", "Ag"};
        for (int i = 0; i < shown.length; i++) {
            text.setFontAndSize(shown[i], 12);
            text.showText(strings[i]);
        }
        text.endText();
        document.close();
        PdfReader reader = new PdfReader(out.toByteArray());
        PdfDictionary resources = (PdfDictionary) PdfReader.getPdfObject(reader.getPageN(1).get(PdfName.RESOURCES));
        fonts = (PdfDictionary) PdfReader.getPdfObject(resources.get(PdfName.FONT));
    }

    /** The page's font F1 ... F8, in the order shown. */
    static PdfFont font(int n) {
        return new PdfFont(fonts.get(new PdfName("F" + n)), new PdfDocument());
    }

    /** Widths as the metrics give them, and outlines with the bounds of the metrics' glyphs, by code. */
    static void assertGlyphs(PdfFont font, BaseFont metrics, String chars) throws Exception {
        for (char c : chars.toCharArray())
            assertGlyph(font, font.toUnicode(String.valueOf(c)).charAt(0), metrics, c);
    }

    /** The glyph of code u against the metrics of c. */
    static void assertGlyph(PdfFont font, int u, BaseFont metrics, char c) throws Exception {
        assertEquals(metrics.getWidth(c), font.getWidth(u), 0.5, "width of " + c);
        GeneralPath path = font.getGlyphPath(u);
        path.transform(font.getFontMatrix());
        Rectangle2D bounds = path.getBounds2D();
        int[] box = metrics.getCharBBox(c);
        assertEquals(box[0], bounds.getMinX() * 1000, 2, "left of " + c);
        assertEquals(box[1], bounds.getMinY() * 1000, 2, "bottom of " + c);
        assertEquals(box[2], bounds.getMaxX() * 1000, 2, "right of " + c);
        assertEquals(box[3], bounds.getMaxY() * 1000, 2, "top of " + c);
    }

    @Test
    void standardFontHasBuiltInWidthsAndUrwOutlines() throws Exception {
        PdfFont font = font(1);
        assertEquals("Helvetica", font.getBaseFontName());
        assertEquals(helvetica.getWidth("Hello"), font.getWidth('H') + font.getWidth('e') + 2 * font.getWidth('l') + font.getWidth('o'));
        assertGlyphs(font, BaseFont.createFont(URW_AFM + "NimbusSans-Regular.afm", BaseFont.WINANSI, false), "Helo");
        assertEquals("Hello", font.toUnicode("Hello"));
        assertTrue(font.createGlyphRun(null, "Hello") instanceof OutlineGlyphRun);
    }

    @Test
    void differencesMapCodesAndWidthsStartAtFirstChar() throws Exception {
        PdfFont font = font(2);
        assertEquals("A\u00e9 ", font.toUnicode("\u0001\u0002\u0003"));
        assertEquals(667, font.getWidth('A'));
        assertEquals(556, font.getWidth('\u00e9'));
        assertEquals(278, font.getWidth(' '));
        assertNotNull(font.getGlyphPath('\u00e9'));
    }

    @Test
    void embeddedType1() throws Exception {
        PdfFont font = font(3);
        assertEquals("NimbusRoman-Regular", font.getBaseFontName());
        assertGlyphs(font, type1, "Ag\u00e9");
        assertEquals("Ag\u00e9", font.toUnicode("Ag\u00e9"));
    }

    @Test
    void embeddedTrueTypeSubset() throws Exception {
        PdfFont font = font(4);
        assertTrue(font.getBaseFontName().endsWith("+DejaVuSans"));
        assertGlyphs(font, trueType, "Ag\u00e9");
        assertEquals("Ag\u00e9", font.toUnicode("Ag\u00e9"));
    }

    @Test
    void type3() throws Exception {
        PdfFont font = font(5);
        assertTrue(font.isType3());
        assertEquals(500, font.getWidth('a'));
        assertEquals(700, font.getWidth('b'));
        assertTrue(new String(font.getGlyphData('b')).contains("600 300 re"));
        assertEquals("ab", font.toUnicode("ab"));
        assertTrue(font.createGlyphRun(null, "ab") instanceof Type3GlyphRun);
    }

    @Test
    void symbolicStandardFontsDrawByTheirBuiltInEncodings() throws Exception {
        PdfFont font = font(6);
        assertEquals("\u03b1\u03b2", font.toUnicode("ab"));
        assertGlyphs(font, BaseFont.createFont(URW_AFM + "StandardSymbolsPS.afm", BaseFont.WINANSI, false), "ab");
        assertGlyphs(font(7), BaseFont.createFont(URW_AFM + "D050000L.afm", BaseFont.WINANSI, false), "34");
    }

    /** Identity-H: codes are glyph ids; the CMap comes from the font folder (README, PDF fonts). */
    @Test
    void type0IdentityHTrueType() throws Exception {
        PdfFont font = font(8);
        assertTrue(font.getBaseFontName().endsWith("+DejaVuSans"));
        TrueTypeFont ttf = new TTFParser().parse(new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf"));
        for (char c : "Ag".toCharArray())
            assertGlyph(font, ttf.getUnicodeCmapLookup().getGlyphId(c), identity, c);
    }

    /** A DW2 entry (vertical metrics) leaves the horizontal widths alone: codes outside W get DW. */
    @Test
    void type0WithDw2() throws Exception {
        PdfDictionary type0 = new PdfDictionary(), cid = new PdfDictionary();
        type0.merge((PdfDictionary) PdfReader.getPdfObject(fonts.get(new PdfName("F8"))));
        PdfArray descendants = (PdfArray) PdfReader.getPdfObject(type0.get(PdfName.DESCENDANTFONTS));
        cid.merge((PdfDictionary) PdfReader.getPdfObject((PdfObject) descendants.getArrayList().get(0)));
        cid.put(new PdfName("DW2"), new PdfArray(new int[] {880, -1000}));
        type0.put(PdfName.DESCENDANTFONTS, new PdfArray(cid));
        TrueTypeFont ttf = new TTFParser().parse(new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf"));
        assertEquals(1000, new PdfFont(type0, new PdfDocument()).getWidth(ttf.getUnicodeCmapLookup().getGlyphId('B')));
    }

    /** The charstring stack gives a pushed float back whole and drops it. */
    @Test
    void charStringStackPopsFloat() throws Exception {
        try (FileInputStream in = new FileInputStream("/usr/share/fonts/X11/Type1/NimbusRoman-Regular.pfb")) {
            Type1FontParser font = new Type1FontParser(new BufferedInputStream(in), true);
            font.pushInt(7);
            font.pushFloat(2.5f);
            assertEquals(2.5f, font.popFloat());
            assertEquals(7, font.popInt());
        }
    }
}
