/*
 * Builds the general editor preferences panel: built-in editor or another editor command,
 * graphical debugging, the size of the recent-files list, and reopening files at restart. Controls
 * start from EditorOptions and are written back by commitPrefsChanges through the last panel
 * stored in sPrefsPanel. isBuiltInEditor lets code in this package ask for the editor choice,
 * preferring the unsaved state of the open panel over the stored option. Standalone mode leaves
 * two groups off screen, but saving still writes every control.
 */
package com.mathworks.ide.editor;

import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWComboSpinnerInt;
import com.mathworks.mwt.MWExclusiveGroup;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTextField;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;

public class EditorPrefsGeneralPanel extends MWPanel
{
    /**
     * Last panel built by createPrefsPanel. commitPrefsChanges and isBuiltInEditor both read it.
     */
    private static EditorPrefsGeneralPanel sPrefsPanel = null;
    private MWCheckbox fUseBuiltinEditor;
    private MWCheckbox fDontUseBuiltinEditor;
    private MWTextField fUserDefinedEditorTextField;
    private MWComboSpinnerInt fMRUSize;
    private MWCheckbox fGraphicalDebugging;
    private MWCheckbox fReloadFiles;
    
    public EditorPrefsGeneralPanel()
    {
        //Editor
        GridLayout editorlayout = new GridLayout(2, 1, 0, 7);
        GridLayout editorgrid = new GridLayout(3, 1, 0, 7 );
        // This one grid is used by both the debugger and restart groupboxes.
        GridLayout outergrid = new GridLayout(1, 1, 0, 10 );
        
        //Editor Option
        MWGroupbox editor = new MWGroupbox(EditorApplication.intlString("pref.general.Editor"), 0);
        editor.setName("Editor");
        editor.setLayout(editorlayout);
        
        //Built-in Editor
        boolean useBuiltinEditor = EditorOptions.getBuiltinEditor();
        // Both editor checkboxes join this group with opposite starting states. The selected item
        // is then set to match the stored option.
        MWExclusiveGroup editorGroup = new MWExclusiveGroup();
        
        fUseBuiltinEditor = new MWCheckbox(EditorApplication.intlString("pref.general.BuiltinEditor"), useBuiltinEditor, editorGroup);
        fUseBuiltinEditor.setName("BuiltinEditor");
        fUseBuiltinEditor.setBehavior(1);
        
        //User Defined Editor TextField
        String otherEditorString = new String(EditorApplication.intlString("pref.general.OtherEditor")+" ");
        fDontUseBuiltinEditor = new MWCheckbox(otherEditorString, !useBuiltinEditor, editorGroup);
        fDontUseBuiltinEditor.setName("OtherEditor");
        fDontUseBuiltinEditor.setBehavior(1);
        editorGroup.setSelectedItem(useBuiltinEditor? fUseBuiltinEditor : fDontUseBuiltinEditor);
        // The command text is kept and saved even when the built-in editor is chosen.
        fUserDefinedEditorTextField = new MWTextField(EditorOptions.getOtherEditor());
        
        MWPanel bottompanel = new MWPanel(new BorderLayout());
        bottompanel.add(fDontUseBuiltinEditor, BorderLayout.WEST);
        bottompanel.add(fUserDefinedEditorTextField, BorderLayout.CENTER);
        editor.add(fUseBuiltinEditor);
        editor.add(bottompanel);
        
        //graphical debugging (the checkbox state is the inverse of the option)
        fGraphicalDebugging = new MWCheckbox(EditorApplication.intlString("pref.general.GraphicalDebugging"), 
                                             !EditorOptions.getGraphicalDebugging());
        fGraphicalDebugging.setName("GraphicalDebugging");

        MWGroupbox debugoption = new MWGroupbox(EditorApplication.intlString("pref.general.DebuggerOptions"), 0);
        debugoption.setName("DebuggerOptions");
        debugoption.setLayout(outergrid);
        debugoption.add(fGraphicalDebugging);
        
        //mru
        int mrusize = EditorOptions.getMRUSize();
        // Stored sizes outside 0..9 fall back to 4, so the spinner never starts outside its range.
        // For example, a stored 12 shows 4, while a stored 0 stays 0.
        if (mrusize < 0 || mrusize > 9) mrusize = 4;
        fMRUSize = new MWComboSpinnerInt(mrusize, 0, 9);
        MWGroupbox mru = new MWGroupbox(EditorApplication.intlString("pref.general.MRU"), 0);
        mru.setName("MRU");
        mru.setLayout(new FlowLayout(FlowLayout.LEFT));
        mru.add(new MWLabel(EditorApplication.intlString("pref.general.MRUNumber")));
        mru.add(fMRUSize);
        
        //restart
        MWGroupbox restart = new MWGroupbox(EditorApplication.intlString("pref.general.Restart"), 0);
        restart.setName("Restart");
        restart.setLayout(outergrid);
        fReloadFiles = new MWCheckbox(EditorApplication.intlString("pref.general.Reopen"), EditorOptions.getReloadFiles());
        restart.add(fReloadFiles);
        
        VertFlowLayout vfl2 = new VertFlowLayout(3, 10, 6);
        vfl2.setMaximizeHorizontally(true);
        setLayout(vfl2);
        setInsets(new Insets(0, 0, 0, 0));
        add(editor);
        // In standalone mode the debugger and restart groups are not shown, yet saveOptions still
        // writes their checkboxes, which hold their loaded values.
        if (!EditorApplication.isStandalone()) add(debugoption);
        add(mru);
        if (!EditorApplication.isStandalone()) add(restart);
    }
    
    public static MWPanel createPrefsPanel()
    {
        // A new panel is built on every call, so any earlier instance drops out of committing and
        // querying.
        if (sPrefsPanel != null) sPrefsPanel = null;
        sPrefsPanel = new EditorPrefsGeneralPanel();
        return sPrefsPanel;
    }
    
    /**
     * The choice shown in the open panel, or the stored option when no panel is open.
     */
    static boolean isBuiltInEditor()
    {
        // Reports the checkbox before it is saved, so callers see the user's pending choice.
        if (sPrefsPanel != null) return sPrefsPanel.fUseBuiltinEditor.getState();
        return EditorOptions.getBuiltinEditor();
    }
    
    public static void commitPrefsChanges()
    {
        if (sPrefsPanel != null) sPrefsPanel.saveOptions();
    }
    
    private void saveOptions()
    {
        // Both the editor choice and the command text are saved unconditionally.
        EditorOptions.setBuiltinEditor(fUseBuiltinEditor.getState());
        EditorOptions.setOtherEditor(fUserDefinedEditorTextField.getText());
        
        // Negated to undo the inversion applied when the checkbox was created.
        EditorOptions.setGraphicalDebugging(!fGraphicalDebugging.getState());
        EditorOptions.setReloadFiles(fReloadFiles.getState());
        
        // The spinner was built with bounds 0..9.
        EditorOptions.setMRUSize(fMRUSize.getVal());
    }
}
