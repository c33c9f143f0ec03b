/*
 * Adds a file-selection callback and the SELECTION_CHANGED constant to the file listener contract.
 */
package com.mathworks.mlwidgets.mlservices.scc;

import com.mathworks.services.FileEvent;
import com.mathworks.services.FileListener;

public interface SccFileListener extends FileListener {
    public int SELECTION_CHANGED = 7;
    public void fileSelectionChanged(FileEvent event);
}
