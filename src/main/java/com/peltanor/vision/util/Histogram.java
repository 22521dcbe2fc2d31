package com.peltanor.vision.util;

import com.peltanor.vision.RImage;

/**
 * Grey level histogram of the pixels in memory of an image.
 */
public class Histogram {

	RImage image;
	int[] counts = new int[256];

	public Histogram(RImage image) {
		this.image = image;
		// Every pixel must be in 0..255, or the index throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < image.pixels.length; i++)
			counts[image.pixels[i]]++;
	}

	/**
	 * Stretches the grey levels in memory linearly so that the darkest and the lightest 1% of
	 * the pixels become 0 and 255.
	 */
	public void stretch() {
		// One percent of the pixels: 10000 pixels give cut = 100.
		int cut = image.pixels.length / 100;
		int low = 0, high = 255;
		// low stops on the first level where the running count from the dark end exceeds cut. The
		// next loop finds high the same way from the light end.
		for (int sum = 0; low < 255 && (sum += counts[low]) <= cut; low++)
			;
		for (int sum = 0; high > 0 && (sum += counts[high]) <= cut; high--)
			;
		// A flat image would divide by zero below, so it is left unchanged.
		if (high <= low)
			return;
		for (int i = 0; i < image.pixels.length; i++)
			image.pixels[i] = Math.max(0, Math.min(255, (image.pixels[i] - low) * 255 / (high - low)));
	}
}
