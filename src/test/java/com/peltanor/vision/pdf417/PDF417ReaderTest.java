package com.peltanor.vision.pdf417;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peltanor.vision.RImage;

import java.io.File;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class PDF417ReaderTest {

	static final String PDF2 = "PDF417 sample: Hello from the vision library!";

	static RImage image(String name) throws Exception {
		return new RImage(ImageIO.read(new File("images/" + name)));
	}

	static PDF417Data readOne(PDF417Reader reader, String name) throws Exception {
		PDF417Data[] codes = reader.read(image(name));
		assertEquals(1, codes.length, name);
		return codes[0];
	}

	static String text(PDF417Data data) {
		StringBuilder s = new StringBuilder();
		for (int v : data.getValue())
			s.append((char) v);
		return s.toString();
	}

	@Test
	void readsSymbolOfTheSet() throws Exception {
		PDF417Data data = readOne(new PDF417Reader(), "pdf2_270.jpg");
		assertEquals(PDF2, text(data));
		assertEquals(0, data.getConfidence());
	}

	@Test
	void correctsBlottedCodewords() throws Exception {
		PDF417Data data = readOne(new PDF417Reader(), "pdf2_corrupt2.jpg");
		assertEquals(PDF2, text(data));
		assertTrue(data.getConfidence() > 0);
	}

	@Test
	void readsMacroFields() throws Exception {
		PDF417Data data = readOne(new PDF417Reader(), "macropdf.jpg");
		assertEquals("Macro PDF417: the first of three segments", text(data));
		assertEquals("00000", data.getMacroPDFField(PDF417Data.MACROPDF_SEGMENT));
		assertEquals("123", data.getMacroPDFField(PDF417Data.MACROPDF_FILEID));
		assertEquals("00003", data.getMacroPDFField(PDF417Data.MACROPDF_SEGMENT_COUNT));
	}

	@Test
	void readsScanWithContrastStretch() throws Exception {
		PDF417Reader reader = new PDF417Reader();
		reader.applyContrast = true;
		assertEquals("Scanned PDF417: turned, blurred and noisy", text(readOne(reader, "pdf417scan.jpg")));
	}

	@Test
	void findsCandidatesOfEverySymbol() throws Exception {
		assertEquals(3, new PDF417Reader().findBarcodesCandidates(image("pdf_multiple.png")).length);
	}
}
