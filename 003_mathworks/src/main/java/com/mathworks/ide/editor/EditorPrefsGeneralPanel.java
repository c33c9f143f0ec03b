package com.mathworks.ide.editor;

import com.mathworks.ide.widgets.DialogShell;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWComboSpinnerInt;
import com.mathworks.mwt.MWCombobox;
import com.mathworks.mwt.MWExclusiveGroup;
import com.mathworks.mwt.MWGridLayout;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.dialog.MWFileDialog;
import com.mathworks.mwt.dialog.MWFileFilter;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;
import com.mathworks.xml.XMLUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class EditorPrefsGeneralPanel extends MWPanel {
    private static final int BUILTIN_RADIO_ACTIVE = 1;
    private static final int UNREGISTERED_RADIO_ACTIVE = 2;
    private static final int REGISTERED_RADIO_ACTIVE = 3;
    private static EditorPrefsGeneralPanel sPrefsPanel = null;

    private static final String EEI_INTERFACE_NAME = "com.mathworks.ide.editor.ExternalEditorInterface";
    /**
     * Computed once when the class loads, from the MATLAB root.
     */
    private static final String MATLAB_EEI_ROOT = Matlab.matlabRoot()+ java.io.File.separator+
                                                    "java"+java.io.File.separator+"extern";
    /**
     * Appended to the Windows profile directory by getLocalMatlabDir.
     */
    private static final String WIN_EEI_DIR = "\\Application Data\\MathWorks\\MATLAB";
    private static final String UNIX_EEI_DIR = "/matlab";

    //Editor Panel Components
    private MWCheckbox fUseBuiltinEditor;
    private MWCheckbox fUseUnregisteredEditor;
    private MWCheckbox fUseRegisteredEEIEditor;
    private MWTextField fUserDefinedEditorTextField;  //filename
    private AdjacentButton fUserDefinedEditorBrowseButton;

    private MWCombobox fUserDefinedRegEditorComboBox;
    private AdjacentButton fUserDefinedEditorOptionsButton;

    // MRU Panel
    private MWComboSpinnerInt fMRUSize;

    private MWCheckbox fGraphicalDebugging,
                       fReloadFiles;
    private String fLastComboText;
    private MWLabel fMostRecentlyUsedLabel;
    private EEITable fEEITable;

    //Comment Formatting Panel
    private MWLabel fMaxWidthLabel;
    private MWComboSpinnerInt fMaxWidthSpinner;
    private MWLabel fMaxWidthIntLabel;
    private MWCheckbox fAutowrapCheckbox;
    //
    private static Boolean sBuiltInEditor = null;

    /**
     * Builds the general editor preferences panel.
     */
    public EditorPrefsGeneralPanel() {
        MWGroupbox generalPanel = new
            MWGroupbox(
		       EditorApplication.intlString("pref.general.Editor"),
		       0
		       );
        generalPanel.setName("Editor");
        generalPanel.setLayout(new GridBagLayout());
        Insets commonInsets = new Insets(3, 2, 2, 3);    //COMMON
        Insets radioInsets = new Insets(3, 2, 8, 3);    //COMMON

        // The stored built-in flag takes precedence over the registered flag.
        boolean isBuiltIn = EditorOptions.getBuiltinEditor();
        boolean isRegistered = false;

        //Figure out what selection to make
        fEEITable = new EEITable();
        // The registered radio button is only created when at least one registered entry exists;
        // forcing isRegistered false here keeps every later use consistent with a null
        // fUseRegisteredEEIEditor.
        if (isBuiltIn || fEEITable.numRegMenuEntries() <= 0) {
            isRegistered = false;
        }
        else {
            isRegistered = EditorOptions.getRegisteredEditorBoolean();
        }

        MWExclusiveGroup cGroupTop = new MWExclusiveGroup();

        // *** Make the first Radio Button ********************************************* //
        String builtInRadioString = new String(EditorApplication.intlString(
                                                   "pref.general.BuiltinEditor").trim());
        fUseBuiltinEditor = new MWCheckbox(builtInRadioString, isBuiltIn, cGroupTop);
        fUseBuiltinEditor.setName("BuiltinEditor");
        fUseBuiltinEditor.setBehavior(1);

         // *** Make the Second Radio Button and 'Other Editor' text field and
         //     file Chooser button ********************************************
        String editorRadioStr =
            new String(EditorApplication.intlString(
                           "pref.general.OtherEditor"));
        // True both when no registered editor exists and when the registered option was not
        // chosen.
        boolean otherEditorSelected = (!isBuiltIn && !isRegistered);
        fUseUnregisteredEditor = new MWCheckbox(editorRadioStr,
                                                otherEditorSelected, cGroupTop);
        fUseUnregisteredEditor.setName("OtherEditor");
        fUseUnregisteredEditor.setBehavior(1);

        BuiltinItemListener tiBuiltinItemListener = new BuiltinItemListener();
        fUseBuiltinEditor.addItemListener(tiBuiltinItemListener);
        fUseUnregisteredEditor.addItemListener(tiBuiltinItemListener);


        fUserDefinedEditorTextField =
            new MWTextField(EditorOptions.getOtherEditorTextFieldEntry());
	fUserDefinedEditorTextField.setName("UserEditorTextField");

	// This button ensures that the browse button height is based on the text field height
	fUserDefinedEditorBrowseButton = new AdjacentButton(this, "...", fUserDefinedEditorTextField);
	fUserDefinedEditorBrowseButton.addActionListener(new FileChooserButtonListener());
	fUserDefinedEditorBrowseButton.setName("OtherEditorBrowseButton");

        // The text field keeps its stored entry but is disabled unless "other editor" is the
        // selection.
        if (isBuiltIn || isRegistered) {
            fUserDefinedEditorTextField.setEnabled(false);
            fUserDefinedEditorBrowseButton.setEnabled(false);
        }

        ///////////////////////////////////////////////////////////////////
        // Layout the fUseRegisteredEEIEditor Item
        if (fEEITable.numRegMenuEntries() > 0){
            // *** Make the third Radio Button ********************************************* //
            String [] names = fEEITable.getRegMenuNames();

            String registeredRadioString = EditorApplication.intlString(
                                                       "pref.general.RegisteredEditor");
            fUseRegisteredEEIEditor =
                new MWCheckbox(registeredRadioString, isRegistered, cGroupTop);
            fUseRegisteredEEIEditor.setName("RegisteredEditor");
            fUseRegisteredEEIEditor.setBehavior(1);
            fUseRegisteredEEIEditor.addItemListener(tiBuiltinItemListener);

            String regComboBoxtext =
                EditorOptions.getRegEditorComboboxEntry().trim();

            // set the default entry to be the 1st of the registered editor names so that
            // the user always sees one of the names associated with this radio button option
            if (regComboBoxtext.equals("")) {
                // names has at least one element here, because this block only runs when
                // numRegMenuEntries() > 0.
                regComboBoxtext = names[0];
            }

            // Make the combo box
            fUserDefinedRegEditorComboBox  = new MWCombobox(regComboBoxtext, names);
	    fUserDefinedRegEditorComboBox.setName("RegisteredEditorComboBox");
            fUserDefinedRegEditorComboBox.addActionListener(new UserDefinedEditorListener());
            fUserDefinedRegEditorComboBox.setTextEditable(false);

            // Options button next to the combo box, matching its height
            fUserDefinedEditorOptionsButton =
                new AdjacentButton(this, EditorApplication.intlString("pref.general.OptionButton"),
                                   fUserDefinedRegEditorComboBox);
            fUserDefinedEditorOptionsButton.setName("UserEditorOptionsButton");
            fUserDefinedEditorOptionsButton.addActionListener(
                new OptionButtonListener());
            // The combo box stays enabled; the Options button is enabled only if the chosen
            // editor's options class provides the preference methods.
            if (isRegistered) {
                enableOptionsButton();
            }
            else {
                fUserDefinedRegEditorComboBox.setEnabled(false);
                fUserDefinedEditorOptionsButton.setEnabled(false);
            }
        } // end numRegMenuEntries > 0

        // ******************************** LAYOUT *****************************/

        GridBagConstraints cStandaloneEdt = new GridBagConstraints();
	cStandaloneEdt.gridx = 0;
        cStandaloneEdt.gridy = 0;
        cStandaloneEdt.anchor = GridBagConstraints.WEST;
        cStandaloneEdt.weightx = 0.0;
        cStandaloneEdt.insets = radioInsets;
        cStandaloneEdt.weighty = 1.0;
        generalPanel.add(fUseBuiltinEditor, cStandaloneEdt);

        // Reusing one constraints object is fine because GridBagLayout copies the constraints on
        // each add; only the fields changed before an add differ.
        cStandaloneEdt.gridy = 1;
        cStandaloneEdt.weightx = 0.0;
        cStandaloneEdt.weighty = 0.0;
        cStandaloneEdt.insets = commonInsets;
        generalPanel.add(fUseUnregisteredEditor, cStandaloneEdt);

        cStandaloneEdt.gridx = 1;
        cStandaloneEdt.weightx = 1.0;
        cStandaloneEdt.fill = GridBagConstraints.HORIZONTAL;
        generalPanel.add(fUserDefinedEditorTextField, cStandaloneEdt);

        cStandaloneEdt.gridx = 2;
        cStandaloneEdt.weightx = 0.0;
        cStandaloneEdt.fill = GridBagConstraints.NONE;
        generalPanel.add(fUserDefinedEditorBrowseButton, cStandaloneEdt);

        if (fEEITable.numRegMenuEntries() > 0) {
            cStandaloneEdt.gridx = 0;
            cStandaloneEdt.gridy = 2;
            generalPanel.add(fUseRegisteredEEIEditor, cStandaloneEdt);

            cStandaloneEdt.gridx = 1;
            cStandaloneEdt.weightx = 1.0;
            cStandaloneEdt.fill = GridBagConstraints.HORIZONTAL;
            generalPanel.add(fUserDefinedRegEditorComboBox, cStandaloneEdt);

            cStandaloneEdt.gridx = 2;
            cStandaloneEdt.weightx = 0.0;
            cStandaloneEdt.fill = GridBagConstraints.NONE;
            generalPanel.add(fUserDefinedEditorOptionsButton, cStandaloneEdt);
        }

        // isRegistered can only be true when registered entries exist, so fUseRegisteredEEIEditor
        // is non-null on this branch.
        if (isBuiltIn)
            cGroupTop.setSelectedItem(fUseBuiltinEditor);
        else if (isRegistered)
            cGroupTop.setSelectedItem(fUseRegisteredEEIEditor);
        else
            cGroupTop.setSelectedItem(fUseUnregisteredEditor);

	// MRU Panel
	int nRecMostRecent = EditorOptions.getMRUSize();
	// The spinner only accepts 0 to 9, so a stored value outside that range is replaced by 4.
	if (nRecMostRecent < 0 || nRecMostRecent > 9)
	    nRecMostRecent = 4;
	fMRUSize = new MWComboSpinnerInt(nRecMostRecent, 0, 9);
	fMRUSize.setName("MRUSpinner");

	MWGroupbox generalPanel1 = new
            MWGroupbox(
		       EditorApplication.intlString("pref.general.MRU"),
		       0
		       );
        generalPanel1.setName("MRU");
	generalPanel1.setLayout(new GridBagLayout());

	GridBagConstraints gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 0;
	gbc.gridheight = 1;
	gbc.gridwidth = 1;
	gbc.weightx = 0.0;
	gbc.weighty = 0.0;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(0, 0, 0, 6);

	fMostRecentlyUsedLabel = new MWLabel(EditorApplication.intlString(
                                                 "pref.general.MRUNumber"));
	fMostRecentlyUsedLabel.setName("NumEntriesLabel");
	generalPanel1.add(fMostRecentlyUsedLabel, gbc);

	gbc.gridx = 1;
	gbc.weightx = 1.0;
	generalPanel1.add(fMRUSize, gbc);

	///////////////////// COMMENT FORMATTING OPTIONS
	MWGroupbox commentFormatPanel = new
            MWGroupbox(
		       EditorApplication.intlString("pref.general.CommentFormatting"),
		       0
		       );
	commentFormatPanel.setName("CommentFormattingOptions");
	commentFormatPanel.setLayout(new GridBagLayout());

	// gbc carries over from the MRU panel, including its insets of (0, 0, 0, 6), which still apply
	// here.
	gbc.gridx = 0;
	gbc.gridy = 0;
	gbc.gridheight = 1;
	gbc.gridwidth = 1;
	gbc.weighty = 0.0;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	fMaxWidthLabel = new MWLabel(EditorApplication.intlString("pref.general.MaxWidth"));
	fMaxWidthLabel.setName("MaxWidthLabel");
	gbc.gridx = 0;
	gbc.weightx = 0.0;
	commentFormatPanel.add(fMaxWidthLabel, gbc);

	// The spinner range is 1 to 200 characters.
	fMaxWidthSpinner = new MWComboSpinnerInt(EditorOptions.getMaxCommentWidth(),1,200);
	fMaxWidthSpinner.setName("MaxWidthInt");
	gbc.gridx = 1;
	commentFormatPanel.add(fMaxWidthSpinner, gbc);

	fMaxWidthIntLabel = new MWLabel(EditorApplication.intlString("pref.general.MaxWidthIntLabel"));
	fMaxWidthIntLabel.setName("MaxWidthIntLabel");
	gbc.gridx = 2;
	gbc.fill = GridBagConstraints.NONE;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.weightx = 1.0;
	commentFormatPanel.add(fMaxWidthIntLabel, gbc);


	fAutowrapCheckbox = new MWCheckbox(EditorApplication.intlString(
                                                 "pref.general.AutoWrapComments"),
                                      EditorOptions.isAutowrapComments());
	fAutowrapCheckbox.setName("AutoWrapComments");
	gbc.gridx = 3;
	gbc.weightx = 1.0;
	gbc.anchor = GridBagConstraints.EAST;
	commentFormatPanel.add(fAutowrapCheckbox, gbc);

	/////////////////////// TOP MISC ////////////////////
	final int miscTopBDefaultBottomPad = 6;
	fGraphicalDebugging = new MWCheckbox(EditorApplication.intlString(
                                                 "pref.general.GraphicalDebugging"),
                                      EditorOptions.getGraphicalDebugging());
        fGraphicalDebugging.setName("GraphicalDebugging");
	gbc.gridx = 0;
	gbc.gridy = 0;
	gbc.gridheight = 1;
	gbc.gridwidth = 1;
	gbc.weightx = 1.0;
	gbc.weighty = 0.0;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.HORIZONTAL;

	int below = miscTopBDefaultBottomPad;
	int above = 6;
        gbc.insets = new Insets(above, 0, below, 0);


	MWPanel miscPanel1 = new MWPanel(new GridBagLayout());
        miscPanel1.add(fGraphicalDebugging, gbc);

        fReloadFiles = new MWCheckbox(EditorApplication.intlString(
                                             "pref.general.Reopen"),
                                      EditorOptions.getReloadFiles());
        fReloadFiles.setName("ReopenPreviousCheckbox");

        //////////////////////////////////////////////////////////////
        // NOW Assemble them into the containing panel
	setLayout(new MWGridLayout(0, 1, 8, 6,
				   131072));
	add(generalPanel);
	add(generalPanel1);
        add(commentFormatPanel);
        // These two controls are still created and saved by saveOptions when standalone, so their
        // initial option values are written back unchanged.
        if (!EditorApplication.isStandalone())    {
            add(miscPanel1);
            add(fReloadFiles);
        }
    }

    /**
     * Method createPrefsPanel.
     * @return The preferences panel for the editor.
     */
    public static MWPanel createPrefsPanel() {
	// Only the most recently created panel is reachable through sPrefsPanel; earlier panels no
	// longer get enable or save calls.
	if (sPrefsPanel != null) {
	    sPrefsPanel = null;
	}
	sPrefsPanel = new EditorPrefsGeneralPanel();
	// This must follow the constructor, since setBuiltInPrefsEnabled acts through sPrefsPanel and
	// does nothing while it is null.
	setBuiltInPrefsEnabled(EditorOptions.getBuiltinEditor());
	sPrefsPanel.setName("EditorPrefsGeneralPanel");
	return sPrefsPanel;
    }

    /**
     * @param commit If true, the panel's current settings are saved to the
     * editor options.
     */
    public static void commitPrefsChanges(boolean commit) {
	if (commit && sPrefsPanel != null) {
            sPrefsPanel.saveOptions();
        }
	// The cache is cleared whether or not changes were committed, so the next isBuiltInEditor call
	// re-reads the saved option.
	sBuiltInEditor = null;
    }



    private void saveOptions()
    {
        String userDefinedEditor = fUserDefinedEditorTextField.getText().trim();
        // The combo box is null when no registered editors exist, and "" then looks up nothing, so
        // the class and panel names below are saved as "".
        String regEditorComboboxEntry = ((fUserDefinedRegEditorComboBox == null) ? "" :
                fUserDefinedRegEditorComboBox.getText().trim());

        // Check the radio button selection
        int  selectedRadio = activeRadioButton();

        switch(selectedRadio) {
          case(BUILTIN_RADIO_ACTIVE) :{
            EditorOptions.setBuiltinEditor(true);
            EditorOptions.setRegisteredEditorBoolean(false);
            EditorOptions.setOtherEditor("");
          }
          break;
          case(UNREGISTERED_RADIO_ACTIVE) :{
            EditorOptions.setBuiltinEditor(false);
            EditorOptions.setRegisteredEditorBoolean(false);
            EditorOptions.setOtherEditor(userDefinedEditor);
          }
          break;
          case(REGISTERED_RADIO_ACTIVE) : {
            EditorOptions.setBuiltinEditor(false);
            EditorOptions.setRegisteredEditorBoolean(true);
            // Stores "-eei " plus the implementing class for a registered editor, for example
            // "-eei a.B"; an empty or unknown combo entry stores "".
            EditorOptions.setOtherEditor(
                fEEITable.getEditorInvocationString(regEditorComboboxEntry));
          }
          break;
          // Unreachable with the current activeRadioButton, which never returns another value; it
          // mirrors the built-in case.
          default :{
            EditorOptions.setBuiltinEditor(true);
            EditorOptions.setRegisteredEditorBoolean(false);
            EditorOptions.setOtherEditor("");
          }
          break;
        } // end switch selected radio button

        // Set the registered Name which appears in the combo box
        EditorOptions.setRegEditorComboboxEntry(regEditorComboboxEntry);

        // Store the options panel class of the registered editor
        String optionsPanelClassName =
            fEEITable.getOptionsPanelClassName(regEditorComboboxEntry);
        EditorOptions.setRegEditorOptionsPanelName(optionsPanelClassName);

        // Store the implementing class of the registered editor
        String implementingClass =
            fEEITable.getClassName(regEditorComboboxEntry);
        EditorOptions.setRegEditorImplementingClassName(implementingClass);

        // Keep the text field contents even if a different option is selected
        EditorOptions.setOtherEditorTextFieldEntry(userDefinedEditor);

        /*************************************************************************/
        boolean  fGraphicalDebuggingSelected = fGraphicalDebugging.getState();
        EditorOptions.setGraphicalDebugging(fGraphicalDebuggingSelected);

        boolean fReloadFilesSelected = fReloadFiles.getState();
        EditorOptions.setReloadFiles(fReloadFilesSelected);

        int mruCount = fMRUSize.getVal();
	EditorOptions.setMRUSize(mruCount);

        //
        int maxCommentWidth = fMaxWidthSpinner.getVal();
        EditorOptions.setMaxCommentWidth(maxCommentWidth);
        //
	boolean autoWrapComments = fAutowrapCheckbox.getState();
	EditorOptions.setAutoWrapComments(autoWrapComments);
    }


    /**
     * Enables or disables the options that only apply to the built-in editor.
     */
    static void setBuiltInPrefsEnabled(boolean inValue) {
        // Does nothing until the static panel has been created
        if (sPrefsPanel != null)
            sPrefsPanel.setCompsEnabled(inValue);
    }


    /**
     * Disables the controls that only apply to the built-in editor.
     */
    private void setCompsEnabled(boolean inValue) {
        fGraphicalDebugging.setEnabled(inValue);
        fReloadFiles.setEnabled(inValue);
        fMRUSize.setEnabled(inValue);
        fMostRecentlyUsedLabel.setEnabled(inValue);
        fMaxWidthLabel.setEnabled(inValue);
        fMaxWidthSpinner.setEnabled(inValue);
        fMaxWidthIntLabel.setEnabled(inValue);
        fAutowrapCheckbox.setEnabled(inValue);
    }

    // Method tells you which editor to use
    // Note: fUseRegisteredEEIEditor might not exist.
    private int activeRadioButton() {
        if ( fUseBuiltinEditor.getState())
            return ( BUILTIN_RADIO_ACTIVE);
        else if (fUseUnregisteredEditor.getState())
            return( UNREGISTERED_RADIO_ACTIVE);
        else if ( fUseRegisteredEEIEditor != null && fUseRegisteredEEIEditor.getState())
            return ( REGISTERED_RADIO_ACTIVE);
        else
            return ( BUILTIN_RADIO_ACTIVE);
    }

    // Returns the cached built-in editor state, reading the option if not cached
    static boolean isBuiltInEditor() {
        boolean builtInEditor;
        // A null cache means the option has not been read since the last commit or cancel; the
        // radio button listener overwrites it with the unsaved choice.
        if (sBuiltInEditor == null) {
            builtInEditor = EditorOptions.getBuiltinEditor();
            sBuiltInEditor = new Boolean(builtInEditor);
        }
        else
            builtInEditor = sBuiltInEditor.booleanValue();
	return builtInEditor;
    }


    /**
     * Enables the Options button for the registered editor radio button
     * if the selected editor's options panel class provides the preference
     * methods. Call only after the combo box has its entries.
     */
    private void enableOptionsButton() {
        // The combo box and Options button are created together, so a non-null combo box means the
        // button exists too.
        if (fUserDefinedRegEditorComboBox == null)
            return;

        String registeredEditorName = fUserDefinedRegEditorComboBox.getText().trim();

        // Look up the options panel class in the editor registry table.
        String optionsClassName =
            fEEITable.getOptionsPanelClassName(registeredEditorName);

        if (DialogShell.prefsMethodsExist(optionsClassName)) {
            fUserDefinedEditorOptionsButton.setEnabled(true);
            return;
        }
        fUserDefinedEditorOptionsButton.setEnabled(false);
    }

    /**
     * USED by the EEITable Class to extract the value from
     * an info.xml file
     * @return a String array with a value for each tag name in the tagNameArray
     * @param fileName is the fully qualified file path
     * @param tagNameArray containing the names of the tags whose data we wish
     */
    String [] findXMLValues(String fileName, String [] tagNameArray)    {
        try {
            File fXMLfile = new File(fileName);
            return findXMLValues(XMLUtils.parse(fXMLfile), tagNameArray);
        }
        catch(Exception ex)	{
            // Any failure (missing file, parse error, missing tag) yields an array of nulls of the
            // requested length, so callers can still index every position.
            return new String[tagNameArray.length];
        }
    }
    String [] findXMLValues(Document fDocument, String [] tagNameArray) {
        String textValuesArray[] = new String[tagNameArray.length];
        Element rootElement = fDocument.getDocumentElement();

        for(int i = 0; i < tagNameArray.length; i++) {
            // item(0) is null when a tag is missing, so one absent tag throws here; the file-name
            // overload catches it and returns all nulls for that file.
            textValuesArray[i] = rootElement.getElementsByTagName(tagNameArray[i]).
                                                                       item(0).getFirstChild().getNodeValue();

        }
        return textValuesArray;
    }


    /**
     * Does specified classname implement this interface?
     *
     * @return true if and only if the specified class directly implements the
     *         specified interface
     */
    boolean implementsInterface(String className, String interfaceName) {
        try {
            // forName loads and initializes the class; any failure, including a null name or a
            // missing class, counts as not implementing.
            Class classObject = Class.forName(className);
            // Only directly declared interfaces are checked; one inherited through a superclass or
            // a super-interface gives false.
            Class[] interfaces = classObject.getInterfaces();
            for (int index = 0; index < interfaces.length; index++) {
                if (interfaces[index].getName().equals(interfaceName)) {
                    return true;
                }
            }
            return false;
        }
        catch(Exception ex) {
            return false;
        }
    }

    /**
     * @param path0 is the top level path to search
     * @param exactFileName is the name of the File being searched for
     * @return all fully qualified file paths as a Vector
     */
    Vector findFiles(String path0, String exactFileName) {
	return findFiles(path0, exactFileName, null);
    }
    /**
     * @param path0 is the top level path, without a trailing separator
     * @param exactFileName is the name of the File being searched for
     * @param alreadyFoundVec paths already found, or null
     * @return all fully qualified file paths where the file name matches the exactFileName,
     *         added to alreadyFoundVec
     */
    Vector findFiles(String path0, String exactFileName, Vector alreadyFoundVec) {
	if (alreadyFoundVec == null) {
	    alreadyFoundVec = new Vector();
	}
	try {
	    File dir0 = new File(path0);
	    // Recurses through every subdirectory; the path is built as path0 + separator + name, so
	    // path0 must not end in a separator.
	    if (dir0.isDirectory()) {
		String [] fileList = dir0.list();
		for (int i = 0; i < fileList.length; i++) {
		    alreadyFoundVec =
			findFiles(path0 + File.separator + fileList[i], exactFileName, alreadyFoundVec);
		}
	    }
	    else {// a file
		if (exactFileName.equals(dir0.getName()))  {
		    alreadyFoundVec.addElement(path0);
		}
	    }
	}  catch (Exception ex) {
	}
	return alreadyFoundVec;
    }

    /**
     * Table of the registered external editors, keyed by menu name.
     */
    class EEITable {
        private Hashtable fInfoTable = new Hashtable();
        private Vector fRegNamesVector = new Vector();
        private Vector fUnRegNamesVector;

        EEITable() {
            addRegEntries();
            String regComboboxText = EditorOptions.getRegEditorComboboxEntry();
            // The saved registered editor was not found by the scan, so it is rebuilt from the
            // stored options and put first in the list; otherwise the saved selection would vanish
            // from the combo box.
            if (!regComboboxText.trim().equals("") &&
                EditorOptions.getRegisteredEditorBoolean() && getEEI(regComboboxText) == null) {
                String className = EditorOptions.getRegEditorImplementingClassName();
                String panelName = EditorOptions.getRegEditorOptionsPanelName();
                RegExtEditorInfo ei = new RegExtEditorInfo(regComboboxText, className, panelName);
                insertRegEditor(ei);
            }
        }

        private void addRegEntries() {
            // Collect info.xml files from the MATLAB java extern dir and the local MATLAB dir
            String fileName = null;
            String exactFileName = "info.xml";
            Vector infoXMLFilePaths = findFiles(MATLAB_EEI_ROOT,exactFileName,null);
            // The second search adds to the same Vector, so installation entries come before local
            // ones and a later local entry with the same menu name wins.
            infoXMLFilePaths = findFiles(getLocalMatlabDir(), exactFileName, infoXMLFilePaths);

            // Get the Vector of all the EEI name-classname pairs
            for (Enumeration eumByPath = infoXMLFilePaths.elements(); eumByPath.hasMoreElements();) {
                fileName = (String)eumByPath.nextElement();
                RegExtEditorInfo ei = new RegExtEditorInfo(fileName);
                addExtEditorInfo(ei);
            }
        }

        private String getLocalMatlabDir() {
            if (PlatformInfo.isWindows()) {
                return NativeJava.getWinProfileDir()+WIN_EEI_DIR;
            }
            // Unix-style platforms search a matlab directory under the user's home.
            return System.getProperty("user.home")+UNIX_EEI_DIR;
        }

        private void addExtEditorInfo(ExtEditorInfo inExtEditorInfo) {
            String menuName = inExtEditorInfo.getMenuName();
            // Entries with a null menu name (invalid EEI) are dropped here, so they never reach
            // the table or the combo box.
            if (menuName != null) {
                // On a duplicate menu name the later file's info replaces the earlier one, but the
                // name stays listed once, at its first position.
                if (fInfoTable.get(menuName) != null) { /* replace with the latter */
                    fInfoTable.put(menuName, inExtEditorInfo);
                }
                else{
                    fInfoTable.put(menuName, inExtEditorInfo);
                    fRegNamesVector.addElement(inExtEditorInfo.getMenuName());
                }
            }
        }

        private void insertRegEditor(RegExtEditorInfo inExtEditorInfo) {
            fInfoTable.put(inExtEditorInfo.getMenuName(), inExtEditorInfo);
            // Inserted at the front, not appended; the only caller has just checked that the name
            // is absent, so no duplicate name is listed.
            fRegNamesVector.insertElementAt(inExtEditorInfo.getMenuName(), 0);
        }

        /*
         *  Given a Menu name -- gets the implementing class name
         */
        String getClassName(String menuName) {
            ExtEditorInfo ei = (ExtEditorInfo)fInfoTable.get(menuName);
            if (ei == null)
                return "";
            return ei.getImplementingClassName();
        }

        /*
         *  Given a Menu name -- gets the implementing optionsPanel class name
         */
        String getOptionsPanelClassName(String menuName) {
            ExtEditorInfo ei = (ExtEditorInfo)fInfoTable.get(menuName);
            if (ei == null)
                return "";
            return ei.getOptionsPanel();
        }

        ExtEditorInfo getEEI(String menuName) {
            // A null or empty menu name is treated as not registered rather than looked up.
            if (menuName == null || menuName.equals(""))
                return null;

            ExtEditorInfo ei = (ExtEditorInfo)fInfoTable.get(menuName);
            return ei;
        }

        /*
         * Given a registered (unregistered) Menu name -- gets the string
         * stored as the editor to invoke
         */
        String getEditorInvocationString(String menuName) {
            // An unknown name gives "", never null.
            ExtEditorInfo ei = (ExtEditorInfo)fInfoTable.get(menuName);
            if (ei == null)
                return "";
            else if (ei instanceof RegExtEditorInfo)
                return new String("-eei "+ei.getImplementingClassName());
            else
                return ei.getImplementingClassName();
        }


        /*
         *  Number of registered menu names
         */
        int numRegMenuEntries() {
            return fRegNamesVector.size();
        }

        String [] getRegMenuNames()     {
            return getOneVectorsMenuNames(fRegNamesVector);
        }

        /*
         * Factored out method for dealing with empty vector
         * return 0 length String[] if fVector.size() = 0
         */
        private String [] getOneVectorsMenuNames(Vector fVector) {
            int  i=0;
            // An empty vector yields a zero-length array, not null.
            String arrayOfNames[] = new String[fVector.size()];
            if (fVector.size() > 0) {
                for(Enumeration e4 = fVector.elements(); e4.hasMoreElements();) {
                    arrayOfNames[i++] = (String) e4.nextElement();
                }

                return arrayOfNames;
            }
            else
                return arrayOfNames;
        }
    } // end class EEITable


    abstract class ExtEditorInfo {
        String fMenuName;
        String fImplementingClassName;
        String fOptionsPanel;
        void setMenuName(String inName) {
            fMenuName = inName;
        }
        String getMenuName() { return fMenuName;}
        void setImplementingClassName(String inName) {
            fImplementingClassName = inName;
        }
        String getImplementingClassName() { return fImplementingClassName;}
        void setOptionsPanel(String inName) {
            fOptionsPanel = inName;
        }
        String getOptionsPanel() { return fOptionsPanel;}

        public String toString() {
            return "fMenuName: "+fMenuName+
                " fImplementingClassName: "+fImplementingClassName+ " "+
                " fOptionsPanel: "+fOptionsPanel;
        }
    }

    class RegExtEditorInfo extends ExtEditorInfo {
        RegExtEditorInfo(String fileName) {
            // Tag order fixes the indices used below: 0 menu name, 1 class name, 2 options panel.
            String [] tags = new String [] {"registeredName", "className", "optionsPanel"};
            String [] vals = findXMLValues(fileName, tags);

            // With a null class name, forName throws and implementsInterface returns false, so an
            // unreadable info.xml ends up as an entry with a null menu name.
            if (implementsInterface(vals[1], EEI_INTERFACE_NAME))   {
                fMenuName = vals[0];
                fImplementingClassName = vals[1];
                fOptionsPanel = vals[2];
            }
            else {
                fMenuName = null; // invalid EEI
                fImplementingClassName = null;
                fOptionsPanel = null;
            }
        }
        RegExtEditorInfo(String regName, String inClassName, String optionsPanelName) {
            fMenuName = regName;
            fImplementingClassName = inClassName;
            fOptionsPanel = optionsPanelName;
        }

    }

    private class OptionButtonListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // This button only exists when the combo box does, so the combo box is non-null here.
            String regEditorName = fUserDefinedRegEditorComboBox.getText().trim();

            String optionPanelClassName =
                fEEITable.getOptionsPanelClassName(regEditorName);
            DialogShell dialog = new DialogShell(getFrame(),
                EditorApplication.intlString("pref.general.OptionDialogTitle"),
                optionPanelClassName);
            dialog.setVisible(true);
        }
    }

    /**
     * Listener for changes in the User Defined Editor combo box
     */
    private class UserDefinedEditorListener implements ActionListener {
        public void actionPerformed(ActionEvent ae) {
            enableOptionsButton();
        }
    }


    /**
     * Listener for changes of the editor radio buttons:
     *  <ul>
     *  <li> Built-In (default option)
     *  <li> Other Editor field (including the TextField object)
     *  <li> Registered Editor Choices combo box
     * </ul>
     */
    class BuiltinItemListener implements ItemListener {

        public void itemStateChanged(ItemEvent ie) {
            boolean isBuiltIn;

            // Disable Unneccessary Button Components according to which
            // Button is selected/deselected
            if (fUseRegisteredEEIEditor != null &&
                fUseRegisteredEEIEditor.getState()) {
                // Using a registered editor:
                // disable regular file Chooser operation options
                fUserDefinedEditorTextField.setEnabled(false);
                fUserDefinedEditorBrowseButton.setEnabled(false);

                // Enable the combo box, and the Options Button if the
                // registered editor options can be accessed
                fUserDefinedRegEditorComboBox.setEnabled(true);
                // The Options button depends on whether the currently chosen editor's options
                // class has the preference methods.
                enableOptionsButton();
                isBuiltIn = false;
            }
            else if (fUseUnregisteredEditor.getState()) {
                // Use Unregistered Editor:
                // only enable regular file Chooser operation options
                fUserDefinedEditorTextField.setEnabled(true);
                fUserDefinedEditorBrowseButton.setEnabled(true);

                // The registered controls are absent when no registered editors exist.
                if (fUserDefinedRegEditorComboBox != null) {
                    //Disable registered options
                    fUserDefinedRegEditorComboBox.setEnabled(false);
                    fUserDefinedEditorOptionsButton.setEnabled(false);
                }

                isBuiltIn = false;
            }
            else {
                // Use builtin editor: disable the other editors' options
                fUserDefinedEditorTextField.setEnabled(false);
                fUserDefinedEditorBrowseButton.setEnabled(false);

                if (fUserDefinedRegEditorComboBox != null) {
                    //Disable registered options
                    fUserDefinedRegEditorComboBox.setEnabled(false);
                    fUserDefinedEditorOptionsButton.setEnabled(false);
                }
                isBuiltIn = true;
            } // end else -- Builtin editor

            // update sBuiltInEditor with its new value
            sBuiltInEditor = new Boolean(isBuiltIn);

            // Enable Other option panels accordingly
            EditorPrefsDisplayPanel.setBuiltInPrefsEnabled(isBuiltIn);
            EditorPrefsKeyboardPanel.setBuiltInPrefsEnabled(isBuiltIn);
            // This reaches the static sPrefsPanel, which is not necessarily the panel owning this
            // listener.
            EditorPrefsGeneralPanel.setBuiltInPrefsEnabled(isBuiltIn);
            EditorPrefsFontPanel.setBuiltInPrefsEnabled(isBuiltIn);
            EditorPrefsBackupPanel.setBuiltInPrefsEnabled(isBuiltIn);
        } // method itemStateChanged
    }


    /**
     *  Opens a file dialog and puts the chosen file's path into
     *  the 'Other Editor' text field
     */
    class FileChooserButtonListener implements ActionListener {
        public void actionPerformed(ActionEvent ae) {
            MWFileDialog fChooser =  new MWFileDialog(
                getFrame(),
                EditorApplication.intlString("pref.general.FileChooserTitle"),
                0,
                new MWFileFilter());
                fChooser.show();

            // OK was chosen so get the name of the file from the choose window
            if ((fChooser.getFile() == null) || (fChooser.getFile().length() == 0))
                return;

            else
                fileChooserEditString(fChooser.getDirectory(), fChooser.getFile());
        }


        private void fileChooserEditString(String inDir, String inFile) {
            // No separator is inserted, so the directory string must already end with one.
            StringBuffer buf = new StringBuffer();
            buf.append(inDir);
            buf.append(inFile);
            fUserDefinedEditorTextField.setText(buf.toString());
        }
    } // fileChooserListener



    /**
     * Button whose minimum height matches that of an adjacent component
     */
    private static class AdjacentButton extends MWButton {
        Component fAdjacentComponent;
	private EditorPrefsGeneralPanel parentPanel;

        public AdjacentButton(EditorPrefsGeneralPanel inPanel, String str,
			      Component adjacentComponent) {
            super(str);
	    parentPanel = inPanel;
            // Keep track of who is adjacent to this component so the height
            // of the button can be properly matched
            fAdjacentComponent = adjacentComponent;
        }

        public Dimension getMinimumSize() {
            Dimension d = super.getMinimumSize();

            // Once the panel's text field exists, take the adjacent component's height
            if (parentPanel.fUserDefinedEditorTextField != null)
                d.height = fAdjacentComponent.getMinimumSize().height;

            return d;
        }
    } //class AdjacentButton

} // End of EditorPrefsGeneralPanel
