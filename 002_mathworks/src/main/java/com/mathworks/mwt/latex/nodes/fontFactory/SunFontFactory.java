package com.mathworks.mwt.latex.nodes.fontFactory;

import java.awt.Font;

/**
 * The font factory of the Sun VM (Node loads it by name). A font the system lacks comes back as
 * the default font, as java.awt.Font does.
 */
public class SunFontFactory implements FontFactory {
    public Font createFont(String name, int style, int size) {
        return new Font(name, style, size);
    }
}
