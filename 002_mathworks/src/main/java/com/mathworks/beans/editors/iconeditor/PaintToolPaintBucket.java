package com.mathworks.beans.editors.iconeditor;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * PaintToolPaintBucket fills regions with a scan-line seed fill
 * algorithm. This PaintTool acts on the active pixmap.
 */

/* package */ class PaintToolPaintBucket extends PaintTool {

    //
    // Public Methods.
    //

    PaintToolPaintBucket(IconEditorArea area) {
        super(area);
    }


    //
    // Private Values.
    //

    // Segment table indices.
    private static final int Y              = 0;
    private static final int XL             = 1;
    private static final int XR             = 2;
    private static final int DY             = 3;

    // Stack size for stack to hold pushed scans.
    private static final int MAX            = 10000;

    // Stack to hold segments to be analyzed.
    private Segment          fStack[] = new Segment[MAX];

    // Index of the next free entry in the stack.
    private int              fStackPointer  = 0;


    //
    // Private Methods.
    //

    // Push a segment to be filled.
    private void push(int y, int xl, int xr, int dy) {
        // A segment is kept only if the row it leads to, y + dy, lies inside the map. pop moves to
        // that row.
        int y1 = y + dy;
        int ySize = getArea().getPixMap().getSize().height;
        if (fStackPointer<MAX && y1>=0 && y1<ySize)
            fStack[fStackPointer++] = new Segment(y, xl, xr, dy);
    }

    // Pop a segment to be filled.
    private Segment pop() {
        Segment segment = fStack[--fStackPointer];
        segment.y += segment.dy;
        return segment;
    }

    // Do actual work here. All pixels are set first and the
    // display is updated once at the end.
    private synchronized void doPaintBucketTool(Point pt) {
        IconEditorArea area = getArea();
        Dimension dimen     = area.getPixMap().getSize();
        byte selectedFG     = area.getSelectedFG();
        Point basePoint     = area.areaToPixMap(pt.x, pt.y);
        int x               = basePoint.x;
        int y               = basePoint.y;
        // Returning when the seed already has the foreground color is required, because filled
        // pixels would still match oldValue and the fill would keep revisiting them.
        byte oldValue       = area.getPixelIndex(basePoint.x, basePoint.y);
        int l;
        boolean spanNeedFill = true;
        Segment segment     = null;

        // No need to do anything.
        if (oldValue == selectedFG)
            return;

        // Place initial point on the stack.
        push(y, x, x, 1);
        // The two seeds pop as row y+1 continuing downward and row y continuing upward, so the
        // seed row and both directions are covered.
        push(y+1, x, x, -1);

        while (fStackPointer>0) {
            // Pop segment off stack and fill a neighboring scan line.
            segment = pop();

            // Segment of scan line y-dy for xl<=x<=xr was previously
            // filled, now explore adjacent pixels in scan line y.
            for (x=segment.xl;
                 x>=0 && area.getPixelIndex(x, segment.y) == oldValue;
                 x--) {
                // Pixels are set without repainting, and one update follows the whole fill.
                area.setPixel(x, segment.y, selectedFG, false);
            }
            // The pixel at xl did not match, so scanning resumes to its right for the first
            // matching pixel.
            if (x>=segment.xl) {        // nothing filled left of xl; skip
                x += 1;
                while (x<=segment.xr &&
                        area.getPixelIndex(x, segment.y) != oldValue)
                    x += 1;
                l = x;
                spanNeedFill = x<=segment.xr;
            }
            else {
                l = x + 1;
                // The run extended left of the parent segment, so that extra part must also be
                // checked in the opposite direction.
                if (l<segment.xl)       // leak on left
                    push(segment.y, l, segment.xl - 1, -segment.dy);
                x = segment.xl + 1;
                spanNeedFill = true;
            }
            if (spanNeedFill) {
                do {
                    // Fill to the right while pixels match the old value.
                    for ( ;x<dimen.width && area.getPixelIndex(x, segment.y) == oldValue;
                           x++) {
                        area.setPixel(x, segment.y, selectedFG, false);
                    }

                    // Push segment to the current scan line.
                    push(segment.y, l, x - 1, segment.dy);
                    // The same applies to a run that extends past the parent's right end.
                    if (x>segment.xr+1) // leak at right interval
                        push(segment.y, segment.xr + 1, x - 1, -segment.dy);

                    // Skip to the next pixel with the old value.
                    x += 1;
                    while (x<=segment.xr &&
                            area.getPixelIndex(x, segment.y) != oldValue)
                        x += 1;
                    l = x;
                } while (x<=segment.xr);
            }
        }

        // Update the area that this PixMap is shown.
        area.getPixMap().newPixels();
        area.getPreview().repaint();
        area.repaint();
    }


    // Overridden methods in MouseAdapter.

    public void mousePressed(MouseEvent event) {
        if (getArea().inEditorArea(event.getPoint()))
            doPaintBucketTool(event.getPoint());
    }
}
