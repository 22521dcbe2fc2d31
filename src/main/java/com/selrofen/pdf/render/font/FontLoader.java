package com.selrofen.pdf.render.font;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens font files and CMaps by file name from the font folder, which the system property
 * com.selrofen.pdf.fontdir names ("fonts" in the working directory when not set).
 */
public class FontLoader {

	public static final String FONT_DIR_PROPERTY = "com.selrofen.pdf.fontdir";

	/**
	 * Created lazily by the synchronized getInstance and shared from then on.
	 */
	private static FontLoader instance;

	public static synchronized FontLoader getInstance() {
		if (instance == null)
			instance = new FontLoader();
		return instance;
	}

	/** The font file, or null when the folder has none of that name. */
	public InputStream openFont(String name) throws IOException {
		// The property is read on every call, so a change applies to the next open. The default
		// "fonts" resolves against the working directory.
		File file = new File(System.getProperty(FONT_DIR_PROPERTY, "fonts"), name);
		return file.isFile() ? new BufferedInputStream(new FileInputStream(file)) : null;
	}

	/** The CMap file, or null when the folder has none of that name. */
	public InputStream openCMap(String name) throws IOException {
		// CMaps are looked up in the same folder as fonts.
		return openFont(name);
	}
}
