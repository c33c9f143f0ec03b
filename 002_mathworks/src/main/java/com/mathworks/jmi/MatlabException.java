package com.mathworks.jmi;

/**
 * Thrown by the synchronous engine calls when the reply carries an error status.
 */
public class MatlabException extends Exception
{
    public MatlabException()
    {
    }
}
