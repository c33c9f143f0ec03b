/*
 * Drives an interactive resize of one layout control from a corner handle. mousePressed finds the
 * grabbed handle, fixes the opposite corner as the anchor, and picks a constraint from the control
 * type. mouseDragged erases and redraws an XOR outline from the anchor to the clamped mouse point
 * and passes the point to both rulers. mouseReleased erases the outline, moves and resizes the
 * control, and fires selection, content, undo and change events. All three handlers share the
 * anchor, snap, constraint and fudge fields, so mousePressed must run first.
 */
package com.mathworks.ide.layout;

import com.mathworks.mwt.MWRuler;
import com.mathworks.mwt.MWScrollbar;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;

class ResizeDrag implements DragTracker {
    private static final int CONSTRAIN_HEIGHT = 1;
    private static final int CONSTRAIN_HEIGHT_AND_WIDTH = 2;
    private static final int CONSTRAIN_HEIGHT_OR_WIDTH = 3;
    private static final int MIN_LENGTH = 50;
    private static final int NO_CONSTRAINT = 0;
    private LayoutArea fLayout;
    private LOControlWrapper fWrapper;
    private Point fStartLocation;
    private Point fAnchorPt;
    /**
     * Target that constrained axes are pinned to. It starts at the grabbed corner; for height- or
     * thickness-constrained controls it is moved to the preferred size away from the anchor side.
     */
    private Point fSnapPt;
    private Point fStartPt;
    private Point fCurrentPt;
    private Dimension fMinSize;
    private int fConstraint;
    private int fDirection;
    /**
     * Set to 1 on each axis where the grabbed edge is the right or bottom edge, and passed to
     * snapToGrid. The same axes get the one-pixel pullback sent to the rulers in mouseDragged.
     */
    private int fxfudge;
    private int fyfudge;

    ResizeDrag(LayoutArea layout, LOControlWrapper wrapper) {
        this.fLayout = layout;
        this.fWrapper = wrapper;
    }

    public void mousePressed(MouseEvent e) {
        this.fStartPt = e.getPoint();
        this.fDirection = this.fWrapper.findResizeHandle(this.fStartPt);
        this.fMinSize = this.fWrapper.getControl().getMinimumSize();
        this.fStartLocation = this.fWrapper.getBaseLocation();
        // Floor each side of the minimum at 8 pixels, so the clamp in constrainSize never lets the
        // outline shrink below that, whatever the control reports.
        if(this.fMinSize.width < 8) {
            this.fMinSize.width = 8;
        }

        if(this.fMinSize.height < 8) {
            this.fMinSize.height = 8;
        }

        Dimension size = this.fWrapper.getControl().getSize();
        // Read off the anchors, directions 1 to 4 are the bottom-right, top-right, top-left and
        // bottom-left handles. Example: location (100,100), size 80x40 and direction 3 give anchor
        // (180,140) and snap (100,100).
        switch(this.fDirection) {
        case 1:
            this.fxfudge = 1;
            this.fyfudge = 1;
            this.fAnchorPt = new Point(this.fStartLocation.x, this.fStartLocation.y);
            this.fSnapPt = new Point(this.fStartLocation.x + size.width, this.fStartLocation.y + size.height);
            break;
        case 2:
            this.fxfudge = 1;
            this.fAnchorPt = new Point(this.fStartLocation.x, this.fStartLocation.y + size.height);
            this.fSnapPt = new Point(this.fStartLocation.x + size.width, this.fStartLocation.y);
            break;
        case 3:
            this.fAnchorPt = new Point(this.fStartLocation.x + size.width, this.fStartLocation.y + size.height);
            this.fSnapPt = new Point(this.fStartLocation.x, this.fStartLocation.y);
            break;
        case 4:
            this.fyfudge = 1;
            this.fAnchorPt = new Point(this.fStartLocation.x + size.width, this.fStartLocation.y);
            this.fSnapPt = new Point(this.fStartLocation.x, this.fStartLocation.y + size.height);
        }

        this.fConstraint = 0;
        int type = this.fWrapper.getControlType();
        int height;
        // The five listed types get a fixed height (constraint 1). Type 14, whose control is an
        // MWScrollbar, gets constraint 3. Every other type resizes freely.
        if(type != 11 && type != 12 && type != 18 && type != 21 && type != 22) {
            if(type == 14) {
                this.fConstraint = 3;
                // The scrollbar's preferred width is its thickness on whichever axis ends up
                // fixed, so both snap coordinates are set that distance from the anchor's edges.
                height = ((MWScrollbar)this.fWrapper.getControl()).getPreferredWidth();
                switch(this.fDirection) {
                case 1:
                case 4:
                    this.fSnapPt.y = this.fStartLocation.y + height;
                    break;
                case 2:
                case 3:
                    this.fSnapPt.y = this.fStartLocation.y + size.height - height;
                }

                switch(this.fDirection) {
                case 1:
                case 2:
                    this.fSnapPt.x = this.fStartLocation.x + height;
                    break;
                case 3:
                case 4:
                    this.fSnapPt.x = this.fStartLocation.x + size.width - height;
                }
            }
        } else {
            this.fConstraint = 1;
            // Snap y sits the preferred height away from the anchor's edge, so pinning y to it
            // keeps the height at the preferred value while the width follows the mouse.
            height = this.fWrapper.getControl().getPreferredSize().height;
            switch(this.fDirection) {
            case 1:
            case 4:
                this.fSnapPt.y = this.fStartLocation.y + height;
                break;
            case 2:
            case 3:
                this.fSnapPt.y = this.fStartLocation.y + size.height - height;
            }
        }

        this.fLayout.selectAll(false);
        this.fWrapper.setSelected(true);
        this.fLayout.drawNow();
    }

    public void mouseDragged(MouseEvent e) {
        // In XOR mode, drawing the old outline again erases it. When fCurrentPt is null,
        // drawMarquee draws nothing, so the first drag has nothing to erase.
        Graphics g = this.getXORGraphics();
        this.drawMarquee(g);
        this.fCurrentPt = e.getPoint();
        // The same clamp, snap and constrain steps run in mouseReleased, so the final size matches
        // the last outline drawn.
        this.fLayout.constrainPoint(this.fCurrentPt);
        this.fLayout.snapToGrid(this.fCurrentPt, this.fxfudge, this.fyfudge);
        this.constrainSize(e.isShiftDown());
        this.drawMarquee(g);
        g.dispose();
        Object g2 = null;
        Point currentPt = new Point(this.fCurrentPt.x, this.fCurrentPt.y);
        switch(this.fDirection) {
        case 1:
            currentPt.translate(-1, -1);
            break;
        case 2:
            currentPt.translate(-1, 0);
            break;
        case 3:
        default:
            break;
        case 4:
            currentPt.translate(0, -1);
        }

        ((MWRuler)this.fLayout.getHRuler()).doMouseTrackMouseMoved(currentPt);
        ((MWRuler)this.fLayout.getVRuler()).doMouseTrackMouseMoved(currentPt);
    }

    public void mouseReleased(MouseEvent e) {
        Graphics g = this.getXORGraphics();
        this.drawMarquee(g);
        g.dispose();
        Object g2 = null;
        this.fCurrentPt = e.getPoint();
        this.fLayout.constrainPoint(this.fCurrentPt);
        this.fLayout.snapToGrid(this.fCurrentPt, this.fxfudge, this.fyfudge);
        this.constrainSize(e.isShiftDown());
        UndoResize undo = new UndoResize(this.fLayout, this.fWrapper);
        // Only handles that lie left of or above the anchor move the origin: 2 shifts y, 4 shifts
        // x, 3 shifts both, and 1 keeps it. Example: start (100,100), size 80x40, direction 3,
        // release at (150,120) shifts by (50,20) and sets the size to 30x20.
        switch(this.fDirection) {
        case 2:
            this.fWrapper.offsetRect(0, this.fCurrentPt.y - this.fStartLocation.y);
            break;
        case 3:
            this.fWrapper.offsetRect(this.fCurrentPt.x - this.fStartLocation.x, this.fCurrentPt.y - this.fStartLocation.y);
            break;
        case 4:
            this.fWrapper.offsetRect(this.fCurrentPt.x - this.fStartLocation.x, 0);
        }

        // The size is the distance from the anchor on each axis. The clamps in constrainSize have
        // already held it at least fMinSize, or 50 along a scrollbar's long axis.
        int w = Math.abs(this.fCurrentPt.x - this.fAnchorPt.x);
        int h = Math.abs(this.fCurrentPt.y - this.fAnchorPt.y);
        this.fWrapper.getControl().setSize(w, h);
        if(this.fWrapper.getNeedsLayout()) {
            LayoutArea.forceLayout((Container)this.fWrapper.getControl());
        }

        if(undo.resizeComplete()) {
            this.fLayout.updateSelection();
            this.fLayout.fireContentChangedEvent();
            this.fLayout.fireUndoEvent(undo);
            if(this.fWrapper.isGObject()) {
                ((GObjectWrapper)this.fWrapper).updatePosition();
            } else {
                this.fLayout.fireObjectChangedEvent(this.fWrapper);
            }
        }

    }

    /**
     * Adjusts fCurrentPt in place. With no type constraint and shift held, the axis where the
     * point strayed less from the snap corner is locked to it. Example: snap (180,140), mouse
     * (200,145) gives dx 20 > dy 5, so y becomes 140. Constraints 0 and 1 then fall through to the
     * minimum-size clamp.
     */
    private void constrainSize(boolean constrain) {
        switch(this.fConstraint) {
        case 0:
        default:
            if(constrain) {
                if(Math.abs(this.fCurrentPt.x - this.fSnapPt.x) > Math.abs(this.fCurrentPt.y - this.fSnapPt.y)) {
                    this.fCurrentPt.y = this.fSnapPt.y;
                } else {
                    this.fCurrentPt.x = this.fSnapPt.x;
                }
            }
            break;
        case 1:
            this.fCurrentPt.y = this.fSnapPt.y;
            break;
        case 2:
            this.fCurrentPt.x = this.fSnapPt.x;
            this.fCurrentPt.y = this.fSnapPt.y;
            break;
        case 3:
            // The larger span from the anchor picks the long axis. The other coordinate is pinned
            // to the snap point, and the long span is held to at least 50 on the grabbed side.
            // Example: direction 1, anchor (100,100), thickness 16, mouse (130,110): 30 > 10, so y
            // becomes 116 and x rises to 150. The returns skip the clamp below.
            if(Math.abs(this.fCurrentPt.x - this.fAnchorPt.x) > Math.abs(this.fCurrentPt.y - this.fAnchorPt.y)) {
                this.fCurrentPt.y = this.fSnapPt.y;
                switch(this.fDirection) {
                case 1:
                case 2:
                    if(this.fCurrentPt.x < this.fAnchorPt.x + 50) {
                        this.fCurrentPt.x = this.fAnchorPt.x + 50;
                    }

                    return;
                case 3:
                case 4:
                    if(this.fCurrentPt.x > this.fAnchorPt.x - 50) {
                        this.fCurrentPt.x = this.fAnchorPt.x - 50;
                    }

                    return;
                default:
                    return;
                }
            } else {
                this.fCurrentPt.x = this.fSnapPt.x;
                switch(this.fDirection) {
                case 1:
                case 4:
                    if(this.fCurrentPt.y < this.fAnchorPt.y + 50) {
                        this.fCurrentPt.y = this.fAnchorPt.y + 50;
                    }

                    return;
                case 2:
                case 3:
                    if(this.fCurrentPt.y > this.fAnchorPt.y - 50) {
                        this.fCurrentPt.y = this.fAnchorPt.y - 50;
                    }

                    return;
                default:
                    return;
                }
            }
        }

        // Each direction clamps only toward the anchor, so the grabbed corner cannot cross it and
        // the rectangle cannot flip. Example: direction 1, anchor (100,100), minimum 8x8, mouse
        // (90,150) becomes (108,150).
        switch(this.fDirection) {
        case 1:
            if(this.fCurrentPt.x < this.fAnchorPt.x + this.fMinSize.width) {
                this.fCurrentPt.x = this.fAnchorPt.x + this.fMinSize.width;
            }

            if(this.fCurrentPt.y < this.fAnchorPt.y + this.fMinSize.height) {
                this.fCurrentPt.y = this.fAnchorPt.y + this.fMinSize.height;
            }
            break;
        case 2:
            if(this.fCurrentPt.x < this.fAnchorPt.x + this.fMinSize.width) {
                this.fCurrentPt.x = this.fAnchorPt.x + this.fMinSize.width;
            }

            if(this.fCurrentPt.y > this.fAnchorPt.y - this.fMinSize.height) {
                this.fCurrentPt.y = this.fAnchorPt.y - this.fMinSize.height;
            }
            break;
        case 3:
            if(this.fCurrentPt.x > this.fAnchorPt.x - this.fMinSize.width) {
                this.fCurrentPt.x = this.fAnchorPt.x - this.fMinSize.width;
            }

            if(this.fCurrentPt.y > this.fAnchorPt.y - this.fMinSize.height) {
                this.fCurrentPt.y = this.fAnchorPt.y - this.fMinSize.height;
            }
            break;
        case 4:
            if(this.fCurrentPt.x > this.fAnchorPt.x - this.fMinSize.width) {
                this.fCurrentPt.x = this.fAnchorPt.x - this.fMinSize.width;
            }

            if(this.fCurrentPt.y < this.fAnchorPt.y + this.fMinSize.height) {
                this.fCurrentPt.y = this.fAnchorPt.y + this.fMinSize.height;
            }
        }

    }

    /**
     * The outline spans anchor and current point in either order. drawRect covers width+1 pixels,
     * hence w-1 and h-1. Spans of 1 or less draw nothing, and the matching erase call, using the
     * same point, draws nothing too.
     */
    private void drawMarquee(Graphics g) {
        if(this.fCurrentPt != null) {
            int x = Math.min(this.fCurrentPt.x, this.fAnchorPt.x);
            int y = Math.min(this.fCurrentPt.y, this.fAnchorPt.y);
            int w = Math.abs(this.fCurrentPt.x - this.fAnchorPt.x);
            int h = Math.abs(this.fCurrentPt.y - this.fAnchorPt.y);
            if(w > 1 && h > 1) {
                g.drawRect(x, y, w - 1, h - 1);
            }
        }

    }

    /**
     * Under XOR mode, drawing the same shape twice restores the original pixels, which is how
     * outlines are erased. Callers dispose the returned Graphics.
     */
    private Graphics getXORGraphics() {
        Graphics g = ((Component)this.fLayout).getGraphics();
        g.setColor(((Component)this.fLayout).getBackground());
        g.setXORMode(Color.gray);
        return g;
    }
}
