package com.peltanor.vision.barcode.pdf417;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.peltanor.vision.pdf417.PDF417Data;

import org.junit.jupiter.api.Test;

class PDF417CWDecoderTest {

	static String decode(int[] cw) throws Exception {
		StringBuilder s = new StringBuilder();
		for (int v : new PDF417CWDecoder().decode(cw))
			s.append((char) v);
		return s.toString();
	}

	@Test
	void decodesTextBinaryAndNumeric() throws Exception {
		// The three arrays of PDF417CWDecoder.main
		assertEquals("ABCDEBHBDabhsbdhgdDUHUD12323243DUHUHdUEZUTZUHUbbhbhbUduhud2uhudhu.duhsd/()uhuhduhUAab",
				decode(new int[] { 61, 1, 63, 121, 211, 117, 1, 228, 33, 216, 117, 117, 627, 237, 627, 118, 32, 92, 92, 123, 843, 607,
						607, 813, 830, 814, 835, 830, 829, 835, 830, 817, 830, 31, 211, 211, 830, 110, 230, 118, 87, 607, 603, 230,
						857, 813, 607, 543, 859, 893, 894, 830, 230, 213, 607, 830, 913, 65, 1 }));
		// A byte shifted into text keeps its value: "MU", 913 252, "EL"
		assertEquals("MU\u00fcEL", decode(new int[] { 5, 380, 913, 252, 131 }));
		// An ECI (927, ISO-8859-1) before the text is stepped over
		assertEquals("MUEL", decode(new int[] { 5, 927, 3, 380, 131 }));
		// The first codeword counts the data codewords including itself. It is 10 here, so the
		// last two are left out. After 901, five codewords give six bytes, "123456", and 49 50 51
		// follow one byte each.
		assertEquals("123456123", decode(new int[] { 10, 901, 82, 399, 748, 339, 234, 49, 50, 51, 738, 816 }));
		assertEquals("987654321112345678909876543211123456789012341234567894",
				decode(new int[] { 22, 902, 868, 766, 590, 147, 477, 220, 528, 74, 552, 194, 800, 556, 438, 134, 634, 15, 369, 753,
						194, 900, 786, 591 }));
		// A numeric group of zeros, as an uncorrectable symbol may hold, gives no digits
		assertEquals("MU", decode(new int[] { 6, 380, 902, 0, 0, 900 }));
	}

	@Test
	void keepsShiftedByteInMacroFileName() throws Exception {
		// "MU", then a macro block whose file name (923 0) is the shifted byte 252
		PDF417CWDecoder decoder = new PDF417CWDecoder();
		// Nine codewords, as the first one says. 380 is "MU" in text mode: M 12 times 30 plus U
		// 20.
		decoder.decode(new int[] { 9, 380, 928, 0, 0, 923, 0, 913, 252 });
		// Macro fields sit in an array indexed by the PDF417Data constants.
		assertEquals("\u00fc", decoder.macroPDFFields[PDF417Data.MACROPDF_FILENAME]);
	}
}
