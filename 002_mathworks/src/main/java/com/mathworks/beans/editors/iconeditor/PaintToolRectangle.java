package com.mathworks.beans.editors.iconeditor;

import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * PaintToolRectangle draws rectangles with a border in the foreground
 * color and an interior in the background color. To draw a rectangle,
 * drag out a region between the start point and the end point
 * bounding the region.
 */

/* package */ class PaintToolRectangle extends PaintTool {

    //
    // Public Methods.
    //

    PaintToolRectangle(IconEditorArea area) {
        super(area);
    }


    //
    // Private Methods.
    //

    private void doRectTool(Point pt) {
        Point basePoint = getArea().areaToPixMap(pt.x, pt.y);

        // Check if start point was already set.
        if (fEndPoint == null) {
            // The first call only records both corners, and the drawing at the end of the method
            // shows a one-cell rectangle.
            fStartPoint = new Point(basePoint);
            fEndPoint = new Point(basePoint);
        }
        // Check whether the current point locaton differs
        // from the last recorded location.
        else if (!fEndPoint.equals(basePoint)) {
            // Clear the previous rectangle.
            byte clearColor =
                (byte) getArea().getWetPaint().getColorMap().getTransparentPixel();
            // The old rectangle, border and interior, is erased in the transparent pixel before
            // the end point moves.
            drawRect(true, clearColor, clearColor);

            // Update the end point.
            fEndPoint.x = basePoint.x;
            fEndPoint.y = basePoint.y;
        }
        // Colors are read on every call, so the preview follows palette changes during a drag.
        drawRect(true, getArea().getSelectedFG(), getArea().getSelectedBG());
    }

    private void drawRect(boolean wetPaint, byte border, byte fill) {
        // Normalizing the corners lets the drag go in any direction.
        Point p0 = new Point(Math.min(fStartPoint.x, fEndPoint.x),
                             Math.min(fStartPoint.y, fEndPoint.y));
        Point p1 = new Point(Math.max(fStartPoint.x, fEndPoint.x),
                             Math.max(fStartPoint.y, fEndPoint.y));

        // Width and height are corner differences, so the border spans width+1 by height+1 cells.
        // Corners (2,3) and (6,5) give a 5 by 3 border with a 3 by 1 interior at (3,4). When
        // either difference is at most 1, there is no interior.
        int width  = p1.x - p0.x;
        int height = p1.y - p0.y;

        if (wetPaint) {
            getArea().drawWetLine(p0.x, p0.y, p1.x, p0.y, border, true);
            getArea().drawWetLine(p1.x, p0.y, p1.x, p1.y, border, true);
            getArea().drawWetLine(p1.x, p1.y, p0.x, p1.y, border, true);
            getArea().drawWetLine(p0.x, p1.y, p0.x, p0.y, border, true);
            if (width>1 && height>1)
                getArea().fillWetRect(p0.x + 1, p0.y + 1,
                                     (width - 1), (height - 1), fill, true);
        }
        else {
            getArea().drawLine(p0.x, p0.y, p1.x, p0.y, border, true);
            getArea().drawLine(p1.x, p0.y, p1.x, p1.y, border, true);
            getArea().drawLine(p1.x, p1.y, p0.x, p1.y, border, true);
            getArea().drawLine(p0.x, p1.y, p0.x, p0.y, border, true);
            if (width>1 && height>1)
                getArea().fillRect(p0.x + 1, p0.y + 1,
                                   (width - 1), (height - 1), fill, true);
        }
    }

    // Overridden methods in MouseAdapter.

    public void mousePressed(MouseEvent event) {
        if (getArea().inEditorArea(event.getPoint()))
            doRectTool(event.getPoint());
    }

    // Overridden methods in MouseMotionListener.

    public void mouseDragged(MouseEvent event) {
        // A drag after a press outside the editor area starts the rectangle at the drag point.
        doRectTool(event.getPoint());
    }

    // Overridden methods in MouseListener.

    public void mouseReleased(MouseEvent event) {
        doRectTool(event.getPoint());
        // The wet paint is cleared before committing so the preview overlay does not cover the
        // final rectangle, which uses the colors selected at release.
        getArea().getWetPaint().clear();
        drawRect(false, getArea().getSelectedFG(),
                        getArea().getSelectedBG());
        fStartPoint = null;
        fEndPoint   = null;
    }


    //
    // Private Variables.
    //

    private Point fStartPoint = null;
    private Point fEndPoint   = null;
}
