package com.mathworks.ide.layout;

import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * <b>AddDrag</b> is a specialization of MarqueeDrag in which the current represents
 * a selection in the layout editor. Marquee drag may be constrained to 45 degree angles.
 * Upon mouse release, the selection is added to the area.
 */
final class AddDrag extends MarqueeDrag
{
    /** creates an add drag tool. */
    AddDrag(LayoutArea layoutArea, int toolID)
    {
        super(layoutArea);
        fToolID = toolID;
    }

    /**
     * start the drag at the snapped to grid position.
     * The area is reset (just in case some radical selection occurred while the
     * drag tool was NOT active).
     */
    public void mousePressed(MouseEvent evt)
    {
        super.mousePressed(evt);
        fLayoutArea.snapToGrid(fStartPt, 0, 0);

        // reset selection of the area as necessary
        if (fLayoutArea.selectAll(false))
        {
            // global repaint
            fLayoutArea.drawNow();
        }
    }

    /** upon release, put the new object in the area. */
    public void mouseReleased(MouseEvent evt)
    {
        super.mouseReleased(evt);

        // build the object and if successful, add to area
        Object addObject = ToolRegistry.buildObject(fToolID);
        if (addObject != null)
            fLayoutArea.addObject(ToolRegistry.getType(fToolID), addObject, getBounds(), null);
    }



    /**
     * Maintain as square as possible, by constraining drag so the shorter side
     * follows the longest
     */
    protected void constrainMarquee(boolean isDragConstrained)
    {
        if (isDragConstrained)
        {
            Point constDiff = new Point(fCurrentPt.x - fStartPt.x, fCurrentPt.y - fStartPt.y);
            if (Math.abs(constDiff.x) > Math.abs(constDiff.y))
                fCurrentPt.y = fStartPt.y + (constDiff.y < 0 ? -Math.abs(constDiff.x) : Math.abs(constDiff.x));
            else
                fCurrentPt.x = fStartPt.x + (constDiff.x < 0 ? -Math.abs(constDiff.y) : Math.abs(constDiff.y));
        }
        fLayoutArea.snapToGrid(fCurrentPt, 0, 0);
    }

    /** unique ID of the object to add to the area */
    private int fToolID;
}
