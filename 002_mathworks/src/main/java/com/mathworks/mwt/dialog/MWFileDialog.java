package com.mathworks.mwt.dialog;

import com.mathworks.util.FactoryUtils;
import com.mathworks.util.MatlabWindowBlocker;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

/**
 * Cross-platform FileDialog. It may be instantiated with a MWFileFilter.
 */
public class MWFileDialog
{
    /**
     * Same values as FileDialog's, so getMode results compare directly with them.
     */
    public static final int LOAD = FileDialog.LOAD;
    public static final int SAVE = FileDialog.SAVE;

    private FileDialog fDialog;
    private MWFileFilter fMWFileFilter;
    private String fTitle;
    /**
     * fFrame and fAl are set only by the constructor taking an ActionListener. A non-null fAl
     * selects the native path in show().
     */
    private Frame fFrame;
    private ActionListener fAl;

    // Native File Dialog for Windows
    private class NativeWinFileDialog implements Runnable
    {
        Frame fFrame;
        ActionListener fListener;
        String fMsg;
        MWFileDialog fDialog;
        MWFileFilter fFilter;
        String fTitle;

        public NativeWinFileDialog(Frame frame, MWFileDialog dialog,
            MWFileFilter mwFileFilter, String title, ActionListener al) {
            fFrame = frame;
            fListener = al;
            fDialog = dialog;
            fFilter = mwFileFilter;
            fTitle = title;
        }

        /**
         * Runs on its own thread and blocks until the native dialog closes. The listener is called
         * on this thread, with this MWFileDialog as source and an empty command. It is called
         * after a cancel too, when getFile() returns null.
         */
        public void run() {
            fFilter.getFilterList();
            String file = fDialog.getFile();
            int hWnd = NativeJava.hWndFromComponent(fFrame);
            String str = null;

            // The boolean is true for LOAD and false for SAVE. The initial name is the file last
            // set on the wrapped FileDialog.
            if (fDialog.getMode() == MWFileDialog.LOAD) {
                str = NativeJava.createWindowsFileDialog(hWnd, true,
                    MWFileDialog.getCurrentDirectory(), file,fFilter.getFilterDescrip(), fTitle);
            } else {
                str = NativeJava.createWindowsFileDialog(hWnd, false,
                    MWFileDialog.getCurrentDirectory(), file,fFilter.getFilterDescrip(), fTitle);
            }

            if (str != null) {
                File f = new File(str);
                // The shared directory is updated, so the next dialog of any instance starts
                // there. If getParent() is null, setCurrentDirectory keeps the old value.
                MWFileDialog.setCurrentDirectory(f.getParent());
                fDialog.setDirectory(MWFileDialog.getCurrentDirectory());
                fDialog.setFile(f.getName());
            } else {
                fDialog.setFile(null);
            }

            ActionEvent event = new ActionEvent(fDialog, ActionEvent.ACTION_PERFORMED, "");
            fListener.actionPerformed(event);
        }
    }

    public MWFileDialog(Frame frame, String title, int type, int filter) {
        createFileDialog(frame, title, type, new MWFileFilter(filter));
    }

    /**
     * The owner is not used. createFileDialog parents the dialog to a new DummyFrame.
     */
    public MWFileDialog(Dialog owner, String title, int type, int filter) {
        createFileDialog(owner, title, type, new MWFileFilter(filter));
    }

    public MWFileDialog(Frame frame, String title, int type, MWFileFilter filter) {
        createFileDialog(frame, title, type, filter);
    }

    public MWFileDialog(Dialog owner, String title, int type, MWFileFilter filter) {
        createFileDialog(owner, title, type, filter);
    }

    /**
     * Creates the MWFileDialog
     *
     * @param title Dialog title.
     * @param type Sets the processing mode of the dialog.  Can be
     * either MWFileDialog.LOAD or MWFileDialog.SAVE.
     * @param filter MWFileFilter used to filter the listed file names.
     * @param al notified when the native Windows dialog closes.
     */
    public MWFileDialog(Frame frame, String title, int type, MWFileFilter filter,
        ActionListener al)
    {
        createFileDialog(frame, title, type, filter, al);
    }

    private void createFileDialog(Frame frame, String title, int type, MWFileFilter filter,
        ActionListener al)
    {
        fDialog = new FileDialog(frame, title, type);
        fDialog.setFilenameFilter(filter);
        fMWFileFilter = filter;
        fTitle = title;
        fFrame = frame;
        fAl = al;
        fDialog.addWindowListener(new MatlabWindowBlocker());
    }

    private void createFileDialog(Frame frame, String title, int type, MWFileFilter filter) {
        fDialog = new FileDialog(frame, title, type);
        fDialog.setFilenameFilter(filter);
        fMWFileFilter = filter;
        fTitle = title;
        fDialog.addWindowListener(new MatlabWindowBlocker());
    }

    private void createFileDialog(Dialog owner, String title, int type, MWFileFilter filter) {
        DummyFrame frame = new DummyFrame(title);
        fDialog = new FileDialog(frame, title, type);
        // Only on Windows is the dialog attached to its DummyFrame.
        if (PlatformInfo.isWindows()) frame.attachDialog(fDialog);
        fDialog.setFilenameFilter(filter);
        fMWFileFilter = filter;
        fTitle = title;
        fDialog.addWindowListener(new MatlabWindowBlocker());
    }

    /**
     * Returns the mode for this FileDialog - LOAD or SAVE.
     *
     * @return The current mode of the FileDialog.
     */
    public int getMode() {
        return (fDialog.getMode());
    }

    /**
     * false does nothing; the dialog is neither hidden nor disposed.
     */
    public void setVisible(boolean flag) {
        if (flag) show();
    }

    /**
     * Sets the directory of the underlying FileDialog.
     */
    public void setDirectory(String dir) {
        fDialog.setDirectory(dir);
    }

    /**
     * If on Windows then do the native out of VM windows dialog
     * (only if we have an attached listener to get the events).
     * Other platforms get the default.
     *
     * The default dialog returns after the user chooses
     * a file or cancels.
     */
    public void show() {
        // The native path returns at once and delivers results through the listener. Without a
        // listener, Windows also takes the blocking FileDialog path.
        if (PlatformInfo.isWindows() && fAl != null) {
            NativeWinFileDialog fileDialog;

            fileDialog = new NativeWinFileDialog(fFrame, this, fMWFileFilter, fTitle, fAl);
            Thread runFileDialog = new Thread(fileDialog);
            runFileDialog.start();
        } else {
            fDialog.setDirectory(getCurrentDirectory());
            fDialog.show();

            String result = fDialog.getFile();
            // A null file means the user cancelled. The shared directory changes only when a file
            // is chosen.
            if (result != null) {
                setCurrentDirectory(fDialog.getDirectory());
            }
            // The dialog is disposed after every blocking show.
            dispose();
        }
    }

    /**
     * Disposes the underlying FileDialog.
     */
    public void dispose() {
        fDialog.dispose();
    }


    /**
     * Shared by all instances. Until a directory is stored, getCurrentDirectory falls back to
     * FactoryUtils.getDirectorySeed().
     */
    private static String sCurrentDirectory = null;
    public static String getCurrentDirectory() {
        if (sCurrentDirectory == null) {
            return(FactoryUtils.getDirectorySeed());
        } else {
            return(sCurrentDirectory);
        }
    }

    public static void setCurrentDirectory(String s) {
        // Null or empty input keeps the previous directory.
        if ((s == null) || (s.length() == 0)) return;
        // A trailing separator is appended, so "/home/u/data" becomes "/home/u/data/". A path
        // already ending in one is stored as is.
        if (s.charAt(s.length()-1) != File.separatorChar) {
            s += File.separator;
        }
        sCurrentDirectory = s;
    }

    /**
     * Returns the directory that was the result of the user's selection
     * after a call to show().
     */
    public String getDirectory() {
        return(fDialog.getDirectory());
    }

    /**
     * Returns the filename that was the result of the user's selection
     * after a call to show().
     */
    public String getFile() {
        return(fDialog.getFile());
    }

    /**
     * Sets the file in the dialog.
     */
    public synchronized void setFile(String filename) {
        fDialog.setFile(filename);
    }
}
