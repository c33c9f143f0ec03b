package com.mathworks.util;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.util.Vector;

/**
 * The X selection (the PRIMARY selection of the X window system), which the text components use
 * on Unix for copy and paste. Where the toolkit has no system selection, the system clipboard
 * serves instead.
 */
public class XSelection {
    private static Clipboard sSelection;
    private static String sInternal;       // the text this program set, while it owns the selection
    private static final Vector sListeners = new Vector();
    private static final ClipboardOwner sOwner = new ClipboardOwner() {
        public void lostOwnership(Clipboard clipboard, Transferable contents) {
            selectionLost();
        }
    };

    private XSelection() {
    }

    /** Finds the selection to use; calling it again does nothing more. */
    public static synchronized void initXSelectionManager() {
        if (sSelection == null) {
            Toolkit tk = Toolkit.getDefaultToolkit();
            try {
                sSelection = tk.getSystemSelection();
                if (sSelection == null) {
                    sSelection = tk.getSystemClipboard();
                }
            } catch (RuntimeException e) {
                // Headless: no selection at all; the text stays inside the program.
            }
        }
    }

    /** Makes s the selection, owned by this program. */
    public static void setSelection(String s) {
        initXSelectionManager();
        synchronized (XSelection.class) {
            sInternal = s;
        }
        if (sSelection != null) {
            try {
                sSelection.setContents(new StringSelection(s), sOwner);
            } catch (IllegalStateException e) {
                // The selection is busy; the text stays available inside the program.
            }
        }
    }

    /** The text of the selection (this program's own, or another client's), or null. */
    public static String getSelection() {
        initXSelectionManager();
        synchronized (XSelection.class) {
            if (sInternal != null) {
                return sInternal;
            }
        }
        if (sSelection == null) {
            return null;
        }
        try {
            Transferable t = sSelection.getContents(null);
            if (t != null && t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                return (String) t.getTransferData(DataFlavor.stringFlavor);
            }
        } catch (Exception e) {
            // No text on the selection.
        }
        return null;
    }

    /**
     * The text of the selection. It is read at once and returned, so the listener is not called
     * back; null means there is no text to paste.
     */
    public static String getSelection(XPasteListener listener) {
        return getSelection();
    }

    /** The text this program set, if it still owns the selection, else null. */
    public static synchronized String getInternalSelection() {
        return sInternal;
    }

    public static void addXSelectionListener(XSelectionListener l) {
        if (!sListeners.contains(l)) {
            sListeners.addElement(l);
        }
    }

    private static void selectionLost() {
        synchronized (XSelection.class) {
            sInternal = null;
        }
        Vector listeners = (Vector) sListeners.clone();
        for (int i = 0; i < listeners.size(); i++) {
            ((XSelectionListener) listeners.elementAt(i)).selectionLost();
        }
    }
}
