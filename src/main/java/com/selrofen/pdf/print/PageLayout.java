package com.selrofen.pdf.print;

import java.util.ArrayList;

/**
 * The PDF pages placed on one page of a LayoutPageable, in drawing order.
 */
public class PageLayout {
	private ArrayList placements = new ArrayList();

	public void addPlacement(PagePlacement placement) {
		// Placements are drawn in insertion order, so later ones cover earlier ones.
		placements.add(placement);
	}

	public int getPlacementCount() {
		return placements.size();
	}

	public PagePlacement getPlacement(int index) {
		return (PagePlacement) placements.get(index);
	}
}
