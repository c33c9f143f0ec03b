/*
 * Interface for supplying variable names, a variable class string and an AWT Frame.
 */
package com.mathworks.ide.workspace;

import java.awt.Frame;

public interface VariableNameProvider {
    public String getVariableName();
    public String[] getVariableNames();
    public String getVariableClass();
    public Frame getFrame();
    
}
