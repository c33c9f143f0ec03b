/*
 * Builds the editor font-and-color preferences panel from the current EditorOptions and writes the
 * user's choices back only when commitPrefsChanges is called. createPrefsPanel stores each new
 * instance in the static sPrefsPanel, and commitPrefsChanges saves from whichever instance was
 * created last. The panel listens to its own text-color combobox so that every text-color change
 * re-evaluates whether the background combobox is enabled. The Set Colors button does not save
 * anything; it opens the preferences dialog at the general fonts-and-colors area.
 */
package com.mathworks.ide.editor;

import com.mathworks.ide.prefs.GeneralPrefsColorPanel;
import com.mathworks.ide.prefs.PrefsDialog;
import com.mathworks.ide.widgets.ColorCombobox;
import com.mathworks.ide.widgets.Highlighter;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.text.MWStyle;
import com.mathworks.widgets.DesktopFontPicker;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

public class EditorPrefsFontPanel extends MWPanel implements ActionListener
{
    /**
     * Most recently created panel. commitPrefsChanges saves from this instance only, and does
     * nothing while it is still null.
     */
    private static EditorPrefsFontPanel sPrefsPanel = null;
    private DesktopFontPicker fFontEditor;
    private ColorCombobox fBackgroundColorCombobox;
    private ColorCombobox fTextColorCombobox;
    private MWCheckbox fSyntaxHighlightingCheckbox;
    /**
     * Loaded once for the class; it supplies the localized area name that the Set Colors button
     * passes to PrefsDialog.
     */
    private static ResourceBundle sColorNameRes = ResourceBundle.getBundle("com.mathworks.ide.prefs.resources.RES_Prefs");
    

    public EditorPrefsFontPanel()
    {
        // This one layout object is used by both the colors groupbox and this panel, so changing
        // its gaps or maximize setting affects both.
        VertFlowLayout vfl = new VertFlowLayout(3, 10, 10);
        vfl.setMaximizeHorizontally(true);
        
        //FONT
        fFontEditor = new DesktopFontPicker(EditorOptions.getUseDesktopFont(),
                                            EditorOptions.getFont());
        
        MWGroupbox fontGroupbox = new MWGroupbox(EditorApplication.intlString("pref.font.Font"));
        // The component names set here and below identify components by a fixed string,
        // independent of the localized captions.
        fontGroupbox.setName("Font");
        fontGroupbox.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        fontGroupbox.add(fFontEditor);
        
        //TEXT COLORS
        Color paletteColorsArray[] = new Color[Highlighter.PALETTE.length];
        // Both arrays are filled in the same loop from Highlighter.PALETTE, so index i of the
        // names always matches index i of the colors. The text and background comboboxes share
        // this pair.
        String paletteStringsArray[] = new String[Highlighter.PALETTE.length];
        for (int count = 0; count < Highlighter.PALETTE.length; count++)
        {
            paletteStringsArray[count] = GeneralPrefsColorPanel.getTextForCombo(Highlighter.PALETTE[count]);
            paletteColorsArray[count] = GeneralPrefsColorPanel.getColorForCombo(Highlighter.PALETTE[count]);
        }
        
        //text color
        MWStyle textColor = EditorOptions.getTextColor();
        // Starts with the stored text color's name and color, followed by the shared palette
        // entries.
        fTextColorCombobox = new ColorCombobox(GeneralPrefsColorPanel.getTextForCombo(textColor), 
                                                      GeneralPrefsColorPanel.getColorForCombo(textColor), 
                                                      paletteStringsArray, paletteColorsArray);
        fTextColorCombobox.setOpaque(false);
        fTextColorCombobox.setSelectionType(2);
        fTextColorCombobox.setRestrictWidth(true);
        // Only the text combobox reports to this panel; its actions reach actionPerformed, which
        // updates the background combobox.
        fTextColorCombobox.addActionListener(this);
        MWPanel textcolorpanel = new MWPanel();
        textcolorpanel.setLayout(new GridLayout(1, 2, 5, 5));
        textcolorpanel.add(new MWLabel(EditorApplication.intlString("pref.font.TextColor")));
        textcolorpanel.add(fTextColorCombobox);
        
        //background color
        MWStyle bgColor = EditorOptions.getBackgroundColor();
        fBackgroundColorCombobox = new ColorCombobox(GeneralPrefsColorPanel.getTextForCombo(bgColor), 
                                                GeneralPrefsColorPanel.getColorForCombo(bgColor),
                                                paletteStringsArray, paletteColorsArray);
        fBackgroundColorCombobox.setOpaque(false); 
        fBackgroundColorCombobox.setSelectionType(2);
        fBackgroundColorCombobox.setRestrictWidth(true);
        // This must run after both comboboxes exist, because it reads one and enables the other.
        // It sets the starting state before the user changes anything.
        setBackgroundEnabled();
        MWPanel bgcolorpanel = new MWPanel();
        bgcolorpanel.setLayout(new GridLayout(1, 2, 5, 5));
        bgcolorpanel.add(new MWLabel(EditorApplication.intlString("pref.font.BackgroundColor")));
        bgcolorpanel.add(fBackgroundColorCombobox);
        
        //syntax highlighting
        fSyntaxHighlightingCheckbox = new MWCheckbox(EditorApplication.intlString("pref.font.SyntaxHighlighting"));
        fSyntaxHighlightingCheckbox.setName("SyntaxHighlighting");
        // The checkbox only holds the state; it is written to EditorOptions in saveOptions.
        fSyntaxHighlightingCheckbox.setState(EditorOptions.isSyntaxHighlightingEnabled());
        MWButton syntaxButton = new MWButton(EditorApplication.intlString("pref.font.SetColors"));
        syntaxButton.setName("SyntaxButton");
        syntaxButton.addActionListener(new ButtonListener());
        MWPanel checkboxPanel = new MWPanel(new FlowLayout(FlowLayout.CENTER, 15, 0));
        checkboxPanel.add(fSyntaxHighlightingCheckbox);
        checkboxPanel.add(syntaxButton);
        checkboxPanel.setInsets(new Insets(0, 0, 0, 0));
        
        MWGroupbox colorsGroupbox = new MWGroupbox(EditorApplication.intlString("pref.font.Colors"), 0);
        colorsGroupbox.setName("Colors");
        colorsGroupbox.setLayout(vfl);
        colorsGroupbox.setInsets(new Insets(0, 0, 0, 0));
        colorsGroupbox.add(textcolorpanel);
        colorsGroupbox.add(bgcolorpanel);
        colorsGroupbox.add(checkboxPanel);
        
        setLayout(vfl);
        setInsets(new Insets(0, 0, 0, 0));
        add(fontGroupbox);
        add(colorsGroupbox);
    }
    
    private class ButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent evt)
        {
            // getString throws MissingResourceException if the bundle lacks this key.
            PrefsDialog.showPrefsDialog(sColorNameRes.getString("area.general.fontandcolors"));
        }
    }
    
    public static MWPanel createPrefsPanel()
    {
        // Every call builds a fresh panel from the stored options and points sPrefsPanel at it, so
        // edits left in an earlier panel are no longer committed.
        if (sPrefsPanel != null) sPrefsPanel = null;
        sPrefsPanel = new EditorPrefsFontPanel();
        return sPrefsPanel;
    }
    
    public static void commitPrefsChanges()
    {
        // Returns quietly when no panel has been created yet.
        if (sPrefsPanel != null) sPrefsPanel.saveOptions();
    }
    
    private void saveOptions()
    {
        // The desktop-font flag and the picked font are both stored, whichever one the flag
        // selects.
        EditorOptions.setUseDesktopFont(fFontEditor.getUseDesktopFont());
        EditorOptions.setFont(fFontEditor.getSelectedFont());

        // The selections are turned back into styles by the same GeneralPrefsColorPanel that
        // supplied their initial text and color.
        EditorOptions.setTextColor(GeneralPrefsColorPanel.getStyleFromCombobox(fTextColorCombobox));
        EditorOptions.setBackgroundColor(GeneralPrefsColorPanel.getStyleFromCombobox(fBackgroundColorCombobox));
        // The combobox states are read when saving, so the background color is stored even while
        // its combobox is disabled.
        EditorOptions.setSyntaxHighlightingEnabled(fSyntaxHighlightingCheckbox.getState());
    }
    
    public void actionPerformed(ActionEvent evt)
    {
        setBackgroundEnabled();
    }
    
    // The background color can only be chosen when the text color is not the first palette entry
    private void setBackgroundEnabled()
    {
        // Only index 0 disables the background choice. For example, picking index 3 in the text
        // combobox enables it again.
        if (fTextColorCombobox.getSelectedIndex() == 0)
        {
            fBackgroundColorCombobox.setEnabled(false);
        }
        else
        {
            fBackgroundColorCombobox.setEnabled(true);
        }
    }
}
