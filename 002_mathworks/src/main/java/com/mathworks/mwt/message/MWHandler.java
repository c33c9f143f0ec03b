package com.mathworks.mwt.message;

/**
 * Receives the messages a looper delivers to it. A handler belongs to the looper it was added to
 * with MWLooper.addHandler, and its messageReceived runs on that looper's thread.
 */
public class MWHandler
{
    private MWLooper fLooper;

    public MWHandler()
    {
    }

    public MWLooper getLooper()
    {
        return fLooper;
    }

    void setLooper(MWLooper looper)
    {
        fLooper = looper;
    }

    protected void messageReceived(MWMessage message)
    {
    }
}
