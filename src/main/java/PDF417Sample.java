/*
 * Runs a PDF417 barcode reader over a fixed list of image files and prints what it finds. main
 * calls runTests, which walks testSet and hands each name to scanImage. scanImage prefixes dir,
 * gets a BufferedImage from loadImage, wraps it in an RImage and passes it to PDF417Reader.read.
 * Each returned PDF417Data is reported by the sign of its confidence and, when present, by its
 * Macro PDF fields.
 */
import com.peltanor.vision.RImage;
import com.peltanor.vision.pdf417.PDF417Data;
import com.peltanor.vision.pdf417.PDF417Reader;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;

public class PDF417Sample {

	/**
	 * File names are relative to dir and are scanned in this order.
	 */
	private String[] testSet = { "macropdf.jpg", "pdf2_180.jpg", "pdf2_270.jpg", "pdf2_90.jpg", "pdf8.jpg",
			"pdf7.jpg", "pdf6.jpg", "pdf5.png", "pdf4.png", "pdf3.jpg", "pdf2.jpg", "PDF417_1.png", "pdf2_corrupt3.jpg",
			"pdf2_corrupt2.jpg", "pdf2_corrupt.jpg", "pdfbig.jpg", "pdf_multiple.png",
			"pdf417scan.jpg" };

	private String dir = "images/";

	public static void main(String[] args) {

		PDF417Sample pdf417Sample = new PDF417Sample();

		try {
			pdf417Sample.runTests();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// System.exit ends the JVM even if threads started by AWT image loading are still alive.
		System.exit(0);

	}

	public void runTests() {

		for (int i = 0; i < testSet.length; i++) {

			// Each file gets its own try, so a missing or unreadable image prints a stack trace
			// and the loop goes on to the next name.
			try {
				System.out.println("");
				System.out.println("------------------------------");
				System.out.println("Scanning File: " + testSet[i]);
				System.out.println("");
				scanImage(testSet[i]);
				System.out.println("------------------------------");
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	public void scanImage(String file) throws Exception {

		Image image = null;

		// Load the image
		image = loadImage(dir + file);

		PDF417Reader reader = new PDF417Reader();

		long time = System.currentTimeMillis();

		// The cast holds because loadImage always returns the BufferedImage it builds itself.
		RImage img = new RImage((BufferedImage) image);

		long init = System.currentTimeMillis();

		// Read the barcodes
		PDF417Data codes[] = reader.read(img);

		// Release the image references
		img = null;
		image = null;

		// Timing starts at init, so the printed milliseconds cover only reader.read, not loading
		// or the RImage conversion.
		System.out.print("End. " + (System.currentTimeMillis() - init) + ". ");

		// Analyze result
		if (codes.length == 0)
			System.out.println("*** NO BARCODE FOUND ***");

		for (int i = 0; i < codes.length; i++) {

			// The sign of getConfidence picks the message: below zero means uncorrected errors,
			// above zero means corrected errors, and zero means a plain find.
			if (codes[i].getConfidence() < 0)
				System.out.println("\nBarcode found but It CONTAINS ERRORS which could not be corrected " + codes[i].toString());
			else if (codes[i].getConfidence() > 0)
				System.out.println("\nBarcode  found and errors corrected " + codes[i].toString());
			else
				System.out.println("\nBarcode  found " + codes[i].toString());

			// A non-null segment index marks a Macro PDF symbol. Segment index and file id are
			// then printed even if null, the other fields only when set.
			if (codes[i].getMacroPDFField(PDF417Data.MACROPDF_SEGMENT) != null) {

				System.out.println("Macro PDF information:");
				System.out.println("     Segment index: " + codes[i].getMacroPDFField(PDF417Data.MACROPDF_SEGMENT));
				System.out.println("     Segment file Id " + codes[i].getMacroPDFField(PDF417Data.MACROPDF_FILEID));

				Object val;

				val = codes[i].getMacroPDFField(PDF417Data.MACROPDF_SEGMENT_COUNT);
				if (val != null)
					System.out.println("     Segment total count: " + val);

				val = codes[i].getMacroPDFField(PDF417Data.MACROPDF_FILENAME);
				if (val != null)
					System.out.println("     Filename: " + val);

				val = codes[i].getMacroPDFField(PDF417Data.MACROPDF_FILESIZE);
				if (val != null)
					System.out.println("     File size: " + val);

				val = codes[i].getMacroPDFField(PDF417Data.MACROPDF_TIMESTAMP);
				if (val != null)
					System.out.println("     TimeStamp: " + val);

				val = codes[i].getMacroPDFField(PDF417Data.MACROPDF_SENDER);
				if (val != null)
					System.out.println("     Sender: " + val);

				val = codes[i].getMacroPDFField(PDF417Data.MACROPDF_ADRESSEE);
				if (val != null)
					System.out.println("     Adresse: " + val);

			}

		}

	}

	public Image loadImage(String fileName) throws Exception {

		Image image=null;
		MediaTracker tracker = null;

		FileInputStream ris = null;
		byte data[] = null;

		int totalSize = 0;

		ris = new FileInputStream(fileName);

		if (ris != null) {
			totalSize = ris.available();
			data = new byte[totalSize];
			ris.read(data);
		
			image = Toolkit.getDefaultToolkit().createImage(data);
			ris.close();
		}

		tracker = new MediaTracker(new Canvas());

		if (image != null) {

			if (tracker != null) {
				// waitForID blocks until the asynchronously created image has loaded, so getWidth
				// and getHeight below return real sizes instead of -1.
				tracker.addImage(image, 0);
				tracker.waitForID(0);
			}

			int width = image.getWidth(null);

		}

		BufferedImage bufferedImage = new BufferedImage(image.getWidth(null), image.getHeight(null),
				BufferedImage.TYPE_INT_ARGB);

		Graphics g = bufferedImage.createGraphics();
		// The white fill makes transparent source pixels end up white rather than the transparent
		// black of a new ARGB image.
		g.setColor(Color.white);
		g.fillRect(0, 0, image.getWidth(null), image.getHeight(null));

		g.drawImage(image, 0, 0, null);

		g.dispose();
		g = null;

		return bufferedImage;

		
	}

}
