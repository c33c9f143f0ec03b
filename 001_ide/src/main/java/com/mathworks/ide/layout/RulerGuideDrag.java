/*
 * Tracks a drag that creates, moves or deletes a ruler guide. Events may come from another
 * component, so each point is mapped into layout-area coordinates. While dragging, an XOR line
 * follows the mouse; on release the guide is added to, moved within or removed from the layout
 * grid.
 */
package com.mathworks.ide.layout;

import com.mathworks.mwt.MWUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;

final class RulerGuideDrag implements DragTracker {
    private RulerGuide fGuide;
    private LayoutArea fLayoutArea;
    private Point fStartPt;
    private Point fCurrentPt;
    private int fOrientation;

    /**
     * Used for a new guide: fGuide stays null until a release at a positive coordinate creates
     * one.
     */
    RulerGuideDrag(LayoutArea layoutArea, int orientation) {
        this.fLayoutArea = layoutArea;
        this.fOrientation = orientation;
    }

    /**
     * Used to move an existing guide, taking its orientation from the guide.
     */
    RulerGuideDrag(LayoutArea layoutArea, RulerGuide guide) {
        this.fGuide = guide;
        this.fLayoutArea = layoutArea;
        this.fOrientation = guide.getOrientation();
    }

    public void mousePressed(MouseEvent e) {
        this.fStartPt = e.getPoint();
        if(e.getComponent() != this.fLayoutArea) {
            this.fStartPt = MWUtils.mapFromComponentToComponent(this.fStartPt, e.getComponent(), (Component)this.fLayoutArea);
        }

    }

    /**
     * Erase the line at the old point, then draw it at the new one. When fCurrentPt is null the
     * erase draws nothing.
     */
    public void mouseDragged(MouseEvent e) {
        Graphics g = this.getXORGraphics();
        this.drawDragGuide(g);
        this.fCurrentPt = e.getPoint();
        if(e.getComponent() != this.fLayoutArea) {
            this.fCurrentPt = MWUtils.mapFromComponentToComponent(this.fCurrentPt, e.getComponent(), (Component)this.fLayoutArea);
        }

        this.drawDragGuide(g);
        g.dispose();
        Object g2 = null;
    }

    public void mouseReleased(MouseEvent e) {
        Graphics g = this.getXORGraphics();
        this.drawDragGuide(g);
        g.dispose();
        Object g2 = null;
        this.fCurrentPt = e.getPoint();
        if(e.getComponent() != this.fLayoutArea) {
            this.fCurrentPt = MWUtils.mapFromComponentToComponent(this.fCurrentPt, e.getComponent(), (Component)this.fLayoutArea);
        }

        // Orientation 0 uses x; every other orientation uses y. A positive coordinate places the
        // guide there, creating it and adding it to the grid if it is new. Zero or less removes an
        // existing guide and does nothing for a new one. Example: a new orientation-0 drag
        // released at x=120 adds a guide at 120.
        if(this.fOrientation == 0) {
            if(this.fCurrentPt.x > 0) {
                if(this.fGuide == null) {
                    this.fGuide = new RulerGuide(this.fCurrentPt.x, this.fOrientation);
                    this.fLayoutArea.getGrid().addGuide(this.fGuide);
                } else {
                    this.fGuide.setLocation(this.fCurrentPt.x);
                }

                ((Component)this.fLayoutArea).repaint();
            } else if(this.fGuide != null) {
                this.fLayoutArea.getGrid().removeGuide(this.fGuide);
                ((Component)this.fLayoutArea).repaint();
            }
        } else if(this.fCurrentPt.y > 0) {
            if(this.fGuide == null) {
                this.fGuide = new RulerGuide(this.fCurrentPt.y, this.fOrientation);
                this.fLayoutArea.getGrid().addGuide(this.fGuide);
            } else {
                this.fGuide.setLocation(this.fCurrentPt.y);
            }

            ((Component)this.fLayoutArea).repaint();
        } else if(this.fGuide != null) {
            this.fLayoutArea.getGrid().removeGuide(this.fGuide);
            ((Component)this.fLayoutArea).repaint();
        }

    }

    private void drawDragGuide(Graphics g) {
        if(this.fCurrentPt != null) {
            // Orientation 0 draws a full-height vertical line at x; other orientations draw a
            // full-width horizontal line at y.
            if(this.fOrientation == 0) {
                g.drawLine(this.fCurrentPt.x, 0, this.fCurrentPt.x, ((Component)this.fLayoutArea).getSize().height);
            } else {
                g.drawLine(0, this.fCurrentPt.y, ((Component)this.fLayoutArea).getSize().width, this.fCurrentPt.y);
            }
        }

    }

    /**
     * Same XOR setup as in ResizeDrag: a second draw of the same line restores the pixels, and
     * callers dispose the result.
     */
    private Graphics getXORGraphics() {
        Graphics g = ((Component)this.fLayoutArea).getGraphics();
        g.setColor(((Component)this.fLayoutArea).getBackground());
        g.setXORMode(Color.gray);
        return g;
    }
}
