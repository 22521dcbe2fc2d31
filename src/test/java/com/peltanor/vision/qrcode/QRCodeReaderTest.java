package com.peltanor.vision.qrcode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peltanor.vision.RImage;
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
}
