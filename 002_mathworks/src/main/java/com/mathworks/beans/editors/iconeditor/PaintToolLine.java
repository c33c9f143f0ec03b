package com.mathworks.beans.editors.iconeditor;

import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * PaintToolLine draws lines. To draw a line, pick a start point p0 and
 * drag out a region, then release the mouse at p1 to create the trail
 * of pixels between p0 and p1 in the active pixmap.
 */

/* package */ class PaintToolLine extends PaintTool {

    //
    // Public Methods.
    //

    PaintToolLine(IconEditorArea area) {
        super(area);
    }


    //
    // Private Methods.
    //

    private void doLineTool(Point pt) {
        // Points are in PixMap coordinates and may lie outside the map when the drag leaves the
        // grid.
        Point basePoint = getArea().areaToPixMap(pt.x, pt.y);

        // Check if start point was already set.
        if (fEndPoint == null) {
            // The color is fixed when a line starts, so changing the foreground during a drag does
            // not affect it.
            fColor = getArea().getSelectedFG();
            fStartPoint = new Point(basePoint);
            fEndPoint = new Point(basePoint);

            // Draw pixel and update the local area.
            getArea().drawWetLine(fStartPoint.x, fStartPoint.y,
                                  fEndPoint.x, fEndPoint.y, fColor, true);
        }

        // Check whether the current point locaton differs
        // from the last recorded location.
        else if (!fEndPoint.equals(basePoint)) {
            // The previous preview is erased by redrawing the same line in the transparent pixel.
            // Both passes follow the same Bresenham path, so no stray pixels remain.
            byte clearColor =
                (byte) getArea().getWetPaint().getColorMap().getTransparentPixel();
            getArea().drawWetLine(fStartPoint.x, fStartPoint.y,
                                  fEndPoint.x, fEndPoint.y, clearColor, true);

            // Update the end point.
            fEndPoint.x = basePoint.x;
            fEndPoint.y = basePoint.y;
        }
        getArea().drawWetLine(fStartPoint.x, fStartPoint.y,
                              fEndPoint.x, fEndPoint.y, fColor, true);
    }

    // Overridden methods in MouseAdapter.

    public void mousePressed(MouseEvent event) {
        if (getArea().inEditorArea(event.getPoint()))
            doLineTool(event.getPoint());
    }

    // Overridden methods in MouseMotionListener.

    public void mouseDragged(MouseEvent event) {
        // If the press fell outside the editor area, the first drag or the release starts a new
        // line here.
        doLineTool(event.getPoint());
    }

    // Overridden methods in MouseListener.

    public void mouseReleased(MouseEvent event) {
        doLineTool(event.getPoint());
        // Clearing the wet paint first keeps its overlay from hiding the committed line. Resetting
        // both points makes the next press start a fresh line.
        getArea().getWetPaint().clear();
        getArea().drawLine(fStartPoint.x, fStartPoint.y,
                           fEndPoint.x, fEndPoint.y, fColor, true);
        fStartPoint = null;
        fEndPoint = null;
    }


    //
    // Private Variables.
    //

    private Point fStartPoint = null;
    private Point fEndPoint   = null;
    private byte  fColor;
}
