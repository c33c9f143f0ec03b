package com.mathworks.mwswing.dialog;

import com.mathworks.util.FactoryUtils;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.QueueEvent;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;

/**
 * An easy-to-use native folder browser that is wrapped within a MATLAB Swing
 * class.
 */
public class MJFolderChooser {
    /** 
     * Presents the user with a dialog to browse for a folder.
     * Note that this method will return immediately.  When the user finishes selecting a folder and clicks "OK",
     * the listener will be given an ActionEvent that contains the selected folder (full absolute path) in the event's command string
     *
     * @param owner  Parent component. Could be null
     * @param message the message shown by the native Windows folder browser
     * @param listener an ActionListener that will be notified and given an ActionEvent when the user selects the "OK" button
     */
    public static synchronized void browseForFolder(Component owner, 
                                                    String message, 
                                                    ActionListener listener) {
        // On Windows a null owner means no dialog is shown and the listener is never called; only
        // the other branch accepts a null owner.
        if(PlatformInfo.isWindows()) {
            if (owner != null) {
                final WindowsFolderBrowser fb;
                // The native browser runs on its own thread, so this call returns before the user
                // picks a folder.
                fb = new WindowsFolderBrowser(owner, message, listener);   
                (new Thread(fb)).start();
            } 
        } else {
            // JFileChooser.showDialog is modal, so on this path the call blocks and the listener
            // runs on the caller's thread before returning.
            unixFolderBrowse(owner, message, listener);
        }        
    }

    /**
     * Runs the native folder browser off the calling thread and hands the chosen path back through
     * the event queue.
     */
    private static class WindowsFolderBrowser implements Runnable {

        private Component fComponent;
        private int fhWnd;
        private String fMsg;
        private ActionListener fListener;

        private WindowsFolderBrowser(Component component, String windowTitle, ActionListener listener) {
            fComponent = component;
            // The native handle is taken once, on the constructing thread; a value of 0 makes
            // run() skip the browser entirely.
            fhWnd = NativeJava.hWndFromComponent(component);
            fListener = listener;
            fMsg = windowTitle;
        }


        public void run() {
              String path = null;
              // With no window handle no dialog is shown, path stays null and the listener is not
              // notified.
              if (fhWnd != 0) {
                  path = NativeJava.windowsBrowseForFolder(fhWnd,fMsg);
              }
              // A null path means no folder was chosen, so no event is posted.
              if (path != null) {
                  // take this back to the EDT.
                  ActionEvent ae = new ActionEvent(fComponent, ActionEvent.ACTION_PERFORMED, path);
                  QueueEvent.postQueueEvent(new PerformActionQueueEvent(this, ae));
              }
        }

        /**
         * Queue event that delivers the folder ActionEvent to the browser's listener when
         * dispatched.
         */
        private static class PerformActionQueueEvent extends QueueEvent {

            private ActionEvent fActionEvent;
            private WindowsFolderBrowser folderBrowser;

            public PerformActionQueueEvent(WindowsFolderBrowser folderBrowser, ActionEvent actionEvent) {
                this.folderBrowser = folderBrowser;
                fActionEvent = actionEvent;
            }


            public void dispatch() {
                folderBrowser.fListener.actionPerformed(fActionEvent);
            }
        }
    }

    private static void unixFolderBrowse(Component owner, String msg, ActionListener listener) {
        // The title and OK-button text both come from this bundle; a missing key throws
        // MissingResourceException before any dialog appears.
        ResourceBundle res = ResourceBundle.getBundle("com.mathworks.mwswing.resources.RES_mwswing");
        JFileChooser jfc = new JFileChooser(FactoryUtils.getDirectorySeed());
        jfc.setDialogTitle(res.getString("dialog.MJFolderChooser.Title"));
        jfc.setDialogType(JFileChooser.CUSTOM_DIALOG);
        jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // Hidden folders stay visible so they can still be chosen.
        jfc.setFileHidingEnabled(false);
        int result = jfc.showDialog(owner, res.getString("dialog.MJFolderChooser.OK"));
        // Cancel or an error returns without calling the listener; on approval the command string
        // is the absolute path of the chosen folder.
        if (result == JFileChooser.APPROVE_OPTION) {
            listener.actionPerformed(
                new ActionEvent(
                    owner,
                    ActionEvent.ACTION_PERFORMED,
                    jfc.getSelectedFile().getAbsolutePath() /*command*/));
        }
    }
}
