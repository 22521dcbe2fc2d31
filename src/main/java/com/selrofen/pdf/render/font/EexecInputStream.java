package com.selrofen.pdf.render.font;

import java.io.IOException;
import java.io.InputStream;

public class EexecInputStream extends InputStream {

	/**
	 * Cipher recurrence: state = (cipher byte + state) * 52845 + 22719, kept to 16 bits by the
	 * char cast.
	 */
	static final int CIPHER_MULTIPLIER = 52845;

	static final int CIPHER_ADDEND = 22719;

	/**
	 * Initial cipher key for eexec-encrypted data.
	 */
	static final int EEXEC_KEY = 55665;

	/**
	 * Initial cipher key used by {@link #decrypt(byte[], int, int)}.
	 */
	static final int CHARSTRING_KEY = 4330;

	static final int PLAIN_KEY = 4330;

	/**
	 * The source stream to read.
	 */
	InputStream source;

	/**
	 * The cipher stream's current state.
	 */
	char cipherState; // Encryption cipher state

	/**
	 * Whether the data are hex encoded.
	 */
	public boolean hexEncoded;

	/**
	 * Segment length from the binary header, or 4 without a header; decremented once per
	 * whitespace byte dropped from the hex test bytes.
	 */
	int skipableVarNum;

	boolean noSegmentHeader = false;

	int readCount = 0;

	/**
	 * Construct an EexecInputStream, read the segment header if readSegment is
	 * set, and prime the cipher with the first four data bytes.
	 */
	public EexecInputStream(InputStream is, boolean readSegment) throws IOException {

		source = is;
		int[] hexTestChars = new int[4];
		int charIndex;

		// Stays true only if each of the first four bytes is a hex digit or whitespace.
		hexEncoded = true; // until disproved

		// Optionally read a segment header first.
		if (readSegment) {
			readSegmentHeader();
		} else {
			skipableVarNum = 4;
		}

		// Skip any whitespace.
		charIndex = source.read();
		readCount++;
		while ((charIndex == ' ') || (charIndex == '\t') || (charIndex == '\n') || (charIndex == '\r')) {
			charIndex = source.read();
			readCount++;
		}

		// Read the first four bytes to determine whether we have hex
		// or binary data.
		for (int i = 0; i < 4;) {
			// Masks an end-of-stream -1 to 0xff, so the flag table lookup stays in range and the
			// stream counts as binary.
			charIndex &= 0xff;

			if (!Type1Lexer.isHexDigit(charIndex) && (charIndex != ' ') && (charIndex != '\t') && (charIndex != '\n') && (charIndex != '\r')) {
				hexEncoded = false;
			}
			hexTestChars[i++] = charIndex;
			if (i >= 4) {
				break;
			}

			charIndex = source.read();
			readCount++;
		}

		// For hex encoded data, drop leading whitespace from the test bytes.
		while (hexEncoded && ((hexTestChars[0] == ' ') || (hexTestChars[0] == '\t') || (hexTestChars[0] == '\n') || (hexTestChars[0] == '\r'))) {
			for (int i = 0; i < 3; i++) {
				hexTestChars[i] = hexTestChars[i + 1];
			}

			skipableVarNum--;
			hexTestChars[3] = source.read();
			readCount++;
		}

		// Primes the cipher with the four leading bytes; their plaintext is never returned. In hex
		// mode the four digits form only two bytes, e.g. "3F" gives 0x3F.
		char tempKey = EEXEC_KEY;
		if (!hexEncoded) {
			for (int i = 0; i < 4; i++) {
				tempKey = (char) (CIPHER_MULTIPLIER * (hexTestChars[i] + (tempKey & 0xffff)) + CIPHER_ADDEND);
			}
		} else {
			int c1 = ((Type1Lexer.hexDigitValue(hexTestChars[0]) & 0xf) << 4) | (Type1Lexer.hexDigitValue(hexTestChars[1]) & 0xf);

			tempKey = (char) (CIPHER_MULTIPLIER * (c1 + (tempKey & 0xffff)) + CIPHER_ADDEND);

			c1 = ((Type1Lexer.hexDigitValue(hexTestChars[2]) & 0xf) << 4) | (Type1Lexer.hexDigitValue(hexTestChars[3]) & 0xf);

			tempKey = (char) (CIPHER_MULTIPLIER * (c1 + (tempKey & 0xffff)) + CIPHER_ADDEND);
		}

		cipherState = tempKey;
		// In hex mode the last two of the four leading bytes are still to be skipped.
		if (hexEncoded) {
			read();
			read();
		}
	}

	public int available() throws IOException {
		return source.available();
	}

	/**
	 * Decrypt the bytes from start to end (inclusive) in place, starting with
	 * CHARSTRING_KEY.
	 */
	static void decrypt(byte[] ioBuff, int start, int end) {
		char state = CHARSTRING_KEY; // State variable

		for (int i = start; i <= end; i++) {
			int cipherByte = ioBuff[i] & 0xff;
			// Output is the byte XORed with the state's high byte; the state then advances on the
			// input byte, not on the result.
			int plainByte = (cipherByte ^ (state >> 8)) & 0xff;
			state = (char) ((CIPHER_MULTIPLIER * (cipherByte + (state & 0xffff))) + CIPHER_ADDEND);
			ioBuff[i] = (byte) plainByte;
		}
	}

	/**
	 * Read the segment header (if applicable). A binary segment header is 0x80,
	 * a segment-type byte and a four-byte length, least significant byte first.
	 */
	protected void readSegmentHeader() throws IOException {
		int charIndex;
		int headerCode;

		// Read the segment marker or 1st hex byte; without a header the source goes back to here.
		source.mark(256);
		readCount++;
		charIndex = source.read() & 0xff;
		while ((charIndex == ' ') || (charIndex == '\t') || (charIndex == '\n') || (charIndex == '\r')) {
			charIndex = source.read() & 0xff;
		}

		// For binary segments, read the segment-type or 2nd byte.
		headerCode = source.read() & 0xff;

		// Without a 0x80 marker both bytes are put back for the data.
		if (charIndex != 0x80) {
			// No segment header present.
			noSegmentHeader = true;
			source.reset();
		} else {
			// Read the length, in little-endian order.
			skipableVarNum = source.read();
			skipableVarNum += source.read() << 8;
			skipableVarNum += source.read() << 16;
			skipableVarNum += source.read() << 24;
			readCount += 4;
		}
	}

	public int getReadCount() {
		if (hexEncoded) {
			return this.readCount;
		} else {
			return this.readCount;
		}
	}

	/**
	 * Get the next deciphered character from the underlying stream.
	 * <p>
	 * Handles binary data as well as hex-encoded data, where two hex digits
	 * form one byte.
	 */
	public int read() throws IOException {
		// Read data from the underlying stream
		int i;
		if (hexEncoded) {
			int chCount = 0;
			i = 0; // One or two hex digits

			// Characters that are not hex digits, such as whitespace, are
			// skipped.
			int ch;
			// Non-hex bytes are skipped; at end of stream a single digit is still deciphered, and
			// -1 is returned when no digit is left.
			do {
				ch = source.read();
				if (Type1Lexer.isHexDigit(ch & 0xff)) {
					i = (i << 4) + Type1Lexer.hexDigitValue(ch);
					chCount++;
				}
			} while ((chCount < 2) && (ch != -1));
			if (chCount == 0) {
				return -1;
			}
		} else // binary data
		{
			int c = source.read();
			if (c == -1) {
				return -1;
			}
			i = c & 0xff;
		}

		// Decrypt the data.
		char plainText = (char) ((i ^ (cipherState >> 8)) & 0xff);
		// The state advances on the enciphered byte i, matching the priming in the constructor.
		cipherState = (char) ((CIPHER_MULTIPLIER * (i + (cipherState & 0xffff))) + CIPHER_ADDEND);
		return plainText;
	}

	public void reset() throws IOException {
		source.reset();
	}

	public long skip(long n) throws IOException {
		// Reports n skipped even if the source ran out first.
		for (long i = 0; i < n; i++) {
			read();
		}
		return n;
	}

}
