/*
 * Holds the Layout Editor's boolean preferences as static flags and offers a checkbox panel to
 * edit them. The flags are read from Prefs when the class loads, and a listener registered in the
 * static initializer rereads them whenever a Layout-type preference event arrives.
 * createPrefsPanel builds one checkbox per key in kKeys, and commitPrefsChanges later writes back
 * the boxes the user changed. The two must be called in that order, since the commit uses the
 * panel that the first call stored.
 */
package com.mathworks.ide.layout;

import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWPanel;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;

import java.awt.Container;
import java.util.ResourceBundle;

/*******************************************************************************
* 
* LayoutPrefs
* 
* Defines preferences for Layout Editor
*
******************************************************************************** 
*/
public class LayoutPrefs extends MWPanel
{
	// Display editor toolar
	final static String TOOLBAR = "LayoutToolBar";
	
	// Display editor toolar names
	final static String TOOLNAMES = "LayoutToolNames";
	
	// Connect objects as save/laod
	final static String CONNECT="LayoutConnect";
	
	// Show extensions as save/load
	final static String EXTENSION = "LayoutExtension";
	
	// Show full pathnames as save/load
	final static String FULLPATH = "LayoutFullPath";

	// Allow user to select file extension when saving
	final static String ALLFILES = "LayoutAllFiles";

	// On Save, set M file to be active for this GUI
	final static String ACTIVATE = "LayoutActivate";

	// On Save, set T = handle of app object
	final static String EXPORT = "LayoutExport";
		
	/**
	 * Each default here matches the one getPref uses, so a flag and its checkbox agree when the
	 * key has never been saved.
	 */
	static boolean sShowToolBar = Prefs.getBooleanPref(TOOLBAR, true);
	static boolean sShowToolNames = Prefs.getBooleanPref(TOOLNAMES, false);
	static boolean sShowConnect = Prefs.getBooleanPref(CONNECT, true);
	static boolean sShowExtension = Prefs.getBooleanPref(EXTENSION, true);
	static boolean sShowFullPath = Prefs.getBooleanPref(FULLPATH, false);
	static boolean sSaveActivate = Prefs.getBooleanPref(ACTIVATE, true);
	static boolean sSaveExport = Prefs.getBooleanPref(EXPORT, true);
		
				     
    static final String TYPE = "Layout";
    /**
     * Set by the latest createPrefsPanel call; commitPrefsChanges acts on this instance only.
     */
    private static LayoutPrefs sLayoutPrefs;
	    
    // list of keys, shown as checkboxes in the panel
    private static final String[] kKeys = { TOOLBAR,
                                            TOOLNAMES,
                                            EXTENSION,
                                            FULLPATH,
                                            ALLFILES,
                                            ACTIVATE,
                                            EXPORT};
    
    /**
     * Parallel to kKeys: box i edits the preference kKeys[i].
     */
    private MWCheckbox[] fBoxes;
    
    /***************************************************************************
    * 
    * PrefChanged
    *
    ***************************************************************************
    */
    // when pref change, reset static vars
    private static class PrefChanged implements PrefListener
    {
        
        /**
         * Rereads all seven flags whichever key the event names, and each keeps the same default
         * as its initial read.
         */
        public void prefChanged(PrefEvent event)
        {
			sShowToolBar = Prefs.getBooleanPref(TOOLBAR, true);
			sShowToolNames = Prefs.getBooleanPref(TOOLNAMES, false);
			sShowConnect = Prefs.getBooleanPref(CONNECT, true);
			sShowExtension = Prefs.getBooleanPref(EXTENSION, true);
			sShowFullPath = Prefs.getBooleanPref(FULLPATH, false);
			sSaveActivate = Prefs.getBooleanPref(ACTIVATE, true);
			sSaveExport = Prefs.getBooleanPref(EXPORT, true);			
        }
    }

    

    // register for events so pref updated as necessary

    static
    {
        // Runs once at class load; after this, changes to Layout preferences refresh the static
        // flags.
        Prefs.addListener(new PrefChanged(), TYPE);
    }
    
    
    /***************************************************************************
    * 
    * LayoutPrefs
    *
    ***************************************************************************
    */
    private LayoutPrefs()
    {
        super();
        
        // defines the display
        setLayout(new RaggedLayout(12));
    }
    
    
    /***************************************************************************
    * 
    * readPrefs
    *
    ***************************************************************************
    */
    private void readPrefs()
    {
        // Checkbox labels come from the Layout resource bundle, looked up by the preference key
        // itself.
        ResourceBundle bundle = ResourceBundle.getBundle("com.mathworks.ide.layout.resources.RES_Layout");
        
        int i, n = kKeys.length;
        
        fBoxes = new MWCheckbox[n];
        
        for (i = 0; i < n; i++)
        {
            String text = bundle.getString(kKeys[i]);
            fBoxes[i] = new MWCheckbox(text);
            // Each box starts at the stored value, or at the flag's default when the key has not
            // been stored.
            fBoxes[i].setState(getPref(kKeys[i]));
            add(fBoxes[i]);
        }
    }
    
    // Reads a checkbox pref with the same default used for its flag.
    private static boolean getPref(String key)
    {
        // True only for the four keys whose flags default to true; TOOLNAMES, FULLPATH and
        // ALLFILES default to false.
        boolean def = key.equals(TOOLBAR) || key.equals(EXTENSION)
                   || key.equals(ACTIVATE) || key.equals(EXPORT);
        return Prefs.getBooleanPref(key, def);
    }
    
    
    /***************************************************************************
    * 
    * storePrefs
    *
    ***************************************************************************
    */
    private void storePrefs()
    {
        int i, n = fBoxes.length;
        
        for (i = 0; i < n; i++)
        {
            // Writes only on a real change: an unstored TOOLNAMES key reads as false, so an
            // unchecked box leaves it unstored, while a checked box stores true.
            if (fBoxes[i].getState() != getPref(kKeys[i]))
                Prefs.setBooleanPref(kKeys[i], fBoxes[i].getState());
        }
    }
    
    
    /***************************************************************************
    * 
    * createPrefsPanel
    *
    ***************************************************************************
    */
    static public MWPanel createPrefsPanel()
    {
        sLayoutPrefs = new LayoutPrefs();
        sLayoutPrefs.readPrefs();
        
        return sLayoutPrefs;
    }
    
    
    /***************************************************************************
    * 
    * commitPrefsChanges
    *
    ***************************************************************************
    */
    static public void commitPrefsChanges(boolean accept)
    {
        // Declining discards the checkbox states without touching Prefs.
        if (accept) sLayoutPrefs.storePrefs();
    }    
}
