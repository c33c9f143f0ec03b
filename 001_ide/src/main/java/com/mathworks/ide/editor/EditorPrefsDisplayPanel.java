/*
 * Builds a preferences panel with two group boxes. The first holds a mutually exclusive pair
 * choosing between tab mode and one document per window. The second holds display checkboxes for
 * the toolbar, line numbers and, outside standalone mode, data tips. Every control is initialised
 * from EditorOptions when the panel is constructed. createPrefsPanel keeps the newest panel in a
 * static field, and commitPrefsChanges later pushes that panel's checkbox states back through the
 * EditorOptions setters.
 */
package com.mathworks.ide.editor;

import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWExclusiveGroup;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWPanel;

import java.awt.GridLayout;
import java.awt.Insets;

/**
 * class EditorPrefsDisplayPanel implements user preferences settings
 * for the Editor's display options.
 */

public class EditorPrefsDisplayPanel extends MWPanel{
    
    /**
     * Most recently created panel; commitPrefsChanges does nothing until createPrefsPanel has set
     * it.
     */
    private static EditorPrefsDisplayPanel sPrefsPanel=null;
    private MWCheckbox fTabMode;
    private MWCheckbox fNotTabMode;
    private MWCheckbox fDataTips;
    private MWCheckbox fShowToolbar;
    private MWCheckbox fShowLineNumbers;
    
    public EditorPrefsDisplayPanel(){
        super();
        
        // Two rows fit the opening-files pair and the standalone display box. Three rows are
        // needed when the data tips checkbox is added as well.
        GridLayout gl = new GridLayout( 2, 1, 0, 10);
        GridLayout debugGL = new GridLayout( 3, 1, 0, 10);
        
        MWGroupbox tabBox = new MWGroupbox(
                EditorApplication.intlString("pref.disp.OpeningFiles"),//$NON-NLS-1$
                0);
        tabBox.setName("OpeningFiles");//$NON-NLS-1$
        tabBox.setLayout(gl);
        
        boolean tabMode = EditorOptions.isTabMode();
        
        // Both checkboxes share one exclusive group, so selecting one clears the other and
        // saveOptions need only read fTabMode.
        MWExclusiveGroup tabGroup=new MWExclusiveGroup();
        fTabMode = new MWCheckbox(
                EditorApplication.intlString("pref.disp.TabMode"),
                tabMode,
                tabGroup);//$NON-NLS-1$
        fTabMode.setName("TabMode");//$NON-NLS-1$
        fTabMode.setBehavior(1);
        
        fNotTabMode = new MWCheckbox(
                EditorApplication.intlString("pref.disp.NotTabMode"),
                !tabMode,
                tabGroup);//$NON-NLS-1$
        fNotTabMode.setName("NotTabMode");//$NON-NLS-1$
        fNotTabMode.setBehavior(1);
        tabGroup.setSelectedItem( (tabMode) ? fTabMode : fNotTabMode);
        tabBox.add(fTabMode);
        tabBox.add(fNotTabMode);
        
        MWGroupbox debugBox = new MWGroupbox(
                EditorApplication.intlString("pref.disp.Display"),//$NON-NLS-1$
                0);
        debugBox.setName("Display"); //$NON-NLS-1$
        if(EditorApplication.isStandalone())
	    debugBox.setLayout(gl);
        else
	    debugBox.setLayout(debugGL);
        
        fShowToolbar=new MWCheckbox(
                EditorApplication.intlString("pref.disp.ShowToolbar"),//$NON-NLS-1$
                EditorOptions.getShowToolbar());
        fShowToolbar.setName("ShowToolbar");//$NON-NLS-1$
        
        fShowLineNumbers=new MWCheckbox(
                EditorApplication.intlString("pref.disp.ShowLineNumbers"),//$NON-NLS-1$
                EditorOptions.getShowLineNumbers());
        fShowLineNumbers.setName("ShowLineNumbers");//$NON-NLS-1$
        
        fDataTips=new MWCheckbox(
                EditorApplication.intlString("pref.disp.DataTips"),//$NON-NLS-1$
                EditorOptions.getDataTips());
        fDataTips.setName("DataTips");//$NON-NLS-1$
        debugBox.add(fShowToolbar);
        debugBox.add(fShowLineNumbers);
        // In standalone mode fDataTips is still created and read by saveOptions. Its unchanged
        // state then matches the loaded option, so setDataTips writes nothing.
        if (!EditorApplication.isStandalone())
            debugBox.add(fDataTips);
        
        
        VertFlowLayout vfl = new VertFlowLayout(
                3,10,10);
        vfl.setMaximizeHorizontally(true);
        setLayout(vfl);
        setInsets(new Insets(0,0,0,0));
        add(tabBox);
        add(debugBox);
        
    }
    
    
    public static MWPanel createPrefsPanel(){
        if (sPrefsPanel!=null)
            sPrefsPanel=null;
        
        // Each call builds a fresh panel from the current options and replaces the previous one,
        // so a later commit applies only to this latest panel.
        sPrefsPanel = new EditorPrefsDisplayPanel();
        return sPrefsPanel;
    }
    
    
    public static void commitPrefsChanges(){
        if (sPrefsPanel!=null)
            sPrefsPanel.saveOptions();
    }
    
    
    private void saveOptions(){
        // Each setter writes to Prefs only when the checkbox state differs from the cached option.
        EditorOptions.setTabMode(fTabMode.getState());
        EditorOptions.setShowToolbar(fShowToolbar.getState());
        EditorOptions.setShowLineNumbers(fShowLineNumbers.getState());
        EditorOptions.setDataTips(fDataTips.getState());
    }
}
