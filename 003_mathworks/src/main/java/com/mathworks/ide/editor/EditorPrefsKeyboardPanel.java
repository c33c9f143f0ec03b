/*
 * Builds the editor preferences panel for the key binding scheme, the indent mode used on Enter,
 * tab and indent sizes and delimiter matching, filling each control from EditorOptions when it is
 * constructed. createPrefsPanel keeps the newest instance in a static field, and
 * commitPrefsChanges and setBuiltInPrefsEnabled act only on that instance, doing nothing while
 * none exists. Values reach EditorOptions only through saveOptions, which commitPrefsChanges(true)
 * calls; false writes nothing. The panel starts enabled or disabled according to
 * EditorPrefsGeneralPanel.isBuiltInEditor, and later setBuiltInPrefsEnabled calls can toggle it.
 */
package com.mathworks.ide.editor;

import com.mathworks.ide.widgets.SyntaxAreaDelimiterPanel;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWExclusiveGroup;
import com.mathworks.mwt.MWGridLayout;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

//
// Prefs panel for the Editor
//
public class EditorPrefsKeyboardPanel extends MWPanel {
    /**
     * Newest panel from createPrefsPanel; null until it first runs, so the static save and enable
     * methods are no-ops before then.
     */
    private static EditorPrefsKeyboardPanel sPrefsPanel = null;

    // Parameters for the keyboard panel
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
    private MWLabel fTabSizeLabel;
    private MWLabel fIndentSizeLabel;
    /**
     * Package-private, unlike the other fields; saveOptions reads it through getValue and
     * setCompsEnabled toggles it through setAllEnabled.
     */
    SyntaxAreaDelimiterPanel fDelimPanel;

    /**
      * The keyboard preferences panel
      */
    public EditorPrefsKeyboardPanel() {
        MWGroupbox fKeysetGroup;
        MWExclusiveGroup keysetGroup;
        MWExclusiveGroup indentGroup;
        MWPanel jPanel;
        MWGroupbox leftKeyPanel;
        MWGroupbox colMGroup;
        // outerGap becomes the top and bottom margin and colGap the left and right margin of each
        // groupbox, while rowGap is the vertical gap of the grid layouts, so changing them
        // re-spaces every group.
        int outerGap;
        int rowGap;
        int colGap;
        int ver = PlatformInfo.getVersion();

        // Platform versions 1 and 2 get wider spacing
        if ((ver == 1) || (ver == 2)) {
            rowGap = 4; outerGap = 8; colGap = 5;
        } else {
            rowGap = 2; outerGap = 4; colGap = 4;
        }

        //////////////////////////////////////////////////////////////
        // Key binding selection
        //////////////////////////////////////////////////////////////

        int selectedKeyBindingScheme = EditorOptions.getKeyBindingScheme();

        // The key-binding group uses GridBagLayout, unlike the other groups, so it can place
        // buttons per platform below.
        fKeysetGroup = new MWGroupbox(EditorApplication.intlString("pref.key.GroupKeyBindings"),
                                      0);
        fKeysetGroup.setMargins(new Insets(outerGap, colGap, outerGap, colGap));
        fKeysetGroup.setName("KeyBindings");

        // All three buttons belong to one MWExclusiveGroup; the codes 1, 2 and 3 map to Windows,
        // Emacs and Mac here and again in saveOptions, so both places must change together.
        keysetGroup = new MWExclusiveGroup();
        fWindowsKeyBindings = new MWCheckbox(EditorApplication.intlString("pref.key.Windows"),
                                             selectedKeyBindingScheme == 1,
                                             keysetGroup);
        fWindowsKeyBindings.setBehavior(1);
        fWindowsKeyBindings.setName("WindowsKeyBindingsRB");
        fEmacsKeyBindings = new MWCheckbox(EditorApplication.intlString("pref.key.Emacs"),
                                           selectedKeyBindingScheme == 2,
                                           keysetGroup);
        fEmacsKeyBindings.setBehavior(1);
        fEmacsKeyBindings.setName("EmacsKeyBindingsRB");

        fMacKeyBindings = new MWCheckbox(EditorApplication.intlString("pref.key.Macintosh"),
                                         selectedKeyBindingScheme == 3,
                                         keysetGroup);
        fMacKeyBindings.setBehavior(1);
        fMacKeyBindings.setName("MacKeyBindingsRB");

        // A stored scheme other than 1, 2 or 3 leaves no button selected, and saveOptions then
        // keeps the stored scheme unless the user picks one.
        if (selectedKeyBindingScheme == 1) {
            keysetGroup.setSelectedItem(fWindowsKeyBindings);
        } else if (selectedKeyBindingScheme == 2) {
            keysetGroup.setSelectedItem(fEmacsKeyBindings);
        } else if (selectedKeyBindingScheme == 3) {
            keysetGroup.setSelectedItem(fMacKeyBindings);
        }

        fKeysetGroup.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        //add emacs style keybinding to the top of the panel
        gbc.gridx = 0; gbc.gridy = 0;
        gbc.gridheight = 1; gbc.gridwidth = 1;
        gbc.weightx = 0.0; gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // GridBagLayout copies the constraints on add, so the later changes to gbc, including
        // ipadx 50, affect only the Mac and Windows buttons, not Emacs.
        fKeysetGroup.add(fEmacsKeyBindings, gbc);

        // pad the width of the remaining options
        gbc.ipadx = 50;

        // On Macintosh the Mac button takes row 1 and Windows row 2; elsewhere the Mac button is
        // never added, and Windows takes row 1 spanning two rows with weighty 1.0 to absorb extra
        // height.
        if  (PlatformInfo.isMacintosh()) {
            gbc.gridy = 1;
            fKeysetGroup.add(fMacKeyBindings, gbc);
            gbc.gridy = 2;
        } else {
            gbc.gridy = 1;
            gbc.weighty = 1.0;
            gbc.gridheight = 2;
        }

        // Added after the branch so it takes whichever row, height and weight the branch left in
        // gbc.
        fKeysetGroup.add(fWindowsKeyBindings, gbc);

        //////////////////////////////////////////////////////////////
        // Indenting style
        //////////////////////////////////////////////////////////////

        leftKeyPanel = new MWGroupbox(EditorApplication.intlString("pref.key.GroupEnterKey"),
                                      0);
        leftKeyPanel.setName("MFile");
        // One column with as many rows as components, so the three indent choices stack
        // vertically.
        leftKeyPanel.setLayout(new MWGridLayout(0, 1, 0, rowGap,
                                                196608));
        leftKeyPanel.setMargins(new Insets(outerGap, colGap, outerGap, colGap));
        indentGroup = new MWExclusiveGroup();
        // equals is called on the returned mode, so it must not be null; a mode other than the
        // three names leaves no choice selected, and saveOptions then keeps the stored mode.
        String indentMode = EditorOptions.getIndentMode();
        fNoIndent = new MWCheckbox(EditorApplication.intlString("pref.key.NoIndent"),
                                   indentMode.equals("NoIndent"),
                                   indentGroup);
        fNoIndent.setName("NoIndentRB");
        fNoIndent.setBehavior(1);
        fAutoIndent = new MWCheckbox(EditorApplication.intlString("pref.key.BlockIndent"),
                                     indentMode.equals("BlockIndent"),
                                     indentGroup);
        fAutoIndent.setBehavior(1);
        fAutoIndent.setName("BlockIndentRB");
        fSmartIndent = new MWCheckbox(EditorApplication.intlString("pref.key.SmartIndent"),
                                      indentMode.equals("SmartIndent"),
                                      indentGroup);
        fSmartIndent.setBehavior(1);
        fSmartIndent.setName("SmartIndentRB");
        leftKeyPanel.add(fNoIndent);
        leftKeyPanel.add(fAutoIndent);
        leftKeyPanel.add(fSmartIndent);

        //////////////////////////////////////////////////////////////
        // Top panel: indenting style and key bindings
        //////////////////////////////////////////////////////////////
        jPanel = new MWPanel(new BorderLayout(5, 5));
        jPanel.add(leftKeyPanel, BorderLayout.CENTER);
        jPanel.add(fKeysetGroup, BorderLayout.EAST);

        //////////////////////////////////////////////////////////////
        // Indent panel
        //////////////////////////////////////////////////////////////
        colMGroup = new MWGroupbox(EditorApplication.intlString("pref.key.GroupIndents"),
                                   0);
        colMGroup.setName("Indents");
        // Two rows of three: tab label, tab field and tabs-to-spaces checkbox, then indent label,
        // indent field and Emacs-style checkbox, in the order they are added below.
        colMGroup.setLayout(new MWGridLayout(2, 3, 8, rowGap, 196608));
        colMGroup.setMargins(new Insets(outerGap, colGap, outerGap, colGap));
        fTabSizeLabel = new MWLabel(EditorApplication.intlString("pref.key.TabSize"));
        fTabSizeLabel.setName("TabSizeLabel");
        // Shows the current count as text three columns wide; saveOptions parses it back, so any
        // text can be typed here.
        fSpacesPerTabInputField = new MWTextField(String.valueOf(EditorOptions.getSpacesPerTab()), 3);
        fSpacesPerTabInputField.setName("TabSizeInputField");
        fChangeTabsToSpaces = new MWCheckbox(EditorApplication.intlString("pref.key.Spaces"),
                                             EditorOptions.isTabChangedToSpaces());
        fChangeTabsToSpaces.setName("TabSpaceCheckbox");
        fIndentSizeLabel = new MWLabel(EditorApplication.intlString("pref.key.IndentSize"));
        fIndentSizeLabel.setName("IndentSizeLabel");
        fSpacesPerIndentInputField = new MWTextField(String.valueOf(EditorOptions.getSpacesPerIndent()), 3);
        fSpacesPerIndentInputField.setName("IndentSizeInputField");
        fEmacsStyleTab = new MWCheckbox(EditorApplication.intlString("pref.key.EmacsStyle"),
                                        EditorOptions.isEmacsStyleTab());
        fEmacsStyleTab.setName("EmacsStyleTabCheckbox");
        colMGroup.add(fTabSizeLabel);
        colMGroup.add(fSpacesPerTabInputField);
        colMGroup.add(fChangeTabsToSpaces);
        colMGroup.add(fIndentSizeLabel);
        colMGroup.add(fSpacesPerIndentInputField);
        colMGroup.add(fEmacsStyleTab);

        //////////////////////////////////////////////////////////////
        // Delimiter panel
        //////////////////////////////////////////////////////////////
        fDelimPanel = new SyntaxAreaDelimiterPanel(EditorOptions.getDelimiterMatchingOption());

        //////////////////////////////////////////////////////////////
        // Final panel
        //////////////////////////////////////////////////////////////
        setLayout(new MWGridLayout(0, 1, 8, rowGap, 131072));
        // Final single column, top to bottom: indent mode beside key bindings, then sizes, then
        // delimiter matching.
        add(jPanel);
        add(colMGroup);
        add(fDelimPanel);
    }

    /**
     * Creates a keyboard preferences panel.
     * @return a panel for keyboard preferences.
     */
    public static MWPanel createPrefsPanel() {
        // Create a new prefs panel.
        if (sPrefsPanel != null) sPrefsPanel = null;
        // Replaces any earlier instance, so saves and enabling from now on reach only this panel.
        sPrefsPanel = new EditorPrefsKeyboardPanel();

        // Enable/Disable the panel based on the editor choice.
        setBuiltInPrefsEnabled(EditorPrefsGeneralPanel.isBuiltInEditor());

        // Named after setBuiltInPrefsEnabled has already run on the new instance.
        sPrefsPanel.setName("EditorPrefsKeyboardPanel");

        return sPrefsPanel;
    }

    /**
     * Commits changes made in the keyboard panel.
     * @param okSelected  Specifies whether the OK button was selected in the
     * prefs dialog, true, or the Cancel button was selected, false.
     */
    public static void commitPrefsChanges(boolean okSelected) {
        // Save the preferences on okSelected.
        if (okSelected) {
            // Without a created panel there is nothing to save, so OK then changes no options.
            if (sPrefsPanel != null) sPrefsPanel.saveOptions();
        }
    }

    private void saveOptions() {
        // If none of the three buttons is checked, setKeyBindingScheme is not called and the
        // stored scheme stays.
        if (fWindowsKeyBindings.getState()) EditorOptions.setKeyBindingScheme(1);
        else if (fEmacsKeyBindings.getState()) EditorOptions.setKeyBindingScheme(2);
        else if (fMacKeyBindings.getState()) EditorOptions.setKeyBindingScheme(3);

        // Values below 1 are raised to 1: "0" or "-2" saves 1, while "4" saves 4. Text that is not
        // an integer leaves that setting as it was, and the settings that follow are still saved.
        try {
            // Integer parsing does not trim, so " 4" or a value beyond the int range also throws
            // NumberFormatException and is ignored like other non-numbers.
            EditorOptions.setSpacesPerTab(Math.max(1, (new Integer(fSpacesPerTabInputField.getText()).intValue())));
        } catch (NumberFormatException e) {
        }
        // A separate try means a bad tab size does not stop the indent size from being saved.
        try {
            EditorOptions.setSpacesPerIndent(Math.max(1, (new Integer(fSpacesPerIndentInputField.getText()).intValue())));
        } catch (NumberFormatException e) {
        }
        // Same pattern as the key bindings: with no indent choice checked, the stored mode is left
        // as it was.
        if (fNoIndent.getState()) EditorOptions.setIndentMode("NoIndent");
        else if (fAutoIndent.getState()) EditorOptions.setIndentMode("BlockIndent");
        else if (fSmartIndent.getState()) EditorOptions.setIndentMode("SmartIndent");
        EditorOptions.setTabChangedToSpaces(fChangeTabsToSpaces.getState());
        EditorOptions.setEmacsStyleTab(fEmacsStyleTab.getState());

        // Saved whether or not the panel is disabled, since saveOptions never checks the enabled
        // state.
        EditorOptions.setDelimiterMatchingOption(fDelimPanel.getValue());
    }

    /**
    * Enables/Disables the components on the keyboard prefs panel.
    * @param enabled Specifies whether the panel should be enabled or disabled.
    */
    static void setBuiltInPrefsEnabled(boolean enabled) {
        // Quietly ignored before any panel has been created.
        if (sPrefsPanel != null) sPrefsPanel.setCompsEnabled(enabled);
    }

    /**
    * Enables/Disables the components on the keyboard prefs panel.
    * @param enabled Specifies whether the panel should be enabled or disabled.
    */
    private void setCompsEnabled(boolean enabled) {
        // Disabling changes only whether the controls accept input, not their values, so
        // commitPrefsChanges(true) still saves what they show.
        fWindowsKeyBindings.setEnabled(enabled);
        fEmacsKeyBindings.setEnabled(enabled);
        fMacKeyBindings.setEnabled(enabled);
        fSpacesPerTabInputField.setEnabled(enabled);
        fSpacesPerIndentInputField.setEnabled(enabled);
        fChangeTabsToSpaces.setEnabled(enabled);
        fEmacsStyleTab.setEnabled(enabled);
        fNoIndent.setEnabled(enabled);
        fAutoIndent.setEnabled(enabled);
        fSmartIndent.setEnabled(enabled);
        fTabSizeLabel.setEnabled(enabled);
        fIndentSizeLabel.setEnabled(enabled);

        // The delimiter panel toggles its own children through setAllEnabled rather than
        // setEnabled.
        fDelimPanel.setAllEnabled(enabled);
    }
}
