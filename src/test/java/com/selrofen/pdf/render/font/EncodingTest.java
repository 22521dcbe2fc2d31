/*
 * Checks Encoding's named tables and glyph name lookup. Code 0x80 shows how the tables differ:
 * StandardEncoding leaves it unmapped as U+FFFD, WinAnsi gives the euro and MacRoman A with
 * diaeresis. glyphNameToCode reports misses through isLastGlyphNameKnown, while parseGlyphName
 * also reads uniXXXX names.
 */
package com.selrofen.pdf.render.font;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class EncodingTest {

	@Test
	void namedEncodings() throws Exception {
		Encoding standard = Encoding.forName("StandardEncoding");
		assertEquals('\u2019', standard.getUnicode(0x27));
		assertEquals('\u00c6', standard.getUnicode(0xe1));
		assertEquals('\ufffd', standard.getUnicode(0x80));
		assertEquals('\u20ac', Encoding.forName("WinAnsiEncoding").getUnicode(0x80));
		assertEquals('\u00c4', Encoding.forName("MacRomanEncoding").getUnicode(0x80));
	}

	@Test
	void glyphNames() {
		assertEquals(0xc1, Encoding.glyphNameToCode("Aacute"));
		assertTrue(Encoding.isLastGlyphNameKnown());
		// uni20AC is not in the name table, so this returns U+FFFD and clears the flag;
		// isLastGlyphNameKnown describes only the call just before it.
		assertEquals(0xfffd, Encoding.glyphNameToCode("uni20AC"));
		assertFalse(Encoding.isLastGlyphNameKnown());
		assertEquals(0x20ac, Encoding.parseGlyphName("uni20AC"));
		assertEquals(0xfffd, Encoding.parseGlyphName(".notdef"));
		// Names such as a1 and a2 must not fall to one shared value.
		assertTrue(Encoding.parseGlyphName("a1") != Encoding.parseGlyphName("a2"));
	}
}
