package com.mathworks.beans.editors.iconeditor;

import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * PaintToolEyedropper makes the color of the pixel clicked the selected foreground color.
 */
/* package */ class PaintToolEyedropper extends PaintTool {

    PaintToolEyedropper(IconEditorArea area) {
        super(area);
    }

    public void mousePressed(MouseEvent event) {
        if (getArea().inEditorArea(event.getPoint())) {
            Point p = getArea().areaToPixMap(event.getX(), event.getY());
            getArea().setSelectedFG(getArea().getPixelIndex(p.x, p.y));
        }
    }
}
