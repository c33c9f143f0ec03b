/*
 * Builds the editor's printing preferences page and saves it back to EditorOptions. The page has
 * three groups: a syntax-highlighting style tied to the EditorOptions.PRINTSTYLE constants, header
 * and line-number checkboxes, and a font picker. createPrefsPanel stores a new instance in a
 * static field. commitPrefsChanges then copies that instance's widget states into EditorOptions
 * through saveOptions, and does nothing if no panel was ever created.
 */
package com.mathworks.ide.editor;

import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWExclusiveGroup;
import com.mathworks.mwt.MWGridLayout;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWPanel;
import com.mathworks.widgets.DesktopFontPicker;

import java.awt.FlowLayout;
import java.awt.Insets;

public class EditorPrefsPrintPanel extends MWPanel
{  
   /**
    * Set by createPrefsPanel and read by commitPrefsChanges. Only the latest panel's values are
    * ever committed.
    */
   private static EditorPrefsPrintPanel sPrefsPanel = null;
    
   private MWCheckbox          fSyntaxAsBW;
   private MWCheckbox          fSyntaxAsColor;
   private MWCheckbox          fSyntaxAsStyle;
   private DesktopFontPicker   fFontEditor;

   private MWCheckbox          fHeader;
   private MWCheckbox          fLineNumbers;
   
   public EditorPrefsPrintPanel()
   {
        MWGroupbox syntaxPanel = new MWGroupbox(EditorApplication.intlString("pref.print.SyntaxHighlighting"), 0);
        syntaxPanel.setName("SyntaxHighlighting");
        syntaxPanel.setLayout(new MWGridLayout(0,1,0,5,
                                        196608));

        // Syntax Highlighting - radio buttons
        MWExclusiveGroup syntaxGroup =  new MWExclusiveGroup();
        // Each style checkbox starts checked only when this value equals its PRINTSTYLE constant.
        // A value matching none leaves the group with nothing selected.
        int printStyleType = EditorOptions.getPrintStyleType();
        
        fSyntaxAsBW = new MWCheckbox(EditorApplication.intlString("pref.print.BandW"),
                                     printStyleType == EditorOptions.PRINTSTYLE_BW,
                                     syntaxGroup);
        fSyntaxAsBW.setName("BandW");
        fSyntaxAsBW.setBehavior(1);

        fSyntaxAsColor = new MWCheckbox(EditorApplication.intlString("pref.print.Colored"),
                                        (printStyleType == EditorOptions.PRINTSTYLE_COLOR),
                                         syntaxGroup);
        fSyntaxAsColor.setName("Colored");
        fSyntaxAsColor.setBehavior(1);
   
        fSyntaxAsStyle = new MWCheckbox(EditorApplication.intlString("pref.print.Styled"),
                                        (printStyleType == EditorOptions.PRINTSTYLE_STYLED),
                                         syntaxGroup);
        fSyntaxAsStyle.setName("Styled");
        fSyntaxAsStyle.setBehavior(1);
      
        syntaxPanel.add(fSyntaxAsBW);
        syntaxPanel.add(fSyntaxAsColor);
        syntaxPanel.add(fSyntaxAsStyle);

       
        // --- Print Options  
        MWGroupbox printOptions = new MWGroupbox(EditorApplication.intlString("pref.print.PrintOptions"), 0);
        printOptions.setLayout(new MWGridLayout(0,1,0,5,
                                                   196608));
        // Header
        fHeader = new MWCheckbox(EditorApplication.intlString("pref.print.Header"),EditorOptions.isPrintHeader());
        fHeader.setName("PrintHeader");
        printOptions.add(fHeader);

        //  Line Numbers
        fLineNumbers = new MWCheckbox(EditorApplication.intlString("pref.print.LineNumbers"),EditorOptions.isPrintLineNumbers());
        fLineNumbers.setName("PrintLineNumbers");
        printOptions.add(fLineNumbers);
        
        // --- Fonts
        fFontEditor = new DesktopFontPicker(EditorOptions.getUseEditorFont(),EditorOptions.getDefaultPrintFont());
        fFontEditor.setUseDesktopFontLabel(EditorApplication.intlString("pref.print.Usefont"));

        MWGroupbox fontOptions = new MWGroupbox(EditorApplication.intlString("pref.font.Font"));
        // Only the top and bottom margins change, to 4 and 6. Left and right keep the values
        // returned by getMargins.
        Insets i = fontOptions.getMargins();
        i.top = 4;
        i.bottom = 6;
        fontOptions.setMargins(i);
        fontOptions.setName("Font");
        fontOptions.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        fontOptions.add(fFontEditor);
       
        
       //  Layout panel
        this.setLayout(new MWGridLayout(0, 1, 
                                    8, 5, // gaps
                                    131072));

        // The groups stack top to bottom as syntax, print options, then font.
        this.add(syntaxPanel);
        this.add(printOptions);
        this.add(fontOptions);
   }
 
   /**
    * Each call reads the current options into a new panel and replaces the static reference. Edits
    * made in an earlier panel are then dropped.
    */
   public static MWPanel createPrefsPanel()
    {
        if (sPrefsPanel != null)
        {
            sPrefsPanel = null;
        }
        sPrefsPanel = new EditorPrefsPrintPanel();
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
   
   private void saveOptions()
   {
       // Syntax Highlighting
       if (fSyntaxAsBW.getState())
       {
           EditorOptions.setPrintStyleType(EditorOptions.PRINTSTYLE_BW);
       } 
       else if (fSyntaxAsColor.getState())
       {
           EditorOptions.setPrintStyleType(EditorOptions.PRINTSTYLE_COLOR);
       }
       else if (fSyntaxAsStyle.getState())
       {
           EditorOptions.setPrintStyleType(EditorOptions.PRINTSTYLE_STYLED);
       }
       
       // Print Options
       EditorOptions.setPrintHeader(fHeader.getState());
       EditorOptions.setPrintLineNumbers(fLineNumbers.getState());
       
       // Fonts
       EditorOptions.setUseEditorFont(fFontEditor.getUseDesktopFont());
       // The selected font is stored even when the use-editor-font flag is on, so both values are
       // saved together.
       EditorOptions.setPrintFont(fFontEditor.getSelectedFont());
   }
}
