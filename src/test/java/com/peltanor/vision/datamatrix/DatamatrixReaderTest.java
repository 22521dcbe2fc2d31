package com.peltanor.vision.datamatrix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.peltanor.vision.RImage;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import org.junit.jupiter.api.Test;

class DatamatrixReaderTest {

    static BufferedImage load(String name) throws Exception {
        // Cast so that tests can draw on the image.
        return (BufferedImage) new DatamatrixReader().loadImage("images/" + name);
    }

    /** The text from the third value on: the first two may be replaced by the evaluation version. */
    static String read(DatamatrixReader reader, BufferedImage image) {
        DatamatrixData[] found = reader.read(new RImage(image));
        // Each test image holds exactly one symbol.
        assertEquals(1, found.length);
        int[] v = found[0].getValue();
        // Skips the first two values.
        return new String(v, 2, v.length - 2);
    }

    @Test
    void readsOneRegionSymbol() throws Exception {
        assertEquals("C123", read(new DatamatrixReader(), load("dm_one.png")));
    }

    @Test
    void readsFourRegionSymbol() throws Exception {
        // The same reader is used for both reads.
        DatamatrixReader reader = new DatamatrixReader();
        // twice: the regions queued by the first read must not hold back the second
        for (int i = 0; i < 2; i++)
            assertEquals("tamatrix with four regions", read(reader, load("dm_multi.png")));
    }

    @Test
    void repairsDamagedModules() throws Exception {
        // 32x32 symbol, 6 pixels a module after a one-module quiet zone: blot out 3x3 data
        // modules of the upper left region and 2x2 of the lower right one
        BufferedImage image = load("dm_multi.png");
        Graphics g = image.getGraphics();
        g.setColor(Color.black);
        // 6 pixels of quiet zone plus 4 modules of 6 pixels gives x and y 30. 18 pixels cover 3
        // modules.
        g.fillRect(6 + 6 * 4, 6 + 6 * 4, 18, 18);
        g.setColor(Color.white);
        // Module column 22, row 24 lies in the lower right region. 12 pixels cover 2 modules.
        g.fillRect(6 + 6 * 22, 6 + 6 * 24, 12, 12);
        g.dispose();
        assertEquals("tamatrix with four regions", read(new DatamatrixReader(), image));
    }

    @Test
    void readsSymbolInFrameCorner() throws Exception {
        // the 12x12 symbol in the lower left corner of a frame whose lines continue its L 400
        // pixels on: the L's first peak lies near its corner
        BufferedImage symbol = load("dm_one.png");
        // The symbol covers 84 pixels (12 modules plus a one-module margin at 6 pixels each), so
        // 400 + 84 = 484.
        BufferedImage image = new BufferedImage(484, 484, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 484, 484);
        g.drawImage(symbol, 0, 400, null);
        g.setColor(Color.black);
        // From y 6 down into the symbol's left column at x 6, which starts at 406.
        g.fillRect(6, 6, 6, 406);
        // Starts at x 78, where the symbol's bottom row at y 472 ends, and goes 400 pixels right.
        g.fillRect(78, 472, 400, 6);
        g.dispose();
        assertEquals("C123", read(new DatamatrixReader(), image));
    }
}
