package com.selrofen.pdf.render.font;

import java.io.IOException;
import java.io.InputStream;

/**
 * Font file header tests and the decoding of charstrings into the word format that
 * CharStringFont interprets.
 */
public class StreamDecoder {

	/**
	 * Whether the bytes at offset begin with one of the headers (one char per byte). The
	 * stream is marked and reset, so nothing is consumed.
	 */
	public static boolean matchesHeader(InputStream stream, String[] headers, long offset)
			throws IOException {
		int length = 0;
		for (int i = 0; i < headers.length; i++)
			length = Math.max(length, headers[i].length());
		byte[] head = new byte[(int) offset + length];
		stream.mark(head.length);
		int count = stream.readNBytes(head, 0, head.length);
		stream.reset();
		for (int i = 0; i < headers.length; i++) {
			String header = headers[i];
			// Near the end of the stream count can be less than head.length, and a header that
			// runs past it cannot match.
			boolean match = offset + header.length() <= count;
			for (int k = 0; match && k < header.length(); k++)
				match = (head[(int) offset + k] & 0xff) == header.charAt(k);
			if (match)
				return true;
		}
		return false;
	}

	/**
	 * Decodes len bytes of a decrypted Type 1 charstring at data[off] into dst[dstOff]: the
	 * word count of the operators plus one, one word per operator (operator in bits 0-5,
	 * escape code in bits 6-10 (operator 36 for escape codes from 32), the number of operands
	 * it takes in bits 11-15), then all operands in order. A number that does not fit a short
	 * is given as its low and high halves to operator 33, which joins them.
	 *
	 * @return the number of words written
	 */
	public static int decode(byte[] data, int len, int off, short[] dst, int dstOff,
			int fontType) {
		// Each input byte yields at most one operand, and a 5-byte number yields two, so len words
		// always suffice.
		short[] operands = new short[len];
		int operandCount = 0;
		int pending = 0;
		int ops = dstOff + 1;
		int end = off + len;
		for (int i = off; i < end;) {
			int v = data[i++] & 0xff;
			int value;
			if (v >= 32) {
				if (v <= 246) {
					// Bytes 32-246 encode -107 to 107.
					value = v - 139;
				} else if (v <= 250) {
					// Bytes 247-250 encode 108 to 1131.
					value = (v - 247) * 256 + (data[i++] & 0xff) + 108;
				} else if (v <= 254) {
					value = -(v - 251) * 256 - (data[i++] & 0xff) - 108;
				} else {
					value = (data[i] & 0xff) << 24 | (data[i + 1] & 0xff) << 16
							| (data[i + 2] & 0xff) << 8 | (data[i + 3] & 0xff);
					i += 4;
				}
				operands[operandCount++] = (short) value;
				pending++;
				// A value outside the short range keeps its low half, already counted, and adds
				// its high half. Operator 33 then takes pending + 1 operands. For example, 70000
				// is 0x11170 and is stored as 4464, then 1.
				if (value != (short) value) {
					operands[operandCount++] = (short) (value >> 16);
					dst[ops++] = (short) (33 | (pending + 1) << 11);
					pending = 0;
				}
				continue;
			}
			int op = v;
			if (v == 12) {
				int escape = data[i++] & 0xff;
				op = escape < 32 ? 12 | escape << 6 : 36 | (escape - 32) << 6;
			}
			dst[ops++] = (short) (op | pending << 11);
			pending = 0;
		}
		// The count word counts itself, so 3 operators give 4.
		dst[dstOff] = (short) (ops - dstOff);
		System.arraycopy(operands, 0, dst, ops, operandCount);
		return ops - dstOff + operandCount;
	}
}
