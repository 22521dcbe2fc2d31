/*
 * Draws lines and points over a copy of an RImage and shows the result in one reused Swing window,
 * doing nothing unless the system property equals "1" when the instance is built. The three short
 * overloads all feed the synchronized four-argument show, which paints the overlay and then
 * creates the window on the first enabled call or refreshes it on later ones.
 */
package com.peltanor.vision.util;

import com.peltanor.vision.RImage;
import com.peltanor.vision.recognition.Line;
import com.peltanor.vision.recognition.Point;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

/**
 * One window that shows an image with lines (red) and points (green) drawn over it. It opens
 * only when the system property com.peltanor.vision.debug is 1; the title is the given label.
 */
public class DebugFrame {

	public static DebugFrame defaultInstance = new DebugFrame();

	private boolean enabled = System.getProperty("com.peltanor.vision.debug", "0").equals("1");
	private JFrame frame;
	private JLabel label;

	/**
	 * A null line is passed through and skipped when drawing, so it shows only the image.
	 */
	public void show(RImage image, Line line, String title) {
		show(image, new Line[] { line }, null, title);
	}

	public void show(RImage image, Line[] lines, String title) {
		show(image, lines, null, title);
	}

	public void show(RImage image, Vector points, String title) {
		// An empty array rather than null is passed, because the drawing loop reads lines.length
		// and would fail on null.
		show(image, new Line[0], points, title);
	}

	/**
	 * @param points a Vector of Point, may be null
	 */
	public synchronized void show(RImage image, Line[] lines, Vector points, String title) {
		if (!enabled)
			return;
		// The overlay is painted on a fresh RGB image, so the pixels of the source image are never
		// marked.
		BufferedImage view = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = view.createGraphics();
		g.drawImage(image.image, 0, 0, null);
		g.setStroke(new BasicStroke(2));
		g.setColor(Color.red);
		for (int i = 0; i < lines.length; i++)
			if (lines[i] != null)
				g.drawLine((int) lines[i].x1, (int) lines[i].y1, (int) lines[i].x2, (int) lines[i].y2);
		g.setColor(Color.green);
		for (int i = 0; points != null && i < points.size(); i++) {
			Point p = (Point) points.elementAt(i);
			if (p != null)
				g.fillRect((int) p.x - 1, (int) p.y - 1, 3, 3);
		}
		g.dispose();

		if (frame == null) {
			frame = new JFrame();
			label = new JLabel();
			frame.getContentPane().add(new JScrollPane(label));
			// Closing hides the window but keeps it, so the next show brings it back with the new
			// image.
			frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		}
		label.setIcon(new ImageIcon(view));
		frame.setTitle(title);
		frame.pack();
		frame.setVisible(true);
	}
}
