package com.selrofen.pdf.print;

import java.util.ArrayList;

/**
 * One outline entry: a title, the 1-based page it points to, the x position and the zoom in
 * percent; nested entries are added to getChildren().
 */
public class Bookmark {
	private String title;
	/**
	 * 1-based, because PdfExporter reads its page sizes at pageNumber - 1, so 0 or a page past the
	 * end throws at export.
	 */
	private int pageNumber;
	private float x;
	private float zoom;
	/**
	 * Nested entries, each a Bookmark; PdfExporter casts every element and walks them in list
	 * order.
	 */
	private ArrayList children = new ArrayList();

	public Bookmark(String title, int pageNumber, float x, float zoom) {
		this.title = title;
		this.pageNumber = pageNumber;
		this.x = x;
		this.zoom = zoom;
	}

	public String getTitle() {
		return title;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public float getX() {
		return x;
	}

	public float getZoom() {
		return zoom;
	}

	public ArrayList getChildren() {
		return children;
	}
}
