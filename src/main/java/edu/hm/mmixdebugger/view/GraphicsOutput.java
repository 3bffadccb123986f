/*
 * On each update, rebuilds a 320×240 one-bit raster from simulated memory, reading 5 octabytes per
 * row through the adapter and turning each of their 64 bits into a pixel.
 */
package edu.hm.mmixdebugger.view;

import edu.hm.mmixdebugger.adapter.MMIXAdapter;
import edu.hm.mmixdebugger.adapter.UpdateListener;

/**
 * Update-Listener for the graphical display.
 */
public class GraphicsOutput implements UpdateListener {
    protected final MMIXAdapter adapt;

    public GraphicsOutput(MMIXAdapter adapt) {
        this.adapt = adapt;
    }

    public void update() {
        boolean pixel[][] = new boolean[(int) width][(int) height];
        long val = 0;
        for (int r = 0; r < height; r++)
            for (int c = 0; c < width / 8 / 8; c++) {
                try {
                    // Row r, word c lies at StartAdress + 40r + 8c and is sent as "M" plus hex.
                    // The reply's first character is dropped before unsigned hex parsing.
                    val = Long.parseUnsignedLong(adapt.getData("M" + Long.toString(StartAdress + r * width / 8 + c * 8, 16), "#").substring(1), 16);

                } catch (Exception e) {
                    val = 0;
                }
                // Bit 63 is the leftmost pixel. After a failed read, the word's pixels are black.
                for (int p = 0; p < 64; p++) pixel[c * 64 + p][r] = (val & 1L << (63 - p)) != 0;
            }
        screen = new Raster(pixel);
    }

    public static final long StartAdress = Long.parseLong("5000000000000000", 16);
    public static final long width = 320;
    public static final long height = 240;
    private Raster screen = null;
}
