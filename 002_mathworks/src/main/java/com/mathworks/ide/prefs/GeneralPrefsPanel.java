package com.mathworks.ide.prefs;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWExclusiveGroup;
import com.mathworks.mwt.MWGridLayout;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.dialog.MWAlert;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.ResourceBundle;

/**
 * Editor user interface preferences settings.
 * <P>
 * Contains the GUI elements for managing the settings
 * for the editor application.
 *
 * @see com.mathworks.services.Prefs
 */
@SuppressWarnings("serial")
public class GeneralPrefsPanel extends MWPanel implements ActionListener {
    private MWCheckbox fShowTooltips = new MWCheckbox( sRes.getString( "gtlp.tooltips" ));
    private MWCheckbox fUseCache;
    private MWCheckbox fUseCacheDiag;
    private MWButton fUpdateCache;
    private MWCheckbox fUseDefaultCheckbox;
    private MWCheckbox fUseBlackAndWhiteCheckbox;
    private MWCheckbox fUseColorCheckbox;

    private static Matlab sMatlab;
    private static File sCacheFile = null;
    private static File sCacheDir = null;
    private static boolean sUseDefault = true;
    private static boolean sUseBlackAndWhite = true;
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.ide.prefs.resources.RES_Prefs");
    private static GeneralPrefsPanel sPrefsPanel = null;

   /**
    *  If printing on Windows, then load and set the black and white
    *  print option immediately on start up.
    */
    static {
        // Print preferences load, and sMatlab is created, only on Windows. On other platforms
        // sMatlab stays null, so isCacheWritable returns false and rehashToolboxCache does
        // nothing.
        if(PlatformInfo.isWindows())
        {
            sUseDefault = Prefs.getBooleanPref( "GeneralUseDefaultColors", true );
            sUseBlackAndWhite = Prefs.getBooleanPref( "GeneralUseBlackAndWhite", true);
            sMatlab = new Matlab();
            setPrintColorChoice();
        }
    }

   /**
    *  Set the windows 'black and white' print option
    */
    private static void setPrintColorChoice()
    {
        if( PlatformInfo.isWindows() && ( sMatlab != null ))
        {
            // Value sent is -1 for the default, 0 for always black and white, and 1 for always
            // color.
            int colorChoice = -1;
            if( !sUseDefault )
            {
                colorChoice = ( sUseBlackAndWhite ? 0 : 1);
            }
            sMatlab.evalNoOutput( "system_dependent('setprintcolorchoice', " + colorChoice + ")" );
        }
    }

   /**
    * Determine if the ML toolbox cache can be modified
    * by the user (i.e., the cache file is writeable or can be created).
    */
    private static boolean isCacheWritable() {
        boolean cacheIsWritable = false;
        if( sMatlab != null ) {
            // Paths are computed once, as matlabRoot/toolbox/local/toolbox_cache.mat, and reused
            // on later calls.
            if( sCacheFile == null ) {
                sCacheDir = new File( new File( Matlab.matlabRoot(), "toolbox" ), "local" );
                sCacheFile = new File( sCacheDir,  "toolbox_cache.mat" );
            }

            // check if the directory is writeable
            if( sCacheDir.canWrite() ) {
                // Writable means the directory is writable and the file is either absent, so it
                // can be created, or itself writable.
                if( sCacheFile.exists() &&  sCacheFile.canWrite() )  cacheIsWritable = true;
                else if( !sCacheFile.exists() )  cacheIsWritable = true;
            }
        }
        return cacheIsWritable;
    }
/**
     * Public utility method to determine the toolbox cache enable level
     */
    public static int getToolboxCacheLevel() {
        // 0 means cache off, and the diagnostics setting is then ignored. 2 means cache with
        // diagnostics, 1 means cache only.
        if (!Prefs.getBooleanPref( "GeneralUseToolboxCache", false)) {
            return 0;
        }
        if (Prefs.getBooleanPref( "GeneralUseToolboxCacheDiag", false)) {
            return 2;
        }
        return  1;
    }

   /**
    * create the panel to be placed on a tab for displaying/updating
    * general editor preferences.
    */
    public GeneralPrefsPanel() {

        // create and configure components
        fShowTooltips.setName( "gtlp.tooltips" );
        fShowTooltips.setState( Prefs.getBooleanPref( "GeneralShowTooltips", true ));

        // Toolbox cache checkbox, button, and event listeners
        CacheCheckboxListener ccListener = new CacheCheckboxListener();
        fUseCache = new MWCheckbox( sRes.getString( "gtlp.usetoolboxcache" ));
        fUseCache.setName( "gtlp.usetoolboxcache" );
        fUseCacheDiag = new MWCheckbox( sRes.getString( "gtlp.usetoolboxcachediag" ));
        fUseCacheDiag.setName(  "gtlp.usetoolboxcachediag" );
        fUpdateCache = new MWButton( sRes.getString( "gtlp.updatetoolboxcache" ));
        fUpdateCache.setName( "gtlp.updatetoolboxcache" );
        fUpdateCache.setActionCommand( "UpdateCache" );
        fUpdateCache.addActionListener( this );

        fUseCache.setState( Prefs.getBooleanPref( "GeneralUseToolboxCache", false ));
        fUseCacheDiag.setState( Prefs.getBooleanPref( "GeneralUseToolboxCacheDiag", false));
        // Diagnostics and update only make sense with the cache enabled; the button also needs a
        // writable cache file.
        fUseCacheDiag.setEnabled( fUseCache.getState());
        fUpdateCache.setEnabled( fUseCache.getState() && isCacheWritable());
        fUseCache.addItemListener( ccListener );

        // Toolbox cache groupbox with a subgroup controlling optional diagnostics messages
        MWGroupbox ttGroup = new MWGroupbox( sRes.getString( "gtlp.toolboxcachepanel" ));
        // The empty-titled subgroup is inset 18 pixels on the left so its controls read as nested
        // under the cache checkbox.
        MWGroupbox ccdGroup = new MWGroupbox( "", 5 );
        MWPanel ccdPanel = new MWPanel( new BorderLayout() );
        ccdPanel.add( fUpdateCache, BorderLayout.WEST );

        ttGroup.setMargins( new Insets( 10, 5, 10, 5 ));
        ccdGroup.setMargins( new Insets( 0, 18, 0, 0 ));
        ttGroup.setLayout(  new MWGridLayout( 0, 1, 8, 8, 196608 ) );
        ccdGroup.setLayout(  new MWGridLayout( 0, 1, 8, 8, 196608 ) );
        ttGroup.add( fUseCache );
        ccdGroup.add( fUseCacheDiag);
        ccdGroup.add( ccdPanel);
        ttGroup.add( ccdGroup );

      // MW specific (Windows), Printing groupbox
        MWGroupbox printingGroup = new MWGroupbox( sRes.getString("gtlp.figwinprinting") );
        if( PlatformInfo.isWindows() ) {
            // radio-button panel
            MWExclusiveGroup prtGroup = new MWExclusiveGroup();
            // The three checkboxes share one exclusive group, so exactly one is selected. Their
            // initial state comes from the statics loaded only on Windows.
            fUseDefaultCheckbox = new MWCheckbox( sRes.getString("gtlp.usedefaults"),
                                                                 sUseDefault, prtGroup );
            fUseDefaultCheckbox.setName("gtlp.usedefaults");
            fUseBlackAndWhiteCheckbox = new MWCheckbox( sRes.getString("gtlp.alwaysbw"),
                                                                           ( !sUseDefault && sUseBlackAndWhite ), prtGroup );
            fUseBlackAndWhiteCheckbox.setName("gtlp.alwaysbw");
            fUseColorCheckbox = new MWCheckbox( sRes.getString("gtlp.alwayscolor"),
                                                                ( !sUseDefault && !sUseBlackAndWhite ), prtGroup );
            fUseColorCheckbox.setName("gtlp.alwayscolor");

            prtGroup.setSelectedItem( sUseDefault ? fUseDefaultCheckbox : ( sUseBlackAndWhite ? fUseBlackAndWhiteCheckbox : fUseColorCheckbox ));

            printingGroup.setLayout( new MWGridLayout(0, 1, 8, 8, 196608 ) );
            printingGroup.add(new MWLabel( sRes.getString("gtlp.bworcolor") ));

            printingGroup.add( fUseDefaultCheckbox );
            printingGroup.add( fUseBlackAndWhiteCheckbox );
            printingGroup.add( fUseColorCheckbox );
        }

        // add elements to panel
        this.setLayout( new MWGridLayout( 0, 1, 8, 8, 131072 ));
        MWGroupbox displayGroup = new MWGroupbox( sRes.getString("gtlp.display") );
        displayGroup.setMargins( new Insets( 10, 5, 10, 5 ));
        displayGroup.setLayout( new BorderLayout() );
        displayGroup.add( fShowTooltips, BorderLayout.WEST );
        this.add(displayGroup);
        this.add( ttGroup );
        // Off Windows the printing checkboxes are never created and stay null; savePrefs guards
        // with the same platform check.
        if( PlatformInfo.isWindows() ) this.add ( printingGroup );
    }

   /**
    * create the panel to be placed on a tab for displaying/updating
    * general editor preferences.
    */
    public static MWPanel createPrefsPanel() {
        if( sPrefsPanel != null ) {
            sPrefsPanel = null;
        }
        sPrefsPanel = new GeneralPrefsPanel();
        return sPrefsPanel;
    }

   /**
    * Public method (on existing instance) to save the user preferences (if changed)
    * to the editor's preference file.
    */
    public static void commitPrefsChanges() {
        if( sPrefsPanel != null ) {
            sPrefsPanel.savePrefs();
        }
    }

   /**
    * Save the current user preferences from the GUI components
    * to the preference file.
    */
    private void savePrefs() {
        // determine which button was pressed and if the preference has changed (and if
        // so save it)
        Prefs.setBooleanPref( "GeneralShowTooltips", fShowTooltips.getState() );

        // Toolbox cache preferences (user cache enable)
        Prefs.setBooleanPref( "GeneralUseToolboxCache", fUseCache.getState());
        // Tooltip and cache preferences are written on every commit, changed or not.
        Prefs.setBooleanPref( "GeneralUseToolboxCacheDiag", fUseCacheDiag.getState());

        // MW specific (Windows), print color option
        if( PlatformInfo.isWindows() ) {
            // With always color selected both flags are false, which setPrintColorChoice turns
            // into 1.
            boolean useDefault = fUseDefaultCheckbox.getState();
            boolean useBlackAndWhite = fUseBlackAndWhiteCheckbox.getState();
            Prefs.setBooleanPref( "GeneralUseDefaultColors", useDefault );
            Prefs.setBooleanPref( "GeneralUseBlackAndWhite", useBlackAndWhite );
            // MATLAB is only called when the print choice actually changed since load or the last
            // save.
            if( ( useDefault != sUseDefault ) || ( useBlackAndWhite != sUseBlackAndWhite ) ) {
                sUseDefault = useDefault;
                sUseBlackAndWhite = useBlackAndWhite;
                setPrintColorChoice();
            }
        }
    }

   /**
    * action listener to handle update cache button being pressed.
    */
    public void actionPerformed( ActionEvent e ) {
        String cmd = e.getActionCommand();
        if( cmd.equals( "UpdateCache" ) ) {
            rehashToolboxCache();
        }
    }

    private void rehashToolboxCache() {
        if( sMatlab != null ) {
            // The wait cursor stays until RehashCompletionObserver.completed resets it.
            setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ));
            sMatlab.eval( "rehash toolboxcache;", new RehashCompletionObserver() );
        }
    }

   /**
    * item listener to handle use toolbox cache box being checked and
    * possibly creating the cache file if user agrees.
    */
    private class  CacheCheckboxListener implements ItemListener {
        public void itemStateChanged( ItemEvent e ) {
            // generate any updates for these commands
            fUseCacheDiag.setEnabled( fUseCache.getState() );
            fUpdateCache.setEnabled( fUseCache.getState() && isCacheWritable() );
            // Asks only when the cache is being switched on and the file does not yet exist.
            // isCacheWritable runs first and sets sCacheFile, so exists() is never called on null.
            if( fUseCache.getState()  && isCacheWritable() && !sCacheFile.exists() )
            {
                MWAlert tbxCacheQry = new MWAlert(fUseCacheDiag.getFrame(),
                                                  sRes.getString("gtlpcd.title"),
                                                  sRes.getString( "gtlpcd.enablecreate" ),
                                                  3 );
                // Agreeing builds the cache file through a rehash. Any other reply turns the cache
                // back off and disables its dependent controls.
                if( tbxCacheQry.getReply() == 3 ) {
                    rehashToolboxCache();
                } else {
                    // reset the checkboxes
                    fUseCache.setState( false );
                    fUseCacheDiag.setState( false );
                    fUseCacheDiag.setEnabled( false );
                    fUpdateCache.setEnabled( false );
                }
            }
        }
    }

   /**
    * Completion observer on the update command - used to reset the
    * cursor and report a failed cache update.
    */
    class RehashCompletionObserver implements CompletionObserver {
        public RehashCompletionObserver() {}

        public void completed( int completionStatus, Object val ) {
            setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ));
            // Any nonzero execution status is reported to the user as a failed cache update.
            if ( Matlab.getExecutionStatus( completionStatus ) != 0 ) {
                new MWAlert(fUseCacheDiag.getFrame(),
                            sRes.getString("gtlpcd.title"),
                            sRes.getString( "gtlpcd.createfailed" ),
                            1 );
            }
        }
    }
}
