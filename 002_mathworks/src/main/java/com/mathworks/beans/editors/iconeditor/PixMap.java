package com.mathworks.beans.editors.iconeditor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;

/**
 * The pixels of an icon: one color index per pixel into a fixed color map whose index 0 is
 * transparent. getImage gives an image of the pixels, which follows them after each
 * newPixels call. Coordinates outside the map are ignored by the setters.
 */
/* package */ class PixMap {

    /** Width and height of a new PixMap. */
    static final int DEFAULT_SIZE = 16;

    /** The colors of the map; index 0 stands for transparent. */
    static final Color[] COLORS = {
        Color.white,  Color.black, Color.white,  Color.red,
        Color.green,  Color.blue,  Color.yellow, Color.cyan,
        Color.magenta, Color.gray, Color.lightGray, Color.darkGray,
        Color.orange, Color.pink, new Color(128, 0, 0), new Color(0, 0, 128)
    };

    private static IndexColorModel sColorMap;

    private int fWidth;
    private int fHeight;
    private byte[] fPixels;
    private MemoryImageSource fSource;
    private Image fImage;

    PixMap() {
        this(DEFAULT_SIZE, DEFAULT_SIZE);
    }

    PixMap(int width, int height) {
        fWidth = width;
        fHeight = height;
        fPixels = new byte[width * height];
        clearPixels();
    }

    /** The color map shared by every PixMap. */
    static synchronized IndexColorModel getDefaultColorMap() {
        if (sColorMap == null) {
            byte[] r = new byte[COLORS.length];
            byte[] g = new byte[COLORS.length];
            byte[] b = new byte[COLORS.length];
            for (int i = 0; i < COLORS.length; i++) {
                r[i] = (byte) COLORS[i].getRed();
                g[i] = (byte) COLORS[i].getGreen();
                b[i] = (byte) COLORS[i].getBlue();
            }
            sColorMap = new IndexColorModel(8, COLORS.length, r, g, b, 0);
        }
        return sColorMap;
    }

    IndexColorModel getColorMap() {
        return getDefaultColorMap();
    }

    /** A new Dimension each time, which the caller may change. */
    Dimension getSize() {
        return new Dimension(fWidth, fHeight);
    }

    private boolean inside(int x, int y) {
        return x >= 0 && y >= 0 && x < fWidth && y < fHeight;
    }

    byte getPixelIndex(int x, int y) {
        if (!inside(x, y))
            return (byte) getColorMap().getTransparentPixel();
        return fPixels[y * fWidth + x];
    }

    /** The RGB value of the pixel's color. */
    int getPixelValue(int x, int y) {
        return getColorMap().getRGB(getPixelIndex(x, y) & 0xff);
    }

    boolean isPixelTransparent(int x, int y) {
        return getPixelIndex(x, y) == getColorMap().getTransparentPixel();
    }

    void setPixel(int x, int y, byte color) {
        if (inside(x, y))
            fPixels[y * fWidth + x] = color;
    }

    void setPixels(int x, int y, int width, int height, byte color) {
        for (int j = y; j < y + height; j++)
            for (int i = x; i < x + width; i++)
                setPixel(i, j, color);
    }

    private void clearPixels() {
        byte transparent = (byte) getColorMap().getTransparentPixel();
        for (int i = 0; i < fPixels.length; i++)
            fPixels[i] = transparent;
    }

    /** Makes every pixel transparent and shows it. */
    void clear() {
        clearPixels();
        newPixels();
    }

    Image getImage() {
        if (fImage == null) {
            fSource = new MemoryImageSource(fWidth, fHeight, getColorMap(), fPixels, 0, fWidth);
            fSource.setAnimated(true);
            fImage = Toolkit.getDefaultToolkit().createImage(fSource);
        }
        return fImage;
    }

    /** Tells the image that the pixels changed. */
    void newPixels() {
        if (fSource != null)
            fSource.newPixels();
    }
}
