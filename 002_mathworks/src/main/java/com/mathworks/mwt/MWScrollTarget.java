/*
 * Declares one callback receiving a new horizontal and vertical scroll location.
 */
package com.mathworks.mwt;

public interface MWScrollTarget {
    public void scrollTo(int pHLoc, int pVLoc);
}
