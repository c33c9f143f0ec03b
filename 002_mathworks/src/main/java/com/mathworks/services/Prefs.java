package com.mathworks.services;

import java.awt.Font;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The user's preferences: typed values under string keys, kept in the text file PREFS_FILE of
 * the preference folder. The file is read when the class is first used and written by save().
 * A getter answers the caller's default (false, 0 or null without one) when the key is absent
 * or its text does not parse as that type.
 * <p>
 * A listener added for a key hears every change of a key that starts with it, so "Syncolor"
 * covers "SyncolorKeywords"; a change fires a PrefEvent of type 1 only when the stored text
 * differs.
 * <p>
 * The preference folder is the system property "prefs.dir" when set, otherwise ".ide/current"
 * under the user's home; the folder of the previous version is "previous" beside it.
 */
public class Prefs
{
    public static final String PREFS_FILE = "prefs.txt";
    public static final int PREF_CHANGED = 1;

    private static Properties sPrefs = load();
    private static Vector sListeners = new Vector();   // of Object[] {PrefListener, key}

    private static File propertyDirectory()
    {
        String dir = System.getProperty("prefs.dir");
        if (dir != null && dir.length() > 0)
            return new File(dir);
        return new File(new File(System.getProperty("user.home"), ".ide"), "current");
    }

    /**
     * The preference folder; it is created if missing.
     */
    public static String getPropertyDirectory()
    {
        File dir = propertyDirectory();
        dir.mkdirs();
        return dir.getPath();
    }

    public static String getPreviousPropertyDirectory()
    {
        return new File(propertyDirectory().getAbsoluteFile().getParentFile(), "previous").getPath();
    }

    private static Properties load()
    {
        Properties p = new Properties();
        File file = new File(propertyDirectory(), PREFS_FILE);
        if (file.exists()) {
            InputStream in = null;
            try {
                in = new FileInputStream(file);
                p.load(in);
            } catch (IOException e) {
                System.err.println("Preferences not read from " + file + ": " + e);
            } finally {
                try { if (in != null) in.close(); } catch (IOException e) { }
            }
        }
        return p;
    }

    /**
     * Writes all preferences to the preference file.
     */
    public static void save()
    {
        File file = new File(getPropertyDirectory(), PREFS_FILE);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            sPrefs.store(out, "Preferences");
        } catch (IOException e) {
            System.err.println("Preferences not saved to " + file + ": " + e);
        } finally {
            try { if (out != null) out.close(); } catch (IOException e) { }
        }
    }

    public static boolean exists(String key)
    {
        return sPrefs.getProperty(key) != null;
    }

    // ---- listeners

    public static void addListener(PrefListener listener, String key)
    {
        sListeners.addElement(new Object[] { listener, key });
    }

    /** Removes the listener for every key it was added for. */
    public static void removeListener(PrefListener listener)
    {
        synchronized (sListeners) {
            for (int i = sListeners.size() - 1; i >= 0; i--) {
                if (((Object[]) sListeners.elementAt(i))[0] == listener)
                    sListeners.removeElementAt(i);
            }
        }
    }

    public static void removeListener(PrefListener listener, String key)
    {
        synchronized (sListeners) {
            for (int i = sListeners.size() - 1; i >= 0; i--) {
                Object[] entry = (Object[]) sListeners.elementAt(i);
                if (entry[0] == listener && entry[1].equals(key))
                    sListeners.removeElementAt(i);
            }
        }
    }

    /** Stores the text of a value; null removes the key. */
    private static void set(String key, String value)
    {
        Object old = (value == null) ? sPrefs.remove(key) : sPrefs.setProperty(key, value);
        if (value == null ? old == null : value.equals(old))
            return;
        Vector targets = new Vector();
        synchronized (sListeners) {
            for (int i = 0; i < sListeners.size(); i++) {
                Object[] entry = (Object[]) sListeners.elementAt(i);
                if (key.startsWith((String) entry[1]) && !targets.contains(entry[0]))
                    targets.addElement(entry[0]);
            }
        }
        PrefEvent event = new PrefEvent(key, PREF_CHANGED);
        for (int i = 0; i < targets.size(); i++)
            ((PrefListener) targets.elementAt(i)).prefChanged(event);
    }

    // ---- boolean

    public static boolean getBooleanPref(String key)
    {
        return getBooleanPref(key, false);
    }

    public static boolean getBooleanPref(String key, boolean defaultValue)
    {
        String s = sPrefs.getProperty(key);
        if ("true".equals(s))
            return true;
        if ("false".equals(s))
            return false;
        return defaultValue;
    }

    public static void setBooleanPref(String key, boolean value)
    {
        set(key, String.valueOf(value));
    }

    // ---- integer

    public static int getIntegerPref(String key)
    {
        return getIntegerPref(key, 0);
    }

    public static int getIntegerPref(String key, int defaultValue)
    {
        String s = sPrefs.getProperty(key);
        if (s != null) {
            try {
                return Integer.parseInt(s);
            } catch (NumberFormatException e) {
            }
        }
        return defaultValue;
    }

    public static void setIntegerPref(String key, int value)
    {
        set(key, String.valueOf(value));
    }

    // ---- string

    public static String getStringPref(String key)
    {
        // Callers split or compare the value at once: a missing key reads as "".
        return getStringPref(key, "");
    }

    public static String getStringPref(String key, String defaultValue)
    {
        return sPrefs.getProperty(key, defaultValue);
    }

    public static void setStringPref(String key, String value)
    {
        set(key, value);
    }

    // ---- font: "name-STYLE-size", as Font.decode reads it

    public static Font getFontPref(String key)
    {
        return getFontPref(key, null);
    }

    public static Font getFontPref(String key, Font defaultValue)
    {
        String s = sPrefs.getProperty(key);
        if (s == null)
            return defaultValue;
        return Font.decode(s);
    }

    public static void setFontPref(String key, Font font)
    {
        String style;
        switch (font.getStyle()) {
            case Font.BOLD:               style = "BOLD"; break;
            case Font.ITALIC:             style = "ITALIC"; break;
            case Font.BOLD | Font.ITALIC: style = "BOLDITALIC"; break;
            default:                      style = "PLAIN"; break;
        }
        set(key, font.getName() + "-" + style + "-" + font.getSize());
    }

    // ---- rectangle: "x,y,width,height"

    public static Rectangle getRectanglePref(String key)
    {
        return getRectanglePref(key, null);
    }

    public static Rectangle getRectanglePref(String key, Rectangle defaultValue)
    {
        String s = sPrefs.getProperty(key);
        if (s != null) {
            StringTokenizer t = new StringTokenizer(s, ",");
            try {
                if (t.countTokens() == 4)
                    return new Rectangle(Integer.parseInt(t.nextToken().trim()),
                                         Integer.parseInt(t.nextToken().trim()),
                                         Integer.parseInt(t.nextToken().trim()),
                                         Integer.parseInt(t.nextToken().trim()));
            } catch (NumberFormatException e) {
            }
        }
        return defaultValue;
    }

    public static void setRectanglePref(String key, Rectangle r)
    {
        set(key, r.x + "," + r.y + "," + r.width + "," + r.height);
    }
}
