package com.peltanor.vision.recognition;

import java.util.Vector;

/**
 * A run of parallel bars found by Barcode1DFinder, ordered across the run.
 */
public class Barcode1DObject {

	/** The bars (ImageObject) in their order across the run */
	public Vector bars = new Vector();

	/** Half the difference between the space and the bar module, set by PDF417Reader */
	public double pdf417BarcodeWidthCorrection = 0;

	/**
	 * Plain holders. Nothing in this class reads or fills them except the accessors.
	 */
	protected double[] widths;
	protected int flag = 0;

	public double[] getWidths() {
		return widths;
	}

	public void setWidths(double[] widths) {
		this.widths = widths;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	/**
	 * @return the principal axes of the bars
	 */
	public Line[] getBarsArray() {
		// The axes are recomputed from each bar's moments on every call.
		Line[] lines = new Line[bars.size()];
		for (int i = 0; i < lines.length; i++)
			lines[i] = ((ImageObject) bars.elementAt(i)).getPA();
		return lines;
	}
}
