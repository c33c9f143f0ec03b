package com.mathworks.jmi;

/**
 * Receives the reply to a request sent to the engine: the status word and the result.
 */
public interface CompletionObserver
{
    public void completed(int status, Object result);
}
