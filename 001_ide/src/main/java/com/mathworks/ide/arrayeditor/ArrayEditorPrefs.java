package com.mathworks.ide.arrayeditor;

import com.mathworks.ide.prefs.PrefsDialog;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;

import java.awt.Font;
import java.awt.Rectangle;
import java.util.Enumeration;

/**
 * Caches the array editor preferences. Setters write only to Prefs. The cached values change once
 * prefChanged clears fCached and a getter reloads them.
 */
class ArrayEditorPrefs implements PrefListener
{
    // The keys for the starting values in the preferences object
    protected static final String USE_DT_FONT_KEY =
            "ArrayEditorUseDesktopFont";
    protected static final String FONT_KEY = "ArrayEditorFont";
    protected static final String DT_FONT_KEY = "GeneralFont";
    protected static final String FORMAT_KEY = "ArrayEditorFormat";
    protected static final String EXTERNAL_KEY = "ArrayEditorExternal";
    protected static final String BOUNDS_KEY = "ArrayEditorWindowBounds";
    protected static final String PATH_KEY = "ArrayEditorDockPath";

    // The corresponding defaults for the values
    private static final boolean USE_DT_FONT = true;
    private static final Font FONT = new Font("Monospaced", Font.PLAIN, 12);
    private static final int FORMAT = 2;
    private static final boolean EXTERNAL = true;
    /**
     * Default window bounds: origin 50,50, size 600 x 400. This is above the 300 x 100 minimum the
     * frame enforces.
     */
    private static final Rectangle BOUNDS = new Rectangle(50, 50, 600, 400);
    private static final String PATH = "EN";

    // Whether the values below are current
    private boolean fCached = false;

    // The actual returned values
    private boolean fUseDTFont;
    private Font fFont;
    private Font fDesktopFont;
    private int fFormat;
    private boolean fExternal;
    private Rectangle fBounds;
    private String fPath;

    ArrayEditorPrefs()
    {
        // Install this object as a listener that knows about "ArrayEditor"
        // and "GeneralFont" keys
        Prefs.addListener(this, "ArrayEditor");
        Prefs.addListener(this, DT_FONT_KEY);
    }

    /**
     * Call this whenever the enclosing class removes itself from the Desktop.
     * This gets rid of the event listeners.
     */
    protected void stopListening()
    {
        Prefs.removeListener(this, "ArrayEditor");
        Prefs.removeListener(this, DT_FONT_KEY);
    }

    /**
     * Listen for preference changes and update the window if necessary. I.e.
     * If the user picks a new font, update the array editors to use the new
     * font.
     *
     * @param prefEvt  the Event that changed
     */
    public void prefChanged(PrefEvent prefEvt)
    {
        // Use my sEditors hash to update all on it
        fCached = false;
        Enumeration openEd = ArrayEditor.getOpenArrayEditors();
        if (openEd != null)
        {
            while (openEd.hasMoreElements())
            {
                ArrayEditor ed = (ArrayEditor) openEd.nextElement();
                if (getUseDesktopFont())
                    ed.getArrayView().setFont(getDesktopFont());
                else
                    ed.getArrayView().setFont(getFont());
                ed.getArrayView().repaint();
            }
        }
    }

    /**
     * Gets the boolean that says whether the desktop font is used or a
     * separate one stored under the array editor keys.
     *
     * @return boolean indicating whether to use generic Desktop font or not.
     */
    protected boolean getUseDesktopFont()
    {
        cachePrefs();
        return this.fUseDTFont;
    }

    /**
     * Sets the boolean that says whether the desktop font is used or a
     * separate one stored under the array editor keys.
     *
     * @param useDTFont true to use the Desktop font.
     */
    protected void setUseDesktopFont(boolean useDTFont)
    {
        Prefs.setBooleanPref(USE_DT_FONT_KEY, useDTFont);
    }

    protected Font getFont()
    {
        cachePrefs();
        return fFont;
    }

    protected Font getDesktopFont()
    {
        cachePrefs();
        return fDesktopFont;
    }

    protected void setFont(Font font)
    {
        // A null font stores the default FONT.
        if (font != null)
        {
            Prefs.setFontPref(FONT_KEY, font);
        }
        else
            Prefs.setFontPref(FONT_KEY, FONT);
    }

    /**
     * Interprets the preferences and gets the array format.
     * @return the format as an integer.
     */
    protected int getFormat()
    {
        cachePrefs();
        return fFormat;
    }

    protected void setFormat(int format)
    {
        Prefs.setIntegerPref(FORMAT_KEY, format);
    }

    /**
     * Interprets the preferences object and gets the external setting value:
     * true if should be externally displayed instead of docked into the
     * Desktop area.
     * @return boolean indicating whether external or docked.
     */
    protected boolean isExternal()
    {
        cachePrefs();
        return fExternal;
    }

    protected void setExternal(boolean external)
    {
        Prefs.setBooleanPref(EXTERNAL_KEY, external);
    }

    protected Rectangle getBounds()
    {
        cachePrefs();
        return fBounds;
    }

    protected void setBounds(Rectangle bounds)
    {
        // Null bounds store the default BOUNDS.
        if (bounds != null)
        {
            Prefs.setRectanglePref(BOUNDS_KEY, bounds);
        }
        else
            Prefs.setRectanglePref(BOUNDS_KEY, BOUNDS);
    }

    protected String getPath()
    {
        cachePrefs();
        return fPath;
    }

    protected void setPath(String path)
    {
        // A null or empty path stores the default PATH, so a path written here is never empty.
        if (path != null && path.length() > 0)
        {
            Prefs.setStringPref(PATH_KEY, path);
        }
        else
            Prefs.setStringPref(PATH_KEY, PATH);
    }

    /**
     * Pops up the Preferences dialog via the static method.
     */
    protected static void showPrefsDialog()
    {
        PrefsDialog.showPrefsDialog();
    }

    private final void cachePrefs()
    {
        if (!fCached)
        {
            fUseDTFont = Prefs.getBooleanPref(USE_DT_FONT_KEY, USE_DT_FONT);
            fFont = Prefs.getFontPref(FONT_KEY, FONT);
            // Without a stored desktop font (or if the read throws), the desktop font falls back
            // to a plain 12-point monospaced font.
            try
            {
                fDesktopFont = Prefs.getFontPref(DT_FONT_KEY, new Font("monospaced", Font.PLAIN, 12));
            }
            catch (Exception ex)
            {
                fDesktopFont = new Font("monospaced", Font.PLAIN, 12);
            }
            fFormat = Prefs.getIntegerPref(FORMAT_KEY, FORMAT);
            fExternal = Prefs.getBooleanPref(EXTERNAL_KEY, EXTERNAL);
            fBounds = Prefs.getRectanglePref(BOUNDS_KEY, BOUNDS);
            fPath = Prefs.getStringPref(PATH_KEY, PATH);
            // Set only after every field has been read.
            fCached = true;
        }
    }
}
