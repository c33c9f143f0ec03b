package com.mathworks.mwt;

import com.mathworks.mwt.decorations.Decorations;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * A ruler along the top (HORIZONTAL) or the left (VERTICAL) edge of a scrolled area. It draws a
 * short tick every minor interval and a long tick with a label every major interval; the label at
 * the n-th major tick reads (labelStart + n * labelInterval) / labelUnit. As a scroll target it
 * follows the area's scroll position. It can mark the mouse position (the tracker) and the extent
 * of a dragged rectangle, both in the area's coordinates.
 */
public class MWRuler extends MWComponent implements MWScrollTarget {
    public static final int VERTICAL = 0;
    public static final int HORIZONTAL = 1;

    private static final int THICKNESS = 18;

    private int fOrientation;
    private int fMinorInterval;
    private int fMajorInterval;
    private int fLabelStart = 0;
    private int fLabelInterval;
    private int fLabelUnit = 1;
    private int fOffset = 0;

    private boolean fShowTracker = true;
    private int fTrackPos = -1;
    private int fDragStart = -1;
    private int fDragEnd = -1;

    public MWRuler(int orientation, int minorInterval, int majorInterval) {
        fOrientation = orientation;
        fMinorInterval = minorInterval;
        fMajorInterval = majorInterval;
        fLabelInterval = majorInterval;
        setFont(new Font("Dialog", Font.PLAIN, 9));
    }

    public int getOrientation() {
        return fOrientation;
    }

    public int getMajorInterval() {
        return fMajorInterval;
    }

    public void setMajorInterval(int interval) {
        if (interval > 0)
            fMajorInterval = interval;
        repaint();
    }

    public int getLabelStart() {
        return fLabelStart;
    }

    public void setLabelStart(int start) {
        fLabelStart = start;
        repaint();
    }

    public void setLabelInterval(int interval) {
        fLabelInterval = interval;
        repaint();
    }

    public void setLabelUnit(int unit) {
        if (unit != 0)
            fLabelUnit = unit;
        repaint();
    }

    public void setShowTracker(boolean show) {
        if (!show)
            doMouseTrackXOROff();
        fShowTracker = show;
    }

    public void scrollTo(int hLoc, int vLoc) {
        doMouseTrackXOROff();
        doMouseDragXOROff();
        fOffset = (fOrientation == HORIZONTAL) ? hLoc : vLoc;
        repaint();
    }

    /**
     * Moves the tracker mark to the point (in the scrolled area's coordinates).
     */
    public void doMouseTrackMouseMoved(Point p) {
        if (!fShowTracker)
            return;
        doMouseTrackXOROff();
        fTrackPos = (fOrientation == HORIZONTAL) ? p.x : p.y;
        xorMark(fTrackPos);
    }

    public void doMouseTrackXOROff() {
        if (fTrackPos >= 0)
            xorMark(fTrackPos);
        fTrackPos = -1;
    }

    /**
     * Marks both edges of the dragged rectangle (in the scrolled area's coordinates).
     */
    public void doMouseDragMouseMoved(Rectangle r) {
        doMouseDragXOROff();
        if (fOrientation == HORIZONTAL) {
            fDragStart = r.x;
            fDragEnd = r.x + r.width;
        }
        else {
            fDragStart = r.y;
            fDragEnd = r.y + r.height;
        }
        xorMark(fDragStart);
        xorMark(fDragEnd);
    }

    public void doMouseDragXOROff() {
        if (fDragStart >= 0) {
            xorMark(fDragStart);
            xorMark(fDragEnd);
        }
        fDragStart = fDragEnd = -1;
    }

    private void xorMark(int pos) {
        Graphics g = getGraphics();
        if (g == null)
            return;
        try {
            Dimension size = getSize();
            g.setColor(Color.black);
            g.setXORMode(getBackgroundColor());
            int at = pos - fOffset;
            if (fOrientation == HORIZONTAL)
                g.drawLine(at, 0, at, size.height - 1);
            else
                g.drawLine(0, at, size.width - 1, at);
        }
        finally {
            g.dispose();
        }
    }

    private Color getBackgroundColor() {
        return Decorations.getColor(Decorations.CONTROL);
    }

    public Dimension getPreferredSize() {
        return new Dimension(THICKNESS, THICKNESS);
    }

    public void update(Graphics g) {
        paint(g);
    }

    public void paint(Graphics g) {
        Dimension size = getSize();
        g.setColor(getBackgroundColor());
        g.fillRect(0, 0, size.width, size.height);
        g.setColor(Color.black);
        g.setFont(getFont());
        FontMetrics fm = g.getFontMetrics();
        boolean horiz = fOrientation == HORIZONTAL;
        int thick = horiz ? size.height : size.width;
        int length = horiz ? size.width : size.height;
        if (horiz)
            g.drawLine(0, thick - 1, length, thick - 1);
        else
            g.drawLine(thick - 1, 0, thick - 1, length);

        int step = Math.max(fMinorInterval, 1);
        int first = (fOffset / step) * step;
        for (int pos = first; pos - fOffset <= length; pos += step) {
            int at = pos - fOffset;
            boolean major = fMajorInterval > 0 && pos % fMajorInterval == 0;
            int tick = major ? thick / 2 : thick / 4;
            if (horiz)
                g.drawLine(at, thick - tick, at, thick - 1);
            else
                g.drawLine(thick - tick, at, thick - 1, at);
            if (major) {
                String label = String.valueOf(
                    (fLabelStart + (pos / fMajorInterval) * fLabelInterval) / fLabelUnit);
                if (horiz)
                    g.drawString(label, at + 2, fm.getAscent());
                else
                    g.drawString(label, 1, at + fm.getAscent());
            }
        }
        // A repaint wipes the XOR marks.
        fTrackPos = -1;
        fDragStart = fDragEnd = -1;
    }

    /**
     * Paints the corner piece where a horizontal and a vertical ruler meet.
     */
    public static void drawMitre(Graphics g, Dimension size) {
        g.setColor(Decorations.getColor(Decorations.CONTROL));
        g.fillRect(0, 0, size.width, size.height);
        g.setColor(Color.black);
        g.drawLine(size.width - 1, 0, size.width - 1, size.height - 1);
        g.drawLine(0, size.height - 1, size.width - 1, size.height - 1);
    }
}
