package com.mathworks.beans.editors.iconeditor;

import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * PaintToolBrush paints where the mouse is pressed and dragged: the pencil sets single
 * pixels in the foreground color, the paintbrush 2x2 blocks, and the eraser makes 2x2 blocks
 * transparent. Successive drag points are joined so that fast strokes leave no gaps.
 */
/* package */ class PaintToolBrush extends PaintTool {

    PaintToolBrush(IconEditorArea area, int tool) {
        super(area);
        fTool = tool;
    }

    private void paintAt(Point p) {
        IconEditorArea area = getArea();
        if (fTool == ToolPalette.PENCIL) {
            if (fLast == null)
                area.setPixel(p.x, p.y, fColor, true);
            else
                area.drawLine(fLast.x, fLast.y, p.x, p.y, fColor, true);
        } else {
            int n = (fLast == null) ? 0 : Math.max(Math.abs(p.x - fLast.x), Math.abs(p.y - fLast.y));
            for (int i = 0; i <= n; i++) {
                int x = (n == 0) ? p.x : fLast.x + (p.x - fLast.x) * i / n;
                int y = (n == 0) ? p.y : fLast.y + (p.y - fLast.y) * i / n;
                area.fillRect(x, y, 2, 2, fColor, true);
            }
        }
        fLast = p;
    }

    public void mousePressed(MouseEvent event) {
        if (!getArea().inEditorArea(event.getPoint()))
            return;
        fColor = (fTool == ToolPalette.ERASER)
            ? (byte) getArea().getPixMap().getColorMap().getTransparentPixel()
            : getArea().getSelectedFG();
        fLast = null;
        fDown = true;
        paintAt(getArea().areaToPixMap(event.getX(), event.getY()));
    }

    public void mouseDragged(MouseEvent event) {
        if (fDown)
            paintAt(getArea().areaToPixMap(event.getX(), event.getY()));
    }

    public void mouseReleased(MouseEvent event) {
        fDown = false;
        fLast = null;
    }

    private int fTool;
    private byte fColor;
    private boolean fDown = false;
    private Point fLast = null;
}
