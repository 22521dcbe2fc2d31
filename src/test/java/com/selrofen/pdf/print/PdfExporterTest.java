/*
 * Exports java.awt.print pages to PDF through PdfExporter and reads the result back with PdfReader
 * to check it. exportBook writes a three-page Book of different paper sizes, with PdfOptions and a
 * BookmarkTree, to an encrypted temporary file. The first test checks page sizes, text, info,
 * viewer settings, open action and bookmark destinations, then that options with only a title give
 * an unencrypted file. The second places two pages of that file on one A4-size page through a
 * PageLayout, beneath text in a DejaVu font registered with SystemFontMapper.
 */
package com.selrofen.pdf.print;

import static org.junit.jupiter.api.Assertions.*;

import com.lowagie.text.pdf.PRIndirectReference;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.SimpleBookmark;

import java.awt.Font;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.io.File;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PdfExporterTest {
	/**
	 * A fixed system folder, also used by SystemFontMapperTest; the tests need DejaVu fonts
	 * installed there.
	 */
	static final String DEJAVU = "/usr/share/fonts/truetype/dejavu";

	@TempDir
	Path dir;

	/**
	 * The imageable area is the whole paper, so the page has no margins.
	 */
	static PageFormat format(double w, double h) {
		Paper paper = new Paper();
		paper.setSize(w, h);
		paper.setImageableArea(0, 0, w, h);
		PageFormat pf = new PageFormat();
		pf.setPaper(paper);
		return pf;
	}

	static Printable text(String s) {
		// Returns PAGE_EXISTS for whatever page index it is asked for.
		return (g, pf, i) -> {
			g.drawString(s, 50, 100);
			return Printable.PAGE_EXISTS;
		};
	}

	static Book book() {
		Book book = new Book();
		book.append(text("First page"), format(500, 700));
		book.append(text("Second page"), format(595, 420));
		book.append(text("Third page"), format(300, 300));
		return book;
	}

	/** Three pages of different sizes with options and nested bookmarks, encrypted with "owner". */
	File exportBook() throws Exception {
		PdfOptions o = new PdfOptions();
		o.setTitle("Report");
		o.setAuthor("Tester");
		o.setUserPassword("user".getBytes());
		o.setOwnerPassword("owner".getBytes());
		o.setPermissions(PdfWriter.AllowPrinting);
		o.setInitialBookmarkView(PdfOptions.VIEW_OUTLINES);
		o.setPageDisplayMode(PdfOptions.PAGE_DISPLAY_CONTINUOUS);
		// Counts from 1: the assertions below expect the OpenAction to point at the second page.
		o.setOpenPage(2);
		BookmarkTree tree = new BookmarkTree();
		Bookmark chapter = new Bookmark("Chapter", 1, 0, 100);
		chapter.getChildren().add(new Bookmark("Section", 2, 10, 150));
		tree.getBookmarks().add(chapter);
		File f = dir.resolve("book.pdf").toFile();
		PdfExporter.exportToFile(book(), f.getPath(), o, tree);
		return f;
	}

	@Test
	void exportsBookWithOptionsAndBookmarks() throws Exception {
		// The owner password opens the encrypted file with full rights.
		PdfReader r = new PdfReader(exportBook().getPath(), "owner".getBytes());
		assertTrue(r.isEncrypted());
		assertEquals(3, r.getNumberOfPages());
		assertEquals(700, r.getPageSize(1).height(), 0.01);
		assertEquals(595, r.getPageSize(2).width(), 0.01);
		assertTrue(new String(r.getPageContent(2), "ISO-8859-1").contains("(Second page)Tj"));
		assertEquals("Report", r.getInfo().get("Title"));
		assertEquals("Tester", r.getInfo().get("Author"));
		// VIEW_OUTLINES becomes /UseOutlines and PAGE_DISPLAY_CONTINUOUS becomes /OneColumn; the
		// title-only export below gets /SinglePage.
		assertEquals(PdfName.USEOUTLINES, r.getCatalog().get(PdfName.PAGEMODE));
		assertEquals(PdfName.ONECOLUMN, r.getCatalog().get(PdfName.PAGELAYOUT));
		assertEquals(0, r.getViewerPreferences() & PdfWriter.CenterWindow);
		PdfDictionary open = (PdfDictionary) PdfReader.getPdfObject(r.getCatalog().get(PdfName.OPENACTION));
		PdfArray dest = (PdfArray) PdfReader.getPdfObject(open.get(PdfName.D));
		// Object numbers are compared because the D array of the OpenAction starts with an
		// indirect reference to the page object.
		assertEquals(r.getPageOrigRef(2).getNumber(), ((PRIndirectReference) dest.getArrayList().get(0)).getNumber());
		List marks = SimpleBookmark.getBookmark(r);
		assertEquals(1, marks.size());
		HashMap chapter = (HashMap) marks.get(0);
		assertEquals("Chapter", chapter.get("Title"));
		// The XYZ top is each page's height, 700 for page 1 and 420 for page 2, and the left is
		// the bookmark's 0 or 10.
		assertTrue(((String) chapter.get("Page")).startsWith("1 XYZ 0 700 "));
		HashMap section = (HashMap) ((List) chapter.get("Kids")).get(0);
		assertEquals("Section", section.get("Title"));
		assertTrue(((String) section.get("Page")).startsWith("2 XYZ 10 420 "));

		// Options with only a title do not encrypt; single page layout.
		PdfOptions titleOnly = new PdfOptions();
		titleOnly.setTitle("Plain");
		r = new PdfReader(PdfExporter.exportToBytes(book(), titleOnly, null).toByteArray());
		assertFalse(r.isEncrypted());
		assertEquals("Plain", r.getInfo().get("Title"));
		assertEquals(PdfName.SINGLEPAGE, r.getCatalog().get(PdfName.PAGELAYOUT));
	}

	@Test
	void layoutPlacesPdfPagesUnderDejaVuText() throws Exception {
		// Registers the DejaVu folder; the last assertion expects the overlay's font to come out
		// as a DejaVuSans subset.
		SystemFontMapper.getInstance().insertDirectory(DEJAVU);
		final PdfReader source = new PdfReader(exportBook().getPath(), "owner".getBytes());
		final PageLayout layout = new PageLayout();
		// Two pages of the same reader go onto one page; each is expected as its own XObject, two
		// in the resources.
		layout.addPlacement(new PagePlacement(source, 1, 20, 100, 0.5, 0.5));
		layout.addPlacement(new PagePlacement(source, 2, 320, 100, 0.5, 0.5));
		final PageFormat pf = format(595, 842);
		LayoutPageable pageable = new LayoutPageable() {
			public int getNumberOfPages() { return 1; }
			public PageFormat getPageFormat(int i) { return pf; }
			// This gives null, yet the page still gets its overlay and placed pages, so a
			// LayoutPageable's output comes from getPageLayout and getLayoutPrintable.
			public Printable getPrintable(int i) { return null; }
			public PageLayout getPageLayout(int i) { return layout; }
			public Printable getLayoutPrintable(int i) {
				return (g, f, n) -> {
					g.setFont(new Font("DejaVu Sans", Font.PLAIN, 24));
					g.drawString("Overlay", 50, 60);
					return Printable.PAGE_EXISTS;
				};
			}
		};
		PdfReader r = new PdfReader(PdfExporter.exportToBytes(pageable).toByteArray());
		assertEquals(1, r.getNumberOfPages());
		String content = new String(r.getPageContent(1), "ISO-8859-1");
		assertTrue(content.contains("(Overlay)Tj"));
		PdfDictionary res = (PdfDictionary) PdfReader.getPdfObject(r.getPageN(1).get(PdfName.RESOURCES));
		PdfDictionary xobjects = (PdfDictionary) PdfReader.getPdfObject(res.get(PdfName.XOBJECT));
		assertEquals(2, xobjects.size());
		PdfDictionary fonts = (PdfDictionary) PdfReader.getPdfObject(res.get(PdfName.FONT));
		// Reads the first entry of the font dictionary; the overlay is the only text drawn on this
		// page.
		PdfDictionary font = (PdfDictionary) PdfReader.getPdfObject(fonts.get((PdfName) fonts.getKeys().iterator().next()));
		assertTrue(font.get(PdfName.BASEFONT).toString().endsWith("+DejaVuSans"));
	}
}
