package com.selrofen.pdf.version;

/**
 * Version of the PDF writer, stored as the creator of exported documents.
 */
public class VersionInfo {

	/**
	 * A fixed string, the same on every call.
	 */
	public static String getWriterVersion() {
		return "PDF print 1.0";
	}
}
