package com.mathworks.services;

import java.util.EventListener;

/**
 * Listener for changes of a Browseable tree.
 */
public interface BrowseableListener extends EventListener
{
}
