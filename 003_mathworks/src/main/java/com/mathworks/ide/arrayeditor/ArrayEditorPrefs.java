package com.mathworks.ide.arrayeditor;

import com.mathworks.ide.prefs.PrefsDialog;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;

import java.awt.Component;
import java.awt.Font;
import java.awt.Rectangle;
import java.util.Enumeration;

/** a persistent storage and marketplace for a bunch of properties
    that defined the user-defined defaults for an editor plus some
    other parameters */
class ArrayEditorPrefs implements PrefListener {

    /*
      This will make use of the current preferences technique to store
      user defaults
    */
    protected static final String USE_DT_FONT_KEY = 
        "ArrayEditorUseDesktopFont";
    protected static final String FONT_KEY = "ArrayEditorFont";
    protected static final String DT_FONT_KEY = "GeneralFont";
    protected static final String FORMAT_KEY = "ArrayEditorFormat";
    protected static final String EXTERNAL_KEY = "ArrayEditorExternal";
    protected static final String BOUNDS_KEY = "ArrayEditorWindowBounds";
    protected static final String PATH_KEY = "ArrayEditorDockPath";
    protected static final String RETURN_MODE_KEY = "ArrayEditorReturnMode";
    protected static final String TAB_MODE_KEY = "ArrayEditorTabMode";

    // constant defaults
    private static final boolean USE_DT_FONT = true;
    private static final Font FONT = new Font("Monospaced", Font.PLAIN, 12);
    private static final int FORMAT = 2;
    private static final boolean EXTERNAL = true;
    private static final Rectangle BOUNDS = new Rectangle(50, 50, 600, 400);
    private static final String PATH = "EN";
    /**
     * The prefs panel shows mode 3 as Down. Mode 0 means Enter does not move.
     */
    private static final int RETURN = 3;
    private static final int TAB = 1;

    // caching of prefs to access them faster
    private boolean fCached = false;
    private boolean fUseDTFont;
    private Font fFont;
    private Font fDesktopFont;
    private int fFormat;
    private boolean fExternal;
    private Rectangle fBounds;
    private String fPath;
    private int fReturnMode;
    private int fTabMode;

    /** The default constructor */
    ArrayEditorPrefs() {
        // Both names correspond to keys this class reads: every editor key begins with
        // "ArrayEditor", and DT_FONT_KEY is "GeneralFont". stopListening must remove the same two
        // names, or this object keeps receiving prefChanged calls.
        Prefs.addListener(this, "ArrayEditor"); // private editor prefs
        Prefs.addListener(this, "GeneralFont"); // site-wide general font pref

    }

    /** Stops listening to the preferences */
    protected void stopListening() {
        Prefs.removeListener(this, "ArrayEditor");
        Prefs.removeListener(this, "GeneralFont");
    }

    /*
      This method is from PrefListener. Whenever a pref changes, this
      will be called, so the cached prefs are invalidated here and any
      open editors are visually updated.
    */
    public void prefChanged(PrefEvent e) {
        // listener to any pref that the Array Editor cares about.

        // the user has changed something about the preferences. mark
        // the cache stale so that the next requested value is the
        // current value.
        fCached = false;

        // now, go through all the editors and update the font
        Enumeration openArrayEditors = ArrayEditor.getOpenArrayEditors();
        ArrayEditor currEditor;

        // Clearing fCached before this loop makes the getters below re-read the stored prefs
        // rather than return the previous values. A null enumeration means there are no open
        // editors to update.
        if (openArrayEditors != null) {
            while (openArrayEditors.hasMoreElements()) {
                currEditor = (ArrayEditor)(openArrayEditors.nextElement());

                // This loop pushes only the font and the return key mode to open editors. Format,
                // tab mode, bounds and path take effect only where they are read later.
                if (getUseDesktopFont()) {
                    currEditor.getArrayView().setFont(getDesktopFont());
                } else {
                    currEditor.getArrayView().setFont(getFont());
                }

                // reset the return key mode on every editor
                currEditor.getArrayView().setReturnKeyMode(getReturnKeyMode());
                
                // repaint 
                ((Component)(currEditor.getArrayView())).repaint();
            }
        }
    }
    
    /** get whether or not the desktop font should be used */
    protected boolean getUseDesktopFont() {
        cachePrefs();
        return fUseDTFont;
    }
    
    /** set whether or not the desktop font should be used */
    protected void setUseDesktopFont(boolean useDTFont) {
        Prefs.setBooleanPref(USE_DT_FONT_KEY, useDTFont);
    }
    
    /** get the set font */
    protected Font getFont() {
        cachePrefs();
        return fFont;
    }
    
    /** get the Desktop font */
    protected Font getDesktopFont() {
        cachePrefs();
        return fDesktopFont;
    }
    
    /*
     Stores the font with the pref, and this will notify any
     listeners. This method does not set any editor.
    */
    protected void setFont(Font font) {
        // A null font stores FONT (Monospaced, plain, 12) instead, so this method never writes a
        // null font.
        if (font != null) {
            Prefs.setFontPref(FONT_KEY, font);
        } else {
            // should never be null, but if it is, set it to the default monospaced font
            Prefs.setFontPref(FONT_KEY, FONT);
        }
    }

    /** get the set number format */
    protected int getFormat() {
        cachePrefs();
        return fFormat;
    }

    /** set the format default in a pref */
    protected void setFormat(int format) {
        Prefs.setIntegerPref(FORMAT_KEY, format);
    }

    /** get whether or not editors should be external by default */
    protected boolean isExternal() {
        cachePrefs();
        return fExternal;
    }

    /** set whether or not editors should be external by default */
    protected void setExternal(boolean external) {
        Prefs.setBooleanPref(EXTERNAL_KEY, external);
    }
    
    /** get the bounds of the external default editor window */
    protected Rectangle getBounds() {
        cachePrefs();
        // Returns the cached Rectangle itself, so the same object comes back until the cache is
        // cleared.
        return fBounds;
    }

    /** set the bounds of the external default editor window */
    protected void setBounds(Rectangle bounds) {
        // A null value stores BOUNDS, which is 600 by 400 at (50, 50).
        if (bounds != null) {
            Prefs.setRectanglePref(BOUNDS_KEY, bounds);
        } else {
            Prefs.setRectanglePref(BOUNDS_KEY, BOUNDS);
        }
    }
    
    /** get the "path" of the embedded default editor */
    protected String getPath() {
        cachePrefs();
        return fPath;
    }
    
    /** set the path of the embedded default editor. the null or
       zero-length string means that there is no default path, and
       that means that we'll use EN */
    protected void setPath(String path) {
        // Null and zero-length paths both store PATH, so a later getPath returns "EN".
        if (path != null && path.length() > 0) {
            Prefs.setStringPref(PATH_KEY, path);
        } else {
            Prefs.setStringPref(PATH_KEY, PATH);
        }
    }

    /** get the return key mode */
    protected int getReturnKeyMode() {
        cachePrefs();
        return fReturnMode;
    }

    /** set the return key mode default */
    protected void setReturnKeyMode(int returnKeyMode) {
        Prefs.setIntegerPref(RETURN_MODE_KEY, returnKeyMode);
    }

    /** get the tab key mode */
    protected int getTabKeyMode() {
        cachePrefs();
        return fTabMode;
    }

    /** set the tab key mode default */
    protected void setTabKeyMode(int tabKeyMode) {
        Prefs.setIntegerPref(TAB_MODE_KEY, tabKeyMode);
    }

    /** show the prefs dialog */
    protected static void showPrefsDialog() {
        PrefsDialog.showPrefsDialog();
    }

    // this will precache dem preferences as variables defined above.
    private final void cachePrefs() {
        // Fills every cached field on first use after construction, or after prefChanged clears
        // fCached. All getters call this, so the values they return stay fixed until the next
        // change event.
        if (!fCached) {
            fUseDTFont = Prefs.getBooleanPref(USE_DT_FONT_KEY, USE_DT_FONT);
            fFont = Prefs.getFontPref(FONT_KEY, FONT);
            // protect ourselves just in case the Prefs package fails
            // really bad here
            try {
                // GeneralFont is read without a default, so any exception here falls back to a
                // plain 12-point monospaced font, the same face and size as FONT.
                fDesktopFont = Prefs.getFontPref(DT_FONT_KEY);
            } catch (Exception e) {
                // just make a nice, normal font
                fDesktopFont = new Font("monospaced", Font.PLAIN, 12);
            }
            fFormat = Prefs.getIntegerPref(FORMAT_KEY, FORMAT);
            fExternal = Prefs.getBooleanPref(EXTERNAL_KEY, EXTERNAL);
            fBounds = Prefs.getRectanglePref(BOUNDS_KEY, BOUNDS);
            fPath = Prefs.getStringPref(PATH_KEY, PATH);
            fCached = true;
            fReturnMode = Prefs.getIntegerPref(RETURN_MODE_KEY, RETURN);
            fTabMode = Prefs.getIntegerPref(TAB_MODE_KEY, TAB);
        }
    }
}
