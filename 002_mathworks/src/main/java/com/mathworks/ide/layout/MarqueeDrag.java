package com.mathworks.ide.layout;

import com.mathworks.mwt.MWRuler;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * Acts as a superclass to any drags that have a mouse drag represented
 * by a XOR drawn rectangle.
 */
abstract class MarqueeDrag implements DragTracker {
    protected LayoutArea fLayoutArea;
    protected Point fStartPt;
    protected Point fCurrentPt;

    MarqueeDrag(LayoutArea layoutEditor) { fLayoutArea = layoutEditor; }

    /**
     * The start point is clamped to the layout area.
     */
    public void mousePressed(MouseEvent e) {
        fStartPt = e.getPoint();
        fLayoutArea.constrainBounds(fStartPt);
    }

    public void mouseDragged(MouseEvent e) {
        //get graphics and undraw any marquee that might already be there
        //xor to undraw an marquee without needing to detect
        Graphics g = getXORGraphics();
        drawMarquee(g);
        fCurrentPt = e.getPoint();
        //constrain the marquee
        constrainMarquee(e.isMetaDown());
        //make sure it doesn't leave the container
        fLayoutArea.constrainBounds(fCurrentPt);
        //draw the marquee
        drawMarquee(g);
        //refresh the mouse location on the rulers
        ((MWRuler)fLayoutArea.getHRuler()).doMouseTrackMouseMoved(fCurrentPt);
        ((MWRuler)fLayoutArea.getVRuler()).doMouseTrackMouseMoved(fCurrentPt);

        // A new Graphics is taken and disposed on every event.
        g.dispose();
        g = null;
    }

    public void mouseReleased(MouseEvent e)
    {
        // This erases the last marquee and does not redraw. The final point is kept for getBounds.
        Graphics g = getXORGraphics();
        drawMarquee(g);
        g.dispose();
        g = null;
        //update the last mouse position
        fCurrentPt = e.getPoint();
        constrainMarquee(e.isMetaDown());
        //make sure it doesn't leave the container
        fLayoutArea.constrainBounds(fCurrentPt);
    }


    /**
     * Get the bounds of the rectangle equivalent to the marquee drawn by
     * the dragged mouse
     */
    Rectangle getBounds() {
        // Both points must be set, which means after at least one drag or release. The +1 makes
        // the size inclusive. For example, start (10,20) and current (4,25) give x 4, y 20, width
        // 7, height 6.
        int minX = Math.min(fStartPt.x, fCurrentPt.x);
        int minY = Math.min(fStartPt.y, fCurrentPt.y);
        int w = Math.abs(fCurrentPt.x - fStartPt.x);
        int h = Math.abs(fCurrentPt.y - fStartPt.y);
        return(new Rectangle(minX, minY, w + 1, h + 1));
    }


    protected abstract void constrainMarquee(boolean ctrlFlag);

    /**
     * Draw the marquee.
     */
    private void  drawMarquee(Graphics g) {
        int minX, minY, w, h;
        // Nothing is drawn until a drag point exists.
        if (fCurrentPt == null) return;
        minX = Math.min(fStartPt.x, fCurrentPt.x);
        minY = Math.min(fStartPt.y, fCurrentPt.y);
        w = Math.abs(fCurrentPt.x - fStartPt.x);
        h = Math.abs(fCurrentPt.y - fStartPt.y);

        //only draw the rectangle if big enough, width and height must be greater than 1
        if (w > 1&& h > 1) g.drawRect(minX, minY, w, h);
    }

    /**
     * Get the graphics so we can draw something that will be xor'd with
     * the figure.
     */
    private Graphics getXORGraphics(){
        // Drawing in the background colour in XOR mode turns background pixels into the corrected
        // grey. A second identical draw restores them.
        Graphics g =  ((Component)fLayoutArea).getGraphics();
        g.setColor(((Component)fLayoutArea).getBackground());
        g.setXORMode(LayoutArea.getCorrectedColor(((Component)fLayoutArea).getBackground(), Color.gray));
        return(g);
    }

}
