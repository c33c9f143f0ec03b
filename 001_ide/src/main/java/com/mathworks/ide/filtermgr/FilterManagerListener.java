/*
 * Receives FilterManagerEvents through four methods, one for each event type: added, removed,
 * selected and changed.
 */
package com.mathworks.ide.filtermgr;

import java.util.EventListener;

public interface FilterManagerListener extends EventListener
{
    void filterAdded(FilterManagerEvent e);

    void filterRemoved(FilterManagerEvent e);

    void filterSelected(FilterManagerEvent e);

    void filterChanged(FilterManagerEvent e);
}
