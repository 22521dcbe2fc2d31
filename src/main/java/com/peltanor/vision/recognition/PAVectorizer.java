package com.peltanor.vision.recognition;

import com.peltanor.vision.RImage;

/**
 * Splits a black and white image into its objects (connected FOREGROUND pixels), each described
 * by its principal axis.
 */
public class PAVectorizer {

	public VectorizedImage vectorize(RImage image) {
		VectorizedImage vi = new VectorizedImage();
		// Clears the flags so each object's fill marks its pixels and the scan skips them. Objects
		// come out ordered by their first pixel in row order.
		image.initializeVisited();
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++)
				if (image.getPixel(y, x) == RImage.FOREGROUND && !image.getVisited(x, y))
					vi.objects.add(new ImageObject(image, x, y));
		return vi;
	}
}
