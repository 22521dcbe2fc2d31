/*
 * Writes two PDF files and then prints what they contain. export builds a two-page AWT Book and
 * saves it with a title, an author and a nested outline. It then saves a one-page layout that
 * places page 1 of that first file, with a text overlay drawn on top. read goes through each page
 * of a file, printing every content-stream operator the parser passes to a sink. For each font in
 * the page resources, it prints the base name, the width of 'P' and the bounds of its outline.
 * main runs export before read, because read opens the files that export writes.
 */
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.selrofen.pdf.parser.PdfStreamLexer;
import com.selrofen.pdf.parser.PdfStreamParser;
import com.selrofen.pdf.print.Bookmark;
import com.selrofen.pdf.print.BookmarkTree;
import com.selrofen.pdf.print.LayoutPageable;
import com.selrofen.pdf.print.PageLayout;
import com.selrofen.pdf.print.PagePlacement;
import com.selrofen.pdf.print.PdfExporter;
import com.selrofen.pdf.print.PdfOptions;
import com.selrofen.pdf.print.SystemFontMapper;
import com.selrofen.pdf.render.ContentOperator;
import com.selrofen.pdf.render.ContentSink;
import com.selrofen.pdf.render.GraphicsState;
import com.selrofen.pdf.render.PdfDocument;
import com.selrofen.pdf.render.font.PdfFont;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.Iterator;

/**
 * Exports a two-page book and a layout page showing page 1 of it, then reads both files back:
 * the operators of each page's content stream and the fonts of each page.
 */
public class PdfSample {

	/**
	 * Joined to file names by plain concatenation, so it must end with a separator; it is relative
	 * to the working directory.
	 */
	private String dir = "target/";

	public static void main(String[] args) {
		PdfSample sample = new PdfSample();
		try {
			sample.export();
			sample.read(sample.dir + "book.pdf");
			sample.read(sample.dir + "layout.pdf");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Exits with status 0 even after an exception has been printed.
		System.exit(0);
	}

	/** A page printing the text at 72, 100 in the given font. */
	private Printable text(final String s, final Font font) {
		return new Printable() {
			// Returns PAGE_EXISTS for any index; the Book holds one entry per page, so the page
			// count comes from the Book.
			public int print(Graphics g, PageFormat pf, int i) {
				g.setFont(font);
				g.drawString(s, 72, 100);
				return PAGE_EXISTS;
			}
		};
	}

	public void export() throws Exception {
		Book book = new Book();
		PageFormat pf = new PageFormat();
		book.append(text("Page one", new Font("Serif", Font.PLAIN, 24)), pf);
		book.append(text("Page two", new Font("SansSerif", Font.BOLD, 18)), pf);
		PdfOptions options = new PdfOptions();
		options.setTitle("PdfSample");
		options.setAuthor("PdfSample");
		options.setInitialBookmarkView(PdfOptions.VIEW_OUTLINES);
		BookmarkTree bookmarks = new BookmarkTree();
		Bookmark first = new Bookmark("Page one", 1, 0, 100);
		// Page two is a child of page one, so the outline has a single top-level entry.
		first.getChildren().add(new Bookmark("Page two", 2, 0, 100));
		bookmarks.getBookmarks().add(first);
		PdfExporter.exportToFile(book, dir + "book.pdf", options, bookmarks);
		System.out.println("Written: " + dir + "book.pdf");

		// page 1 of the book at half size, with DejaVu text drawn over it
		SystemFontMapper.getInstance().insertDirectory("/usr/share/fonts/truetype/dejavu");
		final PageFormat layoutFormat = new PageFormat();
		final PageLayout layout = new PageLayout();
		// Opens book.pdf from disk, so the first export must have finished before this line runs.
		layout.addPlacement(new PagePlacement(new PdfReader(dir + "book.pdf"), 1, 100, 200, 0.5, 0.5));
		final Printable overlay = text("Placed page 1", new Font("DejaVu Sans", Font.PLAIN, 20));
		PdfExporter.exportToFile(new LayoutPageable() {
			public int getNumberOfPages() { return 1; }
			public PageFormat getPageFormat(int i) { return layoutFormat; }
			// There is no ordinary Printable; the single page gets its content from getPageLayout
			// and getLayoutPrintable.
			public Printable getPrintable(int i) { return null; }
			public PageLayout getPageLayout(int i) { return layout; }
			public Printable getLayoutPrintable(int i) { return overlay; }
		}, dir + "layout.pdf");
		System.out.println("Written: " + dir + "layout.pdf");
	}

	public void read(String file) throws Exception {
		PdfReader reader = new PdfReader(file);
		// PdfReader numbers pages from 1, so the loop runs from 1 up to and including the page
		// count.
		for (int page = 1; page <= reader.getNumberOfPages(); page++) {
			System.out.println("");
			System.out.println("------------------------------");
			System.out.println(file + " page " + page);
			PdfStreamParser parser = new PdfStreamParser(new PdfStreamLexer(reader.getPageContent(page)));
			parser.setRenderEnvironment(new ContentSink() {
				public void addOperator(ContentOperator op) {
					System.out.println("  " + op.name + " " + op.operands);
				}
			}, new GraphicsState());
			parser.parse();

			// getPdfObject resolves indirect references; the casts expect each page to have a
			// Resources dictionary with a Font entry.
			PdfDictionary resources = (PdfDictionary) PdfReader.getPdfObject(reader.getPageN(page).get(PdfName.RESOURCES));
			PdfDictionary fonts = (PdfDictionary) PdfReader.getPdfObject(resources.get(PdfName.FONT));
			for (Iterator it = fonts.getKeys().iterator(); it.hasNext();) {
				PdfFont font = new PdfFont(fonts.get((PdfName) it.next()), new PdfDocument());
				// 'P' is shown on every page; the font matrix maps its outline to text space
				GeneralPath path = font.getGlyphPath('P');
				// Scales the outline from glyph space into text space. With a matrix that scales
				// by 0.001, a glyph coordinate of 700 becomes 0.7, and the times-1000 rounding
				// below prints it as 700.
				path.transform(font.getFontMatrix());
				Rectangle2D b = path.getBounds2D();
				System.out.println("Font: " + font.getBaseFontName() + ", width of P: " + font.getWidth('P')
						+ ", outline of P (1/1000): " + Math.round(b.getMinX() * 1000) + " " + Math.round(b.getMinY() * 1000)
						+ " " + Math.round(b.getMaxX() * 1000) + " " + Math.round(b.getMaxY() * 1000));
			}
		}
	}
}
