package com.mathworks.mwt;

/**
 * Marker interface for icons that are drawn right justified.
 */

public interface MWRightJustifiedIcon {
}
