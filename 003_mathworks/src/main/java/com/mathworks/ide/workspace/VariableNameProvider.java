package com.mathworks.ide.workspace;

import java.awt.Window;

/**
 * Supplies the names and classes of the selected variables and the window
 * they belong to.
 */
public interface VariableNameProvider {
    /**
     * returns a list of variable names
     */
    String[] getVariableNames();

    /**
     * Returns a list of variable classes.
     */
    String[] getVariableClasses();

    /**
     * Returns the Window that is the anchor of the menu that is calling this
     * method.  This is used for synchronizing mouse cursor changes for that
     * window.
     */
    Window getWindow();
}
