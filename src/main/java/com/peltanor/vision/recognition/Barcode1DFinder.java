package com.peltanor.vision.recognition;

import com.peltanor.vision.RImage;
import com.peltanor.vision.VisionException;

import java.util.Vector;

/**
 * Finds runs of bars in a vectorized image: long objects that are parallel, of similar length,
 * side by side (centers aligned) and close to each other. The bars of a run are ordered across
 * it, left to right for upright bars and top to bottom for lying ones.
 */
public class Barcode1DFinder {

	/** Fewest bars in a run */
	public int minbars = 3;

	/** Whether the pieces of a broken bar are joined into one bar (not done here: false only) */
	public boolean supportBrokenBars = false;

	/**
	 * @return a Vector of Barcode1DObject
	 */
	public Vector findBarcodes(VectorizedImage vi, RImage image) throws VisionException {
		Vector bars = new Vector();
		Vector objects = vi.getObjects();
		for (int i = 0; i < objects.size(); i++) {
			ImageObject o = (ImageObject) objects.elementAt(i);
			Line pa = o.getPA();
			// Keeps objects at least 8 px long and longer than 1.5 times their width (area /
			// length). A 3 x 20 bar passes (20 > 4.5). A 10 x 10 square fails, since 10 > 15 is
			// false.
			if (pa.getLength() >= 8 && pa.getLength() > 1.5 * o.getArea() / pa.getLength())
				bars.add(o);
		}

		int n = bars.size();
		Line[] pa = new Line[n];
		double[][] normal = new double[n][];
		for (int i = 0; i < n; i++) {
			pa[i] = ((ImageObject) bars.elementAt(i)).getPA();
			double len = pa[i].getLength();
			// Unit normal of the axis. The length filter above keeps len at 8 or more, so this
			// never divides by zero.
			double nx = -(pa[i].y2 - pa[i].y1) / len, ny = (pa[i].x2 - pa[i].x1) / len;
			// Flipping so that nx + ny >= 0 gives parallel bars one shared normal: (1,0) for
			// upright bars and (0,1) for lying ones. That normal sets the order across the run.
			if (nx + ny < 0) {
				nx = -nx;
				ny = -ny;
			}
			normal[i] = new double[] { nx, ny };
		}

		// next[i]: the nearest bar after bar i in its run
		int[] next = new int[n];
		boolean[] hasPrevious = new boolean[n];
		for (int i = 0; i < n; i++) {
			next[i] = -1;
			double best = Double.MAX_VALUE;
			double li = pa[i].getLength(), wi = ((ImageObject) bars.elementAt(i)).getArea() / li;
			for (int j = 0; j < n; j++) {
				if (j == i)
					continue;
				double lj = pa[j].getLength(), wj = ((ImageObject) bars.elementAt(j)).getArea() / lj;
				// Axis angles lie in [0,180), so 179 and 1 give da = 178 and min(da, 180 - da) =
				// 2.
				double da = Math.abs(pa[i].getAngle() - pa[j].getAngle());
				if (Math.min(da, 180 - da) > 5 || Math.abs(li - lj) > 0.15 * Math.max(li, lj)
						|| !pa[i].isCenterAligned(pa[j], 0.1))
					continue;
				double across = ((pa[j].x1 + pa[j].x2) - (pa[i].x1 + pa[i].x2)) / 2 * normal[i][0]
						+ ((pa[j].y1 + pa[j].y2) - (pa[i].y1 + pa[i].y2)) / 2 * normal[i][1];
				// j must lie ahead of i along the normal. The gap between their edges may be at
				// most 4 times the thinner width plus 2, so widths of 3 and 3 allow across up to
				// 17.
				if (across <= 0 || across - (wi + wj) / 2 > 4 * Math.min(wi, wj) + 2 || across >= best)
					continue;
				best = across;
				next[i] = j;
			}
			if (next[i] >= 0)
				hasPrevious[next[i]] = true;
		}

		Vector result = new Vector();
		for (int i = 0; i < n; i++) {
			if (hasPrevious[i])
				continue;
			Barcode1DObject bc = new Barcode1DObject();
			// The size cap ends the walk after n + 1 bars if next ever loops. A bar that is the
			// next of two bars is put into both runs.
			for (int j = i; j >= 0 && bc.bars.size() <= n; j = next[j])
				bc.bars.add(bars.elementAt(j));
			if (bc.bars.size() >= minbars)
				result.add(bc);
		}
		return result;
	}
}
