package com.selrofen.pdf.print;

import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.BaseFont;

import java.io.IOException;

/**
 * The names of a font file (.ttf, .otf, .afm or "file.ttc,index") as BaseFont reads them: the
 * PostScript name, the family name, the full (logical) name and the style word ("plain", "bold",
 * "italic" or "bolditalic") that SystemFontMapper keys carry. The English name is taken when
 * the font has several.
 */
public class FontNames {
	private String postScriptName;
	private String familyName;
	private String logicalName;
	private String style;

	public FontNames(String path) throws IOException, DocumentException {
		// The result is {PostScript name, family names, full names}, and the name tables are cast
		// to String[][] below.
		Object[] names = BaseFont.getAllFontNames(path, "Cp1252", null);
		postScriptName = (String) names[0];
		familyName = englishName((String[][]) names[1]);
		logicalName = englishName((String[][]) names[2]);
		// The style is read from the words of the full and PostScript names, e.g. "DejaVu Sans
		// Bold Oblique" gives bolditalic.
		String s = (logicalName + ' ' + postScriptName).toLowerCase();
		// These are substring checks, so words such as "Semibold" also count as bold.
		boolean bold = s.indexOf("bold") >= 0;
		boolean italic = s.indexOf("italic") >= 0 || s.indexOf("oblique") >= 0;
		style = bold ? (italic ? "bolditalic" : "bold") : (italic ? "italic" : "plain");
	}

	/**
	 * Each entry is {platform, encoding, language, name}; language 1033 is English, an AFM
	 * font has a single entry.
	 */
	private static String englishName(String[][] names) {
		for (int k = 0; k < names.length; k++) {
			if ("1033".equals(names[k][2]))
				return names[k][3];
		}
		// Without an English entry the first entry is used, and an empty table throws
		// ArrayIndexOutOfBoundsException.
		return names[0][3];
	}

	public String getPostScriptName() {
		return postScriptName;
	}

	public String getFamilyName() {
		return familyName;
	}

	public String getLogicalName() {
		return logicalName;
	}

	public String getStyle() {
		return style;
	}
}
