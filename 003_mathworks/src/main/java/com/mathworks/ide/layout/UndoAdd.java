/*
 * Undoable record of adding a set of wrappers to a layout area. The constructor snapshots each
 * wrapper with the owner it had at that point. undo removes every wrapper and redo puts every one
 * back, with type 28 handled as glue that is disconnected or reconnected. Types 26 and 27 owned
 * directly by the layout are also gathered and passed as one batch to LayoutLooper after the loop.
 * Both paths then fire one content-changed event, update the selection and repaint.
 */
package com.mathworks.ide.layout;

import com.mathworks.mwt.undo.UndoableEdit;

import java.awt.Component;
import java.util.Vector;

class UndoAdd implements UndoableEdit
{
    private LayoutArea          fLayout;
    /**
     * fWrappers and fOwners are parallel arrays of length fWrapperCount; fOwners[i] is the owner
     * of fWrappers[i] when the edit was made.
     */
    private int                 fWrapperCount;
    private LOControlWrapper    fWrappers[];
    private LOWrapperOwner      fOwners[];

    UndoAdd(LayoutArea layout, Vector wrapperList)
    {
        fLayout = layout;
        fWrapperCount = wrapperList.size();
        fWrappers = new LOControlWrapper[fWrapperCount];
        fOwners = new LOWrapperOwner[fWrapperCount];

        for (int i = 0; i < fWrapperCount; i++)
        {
            fWrappers[i] = (LOControlWrapper) wrapperList.elementAt(i);
            fOwners[i] = fWrappers[i].getParent();
            // A wrapper with no parent is owned by the layout itself, so undo and redo target the
            // layout directly.
            if (fOwners[i] == null)
            {
                fOwners[i] = fLayout;
            }
        }
    }

    public void undo()
    {
        LOControlWrapper wrapper;
        // Clears the selection so no removed wrapper stays selected.
        fLayout.selectAll(false);

        // Axes and panels owned by the layout are deleted together afterwards
        Vector deferred = new Vector(fWrapperCount);

        for (int i = 0; i < fWrapperCount; ++i)
        {

            // Remove the wrapper from the layout
            if (fWrappers[i].getControlType() == 28)
            {
                ((LOGlueWrapper) fWrappers[i]).disconnect();
                // Glue is disconnected before removal and, unlike the other kinds, is neither
                // unregistered nor stripped of services.
                fLayout.removeWrapper(fWrappers[i]);
            }
            else if (fWrappers[i].isGObject())    // Graphics objects/containers
            {
                wrapper = (GObjectWrapper) fWrappers[i];
                // Services and registration are dropped before the owner removes the wrapper.
                fLayout.removeServices(fWrappers[i]);
                fLayout.unregister(fWrappers[i]);
                if (fOwners[i].equals(fLayout) && (wrapper.getControlType() == 27
                	|| wrapper.getControlType() == 26))
                {
                    deferred.addElement(wrapper);
                    // The wait flag is raised only around this single removal and lowered again,
                    // so it is already off before the batched delete below.
                    fLayout.setWaitVectorizing(true);
                    fOwners[i].removeWrapper(wrapper);
                    fLayout.setWaitVectorizing(false);
                }
                else
                {
                    fOwners[i].removeWrapper(wrapper);
                }
            }
            else
            {   // UI Controls
                fLayout.removeServices(fWrappers[i]);
                fLayout.unregister(fWrappers[i]);
                fOwners[i].removeWrapper(fWrappers[i]);
            }
        }
        if (deferred.size() > 0)
        {
            // Copies the batch into a typed array for LayoutLooper.
            GObjectWrapper[] deferredArray = new GObjectWrapper[deferred.size()];
            for (int i = 0; i < deferred.size(); i++)
            {
                deferredArray[i] = (GObjectWrapper) deferred.elementAt(i);
            }
            LayoutLooper.deleteGObjects(deferredArray, fLayout);
        }
        // Listeners hear about the content change once, after all removals.
        fLayout.fireContentChangedEvent();
        fLayout.updateSelection();
        ((Component)fLayout).repaint(5L);
    }

    public void redo()
    {
        // Clearing first means that only the re-added wrappers end up selected.
        fLayout.selectAll(false);
        LOControlWrapper wrapper;

        // Axes and panels owned by the layout are requested together afterwards
        Vector deferred = new Vector(fWrapperCount);

        for (int i = 0; i < fWrapperCount; ++i)
        {
            if (fWrappers[i].getControlType() == 28)
            {
                // The reverse of undo: glue is added back to the layout first and then
                // reconnected.
                fLayout.addWrapper(fWrappers[i], -1);
                ((LOGlueWrapper) fWrappers[i]).reconnect();
            }
            else if (fWrappers[i].isGObject())    // Graphics objects
            {
                wrapper = (GObjectWrapper) fWrappers[i];
                // Graphics wrappers are marked selected before their owner takes them back.
                wrapper.setSelected(true);
                if (fOwners[i].equals(fLayout) && (wrapper.getControlType() == 27
                    || wrapper.getControlType() == 26))
                {
                    deferred.addElement(wrapper);
                    fLayout.setWaitVectorizing(true);
                    fOwners[i].addWrapper(wrapper, -1);
                    fLayout.setWaitVectorizing(false);
                }
                else
                {
                    fOwners[i].addWrapper(wrapper, -1);
                }
                // Services are restored only for graphics wrappers that are beans.
                if (wrapper.isBean())
                {
                    fLayout.addServices(wrapper);
                }
            }
            else    // UI Controls
            {
                fWrappers[i].setSelected(true);
                fOwners[i].addWrapper(fWrappers[i], -1);
                // UI controls are registered and given services after being re-added, the reverse
                // of undo's order.
                fLayout.register(fWrappers[i]);
                fLayout.addServices(fWrappers[i]);
            }
        }
        if (deferred.size() > 0)
        {
            GObjectWrapper[] deferredArray = new GObjectWrapper[deferred.size()];
            for (int i = 0; i < deferred.size(); i++)
            {
                deferredArray[i] = (GObjectWrapper) deferred.elementAt(i);
            }
            // The batch is requested against the layout's figure in one call.
            LayoutLooper.requestGObjects(fLayout.getFigure(),
                                         deferredArray,
                                         fLayout);
        }
        fLayout.fireContentChangedEvent();
        fLayout.updateSelection();
        ((Component)fLayout).repaint(5L);
    }

    public String getName()
    {
        // Fixed label for this edit.
        return "Add";
    }
}
