package com.mathworks.ide.layout;

import com.mathworks.mwt.undo.UndoableEdit;

import java.util.Vector;

/**
 * Records deleted controls and glue, with their owners and indexes, so that undo can restore each
 * one to its old position.
 */
class UndoDelete implements UndoableEdit {
    private LayoutArea fLayout;
    private int fControlCount;
    private LOControlWrapper[] fControlWrappers;
    private LOWrapperOwner[] fControlOwners;
    private int[] fControlIndexs;
    private int fGlueCount;
    private LOGlueWrapper[] fGlueWrappers;
    private int[] fGlueIndexs;

    UndoDelete(LayoutArea layout, Vector controls, Vector glues) {
        fLayout = layout;

        //
        // Save the Controls being deleted, so we can add them again later.
        //
        fControlCount = controls.size();
        fControlWrappers = new LOControlWrapper[fControlCount];
        fControlOwners = new LOWrapperOwner[fControlCount];
        fControlIndexs = new int[fControlCount];
        controls.copyInto(fControlWrappers);

        //
        // Save the regular wrapper owners and indexes, which we'll need
        // to later add the controls back to their original positions.
        //
        for (int ii = 0; ii < fControlCount; ii++) {
            // A control with no parent sits directly in the layout, so the layout is recorded as
            // its owner.
            fControlOwners[ii] = fControlWrappers[ii].getParent();

            if (fControlOwners[ii] == null) {
                fControlOwners[ii] = fLayout;
            }

            // This must run before the controls are removed, while each wrapper can still be found
            // in its owner.
            fControlIndexs[ii] = fControlOwners[ii].getIndexOfWrapper(fControlWrappers[ii]);
        }

        //
        // If there are any glue wrappers, record them, too.
        //
        if (glues != null) {
            fGlueCount = glues.size();
            fGlueWrappers = new LOGlueWrapper[fGlueCount];
            fGlueIndexs = new int[fGlueCount];
            glues.copyInto(fGlueWrappers);

            for (int ii = 0; ii < fGlueCount; ii++) {
                fGlueIndexs[ii] = fLayout.getIndexOfWrapper(fGlueWrappers[ii]);
            }
        }
    }

    public void undo() {
        fLayout.selectAll(false);

        //
        // Add back all deleted controls and re-register them.
        //
        for (int ii = 0; ii < fControlCount; ii++) {
            // Each control is reinserted at its recorded index, then registered and given its
            // services again. Redo undoes these steps in reverse order.
            fControlOwners[ii].addWrapper(fControlWrappers[ii], fControlIndexs[ii]);
            fLayout.register(fControlWrappers[ii]);
            fLayout.addServices(fControlWrappers[ii]);
            fControlWrappers[ii].setSelected(true);
        }        

        //
        // Add back all deleted glue.
        //
        for (int ii = 0; ii < fGlueCount; ii++) {
            fLayout.addWrapper(fGlueWrappers[ii], fGlueIndexs[ii]);
            fGlueWrappers[ii].reconnect();
        }

        fLayout.fireContentChangedEvent();
        fLayout.updateSelection();
        fLayout.repaint(5L);
    }

    public void redo() {
        fLayout.selectAll(false);

        //
        // Remove all controls and unregister them.
        //
        for (int ii = 0; ii < fControlCount; ii++) {
            // Services are removed and the control is unregistered before it leaves its owner,
            // which mirrors undo.
            fLayout.removeServices(fControlWrappers[ii]);
            fLayout.unregister(fControlWrappers[ii]);
            fControlOwners[ii].removeWrapper(fControlWrappers[ii]);
        }

        //
        // Remove all glue.
        //
        for (int ii = 0; ii < fGlueCount; ii++) {
            // Glue is disconnected before removal here, while undo adds it back before
            // reconnecting.
            fGlueWrappers[ii].disconnect();
            fLayout.removeWrapper(fGlueWrappers[ii]);
        }

        fLayout.fireContentChangedEvent();
        fLayout.updateSelection();
        fLayout.repaint(5L);
    }

    public String getName() {
        return "Delete";
    }
}
