/*
 * Holds one decoded symbol's codewords with its x and y, its macro field values, its error count
 * and its error correction level. The constructor sets all of them once, and the getters read them
 * back.
 */
package com.peltanor.vision.pdf417;

public class PDF417Data
{
	protected int[] value = null;

	protected int x = 0;

	protected int eclevel = 0;

	protected int y = 0;

	protected int errors = 0;

	protected Object[] macroFields = null;

	/**
	 * These constants are indexes into the macro field array that getMacroPDFField reads.
	 */
	public static int MACROPDF_SEGMENT = 0;

	public static int MACROPDF_FILEID = 1;

	public static int MACROPDF_FILENAME = 2;

	public static int MACROPDF_SEGMENT_COUNT = 3;

	public static int MACROPDF_TIMESTAMP = 4;

	public static int MACROPDF_SENDER = 5;

	public static int MACROPDF_ADRESSEE = 6;

	public static int MACROPDF_FILESIZE = 7;

	public static int MACROPDF_CHECKSUM = 8;

	public PDF417Data (int[] v, int x, int y, Object[] fields, int errorsDetected, int level)
	{
		value = v;
		this.x = x;
		this.y = y;
		macroFields = fields;
		errors = errorsDetected;
		eclevel = level;
	}

	/**
	 * @return Returns the errors.
	 */
	public int getConfidence ()
	{
		// Returns the error count passed to the constructor, not a derived score.
		return errors;
	}

	/**
	 * @return Error Correction Level.
	 */
	public int getEClevel ()
	{
		return eclevel;
	}

	public Object getMacroPDFField (int index)
	{
		// A missing array or an index past its end yields null instead of an exception.
		if (macroFields == null)
			return null;

		if (index >= macroFields.length)
			return null;

		return macroFields[index];
	}

	public int[] getValue ()
	{
		return value;
	}

	public int getX ()
	{
		return x;
	}

	public int getY ()
	{
		return y;
	}

	public String toString ()
	{
		String s = "Value (int): ";

		for (int i = 0; i < value.length; i++)
			s = s + " " + value[i];

		s = s + "\nValue (String): ";

		// Each value is cast to a char, so each codeword shows as the character with that code.
		for (int i = 0; i < value.length; i++)
			s = s + (char) value[i];

		s = s + "\n";

		s = s + "X: " + x + "\n";
		s = s + "Y: " + y + "\n";

		s = s + "EC Level=" + eclevel;

		return s;
	}

}
