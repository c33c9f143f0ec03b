/*
 * Builds the editor's display preferences page from EditorOptions: an exclusive pair for the
 * tab-mode setting, checkboxes for toolbar, line numbers and data tips, and a prompt checkbox tied
 * to the named-buffer option. It uses the same static-instance pattern as the backup page.
 * createPrefsPanel replaces sPrefsPanel, and setBuiltInPrefsEnabled and commitPrefsChanges act
 * only on that instance. Unlike the backup page, saving writes values without comparing them
 * first, and there is no validation step.
 */
package com.mathworks.ide.editor;

import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWExclusiveGroup;
import com.mathworks.mwt.MWGridLayout;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWPanel;

public class EditorPrefsDisplayPanel extends MWPanel
{

    private static EditorPrefsDisplayPanel sPrefsPanel = null;

    private MWCheckbox fTabMode;
    private MWCheckbox fNotTabMode;
    private MWCheckbox fDataTips;
    private MWCheckbox fShowToolbar;
    private MWCheckbox fShowLineNumbers;
    private MWCheckbox fPrompt;

    public EditorPrefsDisplayPanel()
    {
        // Create the group box for opening files
        MWGroupbox openingFilesGroupbox =
            new MWGroupbox(EditorApplication.intlString("pref.disp.OpeningFiles"),
                0);
        openingFilesGroupbox.setName("OpeningFiles");
        openingFilesGroupbox.setLayout(new MWGridLayout(0, 1, 0, 8, 65536));

        // TabMode Checkboxes
        boolean isTabMode = EditorOptions.isTabMode();
        MWExclusiveGroup group = new MWExclusiveGroup();
        fTabMode =
            new MWCheckbox(EditorApplication.intlString("pref.disp.TabMode"), isTabMode, group);
        fTabMode.setName("TabMode");
        fTabMode.setBehavior(1);

        fNotTabMode =
            new MWCheckbox(EditorApplication.intlString("pref.disp.NotTabMode"), !isTabMode, group);
        fNotTabMode.setName("NotTabMode");
        fNotTabMode.setBehavior(1);
        // The group's selection is set explicitly to match the initial checkbox states, so the
        // group and the boxes agree from the start.
        group.setSelectedItem(isTabMode ? fTabMode : fNotTabMode);

        openingFilesGroupbox.add(fTabMode);
        openingFilesGroupbox.add(fNotTabMode);

        MWGroupbox displayGroupbox =
            new MWGroupbox(EditorApplication.intlString("pref.disp.Display"), 0);
        displayGroupbox.setName("Display");
        displayGroupbox.setLayout(new MWGridLayout(0, 1, 0, 8, 65536));

        fShowToolbar =
            new MWCheckbox(EditorApplication.intlString("pref.disp.ShowToolbar"), EditorOptions
                .getShowToolbar());
        fShowToolbar.setName("ShowToolbar");
        fShowLineNumbers =
            new MWCheckbox(EditorApplication.intlString("pref.disp.ShowLineNumbers"), EditorOptions
                .getShowLineNumbers());
        fShowLineNumbers.setName("ShowLineNumbers");
        fDataTips =
            new MWCheckbox(EditorApplication.intlString("pref.disp.DataTips"), EditorOptions
                .getDataTips());
        fDataTips.setName("DataTips");

        displayGroupbox.add(fShowToolbar);
        displayGroupbox.add(fShowLineNumbers);

        // The data-tips checkbox is always created but only shown outside standalone mode.
        // saveOptions still writes its state, which stays at the loaded value while the box is
        // hidden.
        if (!EditorApplication.isStandalone()) {
            displayGroupbox.add(fDataTips);
        }

        MWGroupbox promptGroupbox =
            new MWGroupbox(EditorApplication.intlString("pref.disp.ShowPromptTitle"),
                0);
        promptGroupbox.setName("ShowPromptTitle");
        promptGroupbox.setLayout(new MWGridLayout(0, 1, 0, 8, 65536));

        int namedBufferOption = EditorOptions.getNamedBufferOption();
        boolean promptVal = false;

        // When the named-buffer option is 0, the prompt box starts ticked and disabled. For any
        // other value it starts unticked and enabled, so the user can tick it to switch the option
        // to 0.
        if (namedBufferOption == 0) {
            promptVal = true;
        }
        fPrompt =
            new MWCheckbox(EditorApplication.intlString("pref.disp.ShowPrompt"), promptVal);
        fPrompt.setName("ShowPrompt");

        if (namedBufferOption == 0) {
            fPrompt.setEnabled(false);
        }
        promptGroupbox.add(fPrompt);

        // Adding Subcomponents
        setLayout(new MWGridLayout(0, 1, 8, 8, 131072));
        add(openingFilesGroupbox);
        add(displayGroupbox);
        add(promptGroupbox);
    }

    /**
     * Create the Editor Display preferences panel.
     */
    public static MWPanel createPrefsPanel()
    {
        if (sPrefsPanel != null) {
            sPrefsPanel = null;
        }

        sPrefsPanel = new EditorPrefsDisplayPanel();
        setBuiltInPrefsEnabled(EditorPrefsGeneralPanel.isBuiltInEditor());
        sPrefsPanel.setName("EditorPrefsDisplayPanel");
        return sPrefsPanel;
    }

    /**
     * Enables or disables the display user interface components in the preference panel based on
     * whether the built-in editor is being used.
     *
     * @param inEnable whether the built-in editor is used
     */
    static void setBuiltInPrefsEnabled(boolean inEnable)
    {
        if (sPrefsPanel != null) {
            sPrefsPanel.setCompsEnabled(inEnable);
        }
    }

    private void setCompsEnabled(boolean inEnable)
    {
        fTabMode.setEnabled(inEnable);
        fNotTabMode.setEnabled(inEnable);
        fDataTips.setEnabled(inEnable);
        fShowToolbar.setEnabled(inEnable);
        fShowLineNumbers.setEnabled(inEnable);

        // The stored option is read again here, so while it is 0 the prompt box stays disabled
        // whatever inEnable is.
        if (EditorOptions.getNamedBufferOption() == 0) {
            fPrompt.setEnabled(false);
        } else {
            fPrompt.setEnabled(inEnable);
        }
    }

    /**
     * This is called when the UI components of the preferences UI has been used.
     */
    public static void commitPrefsChanges(boolean saveChanges)
    {
        // False discards the edits. There is no validation counterpart for this page.
        if (saveChanges && sPrefsPanel != null) {
            sPrefsPanel.saveOptions();
        }
    }

    private void saveOptions()
    {
        // The tab mode, toolbar, line-number and data-tip values are written every time, even when
        // they have not changed.
        EditorOptions.setTabMode(fTabMode.getState());
        EditorOptions.setShowToolbar(fShowToolbar.getState());
        EditorOptions.setShowLineNumbers(fShowLineNumbers.getState());
        EditorOptions.setDataTips(fDataTips.getState());

        // Only a ticked box writes a value, setting the option to 0; an unticked box leaves the
        // stored option as it is.
        if (fPrompt.getState()) {
            EditorOptions.setNamedBufferOption(0);
        }
    }
}
