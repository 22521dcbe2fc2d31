package com.peltanor.vision.qrcode2;

import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonDecoder;
import com.google.zxing.common.reedsolomon.ReedSolomonException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.decoder.Version;
import com.peltanor.vision.qrcode.QRCodeData;

/**
 * Decodes the module matrix of a QR code: format information, unmasking, codewords, error
 * correction per block and data segments.
 */
public class QRCodeDecoder {

	/**
	 * Modules per side of a version, e.g. 21 for version 1.
	 */
	public int getDimension(int version) {
		// Version 40 gives 177.
		return 17 + 4 * version;
	}

	/**
	 * The matrix is indexed matrix[x][y], 1 = dark. When a block cannot be corrected the data is
	 * still returned, with isDecodingSuccessfull() false.
	 */
	public QRCodeData decode(int[][] matrix) {
		// This inverts getDimension: a width of 25 gives version 2. Integer division rounds down
		// any width that is not 17 + 4v.
		int version = (matrix.length - 17) / 4;
		QrMatrix qr = new QrMatrix(matrix, version);

		// format index: error correction level in bits 3-4, mask in bits 0-2
		int format = qr.readFormatInfo();
		// Unmasking has to come before readCodewords, which reads the modules as they stand.
		// Format 13 gives mask 5 and level bits 1.
		qr.applyMask(format & 7);

		// EC block table (ISO 18004 table 9)
		Version v = Version.getVersionForNumber(version);
		Version.ECBlocks ecBlocks = v.getECBlocksForLevel(ErrorCorrectionLevel.forBits(format >> 3));
		int ec = ecBlocks.getECCodewordsPerBlock();
		int[] codewords = qr.readCodewords(v.getTotalCodewords());

		// blocks of the second group hold one data codeword more
		int[][] blocks = new int[ecBlocks.getNumBlocks()][];
		int n = 0;
		Version.ECB[] groups = ecBlocks.getECBlocks();
		for (int g = 0; g < groups.length; g++) {
			for (int i = 0; i < groups[g].getCount(); i++)
				blocks[n++] = new int[groups[g].getDataCodewords() + ec];
		}

		// de-interleave: the data codewords column by column, then the EC codewords
		int pos = 0;
		// blocks[n - 1] is built last, so it comes from the last group and is the longest. Shorter
		// blocks skip the final data column.
		for (int i = 0; i < blocks[n - 1].length - ec; i++) {
			for (int b = 0; b < n; b++) {
				if (i < blocks[b].length - ec)
					blocks[b][i] = codewords[pos++];
			}
		}
		for (int i = 0; i < ec; i++) {
			for (int b = 0; b < n; b++)
				blocks[b][blocks[b].length - ec + i] = codewords[pos++];
		}

		ReedSolomonDecoder rs = new ReedSolomonDecoder(GenericGF.QR_CODE_FIELD_256);
		boolean corrected = true;
		// Total codewords minus n * ec equals the sum of the data codewords of every block.
		int[] dataCodewords = new int[v.getTotalCodewords() - n * ec];
		pos = 0;
		for (int b = 0; b < n; b++) {
			try {
				// The block is corrected in place. If correction fails, its data codewords are
				// still copied unchanged.
				rs.decode(blocks[b], ec);
			} catch (ReedSolomonException e) {
				corrected = false;
			}
			System.arraycopy(blocks[b], 0, dataCodewords, pos, blocks[b].length - ec);
			pos += blocks[b].length - ec;
		}

		BitBuffer data = new BitBuffer();
		for (int i = 0; i < dataCodewords.length; i++)
			data.appendBits(dataCodewords[i], 8);

		// uncorrected data that does not parse into segments is returned as codewords
		int[] value = dataCodewords;
		try {
			// version selects the widths of the character count fields.
			value = new QrDecoder().decodeSegments(data, version);
		} catch (Exception e) {
			// A parse failure only propagates when every block was corrected.
			if (corrected)
				throw e;
		}
		return new QRCodeData(value, corrected);
	}
}
