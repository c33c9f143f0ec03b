/*
 * Records a move of control wrappers so it can be reversed and replayed. The constructor captures
 * each wrapper's start location, owner and index in that owner, and for a GObject wrapper its
 * properties. moveComplete must be called after the drag to capture the final location and owner
 * and to report whether anything changed. undo returns wrappers to their start owner and index and
 * restores the old properties, saving the current properties as new values, which redo then
 * applies. After either call, LayoutLooper is notified when the area has a figure; otherwise an
 * object-changed event is fired.
 */
package com.mathworks.ide.layout;

import com.mathworks.mwt.undo.UndoableEdit;

import java.awt.Component;
import java.awt.Point;
import java.util.Vector;

class UndoMove implements UndoableEdit
{
    private LayoutArea fLayout;
    private int fNumWrappers;
    private LOControlWrapper[] fWrappers;
    private Point[] fStartLocations;
    private Point[] fFinalLocations;
    private Object[] fObjects;
    private LOWrapperOwner[] fStartOwners;
    private int[] fStartIndexs;
    private LOWrapperOwner[] fFinalOwners;
    /**
     * Entry i holds wrapper i's property array, or null for a wrapper that is not a GObject;
     * fNewValues is filled only when undo runs, so redo depends on an earlier undo.
     */
    private Object[] fOldValues;
    private Object[] fNewValues;

    UndoMove(LayoutArea layout, Vector wrappers)
    {
        fLayout = layout;
        fNumWrappers = wrappers.size();
        fWrappers = new LOControlWrapper[fNumWrappers];
        fStartLocations = new Point[fNumWrappers];
        fFinalLocations = new Point[fNumWrappers];
        fObjects = new Object[fNumWrappers];
        fStartOwners = new LOWrapperOwner[fNumWrappers];
        fStartIndexs = new int[fNumWrappers];
        fFinalOwners = new LOWrapperOwner[fNumWrappers];
        fOldValues = new Object[fNumWrappers];
        fNewValues = new Object[fNumWrappers];

        for (int i = 0; i < fNumWrappers; i++)
        {
            fWrappers[i] = (LOControlWrapper) wrappers.elementAt(i);
            // Component.getLocation returns a new Point, so later drags do not alter the recorded
            // start.
            fStartLocations[i] = fWrappers[i].getControl().getLocation();
            fObjects[i] = fWrappers[i].getBean();
            fStartOwners[i] = fWrappers[i].getParent();
            // A parentless wrapper belongs directly to the layout area.
            if (fStartOwners[i] == null)
            {
                fStartOwners[i] = fLayout;
            }
            // The index is taken before the move, so undo can reinsert the wrapper at its old
            // slot.
            fStartIndexs[i] = fStartOwners[i].getIndexOfWrapper(fWrappers[i]);
            if (fWrappers[i].isGObject())
            {
                fOldValues[i] = ((GObjectWrapper) fWrappers[i]).getProperties();
            }
        }
    }

    /**
     * Returns true if any wrapper changed x, y or owner. Example: a wrapper dragged from (10, 20)
     * to (10, 25) in the same owner sets changed; one left at (10, 20) in the same owner does not.
     */
    boolean moveComplete()
    {
        boolean changed = false;
        for (int i = 0; i < fNumWrappers; i++)
        {
            fFinalLocations[i] = fWrappers[i].getControl().getLocation();
            fFinalOwners[i] = fWrappers[i].getParent();
            if (fFinalOwners[i] == null)
            {
                fFinalOwners[i] = fLayout;
            }
            // Owners are compared by identity, not with equals.
            if (fStartLocations[i].x != fFinalLocations[i].x ||
                fStartLocations[i].y != fFinalLocations[i].y ||
                fStartOwners[i] != fFinalOwners[i])
            {
                changed = true;
            }
        }

        return changed;
    }

    public void undo()
    {
        fLayout.selectAll(false);

        Vector movedWrappers = new Vector();
        for (int i = 0; i < fNumWrappers; i++)
        {
            // Only wrappers whose owner changed are moved between owners; the others just get
            // their location reset.
            if (fFinalOwners[i] != fStartOwners[i])
            {
                fFinalOwners[i].removeWrapper(fWrappers[i]);
                fStartOwners[i].addWrapper(fWrappers[i], fStartIndexs[i]);
            }
            fWrappers[i].getControl().setLocation(fStartLocations[i]);
            fWrappers[i].setSelected(true);
            movedWrappers.addElement(fWrappers[i]);

            if (fWrappers[i].isGObject())
            {
                // Saves the current properties before overwriting them, so redo can reapply them.
                fNewValues[i] = ((GObjectWrapper) fWrappers[i]).getProperties();
                Object[] values = (Object[]) fOldValues[i];
                ((GObjectWrapper) fWrappers[i]).setProperties(values);
            }
        }

        // With a figure present the change goes through LayoutLooper; without one, listeners get
        // an object-changed event.
        if (fLayout.getFigure() != null)
        {
            LayoutLooper.requestMove(movedWrappers, fLayout);
        }
        else
        {
            fLayout.fireObjectChangedEvent(movedWrappers);
        }

        fLayout.fireContentChangedEvent();

        fLayout.updateSelection();
        ((Component) fLayout).repaint(5L);
    }

    public void redo()
    {
        fLayout.selectAll(false);

        Vector movedWrappers = new Vector();
        for (int i = 0; i < fNumWrappers; i++)
        {
            if (fFinalOwners[i] != fStartOwners[i])
            {
                fStartOwners[i].removeWrapper(fWrappers[i]);
                // Passes -1 because no final index is recorded, unlike the start index used by
                // undo.
                fFinalOwners[i].addWrapper(fWrappers[i], -1);
            }
            fWrappers[i].getControl().setLocation(fFinalLocations[i]);
            fWrappers[i].setSelected(true);
            movedWrappers.addElement(fWrappers[i]);

            if (fWrappers[i].isGObject())
            {
                Object[] values = (Object[]) fNewValues[i];
                ((GObjectWrapper) fWrappers[i]).setProperties(values);
            }
        }

        if (fLayout.getFigure() != null)
        {
            LayoutLooper.requestMove(movedWrappers, fLayout);
        }
        else
        {
            fLayout.fireObjectChangedEvent(movedWrappers);
        }

        fLayout.fireContentChangedEvent();

        fLayout.updateSelection();
        ((Component) fLayout).repaint(5L);
    }

    public String getName()
    {
        return "Move";
    }
    
}
