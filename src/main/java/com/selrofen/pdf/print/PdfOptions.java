/*
 * Holds the settings a PDF export reads: four document info strings, optional user and owner
 * passwords, permission bits, encryption strength, the viewer's side panel and page display modes,
 * and the opening page. Every field has a plain getter and setter that stores the value as given,
 * with no range or null check. The defaults are empty info strings, no passwords, every
 * permission, the stronger encryption, no side panel, single page display and page 1.
 */
package com.selrofen.pdf.print;

import com.lowagie.text.pdf.PdfWriter;

/**
 * Document info, encryption and viewer options of an exported PDF. Permissions are the
 * PdfWriter.Allow* flags, all of them unless set; the encryption strength is
 * PdfWriter.STRENGTH40BITS or STRENGTH128BITS.
 */
public class PdfOptions {
	/**
	 * Codes for initialBookmarkView; the setter accepts any int, so only these four values have a
	 * meaning here.
	 */
	public static final int VIEW_NONE = 0;
	public static final int VIEW_OUTLINES = 1;
	public static final int VIEW_THUMBNAILS = 2;
	public static final int VIEW_FULL_SCREEN = 3;

	/**
	 * Codes for pageDisplayMode, likewise not checked by the setter.
	 */
	public static final int PAGE_DISPLAY_SINGLE = 0;
	public static final int PAGE_DISPLAY_CONTINUOUS = 1;
	public static final int PAGE_DISPLAY_FIT = 2;

	/**
	 * Empty strings rather than null, so a caller that never sets them still gets a String.
	 */
	private String title = "";
	private String subject = "";
	private String author = "";
	private String keywords = "";
	/**
	 * Both passwords stay null until set; the arrays are stored as passed.
	 */
	private byte[] userPassword;
	private byte[] ownerPassword;
	/** Every PdfWriter.Allow* flag; the permissions unless set. */
	public static final int ALL_PERMISSIONS = PdfWriter.AllowPrinting | PdfWriter.AllowModifyContents
			| PdfWriter.AllowCopy | PdfWriter.AllowModifyAnnotations | PdfWriter.AllowFillIn
			| PdfWriter.AllowScreenReaders | PdfWriter.AllowAssembly | PdfWriter.AllowDegradedPrinting;

	private int permissions = ALL_PERMISSIONS;
	/**
	 * True matches PdfWriter.STRENGTH128BITS, so the default is 128-bit encryption.
	 */
	private boolean encryptionStrength = true;
	private int initialBookmarkView = VIEW_NONE;
	private int pageDisplayMode = PAGE_DISPLAY_SINGLE;
	private int openPage = 1;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public byte[] getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(byte[] userPassword) {
		this.userPassword = userPassword;
	}

	public byte[] getOwnerPassword() {
		return ownerPassword;
	}

	public void setOwnerPassword(byte[] ownerPassword) {
		this.ownerPassword = ownerPassword;
	}

	public int getPermissions() {
		return permissions;
	}

	public void setPermissions(int permissions) {
		this.permissions = permissions;
	}

	public boolean getEncryptionStrength() {
		return encryptionStrength;
	}

	public void setEncryptionStrength(boolean encryptionStrength) {
		this.encryptionStrength = encryptionStrength;
	}

	public int getInitialBookmarkView() {
		return initialBookmarkView;
	}

	public void setInitialBookmarkView(int initialBookmarkView) {
		this.initialBookmarkView = initialBookmarkView;
	}

	public int getPageDisplayMode() {
		return pageDisplayMode;
	}

	public void setPageDisplayMode(int pageDisplayMode) {
		this.pageDisplayMode = pageDisplayMode;
	}

	/** @return the 1-based page shown when the document opens */
	public int getOpenPage() {
		return openPage;
	}

	/**
	 * No check against the page count, so values below 1 or past the end are kept as given.
	 */
	public void setOpenPage(int openPage) {
		this.openPage = openPage;
	}
}
