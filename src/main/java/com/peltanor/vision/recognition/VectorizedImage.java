package com.peltanor.vision.recognition;

import java.util.Vector;

/**
 * The objects of an image, as PAVectorizer finds them.
 */
public class VectorizedImage {

	protected Vector objects = new Vector();

	/**
	 * @return a Vector of ImageObject
	 */
	public Vector getObjects() {
		// Returns the live Vector, so changes the caller makes affect this image's objects.
		return objects;
	}

	/**
	 * @return the principal axes of the objects
	 */
	public Line[] getLinesAsArray() {
		// The axes are recomputed from the moments on each call.
		Line[] lines = new Line[objects.size()];
		for (int i = 0; i < lines.length; i++)
			lines[i] = ((ImageObject) objects.elementAt(i)).getPA();
		return lines;
	}
}
