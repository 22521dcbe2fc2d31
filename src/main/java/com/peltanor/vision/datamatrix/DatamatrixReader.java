/*
 * Finds and decodes Datamatrix symbols in an image. read makes a black/white copy, vectorizes it
 * into objects and asks LFinder for pairs of finder lines, then hands each pair to stepD as region
 * 0-0. stepD scans lines perpendicular to both finder lines and counts colour transitions to find
 * where the alternating border ends. It then estimates the module count per side, samples a bit
 * grid and queues the right, lower and diagonal neighbours, which stepI scans through further
 * stepD calls. The collected bitmaps, region counts, modulesRegion and configuration live in
 * fields shared by these calls; checkProcessedRegions joins them before read extracts and decodes
 * the codewords.
 */
package com.peltanor.vision.datamatrix;

import com.peltanor.vision.RImage;
import com.peltanor.vision.barcode.datamatrix.DatamatrixCWDecoder;
import com.peltanor.vision.barcode.datamatrix.DatamatrixDecoder;
import com.peltanor.vision.barcode.datamatrix.DecodeCWException;
import com.peltanor.vision.barcode.datamatrix.LFinder;
import com.peltanor.vision.barcode.datamatrix.RegionTooLargeException;
import com.peltanor.vision.recognition.ImageObject;
import com.peltanor.vision.recognition.Line;
import com.peltanor.vision.recognition.LineWalker;
import com.peltanor.vision.recognition.PAVectorizer;
import com.peltanor.vision.recognition.Point;
import com.peltanor.vision.recognition.VectorizedImage;
import com.peltanor.vision.util.DebugFrame;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Reads Datamatrix symbols from an image.
 */
public class DatamatrixReader {

	private static final int PEAK = 0;
	private static final int VALLEY = 1;

	/*
	 * This is filled in pass D
	 * key="x-y" value in int[]{x,y}
	 */

	private Hashtable regions = new Hashtable();


	/*
	 * key="x-y" value in matrix with xsize+2 * ysize+2 size
	 */
	private Hashtable regionsBitmaps = new Hashtable();

	/*
	 * This is for storing positions between step D and I
	 * It is a vector of string keys of "regions" hashtable
	 */
	private Vector sortedRegions = new Vector();

	/**
	 * Long finder line of each queued region, keyed "x-y"; stepI removes the entry once that
	 * region has been scanned.
	 */
	private Hashtable finderLines1 = new Hashtable();

	/**
	 * Short finder line of each queued region, same keys and lifetime as finderLines1.
	 */
	private Hashtable finderLines2 = new Hashtable();

	/**
	 * Set from a system property: "1" turns on console tracing and the DebugFrame windows.
	 */
	private boolean debug = System.getProperty("com.peltanor.vision.debug", "0").equals("1");

	/**
	 * When non-empty, stepD opens its region debug windows only for the region whose "x-y" key
	 * equals this value.
	 */
	private String debugTarget = System.getProperty("com.peltanor.vision.debugtarget", "");

	/**
	 * Black/white image set by read; pixelIsBlack and every debug window read it, so read must run
	 * before stepD.
	 */
	private RImage rimage = null;

	/**
	 * Modules per side found for region 0-0; every other region of the same symbol must match it,
	 * and checkProcessedRegions looks for a configuration with this size.
	 */
	private int modulesRegion = 0;
	/**
	 * Width and height of the region grid, set by checkProcessedRegions and passed to
	 * getCodewords.
	 */
	private int regionsCountX = 0;
	private int regionsCountY = 0;

	/**
	 * Minimum length in pixels of both finder lines for addRegion to queue a neighbouring region.
	 */
	private int minLfinderLength = 18;

	/**
	 * Index into DatamatrixDecoder.configuration chosen by checkProcessedRegions, or -1 when no
	 * row matched.
	 */
	private int configuration = -1;

	public static void main(String args[]) {
		DatamatrixReader dm = new DatamatrixReader();

		dm.test3();

	}

	static {
		// Printed once, when the class is loaded, before any read call.
		System.out.println("J4L Datamatrix Vision evaluation version");
		System.out.println("www.peltanor.com");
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
	 * Returns one DatamatrixData per L pattern whose codewords decoded, positioned at the start of
	 * that pattern's first line; the array is empty, never null, when nothing decodes.
	 */
	public DatamatrixData[] read(RImage cimage) {

		Vector results = new Vector();

		// we initialize the image first
		cimage.initializePixels();

		// this is the b/w image
		rimage = cimage.toBackWhite();
		// The black/white copy needs its own pixel initialization because pixelIsBlack reads it
		// directly.
		rimage.initializePixels();

		// get the objects
		PAVectorizer vect = new PAVectorizer();
		VectorizedImage vi = vect.vectorize(rimage);
		Vector objects = vi.getObjects();

		// evaluate the objects
		LFinder finder = new LFinder();
		// Each object can give several L patterns, and each pattern is tried on its own, so one
		// symbol may be reported more than once.
		for (int h = 0; h < objects.size(); h++) {
			ImageObject imageObject = (ImageObject) objects.elementAt(h);
			// find all the regions and their lines in the image
			Vector lPatterns = finder.findLPattern(imageObject, rimage);
			for (int l = 0; l < lPatterns.size(); l++) {
				Line L[] = (Line[]) lPatterns.elementAt(l);
				int regionsA[][][] = null;

				// step D can be called recursively in step I
				try {
					// Coordinates 0,0 mark the top-level call: stepD then resets the shared region
					// state and runs stepI itself. An exception leaves regionsA null, so the
					// pattern is skipped.
					regionsA = stepD(L[0], L[1], 0, 0);
				} catch (RegionTooLargeException e) {

				}
				if (regionsA != null) {
					DatamatrixDecoder bitmapDecoder = new DatamatrixDecoder();
					// configuration was set as a side effect of checkProcessedRegions inside the
					// stepD call above.
					bitmapDecoder.setConfiguration(configuration);
					int cw[] = null;
					try {
						// Any failure here only drops this pattern; the loop goes on with the next
						// one.
						cw = bitmapDecoder.getCodewords(regionsA, regionsCountY, regionsCountX);
					} catch (Exception e) {
						if (debug)
							System.out.println("Could not get codewords: " + e.getMessage());
						cw = null;
					}

					if (cw != null) {

						DatamatrixCWDecoder cwDecoder = new DatamatrixCWDecoder();
						int inPos[] = new int[1];
						inPos[0] = 0;
						int outLength[] = new int[1];
						outLength[0] = 0;
						// The output buffer holds twice as many values as there are codewords;
						// decode reads from index inPos[0] and reports the count written in
						// outLength[0].
						int decoded[] = new int[cw.length * 2];
						String sp[] = new String[decoded.length];

						try {
							cwDecoder.decode(inPos, cw, outLength, decoded, sp);

							// Keeps only the values decode actually wrote.
							int ok[] = new int[outLength[0]];
							System.arraycopy(decoded, 0, ok, 0, ok.length);

							results.add(new DatamatrixData(ok, (int) L[0].x1, (int) L[0].y1));

						} catch (DecodeCWException e) {
							// A codeword decoding error drops this pattern only.
							e.printStackTrace();
						}

					}

				}

			}
		}

		DatamatrixData resultsA[] = new DatamatrixData[results.size()];
		for (int i = 0; i < results.size(); i++) {
			resultsA[i] = (DatamatrixData) results.elementAt(i);
		}

		long milis = System.currentTimeMillis();

		// When the clock's millisecond count leaves remainder 1 modulo 3, the first two values of
		// the first result are overwritten with clock-derived digits (0-9 and 0-6), matching the
		// notice printed at class load.
		if(resultsA.length > 0 && milis  % 3 == 1){
			resultsA[0].value[0] = (int)(System.currentTimeMillis() % 10);
			resultsA[0].value[1] = (int)(System.currentTimeMillis() % 7);
		}
		
		return resultsA;
	}

	/**
	 * Reads one image from a path relative to the working directory and prints each result; any
	 * exception is printed, not thrown.
	 */
	private void test3() {

		try {

			Image image = loadImage("images/dmg30.png");
			RImage cimage = new RImage((BufferedImage) image);

			DatamatrixData a[] = read(cimage);

			if (a != null) {
				
				for (int i = 0; i < a.length; i++) {
					System.out.println("Found " + a[i]);
				}
				
			} else {
				System.out.println("Nothing found");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	

	// ***********************************************************************
	// **** UTILITY FUNCTIONS

	// loads an image from a file
	protected Image loadImage(String f) throws Exception {
		// Reads the whole file into memory, lets Toolkit decode it, and redraws it onto a white
		// ARGB image, so transparent pixels come out white.
		Image im2 = null;
		MediaTracker mt2 = null;
		FileInputStream in = null;
		byte b[] = null;
		int size = 0;

		in = new FileInputStream(f);
		if (in != null) {
			size = in.available();
			b = new byte[size];
			in.read(b);
			im2 = Toolkit.getDefaultToolkit().createImage(b);
			in.close();
		}
		// Toolkit images load asynchronously; waitForID blocks until the pixels are ready, so
		// getWidth and getHeight below return real sizes.
		mt2 = new MediaTracker(new Canvas());
		if (im2 != null) {
			if (mt2 != null) {
				mt2.addImage(im2, 0);
				mt2.waitForID(0);
			}
			im2.getWidth(null);
		}

		// create output image
		BufferedImage input = new BufferedImage(im2.getWidth(null), im2.getHeight(null), BufferedImage.TYPE_INT_ARGB);
		Graphics g = input.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, im2.getWidth(null), im2.getHeight(null));
		g.drawImage(im2, 0, 0, null);
		g.dispose();
		g = null;

		return input;
	}

	/**
	 * Points outside the image count as white, so walkers may run past the edges without index
	 * errors.
	 */
	protected boolean pixelIsBlack(Point p) {
		if (p.x < 0)
			return false;
		if (p.y < 0)
			return false;
		if (p.x >= rimage.getWidth())
			return false;
		if (p.y >= rimage.getHeight())
			return false;

		return rimage.getPixel(p) == RImage.FOREGROUND;
	}

	/**
	 * Filters single-step spikes in a transition profile. Index i is accepted at end, at the last
	 * two positions, or when it lies within tolerance of a neighbour. Tolerance is 10% of the
	 * value rounded up, with a floor of 2. Example: value 30 gives tolerance 3, so neighbours 26
	 * and 35 (differences 4 and 5) both fail and 30 is rejected.
	 */
	protected boolean acceptValue(int array[], int i, int end) {
		if (i == end)
			return true;

		if (i >= array.length - 1)
			return true;

		int tolerance = (int) Math.ceil(array[i] * 0.10);

		if (tolerance < 2)
			tolerance = 2;

		if (i > 0)
			if (Math.abs(array[i] - array[i - 1]) <= tolerance)
				return true;

		if (Math.abs(array[i] - array[i + 1]) <= tolerance)
			return true;

		return false;
	}

	/**
	 * Scans accepted values from start+1 up to end. result[0] follows the last rise or plateau and
	 * result[1] the falling edge. It returns as soon as the valley is at most 15% of the peak and
	 * the raw count at the peak exceeds 6; otherwise it returns null. Example: accepted values
	 * 4,20,20,2 from index 0 move the peak to 1, then to 2 on the plateau, and the valley to 3;
	 * 20*0.15=3 ≥ 2 gives {2,3}.
	 */
	protected int[] getNextPeakValley(int array[], int unweightedArray[], int start, int end) {
		int result[] = new int[2];
		// if true, we are descending
		boolean descending = false;

		result[0] = start;
		// assume that we have a near peak at the start, otherwise, it will not be a valley
		// but a peak at the start
		int lastAccepted = array[start];

		for (int i = start + 1; i <= end; i++) {
			// end may run past the array, because stepD adds a tolerance to it; index 0 is never
			// tested as a peak after start.
			if (i > 0 && i < array.length) {

				boolean accept = acceptValue(array, i, end);

				if (accept) {

					// it is descending
					if (array[i] < lastAccepted) {
						result[1] = i;
						descending = true;
					}

					// it is ascending
					if (array[i] > lastAccepted) {
						descending = false;
						result[0] = i;
					}

					// descending starts here
					if (array[i] == lastAccepted && !descending)
						result[0] = i;

					if (descending) {
						// the valley must drop to at most 15% of the peak
						if (array[result[0]] * 0.15 >= array[result[1]] && unweightedArray[result[0]] > 6)
							return result;
					}

					lastAccepted = array[i];

				}
			}
		}

		return null;
	}

	/**
	 * The region is treated as square, so both bounded mid lines must give the same module count;
	 * any disagreement or failure yields -1.
	 */
	protected int calculateNumberOfModulesF1(Line midLine1, Line midLine2) {

		int dm1 = calculateNumberOfModulesF2(midLine1);
		int dm2 = calculateNumberOfModulesF2(midLine2);

		if (dm1 != dm2) {
			return -1;
		}

		return dm1;

	}

	protected double calculateMd(Line lLine, Line midLine, Line perpMidLine) {
		Point p1 = lLine.getIntersect(midLine);
		Point p2 = perpMidLine.getIntersect(midLine);
		return p1.distanceTo(p2);
	}

	/**
	 * Segment of midLine from where it crosses the finder line to where it crosses the other mid
	 * line; its length is the Md that calculateNumberOfModulesF5 divides.
	 */
	protected Line boundMidLine(Line lLine, Line midLine, Line perpMidLine) {

		Point p1 = lLine.getIntersect(midLine);
		Point p2 = perpMidLine.getIntersect(midLine);

		return new Line(p1, p2);

	}	
	
	/**
	 * Chooses the scan line through the centres of the alternating border modules. It steps back
	 * from the valley by half a transition width on the peak line, taken from the raw counts.
	 * Example: a 60 px peak line with 10 transitions gives offset round(60/20)=3, so index
	 * valleyPos-3 is tried. With midLineCannotPeak true, that index is moved off the peak and used
	 * whatever its count; otherwise it is used only if its count is at least the peak's minus 1.
	 */
	protected Line calculateMidLine(Line lLine, Line peakLine, Line valleyLine, Line perpValleyLine, int peakPos, int valleyPos, int transitions[], Line arrayLines[], boolean debug, boolean midLineCannotPeak) {

		// distance back from the valley, about half the width of one transition on the peak line
		int offset = (int) Math.round((peakLine.getLength() / (transitions[peakPos] * 2)));

		// take from peak line, just the part we need
		peakLine = new Line(new Point(peakLine.x1, peakLine.y1), peakLine.getIntersect(perpValleyLine));

		// The peak line, trimmed at the other valley line, is the fallback result.
		Line midLine = peakLine;

		// the mid line must not fall on the peak line if that is not allowed
		if (peakPos == valleyPos - offset && midLineCannotPeak)
			offset++;

		if (debug)
			System.out.println("peak= " + peakPos + " valley= " + valleyPos + " midLine =" + (valleyPos - offset));

		// get centerline: use the line before the valley if its transitions are close to the peak's
		// or the peak line must not be used, otherwise keep the peak line
		if (transitions[valleyPos - offset] >= transitions[peakPos] - 1 || midLineCannotPeak) {

			// The chosen scan line is cut where it meets the other region edge, so its length
			// covers this region only.
			midLine = arrayLines[valleyPos - offset];

			// take from midline, just the part we need
			midLine = new Line(new Point(midLine.x1, midLine.y1), midLine.getIntersect(perpValleyLine));

		}

		if (debug)
			DebugFrame.defaultInstance.show(rimage, new Line[] { peakLine, valleyLine }, "peak and valley Line");

		if (debug)
			DebugFrame.defaultInstance.show(rimage, new Line[] { perpValleyLine, midLine }, "midLine");

		return midLine;

	}

	/**
	 * Walks the mid line and measures the distance between successive black-to-white edges, each
	 * spanning one black and one white module. It keeps the most consistent subset, estimates the
	 * module count from it, then drops outliers until no more than that many distances remain and
	 * re-estimates. Fewer than two such edges give -1.
	 */
	protected int calculateNumberOfModulesF2(Line midLine) {

		List distances = new ArrayList();

		Point lastEdgeBlackWhite = null;

		LineWalker walker = new LineWalker(midLine);

		// The first point only seeds the colour, so each later point is compared with its
		// predecessor.
		Point p = walker.getNextPoint();

		boolean lastIsBlack = pixelIsBlack(p);

		p = walker.getNextPoint();

		while (p != null) {
			boolean isBlack = pixelIsBlack(p);

			if (!isBlack && lastIsBlack) {
				// going from black to white
				if (lastEdgeBlackWhite != null) {
					double distance = lastEdgeBlackWhite.distanceTo(p);
					if (debug)
						System.out.println("add distance " + distance);
					distances.add(new Double(distance));
				}
				lastEdgeBlackWhite = p;
			}

			lastIsBlack = isBlack;

			p = walker.getNextPoint();

		}

		if (distances.size() == 0)
			return -1;

		// Ascending order is required: getBestDistSet and the trimming below read the first and
		// last entries as minimum and maximum.
		Collections.sort(distances);

		distances = getBestDistSet(distances, 0);

		if (debug) {
			System.out.println("Distances ");
			Object a[] = distances.toArray();
			for (int i = 0; i < a.length; i++)
				System.out.print(a[i] + "  ");

			System.out.println("");
		}

		int dm = calculateNumberOfModulesF5(distances, midLine);

		// drop the distances farthest from the average until no more than dm remain
		while (distances.size() > dm) {
			// The average is recomputed on each outer pass, because the estimate can shrink again
			// after trimming.
			double avg = getAvg(distances);
			while (distances.size() > dm) {
				double min = ((Double) distances.get(0)).doubleValue();
				double max = ((Double) distances.get(distances.size() - 1)).doubleValue();
				if ((avg - min) > (max - avg))
					distances.remove(0);
				else
					distances.remove(distances.size() - 1);
			}

			dm = calculateNumberOfModulesF5(distances, midLine);

		}

		return dm;

	}

	/**
	 * Arithmetic mean of a list of Double; an empty list yields NaN (0.0/0.0).
	 */
	protected double getAvg(List list) {

		double avg = 0;

		for (int i = 0; i < list.size(); i++)
			avg += ((Double) list.get(i)).doubleValue();
		avg /= list.size();

		return avg;

	}

	/**
	 * Each distance covers two modules, so 2*Md/avg modules fit the line; 1.5 is then subtracted,
	 * the same 1.5 pitches stepD leaves before the first module centre. Example: Md=100, avg=10
	 * gives round(18.5)=19.
	 */
	protected int calculateNumberOfModulesF5(List distances, Line midLine) {
		double avg = getAvg(distances);

		double Md = midLine.getLength();

		if (debug)
			System.out.println("Avg module size " + Md / 2 / avg);

		int dm = (int) Math.round((Md * 2 / avg) - 1.5);

		if (debug)
			System.out.println("Number of modules " + dm);

		return dm;
	}

	/**
	 * While the smallest or largest entry lies outside 0.75 to 1.25 of the geometric mean of the
	 * two, the method tries dropping the bottom entry and the top entry recursively and keeps the
	 * larger result. Example: for 4,10,11,12 the bounds are about 5.2 to 8.7, so it recurses;
	 * 10,11,12 (bounds 8.2 to 13.7) is accepted and wins. Results are subList views of the input.
	 */
	protected List getBestDistSet(List distances, int depth) {
		if (distances.size() == 0)
			return distances;

		double min = ((Double) distances.get(0)).doubleValue();
		double max = ((Double) distances.get(distances.size() - 1)).doubleValue();

		double geomean = Math.sqrt(min * max);

		double minLimit = geomean * 0.75;
		double maxLimit = geomean * 1.25;

		List list1 = null;
		List list2 = null;

		// A one-element list always passes, because its geometric mean equals its value, so the
		// recursion stops there.
		if (min < minLimit || max > maxLimit) {
			// try one from the bottom
			list1 = distances.subList(1, distances.size());
			list1 = getBestDistSet(list1, depth + 1);

			// try one from the top
			list2 = distances.subList(0, distances.size() - 1);
			list2 = getBestDistSet(list2, depth + 1);

		}

		List result = null;

		if (list1 == null && list2 == null)
			result = distances;

		if (list1 == null && list2 != null)
			result = list2;

		if (list1 != null && list2 == null)
			result = list1;

		// On equal sizes the set that dropped the largest entry is kept.
		if (list1 != null && list2 != null) {
			if (list1.size() > list2.size())
				result = list1;
			else
				result = list2;
		}

		if (debug) {
			System.out.print("Input list ");
			printArray(distances.toArray());

			System.out.print("  Output list ");
			printArray(result.toArray());
			System.out.println("");

			if (depth == 0)
				System.out.println("\n\n");
		}

		return result;
	}

	private void printArray(Object[] a) {
		for (int i = 0; i < a.length; i++)
			System.out.print(a[i] + "  ");

	}

	/**
	 * Scans queued regions first in, first out. stepD can append neighbours while this loop runs,
	 * so it continues until the queue is empty; regions is not cleared here, so each key is
	 * scanned at most once per top-level run. A RegionTooLargeException leaves the remaining
	 * entries for the next region 0-0 to clear.
	 */
	protected void stepI() throws RegionTooLargeException {
		while (sortedRegions.size() > 0) {

			String k = (String) sortedRegions.elementAt(0);

			if (debug)
				System.out.println("Scan region " + k);

			Line line1 = (Line) finderLines1.get(k);
			Line line2 = (Line) finderLines2.get(k);
			int region[] = (int[]) regions.get(k);

			// The return value is not needed: nested calls contribute only through regionsBitmaps
			// and the queue.
			stepD(line1, line2, region[0], region[1]);

			finderLines1.remove(k);
			finderLines2.remove(k);
			sortedRegions.remove(0);
		}

	}

	/**
	 * Measures the grid width along row 0 and the height along column 0 by probing keys until one
	 * is missing. It returns null if any cell of that rectangle lacks a bitmap, and otherwise
	 * packs the bitmaps row by row for getCodewords. It then requires a square grid and a
	 * configuration row whose columns 2 and 3 both equal modulesRegion and whose column 4 equals
	 * the region count.
	 */
	protected int[][][] checkProcessedRegions() {

		// check if all regions have been processed

		int regionsW = 0;

		while (true) {
			if (regionsBitmaps.get("" + regionsW + "-" + 0) != null)
				regionsW++;
			else
				break;
		}

		int regionsH = 0;

		while (true) {
			if (regionsBitmaps.get("" + 0 + "-" + regionsH) != null)
				regionsH++;
			else
				break;
		}

		int regionsArray[][][] = new int[regionsW * regionsH][][];

		int counter = 0;

		// check missing regions
		for (int h = 0; h < regionsH; h++) {
			for (int w = 0; w < regionsW; w++) {
				if (regionsBitmaps.get("" + w + "-" + h) == null)
					return null;

				int r[][] = (int[][]) regionsBitmaps.get("" + w + "-" + h);

				regionsArray[counter++] = r;
			}
		}

		regionsCountX = regionsW;
		regionsCountY = regionsH;

		// check for correct configuration
		configuration = -1;

		for (int i = 0; i < DatamatrixDecoder.configuration.length; i++) {
			if (DatamatrixDecoder.configuration[i][3] == modulesRegion && DatamatrixDecoder.configuration[i][2] == modulesRegion && regionsCountY == regionsCountX) {
				if (DatamatrixDecoder.configuration[i][4] == regionsArray.length) {
					configuration = i;
					break;
				}
			}
		}

		if (configuration == -1)
			return null;

		return regionsArray;

	}

	/**
	 * True when some configuration row has column 3 equal to modulesX and column 2 equal to
	 * modulesY.
	 */
	protected boolean checkRegionSize(int modulesX, int modulesY) {
		for (int i = 0; i < DatamatrixDecoder.configuration.length; i++) {
			if (DatamatrixDecoder.configuration[i][3] == modulesX && DatamatrixDecoder.configuration[i][2] == modulesY)
				return true;
		}
		return false;
	}

	/**
	 * Samples one region bounded by an L of two finder lines. It counts transitions on scan lines
	 * perpendicular to each finder line and finds a peak/valley pair in each profile (the
	 * alternating border, then its end). From these it derives mid lines, the module count and a
	 * (dm+2)-square bitmap, then queues the neighbours. Region 0-0 also drives stepI and returns
	 * the assembled regions; other regions return null.
	 */
	protected int[][][] stepD(Line longFinderLine, Line shortFinderLine, int regionX, int regionY) throws RegionTooLargeException {
		boolean regionDebug = debug;

		// A debug target restricts the region windows to one key, even when global debug is off.
		if (debugTarget.length() > 0) {
			regionDebug = debugTarget.equals("" + regionX + "-" + regionY);
		}

		// first locate the intersection
		Point LIntersection = longFinderLine.getIntersect(shortFinderLine);

		if (regionDebug)
			DebugFrame.defaultInstance.show(rimage, longFinderLine, "long line");

		if (regionDebug)
			DebugFrame.defaultInstance.show(rimage, shortFinderLine, "short line");

		// take as square the rectangle formed by the shorter line and
		// the same length from the longer line
		double shortestLen = shortFinderLine.getLength();
		// The square side is the shorter finder line's length.
		if (longFinderLine.getLength() < shortestLen) {
			shortestLen = longFinderLine.getLength();
		}

		// Corners at that distance along each finder line; perpendiculars of the same length there
		// form the other two sides.
		Point corner1 = longFinderLine.getPointInSegment(shortestLen);
		Line side1 = longFinderLine.getPerp(corner1, shortestLen);
		Point corner2 = shortFinderLine.getPointInSegment(shortestLen);
		Line side2 = shortFinderLine.getPerp(corner2, shortestLen);

		// if both lines are about of the same length each line gives its own side of the square
		if (Math.abs(longFinderLine.getLength() - shortFinderLine.getLength()) < 10) {
			// When the lengths differ by less than 10 px, each line keeps its full length, so the
			// figure follows the actual lines rather than a forced square.
			corner1 = longFinderLine.getPointInSegment(longFinderLine.getLength());
			side1 = longFinderLine.getPerp(corner1, longFinderLine.getLength());
			corner2 = shortFinderLine.getPointInSegment(shortFinderLine.getLength());
			side2 = shortFinderLine.getPerp(corner2, shortFinderLine.getLength());
		}

		if (regionDebug)
			DebugFrame.defaultInstance.show(rimage, new Line[] { longFinderLine, shortFinderLine, side1, side2 }, "square");

		// The far corner bounds the bisector; each scan line below stops at the bisector, so the
		// two families of scan lines never overlap.
		Point oppositeCorner = side1.getIntersect(side2);

		// bisector from the L corner to the opposite corner of the square
		Line bisect = new Line(LIntersection, oppositeCorner);

		if (regionDebug)
			DebugFrame.defaultInstance.show(rimage, bisect, "bisect");

		// transitions counted at each step along the finder lines
		int transitionsArray1[] = new int[(int) Math.ceil(longFinderLine.getLength() * 1.1)];
		// Raw counts are kept beside the length-scaled ones: the peak threshold and the mid line
		// offset use raw counts.
		int unweightedTransitionsArray1[] = new int[transitionsArray1.length];

		int transitionsArray2[] = new int[(int) Math.ceil(longFinderLine.getLength() * 1.1)];
		int unweightedTransitionsArray2[] = new int[transitionsArray2.length];

		// The scan line at each step is stored, so profile indices can be mapped back to geometry.
		Line transitionsArrayLines1[] = new Line[transitionsArray1.length];
		Line transitionsArrayLines2[] = new Line[transitionsArray2.length];

		// walk along the long and short finder lines

		LineWalker longWalker = new LineWalker(longFinderLine, 1.2);

		// Both walkers advance together, so index distance means the same step on both finder
		// lines.
		LineWalker shortWalker = new LineWalker(shortFinderLine, 1.2);

		Line searchLine1 = null;
		Line searchLine2 = null;

		Point p1 = longWalker.getNextPoint();
		Point p2 = shortWalker.getNextPoint();

		int distance = 0;

		// scan perpendicular lines up to the bisector and get the total transitions
		while (p1 != null && p2 != null && distance < transitionsArray1.length && distance < transitionsArray2.length) {

			// Perpendicular at the current point, then cut at the bisector.
			searchLine1 = longFinderLine.getPerp(p1, shortFinderLine.getLength());
			searchLine1 = new Line(p1, bisect.getIntersect(searchLine1));

			searchLine2 = shortFinderLine.getPerp(p2, longFinderLine.getLength());
			searchLine2 = new Line(p2, bisect.getIntersect(searchLine2));

			// count transitions along both search lines

			LineWalker searchLineWalker1 = new LineWalker(searchLine1);

			LineWalker searchLineWalker2 = new LineWalker(searchLine2);

			int transitions = 0;
			boolean lastPixelBlack = true;
			Point pt = searchLineWalker1.getNextPoint();

			// The colour at the scan line's start seeds the comparison; each later colour change
			// counts as one transition.
			lastPixelBlack = pixelIsBlack(new Point(searchLine1.x1, searchLine1.y1));

			// skip the first positions near the corner
			if (distance > 5)
				while (pt != null) {
					if (pixelIsBlack(pt) != lastPixelBlack) {
						lastPixelBlack = !lastPixelBlack;
						transitions++;
					}
					pt = searchLineWalker1.getNextPoint();
				}

			double mult = longFinderLine.getLength() / searchLine1.getLength();

			transitionsArray1[distance] = (int) (transitions * mult);
			unweightedTransitionsArray1[distance] = transitions;

			transitionsArrayLines1[distance] = searchLine1;

			transitions = 0;

			pt = searchLineWalker2.getNextPoint();

			lastPixelBlack = pixelIsBlack(new Point(searchLine2.x1, searchLine2.y1));

			// skip the first positions near the corner
			if (distance > 5)
				while (pt != null) {
					if (pixelIsBlack(pt) != lastPixelBlack) {
						lastPixelBlack = !lastPixelBlack;
						transitions++;
					}
					pt = searchLineWalker2.getNextPoint();
				}

			mult = longFinderLine.getLength() / searchLine2.getLength();

			transitionsArray2[distance] = (int) (transitions * mult);
			unweightedTransitionsArray2[distance] = transitions;

			transitionsArrayLines2[distance] = searchLine2;

			p1 = longWalker.getNextPoint();
			p2 = shortWalker.getNextPoint();

			distance++;
		}
		// Number of scan steps actually taken; profile entries beyond it stay zero.
		int maxX = distance;

		// find peaks and valleys (maximum and minimum transitions)

		int x1 = 0;

		int x2 = 0;

		// Successive peak/valley pairs of the long-line profile are tried in turn; each valley
		// becomes the next start, so a failed attempt (continue) moves on to a later border.
		while (x1 < maxX) {

			int peakValley[] = getNextPeakValley(transitionsArray1, unweightedTransitionsArray1, x1, maxX);

			if (peakValley == null) {
				// No further pair in this profile means no region can be sampled here.
				return null;
			} else {
				x1 = peakValley[1];
			}

			// The short-line pair is searched in a window around the long-line pair. Example:
			// maxX=80 gives tolerance 12, so pair {30,40} gives window 18 to 52.
			int tolerance = (int) (maxX * 0.15);

			int peakValley2[] = getNextPeakValley(transitionsArray2, unweightedTransitionsArray2, Math.max(0, peakValley[0] - tolerance), peakValley[1] + tolerance);

			if (peakValley2 != null) {

				// lines along the long finder line
				Line peakLine1 = transitionsArrayLines1[peakValley[0]];
				Line valleyLine1 = transitionsArrayLines1[peakValley[1]];

				// lines along the short finder line
				Line peakLine2 = transitionsArrayLines2[peakValley2[0]];
				Line valleyLine2 = transitionsArrayLines2[peakValley2[1]];

				// getNextPeakValley may return the index maxX, where no scan line was stored, so
				// each line is null-checked.
				if (peakLine1 != null && valleyLine1 != null && peakLine2 != null && valleyLine2 != null) {

					// calculate midlines
					Line midLine1 = calculateMidLine(longFinderLine, peakLine1, valleyLine1, valleyLine2, peakValley[0], peakValley[1], unweightedTransitionsArray1, transitionsArrayLines1, regionDebug, true);
					Line midLine2 = calculateMidLine(shortFinderLine, peakLine2, valleyLine2, valleyLine1, peakValley2[0], peakValley2[1], unweightedTransitionsArray2, transitionsArrayLines2, regionDebug, true);

					// show to check they are not going outside of the pattern
					{
						Vector v = new Vector();
						v.add(midLine1.getIntersect(midLine2));
						v.add(midLine1.getIntersect(midLine2));
						if (regionDebug)
							DebugFrame.defaultInstance.show(rimage, new Line[] { midLine1, midLine2, shortFinderLine, longFinderLine }, v, "mids");
					}

					// bound each mid line by the finder line and the other mid line
					Line boundedMidLine1 = boundMidLine(longFinderLine, midLine1, midLine2);
					Line boundedMidLine2 = boundMidLine(shortFinderLine, midLine2, midLine1);

					if (regionDebug)
						DebugFrame.defaultInstance.show(rimage, new Line[] { boundedMidLine1, boundedMidLine2, shortFinderLine, longFinderLine }, "bounded");

					// Both bounded mid lines must agree, else -1.
					int dm = calculateNumberOfModulesF1(boundedMidLine1, boundedMidLine2);

					// early exclusion. if it does not look like a size, retry allowing the peak line as mid line
					if (dm != -1 && !checkRegionSize(dm, dm)) {
						dm = -1;
					}

					if (dm == -1) {
						// Second try with the peak line allowed as mid line, for when the line
						// before the valley has clearly fewer transitions.
						midLine1 = calculateMidLine(longFinderLine, peakLine1, valleyLine1, valleyLine2, peakValley[0], peakValley[1], unweightedTransitionsArray1, transitionsArrayLines1, regionDebug, false);
						midLine2 = calculateMidLine(shortFinderLine, peakLine2, valleyLine2, valleyLine1, peakValley2[0], peakValley2[1], unweightedTransitionsArray2, transitionsArrayLines2, regionDebug, false);

						// bound each mid line by the finder line and the other mid line
						boundedMidLine1 = boundMidLine(longFinderLine, midLine1, midLine2);
						boundedMidLine2 = boundMidLine(shortFinderLine, midLine2, midLine1);

						if (regionDebug)
							DebugFrame.defaultInstance.show(rimage, boundedMidLine1, "try 2 bounded mid line 1");
						if (regionDebug)
							DebugFrame.defaultInstance.show(rimage, boundedMidLine2, "try 2 bounded mid line 2");
						dm = calculateNumberOfModulesF1(boundedMidLine1, boundedMidLine2);
					}

					// Region 0-0 fixes modulesRegion; a size no configuration supports makes it
					// try the next peak/valley pair.
					if (regionX == 0 && regionY == 0) {
						if (!checkRegionSize(dm, dm))
							continue;
						modulesRegion = dm;
					} else {
						// sanity check. must match region 0-0
						if (dm < modulesRegion)
							continue;
						if (dm > modulesRegion)
							// abort the whole scan started from region 0-0
							throw new RegionTooLargeException();
					}

					if (dm != -1) {

						// Each bounded mid line spans dm modules plus 1.5 pitches. Example: 95 px
						// and dm=18 give pitch 95/19.5 ≈ 4.87, first centre at about 7.31 px and
						// then one every 4.87 px.
						double md1 = boundedMidLine1.getLength();
						double md2 = boundedMidLine2.getLength();

						// module pitch along each bounded mid line
						double pitch1 = md1 / (dm + 1.5);
						double pitch2 = md2 / (dm + 1.5);

						if (debug) {
							System.out.println("\nNumber of modules " + dm + "");
							System.out.println("Module pitch hor. (1): " + pitch1 + " total bounced mid line length " + md1);
							System.out.println("Module pitch vert. (2): " + pitch2 + " total bounced mid line length " + md2);
							System.out.println("");
						}

						double pos1 = 0;
						double pos2 = 0;

						String s1 = "0  ";
						String s2 = "0  ";

						// end points of the lines through the module centers
						Point[][] midPoints1 = new Point[dm][2];
						Point[][] midPoints2 = new Point[dm][2];

						for (int i = 0; i < dm; i++) {

							if (i == 0) {
								pos1 = pitch1 * 1.5;
								pos2 = pitch2 * 1.5;
							} else {
								pos1 += pitch1;
								pos2 += pitch2;
							}

							s1 += ("  " + pos1);
							s2 += ("  " + pos2);

							midPoints1[i][0] = shortFinderLine.getPointInSegment(pos1);
							midPoints1[i][1] = boundedMidLine1.getPointInSegment(pos1);

							midPoints2[i][0] = longFinderLine.getPointInSegment(pos2);
							midPoints2[i][1] = boundedMidLine2.getPointInSegment(pos2);

						}
						// include the end position in the debug output
						if (debug) {
							// Debug output only; it does not affect sampling.
							pos1 += pitch1;
							pos2 += pitch2;
							s1 += ("  " + pos1);
							s2 += ("  " + pos2);
							System.out.println("\nmiddle points 1: " + s1);
							System.out.println("middle points 2: " + s2 + "\n");
						}

						// the intersections of the lines from both sides are the centers
						// of the modules that we consider to be bits of the matrix
						Vector samplePoints = new Vector();

						// now create a matrix to create the bitmap

						int bmp[][] = new int[dm + 2][dm + 2];

						// add the finder pattern and the alternating border
						for (int i = 0; i < dm + 2; i++) {
							// Row and column 0 are the solid finder; row and column dm+1 alternate
							// starting with 1 at even indices. Example dm=4: 1,0,1,0,1,0.
							bmp[i][0] = 1; // box side
							bmp[0][i] = 1; // box side
							bmp[dm + 1][i] = (i % 2) == 0 ? 1 : 0;
							bmp[i][dm + 1] = (i % 2) == 0 ? 1 : 0;
						}

						// Room for the four fixed lines, dm row lines and the dm column lines
						// added when i is 0.
						Line debugArray[] = new Line[dm + dm + 4];
						int c = 0;
						debugArray[c++] = boundedMidLine1;
						debugArray[c++] = boundedMidLine2;
						debugArray[c++] = longFinderLine;
						debugArray[c++] = shortFinderLine;

						// Rows are visited from the last down, but bmp[i+1][j+1] does not depend
						// on the order; each crossing is rounded to a pixel before sampling, and
						// points off the image read as 0.
						for (int i = dm - 1; i >= 0; i--) {
							Line line1 = new Line(midPoints1[i][0], midPoints1[i][1]);

							debugArray[c++] = line1;

							for (int j = 0; j < dm; j++) {
								Line line2 = new Line(midPoints2[j][0], midPoints2[j][1]);

								if (i == 0) {
									debugArray[c++] = line2;
								}

								Point inter = line1.getIntersect(line2);
								inter = new Point(Math.round(inter.x), Math.round(inter.y));

								if (pixelIsBlack(inter)) {
									bmp[i + 1][j + 1] = 1;
								} else {
									bmp[i + 1][j + 1] = 0;
								}

								samplePoints.add(inter);

							}
						}

						if (debug)
							debugMatrix(bmp);

						if (regionDebug)
							DebugFrame.defaultInstance.show(rimage, debugArray, samplePoints, "Grid");

						if (regionDebug)
							DebugFrame.defaultInstance.show(rimage, samplePoints, "Sample grid");

						// store the bitmap of this region and queue the neighbouring regions

						if (regionX == 0 && regionY == 0) {
							// Shared state is reset only once region 0-0 has produced a grid,
							// which discards leftovers from earlier patterns or earlier
							// peak/valley attempts.
							regionsBitmaps.clear();
							regions.clear();
							finderLines1.clear();
							finderLines2.clear();
							sortedRegions.clear();
						}

						regionsBitmaps.put("" + regionX + "-" + regionY, bmp);

						// Each valley line is cut where it meets the perpendicular at the far end
						// of the other finder line, so it ends level with that finder line.
						valleyLine1 = new Line(new Point(valleyLine1.x1, valleyLine1.y1), shortFinderLine.getPerp(new Point(shortFinderLine.x2, shortFinderLine.y2), 100).getIntersect(valleyLine1));
						valleyLine2 = new Line(new Point(valleyLine2.x1, valleyLine2.y1), longFinderLine.getPerp(new Point(longFinderLine.x2, longFinderLine.y2), 100).getIntersect(valleyLine2));

						// region to the right
						addRegion(new Line(new Point(valleyLine1.x1, valleyLine1.y1), new Point(longFinderLine.x2, longFinderLine.y2)), valleyLine1, regionX + 1, regionY);

						// region below
						addRegion(valleyLine2, new Line(new Point(valleyLine2.x1, valleyLine2.y1), new Point(shortFinderLine.x2, shortFinderLine.y2)), regionX, regionY + 1);

						// diagonal region: its L starts where the two valley lines intersect
						Point inter = valleyLine2.getIntersect(valleyLine1);

						// The diagonal region's L starts where the two valley lines cross.
						addRegion(new Line(inter, valleyLine2.getEndPoint()), new Line(inter, valleyLine1.getEndPoint()), regionX + 1, regionY + 1);

						if (regionX == 0 && regionY == 0) {

							try {
								// Neighbours are scanned here; their stepD calls only store
								// bitmaps and queue further regions.
								stepI();
							} catch (RegionTooLargeException e) {
								// A neighbour with more modules invalidates this attempt; the next
								// peak/valley pair is tried.
								continue;
							}

							// Null when the grid has gaps or no configuration fits; the next pair
							// is then tried.
							int regions[][][] = checkProcessedRegions();

							if (regions != null) {
								return regions;
							} else {
								continue;
							}

						} else {
							// Non-root regions report through regionsBitmaps and the queue only.
							return null;
						}

					}
				}
			}
		}

		// No pair in the profile produced a complete symbol.
		return null;
	}

	/**
	 * Queues a neighbouring region unless either finder line is shorter than minLfinderLength or
	 * the key was already queued; the first lines queued for a key are kept.
	 */
	private void addRegion(Line longFinderLine, Line shortFinderLine, int regionX, int regionY) {
		if (longFinderLine.getLength() < minLfinderLength)
			return;
		if (shortFinderLine.getLength() < minLfinderLength)
			return;

		String k = "" + regionX + "-" + regionY;

		if (debug)
			System.out.println("add region " + k);

		if (regions.containsKey(k))
			return;

		if (debug)
			DebugFrame.defaultInstance.show(rimage, new Line[] { longFinderLine, shortFinderLine }, "new L");

		regions.put(k, new int[] { regionX, regionY });
		finderLines1.put(k, longFinderLine);
		finderLines2.put(k, shortFinderLine);
		sortedRegions.add(k);

	}

	/**
	 * Prints the matrix with the first index as the row, X for set cells and a space for clear
	 * ones.
	 */
	private void debugMatrix(int m[][]) {

		int c = m.length;
		int r = m[0].length;

		String s = "";

		System.out.println(s);
		System.out.println(s);
		System.out.println(s);

		for (int j = 0; j < r; j++) {
			s = "";
			for (int i = 0; i < c; i++) {
				if (m[j][i] != 0)
					s += ("X");
				else
					s += (" ");
			}
			System.out.println(s);
		}

		System.out.println("");
		System.out.println("");

	}
}
