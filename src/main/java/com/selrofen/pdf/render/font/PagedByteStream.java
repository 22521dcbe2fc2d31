package com.selrofen.pdf.render.font;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import java.util.logging.Logger;

public class PagedByteStream extends InputStream {

	Vector blocks;

	int blockOffsets[];

	int blockCount;

	int indexMask; // 0xf0000000 for allocated streams, 0 for streams read from an InputStream

	byte elementType;

	Object currentBlock;

	int blockLimit;

	int blockIndex;

	int blockPos;

	int totalLength;

	private static final int BLOCK_SIZE = 0x1000;

	int instanceId;

	int markPos;

	int markBlockIndex;

	static int instanceCount = 0;

	static int resetCount = 0;

	public PagedByteStream(int size, byte type) {
		indexMask = 0xf0000000;
		blockIndex = 0;
		blockPos = 0;
		totalLength = 0;
		instanceId = instanceCount++;

		elementType = type;
		blocks = new Vector<Object>(5);
		// One more offset entry than size, since each allocate call also writes the entry after
		// the one it returns.
		blockOffsets = new int[size + 1];
		blockOffsets[0] = 0;
		blockCount = 1;
		blocks.addElement(newBlock(BLOCK_SIZE));
	}

	public PagedByteStream(int size) {
		this(size, (byte) 2);
	}

	/**
	 * Shares blocks and blockOffsets with idx, so data is not copied and allocations through
	 * either stream are seen by both; only the read cursor is separate.
	 */
	private PagedByteStream(PagedByteStream idx) {
		blockIndex = 0;
		blockPos = 0;
		totalLength = 0;

		blocks = idx.blocks;
		blockOffsets = idx.blockOffsets;
		blockCount = idx.blockCount;
		indexMask = idx.indexMask;
		elementType = idx.elementType;
		currentBlock = idx.currentBlock;
		blockLimit = idx.blockLimit;
		blockIndex = idx.blockIndex;
		blockPos = idx.blockPos;
		totalLength = idx.totalLength;
		instanceId = instanceCount++;
	}

	/**
	 * Read the whole stream into byte blocks.
	 */
	public PagedByteStream(InputStream in) throws IOException {
		// index length bit is meaningless for here, so 0 it out for comparison
		// later
		elementType = (byte) 1;
		indexMask = 0;
		blockIndex = 0;
		blockPos = 0;
		totalLength = 0;
		instanceId = instanceCount++;

		int numberRead = 0;
		boolean done = false;
		if (in == null) {
			return;
		}
		blockOffsets = new int[500];
		blockOffsets[0] = 0;
		blockCount = 1;
		blocks = new Vector<byte[]>(5, 10);
		blocks.addElement((byte[]) newBlock(BLOCK_SIZE));

		while (!done) {
			// allocate returns an entry whose upper 16 bits name the block that blockAt fetches.
			byte objs[] = (byte[]) blockAt(allocate(BLOCK_SIZE, 0)); // allocated block

			int nread = 0;
			int total = 0;

			// Read errors are passed on, and a short block ends the whole loop.
			do {
				try {
					nread = 0;
					nread = in.read(objs, total, BLOCK_SIZE - total);
				} catch (IOException e) {
					throw e;
				}
				if (nread > 0) {
					total += nread;
				}
			} while ((nread > 0) && (total < BLOCK_SIZE));

			if (total < BLOCK_SIZE) {
				done = true;
			}

			numberRead += total;
		}
		// totalLength here counts allocated bytes, all multiples of BLOCK_SIZE, so the modulo
		// yields 0 when a single block exists.
		if ((blockIndex + 1) == blocks.size()) {
			blockLimit = totalLength % BLOCK_SIZE;
		} else {
			blockLimit = BLOCK_SIZE;
		}

		currentBlock = blocks.elementAt(blockIndex);
		totalLength = numberRead;
	}

	public Object newBlock(int length) {
		if (elementType == (byte) 2) {
			return new short[length];
		} else if (elementType == (byte) 1) {
			return new byte[length];
		} else {
			return null;
		}
	}

	protected void finalize() throws Throwable {
		super.finalize();
	}

	public int toUnsignedShort(int var) {
		return var & 0xffff;
	}

	/**
	 * The duplicate starts at position 0 with its mark cleared; its blockLimit is BLOCK_SIZE
	 * unless block 0 is the last block.
	 */
	public synchronized PagedByteStream duplicate() {
		PagedByteStream newStream = new PagedByteStream(this);

		newStream.blockIndex = 0;
		newStream.blockPos = 0;
		if (blocks.size() == 1) {
			newStream.blockLimit = totalLength % BLOCK_SIZE;
		} else {
			newStream.blockLimit = BLOCK_SIZE;
		}
		newStream.currentBlock = blocks.elementAt(0);
		newStream.markPos = 0;
		newStream.markBlockIndex = 0;
		return newStream;
	}

	public Object blockAt(int idx) {
		// Entry layout: block index in bits 16 and up, offset in the low 16 bits; e.g. 0x00020010
		// selects block 2.
		int indexPart = idx & ~indexMask;

		// The upper 16 bits select the block.
		indexPart = indexPart >> 16;
		return blocks.elementAt(indexPart);
	}

	/**
	 * The offset of an entry within its block: the low 16 bits.
	 */
	public int getOffset(int idx) {
		return idx & 0xffff;
	}

	public synchronized void mark(int readLimit) {
		markPos = blockPos;
		markBlockIndex = blockIndex;
	}

	public boolean markSupported() {
		return false;
	}

	public int read() throws IOException {
		int val;

		// Blocks are allocated whole; the data read in ends at totalLength, and the last block's
		// data at its limit.
		if (blockPos >= blockLimit || elementType == (byte) 1 && blockIndex * BLOCK_SIZE + blockPos >= totalLength) {
			return -1;
		}
		if (elementType == (byte) 2) {
			// Short blocks yield the element sign-extended to an int.
			val = ((short[]) currentBlock)[blockPos++];
		} else {
			val = ((byte[]) currentBlock)[blockPos++] & 0xff;
		}
		// At a block's limit the cursor moves to the next block; on the last block it stays at the
		// limit, so that the next read returns -1.
		if (blockPos == blockLimit) {
			if (blockIndex < (blocks.size() - 1)) {
				blockPos = 0;
				blockIndex++;
				currentBlock = blocks.elementAt(blockIndex);
				if (blockIndex == (blocks.size() - 1)) {
					blockLimit = totalLength % BLOCK_SIZE;
				} else {
					blockLimit = BLOCK_SIZE;
				}
			}
		}
		return val;
	}

	public int read(byte outputArray[]) throws IOException {
		return read(outputArray, 0, outputArray.length);
	}

	public int read(byte outputArray[], int offset, int length) throws IOException {
		if (length <= 0) {
			return 0;
		}

		int val = read();

		if (val == -1) {
			return -1;
		}
		outputArray[offset] = (byte) val;

		int i = 1;

		try {
			while (i < length) {
				val = read();
				if (val != -1) {
					if (outputArray != null) {
						outputArray[offset + i] = (byte) val;
					} else {
						;
					}
				} else {
					return i;
				}
				i++;
			}
			return i;
		} catch (IOException e) {
			return i;
		}
	}

	/**
	 * Each entry packs block << 16 | offset. The entry before the new one marks where this
	 * allocation starts and is returned with flags ORed in; e.g. offset 0x100 in block 1, size
	 * 0x20 returns 0x00010100 | flags.
	 */
	public int allocate(int sizeNeeded, int flags) {
		int indexPart; // last stored offset entry
		int blockResidual = 0; // block index of the last stored offset
		int available, byteOff, index;

		if (sizeNeeded <= BLOCK_SIZE) {
			indexPart = blockOffsets[blockCount - 1];
			blockResidual = indexPart >> 16; // upper half is an index into
			// the blocks vector
			byteOff = indexPart & 0x0000ffff; // offset within block

			available = BLOCK_SIZE - byteOff;

			totalLength += sizeNeeded;

			if ((blockCount + 1) > blockOffsets.length) {
				int tmpArray[] = new int[blockCount + 100];

				System.arraycopy(blockOffsets, 0, tmpArray, 0, blockCount);
				blockOffsets = tmpArray;
			}
			// A request that does not fit in the rest of the block starts at offset 0 of a newly
			// added block.
			if (available < sizeNeeded) {
				blocks.addElement(newBlock(sizeNeeded <= BLOCK_SIZE ? BLOCK_SIZE : sizeNeeded));
				index = (blocks.size() - 1) << 16;
				// since we added a new
				// block, we need to
				// indicate this...
				index |= flags;
				blockOffsets[blockCount - 1] = index;
				blockOffsets[blockCount] = ((blocks.size() - 1) << 16) + sizeNeeded;
			} else {
				// An allocation that fills the block exactly makes the next entry point at offset
				// 0 of a new block.
				if ((byteOff + sizeNeeded) == BLOCK_SIZE) { // full
					// block
					blockResidual += 1;
					byteOff = 0;
					blocks.addElement(newBlock(sizeNeeded <= BLOCK_SIZE ? BLOCK_SIZE : sizeNeeded));
					blockOffsets[blockCount - 1] |= flags;
					blockOffsets[blockCount] = (blockResidual << 16) + byteOff;
				} else {
					blockOffsets[blockCount - 1] |= flags;
					blockOffsets[blockCount] = (blockResidual << 16) + byteOff + sizeNeeded;
				}
			}
			blockCount++;
			return blockOffsets[blockCount - 2];
		}

		else { // request larger than one block
			// Requests over BLOCK_SIZE allocate nothing and return 0.
			Logger.global.warning("Memory request too big! " + sizeNeeded + " vs " + BLOCK_SIZE + " max allowed");
		}
		return 0;
	}

	public synchronized void reset() {
		resetCount++;
		blockPos = markPos;
		blockIndex = markBlockIndex;
		currentBlock = blocks.elementAt(blockIndex);
		if (blockIndex == (blocks.size() - 1)) {
			blockLimit = totalLength % BLOCK_SIZE;
		} else {
			blockLimit = BLOCK_SIZE;
		}
	}

	public long skip(long n) throws IOException {
		// Uses a linear position; e.g. block 1, position 100, n = 5000 gives 9196, which is block
		// 2, position 1004. It stops at totalLength.
		int start = (blockIndex * BLOCK_SIZE) + blockPos;
		int temp = (int) Math.min(start + n, totalLength);
		blockIndex = temp / BLOCK_SIZE;
		currentBlock = blocks.elementAt(blockIndex);
		blockPos = temp % BLOCK_SIZE;
		if (blockIndex == (blocks.size() - 1)) {
			blockLimit = totalLength % BLOCK_SIZE;
		} else {
			blockLimit = BLOCK_SIZE;
		}
		return temp - start;
	}
}
