package com.mathworks.mwswing.desktop;

import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * Dock target that places clients into external frames, creating the
 * frame from a dock path at the requested location and size.
 */
class DTExternalTarget
    implements DTDockTarget
{

    protected DTDockPath fDockPath;

    protected DTViewManager fViewManager;
    
    DTExternalTarget(DTViewManager viewManager)
    {
        fViewManager = viewManager;
        // getDockPath returns this empty path. Docking builds a new path from the drop position
        // and size on each call.
        fDockPath = new DTDockPath("");
    }
    
    /**
     * Dock a single client at the specified location. Create a floating frame at the correct size
     * to contain it.
     */
    public void dockClient(DTClient c, int dropState, int x, int y, Dimension size)
    {
        // For example, x=100, y=50 and size 300x200 give a path for a frame at (100, 50), 300 wide
        // and 200 high, titled after the client.
        DTDockPath exTarget = new DTDockPath(x, y, size.width, size.height);
        DTContainer container = exTarget.realizeDockPath(fViewManager, c.getTitle());
        container.dockClient(c, dropState, x, y, size);
        // The frame is shown only after the client is docked in it.
        container.getContainingFrame().setVisible(true);
    }

    public void dockClientFrame(DTClientFrame cfToAdd, int dropState, int x, int y, Dimension size)
    {
        DTDockPath exTarget = new DTDockPath(x, y, size.width, size.height);
        DTContainer container = exTarget.realizeDockPath(fViewManager, cfToAdd.getTitle());
        container.dockClientFrame(cfToAdd, dropState, x, y, size);
        container.getContainingFrame().setVisible(true);
    }

    public int getDropState()
    {
        // Always 6. DTExternalDockSource handles this state by moving its own frame instead of
        // docking.
        return 6;
    }

    public Rectangle getDockingOutline(Dimension size, int dropState, int x, int y,
                                       DTContainer sourceContainer)
    {
        // The outline is the given size placed at (x, y).
        Rectangle result = new Rectangle();
        // The outline is the new frame's bounds, e.g. (100, 50, 300, 200). dropState and
        // sourceContainer do not affect it.
        result.x = x;
        result.y = y;
        result.height = size.height;
        result.width = size.width;
        return result;
    }
    
    public DTDockPath getDockPath()
    {
        return fDockPath;
    }
}
