/*
 * Wraps a native window handle as an MWWindowOwner. Construction stores the object in a static
 * table keyed by handle, reads the window title (a translated "Untitled" replaces a null or empty
 * title) and registers with WindowRegistry. destroyWindow removes both of those entries.
 * WindowOwnerFromHWND looks up the wrapper for a handle. closeWindow asks native code to destroy
 * the window and reports the result as OK or CANCEL.
 */
package com.mathworks.mwt.window;

import com.mathworks.mwt.MWTranslate;
import com.mathworks.util.IntHashtable;
import com.mathworks.util.NativeJava;

/**
 * Wrapper for a native MATLAB window identified by its window handle.
 * Instances are kept in a table keyed by handle and registered with the
 * WindowRegistry.
 */
public class MLNativeWindow implements MWWindowOwner {
    private static final int MAX_FIGURES = 100;
    private static IntHashtable sMLNativeWindowTable =
        new IntHashtable(MAX_FIGURES);
    private int fHWND;
    private String fLongName;
    private boolean fIsFigure;

/**
 * The boolean distinguishes figure windows from other native windows.
 */
    public MLNativeWindow(int hwnd, boolean isFigure) {
        fHWND = hwnd;
        fIsFigure = isFigure;
        // The table entry is added before the title lookup and registry call, so the handle
        // already resolves to this object during the rest of construction.
        MLNativeWindow.addToMLNativeWindowTable(this, hwnd);

        fLongName = NativeJava.getWindowTitle(hwnd);
        if (fLongName == null || fLongName.equals("")) {
            fLongName = MWTranslate.intlString("window.Untitled");
        }

        WindowRegistry.getRegistry().register(this);
    }

    /**
     * The table entry removed is chosen by the hwnd argument, not by fHWND, while the registry
     * unregisters this object itself.
     */
    synchronized public void destroyWindow(int hwnd) {
        MLNativeWindow.removeFromMLNativeWindowTable(hwnd);

        WindowRegistry.getRegistry().unregister(this);
    }

    public int closeWindow() {
        // Only a zero result from the native call counts as closed; any other value is reported as
        // CANCEL.
        if (NativeJava.destroywindow(fHWND) == 0) {
            return MWWindowOwner.OK;
        } else {
            return MWWindowOwner.CANCEL;
        }
    }

    /**
     * Does nothing, so activation events forwarded by MWWindowActivater have no effect here.
     */
    public void setActive(boolean isActive) {
    }

    public String getShortName() {
        // The short name is the same string as the long name.
        return fLongName;
    }

    public String getLongName() {
        return fLongName;
    }

    public void setLongName(String theName) {
        fLongName = theName;
        if (fLongName == null || fLongName.equals("")) {
            fLongName = MWTranslate.intlString("window.Untitled");
        }
        // The registry is notified after the fallback is applied, so it sees the final name.
        WindowRegistry.getRegistry().nameChange(this);
    }

    public int getHWND() {
        return fHWND;
    }

    public boolean isFigureWindow() {
        return fIsFigure;
    }

/////////////////////////////////
// MLNATIVE WINDOW HASH TABLE ///
/////////////////////////////////
    private static void addToMLNativeWindowTable(MWWindowOwner owner, int hwnd)
    {
        sMLNativeWindowTable.put(hwnd, owner);
    }

    private static void removeFromMLNativeWindowTable(int hwnd) {
        sMLNativeWindowTable.remove(hwnd);
    }

    public static MWWindowOwner WindowOwnerFromHWND(int hwnd) {
        // The cast holds because addToMLNativeWindowTable only stores MWWindowOwner values.
        return (MWWindowOwner) sMLNativeWindowTable.get(hwnd);
    }
}
