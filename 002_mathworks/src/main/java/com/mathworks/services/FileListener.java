package com.mathworks.services;

import java.util.EventListener;

/**
 * Hears that a tool's file changed (for instance saved under another name).
 */
public interface FileListener extends EventListener
{
    public void fileChanged(FileEvent event);
}
