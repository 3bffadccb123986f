package edu.hm.mmixdebugger.view;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.MemoryImageSource;

/**
 * Simple raster graphics.
 * 
 * <p>
 * Will display a 2-dimensional array of colors (<code>int[][]</code>),
 * or black-and-white (<code>boolean[][]</code>), or brightness (<code>char[][]</code>)
 * in a separate raster window. The window will be resized in order to
 * display all pixels.
 * The dimensions of the array must match: In a 2D rectangular grid, all columns
 * must be of the same number of rows.
 * All instances share one single raster window.
 */
public class Raster {	
  private Raster() {
    super();
  }
  
  /**
   * Raster graphics from <code>boolean</code> values: <code>true</code> is white, <code>false</code> is black.
   * @param grid a 2D rectangular array of <code>boolean</code> values
   */
  public Raster(boolean[][] grid) {
    // The grid is indexed [x][y], so its outer length is the width. An empty grid throws here.
    w = grid.length;
    h = grid[0].length;
    int[] pixel = new int[w*h];
    int p = 0;
    // Rows are emitted from the highest y down because the image fills from the top, so y = 0 ends
    // up as the bottom row of the window.
    for(int y = h-1; y >= 0; y--)
      for(int x = 0; x < w; x++)
        pixel[p++] = grid[x][y] ? 0xFFFFFFFF : 0xFF000000;
    rf.initialize(w, h, pixel);
  }
  
  /**
   * Raster graphics from enlarged <code>boolean</code> values: <code>true</code> is white, <code>false</code> is black.
   * Enlarges the display by the given <code>scale</code>
   * @param grid a 2D rectangular array of <code>boolean</code> values
   * @param scale scale factor
   */
  public Raster(boolean[][] grid, int scale) {
    // Each cell becomes a scale-by-scale block, e.g. a 3x2 grid with scale 4 gives 12x8 pixels. x
    // / scale maps every pixel back to its cell.
    w = scale * grid.length;
    h = scale * grid[0].length;
    int[] pixel = new int[w*h];
    int p = 0;
    for(int y = h-1; y >= 0; y--)
      for(int x = 0; x < w; x++)
        pixel[p++] = grid[x / scale][y / scale] ? 0xFFFFFFFF : 0xFF000000;
    rf.initialize(w, h, pixel);
  }
  
  /**
   * Raster graphics from <code>char</code> values: brightness between 0-255.
   * @param grid a 2D rectangular array of <code>char</code> values
   * @throws IllegalArgumentException
   */
  public Raster(char[][] grid) {
    w = grid.length;
    h = grid[0].length;
    int[] pixel = new int[w*h];
    int p = 0;
    int g;
    for(int y = h-1; y >= 0; y--)
      for(int x = 0; x < w; x++) {
        // A char can hold up to 65535, so only 0..255 is accepted. The same value goes into red,
        // green and blue, e.g. 128 gives 0xFF808080.
        if((g = grid[x][y]) > 255)
          throw new IllegalArgumentException("brightness "+grid[x][y]+": > 1.0 at pixel position "+x+"/"+y);
        pixel[p++] = 0xFF000000 | (g<<16) | (g<<8) | g;
      }
    rf.initialize(w, h, pixel);
  }
  
  /**
   * Raster graphics from enlarged <code>char</code> values: brightness between 0-255.
   * Enlarges the display by the given <code>scale</code>
   * @param grid a 2D rectangular array of <code>char</code> values
   * @param scale scale factor
   * @throws IllegalArgumentException
   */
  public Raster(char[][] grid, int scale) {
    w = scale * grid.length;
    h = scale * grid[0].length;
    int[] pixel = new int[w*h];
    int p = 0;
    int g;
    for(int y = h-1; y >= 0; y--)
      for(int x = 0; x < w; x++) {
        if((g = grid[x / scale][y / scale]) > 255)
          throw new IllegalArgumentException("brightness "+grid[x / scale][y / scale]+": > 1.0 at pixel position "+x+"/"+y);
        pixel[p++] = 0xFF000000 | (g<<16) | (g<<8) | g;
      }
    rf.initialize(w, h, pixel);
  }
  
  /**
   * see also color(int, int, int).
   * Raster graphics from <code>int</code> values: red-green-blue intensities between 0-255 each.
   * E.g. r = 0xFF (red maximum), g = 0x00, b = 0xFF (magenta)
   * @param grid a 2D rectangular array of <code>int</code> values
   */
  public Raster(int[][] grid) {
    w = grid.length;
    h = grid[0].length;
    int[] pixel = new int[w*h];
    int p = 0;
    for(int y = h-1; y >= 0; y--)
      for(int x = 0; x < w; x++)
        pixel[p++] = 0xFF000000 | grid[x][y];
    rf.initialize(w, h, pixel);
  }
  
  /**
   * see also color(int, int, int).
   * Raster graphics from enlarged <code>int</code> values: red-green-blue intensities between 0-255 each.
   * Enlarges the display by the given <code>scale</code>
   * E.g. r = 0xFF (red maximum), g = 0x00, b = 0xFF (magenta)
   * @param grid a 2D rectangular array of <code>int</code> values
   * @param scale scale factor
   */
  public Raster(int[][] grid, int scale) {
    w = scale * grid.length;
    h = scale * grid[0].length;
    int[] pixel = new int[w*h];
    int p = 0;
    for(int y = h-1; y >= 0; y--)
      for(int x = 0; x < w; x++)
        pixel[p++] = 0xFF000000 | grid[x / scale][y / scale];
    rf.initialize(w, h, pixel);
  }
  
  /**
   * These are static, so every Raster shares one size and one window, and the latest constructor
   * wins.
   */
  private static int w;
  private static int h;
  
  /**
   * Pack red-green-blue values.
   * @param r red intensity between 0-255
   * @param g green intensity between 0-255
   * @param b blue intensity between 0-255
   * @return <code>int</code> value packed with the given red-green-blue values for use in the <code>int[][] grid</code>
   * out of range values will be reset to 0/255
   */
  public static final int color(int r, int g, int b) {
    // Out-of-range parts are clamped, e.g. color(300, -5, 16) gives 0xFFFF0010.
    if(r < 0) r = 0;
    else
    if(r > 255) r = 255;
    if(b < 0) b = 0;
    else
    if(b > 255) b = 255;
    if(g < 0) g = 0;
    else
    if(g > 255) g = 255;
    return 0xFF000000 | (r<<16) | (g<<8) | b;
  }
    
  private static Insets insets = new Insets(0, 0, 0, 0);
  private static Image img;
  /**
   * RasterFrame is an inner class and needs an enclosing Raster, which is the only use of the
   * private constructor.
   */
  private static RasterFrame rf = new Raster().new RasterFrame();
  
  private class RasterFrame extends Frame {
    RasterFrame() {
      addKeyListener(new KeyAdapter() {
        // Any key re-fits the frame to the current image size with freshly read insets.
        public void keyTyped(KeyEvent e) {
          setVisible(false);
          insets = getInsets();
          setSize(w+insets.left+insets.right, h+insets.bottom+insets.top);
          setVisible(true);
          repaint();
        }
      });
      addMouseListener(new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
        }
      });
      setVisible(false);
    }
    
    void initialize(int w, int h, int[] pixel) {
      img = createImage(new MemoryImageSource(w, h, pixel, 0, w)); 
      setTitle("RasterFrame "+w+"x"+h);
      // The frame is made visible before its insets are read, because AWT knows the real border
      // sizes only once the frame is displayed.
      setVisible(true);
      insets = getInsets();
      setSize(w+insets.left+insets.right, h+insets.bottom+insets.top);
      repaint();
    }
    
    public void paint(Graphics g) {
      g.drawImage(img, insets.left, insets.top, this);
    }
    
    /**
     * Draws without clearing the background first, unlike the default update.
     */
    public void update(Graphics g) {
      g.drawImage(img, insets.left, insets.top, this);
    }
  }
}
