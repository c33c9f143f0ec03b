/*
 * Base for the things a drag can move. Subclasses report the outline's size and location, may veto
 * a dock target and carry out the dock, while the shared field holds the container the drag starts
 * from. dockSourceFactory picks the subclass from the component under the mouse and returns null
 * for any other kind of component.
 */
package com.mathworks.ide.desktop;

import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWTab;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;

/**
 * The objects of this class describe things that can get dragged-and-dropped on or off of clients or the desktop or whatever.
 */
abstract class DTDockSource
{
    // The container object that is the source of the drag.
    protected DTContainer fDTContainer;

    DTDockSource()
    {
    }

    public DTContainer getDTContainer()
    {
        return fDTContainer;
    }

    abstract public Dimension getSize();

    abstract public Point getOutlineLocation();

    /**
     * By default any point starts a drag; subclasses may narrow this.
     */
    public boolean isDragHotspot(int x, int y)
    {
        return true; // Ok for the whole thing to be the hotspot.
    }

    abstract public boolean rejectDockTarget(DTDockTarget dock);

    abstract public void dockClients(DTDockTarget dockTarget, int droppedState, int newX, int newY, Dimension outlineSize);

    static public DTDockSource dockSourceFactory(Component c, int x, int y)
    {
        DTDockSource fDockSource = null;

        // Title bar of a client frame: the event coordinates are passed to HitTest as received,
        // with a sensitivity of 0.
        if (c instanceof DTTitleBar)
        {
            Container cHolder = c.getParent();

            if (cHolder instanceof DTClientFrame)
            {
                DTClientFrame dtcf = (DTClientFrame)cHolder;
                int nRegion = ((DTContainerTarget)dtcf).HitTest(x, y, 0.0f);
                // region 9 is the client area
                if (nRegion == 9)
                {
                    fDockSource = new DTInternalDockSource(dtcf);
                }
            }
        }
        else if (c instanceof MWLabel)
        {
            Component c2 = c.getParent();
            if (c2 instanceof DTTitleBar)
            {
                Container cHolder = c2.getParent();
	        
                if (cHolder instanceof DTClientFrame)
                {
                    DTClientFrame dtcf = (DTClientFrame)cHolder;
                    int nRegion = ((DTContainerTarget)dtcf).HitTest(x, y, 0.0f);
                    if (nRegion == 9)
                    {
                        fDockSource = new DTInternalDockSource(dtcf);
                    }
                }
            }
        }
        else if (c instanceof MWTab)
        {
            // A tab uses its nearest client-frame ancestor; with none, no source is made.
            Component c1 = c.getParent();
            while (c1 != null && !(c1 instanceof DTClientFrame))
            {
                c1 = c1.getParent();
            }
            
            if (c1 != null)
            {
                DTClientFrame dtcf = (DTClientFrame)c1;
                fDockSource = new DTTabDockSource(dtcf);
            }
        }
        else if (c instanceof DTExternalFrame)
        {
            DTExternalFrame fEF = (DTExternalFrame)c;
            fDockSource = new DTExternalDockSource(fEF);
        }

        return fDockSource;
    }
}
