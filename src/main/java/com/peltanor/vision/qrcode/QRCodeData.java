package com.peltanor.vision.qrcode;

/**
 * Result of a decoded QR code: values, the centers of the three finder patterns and whether error
 * correction succeeded.
 */
public class QRCodeData {

	/**
	 * Must be non-null before toString is called, since both of its loops read the length.
	 */
	protected int[] value = null;

	/**
	 * Pixel coordinates of the finder centers; they stay 0 unless set.
	 */
	protected int x1 = 0, y1 = 0, x2 = 0, y2 = 0, x3 = 0, y3 = 0;

	protected boolean decodingSuccessfull = true;

	/**
	 * The array is stored as passed, not copied.
	 */
	public QRCodeData(int[] v, boolean successfull) {
		value = v;
		decodingSuccessfull = successfull;
	}

	/**
	 * The internal array itself is returned, so a caller's changes reach this object.
	 */
	public int[] getValue() {
		return value;
	}

	/**
	 * @return false when Reed-Solomon could not correct every block
	 */
	public boolean isDecodingSuccessfull() {
		return decodingSuccessfull;
	}

	public void setX1(int x1) {
		this.x1 = x1;
	}

	public void setY1(int y1) {
		this.y1 = y1;
	}

	public void setX2(int x2) {
		this.x2 = x2;
	}

	public void setY2(int y2) {
		this.y2 = y2;
	}

	public void setX3(int x3) {
		this.x3 = x3;
	}

	public void setY3(int y3) {
		this.y3 = y3;
	}

	public String toString() {
		String s = "Value (int): ";

		for (int i = 0; i < value.length; i++)
			s = s + " " + value[i];

		s = s + "\nValue (String): ";

		for (int i = 0; i < value.length; i++)
			s = s + (char) value[i];

		s = s + "\n";

		s = s + "X1: " + x1 + " Y1: " + y1 + "\n";
		s = s + "X2: " + x2 + " Y2: " + y2 + "\n";
		s = s + "X3: " + x3 + " Y3: " + y3 + "\n";

		return s;
	}

}
