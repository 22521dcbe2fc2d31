package com.selrofen.pdf.print;

import com.lowagie.text.pdf.PdfReader;

/**
 * A page of an existing PDF (1-based page number) placed at x, y (points from the top left of the
 * new page, y downward) with the given scales.
 */
public class PagePlacement {
	private PdfReader reader;
	/**
	 * 1-based, as PdfReader numbers pages; only the page's crop box is shown.
	 */
	private int pageNumber;
	private double x;
	private double y;
	/**
	 * Factors applied to the source page; 1 keeps its size in points, 0.5 halves it.
	 */
	private double scaleX;
	private double scaleY;

	public PagePlacement(PdfReader reader, int pageNumber, double x, double y,
			double scaleX, double scaleY) {
		this.reader = reader;
		this.pageNumber = pageNumber;
		this.x = x;
		this.y = y;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}

	public PdfReader getReader() {
		return reader;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getScaleX() {
		return scaleX;
	}

	public double getScaleY() {
		return scaleY;
	}
}
