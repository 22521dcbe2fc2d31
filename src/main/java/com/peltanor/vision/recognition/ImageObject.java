package com.peltanor.vision.recognition;

import com.peltanor.vision.RImage;

import java.util.Arrays;
import java.util.HashSet;

/**
 * A connected set of FOREGROUND pixels (4-neighbours), found by a flood fill from a seed point.
 * The fill sets the image's visited flags. Keeps the bounding box, the area and the first and
 * second moments, from which come the center of mass and the principal axis.
 */
public class ImageObject {

	/**
	 * These stay at MAX_VALUE and -1 when the fill finds no pixel.
	 */
	public int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = -1, maxY = -1;

	protected Point starPoint;
	protected int area = 0;
	protected double sx, sy, sxx, syy, sxy;
	protected boolean secondPointInArea = false;

	public ImageObject(RImage image, Point seed) {
		this(image, seed, null);
	}

	/**
	 * Fills the object from seed and tells through getSecondPointInArea whether second is in it.
	 */
	public ImageObject(RImage image, Point seed, Point second) {
		// The private HashSet decides what is already filled, so visited flags left by earlier
		// fills do not stop this one. The flags are still set.
		fill(image, (int) Math.round(seed.x), (int) Math.round(seed.y), second, new HashSet());
	}

	/**
	 * Fills the object from (x,y), taking the visited flags as the pixels already filled.
	 */
	ImageObject(RImage image, int x, int y) {
		fill(image, x, y, null, null);
	}

	private void fill(RImage image, int x0, int y0, Point second, HashSet seen) {
		// Set before the color test, so the start point exists even for an empty object.
		starPoint = new Point(x0, y0);
		// getPixel takes the row first, while the visited calls take x first. A seed that is not
		// FOREGROUND leaves area at 0.
		if (image.getPixel(y0, x0) != RImage.FOREGROUND)
			return;
		int w = image.getWidth();
		int secondX = second == null ? -1 : (int) Math.round(second.x);
		int secondY = second == null ? -1 : (int) Math.round(second.y);
		int[] stack = new int[64];
		int top = 0;
		// Pixels are packed as y * w + x and unpacked below with % and /.
		stack[top++] = y0 * w + x0;
		// Pixels are marked when pushed, not when popped, so a pixel reached from two neighbours
		// is stacked and counted only once.
		mark(image, x0, y0, seen);
		while (top > 0) {
			int i = stack[--top];
			int x = i % w, y = i / w;
			area++;
			sx += x;
			sy += y;
			// Casting before multiplying keeps x * x out of int arithmetic, which overflows once x
			// passes 46340.
			sxx += (double) x * x;
			syy += (double) y * y;
			sxy += (double) x * y;
			if (x < minX)
				minX = x;
			if (x > maxX)
				maxX = x;
			if (y < minY)
				minY = y;
			if (y > maxY)
				maxY = y;
			if (x == secondX && y == secondY)
				secondPointInArea = true;
			for (int k = 0; k < 4; k++) {
				int nx = x + (k == 0 ? 1 : k == 1 ? -1 : 0);
				int ny = y + (k == 2 ? 1 : k == 3 ? -1 : 0);
				if (image.getPixel(ny, nx) != RImage.FOREGROUND || isMarked(image, nx, ny, seen))
					continue;
				mark(image, nx, ny, seen);
				// The stack doubles from 64 as needed.
				if (top == stack.length)
					stack = Arrays.copyOf(stack, top * 2);
				stack[top++] = ny * w + nx;
			}
		}
	}

	private static boolean isMarked(RImage image, int x, int y, HashSet seen) {
		if (seen != null)
			return seen.contains(Integer.valueOf(y * image.getWidth() + x));
		return image.getVisited(x, y);
	}

	private static void mark(RImage image, int x, int y, HashSet seen) {
		if (seen != null)
			seen.add(Integer.valueOf(y * image.getWidth() + x));
		// The flags are set in both modes, with or without the HashSet.
		image.setVisited(x, y);
	}

	/**
	 * The pixel the fill started from.
	 */
	public Point getStarPoint() {
		return starPoint;
	}

	public int getArea() {
		return area;
	}

	public Point getCenterOfMass() {
		// With area 0, both coordinates are NaN (0.0 / 0).
		return new Point(sx / area, sy / area);
	}

	public boolean getSecondPointInArea() {
		return secondPointInArea;
	}

	/**
	 * The principal axis: the line through the center of mass along the long axis of the object
	 * (from the second moments), as long as the object. It starts at its upper end (angle in
	 * [0,180)).
	 */
	public Line getPA() {
		Point c = getCenterOfMass();
		double cxx = sxx / area - c.x * c.x, cyy = syy / area - c.y * c.y, cxy = sxy / area - c.x * c.y;
		// Half the atan2 of the covariance gives the major-axis direction in (-90°, 90°]. Adding
		// 180° to negative values moves it into [0,180), so sin >= 0 and the first end point has
		// the smaller y.
		double theta = 0.5 * Math.atan2(2 * cxy, cxx - cyy);
		if (theta < 0)
			theta += Math.PI;
		// The larger eigenvalue of the covariance, which is the variance along the long axis.
		double l1 = (cxx + cyy) / 2 + Math.sqrt((cxx - cyy) * (cxx - cyy) / 4 + cxy * cxy);
		// A w x l rectangle of pixels has a variance of (l*l-1)/12 along its length
		double half = Math.sqrt(12 * l1 + 1) / 2;
		double dx = Math.cos(theta) * half, dy = Math.sin(theta) * half;
		return new Line(new Point(c.x - dx, c.y - dy), new Point(c.x + dx, c.y + dy));
	}
}
