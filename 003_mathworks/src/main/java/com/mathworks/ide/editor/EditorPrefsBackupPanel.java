/*
 * Builds the editor's backup (autosave) preferences page from the current EditorOptions values,
 * keeps the enabled state of its controls consistent with one another, and writes the edited
 * values back. A static field holds the most recently created panel. The static entry points
 * setBuiltInPrefsEnabled, validatePrefsPanel and commitPrefsChanges all act on that instance, and
 * they do nothing, or report valid, while it is null. Item listeners on the checkbox pairs switch
 * the matching text fields and the browse button on or off. commitPrefsChanges never runs the
 * directory check itself, so a caller that wants it must call validatePrefsPanel first.
 */
package com.mathworks.ide.editor;

import com.mathworks.mwswing.dialog.MJFolderChooser;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWComboSpinnerInt;
import com.mathworks.mwt.MWExclusiveGroup;
import com.mathworks.mwt.MWGridLayout;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.dialog.MWAlert;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.text.MessageFormat;

public class EditorPrefsBackupPanel extends MWPanel {

    /**
     * The one panel that every static method works on; it is null until createPrefsPanel runs and
     * is replaced on each later call.
     */
    private static EditorPrefsBackupPanel sPrefsPanel = null;

    private MWCheckbox fAutoSaveOnCheckbox;
    private MWCheckbox fAutoSaveCheckbox;
    private MWLabel fSaveIntLabel;
    private MWComboSpinnerInt fSaveIntSpinner;
    private MWLabel fSaveIntMinsLabel;
    private MWCheckbox fReplaceExtButton;
    private MWCheckbox fAppendExtButton;
    private MWCheckbox fCurrentDirButton;
    private MWCheckbox fOtherDirButton;
    private MWTextField fReplaceTextField;
    private MWTextField fAppendTextField;
    private MWTextField fOtherDirTextField;
    private MWButton fOtherDirBrowseButton;

    public EditorPrefsBackupPanel()
    {

        final int offset = 5;
        final int spaceBetweenComps = 6;

        // Create overall panel for Backups
        MWPanel backup = new MWPanel();
        backup.setName("AutoSave");
        backup.setLayout(new MWGridLayout(4, 1, spaceBetweenComps, offset));

        // First panel, global Save options

        // Create checkbox to turn on or off autosave feature
        Container saveFeature = new MWPanel();
        saveFeature.setLayout(new GridBagLayout());
        // This one constraints object is reused for several add calls. GridBagLayout copies the
        // constraints at add time, so changing it afterwards is harmless, but any field that is
        // not reset carries over to the next component.
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(0, 0, offset, spaceBetweenComps);
        fAutoSaveOnCheckbox = new MWCheckbox(EditorApplication.intlString("pref.backup.AutoSaveOn"));
        fAutoSaveOnCheckbox.setName("AutoSaveOnCheckbox");
        fAutoSaveOnCheckbox.setState(EditorOptions.isAutoSaveOn());
        // The listener passes true whatever the new state is. setCompsEnabled then reads this
        // checkbox's state to decide whether the dependent controls are enabled, so ticking it
        // enables them and unticking it disables them.
        fAutoSaveOnCheckbox.addItemListener(
                new ItemListener()
                {
                    public void itemStateChanged(ItemEvent e)
                    {
                        setBuiltInPrefsEnabled(true);
                    }
                }
        );
        saveFeature.add(fAutoSaveOnCheckbox, c);

        // Create group box for auto-save options (e.g. frequency of save)
        MWGroupbox saveOpts =
            new MWGroupbox(EditorApplication.intlString("pref.backup.AutoSaveOptions"),
                0);
        saveOpts.setName("SaveOptionsGroupbox");
        saveOpts.setLayout(new GridBagLayout());

        // Add label for auto-save interval spinner
        fSaveIntLabel = new MWLabel(EditorApplication.intlString("pref.backup.AutoSaveInt"));
        fSaveIntLabel.setName("AutoSaveIntLabel");
        c.gridx = 0;
        // A weight of zero keeps the label at its natural width. The extra horizontal space goes
        // to the minutes label and the untitled checkbox, which both have weight 1.
        c.weightx = 0.0;
        c.insets = new Insets(0, 0, 0, spaceBetweenComps);
        saveOpts.add(fSaveIntLabel, c);

        // Create spinner for auto-save interval
        fSaveIntSpinner =
            new MWComboSpinnerInt(EditorOptions.getAutoSaveInt(),/* min time interval */
                1, /* max time interval */
                120);
        fSaveIntSpinner.setName("AutoSaveInt");
        c.gridx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        saveOpts.add(fSaveIntSpinner, c);

        // Add minutes label after the auto-save interval spinner
        fSaveIntMinsLabel = new MWLabel(EditorApplication.intlString("pref.backup.AutoSaveMins"));
        fSaveIntMinsLabel.setName("AutoSaveMinsLabel");
        c.gridx = 2;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.weightx = 1.0;
        saveOpts.add(fSaveIntMinsLabel, c);

        // Create check box for indicating whether or not to auto save new files
        fAutoSaveCheckbox =
            new MWCheckbox(EditorApplication.intlString("pref.backup.AutoSaveUntitled"),
                EditorOptions.isAutoSaveUntitledOn());
        fAutoSaveCheckbox.setName("AutoSaveUntitled");
        c.gridx = 3;
        c.weightx = 1.0;
        c.anchor = GridBagConstraints.EAST;
        saveOpts.add(fAutoSaveCheckbox, c);

        // Second group box, Save Filename

        // Create group box for the backup file name (file extension)
        MWGroupbox saveLoc =
            new MWGroupbox(EditorApplication.intlString("pref.backup.AutoSaveFilename"),
                0);
        saveLoc.setName("AutoSaveFilename");
        saveLoc.setLayout(new GridBagLayout());

        //
        // Create widgets for Save Filname/Extensions
        //
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(0, 0, offset, spaceBetweenComps);

        // First row, replace extension
        boolean replace = EditorOptions.isAutoSaveExtensionReplaced();
        ItemListener checkListener;
        // The exclusive group makes the replace and append checkboxes act as a radio pair. Their
        // initial states are replace and !replace, so exactly one of them starts selected.
        MWExclusiveGroup group = new MWExclusiveGroup();
        fReplaceExtButton =
            new MWCheckbox(EditorApplication.intlString("pref.backup.AutoSaveReplace"), replace,
                group);
        fReplaceExtButton.setName("AutoSaveReplace");
        fReplaceExtButton.setAppearance(1);
        // The text fields this listener touches are created further down. The listener reads the
        // fields only when an event fires, so they must be assigned before any state change
        // happens.
        checkListener = new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                boolean enableTextField = fReplaceExtButton.getState();
                fReplaceTextField.setEnabled(enableTextField);

                // Disable the fAppendTextField
                fAppendTextField.setEnabled(!enableTextField);
            }
        };
        fReplaceExtButton.addItemListener(checkListener);
        saveLoc.add(fReplaceExtButton, c);

        // Second Row, Append instead of replace file extension
        fAppendExtButton =
            new MWCheckbox(EditorApplication.intlString("pref.backup.AutoSaveAppend"), !replace,
                group);
        fAppendExtButton.setName("AutoSaveAppend");
        fAppendExtButton.setAppearance(1);
        checkListener = new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                boolean enableTextField = fAppendExtButton.getState();

                // Disable the fReplaceTextField
                fReplaceTextField.setEnabled(!enableTextField);
                fAppendTextField.setEnabled(enableTextField);
            }
        };
        fAppendExtButton.addItemListener(checkListener);
        c.gridx = 0;
        c.gridy = 1;
        // The bottom inset is dropped because this is the last row of the group box.
        c.insets = new Insets(0, 0, 0, spaceBetweenComps);
        saveLoc.add(fAppendExtButton, c);

        // First row, text field next to the replace option
        fReplaceTextField = new MWTextField(EditorOptions.getAutoSaveReplaceExt(), /* itemCount */5);
        fReplaceTextField.setName("AutoSaveReplaceText");
        c.weightx = 1.0;
        c.gridx = 1;
        c.gridy = 0;
        // The text fields sit in column 1 with weight 1, so they take the spare width next to
        // their checkboxes.
        c.insets = new Insets(0, 0, offset, 0);
        saveLoc.add(fReplaceTextField, c);

        // Second row, text field next to the append option
        fAppendTextField = new MWTextField(EditorOptions.getAutoSaveAppendExt(), /* itemCount */5);
        fAppendTextField.setName("AutoSaveAppendText");
        c.gridx = 1;
        c.gridy = 1;
        c.insets = new Insets(0, 0, 0, 0);
        saveLoc.add(fAppendTextField, c);

        // Third group box, Save Location

        // Create group box for the backup file location
        MWGroupbox saveLocDir =
            new MWGroupbox(EditorApplication.intlString("pref.backup.AutoSaveLoc"),
                0);
        saveLocDir.setName("AutoSaveLoc");
        saveLocDir.setLayout(new GridBagLayout());

        // First radio button, same location as the source file
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.gridheight = 1;
        // The same-directory option spans two columns, across the space the directory text field
        // uses on the row below. The width is reset to 1 before the next row is added.
        c.gridwidth = 2;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(0, 0, offset, spaceBetweenComps);
        boolean sameDir = EditorOptions.isAutoSaveSameDirectory();
        // This is a separate exclusive group, so the location choice is independent of the
        // extension choice. Again, exactly one option starts selected, based on
        // isAutoSaveSameDirectory.
        MWExclusiveGroup aGroup = new MWExclusiveGroup();
        fCurrentDirButton =
            new MWCheckbox(EditorApplication.intlString("pref.backup.AutoSaveSourceLoc"), sameDir,
                aGroup);
        fCurrentDirButton.setName("AutoSaveSourceLoc");
        fCurrentDirButton.setAppearance(1);
        checkListener = new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                boolean disableStuff = fCurrentDirButton.getState();
                fOtherDirTextField.setEnabled(!disableStuff);
                fOtherDirBrowseButton.setEnabled(!disableStuff);
            }
        };
        fCurrentDirButton.addItemListener(checkListener);
        saveLocDir.add(fCurrentDirButton, c);

        // Second Radio Button, single location location
        fOtherDirButton =
            new MWCheckbox(EditorApplication.intlString("pref.backup.AutoSaveSingleDir"), !sameDir,
                aGroup);
        fOtherDirButton.setName("AutoSaveOtherDir");
        fOtherDirButton.setAppearance(1);
        checkListener = new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                boolean enableStuff = fOtherDirButton.getState();
                fOtherDirTextField.setEnabled(enableStuff);
                fOtherDirBrowseButton.setEnabled(enableStuff);

                // Choosing the single-folder option also moves the keyboard focus to the folder
                // field so the path can be typed at once.
                if (enableStuff) {
                    fOtherDirTextField.requestFocus();
                }
            }
        };
        fOtherDirButton.addItemListener(checkListener);
        c.gridy = 1;
        c.gridwidth = 1;
        c.insets = new Insets(offset, 0, 0, spaceBetweenComps);
        saveLocDir.add(fOtherDirButton, c);

        // Text field which appears after location ...
        fOtherDirTextField =
            new MWTextField(EditorOptions.getAutoSaveDirectory(), /* itemCount */10);
        fOtherDirTextField.setName("AutoSaveOtherDirText");
        c.gridx = 1;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(offset, 0, 0, spaceBetweenComps);
        saveLocDir.add(fOtherDirTextField, c);

        // Browse button, folder chooser ...
        fOtherDirBrowseButton =
            new MyDirBrowseButton(this, EditorApplication.intlString("pref.backup.AutoSaveBrowse"));
        fOtherDirBrowseButton.setName("AutoSaveBrowse");
        // The same listener instance handles the button click and is also handed to the folder
        // chooser as its callback; see MyActionListener.
        fOtherDirBrowseButton.addActionListener(EditorPrefsBackupPanel.this.new MyActionListener());
        c.gridx = 2;
        c.weightx = 0.0;
        c.insets = new Insets(offset, 0, 0, 0);
        saveLocDir.add(fOtherDirBrowseButton, c);

        // Add the checkbox panel and the 3 group boxes to the overall panel
        backup.add(saveFeature);
        backup.add(saveOpts);
        backup.add(saveLoc);
        backup.add(saveLocDir);

        // The whole page is wrapped in a single-cell grid around the four stacked sections.
        setLayout(new MWGridLayout(1, 1, 0, 0, 131072));
        add(backup);
    }

    /**
     * Create the Editor Backup preferences panel.
     */
    public static MWPanel createPrefsPanel()
    {
        if (sPrefsPanel != null) {
            sPrefsPanel = null;
        }

        // The new instance replaces any earlier one, so from now on the static methods only affect
        // this panel.
        sPrefsPanel = new EditorPrefsBackupPanel();
        // This must come after sPrefsPanel is assigned, because setBuiltInPrefsEnabled does
        // nothing while the field is null.
        setBuiltInPrefsEnabled(EditorPrefsGeneralPanel.isBuiltInEditor());
        sPrefsPanel.setName("EditorPrefsBackupPanel");
        return sPrefsPanel;
    }

    /**
     * Enables or disables the backup user interface components in the preference panel based on
     * whether the built-in editor is being used.
     *
     * @param inEnable whether the built-in editor is used
     */
    public static void setBuiltInPrefsEnabled(boolean inEnable)
    {
        if (sPrefsPanel != null) {
            sPrefsPanel.setCompsEnabled(inEnable);
        }
    }

    /**
     * The master autosave checkbox follows inEnable directly. Every other control is enabled only
     * when inEnable is true and autosave is ticked, and within that case each text field and the
     * browse button follow their own radio choice. Example: inEnable true, autosave on and append
     * selected gives a disabled replace field and an enabled append field.
     */
    private void setCompsEnabled(boolean inEnable)
    {
        fAutoSaveOnCheckbox.setEnabled(inEnable);

        if (inEnable && fAutoSaveOnCheckbox.getState()) {
            // Enable the UI elements
            fSaveIntLabel.setEnabled(true);
            fSaveIntSpinner.setEnabled(true);
            fSaveIntMinsLabel.setEnabled(true);
            // Disable, checkbox, if running standalone
            fAutoSaveCheckbox.setEnabled(!EditorApplication.isStandalone());
            fReplaceExtButton.setEnabled(true);
            fReplaceTextField.setEnabled(fReplaceExtButton.getState());
            fAppendExtButton.setEnabled(true);
            fAppendTextField.setEnabled(fAppendExtButton.getState());
            fCurrentDirButton.setEnabled(true);
            fOtherDirButton.setEnabled(true);
            fOtherDirTextField.setEnabled(fOtherDirButton.getState());
            fOtherDirBrowseButton.setEnabled(fOtherDirButton.getState());
        } else {
            // Disable
            fSaveIntLabel.setEnabled(false);
            fSaveIntSpinner.setEnabled(false);
            fSaveIntMinsLabel.setEnabled(false);
            fReplaceExtButton.setEnabled(false);
            fAppendExtButton.setEnabled(false);
            fCurrentDirButton.setEnabled(false);
            fOtherDirButton.setEnabled(false);
            fReplaceTextField.setEnabled(false);
            fAppendTextField.setEnabled(false);
            fOtherDirTextField.setEnabled(false);
            fOtherDirBrowseButton.setEnabled(false);
            fAutoSaveCheckbox.setEnabled(false);
        }
    }

    /**
     * This is called when the UI components of the preferences UI has been used.
     * saveChanges == true: Save changes technically didn't get pressed, just OK. So we should save
     * saveChanges == false: Cancel key got preseed, don't save.
     */
    public static void commitPrefsChanges(boolean saveChanges)
    {
        // When saveChanges is false, the edits stay in the widgets and are never written to
        // EditorOptions.
        if (saveChanges && sPrefsPanel != null) {
            sPrefsPanel.saveOptions();
        }
    }

    /**
     * The form PrefsDialog calls when OK is pressed.
     */
    public static void commitPrefsChanges()
    {
        commitPrefsChanges(true);
    }

    /**
     * Called by an external source to simply perform validation and report errors.
     */
    public static boolean validatePrefsPanel()
    {
        // With no panel there is nothing to check, so the result counts as valid.
        if (sPrefsPanel == null) {
            return true;
        }

        return sPrefsPanel.validateOptions();
    }

    /**
     * The inner class to describe actions for the "other directory" button.
     */
    private class MyActionListener implements ActionListener
    {

        public void actionPerformed(ActionEvent event)
        {
            // A click on the browse button opens the folder chooser with this same listener as its
            // callback. The return ensures the button's own action command is never taken as a
            // path.
            if (event.getSource() == fOtherDirBrowseButton) {
                MJFolderChooser.browseForFolder(EditorPrefsBackupPanel.this,
                    EditorApplication.intlString("pref.backup.AutoSaveBrowseDialog"), this);
                return;
            }
            // Any other event is treated as the chooser's reply, with the chosen path in the
            // action command. A null or empty command leaves the folder field unchanged.
            String path = event.getActionCommand();

            if (path == null || path.length() < 1) {
                return;
            }

            fOtherDirTextField.setText(path);
        }
    }

    /*
     * Validate Stuff ...
     */
    private boolean validateOptions()
    {
        String errorMessage = null;

        // Make sure directory exists
        if (fOtherDirButton.getState()) {
            if (fOtherDirTextField.getText() == null || fOtherDirTextField.getText().length() == 0) {
                errorMessage = EditorApplication.intlString("pref.backup.invalidDirectory");
            } else {

                File aDir = new File(fOtherDirTextField.getText());
                boolean success = true;

                // A path that is already an existing directory passes as is. Otherwise mkdirs is
                // used as a test of whether the path can be created, and a newly created directory
                // is removed again with delete, which acts only on the last path element. Example:
                // a path naming an existing file makes mkdirs return false, so the error below is
                // reported.
                if (!aDir.exists() || aDir.isFile()) {
                    try {
                        success = aDir.mkdirs();

                        // Only directories that we actually
                        // created will we delete ...

                        if (success) {
                            // Clean up the directory, because we don't want
                            // ghosts all over the filesystem
                            try {
                                aDir.delete();
                            } catch (Exception e) {
                                // Nothing to do here, just go on
                            }
                        }
                    } catch (Exception e) {
                        success = false;
                    } finally {
                        // The finally block sets the message both when mkdirs returns false and
                        // when it throws, because the catch sets success to false before this
                        // runs.
                        if (!success) {
                            Object[] args = { fOtherDirTextField.getText() };
                            errorMessage =
                                MessageFormat.format(
                                    EditorApplication.intlString("msg.AutoSaveMakeDirs"), args);
                        }
                    }
                }
            }
        }

        // Show error message if there was an error
        if (errorMessage != null) {
            // The alert shows the error, focus returns to the folder field so it can be corrected,
            // and false tells the caller not to commit.
            new MWAlert(getFrame(), EditorApplication.intlString("MATLABEditor"), errorMessage,
                1);
            fOtherDirTextField.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * We got the go-ahead to change state ... make it so
     */
    private void saveOptions()
    {
        boolean doesAutosave = fAutoSaveOnCheckbox.getState();
        String replaceExt = fReplaceTextField.getText();
        if (replaceExt == null) {
            replaceExt = "";
        } else if (replaceExt.startsWith(".")) {
            if (replaceExt.length() == 1) {
                replaceExt = "";
            } else {
                replaceExt = replaceExt.substring(1);
            }
        }

        String appendExt = fAppendTextField.getText();
        if (appendExt == null) {
            appendExt = "";
        }

        // See if anything has changed
        boolean somethingDifferent = false;

        // Each widget value is compared with the stored option. If any one of the eight differs,
        // all eight are written together in a single setAutoSaveOptions call; if none differs,
        // nothing is written.
        if (EditorOptions.isAutoSaveOn() != doesAutosave
            || EditorOptions.getAutoSaveInt() != fSaveIntSpinner.getVal()
            || EditorOptions.isAutoSaveUntitledOn() != fAutoSaveCheckbox.getState()
            || EditorOptions.isAutoSaveSameDirectory() != fCurrentDirButton.getState()
            || !EditorOptions.getAutoSaveDirectory().equals(fOtherDirTextField.getText())
            || EditorOptions.isAutoSaveExtensionReplaced() != fReplaceExtButton.getState()
            || !EditorOptions.getAutoSaveReplaceExt().equals(replaceExt)
            || !EditorOptions.getAutoSaveAppendExt().equals(appendExt)) {
            somethingDifferent = true;
        }

        // If something changed, we need to save!!!
        if (somethingDifferent) {
            // The arguments are, in order: autosave on, interval, save untitled files, use the
            // same directory, the folder text, replace the extension, the replace extension, and
            // the append extension.
            EditorOptions.setAutoSaveOptions(doesAutosave, fSaveIntSpinner.getVal(),
                fAutoSaveCheckbox.getState(), fCurrentDirButton.getState(), fOtherDirTextField
                    .getText(), fReplaceExtButton.getState(), replaceExt, appendExt);
        }
    }

    /**
     * Browse button whose height matches the directory text field.
     */
    private static class MyDirBrowseButton extends MWButton
    {
        private EditorPrefsBackupPanel owner;

        public MyDirBrowseButton(EditorPrefsBackupPanel theOwner, String theName)
        {
            super(theName);
            owner = theOwner;
            owner = theOwner;
        }

        /**
         * The width comes from the button's minimum size and the height from the folder field's
         * preferred height, so the button lines up with the field on the same row.
         */
        public Dimension getPreferredSize()
        {
            Dimension dim = getMinimumSize();
            dim.height = owner.fOtherDirTextField.getPreferredSize().height;
            return dim;
        }
    }

}
