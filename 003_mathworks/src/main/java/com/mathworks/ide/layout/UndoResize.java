/*
 * Records a resize of one control wrapper, which may also move it. The constructor snapshots the
 * start location and size and, for a GObject, its properties. resizeComplete reads the final
 * bounds and reports whether anything changed. When something changed, it nulls whichever pair,
 * size or location, stayed the same, so undo and redo set only what actually moved. undo saves the
 * current GObject properties as new values before restoring the old ones, so redo depends on an
 * earlier undo. Both re-run layout when the wrapper needs it and notify through LayoutLooper for a
 * GObject, or through an object-changed event otherwise.
 */
package com.mathworks.ide.layout;

import com.mathworks.mwt.undo.UndoableEdit;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.util.Vector;

class UndoResize implements UndoableEdit
{
    private LayoutArea fLayout;
    private LOControlWrapper fWrapper;
    private Point fStartLocation;
    private Point fFinalLocation;
    private Dimension fStartSize;
    private Dimension fFinalSize;
    private Object[] fOldValues;
    private Object[] fNewValues;

    UndoResize(LayoutArea layout, LOControlWrapper wrapper)
    {
        fLayout = layout;
        fWrapper = wrapper;
        fStartLocation = fWrapper.getControl().getLocation();
        fStartSize = fWrapper.getControl().getSize();
        // One-element arrays; entry 0 holds the property array, or stays null for a wrapper that
        // is not a GObject.
        fOldValues = new Object[1];
        fNewValues = new Object[1];
        if (fWrapper.isGObject())
        {
            fOldValues[0] = ((GObjectWrapper) fWrapper).getProperties();
        }
    }

    boolean resizeComplete()
    {
        fFinalLocation = fWrapper.getControl().getLocation();
        fFinalSize = fWrapper.getControl().getSize();
        // Example: starting at 100x50 at (10, 10) and ending at 120x50 at (10, 10) sets changed
        // and nulls both locations while keeping both sizes.
        boolean changed =
            fStartSize.width != fFinalSize.width ||
            fStartSize.height != fFinalSize.height ||
            fStartLocation.x != fFinalLocation.x ||
            fStartLocation.y != fFinalLocation.y;

        // When nothing changed, all four values stay set.
        if (changed)
        {
            if (fStartSize.width == fFinalSize.width && fStartSize.height == fFinalSize.height)
            {
                fStartSize = null;
                fFinalSize = null;
            }
            if (fStartLocation.x == fFinalLocation.x && fStartLocation.y == fFinalLocation.y)
            {
                fStartLocation = null;
                fFinalLocation = null;
            }
        }
        return changed;
    }

    public void undo()
    {
        fLayout.selectAll(false);
        if (fStartLocation != null)
        {
            fWrapper.getControl().setLocation(fStartLocation);
        }
        if (fStartSize != null)
        {
            fWrapper.getControl().setSize(fStartSize);
        }
        // Lays out the control's children again after its bounds change, when the wrapper reports
        // that it needs layout.
        if (fWrapper.getNeedsLayout())
        {
            LayoutArea.forceLayout((Container) fWrapper.getControl());
        }

        if (fWrapper.isGObject())
        {
            // Saves the current properties before restoring the old ones, so redo can reapply
            // them.
            fNewValues[0] = ((GObjectWrapper) fWrapper).getProperties();

            Object[] values = (Object[]) fOldValues[0];
            ((GObjectWrapper) fWrapper).setProperties(values);

            Vector wrapper = new Vector(1);
            wrapper.addElement(fWrapper);
            // LayoutLooper.requestMove takes a vector, so the single wrapper is wrapped in one.
            LayoutLooper.requestMove(wrapper, fLayout);
        }
        else
        {
            fLayout.fireObjectChangedEvent(fWrapper);
        }

        // The wrapper is selected again only after the change has been applied and reported.
        fWrapper.setSelected(true);

        fLayout.fireContentChangedEvent();

        fLayout.updateSelection();
        ((Component) fLayout).repaint(5L);
    }

    public void redo()
    {
        fLayout.selectAll(false);
        if (fFinalLocation != null)
        {
            fWrapper.getControl().setLocation(fFinalLocation);
        }
        if (fFinalSize != null)
        {
            fWrapper.getControl().setSize(fFinalSize);
        }
        if (fWrapper.getNeedsLayout())
        {
            LayoutArea.forceLayout((Container) fWrapper.getControl());
        }

        if (fWrapper.isGObject())
        {
            // Uses the values saved by the last undo.
            Object[] values = (Object[]) fNewValues[0];
            ((GObjectWrapper) fWrapper).setProperties(values);

            Vector wrapper = new Vector(1);
            wrapper.addElement(fWrapper);
            LayoutLooper.requestMove(wrapper, fLayout);
        }
        else
        {
            fLayout.fireObjectChangedEvent(fWrapper);
        }

        fWrapper.setSelected(true);

        fLayout.fireContentChangedEvent();

        fLayout.updateSelection();
        ((Component) fLayout).repaint(5L);
    }

    public String getName()
    {
        return "Resize";
    }
}
