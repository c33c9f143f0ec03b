/*
 * A Canvas floater shown as a direct child of its top-level window, in the "Floating" slot of that
 * window's MWBorderLayout. show places it at an offset from a given component, kept inside the
 * window's right and bottom edges. collapse hides it, removes it and repaints over it. While
 * displayable it listens to its window, collapsing and notifying its FloaterOwner when the window
 * deactivates.
 */
package com.mathworks.mwt.floater;

import com.mathworks.mwt.MWBorderLayout;
import com.mathworks.mwt.MWUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;

public class FloaterCanvas
    extends java.awt.Canvas
    implements Floater
{
    private static final int MARGIN = 4;
    private FloaterOwner fFloaterOwner = null;
    private DeactivateHandler fDeactivateHandler = null;

    private static class DeactivateHandler extends java.awt.event.WindowAdapter {
        private FloaterCanvas canvas;

        /**
         * Collapsing removes the canvas from its window, which calls removeNotify and so detaches
         * this listener.
         */
        public void windowDeactivated(java.awt.event.WindowEvent e) {
            canvas.collapse();
            if (canvas.getFloaterOwner() != null)
                canvas.getFloaterOwner().floaterAutoCollapsed(canvas);
        }

        DeactivateHandler(final FloaterCanvas canvas)
        {
            this.canvas = canvas;
        }
    }

    /**
     * Paints without the background clear that the default update performs first.
     */
    public void update(Graphics g)
    {
        paint(g);
    }

    public void show(Component component, int x, int y) 
    {
        Window applicationFrame = MWUtils.getTopLevelWindow(component);
        // Floaters work only in MWBorderLayout windows; otherwise a message is printed and nothing
        // is shown.
        if(applicationFrame.getLayout() instanceof MWBorderLayout) {
            // Index 0 makes it the first child, which AWT paints on top of its siblings.
            applicationFrame.add(this, "Floating", 0);
            Dimension d = this.getPreferredSize();
            Point location = getLocationInWindow(component);
            // Position is the component's window-relative location plus the offset, e.g. a
            // component at (30,40) with offset (0,20) gives (30,60), before fitting.
            Rectangle r = fitInWindow(applicationFrame, location.x + x, location.y + y, d.width, d.height);
            setBounds(r.x, r.y, r.width, r.height);
            setVisible(true);
            requestFocus();
        } else {
            System.out.println("The window containing this component must have");
            System.out.println("an MWBorderLayout for this component to function.");
            System.out.println("It is recommended that you use MWFrame or MWDialog.");
        }
    }

    public void collapse()
    {
        Window applicationFrame = MWUtils.getTopLevelWindow(this);
        // Bounds are read before removal so the vacated area is known; a floater with no top-level
        // window is only hidden.
        Rectangle r = getBounds();
        setVisible(false);
        if (applicationFrame != null)
        {
            applicationFrame.remove(this);
            Graphics g = applicationFrame.getGraphics();

            if (g != null && applicationFrame.getBackground() != null)
            {
                g.setColor(applicationFrame.getBackground());
                // Filling with the background erases the floater at once, before the queued
                // repaint runs.
                g.fillRect(r.x, r.y, r.width, r.height);
                g.dispose();
            }

            // Repaint the vacated area even when no Graphics was available.
            applicationFrame.repaint(r.x, r.y, r.width, r.height);
        }
    }

    /**
     * Always true, so FloaterContainerSupport.hideFloaters collapses this floater.
     */
    public boolean getAutoCollapse()
    {
        return true;
    }

    public void setFloaterOwner(FloaterOwner floaterOwner)
    {
        fFloaterOwner = floaterOwner;
    }

    public FloaterOwner getFloaterOwner()
    {
        return fFloaterOwner;
    }

    public void addNotify()
    {
        // Kept in a field so removeNotify can detach the same listener object it added.
        fDeactivateHandler = new DeactivateHandler(this);
        MWUtils.getTopLevelWindow(this).addWindowListener(fDeactivateHandler);
        super.addNotify();
    }

    public void removeNotify()
    {
        MWUtils.getTopLevelWindow(this).removeWindowListener(fDeactivateHandler);
        fDeactivateHandler = null;
        super.removeNotify();
    }

    private Rectangle fitInWindow(Window w, int x, int y, int width, int height)
    {
        Rectangle floaterRect = new Rectangle(x, y, width, height);
        Rectangle windowRect = w.getBounds();
        Insets windowInsets = w.getInsets();
        // Limits are in window coordinates: a 400x300 window with right inset 4 and bottom inset 8
        // gives maxX 392 and maxY 288, so a 100-wide floater at x 350 moves to 292. There is no
        // check against the left or top edge.
        int maxY = windowRect.height - windowInsets.bottom - MARGIN;
        int maxX = windowRect.width - windowInsets.right - MARGIN;

        // If there isn't room on the right, scoot left.
        if(floaterRect.x + width > maxX)
            floaterRect.x = maxX - width;

        // If there isn't room below, scoot up.
        if(floaterRect.y + height > maxY)
            floaterRect.y = maxY - height;

        return floaterRect;
    }

    private Point getLocationInWindow(Component component)
    {
        // Begin with location relative to the component's parent.
        Point location = component.getLocation();

        // Walk up the tree, adding the each ancestor's location to
        // the given component's location.
        for(Component ancestor = component.getParent(); ancestor != null && !(ancestor instanceof Window); ancestor = ancestor.getParent() ) {
            location.x += ancestor.getLocation().x;
            location.y += ancestor.getLocation().y;
        }
        return location;
    }
};
