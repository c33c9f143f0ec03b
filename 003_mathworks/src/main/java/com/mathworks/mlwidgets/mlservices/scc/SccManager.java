package com.mathworks.mlwidgets.mlservices.scc;

import com.mathworks.services.FileEvent;

import java.util.Vector;

/**
 * Joins the tools that show files to source control: each registered provider gets a listener
 * that builds and updates its source control menus, and a change of the files' status made
 * through one provider updates the menus of all of them.
 */
public class SccManager
{
    private static Vector sListeners = new Vector();

    public static synchronized void registerSccFileProvider(SccFileProvider provider)
    {
        SccFileListenerImpl listener = new SccFileListenerImpl(provider);
        sListeners.addElement(listener);
        provider.addSccFileListener(listener);
    }

    /** The status of the files changed: every provider's menus are brought up to date. */
    public static void fireSccStatusChange(String[] files)
    {
        Vector listeners;
        synchronized (SccManager.class)
        {
            listeners = (Vector) sListeners.clone();
        }
        for (int i = 0; i < listeners.size(); i++)
        {
            SccFileListener listener = (SccFileListener) listeners.elementAt(i);
            listener.fileSelectionChanged(new FileEvent(listener, null, null));
        }
    }
}
