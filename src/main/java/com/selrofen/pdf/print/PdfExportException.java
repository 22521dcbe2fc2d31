package com.selrofen.pdf.print;

/**
 * Thrown when a pageable cannot be exported to a PDF document.
 */
public class PdfExportException extends Exception {

	public PdfExportException(String message) {
		super(message);
	}

	/**
	 * Wraps iText and printing failures and keeps the original exception as the cause.
	 */
	public PdfExportException(String message, Throwable cause) {
		super(message, cause);
	}
}
