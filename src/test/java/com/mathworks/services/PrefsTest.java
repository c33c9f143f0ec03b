/*
 * Checks the static preference store in two ways. The first test covers typed getters with their
 * defaults, setters, and listeners that hear keys by prefix, all in one process. The second saves
 * to a file under the directory named by the prefs.dir system property. It then reads the file
 * back through a second copy of the class loaded from the same code location. That test restores
 * prefs.dir and deletes the file and directory in finally, so later tests see the earlier setting.
 */
package com.mathworks.services;

import static org.junit.Assert.*;

import java.awt.Font;
import java.awt.Rectangle;
import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Vector;
import org.junit.Test;

public class PrefsTest
{
    @Test
    public void typedValuesDefaultsAndListeners()
    {
        // Every key starts with PrefsTest., and these reads expect the keys to be absent at this
        // point, so each getter falls back to its default; a font read with no default is expected
        // as null.
        assertTrue(Prefs.getBooleanPref("PrefsTest.Flag", true));     // absent: the default
        assertEquals(7, Prefs.getIntegerPref("PrefsTest.Size", 7));
        assertNull(Prefs.getFontPref("PrefsTest.Font"));
        assertFalse(Prefs.exists("PrefsTest.Size"));

        final Vector keys = new Vector();
        PrefListener listener = new PrefListener() {
            public void prefChanged(PrefEvent e)
            {
                // The check runs inside the callback, so every event delivered during the sets
                // below must carry type 1.
                assertEquals(1, e.getEventType());
                keys.addElement(e.getPrefKey());
            }
        };
        // a listener added for a key hears the keys that start with it
        Prefs.addListener(listener, "PrefsTest.S");
        // The prefix PrefsTest.S matches PrefsTest.Size and PrefsTest.Style but not
        // PrefsTest.Flag. With the repeated 12 adding nothing, exactly two keys reach the
        // listener, in the order they were set.
        Prefs.setIntegerPref("PrefsTest.Size", 12);
        Prefs.setIntegerPref("PrefsTest.Size", 12);                    // unchanged: no event
        Prefs.setStringPref("PrefsTest.Style", "bold");
        Prefs.setBooleanPref("PrefsTest.Flag", false);                 // other key: not heard
        Prefs.removeListener(listener);
        // After removal this change is stored but not heard, which is why the list still holds two
        // keys while the getter below returns 13.
        Prefs.setIntegerPref("PrefsTest.Size", 13);
        assertEquals(2, keys.size());
        assertEquals("PrefsTest.Size", keys.elementAt(0));
        assertEquals("PrefsTest.Style", keys.elementAt(1));

        assertEquals(13, Prefs.getIntegerPref("PrefsTest.Size", 7));
        assertFalse(Prefs.getBooleanPref("PrefsTest.Flag", true));
        Prefs.setStringPref("PrefsTest.Number", "x12");
        assertEquals(5, Prefs.getIntegerPref("PrefsTest.Number", 5));  // not a number: default
    }

    @Test
    public void savedPrefsAreReadBackAtStart() throws Exception
    {
        // nanoTime in the name gives each run a new directory, so a file left by an earlier run
        // can't be the one read back.
        File dir = new File(System.getProperty("java.io.tmpdir"), "prefstest" + System.nanoTime());
        String old = System.getProperty("prefs.dir");
        // The property is set before any write and before save, since save is expected to put
        // PREFS_FILE under this directory.
        System.setProperty("prefs.dir", dir.getPath());
        try {
            Prefs.setFontPref("PrefsTest.SavedFont", new Font("Monospaced", Font.BOLD | Font.ITALIC, 14));
            Prefs.setRectanglePref("PrefsTest.Bounds", new Rectangle(10, 20, 300, 400));
            // The value holds =, :, a space and a backslash, so the round trip checks that the
            // saved form keeps characters a key=value text file has to treat specially.
            Prefs.setStringPref("PrefsTest.Text", "a=b: c\\d");
            Prefs.setBooleanPref("PrefsTest.On", true);
            Prefs.save();
            assertTrue(new File(dir, Prefs.PREFS_FILE).exists());

            // a fresh copy of the class reads the file when it starts
            URL classes = Prefs.class.getProtectionDomain().getCodeSource().getLocation();
            // A null parent keeps this loader from delegating to the application class path. It
            // therefore defines its own Prefs, whose static state starts empty and can only get
            // these values from the saved file. prefs.dir is still set at this point, so the new
            // copy looks in the same directory.
            Class fresh = new URLClassLoader(new URL[] { classes }, null)
                .loadClass("com.mathworks.services.Prefs");
            assertNotSame(Prefs.class, fresh);
            Method getFont = fresh.getMethod("getFontPref", new Class[] { String.class });
            Method getRect = fresh.getMethod("getRectanglePref", new Class[] { String.class });
            Method getString = fresh.getMethod("getStringPref", new Class[] { String.class });
            Method getBoolean = fresh.getMethod("getBooleanPref", new Class[] { String.class });
            // The getters are static, so they are invoked with a null receiver; reflection is
            // needed because the fresh class is not the Prefs type known at compile time.
            Font f = (Font) getFont.invoke(null, new Object[] { "PrefsTest.SavedFont" });
            assertEquals("Monospaced", f.getName());
            assertEquals(Font.BOLD | Font.ITALIC, f.getStyle());
            assertEquals(14, f.getSize());
            assertEquals(new Rectangle(10, 20, 300, 400),
                         getRect.invoke(null, new Object[] { "PrefsTest.Bounds" }));
            assertEquals("a=b: c\\d", getString.invoke(null, new Object[] { "PrefsTest.Text" }));
            assertEquals(Boolean.TRUE, getBoolean.invoke(null, new Object[] { "PrefsTest.On" }));
        } finally {
            if (old == null)
                System.clearProperty("prefs.dir");
            else
                System.setProperty("prefs.dir", old);
            new File(dir, Prefs.PREFS_FILE).delete();
            dir.delete();
        }
    }
}
