/*
 * Records a deletion of control wrappers and glue wrappers so the layout area can put them back on
 * undo and take them out again on redo. The constructor snapshots each control's owner and its
 * index in that owner, using the layout area as owner when a wrapper has no parent. Glues are
 * always indexed within the layout area itself. undo and redo walk the same arrays from first to
 * last and pass the wrappers for which isGObject is true to LayoutLooper in one batch. They then
 * reconnect or disconnect glues, fire a content-changed event, refresh the selection and repaint.
 */
package com.mathworks.ide.layout;

import com.mathworks.mwt.undo.UndoableEdit;

import java.awt.Component;
import java.util.Vector;

/**
 * Must be built while the deleted wrappers are still in place, because each index is read from the
 * wrapper's current owner.
 */
class UndoDelete implements UndoableEdit
{
    private LayoutArea fLayout;
    private int fControlCount;
    /**
     * Parallel arrays of length fControlCount: entry i is a control, the owner it sat in, and its
     * position in that owner when the edit was recorded.
     */
    private LOControlWrapper[] fControlWrappers;
    private LOWrapperOwner[] fControlOwners;
    private int[] fControlIndexs;
    private int fGlueCount;
    private LOGlueWrapper[] fGlueWrappers;
    /**
     * Positions of the glues within the layout area; both glue arrays stay null and fGlueCount
     * stays zero when no glue vector is passed.
     */
    private int[] fGlueIndexs;

    UndoDelete(LayoutArea layout, Vector controls, Vector glues)
    {
        fLayout = layout;

        fControlCount = controls.size();
        fControlWrappers = new LOControlWrapper[fControlCount];
        fControlOwners = new LOWrapperOwner[fControlCount];
        fControlIndexs = new int[fControlCount];

        // copyInto keeps the vector's order, so undo and redo replay the controls in the order the
        // caller listed them.
        controls.copyInto(fControlWrappers);
        for (int i = 0; i < fControlCount; i++)
        {
            fControlOwners[i] = fControlWrappers[i].getParent();
            // A wrapper with no parent sits directly in the layout area, so the area itself is
            // recorded as the owner.
            if (fControlOwners[i] == null)
            {
                fControlOwners[i] = fLayout;
            }
            fControlIndexs[i] = fControlOwners[i].getIndexOfWrapper(fControlWrappers[i]);
        }

        // A null glue vector is allowed and means no glue is restored or removed.
        if (glues != null)
        {
            fGlueCount = glues.size();
            fGlueWrappers = new LOGlueWrapper[fGlueCount];
            fGlueIndexs = new int[fGlueCount];

            glues.copyInto(fGlueWrappers);
            for (int i = 0; i < fGlueCount; i++)
            {
                fGlueIndexs[i] = fLayout.getIndexOfWrapper(fGlueWrappers[i]);
            }
        }
    }

    public void undo()
    {
        // update layout
        {
            // Clears the selection first, so only the restored wrappers end up selected.
            fLayout.selectAll(false);

            // Gathers GObject controls of type 26 or 27 owned directly by the layout area, so that
            // LayoutLooper receives them as one request after every control is back.
            Vector vectorizingWrappers = new Vector(fControlCount);
            for (int i = 0; i < fControlCount; i++)
            {
                if (fControlWrappers[i].isGObject())
                {
                    LOControlWrapper controlWrapper = (GObjectWrapper) fControlWrappers[i];

                    controlWrapper.setSelected(true);
                    // Only these types in the layout area insert with the wait-vectorizing flag
                    // set, and the flag is cleared straight after so later inserts run without it.
                    if (fControlOwners[i].equals(fLayout) && (
                        controlWrapper.getControlType() == 27 ||
                        controlWrapper.getControlType() == 26))
                    {
                        vectorizingWrappers.addElement(controlWrapper);
                        fLayout.setWaitVectorizing(true);
                        fControlOwners[i].addWrapper(controlWrapper, fControlIndexs[i]);
                        fLayout.setWaitVectorizing(false);
                    }
                    else
                    {
                        fControlOwners[i].addWrapper(controlWrapper, fControlIndexs[i]);
                    }
                    
                    // Among GObject controls, only beans get their services back; non-GObject
                    // controls are always re-registered and given services below.
                    if (fControlWrappers[i].isBean())
                    {
                        fLayout.addServices(fControlWrappers[i]);
                    }
                }

                else
                {
                    fControlWrappers[i].setSelected(true);
                    fControlOwners[i].addWrapper(
                        fControlWrappers[i], fControlIndexs[i]);
                    // Registers the wrapper and then adds services; redo reverses this by removing
                    // services, unregistering, and then removing the wrapper.
                    fLayout.register(fControlWrappers[i]);
                    fLayout.addServices(fControlWrappers[i]);
                }
            }
            
            if (vectorizingWrappers.size() > 0)
            {
                // The vector holds plain Objects, so each element is cast into a typed array for
                // LayoutLooper.
                GObjectWrapper[] gobj = new GObjectWrapper[vectorizingWrappers.size()];
                for (int i = 0; i < vectorizingWrappers.size(); i++)
                {
                    gobj[i] = (GObjectWrapper) vectorizingWrappers.elementAt(i);
                }
                LayoutLooper.requestGObjects(fLayout.getFigure(), gobj, fLayout);
            }
            
            // Glues go back only after every control is restored, and each glue reconnects once it
            // is inserted; redo disconnects each glue before removing it.
            for (int i = 0; i < fGlueCount; i++)
            {
                fLayout.addWrapper(fGlueWrappers[i], fGlueIndexs[i]);
                fGlueWrappers[i].reconnect();
            }

            fLayout.fireContentChangedEvent();

            // repaint(5L) asks AWT to repaint the area within 5 milliseconds.
            fLayout.updateSelection();
            ((Component) fLayout).repaint(5L);
        }
    }

    public void redo()
    {
        {
            fLayout.selectAll(false);

            Vector vectorizingWrappers = new Vector(fControlCount);
            for (int i = 0; i < fControlCount; i++)
            {
                if (fControlWrappers[i].isGObject())
                {
                    LOControlWrapper controlWrapper = (GObjectWrapper) fControlWrappers[i];

                    // Services are removed and the wrapper unregistered before it leaves its
                    // owner, mirroring undo in reverse order.
                    fLayout.removeServices(controlWrapper);
                    fLayout.unregister(controlWrapper);
                    if (fControlOwners[i].equals(fLayout) && (
                        controlWrapper.getControlType() == 27 ||
                        controlWrapper.getControlType() == 26))
                    {
                        vectorizingWrappers.addElement(controlWrapper);
                        fLayout.setWaitVectorizing(true);
                        fControlOwners[i].removeWrapper(controlWrapper);
                        fLayout.setWaitVectorizing(false);
                    }
                    else
                    {
                        fControlOwners[i].removeWrapper(controlWrapper);
                    }
                }
                else
                {
                    fLayout.removeServices(fControlWrappers[i]);
                    fLayout.unregister(fControlWrappers[i]);
                    fControlOwners[i].removeWrapper(fControlWrappers[i]);
                }
            }
            
            if (vectorizingWrappers.size() > 0)
            {
                GObjectWrapper[] gobj = new GObjectWrapper[vectorizingWrappers.size()];
                for (int i = 0; i < vectorizingWrappers.size(); i++)
                {
                    gobj[i] = (GObjectWrapper) vectorizingWrappers.elementAt(i);
                }
                // Sends the batched type 26 and 27 wrappers to LayoutLooper for deletion in a
                // single call.
                LayoutLooper.deleteGObjects(gobj, fLayout);
            }

            for (int i = 0; i < fGlueCount; i++)
            {
                fGlueWrappers[i].disconnect();
                fLayout.removeWrapper(fGlueWrappers[i]);
            }

            fLayout.fireContentChangedEvent();

            fLayout.updateSelection();
            ((Component) fLayout).repaint(5L);
        }
    }

    public String getName()
    {
        return "Delete";
    }
}
