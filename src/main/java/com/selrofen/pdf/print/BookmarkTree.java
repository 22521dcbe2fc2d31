package com.selrofen.pdf.print;

import java.util.ArrayList;

/**
 * The top level bookmarks of an exported document.
 */
public class BookmarkTree {
	/**
	 * Holds only Bookmark objects, which the exporter casts and adds in list order.
	 */
	private ArrayList bookmarks = new ArrayList();

	public ArrayList getBookmarks() {
		return bookmarks;
	}
}
