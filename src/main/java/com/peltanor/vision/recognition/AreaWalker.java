package com.peltanor.vision.recognition;

import com.peltanor.vision.RImage;

import java.util.HashSet;
import java.util.Vector;

/**
 * Walks every pixel of the object that holds the seed (4-neighbours, as ImageObject), without
 * touching the image's visited flags.
 */
public class AreaWalker {

	RImage image;
	int color;
	HashSet seen = new HashSet();
	Vector stack = new Vector();

	/**
	 * @param foreground true walks the FOREGROUND pixels connected to seed, false the BACKGROUND
	 *            ones
	 */
	public AreaWalker(RImage image, Point seed, boolean foreground) {
		this.image = image;
		color = foreground ? RImage.FOREGROUND : RImage.BACKGROUND;
		// The seed is rounded to a pixel and marked seen before its neighbours are pushed, so
		// getNextPoint never returns it. Its own color is not tested.
		Point p = new Point(Math.round(seed.x), Math.round(seed.y));
		seen.add(Integer.valueOf((int) (p.y * image.getWidth() + p.x)));
		push(p);
	}

	/**
	 * Returns the pixels after the seed one by one; null when all are walked.
	 */
	public Point getNextPoint() {
		if (stack.isEmpty())
			return null;
		// Pops the newest entry, so the walk is depth-first. Each pixel's unseen neighbours are
		// queued as it is returned.
		return push((Point) stack.remove(stack.size() - 1));
	}

	private Point push(Point p) {
		for (int k = 0; k < 4; k++) {
			Point n = new Point(p.x + (k == 0 ? 1 : k == 1 ? -1 : 0), p.y + (k == 2 ? 1 : k == 3 ? -1 : 0));
			// Neighbours outside the image are skipped before getPixel is called. seen.add returns
			// false for a pixel already queued, so each pixel is stacked at most once.
			if (n.x >= 0 && n.y >= 0 && n.x < image.getWidth() && n.y < image.getHeight() && image.getPixel(n) == color
					&& seen.add(Integer.valueOf((int) (n.y * image.getWidth() + n.x))))
				stack.add(n);
		}
		return p;
	}
}
