package com.selrofen.pdf.print;

import java.awt.print.Pageable;
import java.awt.print.Printable;

/**
 * A pageable whose pages show pages of existing PDF documents, placed by a PageLayout, with the
 * layout printable drawn over them.
 */
public interface LayoutPageable extends Pageable {

	/** @return the placements of the page, or null for none */
	public PageLayout getPageLayout(int pageIndex) throws IndexOutOfBoundsException;

	/**
	 * Drawn over the placed pages of the same index; PdfExporter calls print on it for every page
	 * without a null check.
	 */
	public Printable getLayoutPrintable(int pageIndex) throws IndexOutOfBoundsException;
}
