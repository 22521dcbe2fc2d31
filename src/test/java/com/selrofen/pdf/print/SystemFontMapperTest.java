/*
 * Checks the SystemFontMapper singleton: a DejaVu Serif Bold file added by path maps the AWT font
 * of that family and style to its PostScript name, an unknown family falls back to the Helvetica
 * variant of its style, and addFontPathStrict throws PdfExportException for a missing file.
 */
package com.selrofen.pdf.print;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Font;
import java.io.File;

import org.junit.jupiter.api.Test;

class SystemFontMapperTest {

	@Test
	void mapsRegisteredBoldFontAndFallsBackForUnknownOnes() {
		SystemFontMapper mapper = SystemFontMapper.getInstance();
		mapper.addFontFile(new File(PdfExporterTest.DEJAVU, "DejaVuSerif-Bold.ttf"));
		assertEquals("DejaVuSerif-Bold",
				mapper.awtToPdf(new Font("DejaVu Serif", Font.BOLD, 12)).getPostscriptFontName());
		assertEquals("Helvetica-BoldOblique",
				mapper.awtToPdf(new Font("No Such Font", Font.BOLD | Font.ITALIC, 12)).getPostscriptFontName());
		assertThrows(PdfExportException.class, () -> mapper.addFontPathStrict("no-such-font.ttf"));
	}
}
