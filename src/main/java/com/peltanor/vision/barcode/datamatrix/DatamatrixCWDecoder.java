package com.peltanor.vision.barcode.datamatrix;

/**
 * Decodes the data codewords of an ECC200 Datamatrix symbol (ASCII, C40, Text, X12, EDIFACT and
 * Base256 encodation).
 */
public class DatamatrixCWDecoder {

    private static final int ASCII = 0;
    private static final int C40 = 1;
    private static final int TEXT = 2;
    private static final int X12 = 3;
    private static final int EDIFACT = 4;
    private static final int BASE256 = 5;

    // C40 and Text shift 2 set
    protected static final String SHIFT2 = "!\"#$%&'()*+,-./:;<=>?@[\\]^_";

    protected int[] cw;
    protected int[] decoded;
    protected int[] outLength;
    protected String[] sp;
    protected boolean upperShift = false;
    protected int shift = 0;

    /**
     * Decodes cw from inPos[0] up to its end or the first pad codeword, leaving inPos[0] after the
     * last codeword used. The values go to decoded and outLength[0] says how many; function
     * codewords (FNC1, macro, structured append, reader programming, ECI) are named in sp at the
     * output position where they occur.
     */
    public void decode(int[] inPos, int[] cw, int[] outLength, int[] decoded, String[] sp) throws DecodeCWException {
        this.cw = cw;
        this.decoded = decoded;
        this.outLength = outLength;
        this.sp = sp;
        int mode = ASCII;

        while (inPos[0] < cw.length) {
            if (mode == ASCII) {
                int c = next(inPos);
                if (c == 0 || c > 241)
                    throw new DecodeCWException("Invalid ASCII codeword " + c);
                if (c == 129) // pad
                    break;
                if (c <= 128) {
                    // ASCII data is the codeword minus 1, so 66 gives 'A'.
                    put(c - 1);
                } else if (c < 230) { // digit pair
                    // Codewords 130..229 hold two digits: 175 gives 45, output as '4' then '5'.
                    put('0' + (c - 130) / 10);
                    put('0' + (c - 130) % 10);
                } else if (c == 230) {
                    mode = C40;
                } else if (c == 231) {
                    mode = BASE256;
                } else if (c == 232) {
                    special("FNC1");
                } else if (c == 233) {
                    special("Structured append " + next(inPos) + " " + next(inPos) + " " + next(inPos));
                } else if (c == 234) {
                    special("Reader programming");
                } else if (c == 235) {
                    // Only the next output value gets 128 added, because put clears the flag.
                    upperShift = true;
                } else if (c == 236 || c == 237) {
                    special("Macro 0" + (c - 231));
                } else if (c == 238) {
                    mode = X12;
                } else if (c == 239) {
                    mode = TEXT;
                } else if (c == 240) {
                    mode = EDIFACT;
                } else { // 241
                    int c1 = next(inPos);
                    // A first codeword up to 127 gives c1 - 1. Up to 191, two codewords give (c1 -
                    // 128) * 254 + c2 - 1, so 128, 1 gives 0. Above 191, three codewords are used.
                    special("ECI " + (c1 <= 127 ? c1 - 1 : c1 <= 191 ? (c1 - 128) * 254 + next(inPos) - 1 : (c1 - 192) * 64516 + (next(inPos) - 1) * 254 + next(inPos) - 1));
                }
            } else if (mode == C40 || mode == TEXT || mode == X12) {
                // unlatch, or a last single codeword that is ASCII
                if (cw[inPos[0]] == 254 || inPos[0] + 1 == cw.length) {
                    if (cw[inPos[0]] == 254)
                        inPos[0]++;
                    mode = ASCII;
                    shift = 0;
                    continue;
                }
                // Operands are evaluated left to right, so the first codeword is the high one.
                // Codewords 91, 11 give 23306, which splits into 14, 22 and 26 and reads "AIM" in
                // C40.
                int v = next(inPos) * 256 + next(inPos) - 1;
                // 64000 is 40 * 40 * 40; anything higher would give a first value of 40 or more.
                if (v >= 64000)
                    throw new DecodeCWException("Invalid C40/Text/X12 codeword pair");
                int[] t = {v / 1600, v / 40 % 40, v % 40};
                for (int k = 0; k < 3; k++) {
                    if (mode == X12)
                        put(t[k] < 4 ? "\r*> ".charAt(t[k]) : basic(t[k], 'A'));
                    else
                        c40(t[k], mode == TEXT);
                }
            } else if (mode == EDIFACT) {
                // one or two codewords left are ASCII
                if (cw.length - inPos[0] <= 2) {
                    mode = ASCII;
                    continue;
                }
                int v = (cw[inPos[0]] << 16) | (cw[inPos[0] + 1] << 8) | cw[inPos[0] + 2];
                int k = 0;
                for (; k < 4; k++) {
                    int c = (v >> (18 - 6 * k)) & 63;
                    if (c == 31) { // unlatch, the rest of its codeword is dropped
                        mode = ASCII;
                        break;
                    }
                    // Values below 32 get bit 64 set, so 1 gives 'A'; values 32..63 are kept as
                    // they are.
                    put(c < 32 ? c | 64 : c);
                }
                // An unlatch after k values uses 6 * (k + 1) bits, rounded up to whole codewords.
                // k = 0 uses 1 codeword, k = 1 uses 2, and k = 2 or 3 use 3.
                inPos[0] += k < 4 ? (6 * k + 13) / 8 : 3;
            } else { // BASE256
                int n = unrandomize(inPos);
                // A length of 0 runs the field to the end of the codewords. A length of 250 or
                // more takes a second codeword: 250, 10 gives 260.
                if (n == 0)
                    n = cw.length - inPos[0];
                else if (n >= 250)
                    n = (n - 249) * 250 + unrandomize(inPos);
                for (int k = 0; k < n; k++)
                    put(unrandomize(inPos));
                mode = ASCII;
            }
        }
    }

    /**
     * One C40 (or Text) value, with the shift sets.
     */
    protected void c40(int v, boolean text) throws DecodeCWException {
        // A shift applies to one value only, so it is cleared before the value is handled.
        int set = shift;
        shift = 0;
        if (set == 0) {
            // Values 0..2 select shift sets 1..3 for the next value.
            if (v < 3)
                shift = v + 1;
            else
                put(basic(v, text ? 'a' : 'A'));
        } else if (set == 1) {
            put(v);
        } else if (set == 2) {
            if (v < 27)
                put(SHIFT2.charAt(v));
            else if (v == 27)
                special("FNC1");
            else if (v == 30)
                upperShift = true;
            else
                throw new DecodeCWException("Invalid shift 2 value " + v);
        } else if (text) {
            // In Text shift 3, 0 gives '`', 1..26 give 'A'..'Z', and 27 onward give '{' onward.
            put(v == 0 ? '`' : v < 27 ? 'A' + v - 1 : '{' + v - 27);
        } else {
            put(96 + v);
        }
    }

    /**
     * Space, digits and letters of the C40, Text and X12 basic sets (v >= 3).
     */
    protected int basic(int v, char a) {
        // 3 is space, 4..13 are the digits and 14 onward are the letters, so 14 gives 'A' or 'a'.
        return v == 3 ? ' ' : v < 14 ? '0' + v - 4 : a + v - 14;
    }

    /**
     * A Base256 codeword without its 255-state randomising.
     */
    protected int unrandomize(int[] inPos) throws DecodeCWException {
        int c = next(inPos);
        // The key depends on the 1-based position, which inPos[0] holds after next. At position 1
        // the key is 150, so codeword 155 gives 5.
        return (c - (149 * inPos[0] % 255 + 1) + 256) % 256;
    }

    protected int next(int[] inPos) throws DecodeCWException {
        if (inPos[0] >= cw.length)
            throw new DecodeCWException("Codewords end inside a field");
        return cw[inPos[0]++];
    }

    protected void put(int v) {
        decoded[outLength[0]++] = upperShift ? v + 128 : v;
        upperShift = false;
    }

    protected void special(String s) {
        int p = outLength[0];
        sp[p] = sp[p] == null ? s : sp[p] + " " + s;
    }
}
