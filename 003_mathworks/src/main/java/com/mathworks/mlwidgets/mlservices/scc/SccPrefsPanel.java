package com.mathworks.mlwidgets.mlservices.scc;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

/**
 * <code>SccPrefsPanel</code> is a static class to handle the display and
 * management of widgets on the source control preferences panel.
 * 
 */
public class SccPrefsPanel
{
    private static final ResourceBundle sResources = ResourceBundle.getBundle("com.mathworks.mlwidgets.mlservices.scc.resources.RES_MWSCC");

    private static MWPanel sPrefsPanel;
    private static MWChoice sSourceControlChoice = new MWChoice();
    private static String CLEARCASE = "ClearCase (Rational Software Corporation)";
    private static String PVCS = "PVCS (Merant)";
    private static String RCS = "RCS";
    private static String CVS = "CVS";


    /**
     * createPrefsPanel creates the source control preferences panel containing
     * the widgets used to define the source control preferences
     */
    public static MWPanel createPrefsPanel()
    {
	// The panel and the choice are built once and reused until a cancel discards both. The choice
	// is a static field, so filling it a second time would list every entry twice.
	if ( sPrefsPanel == null )
	{
            // Need to create the preferences panel

            sPrefsPanel = new MWPanel(new GridBagLayout());

            // Populate the choices for the combo box
            // Ask MATLAB what it thinks will work here

	    if ( PlatformInfo.isWindows() )
	    {
                ( new Matlab() ).feval(
                    "verctrl", new Object[] {"all_systems"},
                    1, new CompletionObserver() {
                        // This runs only when the feval completes, so the panel can be returned
                        // before its choice has any entries.
                        public void completed(int id, Object result) {
                            if ( Matlab.getExecutionStatus( id ) == 0 &&
                                 result != null ) {
                                
                                // Add the reported systems, then the default at the end of the choice
                                String[] vcList = (String[])(result);

                                for ( int i=0; i < vcList.length; i++ ) {
                                    sSourceControlChoice.add( vcList[i] );
                                }

                                sSourceControlChoice.add( sResources.getString("prefs.defaultsystem") );

                                // Ask MATLAB and select the retrieved string
                                String sysStr = Prefs.getStringPref( "SourceControlSystem",
                                                                     sResources.getString("prefs.defaultsystem") );

                                // On Windows the stored preference is the display text itself, so
                                // it is selected without translation. commitPrefsChanges stores
                                // getSelectedItem on that path.
                                sSourceControlChoice.select( sysStr );
                            } else {
                                // Getting the list didnt work.  Default to system
                                sSourceControlChoice.add( sResources.getString("prefs.defaultsystem") );
                                sSourceControlChoice.select( sResources.getString("prefs.defaultsystem") );
                            }
                        }
                    }
                );
	    }
	    else
	    {
		// The order of these entries is significant. Index 0 to 5 must match
		// translateDisplayToInternalString, which maps 0 to "none", 2 to "cvs" and 5 to
		// "customverctrl".
		sSourceControlChoice.add( sResources.getString("prefs.defaultsystem") );
		sSourceControlChoice.add( CLEARCASE );
		sSourceControlChoice.add( CVS );
		sSourceControlChoice.add( PVCS );
		sSourceControlChoice.add( RCS );
		sSourceControlChoice.add( sResources.getString("prefs.customsystem") );

                String sccSysStr = Prefs.getStringPref( "SourceControlSystem",
                                                        sResources.getString("prefs.defaultsystem") );

		// The stored preference is an internal name such as "cvs", so it is turned back into
		// display text before it is selected.
		sSourceControlChoice.select( translateInternalToDisplayString( sccSysStr ) );
	    }

            // Now generate the panel
            SccPrefsPanel.addComponent(
		    sPrefsPanel,
		    new MWLabel( sResources.getString("prefs.system.label") ),
		    0, 0,
		    0.0, 0.0,
		    1, 1,
		    GridBagConstraints.NONE,
		    new Insets( 2, 2, 2, 2 )
	    );

            // The label has zero weight, so column 1 holding the choice takes all of the extra
            // width.
            SccPrefsPanel.addComponent(
		    sPrefsPanel,
		    sSourceControlChoice,
		    1, 0,
		    1.0, 1.0,
		    1, 1,
		    GridBagConstraints.HORIZONTAL,
		    new Insets( 2, 2, 2, 2 )
	    );
	}

        // Return the panel
	return sPrefsPanel;
    }


    /**
     * commitPrefsChanges updates the source control preferences with the
     * present selections
     */
    public static void commitPrefsChanges(boolean a_fOKPressed)
    {
        // On Unix the selection index maps to an internal name; elsewhere the item is stored as is

        if ( a_fOKPressed )
	{
	    if ( PlatformInfo.isUnix() )
	    {
		// The selected index is stored, not the text, so the preference holds an internal name
		// that does not depend on the resource language.
		Prefs.setStringPref( "SourceControlSystem",
                                     SccPrefsPanel.translateDisplayToInternalString(
					 sSourceControlChoice.getSelectedIndex()
				     )
                );
	    }
	    else
	    {
		Prefs.setStringPref( "SourceControlSystem",
                                     sSourceControlChoice.getSelectedItem()
                );
	    }
	}
	else
	{
	    // Cancel discards the panel and its choice, so the next one shows the stored prefs.
	    sPrefsPanel = null;
	    sSourceControlChoice = new MWChoice();
	}
    }


    /**
     * addComponent sets the grid bag constraints and adds a component to the
     * UI.
     */
    private static void addComponent
    (
        Container a_contianer,
        Component a_component,
        int a_nGridx,
        int a_nGridy,
        double a_nWeightx,
        double a_nWeighty,
        int a_nGridwidth,
        int a_nGridheight,
        int a_nFill,
        Insets a_insetsPadding
    )
    {
        // The container must use a GridBagLayout, because this cast throws ClassCastException for
        // any other layout.
        GridBagLayout gbl = (GridBagLayout)a_contianer.getLayout();
        GridBagConstraints c = new GridBagConstraints();

        c.gridx = a_nGridx;
        c.gridy = a_nGridy;
        c.gridwidth = a_nGridwidth;
        c.gridheight = a_nGridheight;
        c.weightx = a_nWeightx;
        c.weighty = a_nWeighty;
        c.fill = a_nFill;
        c.insets = a_insetsPadding;

        // Every component added through this method is anchored to the top of its cell.
        c.anchor = GridBagConstraints.NORTH;
        a_contianer.add( a_component, c );
    }


    /**
     * translateDisplayToInternalString returns the appropriate internal source
     * control string for configuration data given the visual representation
     */
    private static String translateDisplayToInternalString(int a_nIdx)
    {
	// Any index outside 0 to 5 maps to "none", including -1 when nothing is selected.
	switch ( a_nIdx )
	{
	case 0:
	    return "none";
	case 1:
	    return "clearcase";
	case 2:
	    return "cvs";
	case 3:
	    return "pvcs";
	case 4:
	    return "rcs";
	case 5:
	    return "customverctrl";
	}
	return "none";
    }

    /**
     * translateInternalToDisplayString returns the visual representation
     * for the given internal source control configuration string
     */
    private static String translateInternalToDisplayString(String a_sSource)
    {
	// Matching is exact and case sensitive, and any unrecognised name shows the default system. A
	// null argument throws NullPointerException.
	if ( a_sSource.compareTo("none") == 0 )
	    return sResources.getString("prefs.defaultsystem");

	if ( a_sSource.compareTo("clearcase") == 0 )
	    return CLEARCASE;

	if ( a_sSource.compareTo("cvs") == 0 )
	    return CVS;

	if ( a_sSource.compareTo("pvcs") == 0 )
	    return PVCS;

	if ( a_sSource.compareTo("rcs") == 0 )
	    return RCS;

	if ( a_sSource.compareTo("customverctrl") == 0 )
	    return sResources.getString("prefs.customsystem");

	return sResources.getString("prefs.defaultsystem");
    }
}
