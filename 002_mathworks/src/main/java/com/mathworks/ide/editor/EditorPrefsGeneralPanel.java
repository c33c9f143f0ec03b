/*
 * Builds the editor's general preferences page and writes its values back to EditorOptions. The
 * constructor reads each stored option through an EditorOptions getter and uses it to set up the
 * widgets in four titled groups. createPrefsPanel builds a new panel and keeps it in a static
 * field, and commitPrefsChanges later reads the widget states from that same instance and stores
 * them through the matching setters. commitPrefsChanges does nothing until createPrefsPanel has
 * been called at least once.
 */
package com.mathworks.ide.editor;

import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWComboSpinnerInt;
import com.mathworks.mwt.MWExclusiveGroup;
import com.mathworks.mwt.MWGridLayout;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTextField;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

public class EditorPrefsGeneralPanel extends MWPanel
{
   /**
    * Holds the most recently created panel, which is the only instance commitPrefsChanges saves
    * from. It stays null until createPrefsPanel runs.
    */
   private static EditorPrefsGeneralPanel sPrefsPanel = null;

   private MWCheckbox         fUseBuiltinEditor;
   /**
    * Shares an exclusive group with fUseBuiltinEditor. Only fUseBuiltinEditor's state is saved, so
    * this box affects the result only through that group.
    */
   private MWCheckbox         fDontUseBuiltinEditor;
   private MWTextField        fUserDefinedEditorTextField;
   private MWComboSpinnerInt  fMRUSize;
   private MWCheckbox         fGraphicalDebugging;
   private MWCheckbox         fReloadFiles;

   public EditorPrefsGeneralPanel()
   {
        //  -- Editor Options --
        // create the container and sub components 
       MWGroupbox editorGroup = new MWGroupbox(EditorApplication.intlString("pref.general.Editor"),0);
       editorGroup.setName("Editor");
       editorGroup.setLayout(new GridLayout(0, 1, 0, 7));
       
       boolean useBuiltinEd = EditorOptions.getBuiltinEditor();
       MWExclusiveGroup editorOptGroup =  new MWExclusiveGroup();
       fUseBuiltinEditor = new MWCheckbox(EditorApplication.intlString("pref.general.BuiltinEditor"),
                                         useBuiltinEd,
                                         editorOptGroup);
       fUseBuiltinEditor.setName("BuiltinEditor");
       fUseBuiltinEditor.setBehavior(1);
       
       String otherText;
       // The trailing space keeps the label apart from the text field that sits to its right in
       // otherEditPanel.
       otherText = (new StringBuffer(String.valueOf(EditorApplication.intlString("pref.general.OtherEditor")))
                     .append(" ").toString());
       fDontUseBuiltinEditor = new MWCheckbox(otherText,!useBuiltinEd,editorOptGroup);
       fDontUseBuiltinEditor.setName("OtherEditor");
       fDontUseBuiltinEditor.setBehavior(1);

       // Selects the box whose initial state was passed as true, so the group and both checkbox
       // states agree from the start.
       editorOptGroup.setSelectedItem((useBuiltinEd) ? fUseBuiltinEditor : fDontUseBuiltinEditor);

       fUserDefinedEditorTextField = new MWTextField(EditorOptions.getOtherEditor());
       
       // put the other-editor check box and text field in a panel so it spans the column
       MWPanel otherEditPanel = new MWPanel(new BorderLayout());
       otherEditPanel.add(fDontUseBuiltinEditor,"West");
       otherEditPanel.add(fUserDefinedEditorTextField,"Center");

       editorGroup.add(fUseBuiltinEditor);
       editorGroup.add(otherEditPanel);
       
       // -- Debugger Options --
       // create the container and sub components 
       fGraphicalDebugging = new MWCheckbox(EditorApplication.intlString("pref.general.GraphicalDebugging"),
                                            EditorOptions.getGraphicalDebugging());
       fGraphicalDebugging.setName("GraphicalDebugging");
       
       MWGroupbox debuggingGroup =  new MWGroupbox(EditorApplication.intlString("pref.general.DebuggerOptions"),0);
       debuggingGroup.setName("DebuggerOptions");
       debuggingGroup.setLayout(new GridLayout(0, 1, 0, 7));
       debuggingGroup.add(fGraphicalDebugging);

       // -- MRU --
       int val = EditorOptions.getMRUSize();
       // A stored value outside the spinner's 0 to 9 range falls back to 4. For example, a stored
       // 12 shows 4, and since saveOptions writes the spinner's value, committing then stores 4.
       if (val < 0 || val > 9)
       {
           val = 4;
       }
       fMRUSize = new MWComboSpinnerInt(val,0,9);

       MWGroupbox MRUGroup =  new MWGroupbox(EditorApplication.intlString("pref.general.MRU"),0);
       MRUGroup.setName("MRU");
       MRUGroup.setLayout(new FlowLayout(FlowLayout.LEFT));
       MRUGroup.add(new MWLabel(EditorApplication.intlString("pref.general.MRUNumber")));
       MRUGroup.add(fMRUSize);
    
       // -- Restart MATLAB --
       MWGroupbox restartGroup =  new MWGroupbox(EditorApplication.intlString("pref.general.Restart"),0);
       restartGroup.setName("Restart");
       restartGroup.setLayout(new GridLayout(0, 1, 0, 7));
       
       fReloadFiles = new MWCheckbox(EditorApplication.intlString("pref.general.Reopen"),EditorOptions.getReloadFiles());
       restartGroup.add(fReloadFiles);
      
       //  Layout panel
       this.setLayout(new MWGridLayout(0, 1, 8, 6, // gaps
                                       131072));

       // The order of the add calls sets the top-to-bottom order. In standalone mode only the
       // editor and MRU groups are shown.
       this.add(editorGroup);
       // Only add Debugger options if not standalone Editor
       if (!EditorApplication.isStandalone()) {
           this.add(debuggingGroup);  
       }
       this.add(MRUGroup);
       // Only add Restart MATLAB options if not standalone Editor
       if (!EditorApplication.isStandalone()) {
           this.add(restartGroup);    
       }
   }
   
   /**
    * Each call reads the current options into a new panel and replaces the static reference, so
    * edits made in an earlier panel are no longer committed.
    */
   public static MWPanel createPrefsPanel()
   {
       if (sPrefsPanel != null)
       {
           sPrefsPanel = null;
       }
       sPrefsPanel = new EditorPrefsGeneralPanel();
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
    * The other-editor text is saved even when the built-in editor is chosen. The debugging and
    * reload flags are saved even when their groups are hidden in standalone mode.
    */
   private void saveOptions()
   {
       EditorOptions.setBuiltinEditor(fUseBuiltinEditor.getState());
       EditorOptions.setOtherEditor(fUserDefinedEditorTextField.getText());
       EditorOptions.setGraphicalDebugging(fGraphicalDebugging.getState());
       EditorOptions.setReloadFiles(fReloadFiles.getState());
       EditorOptions.setMRUSize(fMRUSize.getVal());
   }
   
}
