/*
 * Builds a grid of module codes for a QR symbol and reads data back out of it. The public
 * constructor lays out the function patterns for the given version and fills every remaining cell
 * as LIGHT or DARK from a 0/1 bit grid. A private constructor builds a template of the same size
 * whose format cells are also reserved. readCodewords walks the cells that stay UNSET in that
 * template. readFormatInfo matches the two format-bit copies against FORMAT_CODES, and applyMask
 * rewrites only LIGHT, DARK and UNSET cells, so function patterns keep their codes throughout.
 */
package com.peltanor.vision.qrcode2;

final class QrMatrix {
	private int[][] modules = null;
	private int version = 0;
	private int height = 0;
	private int width = 0;

	/**
	 * The grid is indexed bits[row][column] and must have at least one row; any nonzero entry
	 * counts as dark. Cells already claimed by layOut keep their pattern codes and ignore the bits
	 * beneath them.
	 */
	public QrMatrix(int[][] bits, int version) {
		int width = 0;
		int height = 0;

		width = bits[0].length;
		height = bits.length;

		layOut(height, width, version, false);

		for (int row = 0; row < height; row++) {
			for (int column = 0; column < width; column++) {
				if (this.modules[row][column] == UNSET) {
					if (bits[row][column] == 0) {
						this.modules[row][column] = LIGHT;
					} else {
						this.modules[row][column] = DARK;
					}
				}
			}
		}
	}

	/**
	 * Used only by readCodewords: with isTemplate set, the format cells are marked too, so that
	 * every cell still UNSET is a data cell.
	 */
	private QrMatrix(int height, int width, int version) {
		layOut(height, width, version, true);
	}

	/**
	 * Finders must be drawn before the alignment loop, because that loop skips any centre that
	 * lands on a finder code. The timing lines come last and overwrite whatever earlier pattern
	 * lies on row or column 6 between index 8 and size-9.
	 */
	private void layOut(int height, int width, int version, boolean isTemplate) {
		this.version = version;
		modules = new int[height][width];

		this.width = width;
		this.height = height;

		for (int row = 0; row < height; row++) {
			for (int column = 0; column < width; column++) {
				modules[row][column] = UNSET;
			}
		}

		drawFinderPattern(0, 0);
		drawLine(7, 0, 7, 7, SECONDARY_DARK);
		drawLine(0, 7, 7, 7, SECONDARY_DARK);

		drawFinderPattern(height - 7, 0); // bottom left
		drawLine(height - 7 - 1, 0, height - 7 - 1, 7, SECONDARY_DARK);
		drawLine(height - 7 - 1, 7, height - 1, 7, SECONDARY_DARK);

		drawFinderPattern(0, width - 7); // top right
		drawLine(7, width - 7 - 1, 7, width - 1, SECONDARY_DARK);
		drawLine(0, width - 7 - 1, 7, width - 7 - 1, SECONDARY_DARK);

		// Every pair of listed positions is tried as a centre. For version 2 in a 25-wide matrix
		// the positions are 6 and 18: (6,6), (6,18) and (18,6) hit finder cells and are skipped,
		// so only (18,18) gets a 5x5 pattern spanning rows and columns 16..20.
		for (int count = 2; count < ALIGNMENT_POSITIONS[version].length; count++) {
			for (int count2 = 2; count2 < ALIGNMENT_POSITIONS[version].length; count2++) {
				if ((modules[ALIGNMENT_POSITIONS[version][count2]][ALIGNMENT_POSITIONS[version][count]] == FINDER_LIGHT)
						|| (modules[ALIGNMENT_POSITIONS[version][count2]][ALIGNMENT_POSITIONS[version][count]] == FINDER_DARK)) {

				} else {

					int row = ALIGNMENT_POSITIONS[version][count2] + 1 - 3;
					int column = ALIGNMENT_POSITIONS[version][count] + 1 - 3;

					int i = row;
					int j = column;

					fillRect(i, j, i + 4, j + 4, ALIGN_LIGHT);
					fillRect(i + 1, j + 1, i + 3, j + 3, SECONDARY_DARK);
					fillRect(i + 2, j + 2, i + 2, j + 2, ALIGN_LIGHT);
				}
			}
		}

		// The buffer holds 15 zero bits, so every format cell gets FORMAT_LIGHT. The cells are row
		// 8 columns 0..5, 7, 8 and width-7..width-1, and column 8 rows height-1..height-8, then 7,
		// 5..0. Row and column 6 are stepped over.
		if (isTemplate) {
			int[][] matrix = modules;
			BitBuffer buffer = new BitBuffer();
			buffer.appendBits(0, 15);

			int values;

			for (int count = 0; count <= 7; count++) {

				if (buffer.takeLastBit(1) != 0) {
					values = FORMAT_DARK;
				} else {
					values = FORMAT_LIGHT;
				}

				if (count <= 5) {
					matrix[8][count] = values;
				} else {
					matrix[8][count + 1] = values;
				}

				matrix[height - 1 - count][8] = values;
			}

			for (int count = 0; count < 7; count++) {

				if (buffer.takeLastBit(1) != 0) {
					values = FORMAT_DARK;
				} else {
					values = FORMAT_LIGHT;
				}

				matrix[8][width - 7 + count] = values;

				if (count == 0) {
					matrix[7 - count][8] = values;
				} else {
					matrix[6 - count][8] = values;
				}
			}

			matrix[8][width - 8] = FORMAT_DARK;
		}

		// From version 7 on, two 6x3 blocks are marked VERSION_LIGHT at rows 0..5, columns
		// width-11..width-9, and mirrored at rows height-11..height-9, columns 0..5. This happens
		// outside the template branch as well, so these cells are never filled from the bit grid.
		// Example: count 7 gives vr 1 and vd 2.
		if (version >= 7) {

			BitBuffer buffer = new BitBuffer();
			buffer.appendBits(0, 15 + 3);
			for (int count = 0; count <= 17; count++) {
				int v = 0;
				if (buffer.takeLastBit(1) == 1) {
					v = VERSION_DARK;
				} else {
					v = VERSION_LIGHT;
				}

				int vr = count % 3;
				int vd = (int) Math.floor(count / 3);
				setModule(vd, width - 11 + vr, v);
				setModule(height - 11 + vr, vd, v);
			}
		}

		// The index parity picks the code: even indices get TIMING_EVEN (32, high nibble set) and
		// odd ones get TIMING_ODD (1).
		for (int count = 8; count < (height - 8); count++) {

			if (count % 2 == 0) {
				setModule(count, 6, TIMING_EVEN);
			} else {
				setModule(count, 6, TIMING_ODD);
			}
		}

		for (int count = 8; count < (width - 8); count++) {

			if (count % 2 == 0) {
				setModule(6, count, TIMING_EVEN);
			} else {
				setModule(6, count, TIMING_ODD);
			}
		}
	}

	private void setModule(int intRow, int intColumn, int intValue) {
		modules[intRow][intColumn] = intValue;
	}

	private int moduleAt(int intRow, int intColumn) {
		return modules[intRow][intColumn];
	}

	/**
	 * True exactly when bits 4..7 are set, which marks the dark variant of a code, such as DARK 16
	 * or FORMAT_DARK 80. UNSET must be excluded first, because -1 & 240 equals 240.
	 */
	private static boolean isReserved(int intBitfield) {
		if (intBitfield == UNSET) {
			return false;
		} else if ((intBitfield & 240) > 0) {
			return true;
		} else {
			return false;
		}
	}

	protected final int getHeight() {
		return height;
	}

	private void drawFinderPattern(int top, int left) {

		fillRect(top, left, top + 6, left + 6, FINDER_DARK);
		fillRect(top + 1, left + 1, top + 5, left + 5, FINDER_LIGHT);
		fillRect(top + 2, left + 2, top + 4, left + 4, FINDER_DARK);
	}

	/**
	 * Writes into a copy so every cell is tested against the original codes. Masks 0..7 each
	 * choose one formula.
	 */
	public final void applyMask(int intMask) {
		int[][] newModules = new int[height][width];

		for (int column = 0; column < height; column++) {
			for (int row = 0; row < width; row++) {
				newModules[column][row] = modules[column][row];
			}
		}

		int val = 0;

		for (int column = 0; column < height; column++) {
			for (int row = 0; row < width; row++) {
				if (intMask == 0) {
					val = (column + row) % 2;
				}
				if (intMask == 1) {
					val = column % 2;
				}
				if (intMask == 2) {
					val = row % 3;
				}
				if (intMask == 3) {
					val = (column + row) % 3;
				}
				if (intMask == 4) {
					val = ((int) (Math.floor(column / 2) + Math.floor(row / 3))) % 2;
				}
				if (intMask == 5) {
					val = (column * row) % 2 + (column * row) % 3;
				}
				if (intMask == 6) {
					val = ((column * row) % 2 + (column * row) % 3) % 2;
				}
				if (intMask == 7) {
					val = ((column * row) % 3 + (column + row) % 2) % 2;
				}

				// After this flip, val is 1 exactly where the formula gave 0. DARK cells there
				// turn LIGHT, LIGHT and UNSET cells turn DARK, and all other cells end as LIGHT or
				// DARK unchanged. Example with mask 0: (1,1) gives 2%2=0, so it flips; (0,1) gives
				// 1, so it is kept.
				if (val == 0) {
					val = 1;
				} else {
					val = 0;
				}

				// Only LIGHT, DARK and UNSET cells are rewritten; every pattern code is copied as
				// is.
				boolean blnInvert = true;

				if (modules[row][column] == LIGHT) {
					blnInvert = false;
				}
				if (modules[row][column] == DARK) {
					blnInvert = false;
				}
				if (modules[row][column] == UNSET) {
					blnInvert = false;
				}

				if (!blnInvert) {
					if (!isReserved(modules[row][column])) {
						if (val == 0) {
							newModules[row][column] = LIGHT;

						} else {
							newModules[row][column] = DARK;
						}
					} else if (isReserved(modules[row][column])) {
						if (val == 1) {
							newModules[row][column] = LIGHT;
						} else {
							newModules[row][column] = DARK;
						}
					}
				}
			}
		}

		modules = newModules;
	}

	private void fillRect(int top, int left, int bottom, int right, int val) {
		for (int row = top; row <= bottom; row++) {
			for (int column = left; column <= right; column++) {
				setModule(row, column, val);
			}
		}
	}

	private void drawLine(int top, int left, int bottom, int right, int val) {
		if (left == right) {
			for (int row = top; row <= bottom; row++)
				setModule(row, left, val);
		} else {
			for (int column = left; column <= right; column++)
				setModule(top, column, val);
		}
	}

	/**
	 * Gathers two 15-bit copies from the same cells the template reserves: buffer1 from row 8 and
	 * buffer2 from column 8. A cell counts as 1 when isReserved holds. The result is an index
	 * 0..31 into FORMAT_CODES, or -1.
	 */
	public final int readFormatInfo() {
		BitBuffer buffer1 = new BitBuffer();
		BitBuffer buffer2 = new BitBuffer();

		for (int count = 0; count <= 7; count++) {
			int module1 = 0;

			if (count <= 5) {
				module1 = moduleAt(8, count);
			} else {
				module1 = moduleAt(8, count + 1);
			}

			int module2 = moduleAt(height - 1 - count, 8);
			boolean bitSet1 = isReserved(module1);
			boolean bitSet2 = isReserved(module2);
			// Each bit is prepended, so the first cell read ends as the rightmost character of the
			// 15-bit string.
			if (bitSet1) {
				buffer1.prependBits(1, 1);
			} else {
				buffer1.prependBits(0, 1);
			}
			if (bitSet2) {
				buffer2.prependBits(1, 1);
			} else {
				buffer2.prependBits(0, 1);
			}
		}

		for (int count = 0; count < 7; count++) {
			int module1 = moduleAt(8, width - 7 + count);
			int module2 = 0;

			if (count == 0) {
				module2 = moduleAt(7 - count, 8);
			} else {
				module2 = moduleAt(6 - count, 8);
			}

			boolean bitSet1 = isReserved(module1);
			boolean bitSet2 = isReserved(module2);
			if (bitSet1) {
				buffer1.prependBits(1, 1);
			} else {
				buffer1.prependBits(0, 1);
			}
			if (bitSet2) {
				buffer2.prependBits(1, 1);
			} else {
				buffer2.prependBits(0, 1);
			}
		}

		String bin1 = buffer1.takeTail(15);
		String bin2 = buffer2.takeTail(15);

		for (int count = 0; count < FORMAT_CODES.length; count++) {
			if (FORMAT_CODES[count].equals(bin1)) {
				return count;
			}
			if (FORMAT_CODES[count].equals(bin2)) {
				return count;
			}
		}

		// no exact match: take the closest format code
		int intBestScore = 15;
		// Only distances below 15 can win, and a tie keeps the earlier index, checking bin1 before
		// bin2 within each index; with no candidate under 15 the result stays -1.
		int intBestMatch = -1;

		for (int count = 0; count < FORMAT_CODES.length; count++) {
			int intDistance1 = hammingDistance(FORMAT_CODES[count], bin1);
			if (intDistance1 < intBestScore) {
				intBestScore = intDistance1;
				intBestMatch = count;
			}
			int intDistance2 = hammingDistance(FORMAT_CODES[count], bin2);
			if (intDistance2 < intBestScore) {
				intBestScore = intDistance2;
				intBestMatch = count;
			}
		}

		return intBestMatch;
	}

	/**
	 * Counts differing characters over a's length only; characters of b past that length are
	 * ignored, and positions b lacks count as equal.
	 */
	private static int hammingDistance(String a, String b) {
		int distance = 0;

		for (int i = 0; i < a.length(); i++) {
			if ((i < b.length())) {
				if ((a.charAt(i)) != (b.charAt(i))) {
					distance++;
				}
			}
		}
		return distance;
	}

	/**
	 * Collects codewords_number bytes from the data cells, most significant bit first. The
	 * template tells which cells hold data. The caller must not ask for more bits than there are
	 * data cells, or a cursor index goes negative and moduleAt throws
	 * ArrayIndexOutOfBoundsException.
	 */
	protected final int[] readCodewords(int codewords_number) {
		int[] codewords = new int[codewords_number];
		QrMatrix template = new QrMatrix(height, width, version);
		int numBits = 0;
		int[] pos1 = new int[3];
		int[] pos2 = new int[3];
		boolean blnReadLeft = true;
		int[] pos = null;
		int intPos0 = 0;
		int intPos1 = 0;
		int intBit = 0;

		boolean blnDark;

		// Each cursor is {first index, second index, step}. Both start one past the last second
		// index and move by -1, pos1 on first index height-1 and pos2 on height-2, so together
		// they sweep a two-wide strip.
		pos1[1] = width;
		pos1[2] = -1;
		pos1[0] = height - 1;

		pos2[1] = width;
		pos2[2] = -1;
		pos2[0] = height - 2;

		for (int i = 0; i < codewords.length && numBits >= 0; i++) {
			// Starts at 256 so that the shift before each bit yields 128 for the first bit and 1
			// for the eighth.
			intBit = 1 << 8;

			for (int z = 0; z <= 7; z++) {
				numBits++;
				intBit = intBit >> 1;

				boolean blnFound = false;

				// alternate between the two columns until a data module is reached
				while (!blnFound) {
					if (blnReadLeft) {
						advanceCursor(pos1);
						pos = pos1;
					} else {
						advanceCursor(pos2);
						pos = pos2;
					}

					// The cursors alternate on every attempt, including skipped ones, so the read
					// zigzags across both lines of the strip and passes over function-pattern
					// cells.
					if (template.moduleAt(pos[0], pos[1]) == UNSET) {
						blnFound = true;
					}

					blnReadLeft = (blnReadLeft == false);
				}

				intPos0 = pos[0];
				intPos1 = pos[1];

				blnDark = false;

				// Dark means high nibble set, the same test as isReserved; UNSET cells read as 0.
				if (modules[intPos0][intPos1] != UNSET) {
					if ((modules[intPos0][intPos1] & 240) > 0) {
						blnDark = true;
					}
				}

				if (blnDark) {
					codewords[i] = codewords[i] | intBit;
				}
			}
		}

		return codewords;
	}

	/**
	 * Moves the cursor one step along the second index. Past either end it clamps to that edge,
	 * moves two strips back on the first index and reverses direction, so the edge cell of the new
	 * strip is returned next.
	 */
	private void advanceCursor(int[] pos) {
		while (true) {
			pos[1] += pos[2];

			if (pos[1] < 0) {
				pos[1] = 0;

				// From 7 or 8 the jump is 3, landing on 4 or 5, so index 6 is never walked.
				if (pos[0] == 7 || pos[0] == 8) {
					pos[0] -= 3;
				} else {
					pos[0] -= 2;
				}

				pos[2] = 1;
			}

			if (pos[1] >= width) {
				pos[1] = width - 1;

				if (pos[0] == 7 || pos[0] == 8) {
					pos[0] -= 3;
				} else {
					pos[0] -= 2;
				}

				pos[2] = -1;
			}
			
			break;

		}
	}

	/**
	 * layOut reads only entries from index 2 onward, as centre coordinates; rows 0 and 1 have
	 * none, so those versions get no alignment patterns.
	 */
	private int[][] ALIGNMENT_POSITIONS = {
			/* 0 */{ 0 },
			/* 1 */{ 1, 0 },
			/* 2 */{ 2, 1, 6, 18 },
			/* 3 */{ 3, 1, 6, 22 },
			/* 4 */{ 4, 1, 6, 26 },
			/* 5 */{ 5, 1, 6, 30 },
			/* 6 */{ 6, 1, 6, 34 },

			/* 7 */{ 7, 6, 6, 22, 38 },
			/* 8 */{ 8, 6, 6, 24, 42 },
			/* 9 */{ 9, 6, 6, 26, 46 },
			/* 10 */{ 10, 6, 6, 28, 50 },
			/* 11 */{ 11, 6, 6, 30, 54 },
			/* 12 */{ 12, 6, 6, 32, 58 },
			/* 13 */{ 13, 6, 6, 34, 62 },

			/* 14 */{ 14, 13, 6, 26, 46, 66 },
			/* 15 */{ 15, 13, 6, 26, 48, 70 },
			/* 16 */{ 16, 13, 6, 26, 50, 74 },
			/* 17 */{ 17, 13, 6, 30, 54, 78 },
			/* 18 */{ 18, 13, 6, 30, 56, 82 },
			/* 19 */{ 19, 13, 6, 30, 58, 86 },
			/* 20 */{ 20, 13, 6, 34, 62, 90 },

			/* 21 */{ 21, 22, 6, 28, 50, 72, 94 },
			/* 22 */{ 22, 22, 6, 26, 50, 74, 98 },
			/* 23 */{ 23, 22, 6, 30, 54, 78, 102 },
			/* 24 */{ 24, 22, 6, 28, 54, 80, 106 },
			/* 25 */{ 25, 22, 6, 32, 58, 84, 110 },
			/* 26 */{ 26, 22, 6, 30, 58, 86, 114 },
			/* 27 */{ 27, 22, 6, 34, 62, 90, 118 },

			/* 28 */{ 28, 33, 6, 26, 50, 74, 98, 122 },
			/* 29 */{ 29, 33, 6, 30, 54, 78, 102, 126 },
			/* 30 */{ 30, 33, 6, 26, 52, 78, 104, 130 },
			/* 31 */{ 31, 33, 6, 30, 56, 82, 108, 134 },
			/* 32 */{ 32, 33, 6, 34, 60, 86, 112, 138 },
			/* 33 */{ 33, 33, 6, 30, 58, 86, 114, 142 },
			/* 34 */{ 34, 33, 6, 34, 62, 90, 118, 146 },

			/* 35 */{ 35, 46, 6, 30, 54, 78, 102, 126, 150 },
			/* 36 */{ 36, 46, 6, 24, 50, 76, 102, 128, 154 },
			/* 37 */{ 37, 46, 6, 28, 54, 80, 106, 132, 158 },
			/* 38 */{ 38, 46, 6, 32, 58, 84, 110, 136, 162 },
			/* 39 */{ 39, 46, 6, 26, 54, 82, 110, 138, 166 },
			/* 40 */{ 40, 46, 6, 30, 58, 86, 114, 142, 170 } };

	/**
	 * readFormatInfo returns an index into these 32 fifteen-character strings.
	 */
	private String[] FORMAT_CODES = { "101010000010010", "101000100100101", "101111001111100", "101101101001011",
			"100010111111001", "100000011001110", "100111110010111", "100101010100000", "111011111000100",
			"111001011110011", "111110110101010", "111100010011101", "110011000101111", "110001100011000",
			"110110001000001", "110100101110110", "001011010001001", "001001110111110", "001110011100111",
			"001100111010000", "000011101100010", "000001001010101", "000110100001100", "000100000111011",
			"011010101011111", "011000001101000", "011111100110001", "011101000000110", "010010010110100",
			"010000110000011", "010111011011010", "010101111101101" };

	/**
	 * Low-nibble values are the light variants and values with bits 4..7 set are the dark ones;
	 * isReserved, applyMask and readCodewords rely only on that split (mask 240), apart from the
	 * exact LIGHT, DARK and UNSET checks.
	 */
	private static int UNSET = -1;
	private static int LIGHT = 0;
	private static int DARK = 1 << 4;

	private static int TIMING_ODD = 1;
	private static int TIMING_EVEN = 2 << 4;

	private static int SECONDARY_DARK = 3;
	private static int ALIGN_LIGHT = 3 << 4;

	private static int FINDER_LIGHT = 4;
	private static int FINDER_DARK = 1 << 6;

	private static int FORMAT_LIGHT = 5;
	private static int FORMAT_DARK = 5 << 4;

	private static int VERSION_LIGHT = 6;
	private static int VERSION_DARK = 6 << 4;

	private int[] LIMITS = { 31892, 34236, 39577, 42195, 48118, 51042, 55367, 58893, 63784, 68472, 70749, 76311, 79154,
			84390, 87683, 92361, 96236, 102084, 102881, 110507, 110734, 117786, 119615, 126325, 127568, 133589, 136944,
			141498, 145311, 150283, 152622, 158308, 161089, 167017 };
}
