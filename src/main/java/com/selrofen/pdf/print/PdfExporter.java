/*
 * Renders a Pageable into a PDF through iText, either into a file or into an in-memory buffer,
 * with optional metadata, encryption, bookmarks and viewer settings. Each export builds a fresh
 * exporter, and its private steps share that exporter's document, writer and page-size list. The
 * steps run in a fixed order: open the writer, apply info and encryption, set the creator, write
 * the pages, add bookmarks, then apply viewer options, which also closes the document. A
 * LayoutPageable gets imported PDF pages placed under its own drawing, while any other Pageable
 * only has its printables drawn.
 */
package com.selrofen.pdf.print;

import com.selrofen.pdf.version.VersionInfo;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfAction;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfDestination;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfOutline;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.PrinterException;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Logger;

public class PdfExporter {
	/**
	 * Created by openWriter, opened when the first page is written and closed by
	 * applyViewerOptions.
	 */
	private Document document;
	private PdfWriter writer;
	/**
	 * Set only for in-memory export, while fileStream is set only for file export, so one of the
	 * two stays null.
	 */
	private ByteArrayOutputStream buffer;
	private FileOutputStream fileStream;
	/** The size of each page written, for the bookmark targets. */
	private ArrayList pageSizes = new ArrayList();

	/**
	 * Only the static export methods create instances, one per export, since the fields hold a
	 * single document's state.
	 */
	private PdfExporter() {
		super();
	}

	public static void exportToFile(Pageable pageable, String file)
			throws PdfExportException {
		exportToFile(pageable, file, null, null);
	}

	public static void exportToFile(Pageable pageable, String file,
			PdfOptions pdfOptions, BookmarkTree bookmarks)
			throws PdfExportException {
		PdfExporter pdfExporter = new PdfExporter();
		pdfExporter.openWriter(file);
		try {
			// Info and encryption must come before the pages are written, because writing the
			// first page opens the document and PdfWriter accepts encryption only before that.
			pdfExporter.applyDocumentInfo(pdfOptions);
			pdfExporter.setCreator();
			if (pageable instanceof LayoutPageable) {
				pdfExporter.writeLayoutPages((LayoutPageable)pageable);
			} else {
				pdfExporter.writePages(pageable);
			}
			// Bookmarks follow the pages because they read pageSizes and the references of written
			// pages; viewer options come last since that step closes the document.
			pdfExporter.addBookmarks(bookmarks);
			pdfExporter.applyViewerOptions(pdfOptions);
		} finally {
			// Closing the document closes the file too; a failed export releases it here.
			try {
				pdfExporter.fileStream.close();
			} catch (IOException e) {
				// the export's own outcome stands
			}
		}
	}

	public static ByteArrayOutputStream exportToBytes(Pageable pageable)
			throws PdfExportException {
		return exportToBytes(pageable, null, null);
	}

	public static ByteArrayOutputStream exportToBytes(Pageable pageable,
			PdfOptions pdfOptions, BookmarkTree bookmarks)
			throws PdfExportException {
		PdfExporter pdfExporter = new PdfExporter();
		pdfExporter.openWriter((String)null);
		pdfExporter.applyDocumentInfo(pdfOptions);
		pdfExporter.setCreator();
		if (pageable instanceof LayoutPageable) {
			pdfExporter.writeLayoutPages((LayoutPageable)pageable);
		} else {
			pdfExporter.writePages(pageable);
		}
		pdfExporter.addBookmarks(bookmarks);
		pdfExporter.applyViewerOptions(pdfOptions);
		// The buffer holds the complete PDF only here, after applyViewerOptions has closed the
		// document.
		return pdfExporter.getBuffer();
	}

	private ByteArrayOutputStream getBuffer() {
		return buffer;
	}

	private void openWriter(String file) throws PdfExportException {
		try {
			document = new Document();
			if (file != null) {
				fileStream = new FileOutputStream(file);
				writer = PdfWriter.getInstance(document, fileStream);
			} else {
				buffer = new ByteArrayOutputStream();
				writer = PdfWriter.getInstance(document, buffer);
			}
		} catch (FileNotFoundException e) {
			throw new PdfExportException("Could not create pdf document ["
					+ file + "]", e);
		} catch (DocumentException e) {
			throw new PdfExportException("Creation of the pdf document failed",
					e);
		}
	}

	private void setCreator() {
		document.addCreator(VersionInfo.getWriterVersion());
		document.addCreationDate(); 
	}

	private void applyViewerOptions(PdfOptions pdfOptions) {
		if (pdfOptions != null) {
			// Combines one page-mode flag from the bookmark view with one layout flag from the
			// display mode, and a value that matches no constant adds nothing. For example,
			// VIEW_OUTLINES with PAGE_DISPLAY_SINGLE gives PageModeUseOutlines |
			// PageLayoutSinglePage.
			int pageMode = 0;
			int initialBookmarkView = pdfOptions.getInitialBookmarkView();
			if (initialBookmarkView == PdfOptions.VIEW_NONE)
				pageMode |= PdfWriter.PageModeUseNone;
			else if (initialBookmarkView == PdfOptions.VIEW_FULL_SCREEN)
				pageMode |= PdfWriter.PageModeFullScreen;
			else if (initialBookmarkView == PdfOptions.VIEW_OUTLINES)
				pageMode |= PdfWriter.PageModeUseOutlines;
			else if (initialBookmarkView == PdfOptions.VIEW_THUMBNAILS)
				pageMode |= PdfWriter.PageModeUseThumbs;
			int pageDisplayMode = pdfOptions.getPageDisplayMode();
			if (pageDisplayMode == PdfOptions.PAGE_DISPLAY_SINGLE)
				pageMode |= PdfWriter.PageLayoutSinglePage;
			else if (pageDisplayMode == PdfOptions.PAGE_DISPLAY_CONTINUOUS)
				pageMode |= PdfWriter.PageLayoutOneColumn;
			else if (pageDisplayMode == PdfOptions.PAGE_DISPLAY_FIT)
				pageMode |= PdfWriter.FitWindow;
			writer.setViewerPreferences(pageMode);
			// The viewer opens on getOpenPage() with the whole page fitted to the window.
			writer.setOpenAction(PdfAction.gotoLocalPage(pdfOptions.getOpenPage(),
					new PdfDestination(PdfDestination.FIT), writer));
		}
		// Runs even when no options are given, since closing is what writes out the finished PDF.
		document.close();
	}

	private void addBookmarks(BookmarkTree bookmarks) throws PdfExportException {
		if (bookmarks != null) {
			PdfOutline root = writer.getDirectContent().getRootOutline();
			Iterator it = bookmarks.getBookmarks().iterator();
			while (it.hasNext()) {
				Bookmark b = (Bookmark) it.next();
				addBookmark(root, b);
			}
		}
	}

	private void addBookmark(PdfOutline parentOutline, Bookmark b) throws PdfExportException {
		ArrayList kids = b.getChildren();
		// Index i of pageSizes holds page i+1, so bookmark page numbers are 1-based; a number
		// outside 1 to the page count throws IndexOutOfBoundsException here.
		Rectangle r = (Rectangle) pageSizes.get(b.getPageNumber() - 1);
		float pageHeight = r.top() - r.bottom();
		// The target's top is the full page height, which is the page's top edge in PDF
		// coordinates, so the view opens at the top of the page at horizontal position getX(); a
		// zoom of 150 becomes factor 1.5.
		PdfDestination destination = new PdfDestination(PdfDestination.XYZ, b.getX(), pageHeight, b.getZoom() / 100f);
		destination.addPage(writer.getPageReference(b.getPageNumber()));
		PdfOutline outline = new PdfOutline(parentOutline, destination, b.getTitle());
		outline.setOpen(true);
		writer.getDirectContent().addOutline(outline, b.getTitle());
		Iterator it = kids.iterator();
		while (it.hasNext()) {
			Bookmark child = (Bookmark)it.next();
			// Children go under parentOutline's last kid, which is the outline just made for b,
			// because the PdfOutline constructor registers itself with its parent; an empty kid
			// list fails the export instead.
			ArrayList parents = parentOutline.getKids();
			if (parents.size() == 0) {
				throw new PdfExportException("Invalid bookmark list state for bookmark: " + b.getTitle());
			}
			PdfOutline parent = (PdfOutline) parents.get(parents.size() - 1);
			addBookmark(parent, child);
		}
	}

	private void applyDocumentInfo(PdfOptions pdfOptions)
			throws PdfExportException {
		try {
			if (pdfOptions != null) {
				document.addTitle(pdfOptions.getTitle());
				document.addSubject(pdfOptions.getSubject());
				document.addAuthor(pdfOptions.getAuthor());
				document.addKeywords(pdfOptions.getKeywords());
				// Encrypted only when a password or a restriction asks for it.
				if (pdfOptions.getUserPassword() != null || pdfOptions.getOwnerPassword() != null
						|| pdfOptions.getPermissions() != PdfOptions.ALL_PERMISSIONS)
					writer.setEncryption(pdfOptions.getUserPassword(),
							pdfOptions.getOwnerPassword(), pdfOptions.getPermissions(),
							pdfOptions.getEncryptionStrength());
			}
		} catch (DocumentException e) {
			throw new PdfExportException("Could not write document properties",
					e);
		}
	}

	/**
	 * Draws one page of an existing PDF onto the current page, scaled and clipped to its crop box,
	 * inside a saved graphics state so the transforms do not carry into later drawing.
	 */
	private void placePage(PagePlacement pagePlacement, PageFormat pageFormat) {
		PdfReader reader = pagePlacement.getReader();
		PdfContentByte cb = writer.getDirectContent();
		cb.saveState();
		PdfImportedPage page = writer.getImportedPage(reader, pagePlacement.getPageNumber());
		Rectangle cropBox = reader.getCropBox(pagePlacement.getPageNumber());
		int rotation = reader.getPageRotation(pagePlacement.getPageNumber());
		double xOfs = 0;
		double yOfs = 0;
		// A page rotated 90 degrees is first turned by -90 degrees. Its offsets are then taken
		// from crop box edges in that rotated frame, chosen by the target format's orientation,
		// and the scale is not applied to them.
		if (rotation == 90) {
			AffineTransform transform = new AffineTransform();
			transform.rotate(Math.toRadians(-90));
			cb.transform(transform);
    		if (pageFormat.getOrientation() == PageFormat.LANDSCAPE) {
				xOfs += (pagePlacement.getY() - cropBox.right());
				yOfs += (pagePlacement.getX() - cropBox.bottom());
    		} else {
				xOfs += (pagePlacement.getY() - cropBox.top());
				yOfs += (pagePlacement.getX() - cropBox.left());
    		}
		} else if (rotation == 0) {
			// PageFormat measures y downward and PDF measures it upward, so the crop box's
			// top-left corner is moved to the placement point. Example: with page height 842, crop
			// left 10, crop top 800, scale 1 and placement (20, 30), xOfs is 10 and yOfs is 12,
			// which puts the crop top at 812, 30 below the page top.
			xOfs = pagePlacement.getX() + (-cropBox.left() * pagePlacement.getScaleX());
			yOfs = pageFormat.getHeight() - cropBox.top() * pagePlacement.getScaleY() - pagePlacement.getY();
		} else {
			// Any other rotation is logged and then placed as if the page were unrotated.
			Logger.getGlobal().warning(rotation + "\u00b0 Rotation not supported");
			xOfs = pagePlacement.getX() + (-cropBox.left() * pagePlacement.getScaleX());
			yOfs = pageFormat.getHeight() - cropBox.top() * pagePlacement.getScaleY() - pagePlacement.getY();
		}
		
		AffineTransform transform = new AffineTransform(pagePlacement.getScaleX(), 0.0, 0.0, pagePlacement.getScaleY(), xOfs, yOfs);
		cb.transform(transform);
		// Clipping to the crop box hides the parts of the source page that lie outside it; newPath
		// ends the clip path without painting it, as PDF requires after a clip.
		cb.rectangle(cropBox.left(), cropBox.bottom(), cropBox.width(), cropBox.height());
		cb.clip();
		cb.newPath();
		cb.addTemplate(page, 0, 0);
		cb.restoreState();
	}
	
	private void writeLayoutPages(LayoutPageable pageable)
			throws PdfExportException {
		try {
			int numPages = pageable.getNumberOfPages();
			for (int i = 0; i < numPages; i++) {
				PageFormat pageFormat = pageable.getPageFormat(i);
				// The size must be set before open or newPage, because it applies to the next page
				// started, and each size is also kept for addBookmark.
				document.setPageSize(new Rectangle((float) pageFormat
						.getWidth(), (float) pageFormat.getHeight()));	
				pageSizes.add(document.getPageSize());
				if (document.isOpen())
					document.newPage();
				else
					document.open();
				// Imported pages are placed first so the printable below draws on top of them; a
				// null layout means no placements.
				PageLayout pageLayout = pageable.getPageLayout(i);
				if (pageLayout != null) {
					int numPlacements = pageLayout.getPlacementCount();
					for (int j = 0; j < numPlacements; j++) {
						PagePlacement placement = pageLayout.getPlacement(j);
						placePage(placement, pageFormat);
					}
				}
				// SystemFontMapper maps the AWT fonts used by the printable to registered font
				// files; dispose then writes the drawing into the page.
				Graphics2D g2 = (Graphics2D) writer.getDirectContent()
						.createGraphics((float) pageFormat.getWidth(),
								(float) pageFormat.getHeight(),
								SystemFontMapper.getInstance());
				pageable.getLayoutPrintable(i).print(g2, pageFormat, i);
				g2.dispose();
			}
		} catch (DocumentException e) {
			throw new PdfExportException("Creation of the pdf document failed",
					e);
		} catch (IndexOutOfBoundsException e) {
			// Any IndexOutOfBoundsException raised while building a page is reported as an invalid
			// page reference.
			throw new PdfExportException("Invalid page reference", e);
		} catch (PrinterException e) {
			throw new PdfExportException(
					"Error while writing to the graphics object", e);
		}
	}

	private void writePages(Pageable pageable) throws PdfExportException {
		try {
			int numPages = pageable.getNumberOfPages();
			for (int i = 0; i < numPages; i++) {
				PageFormat pageFormat = pageable.getPageFormat(i);
				document.setPageSize(new Rectangle((float) pageFormat.getWidth(), (float) pageFormat.getHeight()));
				pageSizes.add(document.getPageSize());
				if (document.isOpen())
					document.newPage();
				else
					document.open();
				// Uses iText's default font mapping, unlike writeLayoutPages.
				Graphics2D g2 = (Graphics2D) writer.getDirectContent()
						.createGraphics((float) pageFormat.getWidth(),
								(float) pageFormat.getHeight());
				pageable.getPrintable(i).print(g2, pageFormat, i);
				g2.dispose();
			}
		} catch (DocumentException e) {
			throw new PdfExportException("Creation of the pdf document failed",
					e);
		} catch (IndexOutOfBoundsException e) {
			throw new PdfExportException("Invalid page reference", e);
		} catch (PrinterException e) {
			throw new PdfExportException(
					"Error while writing to the graphics object", e);
		}
	}

	/**
	 * Returns the same text that setCreator writes into each document's creator field.
	 */
	public static String getCreatorName() {
		return VersionInfo.getWriterVersion();
	}
}
