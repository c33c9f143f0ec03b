package com.mathworks.ide.layout;

import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWPanel;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;

import java.awt.Container;
import java.util.ResourceBundle;

/**
   Preferences processing.
 */
public class LayoutPrefs extends MWPanel
{
   // Presentation preferences. For those which are used during window
   // construction, a cached value for the preference is stored. This cache
   // value is initialized using the Prefs API and updated via the preference
   // listener below.
   static final String TYPE   = "Layout";
   static final String TOOLBAR = "LayoutToolBar";
   static final String TOOLNAMES = "LayoutToolNames";
   static final String CONNECT = "LayoutConnect";
   static final String EXTENSION = "LayoutExtension";
   static final String FULLPATH = "LayoutFullPath";
   static final String ALLFILES = "LayoutAllFiles";


   // cached values
   static boolean sShowToolBar = Prefs.getBooleanPref(TOOLBAR, true);
   static boolean sShowToolNames = Prefs.getBooleanPref(TOOLNAMES, false);
   static boolean sShowConnect = Prefs.getBooleanPref(CONNECT, true);
   static boolean sShowExtension = Prefs.getBooleanPref(EXTENSION, true);
   static boolean sShowFullPath = Prefs.getBooleanPref(FULLPATH, false);

   private static LayoutPrefs sLayoutPrefs;

   static
   {
      // Registered once, when the class is first loaded, so every panel instance shares this
      // listener. The cached flags below are kept current through it, not through the panel.
      Prefs.addListener(new PrefChanged(), TYPE);
   }

   // array of keys for check boxes
   private static final String kKeys[] =
   {
      TOOLBAR, TOOLNAMES, EXTENSION, FULLPATH, ALLFILES
   };

   // the values of the keys above while they are unset
   private static final boolean kDefaults[] =
   {
      true, false, true, false, false
   };

   // array of check boxes
   private MWCheckbox  fBoxes[];

   private static class PrefChanged implements PrefListener
   {
      /**
       * Every cached flag is re-read on any event, whichever key changed; the event itself is
       * never inspected. ALLFILES has no cached copy.
       */
      public void prefChanged(PrefEvent e)
      {
         // note that all of the prefs are read!
         sShowToolBar  = Prefs.getBooleanPref(TOOLBAR, true);
         sShowToolNames = Prefs.getBooleanPref(TOOLNAMES);
         sShowConnect = Prefs.getBooleanPref(CONNECT, true);
         sShowExtension = Prefs.getBooleanPref(EXTENSION, true);
         sShowFullPath = Prefs.getBooleanPref(FULLPATH);
      }
   }

   /****************************************************************************
      Lay out the check boxes of the panel with a ragged layout.
   ****************************************************************************/
   private LayoutPrefs()
   {
      setLayout(new RaggedLayout(12));
   }

   private void readPrefs()
   {
      ResourceBundle bundle = ResourceBundle.getBundle("com.mathworks.ide.layout.resources.RES_Layout");
      // The order of kKeys fixes both the order of the check boxes and the index pairing that
      // storePrefs relies on. CONNECT is not in kKeys, so it gets no check box.
      final int count = kKeys.length;
      fBoxes = new MWCheckbox[count];

      for (int i = 0; i < count; i++)
      {
         // get title from resource bundle
         String title = bundle.getString(kKeys[i]);
         fBoxes[i] = new MWCheckbox(title);
         fBoxes[i].setState(Prefs.getBooleanPref(kKeys[i], kDefaults[i]));
         add(fBoxes[i]);
      }
   }

   private void storePrefs()
   {
      for (int i = 0, len = fBoxes.length; i < len; i++)
      {
         // Only keys whose box differs from the stored value are written; unchanged keys are left
         // alone.
         if (fBoxes[i].getState() != Prefs.getBooleanPref(kKeys[i], kDefaults[i]))
         {
            Prefs.setBooleanPref(kKeys[i], fBoxes[i].getState());
         }
      }
   }

   /**
      Build the preference panel filled with the current preferences
    */
   public static MWPanel createPrefsPanel()
   {
      // Each call replaces the panel held here, so commitPrefsChanges always acts on the most
      // recent panel.
      sLayoutPrefs = new LayoutPrefs();
      sLayoutPrefs.readPrefs();
      return sLayoutPrefs;
   }

   /**
      Record any changes made to the preference panel
    */
   public static void commitPrefsChanges()
   {
      // Requires a createPrefsPanel call since the last commit, because the reference is cleared
      // right after storing.
      sLayoutPrefs.storePrefs();
      sLayoutPrefs = null;
   }
}
