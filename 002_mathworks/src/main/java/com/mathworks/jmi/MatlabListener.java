package com.mathworks.jmi;

/**
 * Receives the events Matlab.fireEvent sends (quitting, ctrl-c).
 */
public interface MatlabListener
{
    public void matlabEvent(MatlabEvent event);
}
