package com.mathworks.ide.layout;

import java.awt.event.MouseEvent;

/**
 * <b>SelectDrag</b> is a MarqueeDrag whose box selects the controls inside it on release.
 * With shift or control held, the controls inside are toggled and the rest kept.
 */
final class SelectDrag extends MarqueeDrag
{
    SelectDrag(LayoutArea layoutArea)
    {
        super(layoutArea);
    }

    public void mouseReleased(MouseEvent evt)
    {
        super.mouseReleased(evt);
        fLayoutArea.handleAntTrackingSelection(getBounds(), evt.isShiftDown() || evt.isControlDown());
    }

    protected void constrainMarquee(boolean isDragConstrained)
    {
    }
}
