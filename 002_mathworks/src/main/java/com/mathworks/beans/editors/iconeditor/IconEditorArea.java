package com.mathworks.beans.editors.iconeditor;

import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.MWImageCanvas;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * This class represents the drawable area in the icon editor. It
 * provides a "zoomed-in" view of the underlying PixMap. Each pixel
 * in the PixMap is represented by a square cell. The user uses the
 * mouse in conjunction with a PaintTool to draw on the IconEditorArea,
 * and the preview canvas is repainted as the PixMap changes.
 * <p>
 * Each IconEditorArea has a paint tool associated with it by way of
 * an integer key. The key for the initial paint tool is retrieved
 * from the tool palette using getSelectedTool().
 * <p>
 * The IconEditorArea provides two PixMaps. The primary PixMap is
 * getPixMap(), which is the main editor area. The secondary PixMap is
 * getWetPaint(), which is used by the PaintTools to give the user an
 * indication of what will occur when the mouse is released. Pixels of
 * the wet paint PixMap that are not transparent are drawn over the
 * primary PixMap.
 * <p>
 * In general, a PaintTool applies to local modifications on the
 * IconEditorArea, local defined by the current mouse location.
 * However, the results of some modifications might not be local.
 * The PaintToolPaintBucket is a perfect example of that.
 */

/* package */ class IconEditorArea extends MWCanvas{

    //
    // Constants.
    //

    // Window border in pixels.
    private static final int BORDER           = 16;

    // Use an offscreen buffer to perform image manipulation.
    private static final boolean USE_OFFSCREEN = true;

    private static final byte TRANSPARENT    = 0;      // transparent color
    private static final byte FOREGROUND     = 1;      // foreground color
    private static final byte BACKGROUND     = 2;      // background color


    //
    // Public Methods
    //

    /**
     * Creates a new IconEditorArea.
     */
    /* package */ IconEditorArea(ToolPalette   thePalette,
                                 MWImageCanvas thePreview) {
        // Initialize data.
        fPalette = thePalette;
        fPreview = thePreview;

        // Initialize the offscreen buffer.
        fOffscreen  = null;
        // Both stay null until the first paint, because building the buffer needs a displayable
        // component.
        fOffscreenG = null;

        // Initialize the preview.
        fPreview.setImage(fPixMap.getImage());

        // Setup the default tool.
        setTool(fPalette.getSelectedTool());
    }

    /**
     * Gets the preview canvas associated with this IconEditorArea.
     */
    /* package */ MWImageCanvas getPreview() {
        return fPreview;
    }

    /**
     * Gets the primary PixMap associated with this IconEditorArea.
     */
    /* package */ PixMap getPixMap() {
        return fPixMap;
    }

    /**
     * Gets the secondary PixMap associated with this IconEditorArea.
     */
    /* package */ PixMap getWetPaint() {
        return fWetPaint;
    }

    /**
     * Set the current PaintTool given its associated key.
     */
    /* package */ void setTool(int key) {
        // Destroy current tool.
        if (fTool != null)
            fTool.dispose();

        // Create new tool.
        fTool = PaintTool.newPaintTool(key, this);
    }

    /**
     * Get the selected foreground color from the tool palette.
     */
    /* package */ byte getSelectedFG() {
        return fPalette.getSelectedFG();
    }

    /**
     * Set the selected foreground color in the tool palette.
     */
    /* package */ void setSelectedFG(byte fg) {
        fPalette.setSelectedFG(fg);
    }

    /**
     * Get the selected background color from the tool palette.
     */
    /* package */ byte getSelectedBG() {
        return fPalette.getSelectedBG();
    }

    /**
     * Set the selected background color in the tool palette.
     */
    /* package */ void setSelectedBG(byte bg) {
        fPalette.setSelectedBG(bg);
    }

    /**
     * Get the color index for the pixel at (x, y).
     */
    /* package */ byte getPixelIndex(int x, int y) {
        return fPixMap.getPixelIndex(x, y);
    }

    /**
     * Sets the pixel at (x, y) to the specified color.
     */
    /* package */ void setPixel(int x, int y, byte color, boolean modified) {
        // Set the pixel.
        fPixMap.setPixel(x, y, color);

        // If optional flag is true, do the following:
        // * notify the PixMap of the new pixels
        // * update the local area
        // * update the preview component.
        if (modified) {
            // Only the one cell is repainted. With 16-pixel cells, pixel (2,3) maps to area point
            // (48,64) and a 16 by 16 region. With modified false nothing reaches the display, and
            // the caller must call newPixels and repaint later, as the paint bucket does after its
            // whole fill.
            Point p0 = pixMapToArea(x, y);
            int cellSize = getCellSize();
            fPixMap.newPixels();
            repaint(p0.x, p0.y, cellSize, cellSize);
            fPreview.repaint();
        }
    }

    /**
     * Fill a rectangle at (x, y) of specified dimension and color.
     */
    /* package */ void fillRect(int x, int y, int width, int height,
                                byte color, boolean modified) {
        setPixels(x, y, width, height, color, fPixMap, modified);
    }

    /**
     * Fill out a rectangle on the "wetpaint" pixmap.
     */
    /* package */ void fillWetRect(int x, int y, int width, int height,
                                   byte color, boolean modified) {
        setPixels(x, y, width, height, color, fWetPaint, modified);
    }

    /**
     * Set a rectangular area of pixels in the given pixMap.
     */
    private void setPixels(int x, int y, int width, int height,
                           byte color, PixMap pixMap, boolean modified) {

        // Fill the rectangle on the given PixMap.
        pixMap.setPixels(x, y, width, height, color);

        // The repaint region starts at the top-left cell and covers width by height cells.
        if (modified) {
            // Setup the local area to be updated.
            Point p0 = pixMapToArea(x, y);
            int cellSize = getCellSize();

            // Repaint the area.
            pixMap.newPixels();
            repaint(p0.x, p0.y,
                         width * cellSize, height * cellSize);

            // Update the icon preview.
            fPreview.repaint();
        }
    }

    /**
     * Draws a line between two points.
     */
    /* package */ void drawLine(int x0, int y0, int x1, int y1,
                                byte color, boolean modified) {
        drawLine(x0, y0, x1, y1, color, fPixMap, modified);
    }

    /**
     * Draws a line between two points on the wet paint PixMap.
     */
    /* package */ void drawWetLine(int x0, int y0, int x1, int y1,
                                   byte color, boolean modified) {
        drawLine(x0, y0, x1, y1, color, fWetPaint, modified);
    }

    /**
     * Draw a line between two points using the color specified
     * on the given PixMap.
     */
    private void drawLine(int x0, int y0, int x1, int y1,
                          byte color,
                          PixMap pixMap, boolean modified) {

        // Deltas are doubled so the half-step start of the accumulator stays an integer.
        int dX = x1 - x0;
        int dY = y1 - y0;
        int dXa = Math.abs(dX);
        int dYa = Math.abs(dY);
        int dX2 = dXa*2;
        int dY2 = dYa*2;
        // A zero delta yields -1 here, but that axis is never stepped for a drawn pixel. Its
        // accumulator stays negative, and a one-point line stops after its only pixel.
        int dXi = (dX > 0) ? 1 : -1;
        int dYi = (dY > 0) ? 1 : -1;
        int x = x0;
        int y = y0;
        boolean done = false;

        // Loop using Bresenham's line-drawing algorithm.
        if (dX2 > dY2) {
            // Take X steps.
            // Adjust the y step based on the accumulator.
            for (int p=dY2-(dX2>>1); !done; x+=dXi, p+=dY2) {
                pixMap.setPixel(x, y, color);
                // The end test comes after setPixel, so both endpoints are drawn. For (0,0) to
                // (4,2), p starts at 0 and the pixels are (0,0), (1,1), (2,1), (3,2), (4,2).
                if (x == x1)
                    done = true;
                if (p >= 0) {
                    y += dYi;
                    p -= dX2;
                }
            }
        } else {
            // Take Y steps.
            // Adjust the x step based on the accumulator.
            for (int p=dX2-(dY2>>1); !done; y+=dYi, p+=dX2) {
                pixMap.setPixel(x, y, color);
                if (y == y1)
                    done = true;
                if (p >= 0) {
                    x += dXi;
                    p -= dY2;
                }
            }
        }

        if (modified) {
            // The repaint region is the bounding box of both end cells. With 16-pixel cells, (3,0)
            // to (1,2) gives p0 (64,16) and p1 (32,48), so the region is at (32,16), sized 48 by
            // 48.
            Point p0 = pixMapToArea(x0, y0);
            Point p1 = pixMapToArea(x1, y1);
            int areaWidth = 0;
            int areaHeight = 0;

            // Setup the local area to be updated.
            int cellSize = getCellSize();

            // Horizontal extent, for either direction of the line.
            if (x0 < x1) {
                areaWidth = (p1.x - p0.x) + cellSize;
            } else {
                // This branch is also taken when the coordinates are equal, which gives one cell
                // of extent.
                areaWidth = (p0.x - p1.x) + cellSize;
                p0.x = p1.x;
            }

            // Vertical extent, for either direction of the line.
            if (y0 < y1) {
                areaHeight = (p1.y - p0.y) + cellSize;
            } else {
                areaHeight = (p0.y - p1.y) + cellSize;
                p0.y = p1.y;
            }

            // Update the area that this PixMap is shown.
            pixMap.newPixels();
            repaint(p0.x, p0.y, areaWidth, areaHeight);

            // Update the icon preview.
            fPreview.repaint();
        }
    }

    /**
     * Convert a point from display area to PixMap coordinates.
     * The point in display area may correspond to a PixMap position
     * outside the range of the PixMap.
     */
    /* package */ Point areaToPixMap(int xArea, int yArea) {
        int cellSize = getCellSize();
        Dimension size = fPixMap.getSize();
        Point p = new Point();
        // Integer division truncates toward zero, so the border strip within one cell of the
        // grid's left or top edge still maps to 0. With 16-pixel cells, x 5 gives (5-16)/16 = 0.
        // Points right of or below the grid map past the last index.
        p.x = (xArea - BORDER)/cellSize;
        p.y = (yArea - BORDER)/cellSize;
        return p;
    }

    /**
     * Convert a point from PixMap to display area coordinates.
     */
    /* package */ Point pixMapToArea(int xPixel, int yPixel) {
        int cellSize = getCellSize();
        Point pt = new Point();
        pt.x = xPixel*cellSize + BORDER;
        pt.y = yPixel*cellSize + BORDER;
        return pt;
    }

    /**
     * Test whether an point is in the drawable area.
     */
    /* package */ boolean inEditorArea(Point p) {
        Dimension size = getAreaSize();
        Rectangle rect = new Rectangle(
            BORDER, BORDER, size.width, size.height);
        // Rectangle.contains excludes the right and bottom edges. A 16-wide map with 16-pixel
        // cells accepts x from 16 through 271.
        return rect.contains(p);
    }

    /**
     * Get the number of pixels that make up each pixMap cell.
     * The cell size depends on the width of the PixMap underlying
     * the IconEditorArea: the wider the PixMap, the smaller the cells.
     */
    private int getCellSize() {
        Dimension size = fPixMap.getSize();
        int cellSize = 8;

        // Widths up to 16 get 16-pixel cells, 17 to 48 get 8, and wider ones get 4. A 32 by 32 map
        // is shown as 256 by 256 pixels. The height is not considered.
        if (size.width <= 16) {
            cellSize = 16;
        } else if (size.width <= 48) {
            cellSize = 8;
        } else {
            // Use 4 as the smallest magnification.
            cellSize = 4;
        }
        return cellSize;
    }

    /**
     * Get the current size of the display area.
     */
    private Dimension getAreaSize() {
        Dimension size = fPixMap.getSize();
        size.width  *= getCellSize();
        size.height *= getCellSize();
        return size;
    }

    /**
     * Overridden methods from Container.
     */

    public Dimension getPreferredSize() {
        Dimension size = getAreaSize();

        // Pad the width and height by 2*BORDER, with a minimum of 288.
        int width = Math.max(size.width+2*BORDER, 288);
        // A 16 by 16 map gives 256 + 32 = 288, exactly the minimum, and a 48-wide map gives 384 +
        // 32 = 416.
        int height = Math.max(size.height+2*BORDER, 288);

        // Return the preferred size.
        return new Dimension(width, height);
    }

    /**
     * Overridden methods from Canvas.
     */

    public void paint(Graphics g) {

        Dimension size = fPixMap.getSize();
        Dimension areaSize = getAreaSize();
        int cellSize = getCellSize();
        int x0 = 0;
        int y0 = 0;

        // Reinitialize the back buffer if necessary or required.
        if (USE_OFFSCREEN && fOffscreen == null)
            buildOffscreen();

        // Draw the pixels
        if (USE_OFFSCREEN && fOffscreenG == null)
            return;

        // Nothing is drawn until createImage succeeds. It returns null while the component is not
        // displayable, and the next paint retries buildOffscreen.
        Graphics gc = (USE_OFFSCREEN) ? fOffscreenG : g;
        gc.setColor(Color.white);       // background
        // The offscreen image has its own origin and is copied to (BORDER, BORDER) below.
        gc.fillRect(x0, y0, areaSize.width+1, areaSize.height+1);

        for ( int yIndex=0; yIndex<size.height; yIndex++ ) {
            // Each cell starts one pixel in and fills cellSize-1 pixels, so the white left between
            // cells forms the grid. With 16-pixel cells, column 2 fills x 33 to 47 and x 48 stays
            // white.
            int y = y0 + yIndex*cellSize + 1;
            for ( int xIndex=0; xIndex<size.width; xIndex++ ) {
                int x = x0 + xIndex*cellSize + 1;
                PixMap map = fPixMap;

                // Draw the fWetPaint pixmap if it's not transparent.
                if (!fWetPaint.isPixelTransparent(xIndex, yIndex))
                    map = fWetPaint;

                if (map.isPixelTransparent(xIndex, yIndex)) {
                    // drawRect spans size+1 pixels, so the gray outline covers the same cellSize-1
                    // square as a filled cell.
                    gc.setColor(Color.gray);
                    gc.drawRect(x, y, cellSize-2, cellSize-2);
                } else {
                    // Color(int) uses only the low 24 RGB bits, so any alpha in the value is
                    // dropped.
                    gc.setColor(new Color(map.getPixelValue(xIndex, yIndex)));
                    gc.fillRect(x, y, cellSize-1, cellSize-1);
                }
            }
        }

        // Transfer the backbuffer.
        if (USE_OFFSCREEN)
            g.drawImage(fOffscreen, BORDER, BORDER, this);

        // Draw the border lines.
        g.setColor(Color.black);
        // drawRect spans width+1 pixels, so this outline sits one pixel outside the copied image,
        // which is areaSize+1 wide and tall.
        g.drawRect(BORDER-1, BORDER-1,
                   areaSize.width + 2, areaSize.height + 2);

        // Draw the quarter marks in each dimension.
        if (size.width % 4 == 0) {
            // These are single-pixel marks on the white top and bottom gap rows, at one, two and
            // three quarters of the width. A 32-wide map with 8-pixel cells puts them at x 80, 144
            // and 208. Widths not divisible by 4 get no marks.
            int dx = (size.width >> 2)*cellSize;
            int x  = BORDER+dx;
            g.drawLine(x, BORDER, x, BORDER); // first Dx
            g.drawLine(x, areaSize.height + BORDER,
                           x, areaSize.height + BORDER); // bottom Dx
            x += dx;
            g.drawLine(x, BORDER, x, BORDER); // second Dx
            g.drawLine(x, areaSize.height + BORDER,
                           x, areaSize.height + BORDER); // bottom Dx
            x += dx;
            g.drawLine(x, BORDER, x, BORDER); // third Dx
            g.drawLine(x, areaSize.height + BORDER,
                           x, areaSize.height + BORDER); // bottom Dx
        }
        if (size.height % 4 == 0) {
            int dy = (size.height >> 2)*cellSize;
            int y  = BORDER+dy;
            g.drawLine(BORDER, y, BORDER, y); // first Dy
            g.drawLine(areaSize.width + BORDER, y,
                           areaSize.width + BORDER, y); // right Dy
            y += dy;
            g.drawLine(BORDER, y, BORDER, y); // second Dy
            g.drawLine(areaSize.width + BORDER, y,
                           areaSize.width + BORDER, y); // right Dy
            y += dy;
            g.drawLine(BORDER, y, BORDER, y); // third Dy
            g.drawLine(areaSize.width + BORDER, y,
                           areaSize.width + BORDER, y); // right Dy
        }
    }

    /**
     * Create the offscreen image.
     */
    private void buildOffscreen() {
        Dimension areaSize = getAreaSize();
        // The extra pixel holds the closing white gap line after the last row and column of cells.
        fOffscreen  = createImage((areaSize.width+1), (areaSize.height+1));
        if (fOffscreen != null)
            fOffscreenG = fOffscreen.getGraphics();
    }


    //
    // Private Data.
    //

    private PixMap          fPixMap    = new PixMap();
    private PixMap          fWetPaint  = new PixMap();
    private Image           fOffscreen;
    private Graphics        fOffscreenG;

    private ToolPalette     fPalette;
    private MWImageCanvas   fPreview;
    private PaintTool       fTool;

}
