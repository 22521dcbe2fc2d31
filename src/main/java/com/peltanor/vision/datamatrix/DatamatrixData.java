/*
 * Holds an integer array with an x and y position, exposed through getters and a text dump. The
 * array reference is stored as passed.
 */
package com.peltanor.vision.datamatrix;

public class DatamatrixData {

    protected int[] value = null;
    protected int x = 0;
    protected int y = 0;

    public DatamatrixData(int[] value, int x, int y) {
        this.value = value;
        this.x = x;
        this.y = y;
    }

    public int[] getValue() {
        return this.value;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    /**
     * Lists the values as numbers, then each cast to a char, then x and y on their own lines.
     * value must be non-null.
     */
    public String toString() {
        String s = "";

        s = "Value (int): ";
        for (int i = 0; i < value.length; i++) {
            s = s + " " + value[i];
        }

        s += "\nValue (String): ";
        for (int i = 0; i < value.length; i++) {
            s = s + ((char) value[i]);
        }

        s += "\n";
        s += "X: " + this.x + "\n";
        s += "Y: " + this.y + "\n";

        return s;
    }

}
