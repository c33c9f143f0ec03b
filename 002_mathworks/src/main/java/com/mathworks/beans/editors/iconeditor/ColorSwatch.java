package com.mathworks.beans.editors.iconeditor;

import com.mathworks.mwt.MWCanvas;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.IndexColorModel;

/**
 * Shows the selected foreground and background colors above the colors of the PixMap color
 * map. A click on a color makes it the foreground; a click with shift or the right button
 * makes it the background. The transparent entry is drawn crossed out.
 */
/* package */ class ColorSwatch extends MWCanvas {

    private static final int CELL = 10;
    private static final int COLUMNS = 4;
    private static final int TOP = 28;

    private byte fSelectedFG = 1;
    private byte fSelectedBG = 2;

    ColorSwatch() {
        super(COLUMNS * CELL + 1, TOP + (PixMap.COLORS.length / COLUMNS) * CELL + 1);
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                int index = colorAt(e.getX(), e.getY());
                if (index < 0)
                    return;
                if (e.isShiftDown() || (e.getModifiers() & InputEvent.BUTTON3_MASK) != 0)
                    setSelectedBG((byte) index);
                else
                    setSelectedFG((byte) index);
                repaint();
            }
        });
    }

    /** The color map index of the cell at (x, y), or -1. */
    private int colorAt(int x, int y) {
        if (y < TOP || x < 0)
            return -1;
        int index = ((y - TOP) / CELL) * COLUMNS + x / CELL;
        return (x / CELL < COLUMNS && index < PixMap.COLORS.length) ? index : -1;
    }

    byte getSelectedFG() {
        return fSelectedFG;
    }

    void setSelectedFG(byte color) {
        fSelectedFG = color;
    }

    byte getSelectedBG() {
        return fSelectedBG;
    }

    void setSelectedBG(byte color) {
        fSelectedBG = color;
    }

    private void paintColor(Graphics g, int index, int x, int y, int size) {
        IndexColorModel map = PixMap.getDefaultColorMap();
        g.setColor(new Color(map.getRGB(index)));
        g.fillRect(x, y, size, size);
        g.setColor(Color.black);
        g.drawRect(x, y, size, size);
        if (index == map.getTransparentPixel())
            g.drawLine(x, y + size, x + size, y);
    }

    public void paint(Graphics g) {
        paintColor(g, fSelectedBG & 0xff, 12, 10, 14);
        paintColor(g, fSelectedFG & 0xff, 2, 2, 14);
        for (int i = 0; i < PixMap.COLORS.length; i++)
            paintColor(g, i, (i % COLUMNS) * CELL, TOP + (i / COLUMNS) * CELL, CELL);
    }
}
