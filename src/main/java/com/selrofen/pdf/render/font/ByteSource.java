package com.selrofen.pdf.render.font;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Random access to the binary data of a font file from an offset on: the data after
 * StartData of a CID-keyed font, read by position.
 */
public class ByteSource {

	private RandomAccessFile file;

	private InputStream stream;

	/** The rest of the stream from the offset on. */
	private byte[] data;

	private int offset;

	/** Where loadCharString puts the decoded charstrings. */
	PagedByteStream glyphCache;

	public ByteSource(RandomAccessFile file, int offset) {
		this.file = file;
		this.offset = offset;
	}

	public ByteSource(InputStream stream, int offset) {
		this.stream = stream;
		this.offset = offset;
	}

	/**
	 * Sets the file position of byte 0. A stream must stand at that position: the rest of it
	 * is read now.
	 */
	public void setOffset(int offset) throws IOException {
		this.offset = offset;
		// Reads the whole rest of the stream into memory at once, so setOffset must come after the
		// stream is positioned.
		if (stream != null)
			data = stream.readAllBytes();
	}

	public int byteAt(int pos) throws IOException {
		// Without a file, pos indexes data directly and the offset is not added, so a stream
		// source has to be read from the offset on.
		if (file == null)
			return data[pos] & 0xff;
		// RandomAccessFile.read returns -1 past the end of the file, and that value is passed on
		// unchanged.
		file.seek(offset + pos);
		return file.read();
	}

	/**
	 * Reads the charstring from start to end, decrypts it when encrypted, and stores it
	 * decoded (after lenIV bytes) at the start of a glyph cache block.
	 *
	 * @return the glyph cache entry
	 */
	public int loadCharString(int start, int end, boolean encrypted, int lenIV)
			throws IOException {
		byte[] charString = new byte[end - start];
		for (int i = 0; i < charString.length; i++)
			charString[i] = (byte) byteAt(start + i);
		if (encrypted)
			EexecInputStream.decrypt(charString, 0, charString.length - 1);
		short[] words = new short[charString.length + 1];
		int count = StreamDecoder.decode(charString, charString.length - lenIV, lenIV, words,
				0, FontType.TYPE1);
		int entry = glyphCache.allocate(0x1000, 0x10000000);
		// The words go to index 0 of the block, unlike storeGlyph, which writes at getOffset;
		// renderCharString reads cid blocks from index 0.
		System.arraycopy(words, 0, (short[]) glyphCache.blockAt(entry), 0, count);
		return entry;
	}
}
