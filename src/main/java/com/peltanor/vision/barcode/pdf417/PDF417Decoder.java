package com.peltanor.vision.barcode.pdf417;

import com.google.zxing.pdf417.PDF417Common;

/**
 * The PDF417 symbol table as PDF417Reader measures the symbols.
 */
public class PDF417Decoder {

	/**
	 * For the clusters 0, 3 and 6 (rows 0, 1, 2) and each of the 929 codewords: the distances
	 * e1..e6 in modules between the leading edges of bar and space (bar1+space1, space1+bar2,
	 * ..., space3+bar4) as a 6-digit string.
	 */
	public static String[][] E_DISTANCES = new String[3][929];

	static {
		for (int s : PDF417Common.SYMBOL_TABLE) {
			// Bar and space widths from the 17 module bits, first bar at bit 16
			int[] w = new int[8];
			int k = 0;
			for (int bit = 16; bit >= 0; bit--) {
				w[k]++;
				if (bit > 0 && ((s >> bit) & 1) != ((s >> (bit - 1)) & 1))
					k++;
			}
			String e = "";
			for (int i = 0; i < 6; i++)
				e += w[i] + w[i + 1];
			// Each PDF417 codeword has eight elements of at least one module in 17, so the
			// difference is at least -9 and the +9 keeps Java's % from going negative.
			int cluster = (w[0] - w[2] + w[4] - w[6] + 9) % 9;
			E_DISTANCES[cluster / 3][PDF417Common.getCodeword(s)] = e;
		}
	}
}
