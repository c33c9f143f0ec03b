package com.mathworks.ide.layout.lowidgets;

import java.util.EventObject;

/**
 * Tells that the shown subpanel of a SubpanelOwner changed.
 */
public class SubpanelEvent extends EventObject {
    private int fSubpanelIndex;

    public SubpanelEvent(Object source, int subpanelIndex) {
        super(source);
        fSubpanelIndex = subpanelIndex;
    }

    public int getSubpanelIndex() {
        return fSubpanelIndex;
    }
}
