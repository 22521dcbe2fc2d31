package com.peltanor.vision.recognition;

/**
 * Walks a line from its start in steps of 1 pixel, to its end or on past it up to factor times
 * its length (DatamatrixReader looks for the valley just beyond a region's clock track).
 */
public class LineWalker {

	Line line;
	int index = 0;
	int count;

	public LineWalker(Line l) {
		this(l, 1);
	}

	public LineWalker(Line l, double factor) {
		line = l;
		// Length 5 gives 6 points at d = 0..5. With factor 1.5 it gives floor(7.5) + 1 = 8 points,
		// up to d = 7.
		count = (int) Math.floor(l.getLength() * factor) + 1;
	}

	/**
	 * Returns the start point first, then one point per pixel; null after the end.
	 */
	public Point getNextPoint() {
		if (index >= count)
			return null;
		double len = line.getLength();
		double d = index++;
		// A zero-length line has count 1, so its start comes back once and the division below is
		// skipped.
		if (len == 0)
			return new Point(line.x1, line.y1);
		return new Point(line.x1 + d * (line.x2 - line.x1) / len, line.y1 + d * (line.y2 - line.y1) / len);
	}
}
