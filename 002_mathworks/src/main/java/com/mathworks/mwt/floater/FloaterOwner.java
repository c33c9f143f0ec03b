/*
 * Callback told when a floater it owns has been auto-collapsed.
 */
package com.mathworks.mwt.floater;

public interface FloaterOwner {
    public void floaterAutoCollapsed(Floater floater);
};
