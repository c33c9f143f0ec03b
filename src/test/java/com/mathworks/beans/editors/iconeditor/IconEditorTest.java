/*
 * Drives the icon editor's drawing tools with made-up mouse events and checks the pixel map they
 * write into. Each test builds a ToolPalette and an IconEditorArea on a 32 by 32 canvas and links
 * the palette back to the area. It then strokes with a tool and reads pixel indexes, transparency
 * and colours from the area's PixMap.
 */
package com.mathworks.beans.editors.iconeditor;

import static org.junit.Assert.*;

import com.mathworks.mwt.MWImageCanvas;

import java.awt.Point;
import java.awt.event.MouseEvent;
import org.junit.Test;

/** G9: the icon editor's tools paint the icon's pixels. */
public class IconEditorTest {

    /**
     * Turns a pixel coordinate into area coordinates and shifts the point 2 units right and down
     * from what pixMapToArea returns, with a click count of 1 and no popup trigger.
     */
    private static void mouse(IconEditorArea area, int id, int px, int py) {
        Point p = area.pixMapToArea(px, py);
        area.dispatchEvent(new MouseEvent(area, id, 0L, 0, p.x + 2, p.y + 2, 1, false));
    }

    /**
     * A press, one drag and a release. For a single-pixel stroke all three go to the same point,
     * so the drag moves nowhere.
     */
    private static void stroke(IconEditorArea area, int x0, int y0, int x1, int y1) {
        mouse(area, MouseEvent.MOUSE_PRESSED, x0, y0);
        mouse(area, MouseEvent.MOUSE_DRAGGED, x1, y1);
        mouse(area, MouseEvent.MOUSE_RELEASED, x1, y1);
    }

    @Test
    public void toolsPaintPixels() {
        ToolPalette palette = new ToolPalette();
        IconEditorArea area = new IconEditorArea(palette, new MWImageCanvas(32, 32));
        palette.setArea(area);
        PixMap map = area.getPixMap();
        byte fg = palette.getSelectedFG();

        stroke(area, 1, 1, 1, 1);                       // pencil, the default tool
        assertEquals(fg, map.getPixelIndex(1, 1));
        assertTrue(map.isPixelTransparent(2, 1));

        area.setTool(ToolPalette.LINE);
        stroke(area, 0, 5, 4, 5);
        for (int x = 0; x <= 4; x++)
            assertEquals(fg, map.getPixelIndex(x, 5));
        // Once the stroke is released the line is in the pixel map, and the wet-paint layer at its
        // middle, (2,5), is transparent again.
        assertTrue(area.getWetPaint().isPixelTransparent(2, 5));

        area.setTool(ToolPalette.RECTANGLE);
        stroke(area, 8, 8, 12, 12);
        palette.setSelectedFG((byte) 3);
        area.setTool(ToolPalette.PAINTBUCKET);
        // The bucket starts at (10,10), inside the outline drawn from (8,8) to (12,12). The
        // outline at x = 8 keeps the old colour, and (14,14), outside it, stays transparent.
        stroke(area, 10, 10, 10, 10);                   // fills inside the rectangle only
        assertEquals(3, map.getPixelIndex(10, 10));
        assertEquals(fg, map.getPixelIndex(8, 10));
        assertTrue(map.isPixelTransparent(14, 14));
        // The pixel's value must be colour index 3 looked up in the map's own colour map.
        assertEquals(map.getColorMap().getRGB(3), map.getPixelValue(10, 10));
    }

    @Test
    public void paintbrushDragLeavesNoGaps() {
        ToolPalette palette = new ToolPalette();
        IconEditorArea area = new IconEditorArea(palette, new MWImageCanvas(32, 32));
        palette.setArea(area);
        PixMap map = area.getPixMap();
        byte fg = palette.getSelectedFG();

        area.setTool(ToolPalette.PAINTBRUSH);
        stroke(area, 2, 3, 12, 3);                      // one fast drag step
        for (int x = 2; x <= 12; x++)
            assertEquals("x = " + x, fg, map.getPixelIndex(x, 3));
    }
}
