/*
 * Shows the editor's save preferences page, a single list for choosing a source control system,
 * and stores the choice back into EditorOptions. The constructor preselects the stored value;
 * createPrefsPanel replaces the panel kept in the static field, and commitPrefsChanges saves from
 * that panel only, doing nothing before one is built.
 */
package com.mathworks.ide.editor;

import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWPanel;

import java.awt.BorderLayout;
import java.awt.Insets;

public class EditorPrefsSavePanel extends MWPanel
{
    private static EditorPrefsSavePanel sPrefsPanel = null;
    private MWChoice fSourceControlChoice;
    
    public EditorPrefsSavePanel()
    {
        //System
        MWGroupbox editor = new MWGroupbox( EditorApplication.intlString("pref.save.System"), 0 );
        editor.setName("System");
        
        // Six entries are added: a localized none label, four fixed system names and a localized
        // custom label. saveOptions stores the selected item and the constructor selects using the
        // stored value, so the entries and stored values must stay in step.
        fSourceControlChoice = new MWChoice();
        fSourceControlChoice.add( EditorApplication.intlString("pref.save.option.none") );
        fSourceControlChoice.add("ClearCase (Rational Software Corporation)");
        fSourceControlChoice.add("PVCS (Merant)");
        fSourceControlChoice.add("Microsoft Visual SourceSafe");
        fSourceControlChoice.add("RCS");
        fSourceControlChoice.add( EditorApplication.intlString("pref.save.option.custom") );
        fSourceControlChoice.select(EditorOptions.getSourceControlSystem());
        
        editor.setLayout(new BorderLayout());
        editor.add(fSourceControlChoice, BorderLayout.CENTER);
        
        //MAIN
        VertFlowLayout flow = new VertFlowLayout(3, 10, 10);
        flow.setMaximizeHorizontally(true);
        
        setLayout(flow);
        setInsets(new Insets(0, 0, 0, 0));
        
        add(editor);
    }
    
    public static MWPanel createPrefsPanel()
    {
        if (sPrefsPanel != null)
            sPrefsPanel = null;
        sPrefsPanel = new EditorPrefsSavePanel();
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
        EditorOptions.setSourceControlSystem(fSourceControlChoice.getSelectedItem());
    }
}
