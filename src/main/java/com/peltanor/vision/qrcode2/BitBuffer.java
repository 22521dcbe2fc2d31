/*
 * Holds a bit sequence as a string of '0' and '1' characters, grown at either end and consumed
 * from the front by takeBits or from the back by takeTail and takeLastBit. Runs that are read are
 * turned into ints by parseBinary, so the first character of a run becomes its most significant
 * bit.
 */
package com.peltanor.vision.qrcode2;

import java.math.BigInteger;

final class BitBuffer {
	private String bits = "";

	public BitBuffer() {
	}

	public final void appendBits(int bitfield, int intLength) {
		for (int count = intLength - 1; count >= 0; count--) {
			if ((bitfield & (int) Math.pow(2.0, count)) == 0) {
				bits = (new StringBuffer(bits)).append("0").toString();
			} else {
				bits = (new StringBuffer(bits)).append("1").toString();
			}
		}
	}

	/**
	 * Puts the low intLength bits of bitfield in front, highest first; prependBits(5, 4) adds "0101".
	 */
	public final void prependBits(int bitfield, int intLength) {
		for (int count = 0; count < intLength; count++) {
			if ((bitfield & (int) Math.pow(2.0, count)) == 0) {
				bits = (new StringBuffer("0")).append(bits).toString();
			} else {
				bits = (new StringBuffer("1")).append(bits).toString();
			}
		}
	}

	public final int length() {
		return bits.length();
	}

	/**
	 * An empty buffer gives 1 without reading. A len at or past the remaining length takes
	 * everything and pads with '1' on the right: with "01" left, takeBits(4) reads "0111" = 7 and
	 * empties the buffer.
	 */
	public final int takeBits(int len) {
		String result = "";

		if (this.bits.length() == 0) {
			return 1;
		}

		if (len >= this.bits.length()) {

			result = this.bits;
			this.bits = "";

			while (result.length() < len) {
				result = (new StringBuffer(result)).append("1").toString();
			}

		} else {
			result = this.bits.substring(0, len);
			this.bits = this.bits.substring(len, this.bits.length());
		}

		return parseBinary(result);
	}

	/**
	 * Reads like takeBits; the buffer is left intact only when len is shorter than it, and a len
	 * at or past its length empties it.
	 */
	public final int peekBits(int len) {
		String result;

		if (this.bits.length() == 0) {
			return 1;
		}

		if (len >= this.bits.length()) {

			result = this.bits;
			this.bits = "";

			while (result.length() < len) {
				result = (new StringBuffer(result)).append("1").toString();
			}

		} else {
			result = this.bits.substring(0, len);
		}

		return parseBinary(result);
	}

	/**
	 * The argument is not read: the tail length is fixed at 15, and a buffer of 15 bits or fewer
	 * is returned whole and emptied.
	 */
	public final String takeTail(int intLength) {
		String strTail = "";
		int intTail = 15;

		if (intTail < bits.length()) {
			strTail = bits.substring(bits.length() - intTail, bits.length());
			bits = bits.substring(0, bits.length() - intTail);
		} else {
			strTail = bits;
			bits = "";
		}

		return strTail;
	}

	/**
	 * Removes and returns the final bit, ignoring count; an empty buffer gives 0.
	 */
	public final int takeLastBit(int count) {

		int intLast = 1;
		String strTail = "";

		if (bits.length() == 0) {
			return 0;
		}

		if (intLast < bits.length()) {
			strTail = bits.substring(bits.length() - intLast, bits.length());
			bits = bits.substring(0, bits.length() - intLast);
		} else {
			strTail = bits;
			bits = "";
		}

		return parseBinary(strTail);
	}

	private static int parseBinary(String str) {
		int intResult = 0;
		BigInteger bint = new BigInteger(str, 2);

		intResult = bint.intValue();

		return intResult;
	}
}
