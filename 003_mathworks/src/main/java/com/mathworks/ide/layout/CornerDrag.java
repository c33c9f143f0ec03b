/*
 * Resizes either a plain AWT component or a figure known by a handle from a mouse drag, using the
 * mouse point as the new width and height. Pressing the mouse deselects everything. Each drag step
 * erases the previous XOR rubber band and draws the new one, and release erases it and applies the
 * final size. Every point is clamped to the aperture of the first enclosing MWScrollPanel and to a
 * 72 by 24 minimum. On the handle path the resize goes through LayoutLooper, and ResizeObserver
 * records an undo edit and fires a registry change once that call completes.
 */
package com.mathworks.ide.layout;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.mwt.MWScrollPanel;
import com.mathworks.services.ObjectRegistry;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Vector;

class CornerDrag implements DragTracker
{

    /**
     * Lower bounds in pixels, applied by pinPoint to both the rubber band and the final size.
     */
    private final static int MIN_WIDTH = 72;
    private final static int MIN_HEIGHT = 24;

    private LayoutArea fLayout;
    private Point fCurrentPt;
    private Point fOffsetPt;
    /**
     * Visible region of the nearest enclosing scroll panel; it stays null when there is none, and
     * then only the minimum size limits the drag.
     */
    private Rectangle fAperture;
    private Object fHandle;
    private Object fAdapter;
    private Component fTarget;

    CornerDrag(LayoutArea layout, Component target)
    {
        fLayout = layout;
        fTarget = target;
        init();
    }

    /**
     * Constructor for the handle path: the resize is sent through LayoutLooper instead of calling
     * a component's setSize.
     */
    CornerDrag(LayoutArea layout, Object handle, Object adapter)
    {
        fLayout = layout;
        fHandle = handle;
        fAdapter = adapter;
        init();
    }

    private void init()
    {
        // Target.
        fOffsetPt = fLayout.getLocation();

        // Walk up to first scroll pane to constrain drag.
        Container container = fLayout.getParent();
        while(container != null)
        {
            if(container instanceof MWScrollPanel)
            {
                MWScrollPanel pane = (MWScrollPanel)container;
                fAperture = pane.getAperture();
                break;
            }
            container = container.getParent();
        }
    }


    public void mousePressed(MouseEvent event)
    {
        // De-select until release.
        fLayout.selectAll(false);
        fLayout.drawNow();
    }


    public void mouseDragged(MouseEvent event)
    {
        // XOR drawing restores pixels when the same rectangle is drawn twice, so the first
        // drawMarquee erases the band from the previous event and the second draws the new one. On
        // the first drag fCurrentPt is still null, so nothing is erased.
        Graphics g = getXORGraphics();
        drawMarquee(g);

        fCurrentPt = event.getPoint();
        fCurrentPt = pinPoint(fCurrentPt);

        drawMarquee(g);
        g.dispose();
        g = null;
    }


    public void mouseReleased(MouseEvent event)
    {
        Graphics g = getXORGraphics();
        drawMarquee(g);
        g.dispose();
        g = null;

        // Clamp to aperture and minimum size.
        fCurrentPt = event.getPoint();
        fCurrentPt = pinPoint(fCurrentPt);

        // The component constructor leaves fHandle null and the handle constructor leaves fTarget
        // null, so at most one branch runs.
        if(fTarget != null)
        {
            fTarget.setSize(fCurrentPt.x, fCurrentPt.y);
        }
        else if(fHandle != null)
        {
            LayoutLooper.resizeFigure(fHandle, fCurrentPt,
                new ResizeObserver(fLayout, fAdapter));
        }
    }


    private static class ResizeObserver implements CompletionObserver
    {
        private Object fAdapter;
        private LayoutArea fLayout;

        ResizeObserver(LayoutArea layout, Object adapter)
        {
            fAdapter = adapter;
            fLayout = layout;
        }


        /**
         * A zero status from checkStatus counts as success; any other status leaves the layout
         * snapshot and undo history unchanged. The result must be an array whose first two entries
         * are arrays. They are wrapped as one pair that is both the undo record's only entry and
         * the layout's new property snapshot.
         */
        public void completed(int optype, Object result)
        {
            if(LayoutLooper.checkStatus(optype) == 0)
            {
                Object[] properties = (Object[])result;
                Vector originals = new Vector(1);
                Object[] pair = new Object[]{
                    ((Object[])properties[0]),
                    ((Object[])properties[1])};
                originals.addElement(pair);

                // Update layout snapshot, and register undo.
                UndoFigure undo = new UndoFigure(fLayout, originals);
                // The undo edit is built from the pair first and is registered only when the
                // layout has an undo manager.
                fLayout.setProperties(pair);
                if(fLayout.getUndoManager() != null)
                    fLayout.getUndoManager().addEdit(undo);

                // Fire change event on registry.
                Object[] changeBean = new Object[]{fAdapter};
                ObjectRegistry.getLayoutRegistry().change(changeBean);
            }
        }

    }


    /**
     * Constrain corner resize to minimum size and containment 
     * inside scroll panel.
     */
    private Point pinPoint(Point pt)
    {
        // Example: with aperture (0,0,500,300) the point (620,10) gets x = 500, then y rises to
        // MIN_HEIGHT, giving (500,24). The point is changed in place and also returned.
        if(fAperture != null)
        {
            if(pt.x < fAperture.x)
                pt.x = fAperture.x;
            else if(pt.x > (fAperture.x + fAperture.width))
                pt.x = (fAperture.x + fAperture.width);

            if(pt.y < fAperture.y)
                pt.y = fAperture.y;
            else if(pt.y > (fAperture.y + fAperture.height))
                pt.y = (fAperture.y + fAperture.height);
        }

        if(pt.x < MIN_WIDTH)
            pt.x = MIN_WIDTH;
        if(pt.y < MIN_HEIGHT)
            pt.y = MIN_HEIGHT;

        return pt;
    }


    /**
     * Draw rubber band during resize.
     */
    private void drawMarquee(Graphics g)
    {
        // drawRect covers width+1 by height+1 pixels, so subtracting one makes the outline span
        // exactly fCurrentPt.x by fCurrentPt.y, the size applied on release.
        if(fCurrentPt != null)
            g.drawRect(fOffsetPt.x, fOffsetPt.y, fCurrentPt.x - 1, fCurrentPt.y - 1);
    }


    /**
     * Get XOR-mode graphics for drawing the rubber band.
     */
    private Graphics getXORGraphics()
    {
        // The pen uses the layout's background colour in XOR mode against gray. The caller must
        // dispose the returned Graphics, as each mouse handler does.
        Graphics g = fLayout.getParent().getGraphics();
        g.setColor(fLayout.getBackground());
        g.setXORMode(Color.gray);
        return g;
    }

}
