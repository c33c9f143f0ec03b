/*
 * Undo record for adding a group of layout wrappers. It captures each wrapper's owner when built;
 * undo detaches the wrappers, and redo puts them back and selects the non-glue ones.
 */
package com.mathworks.ide.layout;

import com.mathworks.mwt.undo.UndoableEdit;

import java.awt.Component;
import java.util.Vector;

class UndoAdd implements UndoableEdit {

    private LayoutArea fLayout;
    private int fWrapperCount;
    private LOControlWrapper[] fWrappers;
    private LOWrapperOwner[] fOwners;

    /**
     * Must be built while the wrappers are still attached, since each owner is read now; a wrapper
     * with no parent is owned by the layout itself.
     */
    UndoAdd(LayoutArea layout, Vector wrappers) {
	fLayout = layout;
	fWrapperCount = wrappers.size();
	fWrappers = new LOControlWrapper[fWrapperCount];
 	fOwners = new LOWrapperOwner[fWrapperCount];
	for (int ctr=0; ctr < fWrapperCount; ctr++) {
	    fWrappers[ctr] = (LOControlWrapper)wrappers.elementAt(ctr);
 	    fOwners[ctr] = fWrappers[ctr].getParent();
    	    if (fOwners[ctr] == null)
		fOwners[ctr] = fLayout;
	}
    }

    public void undo() {
	// The selection is cleared first and refreshed only after every removal.
	fLayout.selectAll(false);
	for (int ctr=0; ctr<fWrapperCount; ctr++) {
	    // 28 is the glue control type
	    if (fWrappers[ctr].getControlType() == 28) {
		((LOGlueWrapper)fWrappers[ctr]).disconnect();
		fLayout.removeWrapper(fWrappers[ctr]);
	    }
	    else {
		// Services and registration are removed before detaching from the owner; redo reverses
		// these steps in the opposite order.
		fLayout.removeServices(fWrappers[ctr]);
		fLayout.unregister(fWrappers[ctr]);
		fOwners[ctr].removeWrapper(fWrappers[ctr]);
	    }
	}
	fLayout.fireContentChangedEvent();
        fLayout.updateSelection();
	((Component)fLayout).repaint(5);
    }

    public void redo() {
	fLayout.selectAll(false);
	for (int ctr=0; ctr<fWrapperCount; ctr++) {
	    if (fWrappers[ctr].getControlType() == 28) {
		// Glue goes back into the layout before reconnecting, mirroring undo, which disconnects
		// before removing; glue wrappers are not reselected.
		fLayout.addWrapper(fWrappers[ctr], -1);
		((LOGlueWrapper)fWrappers[ctr]).reconnect();
	    }
	    else {
		fOwners[ctr].addWrapper(fWrappers[ctr], -1);
		fLayout.register(fWrappers[ctr]);
		fLayout.addServices(fWrappers[ctr]);
		fWrappers[ctr].setSelected(true);
	    }
	}
	fLayout.fireContentChangedEvent();
        fLayout.updateSelection();
	((Component)fLayout).repaint(5);
    }


    public String getName() {
	return "Add";
    }

}
