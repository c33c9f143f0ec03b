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

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

/**
 * The General/Editor/Font and Colors Prefs panel.
 */
public class EditorPrefsFontPanel extends MWPanel implements ActionListener
{
   /*
    * Singleton prefsPanel and resource bundle
    */
   private static EditorPrefsFontPanel sPrefsPanel = null;
   private static ResourceBundle sColorNameRes;
   /**
    * The bundle loads with the class. A missing bundle makes getBundle throw, and the class then
    * fails to initialize.
    */
   static
   {
       sColorNameRes = ResourceBundle.getBundle("com.mathworks.ide.prefs.resources.RES_Prefs");
   }

   /*
    * Font Editor panel.
    */
   private DesktopFontPicker fFontEditor =
       new DesktopFontPicker(EditorOptions.getUseDesktopFont(), EditorOptions.getFont());

   /*
    * Text color and background comboboxes
    */
   private ColorCombobox fBackgroundColorCombobox;
   private ColorCombobox fTextColorCombobox;

   /*
    * Syntax Highlighting
    */
   private MWCheckbox fSyntaxHighlightingCheckbox;

   /**
    * Constructor
    */
   public EditorPrefsFontPanel()
   {
      // Initialize Font Panel
      MWGroupbox fontGroup = new MWGroupbox(
            EditorApplication.intlString("pref.font.Font"));
      fontGroup.setName("Font");
      fontGroup.setLayout((new FlowLayout(FlowLayout.LEFT, 0, 0)));
      fontGroup.add(fFontEditor);

      // Make a list of the colors and strings for the combo boxes.
      Color[] palette = new Color[Highlighter.PALETTE.length];
      String[] paletteString = new String[Highlighter.PALETTE.length];
      // palette and paletteString are parallel arrays: the same index refers to the same
      // Highlighter.PALETTE entry. Both combo boxes share them.
      for (int i = 0; i < Highlighter.PALETTE.length; i++)
      {
         paletteString[i] =
             GeneralPrefsColorPanel.getTextForCombo(Highlighter.PALETTE[i]);
         palette[i] =
             GeneralPrefsColorPanel.getColorForCombo(Highlighter.PALETTE[i]);
      }

      // Initialize the text color combobox.
      MWStyle textStyle = EditorOptions.getTextStyle();
      fTextColorCombobox = new ColorCombobox(
          GeneralPrefsColorPanel.getTextForCombo(textStyle),
          GeneralPrefsColorPanel.getColorForCombo(textStyle),
          paletteString, palette);
      fTextColorCombobox.setOpaque(false);
      fTextColorCombobox.setSelectionType(2);
      fTextColorCombobox.setRestrictWidth(true);
      // Only the text combo box reports to this panel, so that changing it updates whether the
      // background combo box is enabled.
      fTextColorCombobox.addActionListener(this);

      MWPanel textColorsPanel = new MWPanel();
      textColorsPanel.setLayout(new GridLayout(1, 2, 5, 5));
      textColorsPanel.add(
          new MWLabel(EditorApplication.intlString("pref.font.TextColor")));
      textColorsPanel.add(fTextColorCombobox);

      // Initialize the background color combo box.
      MWStyle backgroundStyle = EditorOptions.getTrueBackgroundStyle();
      // Starts from getTrueBackgroundStyle rather than a derived background.
      fBackgroundColorCombobox = new ColorCombobox(
          GeneralPrefsColorPanel.getTextForCombo(backgroundStyle),
          GeneralPrefsColorPanel.getColorForCombo(backgroundStyle),
          paletteString, palette);
      fBackgroundColorCombobox.setOpaque(false);
      fBackgroundColorCombobox.setSelectionType(2);
      fBackgroundColorCombobox.setRestrictWidth(true);

      // Enable or disable the background color according to the text color.
      setBackgroundEnabled();

      MWPanel backgroundColorsPanel = new MWPanel();
      backgroundColorsPanel.setLayout(new GridLayout(1, 2, 5, 5));
      backgroundColorsPanel.add(
          new MWLabel(EditorApplication.intlString("pref.font.BackgroundColor")));
      backgroundColorsPanel.add(fBackgroundColorCombobox);

      // Initialize the syntax highlighting
      // checkbox.
      fSyntaxHighlightingCheckbox = new MWCheckbox(
            EditorApplication.intlString("pref.font.SyntaxHighlighting"));
      fSyntaxHighlightingCheckbox.setName("SyntaxHighlighting");

      fSyntaxHighlightingCheckbox.setState(EditorOptions.isSyntaxHighlightingEnabled());

      MWButton base = new MWButton(
            EditorApplication.intlString("pref.font.SetColors"));
      base.setName("SyntaxButton");
      // The button has its own listener because this panel's actionPerformed is used only for the
      // text combo box.
      base.addActionListener(new ButtonListener());

      MWPanel syntaxColorsPanel = new MWPanel(new FlowLayout(FlowLayout.CENTER, 15, 0));
	   syntaxColorsPanel.add(fSyntaxHighlightingCheckbox);
	   syntaxColorsPanel.add(base);
      syntaxColorsPanel.setInsets(new Insets(0,0,0,0));


      // Initialize the Colors Panel
      MWGroupbox colorsGroup = new MWGroupbox(
            EditorApplication.intlString("pref.font.Colors"),
            0);
      colorsGroup.setName("Colors");
      colorsGroup.setLayout(
          new MWGridLayout(
              0, 1, 8, 8,
              131072));
      colorsGroup.setInsets(new Insets(0, 0, 0, 0));

      colorsGroup.add(textColorsPanel);
      colorsGroup.add(backgroundColorsPanel);
      colorsGroup.add(syntaxColorsPanel);

      this.setLayout(new MWGridLayout(0, 1, 8, 8, 131072));
      this.add(fontGroup);
      this.add(colorsGroup);
   }

   /**
    * Singleton object creator
    * The old singleton object is released so that the garbage
    * collector can clean it up
    */
   public static MWPanel createPrefsPanel()
   {
      if (sPrefsPanel != null)
      {
         sPrefsPanel = null;
      }

      sPrefsPanel = new EditorPrefsFontPanel();

      return sPrefsPanel;
   }

   /**
    * Static public method to commit changes to preferences
    */
   public static void commitPrefsChanges()
   {
      if (sPrefsPanel != null)
      {
         sPrefsPanel.saveOptions();
      }
   }

   /**
    * Method to write to preferences
    */
   private void saveOptions()
   {
      // Save the font settings.
      EditorOptions.setUseDesktopFont(fFontEditor.getUseDesktopFont());
      // The picker's selected font is saved even when the desktop font is in use.
      EditorOptions.setFont(fFontEditor.getSelectedFont());

      // Save the text and background colors.
      EditorOptions.setTextStyle(GeneralPrefsColorPanel.getStyleFromCombobox(fTextColorCombobox));
      EditorOptions.setBackgroundStyle(GeneralPrefsColorPanel.getStyleFromCombobox(fBackgroundColorCombobox));

      // Save syntax highlighting settings.
      EditorOptions.setSyntaxHighlightingEnabled(fSyntaxHighlightingCheckbox.getState());
   }

   /**
    * ActionListener that opens the font and colors area of the
    * preferences dialog.
    */
   private class ButtonListener implements ActionListener
   {
      public void actionPerformed(ActionEvent e)
      {
         
         // The area name comes from the shared prefs bundle, so that key must exist there.
         PrefsDialog.showPrefsDialog(sColorNameRes.getString("area.general.fontandcolors"));
      }
   }

   public void actionPerformed(ActionEvent e)
   {
      // Update the background color state whenever the text color changes.
      setBackgroundEnabled();
   }

   /**
    * Sets the enable/disable status of the background
    */
   private void setBackgroundEnabled()
   {
      // Entry 0 disables the background combo box and any other entry enables it. A disabled box's
      // selection is still saved by saveOptions.
      if (fTextColorCombobox.getSelectedIndex() == 0)
      {
         // The first text color entry is selected.  Disable the background
         // color combobox
         fBackgroundColorCombobox.setEnabled(false);
      }
      else
      {
         fBackgroundColorCombobox.setEnabled(true);
      }
   }
}
