/*
 * Builds the general preferences panel and applies its settings to MATLAB through Prefs and
 * evaluated commands. createPrefsPanel keeps the newest panel in a static field, and
 * commitPrefsChanges later writes that panel's controls back to Prefs, but only when the caller
 * reports that preferences were saved. On Windows the static initializer reads the saved print
 * color choice and sends it to MATLAB when the class loads; savePrefs sends it again only if the
 * choice changed. The toolbox cache checkbox enables or disables its dependent controls, and the
 * update button runs an asynchronous rehash whose observer restores the cursor.
 */
package com.mathworks.ide.prefs;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWComponent;
import com.mathworks.mwt.MWExclusiveGroup;
import com.mathworks.mwt.MWGridLayout;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.dialog.MWAlert;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

/**
 * <p>Panel for the general preferences: tooltips, toolbox path cache
 * and (on Windows) figure print colors.</p>
 */
public class GeneralPrefsPanel extends MWPanel implements ActionListener {

    /**
     * sRes is a static field, so it is already loaded when this instance field initializer runs.
     */
    private MWCheckbox fShowTooltips = new MWCheckbox(sRes.getString("gtlp.tooltips"));
    private MWCheckbox fUsePathCache;
    private MWCheckbox fUsePathCacheDiag;
    private MWButton   fUpdatePathCache;
    private MWCheckbox fUsePCodeCache;
    private MWCheckbox fPCodeReadOnly;
    private MWCheckbox fPCodeReadWrite;
    private MWChoice   fPCodeVerbosity;

    private MWCheckbox fUseDefaultCheckbox;
    private MWCheckbox fUseBlackAndWhiteCheckbox;
    private MWCheckbox fUseColorCheckbox;

    /**
     * Shared by the static helpers; it is declared above the static block, so it is already set
     * when that block calls setPrintColorChoice.
     */
    private static Matlab sMatlab = new Matlab();
    
    /**
     * These hold the print color choice last sent to MATLAB; savePrefs compares the checkboxes
     * against them to decide whether to send it again.
     */
    private static boolean sUseDefault = true;
    private static boolean sUseBlackAndWhite = true;

    private static final boolean DEFAULT_TOOLBOX_CACHE       = true;
    private static final boolean DEFAULT_TOOLBOX_CACHE_DIAG  = false;

    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.ide.prefs.resources.RES_Prefs");
    private static GeneralPrefsPanel sPrefsPanel = null;

    static {
        // on Windows, apply the saved print color choice at startup
        if( PlatformInfo.isWindows() )
        {
            // Static initializers run in textual order, so sMatlab and sRes are ready here.
            sUseDefault = Prefs.getBooleanPref("GeneralUseDefaultColors", true);
            sUseBlackAndWhite = Prefs.getBooleanPref("GeneralUseBlackAndWhite", true);
            setPrintColorChoice();
        }
    }

    /**
     * Each call builds a new panel, which replaces any earlier one as the panel that
     * commitPrefsChanges and setToolboxCache act on.
     */
    public static MWPanel createPrefsPanel() {
        if( sPrefsPanel != null )
            sPrefsPanel = null;
            
        sPrefsPanel = new GeneralPrefsPanel();
        return sPrefsPanel;
    }

    /**
     * Nothing is written when the dialog was not saved or when no panel has been created yet.
     */
    public static void commitPrefsChanges(boolean prefsSaved) {
        if( prefsSaved && sPrefsPanel != null )
	    sPrefsPanel.savePrefs();
    }

    //  ---------------------------------------------------------------------
    //
    //

    private class PCodeCacheCheckboxListener implements ItemListener {
        public void itemStateChanged( ItemEvent e ) {
            enableDisablePCodeControls();
        }
    }

    // P-code cache setting: the tens digit is 1 for read only and 2 for
    // read/write caching (0 when caching is off), the units digit is the
    // verbosity index.
    private int calculatePCodeCacheConstant(){		
        // For example, with caching on, read/write chosen and verbosity index 3, the result is 20
        // + 3 = 23; with caching off it is just the verbosity index, such as 3.
        int pcodeCacheHunds_Tens = 0;
	int pcodeCacheVerbosity = fPCodeVerbosity.getSelectedIndex();

	// Calculate pcodeCacheHunds_Tens
	if( fUsePCodeCache.getState() ){
	    // W/R: when 'off' pcodeCacheHunds_Tens = 0 so no bonus here
	    if( fPCodeReadOnly.getState() )
		pcodeCacheHunds_Tens += 10;
	    else
		pcodeCacheHunds_Tens += 20;
	}

	return (pcodeCacheHunds_Tens + pcodeCacheVerbosity);
    }

    /**
     * This is the inverse of calculatePCodeCacheConstant; a stored value of 23 gives use on,
     * read/write and verbosity 3, while 5 gives use off, read only and verbosity 5.
     */
    private void setPCodeStateAndEnabledFromDisk(){
	// Sets both the state and enabled for the tooling
	//
	// Set the state first
	//
	int setCacheSetting = Prefs.getIntegerPref( "GeneralUsePCodeCache", 0);

 	// set the 'use' button
	fUsePCodeCache.setState( setCacheSetting > 9 );
	// A value of 0 through 19 selects read only, even when caching is off, so a radio button is
	// always chosen.
	if( setCacheSetting < 20){
	    // below 20 the cache is read only
	    fPCodeReadOnly.setState(true);
	} else {
	    fPCodeReadWrite.setState(true);
	}

	// For a non-negative setting this is the units digit, because integer division drops the
	// remainder; for example, 23 - 10*2 = 3.
	int verbSetting = setCacheSetting - (10*(setCacheSetting/10));
	    
	// set the verbosity state
	fPCodeVerbosity.select(verbSetting);

	// Now enable the tooling
	enableDisablePCodeControls();
    }

    /**
     * This must run after any change to fUsePCodeCache, so that the mode and verbosity controls
     * are usable only while caching is on.
     */
    private void enableDisablePCodeControls(){
	// fUsePCodeCache State affects all other states
	fPCodeReadOnly.setEnabled( fUsePCodeCache.getState() );
	fPCodeReadWrite.setEnabled( fUsePCodeCache.getState() );
	fPCodeVerbosity.setEnabled( fUsePCodeCache.getState() );
    }

    //  ---------------------------------------------------------------------
    //
    //

    private static void setPrintColorChoice()
    {
        // The value sent is -1 for default colors, 0 for always black and white and 1 for always
        // color; for example, sUseDefault false with sUseBlackAndWhite true evaluates
        // system_dependent('setprintcolorchoice', 0).
        if( PlatformInfo.isWindows() && sMatlab != null )
        {
	    int colorChoice = -1;
	    if (!sUseDefault)
	    {
	        if (sUseBlackAndWhite)
                    colorChoice = 0;
		else
		    colorChoice = 1;
	    }

	    sMatlab.evalNoOutput("system_dependent('setprintcolorchoice'" + ", " + colorChoice + ")");
        }
    }

    private static void setPCodeCacheChoice( int choice ){
	// The choice is appended as an integer, such as 23 from calculatePCodeCacheConstant, into the
	// feature('PCode_caching', ...) command.
	sMatlab.evalNoOutput( "feature('PCode_caching', " + choice + ");" );
    }

    /**
     * The level is 0 when the cache is off, 1 when it is on without diagnostics and 2 when both
     * are on; the diagnostics pref is not read when the cache is off.
     */
    public static int getToolboxCacheLevel()
    {
        if( !Prefs.getBooleanPref("GeneralUseToolboxCache", DEFAULT_TOOLBOX_CACHE) )
            return 0;
        
	return Prefs.getBooleanPref("GeneralUseToolboxCacheDiag", DEFAULT_TOOLBOX_CACHE_DIAG) ? 2 : 1;
    }
    
    /**
     * The pref is written at once rather than at commit time; if a panel exists, its checkbox is
     * updated and enablePathCacheItems is called directly so the dependent controls follow the new
     * state.
     */
    public static void setToolboxCache( boolean onOff )
    {
        Prefs.setBooleanPref("GeneralUseToolboxCache", onOff);
        
        if( sPrefsPanel != null )
        {
            sPrefsPanel.fUsePathCache.setState(onOff);
            sPrefsPanel.enablePathCacheItems();
        }
    }
    
    /**
     * Passed to sMatlab.eval by rehashToolboxCache, so completed runs after the rehash command
     * finishes.
     */
    class RehashCompletionObserver implements CompletionObserver {
       public RehashCompletionObserver() {}

        public void completed(int error, Object result){
	  // This undoes the wait cursor that rehashToolboxCache set, whether or not the rehash
	  // succeeded.
	  GeneralPrefsPanel.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	  if( Matlab.getExecutionStatus( error ) != 0 ){
	      // failed to create the cache
	      new MWAlert(fUsePathCache.getFrame(),
			  sRes.getString("gtlpcd.title"),
			  sRes.getString("gtlpcd.createfailed"),
			  1);
	  }
       }
    }

    /**
     * Constructor for the GeneralPrefsPanel object
     */
    public GeneralPrefsPanel() {

        super();

        fShowTooltips.setName( "gtlp.tooltips" );
	fShowTooltips.setState(Prefs.getBooleanPref("GeneralShowTooltips",true));
	    
        MWGroupbox displayPanel = new MWGroupbox(sRes.getString("gtlp.display"));
        displayPanel.setMargins( new Insets(10, 5, 10, 5));
        displayPanel.setLayout( new BorderLayout() );
        displayPanel.add( fShowTooltips, BorderLayout.WEST );

	// Setup Toolbox Caching prefs		
	PathCacheCheckboxListener pcListener = new PathCacheCheckboxListener();

	fUsePathCache = new MWCheckbox(sRes.getString("gtlp.usetoolboxcache"));
	fUsePathCache.setName( "gtlp.usetoolboxcache" );
	fUsePathCacheDiag = new MWCheckbox(sRes.getString("gtlp.usetoolboxcachediag"));
	fUsePathCacheDiag.setName(   "gtlp.usetoolboxcachediag" );
	fUpdatePathCache  = new MWButton(sRes.getString("gtlp.updatetoolboxcache"));
	fUpdatePathCache.setName( "gtlp.updatetoolboxcache" );
	fUpdatePathCache.setActionCommand("UpdateCache");
	fUpdatePathCache.addActionListener(this);

	// States are loaded before the item listener is added, so loading them does not trigger it;
	// enablePathCacheItems is called explicitly to match.
	fUsePathCache.setState(
		    Prefs.getBooleanPref( "GeneralUseToolboxCache", DEFAULT_TOOLBOX_CACHE ) );
	fUsePathCacheDiag.setState(
		    Prefs.getBooleanPref( "GeneralUseToolboxCacheDiag", DEFAULT_TOOLBOX_CACHE_DIAG ) );

	// set the 'enabled' state of items
	enablePathCacheItems();

	// add a state listener for the checkboxes
	fUsePathCache.addItemListener(pcListener);
	    
	MWGroupbox pathcachePanel = new MWGroupbox(sRes.getString("gtlp.toolboxcachepanel"));
	// The left inset of 18 indents the diagnostics checkbox and update button under the main cache
	// checkbox.
	MWGroupbox diagPanel = new MWGroupbox("",5);
	MWPanel updatePanel = new MWPanel(new BorderLayout());
	updatePanel.add( fUpdatePathCache, BorderLayout.WEST );
		
	pathcachePanel.setMargins( new Insets(10, 5, 10, 5));
	diagPanel.setMargins( new Insets(0,18,0,0));
	pathcachePanel.setLayout( new MWGridLayout(0, 1, 8, 8, 196608) );
	diagPanel.setLayout( new MWGridLayout(0, 1, 8, 8, 196608) );
	pathcachePanel.add( fUsePathCache );
	diagPanel.add( fUsePathCacheDiag);
	diagPanel.add( updatePanel );
	pathcachePanel.add( diagPanel );

	MWPanel figwinPrintingPanel = new MWGroupbox(sRes.getString("gtlp.figwinprinting"));

 	if( PlatformInfo.isWindows() ){
	    // setup print figure prefs

	    MWExclusiveGroup colorChoiceGroup = new MWExclusiveGroup();
	    // All three checkboxes share one exclusive group, so selecting one clears the others.
	    fUseDefaultCheckbox = new MWCheckbox(sRes.getString("gtlp.usedefaults"), sUseDefault, colorChoiceGroup);
	    fUseDefaultCheckbox.setName("gtlp.usedefaults");
	    fUseBlackAndWhiteCheckbox = new MWCheckbox(sRes.getString("gtlp.alwaysbw"), !sUseDefault && sUseBlackAndWhite, colorChoiceGroup);
	    fUseBlackAndWhiteCheckbox.setName("gtlp.alwaysbw");
	    fUseColorCheckbox =  new MWCheckbox(sRes.getString("gtlp.alwayscolor"), !sUseDefault && !sUseBlackAndWhite, colorChoiceGroup);
	    fUseColorCheckbox.setName( "gtlp.alwayscolor" );

	
	    // Default colors take priority; otherwise the group selects black and white or color from
	    // sUseBlackAndWhite, which matches the initial states given above.
	    colorChoiceGroup.setSelectedItem(sUseDefault? (MWCheckbox)fUseDefaultCheckbox :
					     sUseBlackAndWhite? (MWCheckbox)fUseBlackAndWhiteCheckbox :
					     (MWCheckbox)fUseColorCheckbox);
	
	    figwinPrintingPanel.setLayout( new MWGridLayout( 0, 1, 4, 2,
							     196608) );
	    figwinPrintingPanel.add( new
		MWLabel(sRes.getString("gtlp.bworcolor")));
	    figwinPrintingPanel.add(fUseDefaultCheckbox);
	    figwinPrintingPanel.add(fUseBlackAndWhiteCheckbox);
	    figwinPrintingPanel.add(fUseColorCheckbox);
	
	    // The layout is the same on every platform; only the print color group is added or left
	    // out.
	    setLayout( new MWGridLayout( 0, 1, 4, 4, 131072) );
	    add(displayPanel);
	    add(pathcachePanel);
	    add(figwinPrintingPanel);

	} else {
	    // figure print color choice is only offered on Windows
					
	    setLayout( new MWGridLayout( 0, 1, 4, 4, 131072) );
	    add(displayPanel);
 	    add(pathcachePanel);
 	}

    }

    /**
     * The print color checkboxes are created only on Windows, which is why that block is guarded
     * by the same platform test as the constructor.
     */
    private void savePrefs() {
  	Prefs.setBooleanPref("GeneralShowTooltips",fShowTooltips.getState());

  	// toolbox path caching:
  	Prefs.setBooleanPref( "GeneralUseToolboxCache", fUsePathCache.getState() );
  	Prefs.setBooleanPref( "GeneralUseToolboxCacheDiag", fUsePathCacheDiag.getState() );

  	if( PlatformInfo.isWindows() )
  	{
  	    // check to see if we need to set our print choice...
  	    boolean useDefaultColors = fUseDefaultCheckbox.getState();
  	    boolean useBlackAndWhite = fUseBlackAndWhiteCheckbox.getState();

  	    Prefs.setBooleanPref("GeneralUseDefaultColors", useDefaultColors );
  	    Prefs.setBooleanPref("GeneralUseBlackAndWhite", useBlackAndWhite );

     	    // MATLAB is only called when the saved choice differs from the one last applied, and
     	    // the statics are updated first because setPrintColorChoice reads them.
     	    if( useDefaultColors != sUseDefault || useBlackAndWhite != sUseBlackAndWhite )
     	    {
                sUseDefault = useDefaultColors;
                sUseBlackAndWhite = useBlackAndWhite;
                setPrintColorChoice();
     	    }

     	}
    }


    // implements: ActionListener
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        // This is the only action command that the constructor assigns, on the update button.
        if (cmd.equals("UpdateCache")) rehashToolboxCache();
    }
    /**
     * The rehash runs asynchronously; the wait cursor stays until
     * RehashCompletionObserver.completed resets it, and if sMatlab were null nothing would happen.
     */
    private void rehashToolboxCache(){
	if( sMatlab != null ) {
	    // show a wait cursor so the user knows something's happening
	    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	    sMatlab.eval("rehash toolboxcache;",
			 new RehashCompletionObserver());
	}
    }

    private class PathCacheCheckboxListener implements ItemListener {
        public void itemStateChanged( ItemEvent e ){
            enablePathCacheItems();
        }
    }

    /**
     * This is called on every change of the cache checkbox and when the panel is built, so
     * diagnostics and updating are only available while caching is on.
     */
    private void enablePathCacheItems(){
	fUsePathCacheDiag.setEnabled( fUsePathCache.getState() );
	fUpdatePathCache.setEnabled( fUsePathCache.getState() );
    }

}
