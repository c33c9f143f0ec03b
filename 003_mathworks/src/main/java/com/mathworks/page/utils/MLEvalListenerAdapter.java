package com.mathworks.page.utils;

/**
 * An MLEvalListener that ignores every callback. Subclasses override the ones they need.
 */
public class MLEvalListenerAdapter implements MLEvalListener
{
    public void evalInitialize(int cmdID) { }

    public void evalSuccess(int cmdID, Object data) { }

    public void evalSuccess(int cmdID, Object data, Object[] extras) { }

    public void evalFailure(int cmdID, String message) { }

    public void evalFailure(int cmdID, String message, Object[] extras) { }
}
