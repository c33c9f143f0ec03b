package com.mathworks.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The calls into the host's native window library (window handles, native menus, frame dragging,
 * native printing, folder and file dialogs, file attributes). That library exists only on
 * Windows hosts; here it is absent: nativeLibraryExists() is false, no library is loaded, window
 * handles are 0 and the calls that only reach native windows do nothing. Calls whose result the
 * program relies on everywhere (the window states of a frame, making a file writable, the font
 * names, an absolute path) are answered through Java's own means.
 */
public class NativeJava {
    /** Bounds a frame returns to when it is no longer maximized or minimized. */
    private static final Map sRestoredSizes = new WeakHashMap();
    private static final Map sRestoredLocations = new WeakHashMap();

    private NativeJava() {
    }

    public static boolean nativeLibraryExists() {
        return false;
    }

    // ----- window handles: no native handles without the library

    public static int hWndFromComponent(Component c) {
        return 0;
    }

    public static int hWndFromWindow(Window w) {
        return 0;
    }

    public static int getHWnd(Window w) {
        return 0;
    }

    public static String getWindowTitle(int hWnd) {
        return "";
    }

    /** Returns 0: there is no native window left to close. */
    public static int destroywindow(int hWnd) {
        return 0;
    }

    public static void setfocus(int hWnd) {
    }

    public static void addToUpList(int hWnd) {
    }

    public static void addToFrameReferenceTable(Frame frame, int hWnd) {
    }

    public static void enableFrameEvents(Frame frame, int hWnd) {
    }

    public static void disableFrameEvents(int hWnd) {
    }

    public static void enableNativeEvents(Window window, int hWnd) {
    }

    public static void disableNativeEvents(int hWnd) {
    }

    public static void addFrameDragListener(Window frame, int hWnd, Object dockManager) {
    }

    public static void addFrameDragListener(int hWnd) {
    }

    /** Draws an outline on the screen during a drag; the Java code draws its own without it. */
    public static void drawScreenPolygon(int[] x, int[] y) {
    }

    // ----- native menus

    public static int getMenuBar(int hWnd) {
        return 0;
    }

    public static void drawMenuBar(int hWnd) {
    }

    public static int getSubmenu(int menu, int index) {
        return 0;
    }

    public static void setMenuItemLabel(int menu, int index, String label) {
    }

    public static void setMenuItemThings(Object menuItem, String label, String mnemonic, String accelerator) {
    }

    // ----- window states of a frame, through java.awt.Frame

    public static boolean isMaximized(Window w) {
        return (w instanceof Frame)
            && (((Frame) w).getExtendedState() & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH;
    }

    public static boolean isMinimized(Window w) {
        return (w instanceof Frame) && (((Frame) w).getExtendedState() & Frame.ICONIFIED) != 0;
    }

    public static void setMaximized(Window w, boolean maximized) {
        if (w instanceof Frame) {
            Frame f = (Frame) w;
            int state = f.getExtendedState();
            f.setExtendedState(maximized ? (state | Frame.MAXIMIZED_BOTH) : (state & ~Frame.MAXIMIZED_BOTH));
        }
    }

    public static void setMinimized(Window w, boolean minimized) {
        if (w instanceof Frame) {
            Frame f = (Frame) w;
            int state = f.getExtendedState();
            f.setExtendedState(minimized ? (state | Frame.ICONIFIED) : (state & ~Frame.ICONIFIED));
        }
    }

    /** The size the window has, or will have again, when it is neither maximized nor minimized. */
    public static Dimension getRestoredSize(Window w) {
        Dimension d = (Dimension) sRestoredSizes.get(w);
        if (d == null || !isMaximized(w) && !isMinimized(w)) {
            return w.getSize();
        }
        return new Dimension(d);
    }

    public static void setRestoredSize(Window w, Dimension d) {
        setRestoredSize(w, d.width, d.height);
    }

    public static void setRestoredSize(Window w, int width, int height) {
        sRestoredSizes.put(w, new Dimension(width, height));
        if (!isMaximized(w) && !isMinimized(w)) {
            w.setSize(width, height);
        }
    }

    public static Point getRestoredLocation(Window w) {
        Point p = (Point) sRestoredLocations.get(w);
        if (p == null || !isMaximized(w) && !isMinimized(w)) {
            return w.getLocation();
        }
        return new Point(p);
    }

    public static void setRestoredLocation(Window w, Point p) {
        setRestoredLocation(w, p.x, p.y);
    }

    public static void setRestoredLocation(Window w, int x, int y) {
        sRestoredLocations.put(w, new Point(x, y));
        if (!isMaximized(w) && !isMinimized(w)) {
            w.setLocation(x, y);
        }
    }

    // ----- dialogs of the native library: none; callers then show no dialog

    /** Calls nobody: without the native folder dialog no folder is chosen. */
    public static void browseForFolder(Component parent, String title, ActionListener listener) {
    }

    public static String windowsBrowseForFolder(int hWnd, String title) {
        return null;
    }

    public static String createWindowsFileDialog(int hWnd, boolean load, String title,
                                                 String directory, String file, String filter) {
        return null;
    }

    // ----- files

    /** Makes a read-only file writable. */
    public static void changeFileAttribute(String path) {
        new File(path).setWritable(true);
    }

    /** Changes a file attribute: "w" makes the file writable, "r" read-only. */
    public static void changeFileAttribute(String path, String attribute) {
        File f = new File(path);
        if (attribute.indexOf('w') != -1) {
            f.setWritable(true);
        } else if (attribute.indexOf('r') != -1) {
            f.setReadOnly();
        }
    }

    public static String toAbsolutePath(String path) {
        return (path == null) ? null : new File(path).getAbsolutePath();
    }

    /** "" : the caller then formats the file's date itself. */
    public static String getFileTimestamp(String path) {
        return "";
    }

    public static String getAcrobatPath() {
        return null;
    }

    // ----- clipboard and fonts

    public static boolean winClipboardHasText() {
        try {
            return Toolkit.getDefaultToolkit().getSystemClipboard().isDataFlavorAvailable(DataFlavor.stringFlavor);
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Element 0 is the array of the font family names of this machine, one name per family. */
    public static Object[] GetAvailableFonts() {
        String[] names = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        return new Object[] { names };
    }

    // ----- native printing (device contexts exist only with the library)

    public static void getFontMetrics(int hdc, String name, int style, int size, Object metrics) {
    }

    public static int charsWidth(int hdc, String name, int style, int size, char[] data, int offset, int length) {
        return 0;
    }

    public static void setFont(int hdc, String name, int style, int size) {
    }

    public static void setColor(int hdc, int r, int g, int b) {
    }

    public static void drawString(int hdc, String s, int x, int y) {
    }

    public static void drawChars(int hdc, char[] data, int offset, int length, int x, int y) {
    }

    public static void drawLine(int hdc, int x1, int y1, int x2, int y2) {
    }

    public static void nextPage(int hdc) {
    }

    public static void endJob(int hdc) {
    }
}
