/*
 * Maps AWT fonts to iText BaseFonts for PDF graphics, using font files registered from paths,
 * single files or whole directories. Registration reads each font's names and stores its
 * parameters in the inherited map under several name keys. awtToPdf looks up keys built from the
 * AWT font and falls back to a built-in Courier, Times or Helvetica font. A single shared instance
 * holds the map, so fonts registered anywhere apply to every later export that uses it.
 */
package com.selrofen.pdf.print;

import com.lowagie.text.DocumentException;
import com.lowagie.text.ExceptionConverter;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.DefaultFontMapper;

import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SystemFontMapper extends DefaultFontMapper {
	private static SystemFontMapper instance = null;

	private SystemFontMapper() {
		super();
	}

	/**
	 * The font mapper is implemented as a singleton, use this
	 * function to retrieve the instance.
	 * @return the singleton instance
	 */
	public static SystemFontMapper getInstance() {
		// The lock guards lazy creation so that concurrent first calls build only one instance.
		synchronized (SystemFontMapper.class) {
			if (instance == null) {
				instance = new SystemFontMapper();
			}
		}
		return instance;
	}

	public void addFontPath(String fontPath) {
		registerFontPath(fontPath);
	}
	
	/**
	 * Unlike addFontPath, an unreadable font file fails the call, though an unsupported extension
	 * still passes silently.
	 */
	public void addFontPathStrict(String fontPath) throws PdfExportException {
		if (!registerFontPath(fontPath))
			throw new PdfExportException("cannot map font [" + fontPath + "]");
	}

	public void addFontFile(File f) {
		registerFontPath(f.getPath());
	}
	
	/**
	 * Only .ttf, .otf, .afm and .ttc paths are mapped; any other extension is skipped without a
	 * log entry. Read failures are logged and reported by returning false, so one bad file never
	 * stops a directory scan.
	 */
	protected boolean registerFontPath(String s) {
		try {
			String s2 = s.toLowerCase();
			if (s2.endsWith(".ttf") || s2.endsWith(".otf")
					|| s2.endsWith(".afm")) {
				mapFontFile(s);
			} else if (s2.endsWith(".ttc")) {
				// A collection file holds several faces, and each is mapped as path,index, for
				// example path,0 and path,1 for two faces.
				String[] names = BaseFont.enumerateTTCNames(s);
				for (int i = 0; i < names.length; i++) {
					mapFontFile("" + s + "," + i);
				}
			}
			return true;
		} catch (IOException e) {
			Logger.getGlobal().log(Level.WARNING,
					"cannot map font [" + s + "]", e);
		} catch (DocumentException e) {
			Logger.getGlobal().log(Level.WARNING,
					"cannot map font [" + s + "]", e);
		}
		return false;
	}

	protected void mapFontFile(String path) throws IOException,
			DocumentException {
		// Registers the file under its PostScript name and under name,style keys for both family
		// and logical name, which awtToPdf rebuilds with styleSuffix. A later file with the same
		// key replaces the earlier entry.
		FontNames names = new FontNames(path);
		String familyAndStyle = names.getFamilyName() + ',' + names.getStyle();
		String logicalAndStyle = names.getLogicalName() + ',' + names.getStyle();
		BaseFontParameters params = new BaseFontParameters(path);
		Logger.getGlobal().info(
				"Mapped [" + params.fontName + "] to ["
						+ names.getPostScriptName() + "]");
		getMapper().put(names.getPostScriptName(), params);
		Logger.getGlobal().info(
				"Mapped [" + params.fontName + "] to [" + familyAndStyle + "]");
		getMapper().put(familyAndStyle, params);
		// the familyAndStyle may be equal to the logicalAndStyle
		if (!familyAndStyle.equals(logicalAndStyle)) {
			Logger.getGlobal().info(
					"Mapped [" + params.fontName + "] to ["
							+ logicalAndStyle + "]");
			getMapper().put(logicalAndStyle, params);
		}
	}

	public BaseFontParameters getBaseFontParameters(String fontName) {
		return (BaseFontParameters) getMapper().get(fontName);
	}
	
	/**
	 * Bold with italic gives ,bolditalic, and neither gives ,plain.
	 */
	private String styleSuffix(Font font) {
		String suffix;
		if (font.isBold()) {
			suffix = font.isItalic() ? ",bolditalic" : ",bold";
		} else {
			suffix = font.isItalic() ? ",italic" : ",plain";
		}
		return suffix;
	}

	protected BaseFont createBaseFont(String alias) throws IOException,
			DocumentException {
		BaseFontParameters p = getBaseFontParameters(alias);
		// Returning null for an unmapped alias lets awtToPdf try its next key.
		if (p != null) {
			BaseFont baseFont = BaseFont.createFont(p.fontName, p.encoding,
					p.embedded, p.cached, p.ttfAfm, p.pfb);
			Logger.getGlobal().info("Font [" + alias + "] created");
			return baseFont;
		} else {
			return null;
		}
	}

	
	// looks the font up by PostScript name, by name and style and by family
	// and style, then falls back to a built-in PDF font
	public BaseFont awtToPdf(Font font) {
		try {
			BaseFont baseFont = null;

			baseFont = createBaseFont(font.getPSName());
			if (baseFont != null) {
				return baseFont;
			}

			baseFont = createBaseFont(font.getName() + styleSuffix(font));
			if (baseFont != null) {
				return baseFont;
			}

			String fontComplete = font.getFamily() + styleSuffix(font);
			baseFont = createBaseFont(fontComplete);
			if (baseFont != null) {
				return baseFont;
			}

			// When nothing registered matched, a standard font is picked by AWT name: Monospaced
			// bold italic becomes Courier bold oblique, and Dialog, which no branch names, gets
			// Helvetica with a warning.
			String fontName = null;
			String awtName = font.getName();
			if (awtName.equalsIgnoreCase(Font.DIALOG_INPUT)
					|| awtName.equalsIgnoreCase("Monospaced")
					|| awtName.equalsIgnoreCase("Courier")) {
				if (font.isItalic()) {
					if (font.isBold())
						fontName = BaseFont.COURIER_BOLDOBLIQUE;
					else
						fontName = BaseFont.COURIER_OBLIQUE;
				} else {
					if (font.isBold())
						fontName = BaseFont.COURIER_BOLD;
					else
						fontName = BaseFont.COURIER;
				}
			} else if (awtName.equalsIgnoreCase(Font.SERIF)
					|| awtName.equalsIgnoreCase("TimesRoman")) {
				if (font.isItalic()) {
					if (font.isBold())
						fontName = BaseFont.TIMES_BOLDITALIC;
					else
						fontName = BaseFont.TIMES_ITALIC;
				} else {
					if (font.isBold())
						fontName = BaseFont.TIMES_BOLD;
					else
						fontName = BaseFont.TIMES_ROMAN;
				}
			} else {
				// "SansSerif" is expected to land on Helvetica, so it is not logged as a miss.
				if (!awtName.equalsIgnoreCase(Font.SANS_SERIF)) {
					Logger.getGlobal().warning(
							"AWT-font [" + fontComplete + "] not found in PdfFontMapper");
				}
				if (font.isItalic()) {
					if (font.isBold())
						fontName = BaseFont.HELVETICA_BOLDOBLIQUE;
					else
						fontName = BaseFont.HELVETICA_OBLIQUE;
				} else {
					if (font.isBold())
						fontName = BaseFont.HELVETICA_BOLD;
					else
						fontName = BaseFont.HELVETICA;
				}
			}

			// Built-in fonts are created with Cp1252 encoding and are not embedded.
			return BaseFont.createFont(fontName, "Cp1252", false);
		} catch (Exception e) {
			// Checked failures are wrapped in iText's unchecked ExceptionConverter, since this
			// method declares no exceptions.
			throw new ExceptionConverter(e);
		}
	}

	public int insertDirectory(String dir) {
		File df = new File(dir);
		if (!df.exists() || !df.isDirectory())
			return 0;
		File[] files = df.listFiles();
		int count = 0;
		// The count covers every directory entry, including non-font files, failed reads and
		// subdirectories, and subdirectories are not scanned.
		for (int k = 0; k < files.length; ++k) {
			registerFontPath(files[k].getPath());
			++count;
		}
		return count;
	}
}
