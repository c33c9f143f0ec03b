package com.mathworks.beans.editors.iconeditor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

/**
 * PaintTool defines an interface to all PaintToolXxx classes. The
 * nice things about this interface is that outside entities do not
 * need to know details of each PaintTool. A PaintTool monitors mouse
 * movement within registered IconEditorArea. When a trigger event
 * occurs, the PaintTool applies itself to the IconEditorArea.
 * The tools either apply a change to the active area, or they
 * use the "wetPaint" pixmap for previews.
 */

/* package */ abstract class PaintTool extends MouseAdapter
                                       implements MouseMotionListener {

    //
    // Public Methods.
    //

    /**
     * Constructor. Attach paint tool to the input IconEditorArea.
     */
    /* package */ PaintTool(IconEditorArea area) {
        fArea = area;
        // The tool listens from construction on, so setTool must call dispose before replacing it,
        // or the old tool keeps painting.
        fArea.addMouseListener(this);
        fArea.addMouseMotionListener(this);
    }

    /**
     * Remove registered listeners.
     */
    /* package */ void dispose() {
        fArea.removeMouseListener(this);
        fArea.removeMouseMotionListener(this);
    }

    /**
     * Get the associated IconEditorArea.
     */
    /* package */ IconEditorArea getArea() {
        return fArea;
    }

    // Overridden methods in MouseMotionListener.
    public void mouseDragged(MouseEvent event) { }
    /**
     * Empty defaults let each tool override only the events it handles.
     */
    public void mouseMoved(MouseEvent event)   { }

    /**
     * Factory method. Create a new PaintTool according to the input
     * constant.
     */
    /* package */ static PaintTool newPaintTool(int tool,
                                                IconEditorArea area) {
        PaintTool newPaintTool = null;

        // Keys 2 to 4 share the brush, which receives the key itself. Any other key returns null
        // and leaves the area with no tool.
        switch (tool) {
          case 2:             // Fall through.
          case 3:             // Fall through.
          case 4:
              newPaintTool = new PaintToolBrush(area, tool);
              break;
          case 5:
              newPaintTool = new PaintToolEyedropper(area);
              break;
          case 6:
              newPaintTool = new PaintToolPaintBucket(area);
              break;
          case 8:
              newPaintTool = new PaintToolLine(area);
              break;
          case 9:
              newPaintTool = new PaintToolRectangle(area);
              break;
        }

        // Return the tool.
        return newPaintTool;
    }


    //
    // Private Data.
    //
    private IconEditorArea fArea;
}
