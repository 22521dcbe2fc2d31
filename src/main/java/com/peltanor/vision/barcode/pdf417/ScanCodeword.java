/*
 * Tallies repeated readings of one codeword and returns the most frequent one: setValue restarts
 * the tally, addValue counts a reading, and getValue returns -1 when nothing was recorded.
 */
package com.peltanor.vision.barcode.pdf417;

public class ScanCodeword {

	int counter = 0;
	int values[] = new int[5];
	int counters[] = new int[5];

	public ScanCodeword() {
	}

	public int getValue() {
		if (counter == 0) {
			return (-1);
		}
		int p = 0;
		// On a tie, the earliest stored value wins, since only a strictly greater count replaces
		// it.
		for (int i = 0; i < counter; i++) {
			if (counters[i] > counters[p]) {
				p = i;
			}
		}
		return (values[p]);
	}

	public void setValue(int v) {
		counter = 1;
		values[0] = v;
		counters[0] = 1;
	}

	public String toString() {
		return ("" + getValue());
	}

	public void addValue(int v) {
		// At most five distinct values are kept, and a sixth new value is dropped.
		for (int i = 0; i < values.length; i++) {
			if (i >= counter) {
				values[i] = v;
				counters[i] = 1;
				counter++;
				return;
			}
			if (values[i] == v) {
				counters[i]++;
				return;
			}
		}
	}
	
	

}
