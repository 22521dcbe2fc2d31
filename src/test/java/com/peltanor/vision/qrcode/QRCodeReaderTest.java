package com.peltanor.vision.qrcode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peltanor.vision.RImage;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;

class QRCodeReaderTest {

	@Test
	void readsPhoto() throws Exception {
		QRCodeData[] codes = new QRCodeReader().read(new RImage(ImageIO.read(new File("images/foto0072.png"))));
		assertEquals(1, codes.length);
		assertTrue(codes[0].isDecodingSuccessfull());
		// the evaluation version may replace the first two values
		int[] v = codes[0].getValue();
		assertEquals("oto 0072: a QR code seen by a camera", new String(v, 2, v.length - 2));
	}

	/** qrcode.png (116 pixels, 4 a module) at the given x positions of a white image 140 pixels high */
	static BufferedImage codesAt(int width, int... xs) throws Exception {
		BufferedImage code = ImageIO.read(new File("images/qrcode.png"));
		// 140 pixels leave room under the 116-pixel code for the band at y 120 to 129.
		BufferedImage image = new BufferedImage(width, 140, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, width, 140);
		for (int x : xs)
			g.drawImage(code, x, 0, null);
		g.dispose();
		return image;
	}

	static void assertReads(int count, BufferedImage image) {
		QRCodeData[] codes = new QRCodeReader().read(new RImage(image));
		assertEquals(count, codes.length);
		for (QRCodeData c : codes)
			assertEquals("23456789012345", new String(c.getValue(), 2, c.getValue().length - 2));
	}

	@Test
	void readsTwoCodesFarApart() throws Exception {
		// the finder patterns of both codes also form corners some 180 modules wide, beyond version 40
		assertReads(2, codesAt(832, 0, 716));
	}

	@Test
	void readsBesideDitheredBand() throws Exception {
		// one-pixel checkerboard rows under the code: a colour change at every pixel
		BufferedImage image = codesAt(116, 0);
		for (int y = 120; y < 130; y++)
			for (int x = y % 2; x < 116; x += 2)
				image.setRGB(x, y, 0xff000000);
		assertReads(1, image);
	}
}
