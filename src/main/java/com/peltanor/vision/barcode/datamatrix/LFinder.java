/*
 * Finds L-shaped patterns on a detected image object by sampling its foreground pixels.
 * findLPattern walks the object's area and, for each bounding-box corner, keeps the nearest pixel
 * lying on one of that corner's two box edges. It then tests each run of three consecutive corner
 * points as a candidate L. isThisL accepts a candidate when both legs are mostly foreground and
 * meet at roughly a right angle, and lineFilled supplies the foreground test. The image field is
 * set by findLPattern and read by lineFilled, so the helpers rely on findLPattern having run
 * first.
 */
package com.peltanor.vision.barcode.datamatrix;

import com.peltanor.vision.RImage;
import com.peltanor.vision.recognition.AreaWalker;
import com.peltanor.vision.recognition.ImageObject;
import com.peltanor.vision.recognition.Line;
import com.peltanor.vision.recognition.LineWalker;
import com.peltanor.vision.recognition.Point;
import com.peltanor.vision.util.DebugFrame;

import java.util.Vector;

public class LFinder {
    protected RImage image;
    /**
     * Debug output and frames are on only when the system property com.peltanor.vision.debugfinder
     * equals "1"; it is read once per instance.
     */
    protected boolean debug = System.getProperty("com.peltanor.vision.debugfinder", "0").equals("1");

    public Vector findLPattern(ImageObject obj, RImage image) {
        Vector result = new Vector();

        // Stored here so lineFilled samples pixels from the same image.
        this.image = image;

        Point c1 = new Point(obj.minX, obj.minY); // upper left corner
        Point c2 = new Point(obj.maxX, obj.minY); // upper right corner
        Point c3 = new Point(obj.maxX, obj.maxY); // lower right corner
        Point c4 = new Point(obj.minX, obj.maxY); // lower left corner

        if (debug) {
            DebugFrame.defaultInstance.show(image, new Line[] {new Line(c1, c2), new Line(c2, c3), new Line(c3, c4), new Line(c4, c1)}, "limits");
        }
        Point p1 = null;
        Point p2 = null;
        Point p3 = null;
        Point p4 = null;

        // Distances start at 1000 so the first qualifying pixel wins. A corner point stays null if
        // no qualifying pixel lies within 1000, and any L using it is then rejected by isThisL.
        double dist1 = 1000, dist2 = 1000, dist3 = 1000, dist4 = 1000;

        AreaWalker w = new AreaWalker(image, obj.getStarPoint(), true);

        // The start point itself is tested first, then each point the walker yields until it
        // returns null.
        for (Point p = obj.getStarPoint(); p != null; p = w.getNextPoint()) {
            // A single pixel can update several corners in one pass; e.g. the pixel at (minX,
            // minY) qualifies for corners 1, 2 and 4.
            if (p.x == obj.minX || p.y == obj.maxY) {
                if (p.distanceTo(c4) < dist4) {
                    dist4 = p.distanceTo(c4);
                    p4 = p;
                }
            }
            if (p.x == obj.maxX || p.y == obj.minY) {
                if (p.distanceTo(c2) < dist2) {
                    dist2 = p.distanceTo(c2);
                    p2 = p;
                }
            }
            if (p.y == obj.minY || p.x == obj.minX) {
                if (p.distanceTo(c1) < dist1) {
                    dist1 = p.distanceTo(c1);
                    p1 = p;
                }
            }
            if (p.y == obj.maxY || p.x == obj.maxX) {
                if (p.distanceTo(c3) < dist3) {
                    dist3 = p.distanceTo(c3);
                    p3 = p;
                }
            }
        }

        if (debug) {
            DebugFrame.defaultInstance.show(image, new Line[] {new Line(p1, p2), new Line(p2, p3), new Line(p3, p4), new Line(p4, p1)}, "square");
        }
        if (debug) {
            DebugFrame.defaultInstance.show(image, new Line[] {new Line(p3, p4), new Line(p4, p1)}, "L candiate 1");
        }
        // Candidates are tested with the vertex at the lower-left, upper-left, upper-right, then
        // lower-right point. Each accepted one is added as a Line[2] whose two lines both start at
        // the vertex.
        if (isThisL(new Point[] {p3, p4, p1})) {
            if (debug) {
                DebugFrame.defaultInstance.show(image, new Line[] {new Line(p3, p4), new Line(p4, p1)}, "L 1");
            }
            result.add(new Line[] {new Line(p4, p3), new Line(p4, p1)});
        }

        if (debug) {
            DebugFrame.defaultInstance.show(image, new Line[] {new Line(p4, p1), new Line(p1, p2)}, "L candidate 2");
        }
        if (isThisL(new Point[] {p4, p1, p2})) {
            if (debug) {
                DebugFrame.defaultInstance.show(image, new Line[] {new Line(p4, p1), new Line(p1, p2)}, "L 2");
            }
            result.add(new Line[] {new Line(p1, p4), new Line(p1, p2)});
        }

        if (debug) {
            DebugFrame.defaultInstance.show(image, new Line[] {new Line(p1, p2), new Line(p2, p3)}, "L candidate 3");
        }
        if (isThisL(new Point[] {p1, p2, p3})) {
            if (debug) {
                DebugFrame.defaultInstance.show(image, new Line[] {new Line(p1, p2), new Line(p2, p3)}, "L 3");
            }
            result.add(new Line[] {new Line(p2, p1), new Line(p2, p3)});
        }

        if (debug) {
            DebugFrame.defaultInstance.show(image, new Line[] {new Line(p2, p3), new Line(p3, p4)}, "L candidate 4");
        }
        if (isThisL(new Point[] {p2, p3, p4})) {
            if (debug) {
                DebugFrame.defaultInstance.show(image, new Line[] {new Line(p2, p3), new Line(p3, p4)}, "L 4");
            }
            result.add(new Line[] {new Line(p3, p2), new Line(p3, p4)});
        }

        return result;
    }

    /**
     * Expects three points forming legs p[0]-p[1] and p[1]-p[2]. A null point or an underfilled
     * leg rejects the candidate before any angle is computed.
     */
    protected boolean isThisL(Point p[]) {
        if (p[0] == null) {
            return false;
        }
        if (p[1] == null) {
            return false;
        }
        if (p[2] == null) {
            return false;
        }
        Line l1 = new Line(p[0], p[1]);
        Line l2 = new Line(p[1], p[2]);
        if (!lineFilled(l1)) {
            if (debug) {
                System.out.println("Line not filled " + l1);
            }
            return false;
        }
        if (!lineFilled(l2)) {
            if (debug) {
                System.out.println("Line not filled " + l2);
            }
            return false;
        }

        // Negative angles are shifted up by 360 so both legs are compared in the same range.
        double a1 = l1.getAngle();
        if (a1 < 0) {
            a1 = 360 + a1;
        }

        double a2 = l2.getAngle();
        if (a2 < 0) {
            a2 = 360 + a2;
        }
        // A difference near 90 or near 270 both mean perpendicular legs, with a tolerance of under
        // 5 either way; e.g. a1 = 0 and a2 = -90 becomes 270 after shifting and passes the second
        // test.
        double angle = Math.abs(a2 - a1);

        if (angle > 85 && angle < 95) {
            return true;
        }
        if (angle > 265 && angle < 275) {
            return true;
        }
        return false;
    }

    /**
     * Counts how many of the line's walked points are foreground in the image set by findLPattern.
     * A line with no points is rejected, which also avoids dividing by zero.
     */
    protected boolean lineFilled(Line l) {
        LineWalker w = new LineWalker(l);

        Point p = w.getNextPoint();
        int blackPixels = 0;
        int whitePixels = 0;
        int totalPixels = 0;

        while (p != null) {
            totalPixels++;
            int c = image.getPixel(p);
            if (c == RImage.FOREGROUND) {
                blackPixels++;
            }
            p = w.getNextPoint();
        }
        if (debug) {
            System.out.println("Black pixels " + blackPixels + " of " + totalPixels);
        }
        if (totalPixels == 0) {
            return false;
        }
        // The integer percentage must exceed 40: 4 of 10 gives 40 and fails, while 5 of 10 gives
        // 50 and passes.
        if ((blackPixels * 100 / totalPixels) > 40) {
            return true;
        }
        return false;
    }
}
