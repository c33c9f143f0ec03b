/*
 * Builds the editor's print preferences page from the current EditorOptions values and writes the
 * edited values back on request. The constructor lays out three group boxes, for syntax
 * highlighting style, page header and print font, each seeded from EditorOptions. createPrefsPanel
 * must run before commitPrefsChanges, which saves only through the panel held in the shared static
 * field, so committing before any panel exists does nothing.
 */
package com.mathworks.ide.editor;

import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWExclusiveGroup;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWPanel;
import com.mathworks.widgets.DesktopFontPicker;

import java.awt.FlowLayout;
import java.awt.Insets;

public class EditorPrefsPrintPanel extends MWPanel
{
    /**
     * Holds the panel most recently built by createPrefsPanel; commitPrefsChanges reads only from
     * it, so edits made on any earlier panel are not saved.
     */
    private static EditorPrefsPrintPanel sPrefsPanel = null;
    
    /**
     * The three style boxes share one MWExclusiveGroup; saveOptions checks them in the order black
     * and white, color, styled and stores the first one that is checked.
     */
    private MWCheckbox fSyntaxAsBW;
    private MWCheckbox fSyntaxAsColor;
    private MWCheckbox fSyntaxAsStyle;
    private DesktopFontPicker fFontEditor;
    private MWCheckbox fHeader;
    
    public EditorPrefsPrintPanel()
    {
        //Syntax Highlighting
        
        MWGroupbox syntax = new MWGroupbox( EditorApplication.intlString("pref.print.SyntaxHighlighting"), 0 );
        syntax.setName("SyntaxHighlighting");
        syntax.setLayout(new VertFlowLayout(3, 0, 5));
        
        MWExclusiveGroup group = new MWExclusiveGroup();
        // Each style box starts checked only when this stored type equals its constant, so a
        // stored value matching none of the three leaves all of them unchecked.
        int printStyleType = EditorOptions.getPrintStyleType();
        
        fSyntaxAsBW = new MWCheckbox( EditorApplication.intlString("pref.print.BandW"),
            printStyleType == EditorOptions.PRINTSTYLE_BW, group );
        fSyntaxAsBW.setName("BandW");
        fSyntaxAsBW.setBehavior(1);
        
        fSyntaxAsColor = new MWCheckbox( EditorApplication.intlString("pref.print.Colored"),
            printStyleType == EditorOptions.PRINTSTYLE_COLOR, group );
        fSyntaxAsColor.setName("Colored");
        fSyntaxAsColor.setBehavior(1);
        
        fSyntaxAsStyle = new MWCheckbox( EditorApplication.intlString("pref.print.Styled"),
            printStyleType == EditorOptions.PRINTSTYLE_STYLED, group );
        fSyntaxAsStyle.setName("Styled");
        fSyntaxAsStyle.setBehavior(1);
        
        syntax.add(fSyntaxAsBW);
        syntax.add(fSyntaxAsColor);
        syntax.add(fSyntaxAsStyle);
        
        //Header
        
        MWGroupbox header = new MWGroupbox( EditorApplication.intlString("pref.print.Header"), 0 );
        header.setLayout(new VertFlowLayout());
        fHeader = new MWCheckbox(EditorApplication.intlString("pref.print.PrintHeader"), EditorOptions.isPrintHeader());
        fHeader.setName("PrintHeader");
        header.add(fHeader);
        
        //Font
        
        fFontEditor = new DesktopFontPicker(EditorOptions.getUseEditorFont(), EditorOptions.getDefaultPrintFont());
        fFontEditor.setUseDesktopFontLabel(EditorApplication.intlString("pref.print.Usefont"));
        
        MWGroupbox font = new MWGroupbox( EditorApplication.intlString("pref.font.Font") );
        font.setName("Font");
        font.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        font.add(fFontEditor);
        
        //MAIN
        
        VertFlowLayout flow = new VertFlowLayout(3, 10, 10);
        flow.setMaximizeHorizontally(true);
        
        setLayout(flow);
        setInsets(new Insets(0, 0, 0, 0));
        
        add(syntax);
        add(header);
        add(font);
    }
    
    public static MWPanel createPrefsPanel()
    {
        if (sPrefsPanel != null)
            sPrefsPanel = null;
        // Each call builds a fresh panel from the current options and replaces the stored one, so
        // the page shows values committed earlier.
        sPrefsPanel = new EditorPrefsPrintPanel();
        return sPrefsPanel;
    }
    
    //  Static method for committing editor's preferences changes
    public static void commitPrefsChanges()
    {
        if (sPrefsPanel != null)
            sPrefsPanel.saveOptions();
    }
    
    private void saveOptions()
    {
        // If no style box is checked, the stored print style is left as it was, while the header
        // and font settings are written every time.
        if (fSyntaxAsBW.getState())
            EditorOptions.setPrintStyleType(EditorOptions.PRINTSTYLE_BW);
        else if (fSyntaxAsColor.getState())
            EditorOptions.setPrintStyleType(EditorOptions.PRINTSTYLE_COLOR);
        else if (fSyntaxAsStyle.getState())
            EditorOptions.setPrintStyleType(EditorOptions.PRINTSTYLE_STYLED);
        EditorOptions.setPrintHeader(fHeader.getState());
        EditorOptions.setUseEditorFont(fFontEditor.getUseDesktopFont());
        EditorOptions.setPrintFont(fFontEditor.getSelectedFont());
    }

}
