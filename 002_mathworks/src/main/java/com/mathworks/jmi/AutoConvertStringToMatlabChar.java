package com.mathworks.jmi;

/**
 * Marks a class whose String results the engine converts to character arrays.
 */
public interface AutoConvertStringToMatlabChar
{
}
