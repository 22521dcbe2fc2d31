/*
 * Tests QRCodeDecoder on module matrices from zxing's Encoder, with version, level and mask fixed
 * per case: every level with every mask, three data modes plus kanji, a version with two block
 * groups, and Reed-Solomon repair up to the point of failure. Two small tests cover
 * BitBuffer.prependBits and ObjectAnchor's centre on a drawn image.
 */
package com.peltanor.vision.qrcode2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.peltanor.vision.RImage;
import com.peltanor.vision.qrcode.QRCodeData;
import com.peltanor.vision.recognition.Point;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.Map;
import org.junit.jupiter.api.Test;

class QRCodeDecoderTest {

	/** matrix[x][y] of a symbol made by zxing's encoder, 1 = dark; byte mode starts with an ECI */
	static int[][] symbol(String text, ErrorCorrectionLevel level, int version, int mask) throws Exception {
		// With Shift_JIS as character set, zxing picks kanji mode for text made only of
		// double-byte kanji.
		ByteMatrix b = Encoder.encode(text, level,
				Map.of(EncodeHintType.QR_VERSION, version, EncodeHintType.QR_MASK_PATTERN, mask,
						EncodeHintType.CHARACTER_SET, "Shift_JIS")).getMatrix();
		int[][] m = new int[b.getWidth()][b.getHeight()];
		// Both bounds use m.length, which holds because QR symbols are square.
		for (int x = 0; x < m.length; x++)
			for (int y = 0; y < m.length; y++)
				m[x][y] = b.get(x, y);
		return m;
	}

	static String text(QRCodeData d) {
		StringBuilder s = new StringBuilder();
		for (int c : d.getValue())
			s.append((char) c);
		return s.toString();
	}

	@Test
	void formatAndMask() throws Exception {
		// 4 levels times 8 masks give 32 decodes of version 2, and the message names the failing
		// pair.
		for (ErrorCorrectionLevel level : ErrorCorrectionLevel.values())
			for (int mask = 0; mask < 8; mask++)
				assertEquals("HELLO 42", text(new QRCodeDecoder().decode(symbol("HELLO 42", level, 2, mask))),
						level + " mask " + mask);
	}

	@Test
	void dataModes() throws Exception {
		for (String s : new String[] { "31415926535897932384", "QR CODE $%*+-./:", "mixed Case, bytes!" }) {
			QRCodeData d = new QRCodeDecoder().decode(symbol(s, ErrorCorrectionLevel.M, 3, 1));
			assertEquals(s, text(d));
			assertTrue(d.isDecodingSuccessfull());
		}
		// kanji come back as Shift JIS values
		assertArrayEquals(new int[] { 0x935F, 0xE4AA },
				new QRCodeDecoder().decode(symbol("\u70b9\u8317", ErrorCorrectionLevel.M, 3, 1)).getValue());
	}

	@Test
	void twoBlockGroups() throws Exception {
		// version 7-Q: 2 blocks of 14 and 4 of 15 data codewords
		String s = "Version seven, level Q: the blocks of two groups are interleaved. 0123456789";
		assertEquals(s, text(new QRCodeDecoder().decode(symbol(s, ErrorCorrectionLevel.Q, 7, 3))));
	}

	@Test
	void reedSolomon() throws Exception {
		String s = "damaged modules";
		int[][] m = symbol(s, ErrorCorrectionLevel.H, 3, 5);
		int n = m.length;
		// the first codewords lie in the two right columns, from the bottom up
		for (int y = n - 1; y > n - 9; y--)
			m[n - 1][y] ^= 1;
		QRCodeData d = new QRCodeDecoder().decode(m);
		assertTrue(d.isDecodingSuccessfull());
		assertEquals(s, text(d));

		// Inverting every module with x and y above 8 hits far more codewords than level H can
		// correct, so isDecodingSuccessfull must turn false.
		for (int x = n - 1; x > 8; x--)
			for (int y = n - 1; y > 8; y--)
				m[x][y] ^= 1;
		assertFalse(new QRCodeDecoder().decode(m).isDecodingSuccessfull());
	}

	@Test
	void prependsAllBits() {
		BitBuffer b = new BitBuffer();
		// Worked: 3 in 2 bits is 11; prepending 5 in 4 bits puts 0101 in front, giving 010111,
		// which takeBits(6) reads from the front.
		b.appendBits(3, 2);
		b.prependBits(5, 4);
		assertEquals(0b010111, b.takeBits(6));
	}

	@Test
	void anchorFindsObjectRightOfPoint() {
		// a 4x4 object starting one pixel right of the point, as in a blurred image
		BufferedImage bi = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
		Graphics g = bi.getGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 20, 20);
		g.setColor(Color.black);
		// The square covers x 11 to 14 and y 8 to 11, so its centre is (12.5, 9.5) while the start
		// point (10, 9) lies on white to its left.
		g.fillRect(11, 8, 4, 4);
		g.dispose();
		RImage image = new RImage(bi);
		image.initializePixels();
		Point c = new ObjectAnchor(image, new Point(10, 9), 4, true).getCenter();
		assertEquals(12.5, c.x);
		assertEquals(9.5, c.y);
	}
}
