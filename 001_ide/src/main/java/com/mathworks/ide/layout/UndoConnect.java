/*
 * Records a set of glue wrappers, and the index each one has in the layout area, so that a connect
 * or disconnect can be reversed. Undo and redo share one toggle. If the wrappers are connected, it
 * removes and disconnects them. Otherwise it adds them back at their saved indexes and reconnects
 * them. It then flips the flag, so repeated undo and redo calls alternate.
 */
package com.mathworks.ide.layout;

import com.mathworks.mwt.undo.UndoableEdit;

import java.util.Vector;

class UndoConnect implements UndoableEdit {
    private LayoutArea fLayout;
    private int fNumWrappers;
    private LOGlueWrapper[] fWrappers;
    private int[] fIndexs;
    private boolean fIsConnected;

    UndoConnect(LayoutArea layout, boolean connected, Vector wrappers) {
        fLayout = layout;
        fIsConnected = connected;
        fNumWrappers = wrappers.size();
        fWrappers = new LOGlueWrapper[fNumWrappers];
        fIndexs = new int[fNumWrappers];

        for (int ii = 0; ii < fNumWrappers; ii++) {
            fWrappers[ii] = (LOGlueWrapper)wrappers.elementAt(ii);
            // Indexes are taken when the edit is built, so reconnect() restores each wrapper to
            // the position it held at that moment.
            fIndexs[ii] = fLayout.getIndexOfWrapper(fWrappers[ii]);
        }
    }

    public void undo() {
        toggleConnection();
    }

    public void redo() {
        toggleConnection();
    }

    public String getName() {
        return "Connect";
    }

    private void toggleConnection() {
        fLayout.selectAll(false);

        // fIsConnected holds the current state, not the state being restored.
        if (fIsConnected) {
            disconnect();
        } else {
            reconnect();
        }

        fLayout.fireContentChangedEvent();
        fLayout.updateSelection();
        fLayout.repaint(5L);
    }

    private void reconnect() {
        for (int ii = 0; ii < fNumWrappers; ii++) {
            fLayout.addWrapper(fWrappers[ii], fIndexs[ii]);
            fWrappers[ii].reconnect();
        }

        fIsConnected = true;
    }

    private void disconnect() {
        for (int ii = 0; ii < fNumWrappers; ii++) {
            fLayout.removeWrapper(fWrappers[ii]);
            fWrappers[ii].disconnect();
        }

        fIsConnected = false;
    }
}
