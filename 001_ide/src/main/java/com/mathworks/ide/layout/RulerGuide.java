package com.mathworks.ide.layout;

/**
 * A guide line dragged out of a ruler. Orientation 0 is a vertical line at an x location,
 * 1 a horizontal line at a y location.
 */
class RulerGuide {
    private int fLocation;
    private int fOrientation;

    RulerGuide(int location, int orientation) {
        fLocation = location;
        fOrientation = orientation;
    }

    int getLocation() {
        return fLocation;
    }

    void setLocation(int location) {
        fLocation = location;
    }

    int getOrientation() {
        return fOrientation;
    }
}
