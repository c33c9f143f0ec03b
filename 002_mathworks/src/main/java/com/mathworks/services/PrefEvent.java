package com.mathworks.services;

/**
 * Tells a PrefListener which preference changed. The only event type is 1: a value changed.
 */
public class PrefEvent
{
    private String fPrefKey;
    private int fEventType;

    public PrefEvent(String prefKey, int eventType)
    {
        fPrefKey = prefKey;
        fEventType = eventType;
    }

    public String getPrefKey()
    {
        return fPrefKey;
    }

    public int getEventType()
    {
        return fEventType;
    }
}
