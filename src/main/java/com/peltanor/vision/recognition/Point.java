package com.peltanor.vision.recognition;

/**
 * A point in image coordinates (y grows downward).
 */
public class Point {

	public double x;
	public double y;

	public Point(double x, double y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Symmetric: a.distanceTo(b) equals b.distanceTo(a).
	 */
	public double distanceTo(Point p) {
		return Math.sqrt((p.x - x) * (p.x - x) + (p.y - y) * (p.y - y));
	}

	public String toString() {
		return "(" + x + "," + y + ")";
	}
}
