package com.peltanor.vision.recognition;

import com.peltanor.vision.RImage;

/**
 * Measures the bars and spaces of a Barcode1DObject.
 */
public class BarsReader {

	/** Bar width = area / length of the bar; space = distance between the bars' sides */
	public static int ALG_AREAS = 1;

	/**
	 * @return the widths in pixels of bar, space, bar, ..., bar (2n-1 values for n bars)
	 */
	public double[] convertBarsToWidths(int algorithm, RImage image, Barcode1DObject bc) {
		int n = bc.bars.size();
		// An empty run gives a size of -1 and throws NegativeArraySizeException.
		double[] widths = new double[2 * n - 1];
		for (int i = 0; i < n; i++) {
			ImageObject o = (ImageObject) bc.bars.elementAt(i);
			widths[2 * i] = o.getArea() / o.getPA().getLength();
		}
		for (int i = 0; i + 1 < n; i++) {
			Line a = ((ImageObject) bc.bars.elementAt(i)).getPA();
			Point cb = ((ImageObject) bc.bars.elementAt(i + 1)).getCenterOfMass();
			// The distance from bar i's axis to the center of bar i+1, minus half of both widths.
			// Centers 10 apart with widths 3 and 5 give a space of 6.
			widths[2 * i + 1] = a.getDistance(cb) - (widths[2 * i] + widths[2 * i + 2]) / 2;
		}
		return widths;
	}
}
