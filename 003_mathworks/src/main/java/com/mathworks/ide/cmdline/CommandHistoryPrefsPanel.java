/*
 * Builds a preferences panel for command-history options from one integer bitmask preference plus
 * a line-count preference, and writes both back when the preferences suite commits. The
 * constructor decodes CommandWindowHistoryOptions into three mutually exclusive save radio buttons
 * and four independent checkboxes, all held in one array indexed by the constants below;
 * saveOptions re-encodes the same bits. createPrefsPanel must run before commitPrefsChanges, which
 * only acts on the panel stored in the static field. A shared item listener keeps the line-count
 * text field enabled only while the save-every-N-lines option is selected.
 */
package com.mathworks.ide.cmdline;

import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWExclusiveGroup;
import com.mathworks.mwt.MWGridLayout;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.services.Prefs;

import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

public class CommandHistoryPrefsPanel extends MWPanel {
    /**
     * Indexes into fSaveItems: the first three are the radio buttons of the exclusive save group
     * and the rest are independent checkboxes; CHECK_COUNT sizes the array.
     */
    private static final int ASQUIT_CHECK = 0;
    private static final int ASNLINES_CHECK = 1;
    private static final int ASNOSAVE_CHECK = 2;
    private static final int DUPS_CHECK = 3;
    private static final int EXIT_CHECK = 4;
    private static final int INPUT_CHECK = 5;
    private static final int SYNTAX_CHECK = 6;
    private static final int TREEVIEW_CHECK = 7;
    private static final int DND_CHECK = 8;
    private static final int CHECK_COUNT = 9;

    /**
     * Most recent panel returned by createPrefsPanel; commitPrefsChanges saves only this one.
     */
    static private CommandHistoryPrefsPanel sPrefsPanel = null;
    static private ResourceBundle sRes;

    static {
        sRes = ResourceBundle.getBundle("com.mathworks.ide.cmdline.resources." + "RES_CommandHistory"); //$NON-NLS-1$ //$NON-NLS-2$
    }


    private MWCheckbox[] fSaveItems;
    private MWTextField fNLinesField;

    /**
     * Creates the panel for the MATLAB "Command History" options folder.
     */
    public CommandHistoryPrefsPanel() {

        // Bitmask whose low two bits choose the save mode (1 on quit, 2 every N lines, otherwise
        // never). Among the bits this panel reads, the default 113 sets 1, 16 and 32, so
        // save-on-quit, input and drag and drop start selected.
        int state = Prefs.getIntegerPref("CommandWindowHistoryOptions", 113); //$NON-NLS-1$
        fSaveItems = new MWCheckbox[CHECK_COUNT];

        // Construct the "Save" groupbox
        MWGroupbox saveGroupbox = new MWGroupbox
            (sRes.getString("chpp.save.groupbox"), 0); //$NON-NLS-1$
        saveGroupbox.setName("SaveGroupbox"); //$NON-NLS-1$

        MWGridLayout layout = new MWGridLayout(0, 1, 4, 4,
                         196608, new Float(0), null);
        saveGroupbox.setLayout(layout);

        // Adding the three save checkboxes to one exclusive group makes them act as radio buttons;
        // the selection that counts is the one set by setSelectedItem further down.
        MWExclusiveGroup group = new MWExclusiveGroup();
        // One listener is shared by all three radio buttons, so a change to any of them
        // re-evaluates whether the line-count field is enabled.
        NLinesStateListener nlinesListener = new NLinesStateListener();

        fSaveItems[ASQUIT_CHECK] = new MWCheckbox
            (sRes.getString("chpp.quit.checkbox"), true, group); //$NON-NLS-1$
        fSaveItems[ASQUIT_CHECK].setName("SaveOnQuit"); //$NON-NLS-1$
        fSaveItems[ASQUIT_CHECK].addItemListener(nlinesListener);

        saveGroupbox.add(fSaveItems[ASQUIT_CHECK]);

        MWPanel nlinesPanel = new MWPanel(new FlowLayout(FlowLayout.LEFT,
                                                                    0, 0));
        fSaveItems[ASNLINES_CHECK] = new MWCheckbox
            (sRes.getString("chpp.nlines.checkbox"), true, group); //$NON-NLS-1$
        fSaveItems[ASNLINES_CHECK].setName("SaveOnNLines"); //$NON-NLS-1$
        fSaveItems[ASNLINES_CHECK].addItemListener(nlinesListener);

        // Shown in a three-column field; saveOptions clamps whatever is typed to at most 999.
        int nLines = Prefs.getIntegerPref("CommandHistorySaveLines", 1); //$NON-NLS-1$
        fNLinesField = new MWTextField(String.valueOf(nLines), 3);
        fNLinesField.setName("NLinesTextField"); //$NON-NLS-1$
        // The initial enabled state comes from bit 2 of the stored mask, because the listener only
        // reacts to later changes.
        fNLinesField.setEnabled((state & 2) != 0);

        nlinesPanel.add(fSaveItems[ASNLINES_CHECK]);
        nlinesPanel.add(new MWCanvas(4, 0));
        nlinesPanel.add(fNLinesField);
        nlinesPanel.add(new MWCanvas(4, 0));

        MWLabel label = new MWLabel(sRes.getString("chpp.nlines.label")); //$NON-NLS-1$
        label.setVerticalAlignment(3);
        nlinesPanel.add(label);

        saveGroupbox.add(nlinesPanel);

        fSaveItems[ASNOSAVE_CHECK] = new MWCheckbox
            (sRes.getString("chpp.nosave.checkbox"), //$NON-NLS-1$
             false, group);
        fSaveItems[ASNOSAVE_CHECK].setName("NoSave"); //$NON-NLS-1$
        fSaveItems[ASNOSAVE_CHECK].addItemListener(nlinesListener);

        saveGroupbox.add(fSaveItems[ASNOSAVE_CHECK]);

        int which;
        // Only the low two bits matter: 1 picks save-on-quit, 2 picks every-N-lines, and both 0
        // and 3 fall through to no-save. With the default 113, 113 & 3 = 1, so save-on-quit is
        // selected.
        if ((state & 3) == 1) {
            which = ASQUIT_CHECK;
        } else if ((state & 3) == 2) {
            which = ASNLINES_CHECK;
        } else {
            which = ASNOSAVE_CHECK;
        }
        group.setSelectedItem(fSaveItems[which]);


        // Filter groupbox
        MWGroupbox filterGroupbox = new MWGroupbox
            (sRes.getString("chpp.options.groupbox"), //$NON-NLS-1$
             0);
        filterGroupbox.setName("OptionsGroupbox"); //$NON-NLS-1$

        MWGridLayout layout2 = new MWGridLayout(0, 1, 4, 4,
                                 196608, new Float(0), null);
        filterGroupbox.setLayout(layout2);

        // Each filter checkbox takes its initial state from one bit of the mask: 8 exit, 4
        // duplicates, 16 input, 32 drag and drop.
        fSaveItems[EXIT_CHECK] = new MWCheckbox
            (sRes.getString("chpp.filter.exit"), //$NON-NLS-1$
             ((state & 8) != 0));

        fSaveItems[EXIT_CHECK].setName("ExitCheckbox"); //$NON-NLS-1$
        filterGroupbox.add(fSaveItems[EXIT_CHECK]);


        fSaveItems[DUPS_CHECK] = new MWCheckbox
            (sRes.getString("chpp.filter.dups"), //$NON-NLS-1$
             ((state & 4) != 0));

        fSaveItems[DUPS_CHECK].setName("DupsCheckbox"); //$NON-NLS-1$
        filterGroupbox.add(fSaveItems[DUPS_CHECK]);

        fSaveItems[INPUT_CHECK] = new MWCheckbox
            (sRes.getString("chpp.filter.input"), //$NON-NLS-1$
             ((state & (1 << 4)) != 0));

        fSaveItems[INPUT_CHECK].setName("InputCheckbox");   //$NON-NLS-1$
        filterGroupbox.add(fSaveItems[INPUT_CHECK]);

        fSaveItems[DND_CHECK] = new MWCheckbox
          (sRes.getString("chpp.dnd.checkbox"),                     //$NON-NLS-1$
           ((state & 32) != 0));
        fSaveItems[DND_CHECK].setName("DnDCheckbox"); //$NON-NLS-1$
        filterGroupbox.add(fSaveItems[DND_CHECK]);


        this.setLayout(new MWGridLayout(0, 1, 4, 4, 131072));
        this.add(filterGroupbox);
        this.add(saveGroupbox);

    }

    /**
     * Creates an instance of the history preferences panel that may be managed.
     * @return The panel.
     */
    static public MWPanel createPrefsPanel() {
        // Each call builds a fresh panel from the current preferences and replaces the static
        // reference, so a later commit saves only the newest panel.
        if (sPrefsPanel != null) {
            sPrefsPanel = null;
        }
        sPrefsPanel = new CommandHistoryPrefsPanel();
        return sPrefsPanel;
    }

    /**
     * Implement the preferences suite callback
     * @param clear Whether to save the new prefs
     */
    static public void commitPrefsChanges( boolean clear ) {
        // Nothing is written when clear is false or when no panel has been created yet.
        if (clear && sPrefsPanel != null)
        {
            sPrefsPanel.saveOptions();
        }
    }


    /**
     * Save the option values to the preferences file
     */
    private void saveOptions() {
        // Rebuilds the mask from zero. The no-save radio sets neither low bit, which the
        // constructor decodes back to no-save. Example: every-N-lines plus duplicates and input
        // gives 2 | 4 | 16 = 22.
        int state = 0;

        if (fSaveItems[ASQUIT_CHECK].getState()) {
            state |= 1;
        } else if (fSaveItems[ASNLINES_CHECK].getState()) {
            state |= 2;
        }

        if (fSaveItems[DUPS_CHECK].getState()) {
            state |= 4;
        }

        if (fSaveItems[EXIT_CHECK].getState()) {
            state |= 8;
        }

        if (fSaveItems[INPUT_CHECK].getState()) {
            state |= (1 << 4);
        }

        if (fSaveItems[DND_CHECK].getState()) {
             state |= 32;
        }

        // The mask is written before the line count is parsed, so it is saved even when the text
        // field holds no valid number.
        Prefs.setIntegerPref("CommandWindowHistoryOptions", state); //$NON-NLS-1$

        int nLines;
        String sNLines = fNLinesField.getText();
        try {
            // Non-numeric text throws NumberFormatException, which is caught below and leaves the
            // stored line count unchanged. Typing 1500 stores 999, typing -5 returns without
            // storing anything, and 0 is stored as is.
            nLines = new Integer(sNLines);

            // If nLines is too big, just set it to 999.
            if (nLines > 999) {
                nLines = 999;
            }
            if (nLines < 0) {
                return;
            }
            Prefs.setIntegerPref("CommandHistorySaveLines", nLines); //$NON-NLS-1$
        } catch (Exception e) { }
    }


    /**
     * Inner class so it can reach the panel's fSaveItems and fNLinesField.
     */
    class NLinesStateListener implements ItemListener {
        /**
         * Changes state of the text field when the same-named radiobuttons are
         * chosen
         * @param ie ItemEvent from one of the radiobuttons.
         */
        public void itemStateChanged( ItemEvent ie ) {

            // The N-lines button is read directly rather than taken from the event, so selecting
            // either other button, which deselects it, disables the field.
            if (ie.getID() == ItemEvent.ITEM_STATE_CHANGED) {

                fNLinesField.setEnabled(fSaveItems[ASNLINES_CHECK].getState());
            }
        }
    }


}
