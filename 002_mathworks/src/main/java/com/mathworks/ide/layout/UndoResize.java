/*
 * Records one wrapper's move or resize so it can be undone and redone. The constructor snapshots
 * the control's location and size, plus the graphics object's properties for GObject wrappers, and
 * resizeComplete snapshots the result after the change. undo and redo put back the start or final
 * bounds and relayout controls that need it. They then either restore the properties or fire an
 * object-changed event, and finally reselect the wrapper.
 */
package com.mathworks.ide.layout;

import com.mathworks.mwt.undo.UndoableEdit;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;

class UndoResize implements UndoableEdit {
    private LayoutArea fLayout;
    private LOControlWrapper fWrapper;
    private Point fStartLocation;
    private Point fFinalLocation;
    private Dimension fStartSize;
    private Dimension fFinalSize;
    /**
     * Single-slot holders. The old properties are captured at construction, but the new ones only
     * when undo runs, so redo depends on an earlier undo.
     */
    private Object fOldValues[];
    private Object fNewValues[];

    UndoResize(LayoutArea layout, LOControlWrapper wrapper)  {
        fLayout = layout;
        fWrapper = wrapper;
        fStartLocation = fWrapper.getControl().getLocation();
        fStartSize = fWrapper.getControl().getSize();
        fOldValues = new Object[1];
        fNewValues = new Object[1];
        if (fWrapper.isGObject())
            fOldValues[0] = ((GObjectWrapper)fWrapper).getProperties();
    }

    /**
     * Returns true only if the size or the location changed. Any pair that stayed the same is set
     * to null so undo and redo leave that attribute alone. For example, a move from (10,10) to
     * (30,10) at a steady 50x20 nulls both sizes, and only the location is restored.
     */
    boolean resizeComplete() {
        fFinalLocation = fWrapper.getControl().getLocation();
        fFinalSize = fWrapper.getControl().getSize();
        boolean fRet = false;
        if (fStartSize.width != fFinalSize.width || fStartSize.height != fFinalSize.height ||
            fStartLocation.x != fFinalLocation.x || fStartLocation.y != fFinalLocation.y) {
            fRet = true;
            
            if (fStartSize.width == fFinalSize.width && fStartSize.height == fFinalSize.height) {
                fStartSize = null;
                fFinalSize = null;
            }
            if (fStartLocation.x == fFinalLocation.x && fStartLocation.y == fFinalLocation.y) {
                fStartLocation = null;
                fFinalLocation = null;
            }
        }
        return fRet;
    }

    /**
     * Undo the specified operation.
     */
    public void undo() {
        fLayout.selectAll(false);
        if (fStartLocation != null)
            fWrapper.getControl().setLocation(fStartLocation);
        if (fStartSize != null)
            fWrapper.getControl().setSize(fStartSize);
        // Controls flagged as needing layout are laid out again after their bounds are restored.
        if (fWrapper.getNeedsLayout()) {
            LayoutArea.forceLayout((Container)fWrapper.getControl());
        }
        if (fWrapper.isGObject()) {
            // Saves the current properties before overwriting them so that redo can reapply them.
            fNewValues[0] = ((GObjectWrapper)fWrapper).getProperties();
            Object[] properties = (Object[])fOldValues[0];
            ((GObjectWrapper)fWrapper).setProperties(properties);
            ((GObjectWrapper)fWrapper).updatePosition();
        } else {
            // Non-GObject wrappers have no saved properties, so the change is only announced
            // through an event.
            fLayout.fireObjectChangedEvent(fWrapper);
        }
        fWrapper.setSelected(true);
        fLayout.fireContentChangedEvent();
        fLayout.updateSelection();
        ((Component)fLayout).repaint(5);
    }

    /**
     *  Redo the specified operation.
     */
    public void redo() {
        fLayout.selectAll(false);
        if (fFinalLocation != null)
            fWrapper.getControl().setLocation(fFinalLocation);
        if (fFinalSize != null)
            fWrapper.getControl().setSize(fFinalSize);
        if (fWrapper.getNeedsLayout()) {
            LayoutArea.forceLayout((Container)fWrapper.getControl());
        }
        if (fWrapper.isGObject()) {
            Object[] properties = (Object[])fNewValues[0];
            ((GObjectWrapper)fWrapper).setProperties(properties);
            ((GObjectWrapper)fWrapper).updatePosition();
        } else {
            fLayout.fireObjectChangedEvent(fWrapper);
        }
        fWrapper.setSelected(true);
        fLayout.fireContentChangedEvent();
        fLayout.updateSelection();
        ((Component)fLayout).repaint(5);
    }

    /**
     *  Get the name of this undo function.
     *
     *  @return The name of this undo function
     */
    public String getName() {
        return "Resize";
    }
}
