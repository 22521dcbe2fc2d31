/*
 * Drives PDF417Reader end to end, on stored images for the plain, blotted, macro and scanned
 * cases, and on exact symbols drawn from zxing's PDF417Writer so that single pixels can be changed
 * at known module positions. Each read expects exactly one result and checks its text. Confidence
 * is expected to be 0 for clean symbols and above 0 for the blotted one. The last test runs
 * ScanLine alone, on an image whose pixels were loaded with initializePixels first.
 */
package com.peltanor.vision.pdf417;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.PDF417Writer;
import com.google.zxing.pdf417.encoder.Dimensions;
import com.peltanor.vision.RImage;
import com.peltanor.vision.barcode.pdf417.ScanLine;
import com.peltanor.vision.recognition.Line;
import com.peltanor.vision.recognition.Point;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class PDF417ReaderTest {

	static final String PDF2 = "PDF417 sample: Hello from the vision library!";

	static RImage image(String name) throws Exception {
		return new RImage(ImageIO.read(new File("images/" + name)));
	}

	/**
	 * Fails with the image name as message when the reader finds no symbol or more than one.
	 */
	static PDF417Data readOne(PDF417Reader reader, String name) throws Exception {
		PDF417Data[] codes = reader.read(image(name));
		assertEquals(1, codes.length, name);
		return codes[0];
	}

	/** A symbol of the given size, EC level 2, each module scale pixels, rows 4 modules high, 10 modules margin */
	static BufferedImage symbol(String text, int cols, int rows, int scale) throws Exception {
		// The same minimum and maximum in Dimensions force exactly cols data columns and rows
		// rows, so the start pattern, row indicators and stop pattern lie at positions the tests
		// can compute.
		BitMatrix m = new PDF417Writer().encode(text, BarcodeFormat.PDF_417, 1, 1, Map.of(EncodeHintType.PDF417_DIMENSIONS,
				new Dimensions(cols, cols, rows, rows), EncodeHintType.ERROR_CORRECTION, 2, EncodeHintType.MARGIN, 10));
		BufferedImage img = new BufferedImage(m.getWidth() * scale, m.getHeight() * scale, BufferedImage.TYPE_INT_RGB);
		// Each pixel takes the colour of module (x / scale, y / scale); with scale 2, pixels 0 and
		// 1 both map to module 0.
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				img.setRGB(x, y, m.get(x / scale, y / scale) ? 0 : 0xffffff);
		return img;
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
		// Only candidate finding is checked here, with no decoding: pdf_multiple.png must yield
		// one candidate per symbol.
		assertEquals(3, new PDF417Reader().findBarcodesCandidates(image("pdf_multiple.png")).length);
	}

	@Test
	void readsThirtyColumnsWithAVoidInTheStopBar() throws Exception {
		// Worked x: 10 margin + 17 start + 17 left indicator + 30 * 17 data + 17 right indicator =
		// 571 modules, or pixel 1142 at scale 2, where the stop pattern begins; + 9 lands inside
		// its 14-pixel first bar.
		BufferedImage img = symbol("Thirty columns", 30, 3, 2);
		// A white pixel in the 7-module stop bar: that line reads the stop pattern as column 31
		img.setRGB((10 + 17 + 17 + 30 * 17 + 17) * 2 + 9, 20, 0xffffff);
		img.setRGB((10 + 17 + 17 + 30 * 17 + 17) * 2 + 9, 21, 0xffffff);
		PDF417Data[] codes = new PDF417Reader().read(new RImage(img));
		assertEquals(1, codes.length);
		assertEquals("Thirty columns", text(codes[0]));
	}

	@Test
	void skipsLinesWhoseRowIndicatorCannotBeRead() throws Exception {
		BufferedImage img = symbol("PDF417", 2, 12, 3);
		// Rows 3, 6 and 9 (all padding or EC) get, in their upper 8 of 12 pixel lines, a left row
		// indicator of cluster 0 that is no codeword. Those lines must not vote for row 0.
		int[] widths = { 1, 1, 1, 1, 2, 5, 2, 4 };
		for (int r = 3; r < 12; r += 3)
			for (int y = (10 + 4 * r) * 3; y < (10 + 4 * r) * 3 + 8; y++) {
				int x = (10 + 17) * 3;
				// The widths add up to 17 modules, one codeword, drawn as alternating bar and
				// space starting with black at even i.
				for (int i = 0; i < widths.length; i++)
					for (int j = 0; j < widths[i] * 3; j++)
						img.setRGB(x++, y, i % 2 == 0 ? 0 : 0xffffff);
			}
		PDF417Data[] codes = new PDF417Reader().read(new RImage(img));
		assertEquals(1, codes.length);
		assertEquals("PDF417", text(codes[0]));
		// Expecting the same 0 as a clean symbol shows that the faked lines left no trace in the
		// result.
		assertEquals(0, codes[0].getConfidence());
	}

	@Test
	void scansLineWithAnEdgeAtEveryPoint() {
		// One-pixel stripes, white at even x: an edge at each of the 21 walked points, the first not stored
		BufferedImage img = new BufferedImage(21, 1, BufferedImage.TYPE_INT_RGB);
		// Even x is set to white and odd x stays black, so the 21 pixels alternate and every step
		// crosses an edge.
		for (int x = 0; x < 21; x += 2)
			img.setRGB(x, 0, 0xffffff);
		RImage image = new RImage(img);
		image.initializePixels();
		// 21 walked points with an edge at each, less the unstored first, give the expected 20.
		assertEquals(20, new ScanLine(image, new Line(new Point(0, 0), new Point(20, 0)), 0).counter);
	}
}
