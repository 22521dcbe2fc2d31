/*
 * Builds and caches the width tables and descriptor values of fonts from AFM resources on the
 * class path. The static block reads the Helvetica AFM once so that its glyph names, in file
 * order, give the index of every Latin width table. lookup reads a font's AFM through readAfm,
 * then derives the flags, first character, stem width, italic angle and average width from the
 * header keys and widths. Each result is shared through a cache keyed by base font name.
 */
package com.selrofen.pdf.render.font;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Metrics of the 14 standard fonts, read from the AFM files iText carries.
 */
public class StandardFontMetrics {
    private static final String AFM_FOLDER = "/com/lowagie/text/pdf/fonts/";
    /** The glyph names of the Latin standard fonts, in the order of their width tables. */
    public static final String[] GLYPH_NAMES;
    /**
     * Only found fonts are stored, so a name with no AFM is searched for again on every lookup.
     */
    private static Hashtable entries = new Hashtable(14);

    static {
        // Only the names are kept; the other tables filled here are discarded.
        final Vector names = new Vector(315);
        readAfm("Helvetica", names, new Hashtable(), new int[256], new Hashtable());
        GLYPH_NAMES = (String[])names.toArray(new String[names.size()]);
    }

    /**
     * Returns the metrics of a standard font by its base font name, or null for any other font.
     */
    public static synchronized FontMetricsEntry lookup(final String baseFont) {
        FontMetricsEntry entry = (FontMetricsEntry)entries.get(baseFont);
        if (entry != null) {
            return entry;
        }
        final Hashtable header = new Hashtable();
        final Hashtable widthsByName = new Hashtable();
        final int[] widthsByCode = new int[256];
        if (!readAfm(baseFont, new Vector(), widthsByName, widthsByCode, header)) {
            return null;
        }
        entry = new FontMetricsEntry();
        // The header must hold FirstChar, StdVW, ItalicAngle and FamilyName, or these lines throw.
        entry.firstChar = ((Integer)header.get("FirstChar")).intValue();
        entry.stemV = Integer.parseInt((String)header.get("StdVW"));
        entry.italicAngle = Double.parseDouble((String)header.get("ItalicAngle"));
        final String family = (String)header.get("FamilyName");
        // FontSpecific fonts are flagged symbolic and indexed by code; the others are flagged
        // nonsymbolic and indexed by GLYPH_NAMES position, with 0 for names this font lacks.
        if ("FontSpecific".equals(header.get("EncodingScheme"))) {
            entry.flags = 4;
            entry.widths = widthsByCode;
        }
        else {
            entry.flags = 32;
            entry.widths = new int[GLYPH_NAMES.length];
            for (int i = 0; i < GLYPH_NAMES.length; ++i) {
                final Integer width = (Integer)widthsByName.get(GLYPH_NAMES[i]);
                entry.widths[i] = (width == null) ? 0 : width.intValue();
            }
        }
        if ("true".equals(header.get("IsFixedPitch"))) {
            entry.flags |= 1;
        }
        // The serif flag is set only for the Times and Courier families.
        if (family.equals("Times") || family.equals("Courier")) {
            entry.flags |= 2;
        }
        if (entry.italicAngle != 0.0) {
            entry.flags |= 64;
        }
        // Only positive widths count, and the division truncates: widths 278, 0 and 556 give (278
        // + 556) / 2 = 417.
        int sum = 0;
        int count = 0;
        for (int i = 0; i < entry.widths.length; ++i) {
            if (entry.widths[i] > 0) {
                sum += entry.widths[i];
                ++count;
            }
        }
        entry.avgWidth = sum / count;
        entries.put(baseFont, entry);
        return entry;
    }

    /**
     * Reads the header keys, the glyph names in file order and the widths by name and by code of
     * an AFM file; false when there is no AFM for the name.
     */
    private static boolean readAfm(final String fontName, final Vector names, final Hashtable widthsByName, final int[] widthsByCode, final Hashtable header) {
        final InputStream in = StandardFontMetrics.class.getResourceAsStream(AFM_FOLDER + fontName + ".afm");
        if (in == null) {
            return false;
        }
        try {
            final BufferedReader reader = new BufferedReader(new InputStreamReader(in, "ISO-8859-1"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // "C 32 ; WX 278 ; N space ;" splits into C, 32, WX, 278, N, space.
                    final StringTokenizer tokens = new StringTokenizer(line, " ;\t");
                    if (!tokens.hasMoreTokens()) {
                        continue;
                    }
                    final String key = tokens.nextToken();
                    if (key.equals("C")) {
                        // C code ; WX width ; N name ; B ...
                        final int code = Integer.parseInt(tokens.nextToken());
                        tokens.nextToken();
                        final int width = Integer.parseInt(tokens.nextToken());
                        tokens.nextToken();
                        final String name = tokens.nextToken();
                        names.addElement(name);
                        // A repeated name keeps the later width but appears twice in names.
                        widthsByName.put(name, new Integer(width));
                        if (code >= 0 && code < 256) {
                            widthsByCode[code] = width;
                            // FirstChar is the first encoded code in file order; codes outside 0
                            // to 255, such as -1, are named but get no by-code width.
                            if (!header.containsKey("FirstChar")) {
                                header.put("FirstChar", new Integer(code));
                            }
                        }
                    }
                    else if (tokens.hasMoreTokens()) {
                        // Only the word after the key is kept, so a value with spaces is cut at
                        // its first space.
                        header.put(key, tokens.nextToken());
                    }
                }
            }
            finally {
                reader.close();
            }
        }
        catch (Exception ex) {
            // Read and parse errors reach lookup's callers as unchecked exceptions, not as null.
            throw new RuntimeException("Bad metrics of " + fontName, ex);
        }
        return true;
    }
}
