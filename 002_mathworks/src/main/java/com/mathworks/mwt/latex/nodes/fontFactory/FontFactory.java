package com.mathworks.mwt.latex.nodes.fontFactory;

import java.awt.Font;

/**
 * Makes the fonts the TeX nodes draw with; Node picks the implementation that suits the running
 * VM.
 */
public interface FontFactory {
    Font createFont(String name, int style, int size);
}
