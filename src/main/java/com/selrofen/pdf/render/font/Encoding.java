package com.selrofen.pdf.render.font;

import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.GlyphList;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A font encoding: the Unicode character of each character code. Glyph names are mapped to
 * Unicode by the Adobe glyph list; undefined codes give U+FFFD.
 */
public class Encoding implements Cloneable {

	/**
	 * Named encodings are cached and shared. setUnicode on an instance from forName changes it for
	 * every later caller, so clone it first.
	 */
	private static Hashtable encodings = new Hashtable();

	/** Codes in the private use area given to glyph names the glyph list does not know. */
	private static Hashtable privateCodes = new Hashtable();

	/**
	 * Set by each glyphNameToCode call and read straight after it. It is static, so all threads
	 * share it.
	 */
	private static boolean lastGlyphNameKnown;

	private String name;

	/** Unicode by code; null for the identity encoding. */
	private char[] unicodes;

	/**
	 * Encoding from the glyph name of each code.
	 */
	public Encoding(Vector glyphNames) {
		// Code i takes the glyph name at index i; codes past the vector's size give U+FFFD in
		// getUnicode.
		unicodes = new char[glyphNames.size()];
		for (int i = 0; i < unicodes.length; i++) {
			String glyphName = (String) glyphNames.elementAt(i);
			int code = glyphNameToCode(glyphName);
			// The flag must be read before any other glyphNameToCode call changes it.
			unicodes[i] = (char) (isLastGlyphNameKnown() ? code : parseGlyphName(glyphName));
		}
	}

	private Encoding(char[] unicodes) {
		this.unicodes = unicodes;
	}

	/**
	 * The named encoding (StandardEncoding, WinAnsiEncoding, MacRomanEncoding, Symbol,
	 * ZapfDingbats, identity), shared; null for other names.
	 */
	public static synchronized Encoding forName(String name) throws IOException {
		// A null name throws NullPointerException from the Hashtable.
		Encoding encoding = (Encoding) encodings.get(name);
		if (encoding == null) {
			if (name.equals("StandardEncoding"))
				encoding = fromAfm("Helvetica.afm");
			else if (name.equals("Symbol"))
				encoding = fromAfm("Symbol.afm");
			else if (name.equals("ZapfDingbats"))
				encoding = fromAfm("ZapfDingbats.afm");
			else if (name.equals("WinAnsiEncoding"))
				encoding = fromCharset("windows-1252");
			else if (name.equals("MacRomanEncoding"))
				encoding = fromCharset("x-MacRoman");
			else if (name.equals("identity"))
				encoding = new Encoding((char[]) null);
			else
				return null;
			// Unknown names return before this point, so they are never cached.
			encoding.name = name;
			encodings.put(name, encoding);
		}
		return encoding;
	}

	/** The codes of an AFM in the iText jar ("C code ; WX width ; N name ; ..."). */
	private static Encoding fromAfm(String afm) throws IOException {
		Vector glyphNames = new Vector(256);
		// Codes the AFM does not list stay .notdef and so map to U+FFFD.
		for (int i = 0; i < 256; i++)
			glyphNames.addElement(".notdef");
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				BaseFont.getResourceStream(BaseFont.RESOURCE_PATH + afm), "ISO-8859-1"));
		for (String line; (line = reader.readLine()) != null;) {
			StringTokenizer tokens = new StringTokenizer(line, " ;");
			// For example, "C 32 ; WX 278 ; N space ; ..." gives code 32 the name "space".
			// Unencoded glyphs have code -1 and fail the range check.
			if (tokens.countTokens() >= 6 && tokens.nextToken().equals("C")) {
				int code = Integer.parseInt(tokens.nextToken());
				tokens.nextToken();
				tokens.nextToken();
				if (code >= 0 && code < 256 && tokens.nextToken().equals("N"))
					glyphNames.setElementAt(tokens.nextToken(), code);
			}
		}
		reader.close();
		return new Encoding(glyphNames);
	}

	private static Encoding fromCharset(String charset) {
		byte[] codes = new byte[256];
		for (int i = 0; i < 256; i++)
			codes[i] = (byte) i;
		// Single-byte charsets give one char per byte, so index i holds code i. Bytes the charset
		// leaves undefined decode to U+FFFD.
		return new Encoding(new String(codes, Charset.forName(charset)).toCharArray());
	}

	/**
	 * The Unicode value of a glyph name from the glyph list, or 0xFFFD;
	 * isLastGlyphNameKnown tells which.
	 */
	public static int glyphNameToCode(String glyphName) {
		int[] unicode = GlyphList.nameToUnicode(glyphName);
		lastGlyphNameKnown = unicode != null;
		return lastGlyphNameKnown ? unicode[0] : 0xfffd;
	}

	public static boolean isLastGlyphNameKnown() {
		return lastGlyphNameKnown;
	}

	/**
	 * The code of a glyph name the glyph list does not know: uniXXXX and uXXXX[XX] give their
	 * hex value, .notdef U+FFFD, any other name its own private use code.
	 */
	public static synchronized int parseGlyphName(String glyphName) {
		if (glyphName.equals(".notdef"))
			return 0xfffd;
		if (glyphName.matches("uni[0-9A-F]{4}|u[0-9A-F]{4,6}"))
			return Integer.parseInt(glyphName.substring(glyphName.startsWith("uni") ? 3 : 1), 16);
		Integer code = (Integer) privateCodes.get(glyphName);
		if (code == null) {
			// The first unknown name gets 0xE000, the next 0xE001. A name keeps its code for the
			// life of the process.
			code = new Integer(0xe000 + privateCodes.size());
			privateCodes.put(glyphName, code);
		}
		return code.intValue();
	}

	public char getUnicode(int code) {
		if (unicodes == null)
			return (char) code;
		// Codes outside the table give U+FFFD; the identity encoding returns the code itself.
		return code >= 0 && code < unicodes.length ? unicodes[code] : '\ufffd';
	}

	public void setUnicode(int code, char unicode) {
		// Throws for the identity encoding, whose table is null, and for codes past the end of the
		// table.
		unicodes[code] = unicode;
	}

	/** The text of a string of character codes. */
	public String toUnicode(String codes) {
		char[] chars = codes.toCharArray();
		for (int i = 0; i < chars.length; i++)
			chars[i] = getUnicode(chars[i]);
		return new String(chars);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		Encoding encoding = (Encoding) super.clone();
		if (unicodes != null)
			encoding.unicodes = unicodes.clone();
		return encoding;
	}
}
