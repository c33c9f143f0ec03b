/*
 * Builds the editor keyboard preferences panel: key-binding scheme, Enter-key indent mode, indent
 * and tab sizes, Emacs-style tab and tabs-to-spaces. The scheme is stored as code 1, 2 or 3 and
 * the indent mode as one of three fixed strings. Each code or string is tied to one checkbox both
 * when the panel is loaded and when it is saved. As in the other editor preference panels, the
 * last instance is kept in sPrefsPanel, and commitPrefsChanges saves only from that instance. The
 * size fields are free text and are parsed and clamped only on save.
 */
package com.mathworks.ide.editor;

import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWExclusiveGroup;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.util.PlatformInfo;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;

public class EditorPrefsKeyboardPanel extends MWPanel
{
    /**
     * Last panel built by createPrefsPanel; commitPrefsChanges saves from it and does nothing
     * while it is null.
     */
    private static EditorPrefsKeyboardPanel sPrefsPanel = null;
    private MWCheckbox fWindowsKeyBindings;
    private MWCheckbox fEmacsKeyBindings;
    private MWCheckbox fMacKeyBindings;
    private MWTextField fSpacesPerTabInputField;
    private MWTextField fSpacesPerIndentInputField;
    private MWCheckbox fChangeTabsToSpaces;
    private MWCheckbox fEmacsStyleTab;
    private MWCheckbox fNoIndent;
    private MWCheckbox fAutoIndent;
    private MWCheckbox fSmartIndent;
    
    public EditorPrefsKeyboardPanel()
    {
        //Keyboard and Indenting
        GridLayout keylayout = new GridLayout( 2, 1, 0, 10 );
        
        //Key Bindings
        int keyBindingScheme = EditorOptions.getKeyBindingScheme();
       
        // Starts as a two-row grid for the Windows and Emacs choices; it is widened to three rows
        // on Macintosh.
        MWGroupbox keygroup = new MWGroupbox( EditorApplication.intlString("pref.key.GroupKeyBindings"), 0);
        keygroup.setLayout(keylayout);
        
        //Windows Key Bindings
        MWExclusiveGroup keyGroup = new MWExclusiveGroup();
        
        // Each binding checkbox starts checked only when the stored scheme equals its code: 1 for
        // Windows, 2 for Emacs, 3 for Macintosh.
        fWindowsKeyBindings = new MWCheckbox(EditorApplication.intlString("pref.key.Windows"), keyBindingScheme == 1, keyGroup);
        fWindowsKeyBindings.setBehavior(1);
        
        //Emacs Key Bindings
        fEmacsKeyBindings = new MWCheckbox(EditorApplication.intlString("pref.key.Emacs"), keyBindingScheme == 2, keyGroup);
        fEmacsKeyBindings.setBehavior(1);
        
        //Mac Key Bindings
        fMacKeyBindings = new MWCheckbox(EditorApplication.intlString("pref.key.Macintosh"), keyBindingScheme == 3, keyGroup);
        fMacKeyBindings.setBehavior(1);
        
        // A stored scheme other than 1, 2 or 3 selects no checkbox. If none is checked at save
        // time, the scheme is left unchanged.
        if(keyBindingScheme == 1)
            keyGroup.setSelectedItem(fWindowsKeyBindings);
        else if(keyBindingScheme == 2) 
            keyGroup.setSelectedItem(fEmacsKeyBindings);
        else if(keyBindingScheme == 3)
            keyGroup.setSelectedItem(fMacKeyBindings);

        keygroup.add(fWindowsKeyBindings);
        keygroup.add(fEmacsKeyBindings);
        // The Macintosh checkbox is always created and in the group, but is shown only on
        // Macintosh. Elsewhere a stored 3 stays checked out of sight and is saved again unless the
        // user picks a visible option.
        if (PlatformInfo.isMacintosh())
        {
            // The grid is replaced so the third checkbox gets its own row.
            keygroup.setLayout(new GridLayout( 3, 1 )); 
            keygroup.add(fMacKeyBindings);
        }
        
        //Indenting
        MWGroupbox indentgroup = new MWGroupbox(EditorApplication.intlString("pref.key.GroupEnterKey"), 0);
        indentgroup.setLayout(new VertFlowLayout(3, 0, 5));
        
        MWExclusiveGroup indentGroup = new MWExclusiveGroup();
        
        // Each indent checkbox starts checked only when this string exactly equals the value that
        // saveOptions writes for it. Any other stored mode leaves all three unchecked.
        String indentMode = EditorOptions.getIndentMode();
        
        //No Indent
        fNoIndent = new MWCheckbox(EditorApplication.intlString("pref.key.NoIndent"), indentMode.equals("NoIndent"), indentGroup);
        fNoIndent.setBehavior(1);
        
        //Auto Indent
        fAutoIndent = new MWCheckbox(EditorApplication.intlString("pref.key.BlockIndent"), indentMode.equals("BlockIndent"), indentGroup);
        fAutoIndent.setBehavior(1);
        
        //Smart Indent
        fSmartIndent = new MWCheckbox(EditorApplication.intlString("pref.key.SmartIndent"), indentMode.equals("SmartIndent"), indentGroup);
        fSmartIndent.setBehavior(1);
        
        //add indentation settings to panel
        indentgroup.add(fNoIndent);
        indentgroup.add(fAutoIndent);
        indentgroup.add(fSmartIndent);
        
        //Indents
        MWGroupbox indentssettings = new MWGroupbox(EditorApplication.intlString("pref.key.GroupIndents"), 0);
        indentssettings.setLayout(new VertFlowLayout(3, 0, 5));
        
        MWPanel indentgrid = new MWPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        // Free-text field three columns wide, seeded with the stored number. It is parsed only in
        // saveOptions.
        fSpacesPerIndentInputField = new MWTextField(String.valueOf(EditorOptions.getSpacesPerIndent()), 3);
        indentgrid.add(new MWLabel(EditorApplication.intlString("pref.key.IndentSize")));
        indentgrid.add(new MWLabel(" "));
        indentgrid.add(fSpacesPerIndentInputField);
        
        fEmacsStyleTab = new MWCheckbox(EditorApplication.intlString("pref.key.EmacsStyle"), EditorOptions.isEmacsStyleTab());
        
        indentssettings.add(indentgrid);
        indentssettings.add(fEmacsStyleTab);
        
        //Tabs
        MWGroupbox tabssettings = new MWGroupbox(EditorApplication.intlString("pref.key.GroupTabs"), 0);
        tabssettings.setLayout(new VertFlowLayout(3, 0, 5));
        
        MWPanel tabsgrid = new MWPanel(new FlowLayout(FlowLayout.LEFT, 0, 0 ));
        fSpacesPerTabInputField = new MWTextField(String.valueOf(EditorOptions.getSpacesPerTab()), 3);
        tabsgrid.add(new MWLabel(EditorApplication.intlString("pref.key.TabSize")));
        tabsgrid.add(new MWLabel(" "));
        tabsgrid.add(fSpacesPerTabInputField);
        
        fChangeTabsToSpaces = new MWCheckbox(EditorApplication.intlString("pref.key.Spaces"), EditorOptions.isTabChangedToSpaces());
        
        tabssettings.add(tabsgrid);
        tabssettings.add(fChangeTabsToSpaces);
        
        // The four groupboxes are stacked vertically and stretched to the panel width.
        VertFlowLayout vfl = new VertFlowLayout(3, 10, 10);
        vfl.setMaximizeHorizontally(true);
        setLayout(vfl);
        setInsets(new Insets(0, 0, 0, 0));
        add(keygroup);
        add(indentgroup);
        add(indentssettings);
        add(tabssettings);
    }
    
    public static MWPanel createPrefsPanel()
    {
        if (sPrefsPanel != null) sPrefsPanel = null;
        // Every call replaces the saved reference, so only the newest panel is committed.
        sPrefsPanel = new EditorPrefsKeyboardPanel();
        return sPrefsPanel;
    }
    
    public static void commitPrefsChanges()
    {
        if (sPrefsPanel != null) sPrefsPanel.saveOptions();
    }
    
    private void saveOptions()
    {
        // The first checked box wins, in the order Windows, Emacs, Macintosh. For example, with
        // only Emacs checked the scheme becomes 2.
        if(fWindowsKeyBindings.getState())
        {
            EditorOptions.setKeyBindingScheme(1);
        }
        else if(fEmacsKeyBindings.getState())
        {
            EditorOptions.setKeyBindingScheme(2);
        }
        else if(fMacKeyBindings.getState())
        {
            EditorOptions.setKeyBindingScheme(3);
        }
        
        // Non-numeric or empty text, including surrounding spaces, leaves the tab size as it was;
        // the remaining options are still saved. Values below 1 become 1, so "0" or "-3" gives 1.
        try {
            // For example, "8" stores 8, while "0" stores 1 through Math.max.
            EditorOptions.setSpacesPerTab(Math.max(1,(new Integer(fSpacesPerTabInputField.getText()).intValue())));
        } catch (NumberFormatException e) {
        }
        
        // Same parsing and lower bound of 1 as the tab size.
        try {
            EditorOptions.setSpacesPerIndent(Math.max(1,(new Integer(fSpacesPerIndentInputField.getText()).intValue())));
        } catch (NumberFormatException e) {
        }
        
        // Same first-checked order as the key bindings; with nothing checked the stored mode is
        // kept.
        if(fNoIndent.getState())
        {
            EditorOptions.setIndentMode("NoIndent");
        }
        else if(fAutoIndent.getState())
        {
            EditorOptions.setIndentMode("BlockIndent");
        }
        else if(fSmartIndent.getState())
        {
            EditorOptions.setIndentMode("SmartIndent");
        }
        // The tab checkboxes are saved whatever happened to the size fields above.
        EditorOptions.setTabChangedToSpaces(fChangeTabsToSpaces.getState());
        
        EditorOptions.setEmacsStyleTab(fEmacsStyleTab.getState());
    }
}
