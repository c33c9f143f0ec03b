/*
 * Keeps one static, duplicate-free list of Frames and Dialogs that callers add and remove through
 * register and unregister, and windows() enumerates that list. The registry does not create, show
 * or close any window itself. The main method builds a demo frame with a listbox and a Refresh
 * button. Each click walks windows() and fills the listbox with a prefix and title for every
 * tracked entry.
 */
package com.mathworks.mwt.window;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWListbox;
import com.mathworks.mwt.MWPanel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A registry of full windows (Frames and Dialogs).  Windows register and
 * unregister themselves; the registry only tracks them. */
public class FullWindowRegistry {
    /**
     * Frames and Dialogs share this one list, in registration order.
     */
    private static Vector sWindows = new Vector();

    /** Register a Frame */
    public static void register(Frame frame) {
        // The contains check keeps each window in the list at most once, so registering the same
        // frame twice leaves a single entry.
        if (!sWindows.contains(frame)) {
            sWindows.addElement(frame);
        }
    }

    /** Register a Dialog */
    public static void register(Dialog dialog) {
        if (!sWindows.contains(dialog)) {
            sWindows.addElement(dialog);
        }
    }

    /** Unregister a Frame */
    public static void unregister(Frame frame) {
        // Unregistering a window that was never registered does nothing.
        if (sWindows.contains(frame)) {
            sWindows.removeElement(frame);
        }
    }

    /** Unregister a Dialog */
    public static void unregister(Dialog dialog) {
        if (sWindows.contains(dialog)) {
            sWindows.removeElement(dialog);
        }
    }

    /** Provide a list of all tracked full windows */
    public static Enumeration windows() {
        // The enumeration reads the live Vector rather than a snapshot, so changes made while
        // iterating show through.
        return sWindows.elements();
    }

    /** Debugging and examples. */
    public static void main(String[] args) {
        try {
            MWFrame frame = new MWFrame("FullWindowRegistry");
            MWListbox md = new MWListbox();
            md.setPreferredTableSize(12, 2);
            Container pan = new MWPanel();

            MWButton but = new MWButton("Refresh");
            but.addActionListener(new DoIt(md));
            pan.add(but);

            frame.add(new MWLabel("Windows:"), BorderLayout.NORTH);
            frame.add(md, BorderLayout.CENTER);
            frame.add(pan, BorderLayout.SOUTH);
            // A null component gives the activater no owner, so closing this demo frame disposes
            // it directly.
            frame.addWindowListener(new MWWindowActivater(null));

            frame.setVisible(true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    private static class DoIt implements ActionListener {
        private MWListbox fList;
        public DoIt(MWListbox list) { fList = list; }
        public void actionPerformed(ActionEvent a) {
            // Clearing first makes each click rebuild the list instead of appending the same
            // windows again.
            fList.removeAllItems();
            for (Enumeration enumeration = FullWindowRegistry.windows();
                 enumeration.hasMoreElements(); )
            {
                Object win = enumeration.nextElement();

                if (win instanceof Frame) {
                    fList.addItem("Win: " + ((Frame) win).getTitle());
                } else if (win instanceof Dialog) {
                    fList.addItem("Dlg: " + ((Dialog) win).getTitle());
                } else {
                    fList.addItem("Unk");
                }
            }
        }
    }
}
