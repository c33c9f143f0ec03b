/*
 * Represents a native window handle as a window owner in the `WindowRegistry`, so native windows
 * can be listed and closed with Java ones. A static table maps each handle to its owner for lookup
 * by `WindowOwnerFromHWND`. The constructor adds the object to both the table and the registry,
 * and `destroyWindow` removes it from both. `closeWindow` only asks the native layer to destroy
 * the window, so the entry remains until `destroyWindow` is called.
 */
package com.mathworks.ide.desktop;

import com.mathworks.mwt.window.MWWindowOwner;
import com.mathworks.mwt.window.WindowRegistry;
import com.mathworks.util.IntHashtable;
import com.mathworks.util.NativeJava;

import java.util.ResourceBundle;

public class MLNativeWindow implements MWWindowOwner {
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.ide.desktop.resources.RES_Desktop");
    private static final int MAX_FIGURES = 100;
    public int fHWND;

    private String fLongName;

    public MLNativeWindow(int hWnd) {
        fHWND = hWnd;
        // The table entry is added before the title is read, so lookups by handle already work
        // while the object is being set up.
        addToMLNativeWindowTable(this, hWnd);
        fLongName = NativeJava.getWindowTitle(fHWND);
        // A null or empty native title is replaced by the localized Untitled name, so the registry
        // never shows a blank name.
        if ((fLongName == null) || (fLongName.equals(""))) {
          fLongName = sRes.getString("native.Untitled");
        }
        WindowRegistry.getRegistry().register(this);
    }
    
    /**
     * The table entry is removed by the given `hWnd`, while the registry entry is removed for this
     * object.
     */
    public synchronized void destroyWindow(int hWnd)    {
        removeFromMLNativeWindowTable(hWnd);
        WindowRegistry.getRegistry().unregister(this);
    }
    
    public int closeWindow() {
        // Returns 0 right after asking for native destruction; the cleanup is left to
        // `destroyWindow`.
        NativeJava.destroywindow(fHWND);
        return 0;
    }

    public void setActive(boolean active) { }

    public String getShortName() { return fLongName; }

    public String getLongName() { return fLongName; }
    
    /**
     * Uses the same Untitled fallback as the constructor, then tells the registry the name changed
     * so displayed lists can update.
     */
    public void setLongName(String newLongName) {
        fLongName = newLongName;
        if ((fLongName == null) || (fLongName.equals("")))    {
            fLongName = sRes.getString("native.Untitled");
        }
        WindowRegistry.getRegistry().nameChange(this);
    }

//----------------------------------------------------------------------------------------
// Static methods to manage list of MLNativeWindow objects
//----------------------------------------------------------------------------------------

    private static IntHashtable sMLNativeWindowTable = new IntHashtable(MLNativeWindow.MAX_FIGURES);
    /**
     * `MAX_FIGURES` is passed to the `IntHashtable` constructor.
     */
    private static void addToMLNativeWindowTable(MWWindowOwner MLNativeWindow, int hWnd) {
        sMLNativeWindowTable.put(hWnd, MLNativeWindow);
    }
    
    private static void removeFromMLNativeWindowTable(int hWnd) {
        sMLNativeWindowTable.remove(hWnd);
    }
    
    public static MWWindowOwner WindowOwnerFromHWND(int hWnd) {
        return ((MWWindowOwner) sMLNativeWindowTable.get(hWnd));
    }
}
