/*
 * Finds PDF417 symbols in an image and decodes them into PDF417Data records. The image is
 * converted to black and white and vectorized, and 1D bar groups whose widths match start, stop or
 * their reversed patterns are paired into candidate areas. Each area is read by scan lines running
 * from its start bar to its stop bar, and codewords are voted into a row-by-column grid using the
 * three cluster tables. Missing cells are retried from saved scan lines, then Reed-Solomon and the
 * codeword decoder run. Per-area grid state lives in instance fields, and scanArea resets it
 * before each area.
 */
package com.peltanor.vision.pdf417;

import com.peltanor.vision.RImage;
import com.peltanor.vision.VisionException;
import com.peltanor.vision.barcode.pdf417.DecodeCWException;
import com.peltanor.vision.barcode.pdf417.InvalidCWException;
import com.peltanor.vision.barcode.pdf417.PDF417Area;
import com.peltanor.vision.barcode.pdf417.PDF417CWDecoder;
import com.peltanor.vision.barcode.pdf417.PDF417Decoder;
import com.peltanor.vision.barcode.pdf417.ScanCodeword;
import com.peltanor.vision.barcode.pdf417.ScanLine;
import com.peltanor.vision.barcode.pdf417.rs.PDF417RS;
import com.peltanor.vision.recognition.Barcode1DFinder;
import com.peltanor.vision.recognition.Barcode1DObject;
import com.peltanor.vision.recognition.BarsReader;
import com.peltanor.vision.recognition.ImageObject;
import com.peltanor.vision.recognition.Line;
import com.peltanor.vision.recognition.LineWalker;
import com.peltanor.vision.recognition.PAVectorizer;
import com.peltanor.vision.recognition.Point;
import com.peltanor.vision.recognition.VectorizedImage;
import com.peltanor.vision.util.DebugFrame;
import com.peltanor.vision.util.Histogram;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads PDF417 barcodes from an RImage. Options come from system properties and public fields set
 * before calling read or findBarcodesCandidates.
 */
public class PDF417Reader {
	/**
	 * Only the property value "1" turns on histogram stretching of the input before
	 * black-and-white conversion.
	 */
	public boolean applyContrast = System.getProperty("com.peltanor.vision.contrast", "0").equals("1") ? true : false;
	/**
	 * Codeword grid indexed [row][column], capped at 90 by 90; a cell whose getValue is -1 holds
	 * no usable codeword.
	 */
	ScanCodeword[][] cwArray = new ScanCodeword[90][90];
	/**
	 * These four readings come from row indicator codewords: rowsDiv times 3 plus rowsMod plus 1
	 * gives the row count, cwArrayCols the column count, ecLevel the error correction level.
	 */
	ScanCodeword cwArrayRowsDiv = new ScanCodeword();
	ScanCodeword cwArrayRowsMod = new ScanCodeword();
	ScanCodeword cwArrayCols = new ScanCodeword();
	ScanCodeword ecLevel = new ScanCodeword();
	/**
	 * Overwritten by each area's own correction, which scanArea passes to every scan line.
	 */
	double barcodeWidthCorrection = 0;
	boolean removeNoise = false;

	/**
	 * Module widths of bars and spaces in turn, starting with a bar; the reversed arrays match the
	 * same patterns read from the other side.
	 */
	private int[] STOP_CHAR = new int[] { 7, 1, 1, 3, 1, 1, 1, 2, 1 };
	private int[] START_CHAR = new int[] { 8, 1, 1, 1, 1, 1, 1 };

	private int[] STOP_CHAR_REVERSE = new int[] { 1, 2, 1, 1, 1, 3, 1, 1, 7 };
	private int[] START_CHAR_REVERSE = new int[] { 1, 1, 1, 1, 1, 1, 8 };

	/**
	 * Fraction by which a measured width may differ from its pattern width and still count as a
	 * hit; 0.5 lets a 2-module element measure between 1 and 3 units.
	 */
	private double startStopAllowance = 0.50;

	/**
	 * Maps a grid row (Integer) to a Vector of ScanLine objects that broke on a bad symbol without
	 * crossing rows; used to retry empty cells.
	 */
	Hashtable corruptScanLines = new Hashtable();

	/**
	 * One list per data column of the x positions where that column's symbols began; their medians
	 * locate the columns for the retry pass.
	 */
	ArrayList[] colPositions = new ArrayList[31];

	private boolean debug = System.getProperty("com.peltanor.vision.debug", "0")	.equals("1") ? true : false;
	public boolean verbose = false;
	public boolean isBWImage = false;

	/**
	 * Returns one PDF417Data per candidate area that decodes, in the order findPDF417 found the
	 * areas; areas that fail are skipped, so the array may be empty.
	 */
	public PDF417Data[] read(RImage inputImage) throws VisionException {
		Vector result = new Vector();

		RImage bwImage = null;

		if (applyContrast) {
			inputImage.initializePixels();
			Histogram hist = new Histogram(inputImage);
			hist.stretch();
			inputImage.memoryToImage();
		}

		// With isBWImage set, the input is used as is and must already be black and white.
		if (!isBWImage)
			bwImage = inputImage.toBackWhite();
		else
			bwImage = inputImage;
		inputImage = null;
		bwImage.initializePixels();

		if (removeNoise)
			bwImage.removeWhiteNoise();

		PAVectorizer vect = new PAVectorizer();
		VectorizedImage vi = vect.vectorize(bwImage);

		if (debug) {
			Line[] lines = vi.getLinesAsArray();
			DebugFrame.defaultInstance.show( bwImage, lines,"Vectorized ");
		}

		// Each candidate is scanned on its own; scanArea returns null when an area fails any size,
		// error-count or decode check.
		Vector candidateAreas = findPDF417(bwImage, vi);

		for (int i = 0; i < candidateAreas.size(); i++) {
			PDF417Data data = scanArea(bwImage, (PDF417Area) candidateAreas
					.elementAt(i));
			if (data != null)
				result.add(data);
		}

		PDF417Data dataArray[] = new PDF417Data[result.size()];

		for (int i = 0; i < dataArray.length; i++) {
			dataArray[i] = (PDF417Data) result.elementAt(i);
		}

		return dataArray;

	}

	/**
	 * Runs the same preparation as read but stops after locating areas, so callers can inspect
	 * candidates without decoding.
	 */
	public PDF417Area[] findBarcodesCandidates(RImage inputImage) throws VisionException {
		RImage bwImage = null;

		if (applyContrast) {
			inputImage.initializePixels();
			Histogram hist = new Histogram(inputImage);
			hist.stretch();
			inputImage.memoryToImage();
		}

		if (!isBWImage)
			bwImage = inputImage.toBackWhite();
		else
			bwImage = inputImage;
		inputImage = null;
		bwImage.initializePixels();

		PAVectorizer vect = new PAVectorizer();
		VectorizedImage vi = vect.vectorize(bwImage);

		if (debug) {
			Line[] lines = vi.getLinesAsArray();
			DebugFrame.defaultInstance.show( bwImage, lines,"Vectorized ");
		}

		Vector candidateAreas = findPDF417(bwImage, vi);
		PDF417Area[] a = new PDF417Area[candidateAreas.size()];
		for (int i = 0; i < a.length; i++) {
			a[i] = (PDF417Area) candidateAreas.elementAt(i);
		}

		return a;

	}

	/**
	 * Fills the codeword grid from every scan line across the area, checks the indicator-derived
	 * size, retries empty cells, and decodes once the missing count fits the error correction
	 * budget.
	 */
	private PDF417Data scanArea(RImage image, PDF417Area area) {
		corruptScanLines.clear();
		// All per-area fields are rebuilt here because processScanLine adds into them and values
		// from an earlier area would leak into this one.
		cwArray = new ScanCodeword[90][90];
		barcodeWidthCorrection = 0;
		for (int i = 0; i < cwArray.length; i++) {
			for (int j = 0; j < cwArray[i].length; j++) {
				cwArray[i][j] = new ScanCodeword();
			}
		}
		ecLevel = new ScanCodeword();
		cwArrayCols = new ScanCodeword();
		cwArrayRowsDiv = new ScanCodeword();
		cwArrayRowsMod = new ScanCodeword();
		for (int i = 0; i < colPositions.length; i++) {
			colPositions[i] = new ArrayList();
		}

		// Steps along the start bar; each point gives one scan line, ending where a perpendicular
		// from that point meets the stop bar.
		LineWalker walker = new LineWalker(area.startBar);
		Point p1 = walker.getNextPoint();
		int debugCounter = 0;
		while (p1 != null) {
			debugCounter++;
			Point p2 = area.startBar.getPerp(p1, 50).getIntersect(area.endBar);
			Line scanLine = new Line(p1, p2);
			if (debug)
				System.out.println("Scan line number " + debugCounter);
			processScanLine(image, scanLine, area.barcodeWidthCorrection);
			p1 = walker.getNextPoint();
		}

		// Example: rowsDiv 4 and rowsMod 2 give 4*3+2+1 = 15 rows.
		int rows = cwArrayRowsDiv.getValue() * 3 + cwArrayRowsMod.getValue()
				+ 1;
		int cols = cwArrayCols.getValue();

		if (rows < 3 || cols <= 0) {
			if (verbose || debug)
				System.out.println("Too few rows/cols");
			return null;
		}

		if (rows > 90 || cols > 90) {
			if (verbose || debug)
				System.out.println("Too many rows/cols");
			return null;
		}

		// Number of error correction codewords is 2 to the power level+1, so level 0 gives 2 and
		// level 2 gives 8.
		int ecLen = (int) Math.pow(2, ecLevel.getValue() + 1);

		if (ecLen > rows * cols) {
			if (verbose || debug)
				System.out.println("EcLen too long");
			return null;
		}

		// Barcode width is measured from the stop bar to the first endpoint of the start bar.
		double barcodeWidth = area.endBar.getDistance(new Point(
				area.startBar.x1, area.startBar.y1));
		// The width is split over the data columns plus four more for start, stop and the two row
		// indicators; 600 pixels and 8 columns give 50 per column.
		double expectedColumnWidth = barcodeWidth / (cols + 4);
		int[] mediansColPos = new int[colPositions.length];
		// Median of each column's sorted start positions; columns that were never seen keep 0.
		for (int i = 0; i < colPositions.length; i++) {
			Collections.sort(colPositions[i]);
			if (colPositions[i].size() > 0)
				mediansColPos[i] = ((Integer) colPositions[i].get(colPositions[i]
						.size() / 2)).intValue();
		}

		// Fixing corrupted arrays

		boolean debugcw = verbose || debug;

		for (int r = 0; r < rows; r++) {
			if (debugcw)
				System.out.println("");
			String s = "";
			for (int c = 0; c < cols; c++) {
				if (debugcw)
					s = s + " " + cwArray[r][c];
			}
			System.out.print(s);
		}

		for (int r = 0; r < rows; r++)
			for (int c = 0; c < cols; c++) {
				if (cwArray[r][c].getValue() != -1)
					continue;
				// Only rows that have saved broken scan lines can be retried.
				Vector lines = (Vector) corruptScanLines.get(new Integer(r));
				if (lines == null)
					continue;
				for (int l = 0; l < lines.size(); l++) {
					ScanLine line = (ScanLine) lines.elementAt(l);
					int colPositionMedian = mediansColPos[c];
					int positionIndex = 0;
					// Picks the white-to-black edge nearest the column's median position, since a
					// symbol's reading starts at such an edge.
					for (int i1 = 0; i1 < line.counter; i1++) {
						if (Math
								.abs(line.positions[positionIndex]
										- colPositionMedian) > Math
								.abs(line.positions[i1] - colPositionMedian))
							if (line.typeOfEdge[i1] == ScanLine.W2B)
								positionIndex = i1;

					}
					// An edge more than half a column from the median belongs to another column,
					// so that scan line is passed over.
					if (Math.abs(line.positions[positionIndex]
							- colPositionMedian) >= expectedColumnWidth / 2)
						continue;
					int[] E = getSymbol(line.eDistances, line.positions,
							positionIndex);
					// Clusters 0, 3 and 6 are the only valid ones; dividing by 3 maps them to
					// table indexes 0, 1 and 2.
					int cluster = getCluster(E);
					if (cluster != 3 && cluster != 6 && cluster != 0)
						continue;
					cluster = cluster / 3;

					int codeword = getCodeword(E, cluster);
					// Forced, so the recovered codeword replaces the -1 instead of being added as
					// one more vote.
					setArrayCW(codeword, r, c, true);
					if (verbose || debug)
						System.out.println("Correcting codeword (" + r + ","
								+ c + ") = " + codeword);
					break;
				}

			}

		// Do we have too many unknown?
		int missing = 0;
		for (int r = 0; r < rows; r++)
			for (int c = 0; c < cols; c++) {
				if (cwArray[r][c].getValue() == -1)
					missing++;
			}

		// Unknown cells are left as zero codewords, and more than ecLen/2 of them is treated as
		// too many for Reed-Solomon to repair.
		if (missing > ecLen / 2) {
			if (verbose || debug)
				System.out.println("Too many unknown codewords " + missing
						+ ">" + ecLen / 2);
			return null;
		}

		// Codewords are flattened row by row, left to right, with 0 standing in for each unknown
		// cell.
		int cws[] = new int[rows * cols];

		int i = 0;
		if (debugcw)
			System.out.println("\nNew codewords ");
		for (int r = 0; r < rows; r++) {
			if (debugcw)
				System.out.println("");
			String s = "";
			for (int c = 0; c < cols; c++) {
				if (cwArray[r][c].getValue() != -1)
					cws[i++] = cwArray[r][c].getValue();
				else
					cws[i++] = 0;
				if (debugcw)
					s = s + " " + cwArray[r][c];
			}
			System.out.print(s);
		}

		// A failed decode sets rsResult to -1 but decoding continues; rsResult is passed on in the
		// result.
		PDF417RS rs = new PDF417RS();

		int rsResult = 0;

		try {
			rsResult = rs.decode(cws, ecLen);
		} catch (Exception e) {
			rsResult = -1;
			e.printStackTrace();
		}
		if (verbose || debug)
			System.out.println("\nRS result=" + rsResult);

		// The last ecLen codewords are error correction and are dropped before the data is
		// decoded.
		int correctedCWS[] = new int[cws.length - ecLen];

		for (i = 0; i < correctedCWS.length; i++) {
			correctedCWS[i] = cws[i];
		}

		if (debugcw) {
			System.out.print("\nCorrected CW=");
			for (i = 0; i < correctedCWS.length; i++)
				System.out.println(" " + correctedCWS[i]);
			System.out.print("\n");
		}

		// Decoder errors make the area yield null; on success the start bar's first endpoint is
		// kept as the barcode's position.
		PDF417CWDecoder decoder = new PDF417CWDecoder();

		try {
			int[] result = decoder.decode(correctedCWS);
			return new PDF417Data(result, (int) area.startBar.x1,
					(int) area.startBar.y1, decoder.macroPDFFields, rsResult,
					ecLen / 2);
		} catch (InvalidCWException e1) {
			if (debug)
				e1.printStackTrace();
			return null;
		} catch (DecodeCWException e) {
			if (debug)
				e.printStackTrace();
			return null;
		}

	}

	/**
	 * Normal scan reads call addValue, so many scan lines contribute to one cell; the retry pass
	 * forces setValue.
	 */
	private void setArrayCW(int cw, int row, int col, boolean force) {
		if (!force) {
			cwArray[row][col].addValue(cw);
		} else {
			cwArray[row][col].setValue(cw);
		}

	}

	/**
	 * Reads one scan line symbol by symbol: the first gives the row indicator and base row, later
	 * ones fill grid columns, and a cluster change moves the row up or down.
	 */
	private void processScanLine(RImage image, Line line,
			double barcodeWidthCorrection) {
		ScanLine scanLine = new ScanLine(image, line, barcodeWidthCorrection);
		// A line with fewer than 32 edges cannot hold start, left indicator, a data symbol and
		// stop, so it is ignored.
		if (scanLine.counter < 32)
			return;

		boolean symbolOK = true;

		// Edges 0 to 7 are the start pattern, so the first symbol, the left row indicator, begins
		// at edge 8; every symbol spans 8 edges.
		int pointer = 8;
		 int[] E=getSymbol(scanLine.eDistances,scanLine.positions,pointer);

		pointer += 8;

		// Only clusters 0, 3 and 6 are accepted, mapped to 0, 1 and 2; any other value means the
		// symbol was misread and the line is dropped.
		int cluster = getCluster(E);

		if (cluster == 3) {
			cluster = 1;
		} else if (cluster == 6) {
			cluster = 2;
		} else if (cluster != 0)
			return;

		int codeword = getCodeword(E, cluster);

		// A line whose left row indicator cannot be read has no row, so it is skipped.
		if (codeword == -1)
			return;

		// A left row indicator holds row/3 in codeword/30. This gives the base row of the triple,
		// and the cluster (0, 1 or 2) then picks the row inside it.
		int startRow = (int) Math.floor(codeword / 30);
		startRow *= 3;
		int startRowBase=startRow;
		int currentCluster=cluster;
		int currentRowOffset = cluster;

		// Example: codeword 97 in cluster 1 gives base row 9 and row 10; 97 % 30 = 7 adds 1 to
		// rowsMod and 2 to ecLevel.
		if (codeword != -1) {// Left row indicator
			if (cluster == 2)
				cwArrayCols.addValue(codeword % 30 + 1);
			if (cluster == 1) {
				cwArrayRowsMod.addValue(codeword % 30 % 3);
				ecLevel.addValue((int)Math.floor(codeword % 30 / 3));
			}
			if (cluster == 0) {
				cwArrayRowsDiv.addValue(codeword % 30);
			}
		}

		startRow += cluster;

		int cws[] = new int[90];
		int clusters[] = new int[90];
		int cwsp = 0;
		int col = 0;
		boolean pdfRowCrossing=false;
		boolean someError=false;
		while (true) {
			symbolOK = true;
			// The loop ends when fewer than 8 edges remain; the last symbol read is the right row
			// indicator or the stop pattern.
			if (pointer + 8 > scanLine.counter)
				break;
			int currentPosition = scanLine.positions[pointer];
			E=getSymbol(scanLine.eDistances,scanLine.positions,pointer);

			pointer += 8;

			cluster = getCluster(E);

			if (cluster == 3) {
				cluster = 1;
			} else if (cluster == 6) {
				cluster = 2;
			} else if (cluster != 0) {
				symbolOK = false;
				someError = true;
				break;
			}

			if (symbolOK) {

				codeword = getCodeword(E, cluster);
				clusters[cwsp] = cluster;
				cws[cwsp++] = codeword;
				// colPositions holds 30 data columns and the right indicator; a stop pattern read as
				// one more symbol has no entry.
				if (col < colPositions.length)
					colPositions[col].add(new Integer(currentPosition));

				// When the cluster stays the same, the symbol lies on the current row; a change
				// means the scan line crossed into a neighbouring row.
				int r = -1;
				if (currentCluster==cluster){
					r=startRowBase+currentRowOffset;
				}else{
					pdfRowCrossing=true;
					int step=0;
					// Clusters cycle 0, 1, 2, 0 down the rows, so moving one step forward in that
					// cycle is the next row and one step back is the previous row; each pair of
					// different clusters has a step.
					if (currentCluster==0 && cluster==1) step=1;
					if (currentCluster==1 && cluster==2) step=1;
					if (currentCluster==2 && cluster==0) step=1;
					if (currentCluster==0 && cluster==2) step=-1;
					if (currentCluster==1 && cluster==0) step=-1;
					if (currentCluster==2 && cluster==1) step=-1;
					if (step!=0){
						currentCluster=cluster;
						currentRowOffset+=step;
						r=startRowBase+currentRowOffset;
					}
				}
				// A row or column past 90 falls outside the grid and ends the whole line,
				// including the corrupt-line save below.
				if (r>=90 || col>=90)
					// Outside the codeword array
					return;

				if (r >= 0 && col >= 0)// in case our first scan line is not
					// in the correct place
					setArrayCW(codeword, r, col, false);

			} else {
				if (debug)
					System.out.println("Wrong symbol");
				clusters[cwsp] = -1;
				cws[cwsp++] = -1;
			}
			col++;
		}
		// Only a line that failed while still on one row is kept for retry, because its row is
		// known for certain.
		if (!pdfRowCrossing && someError){
			Vector v=(Vector)corruptScanLines.get(new Integer(startRowBase+currentRowOffset));
			if (v==null){
				v=new Vector();
				corruptScanLines.put(new Integer(startRowBase+currentRowOffset),v);
			}
			v.add(scanLine);
		}
		
		// cwsp now points to the last symbol read, taken as the right row indicator.
		--cwsp;

		if (cwsp >= 3) {
			codeword = cws[cwsp];
			cluster = clusters[cwsp];
			int endRow = (int) Math.floor(codeword / 30);
			endRow += cluster;
			// A right indicator in cluster 0 also carries the column count minus one in codeword %
			// 30, adding one more vote for cwArrayCols.
			if (cluster == 0 && codeword!=-1) {// Right row indicator
				cwArrayCols.addValue(codeword % 30 + 1);
			}

		}
	}

	/**
	 * Joins the six rounded edge widths into a digit string and returns its index in the cluster's
	 * table, or -1 if the string is not there or any value had two digits.
	 */
	private int getCodeword(int Es[], int cluster) {
		String s = "" + Es[0] + Es[1] + Es[2] + Es[3] + Es[4] + Es[5];
		if (s.length() > 6)
			return -1;
		for (int i = 0; i < PDF417Decoder.E_DISTANCES[cluster].length; i++) {
			if (PDF417Decoder.E_DISTANCES[cluster][i].equals(s))
				return i;
		}

		return -1;
	}

	/**
	 * Computes (E1 - E2 + E5 - E6 + 9) % 9; the +9 keeps the sum non-negative. Valid symbols give
	 * 0, 3 or 6.
	 */
	private int getCluster(int Es[]) {
		return (Es[0] - Es[1] + Es[4] - Es[5] + 9) % 9;
	}

	/**
	 * Turns six edge-to-edge distances into module counts, using the symbol's total width as 17
	 * modules.
	 */
	private int[] getSymbol(int eDistances[], int positions[], int pointer) {
		// Width from the symbol's first edge to the edge 8 past it, which is where the next symbol
		// starts.
		int p = positions[pointer + 8] - positions[pointer];
		int es[] = new int[6];
		for (int i = 0; i < 6; i++)
			es[i] = eDistances[pointer + i];
		int Es[] = new int[6];
		// Rounds each distance to the nearest whole module count from 2 to 9; with p = 34 (2
		// pixels per module), 6 pixels falls in [5, 7) and gives 3. A distance outside every band
		// leaves 0.
		for (int i = 0; i < 6; i++) {
			for (int j = 1; j <= 8; j++)
				if ((j + 0.5) * p / 17 <= es[i]
						&& es[i] < (j + 1.5) * p / 17) {
					Es[i] = j + 1;
				}
		}
		return Es;
	}

	private void processCW(int widths[]) {

		int e1 = widths[0] + widths[1];
		int e2 = widths[1] + widths[2];
		int e3 = widths[2] + widths[3];
		int e4 = widths[3] + widths[4];
		int e5 = widths[4] + widths[5];
		int e6 = widths[4] + widths[5];
		int p = widths[0] + widths[1] + widths[2] + widths[3] + widths[4]
				+ widths[5];
		int es[] = new int[] { e1, e2, e3, e4, e4, e5, e6 };
		int Es[] = new int[6];
		for (int i = 0; i <= 6; i++) {
			for (int j = 1; j <= 8; j++)
				if ((j + 0.5) * p / 17 <= es[i]
						&& es[i] < (j + 1.5) * p / 17) {
					Es[i] = j + 1;
				}
		}
		int cluster = (Es[0] - Es[1] + Es[4] - Es[5] + 9) % 9;

	}

	/**
	 * Flags every 1D bar group by which start or stop patterns it matches at its ends, then pairs
	 * start groups with stop groups in both reading directions to build PDF417Area candidates.
	 */
	public Vector findPDF417(RImage image, VectorizedImage vi)
			throws VisionException {
		Vector candidateAreas = new Vector();

		Barcode1DFinder finder = new Barcode1DFinder();
		finder.minbars = 4;
		finder.supportBrokenBars = false;

		BarsReader barReader = new BarsReader();

		/* Finding candidates */

		Vector barcodes = finder.findBarcodes(vi, image);

		// Widths are measured once per group and stored on it, and the flag is cleared before
		// matching.
		for (int i1 = 0; i1 < barcodes.size(); i1++) {
			Barcode1DObject bc = (Barcode1DObject) barcodes.elementAt(i1);
			double[] widths = barReader.convertBarsToWidths(
					BarsReader.ALG_AREAS, image, bc);
			bc.setWidths(widths);
			bc.setFlag(0);
		}

		// Bit flags kept on each group; a group can carry several.
		int FLAG_START = 0x0001;
		int FLAG_STOP = 0x002;
		int FLAG_START_REV = 0x0004;
		int FLAG_STOP_REV = 0x0008;

		for (int i1 = 0; i1 < barcodes.size(); i1++) {

			Barcode1DObject bc = (Barcode1DObject) barcodes.elementAt(i1);

			double[] widths = bc.getWidths();

			if (debug) {
				System.out.println("Candidate bars width: ");
				for (int j = 0; j < widths.length; j++) {
					System.out.print(" " + widths[j]);
				}
				System.out.println("");

				try {
					DebugFrame.defaultInstance.show( image,
							bc.getBarsArray(), "Candidate " + i1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// A start pattern must begin the group; seven of its eight widths are compared.
			if (isMatchPattern(bc, widths, START_CHAR, START_CHAR.length - 1, 0)) {
				bc.setFlag(bc.getFlag() | FLAG_START);
			}
			// A reversed stop pattern at the group's start marks an upside-down symbol's right
			// side.
			if (isMatchPattern(bc, widths, STOP_CHAR_REVERSE,
					STOP_CHAR_REVERSE.length, 0)) {
				bc.setFlag(bc.getFlag() | FLAG_STOP_REV);
			}
			// The stop pattern is tried ending exactly at the group's end and also starting seven
			// from the end, where its last two elements would lie past the widths.
			if (isMatchPattern(bc, widths, STOP_CHAR, STOP_CHAR.length, widths.length
					- 9)) {
				bc.setFlag(bc.getFlag() | FLAG_STOP);
			}
			if (isMatchPattern(bc, widths, STOP_CHAR, STOP_CHAR.length, widths.length
					- 7)) {
				bc.setFlag(bc.getFlag() | FLAG_STOP);
			}
			// A reversed start pattern at the group's end completes the upside-down case.
			if (isMatchPattern(bc, widths, START_CHAR_REVERSE,
					START_CHAR_REVERSE.length, widths.length - 7)) {
				bc.setFlag(bc.getFlag() | FLAG_START_REV);
			}

		}

		// Every start group is tried with every stop group, so several areas can come from one
		// image.
		for (int i1 = 0; i1 < barcodes.size(); i1++) {

			Barcode1DObject bc = (Barcode1DObject) barcodes.elementAt(i1);

			if ((bc.getFlag() & FLAG_START) != 0) {
				for (int i2 = 0; i2 < barcodes.size(); i2++) {
					Barcode1DObject bc2 = (Barcode1DObject) barcodes
							.elementAt(i2);
					// A pair is accepted when the bar angles agree within 5 degrees and the bars
					// pass isCenterAligned with 0.4.
					if ((bc2.getFlag() & FLAG_STOP) != 0) {
						// We have a possible Area
						Line firstBar = ((ImageObject) bc.bars.get(0))
								.getPA();
						Line lastBar = ((ImageObject) bc2.bars.get(bc2.bars
								.size() - 1)).getPA();
						if (compareAngles(firstBar.getAngle(), lastBar
								.getAngle(), 5)) {
							if (firstBar.isCenterAligned(lastBar, 0.4)) {
								// If the stop bar's first endpoint is farther from the start bar's
								// first endpoint than its second, the stop bar is flipped so both
								// bars run the same way.
								Line l1=new Line(new Point(firstBar.x1,firstBar.y1),new Point(lastBar.x1,lastBar.y1));
								Line l2=new Line(new Point(firstBar.x1,firstBar.y1),new Point(lastBar.x2,lastBar.y2));
								if (l1.getLength()>l2.getLength())
									lastBar=new Line(new Point(lastBar.x2,lastBar.y2),new Point(lastBar.x1,lastBar.y1));
								candidateAreas.add(new PDF417Area(firstBar,
										lastBar, false, (bc.pdf417BarcodeWidthCorrection+bc2.pdf417BarcodeWidthCorrection)/2));
								if (debug)
									DebugFrame.defaultInstance
											.show( image,
													new Line[] {
															firstBar, lastBar },
													"PDF417 Area " + i1);
							}
						}
					}
				}
			}
		}

		// The reversed pass pairs a reversed stop at one group's start with a reversed start at
		// another group's end, passes true to PDF417Area and uses 0.5 for alignment.
		for (int i1 = 0; i1 < barcodes.size(); i1++) {

			Barcode1DObject bc = (Barcode1DObject) barcodes.elementAt(i1);

			if ((bc.getFlag() & FLAG_STOP_REV) != 0) {
				for (int i2 = 0; i2 < barcodes.size(); i2++) {
					Barcode1DObject bc2 = (Barcode1DObject) barcodes
							.elementAt(i2);
					if ((bc2.getFlag() & FLAG_START_REV) != 0) {
						// We have a possible Area
						Line lastBar = ((ImageObject) bc.bars.get(0)).getPA();
						Line firstBar = ((ImageObject) bc2.bars.get(bc2.bars
								.size() - 1)).getPA();
						if (compareAngles(firstBar.getAngle(), lastBar
								.getAngle(), 5)) {
							if (firstBar.isCenterAligned(lastBar, 0.5)) {
								candidateAreas.add(new PDF417Area(firstBar,
										lastBar, true,(bc.pdf417BarcodeWidthCorrection+bc2.pdf417BarcodeWidthCorrection)/2));
								if (debug)
									DebugFrame.defaultInstance
											.show( image,
													new Line[] {
															firstBar, lastBar },
													"PDF417 Area " + i1);
							}
						}
					}
				}
			}
		}

		return candidateAreas;
	}

	/**
	 * Bars have no direction, so angles 180 degrees apart count as equal: 2 and 181 with a limit
	 * of 5 give 182 - 181 = 1, a match.
	 */
	private boolean compareAngles(double a1, double a2, double diff) {

		if (Math.abs(a1 - a2) < diff)
			return true;

		double tmp = a1 + 180;
		if (tmp > 360)
			tmp = tmp - 360;

		if (Math.abs(tmp - a2) < diff)
			return true;

		tmp = a2 + 180;
		if (tmp > 360)
			tmp = tmp - 360;

		if (Math.abs(a1 - tmp) < diff)
			return true;

		return false;
	}

	/**
	 * Checks whether widths from baseIndex follow the pattern, and on success stores on the group
	 * a width correction computed from it.
	 */
	private boolean isMatchPattern(Barcode1DObject bc, double[] widths,
			int[] pattern, int patternLen, int baseIndex) {

		if (baseIndex < 0)
			return false;

		// Up to two pattern elements may lie past the end of widths; the loops stop at the end of
		// widths, so those elements are neither checked nor counted as hits.
		if (baseIndex + patternLen > widths.length + 2)
			return false;

		double wunit = 0;
		double bunit = 0;
		int wcounter = 0;
		int bcounter = 0;
		boolean bar = true;

		// We calculate the size of the w and b units

		for (int i = 0; i < patternLen && baseIndex + i < widths.length; i++) {
			if (pattern[i] == 1)
				if (!bar) {
					wcounter++;
					wunit += widths[baseIndex + i];
				} else {
					bcounter++;
					bunit += widths[baseIndex + i];
				}

			bar = !bar;
		}
		wunit /= wcounter;
		bunit /= bcounter;

		int hits = 0;
		bar = true;

		// We compare with the ratio

		for (int i = 0; i < patternLen && baseIndex + i < widths.length; i++) {
			// Elements alternate bar and space starting with a bar, so each is scaled by its own
			// unit.
			double unit = wunit;
			if (bar)
				unit = bunit;

			double barw = widths[baseIndex + i] / unit;

			double min = pattern[i] - pattern[i] * startStopAllowance;
			double max = pattern[i] + pattern[i] * startStopAllowance;

			// A 3-module element at either end of the pattern needs only to reach its minimum
			// width.
			if (((i == 0) || ((i == patternLen - 1)))
					&& (pattern[i] == 3)) {
				if (barw >= min)
					hits++;

			} else if (barw > min && barw < max) {
				hits++;
			}
			bar = !bar;
		}

		// At least three quarters of the compared elements must hit; for a length of 7, 6 hits
		// give 0.86 and pass while 5 give 0.71 and fail.
		if ((double) hits / patternLen < 0.75)
			return false;

		// Half the gap between the space and bar units; a later successful match on the same group
		// replaces this value.
		bc.pdf417BarcodeWidthCorrection=(wunit-bunit)/2;		
		
		return true;
	}

	public boolean isRemoveNoise() {
		return removeNoise;
	}

	public void setRemoveNoise(boolean removeNoise) {
		this.removeNoise = removeNoise;
	}

	public double getStartStopAllowance() {
		return startStopAllowance;
	}

	/**
	 * Used by isMatchPattern for every element and every pattern, so changing it loosens or
	 * tightens start and stop detection together.
	 */
	public void setStartStopAllowance(double startStopAllowance) {
		this.startStopAllowance = startStopAllowance;
	}

}
