package com.mathworks.page.utils;

import com.mathworks.page.propertyeditor.PropertyChanger;

import java.util.Vector;

/**
 * The changes made in a property editor that are not applied yet, in the order they were made:
 * property values (PropertyPair) and commands (MLEval). Applying sets them on the objects in
 * that order; dispatching hands them to another broker.
 */
public class PropertyActionQueue
{
    private Vector fActions = new Vector();

    public PropertyActionQueue() { }

    public synchronized void addElement(PropertyPair values)
    {
        fActions.addElement(values);
    }

    public synchronized void addElement(MLEval action)
    {
        fActions.addElement(action);
    }

    public void propertyChanged(PropertyPair values)
    {
        addElement(values);
    }

    public void propertyActionPerformed(MLEval action)
    {
        addElement(action);
    }

    public synchronized boolean isPendingChanges()
    {
        return !fActions.isEmpty();
    }

    public synchronized void clearPendingChanges()
    {
        fActions.removeAllElements();
    }

    private synchronized Object[] takeAll()
    {
        Object[] actions = new Object[fActions.size()];
        fActions.copyInto(actions);
        fActions.removeAllElements();
        return actions;
    }

    /**
     * Applies the changes on the Matlab thread, then shows the message in the broker's status.
     */
    public void applyPendingChanges(final PropertyChanger broker, final String message)
    {
        MLEval.whenMatlabReady(new Runnable() {
            public void run() {
                mtApplyPendingChanges(broker, message);
            }
        });
    }

    /**
     * Applies the changes on the calling (Matlab) thread. The first failure stops the rest and its
     * message is shown instead.
     */
    public void mtApplyPendingChanges(PropertyChanger broker, String message)
    {
        Object[] actions = takeAll();
        try {
            for (int i = 0; i < actions.length; i++) {
                if (actions[i] instanceof PropertyPair)
                    ((PropertyPair) actions[i]).mtSet();
                else
                    ((MLEval) actions[i]).mtFeval();
            }
        } catch (Exception e) {
            message = e.getMessage();
        }
        if (broker != null)
            broker.setStatusText(message);
    }

    /**
     * Hands the changes, in order, to another changer and empties the queue.
     */
    public void dispatchActions(PropertyChanger broker)
    {
        Object[] actions = takeAll();
        for (int i = 0; i < actions.length; i++) {
            if (actions[i] instanceof PropertyPair)
                broker.propertyChanged((PropertyPair) actions[i]);
            else
                broker.propertyActionPerformed((MLEval) actions[i]);
        }
    }
}
