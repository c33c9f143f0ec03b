package com.mathworks.ide.workspace;

import java.awt.Frame;

/**
 * Class VariableNameProvider is a simple interface for providing variable names,
 * classes, and a frame.
 */
public interface VariableNameProvider
{
    /**
     * The interface does not require the two arrays to match in length.
     */
    public String [] getVariableNames();
    public String [] getVariableClasses();

    public Frame getFrame();
}
