package com.peltanor.vision.recognition;

/**
 * A segment from (x1,y1) to (x2,y2) in image coordinates. Angles are in degrees, 0 along +x and
 * 90 along +y (downward), in [0,360). The "true" side (getPerp, getParallelPoint(..., true, ...))
 * lies at angle + 90, the other side (getPerp2, false) at angle - 90.
 */
public class Line {

	public double x1, y1, x2, y2;

	public Line(Point p1, Point p2) {
		x1 = p1.x;
		y1 = p1.y;
		x2 = p2.x;
		y2 = p2.y;
	}

	public double getLength() {
		return Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
	}

	public Point getEndPoint() {
		return new Point(x2, y2);
	}

	/**
	 * Intersection of the two infinite lines, null when they are parallel.
	 */
	public Point getIntersect(Line l) {
		// A zero-length segment also makes det 0 and returns null.
		double dx = x2 - x1, dy = y2 - y1;
		double ex = l.x2 - l.x1, ey = l.y2 - l.y1;
		double det = dx * ey - dy * ex;
		if (det == 0)
			return null;
		// t is measured along this line in units of its own length: 0 at (x1,y1) and 1 at (x2,y2).
		double t = ((l.x1 - x1) * ey - (l.y1 - y1) * ex) / det;
		return new Point(x1 + t * dx, y1 + t * dy);
	}

	/**
	 * The point at distance d from (x1,y1) toward (x2,y2); d may pass the end.
	 */
	public Point getPointInSegment(double d) {
		double len = getLength();
		// A zero-length line divides by zero here and gives NaN coordinates.
		return new Point(x1 + d * (x2 - x1) / len, y1 + d * (y2 - y1) / len);
	}

	/**
	 * The perpendicular of length len starting at p, on the angle + 90 side.
	 */
	public Line getPerp(Point p, double len) {
		return new Line(p, getParallelPoint(p.x, p.y, true, len));
	}

	/**
	 * The perpendicular of length len starting at p, on the angle - 90 side.
	 */
	public Line getPerp2(Point p, double len) {
		return new Line(p, getParallelPoint(p.x, p.y, false, len));
	}

	/**
	 * (x,y) moved by offset across the line: at angle + 90 when side is true, else at angle - 90.
	 */
	public Point getParallelPoint(double x, double y, boolean side, double offset) {
		double len = getLength();
		// With y pointing down, (-dy, dx) / len points to angle + 90. A line along +x gets (0, 1),
		// which is downward.
		double nx = -(y2 - y1) / len, ny = (x2 - x1) / len;
		if (!side) {
			nx = -nx;
			ny = -ny;
		}
		return new Point(x + offset * nx, y + offset * ny);
	}

	public double getAngle() {
		double a = Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
		// atan2 yields (-180, 180]. Adding 360 to negative values gives [0, 360).
		return a < 0 ? a + 360 : a;
	}

	/**
	 * Distance from p to the infinite line.
	 */
	public double getDistance(Point p) {
		// The cross product of the direction with (p1 - p), divided by the length. The sign is
		// dropped, so points on either side give a positive distance.
		return Math.abs((x2 - x1) * (y1 - p.y) - (x1 - p.x) * (y2 - y1)) / getLength();
	}

	/**
	 * True when the middle of l lies beside the middle of this line: their distance along this
	 * line is below tolerance times its length.
	 */
	public boolean isCenterAligned(Line l, double tolerance) {
		double len = getLength();
		// Halving the endpoint sums gives the center offset, which is then projected onto this
		// line's direction. With length 20 and tolerance 0.1, the centers may be up to 2 px apart
		// along it.
		double along = (((l.x1 + l.x2) - (x1 + x2)) * (x2 - x1) + ((l.y1 + l.y2) - (y1 + y2)) * (y2 - y1)) / 2 / len;
		return Math.abs(along) < tolerance * len;
	}

	public String toString() {
		return "(" + x1 + "," + y1 + ")-(" + x2 + "," + y2 + ")";
	}
}
