package com.peltanor.vision.barcode.pdf417;

import com.peltanor.vision.pdf417.PDF417Data;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;

/**
 * Decodes a PDF417 codeword sequence into data values, starting in text mode. cws[0] gives the
 * codeword count, and macro PDF fields go to macroPDFFields instead of the output.
 */
public class PDF417CWDecoder {

	public static int LATCH_TO_TEXT = 900;
	public static int LATCH_TO_BYTE = 901;
	public static int LATCH_TO_NUMERIC = 902;
	public static int SHIFT_TO_BYTE = 913; // shifts a single byte inside Text mode
	public static int READER_INITIALISATION = 921;

	public static int MACRO_TERMINATOR = 922;

	public static int MACRO_SEPARATOR = 923;

	public static int LATCH_TO_BYTE6 = 924;
	public static int ECI_USER = 925;
	public static int ECI_GENERAL = 926;

	public static int ECI_CODEPAGE = 927;

	public static int MACRO_START = 928;

	/**
	 * Every mode stops at any latch or macro codeword and leaves it for decode to dispatch. 913
	 * and 921 are not in the list, so numeric and byte mode take them as data.
	 */
	public static int[] NUMERIC_MODE_TERMINATORS = {LATCH_TO_TEXT, LATCH_TO_BYTE, LATCH_TO_NUMERIC, LATCH_TO_BYTE6, MACRO_TERMINATOR, MACRO_SEPARATOR, MACRO_START };

	/**
	 * Both names refer to the same array, so changing an entry here changes the terminators of all
	 * three modes.
	 */
	public static int[] BYTE_MODE_TERMINATORS = NUMERIC_MODE_TERMINATORS;
	public static int[] TEXT_MODE_TERMINATORS = NUMERIC_MODE_TERMINATORS;

	/**
	 * Each submode table has 30 entries, one per base-30 half of a text codeword. Two-letter
	 * entries switch or shift the submode and are never written out.
	 */
	protected String[] setMixed = new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "&", "\r", "\t", ",", ":", "#", "-", ".", "$", "/", "+", "%", "*", "=", "^", "PL", " ", "LL", "AL", "PS" };
	protected String[] setPunctuation = new String[] { ";", "<", ">", "@", "[", "\\", "]", "_", "`", "~", "!", "\r", "\t", ",", ":", "\n", "-", ".", "$", "/", "\"", "|", "*", "(", ")", "?", "{", "}", "\'", "AL" };
	protected String[] setUpperAlpha = new String[] { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", " ", "LL", "ML", "PS" };
	protected String[] setLowerAlpha = new String[] { "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z", " ", "AS", "ML", "PS" };
	private static final int PDF_BINARY = 0;
	private static final int PDF_TEXT = 1;

	private static final int PDF_NUMERIC = 2;

	private static final int SUBMODE_UPPER = 0;

	private static final int SUBMODE_LOWER = 1;

	private static final int SUBMODE_MIXED = 2;

	private static final int SUBMODE_PUNCTUATION = 3;

	/**
	 * Macro PDF field values, indexed by the PDF417Data.MACROPDF_ constants.
	 */
	public Object[] macroPDFFields = new Object[9];

	private boolean inArray(int[] array, int val) {

		for (int i = 0; i < array.length; i++) {
			if (array[i] == val)
				return true;
		}

		return false;
	}

	/**
	 * Constructor for PDF417CWDecoder.
	 */
	public PDF417CWDecoder() {
	}

	/**
	 * Demo that decodes three fixed sequences and prints the values; only the first is also
	 * printed as an ASCII string.
	 */
	public static void main(String[] args) {

		PDF417CWDecoder decoder = new PDF417CWDecoder();

		int[] cw = new int[] { 61, 1, 63, 121, 211, 117, 1, 228, 33, 216, 117, 117, 627, 237, 627, 118, 32, 92, 92, 123, 843, 607, 607, 813, 830, 814, 835, 830, 829, 835, 830, 817, 830, 31, 211, 211, 830, 110,
				230, 118, 87, 607, 603, 230, 857, 813, 607, 543, 859, 893, 894, 830, 230, 213, 607, 830, 913, 65, 1 };

		try {
			int[] result = decoder.decode(cw);
			byte[] bytes = new byte[result.length];
			System.out.println("result = ");
			for (int i = 0; i < result.length; i++) {
				System.out.print(", " + result[i]);
				bytes[i] = (byte) result[i];
			}
			System.out.println("");
			System.out.println("Str= " + new String(bytes, "US-ASCII"));

			int[] cw2 = new int[] { 10, 901, 82, 399, 748, 339, 234, 49, 50, 51, 738, 816 };
			result = decoder.decode(cw2);
			bytes = new byte[result.length];
			System.out.println("result = ");
			for (int i = 0; i < result.length; i++) {
				System.out.print(", " + result[i]);
				bytes[i] = (byte) result[i];
			}
			System.out.println("");

			int[] cw3 = new int[] { 22, 902, 868, 766, 590, 147, 477, 220, 528, 74, 552, 194, 800, 556, 438, 134, 634, 15, 369, 753, 194, 900, 786, 591 };
			result = decoder.decode(cw3);
			bytes = new byte[result.length];
			System.out.println("result = ");
			for (int i = 0; i < result.length; i++) {
				System.out.print(", " + result[i]);
				bytes[i] = (byte) result[i];
			}
			System.out.println("");
		}

		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The library of codewords is flattened to an integer array.
	 * @return an array of ints with the decoded message the codewords represent
	 */
	public int[] decode(int[] cws) throws InvalidCWException, DecodeCWException {

		int codewordsCount;

		// One-element array so the mode decoders can advance the shared position. Starts at 1 to
		// skip the count in cws[0].
		int[] pointer = new int[] { 1 };

		int outp = 0;
		// Sized for the densest mode, numeric, where 15 codewords give at most 44 digits. For 30
		// codewords that is 30 * 44 / 15 = 88 slots.
		int[] output = new int[(cws.length * 44) / 15];

		int mode = PDF_TEXT;

		// The first codeword holds the number of codewords
		codewordsCount = cws[0];

		int macroPDFField = -1;

		// Fields of an earlier decode with this decoder are not carried over.
		macroPDFFields = new Object[9];

		// Every branch moves the pointer on. The counter is kept as a guard and turns an endless
		// loop into an IllegalStateException after 10000 passes.
		int loopCounterMax = 10000;
		int loopCounter = 0;

		System.out.println(String.format("%s#decode: before while: pointer[0]:[%s], loopCounter:[%s], codewordsCount:[%s], cws.length:[%s]", getClass().getSimpleName(), pointer[0], loopCounter, codewordsCount, cws.length));

		while (pointer[0] < codewordsCount && pointer[0] < cws.length) {

			loopCounter++;

			System.out.println(String.format("%s#decode: pointer[0]:[%s], loopCounter:[%s], codewordsCount:[%s], cws.length:[%s]", getClass().getSimpleName(), pointer[0], loopCounter, codewordsCount, cws.length));

			if (loopCounter >= loopCounterMax) {
				System.out.println(String.format("%s#decode: pointer[0]:[%s], loopCounter:[%s], codewordsCount:[%s], cws.length:[%s] -> force exit to prevent infinite loop", getClass().getSimpleName(), pointer[0], loopCounter, codewordsCount, cws.length));
				throw new IllegalStateException(String.format("%s#decode: pointer[0]:[%s], loopCounter:[%s], codewordsCount:[%s], cws.length:[%s] -> force exit to prevent infinite loop", getClass().getSimpleName(),
						pointer[0], loopCounter, codewordsCount, cws.length));
			}

			int cw = cws[pointer[0]];

			// decodeNumeric returns with the pointer on the terminator, which the next pass
			// dispatches.
			if (cw == LATCH_TO_NUMERIC) {
				// We start to parse some numbers...
				pointer[0]++;
				int[] tmp = decodeNumeric(cws, pointer, codewordsCount);
				System.arraycopy(tmp, 0, output, outp, tmp.length);
				outp += tmp.length;
			} else if (cw == LATCH_TO_BYTE || cw == LATCH_TO_BYTE6) {
				// The latch is not skipped here because decodeBinary reads it at pointer[0] to
				// tell 901 from 924.
				int[] tmp = decodeBinary(cws, pointer, codewordsCount);
				System.arraycopy(tmp, 0, output, outp, tmp.length);
				outp += tmp.length;
			} else if (cw == READER_INITIALISATION) {
				// Reader initialisation produces no output and is only stepped over.
				pointer[0]++;
			} else if (cw == MACRO_START) { // We start a macro PDF
				pointer[0]++;
				macroPDFField = 0;
				// The segment index needs two codewords after 928. Checking first reports a short
				// sequence as InvalidCWException instead of an index error.
				if (pointer[0] + 1 >= cws.length) {
					throw (new InvalidCWException("Incomplete macro PDF segment index"));
				}
				int[] tmp = new int[] { cws[pointer[0]++], cws[pointer[0]++] };
				int[] tmpp = new int[] { 0 };
				// fromBase900 drops the first decimal digit, so codewords 1 and 5 give 905, which
				// is stored as "05".
				macroPDFFields[PDF417Data.MACROPDF_SEGMENT] = fromBase900(tmp, tmpp, 2);
				String fileID = "";
				// The file ID is the raw codeword values joined by "-" (12 and 345 give "12-345"),
				// up to the next separator, terminator or end.
				while (pointer[0] < codewordsCount && pointer[0] < cws.length) {
					cw = cws[pointer[0]];
					if (cw == MACRO_SEPARATOR || cw == MACRO_TERMINATOR) {
						break;
					}
					if (fileID.length() > 0) {
						fileID += "-";
					}
					fileID += cw;
					pointer[0]++;
				}
				macroPDFFields[PDF417Data.MACROPDF_FILEID] = fileID;
			} else if (cw == MACRO_SEPARATOR) { // We detect a new field
				pointer[0]++;
				if (pointer[0] >= cws.length) {
					throw (new InvalidCWException("Missing macro PDF field descriptor"));
				}
				int descriptor = cws[pointer[0]];
				pointer[0]++;

				// Descriptor 0 maps to slot 2. The range check keeps descriptor + 2 within the
				// nine slots.
				int field = descriptor + 2;
				if (field < 0 || field >= macroPDFFields.length) {
					throw (new InvalidCWException("Invalid macro PDF field descriptor " + descriptor));
				}
				// These four fields are base 900 numbers read up to the next separator or
				// terminator; other latches do not stop them.
				if (field == PDF417Data.MACROPDF_SEGMENT_COUNT || field == PDF417Data.MACROPDF_FILESIZE || field == PDF417Data.MACROPDF_CHECKSUM || field == PDF417Data.MACROPDF_TIMESTAMP) {
					macroPDFFields[field] = fromBase900(cws, pointer, codewordsCount);

				} else { // the remaining fields are encoded as text
					// Text fields stop at any latch or macro codeword, so the next separator is
					// left for the main loop.
					int[] textValues = decodeText(cws, pointer, codewordsCount);

					byte[] bytes = new byte[textValues.length];
					for (int h = 0; h < textValues.length; h++) {
						bytes[h] = (byte) textValues[h];
					}

					try {
						macroPDFFields[field] = new String(bytes, "ISO-8859-1");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			} else if (cw == MACRO_TERMINATOR) {
				pointer[0]++;
			} else if (cw == ECI_USER || cw == ECI_GENERAL || cw == ECI_CODEPAGE) {
				// The ECI and its parameters, two codewords after 926 and one after 925 and 927,
				// are stepped over; the values are not converted to that character set.
				pointer[0] += (cw == ECI_GENERAL) ? 3 : 2;
			} else { // Text mode
																	// is the
																	// default
																	// at the
																	// start, so
																	// its latch
																	// may be
																	// omitted
																	// there
				if (cw == LATCH_TO_TEXT) {
					// Only an explicit 900 is consumed. Data codewords at position 1, or after
					// 921 or an ECI, are decoded as text directly.
					pointer[0]++;
				}
				int[] tmp = decodeText(cws, pointer, codewordsCount);
				System.arraycopy(tmp, 0, output, outp, tmp.length);
				outp += tmp.length;
			}
		}

		// Trims the oversized buffer to the values actually written.
		int[] result = new int[outp];
		System.arraycopy(output, 0, result, 0, outp);
		return result;
	}

	/**
	 * Decodes the text starting with pointer[0].
	 * @return an array with ASCII integer values, and shifted bytes as they are (0 to 255)
	 */
	private int[] decodeText(int[] cw, int[] pointer, int totalCws) throws InvalidCWException, DecodeCWException {

		// Each call starts in upper submode, and nothing carries over from an earlier text
		// section.
		int p = pointer[0];

		int submode = SUBMODE_UPPER;
		int previousSubmode = SUBMODE_UPPER;
		boolean shift = false;
		String output = "";

		while (p < cw.length && p < totalCws) {

			int cword = cw[p];

			if (inArray(TEXT_MODE_TERMINATORS, cword)) { // mode TEXT has
															// finished by
															// changing mode.
				break;
			}

			// In a byte shift the next codeword's value is appended as one character. A 913 with
			// nothing after it ends the section.
			if (cword == SHIFT_TO_BYTE) {
				p++;
				if (p < cw.length && p < totalCws) {
					char b = (char) cw[p];
					output += b;
				} else {
					break;
				}
				p++;
			} else {
				if (cword >= 0 && cword < 900) {
					// Each codeword holds two base-30 values: 100 gives 3 and 10, which are "D"
					// and "K" in upper submode.
					int[] chars = new int[] { (int) Math.floor(cword / 30), cword % 30 };
					for (int i = 0; i < 2; i++) {
						// The set is picked per half, so a switch in the first half already
						// applies to the second.
						String[] set = setUpperAlpha;
						if (submode == SUBMODE_LOWER) {
							set = setLowerAlpha;
						}
						if (submode == SUBMODE_MIXED) {
							set = setMixed;
						}
						if (submode == SUBMODE_PUNCTUATION) {
							set = setPunctuation;
						}

						String charac = set[chars[i]];
						// Only the switches have two characters; "\r" and "\t" are single
						// characters and are output.
						if (charac.length() == 2) {
							if (charac.equals("LL"))
								submode = SUBMODE_LOWER;

							if (charac.equals("AL"))
								submode = SUBMODE_UPPER;

							// AS and PS change the submode for the next output character only,
							// after which shift restores previousSubmode.
							if (charac.equals("AS")) {
								shift = true;
								previousSubmode = submode;
								submode = SUBMODE_UPPER;
							}

							if (charac.equals("ML"))
								submode = SUBMODE_MIXED;

							if (charac.equals("PS")) {
								// A trailing PS followed by a byte shift is
								// ignored
								if (i == 1) {
									// A PS in the second half directly before 913 is dropped
									// without setting shift, so the shift does not carry past the
									// byte.
									if ((p + 1 < cw.length) && cw[p + 1] == SHIFT_TO_BYTE)
										break;
								}
								shift = true;
								previousSubmode = submode;
								submode = SUBMODE_PUNCTUATION;
							}

							if (charac.equals("PL"))
								submode = SUBMODE_PUNCTUATION;
						} else {
							output += charac;
							if (shift) {
								shift = false;
								submode = previousSubmode;
							}
						}
					}
					p++;
				} else {
					// Negative codewords, and values of 900 or more that are neither terminators
					// nor 913 (such as 921 or 925), throw here.
					throw (new InvalidCWException("Codeword " + cword + " found in Text mode"));
				}
			}
		}
		// The terminator is not consumed, so the caller dispatches on it next.
		pointer[0] = p;

		byte[] tmp;
		try {
			tmp = output.getBytes("ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			throw (new DecodeCWException(e.getMessage()));
		}
		int[] itmp = new int[tmp.length];
		for (int i = 0; i < tmp.length; i++) {
			itmp[i] = tmp[i] & 0xff;
		}
		return itmp;
	}

	/**
	 * Decodes the binary section to a byte vector.
	 * @param cw
	 *            the sequence of codewords
	 * @param pointer
	 *            which Codeword to start from
	 * @throws InvalidCWException
	 *             if a Codeword is invalid in the BINARY mode
	 */
	private int[] decodeBinary(int[] cw, int[] pointer, int totalCws) throws InvalidCWException {

		int p = pointer[0];

		int cword;

		// Every five codewords give six bytes and leftovers give one byte each, so 2 * cw.length
		// is always enough.
		int[] output = new int[2 * cw.length];
		int oCounter = 0;

		// The caller leaves pointer[0] on the latch, 901 or 924, which decides how the last group
		// is handled.
		int binaryLatch = cw[pointer[0]];

		p++;

		int[] bytes = new int[5];

		int cwCounter = 0;

		for (; p < cw.length && p < totalCws; p++) {

			cword = cw[p];
			if (inArray(BYTE_MODE_TERMINATORS, cword)) { // mode BYTE has
															// finished by
															// changing mode.
				// In this case the content of bytes must be decoded if it is
				// less than 5 Codewords
				break;
			}
			bytes[cwCounter] = cword;
			cwCounter++;
			// With 901, a full group that is last in the section is not packed. The break leaves
			// cwCounter at 5, and the five codewords are output one byte each below. With 924 the
			// group is packed.
			if (cwCounter == 5) {

				// Now we check if the next is still BYTE mode
				boolean haveMoreCW = true;
				// When the section ends here, p is moved onto the terminator or limit, because the
				// break below skips the loop's own increment.
				if (p + 1 < cw.length && p + 1 < totalCws) {
					int nextcword = cw[p + 1];
					if (inArray(BYTE_MODE_TERMINATORS, nextcword)) {
						p++;
						haveMoreCW = false;
					}

				} else { // End of codeword
					p++;
					haveMoreCW = false;
				}
				if (!haveMoreCW && binaryLatch == LATCH_TO_BYTE) {
					break;
				}

				// The five codewords form one base 900 number written as six big-endian bytes. For
				// example, 0, 0, 0, 1, 0 gives 900 = 3 * 256 + 132, so the bytes are 0, 0, 0, 0,
				// 3, 132.
				BigInteger codeval = BigInteger.valueOf(bytes[0]);
				System.out.println("");
				for (int h = 1; h < 5; h++) {
					codeval = codeval.multiply(BigInteger.valueOf(900));
					codeval = codeval.add(BigInteger.valueOf(bytes[h]));
				}

				for (int h = 1; h <= 6; h++) {
					output[oCounter + (6 - h)] = codeval.mod(BigInteger.valueOf(256)).intValue();
					codeval = codeval.divide(BigInteger.valueOf(256));
				}

				oCounter += 6;
				cwCounter = 0;

				if (!haveMoreCW && binaryLatch == LATCH_TO_BYTE6) {
					break;
				}
			}
		}

		// If cwCounter==0 then the first Codeword is not LATCH_TO_BYTE (it
		// should be LATCH_TO_BYTE6)
		if (cwCounter == 0 && (binaryLatch != LATCH_TO_BYTE6))
			throw (new InvalidCWException("Latch should be LATCH_TO_BYTE6"));
		// If cwCounter!=0 then the Type should be LATCH_TO_BYTE
		if (cwCounter != 0 && binaryLatch != LATCH_TO_BYTE) {
			// Reached with 924 when the section length is not a multiple of five; seven codewords,
			// for example, leave two over.
			throw (new InvalidCWException("Latch should be LATCH_TO_BYTE"));
		}
		// If cwCounter>0, remaining codewords do not group five codewords.
		// Each of those is taken as a single byte
		if (cwCounter > 0 && binaryLatch == LATCH_TO_BYTE) {
			// With 901 the last one to five codewords land here. A 901 section with no codewords
			// throws above instead.
			for (int i = 0; i < cwCounter; i++) {
				output[oCounter++] = bytes[i];
			}
		}

		int[] result = new int[oCounter];
		for (int h = 0; h < oCounter; h++) {
			result[h] = output[h];
		}

		// Leaves the pointer on the terminator or at the limit.
		pointer[0] = p;

		return result;

	}

	/**
	 * Reads codewords as one base 900 number up to a separator, terminator or cwsCounter,
	 * advancing the shared pointer, then drops the first decimal digit. A value from 0 to 9 yields
	 * "".
	 */
	private String fromBase900(int[] cws, int[] pointer, int cwsCounter) {

		BigInteger v = BigInteger.valueOf(0);

		while (pointer[0] < cwsCounter && pointer[0] < cws.length) {
			int cw = cws[pointer[0]];
			if (cw == MACRO_SEPARATOR || cw == MACRO_TERMINATOR) {
				break;
			}
			v = v.multiply(BigInteger.valueOf(900));
			v = v.add(BigInteger.valueOf(cw));
			pointer[0]++;
		}

		String s = v.toString();

		return s.substring(1);
	}

	/**
	 * Decodes the Numeric Section in groups of up to 15 codewords.
	 * @return an array with ASCII integer values
	 */
	private int[] decodeNumeric(int[] cw, int[] pointer, int totalCws) throws InvalidCWException, DecodeCWException {

		int p = pointer[0];
		int cword;

		String output = "";
		int cwCounter = 0;

		// Codewords are taken in groups of 15, and a shorter final group is decoded the same way
		// after the loop.
		int codeLength = 15;
		BigInteger codeval = BigInteger.valueOf(0);

		for (; p < cw.length && p < totalCws; p++) {
			cword = cw[p];
			if (inArray(NUMERIC_MODE_TERMINATORS, cword)) { // mode NUMERIC has
															// finished by
															// changing mode.
				break;
			}
			// Codewords 1 and 624 give 1 * 900 + 624 = 1524, which decodes as "524".
			codeval = codeval.multiply(BigInteger.valueOf(900));
			codeval = codeval.add(BigInteger.valueOf(cword));

			cwCounter++;
			if (cwCounter == codeLength) {
				System.out.println(codeval.toString(10));
				output += decodeDigits(codeval);
				cwCounter = 0;
				codeval = BigInteger.valueOf(0);
			}
		}

		if (cwCounter > 0) {
			output += decodeDigits(codeval);
		}

		// The pointer stays on the terminator for the caller.
		pointer[0] = p;

		byte[] tmp;
		try {
			tmp = output.getBytes("US-ASCII");
		} catch (UnsupportedEncodingException e) {
			throw (new DecodeCWException(e.getMessage()));
		}

		int[] itmp = new int[tmp.length];
		for (int i = 0; i < tmp.length; i++) {
			itmp[i] = tmp[i];
		}
		return itmp;
	}

	/**
	 * Converts the codevalue to its decimal digits, dropping the first digit.
	 * @param codeval
	 *            the codeval obtained from the codewords
	 * @return a String with the decimal digits after the first one
	 */
	private String decodeDigits(BigInteger codeval) {

		// A zero value, such as a group of all-zero codewords in a symbol with uncorrected errors,
		// leaves s empty and gives no digits.
		String s = "";
		while (codeval.compareTo(BigInteger.valueOf(0)) > 0) {
			int i = codeval.mod(BigInteger.valueOf(10)).intValue();
			s = "" + i + s;
			codeval = codeval.divide(BigInteger.valueOf(10));
		}
		return s.length() == 0 ? s : s.substring(1, s.length());
	}

}
