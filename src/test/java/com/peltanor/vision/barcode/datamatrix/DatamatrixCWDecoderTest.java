package com.peltanor.vision.barcode.datamatrix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.zxing.datamatrix.encoder.HighLevelEncoder;
import org.junit.jupiter.api.Test;

class DatamatrixCWDecoderTest {

    static String decode(int[] cw) throws DecodeCWException {
        // One codeword yields at most two characters, as an ASCII digit pair does, so twice the
        // codeword count always fits.
        int[] decoded = new int[cw.length * 2];
        // The decoder writes the number of characters it produced back into this single slot.
        int[] outLength = {0};
        new DatamatrixCWDecoder().decode(new int[] {0}, cw, outLength, decoded, new String[decoded.length]);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < outLength[0]; i++)
            s.append((char) decoded[i]);
        return s.toString();
    }

    @Test
    void decodesEachMode() throws Exception {
        // text, the codeword the encoder starts it with (its latch)
        Object[][] cases = {
            {"Hello 123456", 73}, // ASCII, digit pairs
            {"ABCDEFGHIJKLMNOPQRSTUVWXYZ 0123 abc", 230}, // C40, back to ASCII
            {"abcdefghijklmnopqrstuvwxyz {|}~ ABC!", 239}, // Text with shifts
            {"ABC>DEF*GHI>JKL*MNO>PQR*123>456*xy", 238}, // X12
            {".A.B.C.D.E.F.G.H.I.J.K.L.M.N.O.P.", 240}, // EDIFACT
            {"\u00e9\u00e8\u00e0\u00fc\u00f6\u00e4\u00df\u00e9\u00e8\u00e0\u00fc\u00f6\u00e4\u00df", 231}}; // Base256
        for (Object[] c : cases) {
            // zxing returns the codewords as the chars of a String.
            String hl = HighLevelEncoder.encodeHighLevel((String) c[0]);
            // the data codewords of the smallest symbol that holds it, padded
            int[] cw = hl.chars().toArray();
            // Checks that the encoder picked the intended mode. An ASCII letter is its code plus
            // one, so 'H' (72) gives 73.
            assertEquals(c[1], cw[0]);
            assertEquals(c[0], decode(cw));
        }
    }

    @Test
    void invalidCodewordThrows() {
        assertThrows(DecodeCWException.class, () -> decode(new int[] {66, 250}));
        // Base256 field longer than the codewords
        assertThrows(DecodeCWException.class, () -> decode(new int[] {231, 200}));
    }
}
