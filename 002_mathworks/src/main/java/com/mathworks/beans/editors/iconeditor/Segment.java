package com.mathworks.beans.editors.iconeditor;

/**
 * A span of pixels [xl, xr] on row y waiting to be filled by the paint bucket; dy is the
 * direction (1 or -1) of the next row to look at.
 */
/* package */ class Segment {

    int y;
    int xl;
    int xr;
    int dy;

    Segment(int y, int xl, int xr, int dy) {
        this.y = y;
        this.xl = xl;
        this.xr = xr;
        this.dy = dy;
    }
}
