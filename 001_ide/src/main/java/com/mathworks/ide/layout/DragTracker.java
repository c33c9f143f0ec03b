package com.mathworks.ide.layout;

import java.awt.event.MouseEvent;

/**
 * A mouse gesture in the layout area, from press through drags to release.
 */
interface DragTracker {
    void mousePressed(MouseEvent e);

    void mouseDragged(MouseEvent e);

    void mouseReleased(MouseEvent e);
}
