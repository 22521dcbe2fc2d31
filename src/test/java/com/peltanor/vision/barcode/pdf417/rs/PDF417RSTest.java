/*
 * Checks in-place Reed-Solomon correction of a stored PDF417 symbol: decode returns how many
 * codewords it repaired, 3 here, and 0 once the array is whole.
 */
package com.peltanor.vision.barcode.pdf417.rs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PDF417RSTest {

	// The codewords of images/PDF417_1.png: 7 data, 8 error correction
	static final int[] SYMBOL = { 7, 453, 178, 121, 239, 900, 900, 297, 789, 190, 17, 243, 241, 748, 359 };

	@Test
	void correctsErrorsIncludingTheLastCodeword() {
		int[] cws = SYMBOL.clone();
		cws[1] = 0;
		cws[6] = 5;
		// Index 14 is the final codeword, so this error sits at the top end of the codeword range.
		cws[14] = 100;
		assertEquals(3, new PDF417RS().decode(cws, 8));
		assertArrayEquals(SYMBOL, cws);
		assertEquals(0, new PDF417RS().decode(cws, 8));
	}
}
