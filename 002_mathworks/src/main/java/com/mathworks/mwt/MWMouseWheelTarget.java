/*
 * Callback interface that receives mouse wheel turns as a delta and a delta type.
 */
package com.mathworks.mwt;

public interface MWMouseWheelTarget
{
    void mouseWheelTurned(int delta, int deltaType);
}
