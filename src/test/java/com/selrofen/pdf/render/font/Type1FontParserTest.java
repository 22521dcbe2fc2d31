/*
 * Tests a Type 1 font parser and its helper streams. On-disk URW fonts in .pfb and .t1 form are
 * parsed, and the advance width and outline bounds of chosen glyphs are compared with the font's
 * AFM file. A tiny font is built in memory and encrypted with the same cipher the parser undoes,
 * to trace a subroutine call. Separate tests cover the lexer's string literals, termination on
 * truncated input, eexec decryption in binary and hex, and paged element storage.
 */
package com.selrofen.pdf.render.font;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.awt.geom.Rectangle2D;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import org.junit.jupiter.api.Test;

/** Type 1 fonts from Debian's fonts-urw-base35, checked against their AFMs. */
class Type1FontParserTest {

	/**
	 * Directory of the .pfb files; the AFM files are always read from T1, even for a font loaded
	 * from here.
	 */
	static final String PFB = "/usr/share/fonts/X11/Type1/";

	static final String T1 = "/usr/share/fonts/type1/urw-base35/";

	@Test
	void pfbFont() throws Exception {
		assertFont(new Type1FontParser(new BufferedInputStream(new FileInputStream(PFB
				+ "NimbusSans-Regular.pfb")), true), "NimbusSans-Regular", "StandardEncoding");
	}

	@Test
	void t1FontWithHexEexec() throws Exception {
		assertFont(new Type1FontParser(new BufferedInputStream(new FileInputStream(T1
				+ "NimbusSans-Regular.t1")), false), "NimbusSans-Regular", "StandardEncoding");
	}

	@Test
	void encodingArrayOfTheFont() throws Exception {
		Type1FontParser font = new Type1FontParser(new BufferedInputStream(new FileInputStream(T1
				+ "StandardSymbolsPS.t1")), false);
		// The symbol font's own encoding maps the code of 'a' to alpha, so the encoding is not the
		// standard one.
		assertEquals('\u03b1', font.readEncoding().getUnicode('a'));
		assertGlyph(font, "StandardSymbolsPS", '\u03b1', "alpha");
	}

	static void assertFont(Type1FontParser font, String name, String encoding) throws Exception {
		assertEquals(name, font.getName());
		assertEquals(encoding, font.readEncoding().getName());
		assertGlyph(font, name, 'A', "A");
		assertGlyph(font, name, 'g', "g");
		// Aacute has no code in StandardEncoding, so this checks that a glyph is found by its
		// character even when the font's encoding does not list it.
		assertGlyph(font, name, '\u00c1', "Aacute");
	}

	/** Advance width and outline bounds as the AFM gives them. */
	static void assertGlyph(Type1FontParser font, String fontName, char c, String glyphName)
			throws Exception {
		// The trailing " ;" keeps "N A" from also matching the line of "N Aacute".
		int[] metrics = afm(fontName, "N " + glyphName + " ;");
		GlyphShape glyph = font.getGlyph(c);
		assertEquals(metrics[0], glyph.getWidth(), glyphName);
		Rectangle2D bounds = glyph.getPath().getBounds2D();
		// AFM bounds are whole numbers while curve extents are not, so each edge may differ by up
		// to one unit.
		assertArrayEquals(new double[] { metrics[1], metrics[2], metrics[3], metrics[4] },
				new double[] { bounds.getMinX(), bounds.getMinY(), bounds.getMaxX(),
						bounds.getMaxY() }, 1, glyphName);
	}

	/** The numbers of the AFM line holding key: WX and B of a glyph. */
	static int[] afm(String fontName, String key) throws Exception {
		for (String line : Files.readAllLines(Paths.get(T1 + fontName + ".afm"),
				StandardCharsets.ISO_8859_1)) {
			if (line.contains(key)) {
				// A line "C 65 ; WX 667 ; N A ; B 14 0 654 718 ;" splits into C, 65, WX, 667, N,
				// A, B, 14, 0, 654, 718, so index 3 is the width and indices 7 to 10 are the box.
				String[] t = line.trim().split("[ ;]+");
				return new int[] { i(t[3]), i(t[7]), i(t[8]), i(t[9]), i(t[10]) };
			}
		}
		// A missing glyph line fails the test rather than returning an empty result.
		throw new AssertionError(key + " not in " + fontName + ".afm");
	}

	static int i(String s) {
		return Integer.parseInt(s);
	}

	@Test
	void charStringWithSubroutineCall() throws Exception {
		// subr 0: 100 0 rlineto 0 100 rlineto -100 0 rlineto closepath return
		byte[] subr = encrypt(bytes(239, 139, 5, 139, 239, 5, 39, 139, 5, 9, 11),
				EexecInputStream.CHARSTRING_KEY);
		// A: 50 600 hsbw 0 200000 1000 div rmoveto 0 callsubr endchar
		byte[] a = encrypt(bytes(189, 248, 236, 13, 139, 255, 0, 3, 0x0d, 0x40, 250, 124, 12,
				12, 21, 139, 10, 14), EexecInputStream.CHARSTRING_KEY);
		// The expected box follows from the charstrings: 248 236 encodes 600 and 255 takes the
		// next four bytes big-endian as 200000. Then 250 124 encodes 1000, and 12 12 is div,
		// giving 200. hsbw sets the sidebearing to 50, so the square starts at (50, 200) and spans
		// 100 by 100. The asserted box is in charstring units, not scaled by the 0.001 FontMatrix.
		ByteArrayOutputStream font = new ByteArrayOutputStream();
		font.write(("%!FontType1-1.0: Test 001\n/FontName /Test def\n"
				+ "/FontMatrix [0.001 0 0 0.001 0 0] readonly def\n"
				+ "/FontBBox {0 0 600 600} readonly def\n/Encoding StandardEncoding def\n"
				+ "currentfile eexec\n").getBytes(StandardCharsets.ISO_8859_1));
		ByteArrayOutputStream priv = new ByteArrayOutputStream();
		// lenIV is not set, so the four leading bytes that encrypt adds to each charstring fill
		// the standard default of four.
		priv.write(("dup /Private 8 dict dup begin\n"
				+ "/RD {string currentfile exch readstring pop} executeonly def\n"
				+ "/Subrs 1 array\ndup 0 " + subr.length + " RD ")
				.getBytes(StandardCharsets.ISO_8859_1));
		priv.write(subr);
		priv.write((" NP\nND\n2 index /CharStrings 1 dict dup begin\n/A " + a.length + " RD ")
				.getBytes(StandardCharsets.ISO_8859_1));
		priv.write(a);
		priv.write(" ND\nend\nend\nmark currentfile closefile\n"
				.getBytes(StandardCharsets.ISO_8859_1));
		// The whole private part, charstrings included, is encrypted a second time with the eexec
		// key; the charstrings inside it are then doubly encrypted.
		font.write(encrypt(priv.toByteArray(), EexecInputStream.EEXEC_KEY));

		Type1FontParser parser = new Type1FontParser(new ByteArrayInputStream(font
				.toByteArray()), false);
		assertEquals("Test", parser.getName());
		GlyphShape glyph = parser.getGlyph('A');
		assertEquals(new Rectangle2D.Double(50, 200, 100, 100), glyph.getPath().getBounds2D());
		assertEquals(600, glyph.getWidth());
	}

	@Test
	void literalStringWithNestedParens() throws Exception {
		Type1Lexer lexer = new Type1Lexer(new ByteArrayInputStream(
				"(Copyright (c) 2024 Test) readonly def".getBytes(StandardCharsets.ISO_8859_1)));
		lexer.nextToken();
		// The balanced inner parentheses stay in the value and only the outer pair is removed.
		assertEquals("Copyright (c) 2024 Test", lexer.describeValue());
		lexer.nextToken();
		assertEquals("readonly", lexer.getString());
	}

	/**
	 * Each input stops mid-structure: inside an Encoding fill, inside an FDArray font dict, and
	 * inside an open FontBBox array. Any endless loop on reading past the end would hit the
	 * ten-second limit.
	 */
	@Test
	void fontsCutShort() {
		byte[] type1 = ("%!FontType1-1.0: Test 001\n/FontName /Test def\n/Encoding 256 array\n"
				+ "0 1 255 {1 index exch /.notdef put} for\n").getBytes(StandardCharsets.ISO_8859_1);
		assertTimeoutPreemptively(Duration.ofSeconds(10),
				() -> new Type1FontParser(new ByteArrayInputStream(type1), false));
		byte[] cid = ("%!PS-Adobe-3.0 Resource-CIDFont\n/CIDFontName /Test def\n"
				+ "/FontBBox [0 0 1000 1000] def\n/CIDMapOffset 0 def\n/FDBytes 1 def\n"
				+ "/GDBytes 4 def\n/CIDCount 1 def\n"
				+ "/FDArray 1 array\ndup 0\n14 dict begin\n/FontName /Test-0 def\n"
				+ "/SubrMapOffset 0 def\n/SDBytes 0 def\n/SubrCount 0 def\n")
				.getBytes(StandardCharsets.ISO_8859_1);
		assertTimeoutPreemptively(Duration.ofSeconds(10),
				() -> new Type1FontParser(new ByteArrayInputStream(cid), false));
		byte[] bbox = "%!FontType1-1.0: Test 001\n/FontBBox [0 0 1000".getBytes(StandardCharsets.ISO_8859_1);
		assertTimeoutPreemptively(Duration.ofSeconds(10),
				() -> new Type1FontParser(new ByteArrayInputStream(bbox), false));
	}

	@Test
	void eexecReadToItsEnd() throws Exception {
		byte[] plain = "dup /Private 8 dict".getBytes(StandardCharsets.ISO_8859_1);
		byte[] cipher = encrypt(plain, EexecInputStream.EEXEC_KEY);
		// binary, without the segment header that is looked for
		assertArrayEquals(plain, new EexecInputStream(new ByteArrayInputStream(cipher), true)
				.readAllBytes());
		// The hex form uses two lowercase digits per byte with no separators.
		StringBuilder hex = new StringBuilder();
		for (byte b : cipher)
			hex.append(String.format("%02x", b & 0xff));
		assertArrayEquals(plain, new EexecInputStream(new ByteArrayInputStream(hex.toString()
				.getBytes(StandardCharsets.ISO_8859_1)), false).readAllBytes());
	}

	@Test
	void pagedByteStreams() throws Exception {
		byte[] data = new byte[5000];
		// The period 251 does not divide 4096, so a misplaced block would show shifted values.
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i % 251);
		PagedByteStream in = new PagedByteStream(new ByteArrayInputStream(data));
		// This reads one byte past the first 4096-byte block.
		in.read(new byte[4097]);
		// the duplicate starts at the beginning, wherever the original is
		assertArrayEquals(data, in.duplicate().readAllBytes());
		// The duplicate left this stream's position alone, so the next byte is data[4097], 4097 %
		// 251 = 81.
		assertEquals(4097 % 251, in.read());

		// 16-bit elements: a full block, then a block holding 100, the last of them 7
		PagedByteStream shorts = new PagedByteStream(4);
		shorts.allocate(4096, 0);
		int last = shorts.allocate(100, 0);
		((short[]) shorts.blockAt(last))[shorts.getOffset(last) + 99] = 7;
		PagedByteStream reader = shorts.duplicate();
		int count = 0, value;
		// Each read yields one 16-bit element, so the loop counts the 4096 + 99 zeros before the
		// 7.
		while ((value = reader.read()) == 0)
			count++;
		assertEquals(4096 + 99, count);
		assertEquals(7, value);
		// The stream ends right after the last allocated element, not at the end of the block's
		// capacity.
		assertEquals(-1, reader.read());
		// a single block ends at its data too
		PagedByteStream one = new PagedByteStream(4);
		one.allocate(3, 0);
		assertEquals(3, one.duplicate().readAllBytes().length);
	}

	/**
	 * Narrows each int so that unsigned byte values above 127 can be written as plain numbers.
	 */
	static byte[] bytes(int... values) {
		byte[] b = new byte[values.length];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) values[i];
		return b;
	}

	/** Type 1 encryption with key r of four zero bytes and then plain. */
	static byte[] encrypt(byte[] plain, int r) {
		byte[] out = new byte[plain.length + 4];
		for (int i = 0; i < out.length; i++) {
			// Shift binds tighter than ^, so the byte is the plaintext XOR the key's high byte.
			// The first four plaintext bytes are zero.
			int c = ((i < 4 ? 0 : plain[i - 4] & 0xff) ^ r >> 8) & 0xff;
			out[i] = (byte) c;
			// & binds last, so the whole new key is cut to 16 bits; the key advances from the
			// cipher byte, as decryption expects.
			r = (c + r) * EexecInputStream.CIPHER_MULTIPLIER + EexecInputStream.CIPHER_ADDEND & 0xffff;
		}
		return out;
	}
}
