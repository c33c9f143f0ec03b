/*
 * Captures each moved control wrapper's location, bean, owner and index before a drag.
 * moveComplete then records the final location and owner and reports whether anything changed.
 * Undo and redo move a wrapper between owners only when the two owners differ, set its saved
 * location, reselect it, report all the beans to the layout registry, and refresh the layout area.
 * The constructor must run before the move, and moveComplete must run after it and before any undo
 * or redo, because the final arrays are filled only there.
 */
package com.mathworks.ide.layout;

import com.mathworks.mwt.undo.UndoableEdit;
import com.mathworks.services.ObjectRegistry;

import java.awt.Point;
import java.util.Vector;

class UndoMove implements UndoableEdit {
    private LayoutArea fLayout;
    private int fNumWrappers;
    private LOControlWrapper[] fWrappers;
    private Point[] fStartLocations;
    private Point[] fFinalLocations;
    private Object[] fObjects;
    private LOWrapperOwner[] fStartOwners;
    private int[] fStartIndexs;
    private LOWrapperOwner[] fFinalOwners;

    UndoMove(LayoutArea layout, Vector wrappers) {
        fLayout = layout;
        fNumWrappers = wrappers.size();
        fWrappers = new LOControlWrapper[fNumWrappers];
        fStartLocations = new Point[fNumWrappers];
        fFinalLocations = new Point[fNumWrappers];
        fObjects = new Object[fNumWrappers];
        fStartOwners = new LOWrapperOwner[fNumWrappers];
        fStartIndexs = new int[fNumWrappers];
        fFinalOwners = new LOWrapperOwner[fNumWrappers];

        for (int ii = 0; ii < fNumWrappers; ii++) {
            fWrappers[ii] = (LOControlWrapper)wrappers.elementAt(ii);
            fStartLocations[ii] = fWrappers[ii].getControl().getLocation();
            fObjects[ii] = fWrappers[ii].getBean();

            //
            // Save the control's original wrapper owner and index.
            //
            fStartOwners[ii] = fWrappers[ii].getParent();

            // A null parent means the wrapper sits directly in the layout area, so the area is
            // used as its owner and its index is looked up there.
            if (fStartOwners[ii] == null) {
                fStartOwners[ii] = fLayout;
            }

            fStartIndexs[ii] = fStartOwners[ii].getIndexOfWrapper(fWrappers[ii]);
        }
    }

    boolean moveComplete() {
        boolean changed = false;

        //
        // We record the final locations of the wrappers.
        //
        for (int ii = 0; ii < fNumWrappers; ii++) {
            fFinalLocations[ii] = fWrappers[ii].getControl().getLocation();
            fFinalOwners[ii] = fWrappers[ii].getParent();

            // Same null rule as the constructor, so owners from the two times compare as the same
            // object when nothing was reparented.
            if (fFinalOwners[ii] == null) {
                fFinalOwners[ii] = fLayout;
            }

            // A change is any difference in x, y or owner identity, e.g. start (10,20) and final
            // (10,24) is a change, while the same point with the same owner is not.
            if (fStartLocations[ii].x != fFinalLocations[ii].x
                    || fStartLocations[ii].y != fFinalLocations[ii].y
                    || fStartOwners[ii] != fFinalOwners[ii]) {
                changed = true;
            }
        }

        return changed;
    }

    public void undo() {
        fLayout.selectAll(false);

        //
        // We move the wrappers back to their original locations.
        //
        for (int ii = 0; ii < fNumWrappers; ii++) {
            // A wrapper that stayed in one owner only needs its location reset; a reparented one
            // goes back to its start owner at its recorded index.
            if (fFinalOwners[ii] != fStartOwners[ii]) {
                fFinalOwners[ii].removeWrapper(fWrappers[ii]);
                fStartOwners[ii].addWrapper(fWrappers[ii], fStartIndexs[ii]);
            }

            fWrappers[ii].getControl().setLocation(fStartLocations[ii]);
            fWrappers[ii].setSelected(true);
        }

        // All beans are passed in one call, after every location is set.
        ObjectRegistry.getLayoutRegistry().change(fObjects);
        fLayout.fireContentChangedEvent();
        fLayout.updateSelection();
        fLayout.repaint(5L);
    }

    public void redo() {
        fLayout.selectAll(false);

        //
        // We move the wrappers back to their new locations.
        //
        for (int ii = 0; ii < fNumWrappers; ii++) {
            if (fFinalOwners[ii] != fStartOwners[ii]) {
                fStartOwners[ii].removeWrapper(fWrappers[ii]);
                // No final index is recorded, so redo passes -1 rather than a saved position.
                fFinalOwners[ii].addWrapper(fWrappers[ii], -1);
            }

            fWrappers[ii].getControl().setLocation(fFinalLocations[ii]);
            fWrappers[ii].setSelected(true);
        }

        ObjectRegistry.getLayoutRegistry().change(fObjects);
        fLayout.fireContentChangedEvent();
        fLayout.updateSelection();
        fLayout.repaint(5L);
    }

    public String getName() {
        return "Move";
    }
}
