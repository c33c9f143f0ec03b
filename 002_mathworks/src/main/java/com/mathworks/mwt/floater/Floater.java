/*
 * Contract for a pop-up shown at an offset from a component, collapsible, reporting to its
 * FloaterOwner.
 */
package com.mathworks.mwt.floater;

import java.awt.Component;

public interface Floater 
{    
    public void show(Component owner, int xoffset, int yoffset);
    public void collapse();
    public boolean getAutoCollapse();
    public void setFloaterOwner(final FloaterOwner owner);
    public FloaterOwner getFloaterOwner();
    
};
