/*
 * Finds QR codes in an image and returns their decoded data with the centres of their three finder
 * patterns. read optionally stretches contrast, binarizes, and calls findPositionGroups, which
 * scans rows for dark-light runs in a 1:1:3:1:1 ratio, checks each candidate's area density, and
 * groups three similar candidates at near-equal distances into a FinderPatterns. For each group,
 * extractMatrix estimates the version and samples a module matrix: version 1 uses a fixed 21-line
 * grid, and higher versions locate alignment anchors and sample region by region through
 * fillRegion. The matrix is then decoded. xPositions, yPositions and alignmentPatterns are
 * instance fields rebuilt by setVersion for every code, so concurrent read calls on one instance
 * share them.
 */
package com.peltanor.vision.qrcode;

import com.peltanor.vision.RImage;
import com.peltanor.vision.qrcode2.FinderPatterns;
import com.peltanor.vision.qrcode2.ObjectAnchor;
import com.peltanor.vision.qrcode2.QRCodeDecoder;
import com.peltanor.vision.qrcode2.SizedRegion;
import com.peltanor.vision.recognition.ImageObject;
import com.peltanor.vision.recognition.Line;
import com.peltanor.vision.recognition.Point;
import com.peltanor.vision.util.DebugFrame;
import com.peltanor.vision.util.Histogram;

import java.util.Vector;

/**
 * Parses the image (black and white) and returns information about all QR codes
 * present in the image. <br>
 * The reader locates the finder patterns in the image, isolates the QR code
 * area, samples its modules (using the alignment patterns for versions above 1)
 * and then tries to decode the resulting matrix. <br>
 * The method <code>read</code> returns an array with the data of all the
 * identified QR codes.<br>
 * minModuleSize and maxModuleSize limit the module size in pixels of the finder
 * patterns that are searched for.
 */
public class QRCodeReader {
	/**
	 * findPositionGroups accepts a run pattern only when the average width of its four one-module
	 * runs lies strictly between minModuleSize and maxModuleSize.
	 */
	public int minModuleSize = 2; // minimum module (dot) size in px
	public int maxModuleSize = 30; // maximum module size in px

	/**
	 * Read once, when the reader is constructed; when the property is "1", read stretches the
	 * image histogram before binarizing.
	 */
	public boolean applyContrast = System.getProperty("com.peltanor.vision.contrast", "0").equals("1");

	/**
	 * When true, read calls removeWhiteNoise on the binarized image before searching it.
	 */
	private boolean removeNoise = false; // white noise

	/**
	 * Module column of each alignment centre, indexed [row][column] of the alignment grid;
	 * setVersion fills it so that each column of the array holds one constant value.
	 */
	private int[][] xPositions;

	/**
	 * Module row of each alignment centre, same shape as xPositions; each row of the array holds
	 * one constant value.
	 */
	private int[][] yPositions;

	/**
	 * Alignment anchors found in the image, same shape as the position arrays; extractMatrix fills
	 * them in row-major order, because later entries are predicted from earlier ones.
	 */
	private ObjectAnchor[][] alignmentPatterns;

	/**
	 * One row per version, indexed by version - 1: the version number, a second number, then the
	 * module coordinates of the alignment centres. setVersion skips the first two entries, so
	 * version 2 ({2, 1, 6, 18}) yields the coordinates 6 and 18 and a 2 x 2 grid.
	 */
	private int[][] alignmentPositionTable = { { 1, 0 }, { 2, 1, 6, 18 }, { 3, 1, 6, 22 }, { 4, 1, 6, 26 },
			{ 5, 1, 6, 30 }, { 6, 1, 6, 34 }, { 7, 6, 6, 22, 38 }, { 8, 6, 6, 24, 42 }, { 9, 6, 6, 26, 46 },
			{ 10, 6, 6, 28, 50 }, { 11, 6, 6, 30, 54 }, { 12, 6, 6, 32, 58 }, { 13, 6, 6, 34, 62 },
			{ 14, 13, 6, 26, 46, 66 }, { 15, 13, 6, 26, 48, 70 }, { 16, 13, 6, 26, 50, 74 }, { 17, 13, 6, 30, 54, 78 },
			{ 18, 13, 6, 30, 56, 82 }, { 19, 13, 6, 30, 58, 86 }, { 20, 13, 6, 34, 62, 90 },
			{ 21, 22, 6, 28, 50, 72, 94 }, { 22, 22, 6, 26, 50, 74, 98 }, { 23, 22, 6, 30, 54, 78, 102 },
			{ 24, 22, 6, 28, 54, 80, 106 }, { 25, 22, 6, 32, 58, 84, 110 }, { 26, 22, 6, 30, 58, 86, 114 },
			{ 27, 22, 6, 34, 62, 90, 118 }, { 28, 33, 6, 26, 50, 74, 98, 122 }, { 29, 33, 6, 30, 54, 78, 102, 126 },
			{ 30, 33, 6, 26, 52, 78, 104, 130 }, { 31, 33, 6, 30, 56, 82, 108, 134 },
			{ 32, 33, 6, 34, 60, 86, 112, 138 }, { 33, 33, 6, 30, 58, 86, 114, 142 },
			{ 34, 33, 6, 34, 62, 90, 118, 146 }, { 35, 46, 6, 30, 54, 78, 102, 126, 150 },
			{ 36, 46, 6, 24, 50, 76, 102, 128, 154 }, { 37, 46, 6, 28, 54, 80, 106, 132, 158 },
			{ 38, 46, 6, 32, 58, 84, 110, 136, 162 }, { 39, 46, 6, 26, 54, 82, 110, 138, 166 },
			{ 40, 46, 6, 30, 58, 86, 114, 142, 170 }

	};

	/**
	 * When the property is "1", intermediate lines are shown in DebugFrame and the sampled matrix
	 * is printed.
	 */
	private boolean debugMode = System.getProperty("com.peltanor.vision.debug", "0").equals("1");

	static {
		// Runs once when the class is first initialized and prints the evaluation notice to
		// standard output.
		System.out.println("QRCode Vision evaluation version");
		System.out.println("www.vendor.example");
		System.out.println("-------------------------------------------");
		System.out.println("WARNING! LIMITATIONS OF THE EVALUATION VERSION:");
		System.out.println("It will display this notice.");
		System.out.println("It will randomly replace some characters in the read value.");
		System.out.println("-------------------------------------------");
		System.out.println("- The evaluation version of the product can only be used for evaluation purposes. ");
		System.out.println("- You may not include any component of this version in any final product or application.");
		System.out.println("- You may not redistribute any components of this product.");
		System.out.println("- You must delete this software after 30 days if you have not purchased the full version.");
		System.out.println("- Reverse engineering, reverse compiling, or disassembly of the Software is expressly prohibited.");
		System.out.println("-------------------------------------------");
	}

	/**
	 * Builds n x n grids, where n is the table row length minus 2, pairing every coordinate with
	 * every other coordinate. For version 2 this gives xPositions {{6, 18}, {6, 18}} and
	 * yPositions {{6, 6}, {18, 18}}. A version outside 1..40 throws
	 * ArrayIndexOutOfBoundsException; read catches it and skips that code.
	 */
	private void setVersion(int version) {
		alignmentPatterns = new ObjectAnchor[alignmentPositionTable[version - 1].length - 2][alignmentPositionTable[version - 1].length
				- 2];

		xPositions = new int[alignmentPositionTable[version - 1].length - 2][alignmentPositionTable[version - 1].length
				- 2];
		yPositions = new int[alignmentPositionTable[version - 1].length - 2][alignmentPositionTable[version - 1].length
				- 2];

		for (int j = 0; j < alignmentPositionTable[version - 1].length - 2; j++) {
			for (int k = 0; k < alignmentPositionTable[version - 1].length - 2; k++) {
				yPositions[j][k] = alignmentPositionTable[version - 1][j + 2];
				xPositions[j][k] = alignmentPositionTable[version - 1][k + 2];
			}
		}

	}

	/**
	 * When true, read uses the given image as it is, without calling toBackWhite.
	 */
	public boolean isBWImage = false; // if the image has been previously binarized

	/**
	 * Parses the image (black and white) and returns information about all QR
	 * codes present in the image.<br>
	 * The reader locates the finder patterns in the image, isolates each QR code
	 * area and then tries to decode it. Codes that cannot be decoded are
	 * skipped.<br>
	 * 
	 * @param image
	 * @return the data of all the identified QR codes
	 */
	public QRCodeData[] read(RImage image) {
		// Contrast is stretched on the caller's image itself, before any binarization.
		if (applyContrast) {
			// Increase contrast
			image.initializePixels();
			Histogram h = new Histogram(image);
			h.stretch();
			image.memoryToImage();
		}
		RImage img = null;
		if (!isBWImage) {
			// A new binarized image replaces the input; in the else branch the caller's image is
			// searched and modified directly.
			img = image.toBackWhite();
		} else {
			img = image;
		}

		// Pixels must be loaded before noise removal and before the row scan reads them.
		img.initializePixels();
		if (removeNoise)
			img.removeWhiteNoise();

		// Find position identifiers
		Vector v = findPositionGroups(img);

		Vector result = new Vector();
		// Each finder group is extracted and decoded independently, and any exception drops only
		// that group.
		for (int i = 0; i < v.size(); i++) {
			FinderPatterns f = (FinderPatterns) v.elementAt(i);

			try {
				// Extract matrix
				int[][] matrix = extractMatrix(img, f);

				// Decode QR code
				QRCodeDecoder decoder = new QRCodeDecoder();
				QRCodeData qrcode = decoder.decode(matrix);

				// X1/Y1 come from the first finder, X2/Y2 from the third and X3/Y3 from the
				// second, so the order of the setters differs from the order of the getters.
				qrcode.setX1((int) f.getFirst().region.getCenterOfMass().x);
				qrcode.setY1((int) f.getFirst().region.getCenterOfMass().y);

				qrcode.setX2((int) f.getThird().region.getCenterOfMass().x);
				qrcode.setY2((int) f.getThird().region.getCenterOfMass().y);

				qrcode.setX3((int) f.getSecond().region.getCenterOfMass().x);
				qrcode.setY3((int) f.getSecond().region.getCenterOfMass().y);

				// Evaluation behaviour: when the current time in milliseconds mod 3 is 1, the
				// first two decoded values are overwritten with time mod 10 and time mod 7. A
				// value array shorter than two throws here, and that code is then dropped.
				long rand = System.currentTimeMillis();

				// Evaluation version: sometimes replace the first two values
				if (rand % 3 == 1 && qrcode.getValue() != null) {
					qrcode.getValue()[0] = (int) (System.currentTimeMillis() % 10);
					qrcode.getValue()[1] = (int) (System.currentTimeMillis() % 7);
				}

				result.add(qrcode);
			} catch (Exception e) {

			} // end catch

		} // end for

		// Copies the Vector into a typed array, which is empty when no group was found or none
		// decoded.
		QRCodeData[] res = new QRCodeData[result.size()];
		for (int i = 0; i < res.length; i++) {
			res[i] = (QRCodeData) result.elementAt(i);
		} // end for

		return res;
	} // end read

	/**
	 * Each printed line i shows matrix[j][i] for every j, so the first index runs across the line;
	 * the matrix is assumed to be square.
	 */
	private static void printMatrix(int[][] matrix) {
		for (int i = 0; i < matrix.length; i++) {
			System.out.println("");
			for (int j = 0; j < matrix[0].length; j++) {
				if (matrix[j][i] == 1)
					System.out.print("X");
				else
					System.out.print(".");
			} // end for
		} // end for
	}

	/**
	 * Samples all modules inside the quadrilateral of four anchors: a1 top-left, a2 next column,
	 * a3 next row, a4 diagonal, each carrying its module column and depth. Division points along
	 * the four edges give one line per column ("horiz") and one per row ("vert"), and each
	 * crossing is sampled into matrix at absolute module coordinates. Regions on the border extend
	 * 6 lines outward to cover the finder area. Adjacent regions share an edge line, so the
	 * modules on that line are written twice and the later write wins.
	 */
	private void fillRegion(RImage image, ObjectAnchor a1, ObjectAnchor a2, ObjectAnchor a3, ObjectAnchor a4,
			int[][] matrix, boolean upExtra, boolean rightExtra, boolean leftExtra, boolean downExtra) {
		Point p1 = a1.getCenter();
		Point p2 = a2.getCenter();
		Point p3 = a3.getCenter();
		Point p4 = a4.getCenter();

		Line l1 = new Line(p1, p2);
		Line l2 = new Line(p1, p3);
		Line l3 = new Line(p3, p4);
		Line l4 = new Line(p2, p4);

		if (debugMode)
			DebugFrame.defaultInstance.show(image, new Line[] { l1, l2, l3, l4 }, "area");

		// One point per module along each edge, endpoints included: a span from column 6 to column
		// 18 gives 13 points.
		Point[] rightPoints = divideSegment(l1, a2.getColumn() - a1.getColumn() + 1);
		Point[] leftPoints = divideSegment(l3, a4.getColumn() - a3.getColumn() + 1);
		Point[] leftDepthPoints = divideSegment(l2, a3.getDepth() - a1.getDepth() + 1);
		Point[] rightDepthPoints = divideSegment(l4, a4.getDepth() - a2.getDepth() + 1);

		// regions at the border get 6 extra lines for the finder pattern area
		int up = 0;
		if (upExtra)
			up = 6;

		int down = 0;
		if (downExtra)
			down = 6;

		int left = 0;
		if (leftExtra)
			left = 6;

		int right = 0;
		if (rightExtra)
			right = 6;

		// Worked example for version 2, where the single region has every flag set: 13 + 6 + 6 =
		// 25 lines each way, matching its 25-module dimension, and index i maps to module column 6
		// + i - 6 = i.
		Line[] horiz = new Line[leftDepthPoints.length + right + left];
		Line[] vert = new Line[rightPoints.length + up + down];

		for (int i = left; i < horiz.length - right; i++) {
			horiz[i] = new Line(rightPoints[i - left], leftPoints[i - left]);
		}

		for (int i = up; i < vert.length - down; i++) {
			vert[i] = new Line(leftDepthPoints[i - up], rightDepthPoints[i - up]);
		}

		// Module spacing at the start of the left and right edges, used as the step for
		// extrapolating lines above and below; each edge needs at least two points.
		double d1 = leftDepthPoints[0].distanceTo(leftDepthPoints[1]);
		double d2 = rightDepthPoints[0].distanceTo(rightDepthPoints[1]);

		double offset1 = d1, offset2 = d2;
		// Builds the rows above the region outward from vert[up], shifting its two ends by 1, 2,
		// ... times the local spacings d1 and d2.
		for (int i = up - 1; i >= 0; i--) {
			Point pleft = vert[up].getParallelPoint(vert[up].x1, vert[up].y1, false, offset1);
			Point pright = vert[up].getParallelPoint(vert[up].x2, vert[up].y2, false, offset2);
			vert[i] = new Line(pleft, pright);
			if (debugMode)
				DebugFrame.defaultInstance.show(image, new Line[] { vert[i] }, "top " + i);

			offset1 += d1;
			offset2 += d2;
		} // end for

		offset1 = d1;
		offset2 = d2;
		// Builds the rows below, outward from the last real row vert[vert.length - down - 1],
		// filling the array from its end backwards.
		for (int i = down; i >= 1; i--) {
			Point p1new = vert[vert.length - down - 1].getParallelPoint(vert[vert.length - down - 1].x1,
					vert[vert.length - down - 1].y1, true, offset1);
			Point p2new = vert[vert.length - down - 1].getParallelPoint(vert[vert.length - down - 1].x2,
					vert[vert.length - down - 1].y2, true, offset2);
			vert[vert.length - i] = new Line(p1new, p2new);
			if (debugMode)
				DebugFrame.defaultInstance.show(image, new Line[] { vert[vert.length - i] }, "bottom " + i);

			offset1 += d1;
			offset2 += d2;
		} // end for

		// d1 now holds the column spacing along the top edge; after the loops it is also passed to
		// sampleModule as the module size.
		d1 = rightPoints[0].distanceTo(rightPoints[1]);
		d2 = leftPoints[0].distanceTo(leftPoints[1]);
		offset1 = d1;
		offset2 = d2;
		for (int i = left - 1; i >= 0; i--) {
			Point pup = horiz[left].getParallelPoint(horiz[left].x1, horiz[left].y1, true, offset1);
			Point pdown = horiz[left].getParallelPoint(horiz[left].x2, horiz[left].y2, true, offset2);
			horiz[i] = new Line(pup, pdown);

			if (debugMode)
				DebugFrame.defaultInstance.show(image, new Line[] { horiz[i] }, "left " + i);
			offset1 += d1;
			offset2 += d2;
		} // end for

		offset1 = d1;
		offset2 = d2;
		for (int i = right; i >= 1; i--) {
			Point pup = horiz[horiz.length - right - 1].getParallelPoint(horiz[horiz.length - right - 1].x1,
					horiz[horiz.length - right - 1].y1, false, offset1);
			Point pdown = horiz[horiz.length - right - 1].getParallelPoint(horiz[horiz.length - right - 1].x2,
					horiz[horiz.length - right - 1].y2, false, offset2);
			horiz[horiz.length - i] = new Line(pup, pdown);

			if (debugMode)
				DebugFrame.defaultInstance.show(image, new Line[] { horiz[horiz.length - i] }, "right " + i);
			offset1 += d1;
			offset2 += d2;
		} // end for

		// Intersect lines and sample the image
		for (int i = 0; i < horiz.length; i++) {
			for (int j = 0; j < vert.length; j++) {
				Point inters = horiz[i].getIntersect(vert[j]);
				matrix[a1.getColumn() + i - left][a1.getDepth() + j - up] = sampleModule(image, inters, d1);
			}

		}

	}

	/**
	 * Returns size points evenly spaced along the line, both endpoints included: a length of 12
	 * with size 4 gives offsets 0, 4, 8 and 12. A size of 1 returns only the end point, because
	 * both assignments hit res[0].
	 */
	private static Point[] divideSegment(Line l4, int size) {
		Point[] res = new Point[size];

		res[0] = new Point(l4.x1, l4.y1);
		res[res.length - 1] = new Point(l4.x2, l4.y2);

		double total = l4.getLength();
		double subesp = total / (size - 1);

		// subdivide
		for (int j = 1; j < res.length - 1; j++) {

			res[j] = l4.getPointInSegment(j * subesp);
		}

		return res;
	}

	/**
	 * Majority vote over a square window centred on p. The window is 1, 3, 5 or 7 pixels wide for
	 * module sizes up to 3, up to 5, up to 7 and above 7. Returns 1 for a dark module.
	 */
	private static int sampleModule(RImage image, Point p, double d) {
		int res = 0;
		int size = 1;

		if (d > 3)
			size = 3;

		if (d > 5)
			size = 5;

		if (d > 7)
			size = 7;

		// Size is always odd, so (size - 1) / 2 centres the window exactly: size 5 starts 2 pixels
		// left of and above p.
		double startX = p.x - ((size - 1) / 2);
		double startY = p.y - ((size - 1) / 2);

		int o;
		for (int i = 0; i < size; i++) {
			for (int j = 0; j < size; j++) {
				// getPixel takes the row (y) first and the column (x) second.
				o = image.getPixel(startY + i, startX + j);
				if (o == RImage.FOREGROUND)
					res++;
			} // end for
		} // end for

		// the module is set if more than half of the sampled pixels are foreground
		if (res <= 0 || res <= size * size / 2)
			return 0;
		else
			return 1;

	}

	/**
	 * Returns the sampled module matrix for one finder group. Version 1 goes to its own routine.
	 * Otherwise the alignment grid is located anchor by anchor and each cell is filled through
	 * fillRegion.
	 */
	private int[][] extractMatrix(RImage image, FinderPatterns finderPatterns) {

		// Estimation of the version using average and finder distance
		double average = finderPatterns.average();
		double finderDistance = finderPatterns.getFinderDistance();
		// Adjacent finder centers lie dimension - 7 = 10 + 4 * version modules apart. Taking
		// finderDistance as that distance and average() as the module size, the version follows.
		// For example, version 2 has 25 modules, giving a ratio of 18 and (18 - 10) / 4 = 2.
		double dvers = Math.round(((finderDistance / average) - 10) / 4);
		// An estimate of 0, or above 40, makes setVersion throw; read catches this and skips the
		// code.
		int vers = (int) dvers;

		// version 1
		if (dvers == 1)
			return extractVersion1Matrix(image, finderPatterns);

		setVersion(vers);

		QRCodeDecoder decoder = new QRCodeDecoder();
		int dimension = decoder.getDimension(vers);
		int[][] matrix = new int[dimension][dimension];

		Line l2, l4;
		SizedRegion first = finderPatterns.getFirst();
		Point p1 = first.region.getCenterOfMass();
		SizedRegion third = finderPatterns.getThird();
		Point p3 = third.region.getCenterOfMass();
		SizedRegion second = finderPatterns.getSecond();
		Point p2 = second.region.getCenterOfMass();
		Line l = new Line(p1, p2);
		Line l0 = new Line(p1, p3);

		// Finder centres sit 3 modules in from the edges, so first-to-second and first-to-third
		// span dimension - 7 modules: 180 px over a 25-module code gives a pitch of 10 px.
		double yPitch = l.getLength() / (matrix.length - 7);
		double xPitch = l0.getLength() / (matrix.length - 7);

		// First alignment row: walk along first-to-third by (column - 3) pitches from the first
		// finder centre, then go perpendicular by (row - 3) pitches. The last ObjectAnchor flag is
		// true for every entry but the first and the last.
		for (int i = 0; i < xPositions[0].length; i++) {
			int ip = xPositions[0][i];

			Point pn = l0.getPointInSegment((ip - 3) * xPitch);
			l4 = l0.getPerp(pn, (yPositions[0][i] - 3) * yPitch);

			if (debugMode)
				DebugFrame.defaultInstance.show(image, new Line[] { l0, l4 }, "pos");
			alignmentPatterns[0][i] = new ObjectAnchor(image, new Point(l4.x2, l4.y2), finderPatterns.average(),
					i > 0 && i < xPositions[0].length - 1);
		} // end for

		// First alignment column for the remaining rows, found the same way along first-to-second
		// using getPerp2.
		for (int i = 1; i < yPositions.length; i++) {
			int j = 0;
			Point pn = l.getPointInSegment((yPositions[i][j] - 3) * yPitch);
			l2 = l.getPerp2(pn, (xPositions[i][j] - 3) * xPitch);
			alignmentPatterns[i][j] = new ObjectAnchor(image, new Point(l2.x2, l2.y2), finderPatterns.average(),
					i > 0 && i < yPositions.length - 1);

			if (debugMode)
				DebugFrame.defaultInstance.show(image, new Line[] { l, l2 }, "pos");
		}

		// Find the rest of alignment points with one border
		ObjectAnchor a1, a2, a3, a4;
		// Each remaining anchor is predicted from its upper-left, upper and left neighbours by
		// crossing two perpendiculars. The row-major order guarantees that those three anchors
		// already exist.
		for (int i = 1; i < yPositions.length; i++) {
			for (int j = 1; j < xPositions[0].length; j++) {
				Point p = alignmentPatterns[i - 1][j - 1].getCenter();
				Point pa = alignmentPatterns[i - 1][j].getCenter();
				Point pb = alignmentPatterns[i][j - 1].getCenter();

				Line l7 = new Line(p, pa);
				Line l8 = new Line(p, pb);

				if (debugMode)
					DebugFrame.defaultInstance.show(image, new Line[] { l7, l8 }, "ALIGNFINDER");

				Point pc = l8.getPointInSegment((yPositions[i][j] - yPositions[i - 1][j]) * yPitch);

				Line vert = l7.getPerp(l7.getPointInSegment((xPositions[i][j] - xPositions[i][j - 1]) * xPitch),
						(yPositions[i][j] - yPositions[i - 1][j]) * yPitch);
				Line horiz = l8.getPerp2(pc, (xPositions[i][j] - xPositions[i][j - 1]) * xPitch);
				Point inter = vert.getIntersect(horiz);

				alignmentPatterns[i][j] = new ObjectAnchor(image, inter, finderPatterns.average(), true);
			}
		}

		// Traverse the aligment patterns and fill region
		for (int i = 1; i < yPositions.length; i++) {
			for (int j = 1; j < xPositions[0].length; j++) {
				a1 = alignmentPatterns[i - 1][j - 1];
				a1.setColumn(xPositions[i - 1][j - 1]);
				a1.setDepth(yPositions[i - 1][j - 1]);

				a2 = alignmentPatterns[i - 1][j];
				a2.setColumn(xPositions[i - 1][j]);
				a2.setDepth(yPositions[i - 1][j]);

				a3 = alignmentPatterns[i][j - 1];
				a3.setColumn(xPositions[i][j - 1]);
				a3.setDepth(yPositions[i][j - 1]);

				a4 = alignmentPatterns[i][j];
				a4.setColumn(xPositions[i][j]);
				a4.setDepth(yPositions[i][j]);

				fillRegion(image, a1, a2, a3, a4, matrix, i == 1, j == xPositions[0].length - 1, j == 1,
						i == yPositions.length - 1);

			} // end for
		} // end for

		if (debugMode)
			printMatrix(matrix);
		return matrix;
	}

	/**
	 * Version 1 has no alignment pattern, so the 21 x 21 grid is built from the finder centres
	 * alone. Those centres lie 14 modules apart (21 - 7), which fixes the pitch along each axis.
	 */
	private int[][] extractVersion1Matrix(RImage image, FinderPatterns finderPatterns) {
		// Extract all elements from region
		int[][] matrix = new int[21][21];

		Line l1, l2, l3, l4;
		Line[] horizontal = new Line[21];
		Line[] vertical = new Line[21];

		SizedRegion first = finderPatterns.getFirst();
		Point p1 = first.region.getCenterOfMass();
		SizedRegion third = finderPatterns.getThird();
		Point p3 = third.region.getCenterOfMass();
		SizedRegion second = finderPatterns.getSecond();
		Point p2 = second.region.getCenterOfMass();
		l1 = new Line(p1, p2);
		l2 = new Line(p1, p3);

		double lhorizlength = l1.getLength() / 14;
		double lvertlength = l2.getLength() / 14;

		// the lines through the finder pattern centers have index 3
		horizontal[3] = l2;
		vertical[3] = l1;

		double offset = lhorizlength;
		for (int i = 2; i >= 0; i--) {
			Point p1new = l2.getParallelPoint(l2.x1, l2.y1, false, offset);
			Point p2new = l2.getParallelPoint(l2.x2, l2.y2, false, offset);
			l3 = new Line(p1new, p2new);
			horizontal[i] = l3;
			if (debugMode)
				DebugFrame.defaultInstance.show(image, new Line[] { l3 }, "h " + i);

			offset += lhorizlength;

		}

		offset = lhorizlength;
		for (int i = 4; i <= 20; i++) {
			Point p1new = l2.getParallelPoint(l2.x1, l2.y1, true, offset);
			Point p2new = l2.getParallelPoint(l2.x2, l2.y2, true, offset);
			l3 = new Line(p1new, p2new);
			horizontal[i] = l3;
			if (debugMode)
				DebugFrame.defaultInstance.show(image, new Line[] { l3 }, "h " + i);

			offset += lhorizlength;

		}

		offset = lvertlength;
		for (int i = 2; i >= 0; i--) {
			Point p1new = l1.getParallelPoint(l1.x1, l1.y1, true, offset);
			Point p2new = l1.getParallelPoint(l1.x2, l1.y2, true, offset);
			l4 = new Line(p1new, p2new);
			vertical[i] = l4;
			if (debugMode)
				DebugFrame.defaultInstance.show(image, new Line[] { l4 }, "v " + i);
			offset += lvertlength;

		} // end for

		offset = lvertlength;
		for (int i = 4; i <= 20; i++) {
			Point p1new = l1.getParallelPoint(l1.x1, l1.y1, false, offset);
			Point p2new = l1.getParallelPoint(l1.x2, l1.y2, false, offset);
			l4 = new Line(p1new, p2new);
			vertical[i] = l4;
			if (debugMode)
				DebugFrame.defaultInstance.show(image, new Line[] { l4 }, "v " + i);

			offset += lvertlength;

		}

		// Intersect lines and sample the image
		for (int i = 0; i < vertical.length; i++) {
			for (int j = 0; j < horizontal.length; j++) {
				if (debugMode)
					DebugFrame.defaultInstance.show(image, new Line[] { vertical[i], horizontal[j] }, "Intersect");
				Point inters = vertical[i].getIntersect(horizontal[j]);
				// The finder-based module size sets the sampling window; matrix[i][j] takes its
				// first index from the vertical lines.
				matrix[i][j] = sampleModule(image, inters, finderPatterns.average());
			}

		}

		if (debugMode)
			printMatrix(matrix);

		return matrix;
	} // extractVersion1Matrix

	/**
	 * Collects finder candidates by scanning every second row, then returns a FinderPatterns for
	 * every triple that forms a right-angled corner.
	 */
	private Vector findPositionGroups(RImage image) {
		// segment the image
		Vector v = new Vector();
		// Clears the visited map, so that marks left by an earlier read do not block candidates.
		image.initializeVisited();

		int lines = image.getHeight();
		int numCols = image.getWidth();

		int[] len = new int[numCols];
		int[] st = new int[numCols];
		int i = 0, j = 0;

		// For every second line, find the alternations
		for (i = 0; i < lines; i += 2) {
			int total = 0;
			int count = 0;
			int startState = 0;
			int currentPixel = 0;
			for (int ii = 0; ii < numCols; ii++) {
				currentPixel = image.getPixel(i, ii);
				boolean state = currentPixel == RImage.FOREGROUND;
				boolean changeState = false;

				// State change
				if (startState == 0 && state) {
					// On a colour change, st stores the last pixel of the run that just ended and
					// len stores its length; one run at most per pixel keeps total below numCols.
					st[total] = ii - 1;
					len[total] = count;
					startState = 1;
					count = 1;
					total++;
				} else if (startState == 1 && !state) {
					st[total] = ii - 1;
					len[total] = count;
					startState = 0;
					count = 1;
					total++;
					changeState = true;
				} else {
					count++;
				} // end if

				// End change state
				if (changeState && total > 5) {
					double average = (len[total - 1] + len[total - 2] + len[total - 4] + len[total - 5]) / 4.;

					if (average > minModuleSize && average < maxModuleSize) {

						// The outer runs must be about one module wide and the central run
						// about three modules wide
						double div0 = (len[total - 1] - average) / average;
						double div1 = (len[total - 2] - average) / average;
						double div2 = (len[total - 3] - 3 * average) / average;
						double div3 = (len[total - 4] - average) / average;
						double div4 = (len[total - 5] - average) / average;

						if (Math.abs(div0) < 0.25
								&& Math.abs(div1) < 0.25
								&& Math.abs(div3) < 0.25
								&& Math.abs(div4) < 0.25
								&& Math.abs(div2) < 0.5
								) {

							// and it is not visited
							if (!image.getVisited(ii - 1, i)) {
								Point p1 = new Point(ii - 1, i);
								Point pend = new Point(st[total - 5], i);

								ImageObject area = new ImageObject(image, p1, pend);
								ImageObject central = new ImageObject(image, new Point(st[total - 3], i), null);
								int centralArea = central.getArea();
								int outerArea = area.getArea();

								// Requires the run's start point to lie in the same connected area
								// as its end point.
								if (area.getSecondPointInArea()) {
									// compare the density of the outer area (24 parts) with the
									// central area (9 parts)
									int outerPerModule = outerArea / 24;
									int centralPerModule = centralArea / 9;

									double score = Math.abs((double) (outerPerModule - centralPerModule) / ((centralArea + outerArea) / 33));

									if (score < 0.2) {
										if (debugMode)
											System.out.println(
													"Finder pattern found " + ii + "," + i);
										v.add(new SizedRegion(central, area, Math.sqrt((centralArea + outerArea) / 33)));
									} // end if score

								} else {
									if (debugMode)
										System.out.println("Second point not in area " + p1.toString()
												+ " second  " + pend.toString());

								} // end if
							} // end if
						} // end if
					} // end if
				} // end if

			} // end for

		} // end for

		// Group three finder patterns of similar size
		double EQUALITY_TOLERANCE = 0.2;
		Vector result = new Vector();
		// Treats f as the corner candidate and pairs it with two others whose scores are within
		// 20% of f's; starting k after j tries each unordered pair once for a given f.
		for (i = 0; i < v.size(); i++) {
			SizedRegion f = (SizedRegion) v.elementAt(i);

			for (j = 0; j < v.size(); j++) {
				if (i == j)
					continue;

				SizedRegion s = (SizedRegion) v.elementAt(j);

				double score = f.getScore();
				double sdiff1 = Math.abs(s.getScore() - score) / score;

				if (sdiff1 < EQUALITY_TOLERANCE) {

					for (int k = j; k < v.size(); k++) {
						if (k == i || k == j)
							continue;

						SizedRegion t = (SizedRegion) v.elementAt(k);

						score = f.getScore();
						double sdiff2 = Math.abs(t.getScore() - score) / score;

						if (sdiff2 < EQUALITY_TOLERANCE) {

							// Calculate angle, to determine top right, bottom right and bottom left
							Point p = f.region.getCenterOfMass();
							Point p1 = s.region.getCenterOfMass();
							Point p2 = t.region.getCenterOfMass();

							double d1 = p.distanceTo(p1);
							double d2 = p.distanceTo(p2);

							double division = Math.abs(d1 - d2) / d2;

							// Accepts the triple only if the two distances from f differ by less
							// than 10% of the distance to t.
							if (division < 0.1) {
								// form a good square
								double a1 = new Line(p, p1).getAngle();
								// Moves the angle to 180 or 270 when the second point lies left of
								// or above f.
								if (a1 == 0 && p.x > p1.x)
									a1 = 180;
								if (a1 == 90 && p.y > p1.y)
									a1 = 270;

								double a2 = new Line(p, p2).getAngle();
								if (a2 == 0 && p.x > p2.x)
									a2 = 180;
								if (a2 == 90 && p.y > p2.y)
									a2 = 270;

								if (debugMode)
									System.out.println(
											"QRCode found " + f.region.getCenterOfMass().x + "," + f.region
													.getCenterOfMass().y);

								if (debugMode)
									System.out.println("Line1 angle " + a1);
								if (debugMode)
									System.out.println("Line2 angle " + a2);

								SizedRegion newS, thirdS;

								// If the f-to-t angle is about 90 degrees past the f-to-s angle,
								// within 10 degrees and allowing for wrap-around, s becomes second
								// and t third; otherwise they swap.
								double diff = Math.abs(a2 - (a1 + 90));
								if (diff < 10 || diff > 350) {
									newS = s;
									thirdS = t;
								} else {
									newS = t;
									thirdS = s;
								} // end if

								if (debugMode)
									DebugFrame.defaultInstance.show(image, new Line[] { new Line(p, p1), new Line(p, p2) },
											"pos");

								FinderPatterns fp = new FinderPatterns(f, newS, thirdS);
								// Finder distance is measured from f to s; the 10% check keeps it
								// close to the f-to-t distance.
								fp.setFinderDistance((new Line(p, p1)).getLength());
								result.add(fp);
							} // end if
						} // end if
					} // end for
				} // end if
			} // end for
		} // end for

		return result;
	} // findPositionGroups

	/**
	 * @return the removeNoise
	 */
	public boolean isRemoveNoise() {
		return removeNoise;
	}

	/**
	 * @param removeNoise the removeNoise to set
	 */
	public void setRemoveNoise(boolean removeNoise) {
		this.removeNoise = removeNoise;
	}

} // end class
