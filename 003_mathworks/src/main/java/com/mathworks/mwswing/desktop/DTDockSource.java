/*
 * Base for anything that can be dragged to dock. A source supplies the starting outline, may veto
 * targets and performs the drop, while dockSourceFactory picks the concrete source from the
 * component under the pointer. DTDockManager calls the factory when the pointer enters a component
 * while idle and when a drag starts.
 */
package com.mathworks.mwswing.desktop;

import com.mathworks.mwswing.MJTabbedPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JLabel;

abstract class DTDockSource {
        protected DTContainer fDTContainer;

        DTContainer getDTContainer() { return fDTContainer; }

        /**
         * getSize and getOutlineLocation seed the drag outline. rejectDockTarget lets the source
         * refuse a target found under the pointer. dockClients performs the drop, given the
         * outline location in screen coordinates and its size.
         */
        public abstract Dimension getSize();
        abstract Point         getOutlineLocation();

        // By default every point is a drag hotspot
        boolean isDragHotspot(int x, int y) { return true; }
        abstract boolean rejectDockTarget(DTDockTarget dockTarget);
        abstract void dockClients(DTDockTarget dockTarget, int sDropState, int x, int y, Dimension sDim);

        /**
         * A title bar, or a JLabel placed directly on one, yields an internal source for its
         * DTClientFrame parent only when HitTest reports TITLEBAR_HIT. A tabbed pane yields a tab
         * source for its nearest DTClientFrame ancestor, and an external frame yields an external
         * source. Anything else, or a title-bar point outside the title area, gives null.
         */
        static DTDockSource dockSourceFactory(Component component, int x, int y) {
            DTDockSource dockSource = null;
            if(component instanceof DTTitleBar) {
                Container p = component.getParent();
                if(p instanceof DTClientFrame) {
                    DTClientFrame theSource = (DTClientFrame)p;

                    // If the mouse is anywhere on the title bar, we allow dragging
                    DTContainerTarget ctarget = (DTContainerTarget)theSource;
                    // x and y are in the event component's coordinates and are passed to HitTest
                    // unchanged.
                    if(ctarget.HitTest(x,y,0) == DTDockTarget.TITLEBAR_HIT)  
                        dockSource = new DTInternalDockSource(theSource);
                }
            }
            else if(component instanceof JLabel) {
                Component tbar = component.getParent();
                if(tbar instanceof DTTitleBar) {
                    Container p = tbar.getParent();
                    if(p instanceof DTClientFrame) {
                        DTClientFrame theSource = (DTClientFrame)p;

                        // If the mouse is anywhere on the title bar, we allow dragging
                        DTContainerTarget ctarget = (DTContainerTarget)theSource;
                        if(ctarget.HitTest(x,y,0) == DTDockTarget.TITLEBAR_HIT)
                            dockSource = new DTInternalDockSource(theSource);
                    }
                }
            }
            else if(component instanceof MJTabbedPane) {        
                Container p = component.getParent();
                // Walks up the ancestors; p ends as null when no DTClientFrame encloses the tabbed
                // pane.
                while( p != null) {
                    if(p instanceof DTClientFrame)
                        break;
                    p = p.getParent();
                }

                if(p != null) {
                    dockSource = new DTTabDockSource( (DTClientFrame)p);
                }
            }
            else if(component instanceof DTExternalFrame) {
                DTExternalFrame frame = (DTExternalFrame)component;

                dockSource = new DTExternalDockSource(frame);
            }
            return dockSource;
        }
}
