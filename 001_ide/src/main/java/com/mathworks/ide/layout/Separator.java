/*
 * A square, opaque canvas whose preferred width and height both equal the size given at
 * construction.
 */
package com.mathworks.ide.layout;

import com.mathworks.mwt.MWCanvas;

import java.awt.Dimension;

class Separator extends MWCanvas {
    private int fSize;

    protected Separator(int size) {
        this.fSize = size;
        this.setOpaque(true);
    }

    public Dimension getPreferredSize() {
        return new Dimension(this.fSize, this.fSize);
    }
}
