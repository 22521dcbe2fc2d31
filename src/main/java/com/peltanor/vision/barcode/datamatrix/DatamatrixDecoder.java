package com.peltanor.vision.barcode.datamatrix;

import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonDecoder;
import com.google.zxing.common.reedsolomon.ReedSolomonException;

/**
 * Reads the codewords of an ECC200 Datamatrix symbol from the bitmaps of its data regions and
 * corrects them.
 */
public class DatamatrixDecoder {

    /**
     * ECC200 square symbols: symbol rows, symbol columns, data region rows, data region columns,
     * total number of regions, data codewords, error correction codewords, interleaved blocks.
     */
    public static int[][] configuration = {
        {10, 10, 8, 8, 1, 3, 5, 1}, {12, 12, 10, 10, 1, 5, 7, 1}, {14, 14, 12, 12, 1, 8, 10, 1},
        {16, 16, 14, 14, 1, 12, 12, 1}, {18, 18, 16, 16, 1, 18, 14, 1}, {20, 20, 18, 18, 1, 22, 18, 1},
        {22, 22, 20, 20, 1, 30, 20, 1}, {24, 24, 22, 22, 1, 36, 24, 1}, {26, 26, 24, 24, 1, 44, 28, 1},
        {32, 32, 14, 14, 4, 62, 36, 1}, {36, 36, 16, 16, 4, 86, 42, 1}, {40, 40, 18, 18, 4, 114, 48, 1},
        {44, 44, 20, 20, 4, 144, 56, 1}, {48, 48, 22, 22, 4, 174, 68, 1}, {52, 52, 24, 24, 4, 204, 84, 2},
        {64, 64, 14, 14, 16, 280, 112, 2}, {72, 72, 16, 16, 16, 368, 144, 4}, {80, 80, 18, 18, 16, 456, 192, 4},
        {88, 88, 20, 20, 16, 576, 224, 4}, {96, 96, 22, 22, 16, 696, 272, 4}, {104, 104, 24, 24, 16, 816, 336, 6},
        {120, 120, 18, 18, 36, 1050, 408, 6}, {132, 132, 20, 20, 36, 1304, 496, 8}, {144, 144, 22, 22, 36, 1558, 620, 10}};

    /**
     * 0 selects the first row, the 10x10 symbol, until setConfiguration is called.
     */
    protected int conf = 0;

    protected int[][] matrix;
    protected boolean[][] visited;
    protected int nrow;
    protected int ncol;

    /**
     * Selects the row of configuration the regions belong to.
     */
    public void setConfiguration(int c) {
        this.conf = c;
    }

    /**
     * regions[h * regionsCountX + w] is the (dm+2)x(dm+2) bitmap of region w-h, [0][0] being its
     * L corner: the first index runs up the short finder side, the second along the long one, and
     * region row h = 0 holds the L corner. Returns the corrected data codewords.
     */
    public int[] getCodewords(int[][][] regions, int regionsCountY, int regionsCountX) throws ReedSolomonException {
        // Each region bitmap must be (dm + 2) square, because its one-module border is dropped
        // below.
        int[] c = configuration[conf];
        int dm = c[2];
        nrow = regionsCountY * dm;
        ncol = regionsCountX * dm;
        // Region row h = 0 lands at the bottom and each region is flipped vertically. With dm = 8
        // and one region, i = 1 goes to row 7 and i = 8 to row 0.
        matrix = new int[nrow][ncol];
        visited = new boolean[nrow][ncol];

        // mapping matrix: the regions without their borders, row 0 at the top
        for (int h = 0; h < regionsCountY; h++)
            for (int w = 0; w < regionsCountX; w++)
                for (int i = 1; i <= dm; i++)
                    for (int j = 1; j <= dm; j++)
                        matrix[(regionsCountY - 1 - h) * dm + dm - i][w * dm + j - 1] = regions[h * regionsCountX + w][i][j];

        // ECC200 placement (ISO 16022 annex F)
        int[] cw = new int[c[5] + c[6]];
        // The sweep starts at row 4, column 0; chr counts the codewords read so far.
        int chr = 0;
        int row = 4;
        int col = 0;
        do {
            // The four corner shapes replace the standard shape where it would not fit. Which ones
            // apply depends on ncol modulo 4 and 8.
            if (row == nrow && col == 0)
                cw[chr++] = read(new int[] {nrow - 1, 0, nrow - 1, 1, nrow - 1, 2, 0, ncol - 2, 0, ncol - 1, 1, ncol - 1, 2, ncol - 1, 3, ncol - 1});
            if (row == nrow - 2 && col == 0 && ncol % 4 != 0)
                cw[chr++] = read(new int[] {nrow - 3, 0, nrow - 2, 0, nrow - 1, 0, 0, ncol - 4, 0, ncol - 3, 0, ncol - 2, 0, ncol - 1, 1, ncol - 1});
            if (row == nrow - 2 && col == 0 && ncol % 8 == 4)
                cw[chr++] = read(new int[] {nrow - 3, 0, nrow - 2, 0, nrow - 1, 0, 0, ncol - 2, 0, ncol - 1, 1, ncol - 1, 2, ncol - 1, 3, ncol - 1});
            if (row == nrow + 4 && col == 2 && ncol % 8 == 0)
                cw[chr++] = read(new int[] {nrow - 1, 0, nrow - 1, ncol - 1, 0, ncol - 3, 0, ncol - 2, 0, ncol - 1, 1, ncol - 3, 1, ncol - 2, 1, ncol - 1});
            // sweep up and right
            do {
                // visited skips modules that a corner shape has already taken.
                if (row < nrow && col >= 0 && !visited[row][col])
                    cw[chr++] = utah(row, col);
                row -= 2;
                col += 2;
            } while (row >= 0 && col < ncol);
            row += 1;
            col += 3;
            // sweep down and left
            do {
                if (row >= 0 && col < ncol && !visited[row][col])
                    cw[chr++] = utah(row, col);
                row += 2;
                col -= 2;
            } while (row < nrow && col >= 0);
            row += 3;
            col += 1;
        } while (row < nrow || col < ncol);

        // de-interleave the blocks and correct each one
        int blocks = c[7];
        int[] data = new int[c[5]];
        ReedSolomonDecoder rs = new ReedSolomonDecoder(GenericGF.DATA_MATRIX_FIELD_256);
        for (int b = 0; b < blocks; b++) {
            // 144x144: the first 8 blocks hold one data codeword more
            int nd = c[5] / blocks + (b < c[5] % blocks ? 1 : 0);
            // 144x144 example: 620 error codewords over 10 blocks gives 62 each. 1558 data
            // codewords gives 155 each with 8 left over, hence 156 for blocks 0..7.
            int ne = c[6] / blocks;
            int[] block = new int[nd + ne];
            // Codeword k of block b sits at b + k * blocks. The error codewords follow all data
            // codewords, interleaved the same way.
            for (int k = 0; k < nd; k++)
                block[k] = cw[b + k * blocks];
            for (int k = 0; k < ne; k++)
                block[nd + k] = cw[c[5] + b + k * blocks];
            // Corrects block in place. Too many errors throw ReedSolomonException out of
            // getCodewords.
            rs.decode(block, ne);
            for (int k = 0; k < nd; k++)
                data[b + k * blocks] = block[k];
        }
        return data;
    }

    /**
     * The standard 8 module shape whose last module is at row, col.
     */
    protected int utah(int row, int col) {
        return read(new int[] {row - 2, col - 2, row - 2, col - 1, row - 1, col - 2, row - 1, col - 1, row - 1, col, row, col - 2, row, col - 1, row, col});
    }

    /**
     * One codeword from the 8 modules at rc (row, col pairs, most significant bit first).
     */
    protected int read(int[] rc) {
        int v = 0;
        for (int i = 0; i < 16; i += 2) {
            int row = rc[i];
            int col = rc[i + 1];
            // Positions above the top wrap to the bottom rows and shift the column by 4 - ((nrow +
            // 4) % 8). That is -2 for nrow 10 and 4 for nrow 12.
            if (row < 0) {
                row += nrow;
                col += 4 - ((nrow + 4) % 8);
            }
            if (col < 0) {
                col += ncol;
                row += 4 - ((ncol + 4) % 8);
            }
            visited[row][col] = true;
            // matrix must hold 0 or 1 per module, so eight modules make a value in 0..255.
            v = (v << 1) | matrix[row][col];
        }
        return v;
    }
}
