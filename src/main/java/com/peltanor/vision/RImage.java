package com.peltanor.vision;

import com.peltanor.vision.recognition.Point;

import java.awt.image.BufferedImage;

/**
 * The image the readers work on: the BufferedImage and, after initializePixels, its grey levels
 * in memory (0 black .. 255 white, row by row). getPixel tells FOREGROUND (dark) from BACKGROUND;
 * points outside the image read as BACKGROUND.
 */
public class RImage {

	/**
	 * removeWhiteNoise adds these values and compares the sum with 3 * FOREGROUND, which relies on
	 * BACKGROUND being 0.
	 */
	public static int FOREGROUND = 1;
	public static int BACKGROUND = 0;

	/** The image itself */
	public BufferedImage image;

	/** Grey levels in memory, filled by initializePixels */
	public int[] pixels;

	protected int width;
	protected int height;

	/**
	 * setVisited creates the array on first use; getVisited expects initializeVisited or
	 * setVisited to have run.
	 */
	protected boolean[] visited;

	public RImage(BufferedImage img) {
		image = img;
		width = img.getWidth();
		height = img.getHeight();
	}

	/**
	 * Loads the grey levels of the image into memory.
	 */
	public void initializePixels() {
		pixels = readGrey();
	}

	private int[] readGrey() {
		// With scansize width the result is row by row, so pixel x, y is at y * width + x.
		int[] p = image.getRGB(0, 0, width, height, null, 0, width);
		for (int i = 0; i < p.length; i++) {
			int c = p[i];
			// Weights are per mille and integer division truncates. Pure red gives 255 * 299 /
			// 1000 = 76, and white stays 255.
			p[i] = (((c >> 16) & 255) * 299 + ((c >> 8) & 255) * 587 + (c & 255) * 114) / 1000;
		}
		return p;
	}

	/**
	 * Writes the grey levels in memory back into the image.
	 */
	public void memoryToImage() {
		int[] rgb = new int[pixels.length];
		for (int i = 0; i < rgb.length; i++)
			rgb[i] = 0xff000000 | (pixels[i] << 16) | (pixels[i] << 8) | pixels[i];
		image.setRGB(0, 0, width, height, rgb, 0, width);
	}

	/**
	 * Returns a new black and white image of this one, the threshold chosen by Otsu's method on
	 * the grey histogram of the image (not of the memory).
	 */
	public RImage toBackWhite() {
		int[] grey = readGrey();
		int[] hist = new int[256];
		for (int i = 0; i < grey.length; i++)
			hist[grey[i]]++;

		double sum = 0;
		for (int i = 0; i < 256; i++)
			sum += i * (double) hist[i];
		double sumB = 0, best = -1;
		int wB = 0, threshold = 127;
		// An image with a single grey level skips or breaks out of every step, so the threshold
		// stays 127.
		for (int t = 0; t < 256; t++) {
			wB += hist[t];
			int wF = grey.length - wB;
			if (wB == 0)
				continue;
			if (wF == 0)
				break;
			sumB += t * (double) hist[t];
			double mB = sumB / wB;
			double mF = (sum - sumB) / wF;
			// The counts are converted to double before multiplying, because wB * wF as an int can
			// overflow on large images.
			double between = (double) wB * wF * (mB - mF) * (mB - mF);
			if (between > best) {
				best = between;
				threshold = t;
			}
		}

		BufferedImage bw = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < grey.length; i++)
			grey[i] = grey[i] <= threshold ? 0xff000000 : 0xffffffff;
		bw.setRGB(0, 0, width, height, grey, 0, width);
		return new RImage(bw);
	}

	/**
	 * Fills single white pixels (three or four of their four neighbours black) of the black and
	 * white image in memory.
	 */
	public void removeWhiteNoise() {
		// Changes go to a copy, so a pixel filled in this pass is not counted as a black neighbour
		// of later pixels.
		int[] p = pixels.clone();
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++) {
				if (getPixel(y, x) != BACKGROUND)
					continue;
				// Neighbours outside the image read as BACKGROUND, so a corner pixel has at most
				// two black ones and is never filled.
				int n = getPixel(y - 1, x) + getPixel(y + 1, x) + getPixel(y, x - 1) + getPixel(y, x + 1);
				if (n >= 3 * FOREGROUND)
					p[y * width + x] = 0;
			}
		pixels = p;
	}

	public int getPixel(Point p) {
		return getPixel(p.y, p.x);
	}

	public int getPixel(double row, double col) {
		// Rounds half up: 2.5 reads pixel 3 and -0.5 reads pixel 0.
		return getPixel((int) Math.floor(row + 0.5), (int) Math.floor(col + 0.5));
	}

	public int getPixel(int row, int col) {
		if (row < 0 || col < 0 || row >= height || col >= width)
			return BACKGROUND;
		// Grey 127 and below is FOREGROUND; 128 already counts as BACKGROUND.
		return pixels[row * width + col] < 128 ? FOREGROUND : BACKGROUND;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Clears the visited flags that the object fills set.
	 */
	public void initializeVisited() {
		visited = new boolean[width * height];
	}

	/**
	 * Takes x, y, the reverse of getPixel's row, col.
	 */
	public boolean getVisited(int x, int y) {
		return visited[y * width + x];
	}

	public void setVisited(int x, int y) {
		if (visited == null)
			initializeVisited();
		visited[y * width + x] = true;
	}
}
