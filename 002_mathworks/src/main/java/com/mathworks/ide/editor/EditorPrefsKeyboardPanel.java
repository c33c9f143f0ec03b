/*
 * Builds the editor's keyboard and indenting preferences page and saves it back to EditorOptions.
 * It uses the same create-then-commit protocol as the other preference pages: createPrefsPanel
 * stores a new panel in a static field, and commitPrefsChanges calls saveOptions on it if one
 * exists. The constructor maps stored values onto widgets: the key binding scheme is an int from 1
 * to 3, the Enter-key mode is one of three strings, and the tab and indent sizes are shown as
 * text. saveOptions maps the widget states back onto those same values.
 */
package com.mathworks.ide.editor;

import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWExclusiveGroup;
import com.mathworks.mwt.MWGridLayout;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.util.PlatformInfo;

import java.awt.FlowLayout;

public class EditorPrefsKeyboardPanel extends MWPanel
{
    /**
     * Set by createPrefsPanel and read by commitPrefsChanges. While it is null, commitPrefsChanges
     * writes nothing.
     */
    private static EditorPrefsKeyboardPanel sPrefsPanel = null;
    
    private MWCheckbox       fWindowsKeyBindings;
    private MWCheckbox       fEmacsKeyBindings;
    private MWCheckbox       fMacKeyBindings;
    private MWTextField      fSpacesPerTabInputField;
    private MWTextField      fSpacesPerIndentInputField;
    private MWCheckbox       fChangeTabsToSpaces;
    private MWCheckbox       fEmacsStyleTab;
    private MWCheckbox       fNoIndent;
    private MWCheckbox       fAutoIndent;
    private MWCheckbox       fSmartIndent;
    
    public EditorPrefsKeyboardPanel()
    {
        // 1 = Windows, 2 = Emacs, 3 = Macintosh
        int keyBinding = EditorOptions.getKeyBindingScheme();   

        MWGroupbox keyBindingPanel = new MWGroupbox(EditorApplication.intlString("pref.key.GroupKeyBindings"),0);
        
        keyBindingPanel.setLayout(new MWGridLayout(0,1,0,8,
                                                   65536));

        // Key Bindings - radio buttons
        MWExclusiveGroup keyGroup =  new MWExclusiveGroup();
        // Each binding checkbox starts checked only when the stored scheme equals its number. A
        // stored value other than 1, 2 or 3 leaves all three unchecked.
        fWindowsKeyBindings = new MWCheckbox(EditorApplication.intlString("pref.key.Windows"),
                                             (keyBinding == 1),
                                              keyGroup);
        fWindowsKeyBindings.setBehavior(1);
        
        fEmacsKeyBindings = new MWCheckbox(EditorApplication.intlString("pref.key.Emacs"),
                                           (keyBinding == 2),
                                            keyGroup);
        fEmacsKeyBindings.setBehavior(1);
        
        fMacKeyBindings = new MWCheckbox(EditorApplication.intlString("pref.key.Macintosh"),
                                          (keyBinding == 3),
                                           keyGroup);
        fMacKeyBindings.setBehavior(1);
        // No setSelectedItem call happens for an unknown scheme, so the group starts with no
        // selection. In that case saveOptions writes no scheme unless the user picks one.
        if (keyBinding == 1) {
            keyGroup.setSelectedItem(fWindowsKeyBindings);
        } else if (keyBinding == 2) {
            keyGroup.setSelectedItem(fEmacsKeyBindings);
        } else if (keyBinding == 3) {
            keyGroup.setSelectedItem(fMacKeyBindings);
        }
       
        keyBindingPanel.add(fWindowsKeyBindings);
        keyBindingPanel.add(fEmacsKeyBindings);
        // The Macintosh choice is added to the group box only on Macintosh platforms. Its checkbox
        // is still created and still checked in saveOptions.
        if (PlatformInfo.isMacintosh()) {
            keyBindingPanel.add(fMacKeyBindings);
        }
        
        //  Enter Key panel
        MWGroupbox enterKeyPanel = new MWGroupbox(EditorApplication.intlString("pref.key.GroupEnterKey"),0);       
             enterKeyPanel.setLayout(new MWGridLayout(0,1,0,5,
                                                 196608));

        // Enter Key Modes - radio buttons
        MWExclusiveGroup indentGroup =  new MWExclusiveGroup();
        // Compared by exact string. A stored mode other than the three names leaves every
        // Enter-key box unchecked, and saveOptions then leaves the mode unchanged.
        String indentMode = EditorOptions.getIndentMode();
        
        fNoIndent = new MWCheckbox(EditorApplication.intlString("pref.key.NoIndent"),
                                           (indentMode.equals("NoIndent")),
                                           indentGroup);
        fNoIndent.setBehavior(1);

        fAutoIndent = new MWCheckbox(EditorApplication.intlString("pref.key.BlockIndent"),
                                     (indentMode.equals("BlockIndent")),
                                     indentGroup);
        fAutoIndent.setBehavior(1);
        
        fSmartIndent = new MWCheckbox(EditorApplication.intlString("pref.key.SmartIndent"),
                                      (indentMode.equals("SmartIndent")),
                                      indentGroup);
        fSmartIndent.setBehavior(1);
        
        enterKeyPanel.add(fNoIndent);
        enterKeyPanel.add(fAutoIndent);
        enterKeyPanel.add(fSmartIndent);  
        
        // Indents panel
        MWGroupbox indentsGroup = new MWGroupbox(EditorApplication.intlString("pref.key.GroupIndents"),0);    
        indentsGroup.setLayout(new MWGridLayout(0,1,0,5,
                                                 196608));

        // indent size - label and text input
        MWPanel tempPanel = new MWPanel(new FlowLayout(FlowLayout.LEFT,0,0));
        // The field shows the stored indent size as decimal text, three columns wide. saveOptions
        // parses it back as an int.
        fSpacesPerIndentInputField = new MWTextField(String.valueOf(EditorOptions.getSpacesPerIndent()),3);
        MWLabel inLabel = new MWLabel(EditorApplication.intlString("pref.key.IndentSize"));
        MWLabel s = new MWLabel(" ");
        tempPanel.add(inLabel);
        tempPanel.add(s);
        tempPanel.add(fSpacesPerIndentInputField);
        
        //  Emacs Style Tab
        fEmacsStyleTab  = new MWCheckbox(EditorApplication.intlString("pref.key.EmacsStyle"),
                                         EditorOptions.isEmacsStyleTab());                              
        
        // tempPanel is added here before the variable is reused for the tab row, so the indent row
        // keeps its own panel.
        indentsGroup.add(tempPanel);
        indentsGroup.add(fEmacsStyleTab);

        // Tabs panel
        MWGroupbox tabsGroup = new MWGroupbox(EditorApplication.intlString("pref.key.GroupTabs"),0);    
        tabsGroup.setLayout(new MWGridLayout(0,1,0,5,
                                                 196608));

        // Tab size and text input
        tempPanel = new MWPanel(new FlowLayout(FlowLayout.LEFT,0,0));
        fSpacesPerTabInputField   = new MWTextField(String.valueOf(EditorOptions.getSpacesPerTab()),3);
        MWLabel tabLabel = new MWLabel(EditorApplication.intlString("pref.key.TabSize"));
        MWLabel t = new MWLabel(" ");
        tempPanel.add(tabLabel);
        tempPanel.add(t);
        tempPanel.add(fSpacesPerTabInputField);
        //  Tabs -> Spaces
        fChangeTabsToSpaces = new MWCheckbox(EditorApplication.intlString("pref.key.Spaces"),
                                             EditorOptions.isTabChangedToSpaces());
        
        tabsGroup.add(tempPanel);
        tabsGroup.add(fChangeTabsToSpaces);
       
        //  Layout panel
        this.setLayout(new MWGridLayout(0, 1, 
                                    8, 8, // gaps
                                    131072));

        
        // Rows appear top to bottom in this order: key bindings, Enter key, indents, tabs.
        this.add(keyBindingPanel);
        this.add(enterKeyPanel);
        this.add(indentsGroup);
        this.add(tabsGroup);
    }
    
    /**
     * Each call builds a new panel from the currently stored options and makes it the one that
     * commitPrefsChanges saves from.
     */
    public static MWPanel createPrefsPanel()
    {
        if (sPrefsPanel != null)
        {
            sPrefsPanel = null;
        }
        sPrefsPanel = new EditorPrefsKeyboardPanel();
        return sPrefsPanel;
    }
   
    /**
     * Does nothing if createPrefsPanel has never been called.
     */
    public static void commitPrefsChanges()
    {
        if (sPrefsPanel != null)
        {
            sPrefsPanel.saveOptions();
        }
    }
    /**
     * The key binding is written first, then both sizes are parsed. Empty or non-numeric text
     * leaves that size as it was, and the indent mode and the two checkbox flags are still saved.
     * Sizes below 1 are raised to 1, so "0" or "-3" saves 1.
     */
    private void saveOptions()
    {
        // Key Bindings
        if (fWindowsKeyBindings.getState())
        {
            EditorOptions.setKeyBindingScheme(1);
        }
        else if (fEmacsKeyBindings.getState())
        {
            EditorOptions.setKeyBindingScheme(2);
        }
        else if (fMacKeyBindings.getState())
        {
            EditorOptions.setKeyBindingScheme(3);
        }
      
        // Spaces Per Tab has a minimum value of 1
        try
        {
            // The text is parsed without trimming, so surrounding spaces such as " 4" cause a
            // NumberFormatException, and the stored tab size stays unchanged.
            EditorOptions.setSpacesPerTab(Math.max(1, (new Integer(fSpacesPerTabInputField.getText()).intValue())));
        }
        catch (NumberFormatException e)
        {
        }
        // Spaces Per Indent has a minimum value of 1
        try
        {
            EditorOptions.setSpacesPerIndent(Math.max(1, (new Integer(fSpacesPerIndentInputField.getText()).intValue())));
        }
        catch (NumberFormatException e)
        {
        }
      
        // The three modes map back to the same strings the constructor compared against. With no
        // box checked, nothing is written.
        if (fNoIndent.getState())
        {
            EditorOptions.setIndentMode("NoIndent");
        }
        else if (fAutoIndent.getState())
        {
            EditorOptions.setIndentMode("BlockIndent");
        }
        else if (fSmartIndent.getState())
        {
            EditorOptions.setIndentMode("SmartIndent");
        }
        
        // These two flags are saved unconditionally, whether or not a size failed to parse.
        EditorOptions.setTabChangedToSpaces(fChangeTabsToSpaces.getState());
        EditorOptions.setEmacsStyleTab(fEmacsStyleTab.getState());
 
    }

}
