package com.selrofen.pdf.render.font;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class Type1Lexer extends InputStream {
//   buffer / stream reading state (InputStream)

	private int bufferCount = 0; // Bytes in buffer
	private int bufferPos = 0; // Current read position in buffer
	private byte[] buffer = new byte[2048]; // Data buffer
	private int current = 0; // Current byte
	private int markIndex = -1; // Remembered buffer position
	private int markPosition; // Remembered file position
	private int markCurrent; // Remembered current byte

//   tokenizer state (Tokenizer)

	protected static final int STRING_END = -2;

	public static final int EOF = 256; // End of file (out of range)

	public static final int TYPE_NONE = 0;

	public static final int TYPE_BYTES = 1;

	public static final int TYPE_INT = 2;

	public static final int TYPE_REAL = 3;

	public static final int TYPE_NAME = 4;

	public static final int TYPE_STRING = 5;

	private static double[] DECIMAL_SCALES = {1.0, 0.1, 0.01, 0.001, 0.0001, 0.00001, 0.000001, 0.0000001, 0.00000001, 0.000000001, 0.0000000001};

	// Cache of one-character keyword strings, indexed by the character
	// minus '!'.
	private static String[] SINGLE_CHAR_NAMES = new String[95];

	// Character class bitmasks
	private static final int TOKEN_END = 0x01;
	private static final int IS_WHITESPACE = 0x02;
	private static final int IS_HEX_DIGIT = 0x04;
	private static final int IS_OCTAL_DIGIT = 0x08;
	private static final int IS_LINE_END = 0x10;
	private static final int IS_DIGIT_OR_SIGN = 0x20;
	private static final int NUMBER_START = 0x40;
	private static final int DELIMITER = 0x80;
	private static final int NAME_END = 0x100;

	// Char classification.
	//
	private static int[] CHAR_FLAGS;

	private InputStream source; // input source
	private int position; // stream position of current char

	// Token information
	//
	private int tokenStart; // position where the current token starts
	private char[] charBuffer = new char[256]; // token chars collected so far
	private int charCount; // count of chars in charBuffer
	private byte[] byteBuffer = new byte[256]; // token bytes collected so far
	private int byteCount; // count of bytes in byteBuffer
	private int stringDepth; // unescaped parens open inside a literal string
	int tokenType = TYPE_NONE; // Current token type

	// Current token value.
	//
	private byte[] bytesValue; // for TYPE_BYTES
	private String cachedString = null; // string form of the current value
	private String nameValue; // for TYPE_NAME
	private int intValue; // for TYPE_INT
	private float floatValue; // for TYPE_REAL
	private String stringValue; // for TYPE_STRING

	static {
		int flags[] = new int[EOF + 1];
		flags['\u0000'] = NAME_END | DELIMITER | IS_LINE_END | TOKEN_END;
		flags['\t'] = NAME_END | IS_WHITESPACE | TOKEN_END;
		flags['\n'] = NAME_END | IS_LINE_END | IS_WHITESPACE | TOKEN_END;
		flags['\f'] = NAME_END | IS_WHITESPACE | TOKEN_END;
		flags['\r'] = NAME_END | IS_LINE_END | IS_WHITESPACE | TOKEN_END;
		flags[' '] = NAME_END | IS_WHITESPACE | TOKEN_END;
		flags['#'] = NAME_END; // hex escape inside names
		flags['%'] = NAME_END | TOKEN_END;
		flags['('] = NAME_END | DELIMITER | TOKEN_END;
		flags[')'] = NAME_END | DELIMITER | TOKEN_END;
		flags['+'] = NUMBER_START | IS_DIGIT_OR_SIGN;
		flags['-'] = NUMBER_START | IS_DIGIT_OR_SIGN;
		flags['.'] = NUMBER_START;
		flags['/'] = NAME_END | TOKEN_END;
		flags['0'] = NUMBER_START | IS_DIGIT_OR_SIGN | IS_OCTAL_DIGIT | IS_HEX_DIGIT;
		flags['1'] = NUMBER_START | IS_DIGIT_OR_SIGN | IS_OCTAL_DIGIT | IS_HEX_DIGIT;
		flags['2'] = NUMBER_START | IS_DIGIT_OR_SIGN | IS_OCTAL_DIGIT | IS_HEX_DIGIT;
		flags['3'] = NUMBER_START | IS_DIGIT_OR_SIGN | IS_OCTAL_DIGIT | IS_HEX_DIGIT;
		flags['4'] = NUMBER_START | IS_DIGIT_OR_SIGN | IS_OCTAL_DIGIT | IS_HEX_DIGIT;
		flags['5'] = NUMBER_START | IS_DIGIT_OR_SIGN | IS_OCTAL_DIGIT | IS_HEX_DIGIT;
		flags['6'] = NUMBER_START | IS_DIGIT_OR_SIGN | IS_OCTAL_DIGIT | IS_HEX_DIGIT;
		flags['7'] = NUMBER_START | IS_DIGIT_OR_SIGN | IS_OCTAL_DIGIT | IS_HEX_DIGIT;
		flags['8'] = NUMBER_START | IS_DIGIT_OR_SIGN | IS_HEX_DIGIT;
		flags['9'] = NUMBER_START | IS_DIGIT_OR_SIGN | IS_HEX_DIGIT;
		flags['<'] = NAME_END | DELIMITER | TOKEN_END;
		flags['>'] = NAME_END | DELIMITER | TOKEN_END;
		flags['A'] = IS_HEX_DIGIT;
		flags['B'] = IS_HEX_DIGIT;
		flags['C'] = IS_HEX_DIGIT;
		flags['D'] = IS_HEX_DIGIT;
		flags['E'] = IS_HEX_DIGIT;
		flags['F'] = IS_HEX_DIGIT;
		flags['['] = NAME_END | DELIMITER | TOKEN_END;
		flags[']'] = NAME_END | DELIMITER | TOKEN_END;
		flags['a'] = IS_HEX_DIGIT;
		flags['b'] = IS_HEX_DIGIT;
		flags['c'] = IS_HEX_DIGIT;
		flags['d'] = IS_HEX_DIGIT;
		flags['e'] = IS_HEX_DIGIT;
		flags['f'] = IS_HEX_DIGIT;
		flags['{'] = NAME_END | DELIMITER | TOKEN_END;
		flags['}'] = NAME_END | DELIMITER | TOKEN_END;
		flags[EOF] = NAME_END | IS_LINE_END | TOKEN_END;
		CHAR_FLAGS = flags;
 	}

	public Type1Lexer(InputStream initSource) throws IOException {
		this(initSource, false, true);
	}

	/**
	 * Create a new Type1Lexer.
	 *
	 * @param initSource  InputStream for lexer to read from.
	 * @param initExponent   Include parsing of exponents for real numbers.
	 * @param greedyRead     Whether to use large reads or small ones.
	 */
	public Type1Lexer(InputStream initSource, boolean initExponent, boolean greedyRead) throws IOException {
		source = initSource;
		position = 0;
		tokenStart = 0;
		allowExponent = initExponent;
		this.greedyFill = greedyRead;
	}

	/**
	 * Read an angle-bracketed item, either '<<' or a hex string starting '<'.
	 */
	private void readAngleToken() throws Exception {
		advance();
		if (current == '<') {
			advance();
			setString("<<");
		} else {
			setBytes(readHexString());
		}
	}

	/**
	 * Read a hexadecimal string. The introductory '<' has already been seen and
	 * eaten.
	 */
	private byte[] readHexString() throws Exception {
		boolean done = false;
		byte[] bytes = byteBuffer;
		byteCount = 0;

		while (!done) {
			// Get the first hex digit (but note that we can stop at any
			// whitespace or '>', which may or may not be the end of string).
			int high;
			int low;
			skipWhitespace();
			if (current == '>') {
				advance();
				break;
			}
			high = readHexDigit();

			// Get the second hex digit, but stop at any whitespace or '>', which
			// in either case really is the end of the string.
			skipWhitespace();
			if (current == '>') {
				low = 0;
				advance();
				done = true;
			} else {
				low = readHexDigit();
			}

			// Store the byte; grow the buffer if it is full.
			if (byteCount == bytes.length) {
				byte[] extraBytes = new byte[bytes.length + 1024];
				System.arraycopy(bytes, 0, extraBytes, 0, bytes.length);
				bytes = extraBytes;
			}
			bytes[byteCount++] = (byte) ((high << 4) + low);
		}

		// Copy the collected bytes into an array of exact length.
		byte[] retBytes = new byte[byteCount];
		System.arraycopy(bytes, 0, retBytes, 0, byteCount);
		return retBytes;
	}

	/**
	 * Read a keyword token.
	 */
	private void readKeyword() throws Exception {
		charCount = 0;

		// If it's an angle-bracket keyword, take the bracket and
		// one optional reduplication.
		if ((current != '<') && (current != '>')) {
			// Otherwise, take as many token characters as possible.
			while ( (CHAR_FLAGS[current] & TOKEN_END) == 0) {
				if (charCount == charBuffer.length) {
					char[] extraChars = new char[charBuffer.length + 256];
					System.arraycopy(charBuffer, 0, extraChars, 0, charCount);
					charBuffer = extraChars;
				}
				charBuffer[charCount++] = (char) advance();
			}

			// If it's a single one of whatever, take it.
			if (charCount == 0) {
				if (current == EOF) {
					throw new EOFException();
				}
				charBuffer[charCount++] = (char) advance();
			}
		} else {
			char firstCh = (char) advance();
			charBuffer[charCount++] = firstCh;
			if (firstCh == current) {
				charBuffer[charCount++] = (char) advance();
			}
		}

		// One-character tokens do not have to allocate a new string,
		// but can reuse the replicas in the single-char list.
		if (charCount == 1) {
			int index = charBuffer[0] - '!';
			if ((index >= 0) && (index < 95)) {
				if (SINGLE_CHAR_NAMES[index] == null) {
					SINGLE_CHAR_NAMES[index] = new String(charBuffer, 0, charCount);
				}
				setString(SINGLE_CHAR_NAMES[index]);
				return;
			}
		}

		setString(new String(charBuffer, 0, charCount));
	}

	/**
	 * Read a name.
	 * <p>
	 * The current char is the initial slash.
	 */
	private void readName() throws Exception {
		charCount = 0;

		// Skip the first char, the slash.
		advance();

		while (true) {
			// Stop at 127 characters.
			if (charCount >= 127) {
				break;
			}

			// Accept any character that does not end a name.
			if ((CHAR_FLAGS[current] & NAME_END) == 0) {
				charBuffer[charCount++] = (char) advance();
				continue;
			}

			// Any name terminator other than '#' ends the name.
			if (current != '#') {
				break;
			}

			// The hex escape notation for chars.
			advance();
			char newChar = (char) ((readHexDigit() << 4) + readHexDigit());
			if (newChar == 0) {
				throw new FontFormatException("");
			}
			charBuffer[charCount++] = newChar;
		}

		setName(new String(charBuffer, 0, charCount));
	}

	/**
	 * Read a number. Handle integers and real numbers.
	 */
	private void readNumber() throws Exception {
		while (true) {
			// Init all numeric variables.
			boolean secondDot = false;
			boolean floating = false;
			boolean negative = false;
			int fracDigits = 0;
			int overallNumber = 0;
			int result = 0;

			// If there's a negative, check ahead to see whether it's part of
			// the '-|' keyword. If not, read it in as part of the number.
			if (current == '-') {
				// If the next char is a bar, return the '-|' keyword.
				int nextChar = skipToNext();
				if (nextChar == '|') {
					advance();
					setString("-|");
					return;
				}
				negative = true;

			} else if (current == '+') {
				advance();
			}

			while (true) {
				// Read digits before or after the '.'.
				if ((current >= '0') && (current <= '9')) {
					int digit = advance() - '0';
					if (floating) {
						fracDigits++;
						if (fracDigits < 10) {
							result += (result << 2);
							result += (result + digit);
						} else {
							fracDigits--;
						}
					} else {
						overallNumber += (overallNumber << 2);
						overallNumber += (overallNumber + digit);
					}
					continue;
				}

				if (current == '.') {
					if (!floating) {
						advance();
						floating = true;

						continue;
					}
					// It's the second '.' in this number.
					secondDot = true;
				}

				if (!secondDot) {
					// Check for an exponent.
					if (allowExponent && ((current == 'E') || (current == 'e'))) {
						double exponent = 0.0;
						int expPositive = 1;
						double factor = 1.0;

						advance();

						if (current == '-') {
							expPositive = 0;
							advance();
						} else if (current == '+') {
							advance();
						}

						while ((current >= '0') && (current <= '9')) {
							exponent = ((exponent * 10) + (current - '0'));
							advance();
						}

						double tempDouble = (expPositive != 0) ? exponent : -exponent;
						factor = Math.pow(10.0, tempDouble);

						tempDouble = overallNumber + (result * (DECIMAL_SCALES[fracDigits]));
						if (negative != false) {
							tempDouble = -tempDouble;
						}
						setFloat((float) (tempDouble * factor));
						return;
					}

					// Set either an integer or float, whichever is appropriate.
					if (floating) {
						double tempDouble = overallNumber + (result * (DECIMAL_SCALES[fracDigits]));

						if (negative != false) {
							tempDouble = -tempDouble;
						}
						setFloat((float) tempDouble);
					} else {
						setInt(negative ? -overallNumber : overallNumber);
					}

					return;
				}
				break;
			}

			// Found a second '.': start the number over at that '.'.
		}
	}

	/**
	 * Read a string in parentheses. The introductory '(' has not been seen or
	 * consumed.
	 */
	private void readLiteralString() throws Exception {
		int ch;
		advance();

		// Collect each char into the buffer.
		byte[] bytes = byteBuffer;
		byteCount = 0;
		stringDepth = 0;

		while (true) {
			// Exit when an end-of-string char is encountered, and note
			// any other special chars.
			ch = readStringChar();
			if (ch == STRING_END) {
				break;
			}

			// Put the char in a buffer; if it's full, enlarge it.
			if (byteCount >= bytes.length) {
				byte[] tempBuffer = new byte[bytes.length + 256];
				System.arraycopy(bytes, 0, tempBuffer, 0, bytes.length);
				bytes = tempBuffer;
			}
			bytes[byteCount++] = (byte) ch;
		}

		// Copy the collected bytes into an array of exact length.
		byte[] retBytes = new byte[byteCount];
		System.arraycopy(bytes, 0, retBytes, 0, byteCount);

		setBytes(retBytes);
	}

	/**
	 * Read a token.
	 */
	private void readToken() throws Exception {
		if ((CHAR_FLAGS[current] & NUMBER_START) != 0) {
			readNumber();
			return;
		}

		switch (current) {
		case '/':
			readName();
			break;
		case '(':
			readLiteralString();
			break;
		case '<':
			readAngleToken();
			break;
		case EOF:
			tokenType = EOF; // Special case here
			break;
		default:
			readKeyword();
			break;
		}
	}

	/**
	 * Returns the number of bytes available.
	 */
	public int available() throws IOException {
		return (source.available() + bufferCount) - bufferPos;
	}

	public void close() throws IOException {
		source.close();
	}

	// Whether fillBuffer reads as much as fits into the buffer.
	boolean greedyFill;

	/**
	 * Enlarge the buffer to at least bytesNeeded available bytes beyond the
	 * buffer position.
	 *
	 * If the underlying stream can't provide bytesNeeded bytes, this method
	 * will read as much as it can.
	 *
	 * When greedyFill is set, this method tries to fill the whole internal
	 * buffer; otherwise it reads only the missing bytes.
	 *
	 * @return The number of bytes provided in the buffer, or <code>-1</code>
	 *         if no bytes can be provided.
	 */
	private int fillBuffer(final int bytesNeeded) throws IOException {
		int bytesNeed = bytesNeeded, countFilled, countFound, startPos;

		if (bytesNeed > buffer.length) {
			bytesNeed = buffer.length;
		}

		countFound = bufferCount - bufferPos;
		if (countFound >= bytesNeed) {
			return countFound;
		}

		if (((buffer.length - bufferPos) < bytesNeed) && (bufferPos > 0)) {
			startPos = (markIndex > 0) ? markIndex : bufferPos;
			bufferCount -= startPos;
			if (bufferCount > 0) {
				System.arraycopy(buffer, startPos, buffer, 0, bufferCount);
			}
			markIndex -= startPos;
			bufferPos -= startPos;
		}

		countFilled = buffer.length - bufferCount;
		if (!greedyFill) {
			countFilled = bytesNeed - countFound;

		}
		while (countFilled > 0) {
			startPos = source.read(buffer, bufferCount, countFilled);
			if (startPos == -1) {
				if (countFound == 0) {
					countFound = -1;
				}
				return countFound;
			}
			bufferCount += startPos;
			countFound += startPos;
			countFilled -= startPos;
		}
		return countFound;
	}

	/**
	 * Read an octal escape, \ddd.
	 * <p>
	 * The backslash has already been eaten, and the first octal digit is next.
	 */
	private char readOctalEscape() throws Exception {
		char result = 0;
		int count = 0;

		while (((CHAR_FLAGS[current] & IS_OCTAL_DIGIT) != 0) && (count++ < 3)) {
			result = (char) (result << 3);
			result += (advance() - '0');
		}
		return result;
	}

	/**
	 * The integer value from an ASCII hex digit char.
	 */
	public static int hexDigitValue(int ch) {
		if (ch < 'A') {
			return ch - '0';
		} else if (ch < 'a') {
			return ch - 'A' + 10;
		} else {
			return ch - 'a' + 10;
		}
	}

	/**
	 * Return the current int() or real() as an integer.
	 */
	public int getInteger() {
		if (tokenType == TYPE_REAL) {
			return Math.round(floatValue);
		} else {
			return intValue;
		}
	}

	/**
	 * Whether a character is an ASCII digit from 0-9, A-F, or a-f.
	 * <p>
	 * This is the charset valid for use in hex strings or numbers.
	 */
	public static boolean isHexDigit(int ibyte) {
		if ((CHAR_FLAGS[ibyte] & IS_HEX_DIGIT) != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @return The value of the current STRING token.
	 */
	public String getString() {
		return stringValue;
	}

	/**
	 * Load the current byte into the 'current' var.
	 */
	private void loadCurrent() throws IOException {
		if (current == EOF) {
			return;
		}
		if ((bufferCount <= bufferPos) && (fillBuffer(1) < 0)) {
			current = EOF;
			return;
		}
		current = buffer[bufferPos] & 0xff;
	}

	/**
	 * Mark the current position in the stream. These marks are intended to let you
	 * see if a correct sequence occurs before you commit to a particular choice
	 * about token meanings.
	 *
	 * @param readLimit The minimum size the internal buffer is grown to.
	 */
	public void mark(int readLimit) {
		if (buffer.length < readLimit) {
			byte[] tempBuffer = new byte[readLimit];
			if (bufferCount > 0) {
				System.arraycopy(buffer, 0, tempBuffer, 0, bufferCount);
			}
			buffer = tempBuffer;
		}
		markIndex = bufferPos;
		markPosition = position;
		markCurrent = current;
	}

	public boolean markSupported() {
		return true;
	}

	/**
	 * Return a font name. Requires type==NAME.
	 * <p>
	 * Example: the name "/History" will return the string "History".
	 */
	public String getName() {
		return nameValue;
	}

	/**
	 * Read the next byte of input into the 'current' variable.
	 * <p>
	 *
	 * @return The old value of 'current'.
	 */
	private final int advance() throws IOException {
		int oldChar = current;
		if (current == EOF) {
			return oldChar;
		}
		position++;
		bufferPos++;

		if ((bufferCount <= bufferPos) && (fillBuffer(1) < 0)) {
			current = EOF;
			return oldChar;
		}
		current = buffer[bufferPos] & 0xff;

		return oldChar;
	}

	/**
	 * Skip to the next char.
	 *
	 * @return The new current char.
	 */
	protected int skipToNext() throws IOException {

		if (current == EOF) {
			return current;
		}

		position++;
		bufferPos++;
		if ((bufferCount <= bufferPos) && (fillBuffer(1) < 0)) {
			current = EOF;
			return current;
		}
		current = buffer[bufferPos] & 0xff;

		return current;
	}

	/**
	 * Read a hexadecimal digit.
	 * <p>
	 * Skips any whitespace first. Accept uppercase and lowercase letters.
	 */
	private int readHexDigit() throws Exception {
		skipWhitespace();
		if ((current >= '0') && (current <= '9')) {
			return advance() - '0';
		} else if ((current >= 'A') && (current <= 'F')) {
			return advance() - 'A' + 10;
		} else if ((current >= 'a') && (current <= 'f')) {
			return advance() - 'a' + 10;
		} else if (current == EOF) {
			throw new EOFException();
		} else {
			throw new FontFormatException("");
		}
	}

	/**
	 * On seeing a backslash in a literal string, read the whole escape sequence.
	 * <p>
	 * The initial backslash in the sequence has already been eaten.
	 * <p>
	 * @return the value of an octal escape, the control char for \b \f \n \r \t,
	 *         or <code>0x20000</code> | any other escaped char
	 */
	private int readEscape() throws Exception {
		if ((CHAR_FLAGS[current] & IS_OCTAL_DIGIT) != 0) {
			return readOctalEscape();
		}

		int c = advance();
		switch (c) {
		case EOF:
			throw new EOFException();
		case 'b':
			return '\b';
		case 'f':
			return '\f';
		case 'r':
			return '\r';
		case 't':
			return '\t';
		case 'n':
			return '\n';
		default:
			// Any other escaped character is flagged with bit 0x20000.
			return 0x20000 | c;
		}
	}

	/**
	 * Read a character from a literal string.
	 * <p>
	 * If the char begins an escape sequence, accept and return the escape,
	 * unless the escape char is followed by a line break: then both are
	 * dropped and the next char is returned.
	 * <p>
	 *
	 * @return The character, or STRING_END for the close paren that matches
	 *         the string's open paren.
	 */
	private int readStringChar() throws Exception {
		int c = advance();
		switch (c) {
		case EOF:
			throw new EOFException();
		case '\\':
			if (!skipLineBreak()) {
				c = readEscape();
			} else {
				c = readStringChar();
			}
			break;
		case '(':
			stringDepth++;
			break;
		case ')':
			if (stringDepth-- == 0) {
				c = STRING_END;
			}
			break;
		}
		return c;
	}

	/**
	 * Read the next token from the stream.
	 * <p>
	 */
	public void nextToken() throws Exception {
		cachedString = null;
		loadCurrent();
		skipWhitespace();
		tokenStart = position;
		readToken();
	}

	public int getPosition() {
		return position;
	}

	/**
	 * Reads the next byte of data from this input stream. The value byte is
	 * returned as an <code>int</code> in the range <code>0</code> to
	 * <code>255</code>. If no byte is available because the end of the stream
	 * has been reached, the value <code>-1</code> is returned.
	 *
	 * @return the next byte of data, or <code>-1</code> if the end of the stream
	 *         is reached.
	 * @exception IOException if an I/O error occurs.
	 */
	public int read() throws IOException {
		if ((bufferCount > bufferPos) || (fillBuffer(1) >= 0)) {
			position++;
			return buffer[bufferPos++] & 0xff;
		} else {
			return -1;
		}
	}

	/**
	 * Reads up to <code>len</code> bytes into <code>b</code>, starting at
	 * <code>b[off]</code>.
	 *
	 * @param b    destination buffer.
	 * @param off  offset at which to start storing bytes.
	 * @param len  maximum number of bytes to read.
	 * @return the number of bytes read, or <code>-1</code> if the end of the
	 *         stream has been reached before any byte was read.
	 * @exception IOException if an I/O error occurs.
	 */
	public int read(byte b[], int off, int len) throws IOException {
		int bytesWritten = 0;
		if ((b.length - off) < len) {
			len = b.length - off;
		}

		while (len > 0) {
			int chunkSize = bufferCount - bufferPos;
			int copyOff;
			if (chunkSize > len) {
				chunkSize = len;
			} else if (chunkSize <= 0) {
				copyOff = fillBuffer(len);
				if (copyOff < 0) {
					if (bytesWritten == 0) {
						bytesWritten = -1;
					}
					break;
				}

				// Find the new chunk size, or the bytes we needed, whichever
				// is smaller.
				chunkSize = bufferCount - bufferPos;
				if (chunkSize > len) {
					chunkSize = len;
				}
			}

			System.arraycopy(buffer, bufferPos, b, off, chunkSize);
			bufferPos += chunkSize;
			position += chunkSize;
			bytesWritten += chunkSize;
			len -= chunkSize;
			off += chunkSize;
		}
		return bytesWritten;
	}

	/**
	 * Get the current value as a single-precision floating-point number.
	 */
	public float getFloat() {
		if (tokenType == TYPE_INT) {
			return intValue;
		} else {
			return floatValue;
		}
	}

	/**
	 * Reset the stream to the most recent mark.
	 * <p>
	 *
	 * @exception IOException if no mark has been set
	 */
	public void reset() throws IOException {
		if (markIndex >= 0) {
			bufferPos = markIndex;
			position = markPosition;
			current = markCurrent;
		} else {
			throw new IOException("reset to invalid mark");
		}
	}

	/**
	 * Set the tokenizer to return an INT with the specified value.
	 */
	protected void setInt(int newValue) {
		tokenType = TYPE_INT;
		intValue = newValue;
	}

	/**
	 * Set the tokenizer to return a STRING with the specified character sequence.
	 */
	protected void setString(String newString) {
		tokenType = TYPE_STRING;
		stringValue = newString;
		return;
	}

	protected void setName(String newName) {
		tokenType = TYPE_NAME;
		nameValue = newName;
	}

	/**
	 * Set the tokenizer to return a REAL with a float value.
	 */
	protected void setFloat(float newValue) {
		tokenType = TYPE_REAL;
		floatValue = newValue;
	}

	/**
	 * Set the tokenizer to return BYTES type with the specified byte array.
	 */
	protected void setBytes(byte[] newBytes) {
		tokenType = TYPE_BYTES;
		bytesValue = newBytes;
	}

	/**
	 * Skips over and discards up to n bytes of data from this input stream. The
	 * actual number of bytes skipped is returned, or <code>-1</code> at the end
	 * of the stream.
	 *
	 * @param n the number of bytes to be skipped.
	 * @return the actual number of bytes skipped.
	 * @exception IOException if an I/O error occurs.
	 */
	public long skip(long n) throws IOException {
		int bytesWritten = 0;
		if (n > 0) {
			int chunkSize = (n <= buffer.length) ? (int) n : buffer.length;

			bytesWritten = bufferCount - bufferPos;
			if (bytesWritten > chunkSize) {
				bytesWritten = chunkSize;
			}
			if (bytesWritten > 0) {
				bufferPos += bytesWritten;
				position += bytesWritten;
				return bytesWritten;
			}

			// With a mark set, the skipped bytes must stay in the buffer.
			if (markIndex >= 0) {
				if (fillBuffer(chunkSize) < 0) {
					return -1;
				}
				bytesWritten = bufferCount - bufferPos;
				if (bytesWritten > chunkSize) {
					bytesWritten = chunkSize;
				}
				bufferPos += bytesWritten;
				position += bytesWritten;
				return bytesWritten;
			}

			// That's all. Pass the skip through.
			long skipped = source.skip(n);
			position += skipped;
			return skipped;
		}
		return bytesWritten;
	}

	/**
	 * Skip a line break, if one exists.
	 * <p>
	 * Advance the 'current' var if there's a CR, LF or CR/LF.
	 *
	 * @return Whether a CR or LF was found
	 */
	private boolean skipLineBreak() throws Exception {
		boolean result = false;

		if (current == '\r') {
			advance();
			result = true;
		}

		if (current == '\n') {
			advance();
			result = true;
		}
		return result;
	}

	/**
	 * Skip over any number of whitespace characters, or % comments.
	 * <p>
	 * This leaves the 'current' char at the next non-whitespace.
	 */
	public void skipWhitespace() throws Exception {
		while (true) {
			// Regular whitespace
			if ((CHAR_FLAGS[current] & IS_WHITESPACE) != 0) {
				advance();
				continue;
			}

			if (current != '%') {
				break; // Found the start of a token
			}

			// Skip % comments to the end of line or document.
			while ((CHAR_FLAGS[skipToNext()] & IS_LINE_END) == 0) {
				;
			}
		}
	}

	/**
	 * Make a String from bytes.
	 * <p>
	 * Each byte 0x00-0xff becomes one char 0x0000-0x00ff in the string.
	 *
	 */
	public static String bytesToString(byte[] bytes) {
		return bytesToStringRange(bytes, 0, bytes.length);
	}

	/**
	 * Convert a byte range inside an array to a String, one char per byte.
	 */
	public static String bytesToStringRange(byte[] bytes, int off, int len) {
		if (len > (bytes.length - off)) {
			len = bytes.length - off;
		}

		char[] ca = new char[len];
		for (int i = 0; i < len; i++) {
			ca[i] = (char) (bytes[off + i] & 0xff);
		}

		return new String(ca);
	}

	/**
	 * A string description of the current token value.
	 * <p>
	 */
	protected String describeValue() {
		if (cachedString == null) {
			switch (tokenType) {
			case TYPE_STRING:
				cachedString = stringValue;
				break;
			case TYPE_BYTES:
				cachedString = bytesToString(bytesValue);
				break;

			case TYPE_NAME:
				cachedString = "/" + nameValue;
				break;

			case TYPE_INT:
				cachedString = Integer.toString(intValue, 10);
				break;

			case TYPE_REAL:
				cachedString = Float.toString(floatValue);
				break;
			}
		}
		return cachedString;
	}

	/**
	 * The type of this current token.
	 *
	 */
	public int getType() {
		return tokenType;
	}

	boolean allowExponent = false;

}
