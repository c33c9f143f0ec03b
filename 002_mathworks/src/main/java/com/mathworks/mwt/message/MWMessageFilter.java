package com.mathworks.mwt.message;

/**
 * Decides whether a looper may deliver a message now: 0 holds it in the queue, any other
 * value lets it through. A held message is tested again after notifyAll on the looper.
 */
public interface MWMessageFilter
{
    public int filterMessage(MWMessage message);
}
