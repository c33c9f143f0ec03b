/*
 * Told by a SubpanelOwner when the index of its shown subpanel changes.
 */
package com.mathworks.ide.layout.lowidgets;

import java.util.EventListener;

public interface SubpanelListener extends EventListener {
    void subpanelIndexChanged(SubpanelEvent e);
}
