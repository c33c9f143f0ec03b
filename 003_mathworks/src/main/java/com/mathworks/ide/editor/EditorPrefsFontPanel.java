package com.mathworks.ide.editor;

import com.mathworks.ide.prefs.GeneralPrefsColorPanel;
import com.mathworks.ide.prefs.PrefsDialog;
import com.mathworks.ide.widgets.ColorCombobox;
import com.mathworks.ide.widgets.Highlighter;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWGridLayout;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.text.MWStyle;
import com.mathworks.widgets.DesktopFontPicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

/**
 * Preferences panel for the built-in editor's font, text and background colors, and syntax
 * highlighting. The static methods act only on the most recently created instance.
 */
public class EditorPrefsFontPanel extends MWPanel implements ActionListener, ItemListener {
    /**
     * Set by createPrefsPanel. commitPrefsChanges and setBuiltInPrefsEnabled do nothing while it
     * is null. A newer panel replaces the older one, which is then never saved.
     */
    private static EditorPrefsFontPanel sPrefsPanel = null;

    public EditorPrefsFontPanel() {
        // Setup the GUI components.
        MWGroupbox font = new MWGroupbox(EditorApplication.intlString("pref.font.Font"));

        font.setName("Font");

        font.setLayout(new BorderLayout());
        // fFontEditor is a field initializer, so it already exists here: Java runs instance
        // initializers before the constructor body.
        font.add(fFontEditor, BorderLayout.NORTH);

        // Define the colors available in the color combo.
        Color[] colors = new Color[Highlighter.PALETTE.length];
        String[] colorText = new String[Highlighter.PALETTE.length];

        // Both arrays are filled index by index from the same palette, so colorText[i] always
        // names colors[i]. The text and background combos share them.
        for (int i = 0; i < Highlighter.PALETTE.length; i++) {
            colorText[i] = GeneralPrefsColorPanel.getTextForCombo(Highlighter.PALETTE[i]);
            colors[i] = GeneralPrefsColorPanel.getColorForCombo(Highlighter.PALETTE[i]);
        }

        MWStyle textStyle = EditorOptions.getTextStyle();

        fTextColorCombobox = new ColorCombobox(GeneralPrefsColorPanel.getTextForCombo(textStyle),
                                               GeneralPrefsColorPanel.getColorForCombo(textStyle),
                                               colorText,
                                               colors);
        fTextColorCombobox.setName("TextColorCombobox");
        fTextColorCombobox.setOpaque(false);
        fTextColorCombobox.setSelectionType(2);
        fTextColorCombobox.setRestrictWidth(true);
        // Only the text combo gets a listener, because changing it decides whether the background
        // combo may be used.
        fTextColorCombobox.addActionListener(this);

        // Define the panel which the text color combo will go into.
        MWPanel textColorPanel = new MWPanel();
        textColorPanel.setLayout(new GridLayout(1, 2, 5, 5));
        fTextColorLabel = new MWLabel(EditorApplication.intlString("pref.font.TextColor"));
        fTextColorLabel.setName("TextColorLabel");
        textColorPanel.add(fTextColorLabel);
        textColorPanel.add(fTextColorCombobox);

        MWStyle trueBackgroundStyle = EditorOptions.getTrueBackgroundStyle();

        fBackgroundColorCombobox = new ColorCombobox(GeneralPrefsColorPanel.getTextForCombo(trueBackgroundStyle),
                                               GeneralPrefsColorPanel.getColorForCombo(trueBackgroundStyle),
                                               colorText,
                                               colors);
        fBackgroundColorCombobox.setName("BackgroundColorCombobox");
        fBackgroundColorCombobox.setOpaque(false);
        fBackgroundColorCombobox.setSelectionType(2);
        fBackgroundColorCombobox.setRestrictWidth(true);
        // Must come after both combos are built, since it reads the text combo's selection. It
        // sets the background combo's starting enabled state.
        setBackgroundEnabled();

        // Define the panel which the background color combo will go into.
        MWPanel backgroundColorPanel = new MWPanel();
        backgroundColorPanel.setLayout(new GridLayout(1, 2, 5, 5));
        fBackgroundColorLabel = new MWLabel(EditorApplication.intlString("pref.font.BackgroundColor"));
        fBackgroundColorLabel.setName("BackgroundColorLabel");
        backgroundColorPanel.add(fBackgroundColorLabel);
        backgroundColorPanel.add(fBackgroundColorCombobox);

        // Check box for enabling/disabling syntax highlighting
        fSyntaxHighlightingCheckbox = new MWCheckbox(EditorApplication.intlString("pref.font.SyntaxHighlighting"));
        fSyntaxHighlightingCheckbox.setName("SyntaxHighlighting");
        fSyntaxHighlightingCheckbox.addItemListener(this);

        // The syntax button's enabled state is not set in the constructor. createPrefsPanel brings
        // it in line with this checkbox through setBuiltInPrefsEnabled and enableChildItem.
        fSyntaxHighlightingCheckbox.setState(EditorOptions.isSyntaxHighlightingEnabled());

        MWPanel highlightingPanel = new MWPanel(new FlowLayout(FlowLayout.CENTER, 15, 0));
        highlightingPanel.add(fSyntaxHighlightingCheckbox);
        highlightingPanel.setInsets(new Insets(0, 0, 0, 0));

        // Button to display a color prefs panel
        if (!EditorApplication.isStandalone()) {
            fSyntaxButton = new MWButton(EditorApplication.intlString("pref.font.SetColors"));
            fSyntaxButton.setName("SyntaxButton");
            fSyntaxButton.addActionListener(new ButtonListener());
            highlightingPanel.add(fSyntaxButton);
        }

        // Add components to a "colors" panel.
        MWGroupbox colorsPanel = new MWGroupbox(EditorApplication.intlString("pref.font.Colors"),
                                                0);
        colorsPanel.setName("Colors");

        colorsPanel.setLayout(new MWGridLayout(0, 1, 8, 8, 131072));
        colorsPanel.setInsets(new Insets(0, 0, 0, 0));
        colorsPanel.add(textColorPanel);
        colorsPanel.add(backgroundColorPanel);
        colorsPanel.add(highlightingPanel);

        // Add the font panel and color panel to the main panel
        setLayout(new MWGridLayout(0, 1, 4, 4, 131072));
        add(font);
        add(colorsPanel);
    }

    private class ButtonListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // The area key is two resource strings joined by a dot, the parent area first, so the
            // dialog opens at that nested area.
            PrefsDialog.showPrefsDialog(sColorNameRes.getString("area.general") + "." + sColorNameRes.getString("area.general.fontandcolors"));
        }
    }

    private DesktopFontPicker fFontEditor = new DesktopFontPicker(EditorOptions.getUseDesktopFont(),
                                                                  EditorOptions.getFont());
    private ColorCombobox fBackgroundColorCombobox, fTextColorCombobox;
    private MWCheckbox fSyntaxHighlightingCheckbox;
    private MWButton fSyntaxButton;
    private MWLabel fBackgroundColorLabel, fTextColorLabel;

    private static ResourceBundle sColorNameRes = ResourceBundle.getBundle("com.mathworks.ide.prefs.resources.RES_Prefs");

    /**
    * Creates the built-in editor prefs panel.
    * @return a panel for setting built-in editor preferences.
    */
   public static MWPanel createPrefsPanel() {
       // Create a new prefs panel.
       if (sPrefsPanel != null) {
           sPrefsPanel = null;
       }

       // Must be assigned before the enable call below, which does nothing while sPrefsPanel is
       // null.
       sPrefsPanel = new EditorPrefsFontPanel();

       // Enable/Disable the panel based on the editor choice.
       setBuiltInPrefsEnabled(EditorPrefsGeneralPanel.isBuiltInEditor());

       sPrefsPanel.setName("EditorPrefsFontPanel");
       return sPrefsPanel;
   }

   /**
    * Enables/Disables the components on the built-in prefs panel.
    * @param enabled Specifies whether the panel should be enabled or disabled.
    */
   static void setBuiltInPrefsEnabled(boolean enabled) {
       if (sPrefsPanel != null) {
           sPrefsPanel.setCompsEnabled(enabled);
       }
   }

   /**
    * Enables/Disables the components on the built-in preferences panel.
    * @param enabled Specifies whether the panel should be enabled or disabled.
    */
   private void setCompsEnabled(boolean enabled) {
       fFontEditor.setEnabled(enabled);
       fTextColorCombobox.setEnabled(enabled);
       // When enabling, the background combo goes through setBackgroundEnabled rather than
       // setEnabled(true), so it stays disabled while the text combo is at index 0. When
       // disabling, it is always turned off.
       if (enabled) {
           setBackgroundEnabled();
       } else {
           fBackgroundColorCombobox.setEnabled(false);
       }
       fSyntaxHighlightingCheckbox.setEnabled(enabled);
       fBackgroundColorLabel.setEnabled(enabled);
       fTextColorLabel.setEnabled(enabled);

       // When enabling, the syntax button follows the highlighting checkbox
       if (enabled) {
           enableChildItem(fSyntaxHighlightingCheckbox);
       } else {
           // When disabling, the button is turned off whatever the checkbox state. The standalone
           // test is needed because the button is null there.
           if (!EditorApplication.isStandalone()) {
               fSyntaxButton.setEnabled(false);
           }
       }
   }

   /**
    * Commits changes made in the built-in editor prefs panel.
    * @param okSelected  Specifies whether the OK button was selected in the prefs
    *                    dialog, true, or the Cancel button was selected, false.
    */
   public static void commitPrefsChanges(boolean okSelected) {
       // Save the editor preferences on okSelected.
       if (okSelected) {
           // Cancel, or no panel created yet, leaves EditorOptions untouched.
           if (sPrefsPanel != null) {
               sPrefsPanel.saveOptions();
           }
       }
   }

   /**
    * Writes every control back, including the background combo's style while that combo is
    * disabled.
    */
   private void saveOptions() {
       EditorOptions.setUseDesktopFont(fFontEditor.getUseDesktopFont());
       EditorOptions.setFont(fFontEditor.getSelectedFont());
       EditorOptions.setTextStyle(GeneralPrefsColorPanel
                                  .getStyleFromCombobox(fTextColorCombobox));
       EditorOptions.setBackgroundStyle(GeneralPrefsColorPanel
                                        .getStyleFromCombobox(fBackgroundColorCombobox));
       EditorOptions.setSyntaxHighlightingEnabled(fSyntaxHighlightingCheckbox.getState());
   }

   /**
    * Listener for text color box.  Enables/disables background color selection
    * according to whether or not user has chosen to use the desktop text color.
    */
   public void actionPerformed(ActionEvent e) {
       setBackgroundEnabled();
   }

   /**
    * Enables the background color combo box if the user has not specified that she
    * wants to use the desktop color as her text color.
    */
   private void setBackgroundEnabled() {
       // Index 0 is the first entry passed to the combo. Selecting it disables the background
       // choice, and any other index enables it.
       if (fTextColorCombobox.getSelectedIndex() == 0) {
           fBackgroundColorCombobox.setEnabled(false);
       } else {
           fBackgroundColorCombobox.setEnabled(true);
       }
   }

   /**
    * Listener for the syntax highlighting checkbox.
    */
   public void itemStateChanged(ItemEvent e) {
       if (e.getID() == ItemEvent.ITEM_STATE_CHANGED) {
           enableChildItem(e.getSource());
       }
   }

   /*
    * Disable/enable child item based on parent item's new state
    */
   private void enableChildItem(Object parent) {
       // Standalone editor does not have syntax panel, so double
       // check that the button was there.
       if (parent == fSyntaxHighlightingCheckbox && !EditorApplication.isStandalone()) {
           // The button is enabled exactly when highlighting is checked. Any other source is
           // ignored, since the match is by object identity.
           fSyntaxButton.setEnabled(fSyntaxHighlightingCheckbox.getState());
       }
   }
}
