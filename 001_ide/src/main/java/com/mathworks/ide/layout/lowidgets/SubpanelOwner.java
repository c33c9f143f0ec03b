package com.mathworks.ide.layout.lowidgets;

import java.awt.Container;

/**
 * A control made of subpanels (tabs, cards) of which one is shown at a time.
 */
public interface SubpanelOwner {
    int getSubpanelCount();

    int getSubpanelIndex();

    Container getSubpanel(int index);

    void changePanelName(int index, String name);

    void addSubpanelListener(SubpanelListener l);

    void removeSubpanelListener(SubpanelListener l);
}
