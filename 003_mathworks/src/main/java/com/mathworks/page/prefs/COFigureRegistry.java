package com.mathworks.page.prefs;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One entry per figure handle with the figure's copy-template state (0 untouched, 1 the copy
 * options are applied, 2 restored) and the listeners told when it changes.
 */
public class COFigureRegistry
{
    private static Hashtable sEntries = new Hashtable();

    private int fState = 0;
    private Vector fListeners = new Vector();

    private COFigureRegistry() { }

    /**
     * The entry of the figure, made when there is none yet.
     */
    public static synchronized COFigureRegistry CreateCOFigRegEntry(double figure)
    {
        Double key = new Double(figure);
        COFigureRegistry entry = (COFigureRegistry) sEntries.get(key);
        if (entry == null) {
            entry = new COFigureRegistry();
            sEntries.put(key, entry);
        }
        return entry;
    }

    /**
     * The entry of the figure, or null when it has none.
     */
    public static synchronized COFigureRegistry GetCOFigRegEntry(double figure)
    {
        return (COFigureRegistry) sEntries.get(new Double(figure));
    }

    /**
     * Drops the listener from every entry.
     */
    public static synchronized void removeObsoleteListeners(COListener listener)
    {
        for (Enumeration e = sEntries.elements(); e.hasMoreElements();)
            ((COFigureRegistry) e.nextElement()).removeCOFigRegListener(listener);
    }

    public int getState()
    {
        return fState;
    }

    public synchronized void addCOFigRegListener(COListener listener)
    {
        if (!fListeners.contains(listener))
            fListeners.addElement(listener);
    }

    public synchronized void removeCOFigRegListener(COListener listener)
    {
        fListeners.removeElement(listener);
    }

    /**
     * Sets the state and tells the listeners.
     */
    public void COFigRegTrigger(int state)
    {
        Object[] listeners;
        synchronized (this) {
            fState = state;
            listeners = fListeners.toArray();
        }
        for (int i = 0; i < listeners.length; i++)
            ((COListener) listeners[i]).COChanged(state);
    }
}
