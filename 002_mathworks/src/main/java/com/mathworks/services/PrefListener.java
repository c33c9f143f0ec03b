package com.mathworks.services;

import java.util.EventListener;

/**
 * Receives the changes of the preferences it was added for with Prefs.addListener.
 */
public interface PrefListener extends EventListener
{
    public void prefChanged(PrefEvent event);
}
