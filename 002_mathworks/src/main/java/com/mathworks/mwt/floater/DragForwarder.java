/*
 * Relays mouse drags and releases from the listened-to component to the floater component.
 * Forwarding begins only once a drag point falls inside the floater's bounds. fDragging then stays
 * set, so later points outside are still relayed, until a release clears it. Each relayed event is
 * shifted into floater coordinates using getDelta and dispatched to the floater directly.
 */
package com.mathworks.mwt.floater;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;

public class DragForwarder
    implements java.awt.event.MouseListener,
               java.awt.event.MouseMotionListener
{
    private Floater fFloater;
    private boolean fDragging;



    public DragForwarder(Floater floater)
    {
        fFloater = floater;
        fDragging = false;
    }


    public void mouseDragged(MouseEvent event)
    {
        if(fFloater instanceof Component) {
            Component floater = (Component)fFloater;

            if (floater.isShowing()) {
                Dimension floaterSize = floater.getSize();
                Point eventParentDiff = getDelta(event.getComponent(), floater);
                Point location = event.getPoint();

                // getDelta gives the event component's screen offset from the floater, so the
                // floater's origin in event coordinates is its negation. Example: event component
                // at screen (100,100), floater at (150,120) gives delta (-50,-20); point (60,30)
                // lies inside a 100x50 floater, and translatePoint moves it to (10,10).
                if (!fDragging &&
                    location.x >= -eventParentDiff.x &&
                    location.x <  -eventParentDiff.x + floaterSize.width &&
                    location.y >= -eventParentDiff.y &&
                    location.y <  -eventParentDiff.y + floaterSize.height)
                    fDragging = true;

                if (fDragging) {
                    // translatePoint shifts this same event object in place rather than a copy.
                    event.translatePoint(eventParentDiff.x, eventParentDiff.y);
                    floater.dispatchEvent(event);
                }
            }
        }
    }

    public void mouseReleased(MouseEvent event)
    {
        if (fDragging && fFloater instanceof Component) {
            Component floater = (Component)fFloater;

            if (floater.isShowing()) {
                Point eventParentDiff = getDelta(event.getComponent(), floater);

                event.translatePoint(eventParentDiff.x, eventParentDiff.y);
                floater.dispatchEvent(event);
            }
        }

        // Cleared on every release, even when nothing was forwarded or the floater is hidden.
        fDragging = false;
    }

    /**
     * Both components must be showing, as getLocationOnScreen requires.
     */
    private Point getDelta(Component c1, Component c2)
    {
        Point p1 = c1.getLocationOnScreen();
        Point p2 = c2.getLocationOnScreen();
        Point returnLocation = new Point();

        returnLocation.x = p1.x - p2.x;
        returnLocation.y = p1.y - p2.y;

        return returnLocation;
    }

    public void mousePressed(MouseEvent event) { }
    public void mouseClicked(MouseEvent event) { }
    public void mouseEntered(MouseEvent event) { }
    public void mouseExited(MouseEvent event)  { }
    public void mouseMoved(MouseEvent event)   { }
};
